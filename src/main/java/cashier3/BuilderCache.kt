/*
 * Keeps PayWebLauncher.Builder instances in one process-wide HashMap keyed by pay tag; get returns
 * null for an unknown tag and clear drops every entry.
 */
package cashier3

import pay.webview.PayWebLauncher

object BuilderCache {

    private val builders = HashMap<String, PayWebLauncher.Builder>()

    fun get(payTag: String): PayWebLauncher.Builder? {
        return if (builders.containsKey(payTag)) builders[payTag] else null
    }

    fun put(payTag: String, builder: PayWebLauncher.Builder) {
        builders[payTag] = builder
    }

    fun clear() {
        builders.clear()
    }

}
