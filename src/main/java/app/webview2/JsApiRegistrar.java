/*
 * Registers the built-in JS API executors and the two page style fragments with the web view
 * extension's global registries. Each common.* API name is paired with the executor class that
 * handles it, and "default" and "debug" are paired with style fragment classes. The class keeps no
 * state of its own; every effect of registerAll lands in JsApiRegister.INSTANCE and StyleRegister.
 */
package app.webview2;

import com.heytap.webview.extension.activity.DebugStyleFragment;
import com.heytap.webview.extension.activity.DefaultStyleFragment;
import com.heytap.webview.extension.activity.StyleRegister;
import com.heytap.webview.extension.jsapi.JsApiRegister;
import com.heytap.webview.extension.jsapi.common.executor.CommonAppInfoExecutor;
import com.heytap.webview.extension.jsapi.common.executor.CommonCallExecutor;
import com.heytap.webview.extension.jsapi.common.executor.CommonCloseExecutor;
import com.heytap.webview.extension.jsapi.common.executor.CommonDeviceInfoExecutor;
import com.heytap.webview.extension.jsapi.common.executor.CommonNetworkStateExecutor;
import com.heytap.webview.extension.jsapi.common.executor.CommonOpenExecutor;
import com.heytap.webview.extension.jsapi.common.executor.CommonReportExecutor;
import com.heytap.webview.extension.jsapi.common.executor.CommonSDKVersionExecutor;
import com.heytap.webview.extension.jsapi.common.executor.CommonStatusBarExecutor;
import com.heytap.webview.extension.jsapi.common.executor.CommonSystemSettingExecutor;
import com.heytap.webview.extension.jsapi.common.executor.CommonToastExecutor;

/**
 * JS API 注册器。
 * 注册所有 common.* JS API executor 以及默认、调试样式 fragment。
 */
public final class JsApiRegistrar {

    /**
     * Passes classes rather than instances, so creating executors and fragments is left to the
     * registries. Adding an API means adding one more name and executor pair here. Whether a
     * second call replaces or duplicates entries is decided by the registries, not by this method.
     */
    public static void registerAll() {
        JsApiRegister.INSTANCE.registerJsApiExecutor("common.close", CommonCloseExecutor.class);
        JsApiRegister.INSTANCE.registerJsApiExecutor("common.network_state", CommonNetworkStateExecutor.class);
        JsApiRegister.INSTANCE.registerJsApiExecutor("common.status_bar", CommonStatusBarExecutor.class);
        JsApiRegister.INSTANCE.registerJsApiExecutor("common.call", CommonCallExecutor.class);
        JsApiRegister.INSTANCE.registerJsApiExecutor("common.system_setting", CommonSystemSettingExecutor.class);
        JsApiRegister.INSTANCE.registerJsApiExecutor("common.report", CommonReportExecutor.class);
        JsApiRegister.INSTANCE.registerJsApiExecutor("common.device_info", CommonDeviceInfoExecutor.class);
        JsApiRegister.INSTANCE.registerJsApiExecutor("common.app_info", CommonAppInfoExecutor.class);
        JsApiRegister.INSTANCE.registerJsApiExecutor("common.open", CommonOpenExecutor.class);
        JsApiRegister.INSTANCE.registerJsApiExecutor("common.toast", CommonToastExecutor.class);
        JsApiRegister.INSTANCE.registerJsApiExecutor("common.sdk_version", CommonSDKVersionExecutor.class);
        // The style fragments go into a separate registry from the executors, so this pair does
        // not depend on the eleven calls above.
        StyleRegister.registerFragment("default", DefaultStyleFragment.class);
        StyleRegister.registerFragment("debug", DebugStyleFragment.class);
    }
}
