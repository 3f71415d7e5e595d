// Stand-in for the app market library's answer callback (not served).
package com.cdo.oaps.api.callback;

public interface Callback {
    void onResponse(Response response);

    class Response {
        private final int code;
        private final Object data;

        public Response(int code, Object data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public Object getData() {
            return data;
        }
    }
}
