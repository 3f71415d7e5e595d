package com.oplus.pay.net.response

import retrofit2.Response

/**
 * What one Retrofit call gave: a body, an empty answer, or an error with the HTTP code (-1 when the
 * call failed before an answer came).
 */
sealed class ApiResponse<T> {
    companion object {
        /**
         * A 2xx answer with a body is a success, a 2xx answer without one (such as 204) is empty. Any
         * other code is an error whose message is the error body, or the HTTP message when there is none.
         */
        fun <T> create(response: Response<T>): ApiResponse<T> {
            return if (response.isSuccessful) {
                val body = response.body()
                if (body == null || response.code() == 204) {
                    ApiEmptyResponse()
                } else {
                    ApiSuccessResponse(body)
                }
            } else {
                val errorBody = runCatching { response.errorBody()?.string() }.getOrNull()
                val message = if (errorBody.isNullOrEmpty()) response.message() else errorBody
                ApiErrorResponse(response.code(), message ?: "unknown error")
            }
        }
    }
}

class ApiEmptyResponse<T> : ApiResponse<T>()

data class ApiSuccessResponse<T>(val body: T) : ApiResponse<T>()

data class ApiErrorResponse<T>(val code: Int, val errorMessage: String) : ApiResponse<T>()
