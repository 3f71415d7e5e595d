/*
 * Maps three vip.* JS API names to the executor classes that serve them, in the process-wide
 * JsApiRegister.
 */
package fennevex.jsapi;

import com.heytap.webpro.executor.GetPreloadInfoExecutor;
import com.heytap.webpro.executor.GetStartTimeExecutor;
import com.heytap.webpro.executor.GetVisibleInfoExecutor;
import com.heytap.webpro.jsapi.JsApiRegister;

public final class VipJsApiRegistry {

    /**
     * Registers classes rather than instances; FenneVexRegistry calls this from its static
     * initializer.
     */
    public final static void registerJsApis() {
        JsApiRegister.INSTANCE.registerJsApiExecutor("vip.getVisibleInfo", GetVisibleInfoExecutor.class);
        JsApiRegister.INSTANCE.registerJsApiExecutor("vip.getStartTime", GetStartTimeExecutor.class);
        JsApiRegister.INSTANCE.registerJsApiExecutor("vip.getCacheData", GetPreloadInfoExecutor.class);
    }

}
