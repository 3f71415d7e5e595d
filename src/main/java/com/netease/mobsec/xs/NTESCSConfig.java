package com.netease.mobsec.xs;

/**
 * Options of a device-token service: where tokens come from, how long a request may take and how
 * long a token is kept, and which device facts go with the request.
 */
public class NTESCSConfig {
    private String host = "";
    private String url = "";
    private int timeout = 5000;
    private int cacheTime = 0;
    private boolean overseas = false;
    private boolean devInfo = true;
    private boolean collectWifiInfo = false;
    private boolean collectLocationInfo = false;
    private boolean collectGatewayInfo = true;

    public String getHost() {
        return host;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url == null ? "" : url;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    public boolean isOverseas() {
        return overseas;
    }

    public boolean isDevInfo() {
        return devInfo;
    }

    public boolean getCollectWifiInfo() {
        return collectWifiInfo;
    }

    public boolean getCollectLocationInfo() {
        return collectLocationInfo;
    }

    public boolean getCollectGatewayInfo() {
        return collectGatewayInfo;
    }
}
