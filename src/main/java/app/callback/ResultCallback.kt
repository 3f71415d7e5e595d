/*
 * Delivers either a result of type T or an Exception.
 */
package app.callback

interface ResultCallback<T> {
    fun onSuccess(result: T)
    fun onError(exception: Exception)
}
