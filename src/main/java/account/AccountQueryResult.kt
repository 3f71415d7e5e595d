package account

/**
 * An account answer: success with its data, or failure when there is none.
 */
class AccountQueryResult<T>(@JvmField val success: Boolean, @JvmField val data: T?) {
    companion object {
        /**
         * Success when [data] is not null.
         */
        @JvmStatic
        fun <T> of(data: T?): AccountQueryResult<T> = AccountQueryResult(data != null, data)
    }
}
