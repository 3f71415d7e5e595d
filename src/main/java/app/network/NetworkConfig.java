/*
 * Collects network settings through a Builder and turns them into process-wide static state plus
 * one DefaultHttpEngine. The Builder's constructor requires a context and initialises a
 * CacheStore. build fills in an offline cache when no cache provider or cache engine was given;
 * the private constructor then copies the logger, report interceptor, storage, debug flag,
 * serializer and cipher into statics before creating the engine. Because those fields are static,
 * building a second config replaces what getCipher, getStorage, getSerializer and isDebug return
 * for every earlier instance.
 */
package app.network;

import android.content.Context;

import app.cache3.Cache;
import app.cache3.CacheStore;

import com.nearme.network.exception.AesCipherException;

import java.util.Map;

import netcache.CacheManager;

import netutil.EncryptionReporter;
import netutil.NetLog;

public class NetworkConfig {

    private static boolean debug;
    /**
     * The only per-instance field. It stays null only when the constructor gets a null builder,
     * which build never passes.
     */
    private DefaultHttpEngine engine;
    private static CacheStore storage;
    private static CipherProvider cipher;
    private static Serializer serializer;


    /**
     * Logging sink handed to NetLog when the config is built.
     */
    public interface Logger2 {
        void i(String tag, String str);

        void d(String tag, String str);

        void verbose(String tag, String str, boolean flag);

        void w(String tag, String str);

    }

    /**
     * Encrypts and decrypts bytes with a string key, signalling failure with AesCipherException.
     * It is exposed statically through getCipher.
     */
    public interface CipherProvider {

        byte[] decrypt(byte[] input, String key) throws AesCipherException;

        byte[] encrypt(byte[] input, String key) throws AesCipherException;
    }

    /**
     * Converts objects to bytes and back, with a caller-supplied default for deserialize. It is
     * exposed statically through getSerializer.
     */
    public interface Serializer {

        <T> byte[] serialize(T object);

        <T> T deserialize(byte[] str, Class<T> kClass, T def);
    }

    /**
     * Registered with EncryptionReporter when the config is built.
     */
    public interface ReportInterceptor {


        boolean report(String type, String url, boolean ignoredFilter, Map<String, String> bag);
    }

    /**
     * No setter exists for cacheEngine, so it is either the offline cache made in prepareDefaults
     * or left null when a provider is given.
     */
    public static class Builder {

        Context context;
        Logger2 logger;
        CacheManager cacheEngine;
        boolean debug;

        CacheStore storage;
        CipherProvider cipher;
        Serializer serializer;
        DefaultHttpEngine.CacheProvider provider;
        ReportInterceptor interceptor;

        public NetworkConfig build() throws Exception {
            Builder builder = this.prepareDefaults();
            return new NetworkConfig(builder);
        }

        // without a cache provider or cache engine the offline cache is used
        private Builder prepareDefaults() {
            if (provider == null && cacheEngine == null && cacheEngine == null) {
                cacheEngine = createOfflineCache(storage);
            }
            return this;
        }

        public Builder setCipher(CipherProvider cipher) {
            this.cipher = cipher;
            return this;
        }

        public Builder setLogger(Logger2 logger) {
            this.logger = logger;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setCacheProvider(DefaultHttpEngine.CacheProvider provider) {
            this.provider = provider;
            return this;
        }

        public Builder setSerializer(Serializer serializer) {
            this.serializer = serializer;
            return this;
        }

        public Builder setInterceptor(ReportInterceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        /**
         * Storage is created and initialised here, so it already exists when prepareDefaults needs
         * it for the offline cache.
         */
        public Builder(Context context) throws Exception {
            this.context = context;
            if (context == null) {
                throw new Exception("context cannot be null");
            }
            storage = new CacheStore();
            storage.initial(context);
        }
    }

    /**
     * Wraps the store's "offline" Cache in a CacheManager that forwards each of its three calls
     * unchanged. The Cache is looked up once, when the wrapper is made.
     */
    private static CacheManager createOfflineCache(final CacheStore storage) {

        final Cache oc = storage.getCache("offline");

        return new CacheManager() {

            @Override
            public <K> void putWithPriority(K key, K arg2, int priority) {
                oc.putWithPriority(key, arg2, priority);

            }

            @Override
            public <K, V> V get(K key) {
                return oc.get(key);
            }

            @Override
            public <K, V> void put(K key, V arg2) {
                oc.put(key, arg2);
            }
        };
    }

    public static CipherProvider getCipher() {
        return cipher;
    }

    public static CacheStore getStorage() {
        return storage;
    }

    public static Serializer getSerializer() {
        return serializer;
    }

    public static boolean isDebug() {
        return debug;
    }

    public DefaultHttpEngine getEngine() {
        return engine;
    }

    /**
     * Statics are assigned before the engine is created, so anything the engine's constructor
     * reads through the static getters already sees this builder's values. A provider takes
     * precedence over the cache engine.
     */
    private NetworkConfig(Builder builder) throws Exception {
        if (builder != null) {
            NetLog.setLogger(builder.logger);
            EncryptionReporter.setReportInterceptor(builder.interceptor);
            storage = builder.storage;
            debug = builder.debug;
            serializer = builder.serializer;
            cipher = builder.cipher;
            if (builder.provider != null) {
                engine = new DefaultHttpEngine(builder.context,builder.provider);
            } else {
                engine = new DefaultHttpEngine(builder.context,builder.cacheEngine);
            }
        }
    }

}
