/*
 * A process-wide singleton chain of responsibility that runs registered interceptors in ascending
 * priority order until one returns a response. Callers first register interceptors, each under a
 * unique integer priority. They then call startProcess once per request. It stores the request
 * both in a shared field and in a thread-local, and interceptors read it back through getRequest.
 * The result names the interceptor that answered and carries its response, or is null when none
 * did.
 */
package com.jalrovik.webview.offline.interceptor;

import android.util.Log;
import android.webkit.WebResourceResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * <pre>
 *     desc   : WebViewClient请求责任链
 * </pre>
 *
 */
public class WebRequestChain implements IWebRequestInterceptor.Chain<BaseWebRequest> {

    public static final String TAG = WebRequestChain.class.getSimpleName();

    /**
     * 存储拦截器集合.
     * key 拦截器排序 需要自定排序,Integer值越小,优先级越高
     * value 拦截器具体代码执行
     */
    private final ConcurrentSkipListMap
            <Integer, IWebRequestInterceptor<BaseWebRequest>> iWebRequestInterceptorMap;

    /** 存储请求对象. */
    private BaseWebRequest baseWebRequest;

    /** 当前线程的请求对象. */
    private final ThreadLocal<BaseWebRequest> currentRequest = new ThreadLocal<>();

    public static WebRequestChain getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The nested holder class is initialized only on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class Holder {

        public static WebRequestChain INSTANCE = new WebRequestChain();

    }

    private WebRequestChain() {
        iWebRequestInterceptorMap = new ConcurrentSkipListMap<>();
    }


    @Override
    public void clearInterceptor() {
        iWebRequestInterceptorMap.clear();
    }

    @Override
    public BaseWebRequest getRequest() {
        // The thread-local value takes precedence, so requests started on different threads each
        // see their own. The shared field is only a fallback for threads that never called
        // startProcess. It holds whichever request was last started on any thread.
        BaseWebRequest request = currentRequest.get();
        return request != null ? request : baseWebRequest;
    }

    @Override
    public WebResponse process(BaseWebRequest baseWebRequest) {

        if (!iWebRequestInterceptorMap.isEmpty()) {

            // ConcurrentSkipListMap iterates keys in ascending order. With priorities 1 and 10,
            // the interceptor at 1 runs first, and if it returns non-null, the one at 10 is never
            // called.
            for (Map.Entry<Integer, IWebRequestInterceptor<BaseWebRequest>>
                    entry : iWebRequestInterceptorMap.entrySet()) {

                IWebRequestInterceptor<BaseWebRequest> iWebRequestInterceptor = entry.getValue();

                WebResourceResponse webResourceResponse = iWebRequestInterceptor.interception(this);
                if (webResourceResponse != null) {

                    Log.w(TAG, "命中拦截器 ：" + iWebRequestInterceptor.getSimpleName() + "request url :"+ baseWebRequest.getUrl());

                    return new WebResponse(iWebRequestInterceptor.getSimpleName(), webResourceResponse);
                }

            }

        }
        return null;
    }

    @Override
    public WebRequestChain registerInterceptor(int priority, IWebRequestInterceptor<BaseWebRequest> iWebRequestInterceptor) {

        // A duplicate priority throws instead of replacing the existing interceptor. Because that
        // check comes first, a duplicate with a null interceptor reports the duplicate. Returning
        // this lets callers chain registrations.
        if (iWebRequestInterceptorMap.containsKey(priority)) {
            throw new RuntimeException(String.format("More than one interceptors use same priority [%s]", priority));
        } else {
            if (iWebRequestInterceptor == null) {
                throw new RuntimeException("interceptor must be not null");
            }
            iWebRequestInterceptorMap.put(priority, iWebRequestInterceptor);
        }
        return this;
    }

    @Override
    public WebResponse startProcess(BaseWebRequest baseWebRequest) {
        // The request must be stored before process runs, because interceptors fetch it back
        // through getRequest rather than from the argument.
        this.baseWebRequest = baseWebRequest;
        currentRequest.set(baseWebRequest);
        return process(baseWebRequest);
    }


}
