package com.oplus.pay.monitor.api.model

/**
 * 渠道上报平台
 */
enum class ChannelReportPlatform(val value: String) {
    /**
     * 流水数据平台上报
     */
    DataPlatformReport("DPR"),

    /**
     * 实时链路数据平台上报
     */
    RealTimePlatformReport("RTPR"),

    /**
     * DCS侧流水上报
     */
    DCSPlatformReport("DCSPR"),

    /**
     * 所有平台都上报
     */
    ALLPlatformReport("ALLPR"),

    /**
     * 所有平台都不上报
     */
    NONE("NONE"),
}
