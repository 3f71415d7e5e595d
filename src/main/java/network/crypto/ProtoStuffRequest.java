/*
 * Request that asks for protostuff and turns a 200 response into an instance of the set response
 * class. It decrypts the body first when a cache key is set and the response has an
 * X-Session-Ticket header. setResponseClass must be called before parsing, because it supplies
 * both the class and the object given to the deserializer.
 */
package network.crypto;

import android.text.TextUtils;

import com.nearme.network.exception.AesCipherException;
import com.nearme.network.internal.NetworkResponse;

import app.network.NetworkConfig;

import network.request.BaseRequest;

import network.support.EncryptionReporter;
import network.support.HeaderUtils2;

public class ProtoStuffRequest<T> extends BaseRequest<T> {

    private Class<T> responseClass;
    private T responseObject;
    private String cacheKey; // 如果有，说明要加解密

    public ProtoStuffRequest(String url){
        super(url);
        addProtoHeaders();
    }

    public ProtoStuffRequest(int method, String url){
        super(method, url);
        addProtoHeaders();
    }

    public void addProtoHeaders(){
        addHeader("Accept", "application/x-protostuff; charset=UTF-8");
    }

    public void setResponseClass(Class<T> clazz){
        this.responseClass = clazz;
        try {
            // Requires an accessible no-arg constructor. The object is created once here and
            // passed to the deserializer on every parse.
            responseObject = clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalAccessError("clazz new instance error , may be not found the default construct method: " + e.getMessage());
        }
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    @Override
    public T parseNetworkResponse(NetworkResponse response) {
        // A null response or any non-200 status returns null without throwing.
        if (response == null || response.statusCode != 200) {
            return null;
        }
        try {
            byte[] originalData = response.getData();
            String sessionTicket = HeaderUtils2.getHeader(response, "X-Session-Ticket");
            byte[] backProcessedData = originalData;
            // Both the local cache key and the session ticket are needed. If either is missing,
            // the raw bytes are deserialized as they are.
            if (!TextUtils.isEmpty(cacheKey) && !TextUtils.isEmpty(sessionTicket)){
                //服务端做成了加密 => 那么下面我们就要做解密
                if (response.headers.containsKey("X-Cache-Key")){
                    //注意,这个是服务端返回的新的cacheKey
                    String respCacheKey = response.headers.get("X-Cache-Key");
                    // A key sent by the server takes precedence over the locally set one.
                    backProcessedData = NetworkConfig.getCipher().decrypt(originalData, respCacheKey);
                }else {
                    backProcessedData = NetworkConfig.getCipher().decrypt(originalData, cacheKey);
                    // Writing the local key back means later readers of this response find
                    // X-Cache-Key whichever branch ran.
                    response.headers.put("X-Cache-Key", cacheKey);
                }
                EncryptionReporter.report(getUrl(), "decrypt", true, "", "first");
            }
            return NetworkConfig.getSerializer().deserialize(backProcessedData, responseClass, responseObject);
        } catch (NullPointerException e) {
            // For example, parsing without calling setResponseClass passes a null class and object
            // and lands here.
            throw new NullPointerException("clazz or result may not set , please check it #" + e.getMessage());
        } catch (AesCipherException e){
            // Only a decrypt failure is reported as failed. A successful decrypt is reported
            // above, before deserializing.
            EncryptionReporter.report(getUrl(), "decrypt", false, e.getMessage(), "first");
            throw new IllegalAccessError("decrypt response failed: " + e.getMessage());
        } catch (Exception e) {
            // Any other exception, including deserializer errors, is wrapped with this same
            // constructor-related message, whatever its real cause.
            throw new IllegalAccessError("clazz new instance error , may be not found the default construct method: " + e.getMessage());
        }
    }
}
