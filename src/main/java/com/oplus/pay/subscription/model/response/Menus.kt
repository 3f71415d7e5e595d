/*
 * Describes one menu node that nests further Menus through children, forming a tree; as
 * Serializable, a node serializes with its whole subtree.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class Menus(
    var id: Int,
    var functionId: String,
    var title: String?,
    var marketingText: String?,
    var status: Int,
    var children: List<Menus>,
    var linkUrl: List<String>?,
    var icon: String?
) : Serializable
