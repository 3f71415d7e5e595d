package com.netease.mobsec.xs;

import com.netease.mobsec.xs.network.Result;

/** Receives the result of an asynchronous token request. */
public interface NECallback {
    void onResult(Result result);
}
