/*
 * A one-way conversion from a source value to another type.
 */
package convert;

public interface Converter<From, To> {
    To convert(From source);
}
