/*
 * Result of one network download: validity, verified config file path, and update metadata.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import com.oplus.nearx.cloudconfig.bean.UpdateConfig

data class SourceDownRet (
    val isDataValid: Boolean = false,
    val tempConfigFile: String? = "",
    val updateConfig: UpdateConfig? = null)
