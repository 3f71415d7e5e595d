// Stand-in for the NearMe network library's certificate failure CertificateValidityException (not served).
package com.nearme.network.exception;

public class CertificateValidityException extends BaseDALException {
    public CertificateValidityException(String message) {
        super(message);
    }
}
