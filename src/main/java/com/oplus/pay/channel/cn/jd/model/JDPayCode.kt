/*
 * Pairs each JD payment error code with its Chinese description. In the first group, the code
 * string leaves out the CASH prefix of the constant name. So matching a returned code means
 * comparing against code, not the enum name.
 */
package com.oplus.pay.channel.cn.jd.model

/**
 * 京东支付错误码及说明
 */
enum class JDPayCode(val code: String, val msg: String) {
    CASH0001("0001", "订单不存在或者订单查询异常"),
    CASH0002("0002", "订单已完成"),
    CASH0003("0003", "订单已取消"),
    CASH0004("0004", "商户信息不匹配"),
    CASH0005("0005", "获取不到用户pin"),
    CASH0006("0006", "参数异常"),
    CASH0007("0007", "获取不到商户秘钥"),
    CASH0008("0008", "验签失败"),
    CASH0009("0009", "查询商户信息不存在"),
    CASH0010("0010", "appKey无效"),
    CASH1000("1000", "网络错误"),
    CASH1001("1001", "网络超时"),
    CASH1009("1009", "网络异常"),
    CASH999998("999998", "用户手动取消"),
    CASH999999("999999", "系统异常"),


    /**
     * From here on, the code string equals the constant name; for example, CASH000000 has code
     * "CASH000000".
     */
    CASH000000("CASH000000", "商户收单异常"),
    CASH000001("CASH000001", "系统请求失败"),
    CASH000002("CASH000002", "支付异常"),
    CASH000003("CASH000003", "登录超时"),
    CASH000004("CASH000004", "支付验签失败"),
    CASH000005("CASH000005", "支付金额异常"),
    CASH000006("CASH000006", "商户解密异常"),
    CASH000007("CASH000007", "校验商户签名异常"),
    CASH000008("CASH000008", "获取短信验证码失败"),
    CASH000009("CASH000009", "此卡不支持在线支付"),
    CASH000010("CASH000010", "用户卡ID出错"),
    CASH000011("CASH000011", "生日输入错误"),
    CASH000012("CASH000012", "验证码校验失败"),
    CASH000013("CASH000013", "生日校验次数超过6次"),
    CASH000014("CASH000014", "商户提交参数异常"),
    CASH000015("CASH000015", "扫码支付临时订单信息获取异常"),
    CASH000018("CASH000018", "该商户信息不存在"),
    CASH000019("CASH000019", "该商户DES秘钥不存在"),
    /**
     * CASH000024 has the same message as CASH000014, so msg alone does not identify a code.
     */
    CASH000024("CASH000024", "商户提交参数异常");
}
