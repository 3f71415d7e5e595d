/*
 * One key/value row of bill details, with an optional currency symbol, a visibility flag that
 * defaults to true and an optional value color. equals and hashCode cover all five fields.
 */
package app.paymentinfo

/**
 * 账单明细项
 */
class PaymentInfoItem(
    val key: String,
    val value: String,
    val currencySymbol: String?,
    val isVisible: Boolean = true,
    val valueColor: Int? = null
) {
    override fun toString(): String {
        return "PaymentInfoItem(key=$key, value=$value, currencySymbol=$currencySymbol, isVisible=$isVisible, valueColor=$valueColor)"
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + (currencySymbol?.hashCode() ?: 0)
        // The Boolean is folded in as 1 or 0. Changing only isVisible therefore changes the final
        // hash by 31, because one more multiply-by-31 step follows.
        result = 31 * result + (if (isVisible) 1 else 0)
        result = 31 * result + (valueColor?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentInfoItem) return false

        if (key != other.key) return false
        if (value != other.value) return false
        if (currencySymbol != other.currencySymbol) return false
        if (isVisible != other.isVisible) return false
        if (valueColor != other.valueColor) return false

        return true
    }
}
