// Stand-in for the cloud-config SDK's logger (obfuscated a8.g_2, not served): a hook gets each line
// (verbose a, debug b, info c, warn d, error e) and answers whether it printed it.
package a8

class g_2(private val hook: b_2?) {
    interface b_2 {
        fun a(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean
        fun b(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean
        fun c(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean
        fun d(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean
        fun e(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean
    }

    fun d(tag: String, msg: String) {
        hook?.b(tag, msg, null)
    }

    fun w(tag: String, msg: String) {
        hook?.d(tag, msg, null)
    }
}
