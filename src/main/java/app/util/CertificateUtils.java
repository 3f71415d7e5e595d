/*
 * Wraps each certificate's bytes as single-line Base64 between a leading string and an END
 * CERTIFICATE trailer, giving one string per input in the same order. A null or empty list is
 * logged and returns null.
 */
package app.util;

import logging.Logger;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

public class CertificateUtils {

    /**
     * 将证书字节转换为 PEM 格式字符串
     */
    public static List<String> toPemCertificates(List<byte[]> certificateList) {
        if (certificateList==null||certificateList.size()==0){
            Logger.logMessage("CertUtils","");
            return null;
        }
        List<String> pemList = new ArrayList<>();
        for (byte[] onePiece : certificateList) {
            String pemOnePiece = "" + Base64.encodeToString(onePiece, Base64.NO_WRAP)
                    + "\n-----END CERTIFICATE-----";
            certificateList.indexOf(onePiece);
            pemList.add(pemOnePiece);
        }
        return pemList;
    }
}
