/*
 * Base for signed requests; timestamp, random nonce and app key are set at construction. sign
 * builds a string from the request with SignStringBuilder, digests it with DigestHelper and stores
 * the digest in sign.
 */
package signing

import com.oplus.pay.basic.util.digest.DigestHelper
import requestsign.SignStringBuilder
import signannotation.SignIgnore
import java.security.SecureRandom

open class SignedRequest<T : SignedRequest<T>> {

    @field:SignIgnore
    var sign: String? = null

    val timestamp = System.currentTimeMillis()

    val nonce = SecureRandom().nextInt()

    val appKey = "YOUR_APP_KEY"

    fun sign(request: T) {
        val finalSignatureString = SignStringBuilder.build(request, "YOUR_SIGN_SECRET")
        val digest = DigestHelper.digest(finalSignatureString)
        this.sign = digest
    }
}
