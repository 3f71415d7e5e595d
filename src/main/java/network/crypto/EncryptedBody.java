/*
 * Request body that serializes an object and, when the request config asks for encryption with
 * both a URL and a key, encrypts the bytes. If encryption fails, it refreshes the AES key and
 * retries once. Each attempt is reported, and a second failure throws from the constructor.
 */
package network.crypto;

import android.text.TextUtils;

import app.network.NetworkConfig;

import network.request.RequestBody;

import network.config.RequestConfig;

import network.support.AesKeyManager;
import network.support.EncryptionReporter;

public class EncryptedBody implements RequestBody {
    private byte[] encryptedContent;

    public <T> EncryptedBody(T requestObject) {
        // A null config skips encryption, so the body holds only the serialized bytes.
        this(requestObject, null);
    }

    private void encrypt(String urlString, String cacheKey) {
        try {
            // If this throws, the assignment never happens and the field still holds the
            // serialized bytes, so the retry encrypts the same plaintext.
            encryptedContent = NetworkConfig.getCipher().encrypt(encryptedContent, cacheKey);
            EncryptionReporter.report(urlString, "encrypt", true, "", "first");
        } catch (Exception e) {
            EncryptionReporter.report(urlString, "encrypt", false, e.getMessage(), "first");
            try {
                // The key is refreshed before the second attempt, on the assumption that a stale
                // key caused the first failure.
                AesKeyManager.getInstance().updateAesKey();
                encryptedContent = NetworkConfig.getCipher().encrypt(encryptedContent, cacheKey);
                EncryptionReporter.report(urlString, "encrypt", true, "", "second");
            }catch (Exception e0){
                EncryptionReporter.report(urlString, "encrypt", false, e0.getMessage(), "second");
                // IllegalAccessError is an Error, so callers catching only Exception will not
                // catch it.
                throw new IllegalAccessError("request body encrypt error: " + e0.getMessage());
            }

        }
    }

    @Override
    public byte[] getContent() {
        return encryptedContent;
    }

    public <T> EncryptedBody(T requestObject, RequestConfig requestConfig) {
        encryptedContent = NetworkConfig.getSerializer().serialize(requestObject);
        // All five checks must pass. If the serializer returns null, encryption is skipped and
        // getContent returns null.
        if (encryptedContent != null && requestConfig != null && !TextUtils.isEmpty(requestConfig.getUrl())
                && requestConfig.needEncrypt() && !TextUtils.isEmpty(requestConfig.getEncryptKey())){
            //加密的，这里要加密
            String urlString = requestConfig.getUrl();
            String cacheKey = requestConfig.getEncryptKey();
            encrypt(urlString, cacheKey);
        }
    }

    @Override
    public String getType() {
        // The same content type is returned whether the bytes are encrypted or not.
        return "application/x-protostuff; charset=UTF-8";
    }

}
