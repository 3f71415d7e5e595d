/*
 * Runs a real-name flow in three steps. It submits the name, ID number, token and country code. If
 * that succeeds, it queries the account's real-name status. If the account is marked real-named,
 * it opens account verification. Every stage writes its outcome into the one MediatorLiveData that
 * completeAndVerify returns, so the caller observes a single stream that ends in either an error
 * Resource or the verifier's result. The object also holds analytics upload helpers, a fixed list
 * of real-name error codes and a helper that merges three LiveData streams. Results are pushed
 * with setValue, which LiveData allows only on the main thread.
 */
package com.oplus.pay.assets.usecase

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.subscription.model.request.RealNameRequest
import assets.param.StringRequest
import verify.CompleteAndVerifyResult
import assets2.AssetsRepositoryImpl
import app.analytics.TradeCenterLogEvents
import com.oplus.pay.assets.util.AccountVerifyHelper
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.subscription.model.response.RealNameStatus
import com.platform.usercenter.trace.rumtime.AutoTrace

/** 实名认证工具
 *  - 提交实名信息
 *  - 查询当前账户的实名认证状态
 *  - 已实名时跳转账号核验
 *  - 相关埋点上报
 */
object RealNameUseCase {

    /**
     * 提交实名信息
     *
     * @param realName  真实姓名
     * @param idNo      证件号
     * @param token     token
     * @return Resource<String>
     */
    private fun requestCompleteVerify(
        realName: String,
        idNo: String,
        token: String,
        countryCode: String
    ): LiveData<Resource<String>> {
        // A new repository instance is built on each call, and the caller gets the repository's
        // LiveData back unchanged.
        val request = StringRequest(realName, idNo, token, countryCode)
        return AssetsRepositoryImpl().queryString(request)
    }

    /**
     * 是否是实名错误码
     */
    fun isRealNameErrorCode(code: String): Boolean {
        // Uses an exact string match against a fixed list that is rebuilt on every call, so a code
        // with surrounding whitespace, or an empty code, returns false.
        return listOf(
            "2210000", "2210201", "2210202", "2210203", "2210001", "1012206",
            "1012201", "2010003", "2010016", "2010030", "2010031"
        ).contains(code)
    }

    private fun traceEvent(result: String, token: String) {
        // Receives "success", "cancel" or the server's error message from completeAndVerify,
        // together with the token.
        AutoTrace.get().upload(TradeCenterLogEvents.completeRealNameResultParams(result, token))
    }

    fun traceLaunch() {
        AutoTrace.get().upload(TradeCenterLogEvents.crossBorderDialogViewParams())
    }

    fun traceComplete() {
        AutoTrace.get().upload(TradeCenterLogEvents.crossBorderDialogSetParams())
    }

    /**
     * 上报埋点事件
     */
    fun traceWithToken(pkg: String, acVersion: String, token: String) {
        AutoTrace.get().upload(TradeCenterLogEvents.notSupportAccountFaceParams(pkg, acVersion, token))
    }

    /**
     * 查询实名认证的状态
     *
     * @return Resource<RealNameStatus>
     */
    fun queryRealNameStatus(
        token: String,
        countryCode: String
    ): LiveData<Resource<RealNameStatus>> {
        // Public entry point that passes its arguments straight to requestRealNameStatus;
        // queryRealNameAction also calls it for step two.
        return requestRealNameStatus(token, countryCode)
    }

    /**
     * 请求认证的状态
     *
     * @return Resource<RealNameStatus>
     */
    private fun requestRealNameStatus(
        token: String,
        countryCode: String
    ): LiveData<Resource<RealNameStatus>> {
        val request = RealNameRequest(token, countryCode)
        return AssetsRepositoryImpl().getRealNameStatus(request)
    }

    /**
     * 跳转账号核验页面，并返回核验结果
     */
    private fun realNameVerifyAction(
        activity: FragmentActivity,
        token: String,
        liveResult: MediatorLiveData<Resource<CompleteAndVerifyResult>>
    ) {
        // Passes an empty string and null for the second and fourth arguments. Whatever the
        // callback delivers is wrapped in Resource.success with the last flag set to true, so the
        // caller must read the code inside CompleteAndVerifyResult to tell the verification
        // outcome.
        AccountVerifyHelper.verify(
            activity,
            "",
            token,
            null
        ) { code, msg, ticket ->
            liveResult.setValue(Resource.success(CompleteAndVerifyResult(code, msg, ticket, true)))
        }
    }

    /**
     * 提交实名信息，成功后查询实名状态并核验账号
     *
     * @param activity 跳转页面需要传递 activity
     * @param realName  真实姓名
     * @param idNumber  证件号
     * @param token     token
     * @return Resource<CompleteAndVerifyResult>
     */
    fun completeAndVerify(
        activity: FragmentActivity,
        realName: String,
        idNumber: String,
        token: String,
        countryCode: String
    ): LiveData<Resource<CompleteAndVerifyResult>> {
        // MediatorLiveData observes completeResult only while liveResult itself has an active
        // observer, so the caller has to observe the returned value for the chain to advance.
        val liveResult = MediatorLiveData<Resource<CompleteAndVerifyResult>>()
        val completeResult = requestCompleteVerify(realName, idNumber, token, countryCode)

        // 1、实名认证 complete 接口
        liveResult.addSource(completeResult) { resource: Resource<String>? ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    traceEvent("success", token)
                    // Starts step two. If completeResult emits SUCCESS more than once, each
                    // emission starts another status query and adds another observer.
                    queryRealNameAction(token, countryCode, activity, liveResult)
                }
                Status.ERROR -> {
                    // 没有错误信息时按取消上报
                    traceEvent(
                        if (resource.message.isNullOrEmpty()) "cancel" else resource.message.orEmpty(),
                        token
                    )
                    PayLogUtil.logInfoWithTag(
                        "RealNameUseCase",
                        "completeResult# code:${resource.code} msg:${resource.message}"
                    )
                    // A null code becomes an empty string. For example, a code of null with the
                    // message "timeout" gives errorWithCode("", "timeout").
                    liveResult.setValue(Resource.errorWithCode(resource.code.orEmpty(), resource.message.orEmpty()))
                }
                else -> {
                }
            }
        }
        return liveResult
    }

    /**
     * 查询实名认证状态，已实名时继续核验账号
     *
     * @param token     token
     * @param activity 跳转页面需要传递 activity
     */
    private fun queryRealNameAction(
        token: String,
        countryCode: String,
        activity: FragmentActivity,
        liveResult: MediatorLiveData<Resource<CompleteAndVerifyResult>>
    ) {
        // The query is observed with the activity as LifecycleOwner rather than as a source of
        // liveResult. Updates therefore arrive only while the activity is at least started, and
        // the observer is removed when the activity is destroyed.
        val queryResult = queryRealNameStatus(token, countryCode)
        // 2、查询实名认证状态
        queryResult.observe(activity) { resource: Resource<RealNameStatus>? ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    val realNameStatus =
                        resource.data?.haveRealname == BizResultType.Y.value
                    PayLogUtil.logInfoWithTag("RealNameUseCase", "realNameStatus:$realNameStatus")
                    if (realNameStatus) {
                        realNameVerifyAction(activity, token, liveResult)
                    } else {
                        // A not-real-named account yields an error with an empty message and no
                        // code, which sets it apart from server failures that go through
                        // errorWithCode.
                        liveResult.setValue(Resource.error(""))
                    }
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(
                        "RealNameUseCase",
                        "queryRealNameAction# code:${resource.code} msg:${resource.message}"
                    )
                    liveResult.setValue(
                        Resource.errorWithCode(
                            resource.code.orEmpty(),
                            resource.message.orEmpty()
                        )
                    )
                }
                else -> {
                }
            }
        }
    }

    /**
     * 合并三个 LiveData，三者都拿到非空值后统一下发 Triple
     */
    fun <A, B, C> ViewModel.zipLiveData(
        a: LiveData<A>,
        b: LiveData<B>,
        c: LiveData<C>,
    ): LiveData<Triple<A, B, C>> = MediatorLiveData<Triple<A, B, C>>().apply {
        // These hold the latest value from each source and stay null until that source emits.
        var lastA: A? = null
        var lastB: B? = null
        var lastC: C? = null

        // Emits only while all three slots are non-null. For example, a=1 then b=2 emits nothing,
        // c=3 emits (1,2,3), and a later b=5 emits (1,5,3). A null from any source blocks emission
        // until that source emits a non-null value again.
        fun emitTripleIfReady() {
            // Copying into locals lets the null checks smart-cast, which the captured var slots do
            // not allow.
            val currentA = lastA
            val currentB = lastB
            val currentC = lastC
            if (currentA != null && currentB != null && currentC != null) {
                value = Triple(currentA, currentB, currentC)
            }
        }

        // Each source is observed only while the merged LiveData has active observers.
        addSource(a) {
            lastA = it
            emitTripleIfReady()
        }
        addSource(b) {
            lastB = it
            emitTripleIfReady()
        }
        addSource(c) {
            lastC = it
            emitTripleIfReady()
        }
    }
}
