package com.oplus.pay.opensdk.web.ui

import com.oplus.web.container.webview.core.SecureWebContainerActivity

/**
 * The page that the JS api `pay.openSecureActivity` opens: the web container's secure activity,
 * which shows the url it is started with in a secure web fragment.
 */
class SecureWebActivity : SecureWebContainerActivity()
