package annotations

/**
 * A request field that goes into the sign string. SignStringBuilder signs every field that is not
 * marked SignIgnore or Unsigned, so this mark only names the field as signed.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class SignedField
