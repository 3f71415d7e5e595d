package com.oplus.pay.pp.sdk

import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.basic.AppContext
import com.oplus.pay.config.ConfigProvider
import com.platform.usercenter.BaseApp
import dagger.android.DispatchingAndroidInjector
import injection.AndroidInjectionHolder
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment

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
}
