/*
 * Wraps a Kotlin function as a Runnable so a Handler can run it.
 */
package com.heytap.fennevex.theme

internal class WorkRunnable(private val work: () -> Unit) : Runnable {
    override fun run() {
        work()
    }
}
