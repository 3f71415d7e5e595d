package ui.screen;

/**
 * Base of the extra properties that a module reports with a screen or event; the subclass's
 * fields marked with {@link FieldName} are read by reflection.
 */
public abstract class ExtraInfo {
}
