package com.oplus.pay.pp.sdk

import com.oplus.pay.basic.AppContext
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
        assertSame(RuntimeEnvironment.getApplication(), AppContext.getGlobalContext())
        assertTrue(AndroidInjectionHolder.getInstance().androidInjector() is DispatchingAndroidInjector<Any>)
    }
}
