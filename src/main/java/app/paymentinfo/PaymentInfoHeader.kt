/*
 * Immutable holder for the text of a bill header. It has hand-written equals and hashCode over all
 * seven fields, so the two stay consistent when headers are used in hash-based collections.
 */
package app.paymentinfo

/**
 * 账单头项布局
 */
class PaymentInfoHeader(
    val productName: String,
    val originalPrice: String,
    val totalDiscountAmount: String?,
    val currencySymbol: String?,
    val combineGoodsName: String?,
    val combineGoodsPrice:String?,
    val signOrSignPayResultDesc: String?
) {
    override fun toString(): String {
        return "PaymentInfoHeader(productName=$productName, originalPrice=$originalPrice, totalDiscountAmount=$totalDiscountAmount, currencySymbol=$currencySymbol, combineGoodsName=$combineGoodsName, combineGoodsPrice=$combineGoodsPrice, signOrSignPayResultDesc=$signOrSignPayResultDesc)"
    }

    override fun hashCode(): Int {
        // The hash folds in one field at a time as 31 * result + hash, in the same order that
        // equals compares them. A nullable field that is null contributes 0.
        var result = productName.hashCode()
        result = 31 * result + originalPrice.hashCode()
        result = 31 * result + (totalDiscountAmount?.hashCode() ?: 0)
        result = 31 * result + (currencySymbol?.hashCode() ?: 0)
        result = 31 * result + (combineGoodsName?.hashCode() ?: 0)
        result = 31 * result + (combineGoodsPrice?.hashCode() ?: 0)
        result = 31 * result + (signOrSignPayResultDesc?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentInfoHeader) return false

        // Fields are compared with Kotlin's null-safe !=, so two nulls count as equal, which
        // matches the 0 that hashCode gives each null.
        if (productName != other.productName) return false
        if (originalPrice != other.originalPrice) return false
        if (totalDiscountAmount != other.totalDiscountAmount) return false
        if (currencySymbol != other.currencySymbol) return false
        if (combineGoodsName != other.combineGoodsName) return false
        if (combineGoodsPrice != other.combineGoodsPrice) return false
        if (signOrSignPayResultDesc != other.signOrSignPayResultDesc) return false

        return true
    }
}
