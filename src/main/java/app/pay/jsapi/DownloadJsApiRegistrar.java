/*
 * Registers the single SystemBrowserDownloadExecutor class with JsApiRegistry when
 * registerDownloadJsApi runs.
 */
package app.pay.jsapi;

import com.oplus.pay.settings.web.SystemBrowserDownloadExecutor;
import com.oplus.web.container.comunication.jsapi.JsApiRegistry;

public final class DownloadJsApiRegistrar {

    /**
     * 浏览器下载 jsApi 注册
     */
    public static final void registerDownloadJsApi() {
        JsApiRegistry.register(SystemBrowserDownloadExecutor.class);
    }
}
