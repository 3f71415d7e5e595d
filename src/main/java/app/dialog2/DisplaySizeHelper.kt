/*
 * Picks a pixel width for fold devices. It returns null when the device is not a fold device or
 * when display remapping is switched off.
 */
package app.dialog2

import android.content.Context
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.device.FeatureSwitchHelper
import com.oplus.pay.basic.util.ui.DisplayUtil

object DisplaySizeHelper {

    fun getFoldAdaptedWidth(context: Context): Int? {
        return if(DeviceInfoHelper.isFoldDevice(context)) {
            if(FeatureSwitchHelper.hasFeature("oplus.software.fold_remap_display_disabled")) {
                // 关闭了折叠屏显示重映射时不返回适配宽度
                null
            } else {
                // Fold state "0" yields 160dp and any other state yields 220dp, each converted to
                // pixels for this context.
                if(DeviceInfoHelper.getFoldState(context) == "0") {
                    DisplayUtil.dpToPx(context, 160f)
                } else {
                    DisplayUtil.dpToPx(context, 220f)
                }
            }
        } else {
            null
        }
    }

}
