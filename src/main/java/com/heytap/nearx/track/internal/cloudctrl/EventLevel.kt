/*
 * Maps the cloud-controlled integer level of an event to constants 0 to 3. fromValue scans every
 * constant and falls back to CORE_DATA for unmatched values such as 7 or -1.
 */
package com.heytap.nearx.track.internal.cloudctrl

/**
 * 云控-事件级别
 *
 * 0实时 1核心 2次核心 3去核心
 */
internal enum class EventLevel(private val level: Int) {
    REALTIME_DATA(0),
    CORE_DATA(1),
    SUB_CORE_DATA(2),
    NO_CORE_DATA(3);

    fun value() = level

    companion object {
        /**
         * 根据级别值返回对应的事件级别，未匹配时返回CORE_DATA
         */
        fun fromValue(value: Int): EventLevel {
            EventLevel.values().forEach {
                if (it.level == value) {
                    return it
                }
            }

            return CORE_DATA
        }
    }
}
