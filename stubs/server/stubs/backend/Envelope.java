/*
 * Stand-in for the app's backend (api.backend.example, api.service.example): the server half of the
 * signed envelope that app.bridge.SecureEnvelope writes and reads. A request's form fields check, key
 * and data are opened here; an answer is sealed so that SecureEnvelope.verifyAndDecrypt opens it.
 * The RSA private key is the development pair whose public half is RsaUtil.PUBLIC_KEY, which
 * ParamsBuilder and SecureEnvelope use.
 */
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Envelope {
    /** Same IV and sign key as SecureEnvelope. */
    private static final String IV = "asdfjqiwoelkqjer";
    private static final String SIGN_KEY = "REPLACE_WITH_32_CHAR_SIGN_KEY___";
    private static final String RSA = "RSA/ECB/PKCS1Padding";
    /** PKCS#8 private half of the development key pair (2048 bit). */
    private static final String PRIVATE_KEY =
            "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQD1brx/kKM4s4nO2+hskflqSYSq"
            + "mbit6JjcEnt7UkWBeSjfwECaxV8gIcG1q7PLomFRr+7IT+thdn5KIZUE30l1woMv97eXDNOXfHuC"
            + "7WDFYhw0V5VeNhd8LxRBseICL4FljZMhi21MzmuqtYvCFpAxuXb/3lugZDEjOXLhudCRX12a30kV"
            + "xOhIfPww3pmd8F0TU38XW/75CAT1YYyoS8QZxbwlAyEPRH+9Q7WY9mI1q/uDO2Rkcah7itgY5oGU"
            + "1X+GznxjDMxNh4qxlun33jPPBPBz3+kZc2Zn+mLi2rV1Cajv2O94YvBQYViPoPacx78mosIKv2xm"
            + "jAn+0TPwOB6zAgMBAAECggEADPaP2zcC//wvo67mzFE7eLswWChtYjYeWMVbI0zZofiJyaOoZeRV"
            + "3WcbCaLriK5ncH6X4JmkB45QJk82xT6b7S3cavytBDvnsyEejvBFw7cmYTddCtBVljgQXFXuZ4ol"
            + "zfzX0BZCrCNc+XPEUXiKni27FNGkSkjwdXlT0YtUclEaL/KTbERFlNHZ0eNtNsCIg6WcQbXN09Hh"
            + "r9dKqLCHo+g++gVj9jNrwuK6rawVSaLx/2jbeFjwRDHWbaQxR3O1JbIzk85Iy4PFF+msDJ+7jVvB"
            + "deYrMyeJ1RekijkCeQ0JzUx5E9hbh6tZQdSqJPb4zPms+vfqWXIDxCvToaTuYQKBgQD3kg5oPiln"
            + "PkfSKAZIipYtzkKyR6BZ5u42dv7Nk7ZsqjLk8qiG69qoAGjSXgFtN61B7MK2foaj88xTUkJL1MSB"
            + "2jkNEA1rZz832Q7HIJ5tDeMD+ZNfTKCAlYI7jnwzUbEZ/i29UhGktAiBWNjG+mglZWxDXbsUCYZa"
            + "KP4YaPcSIQKBgQD9ygtjKj1CBbOLmjAh4NJhi/sG6t7YYyQ75UwwkV7sF8JBV2EAJ4bWH/6HpIKf"
            + "l+GKC2g7ntDUJyZFNkUIszxlXjz2epyHQsKaPLkZF/oiKGPLl7lblyaeCa377VgiNlCecy7Y70x/"
            + "V1rOU3IjwTRj9JPLSLPuW3E0KpvW+RF+UwKBgQCtPUNfpsAKQwa3BNMAyBm3C/KYFo8a2gIvkq1S"
            + "5d5tw9vBYhyT7U8g6MhxDN8qsh9HVooacgd9iwib9Z/2uHiZ9T6e6XC6i5EtX3J73VN/NIx7J5X8"
            + "xf46fGSZkGdQ8gVgDwGqzVcTTff1q1pmQqvGH2bW7SwQJWoihTTpl+nsgQKBgECwfICVZrHqhB6E"
            + "edpY1SdaJ+1WduEPPFAsHWSP2XMyhyhinm4MpTj1RMrMayNE8o9eYv43eCFrrTydHbGfBjkMcVue"
            + "W0G7CaGI8uFrlC2av/1IOk4XVBeafgemMv3dfGU3FOzk6knXOWU4LfLhL3p/ACEj8gFCu7NBXSHJ"
            + "sOTTAoGBANPkNrw61wkiF4646O32SQ7Jd7NX22Yo8c9k+T4fVpBJQ6v7MkW81OUzpaOY/Xx1315a"
            + "EdpVJIAFVI6XCuH8lVxoH3uE/ly8XXeOhCHmL8eTL9CoHlOvWT58qhC+VGrmjkDZ/mntCwnfc5cg"
            + "1i0O09T+19r1R/5edRcrzGiRpMjD";

    private static PrivateKey privateKey;

    private Envelope() {
    }

    /** A request whose check does not match its data, or that cannot be opened. */
    static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message);
        }
    }

    /** Opens the form fields check, key, data and gives the JSON the app encrypted. */
    static String open(Map<String, String> form) throws Refused {
        String check = form.get("check");
        String key = form.get("key");
        String data = form.get("data");
        if (check == null || key == null || data == null) {
            throw new Refused("missing check/key/data");
        }
        String signed;
        try {
            signed = aesDecrypt(SIGN_KEY, check);
        } catch (Exception e) {
            throw new Refused("check unreadable");
        }
        if (!md5(data).equals(signed)) {
            throw new Refused("The sign invalid");
        }
        try {
            Cipher rsa = Cipher.getInstance(RSA);
            rsa.init(Cipher.DECRYPT_MODE, privateKey());
            String aesKey = new String(rsa.doFinal(Base64.getDecoder().decode(key)), StandardCharsets.UTF_8);
            return aesDecrypt(aesKey, data);
        } catch (Exception e) {
            throw new Refused("key or data unreadable");
        }
    }

    /** Seals a JSON text into {check, key, data} with a fresh AES key encrypted by the private key. */
    static Map<String, String> seal(String json) {
        try {
            String aesKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            String enc = aesEncrypt(aesKey, json);
            Cipher rsa = Cipher.getInstance(RSA);
            rsa.init(Cipher.ENCRYPT_MODE, privateKey());
            Map<String, String> out = new LinkedHashMap<>();
            out.put("check", aesEncrypt(SIGN_KEY, md5(enc)));
            out.put("key", Base64.getEncoder().encodeToString(rsa.doFinal(aesKey.getBytes(StandardCharsets.UTF_8))));
            out.put("data", enc);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized PrivateKey privateKey() throws Exception {
        if (privateKey == null) {
            privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        }
        return privateKey;
    }

    private static Cipher aes(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    private static String aesEncrypt(String key, String text) throws Exception {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String aesDecrypt(String key, String base64) throws Exception {
        return new String(aes(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }
}
