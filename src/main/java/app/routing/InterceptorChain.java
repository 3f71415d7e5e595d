/*
 * Passes a request through a list of interceptors, giving each one a new chain whose index is one
 * higher. Past the last interceptor, the callback receives Response.a().
 */
package app.routing;

import com.heytap.epona.Request;
import com.heytap.epona.Response;

import java.util.ArrayList;
import java.util.List;

public class InterceptorChain implements com.heytap.epona.d_2.a_2 {
    private final List<com.heytap.epona.d_2> interceptors = new ArrayList<>();
    private final int index;
    private final Request request;
    private final com.heytap.epona.a_2 callback;
    private final boolean async;

    // 构造函数（包级私有）
    InterceptorChain(List<com.heytap.epona.d_2> interceptors, int index, Request request,
                     com.heytap.epona.a_2 callback, boolean async) {
        // The list is copied, so later changes to the caller's list do not alter this chain.
        this.interceptors.addAll(interceptors);
        this.index = index;
        this.request = request;
        this.callback = callback;
        this.async = async;
    }

    // 创建新链（内部方法）
    private InterceptorChain withIndex(int newIndex) {
        return new InterceptorChain(interceptors, newIndex, request, callback, async);
    }

    @Override
    public com.heytap.epona.a_2 a() {
        return callback;
    }

    @Override
    public void b() {
        // With two interceptors, index 0 runs the first, index 1 the second, and index 2 reaches
        // the callback.
        if (index < interceptors.size()) {
            InterceptorChain next = withIndex(index + 1);
            com.heytap.epona.d_2 interceptor = interceptors.get(index);
            // The interceptor must call b() on next for the chain to continue.
            interceptor.a(next);
        } else {
            // 链尾直接回调 Response.a() 的结果
            callback.onReceive(Response.a());
        }
    }

    @Override
    public boolean c() {
        return async;
    }

    @Override
    public Request request() {
        return request;
    }
}
