/*
 * Serializable holder for a nullable list of model names, which only the class itself can assign.
 */
package com.oplus.pay.config.model

import androidx.annotation.Keep

/**
 * class description：app支付风险配置
 */
@Keep
class RiskConfig : java.io.Serializable {
    /** 模型名称列表 */
    var models            : List<String> ?= null
        private set

    override fun toString(): String {
        return "RiskConfig(models=$models)"
    }
}
