/*
 * Thin ViewModel for real-name checks: each method passes its arguments straight to
 * RealNameUseCase and returns that call's result unchanged, adding no logic of its own.
 * verifyResult is an observable holder that no method in this class writes, so callers must post
 * to it themselves.
 */
package app.realname

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.assets.usecase.RealNameUseCase
import com.oplus.pay.basic.Resource
import com.oplus.pay.subscription.model.response.RealNameStatus
import verify.CompleteAndVerifyResult

class RealNameViewModel : ViewModel()  {
    //实名验证结果
    val verifyResult = MutableLiveData<CompleteAndVerifyResult>()

    fun validateCode(code:String) : Boolean {
        return RealNameUseCase.isRealNameErrorCode(code)
    }

    /**
     * 提交实名信息
     */
    fun submitRealName(activity: FragmentActivity, realName:String, idNumber:String, token: String, countryCode: String): LiveData<Resource<CompleteAndVerifyResult>> {
        return RealNameUseCase.completeAndVerify(activity, realName, idNumber, token, countryCode)
    }

    fun queryRealNameStatus(token: String, countryCode: String): LiveData<Resource<RealNameStatus>> {
        return RealNameUseCase.queryRealNameStatus(token, countryCode)
    }
}
