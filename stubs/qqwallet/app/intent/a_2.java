// Stand-in for the QQ wallet open SDK's API object (not served; the tree calls it under its obfuscated
// names): a = handleIntent, c = isSupportApi, b = the pay call (execApi).
package app.intent;

import android.content.Intent;
import android.os.Bundle;

public interface a_2 {
    boolean a(Intent intent, b_2 listener);

    boolean b(Bundle payApi);

    boolean c(String api);
}
