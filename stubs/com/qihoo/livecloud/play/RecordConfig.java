/*
 * Stand-in for the 360 LiveCloud / QHVC video SDK (com.qihoo.livecloud.*, com.qihoo.videocloud.*),
 * which is not available here. Only the members the app calls; a plain player with no decoder.
 */
package com.qihoo.livecloud.play;

public class RecordConfig {
}
