// Stand-in for the cloud-config SDK's service-name resolver (obfuscated k9.e_2, not served): maps a
// config service interface to its config code and version.
package k9

interface e_2 {
    fun a(service: Class<*>): Pair<String, Int>
}
