/*
 * Declares two Retrofit POST calls to log/upload that send a list of log strings with timestamp,
 * random number, package and signature headers. Both calls carry NoIntercept for HostInterceptor.
 * They differ only in the NoDynamicHost annotation, which only the network layer's annotation
 * handling acts on.
 */
package com.platform.usercenter.account.ams.apis

import com.platform.account.net.netrequest.annotation.NoDynamicHost
import com.platform.account.net.netrequest.annotation.NoIntercept
import com.platform.account.net.netrequest.uc.CoreResponse
import interceptor.HostInterceptor
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface LogUploadApi {

    /**
     * 上传日志，使用动态配置的Host地址
     */
    @NoIntercept(HostInterceptor::class)
    @POST(value = "log/upload")
    fun uploadByDynamicHost(
        @Header("Timestamp") timestamp: Long,
        @Header("Random-Number") randomNumber: Int,
        @Header("Package") packageName: String,
        @Header("Sign") sign: String,
        @Body logs: List<String>
    ): Call<CoreResponse<Any>>

    /**
     * 上传日志，不使用动态配置的Host地址
     */
    @NoDynamicHost
    @NoIntercept(HostInterceptor::class)
    @POST(value = "log/upload")
    fun uploadByNoDynamicHost(
        @Header("Timestamp") timestamp: Long,
        @Header("Random-Number") randomNumber: Int,
        @Header("Package") packageName: String,
        @Header("Sign") sign: String,
        @Body logs: List<String>
    ): Call<CoreResponse<Any>>
}
