/*
 * Registers the route tables and starts ARouter, then checks that the path /NetRouterCn/provider
 * resolves to a NetRouterProvider.
 */
package router

import app.pay.router.NetRouterProvider
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(PayTestRunner::class)
class RouteTablesTest {

    @Test
    fun annotatedRouteIsFoundAfterRegistration() {
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())

        // For a provider route, navigation() gives back the provider object itself rather than
        // starting a screen.
        val provider = ARouter.getInstance().build("/NetRouterCn/provider").navigation()

        assertTrue(provider is NetRouterProvider)
    }
}
