/*
 * Holds the virtual asset menu items; the list may be null.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
class VirtualAsset(val virtualAssetMenuList: MutableList<VirtualAssetMenuItem>?) {
}
