/*
 * Holds one payment method string. Equality and hashing use only paymentMethod, so two instances
 * with the same text compare equal and hash alike.
 */
package app.paymentinfo

/**
 * 账单项
 */
class PaymentInfoFooter(
    val paymentMethod: String
) {
    override fun toString(): String {
        return "PaymentInfoFooter(paymentMethod=$paymentMethod)"
    }

    override fun hashCode(): Int {
        return paymentMethod.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentInfoFooter) return false

        if (paymentMethod != other.paymentMethod) return false

        return true
    }
}
