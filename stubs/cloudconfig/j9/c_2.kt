// Stand-in for the cloud-config SDK's parameter mark (obfuscated j9.c_2, not served): the argument is
// the caller's local copy, answered when no config is found.
package j9

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class c_2
