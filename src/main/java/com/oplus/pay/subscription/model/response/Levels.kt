/*
 * Pairs a level name with its amount, both kept as strings, and is Serializable for Java
 * serialization.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Levels(val levelName: String, val levelAmount: String) :
    Serializable
