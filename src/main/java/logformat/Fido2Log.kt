package logformat

/**
 * Formats the account JS APIs' log lines.
 */
object Fido2Log {
    @JvmStatic
    fun format(message: String): String = "AccountExecutor: $message"
}
