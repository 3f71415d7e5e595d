/*
 * Signed request built from a MenuTree; only processToken is copied, and it is set before init
 * calls sign.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import signing.SignedRequest

/**
 * @Description 查询工作流菜单树接口
 **/
@Keep
class MenuTreeRequest(menuTree: MenuTree) : SignedRequest<MenuTreeRequest>() {
    var processToken: String? = menuTree.processToken
        set(value) {
            field = value
        }

    init {
        sign(this)
    }
}
