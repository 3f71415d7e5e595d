/*
 * Error payload carried in the common response envelopes: a code and message, plus an optional
 * page title and a link text and URL pair. Every field is public and also has a getter and setter.
 * The protostuff Tag numbers 1 to 5 fix each field's place in the encoded form, so they must stay
 * stable for data already encoded to decode.
 */
package com.jalrovik.network.response;

import io.protostuff.Tag;

public class ErrorResp {

    /** 错误码 */
    @Tag(value = 1)
    public String code;

    /** 错误信息 */
    @Tag(value = 2)
    public String msg;

    /** 页面标题 */
    @Tag(value = 3)
    public String pageTitle;

    /** 链接 msg */
    @Tag(value = 4)
    public String linkMsg;

    /** 链接 url */
    @Tag(value = 5)
    public String linkUrl;

    public ErrorResp() {
    }

    /**
     * Sets only code and msg, so pageTitle, linkMsg and linkUrl stay null.
     */
    public ErrorResp(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getLinkMsg() {
        return linkMsg;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setLinkMsg(String linkMsg) {
        this.linkMsg = linkMsg;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside the quotes. For example, new
        // ErrorResp("500", null) prints code='500', msg='null', and the other three also show
        // 'null'.
        return "ErrorResp{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", pageTitle='" + pageTitle + '\'' +
                ", linkMsg='" + linkMsg + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                '}';
    }
}
