package com.qihoo.utils;

public class AppConfig {
    /** Release build: debug-only code paths stay off. */
    public static final boolean DEBUG = false;
}
