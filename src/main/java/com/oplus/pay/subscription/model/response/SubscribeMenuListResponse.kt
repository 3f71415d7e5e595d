package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

/**
 * @Description 订阅服务返回的订阅自助管理菜单列表
 */

@Keep
class SubscribeMenuListResponse(
    val paymentMethodAndManager: PaymentMethodAndManager?,
    val subscribeAndOrder: SubscribeAndOrder?,
    val virtualAsset: VirtualAsset?,
    val paymentSettings: PaymentSettings?,
    val invoiceCenter: InvoiceCenter?,
    val others : Others?
)
