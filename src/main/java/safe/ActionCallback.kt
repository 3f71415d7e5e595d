package safe

/**
 * The captcha dialog's cancel action (its cancel button), handed in by the safe centre provider.
 */
interface ActionCallback {
    fun onCancel()
}
