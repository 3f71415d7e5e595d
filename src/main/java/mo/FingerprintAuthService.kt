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
 * Fingerprint and Passkey operations for payment authentication. Setup and registration report
 * through callbacks, deletes return LiveData, and the local status queries keyed by multiUserId
 * return nullable Booleans, so null is an outcome separate from false.
 */
interface FingerprintAuthService {

    /**
     * Takes the same Resource type that startFingerprintSetup delivers to its mListener, so that
     * result can be forwarded here.
     */
    fun handleStartAuthResult(resource: Resource<FingerStartAuthResponse>)

    /** 判断设备是否支持指纹 */
    fun isDeviceSupported(context: Context): Boolean

    /**
     * 开始指纹设置
     * @param mListener 接收鉴权开始结果的回调
     */
    fun startFingerprintSetup(
        activity: ComponentActivity,
        fromSource: String,
        fpPayreq: String,
        sceneType: String,
        nonceData: String,
        aksData: String,
        mListener: (Resource<FingerStartAuthResponse>) -> Unit
    )

    /** 删除指纹 */
    fun deleteFinger(
        merchantId: String,
        userId: String
    ): LiveData<Resource<FingerDeleteResponse>>

    /** 自动删除指纹 */
    fun autoDeleteFinger(
        merchantId: String,
        userId: String,
        ticket: String
    ): LiveData<Resource<AutoDeleteFingerResponse>>

    /** 完成鉴权 */
    fun finishAuth(
        activity: ComponentActivity,
        fromSource: String,
        sceneType: String,
        onResult: (FinishAuthResult) -> Unit,
        onError: (type: String, status: String, message: String?) -> Unit,
        fpPayreq: String,
        nonceData: String,
        aksData: String,
        mListener: (isSuccess: Boolean) -> Unit
    )

    /** 开启 Passkey 注册流程 */
    fun startPasskeyRegister(
        activity: ComponentActivity,
        fromSource: String,
        sceneType: String,
        nonceData: String,
        aksData: String,
        mListener: (Resource<FingerResultResponse>) -> Unit,
        updateTk: String? = null,
    )

    /** 查询指纹状态 */
    fun queryFingerprintStatus(context: Context, callback: (Boolean, Boolean, String, String) -> Unit)

    /** 清除鉴权状态 */
    fun clearAuthState()

    /** 检测是否支持指纹注册 */
    fun isFingerprintSupported(context: Context): Boolean

    /** 本地用户是否开启了指纹 */
    fun isFingerprintEnabled(multiUserId: String): Boolean

    /** 本地用户是否注册开启了指纹 */
    fun isFingerprintRegistered(multiUserId: String): Boolean?

    /** 用户是否存在指纹数据 */
    fun hasFingerprint(multiUserId: String): Boolean?
}
