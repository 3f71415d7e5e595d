/*
 * Describes one menu entry: a title, a description, primary and backup links, a menu code, and an
 * optional contact phone and email. Only title can be reassigned after construction. The class is
 * open and Serializable, and ChildrenMenuItem extends it with nested entries.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import java.io.Serializable

@Keep
open class BaseMenuItem : Serializable{

    /**
     * 展示标题
     */
    var title: String?

    /**
     * 展示标题描述
     */
    val titleDesc: String?

    /**
     * 菜单项链接地址
     */
    val linkUrl: String?

    /**
     * 菜单项备用链接地址
     */
    val linkUrlBackup: String?

    /**
     * 菜单代码
     */
    val menuCode: String?

    /**
     * 联系电话
     */
    val contractTel: String?

    /**
     * 联系邮箱
     */
    val contractEmail: String?

    constructor (
        title: String?,
        titleDesc: String?,
        linkUrl: String?,
        linkUrlBackup: String?,
        menuCode: String?,
        contractTel: String? = null,
        contractEmail: String? = null
    ) {
        this.title = title
        this.titleDesc = titleDesc
        this.linkUrl = linkUrl
        this.linkUrlBackup = linkUrlBackup
        this.menuCode = menuCode
        // The contact fields default to null. ChildrenMenuItem passes only the first five
        // arguments, so its contact fields are always null.
        this.contractTel = contractTel
        this.contractEmail = contractEmail
    }

    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}
