/*
 * Registers six executor classes from com.oplus.pay.outcomes.js with JsApiRegistry, in the order
 * listed, by class alone with no name string. Calling registerLoginJsApis again repeats every
 * registration, and what a repeat does depends on JsApiRegistry.
 */
package app.outcomes.jsapi;

import com.oplus.pay.outcomes.js.DoLoginExecutor;
import com.oplus.pay.outcomes.js.GetOpenIdExecutor;
import com.oplus.pay.outcomes.js.GetTokenExecutor;
import com.oplus.pay.outcomes.js.IsLoginExecutor;
import com.oplus.pay.outcomes.js.OpenActivityExecutor;
import com.oplus.pay.outcomes.js.OpenWebViewExecutor;
import com.oplus.web.container.comunication.jsapi.JsApiRegistry;

public final class LoginJsApiRegistrar {

    /**
     * 登录相关 jsApi 注册
     */
    public static final void registerLoginJsApis() {
        JsApiRegistry.register(DoLoginExecutor.class);
        JsApiRegistry.register(IsLoginExecutor.class);
        JsApiRegistry.register(OpenWebViewExecutor.class);
        JsApiRegistry.register(GetOpenIdExecutor.class);
        JsApiRegistry.register(GetTokenExecutor.class);
        JsApiRegistry.register(OpenActivityExecutor.class);
    }
}
