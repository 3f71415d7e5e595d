package action;

/**
 * Handles the actions of a rapid view group; says whether it takes them at all.
 */
public interface RapidActionHandler {
    boolean isEnabled();
}
