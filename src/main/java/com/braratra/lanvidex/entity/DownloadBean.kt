package com.braratra.lanvidex.entity

/** One queued download and a note on which kind it is. */
class DownloadBean {
    var mParam: DownloadParam? = null
    var msg: String? = null
}
