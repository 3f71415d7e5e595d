package functions;

/**
 * A test of two values.
 */
public interface BinaryPredicate<T1, T2> {
    boolean test(T1 t1, T2 t2);
}
