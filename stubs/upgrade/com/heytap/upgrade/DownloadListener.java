// Stand-in for the upgrade SDK's download listener (not served).
package com.heytap.upgrade;

public interface DownloadListener {
    void onDownloadFail(int reason);
}
