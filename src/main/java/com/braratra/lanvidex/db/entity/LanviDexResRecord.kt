package com.braratra.lanvidex.db.entity

import androidx.room.Index

/**
 * Non-unique index on (PkgId, PkgVersion) serves lookups by package id, or id plus version;
 * duplicate pairs are allowed.
 */
@androidx.room.Entity(
  tableName = "LanviDex",
  indices = [Index(value = ["PkgId", "PkgVersion"])]
)
@androidx.annotation.Keep
data class LanviDexResRecord(
  @androidx.room.PrimaryKey(autoGenerate = true)
  var id: Long = 0,
  @androidx.room.ColumnInfo(name = "AppId")
  var appId: String,
  @androidx.room.ColumnInfo(name = "PkgId")
  var pkgId: Int,
  @androidx.room.ColumnInfo(name = "PkgVersion")
  var pkgVersion: Int,
  @androidx.room.ColumnInfo(name = "Url")
  var url: String,
  @androidx.room.ColumnInfo(name = "Name")
  var name: String,
  @androidx.room.ColumnInfo(name = "Md5")
  var md5: String,
  @androidx.room.ColumnInfo(name = "Type")
  var type: String,
  @androidx.room.ColumnInfo(name = "Headers")
  var headers: String
)
