/*
 * Builds protobuf request headers and sends the KMS client's calls for certificates, server time,
 * KMS tickets and service tickets. Apart from getKmsCerts, each call sends a header, an encrypted
 * body and a signature. Each sender first checks network availability and returns an error
 * response from its Api object instead of throwing. It then serializes the request message to JSON
 * and encrypts it with one of three keys: caller-supplied keys, the white-box key in the
 * ConnProfile, or a fresh random session key wrapped with a KMS certificate. It signs the header
 * JSON followed by the encrypted-data JSON and passes the HTTP result to TortetroResponseHandler.
 * The header builders share the HeaderLifetimeManager singleton, which gives each header's expiry
 * offset.
 */
package com.heytap.omas.omkms.feature;

import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonSyntaxException;
import com.heytap.omas.core.keytable.WbKeyTableManager;
import com.heytap.omas.omkms.data.AppKeyConfig;
import com.heytap.omas.omkms.data.ConnProfile;
import com.heytap.omas.omkms.data.HeaderInfo;
import com.heytap.omas.omkms.data.WbKeyTableInfo;
import com.heytap.omas.omkms.exception.AuthenticationException;
import com.heytap.omas.omkms.exception.NetIOException;
import com.heytap.omas.omkms.network.HttpClient;
import com.heytap.omas.omkms.network.request.BaseOmkmsRequest;
import com.heytap.omas.omkms.network.response.BaseOmkmsResponse;
import com.heytap.omas.proto.Omkms3.CMSEncryptedData;
import com.heytap.omas.proto.Omkms3.CMSSignedData;
import com.heytap.omas.proto.Omkms3.Header;
import com.heytap.omas.proto.Omkms3.KeyStats;
import com.heytap.omas.proto.Omkms3.ReqGetKMSSystemTime;
import com.heytap.omas.proto.Omkms3.ReqGetKMSTicket;
import com.heytap.omas.proto.Omkms3.ReqGetKmsCerts;
import com.heytap.omas.proto.Omkms3.ReqGetServiceTicket;
import com.heytap.omas.proto.Omkms3.UAKIndex;
import com.heytap.omas.proto.Omkms3.WBKeyIndex;

import app.util.ByteArrayUtils;
import app.util.ByteConversionUtils;
import util.CryptoUtil;
import util.HeaderLifetimeManager;
import util.IdUtils;
import app.util.JsonUtils;
import app.util.Logger2;
import util.NetworkUtils;
import app.util.TimeUtils;

import app.tortetro.TortetroResponseHandler;

import crypto.CryptoProvider;
import crypto.SignatureVerifier;

import api.GetKmsCertsApi;
import api.GetKmsSystemTimeApi;
import api.GetKmsTicketApi;
import api.GetServiceTicketApi;

import response.KmsCertsResponse;
import response.KmsSystemTimeResponse;
import response.KmsTicketResponse;
import response.ServiceTicketResponse;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import okhttp3.z_2;

/**
 * Stateless apart from one static string; every member is static and each call builds its own
 * header, keys and request.
 */
public class NetApiHelper {
    /**
     * Key-type string placed in certificate HeaderInfo objects; only buildCertificateHeader reads
     * it.
     */
    private static String certificateType = "Certificate";

    static {
        // Touches the lifetime singleton when the class loads, so it already exists before any
        // header builder or sender asks it for a lifetime.
        HeaderLifetimeManager.getInstance();
    }

    /**
     * Computes the expiry as the current seconds plus ttl inside HeaderInfo, but the returned
     * Header copies only the version and nonce from it, plus a fresh request id. The key type and
     * timestamp stay in HeaderInfo, so the sent header carries neither.
     */
    public static Header buildCertificateHeader(long ttl) {
        HeaderInfo headerInfo = HeaderInfo.newBuilder().requestId(IdUtils.generateId()).timestamp(TimeUtils.currentTimeSeconds() + ttl).keyType(certificateType).nonce(IdUtils.generateId()).build();
        Header header = Header.newBuilder().setRequestId(IdUtils.generateId()).setVersion(headerInfo.getVersion()).setNonce(headerInfo.getNonce()).build();
        header.toString();
        return header;
    }

    /**
     * Sets the header timestamp to the expiry time, now plus the context's header lifetime. For
     * example, now 1,000,000 and lifetime 300 give 1,000,300. Key type is "SessionKey", the
     * UAKIndex names the app, and the ticket field carries the session ticket. A new nonce is
     * generated on every call.
     */
    public static Header buildSessionHeader(Context context, ConnProfile connProfile, String sessionTicket) {
        long headerLifetime = HeaderLifetimeManager.getInstance().getHeaderLifetime(context);
        long expiredTimeSeconds = TimeUtils.currentTimeSeconds() + headerLifetime;
        HeaderInfo headerInfo = HeaderInfo.newBuilder().requestId(IdUtils.generateId()).keyType("SessionKey").timestamp(expiredTimeSeconds).nonce(IdUtils.generateId()).build();
        UAKIndex uakIndex = UAKIndex.newBuilder().setAppName(new String(connProfile.getAppKeyConfig().getAppName())).build();
        Header header = Header.newBuilder().setRequestId(headerInfo.getRequestId()).setVersion(headerInfo.getVersion()).setEncType(headerInfo.getEncType()).setSigType(headerInfo.getSigType()).setKeyType(headerInfo.getKeyType()).setTimestamp(headerInfo.getTimestamp()).setNonce(headerInfo.getNonce()).setUakIndex(uakIndex).setTicket(sessionTicket).build();
        header.toString();
        return header;
    }

    /**
     * Same as buildSessionHeader except that the caller supplies the nonce and the ticket field
     * carries the service ticket. Two headers built with the same nonce therefore share it.
     */
    public static Header buildSessionTicketHeader(Context context, ConnProfile connProfile, String serviceTicket, String nonce) {
        long headerLifetime = HeaderLifetimeManager.getInstance().getHeaderLifetime(context);
        long expiredTimeSeconds = TimeUtils.currentTimeSeconds() + headerLifetime;
        HeaderInfo headerInfo = HeaderInfo.newBuilder().requestId(IdUtils.generateId()).keyType("SessionKey").timestamp(expiredTimeSeconds).nonce(nonce).build();
        UAKIndex uakIndex = UAKIndex.newBuilder().setAppName(new String(connProfile.getAppKeyConfig().getAppName())).build();
        Header header = Header.newBuilder().setRequestId(headerInfo.getRequestId()).setVersion(headerInfo.getVersion()).setEncType(headerInfo.getEncType()).setSigType(headerInfo.getSigType()).setKeyType(headerInfo.getKeyType()).setTimestamp(headerInfo.getTimestamp()).setNonce(headerInfo.getNonce()).setUakIndex(uakIndex).setTicket(serviceTicket).build();
        header.toString();
        return header;
    }

    /**
     * The WBKeyIndex identifies the white-box key by app name, white-box id, version and key id,
     * all read from the app key config. With ttl 0 the timestamp is simply the current time in
     * seconds.
     */
    public static Header buildWbKeyHeader(ConnProfile connProfile, long ttl) {
        HeaderInfo headerInfo = HeaderInfo.newBuilder().requestId(IdUtils.generateId()).keyType("WB").timestamp(TimeUtils.currentTimeSeconds() + ttl).nonce(IdUtils.generateId()).build();
        WBKeyIndex wbKeyIndex = WBKeyIndex.newBuilder().setAppName(new String(connProfile.getAppKeyConfig().getAppName())).setWbId(new String(connProfile.getAppKeyConfig().getWbId())).setWbVersion(connProfile.getAppKeyConfig().getWbVersion()).setKeyId(new String(connProfile.getAppKeyConfig().getWbKeyId())).build();
        // The header's request id is a new id, not the one held in headerInfo, so the two differ.
        Header header = Header.newBuilder().setRequestId(IdUtils.generateId()).setVersion(headerInfo.getVersion()).setEncType(headerInfo.getEncType()).setSigType(headerInfo.getSigType()).setKeyType(headerInfo.getKeyType()).setTimestamp(headerInfo.getTimestamp()).setNonce(headerInfo.getNonce()).setWbKeyIndex(wbKeyIndex).build();
        header.toString();
        return header;
    }

    // The one-time key travels Base64-encoded in the header's ticket field.
    public static Header buildOtkHeader(AppKeyConfig appKey, long ttl, byte[] otk) {
        HeaderInfo headerInfo = HeaderInfo.newBuilder().requestId(IdUtils.generateId()).keyType("OTK").timestamp(TimeUtils.currentTimeSeconds() + ttl).nonce(IdUtils.generateId()).build();
        // The app name goes into the username field. Flag 2 is Android's Base64.NO_WRAP, so the
        // encoded key has no line breaks inside the ticket string.
        Header header = Header.newBuilder().setRequestId(IdUtils.generateId()).setVersion(headerInfo.getVersion()).setEncType(headerInfo.getEncType()).setSigType(headerInfo.getSigType()).setKeyType(headerInfo.getKeyType()).setUsername(new String(appKey.getAppName())).setTimestamp(headerInfo.getTimestamp()).setNonce(headerInfo.getNonce()).setTicket(Base64.encodeToString(otk, 2)).build();
        header.toString();
        return header;
    }

    /**
     * Sends the request JSON unencrypted in the encryptedData field with no signature, because no
     * key exists yet at this stage. A null context, profile or app key config raises
     * IllegalAccessError, which is an Error rather than an Exception.
     */
    public static KmsCertsResponse getKmsCerts(Context context, ConnProfile connProfile) throws AuthenticationException, NetIOException {
        if (context == null || connProfile == null || connProfile.getAppKeyConfig() == null) {
            throw new IllegalAccessError("getKmsCerts: Parameters invalid.");
        }
        GetKmsCertsApi urlRequest = new GetKmsCertsApi();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // With no network, returns a 1006 response built locally with null fields; nothing is
            // sent.
            return (KmsCertsResponse) urlRequest.createResponse(1006, null, null);
        }
        ReqGetKmsCerts reqGetKMSCert = ReqGetKmsCerts.newBuilder().setAppName(new String(connProfile.getAppKeyConfig().getAppName())).setDeviceId(new String(connProfile.getAppKeyConfig().getDeviceId())).build();
        // The certificate header gets the context's header lifetime as its ttl. The signed-data
        // slot is null.
        BaseOmkmsRequest request = urlRequest.createRequest(buildCertificateHeader(HeaderLifetimeManager.getInstance().getHeaderLifetime(context)), CMSEncryptedData.newBuilder().setEncryptedData(JsonUtils.toJson(reqGetKMSCert, ReqGetKmsCerts.class)).build(), null, connProfile.getAppKeyConfig().getEnvConfig());
        // Both keys passed to the handler are null because this exchange uses none.
        BaseOmkmsResponse response = TortetroResponseHandler.handleResponse(context, connProfile, HttpClient.netCall(context, request), urlRequest, request, (byte[]) null, (byte[]) null);
        Logger2.g("NetApiHelper", "getKmsCerts: code:" + response.getCode());
        return (KmsCertsResponse) response;
    }

    /**
     * Requests a service ticket under the given ticket, encrypting with encryptKey and signing
     * with signKey. The body also reports white-box key usage counts taken from the local key
     * table. Unlike most other senders here, this method has no argument check, so a null profile
     * fails with NullPointerException.
     */
    public static ServiceTicketResponse getServiceTicket(Context context, String ticket, ConnProfile connProfile, byte[] encryptKey, byte[] signKey) throws AuthenticationException, NetIOException {
        GetServiceTicketApi urlRequest = new GetServiceTicketApi();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return (ServiceTicketResponse) urlRequest.createResponse(1006, null, null);
        }
        Header header = buildSessionHeader(context, connProfile, ticket);
        WbKeyTableInfo wbKeyTableInfo = WbKeyTableManager.getInstance().getWbKeyTableInfo(context, connProfile.getAppKeyConfig());
        List<KeyStats> keyStatsList;
        ReqGetServiceTicket reqGetServiceTicket;
        // Sends every stored KeyStats entry when table info and its status list both exist; a
        // non-null empty list sends none. Otherwise it falls back to one KeyStats built from the
        // config with encrypt and decrypt counts of zero.
        if (wbKeyTableInfo != null && (keyStatsList = wbKeyTableInfo.getKeyStatus(context, connProfile.getAppKeyConfig())) != null) {
            for (KeyStats keyStats : keyStatsList) {
                keyStats.toString();
            }
            reqGetServiceTicket = ReqGetServiceTicket.newBuilder().setAppName(new String(connProfile.getAppKeyConfig().getAppName())).setDeviceId(new String(connProfile.getAppKeyConfig().getDeviceId())).addAllKeyStats(keyStatsList).build();
            wbKeyTableInfo.toString();
        } else {
            KeyStats keyStats = KeyStats.newBuilder().setKeyId(new String(connProfile.getAppKeyConfig().getWbKeyId())).setAppName(new String(connProfile.getAppKeyConfig().getAppName())).setWbId(new String(connProfile.getAppKeyConfig().getWbId())).setDecryptCount(0L).setEncryptCount(0L).build();
            reqGetServiceTicket = ReqGetServiceTicket.newBuilder().setAppName(new String(connProfile.getAppKeyConfig().getAppName())).setDeviceId(new String(connProfile.getAppKeyConfig().getDeviceId())).setKeyStats(keyStats).build();
            Logger2.e("NetApiHelper", "getServiceTicket:No keyStatus.");
        }
        // String.getBytes uses the platform default charset, which is UTF-8 on Android, for the
        // JSON body.
        CMSEncryptedData cmsEncryptedData = CryptoProvider.getInstance(connProfile.getAppKeyConfig()).commProtoCmsEncrypt(JsonUtils.toJson(reqGetServiceTicket, ReqGetServiceTicket.class).getBytes(), encryptKey);
        // A failed encryption returns code 1007 before anything is signed or sent.
        if (cmsEncryptedData == null) {
            Logger2.e("NetApiHelper", "getServiceTicket: cmsEncryptData ==null!");
            return (ServiceTicketResponse) urlRequest.createResponse(1007, null, null);
        }
        // The signature covers the header JSON followed by the encrypted-data JSON, in that order.
        // Changing either object after this point would leave the signature not matching the bytes
        // that are sent.
        byte[] concatData = ByteArrayUtils.concatenate(JsonUtils.toJson(header, Header.class).getBytes(), JsonUtils.toJson(cmsEncryptedData, CMSEncryptedData.class).getBytes());
        CMSSignedData cmsSignedData = SignatureVerifier.commProtoCmsSign(concatData, signKey);
        if (cmsSignedData == null) {
            Logger2.e("NetApiHelper", "getServiceTicket: cmsSignedData ==null!");
            return (ServiceTicketResponse) urlRequest.createResponse(1007, null, null);
        }
        BaseOmkmsRequest request = urlRequest.createRequest(header, cmsEncryptedData, cmsSignedData, connProfile.getAppKeyConfig().getEnvConfig());
        Arrays.toString(encryptKey);
        Arrays.toString(signKey);
        // The same encryptKey and signKey used for the request are handed on to the response
        // handler together with the request.
        BaseOmkmsResponse response = TortetroResponseHandler.handleResponse(context, connProfile, HttpClient.netCall(context, request), urlRequest, request, encryptKey, signKey);
        // The key table manager is told about the new ticket only on code 0. Failures leave the
        // table untouched.
        if (response.getCode() == 0) {
            Logger2.g("NetApiHelper", "getServiceTicket: success.");
            WbKeyTableManager.getInstance().onServiceTicketObtained(context, connProfile.getAppKeyConfig());
        }
        return (ServiceTicketResponse) response;
    }

    /**
     * Asks for the KMS server time using the white-box key alone, with no caller keys. The profile
     * must carry a white-box key, a white-box table and an app key config, or
     * IllegalArgumentException is thrown.
     */
    public static KmsSystemTimeResponse getKmsServerSystemTime(Context context, ConnProfile connProfile) throws AuthenticationException, NetIOException {
        if (context == null || connProfile == null || connProfile.getWbKey() == null || connProfile.getWbTable() == null || connProfile.getAppKeyConfig() == null) {
            Logger2.e("NetApiHelper", "getKmsServerSystemTime: parameters invalid.");
            throw new IllegalArgumentException("getKmsServerSystemTime: Parameters invalid.");
        }
        GetKmsSystemTimeApi urlRequest = new GetKmsSystemTimeApi();
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return (KmsSystemTimeResponse) urlRequest.createResponse(1006, null, null);
            }
            // The account string is deviceId/appName. For example, device "d1" and app "a" give
            // "d1/a".
            String account = new String(connProfile.getAppKeyConfig().getDeviceId()) + "/" + new String(connProfile.getAppKeyConfig().getAppName());
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return (KmsSystemTimeResponse) urlRequest.createResponse(1006, null, null);
            }
            ReqGetKMSSystemTime reqGetKMSSystemTime = ReqGetKMSSystemTime.newBuilder().setAccount(account).build();
            // White-box encryption takes the context and the whole profile rather than a raw key.
            CMSEncryptedData cmsEncryptedData = CryptoProvider.getInstance(connProfile.getAppKeyConfig()).commProtoCmsWbEncrypt(context, JsonUtils.toJson(reqGetKMSSystemTime, ReqGetKMSSystemTime.class).getBytes(), connProfile);
            if (cmsEncryptedData == null) {
                Logger2.e("NetApiHelper", "getKmsServerSystemTime: CipherUtil.commProtoCmsEncrypt fail.");
                return (KmsSystemTimeResponse) urlRequest.createResponse(1007, null, null);
            }
            // A ttl of 0 stamps the header with the current time, unlike getKmsTicket, which adds
            // the header lifetime.
            Header wbKeyHeader = buildWbKeyHeader(connProfile, 0);
            // Signs with the white-box key over header JSON plus encrypted-data JSON, the same
            // byte layout as the caller-key senders.
            CMSSignedData cmsWbSigned = SignatureVerifier.commProtoCmsWbSign(connProfile, ByteArrayUtils.concatenate(JsonUtils.toJson(wbKeyHeader, Header.class).getBytes(), JsonUtils.toJson(cmsEncryptedData, CMSEncryptedData.class).getBytes()));
            if (cmsWbSigned == null) {
                Logger2.e("NetApiHelper", "getKmsServerSystemTime: CipherUtil.commProtoCmsWbSign fail.");
                return (KmsSystemTimeResponse) urlRequest.createResponse(1007, null, null);
            }
            BaseOmkmsRequest request = urlRequest.createRequest(wbKeyHeader, cmsEncryptedData, cmsWbSigned, connProfile.getAppKeyConfig().getEnvConfig());
            // Null keys go to the handler, as in the other white-box sender, getKmsTicket.
            return (KmsSystemTimeResponse) TortetroResponseHandler.handleResponse(context, connProfile, HttpClient.netCall(context, request), urlRequest, request, (byte[]) null, (byte[]) null);
        } catch (JsonSyntaxException e) {
            Logger2.e("NetApiHelper", "getKmsServerSystemTime: " + e);
            return (KmsSystemTimeResponse) urlRequest.createResponse(1001, null, null);
        }
    }

    /**
     * Gets the server time without stored keys. A fresh session key encrypts and signs the request
     * and travels to the server wrapped by ECIES under the given certificate. kmsCert must be
     * non-null because its bytes are read directly, and the app key config is read without a null
     * check.
     */
    public static KmsSystemTimeResponse getKmsServerSystemTimeByCert(Context context, ConnProfile connProfile, String kmsCert) throws AuthenticationException, NetIOException {
        if (context == null || connProfile == null) {
            Logger2.e("NetApiHelper", "getKmsServerSystemTimeByCert: parameters invalid.");
            throw new IllegalArgumentException("getKmsServerSystemTimeByCert: Parameters invalid.");
        }
        GetKmsSystemTimeApi urlRequest = new GetKmsSystemTimeApi();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return (KmsSystemTimeResponse) urlRequest.createResponse(1006, null, null);
        }
        String account = new String(connProfile.getAppKeyConfig().getDeviceId()) + "/" + new String(connProfile.getAppKeyConfig().getAppName());
        ReqGetKMSSystemTime reqGetKMSSystemTime = ReqGetKMSSystemTime.newBuilder().setAccount(account).build();
        SecureRandom random = new SecureRandom();
        // 32 random bytes give a 256-bit key. It is made anew for each call and lives only in this
        // method and the handler call.
        byte[] sessionKey = new byte[32];
        random.nextBytes(sessionKey);
        ByteConversionUtils.bytesToHexString(sessionKey);
        // The certificate string's default-charset bytes are passed to the native ECIES routine. A
        // null or empty result returns 1007.
        byte[] otk = CryptoUtil.osecEciesEncryptWithCert(kmsCert.getBytes(), sessionKey);
        if (otk == null || otk.length == 0) {
            Logger2.e("NetApiHelper", "getKmsServerSystemTimeByCert: Native ECIES encrypt by cert fail.");
            return (KmsSystemTimeResponse) urlRequest.createResponse(1007, null, null);
        }
        CMSEncryptedData cmsEncryptedData = CryptoProvider.getInstance(connProfile.getAppKeyConfig()).commProtoCmsEncrypt(JsonUtils.toJson(reqGetKMSSystemTime, ReqGetKMSSystemTime.class).getBytes(), sessionKey);
        if (cmsEncryptedData == null) {
            Logger2.e("NetApiHelper", "getKmsServerSystemTimeByCert: CipherUtil.commProtoCmsEncrypt fail.");
            return (KmsSystemTimeResponse) urlRequest.createResponse(1007, null, null);
        }
        // The wrapped key rides in the OTK header's ticket field, with ttl 0 so the timestamp is
        // now.
        Header header = buildOtkHeader(connProfile.getAppKeyConfig(), 0, otk);
        // Signing with the session key itself means that anyone able to unwrap the OTK can also
        // check the signature.
        CMSSignedData cmsSigned = SignatureVerifier.commProtoCmsSign(ByteArrayUtils.concatenate(JsonUtils.toJson(header, Header.class).getBytes(), JsonUtils.toJson(cmsEncryptedData, CMSEncryptedData.class).getBytes()), sessionKey);
        if (cmsSigned == null) {
            Logger2.e("NetApiHelper", "getKmsServerSystemTimeByCert:  SignatureUtil.commProtoCmsSign fail.");
            return (KmsSystemTimeResponse) urlRequest.createResponse(1007, null, null);
        }
        BaseOmkmsRequest request = urlRequest.createRequest(header, cmsEncryptedData, cmsSigned, connProfile.getAppKeyConfig().getEnvConfig());
        // The same session key is passed as both the encryption key and the signing key for the
        // response.
        BaseOmkmsResponse response = TortetroResponseHandler.handleResponse(context, connProfile, HttpClient.netCall(context, request), urlRequest, request, sessionKey, sessionKey);
        if (response.getCode() != 0) {
            Logger2.e("NetApiHelper", "getKmsServerSystemTimeByCert");
        }
        return (KmsSystemTimeResponse) response;
    }

    /**
     * A variant of getServiceTicket whose body carries only the app name and device id, with no
     * key stats. On success it does not notify the key table manager.
     */
    public static ServiceTicketResponse getServiceTicketByCert(Context context, String ticket, ConnProfile connProfile, byte[] encryptKey, byte[] signKey) throws AuthenticationException, NetIOException {
        GetServiceTicketApi urlRequest = new GetServiceTicketApi();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return (ServiceTicketResponse) urlRequest.createResponse(1006, null, null);
        }
        Header header = buildSessionHeader(context, connProfile, ticket);
        ReqGetServiceTicket reqGetServiceTicket = ReqGetServiceTicket.newBuilder().setAppName(new String(connProfile.getAppKeyConfig().getAppName())).setDeviceId(new String(connProfile.getAppKeyConfig().getDeviceId())).build();
        CMSEncryptedData cmsEncryptedData = CryptoProvider.getInstance(connProfile.getAppKeyConfig()).commProtoCmsEncrypt(JsonUtils.toJson(reqGetServiceTicket, ReqGetServiceTicket.class).getBytes(), encryptKey);
        if (cmsEncryptedData == null) {
            Logger2.e("NetApiHelper", "getServiceTicketByCert: cmsEncryptData ==null!");
            return (ServiceTicketResponse) urlRequest.createResponse(1007, null, null);
        }
        CMSSignedData cmsSignedData = SignatureVerifier.commProtoCmsSign(ByteArrayUtils.concatenate(JsonUtils.toJson(header, Header.class).getBytes(), JsonUtils.toJson(cmsEncryptedData, CMSEncryptedData.class).getBytes()), signKey);
        if (cmsSignedData == null) {
            Logger2.e("NetApiHelper", "getServiceTicketByCert: cmsSignedData ==null!");
            return (ServiceTicketResponse) urlRequest.createResponse(1007, null, null);
        }
        BaseOmkmsRequest request = urlRequest.createRequest(header, cmsEncryptedData, cmsSignedData, connProfile.getAppKeyConfig().getEnvConfig());
        // This is the only sender here that checks the raw HTTP result, returning 1008 when
        // netCall gives null instead of handing null to the handler.
        z_2 httpResponse = HttpClient.netCall(context, request);
        if (httpResponse == null) {
            Logger2.e("NetApiHelper", "getServiceTicketByCert: response ==null!");
            return (ServiceTicketResponse) urlRequest.createResponse(1008, null, null);
        }
        BaseOmkmsResponse response = TortetroResponseHandler.handleResponse(context, connProfile, httpResponse, urlRequest, request, encryptKey, signKey);
        // A nonzero code is only logged; the response is returned either way for the caller to
        // inspect.
        if (response.getCode() != 0) {
            Logger2.e("NetApiHelper", "getServiceTicketByCert: code" + response.getCode());
        }
        return (ServiceTicketResponse) response;
    }

    /**
     * Requests a KMS ticket with the white-box key. Encryption or signing failures return 1005
     * here rather than the 1007 used by the time and service-ticket senders.
     */
    public static KmsTicketResponse getKmsTicket(Context context, ConnProfile connProfile) throws AuthenticationException, NetIOException {
        if (context == null || connProfile == null || connProfile.getAppKeyConfig() == null) {
            throw new IllegalArgumentException("getKmsTicket: Parameters invalid.");
        }
        GetKmsTicketApi urlRequest = new GetKmsTicketApi();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return (KmsTicketResponse) urlRequest.createResponse(1006, null, null);
        }
        String account = new String(connProfile.getAppKeyConfig().getDeviceId()) + "/" + new String(connProfile.getAppKeyConfig().getAppName());
        // The header is built before encryption, and its timestamp is now plus the header
        // lifetime.
        Header header = buildWbKeyHeader(connProfile, HeaderLifetimeManager.getInstance().getHeaderLifetime(context));
        CMSEncryptedData cmsEncryptedData = CryptoProvider.getInstance(connProfile.getAppKeyConfig()).commProtoCmsWbEncrypt(context, JsonUtils.toJson(ReqGetKMSTicket.newBuilder().setAccount(account).build(), ReqGetKMSTicket.class).getBytes(), connProfile);
        if (cmsEncryptedData == null) {
            Logger2.e("NetApiHelper", "getKmsTicket: CipherUtil.commProtoCmsWbEncrypt fail,should not take place always.");
            return (KmsTicketResponse) urlRequest.createResponse(1005, null, null);
        }
        // The header JSON comes first in the signed bytes, matching the layout used by every other
        // sender.
        CMSSignedData cmsSignedData = SignatureVerifier.commProtoCmsWbSign(connProfile, ByteArrayUtils.concatenate(JsonUtils.toJson(header, Header.class).getBytes(), JsonUtils.toJson(cmsEncryptedData, CMSEncryptedData.class).getBytes()));
        if (cmsSignedData == null) {
            Logger2.e("NetApiHelper", "getKmsTicket: SignatureUtil.commProtoCmsWbSign fail,should not take place always.");
            return (KmsTicketResponse) urlRequest.createResponse(1005, null, null);
        }
        BaseOmkmsRequest request = urlRequest.createRequest(header, cmsEncryptedData, cmsSignedData, connProfile.getAppKeyConfig().getEnvConfig());
        // Null keys go to the handler because the white-box key lives in the profile, which is
        // also passed.
        BaseOmkmsResponse response = TortetroResponseHandler.handleResponse(context, connProfile, HttpClient.netCall(context, request), urlRequest, request, (byte[]) null, (byte[]) null);
        response.getCode();
        return (KmsTicketResponse) response;
    }

    /**
     * The certificate-based form of getKmsTicket, using a fresh 32-byte session key that is
     * wrapped by ECIES under kmsCert. A null kmsCert throws NullPointerException at the length
     * check, and an empty one returns 1005.
     */
    public static KmsTicketResponse getKmsTicketByCert(Context context, ConnProfile connProfile, String kmsCert) throws AuthenticationException, NetIOException {
        GetKmsTicketApi urlRequest = new GetKmsTicketApi();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return (KmsTicketResponse) urlRequest.createResponse(1006, null, null);
        }
        String account = new String(connProfile.getAppKeyConfig().getDeviceId()) + "/" + new String(connProfile.getAppKeyConfig().getAppName());
        // The lifetime is read before the random key is drawn, and it later becomes the OTK
        // header's ttl.
        long headerTtl = HeaderLifetimeManager.getInstance().getHeaderLifetime(context);
        ReqGetKMSTicket reqGetKMSTicket = ReqGetKMSTicket.newBuilder().setAccount(account).build();
        SecureRandom random = new SecureRandom();
        byte[] sessionKey = new byte[32];
        random.nextBytes(sessionKey);
        // The body is encrypted before the certificate is checked. An empty certificate therefore
        // still costs one encryption and then returns 1005.
        CMSEncryptedData cmsEncryptedData = CryptoProvider.getInstance(connProfile.getAppKeyConfig()).commProtoCmsEncrypt(JsonUtils.toJson(reqGetKMSTicket, ReqGetKMSTicket.class).getBytes(), sessionKey);
        if (cmsEncryptedData == null || kmsCert.length() == 0) {
            Logger2.e("NetApiHelper", "getKmsTicketByCert: CipherUtil.commProtoCmsEncrypt fail,should not take place always.");
            return (KmsTicketResponse) urlRequest.createResponse(1005, null, null);
        }
        // The ECIES wrap of the session key becomes the OTK. A null or empty result returns 1005
        // before any header is built.
        byte[] otk = CryptoUtil.osecEciesEncryptWithCert(kmsCert.getBytes(), sessionKey);
        if (otk == null || otk.length == 0) {
            Logger2.e("NetApiHelper", "getKmsTicketByCert: CryptoUtil.osecEciesEncryptWithCert fail,should not take place always.");
            return (KmsTicketResponse) urlRequest.createResponse(1005, null, null);
        }
        // The OTK header expires after the header lifetime, unlike the time request, which uses
        // ttl 0.
        Header header = buildOtkHeader(connProfile.getAppKeyConfig(), headerTtl, otk);
        CMSSignedData cmsSignedData = SignatureVerifier.commProtoCmsSign(ByteArrayUtils.concatenate(JsonUtils.toJson(header, Header.class).getBytes(), JsonUtils.toJson(cmsEncryptedData, CMSEncryptedData.class).getBytes()), sessionKey);
        if (cmsSignedData == null) {
            Logger2.e("NetApiHelper", "getKmsTicketByCert: SignatureUtil.commProtoCmsSign fail,should not take place always.");
            return (KmsTicketResponse) urlRequest.createResponse(1005, null, null);
        }
        BaseOmkmsRequest request = urlRequest.createRequest(header, cmsEncryptedData, cmsSignedData, connProfile.getAppKeyConfig().getEnvConfig());
        // The session key is passed twice, as both the encryption key and the signing key, so the
        // handler can treat the response with it.
        BaseOmkmsResponse response = TortetroResponseHandler.handleResponse(context, connProfile, HttpClient.netCall(context, request), urlRequest, request, sessionKey, sessionKey);
        Logger2.g("NetApiHelper", "getKmsTicket: code:" + response.getCode());
        return (KmsTicketResponse) response;
    }
}
