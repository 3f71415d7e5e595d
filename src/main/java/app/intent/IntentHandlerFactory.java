/*
 * Builds a CaptchaRouter as the IntentHandler for a context, or null without one.
 */
package app.intent;

import android.content.Context;

/**
 * Intent处理器工厂类
 */
public class IntentHandlerFactory {

    /**
     * 创建intent处理器
     *
     * @param context 上下文
     * @return intent处理器，context为null时返回null
     */
    public static IntentHandler create(Context context) {
        if (context == null) {
            return null;
        }
        return new CaptchaRouter(context);
    }

    /**
     * Scheme is ignored; the result matches create(context).
     */
    public static IntentHandler create(Context context, String scheme) {
        return create(context);
    }
}
