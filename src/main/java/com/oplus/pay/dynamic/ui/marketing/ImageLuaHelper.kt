/*
 * Loads an image into a view through ImageLoader's cached load and hands over a statistics
 * callback that reports a view event carrying device identifiers, the OS version, the host package
 * name and two times.
 */
package com.oplus.pay.dynamic.ui.marketing

import android.view.View
import android.widget.ImageView
import dynamic.bridge.DeepLinkOpener
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.os.PhoneSystemHelper
import com.oplus.pay.basic.util.ui.ImageLoader
import app.modules.ExposedMethod
import net.evlato.TrackApiHelper

/**
 *@FileName: ImageLuaHelper
 *
 * 图片加载
 */
class ImageLuaHelper : DeepLinkOpener {

    @ExposedMethod
    private fun displaySafe(iv: View, url: String, mark: Int) {
        // The cast throws ClassCastException if the view is not an ImageView; eventTime and
        // timestamp are read separately, so they can differ by a millisecond.
        ImageLoader.loadCachedImage(iv as ImageView,url, mark, statisticsMethod = {
            val params = linkedMapOf("type" to "view")
            params["imei"] = DeviceInfoHelper.getImei(iv.context)
            params["ouid"] = DeviceInfoHelper.getOuid()
            params["guid"] = DeviceInfoHelper.getGuid()
            params["os_version"] = PhoneSystemHelper.corVersionThreadSafe
            params["eventTime"] = System.currentTimeMillis().toString()
            params["paySource"] = iv.context.packageName
            params["timestamp"] = System.currentTimeMillis().toString()
            TrackApiHelper.track("2015101", "event_id_paster_dialog_pic", params)
        })

    }

}
