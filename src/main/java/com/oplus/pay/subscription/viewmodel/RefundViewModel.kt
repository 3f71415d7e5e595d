/*
 * Backs the refund and recharge screens. It holds observable screen state, returns each refund or
 * recharge request from RefundUseCase as LiveData of Resource, and forwards tracking events to the
 * same use case. It also builds UI pieces itself: text ending in a copy link that fills the
 * clipboard and shows a toast, a mapping from apply status to statistics status, and alignment
 * chosen from the app locale.
 */
package com.oplus.pay.subscription.viewmodel

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.text.TextUtilsCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.util3.ClipboardHelper

import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.RefundStatus
import com.oplus.pay.subscription.RefundStatusStatisticsConstant
import com.oplus.pay.subscription.model.ApplyRefundParam
import com.oplus.pay.subscription.model.CoCoinRechargeOrderDetailParam
import com.oplus.pay.subscription.model.CoCoinRechargeOrderParam
import com.oplus.pay.subscription.model.RefundExtra
import com.oplus.pay.subscription.model.RefundProcessParam
import com.oplus.pay.subscription.model.response.ApplyRefundResponse
import com.oplus.pay.subscription.model.response.CoCoinRechargeDetail
import com.oplus.pay.subscription.model.response.CoCoinRechargeInfo
import com.oplus.pay.subscription.model.response.CoCoinRechargeOrderDetailResponse
import com.oplus.pay.subscription.model.response.CoCoinRechargeOrderResponse
import com.oplus.pay.subscription.model.response.RefundProcessResponse
import com.oplus.pay.subscription.usecase.RefundUseCase

class RefundViewModel : ViewModel() {
    /**
     * Observable screen state. balance starts as the string "0", the other text fields start
     * empty, and the object fields start null; observers see these defaults until a value is
     * posted.
     */
    val loading: MutableLiveData<Boolean> = MutableLiveData(false)
    val refundText = MutableLiveData<String>("")
    val balance = MutableLiveData<String>("0")
    val rechargeAmount = MutableLiveData<String>("")
    val rechargeDetail = MutableLiveData<CoCoinRechargeDetail?>(null)
    val rechargeOrderDetail = MutableLiveData<CoCoinRechargeOrderDetailResponse?>(null)
    val rechargeInfoList = MutableLiveData<List<CoCoinRechargeInfo>?>(null)
    val refundExtra = MutableLiveData<RefundExtra?>(null)
    val menuExtra = MutableLiveData<MenuExtra?>(null)

    /**
     * This method and the next three hold no state and return the RefundUseCase LiveData directly,
     * so observers receive whatever Resource states the use case emits.
     */
    fun createRechargeOrder(
        params: CoCoinRechargeOrderParam
    ): LiveData<Resource<CoCoinRechargeOrderResponse>> {
        return RefundUseCase.createCoCoinRechargeOrder(params)
    }

    fun queryRechargeOrderDetail(
        params: CoCoinRechargeOrderDetailParam
    ): LiveData<Resource<CoCoinRechargeOrderDetailResponse>> {
        return RefundUseCase.getCoCoinRechargeOrderDetail(params)
    }


    fun applyRefund(
        params: ApplyRefundParam
    ): LiveData<Resource<ApplyRefundResponse>> {
        return RefundUseCase.applyRefund(params)
    }

    fun processRefund(
        params: RefundProcessParam
    ): LiveData<Resource<RefundProcessResponse>> {
        return RefundUseCase.processRefund(params)
    }

    /**
     * 在文本后追加“复制”链接，点击后将文本复制到剪贴板
     */
    fun bindCopyLink(activity: Activity, textView: TextView?, copy: String?) {
        val refundStr = activity.getString(R.string.opay_paysub_copy)
        // Two spaces separate the copied text from the label. For example, copy "ABC123" with the
        // label "Copy" gives "ABC123  Copy"; position is then 8, and the span covers indices 8 to
        // 12.
        val copyStr = "$copy  $refundStr"
        val strBuilder = SpannableStringBuilder(copyStr)
        val copyLinkSpan = CopyLinkSpan(activity)
        // A click copies only the copy argument, not the label and not the whole TextView text.
        copyLinkSpan.setOnClickAction { copyToClipboardAndToast(textView, copy) }
        val position = copyStr.indexOf(refundStr)
        strBuilder.setSpan(copyLinkSpan, position, position + refundStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView?.text = strBuilder
        // LinkMovementMethod routes taps on the span to its click action, and a highlightColor of
        // 0 removes the tap highlight.
        textView?.movementMethod = LinkMovementMethod.getInstance()
        textView?.highlightColor = 0
    }

    private companion object {
        fun copyToClipboardAndToast(textView: TextView?, copy: String?) {
            // Skips both the copy and the toast when the TextView or its text is null. A null copy
            // goes to the clipboard as an empty string.
            if (textView == null || textView.text == null) return
            // 将文本复制到剪贴板
            ClipboardHelper.copyToClipboard(AppContext.getAppContext(), copy ?: "")
            // 显示提示信息
            ToastUtil.showToast(R.string.opay_paysub_copy_success)
        }
    }

    /**
     * Compares applyInfo with each RefundStatus value in turn and returns the statistics status of
     * the same name. Any value that matches none of the five falls back to INIT.
     */
    fun convertRefundStatus(applyInfo: String?, rechargeOrder: String?, refundOrder: String?): String {
        if (applyInfo == RefundStatus.INIT.status) {
            return RefundStatusStatisticsConstant.INIT.status
        } else if (applyInfo == RefundStatus.APPROVING.status) {
            return RefundStatusStatisticsConstant.APPROVING.status
        } else if (applyInfo == RefundStatus.OFFLINE.status) {
            return RefundStatusStatisticsConstant.OFFLINE.status
        } else if (applyInfo == RefundStatus.FAIL.status) {
            return RefundStatusStatisticsConstant.FAIL.status
        } else if (applyInfo == RefundStatus.OK.status) {
            // An OK apply counts as a full refund only when both order values are equal, including
            // when both are null. Equal strings give OK, and differing ones give PARTIAL_REFUND.
            return if (rechargeOrder == refundOrder)
                RefundStatusStatisticsConstant.OK.status
            else
                RefundStatusStatisticsConstant.PARTIAL_REFUND.status
        }
        return RefundStatusStatisticsConstant.INIT.status
    }


    fun applyLayoutDirection(textView: TextView) {
        // 检查系统语言的布局方向
        val layoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(AppContext.getAppContext().resources.configuration.locale)

        // 如果系统语言是从右到左布局，则设置 TextView 左对齐
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // Each gravity line replaces the one before it, so RTL locales end with Gravity.LEFT
            // and forced LTR text.
            textView.gravity = Gravity.START
            textView.gravity = Gravity.LEFT
            textView.textDirection = View.TEXT_DIRECTION_LTR
        } else {
            // Other locales end with Gravity.RIGHT, and the text direction is inherited from the
            // parent.
            textView.gravity = Gravity.END
            textView.gravity = Gravity.RIGHT
            textView.textDirection = View.TEXT_DIRECTION_INHERIT
        }
    }

    /**
     * The tracking calls forward unchanged but under different use-case names: bill status goes to
     * trackRechargeListClick, cancel to trackRefundReasonClick, and result to trackRefundSchedule.
     */
    fun trackRefundButtonClick(reqpkg: String, token: String, rechargeOrder: String, btnType: String, refundText: String) {
        RefundUseCase.trackBillRefundClick(reqpkg, token, rechargeOrder, btnType, refundText)
    }

    fun trackBillStatus(reqpkg: String, token: String, billStatus: String) {
        RefundUseCase.trackRechargeListClick(reqpkg, token, billStatus)
    }

    fun trackRefundCancel(reqpkg: String, token: String, rechargeOrder: String, reason: String) {
        RefundUseCase.trackRefundReasonClick(reqpkg, token, rechargeOrder, reason)
    }

    fun trackRefundResult(reqpkg: String, token: String, rechargeOrder: String, refundOrder: String, billStatus: String) {
        RefundUseCase.trackRefundSchedule(reqpkg, token, rechargeOrder, refundOrder, billStatus)
    }
}
