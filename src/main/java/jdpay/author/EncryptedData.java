/*
 * Holds one encrypted string as its only field, encryptLittle.
 */
package jdpay.author;

@td.KeepFields
public class EncryptedData {
    private String encryptLittle;

    public EncryptedData(String encryptedData) {
        encryptLittle = encryptedData;
    }

}
