/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The IV is fixed, and the
 * caller's key string, as UTF-8 bytes, is the AES key. Ciphertext is carried as Base64 with no
 * line breaks: encrypt produces it and decrypt consumes it, so the two round-trip under the same
 * key. Both methods print the stack trace and return null on any failure.
 */
package app.bridge;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    /**
     * Sixteen ASCII characters give exactly the 16 IV bytes that AES-CBC needs.
     */
    private static final String iv = "asdfjqiwoelkqjer";

    /**
     * Aes 解密
     */
    public static String decrypt(String key, String encrypt) {

        try {
            AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            // The key's UTF-8 byte length must be 16, 24 or 32; any other length makes init throw,
            // and the method returns null.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            // The text is Base64-decoded before doFinal, so malformed Base64, a wrong key or bad
            // padding all end in the catch and return null.
            return new String(cipher.doFinal(Base64.decode(encrypt,Base64.NO_WRAP)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encrypt(String key, String data) {
        try {
            AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            byte[] buffer = cipher.doFinal(data.getBytes());
            return new String(Base64.encode(buffer ,Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
