/*
 * Stand-in for the 360 LiveCloud / QHVC video SDK (com.qihoo.livecloud.*, com.qihoo.videocloud.*),
 * which is not available here. Only the members the app calls; a plain player with no decoder.
 */
package com.qihoo.livecloud.sdk;

import android.content.Context;

public class QHVCSdkConfig {
    final Context context;
    final String businessId;
    final String appVersion;
    final String userId;

    private QHVCSdkConfig(Builder builder) {
        context = builder.context;
        businessId = builder.businessId;
        appVersion = builder.appVersion;
        userId = builder.userId;
    }

    public static class Builder {
        private final Context context;
        private String businessId;
        private String appVersion;
        private String userId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBusinessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public QHVCSdkConfig build() {
            return new QHVCSdkConfig(this);
        }
    }
}
