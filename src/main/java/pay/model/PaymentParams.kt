/*
 * Payment parameters put together with a chained builder; each field starts as null and is copied
 * into the built object once.
 */
package pay.model

/**
 * Only build() can call this private constructor, so every instance comes from a Builder.
 */
class PaymentParams private constructor(builder: Builder){
    var token = builder.token
    var orderNo = builder.orderNo
    var paymentCode = builder.paymentCode
    var amount = builder.amount
    var currency = builder.currency

    /**
     * Setters return the builder through apply so that calls chain, and each property can be read
     * publicly but written only privately.
     */
    class Builder {
        var token: String? = null
            private set
        var orderNo: String? = null
            private set
        var paymentCode: String? = null
            private set
        var amount: String? = null
            private set
        var currency: String? = null
            private set

        fun setToken(token: String?) = apply {
            this.token = token
        }
        fun setOrderNo(orderNo: String?) = apply {
            this.orderNo = orderNo
        }
        fun setPaymentCode(paymentCode: String?) = apply {
            this.paymentCode = paymentCode
        }
        fun setAmount(amount: String?) = apply {
            this.amount = amount
        }
        fun setCurrency(currency: String?) = apply {
            this.currency = currency
        }
        /**
         * Builder changes made after this call do not reach an object already built, because its
         * fields were copied at construction.
         */
        fun build() = PaymentParams(this)
    }
}
