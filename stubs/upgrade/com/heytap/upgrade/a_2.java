// Stand-in for the upgrade SDK's check request (obfuscated name kept, not served): the package to
// check, the device id it is checked for (a_3), and the callback.
package com.heytap.upgrade;

public class a_2 {
    public final String packageName;
    public final a_3 upgradeId;
    public final uc.b_2 callback;

    a_2(String packageName, a_3 upgradeId, uc.b_2 callback) {
        this.packageName = packageName;
        this.upgradeId = upgradeId;
        this.callback = callback;
    }

    public static a_2 a(String packageName, a_3 upgradeId, uc.b_2 callback) {
        return new a_2(packageName, upgradeId, callback);
    }

    /** The device id a check is made for: a client id (d) or an open id (e). */
    public static class a_3 {
        public String clientId;
        public String openId;

        public a_3 d(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public a_3 e(String openId) {
            this.openId = openId;
            return this;
        }
    }
}
