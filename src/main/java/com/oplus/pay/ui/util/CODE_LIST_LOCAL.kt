/*
 * Pairs each local error code string with its message string resource.
 */
package com.oplus.pay.ui.util

import com.oplus.pay.R

/**
 *@Desc 用于归一化处理本地异常码和对应解释的枚举
 */
enum class CODE_LIST_LOCAL(val code: String, val msg: Int) {
  /**
   * Only entry: code "444" maps to the no-network message.
   */
  CODE_NO_NETWORK("444", R.string.net_not_available);
}
