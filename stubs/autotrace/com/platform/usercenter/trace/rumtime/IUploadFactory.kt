// Stand-in for the tracking library's uploader hook (not served): receives each finished event.
package com.platform.usercenter.trace.rumtime

interface IUploadFactory {
    fun upload(updateMap: Map<String, String>)
}
