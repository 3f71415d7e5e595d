/*
 * Sends four kinds of patch events to StatisticsManager, each with the same parameter map: the
 * business id, the app's version code, its package name and the SDK key. All four upload under app
 * id 121400 and group event_anl and differ only in event code, from 121400 to 121403. The instance
 * is a lazily created singleton with no fields of its own.
 */
package app.stats;

import android.content.Context;

import com.heytap.msp.v2.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class EventReporter {
    private static EventReporter instance;

    public static EventReporter getInstance() {
        // The lock covers creation, so concurrent first calls still end up sharing a single
        // instance.
        synchronized (EventReporter.class) {
            if (instance == null) {
                instance = new EventReporter();
            }
        }
        return instance;
    }

    /**
     * Numbers are sent as strings, so id 7 becomes "7", and a null sdkKey is stored as a null map
     * value.
     */
    private Map<String, String> buildParams(Context context, long id, String sdkKey) {
        Map<String, String> params = new HashMap<>();
        int versionCode = AppUtils.getVersionCode(context);
        String appVersionCode = versionCode + "";
        String packageName = context.getPackageName();

        //不同业务的id
        params.put("id", id + "");
        //添加应用版本号
        params.put("appVersionCode", appVersionCode);
        //添加包名
        params.put("appName", packageName);
        params.put("sdkKey", sdkKey);
        return params;
    }

    /**
     * 填充参数上报至服务器
     *
     * @param context 上下文
     * @param id      业务上报id
     * @param sdkKey  业务key
     */
    public void reportPatchDownloadStart(Context context, long id, String sdkKey) {
        Map<String, String> params = buildParams(context, id, sdkKey);
        // Event code 121401 marks the download start, while the message received, download success
        // and applied reports use 121400, 121402 and 121403.
        StatisticsManager.getInstance().upload(121400L, "event_anl", "121401", params);
    }

    /**
     * 填充参数上报至服务器
     *
     * @param context 上下文
     * @param id      业务上报id
     * @param sdkKey  业务key
     */

    public void reportPatchApplied(Context context, long id, String sdkKey) {
        Map<String, String> params = buildParams(context, id, sdkKey);
        StatisticsManager.getInstance().upload(121400L, "event_anl", "121403", params);
    }

    /**
     * 填充参数上报至服务器
     *
     * @param context 上下文
     * @param id      业务上报id
     * @param sdkKey  业务key
     */
    public void reportPatchMessageReceived(Context context, long id, String sdkKey) {
        Map<String, String> params = buildParams(context, id, sdkKey);
        StatisticsManager.getInstance().upload(121400L, "event_anl", "121400", params);
    }

    /**
     * 填充参数上报至服务器
     *
     * @param context 上下文
     * @param id      业务上报id
     * @param sdkKey  业务key
     */
    public void reportPatchDownloadSuccess(Context context, long id, String sdkKey) {
        Map<String, String> params = buildParams(context, id, sdkKey);
        StatisticsManager.getInstance().upload(121400L, "event_anl", "121402", params);
    }

    public void init(Context context) {
    }

}
