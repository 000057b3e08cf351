/*
 * Builds and opens a three-part encrypted envelope. The data is AES-encrypted under a fresh random
 * key, and that key is RSA-encrypted with RsaUtil.PUBLIC_KEY. An MD5 digest of the ciphertext,
 * AES-encrypted under signKey, serves as a check value. buildPayload and buildPayloadMap produce
 * the three parts, and verifyAndDecrypt takes them back: it compares the check value first, then
 * unwraps the key and the data. Every AES step uses CBC with PKCS5 padding, the fixed IV and
 * Base64 without line breaks.
 */
package app.bridge;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import java.nio.charset.StandardCharsets;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureEnvelope {
    /**
     * Same IV and cipher settings as AesUtil, so ciphertext from either class decrypts with the
     * other under the same key.
     */
    private static final String iv ="asdfjqiwoelkqjer";
    /**
     * The UTF-8 byte length of this key fixes the AES key size for every signKey operation, so it
     * must be 16, 24 or 32.
     */
    private static final String signKey ="REPLACE_WITH_32_CHAR_SIGN_KEY___";
    /**
     * 获取签名秘钥
     * */
    public static String getSignKey(){
        return signKey;
    }

    private static String aesDecrypt(String key, String encrypt) {
        return aesDecrypt2(key, encrypt);
    }

    private static String aesDecrypt2(String key, String encrypt) {
        try {
            AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            byte[] buffer = cipher.doFinal(Base64.decode(encrypt,Base64.NO_WRAP));
            return new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * The wrapped key is Base64-decoded and passed to RsaUtil.decrypt with the public key. On
     * failure this returns an empty string, which the AES step then rejects, so verifyAndDecrypt
     * returns null.
     */
    private static String rsaDecrypt(String key) {
        try {
            return new String(RsaUtil.decrypt(
                    Base64.decode(key, Base64.NO_WRAP)
                    , RsaUtil.PUBLIC_KEY));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String aesEncrypt(String key, String data) {
        try {
            AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            byte[] buffer = cipher.doFinal(data.getBytes());
            return new String(Base64.encode(buffer,Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加密aes key  rsa加密
     */
    private static String rsaEncryptKey(String data) {
        try {
            return new String(Base64.encode(RsaUtil.encrypt(data.getBytes(),RsaUtil.PUBLIC_KEY),Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 随机密钥
     */
    private static String randomKey() {
        // Takes a UUID's hex digits without dashes and cuts them to 16 characters, giving 16 ASCII
        // bytes and so an AES-128 key.
        return UUID.randomUUID().toString().replaceAll("-", "").substring(0, 16);
    }

    /**
     * 校验签名并解密
     */
    public static String verifyAndDecrypt(String sign, String key, String data) {


        // The digest is taken over the received ciphertext, matching buildPayload, which signs the
        // encrypted text rather than the plaintext.
        String dataSign = Md5Util.md5(data);

        String enSign = aesDecrypt(signKey, sign);
        // If the check value does not decrypt to this digest, a SecurityException is thrown before
        // any key or data is decrypted.
        if (!TextUtils.equals(enSign, dataSign)) {
            throw new SecurityException("The sign invalid");
        }
        key = rsaDecrypt(key);
        // Returns null if the unwrapped key is unusable or the data cannot be decrypted.
        return aesDecrypt(key, data);
    }

    /**
     * The first element is the check value; the second pairs the RSA-wrapped key with the
     * encrypted data.
     */
    public static Pair<String, Pair<String, String>> buildPayload(String data) {
        String key = randomKey();
        //随机生成密钥
        String enc = encryptData(key, data);
        String sign = encryptData(signKey, Md5Util.md5(enc));
        Pair<String, String> pair = new Pair<>(rsaEncryptKey(key), enc);
        return new Pair<>(sign, pair);
    }

    public static Map<String, String> buildPayloadMap(String data) {
        String key = randomKey();
        //随机生成密钥
        String enc = encryptData(key, data);
        String sign = encryptData(signKey, Md5Util.md5(enc));

        // The keys "check", "key" and "data" hold the same three values that buildPayload returns
        // in its pairs.
        Map ret = new HashMap();
        ret.put("check",sign);
        ret.put("key",rsaEncryptKey(key));
        ret.put("data",enc);

        return ret;
    }

    private static String encryptData(String key, String data) {
        return aesEncrypt(key, data);
    }

    /**
     * This method and encryptWithSignKey use signKey directly as the AES key, with no random key
     * and no check value.
     */
    public static String decryptWithSignKey(String data) {
        return aesDecrypt2(signKey, data);
    }

    public static String encryptWithSignKey(String data){
        return aesEncrypt(signKey,data);
    }
}
