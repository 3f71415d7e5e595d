/*
 * Wraps one non-null contract code; as a plain class rather than a data class, its instances
 * compare by reference.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
class FreePwdUnSignInfo(val contractCode: String)
