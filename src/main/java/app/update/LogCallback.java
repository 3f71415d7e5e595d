/*
 * Forwards DomainLogger output to Logger and returns true from every level to mark the message
 * handled. verbose and info are written through Logger.error, debug through Logger.d and warn
 * through Logger.warn, and the extra objects are ignored.
 */
package app.update;

import logging.DomainLogger;
import logging.Logger;

public class LogCallback implements DomainLogger.LogListener {
    @Override
    public boolean verbose(String tag, String message, Throwable t, Object... objects) {
        Logger.error(tag, message, t);
        return true;
    }

    @Override
    public boolean debug(String tag, String message, Throwable t, Object... objects) {
        Logger.d(tag, message, t);
        return true;
    }

    @Override
    public boolean info(String tag, String message, Throwable t, Object... objects) {
        Logger.error(tag, message, t);
        return true;
    }

    @Override
    public boolean error(String tag, String message, Throwable t, Object... objects) {
        Logger.error(tag, message, t);
        return true;
    }

    @Override
    public boolean warn(String tag, String message, Throwable t, Object... objects) {
        Logger.warn(tag, message, t);
        return true;
    }
}
