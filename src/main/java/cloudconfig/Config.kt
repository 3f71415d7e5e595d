package cloudconfig

/** Marks a config service interface with the code of the config it reads. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Config(val configCode: String, val version: Int = -1)
