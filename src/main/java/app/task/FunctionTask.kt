/*
 * Adapts a plain lambda into a Task whose runOnce calls it, then returns -1.
 */
package app.task

internal class FunctionTask(
    private val block: () -> Unit,
    tag:String,
    coroutineScoped:Boolean,
    name: String,
    cancelable: Boolean
):Task(name,cancelable){
    override fun runOnce(): Long {
        block()
        return -1L
    }
}
