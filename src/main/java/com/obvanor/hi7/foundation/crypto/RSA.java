/*
 * Holds an optional RSA key pair and uses it to encrypt with the public key, decrypt with the
 * private key, and sign and verify with MD5withRSA. Instances come only from the nested Builder,
 * which loads keys from Base64 text, from key files or from key objects into the RSA that create()
 * later returns. Loading logs failures and leaves the field as it was, so a missing key only shows
 * up later as an exception from encrypt, decrypt, sign or verifySignature. The single-argument
 * encrypt and decrypt wrap the overloads that take a key and return null on any failure.
 */
package com.obvanor.hi7.foundation.crypto;

import android.util.Base64;
import android.util.Pair;

import com.orhanobut.logger.Logger;
import com.obvanor.hi7.foundation.utils.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA非对称加密与解密
 */
public class RSA {

    /** 算法 */
    private final static String ALGORITHM = "RSA";

    /** 签名算法 */
    private final static String SIGNATURE_ALGORITHM = "MD5withRSA";

    /** 私钥 */
    private RSAPrivateKey privateKey;

    /** 公钥 */
    private RSAPublicKey publicKey;

    private RSA() {
    }

    /**
     * Returns the Base64 body for loadPublicKey or loadPrivateKey; the stream is read to its end,
     * and closing is left to the caller's finally block.
     */
    private static String readKeyContent(InputStream inputStream) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder content = new StringBuilder();
        do {
            String line = in.readLine();
            if (line == null) {
                break;
            } else if (line.charAt(0) != '-') {
                // 跳过以 '-' 开头的头尾行, 每行末尾补 '\r'
                content.append(line);
                content.append('\r');
            }
        } while (true);
        return content.toString();
    }

    private void loadPublicKeyFile(File file) {
        FileInputStream fileinputstream = null;

        try {
            fileinputstream = new FileInputStream(file);
            loadPublicKey(readKeyContent(fileinputstream));

        } catch (IOException | NullPointerException ioExcepton) {
            Logger.e(ioExcepton, "公钥数据文件读取错误 %s", file.getPath());
        } catch (Exception ex) {
            Logger.e(ex, "加载公钥异常");
        } finally {
            IOUtils.closeSilently(fileinputstream);
        }
    }

    private void loadPublicKey(String s) {
        try {
            // The decoded bytes must be an X.509 encoded public key; a malformed key is logged and
            // publicKey is left unchanged.
            byte[] buffer = Base64.decode(s, Base64.DEFAULT);
            X509EncodedKeySpec x509encodedkeyspec = new X509EncodedKeySpec(buffer);
            KeyFactory keyfactory = KeyFactory.getInstance(ALGORITHM);
            publicKey = (RSAPublicKey) keyfactory.generatePublic(x509encodedkeyspec);

        } catch (NoSuchAlgorithmException | InvalidKeySpecException ex) {
            Logger.e(ex, "无此算法");
        } catch (NullPointerException npe) {
            Logger.e(npe, "公钥数据异常");
        } catch (Exception ex) {
            Logger.e(ex, "加载公钥异常");
        }
    }

    private void loadPrivateKeyFile(File file) {
        FileInputStream fileinputstream = null;

        try {
            fileinputstream = new FileInputStream(file);
            loadPrivateKey(readKeyContent(fileinputstream));

        } catch (IOException | NullPointerException ioexception) {
            Logger.e(ioexception, "私钥数据文件读取错误 %s", file.getPath());
        } catch (Exception ex) {
            Logger.e(ex, "加载私钥异常");
        } finally {
            IOUtils.closeSilently(fileinputstream);
        }
    }

    private void loadPrivateKey(String s) {
        try {
            byte[] buffer = Base64.decode(s, Base64.DEFAULT);
            // Private keys are expected in PKCS#8 form, the counterpart of the X.509 public key
            // format above.
            PKCS8EncodedKeySpec x509encodedkeyspec = new PKCS8EncodedKeySpec(buffer);
            KeyFactory keyfactory = KeyFactory.getInstance(ALGORITHM);
            privateKey = (RSAPrivateKey) keyfactory.generatePrivate(x509encodedkeyspec);

        } catch (NoSuchAlgorithmException | InvalidKeySpecException e1) {
            Logger.e(e1, "无此算法");
        } catch (NullPointerException npe) {
            Logger.e(npe, "私钥数据异常");
        } catch (Exception ex) {
            Logger.e(ex, "加载私钥异常");
        }
    }

    public static Pair<RSAPublicKey, RSAPrivateKey> genKeyPair(int bitLen) throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(ALGORITHM);
        // bitLen sets the modulus size, for example 2048; each call makes a new pair and touches
        // no instance, so the keys can be passed to the overloads that take a key or to the
        // Builder.
        keyPairGen.initialize(bitLen, new SecureRandom());
        KeyPair keyPair = keyPairGen.generateKeyPair();
        RSAPrivateKey rsaPriv = (RSAPrivateKey) keyPair.getPrivate();
        RSAPublicKey rsaPub = (RSAPublicKey) keyPair.getPublic();
        return Pair.create(rsaPub, rsaPriv);
    }

    /**
     * Fails fast on a null key, then maps each JCE failure to a plain Exception with its own
     * message, so callers lose the original cause.
     */
    public byte[] decrypt(RSAPrivateKey rsaPriv, byte[] pSrc) throws Exception {
        if (rsaPriv == null) {
            throw new Exception("解密私钥为空, 请设置");
        }

        try {
            // 对数据解密
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, rsaPriv);
            return cipher.doFinal(pSrc);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException e1) {
            throw new Exception("无此解密算法");
        } catch (InvalidKeyException ike) {
            throw new Exception("解密私钥非法,请检查");
        } catch (IllegalBlockSizeException ble) {
            throw new Exception("密文长度非法");
        } catch (BadPaddingException bpe) {
            throw new Exception("密文数据已损坏");
        }
    }

    /**
     * 用私钥解密数据.
     *
     * @param pSrc 根据私钥解密
     */
    public byte[] decrypt(byte[] pSrc) {
        byte[] result = null;
        try {
            // Uses the key set through the Builder; a null result means either that no key was set
            // or that decryption failed, and the cause is only printed.
            result = decrypt(privateKey, pSrc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public byte[] encrypt(RSAPublicKey rsaPub, byte[] pSrc) throws Exception {
        if (rsaPub == null) {
            throw new Exception("加密公钥为空, 请设置");
        }
        try {
            // 对数据加密
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, rsaPub);
            // RSA encrypts a single block here, so plaintext longer than the key size allows
            // raises IllegalBlockSizeException and is reported as an invalid length.
            return cipher.doFinal(pSrc);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
            throw new Exception("无此加密算法");
        } catch (InvalidKeyException ike) {
            throw new Exception("加密公钥非法,请检查");
        } catch (IllegalBlockSizeException ble) {
            throw new Exception("明文长度非法");
        } catch (BadPaddingException bpe) {
            throw new Exception("明文数据已损坏");
        }
    }

    /**
     * 公钥加密.
     *
     * @param pSrc 根据公钥加密
     */
    public byte[] encrypt(byte[] pSrc) {
        byte[] result = null;
        try {
            result = encrypt(publicKey, pSrc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * 对数据签名
     *
     * @param src 待签名的数据
     * @return Base64编码签名
     */
    public String sign(byte[] src) throws Exception {
        // Only the private key is needed to sign; the public key may be absent.
        if (privateKey == null) {
            throw new Exception("解密私钥为空, 请设置");
        }

        try {
            String result;
            // 取得私钥
            PKCS8EncodedKeySpec pckcs8keyspec = new PKCS8EncodedKeySpec(privateKey.getEncoded());
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            PrivateKey priKey = keyFactory.generatePrivate(pckcs8keyspec);
            // 用私钥对信息生成数字签名
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initSign(priKey);
            signature.update(src);
            // Base64 DEFAULT flags wrap the output with line breaks; verifySignature decodes with
            // the same flags.
            result = android.util.Base64.encodeToString(signature.sign(), Base64.DEFAULT);
            return result;

        } catch (NoSuchAlgorithmException ex) {
            throw new Exception("无此加密算法");
        } catch (SignatureException e2) {
            throw new Exception("签名异常");
        } catch (InvalidKeyException ike) {
            throw new Exception("解密私钥非法,请检查");
        } catch (InvalidKeySpecException ikse) {
            throw new Exception("私钥非法");
        }
    }

    /**
     * 校验数字签名
     *
     * @param src       签名的原始数据
     * @param signature 数据的签名
     * @return 签名是否正确
     * @throws Exception 公钥为空或校验失败
     */
    public boolean verifySignature(byte[] src, String signature) throws Exception {
        // A signature that is well formed but does not match makes this return false; a missing or
        // bad key, or signature bytes that cannot be checked, throw instead.
        if (publicKey == null) {
            throw new Exception("加密公钥为空, 请设置");
        }
        // Decoding happens outside the try, so malformed Base64 escapes as the library's
        // IllegalArgumentException rather than one of the messages below.
        byte[] sign = android.util.Base64.decode(signature, Base64.DEFAULT);

        try {
            Signature signatureChecker = Signature.getInstance(SIGNATURE_ALGORITHM);
            signatureChecker.initVerify(publicKey);
            signatureChecker.update(src);
            // 验证签名是否正常
            return signatureChecker.verify(sign);

        } catch (NoSuchAlgorithmException ex) {
            throw new Exception("无此加密算法");
        } catch (SignatureException e2) {
            throw new Exception("验签签异常");
        } catch (InvalidKeyException ike) {
            throw new Exception("公钥非法");
        }
    }

    /**
     * Every setter writes into the one RSA made in the constructor and returns this, so a later
     * key call replaces an earlier one and create() returns that same object each time.
     */
    public static class Builder {
        private RSA rsa;

        public Builder() {
            rsa = new RSA();
        }

        /**
         * 创建RSA对象, 并加载依赖数据(公钥, 私钥)
         */
        public RSA create() {
            // Setters called after create() still change the RSA already returned, because no copy
            // is made.
            return rsa;
        }

        public Builder privateKey(File derFile) {
            rsa.loadPrivateKeyFile(derFile);
            return this;
        }

        /**
         * Expects the Base64 body with the header lines already removed, in the same form that
         * readKeyContent produces for files.
         */
        public Builder privateKey(String privateKey) {
            rsa.loadPrivateKey(privateKey);
            return this;
        }

        public Builder privateKey(RSAPrivateKey privateKey) {
            rsa.privateKey = privateKey;
            return this;
        }

        public Builder publicKey(File derFile) {
            rsa.loadPublicKeyFile(derFile);
            return this;
        }

        public Builder publicKey(String publicKey) {
            rsa.loadPublicKey(publicKey);
            return this;
        }

        public Builder publicKey(RSAPublicKey publicKey) {
            rsa.publicKey = publicKey;
            return this;
        }
    }
}
