// Stand-in for the thread-task library's timeout (not served).
package com.oplus.threadtask;

public class TimeoutException extends Exception {
    public TimeoutException(Throwable cause) {
        super(cause);
    }
}
