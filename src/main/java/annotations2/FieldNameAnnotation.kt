/*
 * Declares a runtime-kept annotation for value parameters that names a field, with countryCode as
 * the default.
 */
package annotations2

@MustBeDocumented
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldNameAnnotation(val fieldName: String = "countryCode")
