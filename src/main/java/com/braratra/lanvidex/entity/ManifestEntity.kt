package com.braratra.lanvidex.entity

import com.braratra.lanvidex.db.entity.LanviDexResRecord

/** manifest.json of an unzipped offline package: which package and version, and its files. */
@androidx.annotation.Keep
class ManifestEntity {
    var id: Long = 0
    var pkgId: Int = 0
    var version: Int = 0
    var contents: List<LanviDexResRecord>? = null

    override fun toString(): String = "ManifestEntity{id=$id, pkgId=$pkgId, version=$version, contents=$contents}"
}
