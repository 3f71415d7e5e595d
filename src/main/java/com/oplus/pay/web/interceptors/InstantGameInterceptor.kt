/*
 * Launches an instant game for the web bridge: route credentials come from the activity's
 * meta-data, a request is built and launched, and the SDK's answer is passed back to the caller's
 * LaunchCallback. Failures carry distinct codes: -2 for missing meta-data, -3 for an exception
 * while building or launching, -1 for an empty or unsuccessful SDK response.
 */
package com.oplus.pay.web.interceptors

import android.app.Activity
import app.appinfo.AppInfo
import com.oplus.pay.opensdk.web.util.LaunchCallback
import instantgame.InstantGameRequest
import jsapi.vip.OpenInstantGameInterceptor
import router.ResponseCallback

/**
 * Instant Games open jssdk managements
 */
class InstantGameInterceptor : OpenInstantGameInterceptor() {

    override fun launchGame(
        activity: Activity,
        url: String,
        instantGameCallback: LaunchCallback
    ) {
        // 使用自定义回调包装原始回调
        val launchCallback = InstantGameLaunchCallback(instantGameCallback)
        // Only exceptions thrown synchronously inside this block become -3, including one thrown
        // by the -2 onFailure call itself.
        try {
            val routeId = AppInfo.getMetaDataValue(activity, "route_id").takeIf { it != "null" }
            val routeSign = AppInfo.getMetaDataValue(activity, "route_sign").takeIf { it != "null" }
            // Missing route meta-data (AppInfo gives the text "null") is reported as -2 before any
            // request is built.
            if (routeId.isNullOrEmpty() || routeSign.isNullOrEmpty()) {
                instantGameCallback.onFailure(
                    -2,
                    "Failed to retrieve route_id or route_sign from meta-data."
                )
                return
            }
            // 创建启动请求对象（Builder）
            val launchInstantGame = InstantGameRequest.builder(routeId, routeSign).url(url)
                .callback(launchCallback).build()

            // 调起即时游戏
            launchInstantGame.launch(activity)
        } catch (e: Exception) {
            instantGameCallback.onFailure(-3, "Failed to call instant game SDK: ${e.message}")
        }
    }

    /**
     * 自定义ResponseCallback来处理SDK回调
     */
    class InstantGameLaunchCallback(
        private val callback: LaunchCallback
    ) : ResponseCallback() {
        override fun onResponse(result: ResponseCallback.Result2?) {
            if (result == null) {
                callback.onFailure(-1, "onResponse is null")
                return
            }
            // Only code 1 counts as success; any other code is reported as -1 with the code in the
            // message, e.g. a code of 0 gives "fail launch status: 0".
            if (result.code == 1) {
                callback.onSuccess()
            } else {
                callback.onFailure(-1, "fail launch status: ${result.code}")
            }
        }
    }
}
