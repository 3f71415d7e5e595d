package app.crypto

/**
 * 内置默认 KMS 配置，用于 KmsConfigHolder 初始值。
 */
fun createDefaultConfig(): Map<String, String> = linkedMapOf(
    "appName" to "pay-gateway-client",
    "wbId" to "YOUR_WB_ID",
    "wbKeyId" to "YOUR_WB_KEY_ID",
    "wbVersion" to "1",
    "deviceId" to "",
    "accessKey" to "YOUR_ACCESS_KEY",
)
