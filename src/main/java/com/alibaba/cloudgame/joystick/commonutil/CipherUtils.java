/*
 * Groups stateless crypto helpers built on the standard JCA classes: RSA key parsing, signing and
 * public-key decryption, SHA-256 and MD5 digests, HMAC-SHA256, and AES in CBC mode. RSA keys and
 * signatures cross the API as Base64 text, which formatPublicKey and formatPrivateKey turn into
 * key objects before sign and decrypt use them. Every call fetches a fresh Cipher, Signature, Mac
 * or MessageDigest, so no state is shared between calls. Input preconditions are checked through
 * AssertEx.logic before any crypto work.
 */
package com.alibaba.cloudgame.joystick.commonutil;

import android.util.Base64;

import com.alibaba.cloudgame.joystick.server.socksvr.AssertEx;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密汇总工具类
 */
public class CipherUtils
{

    /**
     * RSA相关
     */
    public static class RSA
    {
        private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
        private static final String ENCRYPT_ALGORITHM = "RSA/ECB/PKCS1Padding";
        private static final String ENCRYPT_ALGORITHM_FACTORY = "RSA";

        /** 导出对端RSA公钥 */
        public static PublicKey formatPublicKey(String publicKey) throws GeneralSecurityException
        {
            // Expects Base64 of a DER X.509 SubjectPublicKeyInfo; malformed key data surfaces as
            // InvalidKeySpecException, which is a GeneralSecurityException.
            AssertEx.logic(StrUtil.isValidStr(publicKey));

            // base64编码的公钥
            byte[] decodePublicKey = Base64.decode(publicKey, Base64.DEFAULT);
            return KeyFactory.getInstance(ENCRYPT_ALGORITHM_FACTORY).generatePublic(
                new X509EncodedKeySpec(decodePublicKey));
        }

        /** 导出对端RSA私钥 */
        public static PrivateKey formatPrivateKey(String privateKey) throws GeneralSecurityException
        {
            AssertEx.logic(StrUtil.isValidStr(privateKey));

            // Expects Base64 of a DER PKCS#8 private key.
            byte[] decodePrivateKey = Base64.decode(privateKey, Base64.DEFAULT);
            return  KeyFactory.getInstance(ENCRYPT_ALGORITHM_FACTORY).generatePrivate(
                new PKCS8EncodedKeySpec(decodePrivateKey));
        }

        /**
         * 利用私钥对数据进行签名
         */
        public static String sign(byte[] content, String privateKey) throws GeneralSecurityException
        {
            AssertEx.logic("no content", content != null && content.length > 0);
            AssertEx.logic(StrUtil.isValidStr(privateKey));

            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            // The private key is parsed again from its Base64 text on every call.
            signature.initSign(formatPrivateKey(privateKey));
            signature.update(content);
            // Base64.DEFAULT wraps lines, so the returned signature text contains newline
            // characters.
            return Base64.encodeToString(signature.sign(), Base64.DEFAULT);
        }

        //----------------------------非对称密钥解密-------------------------

        /**
         * 公钥解密字符串
         */
        public static String decrypt(String content, String publicKey) throws GeneralSecurityException
        {
            AssertEx.logic(StrUtil.isValidStr(content));
            AssertEx.logic(StrUtil.isValidStr(publicKey));

            // content is Base64 text, not raw ciphertext; the decrypted bytes become a String in
            // the platform default charset.
            return new String(decrypt(content.getBytes(), publicKey));
        }

        /**
         * 公钥解密byte[]
         */
        public static byte[] decrypt(byte[] content, String publicKey) throws GeneralSecurityException
        {
            AssertEx.logic(content != null && content.length > 0);
            AssertEx.logic(StrUtil.isValidStr(publicKey));

            Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, formatPublicKey(publicKey));
            // With PKCS#1 padding one doFinal handles exactly one block, so the Base64-decoded
            // input must match the key size, e.g. 256 bytes for a 2048-bit key, or
            // IllegalBlockSizeException or BadPaddingException is thrown.
            return cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
        }

    }


    /**
     * SHA256相关
     */
    public static class SHA256
    {
        public static byte[] sha256(byte[] raw)
        {
            AssertEx.logic(raw != null && raw.length > 0);
            try
            {
                // Returns a 32-byte digest; empty input is rejected by the check above instead of
                // being hashed.
                return MessageDigest.getInstance("SHA-256").digest(raw);
            }
            catch (NoSuchAlgorithmException e)
            {
                throw new RuntimeException("sha-256 failed: " + e.toString());
            }
        }
    }


    /** HmacSHA256相关 */
    public static class HmacSHA256
    {
        private static final String ALGORITHM = "HmacSHA256";

        /**
         * Unlike the other helpers there is no input check: a null or empty secret makes
         * SecretKeySpec throw IllegalArgumentException, and the checked exceptions are rethrown as
         * RuntimeException. The output is always 32 bytes.
         */
        public static byte[] hash(byte[] secret, byte[] challenge)
        {
            try
            {
                Mac sha256 = Mac.getInstance(ALGORITHM);
                sha256.init(new SecretKeySpec(secret, ALGORITHM));
                return sha256.doFinal(challenge);
            } catch (NoSuchAlgorithmException e)
            {
                throw new RuntimeException("NoSuchAlgorithmException: " + e.toString());
            } catch (InvalidKeyException e)
            {
                throw new RuntimeException("InvalidKeyException: " + e.toString());
            }
        }
    }

    /** MD5相关 */
    public static class MD5
    {
        public static byte[] md5_raw(byte[] raw)
        {
            AssertEx.logic(raw != null && raw.length > 0);
            try
            {
                return MessageDigest.getInstance("MD5").digest(raw);
            }
            catch (NoSuchAlgorithmException e)
            {
                throw new RuntimeException("sha-256 failed: " + e.toString());
            }
        }

        public static String md5(byte[] raw)
        {
            // The 16-byte digest becomes 32 lowercase hex characters.
            return StrUtil.hex2String(md5_raw(raw));
        }

        public static String md5(String raw)
        {
            AssertEx.logic(StrUtil.isValidStr(raw));
            // The string's bytes come from the platform default charset, so non-ASCII text can
            // hash differently under another default charset.
            return StrUtil.hex2String(md5_raw(raw.getBytes()));
        }
    }


    /**
     * AES相关
     *
     * 工作模式：CBC
     */
    public static class AES
    {
        private static final String DEFAULT_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

        public static byte[] encrypt(byte[] plainBytes, SecretKey sectionKey, IvParameterSpec ivSpec)
        {
            AssertEx.logic(plainBytes != null && plainBytes.length > 0);
            AssertEx.logic(sectionKey != null);
            AssertEx.logic(ivSpec != null);
            try
            {
                Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
                cipher.init(Cipher.ENCRYPT_MODE, sectionKey, ivSpec);
                // PKCS5 padding rounds the output up to the next multiple of 16 and always adds at
                // least one byte, so 20 bytes encrypt to 32 and 16 bytes also encrypt to 32.
                return cipher.doFinal(plainBytes);
            }
            catch (GeneralSecurityException e)
            {
                // Encryption failures are logged and rethrown unchecked, whereas decrypt lets
                // GeneralSecurityException reach the caller.
                LogEx.e("", "GeneralSecurityException: " + e.toString());
                throw new RuntimeException(e);
            }
        }

        public static byte[] encrypt(byte[] plainBytes, byte[] sectionKey)
        {
            AssertEx.logic(plainBytes != null && plainBytes.length > 0);
            AssertEx.logic(sectionKey != null && sectionKey.length > 0);
            // The same bytes serve as both key and IV; since a CBC IV must be 16 bytes, only a
            // 16-byte sectionKey gets through cipher.init.
            return encrypt(plainBytes, new SecretKeySpec(sectionKey, "AES"),
                    new IvParameterSpec(sectionKey));
        }

        public static byte[] decrypt(byte[] cipherBytes, SecretKey sectionKey, IvParameterSpec ivSpec)
            throws GeneralSecurityException
        {
            AssertEx.logic(cipherBytes != null && cipherBytes.length > 0);
            AssertEx.logic(sectionKey != null);
            AssertEx.logic(ivSpec != null);
            Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, sectionKey, ivSpec);
            // A wrong key or IV, or a damaged final block, usually fails the padding check here
            // with BadPaddingException.
            return cipher.doFinal(cipherBytes);
        }

        public static byte[] decrypt(byte[] cipherBytes, byte[] sectionKey) throws GeneralSecurityException
        {
            AssertEx.logic(cipherBytes != null && cipherBytes.length > 0);
            AssertEx.logic(sectionKey != null && sectionKey.length > 0);
            // Mirrors encrypt(byte[], byte[]): key and IV are both built from sectionKey, so it
            // only decrypts data that was encrypted with the same bytes.
            return decrypt(cipherBytes, new SecretKeySpec(sectionKey, "AES"),
                    new IvParameterSpec(sectionKey));
        }
    }

}
