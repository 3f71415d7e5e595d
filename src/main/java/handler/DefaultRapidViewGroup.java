/*
 * An action handler that always reports itself enabled.
 */
package handler;

import action.RapidActionHandler;

public class DefaultRapidViewGroup implements RapidActionHandler {
    @Override
    public boolean isEnabled() {
        return true;
    }
}
