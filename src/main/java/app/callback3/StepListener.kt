/*
 * Three no-argument callbacks through which a flow reports its steps.
 */
package app.callback3

/**
 * 流程回调
 */
interface StepListener {
    fun onFirst()
    fun onSecond()
    fun onThird()
}
