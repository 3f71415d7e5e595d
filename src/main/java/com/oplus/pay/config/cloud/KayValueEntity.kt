/*
 * One C1003 key-value entry, with the key at field index 1 and the value at index 2.
 */
package com.oplus.pay.config.cloud

import androidx.annotation.Keep
import cloudconfig.FieldIndex

@Keep
internal class KayValueEntity {

    @FieldIndex(index = 1)
    @JvmField
    var key: String = ""

    @FieldIndex(index = 2)
    @JvmField
    var value: String = ""

}
