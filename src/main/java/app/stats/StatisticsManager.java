/*
 * Sets up an event tracking library once with the app context and SDK key, then forwards events to
 * it by app id. init configures the library, registers app id 121400 with credentials decoded from
 * encoded int arrays and attaches an error filter, and upload sends one event and absorbs every
 * failure. A tracking library missing from the classpath is tolerated during setup and upload by
 * catching NoClassDefFoundError. The instance is a lazily created singleton.
 */
package app.stats;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.nearx.mivavik.sdk.third.statistics.StatisticsConfigInfo;
import com.oplus.nearx.track.TrackApi;
import com.oplus.nearx.track.g_2;

import codec.xor.XorByteCodec;

import java.util.Map;

import ui.screen.ExtraInfo;
import hotfix.HotfixManager;

/**
 * 描述: 统计上报管理类
 *
 */
public class StatisticsManager {
    private g_2 trackApi;
    private Context context;
    private static StatisticsManager instance;
    /**
     * Passed to the tracker at the end of init so that thrown errors are screened by their stack
     * trace.
     */
    private final com.oplus.nearx.track.b_2 trackListener = new ErrorFilter();

    // 编码后的appId
    private static final int[] appIdCodes = {0};

    // 编码后的appKey
    private static final int[] appKeyCodes = {0};

    public static StatisticsManager getInstance() {    //syncronized lock
        synchronized (StatisticsManager.class) {
            if (instance == null) {
                instance = new StatisticsManager();
            }
        }
        return instance;
    }

    public static String getStackTrace(final Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    /**
     * 初始化数据上报组建
     *
     * @param configInfo 相关配置
     */
    public void init(StatisticsConfigInfo configInfo) {
        context = configInfo.getAppContext();
        Log.d("StatisticsManager", "packageName : " + context.getPackageName());
        EventReporter.getInstance().init(context);

        try {
            // Hotfix setup runs only when statistics are enabled in the config, and the tracker
            // setup below runs either way.
            if (configInfo.isEnableStatistics()) {
                HotfixManager.getInstance().init(configInfo);
            }

            String key = configInfo.getSdkKey();

            TrackApi.c_2 config1 = new TrackApi.c_2.a_2(key)
                .c(false)
                .b(true)
                .a();

            // The config's app context must be an Application, or this cast throws
            // ClassCastException, which the catch below does not handle.
            TrackApi.G((Application) configInfo.getAppContext(), config1);

            TrackApi.b_2 config = new TrackApi.b_2.a_2(
                XorByteCodec.xorJoinToString(new int[][]{appIdCodes}),
                XorByteCodec.xorJoinToString(new int[][]{appKeyCodes})
            )
                .a();
            // Registers the decoded credentials under the same app id that upload calls from
            // EventReporter pass in.
            TrackApi.r(121400L).B(config);
        } catch (NoClassDefFoundError ignored) {
        }
        trackApi = g_2.a(configInfo.getAppContext(), 121400L);

        trackApi.c(trackListener);
    }

    /**
     * 数据上报工具类
     *
     * @param appId     应用id
     * @param appKey    事件分组
     * @param eventName 上报事件
     * @param params    事件的属性列表
     */
    public void upload(long appId, String appKey, String eventName, Map<String, String> params) {
        try {
            Log.d("StatisticsManager", "统计SDK使用版本V3，统计上报数据为 ${TrackApi.getInstance" +
                "(appId.toLong())}");
            // Both catches only log a warning, so a reporting failure never reaches the caller.
            TrackApi.r(appId).H(appKey, eventName, params);
            Log.d("StatisticsManager", "统计SDK使用版本V3，统计上报数据为 ${TrackApi.getInstance" +
                "(appId.toLong())}");
        } catch (NoClassDefFoundError e) {
            Log.w("StatisticsManager", "a.尝试使用统计上报库v3[com.oplus.nearx:track]失败:" +
                "数据未成功上报，库未接入", e);
        } catch (Throwable e2) {
            Log.w("StatisticsManager", "[nearx:track]数据上报失败", e2);
        }
    }

    //统计sdk 错误栈进行过滤
    private static final class ErrorFilter implements com.oplus.nearx.track.b_2 {
        @Override
        public boolean b(Thread thread, Throwable throwable) {
            // Matches only errors whose stack trace contains the SDK's own package name, and an
            // empty trace returns false.
            final String stackTrace = StatisticsManager.getStackTrace(throwable);

            if (TextUtils.isEmpty(stackTrace)) {
                return false;
            }

            return (stackTrace).contains("com.oplus.nearx.mivavik");
        }

        @Override
        public ExtraInfo a() {
            return null;
        }

        @Override
        public String c() {
            return "1.0";
        }
    }
}
