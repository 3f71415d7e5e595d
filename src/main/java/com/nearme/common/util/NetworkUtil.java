/*
 * Classifies the active connection into one of five NetworkState constants and tells registered
 * listeners whenever a connectivity broadcast arrives. addListener stores the listener, then asks
 * receiverHolder for its receiver; the holder's create method builds a BroadcastReceiver and
 * registers it for CONNECTIVITY_ACTION. Every broadcast and every public query goes through
 * resolveNetworkState, which checks NetworkAccess, reads the active NetworkInfo, maps its type and
 * subtype to a constant, then fills in extra, detail and operator. Those setters write onto the
 * shared enum constants, so each call overwrites the values that any earlier caller holding the
 * same constant will see.
 */
package com.nearme.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class NetworkUtil {

    /**
     * A copy-on-write set lets onReceive iterate while another thread adds a listener, with no
     * ConcurrentModificationException; adding the same listener twice keeps one entry.
     */
    private static Set<NetworkStateListener> listeners = new CopyOnWriteArraySet<NetworkStateListener>();

    /** The connectivity receiver, created and registered by the first addListener. */
    private static SingletonHolder<BroadcastReceiver, Context> receiverHolder;

    static {
        receiverHolder = new SingletonHolder<BroadcastReceiver, Context>() {
            @Override
            protected BroadcastReceiver create(Context params) {
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        NetworkState state = getCurrentState(context);
                        for (NetworkStateListener l : listeners) {
                            if (l != null) {
                                l.onNetworkStateChanged(state);
                            }
                        }
                    }
                };
                // The receiver is registered on the Context handed to getInstance, which
                // addListener supplies as the application context.
                params.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                return receiver;
            }
        };
    }

    /**
     * 网络状态变更监听器
     */
    public static interface NetworkStateListener {
        void onNetworkStateChanged(NetworkState state);
    }

    /**
     * 网络状态枚举
     */
    public enum NetworkState {
        UNAVAILABLE("unavailable"), NET_2G("2g"), NET_3G("3g"), NET_4G("4g"), WIFI("wifi");

        /**
         * 运营商（中国移动，中国联通，中国电信）
         */
        private String operator;

        /**
         * 更详细的网络状态，譬如：中国移动G2，中国移动EDGE，联通G3等
         */
        private String detail;

        /**
         * 额外信息
         */
        private String extra;

        /**
         * 网络状态名称
         */
        private String name;

        NetworkState(String name) {
            this.name = name;
        }

        public String getDetail() {
            return detail;
        }

        public String getExtra() {
            return extra;
        }

        public String getName() {
            return name;
        }

        public String getOperator() {
            return operator;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }
    }

    public static void addListener(NetworkStateListener listener) {
        listeners.add(listener);
        // The returned receiver is ignored; the call is made only so that the receiver exists and
        // is registered.
        receiverHolder.getInstance(AppContextUtil.getAppContext());
    }

    /**
     * 获取网络状态
     * 
     * @param context 上下文环境
     */
    public static NetworkState getNetworkState(Context context) {
        return getCurrentState(context);
    }

    private static String getNetworkLabel(NetworkInfo info) {
        String extradeInfo = info.getExtraInfo();
        // The network's extra info is preferred, and the subtype name is used only when the extra
        // info is null.
        return extradeInfo == null ? info.getSubtypeName() : extradeInfo;
    }

    /**
     * 获取当前网络名称
     * 
     * @param context 上下文环境
     */
    public static String getNetworkName(Context context) {
        // This is the lowercase label given to the constructor, e.g. "wifi", not the constant's
        // name().
        return getCurrentState(context).name;
    }

    private static NetworkState getCurrentState(Context context) {
        return resolveNetworkState(context, true);
    }

    private static NetworkState resolveNetworkState(Context context, Boolean isCorrect) {
        // The only caller passes true, so when NetworkAccess disallows access this returns
        // UNAVAILABLE at once, without querying connectivity or setting the operator.
        if (isCorrect && !NetworkAccess.isAllowed()) {
            return NetworkState.UNAVAILABLE;
        }
        NetworkInfo ni = null;
        NetworkState state = null;
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // When no network is active this is null, state stays null and becomes UNAVAILABLE
            // below.
            ni = connectMgr.getActiveNetworkInfo();
            // Only a network that is connected or connecting counts.
            if (ni != null && ni.isConnectedOrConnecting()) {

                // A connected type that is neither Wi-Fi nor mobile leaves state null, so it is
                // reported as UNAVAILABLE.
                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    state = NetworkState.WIFI;
                }
                if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                    String subName = ni.getSubtypeName(); //联通3G:UMTS中国电信的:CDMA2000 EVDO
                    switch (ni.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS: // 联通2g
                        case TelephonyManager.NETWORK_TYPE_EDGE: // 移动、联通2.5G
                        case TelephonyManager.NETWORK_TYPE_CDMA: // 电信 2G  
                        case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps  
                        case TelephonyManager.NETWORK_TYPE_IDEN: // ~25 kbps
                            state = NetworkState.NET_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信3G
                        case TelephonyManager.NETWORK_TYPE_HSDPA: // 3.5G 
                        case TelephonyManager.NETWORK_TYPE_HSUPA: // 3.5G 
                        case TelephonyManager.NETWORK_TYPE_HSPA: // 3G  
                        case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~ 5 Mbps
                        case TelephonyManager.NETWORK_TYPE_EHRPD: // ~ 1-2 Mbps
                        case TelephonyManager.NETWORK_TYPE_HSPAP: // ~ 10-20 Mbps
                            state = NetworkState.NET_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                            state = NetworkState.NET_4G;
                            break;
                        // An unlisted subtype is judged by its name: "WCDMA", "TD-SCDMA" or
                        // "CDMA2000" in any case gives NET_3G, and any other name gives NET_2G. A
                        // null subtype name throws here; the catch below absorbs it and the state
                        // ends up UNAVAILABLE.
                        default:
                            // 中国移动 联通 电信 三种3G制式  
                            if (subName.equalsIgnoreCase("TD-SCDMA")
                                    || subName.equalsIgnoreCase("WCDMA")
                                    || subName.equalsIgnoreCase("CDMA2000")) {
                                state = NetworkState.NET_3G;
                            } else {
                                state = NetworkState.NET_2G;
                                state.setExtra(getNetworkLabel(ni));
                            }
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception is swallowed, and whatever state was assigned before it still goes
            // through the steps below.
            ex.printStackTrace();
        }
        if (state == null) {
            state = NetworkState.UNAVAILABLE;
        }
        // For UNAVAILABLE with no NetworkInfo neither branch runs, so extra and detail keep
        // whatever an earlier call stored on that shared constant.
        if (state == NetworkState.WIFI) {
            state.setExtra("wifi");
            state.setDetail(ni != null ? getNetworkLabel(ni) : null);
        } else if (ni != null) {
            // For mobile states this replaces the extra that the default branch may have set, with
            // the same label.
            state.setExtra(getNetworkLabel(ni));
            state.setDetail(ni.getSubtypeName());
        }
        TelephonyManager teleManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        final String opSee = teleManager.getNetworkOperatorName();
        // A null or empty operator name is stored as "unknown".
        if (opSee != null && opSee.length() != 0) {
            state.setOperator(opSee);
        } else {
            state.setOperator("unknown");
        }
        return state;
    }

    public static boolean isNetworkAvailable(Context context) {
        // True for WIFI, NET_2G, NET_3G and NET_4G, including networks that are still connecting.
        return getCurrentState(context) != NetworkState.UNAVAILABLE;
    }

}
