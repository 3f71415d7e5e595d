/*
 * Answers questions about the active network from ConnectivityManager's NetworkInfo. The type
 * checks require a connected network. The generation checks build on isMobileNetwork and then map
 * the mobile subtype to 2, 3, 4 or 5. Each public call queries the system service again, so every
 * answer reflects the moment it was asked.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** The active network: whether there is one, Wi-Fi or mobile, and the mobile generation. */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    private static NetworkInfo active(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated the same as having no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** 2, 3, 4 or 5 for a mobile network of that generation, else 0. */
    private static int generation(Context context) {
        if (!isMobileNetwork(context)) {
            return 0;
        }
        // active is called a second time here, right after isMobileNetwork returned true for it.
        switch (active(context).getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            // IWLAN, which carries mobile traffic over Wi-Fi, is counted with LTE as 4.
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            // Any subtype not listed counts as 3G, the HSPA family and unknown types included;
            // NETWORK_TYPE_HSPA, for example, makes is3G true.
            default:
                return 3;
        }
    }

    /**
     * All four checks are false off a connected mobile network, because generation returns 0
     * there.
     */
    public static boolean is2G(Context context) {
        return generation(context) == 2;
    }

    public static boolean is3G(Context context) {
        return generation(context) == 3;
    }

    public static boolean is4G(Context context) {
        return generation(context) == 4;
    }

    public static boolean is5G(Context context) {
        return generation(context) == 5;
    }
}
