package cloudconfig

/** The position of a config entity's field in the config record. */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldIndex(val index: Int)
