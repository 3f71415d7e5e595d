/*
 * Builds a new JSON object on each call, filled by a TVPlugin created on first use, and passes on
 * that plugin's TV check.
 */
package com.heytap.nearx.track.internal.utils

import com.heytap.nearx.track.internal.utils.device.TVPlugin
import org.json.JSONObject

internal object ExtraInformationManager {


  private val tvPlugin: TVPlugin by lazy { TVPlugin() }


  fun getExtraInformation(): JSONObject {
    val json = JSONObject()
    tvPlugin.appendInfo(json)
    return json
  }

  fun isTvPlugin() = tvPlugin.isTv()


}
