/*
 * Builds a Link whose detail list holds new LinkDetail objects made from the given entries,
 * copying only type, URL and package name; every other Link field is empty.
 */
package deeplink

import com.oplus.pay.marketing.model.response.Link
import com.platform.usercenter.proxy.entity.LinkDataAccount

object LinkDetailCopier {

    /**
     * 拷贝 LinkDataAccount.LinkDetail 列表中的跳转信息，生成 Link 对象
     */
    fun copyDetails(linkDetailList: List<LinkDataAccount.LinkDetail>): Link {
        val linkDetails = mutableListOf<LinkDataAccount.LinkDetail>()
        // Order and duplicates are kept, and an empty input gives an empty detail list.
        linkDetailList.forEach { detail ->
            LinkDataAccount.LinkDetail().apply {
                linkType = detail.linkType
                linkUrl = detail.linkUrl
                packageName = detail.packageName
                linkDetails.add(this)
            }
        }
        return Link(emptyList(), "", "", linkDetails, "", "")
    }

}
