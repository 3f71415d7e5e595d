/*
 * Receives request outcomes as a Result2 holding an integer code and a message. Subclasses must
 * implement onResponse, while onAuth does nothing unless overridden.
 */
package router;

public abstract class ResponseCallback {

    public abstract void onResponse(Result2 result2);

    @Deprecated
    public void onAuth(Result2 result2) {
    }

    public static class Result2 {
        private int code;
        String msg;

        public int getCode() {
            return this.code;
        }

        public String getMsg() {
            return this.msg;
        }

        public void setCode(int i) {
            this.code = i;
        }

        public void setMsg(String str) {
            this.msg = str;
        }

        @Override
        public String toString() {
            // Formats as code#msg, e.g. -4#fail to get response.
            return this.code + "#" + this.msg;
        }
    }
}
