// Stand-in for the cloud-config SDK's config state (com.oplus.nearx.cloudconfig.bean, not served):
// a config and the product version of the configs in use.
package com.oplus.nearx.cloudconfig.bean

data class ConfigTrace(val configId: String, val version: Int)
