/*
 * Supplies a token string to lifecycle-bound callers as Resource values built from AssetsHelper
 * LiveData sources. getTokenAsync picks a source from its source argument and writes the outcome
 * into the single shared tokenLiveData. When the cached text is empty it falls back to startLogin.
 * refreshToken instead reads the asset detail into a fresh LiveData for each call. Every failure
 * carries the same error code and message, and all observers are bound to the caller's
 * LifecycleOwner.
 */
package com.oplus.pay.pp.sdk.ui.observer

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.subscription.AssetsHelper

public class TokenObserver(private val context: Context) : CompatAabLifeLifecycle() {

    /**
     * Shared by every getTokenAsync call and by startLogin, so each call adds another observer
     * writing into this one object, and callers see whichever result was set last.
     */
    private val tokenLiveData: MediatorLiveData<Resource<String>> = MediatorLiveData()

    /**
     * Assigns value directly, which LiveData allows only on the main thread; every caller here
     * runs inside a LiveData observer, and LiveData dispatches those on the main thread.
     */
    private fun setTokenValue(token: Resource<String>) {
        tokenLiveData.value = token
    }

    private fun startLogin(lifecycle: LifecycleOwner) {
        PayLogUtil.logInfoWithTag(
            "TokenObserver",
            "TokenObserver login - starting login process"
        )
        AssetsHelper.getAssetsSummary(context).observe(
            lifecycle,
            { assetsSummary: Resource<String>? ->
                PayLogUtil.logDebugWithTag(
                    "TokenObserver",
                    "Login result received, status: " + assetsSummary?.status
                )
                // Success is passed on even when data is null or empty, unlike the source "20200"
                // branch of getTokenAsync, which checks for an empty token. Any status other than
                // SUCCESS or ERROR sets nothing, so tokenLiveData keeps its previous value.
                if (Status.SUCCESS == (assetsSummary?.status)) {
                    val tokenResponse: String? = assetsSummary.data
                    PayLogUtil.logInfoWithTag(
                        "TokenObserver",
                        "TokenObserver login SUCCESS - token obtained from login"
                    )
                    setTokenValue(
                        Resource.success(tokenResponse)
                    )
                } else if (assetsSummary == null || (Status.ERROR == assetsSummary.status)) {
                    PayLogUtil.logInfoWithTag(
                        "TokenObserver",
                        "TokenObserver login FAILED - login cancelled or error"
                    )
                    setTokenValue(
                        Resource.errorWithCode(
                            "302001001",
                            "登录取消"
                        )
                    )
                }
            })
    }

    /**
     * Unlike getTokenAsync, this returns a new LiveData per call and leaves tokenLiveData
     * untouched. Every emission that is not SUCCESS is turned into the error result, not only
     * ERROR.
     */
    public fun refreshToken(owner: LifecycleOwner): MutableLiveData<Resource<String>> {
        val tokenResult: MutableLiveData<Resource<String>> = MutableLiveData<Resource<String>>()

        AssetsHelper.getAssetsDetail(context).observe(
            owner,
            { assetsSummary: Resource<String> ->
                if (Status.SUCCESS == assetsSummary.status) {
                    val tokenResponse = assetsSummary.data
                    PayLogUtil.logInfoWithTag(
                        "TokenObserver",
                        "TokenObserver login SUCCESS - token obtained from login"
                    )
                    tokenResult.value = Resource.success(
                        tokenResponse
                    )
                } else {
                    PayLogUtil.logInfoWithTag(
                        "TokenObserver",
                        "TokenObserver login FAILED - login cancelled or error"
                    )
                    tokenResult.value = Resource.errorWithCode(
                        "302001001",
                        "登录取消"
                    )
                }
            })

        return tokenResult
    }

    public fun getTokenAsync(owner: LifecycleOwner, source: String?): MediatorLiveData<Resource<String>> {
        PayLogUtil.logInfoWithTag(
            "TokenObserver",
            "TokenObserver onCreate - getting token asynchronously"
        )

        // On this branch a null emission or any status other than SUCCESS sets the error at once,
        // and a later SUCCESS emission can still replace it.
        if (source == "20200") {
            AssetsHelper.getAssetsSummary(context).observe(
                owner,
                { assetsSummary: Resource<String>? ->
                    if (Status.SUCCESS == (assetsSummary?.status)) {
                        PayLogUtil.logInfoWithTag(
                            "TokenObserver",
                            "TokenObserver SUCCESS - token obtained from cache"
                        )

                        // 此处不登录，直接判断是否有 token，若无 token 则直接返回错误
                        if (!TextUtils.isEmpty((assetsSummary.data))) {
                            setTokenValue(Resource.success((assetsSummary.data)))
                        } else {
                            setTokenValue(
                                Resource.errorWithCode(
                                    "302001001",
                                    "登录取消"
                                )
                            )
                        }
                    } else { // 无 token 直接返回错误
                        setTokenValue(
                            Resource.errorWithCode(
                                "302001001",
                                "登录取消"
                            )
                        )
                    }
                })
        } else {
            // Any other source, null included, reads the cached token text. Null or empty text
            // starts startLogin, which adds another observer on the same owner, so each further
            // empty emission starts yet another one.
            AssetsHelper.getAssetsText(context).observe(
                owner,
                { token: String? ->
                    PayLogUtil.logDebugWithTag(
                        "TokenObserver",
                        "Token async result received, isEmpty: " + TextUtils.isEmpty(token)
                    )
                    if (!TextUtils.isEmpty(token)) {
                        PayLogUtil.logInfoWithTag(
                            "TokenObserver",
                            "TokenObserver SUCCESS - token obtained from cache"
                        )
                        setTokenValue(Resource.success(token))
                    } else {
                        PayLogUtil.logInfoWithTag(
                            "TokenObserver",
                            "Token not available, starting login process"
                        )
                        startLogin(owner)
                    }
                })
        }

        // The same instance is returned whichever branch ran, and it may still hold no value,
        // because values are only set later from the observers.
        return tokenLiveData
    }
}
