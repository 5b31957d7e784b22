/*
 * Wraps JCA primitives for RSA. It provides SHA1withRSA signing and verification, PKCS#1 v1.5
 * encryption and decryption of any input length by splitting it into blocks, and parsing of Base64
 * key strings. Key parsing logs failures and returns null. The cipher and signature methods pass
 * their exceptions on to the caller. EncryptUtils chains these methods with Base64 and GZIP.
 */
package com.cyvozo.braintrain.encrypt;

import com.cyvozo.utillib.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSA {

    private static final String ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding";//加密填充方式
    /**
     * PKCS#1 v1.5 padding takes at least 11 bytes, so 117 is the largest plaintext that fits a
     * 128-byte block.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;//加密块大小
    /**
     * Ciphertext is consumed in 128-byte blocks, so the input must be a run of such blocks.
     */
    private static final int MAX_DECRYPT_BLOCK = 128;

    //加密算法为RSA
    private static final String KEY_ALGORITHM = "RSA";

    private final static String SIGNATURE_ALGORITHM = "SHA1withRSA";

    

    /**
     * RSA签名
     *
     * @param data
     * @param privateKey
     * @return
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     */
    public static String sign(byte[] data, PrivateKey privateKey) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(privateKey);
        signature.update(data);
        // Returns the signature Base64-encoded without line breaks. verify takes raw bytes, so
        // callers must decode a signature first.
        return Base64Util.encode(signature.sign());
    }

    /**
     * RSA验签名检查
     *
     * @param data 待签名数据
     * @param sign    签名值
     * @param publicKey  公钥
     * @return 布尔值
     */
    public static boolean verify(byte[] data, byte[] sign, PublicKey publicKey) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(publicKey);
        signature.update(data);
        // A mismatch returns false, but a malformed signature can throw SignatureException
        // instead.
        return signature.verify(sign);
    }

    /**
     * <p>
     * 分段解密
     * </p>
     *
     * @param encrypted 密文
     * @param privateK   私钥
     * @return
     */
    public static byte[] decrypt(byte[] encrypted, PrivateKey privateK) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // 对数据解密
        Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, privateK);
        int inputLen = encrypted.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段解密
        while (inputLen - offSet > 0) {
            // Each doFinal call decrypts one block and resets the cipher for the next. For
            // example, 384 bytes give three 128-byte calls whose plaintexts are joined.
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cipher.doFinal(encrypted, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(encrypted, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            // The offset is recomputed from the block count rather than added to, so it steps
            // through 0, 128, 256 and so on.
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();

        return decryptedData;
    }

    /**
     * <p>
     * 分段加密
     * </p>
     *
     * @param source 原文
     * @param publicK   公钥
     * @return
     */
    public static byte[] encrypt(byte[] source, PublicKey publicK) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // 对数据加密
        Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, publicK);
        int inputLen = source.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offSet > 0) {
            // For example, a 300-byte input is encrypted as 117, 117 and 66 bytes, giving three
            // ciphertext blocks that decrypt reads back at 128 bytes each.
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(source, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(source, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();

        return encryptedData;
    }

    /**
     * 获取私钥
     *
     * @param privateKey 私钥字符串
     * @return PrivateKey
     */
    public static PrivateKey getPrivateKey(String privateKey) {
        KeyFactory keyFactory;
        PrivateKey key = null;
        try {
            keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            // Expects Base64 of a PKCS#8-encoded key. On any caught failure the result stays null
            // and only a log entry is written.
            byte[] keyBytes = Base64Util.decode(privateKey);
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
            key = keyFactory.generatePrivate(pkcs8KeySpec);
        } catch (NoSuchAlgorithmException e) {
            Logger.logError("encrypt", "算法不匹配");
        } catch (InvalidKeySpecException e) {
            Logger.logError("encrypt", "私钥非法");
        } catch (NullPointerException e) {
            Logger.logError("encrypt", "私钥数据为空");
        }
        return key;
    }

    /**
     * 获取公钥
     *
     * @param publicKey 公钥字符串
     * @return PublicKey
     */
    public static PublicKey getPublicKey(String publicKey) {
        KeyFactory keyFactory;
        PublicKey key = null;
        try {
            keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            // Expects Base64 of an X.509 SubjectPublicKeyInfo key. Parse failures are logged and
            // null is returned.
            byte[] keyBytes = Base64Util.decode(publicKey);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            key = keyFactory.generatePublic(keySpec);
        } catch (InvalidKeySpecException e) {
            Logger.logError("encrypt", "公钥非法");
        } catch (NoSuchAlgorithmException e) {
            Logger.logError("encrypt", "公钥数据为空");
        }
        return key;
    }
}
