/*
 * Carries the response of the CDN degradation config request: a list of CDNSourceResult plus a
 * version string, which CdnDegradeManager stores under app-cdn. Tag numbers fix the protostuff
 * field numbers, and version here is a String while CDNSourceResult's version is an Integer.
 */
package com.jalrovik.webview.cdn;

import androidx.annotation.Keep;

import io.protostuff.Tag;

import java.io.Serializable;
import java.util.List;

/**
 * Response of the CDN degradation config request.
 */
@Keep
public class CdnDegradeRespVo implements Serializable {

    @Tag(1)
    private List<CDNSourceResult> list;
    @Tag(2)
    private String version;

    public List<CDNSourceResult> getList() {
        return list;
    }

    public String getVersion() {
        return version;
    }

    public void setList(List<CDNSourceResult> list) {
        this.list = list;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "CdnDegradeRespVo{" +
                "list=" + list +
                ", version='" + version + '\'' +
                '}';
    }
}
