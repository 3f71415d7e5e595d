package app.settings.repository

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource

/**
 * @desc 设置界面仓库接口
 */
interface SettingsRepository {

    /**
     * 更新默认支付方式接口
     * @param processToken String
     * @param defaultPayType String
     * @param status String
     * @param country String
     * @return LiveData<Resource<Any>>
     */
    fun queryProcessStatus(
        processToken: String,
        defaultPayType: String,
        status: String,
        country: String
    ): LiveData<Resource<Any>>
}
