package com.heytap.nearx.track

data class TrackResponse(
    val code: Int,
    val message: String,
    val header: Map<String, String>,
    private val bodyFunction: () -> ByteArray?,
    private val contentLengthFunction: () -> Long?,
    val configs: Map<String, Any?>
) {

    private var cachedBody: ByteArray? = null

    // The body is read once and cached, an empty array standing in for a missing body.
    val body: ByteArray
        get() = cachedBody ?: (bodyFunction() ?: ByteArray(0))
            .also { cachedBody = it }

    /**
     * Only 200 counts as success; other 2xx codes return false.
     */
    fun isSuccess(): Boolean {
        return code == 200
    }
}
