/*
 * Holds one version's CDN entries as a protostuff-serializable value object. CdnDegradeManager
 * reads each map in value by the keys name, source and cdn to build its url mappings.
 */
package com.jalrovik.webview.cdn;

import androidx.annotation.Keep;

import io.protostuff.Tag;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * CDN source entries of one config version.
 */
@Keep
public class CDNSourceResult implements Serializable {


    /**
     * The Tag numbers, not declaration order, fix each field's protostuff field number, so
     * changing them stops data written with the old numbers from reading back correctly.
     */
    @Tag(2)
    private List<HashMap<String, String>> value;

    @Tag(1)
    private Integer version;


    public List<HashMap<String, String>> getValue() {
        return value;
    }

    public Integer getVersion() {
        return version;
    }

    public void setValue(List<HashMap<String, String>> value) {
        this.value = value;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "CDNSourceResult{" +
                "version=" + version +
                ", value=" + value +
                '}';
    }
}
