// Stand-in for the tracking library's event interceptor (com.platform.usercenter.trace.rumtime, not
// served): turns an event's map into the map that is uploaded.
package com.platform.usercenter.trace.rumtime

interface ITraceInterceptor {
    fun intercept(rawMap: Map<String, String>): Map<String, String>
}
