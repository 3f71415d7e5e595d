package com.oplus.pay.subscription

import androidx.annotation.Keep

import com.oplus.pay.subscription.model.response.ChildrenMenuItem

import java.io.Serializable

/**
 * @description: menu集合
 */
@Keep
class MenuExtra(
    var menus: List<ChildrenMenuItem>?
) : Serializable
