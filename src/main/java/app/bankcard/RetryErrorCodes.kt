package app.bankcard

/**
 * Error codes whose server message the card-number page shows with its code (ErrorMessageHelper); nothing
 * in the tree names any beyond ErrorCodeList's own, so the list is empty.
 */
object RetryErrorCodes {
    fun getRetryErrorCodes(): List<String> = emptyList()
}
