/*
 * Fetches a bill's detail through the subscription repository, and opens a bill's links by turning
 * the link list into one link and reporting it with the activity. Both methods first offer the
 * call to the Robust PatchProxy. The real body runs only when no patch claims the call. The
 * repository is created once with the object and shared by every detail request.
 */
package com.oplus.pay.subscription.usecase

import android.app.Activity
import androidx.lifecycle.LiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.subscription.model.request.BillDetailParams
import com.oplus.pay.subscription.model.response.BillDetailResponse
import com.oplus.pay.subscription.model.response.LinkDetail
import app.payment.link.LinkConverter
import subscription.repository.SubscriptionRepository
import subscription.repository.SubscriptionRepositoryImpl
import app.holder.BizEventReporter

object BillDetailUseCase {
    /**
     * PatchProxy reads this on every call. While it stays null, no patch applies and the normal
     * method body runs.
     */
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null
    private val repository: SubscriptionRepository = SubscriptionRepositoryImpl()

    /**
     * 获取账单明细
     */
    fun getBillDetail(
        processToken: String,
        countryCode: String?,
        pkgNameByBusiness: String?
    ): LiveData<Resource<BillDetailResponse>> {
        // PatchProxy receives the arguments, their classes and the return type. If a loaded patch
        // supports this method, its result is returned instead of running the body below.
        val robustPatchResult = PatchProxy.proxy(
            arrayOf<Any?>(processToken, countryCode, pkgNameByBusiness), this, changeQuickRedirect, false, 15402,
            arrayOf<Class<*>>(String::class.java, String::class.java, String::class.java), LiveData::class.java
        )
        if (robustPatchResult.isSupported) {
            return robustPatchResult.result as LiveData<Resource<BillDetailResponse>>
        }
        // Nullable country code and package name pass through unchanged; nothing here checks them.
        val params = BillDetailParams(
            processToken,
            countryCode,
            pkgNameByBusiness
        )
        return repository.getBillDetail(params)
    }

    /**
     * 跳转链接
     */
    fun openLink(activity: Activity, linkInfos: List<LinkDetail>, bizExt: BizExt) {
        val robustPatchResult = PatchProxy.proxy(
            arrayOf<Any?>(activity, linkInfos, bizExt), this, changeQuickRedirect, false, 15403,
            arrayOf<Class<*>>(Activity::class.java, List::class.java, BizExt::class.java), Void.TYPE
        )
        if (robustPatchResult.isSupported) {
            return
        }
        val link = LinkConverter.convertToLink(linkInfos)
        try {
            // Any exception thrown while reporting the link is logged with its message and
            // swallowed, so this step never throws out of openLink.
            BizEventReporter.report(activity, link)
        } catch (e: Exception) {
            PayLogUtil.logError("e ${e.message}")
        }
    }
}
