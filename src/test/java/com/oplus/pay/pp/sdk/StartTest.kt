/*
 * Checks what the app start left behind under PayTestRunner: the application class, the global
 * contexts, the injector and one router route. It then runs initPluginSdk after consent and waits
 * for the preload log line and the server's /check call.
 */
package com.oplus.pay.pp.sdk

import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.basic.AppContext
import com.oplus.pay.config.ConfigProvider
import com.platform.usercenter.BaseApp
import dagger.android.DispatchingAndroidInjector
import injection.AndroidInjectionHolder
import com.oplus.pay.biz.cta.PermissionStatementHelper
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import payserver.PayServer
import soltadex.PayInitializer

@RunWith(PayTestRunner::class)
class StartTest {

    @Test
    fun manifestStartRunsEveryInitializer() {
        // App Startup's provider from the manifest ran PayInitializer and the initializers it needs.
        assertTrue(RuntimeEnvironment.getApplication() is PayApplication)
        assertSame(RuntimeEnvironment.getApplication(), AppContext.getGlobalContext())
        assertSame(RuntimeEnvironment.getApplication(), BaseApp.mContext)
        assertTrue(AndroidInjectionHolder.getInstance().androidInjector() is DispatchingAndroidInjector<Any>)
        // PayApplication.onCreate ran the router init with the kapt-written route tables.
        assertTrue(ARouter.getInstance().build("/Config/provider").navigation() is ConfigProvider)
    }

    @Test
    fun onAStartAfterConsentTheWarmUpChecksTheServer() {
        val server = PayServer.shared()
        PermissionStatementHelper.saveStatementAgreed()
        PayInitializer.initPluginSdk(RuntimeEnvironment.getApplication()) // the start's step, as a start after consent runs it
        // Reads the log lines each time it is called, so the loop sees lines written while the
        // looper idles.
        val warmUp = { ShadowLog.getLogsForTag("OPlusPay:PreLoadViewModel").map { it.msg } }
        val end = System.currentTimeMillis() + 10_000
        // Loops for up to 10 s until a line starting with preOkhttpConnection SUCCESS appears; on
        // failure the assertion message prints all of the tag's lines.
        while (warmUp().none { it.startsWith("preOkhttpConnection SUCCESS") } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(warmUp().toString(), warmUp().any { it.startsWith("preOkhttpConnection SUCCESS") })
        // server.calls() records request paths, so the warm-up must have reached /check on the
        // shared server.
        assertTrue("/check" in server.calls())
    }
}
