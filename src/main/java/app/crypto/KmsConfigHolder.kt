package app.crypto

/**
 * 统一 KMS 配置的存取入口。
 * 初始值为 [createDefaultConfig]，必要时可通过 [setConfig] 替换。
 */
object KmsConfigHolder {

    private var config: Map<String, String> = createDefaultConfig()

    /** 读取当前 KMS 配置 */
    fun getConfig(): Map<String, String> = config

    /** 设置自定义 KMS 配置 */
    fun setConfig(kmsConfig: Map<String, String>) {
        // Read only at KMS init; an initialized client keeps earlier values.
        config = kmsConfig
    }
}
