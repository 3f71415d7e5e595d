/*
 * Forwards log calls at five levels to a DomainLogger installed through setLogger. Until a logger
 * is set, every call is silently dropped. Each level passes the tag, format, throwable and vararg
 * array straight through to the matching logger method.
 */
package app.network.host

import logging.DomainLogger

object DynamicAreaLogger {

    private var logger: DomainLogger? = null

    /**
     * Replaces any earlier logger, and every level sends later calls to the new one.
     */
    fun setLogger(logger: DomainLogger) {
        this.logger = logger
    }



    fun verbose(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        this.logger?.verbose(tag, format, throwable, obj)
    }

    fun debug(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        this.logger?.debug(tag, format, throwable, obj)
    }

    fun info(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        this.logger?.info(tag, format, throwable, obj)
    }

    fun warn(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        this.logger?.warn(tag, format, throwable, obj)
    }

    fun error(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
        this.logger?.error(tag, format, throwable, obj)
    }

}
