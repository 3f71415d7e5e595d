package annotations

/**
 * Marks a request field that holds a nested object (sent, and signed, as its JSON form).
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class ObjectField
