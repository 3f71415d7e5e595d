// Stand-in for the cloud-config SDK's device parameters (com.oplus.nearx.cloudconfig.device, not served):
// what a config request says of the device and app.
package com.oplus.nearx.cloudconfig.device

class DeviceParams(
    val channelId: String,
    val buildNumber: String,
    val region: String,
    val appVersion: Int,
    val businessParams: Map<String, String>
)
