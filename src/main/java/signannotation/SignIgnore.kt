package signannotation

/**
 * A request field that SignStringBuilder leaves out of the sign string (the sign itself).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class SignIgnore
