package app.intent;

import redirect.RedirectResult;

/**
 * 结果回调接口
 * 定义处理执行结果的回调接口
 */
public interface ResultCallback {

    /**
     * 返回结果时调用
     *
     * @param redirectResult 执行结果
     */
    void onResult(RedirectResult redirectResult);
}
