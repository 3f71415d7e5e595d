/*
 * After a successful account check, saves the returned data (or an empty string) as the token,
 * then opens settings info; null or other results are ignored.
 */
package com.oplus.pay.settings.ui

import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status

class OnCheckAccountCallback(private val activity: SettingActivity) :
    (Resource<String>?) -> Unit {
    override fun invoke(resource: Resource<String>?) {
        if (Status.SUCCESS == resource?.status) {
            SettingActivity.getExtraFrom(activity)?.setToken(resource?.data ?: "")
            SettingActivity.dispatchOpenSettingsInfo(activity)
        }
    }
}
