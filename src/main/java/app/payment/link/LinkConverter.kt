/*
 * Builds marketing Link objects from link targets. Subscription link details are copied field by
 * field into account SDK link details, while existing account SDK details are wrapped directly.
 */
package app.payment.link

import com.oplus.pay.marketing.model.response.Link
import com.platform.usercenter.proxy.entity.LinkDataAccount
import com.oplus.pay.subscription.model.response.LinkDetail

/**
 * 链接数据转换工具
 */
object LinkConverter {
    
    /**
     * 将LinkDetail列表转换为Link对象
     */
    fun convertToLink(linkDetails: List<LinkDetail>): Link {
        // Type, URL and package name are copied in list order, so an empty input gives an empty
        // detail list.
        val sdkLinkDetails = linkDetails.map { linkDetail ->
            val sdkLinkDetail = LinkDataAccount.LinkDetail()
            sdkLinkDetail.linkType = linkDetail.linkType
            sdkLinkDetail.linkUrl = linkDetail.linkUrl
            sdkLinkDetail.packageName = linkDetail.packageName
            sdkLinkDetail
        }
        
        // Only the link detail list carries data; every other field is left empty.
        return Link(emptyList(), "", "", sdkLinkDetails, "", "")
    }

    /**
     * The account SDK's link targets as a Link, in their order.
     */
    fun convert(linkDetails: List<LinkDataAccount.LinkDetail>): Link = Link(linkDetail = linkDetails)
}
