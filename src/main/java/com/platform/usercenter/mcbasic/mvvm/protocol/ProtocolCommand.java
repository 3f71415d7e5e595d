package com.platform.usercenter.mcbasic.mvvm.protocol;

import androidx.lifecycle.LiveData;

import com.platform.usercenter.mcbasic.mvvm.Resource;

/**
 * A request that runs on handle() and reports its states through asLiveData().
 */
public interface ProtocolCommand<T> {
    LiveData<Resource<T>> asLiveData();

    void handle();
}
