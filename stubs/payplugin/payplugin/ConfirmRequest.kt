package payplugin

/**
 * Stand-in for the QMF pay plugin's confirm request: the request type and the channel order id.
 */
class ConfirmRequest {
    var type: String? = null
    var orderId: String? = null
}
