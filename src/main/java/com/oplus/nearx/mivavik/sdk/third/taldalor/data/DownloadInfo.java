package com.oplus.nearx.mivavik.sdk.third.taldalor.data;

import java.io.Serializable;

/** One place a patch can be downloaded from: a master URL and a slave URL to fall back on. */
public class DownloadInfo implements Serializable {
    private String masterUrl;
    private String slaveUrl;

    public String getMasterUrl() {
        return masterUrl;
    }

    public void setMasterUrl(String masterUrl) {
        this.masterUrl = masterUrl;
    }

    public String getSlaveUrl() {
        return slaveUrl;
    }

    public void setSlaveUrl(String slaveUrl) {
        this.slaveUrl = slaveUrl;
    }

    @Override
    public String toString() {
        return "DownloadInfo{masterUrl='" + masterUrl + "', slaveUrl='" + slaveUrl + "'}";
    }
}
