/*
 * Bundles what a patch download needs: update type, candidate download URLs, optional encryption
 * info, and the temporary and final patch directories. updateType, tempPatchDir, patchDir, sdkKey
 * and patchId are inherited fields that the constructors assign. Only the TaldaLorContent
 * constructor fills sdkKey, patchId and dataMessage, which getKey relies on.
 */
package com.oplus.nearx.mivavik.sdk.task.params;

import com.oplus.nearx.mivavik.sdk.third.taldalor.data.DownloadInfo;
import com.oplus.nearx.mivavik.sdk.third.taldalor.data.EncryptInfo;
import com.oplus.nearx.mivavik.sdk.third.taldalor.data.TaldaLorContent;

import java.util.List;

public class DownloadConfigParams extends BaseConfigParams {
    private List<DownloadInfo> downloadUrlList;//下载地址
    private EncryptInfo encryptInfo;// 加密
    /**
     * Kept only by the constructor that takes a TaldaLorContent; the other two leave it null.
     */
    private TaldaLorContent dataMessage;


    /**
     * Builds params without encryption: encryptInfo, sdkKey, patchId and dataMessage are not
     * assigned here.
     */
    public DownloadConfigParams(int updateType, List<DownloadInfo> downloadUrlList, String tempPatchDir,
                                String patchDir) {
        this.updateType = updateType;
        this.downloadUrlList = downloadUrlList;
        this.tempPatchDir = tempPatchDir;
        this.patchDir = patchDir;
    }

    /**
     * Same as the previous constructor, but also stores encryptInfo. sdkKey, patchId and
     * dataMessage are still not assigned.
     */
    public DownloadConfigParams(int updateType, List<DownloadInfo> downloadUrlList, String tempPatchDir,
                                String patchDir, EncryptInfo encryptInfo) {
        this.updateType = updateType;
        this.downloadUrlList = downloadUrlList;
        this.tempPatchDir = tempPatchDir;
        this.patchDir = patchDir;
        this.encryptInfo = encryptInfo;
    }

    /**
     * Copies type, URL list, encryption info, key and id out of the message. The message must be
     * non-null, or the first getter call throws NullPointerException.
     */
    public DownloadConfigParams(TaldaLorContent dataMessage, String tempPatchDir, String patchDir) {
        this.updateType = dataMessage.getType();
        this.downloadUrlList = dataMessage.getDownloadUrlList();
        this.tempPatchDir = tempPatchDir;
        this.patchDir = patchDir;
        this.encryptInfo = dataMessage.getEncryptInfo();
        this.sdkKey = dataMessage.getSdkKey();
        this.patchId = dataMessage.getId();
        this.dataMessage = dataMessage;
    }


    public TaldaLorContent getDataMessage() {
        return dataMessage;
    }

    public List<DownloadInfo> getDownloadUrlList() {
        return downloadUrlList;
    }

    public EncryptInfo getEncryptInfo() {
        return encryptInfo;
    }

    /**
     * Only usable on instances built from an TaldaLorContent. The other constructors leave
     * dataMessage null. Key and id are joined with no separator, so "k1" and 7 give "k17".
     */
    public String getKey() {
        return this.dataMessage.getSdkKey() + this.dataMessage.getId();
    }


    public void setDownloadUrlList(List<DownloadInfo> downloadUrlList) {
        this.downloadUrlList = downloadUrlList;
    }

    public void setEncryptInfo(EncryptInfo encryptInfo) {
        this.encryptInfo = encryptInfo;
    }

    @Override
    public String toString() {
        // downloadUrlList.toString() is called explicitly, so the list must be non-null here.
        // encryptInfo goes through string concatenation, so a null value prints as "null".
        return "DownloadConfigParams{" +
                "encryptInfo=" + encryptInfo +
                ", downloadUrlList=" + downloadUrlList.toString() +
                ", updateType=" + updateType +
                ", tempPatchDir='" + tempPatchDir + '\'' +
                ", patchDir='" + patchDir + '\'' +
                ", sdkKey='" + sdkKey + '\'' +
                ", patchId=" + patchId +
                '}';
    }
}
