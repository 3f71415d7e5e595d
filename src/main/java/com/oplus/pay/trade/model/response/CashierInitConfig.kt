/*
 * Holds the cashier's startup configuration and converts it to an Android Parcel and back.
 * writeToParcel writes three nested Parcelables, then four optional lists, then one string. Each
 * list is preceded by a presence flag (0 or 1) and, when present, an element count.
 * CREATOR.createFromParcel reads the same fields in the same order. The two methods share no
 * state, so any field added, removed or reordered on one side must be matched on the other, or
 * every later read is misaligned.
 */
package com.oplus.pay.trade.model.response

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.oplus.pay.config.model.response.AutoUpdateInfo
import com.oplus.pay.config.model.response.ChannelQueryConfig
import com.oplus.pay.config.model.response.ClientQueryConfig
import com.oplus.pay.config.model.response.CloudConfig
import com.oplus.pay.config.model.response.RiskAccountAuthBusinessInfo
import com.oplus.pay.config.model.response.RiskConfig

@Keep
data class CashierInitConfig(
    val autoUpdateInfo: AutoUpdateInfo?,
    val cloudConfig: CloudConfig?,
    val riskAccountAuthBusinessInfo: RiskAccountAuthBusinessInfo?,
    val paymentCodeMappingList: List<Map<String,String>>?,
    val riskInitConfigList: List<RiskConfig>?,
    val channelQueryConfigList: List<ChannelQueryConfig>?,
    val clientQueryConfigList: List<ClientQueryConfig>?,
    val softwareStoreUpdateSwitch: String?
) : Parcelable {
    /**
     * Returns 0, so no special contents such as file descriptors are reported.
     */
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(autoUpdateInfo, flags)
        parcel.writeParcelable(cloudConfig, flags)
        parcel.writeParcelable(riskAccountAuthBusinessInfo, flags)
        // Layout is a flag, the list size, then for each map its size followed by key and value
        // strings. For example, null writes just 0, and [{"a":"b"}] writes 1, 1, 1, "a", "b". An
        // empty list writes 1, 0.
        if (paymentCodeMappingList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(paymentCodeMappingList.size)
            for (item in paymentCodeMappingList) {
                parcel.writeInt(item.size)
                for (entry in item.entries) {
                    parcel.writeString(entry.key)
                    parcel.writeString(entry.value)
                }
            }
        }
        // Same flag-and-count scheme as above. writeParcelable records each element's class name,
        // so the reader can rebuild it with a class loader.
        if (riskInitConfigList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(riskInitConfigList.size)
            for (item in riskInitConfigList) {
                parcel.writeParcelable(item, flags)
            }
        }
        if (channelQueryConfigList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(channelQueryConfigList.size)
            for (item in channelQueryConfigList) {
                parcel.writeParcelable(item, flags)
            }
        }
        if (clientQueryConfigList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(clientQueryConfigList.size)
            for (item in clientQueryConfigList) {
                parcel.writeParcelable(item, flags)
            }
        }
        // Written last, so createFromParcel must read it last.
        parcel.writeString(softwareStoreUpdateSwitch)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CashierInitConfig> = object : Parcelable.Creator<CashierInitConfig> {
            override fun createFromParcel(parcel: Parcel): CashierInitConfig {
                return CashierInitConfig(
                    autoUpdateInfo = parcel.readParcelable(CashierInitConfig::class.java.classLoader),
                    cloudConfig = parcel.readParcelable(CashierInitConfig::class.java.classLoader),
                    riskAccountAuthBusinessInfo = parcel.readParcelable(CashierInitConfig::class.java.classLoader),
                    paymentCodeMappingList = if (parcel.readInt() != 0) {
                        // The count is read only when the flag was nonzero, mirroring the writer.
                        // It is used as the list's initial capacity.
                        val size = parcel.readInt()
                        ArrayList<Map<String, String>>(size).apply {
                            repeat(size) {
                                // Each map carries its own entry count, so maps of different sizes
                                // can follow one another in the stream.
                                val mapSize = parcel.readInt()
                                // keys and values are kept exactly as read, nulls included
                                val map = LinkedHashMap<String?, String?>(mapSize)
                                repeat(mapSize) {
                                    // In Kotlin the key is read before the value, matching the
                                    // writer's key-then-value order. If a key repeats, the later
                                    // value replaces the earlier one and the map comes out smaller
                                    // than mapSize.
                                    map[parcel.readString()] = parcel.readString()
                                }
                                add(map as Map<String, String>)
                            }
                        }
                    } else null,
                    riskInitConfigList = if (parcel.readInt() != 0) {
                        val size = parcel.readInt()
                        ArrayList<RiskConfig>(size).apply {
                            repeat(size) {
                                // Uses this class's loader to resolve the element class recorded
                                // by writeParcelable.
                                add(parcel.readParcelable(CashierInitConfig::class.java.classLoader))
                            }
                        }
                    } else null,
                    channelQueryConfigList = if (parcel.readInt() != 0) {
                        val size = parcel.readInt()
                        ArrayList<ChannelQueryConfig>(size).apply {
                            repeat(size) {
                                add(parcel.readParcelable(CashierInitConfig::class.java.classLoader))
                            }
                        }
                    } else null,
                    clientQueryConfigList = if (parcel.readInt() != 0) {
                        val size = parcel.readInt()
                        ArrayList<ClientQueryConfig>(size).apply {
                            repeat(size) {
                                add(parcel.readParcelable(CashierInitConfig::class.java.classLoader))
                            }
                        }
                    } else null,
                    softwareStoreUpdateSwitch = parcel.readString()
                )
            }

            // Returns an array of the requested length with every slot null, for Parcel code that
            // reads arrays of this type.
            override fun newArray(size: Int): Array<CashierInitConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
