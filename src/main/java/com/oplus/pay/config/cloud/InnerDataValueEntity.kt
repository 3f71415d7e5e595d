/*
 * Holds one C1005 entry: the JSON text read from payConfigValue at field index 1, parsed by
 * CloudConfigHelper.
 */
package com.oplus.pay.config.cloud

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import cloudconfig.FieldIndex

@Keep
internal class InnerDataValueEntity {

    @SerializedName("payConfigValue")   //别名和Json字段对应
    @FieldIndex(index = 1)
    @JvmField
    var keyConfigValue: String = ""

}
