package api;

/** A request the web library's network engine sends by its config (url and method). */
public interface RequestConfig {
    String getUrl();
}
