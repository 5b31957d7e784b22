/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying ciphertext as
 * Base64 without line breaks. The WithKey pair takes the key from the first 16 characters of a
 * caller's string, while encrypt and decrypt use a fixed built-in key. All four share one IV and
 * return null instead of throwing on any failure.
 */
package com.cyvozo.braintrain.token;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密工具类，只能在Android 环境下使用
 */
public class AesCipher {
    private static String IV_STRING = "randominitvector";
    public static String encryptWithKey(String message, String key) {
        String encoded = null;
        try {
            // Keys shorter than 16 characters return null before any cipher work. Longer keys are
            // cut to 16, so a 20-character token and its first 16 characters encrypt identically.
            if (TextUtils.isEmpty(key) || key.length() < 16) {
                return encoded;
            }
            String aesKey = key.substring(0, 16);
            IvParameterSpec iv = new IvParameterSpec(IV_STRING.getBytes("UTF-8"));
            // Key bytes are UTF-8: 16 ASCII characters give a 128-bit key. Non-ASCII characters
            // change the byte count, and a length AES rejects makes init throw, which ends in
            // null.
            SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            // The message is encoded with the platform default charset, which decryptWithKey also
            // uses when it rebuilds the string.
            byte[] encrypted = cipher.doFinal(message.getBytes());
            encoded = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoded;
    }

    public static String decryptWithKey(String encrypted, String key) {
        String decoded = null;
        try {
            if (TextUtils.isEmpty(key) || key.length() < 16) {
                return decoded;
            }
            String aesKey = key.substring(0, 16);
            IvParameterSpec iv = new IvParameterSpec(IV_STRING.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            // A wrong key or corrupted data usually fails the padding check in doFinal, and
            // malformed Base64 throws in decode. Both are caught and give null.
            byte[] original = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            decoded = new String(original);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return decoded;
    }

    public static String encrypt(String message) {
        String encoded = null;
        try {
            IvParameterSpec iv = new IvParameterSpec(IV_STRING.getBytes("UTF-8"));
            // Uses the built-in key instead of a caller's, so decrypt reads only what encrypt
            // produced.
            SecretKeySpec skeySpec = new SecretKeySpec("ABCDEFGHIJKLMNOP".getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(message.getBytes());
            encoded = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoded;
    }

    public static String decrypt(String encrypted) {
        String decoded = null;
        try {
            IvParameterSpec iv = new IvParameterSpec(IV_STRING.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec("ABCDEFGHIJKLMNOP".getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] original = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            decoded = new String(original);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return decoded;
    }
}
