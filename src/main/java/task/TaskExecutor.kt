package task

import java.util.ArrayDeque
import java.util.concurrent.Executors

/** Runs its tasks one after another on one background thread; the next starts when the running one calls finish(). */
class TaskExecutor {
    abstract class Task {
        internal var owner: TaskExecutor? = null
        abstract fun run()
        fun finish() {
            owner?.next()
        }
    }

    private val thread = Executors.newSingleThreadExecutor()
    private val waiting = ArrayDeque<Task>()
    private var busy = false

    fun execute(task: Task) {
        task.owner = this
        synchronized(this) {
            if (busy) {
                waiting.add(task)
                return
            }
            busy = true
        }
        thread.execute { task.run() }
    }

    private fun next() {
        val task = synchronized(this) { waiting.poll().also { busy = it != null } } ?: return
        thread.execute { task.run() }
    }
}
