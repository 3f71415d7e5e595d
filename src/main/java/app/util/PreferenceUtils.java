/*
 * Deletes the "domain_"-prefixed entry for a domain from a private preferences file. apply commits
 * the change asynchronously.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    /**
     * 清除对应域名的偏好
     */
    public static void removeDomainPreference(Context context, String domainName){
        SharedPreferences.Editor editor = context.getSharedPreferences("", Context.MODE_PRIVATE).edit();
        editor.remove("domain_"+domainName);
        editor.apply();
    }

}
