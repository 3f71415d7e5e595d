// Stand-in for the account SDK's link data (not served): a link and its targets, as the server sends
// them.
package com.platform.usercenter.proxy.entity;

import java.util.List;

public class LinkDataAccount {
    private String linkType;
    private String downloadUrl;
    private String trackId;
    private List<LinkDetail> linkDetail;

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public List<LinkDetail> getLinkDetail() {
        return linkDetail;
    }

    public void setLinkDetail(List<LinkDetail> linkDetail) {
        this.linkDetail = linkDetail;
    }

    public static class LinkDetail {
        private String linkType;
        private String osVersion;
        private String packageName;
        private String linkUrl;
        private String appVersion;
        private String instantAppVersion;

        public LinkDetail() {
        }

        public LinkDetail(String linkType, String osVersion, String packageName, String linkUrl,
                          String appVersion, String instantAppVersion) {
            this.linkType = linkType;
            this.osVersion = osVersion;
            this.packageName = packageName;
            this.linkUrl = linkUrl;
            this.appVersion = appVersion;
            this.instantAppVersion = instantAppVersion;
        }

        public String getLinkType() {
            return linkType;
        }

        public void setLinkType(String linkType) {
            this.linkType = linkType;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getInstantAppVersion() {
            return instantAppVersion;
        }
    }
}
