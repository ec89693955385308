package com.qihoo.utils;

// Marker interface without members
public interface Marker {
}
