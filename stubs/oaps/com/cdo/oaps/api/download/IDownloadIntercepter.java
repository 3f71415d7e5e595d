// Stand-in for the app market library's download listener (not served).
package com.cdo.oaps.api.download;

public abstract class IDownloadIntercepter {
    public abstract void onChange(DownloadInfo info);
}
