/*
 * Holds a fixed list of keys together with its creation time, and compares that list against
 * another key list.
 */
package com.heytap.nearx.tangramconfig.datasource

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 键列表快照
 */
class KeyListSnapshot(keyList: List<String> = CopyOnWriteArrayList()) {
    private val keys: List<String> = keyList
    private val createdAt: Long = System.currentTimeMillis()

    /**
     * 比较键列表内容是否相同
     */
    fun matchesKeys(keys: CopyOnWriteArrayList<String>): Boolean {
        val keys = CopyOnWriteArrayList(keys)
        if (this.keys.size == keys.size) {
            return this.keys.all { keys.contains(it) }
        }
        
        if (keys.containsAll(this.keys)) {
            keys.removeAll(this.keys.toSet())
            return keys.isEmpty()
        }

        if (this.keys.containsAll(keys)) {
            return false
        }

        // 如果key数量不同且不是包含关系，使用增量删除
        val keysToRemove = keys - this.keys.toSet()
        if (keysToRemove.isNotEmpty()) {
            keys.removeAll(keysToRemove)
        }
        
        return false
    }

    fun getCreatedAt(): Long {
        return createdAt
    }
}
