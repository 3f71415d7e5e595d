package payserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Stand-in for the payment backend (stubs/server): a small HTTP server on 127.0.0.1 that answers the
 * endpoints the jobs call, computing each answer from the request and its own state ({@link ServerState}).
 *
 * <p>Wire format, as the app's network layer sends and parses it:
 * <ul>
 *   <li>POST, JSON body; the account is the request's {@code userToken} (or {@code token}) field, the
 *       region the {@code countryCode} header.</li>
 *   <li>A body labelled {@code application/encrypted-json} is decrypted with {@link WireCipher}, and the
 *       answer goes back encrypted the same way.</li>
 *   <li>A body with a {@code sign} field is checked with {@link SignCheck}; a wrong sign is refused.</li>
 *   <li>The answer is the envelope {@code {"success":true,"data":...}} or
 *       {@code {"success":false,"error":{"code":"...","message":"..."}}} (HTTP 200), the form that
 *       SuccessResponse reads.</li>
 * </ul>
 *
 * <p>Endpoints: each area puts its own class {@code payserver.<Area>Endpoints implements Area} in this
 * folder; {@link #start()} finds and registers every such class, so no shared file lists them.
 * An area may also serve web pages of the server's own ({@link #page}), answered as HTML to a plain GET.
 */
public final class PayServer {

    /** The area classes: found by name ({@code *Endpoints}) in this package. */
    public interface Area {
        void register(PayServer server);
    }

    /** One endpoint: returns the {@code data} of the answer, or throws {@link ApiError}. */
    public interface Endpoint {
        Object answer(ApiCall call);
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static PayServer shared;

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, String[]> unsignedFields = new ConcurrentHashMap<>();
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private final ServerState state = new ServerState();
    private final List<String> log = new ArrayList<>();
    private volatile WireCipher cipher = new WireCipher(WireCipher.DEFAULT_KEY_SEED);

    private PayServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    /** Starts a new server on a free port of 127.0.0.1, with every area's endpoints. */
    public static PayServer start() {
        return start(0);
    }

    public static PayServer start(int port) {
        try {
            PayServer server = new PayServer(port);
            for (Area area : findAreas()) {
                area.register(server);
            }
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("pay server stand-in did not start", e);
        }
    }

    /**
     * One server per process, started on first use, and the app pointed at it: the system property
     * {@code pay.server.url} that the debug host provider (BUILD_TYPES debug) reads. Leave it running:
     * NetClientFactory keeps the Retrofit it built with the first base URL for the whole process.
     */
    public static synchronized PayServer shared() {
        if (shared == null) {
            shared = start();
            System.setProperty("pay.server.url", shared.baseUrl());
        }
        return shared;
    }

    /** Base URL that the app's Retrofit stack uses, e.g. {@code http://127.0.0.1:41234/}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        synchronized (PayServer.class) {
            if (shared == this) {
                shared = null;
            }
        }
    }

    public ServerState state() {
        return state;
    }

    /** Paths answered so far, in order (what a test checks to see that a call reached the server). */
    public synchronized List<String> calls() {
        return new ArrayList<>(log);
    }

    public void setCipher(WireCipher cipher) {
        this.cipher = cipher;
    }

    /** Registers an endpoint; {@code unsigned} names request fields that the client leaves out of its sign. */
    public void handle(String path, Endpoint endpoint, String... unsigned) {
        String p = normalize(path);
        endpoints.put(p, endpoint);
        unsignedFields.put(p, unsigned);
    }

    /** Serves a web page of the server's own (HTML) at path, as a browser gets it. */
    public void page(String path, String html) {
        pages.put(normalize(path), html);
    }

    private static String normalize(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = normalize(ex.getRequestURI().getPath());
        synchronized (this) {
            log.add(path);
        }
        String page = pages.get(path);
        if (page != null) {
            send(ex, 200, "text/html; charset=UTF-8", page);
            return;
        }
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        boolean encrypted = contentType != null && contentType.startsWith("application/encrypted-json");
        JsonObject envelope;
        int status = 200;
        try {
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                status = 404;
                throw new ApiError(ApiError.NOT_FOUND, "no such endpoint: " + path);
            }
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (encrypted) {
                text = cipher.decrypt(text);
            }
            JsonObject body = parseBody(text, ex.getRequestURI().getRawQuery());
            if (body.has("sign")) {
                SignCheck.verify(body, unsignedFields.get(path));
            }
            ApiCall call = new ApiCall(path, body, ex.getRequestHeaders(), state);
            Object data = endpoint.answer(call);
            envelope = new JsonObject();
            envelope.addProperty("success", true);
            envelope.add("data", GSON.toJsonTree(data));
        } catch (ApiError e) {
            envelope = e.toEnvelope();
        } catch (RuntimeException e) {
            status = 400;
            envelope = new ApiError(ApiError.BAD_REQUEST, String.valueOf(e.getMessage())).toEnvelope();
        }
        String out = GSON.toJson(envelope);
        String type = "application/json; charset=UTF-8";
        if (encrypted) {
            out = cipher.encrypt(out);
            type = "application/encrypted-json; charset=UTF-8";
        }
        send(ex, status, type, out);
    }

    private static void send(HttpExchange ex, int status, String type, String out) throws IOException {
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject parseBody(String text, String query) {
        JsonElement element = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
        if (!element.isJsonObject()) {
            throw new ApiError(ApiError.BAD_REQUEST, "body is not a JSON object");
        }
        JsonObject body = element.getAsJsonObject();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0 && !body.has(pair.substring(0, i))) {
                    body.addProperty(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return body;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }

    /** Every class {@code payserver.*Endpoints} that implements {@link Area}, in name order. */
    private static List<Area> findAreas() throws IOException {
        TreeSet<String> names = new TreeSet<>();
        String dir = PayServer.class.getPackage().getName().replace('.', '/');
        Enumeration<URL> roots = PayServer.class.getClassLoader().getResources(dir);
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            if ("file".equals(url.getProtocol())) {
                String[] files = new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8)).list();
                if (files != null) {
                    for (String f : files) {
                        addAreaName(names, f);
                    }
                }
            } else if ("jar".equals(url.getProtocol())) {
                try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String n = e.nextElement().getName();
                        if (n.startsWith(dir + "/") && n.indexOf('/', dir.length() + 1) < 0) {
                            addAreaName(names, n.substring(dir.length() + 1));
                        }
                    }
                }
            }
        }
        List<Area> areas = new ArrayList<>();
        for (String n : names) {
            try {
                Class<?> c = Class.forName(PayServer.class.getPackage().getName() + "." + n);
                if (Area.class.isAssignableFrom(c)) {
                    areas.add((Area) c.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("endpoint class " + n, e);
            }
        }
        return areas;
    }

    private static void addAreaName(TreeSet<String> names, String file) {
        if (file.endsWith("Endpoints.class") && !file.contains("$")) {
            names.add(file.substring(0, file.length() - ".class".length()));
        }
    }

    /** README start command: starts the stand-in and prints its base URL; runs until stopped. */
    public static void main(String[] args) throws InterruptedException {
        PayServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }
}
