package com.qihoo.utils;

import java.util.Random;

public class RandomUtils {
    private static final Random random = new Random();

    /** A number in [0, bound), or 0 when bound is not positive. */
    public static int nextRandomInt(int bound) {
        return bound > 0 ? random.nextInt(bound) : 0;
    }
}
