package com.elronex.carconnect.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES (DESede, CBC) with a key made from a text. The output is Base64 of a random 8-byte IV
 * followed by the cipher text.
 */
public class DESCoder {

    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/CBC/PKCS5Padding";
    private static final int KEY_SIZE = 24;
    private static final int IV_SIZE = 8;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encryptWith3DES(String data, String key) throws Exception {
        byte[] iv = new byte[IV_SIZE];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key, iv);
        byte[] encrypted = cipher.doFinal(data.getBytes(UTF_8));
        byte[] out = Arrays.copyOf(iv, IV_SIZE + encrypted.length);
        System.arraycopy(encrypted, 0, out, IV_SIZE, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Throws when data is no text encryptWith3DES made with the same key.
     */
    public static String decryptWith3DES(String data, String key) throws Exception {
        byte[] in = Base64.decode(data, Base64.NO_WRAP);
        if (in.length <= IV_SIZE) {
            throw new IllegalArgumentException("data too short");
        }
        Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, IV_SIZE));
        return new String(cipher.doFinal(in, IV_SIZE, in.length - IV_SIZE), UTF_8);
    }

    /**
     * The key is the first 24 bytes of the text's SHA-256.
     */
    private static Cipher getCipher(int mode, String key, byte[] iv) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
        SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(hash, KEY_SIZE), ALGORITHM);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, keySpec, new IvParameterSpec(iv));
        return cipher;
    }
}
