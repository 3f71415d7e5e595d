// Stand-in for the customer-feedback SDK (com.customer.feedback.sdk, not served). The feedback page
// is a web service of its maker and is not rebuilt: settings are kept and openFeedback only logs.
package com.customer.feedback.sdk;

import android.content.Context;
import android.util.Log;

public class FeedbackHelper {
    private static volatile FeedbackHelper instance;
    private static boolean networkUserAgree;
    private static int dataSavedCountry;
    private static String id;
    private static String accountToken;
    private int commonOrientation;
    private int largeScreenOrientation;

    public static FeedbackHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FeedbackHelper.class) {
                if (instance == null) {
                    instance = new FeedbackHelper();
                }
            }
        }
        return instance;
    }

    public static void setNetworkUserAgree(boolean agree) {
        networkUserAgree = agree;
    }

    public static void setDataSavedCountry(int country) {
        dataSavedCountry = country;
    }

    public static void setId(String userId) {
        id = userId;
    }

    public static void setAccountToken(String token) {
        accountToken = token;
    }

    public void setCommonOrientationType(int orientation) {
        commonOrientation = orientation;
    }

    public void setLargeScreenOrientation(int orientation) {
        largeScreenOrientation = orientation;
    }

    public void openFeedback(Context context) {
        Log.i("FeedbackHelper", "feedback service not available; country=" + dataSavedCountry
                + " networkAgree=" + networkUserAgree);
    }
}
