/*
 * Sends a JSON message to a remote endpoint encrypted and signed, then decrypts and verifies the
 * reply. sendMsg2Ntis checks its arguments and loads the peer certificate and the local keystore.
 * It encrypts the message with the peer's public key, signs the same plaintext with the local
 * private key, hex-encodes both and posts them through send. A reply whose status equals the E00
 * code goes to getMsgFromNtis, which reverses the steps with a freshly loaded private key and the
 * peer certificate. sendMsg2Ntis reports every outcome as status and message entries in a map
 * instead of throwing.
 */
package com.zenronix;

import common.ByteHexUtil;
import common.CertificateUtil;
import common.HttpClientUtil;
import common.constants.CerErrorCodeEnum;

import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>描述: 连接工具类</p>
 */
public class ConnectionUtil {
    private static final Logger log = LoggerFactory.getLogger(ConnectionUtil.class);

    /**
     * Certificate type passed to CertificateFactory when the peer's certificate file is read.
     */
    private static final String CERT_TYPE = "X.509";
    /**
     * Both the private key and the local certificate are looked up under this alias, so the
     * keystore must hold an entry with exactly this name.
     */
    private static final String STORE_ALIAS = "jiaojingAlias";

    /**
     * <p>描述: 【加密+签名】给公安网送报文</p>
     *
     * @param jsonStr       要发送的报文
     * @param url           缴金平台访问公安网的地址
     * @param storePassword 由公安网分配给贵中心的密钥库（keystore）密码
     * @param storePath     由公安网分配给贵中心的密钥库（keystore）地址
     * @param certPassword  由公安网分配给贵中心的数字证书密码
     * @param ntisCertPath    公安网的数字证书地址
     * @return Map<String,String> 以MAP的形式返回结果 key=status对应返回结果的代码，key=message对应返回结果的信息，key=result对应请求结果的报文
     */
    public static Map<String, String> sendMsg2Ntis(String jsonStr, String url, String storePassword, String storePath, String certPassword, String ntisCertPath) {
        log.info("**********调用[sendMsg2Ntis]开始**********");
        // Every return path sets status and message; result is added only when the reply decrypts
        // and its signature verifies.
        Map<String, String> respMap = new HashMap<>();
        try {
            //1. 参数校验
            if (StringUtils.isBlank(jsonStr)) {
                // A blank message or URL throws into the catch at the end, so these checks and
                // those in validateSignParams surface as E51 in the map, not as their own codes.
                throw new Exception(CerErrorCodeEnum.getName(CerErrorCodeEnum.E66.getIndex()));
            }
            if (StringUtils.isBlank(url)) {
                throw new Exception(CerErrorCodeEnum.getName(CerErrorCodeEnum.E67.getIndex()));
            }
            validateSignParams(storePassword, storePath, certPassword, ntisCertPath);

            log.info("要发送的消息为:" + jsonStr);
            if (StringUtils.isBlank(jsonStr)) {
                respMap.put("status", CerErrorCodeEnum.E50.getIndex());
                respMap.put("message", CerErrorCodeEnum.getName(CerErrorCodeEnum.E50.getIndex()));
                return respMap;
            }
            log.info("==========获取缴款平台数字证书==========");
            // getPublicKey returns null when the certificate file cannot be read or parsed, which
            // is reported as E54.
            PublicKey ntisPublicKey = getPublicKey(ntisCertPath, CERT_TYPE);
            if (null == ntisPublicKey) {
                respMap.put("status", CerErrorCodeEnum.E54.getIndex());
                respMap.put("message", CerErrorCodeEnum.getName(CerErrorCodeEnum.E54.getIndex()));
                return respMap;
            }

            log.info("==========获取密钥库==========");
            // loadKeyStore returns null instead of throwing when the store cannot be loaded, for
            // example with a wrong password.
            KeyStore keyStore = CertificateUtil.loadKeyStore(storePassword, storePath);
            if (null == keyStore) {
                respMap.put("status", CerErrorCodeEnum.E55.getIndex());
                respMap.put("message", CerErrorCodeEnum.getName(CerErrorCodeEnum.E55.getIndex()));
                return respMap;
            }
            log.info("==========获取私钥==========");
            // certPassword protects the key entry itself and is separate from the store password
            // used to open the file.
            PrivateKey privateKey = CertificateUtil.getPrivateKey(keyStore, STORE_ALIAS, certPassword);
            if (null == privateKey) {
                respMap.put("status", CerErrorCodeEnum.E56.getIndex());
                respMap.put("message", CerErrorCodeEnum.getName(CerErrorCodeEnum.E56.getIndex()));
                return respMap;
            }

            // The local certificate is needed only for its signature algorithm name, which sign
            // uses to pick the algorithm.
            X509Certificate certificate = CertificateUtil.getCertificateByKeystore(keyStore, STORE_ALIAS);
            if (null == certificate) {
                respMap.put("status", CerErrorCodeEnum.E57.getIndex());
                respMap.put("message", CerErrorCodeEnum.getName(CerErrorCodeEnum.E57.getIndex()));
                return respMap;
            }

            log.info("==========加密==========");

            //2. 使用公安网公钥加密，转HEX
            byte[] encodedText = CertificateUtil.encode(jsonStr.getBytes(), ntisPublicKey);
            // encode returns null on any cipher failure, reported as E58.
            if (null == encodedText) {
                respMap.put("status", CerErrorCodeEnum.E58.getIndex());
                respMap.put("message", CerErrorCodeEnum.getName(CerErrorCodeEnum.E58.getIndex()));
                return respMap;
            }
            // Hex text lets the binary ciphertext travel as a string parameter.
            String encodedTextStr = ByteHexUtil.byte2Hex(encodedText);
            log.info("加密后的报文：" + encodedTextStr);

            log.info("==========加签==========");

            //3. 使用贵中心私钥签名，转HEX
            byte[] signature = CertificateUtil.sign(certificate, privateKey, jsonStr.getBytes());
            // The signature covers the plaintext bytes, not the ciphertext, so the receiver has to
            // decrypt before it can verify.
            if (null == signature) {
                respMap.put("status", CerErrorCodeEnum.E59.getIndex());
                respMap.put("message", CerErrorCodeEnum.getName(CerErrorCodeEnum.E59.getIndex()));
                return respMap;
            }
            String signatureStr = ByteHexUtil.byte2Hex(signature);
            log.info("加签内容是：" + signatureStr);

            log.info("==========发送消息==========");

            //4. 发送给公安网
            String result = send(encodedTextStr, signatureStr, url);
            // send returns null both for a non-200 status and for any transport error, so a blank
            // result covers both cases with E52.
            if (StringUtils.isBlank(result)) {
                respMap.put("status", CerErrorCodeEnum.E52.getIndex());
                respMap.put("message", CerErrorCodeEnum.getName(CerErrorCodeEnum.E52.getIndex()));
                return respMap;
            }

            // The reply is parsed as a JSON object; its status and message are copied into the map
            // as received, before any local check.
            JSONObject jsonObject = JSONObject.fromObject(result);
            String status = String.valueOf(jsonObject.get("status"));
            String message = String.valueOf(jsonObject.get("message"));
            String returnText = String.valueOf(jsonObject.get("returnText"));
            String returnSign = String.valueOf(jsonObject.get("returnSign"));
            log.info("返回的报文内容为:" + returnText);
            log.info("返回的签名内容为:" + returnSign);

            respMap.put("status", status);
            respMap.put("message", message);
            // Only the E00 status goes on to decryption; any other status returns the peer's own
            // status and message with no result.
            if (!CerErrorCodeEnum.E00.getIndex().equals(status)) {
                return respMap;
            }

            // getMsgFromNtis throws on any failure, including a failed signature check, and that
            // exception lands in the catch below as E51.
            String resultMsg = getMsgFromNtis(returnText, returnSign, storePassword, storePath, certPassword, ntisCertPath);
            if (CerErrorCodeEnum.E53.getIndex().equals(resultMsg)) {
                respMap.put("status", CerErrorCodeEnum.E53.getIndex());
                respMap.put("message", CerErrorCodeEnum.getName(CerErrorCodeEnum.E53.getIndex()));
                return respMap;
            }

            // A reply that decrypts to an empty string is reported as E60.
            if (StringUtils.isBlank(resultMsg)) {
                respMap.put("status", CerErrorCodeEnum.E60.getIndex());
                respMap.put("message", CerErrorCodeEnum.getName(CerErrorCodeEnum.E60.getIndex()));
                return respMap;
            }
            respMap.put("result", resultMsg);
            return respMap;
        } catch (Exception e) {
            // Every exception raised above, argument checks included, ends here as E51; the stack
            // trace goes to standard error.
            e.printStackTrace();
            respMap.put("status", CerErrorCodeEnum.E51.getIndex());
            respMap.put("message", CerErrorCodeEnum.getName(CerErrorCodeEnum.E51.getIndex()));
            return respMap;
        }
    }

    /**
     * <p>描述: 获取外部系统的证书文件</p>
     *
     * @param certPath 证书路径
     * @return PublicKey
     */
    private static PublicKey getPublicKey(String certPath, String certType) throws Exception {
        // A null certificate short-circuits to null rather than reaching getPublicKey.
        X509Certificate certificate = CertificateUtil.getCertificateByCertPath(certPath, certType);
        if (null == certificate) {
            return null;
        }
        return CertificateUtil.getPublicKey(certificate);
    }

    /**
     * <p>描述: 从证书文件中提取出私钥</p>
     *
     * @param storePassword 密钥库密码
     * @param storePath     密钥库路径
     * @param storeAlias    证书别名
     * @param certPassword  数字证书密码
     * @return PrivateKey 私钥
     */
    private static PrivateKey getPrivateKey(String storePassword, String storePath, String storeAlias, String certPassword) throws Exception {
        try {
            // If loadKeyStore returns null, CertificateUtil.getPrivateKey also returns null, so a
            // null key can come back without an exception; the IOException caught here can only
            // come from closing the keystore file.
            KeyStore keyStore = CertificateUtil.loadKeyStore(storePassword, storePath);
            return CertificateUtil.getPrivateKey(keyStore, storeAlias, certPassword);
        } catch (IOException e) {
            e.printStackTrace();
            log.info("获取私钥失败");
            // Rethrown as a plain Exception that keeps only the original message.
            throw new Exception(e.getMessage());
        }
    }

    /**
     * <p>描述: 获取缴金平台报文</p>
     *
     * @param resultMsg     报文
     * @param resultSign    报文签名
     * @param storePassword 由公安网分配给贵中心的密钥库（keystore）密码
     * @param storePath     由公安网分配给贵中心的密钥库（keystore）地址
     * @param certPassword  由公安网分配给贵中心的数字证书密码
     * @param ntisCertPath    公安网的数字证书地址
     * @return String 返回明文
     */
    public static String getMsgFromNtis(String resultMsg, String resultSign, String storePassword, String storePath, String certPassword,
                                        String ntisCertPath) throws Exception {
        log.info("**********调用[getMsgFromNtis]开始**********");
        // Set once decryption succeeds, but returned only after the signature check passes.
        String message = "";
        try {
            //1. 参数校验
            if (StringUtils.isBlank(resultMsg)) {
                // Unlike sendMsg2Ntis, failures here propagate: every check and step throws into
                // the catch below, which rethrows a bare Exception.
                throw new Exception(CerErrorCodeEnum.getName(CerErrorCodeEnum.E60.getIndex()));
            }
            if (StringUtils.isBlank(resultSign)) {
                throw new Exception(CerErrorCodeEnum.getName(CerErrorCodeEnum.E61.getIndex()));
            }
            validateSignParams(storePassword, storePath, certPassword, ntisCertPath);

            //2. 获取贵中心密钥库、私钥
            log.info("==========获取密钥库==========");
            // The keystore is loaded again rather than shared with the caller; a null key makes
            // decode return null and the String constructor below throw.
            PrivateKey privateKey = getPrivateKey(storePassword, storePath, STORE_ALIAS, certPassword);

            //3. 获取缴金平台数字证书
            log.info("==========获取缴款平台数字证书==========");
            // Null if the file cannot be read; verify then returns false and the check below
            // throws.
            X509Certificate receivedCertificate = CertificateUtil.getCertificateByCertPath(ntisCertPath, CERT_TYPE);

            //4. 将报文、签名由HEX转BYTE[]
            byte[] encodedText = ByteHexUtil.hex2Byte(resultMsg);
            byte[] signature = ByteHexUtil.hex2Byte(resultSign);

            //5. 使用贵中心私钥解密
            byte[] decodedText = CertificateUtil.decode(encodedText, privateKey);
            // The plaintext is read as UTF-8, but verification runs on the decrypted bytes
            // themselves, not on this string.
            message = new String(decodedText, "UTF-8");
            log.info("解密后的报文是 : " + message);

            //6. 使用缴金平台数字证书验签
            boolean signResult = CertificateUtil.verify(receivedCertificate, decodedText, signature);

            //7. 校验结果
            if (!signResult) {
                log.info("==========验签失败==========");
                // The E53 name set here is discarded by the catch, so callers receive an Exception
                // with no message or code.
                throw new Exception(CerErrorCodeEnum.getName(CerErrorCodeEnum.E53.getIndex()));
            }
        } catch (Exception e) {
            log.info("处理缴款平台返回消息失败");
            e.printStackTrace();
            // The cause is not attached; only the printed stack trace records it.
            throw new Exception();
        }

        log.info("**********调用[getMsgFromNtis]结束**********");
        return message;
    }

    /**
     * <p>描述: 校验证书参数</p>
     *
     * @param storePassword 由公安网分配给贵中心的密钥库（keystore）密码
     * @param storePath     由公安网分配给贵中心的密钥库（keystore）地址
     * @param certPassword  由公安网分配给贵中心的数字证书密码
     * @param ntisCertPath  公安网的数字证书地址
     * @throws Exception 参数为空时抛出
     */
    private static void validateSignParams(String storePassword, String storePath, String certPassword, String ntisCertPath) throws Exception {
        // Checks run in a fixed order and the first blank value wins: store password E62, store
        // path E63, certificate password E64, certificate path E65.
        if (StringUtils.isBlank(storePassword)) {
            throw new Exception(CerErrorCodeEnum.getName(CerErrorCodeEnum.E62.getIndex()));
        }

        if (StringUtils.isBlank(storePath)) {
            throw new Exception(CerErrorCodeEnum.getName(CerErrorCodeEnum.E63.getIndex()));
        }

        if (StringUtils.isBlank(certPassword)) {
            throw new Exception(CerErrorCodeEnum.getName(CerErrorCodeEnum.E64.getIndex()));
        }

        if (StringUtils.isBlank(ntisCertPath)) {
            throw new Exception(CerErrorCodeEnum.getName(CerErrorCodeEnum.E65.getIndex()));
        }

    }

    /**
     * <p>描述: 发送消息</p>
     *
     * @param msgText       要发送的报文
     * @param signatureText 要发送报文的签名
     * @param URL           外部系统endPoint
     * @return String 返回接收的结果
     */
    private static String send(String msgText, String signatureText, String URL) {
        // Stays null unless a 200 response body is read successfully.
        String resultStr = null;
        CloseableHttpClient httpClient = null;
        try {
            Map<String, Object> paramMap = new HashMap<>();
            // Blank values are left out of the parameter map entirely rather than sent empty.
            if (!StringUtils.isBlank(msgText)) {
                paramMap.put("msgText", msgText);
            }
            if (!StringUtils.isBlank(signatureText)) {
                paramMap.put("signatureText", signatureText);
            }
            httpClient = HttpClientUtil.initHttpClient();
            HttpPost httppost = HttpClientUtil.initHttpPostWithMap(URL, paramMap);

            HttpResponse response = httpClient.execute(httppost);
            // Any other status code returns null without reading the body.
            if (response.getStatusLine().getStatusCode() == 200) {
                try {
                    resultStr = EntityUtils.toString(response.getEntity(), "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    log.debug("发送消息失败");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.debug("发送消息失败");
        } finally {
            // Closing the client also closes the connection that the response holds.
            HttpClientUtils.closeQuietly(httpClient);
        }
        return resultStr;
    }
}
