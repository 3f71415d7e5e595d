// Stand-in for the account SDK's authorisation request (not served).
package com.platform.usercenter.account.ams.bean;

public class AcOauthRequest {
    public final String appId;
    public final String appKey;
    public final String scope;
    public final String state;

    AcOauthRequest(Builder b) {
        appId = b.appId;
        appKey = b.appKey;
        scope = b.scope;
        state = b.state;
    }

    public static class Builder {
        private String appId;
        private String appKey;
        private String scope;
        private String state;

        public Builder setAppId(String v) {
            appId = v;
            return this;
        }

        public Builder setAppKey(String v) {
            appKey = v;
            return this;
        }

        public Builder setScope(String v) {
            scope = v;
            return this;
        }

        public Builder setState(String v) {
            state = v;
            return this;
        }

        public AcOauthRequest build() {
            return new AcOauthRequest(this);
        }
    }
}
