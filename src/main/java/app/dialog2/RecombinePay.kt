/*
 * Writes and reads one recombine pay id under a shared extra key, storing null as an empty string.
 */
package app.dialog2

import android.content.Intent
import android.os.Bundle

fun Intent.putRecombinePayId(recombinePayId: String?): Intent {
    return putExtra("recombine_pay_id", recombinePayId ?: "")
}

fun Bundle.putRecombinePayId(recombinePayId: String?): Bundle {
    putString("recombine_pay_id", recombinePayId ?: "")
    return this
}

fun Intent.getRecombinePayId(): String {
    var recombinePayId = getStringExtra("recombine_pay_id") ?: ""
    // Falls back to the extras bundle when the direct lookup comes back empty.
    if(recombinePayId.isEmpty()){
        recombinePayId = extras?.getString("recombine_pay_id") ?: ""
    }
    return recombinePayId
}
