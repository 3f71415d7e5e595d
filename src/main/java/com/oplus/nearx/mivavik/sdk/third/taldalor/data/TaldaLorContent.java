/*
 * Carries one pushed hotfix message as a serializable bean, filled through its setters. It holds
 * the patch id and name, the action type, a gray flag, two times, the SDK key, app id and version
 * code, the digest to check against and where to download. compareEqual decides whether a new
 * message repeats a known one, using only a subset of these fields.
 */
package com.oplus.nearx.mivavik.sdk.third.taldalor.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/** A pushed hotfix message: which patch, what to do with it, when, and where to fetch it. */
public class TaldaLorContent implements Serializable {
    private int id;
    private int type;
    /**
     * gray, patchName, timestamp and appId have setters but no getters here; only toString reads
     * them.
     */
    private int gray;
    private String patchName;
    private long time;
    private long timestamp;
    private String sdkKey;
    private String appId;
    private int appVersionCode;
    private EncryptInfo encryptInfo;
    /**
     * Stays null until set; getDownloadUrlList returns this same list, so changes made through it
     * show up here.
     */
    private List<DownloadInfo> downloadUrlList;

    /** The same message again: same patch, action, key and times. */
    public boolean compareEqual(TaldaLorContent other) {
        // Returns false for null. gray, appId, appVersionCode, encryptInfo and the download list
        // are not compared, so two messages that differ only in those count as equal.
        // TextUtils.equals treats two nulls as equal.
        return other != null && id == other.id && type == other.type && time == other.time
                && timestamp == other.timestamp && TextUtils.equals(sdkKey, other.sdkKey)
                && TextUtils.equals(patchName, other.patchName);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setGray(int gray) {
        this.gray = gray;
    }

    public void setPatchName(String patchName) {
        this.patchName = patchName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public EncryptInfo getEncryptInfo() {
        return encryptInfo;
    }

    public void setEncryptInfo(EncryptInfo encryptInfo) {
        this.encryptInfo = encryptInfo;
    }

    public List<DownloadInfo> getDownloadUrlList() {
        return downloadUrlList;
    }

    public void setDownloadUrlList(List<DownloadInfo> downloadUrlList) {
        this.downloadUrlList = downloadUrlList;
    }

    @Override
    public String toString() {
        // Includes encryptInfo and each DownloadInfo through their own toString, so the digest
        // value and the URLs appear in this text.
        return "TaldaLorContent{id=" + id + ", type=" + type + ", gray=" + gray + ", patchName='" + patchName
                + "', time=" + time + ", timestamp=" + timestamp + ", sdkKey='" + sdkKey + "', appId='" + appId
                + "', appVersionCode=" + appVersionCode + ", encryptInfo=" + encryptInfo + ", downloadUrlList="
                + downloadUrlList + '}';
    }
}
