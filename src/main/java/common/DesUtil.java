/*
 * Decrypts hex-encoded DES ciphertext with a fixed 8-byte key held in the class. It turns the hex
 * into bytes through ByteHexUtil and reads the decrypted bytes as UTF-8 text. Any failure is
 * logged and yields an empty string.
 */
package common;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>描述: DES解密工具类</p>
 */
public class DesUtil {
    private static final Logger log = LoggerFactory.getLogger(DesUtil.class);

    /**
     * DES密钥，8字节
     */
    private static final String KEY = "zenronix";

    /**
     * <p>描述: 解密十六进制DES密文</p>
     *
     * @param hexText 十六进制密文
     * @return String 明文，不是密文时返回空字符串
     */
    public static String decode(String hexText) {
        log.info("===============执行[decode] DES解密开始==============");
        try {
            DESKeySpec keySpec = new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("DES");
            // Plain "DES" lets the provider choose mode and padding; the standard JDK provider
            // uses ECB with PKCS5 padding, so the ciphertext must be a whole number of 8-byte
            // blocks.
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
            String text = new String(cipher.doFinal(ByteHexUtil.hex2Byte(hexText)), StandardCharsets.UTF_8);
            log.info("===============执行[decode] DES解密结束==============");
            return text;
        } catch (Exception e) {
            log.info("DES解密失败");
            e.printStackTrace();
            // A failed decryption and an empty plaintext both come back as an empty string, so
            // callers cannot tell them apart.
            return "";
        }
    }
}
