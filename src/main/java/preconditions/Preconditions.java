/*
 * Static argument checks that return the checked value so they can be used inline, plus a
 * null-tolerant equality test that is also wrapped as a binary predicate.
 */
package preconditions;

import functions.BinaryPredicate;

import java.util.Objects;

public final class Preconditions {
    static final class EqualsPredicate implements BinaryPredicate<Object, Object> {

        @Override
        public boolean test(Object o1, Object o2) {
            return isEqual(o1, o2);
        }
    }

    static {
        new EqualsPredicate();
    }

    public static boolean isEqual(Object object, Object other) {
        // The identity check makes two nulls equal; a null first argument with a non-null second
        // returns false without calling equals.
        return object == other || (object != null && object.equals(other));
    }

    public static <T> T checkNotNull(T reference, String errorMessage) {
        return Objects.requireNonNull(reference, errorMessage);
    }

    public static int checkPositive(int value, String name) {
        // Zero is rejected: checkPositive(0, "size") throws with the message "size > 0 required
        // but it was 0".
        if (value <= 0) {
            throw new IllegalArgumentException(name + " > 0 required but it was " + value);
        } else {
            return value;
        }
    }

    public static long checkPositive(long value, String name) {
        if (value <= 0) {
            throw new IllegalArgumentException(name + " > 0 required but it was " + value);
        } else {
            return value;
        }
    }

}
