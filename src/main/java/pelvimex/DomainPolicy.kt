package pelvimex

import com.oplus.pay.basic.AppContext
import com.oplus.web.container.safe.HostWhitelist
import com.oplus.web.container.safe.model.HostSecurityLevel

/**
 * The app's built-in domain policy: a host matches when the app's own host table
 * (assets/webcontainer/host_security.json, read by [HostWhitelist]) trusts it at any level.
 */
object DomainPolicy {

    fun matches(host: String): Boolean =
        HostWhitelist.levelOf(AppContext.getAppContext(), "https://$host") != HostSecurityLevel.NONE
}
