// Stand-in for the cloud-config SDK's device parameters (com.heytap.nearx.cloudconfig.device, not
// served): the region the configs are for.
package com.heytap.nearx.cloudconfig.device

class a_2(val region: String = "")
