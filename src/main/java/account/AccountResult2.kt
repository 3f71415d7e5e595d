package account

/**
 * An account answer: success with its data, or failure when there is none.
 */
class AccountResult2<T>(@JvmField val success: Boolean, @JvmField val data: T?) {
    companion object {
        /**
         * Success when [data] is not null.
         */
        @JvmStatic
        fun <T> of(data: T?): AccountResult2<T> = AccountResult2(data != null, data)
    }
}
