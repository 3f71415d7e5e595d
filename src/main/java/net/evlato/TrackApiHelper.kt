/*
 * Sets up two analytics paths and sends events through them. The static DCS path is set up on
 * every first init call and is used by trackStatic. The TrackApi path is set up only when ctaPass
 * is true and is used by track, which sends to the instance for the fixed app ID. Separate
 * AtomicBoolean flags let each setup run at most once, even across repeated or concurrent init
 * calls.
 */
package net.evlato

import android.app.Application
import android.content.Context
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.os.PhoneSystemHelper
import app.appinfo.AppInfo
import hr.DcsHelper
import nr.DcsInitHelper
import java.util.concurrent.atomic.AtomicBoolean

object TrackApiHelper {
    private const val TRACK_APP_ID = 20151L
    private const val DCS_KEY_BIZK = "dcsBizk"
    private const val DCS_KEY_BIZS = "dcsBizs"

    /**
     * Set once the CTA-gated setup starts, so later init calls with ctaPass true skip that setup.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Guards the static DCS setup separately, so it runs on the first init call even when ctaPass
     * is false.
     */
    private val staticInitialized = AtomicBoolean(false)

    /**
    * @param application Application
    * @param ctaPass CTA 权限开关
    */
    fun init(application: Application, ctaPass: Boolean) {
        PayLogUtil.logInfoWithTag("TrackApiHelper", "ctaPass: $ctaPass")
        val context = application.applicationContext
        // Runs before the CTA check, so static DCS tracking works without CTA permission.
        initStaticDcs(context)
        // 无Cta权限时，不做静态DCS埋点之外的操作
        if (!ctaPass) return
        // The flag is set before the setup steps run, so an exception partway through leaves it
        // true and the setup is never retried.
        if (initialized.compareAndSet(false, true)) {
            var region = PhoneSystemHelper.currentRegion
            PayLogUtil.logInfoWithTag("TrackApiHelper", "region: $region")
            val baseBuilder =
                com.oplus.nearx.track.TrackApi.c.a(region)
            val trackConfig = baseBuilder.c(AppContext.isDebuggable())
                .d(true)
                .a()

            // On non-Atlas hosts registration happens directly. Under Atlas, the fixed app ID is
            // assigned before a different registration call is made.
            if (isNotAtlasHost(application)) {
                com.oplus.nearx.track.TrackApi.r.n(
                    application, trackConfig
                )
            } else {
                com.oplus.nearx.track.internal.utils.b.a = TRACK_APP_ID
                com.oplus.nearx.track.TrackApi.r.m(
                    application, trackConfig
                )
            }
            // Reads both DCS keys from the meta-data of the required app context, not from the
            // application parameter.
            val dcsBizk: String = AppInfo.helper.getMetaDataString(
                AppContext.getRequiredContext(),
                DCS_KEY_BIZK
            )
            val dcsBizs: String = AppInfo.helper.getMetaDataString(
                AppContext.getRequiredContext(),
                DCS_KEY_BIZS
            )
            val dcsConfig = com.oplus.nearx.track.TrackApi.b.a(dcsBizk, dcsBizs).a()
            com.oplus.nearx.track.TrackApi.r.i(TRACK_APP_ID)
                .B(dcsConfig)
            com.oplus.nearx.track.TrackApi.r.l(6, true)
            PayLogUtil.logInfoWithTag("TrackApiHelper", "initStatic ")
        }
    }

    private fun initStaticDcs(context: Context) {
        if (staticInitialized.compareAndSet(false, true)) {
            DcsHelper.init(context)
            DcsInitHelper.setDebuggable(AppContext.isDebuggable())
            PayLogUtil.logInfoWithTag("TrackApiHelper", "initStaticDcs ")
        }
    }

    /**
     * 通过HOST_PLATFORM的meta-data值是否为ATLAS来判断宿主平台
     *
     * @return HOST_PLATFORM不为ATLAS时返回true
     */
    fun isNotAtlasHost(context: Context): Boolean {
        return "ATLAS" != AppInfo.helper.getMetaDataString(context,"HOST_PLATFORM")
    }

    fun track(
        groupId: String,
        eventId: String,
        map: Map<String, String>,
        realTime: Boolean? = null
    ) {
        com.oplus.nearx.track.TrackApi.r.i(TRACK_APP_ID)
            .H(groupId, eventId, map)
        // Only an explicit true triggers the extra call; null and false both skip it.
        if (realTime == true) {
            PayLogUtil.logInfoWithTag("TrackApiHelper", "realTime:$realTime")
            com.oplus.nearx.track.TrackApi.r.i(TRACK_APP_ID).i()
        }
    }

    /**
     * 静态DCS埋点
     */
    fun trackStatic(
        context: Context,
        groupId: String,
        eventId: String,
        map: Map<String, String>
    ) {
        // Passes DcsHelper a new HashMap copy rather than the caller's map.
        DcsHelper.onEvent(
            context, groupId, eventId,
            HashMap(map)
        )
    }
}
