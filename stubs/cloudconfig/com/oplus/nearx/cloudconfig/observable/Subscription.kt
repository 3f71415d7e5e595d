// Stand-in for the cloud-config SDK's subscription (com.oplus.nearx.cloudconfig.observable, not served):
// ends the subscription it was handed back for.
package com.oplus.nearx.cloudconfig.observable

class Subscription(private val onDispose: () -> Unit) {
    fun dispose() = onDispose()
}
