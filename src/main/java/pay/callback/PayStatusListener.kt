package pay.callback

/**
 * 状态回调
 */
interface PayStatusListener {
    /**
     * 状态变化
     * @param code 状态码
     * @param msg 额外信息
     * @param result 结果信息
     */
    fun onStatusChanged(code: Int, msg: String?, result: String?)
    /**
     * Receives a raw JSON payload. The parameter type allows null, so implementations must handle
     * it.
     */
    fun onMessage(json: String?)
}
