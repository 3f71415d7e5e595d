// Stand-in for the outcome of a thread task (com.oplus.threadtask, not served).
package com.oplus.threadtask;

public enum ResultState {
    SUCCESS,
    FAIL,
    TIMEOUT
}
