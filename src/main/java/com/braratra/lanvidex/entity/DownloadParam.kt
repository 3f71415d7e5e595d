package com.braratra.lanvidex.entity

import com.braratra.lanvidex.entity.LanviDexConfig.LanviDexData

/**
 * What to download for one offline package: the full package at [url], or a patch at [patchUrl]
 * from [oldVersion] to [version]; [md5] is the full package's digest.
 */
class DownloadParam(
    val pkgId: Int,
    val version: Int,
    val url: String,
    val md5: String,
    var isPatch: Boolean,
    var patchUrl: String?,
    var oldVersion: Int?,
) {
    override fun toString(): String =
        "DownloadParam{pkgId=$pkgId, version=$version, url='$url', md5='$md5', isPatch=$isPatch, " +
            "patchUrl=$patchUrl, oldVersion=$oldVersion}"

    companion object {
        fun createFullParam(data: LanviDexData, oldVersion: Int?): DownloadParam =
            DownloadParam(data.pkgId, data.version, data.url, data.md5, false, null, oldVersion)

        fun createPatchParam(data: LanviDexData, oldVersion: Int?, patchUrl: String): DownloadParam =
            DownloadParam(data.pkgId, data.version, data.url, data.md5, true, patchUrl, oldVersion)
    }
}
