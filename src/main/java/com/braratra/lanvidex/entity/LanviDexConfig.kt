/*
 * Holds a configuration made of a time value and an optional list of package entries. Each entry
 * carries an id, a status, a version, a base version, a download URL, an MD5, and plain and gzip
 * sizes. Both classes are kept from shrinking, and each toString produces readable log text.
 */
package com.braratra.lanvidex.entity

@androidx.annotation.Keep
class LanviDexConfig {

  @androidx.annotation.Keep
  class LanviDexData {

    var pkgId: Int = 0
    var status: Int = 0
    var version: Int = 0
    var baseVersion: Int = 0
    var url = ""
    var md5 = ""
    var size: Long = 0
    var gzipSize: Long = 0

    override fun toString(): String {
      return "LanviDexData{" +
        "pkgId=" + pkgId +
        ", status=" + status +
        ", version=" + version +
        ", baseVersion=" + baseVersion +
        ", url='" + url +
        '\''.toString() +
        ", md5='" + md5 +
        '\''.toString() +
        ", size=" + size +
        '\''.toString() +
        ", gzipSize=" + gzipSize +
        '}'.toString()
    }

    companion object {
      const val STATUS_OPEN = 0 //拉起该资源
      const val STATUS_CLOSE = 1 //关闭该资源
    }
  }

  var time: Long = 0
  /**
   * Null until set, which is distinct from an empty list.
   */
  var pkgs: List<LanviDexData>? = null

  override fun toString(): String {
    return "PreloadConfig{" +
      "pkgs=" + pkgs +
      ", time=" + time +
      '}'.toString()
  }
}
