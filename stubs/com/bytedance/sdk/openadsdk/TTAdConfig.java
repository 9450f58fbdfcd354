// Stand-in for the Pangle SDK class TTAdConfig, written for this project's tests and example; not the real SDK.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private TTAdConfig() {
    }

    public static class Builder {
        // The stand-in loads ads whatever the app id, so it is not kept.
        public Builder appId(String appId) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
