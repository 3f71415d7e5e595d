// Stand-in for the app market library's download request (not served).
package com.cdo.oaps.api.download;

import java.util.HashMap;
import java.util.Map;

public class DownloadParams {
    public final String pkgName;
    public final Map<String, String> params;

    DownloadParams(String pkgName, Map<String, String> params) {
        this.pkgName = pkgName;
        this.params = params;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String pkgName;
        private final Map<String, String> params = new HashMap<>();

        public Builder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public Builder setModule(String module) {
            return addParam("module", module);
        }

        public Builder setReserve(boolean reserve) {
            return addParam("reserve", String.valueOf(reserve));
        }

        public Builder setChannel(String channel) {
            return addParam("channel", channel);
        }

        public Builder setTraceId(String traceId) {
            return addParam("traceId", traceId);
        }

        public Builder setCpd(String cpd) {
            return addParam("cpd", cpd);
        }

        public Builder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public DownloadParams build() {
            return new DownloadParams(pkgName, params);
        }
    }
}
