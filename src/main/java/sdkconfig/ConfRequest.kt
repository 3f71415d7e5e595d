package sdkconfig

class ConfRequest(
    val merchantId: String, //商户id
    val appId: String,      //appId
    val prepayId: String //预付单
) {
    var scene: String? = null //接入场景
}
