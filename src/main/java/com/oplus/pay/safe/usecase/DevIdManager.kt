/*
 * Returns a stable device ID: the in-memory copy if set, otherwise the stored one, otherwise a
 * newly generated ID that is both stored and kept in memory.
 */
package com.oplus.pay.safe.usecase

import pay.storage.CacheHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Manages the device ID for safe center.
 */
object DevIdManager {
    private var cachedDevId: String? = null
    private fun generateDevId(): String {
        val timestamp = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(Date())
        val uuid = UUID.randomUUID().toString().replace("-", "")
        // A 17-character timestamp plus the 32 hex characters of a UUID without dashes gives a
        // 49-character ID.
        val newDevId = timestamp + uuid
        CacheHelper.open()
            .putString("key_safe_center_dev_id", newDevId)
        return newDevId
    }

    fun getDevId(): String {
        return cachedDevId ?: run {
            val id = CacheHelper.open()
                .getString("key_safe_center_dev_id", null)
            if (id.isNullOrEmpty()) {
                generateDevId()
            } else {
                id
            }.also { cachedDevId = it }
        }
    }
}
