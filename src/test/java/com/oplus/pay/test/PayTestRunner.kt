package com.oplus.pay.test

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric as Android starts the app: the content providers of the manifest (App Startup's
 * InitializationProvider and the init providers) are created before Application.onCreate.
 */
class PayTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: java.lang.reflect.Method) {
        // App Startup keeps the app it started in a static; each test's app starts anew, as on a device.
        sandbox.robolectricClassLoader.loadClass("androidx.startup.AppInitializer").getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
