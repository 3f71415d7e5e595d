/*
 * Accepts loading dialog states and ignores each one, so passing it shows no loading dialog.
 */
package com.oplus.pay.subscription.ui.quickpay.observer

import com.oplus.pay.subscription.usecase.LoadingDialogType

/**
 * Description: 加载弹窗状态回调
 */
internal object LoadingDialogTypeCallback : Function1<LoadingDialogType, Unit> {
    override fun invoke(type: LoadingDialogType) {
        // 加载弹窗状态不做处理
    }
}
