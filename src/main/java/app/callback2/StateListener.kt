/*
 * Callback contract that receives a boolean state each time that state changes.
 */
package app.callback2

public interface StateListener {
    public fun onStateChanged(curState: Boolean)
}
