package logging;

/** Logging of a library module (the cloud config of the dynamic UI) handed to the app's log. */
public final class DomainLogger {
    private DomainLogger() {
    }

    /** Each call answers whether the line was taken. */
    public interface LogListener {
        boolean verbose(String tag, String message, Throwable t, Object... objects);

        boolean debug(String tag, String message, Throwable t, Object... objects);

        boolean info(String tag, String message, Throwable t, Object... objects);

        boolean error(String tag, String message, Throwable t, Object... objects);

        boolean warn(String tag, String message, Throwable t, Object... objects);
    }
}
