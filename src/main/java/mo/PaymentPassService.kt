package mo

import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.DefaultLifecycleObserver
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import com.oplus.pay.safe.model.response.PaymentPassResultResponse
import com.oplus.pay.safe.model.response.SceneType
import pay.realname.RealNameTicketResponse

/**
 * 支付密码服务接口
 * 定义支付密码业务的统一操作入口
 */
interface PaymentPassService : DefaultLifecycleObserver {


    /** 处理设置结果 */
    fun handleSettingResult(resource: Resource<PassStartSettingResponse>?)


    /**
     * 开启支付密码鉴权
     *
     * @param mMerchantId 商户ID
     * @param mMultiUserId 用户ID
     * @param mToken token
     */
    fun startPaymentPassAuth(
        activity: ComponentActivity,
        fromSource: String?,
        mMerchantId: String?,
        mMultiUserId: String,
        mToken: String,
        unionInfoEntity: () -> MutableLiveData<Resource<RealNameTicketResponse>>,
        tag: String = SceneType.QUICK_PAY_SET_SCENE.value,
        purpose: String? = null,
        templateNo: String? = null,
        visibleRegisterFinger: Boolean? = null
    ): LiveData<Resource<PaymentPassResultResponse>>

    /**
     * 开启支付密码设置流程
     *
     * @param mMultiUserId 用户ID
     * @param mToken token
     * @param callback 设置结果回调
     */
    fun startPaymentSetting(
        activity: ComponentActivity,
        mMultiUserId: String?,
        mToken: String?,
        fromSouce: String,
        callback: ((Resource<PassStartSettingResponse>?) -> Unit)?
    )


    /** 清除支付密码 */
    fun clearPaymentPass()

    /** 获取实名和支付密码状态 */
    fun queryPassStatus(multiUserId: String?, token: String): LiveData<Resource<PassAndFingerStatusResponse>>

    /** 判断是否设置支付密码 */
    fun isPaymentPassSet(multiUserId: String?): Boolean?

    /** 判断是否设置支付密码 */
    fun hasPaymentPass(multiUserId: String?): Boolean?

    /** 发起修改 */
    fun startResetPaymentPass(
        activity: ComponentActivity,
        mMultiUserId: String?,
        fromSource: String = SceneType.QUICK_PAY_SET_SCENE.value,
        mToken: String?,
        template_num: String,
        certTypeArray: String,
        unionInfoEntity: (() -> MutableLiveData<Resource<RealNameTicketResponse>>)?
    ): LiveData<Resource<String>>


    /** 开启支付密码设置流程 */
    fun startPassSetup(
        activity: ComponentActivity,
        mMultiUserId: String?,
        fromSource: String,
        mToken: String?,
        template_num: String,
        certTypeArray: String,
        unionInfoEntity: () -> MutableLiveData<Resource<RealNameTicketResponse>>
    ): LiveData<Resource<String>>

    /** 开启支付密码验证流程 */
    fun startPassVerify(
        activity: ComponentActivity,
        mMultiUserId: String?,
        fromSource: String?,
        mToken: String,
        template_num: String,
        unionInfoEntity: () -> LiveData<Resource<RealNameTicketResponse>>
    ): LiveData<Resource<String>>

}
