package privacy

/**
 * Marks a field that holds personal data (OrderInfo.authInfo).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Sensitive
