package app.modules;

/**
 * Marks a class or method of the dynamic UI SDK as part of its public surface.
 */
public @interface PublicApi {
}
