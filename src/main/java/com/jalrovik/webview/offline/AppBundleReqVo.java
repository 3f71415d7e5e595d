/*
 * Request body for the bundle upgrade call, describing the client: the locally held AppBundleBase
 * list, app key, OS version, model, platform and app version code. Fields carry t_2 annotations
 * numbered 1 to 6. An instance is filled either by the six-argument constructor or by setters
 * after the no-argument one.
 */
package com.jalrovik.webview.offline;

import androidx.annotation.Keep;

import io.protostuff.t_2;

import java.io.Serializable;
import java.util.List;

@Keep
public class AppBundleReqVo implements Serializable {

    /**
     * 用于分包升级接口
     */
    @t_2(1)
    private List<AppBundleBase> local;
    /**
     * 客户端区别
     */
    @t_2(2)
    private String appKey;
    /**
     * 系统主版本号
     */
    @t_2(3)
    private String osVersion;
    /**
     * 机型信息
     */
    @t_2(4)
    private String systemModel;
    /**
     * 地区信息
     */
    @t_2(5)
    private String platform;
    /**
     * App主版本号
     */
    @t_2(6)
    private int appVersionCode;

    /**
     * Leaves every String and the list null and appVersionCode 0, so setters must supply them.
     */
    public AppBundleReqVo() {
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list are
     * visible through getLocal.
     */
    public AppBundleReqVo(List<AppBundleBase> l, String appKey, String osVersion,
                          String systemModel, String platform, int appVersionCode) {
        this.local = l;
        this.appKey = appKey;
        this.osVersion = osVersion;
        this.systemModel = systemModel;
        this.platform = platform;
        this.appVersionCode = appVersionCode;
    }

    public List<AppBundleBase> getLocal() {
        return local;
    }

    public void setLocal(List<AppBundleBase> local) {
        this.local = local;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getSystemModel() {
        return systemModel;
    }

    public void setSystemModel(String systemModel) {
        this.systemModel = systemModel;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * A primitive int, so an unset version reads as 0, not null.
     */
    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    /**
     * Formats every field for logging; the list prints through its own toString.
     */
    @Override
    public String toString() {
        return "AppBundleReqVo{" +
                "local=" + local +
                ", appKey='" + appKey + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", systemModel='" + systemModel + '\'' +
                ", platform='" + platform + '\'' +
                ", appVersionCode=" + appVersionCode +
                '}';
    }
}
