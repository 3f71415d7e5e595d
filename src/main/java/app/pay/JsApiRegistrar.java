/*
 * Binds each JavaScript bridge method name in the pay namespace to the executor class that handles
 * it, in the shared JsApiRegister singleton. The class has no state, and registerJsApis is its
 * single entry point, filling the registry with twelve name-to-class pairs.
 */
package app.pay;

import com.oplus.pay.opensdk.galvoza.jsapi.PayAccountVerifyExecute;
import com.oplus.web.container.comunication.jsapi.JsApiRegister;

import pay.jsapi.AddDeskExecutor;
import pay.jsapi.CheckShortCutExecutor;
import pay.jsapi.GetZoomWindowStateExecutor;
import pay.jsapi.HideZoomWindowExecutor;
import pay.jsapi.IsPackageInstalledExecutor;
import pay.jsapi.NotifyMessageExecutor;
import pay.jsapi.OpenAppCountTimeExecutor;
import pay.jsapi.OpenAppExecutor;
import pay.jsapi.OpenFloatBallExecutor;
import pay.jsapi.OpenZoomWindowExecutor;
import pay.jsapi.SyncPackageStatusExecutor;

/**
 * 注册JS API
 *
 * <p> 注意: api名字需要和js中定义的api名字保持一致
 *
 */
public final class JsApiRegistrar {

    /**
     * 向JsApiRegister中注册JS API所对应的 JsApiExecutor
     */
    public static final void registerJsApis() {
        // Classes rather than instances are registered, so creating an executor for a call is left
        // to the registry.
        JsApiRegister.getInstance().registerJsApiExecutor("pay.openFloatBall", OpenFloatBallExecutor.class);
        JsApiRegister.getInstance().registerJsApiExecutor("pay.openApp", OpenAppExecutor.class);
        JsApiRegister.getInstance().registerJsApiExecutor("pay.hideZoomWindow", HideZoomWindowExecutor.class);
        JsApiRegister.getInstance().registerJsApiExecutor("pay.isPackageInstalled", IsPackageInstalledExecutor.class);
        // The account verification executor is the one entry taken from the payment SDK package
        // rather than the local pay.jsapi package.
        JsApiRegister.getInstance().registerJsApiExecutor("pay.accountVerify", PayAccountVerifyExecute.class);
        JsApiRegister.getInstance().registerJsApiExecutor("pay.addDesk", AddDeskExecutor.class);
        JsApiRegister.getInstance().registerJsApiExecutor("pay.notifyMessage", NotifyMessageExecutor.class);
        JsApiRegister.getInstance().registerJsApiExecutor("pay.syncPackageStatus", SyncPackageStatusExecutor.class);
        JsApiRegister.getInstance().registerJsApiExecutor("pay.openAppCountTime", OpenAppCountTimeExecutor.class);
        JsApiRegister.getInstance().registerJsApiExecutor("pay.openZoomWindow", OpenZoomWindowExecutor.class);
        // Here the JS name getCurrentZoomWindowState does not mirror the executor's class name, so
        // the two cannot be paired by name alone.
        JsApiRegister.getInstance().registerJsApiExecutor("pay.getCurrentZoomWindowState", GetZoomWindowStateExecutor.class);
        JsApiRegister.getInstance().registerJsApiExecutor("pay.checkShortCut", CheckShortCutExecutor.class);
    }
}
