/*
 * Helpers for logging tasks and formatting durations. log passes to logTaskMessage, which writes
 * the queue name, the message and the task name to TaskRunner.logger.
 */
package app.task

fun log(task: Task, queue: TaskQueue, message: String) {
    logTaskMessage(task, queue, message)
}

/** Formats a duration in nanoseconds as s, ms or \u00b5s, right-aligned to six characters. */
fun formatDuration(nanos: Long): String {
    val value: Long
    val label: String
    // Rounds half away from zero. For example, 1_500_000 gives (1_500_000+500_000)/1_000_000 = 2,
    // so "  2 ms", and -1_500_000 gives -2 ms.
    when {
        nanos <= -999_500_000 ->{
            value = (nanos - 500_000_000) / 1_000_000_000
            label = " s "
        }

        nanos <= -999_500 ->{
            value = (nanos - 500_000) / 1_000_000
            label = " ms"
        }

        nanos <= 0 -> {
            value = (nanos - 500) / 1_000
            label = " \u00b5s"
        }
        // 999_499 still shows as 999 µs, while 999_500 moves to the ms branch as 1 ms.
        nanos < 999_500 -> {
            value = (nanos + 500) / 1_000
            label = " \u00b5s"
        }
        nanos < 999_500_000 -> {
            value = (nanos + 500_000) / 1_000_000
            label = " ms"
        }
        else -> {
            value = (nanos + 500_000_000) / 1_000_000_000
            label = " s "
        }
    }
    return String.format("%6s", "$value$label")
}

private fun logTaskMessage(task: Task, queue: TaskQueue, message: String) {
    // The message is left-padded to 22 characters so that the task names line up.
    TaskRunner.logger.fine(
        queue.name + " " +
                String.format("%-22s", message) + ": " + task.name
    )
}
