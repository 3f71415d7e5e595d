/*
 * ARouter service contract that reports both a default cloud environment and the current one.
 */
package com.oplus.pay.config.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface ICloudEnvProvider : IProvider {
    fun getDefaultCloudEnv(): CloudEnv
    fun getCloudEnv():CloudEnv
}
