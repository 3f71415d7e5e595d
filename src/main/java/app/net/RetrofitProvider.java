/*
 * Hands out Retrofit instances for a given host. Each one is backed by a new client from
 * DefaultClientProvider and gets optional converters, call adapters and a callback executor from
 * the global RetrofitConfig. The provider itself is a lazily created singleton, but every
 * getRetrofit call builds a new Retrofit and a new OkHttpClient.
 */
package app.net;

import com.platform.account.net.NetConfigProvider;
import com.platform.account.net.netrequest.converter.CloudGsonConverterFactory;

import netconfig.RetrofitConfig;

import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * @description: Retrofit Provider
 */
public class RetrofitProvider {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile  RetrofitProvider instance;

    private RetrofitProvider(){
    }

    /**
     * get default Retrofit
     */
    private Retrofit createDefaultRetrofit(String hostUrl) {
        return buildRetrofit(hostUrl, DefaultClientProvider.getClient());
    }

    public static RetrofitProvider getInstance() {
        if (instance == null) {
            synchronized (RetrofitProvider.class) {
                // The null check is repeated under the lock so that two threads which both saw
                // null create only one instance.
                if (instance == null) {
                    instance = new RetrofitProvider();
                }
            }
        }
        return instance;
    }
    /**
     * @param hostUrl api host
     */
    private Retrofit buildRetrofit(String hostUrl, OkHttpClient client){
        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit's baseUrl rejects a null or unparseable host by throwing, so a bad host fails
        // here rather than at request time.
        builder.baseUrl(hostUrl);
        builder.client(client);
        RetrofitConfig config = null;
        if(NetConfigProvider.getConfig() != null){
            config = NetConfigProvider.getConfig().getRetrofitConfig();
        }
        if (config != null) {
            //添加客户端附加ConverterFactory
            if(config.getConverterFactories() != null) {
                // Retrofit asks converter factories in the order they were added, so configured
                // factories are tried before the Gson converter.
                for (Converter.Factory factory : config.getConverterFactories()){
                    builder.addConverterFactory(factory);
                }
            }

            //添加客户端附加CallAdapterFactory
            if(config.getCallAdapterFactories() != null) {
                for(CallAdapter.Factory factory : config.getCallAdapterFactories()) {
                    builder.addCallAdapterFactory(factory);
                }
            }
            //设置回调Executor
            if(config.getCallbackExecutor() != null) {
                builder.callbackExecutor(config.getCallbackExecutor());
            }
        }
        //添加自定义网络转换器
        builder.addConverterFactory(CloudGsonConverterFactory.create());
        return builder.build();
    }

    public Retrofit getRetrofit(String host){
        return createDefaultRetrofit(host);
    }
}
