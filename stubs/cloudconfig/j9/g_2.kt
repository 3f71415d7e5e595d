// Stand-in for the cloud-config SDK's parameter mark (obfuscated j9.g_2, not served): the argument
// holds query parameters (key to value) that select among the config's entries.
package j9

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class g_2
