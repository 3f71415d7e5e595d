/*
 * Response body for a bundle list: AppBundleResult items plus a version string, marked for
 * protostuff under tags 1 and 2, Java-serializable, and kept by @Keep.
 */
package com.jalrovik.webview.offline;

import androidx.annotation.Keep;

import io.protostuff.Tag;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * 描述：分包列表
 * </p>
 */

@Keep
public class AppBundleListRspVo implements Serializable {


    /**
     * 资源列表
     * see {@link AppBundleResult}
     */
    @Tag(1)
    private List<AppBundleResult> list;

    /**
     * 同步标识
     */
    @Tag(2)
    private String version;

    public AppBundleListRspVo() {
    }

    /**
     * Returns null until setList runs or the list is filled in some other way, because nothing
     * here initializes it.
     */
    public List<AppBundleResult> getList() {
        return list;
    }

    public void setList(List<AppBundleResult> list) {
        this.list = list;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "AppBundleListRspVo{" +
                "list=" + list +
                ", version='" + version + '\'' +
                '}';
    }
}
