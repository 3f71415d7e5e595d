// Stand-in for the NearMe network library's certificate failure ProxyCertificateException (not served).
package com.nearme.network.exception;

public class ProxyCertificateException extends BaseDALException {
    public ProxyCertificateException(String message) {
        super(message);
    }
}
