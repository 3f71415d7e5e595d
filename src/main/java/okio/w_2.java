package okio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Static entry points that only forward to okio's Okio facade. None adds logic, so results and
 * thrown exceptions come straight from the callee.
 */
public final class w_2 {
    public static final Sink b() {
        return Okio.blackhole();
    }

    public static final BufferedSink c(Sink sink) {
        return Okio.buffer(sink);
    }

    public static final BufferedSource d(Source source) {
        return Okio.buffer(source);
    }

    public static final Sink a(File file) throws FileNotFoundException {
        return Okio.sink(file);
    }

    public static final Sink g(OutputStream out) {
        return Okio.sink(out);
    }

    public static final Sink h(Socket socket) throws IOException {
        return Okio.sink(socket);
    }

    /**
     * append is passed through unchanged, so Okio.sink alone decides whether existing content is kept.
     */
    public static final Sink f(File file, boolean append) throws FileNotFoundException {
        return Okio.sink(file, append);
    }

    // Default-argument bridge for f(File, boolean): bit 0 of mask means append was not given (false)
    public static Sink i(File file, boolean append, int mask, Object marker) throws FileNotFoundException {
        return Okio.sink(file, (mask & 1) == 0 && append);
    }

    public static final Source j(File file) throws FileNotFoundException {
        return Okio.source(file);
    }

    public static final Source k(InputStream in) {
        return Okio.source(in);
    }

    public static final Source l(Socket socket) throws IOException {
        return Okio.source(socket);
    }

    public static final boolean e(AssertionError e) {
        return Okio.isAndroidGetsocknameError(e);
    }
}
