/*
 * Fulfils the outcomes repository by handing each request straight to a remote data source. The
 * result is wrapped in a CommonBoundResource, whose getLiveData is what callers observe. Every
 * method follows the same path: build an anonymous CommonBoundResource, have its createSource
 * return the remote call's LiveData of SuccessResponse, then return getLiveData. No caching or
 * local lookup happens in these methods. The only state shared between calls is the single remote
 * data source.
 */
package app.outcomes

import androidx.lifecycle.LiveData
import app.outcomes.local.OutcomesLocalDataSourceImpl
import outcomes2.OutcomesRepository as OutcomesRemoteDataSource
import outcomes2.OutcomesRepositoryImpl as OutcomesRemoteDataSourceImpl
import com.oplus.pay.basic.Resource
import com.oplus.pay.net.repository.CommonBoundResource
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.outcomes.BatchQueryChannelStatusParam
import com.oplus.pay.outcomes.OldFashionedParam
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.QuerySignResultParam
import com.oplus.pay.outcomes.model.BatchQueryChannelStatusResponse
import com.oplus.pay.outcomes.model.OldFashionedSignResponse
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.outcomes.model.OutcomesResponse
import com.oplus.pay.outcomes.model.OutcomesSignResponse
import com.oplus.pay.outcomes.model.SignInfo

class OutcomesRepositoryImpl : OutcomesRepository {

    /**
     * One remote source is created with the repository and reused by every method, so all requests
     * from this instance go through the same object.
     */
    private val remoteDataSource: OutcomesRemoteDataSource = OutcomesRemoteDataSourceImpl()

    init {
        OutcomesLocalDataSourceImpl()
    }

    override fun query(resultParam: OutcomesParam): LiveData<Resource<OutcomesResponse>> {
        return object : CommonBoundResource<OutcomesResponse>() {
            /**
             * createSource yields Resource<SuccessResponse<T>> while the method returns Resource<T>,
             * so CommonBoundResource unwraps the SuccessResponse envelope before getLiveData emits
             * it.
             */
            override fun createSource(): LiveData<Resource<SuccessResponse<OutcomesResponse>>> {
                return remoteDataSource.fetchPayResult(resultParam)
            }
        }.getLiveData()
    }

    /**
     * Same pattern as query: a fresh bound resource per call, backed by the remote pre-pay fetch.
     */
    override fun prePay(resultParam: OutcomesParam): LiveData<Resource<OutcomesPrePayResponse>> {
        return object : CommonBoundResource<OutcomesPrePayResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<OutcomesPrePayResponse>>> {
                return remoteDataSource.fetchPrePay(resultParam)
            }
        }.getLiveData()
    }

    /**
     * Signing goes to the remote fetchSign with the same OutcomesParam type that query and prePay
     * use. Only the remote method chosen differs.
     */
    override fun sign(resultParam: OutcomesParam): LiveData<Resource<OutcomesSignResponse>> {
        return object : CommonBoundResource<OutcomesSignResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<OutcomesSignResponse>>> {
                return remoteDataSource.fetchSign(resultParam)
            }
        }.getLiveData()
    }

    /**
     * The interface names this querySignInfo, but the remote call it maps to is querySignResult,
     * taking a QuerySignResultParam.
     */
    override fun querySignInfo(resultParam: QuerySignResultParam): LiveData<Resource<SignInfo>> {
        return object : CommonBoundResource<SignInfo>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<SignInfo>>> {
                return remoteDataSource.querySignResult(resultParam)
            }
        }.getLiveData()
    }

    /**
     * Delegates to the remote fetchOldFashionedSign. The param and response types are separate
     * from the regular sign flow.
     */
    override fun queryOldFashionedSign(resultParam: OldFashionedParam): LiveData<Resource<OldFashionedSignResponse>> {
        return object : CommonBoundResource<OldFashionedSignResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<OldFashionedSignResponse>>> {
                return remoteDataSource.fetchOldFashionedSign(resultParam)
            }
        }.getLiveData()
    }

    /**
     * Maps onto the remote queryBatchChannelStatus. Note the word order differs between the two
     * method names.
     */
    override fun batchQueryChannelStatus(resultParam: BatchQueryChannelStatusParam): LiveData<Resource<BatchQueryChannelStatusResponse>> {
        return object : CommonBoundResource<BatchQueryChannelStatusResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<BatchQueryChannelStatusResponse>>> {
                return remoteDataSource.queryBatchChannelStatus(resultParam)
            }
        }.getLiveData()
    }
}
