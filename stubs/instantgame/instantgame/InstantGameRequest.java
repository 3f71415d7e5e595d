// Stand-in for the instant-game SDK's launch request (not served). Games run in the instant-game
// host app, which is not installed here: launch() answers the callback with resultCode (failure
// unless a test sets 1) and its message.
package instantgame;

import android.content.Context;

import router.ResponseCallback;

public class InstantGameRequest {
    public static int resultCode = -1;
    public static String resultMsg = "instant game platform not installed";

    private final Builder builder;

    private InstantGameRequest(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder(String routeId, String routeSign) {
        return new Builder();
    }

    public void launch(Context context) {
        if (builder.callback == null) {
            return;
        }
        ResponseCallback.Result2 result = new ResponseCallback.Result2();
        result.setCode(resultCode);
        result.setMsg(resultMsg);
        builder.callback.onResponse(result);
    }

    public static class Builder {
        private ResponseCallback callback;

        public Builder url(String url) {
            return this;
        }

        public Builder callback(ResponseCallback callback) {
            this.callback = callback;
            return this;
        }

        public InstantGameRequest build() {
            return new InstantGameRequest(this);
        }
    }
}
