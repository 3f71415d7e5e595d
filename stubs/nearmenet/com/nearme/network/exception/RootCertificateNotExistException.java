// Stand-in for the NearMe network library's certificate failure RootCertificateNotExistException (not served).
package com.nearme.network.exception;

public class RootCertificateNotExistException extends BaseDALException {
    public RootCertificateNotExistException(String message) {
        super(message);
    }
}
