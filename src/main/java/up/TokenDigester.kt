package up

import android.text.TextUtils
import com.oplus.pay.basic.util.digest.DigestHelper

/**
 * Token 摘要工具。
 *
 * 将原始 token（order / prePayToken）转换为摘要，作为链路追踪 id 的缓存 key。
 */
object TokenDigester {

    /**
     * 计算摘要：prePayToken 非空时取 prePayToken，否则取 order（null 视为空串）。
     */
    fun digest(order: String?, prePayToken: String?): String {
        // An empty prePayToken counts as absent, so digest(x, null) equals digest(null, x) for any
        // non-empty x.
        var origin = if (!TextUtils.isEmpty(prePayToken)) prePayToken!! else order.orEmpty()
        return DigestHelper.digestBytes(origin.toByteArray(Charsets.UTF_8), 2)
    }
}
