// Stand-in for the upgrade SDK's description of one split of a bundle (not served).
package com.heytap.upgrade.model;

public class SplitFileInfoDto {
    public String splitName;
    public String url;
    public String md5;
    public long size;
}
