// Stand-in for the Andes crypto SDK's configuration (com.andes.crypto, not served): context,
// environment and the server's public key (Base64 of its X.509 encoding).
package com.andes.crypto.entity

import android.content.Context
import com.andes.crypto.enums.EnvironmentType

class ConfigureEntity private constructor(
    val context: Context?,
    val environment: EnvironmentType,
    val publicKey: String?
) {
    class Builder {
        private var context: Context? = null
        private var environment = EnvironmentType.PRODUCT
        private var publicKey: String? = null

        fun setContext(value: Context?) = apply { context = value }
        fun setEnvironment(value: EnvironmentType) = apply { environment = value }
        fun setPublicKey(value: String?) = apply { publicKey = value }
        fun build() = ConfigureEntity(context, environment, publicKey)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
