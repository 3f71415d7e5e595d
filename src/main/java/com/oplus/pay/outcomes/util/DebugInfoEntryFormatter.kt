package com.oplus.pay.outcomes.util

/**
 * Converts debug info entries to formatted strings with time delta.
 */
class DebugInfoEntryFormatter internal constructor(private val currentTime: Long) :
    (Map.Entry<String, Long>) -> CharSequence {

    override fun invoke(entry: Map.Entry<String, Long>): CharSequence {
        val timeDelta = currentTime - entry.value
        return "${entry.key}: $timeDelta"
    }
}
