/*
 * Parses a JSON string of WeChat payment parameters into public string fields and renders them for
 * logging through toString, which PatchProxy may take over.
 */
package app.velnetor;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Wx param.(微信支付在传递参数时出现的数据类型)
 */
public class WxParam {
	public static ChangeQuickRedirect changeQuickRedirect;
	/**
	 * The Prepay id.（预支付id）
	 */
	public String prepayId;
	/**
	 * The Timestamp.（时间戳）
	 */
	public String timestamp;
	/**
	 * The Sign.（签名）
	 */
	public String sign;
	/**
	 * The Partner id.（商家Id）
	 */
	public String partnerId;
	/**
	 * The Nonce str.（随机数）
	 */
	public String nonceStr;
	/**
	 * The Package name.（包名）
	 */
	public String packageName;
	/**
	 * The App id.（应用id）
	 */
	public String appId;

	/**
	 * Instantiates a new Wx param.
	 *
	 * @param data the data
	 */
	public WxParam(String data) {
		// JSON and null-pointer exceptions are printed and swallowed, so the object is still
		// built, with only the fields read before the failure set.
		try {
			// getString throws when a key is missing, so every field from that key onward stays
			// null.
			JSONObject o = new JSONObject(data);
			this.prepayId = o.getString("prepayid");
			this.timestamp = o.getString("timestamp");
			this.sign = o.getString("sign");
			this.partnerId = o.getString("partnerid");
			this.nonceStr = o.getString("noncestr");
			// The JSON key read for packageName is packageNm.
			this.packageName = o.getString("packageNm");
			this.appId = o.getString("appid");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3774, new Class[0],
				String.class);
		if (result.isSupported) {
			return (String) result.result;
		}
		// The labels use the JSON key names rather than the field names.
		return "WxParam [timestamp=" + timestamp + ", sign=" + sign
				+ ", partnerid=" + partnerId + ", noncestr="
				+ nonceStr + ", prepayid=" + prepayId + ", packageNm="
				+ packageName + ", appid=" + appId + "]";
	}

}
