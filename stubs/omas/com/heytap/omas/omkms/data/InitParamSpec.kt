// Stand-in for the OMKMS key-management SDK's start parameters (com.heytap.omas, not served): the
// app's key identity (app name, access key, white-box key id and version) and its country.
package com.heytap.omas.omkms.data

class InitParamSpec private constructor(builder: Builder) {
    val appName: ByteArray = builder.appName
    val accessKey: ByteArray? = builder.accessKey
    val wbId: ByteArray? = builder.wbId
    val wbKeyId: ByteArray? = builder.wbKeyId
    val wbVersion: Int = builder.wbVersion
    val countryCode: String? = builder.countryCode
    val envConfig: EnvConfig = builder.envConfig

    class Builder(internal val appName: ByteArray) {
        internal var accessKey: ByteArray? = null
        internal var wbId: ByteArray? = null
        internal var wbKeyId: ByteArray? = null
        internal var wbVersion = 1
        internal var countryCode: String? = null
        internal var envConfig = EnvConfig.RELEASE

        fun setAccessKey(value: ByteArray?) = apply { accessKey = value }
        fun setWbId(value: ByteArray?) = apply { wbId = value }
        fun setWbKeyId(value: ByteArray?) = apply { wbKeyId = value }
        fun setWbVersion(value: Int) = apply { wbVersion = value }
        fun setCountryCode(value: String?) = apply { countryCode = value }
        fun setEnvConfig(value: EnvConfig) = apply { envConfig = value }
        fun build() = InitParamSpec(this)
    }

    companion object {
        @JvmStatic
        fun newBuilder(appName: ByteArray): Builder = Builder(appName)
    }
}
