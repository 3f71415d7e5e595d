// Stand-in for the upgrade SDK's start-settings builder (obfuscated name kept, not served).
package com.heytap.upgrade;

import com.heytap.upgrade.enums.ServerType;

import java.io.File;

public class e_2 extends InitParam {
    public static e_2 a() {
        return new e_2();
    }

    public e_2 f(boolean isTest) {
        test = isTest;
        return this;
    }

    public e_2 i(ServerType type) {
        serverType = type;
        return this;
    }

    public e_2 g(File dir) {
        downloadDir = dir;
        return this;
    }

    public e_2 h(Object infoHolder) {
        upgradeInfoHolder = infoHolder;
        return this;
    }
}
