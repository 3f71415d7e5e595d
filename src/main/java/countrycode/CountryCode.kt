package countrycode

/**
 * 功能说明.
 * <p>
 * 标识country code
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
@MustBeDocumented
annotation class CountryCode(val fieldName: String = "countryCode")
