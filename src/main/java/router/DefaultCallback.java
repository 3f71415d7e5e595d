/*
 * A callback that ignores every response, used when none is supplied.
 */
package router;

public class DefaultCallback extends ResponseCallback {
    @Override
    public void onResponse(ResponseCallback.Result2 result2) {
    }
}
