/*
 * A named unit of work that a TaskQueue runs through runOnce.
 */
package app.task

abstract class Task(
    val name: String,
    private val cancelable: Boolean=true,
){
    /**
     * Once a queue is set, it can be neither replaced nor cleared.
     */
    var queue: TaskQueue? = null

        @JvmName("setQueue")
        set(newQueue) {
            val oldQueue = field
            // Setting the same queue again is a no-op.
            if (oldQueue === newQueue) {
                return
            }
            // Any other change from a non-null queue, including to null, throws
            // IllegalStateException.
            check(oldQueue == null) { "task is in multiple queues" }
            field = newQueue
        }

    /** Scheduled execution time, -1 until set. */
    var nextExecuteNanoTime = -1L

    fun isCancelable(): Boolean {
        return cancelable
    }

    /** Runs this task once. */
    abstract fun runOnce(): Long

    override fun toString(): String {
        return name
    }
}
