/*
 * Holds a need-handle flag and an H5 fallback URL, both read-only.
 */
package sdkconfig

class UninstallHandle(
    val needHandle: Int,
    val h5FallbackUrl: String
) {
}
