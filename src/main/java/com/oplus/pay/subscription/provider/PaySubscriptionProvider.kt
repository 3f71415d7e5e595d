/*
 * Exposes the subscription and quick-pay entry points behind a router path, mostly by handing work
 * to use-case objects or by launching screens with intents. The settings and status queries return
 * the LiveData built by those use cases unchanged. Screen launches either hand a result to a
 * caller-supplied launcher or fire a deep link built from the "SENSOR_ACTION" metadata value as
 * the URI scheme. The two verify flows register a local broadcast receiver that writes into a
 * fresh LiveData, tie its removal to the activity's onDestroy, and only then start the target
 * screen.
 */
package com.oplus.pay.subscription.provider

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.settings.api.model.FastPaySettingsResponse
import com.oplus.pay.subscription.model.OpenFingerPayExtra
import com.oplus.pay.subscription.model.OpenFingerPayResult
import com.oplus.pay.subscription.model.QuickPayVerifyExtra
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.model.response.OpenQuickPayVerifyResult
import com.oplus.pay.subscription.model.response.PayTypesInfo
import com.oplus.pay.subscription.ui.setting.FastPaySettingsActivity
import com.oplus.pay.subscription.usecase.OpenFingerPayUseCase
import com.oplus.pay.subscription.usecase.OpenQuickPayUseCase
import com.oplus.pay.subscription.usecase.PayTypeListViewUseCase
import com.oplus.pay.subscription.usecase.SubscriptionUseCase
import com.platform.usercenter.trace.rumtime.AutoTrace
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.dialog2.putRecombinePayId
import app.analytics.PayEventParams
import app.appinfo.AppInfo

/**
 * The route path lets callers obtain this provider through the router by path rather than by
 * class.
 */
@Route(path = "/PaySubscription/provider")
class PaySubscriptionProvider : IPaySubscriptionProvider {

    /**
     * Nothing is set up here, so no other method depends on init having run.
     */
    override fun init(context: Context?) {

    }

    /**
     * Passes every argument unchanged to the use case and returns its fragment, which may be null.
     */
    override fun createSubscribeFragment(
        activity: FragmentActivity?,
        bizExt: BizExt,
        packageName: String?,
        scene: String,
        currencyId: String?
    ): Fragment? {
        return SubscriptionUseCase.createQuickPaySettingFragment(
            activity,
            bizExt,
            packageName,
            scene,
            currencyId
        )
    }

    /**
     * The settings screen's result goes to the caller-registered launcher, not to this provider.
     */
    override fun startPayVerify(
        activity: FragmentActivity,
        launcherFastPay: ActivityResultLauncher<Intent>,
        extBizExt: BizExt?,
        extFastPayList: String?,
        defaultPayType: String,
        token: String,
        from: String,
        mPayId: String,
        extToolbarTitle: String?
    ) {
        val fastPaySettingsActivityIntent = Intent(
            activity,
            FastPaySettingsActivity::class.java
        ).putRecombinePayId(mPayId)
        fastPaySettingsActivityIntent.putExtra("extra_biz_ext", extBizExt)
        fastPaySettingsActivityIntent.putExtra("extra_fast_pay_from", from)
        fastPaySettingsActivityIntent.putExtra(
            "extra_fast_pay_toolbar_title",
            extToolbarTitle
        )
        fastPaySettingsActivityIntent.putExtra("extra_fast_pay_token", token)
        // TextUtils.isEmpty is true for both null and "", so in either case the list extra is left
        // out entirely instead of being sent empty.
        if (!TextUtils.isEmpty(extFastPayList)) {
            fastPaySettingsActivityIntent.putExtra(
                "extra_fast_pay_type_list",
                extFastPayList
            )
        }
        // The screen is launched before the trace is uploaded, so a failing trace step cannot stop
        // the launch.
        launcherFastPay.launch(fastPaySettingsActivityIntent)
        // The trace is sent only when extBizExt is non-null; its flag is "0" for an empty
        // defaultPayType and "1" otherwise, so "" gives "0" and any non-empty code gives "1".
        extBizExt?.let {
            AutoTrace.get().upload(
                PayEventParams.settingPaytypeClick(
                    extBizExt.processToken,
                    if (TextUtils.isEmpty(defaultPayType)) "0" else "1",
                    defaultPayType
                )
            )
        }
    }

    override fun getPayTypes(payTypes: PayTypesParam): LiveData<Resource<PayTypesInfo>> {
        return PayTypeListViewUseCase.getPayTypes(payTypes)
    }

    /**
     * Delegates to updateQuickPayStatus with the four arguments in the same order.
     */
    override fun querySubscription(
        processToken: String,
        defaultPaymentCode: String,
        status: String,
        countryCode: String
    ): LiveData<Resource<Any>> {
        return SubscriptionUseCase.updateQuickPayStatus(
            processToken,
            defaultPaymentCode,
            status,
            countryCode
        )
    }

    /**
     * Fire-and-forget deep link: no result comes back, and the region and scene type travel as
     * string extras.
     */
    override fun jumpToSubscribe(activity: Activity, country: String, quickPaySceneType: String) {
        val sensorAction = AppInfo.getMetaDataValue(
            AppContext.getAppContext(),
            "SENSOR_ACTION"
        )

        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("$sensorAction://com.atlas.nearme/quickpayentrance")
        )
        intent.putExtra("key_subscription_region_params", country)
        intent.putExtra("extra_quick_pay_scene_type", quickPaySceneType)
        activity.startActivity(intent)
    }

    /**
     * Returns at once; the result arrives later when a matching local broadcast is handled by the
     * receiver registered here.
     */
    override fun openQuickPayVerify(
        activity: Activity,
        quickPayVerifyExtra: QuickPayVerifyExtra
    ): MutableLiveData<OpenQuickPayVerifyResult> {
        // The initial value is null, so observers see null until a result broadcast arrives.
        val liveData = MutableLiveData<OpenQuickPayVerifyResult>(null)
        val sensorAction = AppInfo.getMetaDataValue(
            AppContext.getAppContext(), "SENSOR_ACTION"
        )
        // The filter action is built from the extra, so only local broadcasts sent with that same
        // key reach this receiver.
        val receiverAction = OpenFingerPayUseCase.buildQuickPayVerifyKey(quickPayVerifyExtra)
        val openQuickPayVerifyResultReceiver = OpenQuickPayVerifyResultReceiver(liveData)
        // Registration happens before the screen starts, so a result broadcast from the launched
        // screen cannot arrive before a receiver exists.
        LocalBroadcastManager.getInstance(activity)
            .registerReceiver(openQuickPayVerifyResultReceiver, IntentFilter(receiverAction))
        (activity as? ComponentActivity)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                LocalBroadcastManager.getInstance(activity)
                    .unregisterReceiver(openQuickPayVerifyResultReceiver)
            }
        })
        val openQuickPayVerifyIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("$sensorAction://com.atlas.nearme/openquickpayverify")
        )
        openQuickPayVerifyIntent.putExtra(
            "key_open_quick_pay_verify_params",
            quickPayVerifyExtra
        )
        activity.startActivity(openQuickPayVerifyIntent)
        return liveData
    }

    override fun getFastPaySettings(
        processToken: String,
        countryCode: String
    ): LiveData<Resource<FastPaySettingsResponse>> {
        // Returns the use case's LiveData unchanged.
        return SubscriptionUseCase.queryDefaultPaymentCode(processToken, countryCode)
    }

    override fun openFingerPay(
        activity: Activity,
        openFingerPayExtra: OpenFingerPayExtra
    ): MutableLiveData<OpenFingerPayResult> {
        // Stays null unless the support check passes and a result broadcast later arrives.
        val liveData = MutableLiveData<OpenFingerPayResult>(null)
        // Start the direct finger pay flow only when the fingerprint query reports support
        val safeHelper = OpenQuickPayUseCase.getSafeHelper(activity)
        // If no helper is returned, the safe call skips the whole query and nothing is launched;
        // enroll is received but plays no part in the decision.
        safeHelper?.queryFingerprintStatus(
            AppContext.getAppContext()
        ) { support, enroll, keyValid, hasFaceFeature ->
            PayLogUtil.logInfo("startOpenFingerPay#support:$support $keyValid $hasFaceFeature")
            // When support is false, no receiver is registered, no screen starts, and the LiveData
            // keeps its null value.
            if (support) {
                val receiverAction = OpenFingerPayUseCase.buildOpenFingerPayKey(openFingerPayExtra)
                val openFingerPayResultReceiver = OpenFingerPayResultReceiver(liveData)
                // As in openQuickPayVerify, the receiver is registered before the screen is
                // started so that no result is missed.
                LocalBroadcastManager.getInstance(activity)
                    .registerReceiver(openFingerPayResultReceiver, IntentFilter(receiverAction))
                (activity as? ComponentActivity)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        LocalBroadcastManager.getInstance(activity)
                            .unregisterReceiver(openFingerPayResultReceiver)
                    }
                })

                val sensorAction = AppInfo.getMetaDataValue(
                    AppContext.getAppContext(), "SENSOR_ACTION"
                )
                val directOpenFingerPayIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("$sensorAction://com.atlas.nearme/directopenfingerpay")
                )
                directOpenFingerPayIntent.putExtra(
                    "key_open_quick_pay_verify_params",
                    openFingerPayExtra
                )
                activity.startActivity(directOpenFingerPayIntent)
            }
        }

        // This return can run before the fingerprint callback does, so receiver registration and
        // the launch may happen after the caller already holds the LiveData.
        return liveData
    }

}
