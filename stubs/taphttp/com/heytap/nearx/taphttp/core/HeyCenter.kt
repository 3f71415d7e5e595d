// Stand-in for the TapHttp network SDK's centre (com.heytap.nearx.taphttp, not served): holds the SDK's logger.
package com.heytap.nearx.taphttp.core

import java.util.logging.Logger

class HeyCenter {
    val logger: Logger = Logger.getLogger("HeyCenter")
}
