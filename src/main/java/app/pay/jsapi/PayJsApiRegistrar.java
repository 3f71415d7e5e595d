/*
 * Binds four JS API name strings, such as "pay.openPage", to executor classes through the
 * JsApiRegister singleton. Each string is the key paired with its class.
 */
package app.pay.jsapi;

import com.heytap.webview.extension.jsapi.JsApiRegister;
import com.oplus.pay.settings.web.GetTokenExecutor;
import com.oplus.pay.settings.web.OnFinishExecutor;
import com.oplus.pay.settings.web.OpenPageExecutor;
import com.oplus.pay.settings.web.WebDownloadExecute;

public final class PayJsApiRegistrar {

    /**
     * pay jsApi 注册
     */
    public static final void registerPayJsApis() {
        // This GetTokenExecutor comes from settings.web. It is not the outcomes.js class with the
        // same simple name.
        JsApiRegister.INSTANCE.registerJsApiExecutor("pay.getToken", GetTokenExecutor.class);
        JsApiRegister.INSTANCE.registerJsApiExecutor("pay.onFinish", OnFinishExecutor.class);
        JsApiRegister.INSTANCE.registerJsApiExecutor("pay.openPage", OpenPageExecutor.class);
        JsApiRegister.INSTANCE.registerJsApiExecutor("pay.open_browser_download", WebDownloadExecute.class);
    }
}
