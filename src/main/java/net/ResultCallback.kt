/*
 * Receives id lists, either without a name or labelled with one.
 */
package net

interface ResultCallback {
    /**
     * 列表回调
     */
    fun onList(idList: List<String>)

    /**
     * 命名回调
     */
    fun onNamedList(name: String, idList: List<String>)
}
