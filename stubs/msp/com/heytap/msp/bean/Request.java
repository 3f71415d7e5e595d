// Stand-in for a service platform request (com.heytap.msp.bean, not served): the caller's base part,
// the business part and its id.
package com.heytap.msp.bean;

import java.util.UUID;

public class Request {
    private final String requestId = UUID.randomUUID().toString();
    private final BaseRequest baseRequest = new BaseRequest();
    private BizRequest bizRequest;

    public String getRequestId() {
        return requestId;
    }

    public BaseRequest getBaseRequest() {
        return baseRequest;
    }

    public BizRequest getBizRequest() {
        return bizRequest;
    }

    public void setBizRequest(BizRequest bizRequest) {
        this.bizRequest = bizRequest;
    }

    public static class BaseRequest {
        private String appId;
        private String appPackageName;
        private String bizNo = "";
        private String sdkVersion = "1.0.0";

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppPackageName() {
            return appPackageName;
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        public String getBizNo() {
            return bizNo;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }
    }

    public static class BizRequest {
        private boolean silentMode;
        private String appMinVersion = "1.0.0";
        private String moduleMinVersion = "1.0.0";

        public boolean isSilentMode() {
            return silentMode;
        }

        public String getAppMinVersion() {
            return appMinVersion;
        }

        public String getModuleMinVersion() {
            return moduleMinVersion;
        }
    }
}
