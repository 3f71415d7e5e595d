/*
 * Supplies an id and a name, and delivers a string value asynchronously through a callback.
 */
package net

import callback.ValueCallback

interface NamedCallbackProvider {
    fun getId(): String
    fun getName(): String
    fun fetch(callback: ValueCallback<String>)
}
