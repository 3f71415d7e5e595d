/*
 * Maps the four app update modes to the numeric string codes they use.
 */
package com.oplus.pay.trade.utils

enum class UpdateType(val value: String) {
    //普通更新
    AUTO_UPDATE("1"),

    //sau更新
    SAU_UPDATE("2"),

    //aab半强制更新
    AAB_MEDIATE_UPDATE("3"),

    //aab弹性更新
    AAB_FLEXIBLE_UPDATE("4")


}
