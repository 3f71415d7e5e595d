package okio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Static entry points that only forward to y and x_2. None adds logic, so results and thrown
 * exceptions come straight from the callee.
 */
public final class w_2 {
    public static final Sink b() {
        return y.a();
    }

    public static final BufferedSink c(Sink sink) {
        return y.b(sink);
    }

    public static final BufferedSource d(Source source) {
        return y.c(source);
    }

    public static final Sink a(File file) throws FileNotFoundException {
        return x_2.b(file);
    }

    public static final Sink g(OutputStream out) {
        return x_2.e(out);
    }

    public static final Sink h(Socket socket) throws IOException {
        return x_2.f(socket);
    }

    /**
     * append is passed through unchanged, so x_2.d alone decides whether existing content is kept.
     */
    public static final Sink f(File file, boolean append) throws FileNotFoundException {
        return x_2.d(file, append);
    }

    // Default-argument bridge for f(File, boolean)
    public static Sink i(File file, boolean append, int mask, Object marker) throws FileNotFoundException {
        return x_2.g(file, append, mask, marker);
    }

    public static final Source j(File file) {
        return x_2.h(file);
    }

    public static final Source k(InputStream in) {
        return x_2.i(in);
    }

    public static final Source l(Socket socket) throws IOException {
        return x_2.j(socket);
    }

    public static final boolean e(AssertionError e) {
        return x_2.c(e);
    }
}
