/*
 * Defines the status codes for result-page monitoring, each pairing a string of the form
 * "05-group-sequence" with a Chinese description. Each code string repeats the entry's name with
 * dashes in place of underscores, so the two must be kept in step when entries are added. Group
 * 000 covers result-page actions and Provider events. Groups 001 to 004 trace the push flow step
 * by step, 005 and 006 cover result-page display checks and saves, and 007 holds the single
 * result-notification code.
 */
package com.oplus.pay.monitor.api.model

/**
 * 结果页监控埋点数据模型
 */
enum class TransactionResultStatusCodes(val statusCode: String, val desc: String) {
    /**
     * The only group-000 entry whose description has no sub-step, just the bare result label.
     */
    CODE_05_000_0000("05-000-0000", "交易结果"),
    CODE_05_000_0001("05-000-0001", "交易结果-回调业务方-支付状态失败"),
    CODE_05_000_0002("05-000-0002", "交易结果-回调业务方-支付状态INIT"),
    CODE_05_000_0003("05-000-0003", "交易结果-贴片弹框-点击跳出"),
    CODE_05_000_0004("05-000-0004", "交易结果-资源位-点击banner跳出"),
    CODE_05_000_0005("05-000-0005", "交易结果-资源位-使用券跳出"),
    CODE_05_000_0006("05-000-0006", "交易结果-快捷引导-点击跳出"),
    CODE_05_000_0007("05-000-0007", "交易结果-急速支付-点击跳出"),
    CODE_05_000_0008("05-000-0008", "交易结果-查询服务端-开始"),
    CODE_05_000_0009("05-000-0009", "交易结果-查询服务端-成功"),
    CODE_05_000_0010("05-000-0010", "交易结果-查询服务端-失败"),
    CODE_05_000_0011("05-000-0011", "交易结果-通知业务方-广播"),
    /**
     * From 0012 onward, group 000 switches from result-page events to Provider events, so the
     * middle segment alone does not tell these two sources apart.
     */
    CODE_05_000_0012("05-000-0012", "Provider-MSP PUSH接收成功"),
    CODE_05_000_0013("05-000-0013", "Provider-MSP PUSH接收失败-Method不匹配"),
    CODE_05_000_0014("05-000-0014", "Provider-PUSH消息解析成功"),
    CODE_05_000_0015("05-000-0015", "Provider-PUSH消息解析失败-PushMsg为空"),
    /**
     * The Provider MMKV restore codes 0024 to 0029 are one start code, one success code and four
     * failure reasons.
     */
    CODE_05_000_0016("05-000-0016", "Provider-PUSH消息解析失败-pushContent为空"),
    CODE_05_000_0017("05-000-0017", "Provider-PUSH消息解析失败-msgTarget不匹配"),
    CODE_05_000_0018("05-000-0018", "Provider-PUSH消息解析失败-payReqId为空"),
    CODE_05_000_0019("05-000-0019", "Provider-PUSH消息解析失败-JSON解析异常"),
    CODE_05_000_0020("05-000-0020", "Provider-进程状态检测-进程正常"),
    CODE_05_000_0021("05-000-0021", "Provider-进程状态检测-检测到进程被KILL"),
    CODE_05_000_0022("05-000-0022", "Provider-进程死亡确认-检测到进程被KILL"),
    CODE_05_000_0023("05-000-0023", "Provider-进程正常确认-进程未被KILL"),
    CODE_05_000_0024("05-000-0024", "Provider-MMKV恢复开始"),
    CODE_05_000_0025("05-000-0025", "Provider-MMKV恢复成功"),
    CODE_05_000_0026("05-000-0026", "Provider-MMKV恢复失败-payReqId为空"),
    CODE_05_000_0027("05-000-0027", "Provider-MMKV恢复失败-数据为空"),
    CODE_05_000_0028("05-000-0028", "Provider-MMKV恢复失败-Context为空"),
    CODE_05_000_0029("05-000-0029", "Provider-MMKV恢复失败-showResult异常"),
    CODE_05_000_0030("05-000-0030", "Provider-消息转发成功"),
    CODE_05_000_0031("05-000-0031", "Provider-消息转发失败-Context为空"),
    CODE_05_000_0032("05-000-0032", "Provider-消息转发失败-Platform不匹配"),
    CODE_05_000_0033("05-000-0033", "Provider-消息转发失败-发送广播异常"),
    /**
     * The push flow is split by its middle segment: 001 for receipt, 002 for the process check,
     * 003 for death detection and 004 for MMKV recovery.
     */
    CODE_05_001_0000("05-001-0000", "PUSH流程-PUSH接收成功"),
    CODE_05_001_0001("05-001-0001", "PUSH流程-PUSH接收失败-Action不匹配"),
    CODE_05_002_0000("05-002-0000", "PUSH流程-进程状态检测-进程正常"),
    CODE_05_002_0001("05-002-0001", "PUSH流程-进程状态检测-进程被KILL"),
    CODE_05_003_0000("05-003-0000", "PUSH流程-进程死亡检测-检测到进程被KILL"),
    CODE_05_004_0000("05-004-0000", "PUSH流程-MMKV数据恢复-开始恢复"),
    CODE_05_004_0001("05-004-0001", "PUSH流程-MMKV数据恢复-恢复成功"),
    CODE_05_004_0002("05-004-0002", "PUSH流程-MMKV数据恢复-恢复失败-payReqId为空"),
    CODE_05_004_0003("05-004-0003", "PUSH流程-MMKV数据恢复-恢复失败-数据为空"),
    CODE_05_004_0004("05-004-0004", "PUSH流程-MMKV数据恢复-恢复失败-异常"),
    /**
     * Although it shares the 004 segment, this code marks a background broadcast sent from the
     * cashier rather than a recovery outcome.
     */
    CODE_05_004_0005("05-004-0005", "PUSH流程-收银台-后台广播-发送"),
    /**
     * Deduplication has one pass code, 0000, and two rejection codes that tell whether the hit
     * came from memory or from MMKV.
     */
    CODE_05_005_0000("05-005-0000", "结果页展示-去重检查通过"),
    CODE_05_005_0001("05-005-0001", "结果页展示-去重检查拒绝-内存命中"),
    CODE_05_005_0002("05-005-0002", "结果页展示-去重检查拒绝-MMKV命中"),
    CODE_05_006_0000("05-006-0000", "结果页展示-MMKV保存成功"),
    CODE_05_006_0001("05-006-0001", "结果页展示-MMKV保存失败"),
    /**
     * Group 007 holds only this one code.
     */
    CODE_05_007_0000("05-007-0000", "结果通知")
}
