/*
 * Names two outcomes, SUCCESS and ERROR, each carrying its own name as value.
 */
package com.oplus.pay.trace

import com.meituan.robust.ChangeQuickRedirect

public enum class TraceBizResult(val value: String) {
    SUCCESS("SUCCESS"), ERROR("ERROR");

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
