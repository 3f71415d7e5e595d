/*
 * Runs one request that needs no token and publishes a LiveData of Resource, like
 * BaseProtocolNoTokenHandle, but converts the response data to a second type through
 * parseCoreResponse and stores that converted value. handle() sets loading, observes createCall(),
 * and on success builds the raw item and its converted form. When shouldSaveResult() is true and
 * the raw item is non-null, saving and the success post run on the diskIO executor. Observers
 * still receive the raw item; the converted value only reaches saveCallResult. Failures become
 * error resources from the error object or a WordManager message.
 */
package com.platform.usercenter.mcbasic.mvvm.protocol;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.platform.usercenter.mcbasic.mvvm.AppExecutors;
import com.platform.usercenter.mcbasic.mvvm.CoreResponse;
import com.platform.usercenter.mcbasic.mvvm.Objects;
import com.platform.usercenter.mcbasic.mvvm.Resource;
import com.platform.usercenter.mctools.McBaseApp;
import com.platform.usercenter.mctools.word.WordManager;

public abstract class BaseProtocolNoTokenHandleParse<ResultType, ParseResultType> implements ProtocolCommand<ResultType> {

    private MutableLiveData<Resource<ResultType>> result = new MutableLiveData<>();
    private final AppExecutors appExecutors = AppExecutors.getInstance();

    protected BaseProtocolNoTokenHandleParse() {
    }

    protected CoreResponse<ResultType> parseResponse(CoreResponse<ResultType> response) {
        return response;
    }

    /**
     * Called on every successful response, including one whose data is null, so implementations
     * must accept a null argument.
     */
    protected abstract ParseResultType parseCoreResponse(ResultType response);

    protected void saveCallResult(ParseResultType item) {
    }

    protected boolean shouldSaveResult() {
        return false;
    }

    /**
     * Called from the disk executor thread, so postValue is used; a resource equal to the current
     * value is skipped.
     */
    private void postValue(Resource<ResultType> resourceSuccess) {
        if (!Objects.equals(result.getValue(), resourceSuccess)) {
            result.postValue(resourceSuccess);
        }
    }

    private ResultType processResponse(CoreResponse<ResultType> response) {
        return response.getData();
    }

    /**
     * Main-thread setter with the same duplicate check as postValue.
     */
    private void setValue(Resource<ResultType> resourceSuccess) {
        if (!Objects.equals(result.getValue(), resourceSuccess)) {
            result.setValue(resourceSuccess);
        }
    }

    @Override
    public LiveData<Resource<ResultType>> asLiveData() {
        return result;
    }

    protected abstract LiveData<CoreResponse<ResultType>> createCall();

    @Override
    public void handle() {
        setValue(Resource.loading(null));
        LiveData<CoreResponse<ResultType>> liveData = createCall();
        liveData.observeForever(response -> {
            if (response.isSuccess()) {
                CoreResponse<ResultType> parseResponse = parseResponse(response);
                ResultType item = processResponse(parseResponse);
                // Converted on the observer thread before the save decision, so it runs even when
                // nothing is saved.
                ParseResultType mItem = parseCoreResponse(item);
                if (shouldSaveResult() && item != null) {
                    appExecutors.diskIO().execute(() -> {
                        // A null conversion skips the save but still posts success with the raw
                        // item.
                        if (mItem != null)
                            saveCallResult(mItem);
                        postValue(Resource.success(item));
                    });
                } else {
                    // The converted value is dropped here; only the raw item is published.
                    setValue(Resource.success(item));
                }
            } else {
                if (response.getError() != null) {
                    setValue(Resource.error(response.getError().code, response.getError().message, response.getData()));
                } else {
                    int errorCode = response.getCode();
                    // With no error object, the message comes from WordManager by code, with the
                    // server message passed too.
                    String msg = WordManager.getInstance().getString(McBaseApp.getContext(), errorCode, response.getMessage());
                    setValue(Resource.error(errorCode, msg, response.getData()));
                }
            }
        });
    }


}
