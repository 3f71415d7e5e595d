// Stand-in for the NearMe network library's failed call (not served): the cause and the answer, whose
// status is the error's response code.
package com.nearme.network.internal;

public class NetWorkError extends com.nearme.network.exception.BaseDALException {
    private final NetworkResponse response;

    public NetWorkError(NetworkResponse response) {
        super(response == null ? "no response" : "response code " + response.getCode());
        this.response = response;
    }

    public NetWorkError(Throwable cause, NetworkResponse response) {
        super(cause);
        this.response = response;
    }

    public NetworkResponse getResponse() {
        return response;
    }

    public int getResponseCode() {
        return response == null ? -1 : response.getCode();
    }
}
