package app.retry

import android.content.Context
import com.heytap.nearx.tangramconfig.TangramConfigCtrl

/**
 * 重试策略接口
 */
interface RetryPolicy {

    /**
     *
     * @param tag String
     */
    fun onTagChanged(tag: String)

    /**
     * 策略状态清空
     */
    fun reset()
    /**
     * Retry interval in milliseconds, as chosen by each implementation.
     */
    fun getIntervalMillis(): Long

    /**
     *
     * @param cloudConfigCtrl TangramConfigCtrl
     * @param context Context
     * @param map Map<String, String?>
     */
    fun init(
        cloudConfigCtrl: TangramConfigCtrl,
        context: Context, map: Map<String, String?>
    )
}
