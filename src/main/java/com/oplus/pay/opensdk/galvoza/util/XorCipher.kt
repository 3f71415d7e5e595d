/*
 * Transforms a string by XOR-ing each of its UTF-8 bytes with a single key byte, using Kotlin's
 * default UTF-8 conversion in both directions.
 */
package com.oplus.pay.opensdk.galvoza.util

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

/**
 * 异或运算实现加解密
 */
object XorCipher {

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * 异或运算实现加解密
     * @param content 需要加解密的字符串
     * @param key 秘钥（值为int范围内数字）
     * @return 加解密后的字符串
     */
    @JvmStatic
    fun xor(content: String, key: Int = 8): String {
        val patchResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(content, key), null, changeQuickRedirect, true, 7008, arrayOf<Class<*>>(String::class.java, Integer.TYPE), String::class.java)
        if (patchResult.isSupported) {
            return (patchResult.result as String)
        }
        // Only the lowest 8 bits of key count, so key 264 behaves exactly like the default 8.
        var byteArray = byteArrayOf(key.toByte())
        var result = content.toByteArray()
        // Each byte is replaced in place. With key 8, 'A' (0x41) becomes 0x49, which is 'I'.
        for (i in result.indices) result[i] = (result[i].toInt() xor byteArray[0].toInt()).toByte()
        return String(result)
    }
}
