/*
 * Watches a lifecycle owner and, once it is created, requests the fast-pay settings for the given
 * BizExt, reporting them back through fastSettingCallback. onCreate starts observeFastPaySettings,
 * which observes the LiveData from PaySubscriptionManager for the owner's lifetime. On a
 * successful, non-empty list it first uploads a page-view trace carrying the default pay type
 * found by findDefaultPayType, then invokes the callback. Errors, loading states and empty or
 * missing lists produce neither trace nor callback.
 */
package com.oplus.pay.subscription.ui.setting.observer

import app.analytics.PayEventParams
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.settings.api.model.FastPayType
import com.oplus.pay.subscription.PaySubscriptionManager
import com.platform.usercenter.trace.rumtime.AutoTrace

/**
 * statisticsFromId only feeds the trace event; fastSettingCallback receives the child-account flag
 * (false when the response leaves it null) and the non-empty pay type list.
 */
class FastSettingObserver(
    private val bizExt: BizExt?,
    private val statisticsFromId: String,
    val fastSettingCallback: (Boolean, List<FastPayType>?) -> Unit
) : CompatAabLifeLifecycle() {

    override fun onCreate(owner: LifecycleOwner) {
        val result = PatchProxy.proxy(arrayOf(owner), this, changeQuickRedirect, false, 15114, arrayOf(LifecycleOwner::class.java), Void.TYPE)
        if (result.isSupported) {
            return
        }
        super.onCreate(owner)
        observeFastPaySettings(owner,bizExt)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
    /**
     * 获取支付方式
     */
    private fun findDefaultPayType(payTypeList: List<FastPayType>?): String {
        val result = PatchProxy.proxy(arrayOf(payTypeList), this, changeQuickRedirect, false, 15116, arrayOf(List::class.java), String::class.java)
        if (result.isSupported) {
            return result.result as String
        }
        // Returns the payType of the first entry whose defaultPayType equals
        // BizResultType.Y.value; with three entries where only the second and third match, the
        // second one's type wins. A null or empty list, no match, or a match without a payType all
        // give an empty string.
        return if (payTypeList.isNullOrEmpty()) {
            ""
        } else {
            val defaultPayType = payTypeList.find { it.defaultPayType == BizResultType.Y.value }
            defaultPayType?.payType ?: ""
        }
    }

    /**
     * 请求获取快捷支付列表
     */
    private fun observeFastPaySettings(owner: LifecycleOwner, bizExt: BizExt?) {
        val result = PatchProxy.proxy(arrayOf(owner, bizExt), this, changeQuickRedirect, false, 15115, arrayOf(LifecycleOwner::class.java, BizExt::class.java), Void.TYPE)
        if (result.isSupported) {
            return
        }
        // With a null bizExt nothing is requested, so the callback never fires for this observer.
        bizExt?.let { _ ->
            val liveData = PaySubscriptionManager.getFastPaySettings(
                bizExt.processToken, bizExt.countryCode
            )
            // A null LiveData means nothing is observed; otherwise updates stop with the owner's
            // lifecycle, and each later SUCCESS emission with a non-empty list triggers another
            // trace and callback.
            liveData?.observe(owner){
                val result = PatchProxy.proxy(arrayOf<Any?>(it), this, changeQuickRedirect, false, 15121, arrayOf(Resource::class.java), Void.TYPE)
                if (result.isSupported) {
                    return@observe
                }
                when (it.status) {
                    Status.SUCCESS -> {
                        //请求成功
                        it.data?.run {
                            payTypeList?.let { payTypeList ->
                                if (payTypeList.isNotEmpty()) {
                                    // The trace is uploaded before the callback runs, so it is
                                    // recorded even if the callback throws.
                                    uploadTrace(findDefaultPayType(payTypeList))
                                    fastSettingCallback(childAccount ?: false, payTypeList)
                                }
                            }
                        }
                    }

                    Status.ERROR -> {
                        //请求失败
                    }
                    Status.LOADING -> {}
                }

            }
        }
    }

    private fun uploadTrace( payType: String) {
        val result = PatchProxy.proxy(arrayOf(payType), this, changeQuickRedirect, false, 15117, arrayOf(String::class.java), Void.TYPE)
        if (result.isSupported) {
            return
        }
        // The event carries the process token (empty when bizExt is null), "1" when a default pay
        // type was found or "0" when it was empty, the statistics source id and the pay type
        // itself.
        AutoTrace.get().upload(
            PayEventParams.paytypePageView(
                bizExt?.processToken?: "",
                if (TextUtils.isEmpty(payType)) "0" else "1",
                statisticsFromId, payType
            )
        )
    }
}
