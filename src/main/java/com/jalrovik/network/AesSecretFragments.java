/*
 * Holds one public string constant, named as the second fragment of an AES key.
 */
package com.jalrovik.network;

/**
 * AES加解密需要的密钥片段2
 */
public class AesSecretFragments {
  public static final String KEY_AES_SECRET_FRAGMENT_2 = "YOUR_AES_KEY_FRAGMENT_2";
}
