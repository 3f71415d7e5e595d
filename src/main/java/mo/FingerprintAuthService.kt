/*
 * Declares the fingerprint and passkey operations as a contract only, with no behaviour of its
 * own. Results come back in two styles: deleteFinger and autoDeleteFinger return LiveData for the
 * caller to observe, while initPasskeyAuthData, startPasskeyAuth, startPasskeyRegister and
 * queryFingerprintStatus report through function parameters. The per-user checks all take a
 * nullable multiUserId, and the device checks take a Context.
 */
package mo

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.AutoDeleteFingerResponse
import com.oplus.pay.safe.model.response.FingerDeleteResponse
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.safe.model.response.FingerStartAuthResponse
import com.oplus.pay.safe.model.response.FinishAuthResult

/**
 * Callers may pass null for updateAuthResultFunc, callback and resultCallback, but
 * successCallbackFun and failCallbackFunc in startPasskeyAuth are required. isFingerprintEnabled
 * and isFingerprintRegistered return Boolean?, so callers must treat null as a third outcome.
 * hasFingerprint returns a plain Boolean.
 */
interface FingerprintAuthService {

    /**
     * Takes the same Resource type that initPasskeyAuthData delivers to its callback, so that
     * result can be forwarded here.
     */
    fun handleStartAuthResult(resource: Resource<FingerStartAuthResponse>?)

    /** 判断设备是否支持指纹 */
    fun isDeviceSupported(context: Context): Boolean

    /**
     * 开始指纹设置
     * @param mListener 接收鉴权开始结果的回调
     */
    fun initPasskeyAuthData(
        activity: ComponentActivity,
        token: String,
        countryCode: String,
        bizId: String?,
        scene: String?,
        pid: String?,
        updateAuthResultFunc: ((Resource<FingerStartAuthResponse>) -> Unit)?
    )

    /** 删除指纹 */
    fun deleteFinger(
        token: String?,
        countryCode: String
    ): LiveData<Resource<FingerDeleteResponse>>

    /** 自动删除指纹 */
    fun autoDeleteFinger(
        token: String?,
        processToken: String?,
        countryCode: String
    ): LiveData<Resource<AutoDeleteFingerResponse>>

    /** 完成鉴权 */
    fun startPasskeyAuth(
        activity: ComponentActivity,
        token: String,
        countryCode: String,
        successCallbackFun: (FinishAuthResult) -> Unit,
        failCallbackFunc: (String, String, String) -> Unit,
        bizId: String?,
        scene: String?,
        pid: String?,
        resultCallback: ((Boolean) -> Unit)?
    )

    /** 开启 Passkey 注册流程 */
    fun startPasskeyRegister(
        activity: ComponentActivity,
        processToken: String,
        token: String,
        countryCode: String,
        pTicket: String,
        callback: ((Resource<FingerResultResponse>) -> Unit)?,
        extra: String? = null,
    )

    /** 查询指纹状态 */
    fun queryFingerprintStatus(context: Context?, callback: (Boolean, Boolean, String, String) -> Unit)

    /** 清除鉴权状态 */
    fun clearAuthState()

    /** 检测是否支持指纹注册 */
    fun isFingerprintSupported(context: Context): Boolean

    /** 本地用户是否开启了指纹 */
    fun isFingerprintEnabled(multiUserId: String?): Boolean?

    /** 本地用户是否注册开启了指纹 */
    fun isFingerprintRegistered(multiUserId: String?): Boolean?

    /** 用户是否存在指纹数据 */
    fun hasFingerprint(multiUserId: String?): Boolean
}
