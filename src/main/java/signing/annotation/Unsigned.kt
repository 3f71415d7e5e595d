package signing.annotation

/**
 * A request field that is sent but left out of the sign string (SignStringBuilder).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Unsigned
