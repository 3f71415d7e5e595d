/*
 * Turns a LiveData of raw API responses into a LiveData of CoreResponse results. The subclass
 * supplies the source in createCall, and the constructor observes it for as long as it exists.
 * createCall runs before the subclass constructor body and field initializers, so it cannot depend
 * on them. A successful body is passed through unchanged, and every other outcome is replaced by
 * an error CoreResponse.
 */
package com.platform.usercenter.mcbasic.mvvm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Objects;

public abstract class BaseApiResponse<ResultType> {
    private MutableLiveData<CoreResponse<ResultType>> resultSource = new MutableLiveData<>();
    protected BaseApiResponse(){
        createCall().observeForever(apiResponse -> onResponse(apiResponse));
    }

    /**
     * Picks the error code and message in this order: the body's error object, then the body's own
     * code and message, then the transport response when there is no body.
     */
    private void onResponse(ApiResponse response) {
        boolean successFlag = false;
        int code = 0;
        String message = null;
        CoreResponse body = (CoreResponse)response.getBody();
        if(null != body){
            if(body.isSuccess()){
                successFlag = true;
                setValue(body);
            }else {
                if(body.getError() != null){
                    code = body.getError().code;
                    message = body.getError().message;
                }else{
                    code = body.code;
                    message = body.message;
                }
            }
        }else{
            code = response.getCode();
            message = response.getErrorMessage();
        }

        if(!successFlag){
            setValue(CoreResponse.createError(code, message));
        }
    }

    /**
     * Skips values equal to the current one, so observers are not notified twice for the same
     * result. Objects.equals covers the null value held before the first emission.
     */
    private void setValue(CoreResponse<ResultType> newValue) {
        if (!Objects.equals(resultSource.getValue(), newValue)) {
            resultSource.setValue(newValue);
        }
    }

    public LiveData<CoreResponse<ResultType>> asLiveData() {
        return resultSource;
    }

    protected abstract LiveData<ApiResponse<CoreResponse<ResultType>>> createCall();
}
