/*
 * Holds one non-null list of Menus plus five nullable category lists of Menus; every property is a
 * mutable var.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
class MenuTreeResponse(
    var menuList: List<Menus>,
    var paymentMethodAndManager: List<Menus>?,
    var subscribeAndOrder: List<Menus>?,
    var virtualAsset: List<Menus>?,
    var paymentSettings: List<Menus>?,
    var others: List<Menus>?
)
