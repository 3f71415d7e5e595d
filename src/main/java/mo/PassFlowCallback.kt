package mo

/**
 * 支付密码流程回调接口
 */
interface PassFlowCallback {
    /** 流程执行成功 */
    fun onSuccess()


    /** 流程执行失败 */
    fun onFailure()


    /**
     * 流程执行错误
     *
     * @param message 错误信息
     */
    fun onError(message: String)


    /** 用户取消操作，退出流程 */
    fun onCancel()
}
