/*
 * Implements a fallback retry policy that never retries: a tag change only logs, reset does
 * nothing, and the interval is fixed at 30000 ms. It keeps the controller only to reach its
 * logger.
 */
package app.retry

import android.content.Context
import com.heytap.nearx.tangramconfig.TangramConfigCtrl

class DefaultRetryPolicy : RetryPolicy {

  private var configCtrl: TangramConfigCtrl? = null

  override fun onTagChanged(tag: String) {
    configCtrl?.logger?.let {
      it.log("DefaultRetryPolicyTAG", "request failed.....default policy catch")
    }
  }

  override fun reset() {
  }

  override fun getIntervalMillis() = (1000 * 30).toLong()

  override fun init(
    cloudConfigCtrl: TangramConfigCtrl,
    context: Context,
    map: Map<String, String?>
  ) {
    configCtrl = cloudConfigCtrl
  }
}
