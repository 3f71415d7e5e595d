/*
 * Starts a protocol command as soon as it is constructed and exposes that command's Resource
 * LiveData. Callers can observe asLiveData only after handle has already been called.
 */
package com.platform.usercenter.mcbasic.mvvm;

import androidx.lifecycle.LiveData;

import com.platform.usercenter.mcbasic.mvvm.protocol.ProtocolCommand;

public class BaseNetworkBound<ResultType> {
    private final ProtocolCommand<ResultType> mCommand;

    public BaseNetworkBound(ProtocolCommand<ResultType> commandProtocol) {
        mCommand = commandProtocol;
        handle();
    }

    private void handle() {
        mCommand.handle();
    }

    public LiveData<Resource<ResultType>> asLiveData() {
        return mCommand.asLiveData();
    }
}
