/*
 * Declares the contract for a network engine: synchronous and asynchronous execution of built
 * requests, tagged execution from a RequestConfig, cache reads, and setup of interceptors, user
 * agent and headers.
 */
package app.network;

import api.RequestConfig;

import com.nearme.network.internal.NetWorkError;
import com.nearme.transaction.ITagable;
import com.nearme.transaction.TransactionListener;

import java.util.HashMap;

import netrequest.BaseRequest;
import netrequest.RequestInterceptor;

import okhttp3.Interceptor;

public interface NetworkEngine {

    <T> T executeSync(BaseRequest<T> request) throws NetWorkError;

    <T> T executeTagged(ITagable tag, RequestConfig config, HashMap<String, String> headers) throws NetWorkError;

    boolean isNetworkAvailable();

    <T> T requestWithTag(ITagable tag, RequestConfig config, HashMap<String, String> headers);

    <T> void executeAsync(BaseRequest<T> request, TransactionListener<T> listener);

    <T> T getCachedData(BaseRequest<T> request) throws com.nearme.network.exception.BaseDALException;

    void setListener(RequestInterceptor requestInterceptor);

    void setUserAgent(String userAgent);

    /**
     * Takes an OkHttp Interceptor, while setListener takes the package's own RequestInterceptor
     * type.
     */
    void setRequestHeaders(Interceptor interceptor);

}
