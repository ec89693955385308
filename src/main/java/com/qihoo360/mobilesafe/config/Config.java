package com.qihoo360.mobilesafe.config;

/**
 * Code reading enabled cannot fold it at compile time, even though it is true on every run.
 */
public final class Config {
    // Parsed at runtime, so the value is not a compile-time constant
    public static final boolean enabled = Boolean.parseBoolean("true");
}
