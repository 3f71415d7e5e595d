/*
 * Answers an account request from a web page by watching a subclass-supplied account source and
 * replying once per emitted result. The handle method gets the source, reads the host's security
 * level, and attaches an observer tied to the request's lifecycle. Each emission is posted through
 * the threading helper, where a successful result is turned into JSON filtered by that level and a
 * failed or empty one is reported as failure.
 */
package com.oplus.web.container.jsbridge.account;

import android.content.Context;
import android.util.ArrayMap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;

import com.oplus.web.container.comunication.common.exception.NotImplementException;
import com.oplus.web.container.comunication.jsapi.AbstractJsApi;
import com.oplus.web.container.jsbridge.account.model.AccountInfo;
import com.oplus.web.container.safe.model.HostSecurityLevel;

import java.util.HashMap;
import java.util.Map;

import jsbridge.JsApiCallback;
import jsbridge.JsApiParams;
import jsbridge.JsApiRequest;

import logformat.Fido2Log;

import logging.LogPrinter;

import org.json.JSONObject;

import account.AccountQueryResult;

import threading.ThreadHelper;

/**
 * Base Executor for account api.
 */
public abstract class BaseAccountExecutor extends AbstractJsApi {

    public BaseAccountExecutor() {
        super("account", "refreshToken");
    }

    @Override
    public boolean handle(JsApiRequest request, JsApiParams params,
            JsApiCallback callback) throws NotImplementException {
        // A null source means the subclass offers no account data, so the request is rejected with
        // an exception instead of being answered.
        LiveData<AccountQueryResult<AccountInfo>> accountData = getAccountData(request.getActivity());
        if (accountData == null) {
            throw new NotImplementException("RefreshTokenInterceptor not impl");
        }

        final HostSecurityLevel level = getSecurityLevel(request);
        // The observer is attached only when the request itself is a lifecycle owner; otherwise
        // nothing is attached here and no reply is sent from this method, though true is still
        // returned.
        if (request instanceof LifecycleOwner) {
            // The level is captured once per request, so later emissions keep filtering by the
            // level read here.
            accountData.observe((LifecycleOwner) request, accountQueryResult -> scheduleResponse(level, callback, accountQueryResult));
        }
        return true;
    }

    // exposes only the fields allowed by the host's security level.
    protected JSONObject buildAccountJson(AccountInfo accountInfo, HostSecurityLevel level) {
        String token = accountInfo.secondaryToken;
        String ssoid = accountInfo.ssoid;
        Map<String, Object> accountMap = new ArrayMap<>();
        accountMap.put("token", token);
        accountMap.put("ssoid", ssoid);
        accountMap.put("classifyByAge", accountInfo.classifyByAge);

        Map<String, Object> userInfo = new ArrayMap<>();
        userInfo.put("accountName", accountInfo.accountName);
        userInfo.put("country", accountInfo.country);
        userInfo.put("avatarUrl", accountInfo.avatarUrl);
        userInfo.put("boundPhone", accountInfo.boundPhone);
        userInfo.put("boundEmail", accountInfo.boundEmail);

        Map<String, Object> deviceInfo = new ArrayMap<>();
        deviceInfo.put("deviceId", accountInfo.deviceId);
        // The login flag is sent as the text "true" or "false", not as a JSON boolean.
        deviceInfo.put("isLogin", accountInfo.isLogin ? "true" : "false");

        // The three groups hold 3, 5 and 2 keys, so HIGH yields 10 entries, MEDIUM 7 (no token,
        // ssoid or age class), and LOW, NONE or any other level only the 2 device entries.
        Map<String, Object> finalResponseMap = new HashMap<>(8);
        switch (level) {
            case HIGH:
                finalResponseMap.putAll(accountMap);
                finalResponseMap.putAll(userInfo);
                finalResponseMap.putAll(deviceInfo);
                break;
            case MEDIUM:
                finalResponseMap.putAll(userInfo);
                finalResponseMap.putAll(deviceInfo);
                break;
            case LOW:
            case NONE:
            default:
                finalResponseMap.putAll(deviceInfo);
                break;
        }

        return new JSONObject(finalResponseMap);
    }

    private void scheduleResponse(HostSecurityLevel level, JsApiCallback callback, AccountQueryResult accountQueryResult) {
        ThreadHelper.post(() -> {
            respondWithAccount(accountQueryResult, level, callback);
        });
    }

    private void respondWithAccount(AccountQueryResult accountQueryResult, HostSecurityLevel level, JsApiCallback callback) {
        // A result counts as success only when its flag is set and it carries data; either check
        // failing sends a failure reply with no payload.
        if (accountQueryResult.success && accountQueryResult.data != null) {
            JSONObject result = buildAccountJson((AccountInfo) accountQueryResult.data, level);
            LogPrinter.print(Fido2Log.format("success"));
            invokeSuccess(callback, result);
        } else {
            LogPrinter.print(Fido2Log.format("failed"));
            invokeFailure(callback);
        }
    }

    /**
     * Returning null here makes handle throw, so subclasses that support accounts must return a
     * live source.
     */
    public abstract LiveData<AccountQueryResult<AccountInfo>> getAccountData(Context activity);
}
