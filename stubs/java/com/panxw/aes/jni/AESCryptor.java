// Stand-in for com.panxw's AESCryptor (a JNI library with a built-in key, not served here): AES
// through javax.crypto (AES/ECB/PKCS5Padding). The key is not shipped: it is the UTF-8 bytes of
// the Java system property "aescryptor.key" (16, 24 or 32 bytes); without it encrypt throws.
package com.panxw.aes.jni;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCryptor {

    public static final String KEY_PROPERTY = "aescryptor.key";

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static byte[] encrypt(byte[] data) throws GeneralSecurityException {
        String key = System.getProperty(KEY_PROPERTY);
        if (key == null) {
            throw new IllegalStateException("No AES key: system property " + KEY_PROPERTY + " is not set");
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }

    /** Two lower-case hex digits per byte. */
    public static String bytes2HexStr(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
