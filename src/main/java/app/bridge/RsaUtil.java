/*
 * RSA helpers using a Base64 X.509 public key. They cover signature verification and chunked
 * encryption and decryption with PKCS#1 padding. Encryption splits input into 245-byte pieces, and
 * each piece yields one 256-byte cipher block. Decryption walks input in 256-byte blocks, so it
 * reverses output from encrypt. encrypt, decrypt and loadPublicKey log failures and return null;
 * verify lets exceptions propagate.
 */
package app.bridge;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

    /**
     * The signature algorithm name passed to Signature.getInstance, assembled from a char array.
     */
    public static final String SIGN_ALGORITHM = String.valueOf(new char[]{
            'M', 'D', '5', 'w', 'i', 't', 'h', 'R', 'S', 'A'
    });


    /**
     * Returns whether sign, given in Base64, is a valid signature over data for the Base64 key.
     * Decoding, key or algorithm errors are thrown to the caller.
     */
    public static boolean verify(byte[] data, String publicKey, String sign) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicK = keyFactory.generatePublic(keySpec);
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        signature.initVerify(publicK);
        signature.update(data);
        return signature.verify(Base64.decode(sign, Base64.NO_WRAP));
    }

    public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Size of one cipher block; decrypt must consume input in exactly these steps.
     */
    private static final int BLOCK_SIZE = 256;

    /** PKCS#1 padding takes 11 bytes of each 256-byte block, so 245 bytes of input fit in one. */
    private static final int ENCRYPT_BLOCK_SIZE = 245;

    public final static String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA9W68f5CjOLOJztvobJH5akmEqpm4reiY3BJ7e1JFgXko38BAmsVfICHBtauzy6JhUa/uyE/rYXZ+SiGVBN9JdcKDL/e3lwzTl3x7gu1gxWIcNFeVXjYXfC8UQbHiAi+BZY2TIYttTM5rqrWLwhaQMbl2/95boGQxIzly4bnQkV9dmt9JFcToSHz8MN6ZnfBdE1N/F1v++QgE9WGMqEvEGcW8JQMhD0R/vUO1mPZiNav7gztkZHGoe4rYGOaBlNV/hs58YwzMTYeKsZbp994zzwTwc9/pGXNmZ/pi4tq1dQmo79jveGLwUGFYj6D2nMe/JqLCCr9sZowJ/tEz8DgeswIDAQAB";

    /**
     * <p>公钥加密</p>
     *
     * @param data 待加密数据
     * @return byte[] 加密数据
     */
    public static byte[] encrypt(byte[] data, String publicKey) throws Exception {
        // Each doFinal call encrypts one chunk of at most 245 bytes. For example, 500 input bytes
        // become chunks of 245, 245 and 10 bytes, giving three 256-byte blocks and 768 output
        // bytes.
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, loadPublicKey(publicKey));
            int inputLen = data.length;
            System.out.println("inputLen = " + inputLen);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offset = 0;
            byte[] cache;
            int i = 0;

            // 对数据分段加密
            while (inputLen - offset > 0) {
                if (inputLen - offset > ENCRYPT_BLOCK_SIZE) {
                    cache = cipher.doFinal(data, offset, ENCRYPT_BLOCK_SIZE);
                } else {
                    cache = cipher.doFinal(data, offset, (inputLen - offset));
                    System.out.println("cache = " + cache.length);
                }
                out.write(cache, 0, cache.length);
                i++;
                // The offset is recomputed from the chunk count, so it advances by exactly one
                // chunk per pass and the loop ends once it reaches inputLen.
                offset = i * ENCRYPT_BLOCK_SIZE;
            }
            byte[] encryptedData = out.toByteArray();
            System.out.println("out = " + encryptedData.length);
            out.close();
            return encryptedData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so callers receive null instead of an exception despite
        // the throws clause.
        return null;
    }

    /**
     * Decrypts consecutive 256-byte blocks and concatenates the plaintexts. With the 768 bytes
     * above, three doFinal calls give back 245 + 245 + 10 bytes.
     */
    public static byte[] decrypt(byte[] encryptedData, String publicKey) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, loadPublicKey(publicKey));
            int inputLen = encryptedData.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offset = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段解密
            while (inputLen - offset > 0) {
                if (inputLen - offset > BLOCK_SIZE) {
                    cache = cipher.doFinal(encryptedData, offset, BLOCK_SIZE);
                } else {
                    cache = cipher.doFinal(encryptedData, offset, (inputLen - offset));
                }
                out.write(cache, 0, cache.length);
                i++;
                offset = i * BLOCK_SIZE;
            }
            byte[] decryptedData = out.toByteArray();
            out.close();
            return decryptedData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the Base64 text and builds the key from its X.509 encoding. On failure it returns
     * null, and passing that to Cipher.init makes encrypt or decrypt return null as well.
     */
    public static PublicKey loadPublicKey(String data) throws Exception {
        try {
            byte[] buffer = Base64.decode(data, Base64.NO_WRAP);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
