/*
 * Declares queries, inserts and deletes of resource records keyed by app id and package id; the
 * two replace defaults are built only from the delete and insert members.
 */
package app.offlinedb

import com.braratra.lanvidex.db.entity.LanviDexResRecord

/**
 * DAO of offline_pkg_res_record, implemented by LanviDexResDaoImpl. The two replace methods
 * run as one transaction there.
 */
interface LanviDexResDao {
    fun queryByAppAndPkg(appId: String, pkgId: Int): List<LanviDexResRecord>

    fun queryFirstByAppAndPkg(appId: String, pkgId: Int): LanviDexResRecord?

    fun queryByAppId(appId: String): List<LanviDexResRecord>

    fun insertAll(recordList: List<LanviDexResRecord>)

    fun deleteByAppAndPkg(appId: String, pkgId: Int)

    fun deleteByAppId(appId: String)

    fun replaceByAppAndPkg(appId: String, pkgId: Int) {
        deleteByAppAndPkg(appId, pkgId)
    }

    /**
     * The delete runs first, so the old records of that app and package are gone before the new
     * list goes in; an empty list just clears them.
     */
    fun replaceAllByAppAndPkg(appId: String, pkgId: Int, recordList: List<LanviDexResRecord>) {
        deleteByAppAndPkg(appId, pkgId)
        insertAll(recordList)
    }
}
