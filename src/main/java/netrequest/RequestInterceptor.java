package netrequest;

/** Sees each request of the web library's network engine before it is sent. */
public interface RequestInterceptor {
    void preIntercept(BaseRequest<?> request);
}
