package app.annotation

/**
 * 标记携带国家码的参数，fieldName为对应的字段名。
 */
@MustBeDocumented
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class CountryCode(
    val fieldName: String = "countryCode"
)
