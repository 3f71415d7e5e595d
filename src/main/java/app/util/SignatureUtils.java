/*
 * Builds a short fingerprint of an installed package's signing certificates. getSignatureHash
 * fetches the package's signatures from PackageManager, parses each as an X.509 certificate and
 * hex-encodes its encoded form. It digests that hex string, then removes duplicates, sorts, joins
 * and cuts the result to at most 32 characters. A missing package, empty input, or any certificate
 * parse or stream failure gives an empty string instead of an exception.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * describe: 签名证书工具类
 */
public class SignatureUtils {


    //Convert a byte array to an upper-case hex string
    private static String toHexString(byte[] byteArray) {
        StringBuffer hexString = new StringBuffer(byteArray.length);
        for (int i = 0; i < byteArray.length; i++) {
            // The char cast sign-extends and the mask keeps the low 8 bits. So byte -1 becomes 255
            // and is written "FF", while byte 5 becomes "5" and is padded below to "05".
            String hex = Integer.toHexString((char)byteArray[i] & 0xff);
            if (hex.length() < 2) {
                hexString.append(0);
            }
            hexString.append(hex.toUpperCase());
        }
        return hexString.toString();
    }

    //Append each string followed by the separator, then drop the last character
    private static String join(String[] strArray, String separator){
        StringBuilder sb = new StringBuilder();
        for(int i = 0;i < strArray.length; i++){
            sb.append(strArray[i]).append(separator);
        }
        // With an empty array the end index is -1 and substring throws; getSignatureHash only
        // calls this with a non-empty list.
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    //Get the MessageDigest for the algorithm
    private static MessageDigest getMessageDigest(String algorithm){
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Only the message is kept, not the original exception as cause.
            throw new RuntimeException(e.getMessage());
        }
    }

    //Get APK signature from packageManager
    private static Signature[] getPackageSignatures(Context context, String packageName) {
        // Null is returned for missing arguments, an unknown package (NameNotFoundException) or a
        // null PackageInfo.
        if (packageName == null || context == null || packageName.length() == 0) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (packageInfo == null){
            return null;
        }

        return packageInfo.signatures;
    }

    /**
     * Get a hash of the APK signing certificates, at most 32 characters
     */
    public static String getSignatureHash(Context context, String packageName){
        List<String> signaturesList = new ArrayList<String>();
        Signature[] signatures = getPackageSignatures(context, packageName);
        if (signatures == null) {
            return "";
        }
        try{
            // One factory is created and reused for every signature.
            CertificateFactory certFactory = CertificateFactory.getInstance("");
            for (Signature signature: signatures){
                ByteArrayInputStream bais = new ByteArrayInputStream(signature.toByteArray());
                try {
                    X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(bais);
                    byte[] encodedCert = x509Cert.getEncoded();
                    String result = toHexString(encodedCert);
                    result = digestString(result);
                    // Identical certificates produce the same digest, so each distinct one is kept
                    // once.
                    if(!signaturesList.contains(result)) {
                        signaturesList.add(result);
                    }
                }finally {
                    // The stream is closed even when parsing throws.
                    bais.close();
                }
            }
        } catch (CertificateException | IOException e) {
            // A failure on any single signature discards the whole result rather than skipping
            // that certificate.
            return "";
        }
        if (signaturesList.isEmpty()){
            return "";
        }
        // Sorting makes the joined result independent of the order in which PackageManager returns
        // the signatures.
        Collections.sort(signaturesList);
        String[] stringArray = signaturesList.toArray(new String[0]);
        String finalResult = join(stringArray, "");
        if (TextUtils.isEmpty(finalResult)){
            return "";
        }
        finalResult = finalResult.length() > 32 ? finalResult.substring(0, 32) : finalResult;
        return finalResult;
    }

    //Returns the hash of the incoming string
    private static String digestString(String originString) {
        MessageDigest digest = getMessageDigest("");
        digest.update(originString.getBytes());
        byte[] digestBytes = digest.digest();
        return formatDigest(digestBytes);
    }


    private static String formatDigest(byte[] digestBytes) {
        // Signum 1 reads the bytes as a non-negative magnitude, so a digest whose first byte has
        // the high bit set is not formatted as a negative number.
        BigInteger bigInt = new BigInteger(1, digestBytes);
        return String.format("", bigInt);
    }


}
