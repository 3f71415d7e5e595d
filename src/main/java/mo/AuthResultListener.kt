/*
 * Declares a single callback that receives a FingerPrint authentication result.
 */
package mo

import pay.model.FingerPrint

/**
 * 鉴权结果监听器
 */
interface AuthResultListener {
    fun onAuthResult(result: FingerPrint)
}
