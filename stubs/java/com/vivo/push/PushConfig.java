// Stand-in for the vivo push SDK's PushConfig (not served by a registry): built from the privacy consent the app
// passes; no vivo push service here reads it.
package com.vivo.push;

public class PushConfig {

    private PushConfig() {
    }

    public static class Builder {

        public Builder agreePrivacyStatement(boolean agree) {
            return this;
        }

        public PushConfig build() {
            return new PushConfig();
        }
    }
}
