/*
 * Same flow as BaseApiResponse, but the subclass converts the body in parseCoreResponse, which
 * also interprets the ErrorData type. Any null conversion, including for a missing body, becomes
 * an error built from the transport code and message.
 */
package com.platform.usercenter.mcbasic.mvvm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Objects;

public abstract class BaseApiResponseAndErrorData<ResultType, ErrorData> {

    private MutableLiveData<CoreResponse<ResultType>> resultSource = new MutableLiveData<>();

    protected BaseApiResponseAndErrorData(){
        createCall().observeForever(response -> onResponse(response));
    }

    private void onResponse(ApiResponse response) {
        // The body is cast unchecked. A null body reaches parseCoreResponse as null.
        CoreResponse<ResultType> coreResponse = parseCoreResponse((CoreResponseAndError<ResultType, ErrorData>) response.getBody());
        if(null != coreResponse){
            setValue(coreResponse);
        }else{
            setValue(CoreResponse.createError(response.getCode(), response.getErrorMessage()));
        }
    }

    protected abstract CoreResponse<ResultType> parseCoreResponse(CoreResponseAndError<ResultType, ErrorData> body);

    /**
     * Equal values are dropped so observers are not notified again.
     */
    private void setValue(CoreResponse<ResultType> newValue) {
        if (!Objects.equals(resultSource.getValue(), newValue)) {
            resultSource.setValue(newValue);
        }
    }

    public LiveData<CoreResponse<ResultType>> asLiveData() {
        return resultSource;
    }

    protected abstract LiveData<ApiResponse<CoreResponseAndError<ResultType, ErrorData>>> createCall();


}
