/*
 * Stores AppIds and AppConfig rows in a TapDatabase keyed by the app_id column, and runs every
 * save and every locked read behind one shared lock. Each save first calls database.b with an
 * app_id where clause. A non-null result sends a ContentValues of the changed columns to
 * database.a; otherwise the whole entity goes to database.d with TYPE_INSERT_IGNORE_ON_CONFLICT.
 * Saved app ids also go into an in-memory set, which queryAppIds returns directly once it is
 * non-empty, skipping the lock.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import android.content.ContentValues
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import java.util.concurrent.CopyOnWriteArraySet
import tapdb.DbQuery

class TrackCommonDaoImpl(private val database: TapDatabase) : TrackCommonDao {

//    定义缓存一个锁
    private val lock = Any()

    /**
     * Thread-safe set so queryAppIds can read it outside the lock while saveAppIds adds to it;
     * saving the same id twice leaves one entry.
     */
    private val appIdsCache: CopyOnWriteArraySet<Long> by lazy {
        CopyOnWriteArraySet<Long>()
    }

    override fun saveAppIds(appIds: AppIds) {
        synchronized(lock){
            // On the first save, with the cache still empty, loads every stored app id through an
            // unfiltered DbQuery, so the cache also covers rows written earlier, not just ids
            // saved here.
            if (appIdsCache.isEmpty()) {
                database.b(DbQuery(), AppIds::class.java)?.let { stored -> appIdsCache.addAll(stored.map { it.appId }) }
            }
            val ids = database.b(DbQuery(whereClause = "app_id=${appIds.appId}"),AppIds::class.java)
            // A non-null result takes the update branch, which writes only update_time and ignores
            // createTime on the argument.
            if(ids != null){
                val values = ContentValues()
                values.put("update_time",System.currentTimeMillis())
                database.a(values, "app_id=${appIds.appId}", AppIds::class.java)
            }else{
                // New rows get the same timestamp for both create and update time.
                appIds.createTime = System.currentTimeMillis()
                appIds.updateTime = appIds.createTime
                database.d(listOf(appIds), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
            }
            // Added on both branches, so the cache holds the id whichever path ran.
            appIdsCache.add(appIds.appId)
        }


    }

    override fun queryAppIds(): Array<Long>? {
//        缓存不空 拿出来
        if (!appIdsCache.isEmpty()){
            // Returns a copy of the cached ids; an empty cache falls through to the locked read
            // below, which does not fill the cache.
            return appIdsCache.toTypedArray()
        }
        synchronized(lock){
            val ids  = database.b(DbQuery(),AppIds::class.java)

            // A null result from database.b gives null, not an empty array.
            return ids?.map {
                it.appId
            }?.toTypedArray()
        }
    }

    override fun saveCustomHead(appConfig: AppConfig) {
        // An existing row gets only custom_head, written even when blank; otherwise the whole
        // config goes to database.d.
        synchronized(lock){
            val config = database.b(DbQuery(whereClause = "app_id=${appConfig.appId}"),AppConfig::class.java)
            if(config  !=  null){
                val values = ContentValues()
                values.put("custom_head",appConfig.customHead)
                database.a(values,"app_id=${appConfig.appId}",AppConfig::class.java)
            }else{
                database.d(listOf(appConfig), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
            }
        }


    }

    override fun saveAppConfig(appConfig: AppConfig) {
        synchronized(lock){
            val config = database.b(DbQuery(whereClause = "app_id=${appConfig.appId}"),AppConfig::class.java)
//            如果为空，就插入
            if(config  !=  null){
                val values = ContentValues()
//                如果customHead 不空 才赋值更新
                if(!appConfig.customHead.isBlank()) values.put("custom_head", appConfig.customHead)
                values.put("channel", appConfig.channel)
                database.a(values, "app_id=${appConfig.appId}", AppConfig::class.java)
            }else{
                database.d(listOf(appConfig), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
            }
        }
    }

    override fun queryAppConfig(appId: Long): AppConfig? {
        synchronized(lock){
//            先根据appId 查询
            val configList =  database.b(DbQuery(whereClause = "app_id=${appId}"),AppConfig::class.java)

//            在判空返回 第一个配置
            return if(configList.isNullOrEmpty()) {
                null
            }else{
                configList[0]
            }
        }
    }


}
