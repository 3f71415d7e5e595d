/*
 * Returns true when DeviceInfoHelper reports either a flat device or a fold device.
 */
package com.oplus.pay.marketing

import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.device.DeviceInfoHelper

object FlatOrFoldChecker : Function0<Boolean> {
    override fun invoke(): Boolean =
        DeviceInfoHelper.isFlatDevice() || DeviceInfoHelper.isFoldDevice(AppContext.getAppContext())
}
