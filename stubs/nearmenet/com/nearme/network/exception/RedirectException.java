// Stand-in for the NearMe network library's redirect failure (not served): keeps the new location.
package com.nearme.network.exception;

public class RedirectException extends BaseDALException {
    private final String location;

    public RedirectException(String location, Throwable cause) {
        super("redirect to " + location, cause);
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
