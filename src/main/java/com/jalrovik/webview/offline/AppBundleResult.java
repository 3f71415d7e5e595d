/*
 * Describes one offline bundle returned by the server: its name, version, download URL, signature,
 * force-update and fallback flags, type, domains, next-version info, priority, package type and a
 * common version. Protostuff serializes the fields by their @Tag numbers 1 to 13, so those numbers
 * identify each field in the encoded form. Objects are built by one of three constructors or by
 * setters. isPreloadSource combines type and pkgType to flag hybrid bundles that are preloaded
 * jscore or JS DLL packages.
 */
package com.jalrovik.webview.offline;

import androidx.annotation.Keep;

import io.protostuff.Tag;

import java.io.Serializable;
import java.util.List;

@Keep
public class AppBundleResult implements Serializable {
    /**
     * RN离线包
     */
    public final static String TYPE_RN = "rn";
    /**
     * 混合离线包，包含RN和H5
     */
    public final static String TYPE_HYBRID = "hybrid";
    /**
     * 差量包类型
     */
    public final static String TYPE_PATCH = "patch";

    /**
     * 预置加载的jscore
     */
    public final static int PKG_TYPE_H5 = 4;
    /**
     * 预置加载的js dll
     */
    public final static int PKG_JS_DLL = 5;
    /**
     * 唯一标识
     */
    @Tag(1)
    private String bundleName;

    /**
     * 版本号
     */
    @Tag(2)
    private Integer version;

    /**
     * 包路径
     */
    @Tag(3)
    private String url;

    /**
     * 签名
     */
    @Tag(4)
    private String sign;

    /**
     * 客户端是否要强制更新
     */
    @Tag(5)
    private boolean force;

    /**
     * 如果加载失败，是否直接走线上（兜底方案）
     */
    @Tag(6)
    private boolean degrade;

    /**
     * 离线包类型，hybrid天然支持rn离线包和h5离线包
     * {@See TYPE_RN}
     * {@see TYPE_HYBRID}
     */
    @Tag(7)
    private String type;

    /**
     * 配置域名
     */
    @Tag(8)
    private String domain;

    /**
     * 服务端接口域名
     */
    @Tag(9)
    private String apiDomain;

    /**
     * 下一个版本打包信息
     */
    @Tag(10)
    private List<String> next;

    /**
     * 离线包优先级
     */
    @Tag(11)
    private int priority;
    /**
     * 预置H5的加载版本
     */
    @Tag(12)
    private int pkgType;

    /**
     * Has no doc comment. Only the twelve-argument constructor and setCommonVersion set it;
     * otherwise it stays 0.
     */
    @Tag(13)
    private int commonVersion;


    /**
     * Short form: domain, apiDomain and next stay null, and priority, pkgType and commonVersion
     * stay 0.
     */
    public AppBundleResult(String url, String sign, boolean force, boolean degrade, String bundleName, Integer version, String type) {
        this.url = url;
        this.sign = sign;
        this.force = force;
        this.degrade = degrade;
        this.bundleName = bundleName;
        this.version = version;
        this.type = type;
    }

    /**
     * Leaves all fields at their defaults; version is a boxed Integer, so it starts as null rather
     * than 0.
     */
    public AppBundleResult() {
    }

    /**
     * Sets every field except pkgType, which only setPkgType changes.
     */
    public AppBundleResult(String bundleName, Integer version, String url, String sign, boolean force, boolean degrade, String type, String domain, String apiDomain, List<String> next, int priority, int commonVersion) {
        this.bundleName = bundleName;
        this.version = version;
        this.url = url;
        this.sign = sign;
        this.force = force;
        this.degrade = degrade;
        this.type = type;
        this.domain = domain;
        this.apiDomain = apiDomain;
        this.next = next;
        this.priority = priority;
        this.commonVersion = commonVersion;
    }

    /**
     * Same as the twelve-argument form, but commonVersion stays 0.
     */
    public AppBundleResult(String bundleName, Integer version, String url, String sign, boolean force, boolean degrade, String type, String domain, String apiDomain, List<String> next, int priority) {
        this.bundleName = bundleName;
        this.version = version;
        this.url = url;
        this.sign = sign;
        this.force = force;
        this.degrade = degrade;
        this.type = type;
        this.domain = domain;
        this.apiDomain = apiDomain;
        this.next = next;
        this.priority = priority;
    }

    public String getBundleName() {
        return bundleName;
    }

    /**
     * May be null; unboxing it into an int throws NullPointerException.
     */
    public Integer getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getSign() {
        return sign;
    }

    public boolean isForce() {
        return force;
    }

    public boolean isDegrade() {
        return degrade;
    }

    public String getType() {
        return type;
    }

    public String getDomain() {
        return domain;
    }

    public String getApiDomain() {
        return apiDomain;
    }

    public List<String> getNext() {
        return next;
    }

    public int getPriority() {
        return priority;
    }

    public int getPkgType() {
        return pkgType;
    }

    /**
     * Reads the same field as isForce; getDegrade likewise mirrors isDegrade.
     */
    public boolean getForce() {
        return force;
    }

    public boolean getDegrade() {
        return degrade;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setDegrade(boolean degrade) {
        this.degrade = degrade;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setApiDomain(String apiDomain) {
        this.apiDomain = apiDomain;
    }

    public void setNext(List<String> next) {
        this.next = next;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPkgType(int pkgType) {
        this.pkgType = pkgType;
    }

    public int getCommonVersion() {
        return commonVersion;
    }

    public void setCommonVersion(int commonVersion) {
        this.commonVersion = commonVersion;
    }

    /**
     * Lists all thirteen serialized fields, including pkgType and commonVersion, which some
     * constructors leave at 0.
     */
    @Override
    public String toString() {
        return "AppBundleResult{" +
                "bundleName='" + bundleName + '\'' +
                ", version=" + version +
                ", url='" + url + '\'' +
                ", sign='" + sign + '\'' +
                ", force=" + force +
                ", degrade=" + degrade +
                ", type='" + type + '\'' +
                ", domain='" + domain + '\'' +
                ", apiDomain='" + apiDomain + '\'' +
                ", next=" + next +
                ", priority=" + priority +
                ", pkgType=" + pkgType +
                ", commonVersion=" + commonVersion +
                '}';
    }

    /**
     * Return the shared rn and hybrid type constants; no such getter is defined for TYPE_PATCH.
     */
    public static String getTypeRn() {
        return TYPE_RN;
    }

    public static String getTypeHybrid() {
        return TYPE_HYBRID;
    }

    /**
     * True only when type equals hybrid and pkgType is 4 or 5. Calling equals on the constant
     * keeps a null type false instead of throwing. Example: hybrid with pkgType 5 gives true; rn
     * with pkgType 4, or hybrid with pkgType 0, gives false.
     */
    public boolean isPreloadSource() {
        return TYPE_HYBRID.equals(type) && (pkgType == PKG_TYPE_H5 || pkgType == PKG_JS_DLL);
    }
}
