/*
 * Keeps the free pay row of a settings list in step with the user's bound payment methods while an
 * activity is alive. In onCreate it registers a local broadcast receiver and, when settings extras
 * are present, starts two queries: one stores bind info in an activity-scoped view model, the
 * other sets the free pay row's text from the returned bound payments. The receiver and the second
 * query both edit the same mutable items list in place and then hand it back to the adapter.
 * Registration in onCreate is undone in onDestroy.
 */
package com.oplus.pay.settings.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import pay.bind.BindInfoViewModel
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.settings.api.model.SettingsExtra
import com.oplus.pay.settings.data.SettingType
import com.oplus.pay.settings.net.model.UserBindPayInfo
import com.oplus.pay.settings.ui.adapter.SettingAdapter
import com.oplus.pay.subscription.PaySubscriptionManager
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.model.response.UserBindPayment
import java.lang.ref.SoftReference
import privacy.SettingsItem

/**
 * desc  : 绑定信息观察者
 */
class PayTypeBindInfoObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val settingsExtra: SettingsExtra?,
    private val items: MutableList<SettingsItem>?,
    private val adapter: SettingAdapter?
) : CompatAabLifeLifecycle() {

    /**
     * The view model is scoped to the activity behind the soft reference, so other code using the
     * same activity shares its bind info. If the activity was already collected on first read,
     * this is null and stays null, because lazy caches that result.
     */
    private val viewModelHolder: BindInfoViewModel? by lazy {
        activityRef.get()?.run {
            ViewModelProvider(this).get(BindInfoViewModel::class.java)
        }
    }

    /**
     * One receiver instance is built on first use, so the object unregistered in onDestroy is the
     * same one registered in onCreate.
     */
    private val unBindReceiverHolder: UnBindReceiver by lazy(mode = LazyThreadSafetyMode.NONE) {
        UnBindReceiver(items, adapter)
    }

    private val viewModel: BindInfoViewModel?
        get() = viewModelHolder

    private val unBindReceiver: UnBindReceiver
        get() = unBindReceiverHolder

    class UnBindReceiver(
        private val items: MutableList<SettingsItem>?,
        private val adapter: SettingAdapter?
    ) : BroadcastReceiver() {
        /**
         * The status action clears the free pay row's text, while the unbind-bank action sets it
         * to the opened label. The adapter gets the same list object it already holds, so the full
         * notify is what forces the edited row to redraw.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "param_setting_status") {
                items?.firstOrNull {
                    it.type == SettingType.PAY_FREE_PAY
                }?.apply {
                    content = ""
                }
                adapter?.submitList(items)
                adapter?.notifyDataSetChanged()
            } else if (intent?.action == "com.oplus.pay.action.unbindBank") {
                items?.firstOrNull {
                    it.type == SettingType.PAY_FREE_PAY
                }?.apply {
                    content = AppContext.appContext.getString(R.string.setting_item_free_pass_opened)
                }
                adapter?.submitList(items)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * 获取绑定信息
     */
    fun queryUserPayInfoClassifyList(token: String?, country: String, partnerCode: String?) {
        // Nothing happens if the activity is gone. The result is observed with the activity as
        // owner. SUCCESS copies the data into bindInfo, ERROR resets it to null, and any other
        // status is ignored.
        activityRef.get()?.let { activity ->
            viewModel?.queryBindInfo(token, country, partnerCode)?.observe(activity) {
                when (it.status) {
                    Status.SUCCESS -> {
                        viewModel?.bindInfo?.value = it.data
                    }
                    Status.ERROR -> {
                        PayLogUtil.logInfoWithTag(
                            "PayTypeInfoObserver",
                            "queryUserPayInfoClassifyList#ERROR"
                        )
                        viewModel?.bindInfo?.value = null
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        registerUnBindReceiver()
        // Without settings extras, neither query runs and only the receiver is active. The bind
        // info query uses the extras token, while the signed list query uses the process token
        // from bizExt.
        settingsExtra?.let {
            val extra = it.bizExt
            queryUserPayInfoClassifyList(it.token, extra.countryCode, extra.partnerCode)
            querySignedList(extra.processToken, extra.countryCode, extra)
        }
    }

    /**
     * 解除绑定广播
     */
    private fun registerUnBindReceiver() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.appContext)
        val filter = IntentFilter()
        filter.addAction("param_setting_status")
        filter.addAction("com.oplus.pay.action.unbindBank")
        localBroadcastManager.registerReceiver(unBindReceiver, filter)
    }


    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        val localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.appContext)
        localBroadcastManager.unregisterReceiver(unBindReceiver)
    }

    /**
     * 获取绑定信息
     */
    fun getUserBindPayInfo(): UserBindPayInfo? {
        // Returns the last value stored by queryUserPayInfoClassifyList. It is null before a
        // success, after an error, or when there is no view model.
        return viewModel?.bindInfo?.value
    }

    /**
     * 关联免密支付信息到更多设置条项
     */
    private fun updateFreePassItem(userBindPayments: List<UserBindPayment>?) {
        // In the China flavor the row is left untouched. Elsewhere, two bound payments give size 2
        // and the opened label, while a null list, as passed on error, gives size 0 and clears the
        // text.
        if (!BizHelper.isFlavorChina()) {
            val size = userBindPayments?.size ?: 0
            val freePass =
                items?.firstOrNull {
                    it.type == SettingType.PAY_FREE_PAY
                }
            if (size > 0) {
                freePass?.apply {
                    content =
                        AppContext.appContext.getString(R.string.setting_item_free_pass_opened)
                }
            } else {
                freePass?.apply {
                    content = ""
                }
            }
            adapter?.submitList(items)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 获取绑定信息
     */
    fun querySignedList(token: String?, countryCode: String, bizExt: BizExt) {
        // A missing token or currency is sent as an empty string. An error is handled like an
        // empty result, so the free pay row is cleared.
        activityRef.get()?.let { activity ->
            PaySubscriptionManager.queryPayTypes(
                PayTypesParam(
                    token ?: "",
                    BizHelper.getAppCashierCode(),
                    BizHelper.getAppPayScene(),
                    countryCode,
                    bizExt.currency ?: "",
                    BizHelper.getHostPlatform()
                )
            )?.observe(activity) {
                when (it.status) {
                    Status.SUCCESS -> {
                        updateFreePassItem(it.data?.userBindPayments)
                    }
                    Status.ERROR -> {
                        PayLogUtil.logInfoWithTag(
                            "PayTypeInfoObserver",
                            "queryUserPayInfoClassifyList#ERROR"
                        )
                        updateFreePassItem(null)
                    }
                    else -> {
                    }
                }
            }
        }
    }

}
