// Stand-in for the FIDO2 SDK's result callback (fido2.api, not served): one answer per request.
package fido2.api;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String message);
}
