/*
 * Wraps standard Java key, certificate, cipher and signature calls for file-based keystores and
 * X.509 certificates. Most failures are logged and turned into a null or false result instead of
 * an exception, so callers must check every return value. encode and decode split data into chunks
 * sized from keySize rather than from the key, so both assume a 2048-bit key. sign and the
 * certificate-based verify take their algorithm from a certificate's signature algorithm name, so
 * both ends must use certificates with the same algorithm.
 */
package common;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @描述：证书工具类
 */
public class CertificateUtil {
    private static final Logger log = LoggerFactory.getLogger(CertificateUtil.class);

    /**
     * Key length in bits from which encode and decode derive their chunk sizes; it is never read
     * from the actual key.
     */
    private static int keySize = 2048;


    /**
     * <p> 获取keyStore</p>
     *
     * @param storepass    证书密码
     * @param keystorePath 证书文件路径
     * @return KeyStore文件
     */
    public static KeyStore loadKeyStore(String storepass, String keystorePath) throws Exception {

        log.info("===============执行[loadKeyStore] 加载KeyStore开始==============");

        InputStream inputStream = null;

        try {
            // Uses the JVM's default keystore type, so the file must be stored in that format.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            inputStream = new FileInputStream(keystorePath);
            // A wrong password or corrupt file throws here and the method returns null; only a
            // failure to close the stream escapes as an exception.
            keyStore.load(inputStream, storepass.toCharArray());
            log.info("===============执行[loadKeyStore] 加载KeyStore结束==============");
            return keyStore;
        } catch (Exception e) {
            log.info("加载密钥库失败");
            e.printStackTrace();
            return null;
        } finally {
            if (null != inputStream) {
                inputStream.close();
            }
        }
    }


    /**
     * <p>获取私钥</p>
     *
     * @param keyStore 密钥库
     * @param alias    别名
     * @param password 证书密码
     * @return PrivateKey 私钥
     */
    public static PrivateKey getPrivateKey(KeyStore keyStore, String alias, String password) {
        log.info("===============执行[getPrivateKey] 获取私钥开始==============");
        try {
            // getKey returns null for an unknown alias, and a null keyStore or a non-private key
            // throws inside the try, so all these cases come back as null.
            PrivateKey privateKey = (PrivateKey)keyStore.getKey(alias, password.toCharArray());
            log.info("===============执行[getPrivateKey] 获取私钥结束==============");
            return privateKey;
        } catch (Exception e) {
            log.info("获取私钥失败");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * <p>获取公钥</p>
     *
     * @param certificate 数字证书
     * @return PublicKey 公钥
     */
    public static PublicKey getPublicKey(Certificate certificate) {
        log.info("===============执行[getPublicKey] 获取公钥开始==============");
        try {
            // A null certificate throws inside the try and yields null.
            PublicKey publicKey = certificate.getPublicKey();
            log.info("===============执行[getPublicKey] 获取公钥结束==============");
            return publicKey;
        } catch (Exception e) {
            log.info("获取公钥失败");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * <p>描述: 从密钥库中获取数字证书</p>
     *
     * @param keyStore
     * @param alias
     * @return X509Certificate
     */
    public static X509Certificate getCertificateByKeystore(KeyStore keyStore, String alias) {
        log.info("===============执行[getCertificateByKeystore] 获取数字证书开始==============");
        try {
            // getCertificate returns null for an unknown alias, which is passed straight back to
            // the caller.
            X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);

            log.info("===============执行[getCertificateByKeystore] 获取数字证书结束==============");
            return certificate;
        } catch (KeyStoreException e) {
            log.info("通过密钥库获取数字证书失败");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * <p>描述: 通过证书路径获取数字证书</p>
     *
     * @param path
     * @return
     */
    public static X509Certificate getCertificateByCertPath(String path, String certType) throws IOException {
        log.info("===============执行[getCertificateByCertPath] 获取数字证书开始==============");
        InputStream inputStream = null;

        try {
            // An unknown type, a missing file or unparsable content all return null.
            CertificateFactory factory = CertificateFactory.getInstance(certType);
            inputStream = new FileInputStream(path);
            Certificate certificate = factory.generateCertificate(inputStream);

            log.info("===============执行[getCertificateByCertPath] 获取数字证书结束==============");
            return (X509Certificate) certificate;
        } catch (Exception e) {
            log.info("通过证书路径生成证书失败");
            e.printStackTrace();
            return null;
        } finally {
            if (null != inputStream) {
                inputStream.close();
            }
        }
    }

    /**
     * <p> 加密</p>
     *
     * @param plainText 加密数据
     * @param publicKey 加密公钥
     * @return byte[] 加密密文
     */
    public static byte[] encode(byte[] plainText, PublicKey publicKey) {
        log.info("===============执行[encode] 使用私钥加密开始==============");

        // Each 256-byte block keeps 11 bytes for padding: 2048 / 8 - 11 = 245 plaintext bytes per
        // doFinal call.
        int maxLen = keySize / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            System.out.println("publicKey.getAlgorithm():" + publicKey.getAlgorithm());
            // Only the key's algorithm name is given, so the provider's default mode and padding
            // apply.
            Cipher cipher = Cipher.getInstance(publicKey.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            int inputLen = plainText.length;
            int offSet = 0;
            int i = 0;
            byte[] cache;
            // Example: 500 bytes are encrypted as chunks of 245, 245 and 10; with a 2048-bit key
            // each yields 256 bytes, 768 bytes in all. Empty input skips the loop and returns an
            // empty array.
            while ((inputLen - offSet) > 0) {
                if ((inputLen - offSet) > maxLen) {
                    cache = cipher.doFinal(plainText, offSet, maxLen);
                } else {
                    cache = cipher.doFinal(plainText, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                // The offset is recomputed from the block count, so each pass starts exactly
                // maxLen bytes after the previous one.
                offSet = i * maxLen;
            }
            byte[] encryptedData = out.toByteArray();
            log.info("===============执行[encode] 使用私钥加密结束==============");

            return encryptedData;
        } catch (Exception e) {
            log.info("加密失败");
            e.printStackTrace();
            return null;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <p>解密</p>
     *
     * @param encodedText 解密数据
     * @param privateKey  解密私钥
     * @return byte[] 解密明文
     */
    public static byte[] decode(byte[] encodedText, PrivateKey privateKey) {
        log.info("===============执行[decode] 使用公钥解密开始==============");
        // Each ciphertext block is a full 256 bytes for a 2048-bit key, so input is split at that
        // size: the 768 bytes above decrypt in three calls back to 500 bytes.
        int maxLen = keySize / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Cipher cipher = Cipher.getInstance(privateKey.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            int inputLen = encodedText.length;
            int offSet = 0;
            int i = 0;
            byte[] cache;
            while ((inputLen - offSet) > 0) {
                if ((inputLen - offSet) > maxLen) {
                    cache = cipher.doFinal(encodedText, offSet, maxLen);
                } else {
                    cache = cipher.doFinal(encodedText, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * maxLen;
            }
            byte[] decryptedData = out.toByteArray();

            log.info("===============执行[decode] 使用公钥解密结束==============");
            return decryptedData;
        } catch (Exception e) {
            log.info("解密失败");
            e.printStackTrace();
            return null;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <p>签名</p>
     *
     * @param certificate 证书
     * @param privateKey  签名私钥
     * @param plainText   签名数据
     * @return byte[] 签名密文
     */
    public static byte[] sign(X509Certificate certificate, PrivateKey privateKey, byte[] plainText) {
        log.info("===============执行[sign] 加签开始==============");
        try {
            // The algorithm is the one the certificate itself was signed with, not one derived
            // from the key; a private key of another type fails in initSign and returns null.
            Signature signature = Signature.getInstance(certificate.getSigAlgName());
            signature.initSign(privateKey);
            signature.update(plainText);
            byte[] b = signature.sign();
            log.info("===============执行[sign] 加签结束==============");
            return b;
        } catch (Exception e) {
            log.info("加签失败");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * <p>验签</p>
     *
     * @param certificate       验签证书
     * @param decodedText       验签数据
     * @param receivedSignature 验签签名
     * @return boolean 结果
     */
    public static boolean verify(X509Certificate certificate, byte[] decodedText, byte[] receivedSignature) {
        log.info("===============执行[verify] 验签开始==============");
        try {
            Signature signature = Signature.getInstance(certificate.getSigAlgName());
            // initVerify with a certificate uses its public key, and the algorithm again comes
            // from getSigAlgName, so the sender must have signed with that algorithm.
            signature.initVerify(certificate);
            signature.update(decodedText);
            boolean b = signature.verify(receivedSignature);
            log.info("===============执行[verify] 验签结束==============");
            return b;
        } catch (Exception e) {
            log.info("验签报错");
            e.printStackTrace();
            // Any exception, including a null certificate, returns false and so looks the same as
            // a bad signature.
            return false;
        }
    }


    /**
     * <p>验签</p>
     * 
     * @param publicKey   公钥
     * @param decodedText       验签数据
     * @param receivedSignature 验签签名
     * @return boolean 结果
     */
    public static boolean verify(PublicKey publicKey, byte[] decodedText, byte[] receivedSignature) {
    	log.info("===============执行[verify] 验签开始==============");
        try {
            // A key carries no digest, so SHA256 is paired with its algorithm, as sign() uses with
            // SHA256withRSA certificates. Any exception returns false here as well.
            Signature signature = Signature.getInstance("SHA256with" + publicKey.getAlgorithm());
            signature.initVerify(publicKey);
			signature.update(decodedText);
            return signature.verify(receivedSignature);
        } catch (Exception e) {
        	log.info("验签报错");
            e.printStackTrace();
            log.info("===============执行[verify] 验签结束==============");
            return false;
        }
    }
}
