/*
 * Base for the remote-config controls: each subclass supplies a product id, a region and its
 * config keys. From these, plus the current environment, device model and OS version, this class
 * lazily builds one TangramConfigCtrl. That single controller backs configCtrl, versionInfo,
 * checkUpdate, updateProductConfig and release, and whichever of these is used first triggers the
 * build. checkUpdate is throttled to one real check per two minutes, using the last check time
 * kept in the instance.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import android.content.Context
import android.os.SystemClock
import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.e_2
import com.oplus.nearx.track.internal.common.TrackEnv
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.remoteconfig.CloudConfigLogHook
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import com.oplus.nearx.track.internal.utils.getLogger
import kotlin.math.abs
import app.retry.CustomRetryPolicy

internal abstract class BaseControl(businessId: Long, private val productId: String, private val region: String, private val isRelease: Boolean = false) {

    private var lastCheckTime = 0L

    /**
     * Built lazily so that getConfigKeys, an abstract call, runs only after the subclass has set
     * its key fields; calling it from the base constructor would see those fields uninitialized.
     */
    private val tangramConfigCtrl: TangramConfigCtrl by lazy {
        newTangramConfigCtrl(productId = productId, configKeys = getConfigKeys(), region = region)
    }

    protected val configCtrl: TangramConfigCtrl
        get() = tangramConfigCtrl

    // 服务key
    protected abstract fun getConfigKeys(): List<String>

    val versionInfo: Pair<String, Int>
        get() = tangramConfigCtrl.q0()

    /**
     * Only TrackEnv.TEST maps to Env.TEST; any other value falls back to Env.RELEASE.
     */
    private fun resolveEnv(): Env {
        return when (GlobalConfigHelper.getEnv()) {
            TrackEnv.TEST -> Env.TEST
            else -> Env.RELEASE
        }
    }

    /**
     * A null OS version is sent as an empty string under C_OS_VERSION, isRelease comes from the
     * constructor, and n() is added only while GlobalConfigHelper.isCtrlSwitchEnabled() is true at
     * build time.
     */
    private fun newTangramConfigCtrl(
            context: Context = GlobalConfigHelper.getContext(),
            productId: String,
            configKeys: List<String>
            , region: String): TangramConfigCtrl {
        return TangramConfigCtrl.a_2().a(resolveEnv())
                .h(LogLevel.LEVEL_VERBOSE)
                .g(CloudConfigLogHook())
                .k(productId)
                .b(e_2())
                .m(configKeys)
                .l(com.heytap.nearx.tangramconfig.device.a_2(
                        model = PhoneMsgUtil.getModel(),
                        region = region,
                        customDeviceInfo = mapOf("C_OS_VERSION" to (PhoneMsgUtil.getOsVersion() ?: ""))))
                .o(CustomRetryPolicy(3, 30L))
                .j(NetCallback())
                .f(isRelease)
                .p(30419)
                .q("3.4.19")
                .apply {
                    if (GlobalConfigHelper.isCtrlSwitchEnabled()) {
                        n()
                    }
                }
                .c(context)
    }

    /**
     * 检测更新配置
     * @return 是否检测到有更新
     */
    fun checkUpdate(): Boolean {
        // Time comes from elapsedRealtime, and lastCheckTime is stored before the result is known,
        // so a failed check also waits the full 120000 ms. Example: last check at 100000 and now
        // 250000 gives an interval of 150000, which exceeds 120000, so a check runs. At 200000 the
        // interval is 100000 and false is returned without a check.
        val targetTime = SystemClock.elapsedRealtime()
        val interval = abs(targetTime - lastCheckTime)
        val isTimeToUpdate = interval > 120 * 1000//2mins
        getLogger().d(TAG, msg = "[$productId] [${javaClass.simpleName}] checkUpdate lastCheckTime=${lastCheckTime}, interval =${abs(targetTime - lastCheckTime)}, isTimeToUpdate=$isTimeToUpdate")
        if (isTimeToUpdate) {
            lastCheckTime = targetTime
            if (tangramConfigCtrl.r()) {
                getLogger().d(TAG, msg = "[$productId] [${javaClass.simpleName}] checkUpdate productId of [$productId], checkUpdate success!")
                return true
            } else {
                getLogger().d(TAG, msg = "[$productId] [${javaClass.simpleName}] checkUpdate productId of [$productId], checkUpdate fail!")
            }
        }
        return false
    }


    /**
     * 刷新配置
     */
    fun updateProductConfig(productId: String, version: Int) {
        // Calls for another product id are ignored, so one call can be sent to every control and
        // only the matching one passes the version on.
        if (this.productId == productId) {
            tangramConfigCtrl.k0(version)
        }
    }

    open fun release() {
        tangramConfigCtrl.z()
    }

    class NetCallback : com.heytap.nearx.tangramconfig.net.a_2 {
        override fun a(): Boolean {
            return GlobalConfigHelper.isNetCheckEnabled()
        }
    }

    companion object {
        private const val TAG = "BaseControl"
    }
}
