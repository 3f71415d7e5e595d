// Stand-in for the tracking library's event interceptor (com.platform.usercenter.trace.rumtime, not
// served): gives the fields that are added to an event's map before it is uploaded.
package com.platform.usercenter.trace.rumtime

interface ITraceInterceptor {
    fun intercept(rawMap: Map<String, String>): Map<String, String>
}
