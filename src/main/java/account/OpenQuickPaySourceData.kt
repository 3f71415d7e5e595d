/*
 * Bundles install status, pay type, channel and scene IDs, plus two optional no-argument
 * callbacks.
 */
package account

data class OpenQuickPaySourceData(
    val installStatus: ChannelAppInstallResult?,
    val currentPayType: String?,val realChannelId:String?,val quickPaySceneType: String?,
    val signResultCallbackFun:(()->Unit)?,
    val createPassDoneCallbackFunc:(()->Unit)?,
)
