package safecenter;

import android.content.Context;

/** Flags the app keeps for permission prompts (whether a permission was refused for good). */
public class SafeCenterRepository2 {
    private static final SafeCenterRepository2 INSTANCE = new SafeCenterRepository2();

    public static SafeCenterRepository2 getInstance() { return INSTANCE; }

    public boolean getBoolean(Context context, String key, boolean def) {
        return prefs.SharedPrefsHelper.getBoolean(key, def);
    }
}
