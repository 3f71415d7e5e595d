// Stand-in for the account SDK's risk-check request (not served). Its text form is JSON, which is
// what callers hand to the account service.
package com.platform.usercenter.sdk.verifysystembasic.data;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyParam {
    private final JSONObject json;

    VerifyParam(JSONObject json) {
        this.json = json;
    }

    public String get(String key) {
        return json.optString(key, null);
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public static class Builder {
        private final JSONObject json = new JSONObject();

        private Builder put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public Builder userToken(String v) {
            return put("userToken", v);
        }

        public Builder bizk(String v) {
            return put("bizk", v);
        }

        public Builder bizs(String v) {
            return put("bizs", v);
        }

        public Builder businessId(String v) {
            return put("businessId", v);
        }

        public Builder appId(String v) {
            return put("appId", v);
        }

        public Builder operateType(String v) {
            return put("operateType", v);
        }

        public Builder requestCode(Object v) {
            return put("requestCode", v);
        }

        public VerifyParam create() {
            return new VerifyParam(json);
        }
    }
}
