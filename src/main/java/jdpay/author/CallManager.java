/*
 * Builds and dispatches OkHttp calls. A request factory turns the caller's ArgsHelper into a
 * Request, and newCall wraps it in a Call from the shared Transport client. execute then notifies
 * the helper and hands this manager to Transport for enqueueing. The latest Call and Request are
 * kept in fields.
 */
package jdpay.author;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CallManager {

    private long readTimeout;
    private long writeTimeout;
    private long connectTimeout;

    private Call call;
    private Request request;
    private HttpRequestFactory clientFactory;
    public CallManager(HttpRequestFactory httpClientFactory){
        clientFactory = httpClientFactory;
    }

    private Request buildRequest(ArgsHelper argsProvider){
        return clientFactory.createRequest(argsProvider);
    }

    public Call getCall(){
        return call;
    }


    public Call newCall(ArgsHelper argsProvider){
        request = buildRequest(argsProvider);

        OkHttpClient client;
        // If any timeout is set, unset ones default to 10000 ms and are written back to the
        // fields; for example, read 5000 with the others 0 gives 5000, 10000 and 10000. newBuilder
        // derives a client that shares the base client's connection pool and dispatcher.
        if (readTimeout>0 || writeTimeout>0 || connectTimeout>0) {
            // timeout>0 , set the timeout
            readTimeout = readTimeout > 0 ? readTimeout : 10000;
            writeTimeout = writeTimeout > 0 ? writeTimeout : 10000;
            connectTimeout = connectTimeout > 0 ? connectTimeout : 10000;
            client = Transport.getInstance().getClient().newBuilder().readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS).connectTimeout(connectTimeout, TimeUnit.MILLISECONDS).build();

        } else {
            client = Transport.getInstance().getClient();
        }
        call = client.newCall(request);
        return call;

    }


    public HttpRequestFactory getClient(){
        return clientFactory;
    }

    public void execute(ArgsHelper argsProvider){
        newCall(argsProvider);
        if(argsProvider != null) {
            argsProvider.onRequest(request, getClient().getOptions());
        }
        Transport.getInstance().enqueue(this,argsProvider);
    }
}
