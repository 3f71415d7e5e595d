package safecenter;

import android.content.Context;

/** Flags the app keeps for permission prompts (whether a permission was refused for good). */
public class PermissionPrefs {
    private static final PermissionPrefs INSTANCE = new PermissionPrefs();

    public static PermissionPrefs getInstance() { return INSTANCE; }

    public boolean getBoolean(Context context, String key, boolean def) {
        return prefs.SharedPrefsHelper.getBoolean(key, def);
    }
}
