/*
 * A Serializable record of one push registration: app key, package name, push regId, version
 * codes, app id, label and sdk key. compareEqual decides whether two records describe the same
 * registration. The accessors are plain, except getLabel, which maps a missing label to "".
 */
package com.oplus.nearx.mivavik.sdk.third.taldalor.data;

import android.text.TextUtils;

import java.io.Serializable;

public class RegisterIdInfo implements Serializable {
    private String appKey;
    /**
     * app包名
     */
    private String appPackageName;
    /**
     * 推送 regId
     */
    private String regId;
    private String appVersionCode;
    private String sdkVersionCode;
    private String appId;
    private String label;
    private String sdkKey;


    /**
     * Case-insensitive match on appKey, package name, app version code, label and regId;
     * sdkVersionCode, appId and sdkKey are ignored. Returns false for a null argument or when this
     * record lacks regId or appKey, so such a record never matches, not even itself. For example,
     * appKey "AbC" matches "abc". The compared fields on this side must be non-null, since
     * equalsIgnoreCase is called on them; a null on the other side just gives false.
     */
    public boolean compareEqual(RegisterIdInfo obj) {
        if (obj == null) {
            return false;
        }
        if (TextUtils.isEmpty(this.regId)) {
            return false;
        }
        if (TextUtils.isEmpty(this.appKey)) {
            return false;
        }
        return appKey.equalsIgnoreCase(obj.appKey) &&
                appPackageName.equalsIgnoreCase(obj.appPackageName) &&
                appVersionCode.equalsIgnoreCase(obj.appVersionCode) &&
                label.equalsIgnoreCase(obj.label) &&
                regId.equalsIgnoreCase(obj.regId);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    /**
     * Returns "" for a null or empty label but leaves the field unchanged, so compareEqual and
     * toString still see the raw value.
     */
    public String getLabel() {
        if (TextUtils.isEmpty(label)) {
            return "";
        }
        return label;
    }

    public String getRegId() {
        return regId;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getSdkVersionCode() {
        return sdkVersionCode;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void setSdkVersionCode(String sdkVersionCode) {
        this.sdkVersionCode = sdkVersionCode;
    }

    @Override
    public String toString() {
        return "RegisterIdInfo{" +
                "appKey='" + appKey + '\'' +
                ", appPackageName='" + appPackageName + '\'' +
                ", regId='" + regId + '\'' +
                ", appVersionCode='" + appVersionCode + '\'' +
                ", sdkVersionCode='" + sdkVersionCode + '\'' +
                ", appId='" + appId + '\'' +
                ", label='" + label + '\'' +
                ", sdkKey='" + sdkKey + '\'' +
                '}';
    }
}
