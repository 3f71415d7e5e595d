/*
 * Extends BaseMenuItem with a nullable list of child items; the other five arguments pass straight
 * to the superclass constructor.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
class InvoiceCenterMenuItem(
    name: String?,
    title: String?,
    subtitle: String?,
    icon: String?,
    linkUrl: String?,
    val children: List<ChildrenMenuItem>?
) : BaseMenuItem(name, title, subtitle, icon, linkUrl)
