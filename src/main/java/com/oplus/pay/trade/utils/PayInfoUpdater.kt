/*
 * Changes fields of PayInfo entries in place, in a list the caller owns, and then calls the
 * caller's fresh callback with an Operator type code so the caller can redraw. Most methods change
 * only the first entry whose payInfoType matches, found with find. The clickable setter changes
 * every entry. The object keeps no state of its own.
 */
package com.oplus.pay.trade.utils

import android.text.TextUtils
import android.view.View

/**
 * 作用：载体信息类的数据变动工具类
 */
internal object PayInfoUpdater {

    /**
     * 更新红点数据
     */
    fun updatePayInfoRedPoint(
        infoList: List<PayInfo>?,
        dispalyRedPoint: Boolean,
        fresh: (operate:Int) -> Unit
    ) {
        // Starts as true, so a null list, or a list with no CONPOU entry, still triggers fresh.
        var change = true
        val payInfo: PayInfo? = infoList?.find { it.payInfoType == PayInfoType.CONPOU }
        // 红点状态未变化时不刷新
        if (payInfo != null && payInfo.isDispalyRedPoint == dispalyRedPoint) {
            change = false
        }
        payInfo?.isDispalyRedPoint = dispalyRedPoint
        if (change) {
            fresh(Operator.EDIT.type)
        }
    }

    /**
     * 更新描述文本信息数据
     */
    fun updatePayInfoDesc(
        infoList: List<PayInfo>?,
        desc: String?,payInfoType: PayInfoType,fresh: (operate:Int) -> Unit
    ) {
        val payInfo: PayInfo? = infoList?.find { it.payInfoType == payInfoType }
        // A null or empty desc keeps the old text, but fresh is still called.
        if (!TextUtils.isEmpty(desc)) {
            payInfo?.desc = desc!!
        }
        fresh(Operator.EDIT.type)
    }

    /**
     *更新载体信息是否是禁用状态
     */
    fun updatePayInfoDisable(
        infoList: List<PayInfo>?,
        payInfoType: PayInfoType,
        disable: Boolean, fresh: (operate:Int) -> Unit
    ) {
        val payInfo: PayInfo? = infoList?.find { it.payInfoType == payInfoType }
        payInfo?.disable = disable
        fresh(Operator.EDIT.type)
    }

    /**
     * 更新载体信息是否显示
     */
    fun updatePayInfoVisible(visible:Boolean,infoList: List<PayInfo>?, payInfoType: PayInfoType, fresh: (operate:Int) -> Unit) {
        val payInfo: PayInfo? = infoList?.find { it.payInfoType == payInfoType }
        if (visible) {
            payInfo?.visible = View.VISIBLE
        } else {
            payInfo?.visible = View.GONE
        }
        // Reports Operator.ADD.type, while the other updaters report EDIT.
        fresh(Operator.ADD.type)
    }

    fun setPayInfoClickable(infoList: List<PayInfo>?, clickable: Boolean, fresh: (operate: Int) -> Unit) {
        infoList?.forEach { it.isItemClick = clickable }
        fresh(Operator.EDIT.type)
    }
}
