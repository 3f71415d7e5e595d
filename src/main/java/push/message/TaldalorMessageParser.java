/*
 * Turns a push-message JSON string into a TaldaLorContent that describes a hotfix patch. Only a
 * message whose code is "0000" and whose data.pushType is "hotfix" yields an object. That object
 * is filled from data.content, including optional signature info and a download URL list. Other
 * inputs, including malformed JSON, return null. Missing scalar fields take the opt* defaults: 0
 * for numbers and an empty string for text.
 */
package push.message;

import android.text.TextUtils;

import com.oplus.nearx.mivavik.sdk.third.taldalor.data.DownloadInfo;
import com.oplus.nearx.mivavik.sdk.third.taldalor.data.EncryptInfo;
import com.oplus.nearx.mivavik.sdk.third.taldalor.data.TaldaLorContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging2.AppLogger;

public class TaldalorMessageParser {

    public static TaldaLorContent parseTaldalorContent(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        // Always true here, since empty input has already returned.
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject obj = new JSONObject(msg);
                String code = obj.optString("code");
                // The match ignores case; any other code is logged as an error and the method
                // returns null.
                if ("0000".equalsIgnoreCase(code)) {
                    JSONObject data = obj.optJSONObject("data");
                    if (data == null) {
                        return null;
                    }
                    String pushType = data.optString("pushType");
                    AppLogger.debug("TaldalorMessage", "pkgType : " + pushType);
                    // Other push types fall through to the final null without logging.
                    if ("hotfix".equalsIgnoreCase(pushType)) {
                        JSONObject content = data.optJSONObject("content");
                        if (content == null) {
                            return null;
                        }
                        TaldaLorContent taldaLorContent = new TaldaLorContent();
                        taldaLorContent.setType(content.optInt("type"));
                        taldaLorContent.setGray(content.optInt("gray"));
                        taldaLorContent.setPatchName(content.optString("patchName"));
                        taldaLorContent.setId(content.optInt("id"));
                        taldaLorContent.setTime(content.optLong("time"));
                        taldaLorContent.setTimestamp(content.optLong("timestamp"));
                        taldaLorContent.setSdkKey(content.optString("sdkKey"));
                        // 解析签名验证
                        JSONObject validationTypeObj = content.optJSONObject("validationType");
                        // EncryptInfo is set only when validationType is a JSON object; otherwise
                        // no EncryptInfo is set here.
                        if (validationTypeObj != null) {
                            EncryptInfo encryptInfo = new EncryptInfo();
                            encryptInfo.setEncryptType(validationTypeObj.optString("encryptType"));
                            encryptInfo.setEncryptValue(validationTypeObj.optString("encryptValue"));
                            taldaLorContent.setEncryptInfo(encryptInfo);
                        }

                        taldaLorContent.setAppId(content.optString("appId"));
                        taldaLorContent.setAppVersionCode(content.optInt("appVersionCode"));

                        // 解析下载地址
                        JSONArray downloadUrls = content.optJSONArray("downloadUrlList");
                        // A missing or empty downloadUrlList leaves the list unset rather than
                        // setting an empty list.
                        if (downloadUrls != null && downloadUrls.length() > 0) {
                            List<DownloadInfo> downloadInfoList = new ArrayList<>();
                            for (int i = 0; i < downloadUrls.length(); i++) {
                                JSONObject downloadUrlListObj = downloadUrls.optJSONObject(i);
                                // Each array element yields one DownloadInfo, in array order,
                                // holding its masterUrl and slaveUrl as given.
                                DownloadInfo downloadInfo = new DownloadInfo();
                                downloadInfo.setMasterUrl(downloadUrlListObj.optString("masterUrl"));
                                downloadInfo.setSlaveUrl(downloadUrlListObj.optString("slaveUrl"));
                                downloadInfoList.add(downloadInfo);
                            }
                            taldaLorContent.setDownloadUrlList(downloadInfoList);
                        }
                        AppLogger.debug("TaldalorMessage", "taldaLorContent : " + taldaLorContent.toString());
                        return taldaLorContent;
                    }
                } else {
                    AppLogger.error("TaldalorMessage", "response code : " + code);
                }
            } catch (JSONException e) {
                // For malformed JSON the stack trace is printed and the method falls through to
                // null.
                e.printStackTrace();
            }
        }
        return null;
    }


}
