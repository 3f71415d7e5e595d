package app.intent;

import android.content.Intent;

import redirect.RedirectRequest;

/**
 * Intent处理接口定义
 */
public interface IntentHandler {

    /**
     * 处理intent
     *
     * @param redirectIntent 要处理的intent
     * @param resultCallback 结果回调
     * @return 处理结果
     */
    boolean handleIntent(Intent redirectIntent, ResultCallback resultCallback);

    /**
     * 判断当前处理器是否能处理该请求
     *
     * @param redirectRequest 要检查的请求
     * @return 如果可以处理则为 true，否则为 false
     */
    boolean canHandle(RedirectRequest redirectRequest);

    /**
     * 判断当前处理器是否支持指定scheme
     *
     * @param scheme scheme
     * @return 如果支持则为 true，否则为 false
     */
    boolean isSchemeSupported(String scheme);
}
