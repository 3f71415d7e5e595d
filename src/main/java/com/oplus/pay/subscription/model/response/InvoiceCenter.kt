/*
 * Holds the invoice center's menu items as a nullable list, so readers must handle null.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
class InvoiceCenter(
    val invoiceCenterMenuList: List<InvoiceCenterMenuItem>?
)
