package miniprogram.config

import com.oplus.pay.config.provider.MiniProgramEnv

/**
 * 提供小程序环境
 */
interface MiniProgramEnvProvider {
    // 获取小程序环境
    fun getMiniProgramEnv(): MiniProgramEnv
}
