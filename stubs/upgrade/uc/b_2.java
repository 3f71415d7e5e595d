// Stand-in for the upgrade SDK's check callback (package uc, obfuscated, not served): c() when the
// check starts, a(info) with its answer, b(error) when it fails.
package uc;

import com.heytap.upgrade.exception.UpgradeException;
import com.heytap.upgrade.model.UpgradeInfo;

public interface b_2 {
    void a(UpgradeInfo upgradeInfo);

    void b(UpgradeException exception);

    void c();
}
