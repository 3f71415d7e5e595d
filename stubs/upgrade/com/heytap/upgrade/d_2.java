// Stand-in for the upgrade SDK's download callback (obfuscated name kept, not served): a(file)
// finished, b(percent, speed) progress, c() started, d() paused, e(reason) failed, f(info)
// cancelled.
package com.heytap.upgrade;

import com.heytap.upgrade.model.UpgradeInfo;

import java.io.File;

public interface d_2 extends DownloadListener {
    void a(File file);

    void b(int percent, long speed);

    void c();

    void d();

    void e(int reason);

    void f(UpgradeInfo info);

    @Override
    default void onDownloadFail(int reason) {
        e(reason);
    }
}
