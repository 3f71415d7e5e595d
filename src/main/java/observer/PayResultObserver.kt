package observer

/**
 * Receives the pay-result messages that arrive by push; the push provider hands each message to
 * every registered observer.
 */
interface PayResultObserver {
    fun onPushData(msg: String?)
}
