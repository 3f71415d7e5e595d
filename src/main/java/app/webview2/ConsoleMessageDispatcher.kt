/*
 * Fans each console message out to every registered listener in the order they were added. Adding
 * the same listener twice makes it receive each message twice.
 */
package app.webview2

import android.webkit.ConsoleMessage
import webview.ConsoleMessageListener

/**
 * Console 消息分发器
 */
internal class ConsoleMessageDispatcher : ConsoleMessageListener {

    private val messagers: MutableList<ConsoleMessageListener> = mutableListOf()

    override fun onConsoleMessage(message: ConsoleMessage) {
        messagers.forEach { it.onConsoleMessage(message) }
    }

    fun addMessager(messager: ConsoleMessageListener) = messagers.add(messager)
}
