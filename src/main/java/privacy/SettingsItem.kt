/*
 * Describes one settings row: its texts, a SettingType that defaults to PAY, and a required click
 * callback.
 */
package privacy

import com.oplus.pay.settings.data.SettingType

data class SettingsItem(
    val title: String? = "",
    val type: SettingType = SettingType.PAY,
    val subTitle: String? = "",
    var content: String? = "",
    val updata: String? = "",
    val click: () -> Unit,
)
