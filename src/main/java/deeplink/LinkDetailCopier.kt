package deeplink

import com.oplus.pay.opensdk.deeplink.router.link.data.Link
import com.oplus.pay.opensdk.deeplink.router.link.data.LinkDataAccount

object LinkDetailCopier {

    /**
     * 拷贝 LinkDataAccount.LinkDetail 列表中的跳转信息，生成 Link 对象
     */
    fun copyDetails(linkDetailList: List<LinkDataAccount.LinkDetail>): Link {
        val linkDetails = mutableListOf<LinkDataAccount.LinkDetail>()
        linkDetailList.forEach { detail ->
            LinkDataAccount.LinkDetail().apply {
                linkType = detail.linkType
                linkUrl = detail.linkUrl
                packageName = detail.packageName
                linkDetails.add(this)
            }
        }
        // Only the detail list carries data. Every other Link field is an empty list or empty
        // string.
        return Link(emptyList(), "", "", linkDetails, "", "")
    }

}
