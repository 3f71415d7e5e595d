package app.webview2

import android.webkit.ConsoleMessage
import hooks.CoinItem

/**
 * Console 消息分发器
 */
internal class ConsoleMessageDispatcher : CoinItem {

    private val messagers: MutableList<CoinItem> = mutableListOf()

    /**
     * Forwards each message to every messager, in the order they were added.
     */
    override fun onConsoleMessage(message: ConsoleMessage) {
        messagers.forEach { it.onConsoleMessage(message) }
    }

    fun addMessager(messager: CoinItem) = messagers.add(messager)
}
