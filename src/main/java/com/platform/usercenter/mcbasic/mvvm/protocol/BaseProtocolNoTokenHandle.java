/*
 * Runs one request that needs no token and publishes its progress as a LiveData of Resource, which
 * callers read from asLiveData(). handle() sets a loading state, then observes the LiveData from
 * createCall() for the response. On success the data, after the parseResponse hook, becomes a
 * success resource, first passed to saveCallResult on the diskIO executor when shouldSaveResult()
 * is true and the data is non-null. On failure an error resource carries the response's error
 * object or a code and a WordManager message.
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

public abstract class BaseProtocolNoTokenHandle<ResultType> implements ProtocolCommand<ResultType> {

    private MutableLiveData<Resource<ResultType>> result = new MutableLiveData<>();
    private final AppExecutors appExecutors = AppExecutors.getInstance();

    protected BaseProtocolNoTokenHandle() {
    }

    protected CoreResponse<ResultType> parseResponse(CoreResponse<ResultType> response) {
        return response;
    }

    protected void saveCallResult(ResultType item) {
    }

    protected boolean shouldSaveResult() {
        return false;
    }

    /**
     * For the background executor, where LiveData.postValue is the right call; a resource equal to
     * the current value is not published.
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
     * Main-thread counterpart of postValue with the same equality check, so a repeated equal state
     * is not re-delivered.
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
        // Published before createCall() runs, so observers see loading before any response.
        setValue(Resource.loading(null));
        LiveData<CoreResponse<ResultType>> liveData = createCall();
        liveData.observeForever(response -> {
            if (response.isSuccess()) {
                CoreResponse<ResultType> parseResponse = parseResponse(response);
                ResultType item = processResponse(parseResponse);
                // Null data is never saved; it goes straight to a success resource holding null.
                if (shouldSaveResult() && item != null) {
                    appExecutors.diskIO().execute(() -> {
                        saveCallResult(item);
                        postValue(Resource.success(item));
                    });
                } else {
                    setValue(Resource.success(item));
                }
            } else {
                if (response.getError() != null) {
                    setValue(Resource.error(response.getError().code, response.getError().message, response.getData()));
                } else {
                    int errorCode = response.getCode();
                    // With no error object, the text comes from WordManager by code, given the
                    // server message as well.
                    String msg = WordManager.getInstance().getString(McBaseApp.getContext(), errorCode, response.getMessage());
                    setValue(Resource.error(errorCode, msg, response.getData()));
                }
            }
        });
    }


}
