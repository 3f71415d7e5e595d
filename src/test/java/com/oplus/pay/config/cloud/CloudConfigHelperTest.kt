package com.oplus.pay.config.cloud

import com.oplus.pay.test.PayTestRunner
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import payserver.ConfigEndpoints
import payserver.PayServer

/**
 * The pay configs (C1005) and the alipay log switch (C1003) start from the app's shipped defaults;
 * an update check brings what the config server published since; a gateway answer that announces a
 * newer config version makes the app fetch it, an equal one does not.
 */
@RunWith(PayTestRunner::class)
class CloudConfigHelperTest {

    private val product = "YOUR_PRODUCT_ID"

    private fun payConfig(versions: String) =
        """[{"payConfigValue": "{\"commonConfig\":{\"logSupportVersions\":[\"$versions\"]}}"}]"""

    private fun await(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    /** A request through the gateway interceptor, answered by a gateway that announces [announced]. */
    private fun gatewayCall(announced: String): String? {
        var sent: String? = null
        val client = OkHttpClient.Builder()
            .addInterceptor(CloudConfigGateWayInterceptor())
            .addInterceptor { chain ->
                sent = chain.request().header("TAP-APP-CONF-VER")
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .header("TAP-APP-CONF-VER", announced).body("{}".toResponseBody()).build()
            }.build()
        client.newCall(Request.Builder().url("http://localhost/api/any").build()).execute().close()
        return sent
    }

    @Test
    fun defaultsThenServerUpdatesThenGatewayAnnouncedVersion() {
        PayServer.shared()
        CloudConfigHelper.updateCloudConfig(false, null)
        await { CloudConfigHelper.getLocalCloudConfigVersion() != null }
        assertEquals(product to 0, CloudConfigHelper.getLocalCloudConfigVersion())
        assertNull(CloudConfigHelper.getCloudConfigValue()!!.commonConfig)
        assertFalse(CloudConfigHelper.logSwitchEnabled)

        ConfigEndpoints.publish(product, "C1005", payConfig("1.0"))
        assertEquals(2, ConfigEndpoints.publish(product, "C1003", """[{"key": "", "value": "x"}, {"key": "logSwitch", "value": "TRUE"}]"""))
        CloudConfigHelper.updateCloudConfig(true, null)
        await { CloudConfigHelper.logSwitchEnabled }
        assertTrue(CloudConfigHelper.logSwitchEnabled)
        assertEquals(listOf("1.0"), CloudConfigHelper.getCloudConfigValue()!!.commonConfig!!.logSupportVersions)
        assertEquals(product to 2, CloudConfigHelper.getLocalCloudConfigVersion())

        // the gateway holds version 2 too: nothing to fetch, though the server has a newer one
        ConfigEndpoints.publish(product, "C1005", payConfig("2.0"))
        assertEquals("$product:2", gatewayCall("$product:2"))
        assertEquals(listOf("1.0"), CloudConfigHelper.getCloudConfigValue()!!.commonConfig!!.logSupportVersions)
        // the gateway announces 3: the app fetches it at once
        gatewayCall("$product:3")
        assertEquals(listOf("2.0"), CloudConfigHelper.getCloudConfigValue()!!.commonConfig!!.logSupportVersions)
        assertEquals(product to 3, CloudConfigHelper.getLocalCloudConfigVersion())
    }
}
