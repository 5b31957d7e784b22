/*
 * Turns strings into Base64 RSA ciphertext and back. encrypt converts the text to UTF-8,
 * RSA-encrypts it in blocks with a public key and Base64-encodes the result. decrypt reverses this
 * with a private key and then gunzips the plaintext, so it expects data that was compressed before
 * encryption. Each failure is logged and yields null instead of an exception.
 */
package com.cyvozo.braintrain.encrypt;

import com.cyvozo.utillib.Logger;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * rsa加密和解密公共类
 */

public class EncryptUtils {
    //公钥字符串
    public static String pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCf9Ttz/HDexCynmPcEBqx+F5kHfW008EDb1iJCyIfgky1touLgXfzpYyDeX53VzHsfT0XKupHYq7HV8m4Mi9aUY0etDDWhO3NIYFUJNWPr/K0GiCEC3X0dheH+B8jeAmLmPXUI2AJ8pw4+G8K0k9504n+u4Lgr/HlOCVVEhq7uTQIDAQAB";
    private EncryptUtils() {
    }
    /**
     * 解密JSON 成string 或者成明文字符串bean的时候要做判断
     *
     * @param encryptedData
     * @return
     */
    public static String decrypt(String encryptedData) {
        String plainText = null;
        try {
            byte[] encryptedBytes = Base64Util.decode(encryptedData);
            PrivateKey privateKey = RSA.getPrivateKey(getPriKey());
            byte[] decrypt = RSA.decrypt(encryptedBytes, privateKey);
            plainText = Gzip.unZip(decrypt);
        } catch (Exception e) {
            Logger.logDebugWithTag("decrypt",e.getMessage());
        }
        return plainText;
    }

    /**
     * 当前提交原始数据采取的加密策略--加密加java默认加密 为加密 ，解密为解密加解压。
     * @param plainText
     * @return
     */
    public static String encrypt(String plainText) {
        String encryptedText = null;
        try {
            // Uses the current static key, which setPubkey may have replaced. An unparsable key
            // leaves publicKey null, the encryption then throws, and null is returned.
            PublicKey publicKey = RSA.getPublicKey(getPubKey());
            byte[] plainBytes = plainText.getBytes("utf-8");
            byte[] buffer = RSA.encrypt(plainBytes, publicKey);
            encryptedText = Base64Util.encode(buffer);
        } catch (Exception e) {
            Logger.logError("encrypt",e.getMessage());
        }
        return encryptedText;
    }
    /**
     * Works like encrypt(String) but uses the key passed in and leaves the shared static key
     * untouched.
     */
    public static String encrypt(String plainText, String pubKey) {
        String encryptedText = null;
        try {
            PublicKey publicKey = RSA.getPublicKey(pubKey);
            byte[] plainBytes = plainText.getBytes("utf-8");
            byte[] buffer = RSA.encrypt(plainBytes, publicKey);
            encryptedText = Base64Util.encode(buffer);
        } catch (Exception e) {
            Logger.logError("encrypt",e.getMessage());
        }
        return encryptedText;
    }
    private static String getPriKey(){
        return "";
    }
    private static String getPubKey() {
        return pubKey;
    }

    /**
     * Because the field is static, this changes the key for every later encrypt(String) call in
     * the process.
     */
    public static void setPubkey(String pubkey) {
        pubKey = pubkey;
    }
}
