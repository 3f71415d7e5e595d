package mo

/**
 * 支付密码流程回调接口
 */
interface PassFlowCallback {
    /** 用户取消操作，退出流程 */
    fun onCancel()


    /** 流程执行失败 */
    fun onFailure()


    /**
     * 流程执行成功
     *
     * @param token 验证通过后的令牌
     */
    fun onSuccess(token: String)


    /** 验证窗口已显示 */
    fun onShow()
}
