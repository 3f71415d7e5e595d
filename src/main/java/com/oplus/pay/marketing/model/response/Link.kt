package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep
import com.platform.usercenter.proxy.entity.LinkDataAccount
import java.io.Serializable

/**
 * A marketing jump target as the server sends it: the link's own targets (linkDetail, tried in
 * order), the fallback targets (defaultLinkDetail), the download page and the tracking id.
 * DeepLinkHelper hands linkDetail, downloadUrl and trackId to the account SDK's LinkInfoHelp.
 */
@Keep
data class Link(
    val defaultLinkDetail: List<LinkDataAccount.LinkDetail> = emptyList(),
    val defaultLinkType: String = "",
    val downloadUrl: String = "",
    val linkDetail: List<LinkDataAccount.LinkDetail> = emptyList(),
    val linkType: String = "",
    val trackId: String = ""
) : Serializable
