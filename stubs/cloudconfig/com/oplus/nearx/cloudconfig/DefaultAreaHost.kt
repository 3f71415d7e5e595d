// Stand-in for the cloud-config SDK's default config hosts (com.oplus.nearx.cloudconfig, not served):
// the stand-in controller asks only the config server stand-in.
package com.oplus.nearx.cloudconfig

class DefaultAreaHost
