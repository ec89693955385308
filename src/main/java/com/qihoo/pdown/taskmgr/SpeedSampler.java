/*
 * Tracks a windowed minimum of reported values and how far recent values sit above it.
 * recordSample keeps, per one-minute slot, the value Config.lessThan ranks lower in a 13-slot
 * ring, plus a running minimum. It stores value minus minimum in a 3-slot ring that getMinDelta
 * reduces. addSample shifts all stored minima together.
 */
package com.qihoo.pdown.taskmgr;

import com.qihoo.pdown.uitls.Config;

class SpeedSampler {

    boolean initialized;
    int minValue;
    int sampleIndex;
    long lastSampleTime;

    int deltas[] = new int[3];
    /**
     * One slot per minute, giving about thirteen minutes of history.
     */
    int samples[] = new int[13];
    int bufferIndex;

    SpeedSampler() {
        reset();
    }

    void reset() {
        initialized = false;
        minValue = 0;
        bufferIndex = 0;
        sampleIndex = 0;
        lastSampleTime = Config.currentTime;
        for (int i = 0; i < 3; i++) {
            deltas[i] = 0;
        }
        for (int i = 0; i < 13; i++) {
            samples[i] = 0;
        }
    }

    /**
     * Raises every slot and the minimum by the same amount, so later deltas are measured from the
     * raised baseline.
     */
    void addSample(int dwSampleValue) {
        assert(dwSampleValue < (256 * 1024 * 1024));
        for (int i = 0; i < 13; i++) {
            samples[i] += dwSampleValue;
        }
        minValue += dwSampleValue;
    }

    /**
     * The first call seeds every slot and the minimum with the value. When more than 60000 ms have
     * passed since lastSampleTime, the ring advances, the new slot starts at this value, and the
     * minimum is recomputed over all 13 slots, so an old low drops out of the window.
     */
    void recordSample(int dwValue) {
        if (!initialized) {
            for (int i = 0; i < 13; i++) {
                samples[i] = dwValue;
            }
            minValue = dwValue;
            initialized = true;
        }

        if (Config.lessThan(dwValue, samples[sampleIndex])) {
            samples[sampleIndex] = dwValue;
        }
        if (Config.lessThan(dwValue, minValue)) {
            minValue = dwValue;
        }
        int dwCurDelta = dwValue - minValue;
        deltas[bufferIndex] = dwCurDelta;
        bufferIndex = (bufferIndex + 1) % 3;
        if (Config.currentTime - lastSampleTime > 60 * 1000) {
            lastSampleTime = Config.currentTime;
            sampleIndex = (sampleIndex + 1) % 13;
            samples[sampleIndex] = dwValue;
            minValue = samples[0];
            for (int i = 0; i < 13; i++) {
                if (Config.lessThan(samples[i], minValue)) {
                    minValue = samples[i];
                }
            }
        }
    }

    /**
     * Smallest of the last three deltas; slots not yet filled stay 0.
     */
    int getMinDelta() {
        int dwRet = deltas[0];
        for (int i = 0; i < 3; i++) {
            dwRet = Math.min(deltas[i], dwRet);
        }
        return dwRet;
    }
}
