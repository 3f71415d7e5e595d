// Stand-in for the QQ wallet open SDK's base response (obfuscated name, not served): b = toBundle.
package uu;

import android.os.Bundle;

public abstract class b_2 {
    public int retCode = -1;
    public String retMsg;

    public void b(Bundle bundle) {
        bundle.putInt("retCode", retCode);
        bundle.putString("retMsg", retMsg);
    }
}
