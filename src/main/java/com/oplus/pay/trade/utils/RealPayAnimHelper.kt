/*
 * Decides whether to animate the real-pay TextView from the amount in the PayActionCard hint to
 * CalculateCard's actual amount, and then hides the PayActionCard.
 */
package com.oplus.pay.trade.utils

import android.app.Activity
import android.widget.TextView

import app.pay.card.CalculateCard
import app.pay.card.PayActionCard
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.config.ConfigHelper

import java.math.BigDecimal

/**
 * 作用：真实支付相关动画效果
 */
internal object RealPayAnimHelper {

    /**
     * 播放切换金额动画
     */
    fun playAmountAnimation(activity: Activity, tvRealPay: TextView,PayActionCard: PayActionCard?,CalculateCard: CalculateCard?) {
        val actualAmount = CalculateCard?.actualAmount ?: "0"
        val needAmountAnim = PayActionCard?.isEnabled ?: false
        val amountParam = PayActionCard?.hint ?: "0"
        val startAmount = BigDecimal(amountParam)
        val actualAmountBd = BigDecimal(actualAmount)

        // 除了云控关闭、本身数据也有 needAmountAnim 数据控制
        val cloudConfigInfo = ConfigHelper.getCloudConfig()
        // With no cloud config the switch defaults to Y, so only needAmountAnim and the two
        // amounts decide.
        val keyAnimSwitch = cloudConfigInfo?.keyAnimSwitch ?: BizResultType.Y.value
        PayLogUtil.logInfo("keyAnimSwitch:$keyAnimSwitch needAmountAnim:$needAmountAnim  startAmountBd:$startAmount actualAmount:$actualAmount")
        // compareTo ignores scale, so "5.0" and "5.00" count as equal and no animation plays.
        if (BizResultType.Y.value == keyAnimSwitch && needAmountAnim && actualAmountBd.compareTo(startAmount) != 0) {
            tvRealPay.applyAnim(activity, startAmount, actualAmountBd)
        }

        // The card is hidden whether or not the animation ran.
        PayActionCard?.setVisible(false)
    }
}
