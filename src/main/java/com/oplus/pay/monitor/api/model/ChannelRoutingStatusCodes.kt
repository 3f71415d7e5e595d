package com.oplus.pay.monitor.api.model

/**
 * 支付渠道路由状态码
 *
 * CODE_03_000_0000("03-000-0000", "支付渠道路由")
 * CODE_03_000_0001("03-000-0001", "支付渠道路由-APK未安装")
 * CODE_03_000_0002("03-000-0002", "支付渠道路由-请安装最新版本apk")
 * CODE_03_000_0003("03-000-0003", "支付渠道路由-引导安装弹框-取消")
 * CODE_03_000_0004("03-000-0004", "支付渠道路由-引导安装弹框-同意-下载失败")
 * CODE_03_000_0005("03-000-0005", "支付渠道路由-引导安装弹框-同意-不支持下载")
 * CODE_03_000_0006("03-000-0006", "支付渠道路由-支付的授权码为空")
 * CODE_03_000_0007("03-000-0007", "支付渠道路由-当前渠道不支持")
 * CODE_03_000_0008("03-000-0008", "支付渠道路由-银行卡支付-卡号校验失败")
 * CODE_03_000_0009("03-000-0009", "支付渠道路由-银行卡支付-短信验证码校验为空")
 * CODE_03_000_0010("03-000-0010", "支付渠道路由-银行卡支付-短信验证码校验失败")
 * CODE_03_000_0011("03-000-0011", "支付渠道路由-银行卡支付-重新获取短信验证码失败")
 * CODE_03_000_0012("03-000-0012", "支付渠道路由-APK禁用")
 * CODE_03_000_0013("03-000-0013", "支付渠道路由-token为空")
 * CODE_03_000_0014("03-000-0014", "支付渠道路由-activity弱引用异常")
 * CODE_03_000_0015("03-000-0015", "支付渠道路由-APK未安装-取消下载")
 * CODE_03_000_0016("03-000-0016", "拉起渠道支付-快捷绑定签约支付-pwdTicket为空")
 * CODE_03_000_0017("03-000-0017", "拉起渠道支付-快捷绑定签约支付-失败")
 * CODE_03_000_0018("03-000-0018", "拉起渠道支付-快捷绑定签约支付-主动取消滑动验证码")
 * CODE_03_000_0019("03-000-0019", "支付渠道路由-引导安装-授权弹框-取消")
 * CODE_03_000_0020("03-000-0020", "支付渠道路由-引导安装-授权弹框-前往")
 * CODE_03_000_0021("03-000-0021", "支付渠道路由-引导安装-正在下载Loading弹框-取消")
 * CODE_03_000_0022("03-000-0022", "支付渠道路由-引导安装成功-拒绝启动渠道")
 * CODE_03_000_0023("03-000-0023", "支付渠道路由-补全下单失败")
 * CODE_03_000_1000("03-000-1000", "Channel routing - install download - network failed")
 * CODE_03_000_1001("03-000-1001", "Channel routing - install download - unsafe")
 * CODE_03_000_1002("03-000-1002", "Channel routing - install download - invalid package")
 * CODE_03_000_1003("03-000-1003", "Channel routing - install download - download in progress")
 * CODE_03_000_1004("03-000-1004", "Channel routing - install download - resource not found")
 * CODE_03_000_1005("03-000-1005", "Channel routing - install download - other error")
 * CODE_03_000_1006("03-000-1006", "Channel routing - install download - unknown error")
 */
enum class ChannelRoutingStatusCodes(val statusCode: String, val desc: String) {
    /**
     * Codes run from 03-000-0000 to 03-000-0023 without gaps, so ordinal equals the last four
     * digits as a number, e.g. CODE_03_000_0012 has ordinal 12; the app-store download errors
     * 03-000-1000 to 03-000-1006 follow them. The class doc lists every entry again, so a new code
     * belongs in both places.
     */
    CODE_03_000_0000("03-000-0000", "支付渠道路由"),
    CODE_03_000_0001("03-000-0001", "支付渠道路由-APK未安装"),
    CODE_03_000_0002("03-000-0002", "支付渠道路由-请安装最新版本apk"),
    CODE_03_000_0003("03-000-0003", "支付渠道路由-引导安装弹框-取消"),
    CODE_03_000_0004("03-000-0004", "支付渠道路由-引导安装弹框-同意-下载失败"),
    CODE_03_000_0005("03-000-0005", "支付渠道路由-引导安装弹框-同意-不支持下载"),
    CODE_03_000_0006("03-000-0006", "支付渠道路由-支付的授权码为空"),
    CODE_03_000_0007("03-000-0007", "支付渠道路由-当前渠道不支持"),
    CODE_03_000_0008("03-000-0008", "支付渠道路由-银行卡支付-卡号校验失败"),
    CODE_03_000_0009("03-000-0009", "支付渠道路由-银行卡支付-短信验证码校验为空"),
    CODE_03_000_0010("03-000-0010", "支付渠道路由-银行卡支付-短信验证码校验失败"),
    CODE_03_000_0011("03-000-0011", "支付渠道路由-银行卡支付-重新获取短信验证码失败"),
    CODE_03_000_0012("03-000-0012", "支付渠道路由-APK禁用"),
    CODE_03_000_0013("03-000-0013", "支付渠道路由-token为空"),
    CODE_03_000_0014("03-000-0014", "支付渠道路由-activity弱引用异常"),
    /**
     * 0015 and 0021 both record a cancelled download, from different prompts.
     */
    CODE_03_000_0015("03-000-0015", "支付渠道路由-APK未安装-取消下载"),
    /**
     * 0016 to 0018 describe launching the channel, the 04 stage's wording, yet keep the 03 prefix.
     */
    CODE_03_000_0016("03-000-0016", "拉起渠道支付-快捷绑定签约支付-pwdTicket为空"),
    CODE_03_000_0017("03-000-0017", "拉起渠道支付-快捷绑定签约支付-失败"),
    CODE_03_000_0018("03-000-0018", "拉起渠道支付-快捷绑定签约支付-主动取消滑动验证码"),
    CODE_03_000_0019("03-000-0019", "支付渠道路由-引导安装-授权弹框-取消"),
    /**
     * 0020 records the user choosing to go ahead, not a failure.
     */
    CODE_03_000_0020("03-000-0020", "支付渠道路由-引导安装-授权弹框-前往"),
    CODE_03_000_0021("03-000-0021", "支付渠道路由-引导安装-正在下载Loading弹框-取消"),
    CODE_03_000_0022("03-000-0022", "支付渠道路由-引导安装成功-拒绝启动渠道"),
    CODE_03_000_0023("03-000-0023", "支付渠道路由-补全下单失败"),
    CODE_03_000_1000("03-000-1000", "Channel routing - install download - network failed"),
    CODE_03_000_1001("03-000-1001", "Channel routing - install download - unsafe"),
    CODE_03_000_1002("03-000-1002", "Channel routing - install download - invalid package"),
    CODE_03_000_1003("03-000-1003", "Channel routing - install download - download in progress"),
    CODE_03_000_1004("03-000-1004", "Channel routing - install download - resource not found"),
    CODE_03_000_1005("03-000-1005", "Channel routing - install download - other error"),
    CODE_03_000_1006("03-000-1006", "Channel routing - install download - unknown error"),
}
