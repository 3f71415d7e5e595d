/*
 * Installs a downloaded package zip. install checks its md5, empties the folder under the package
 * root named by pkgId and unzips there. save2Db then reads manifest.json from that folder, stamps
 * each listed record with app and package data, writes them to the database and adds them to the
 * cache manager. Every step returns a TraceBean: 3100 means success, 3001 md5 mismatch, 3002 unzip
 * failure, 3003 no contents, 3004 no manifest text and 3005 an exception while saving.
 */
package com.braratra.lanvidex.core

import android.text.TextUtils
import com.google.gson.Gson
import com.braratra.lanvidex.db.LanviDexDatabase
import com.braratra.lanvidex.entity.ManifestEntity
import com.braratra.lanvidex.entity.TraceBean
import com.braratra.lanvidex.utils.FileUtils
import com.braratra.lanvidex.utils.PkgPathUtils
import hub.AnalyticsHub
import java.io.File
import java.io.IOException

class LanviDexInstaller {
  companion object {
    /**
     * check md5
     *
     * @param path targetFile zip path
     * @param md5  md5
     * @return true if targetFile and md5 match
     */
    private fun checkMd5(path: String, md5: String): Boolean {
      val file = File(path)
      if (!file.exists()) {
        AnalyticsHub.logger.d("LanviDexInstaller", "checkMd5 file path:$path is not exist")
        return false
      }
      val fileMd5 = FileUtils.getFileMd5(file)
      // TextUtils.equals compares exactly, so the expected md5 must match the case of the string
      // from getFileMd5.
      val result = TextUtils.equals(fileMd5, md5)
      if (!result) {
        AnalyticsHub.logger.e(
          "LanviDexInstaller",
          "checkMd5，false！ md5:$md5  fileMd5:$fileMd5.  path:$path"
        )
      }
      return result
    }

    /**
     * 保存数据到数据库
     *
     * @param parentPath manifest.json所在文件夹的父目录
     */
    private fun save2Db(appId: String, parentPath: String): TraceBean {
      try {
        val manifestPath = "$parentPath/manifest.json"
        val json1 = FileUtils.readFile(manifestPath)
        if (TextUtils.isEmpty(json1)) {
          return TraceBean.create(
            3004,
            "manifest is null, parentPath:  $parentPath"
          )
        }
        val manifestEntity = Gson().fromJson(json1, ManifestEntity::class.java)
        val list = manifestEntity.contents
        if (list.isNullOrEmpty()) {
          // With no contents the unzipped folder is removed, while a missing manifest (3004)
          // leaves it in place.
          FileUtils.deleteDir(parentPath)
         return TraceBean.create(
            3003,
            "manifest is parse json, entity is null"
          )
        }
        // The cache manager later rebuilds file paths from record.pkgId, so the manifest pkgId
        // must equal the one passed to install for lookups to reach this folder.
        for (record in list) {
          record.appId = appId
          record.id = manifestEntity.id
          record.pkgId = manifestEntity.pkgId
          record.pkgVersion = manifestEntity.version
        }
        val resList = manifestEntity.contents
        AnalyticsHub.logger.d("LanviDexInstaller", "save2Db, manifestEntity:$manifestEntity")
        if (resList != null) {
          // When no database is available the records are only cached, yet 3100 is still returned.
          LanviDexDatabase.getDatabase()?.getLanviDexResDao()?.insertRecords(appId, manifestEntity.pkgId, resList)
        }
        LanviDexCacheManager.instance.addCache(appId, resList)
        return TraceBean.create(3100, "success to save db!")
      } catch (e: Throwable) {
        return TraceBean.create(
          3005,
          "save2Db failed! ${e.message}"
        )
      }
    }

    /**
     * 安装离线包资源文件
     *
     * @param pkgId      packageId
     * @param md5        md5值
     * @param path       离线包远程下来的zip包对应路径
     */
    fun install(appId: String, pkgId: Int, md5: String, path: String): TraceBean {
      // check md5
      val checkResult = checkMd5(path, md5)
      if (!checkResult) {
        return TraceBean.create(3001, "MD5 check failed")
      }
      val splitPath = PkgPathUtils.getPkgRootPath() + pkgId
      // 删除分割文件夹里面的内容
      FileUtils.clearDir(File(splitPath))
      val result:TraceBean
      result = try {
        //unzip
        val isUpZipSuccess = PkgPathUtils.unzip(path, splitPath)
        AnalyticsHub.logger.d(
          "LanviDexInstaller",
          "upZip isUpZipSuccess:$isUpZipSuccess, path:$path"
        )
        if (isUpZipSuccess) {
          // 写入数据库时，需要的是manifest.json所在文件夹的父目录
          save2Db(appId, splitPath)
        } else {
          TraceBean.create(3002, "unzip failed! ")
        }
      } catch (e: IOException) {
        TraceBean.create(
          3002,
          "unzip failed! ${e.message}"
        )
      }
      AnalyticsHub.logger.i(
        "LanviDexInstaller",
        "install finished! result:$result, pkgId:$pkgId, path:$path"
      )
      return result
    }
  }
}
