package entity

/** One crash record of a module: the module, its version, when, the stack trace and how often. */
class ExceptionEntity {
    @JvmField var appId = 0L
    @JvmField var moduleVersion: String? = null
    @JvmField var eventTime = 0L
    @JvmField var exception: String? = null
    @JvmField var count = 0
}
