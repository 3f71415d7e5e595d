// Stand-in for the service platform's build switch (com.heytap.htms, not served): this is no test
// build of the platform app.
package com.heytap.htms.module.base.common;

public class EnvConstants {
    public static boolean isTestApp() {
        return false;
    }
}
