/*
 * Goods kinds whose codes BizHelper.getGoodsType picks from an integer type.
 */
package com.oplus.pay.biz

enum class GoodsType(val type: String) {
    COMMON("COMMON"),
    COCOIN("COCOIN")
}
