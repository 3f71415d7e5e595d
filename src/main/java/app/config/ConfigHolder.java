/*
 * Empty abstract generic base type, parameterised by E, that declares no members.
 */
package app.config;

public abstract class ConfigHolder<E> {
}
