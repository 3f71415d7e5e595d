/*
 * Base transaction that runs one request described by a subclass's RequestConfig and reports the
 * outcome to the transaction listener. onTask may first read a cached response and report it as a
 * local success. It then runs the network request when the app context is available, and
 * dealThrowable turns any throwable into an error response DTO. notifyResult sends success to
 * notifySuccess and failure to notifyErrorRsp. The request helpers at the end call the engine
 * directly for subclasses.
 */
package com.jalrovik.network;

import com.jalrovik.network.response.ErrorResp;
import com.jalrovik.network.response.NetResponseInterface;
import com.nearme.common.util.AppContextUtil;
import com.nearme.network.internal.NetWorkError;
import com.nearme.transaction.BaseTransaction;
import com.nearme.transaction.TransactionListener;

import app.network.NetworkEngine;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import listener.ResponseErrorListener;
import request.RequestConfig;
import service.ServiceManager;

/**
 * <br> 网络请求类
 *
 */
public abstract class BaseNetTransaction<T> extends BaseTransaction<T> {

    public static final int CODE_ACCOUNT_LOGIN_CANCEL = 99990;

    private final static String TAG = "BaseNetTransaction";
    protected static final String KEY_ACCOUNT_AUTH_FAIL = "9001005";
    protected static final String KEY_ACCOUNT_AUTH_FAIL_2 = "0999101";

    private static final int SUCCESS_LOCAL = 2;

    /**
     * Maps a response code, as text, to a string resource id whose text becomes the error message
     * in dealThrowable; codes not in the map leave msg unset.
     */
    public static HashMap<String, Integer> netWorkErrMsgMap = new HashMap<String, Integer>();

    /**
     * 最大允许自动重新登陆的次数
     */
    public static final int MAX_LOGIN_RETRY_COUNT = 1;
    /**
     * 当前已经自动重新登陆的次数
     */
    public int curLoginRetryCount = 0;


    private BaseNetTransaction() {
    }

    public BaseNetTransaction(int transactionId, Priority priority) {
        super(transactionId, priority);
    }

    // 网络框架请求
    protected NetworkEngine getNetRequestEngine() {
        return (NetworkEngine) ServiceManager.getInstance(AppContextUtil.getContext())
                .getService("netengine");
    }

    public abstract RequestConfig getRequest();

    @Override
    protected T onTask() {

        // A null request sends no notification, because notifyResult does nothing for null, and
        // the method returns null.
        RequestConfig request = getRequest();
        Object data = null;
        if (request == null) {
            // 请求为空时直接返回
            notifyResult(null);
            return null;
        }

        NetResponseInterface result = null;

        try {
            //是否需要本地Cache
            int cacheType = request.getCacheType();
            // cacheType 0 skips the cache. When the cache has a result, 2 returns the cached data
            // with no network call, and any other nonzero value reports it and still goes to the
            // network.
            boolean needCache = cacheType != 0;
            if (needCache) {
                // 如果需要本地缓存...的话,先请求本地缓存

                // 从cache获取数据，失败时忽略
                try {
                    result = getNetRequestEngine().requestWithTag(null, request, null);
                } catch (Throwable ignored) {
                }
                if (result != null) {
                    notifyResult(result, true);
                    if (cacheType == 2) {
                        return (T) result.getData();
                    }
                    // Cleared so that a network step that throws is turned into an error response
                    // instead of re-reporting the cached result.
                    result = null;
                }
            }
            //是否网络请求, 如果AppContextUtil可用, 则进行网络请求
            if (AppContextUtil.isAvailable()) {
                result = getNetRequestEngine().executeTagged(null, request, null);
                data = result.getData();
            }
        } catch (Throwable error) {
            // A NetWorkError, or any other throwable when there is no result, is turned into an
            // error response. data stays null either way.
            result = dealThrowable(result, request, error);
        }

        notifyResult(result);

        return (T) data;
    }

    private NetResponseInterface dealThrowable(NetResponseInterface result, RequestConfig request, Throwable error) {
        // A non-NetWorkError with a result already set keeps that result unchanged. Otherwise the
        // code is the response code as text: a response code of 500 gives "500".
        if (error instanceof NetWorkError || result == null) {
            NetWorkError netWorkError = error instanceof NetWorkError ? (NetWorkError) error : new NetWorkError(error, null);
            ErrorResp errorRsp = new ErrorResp();
            errorRsp.code = netWorkError.getResponseCode() + "";
            if (netWorkErrMsgMap.containsKey(errorRsp.code)) {
                errorRsp.msg = AppContextUtil.getContext().getString(netWorkErrMsgMap.get(errorRsp.code));
            }
            try {
                // 构造一个空返回
                result = (NetResponseInterface) request.getResultDtoClass().newInstance();
                result.setErrorResp(errorRsp);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    protected void notifyResult(NetResponseInterface result) {
        notifyResult(result, false);
    }

    protected void notifyResult(NetResponseInterface result, boolean isLocal) {
        if (result != null) {
            if (result.isSuccess()) {
                // Cached successes pass 2 as the second argument, network successes pass 1.
                notifySuccess(result.getData(), isLocal ? SUCCESS_LOCAL : 1);
            } else {
                notifyResponseFail(result);
            }
        }
    }

    private void notifyResponseFail(NetResponseInterface result) {
        ErrorResp errorRsp = result.getErrorResp();
        RequestConfig request = getRequest();
        if (request != null) {
            request.getUrl();
        }
        notifyErrorRsp(errorRsp);
    }

    protected void notifyErrorRsp(ErrorResp errorRsp) {

        WeakReference<TransactionListener<T>> weakRef = getWeakRefListener();

        // Missing, collected or non-ResponseErrorListener listeners get notifyFailed with the code
        // parsed to an int, or 0 when it is not numeric. A ResponseErrorListener gets the whole
        // ErrorResp unless the transaction was cancelled.
        if (weakRef == null || weakRef.get() == null || !(weakRef.get() instanceof ResponseErrorListener)) {
            int code = 0;
            try {
                code = Integer.parseInt(errorRsp.code);
            } catch (Exception e) {
            }

            notifyFailed(code, errorRsp.msg);
        } else if (!isCancel()) {
            ResponseErrorListener<T> netListener = (ResponseErrorListener<T>) weakRef.get();
            if (netListener != null) {
                netListener.onErrorResponse(getType(), getId(), errorRsp);
            }
        }
    }

    protected <E> E request(RequestConfig request) throws NetWorkError {
        return request(request, null);
    }


    /**
     * Runs on the calling thread, throws NetWorkError on failure and notifies no listener; the
     * result is cast to whatever type E the caller expects.
     */
    protected <E> E request(RequestConfig request, HashMap<String, String> header) throws NetWorkError {
        return getNetRequestEngine().executeTagged(null, request, header);
    }

}
