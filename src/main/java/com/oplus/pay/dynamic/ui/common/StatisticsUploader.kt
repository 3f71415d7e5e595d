/*
 * Reports a tracking event for scripts by copying the given key/value map into a HashMap and
 * sending it with a fixed first argument; a null map sends nothing.
 */
package com.oplus.pay.dynamic.ui.common

import dynamic.bridge.DeepLinkOpener
import app.modules.ExposedMethod
import net.evlato.TrackApiHelper

/**
 *@desc: 统计上报
 */
class StatisticsUploader : DeepLinkOpener {

    @ExposedMethod
    fun uploadStatic(eventId: String, keyAndValues: Map<String, String>?) {
        if (keyAndValues != null) {
            var params = HashMap(keyAndValues)
            TrackApiHelper.track("2015101", eventId, params)
        }
    }

}
