/*
 * Builds and checks encrypted request parameters. buildSignedParams encrypts data under a fresh
 * random AES key, signs it with an MD5 digest and encrypts the key with RSA. verifyAndDecrypt
 * checks a signature against that digest, recovers the key and decrypts the data. The ForServer
 * methods apply AES with the fixed secret key.
 */
package app.bridge;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import java.util.UUID;

public class ParamsBuilder {
    public static final boolean DEBUG = false;

    /**
     * Set by init and passed only to getSecretKey, which does not use it in the code here.
     */
    private static Context appContext;
    private static final String TAG = "ParamsBuilder";

    private ParamsBuilder() {
    }

    /**
     * Returns (sign, (RSA-encrypted AES key in Base64, AES-encrypted data)). The sign is the MD5
     * of the encrypted data, encrypted again with a null key.
     */
    public static Pair<String, Pair<String, String>> buildSignedParams(String data) {
        String aesKey = generateKey();
        String enData = encryptData(aesKey, data);

        // 签名：加密数据的 MD5 再加密
        String sign = encryptData(null,
                Md5Util.md5(enData));

        Pair<String, String> encodes = new Pair<>(
                encryptRsa(aesKey),
                enData);
        return new Pair<>(sign, encodes);
    }


    public static void init(Context context) {
        appContext = context;
    }

    // 内置公钥
    private static String decryptRsa(String txt) {
        // Decodes the Base64 text and RSA-decrypts it with the built-in public key; any failure is
        // logged and returns an empty string.
        try {
            byte[] desEncryptedStr = RsaUtil.decrypt(Base64.decode(txt, Base64.NO_WRAP), RsaUtil.PUBLIC_KEY);
            return new String(desEncryptedStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String encryptForServer(String text) {
        return AesUtil.encrypt(getSecretKey(appContext), text);
    }

    /**
     * RSA-encrypts the per-request AES key so that only the holder of the matching private key can
     * read it.
     */
    private static String encryptRsa(String encKey) {
        try {
            return Base64.encodeToString(RsaUtil.encrypt(encKey.getBytes(), RsaUtil.PUBLIC_KEY), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    private static String encryptData(String key, String data) {
        return AesUtil.encrypt(key, data);
    }

    public static String decryptForServer(String raw) {
        return AesUtil.decrypt(getSecretKey(appContext), raw);
    }

    /**
     * Throws SecurityException unless txt, decrypted with the secret key, equals the MD5 of
     * rawData; only after that check is the RSA-wrapped key recovered and used to decrypt rawData.
     */
    public static String verifyAndDecrypt(String txt, String enKey, String rawData) {

        String sign = Md5Util.md5(rawData);

        if (!TextUtils.equals(decryptData(getSecretKey(appContext), txt), sign)) {
            throw new SecurityException(
                    "The sign invalid");
        }
        String aesKey = decryptRsa(enKey);
        return decryptData(aesKey, rawData);
    }

    private static String decryptData(String key, String raw) {
        return AesUtil.decrypt(key, raw);
    }

    private static String generateKey() {
        // A random UUID has 36 characters including 4 dashes; after the dashes are removed, the
        // first 16 of the 32 hex characters form the AES key.
        return UUID.randomUUID().toString().replaceAll("-", "").substring(0, 16);
    }


    /**
     * Returns the same fixed string for any context.
     */
    public static String getSecretKey(Context context) {
        return "YOUR_SECRET_KEY";
    }
}
