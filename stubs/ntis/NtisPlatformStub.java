/*
 * STAND-IN for the outside payment platform (缴款平台), which can't be had here. A small HTTP
 * server on 127.0.0.1 that does the platform's side of the exchange ConnectionUtil uses: it
 * decrypts msgText with its own private key, verifies signatureText against the caller's
 * certificate, and answers the decrypted message, encrypted for the caller and signed with its
 * own key. Its key material lies in stubs/keys/ (see README.md).
 */
package ntis;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import common.ByteHexUtil;
import common.CertificateUtil;
import common.constants.CerErrorCodeEnum;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

public class NtisPlatformStub {

    public static final String STORE_PATH = "stubs/keys/ntis.jks";
    public static final String STORE_PASSWORD = "ntisStore";
    public static final String ALIAS = "ntisAlias";
    public static final String KEY_PASSWORD = "ntisKey";
    public static final String CALLER_CERT_PATH = "stubs/keys/jiaojing.cer";

    /**
     * Starts the stand-in on 127.0.0.1:port (0 picks a free port), trusting the caller certificate
     * in callerCertPath.
     */
    public static HttpServer start(int port, String callerCertPath) throws Exception {
        KeyStore keyStore = CertificateUtil.loadKeyStore(STORE_PASSWORD, STORE_PATH);
        PrivateKey privateKey = CertificateUtil.getPrivateKey(keyStore, ALIAS, KEY_PASSWORD);
        X509Certificate ownCert = CertificateUtil.getCertificateByKeystore(keyStore, ALIAS);
        X509Certificate callerCert = CertificateUtil.getCertificateByCertPath(callerCertPath, "X.509");

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                String body = EntityUtils.toString(new InputStreamEntity(exchange.getRequestBody()), "UTF-8");
                Map<String, String> form = new HashMap<>();
                for (NameValuePair pair : URLEncodedUtils.parse(body, StandardCharsets.UTF_8)) {
                    form.put(pair.getName(), pair.getValue());
                }
                answer(exchange, handle(form.get("msgText"), form.get("signatureText"), privateKey, ownCert, callerCert));
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static JSONObject handle(String msgText, String signatureText, PrivateKey privateKey,
                                     X509Certificate ownCert, X509Certificate callerCert) {
        if (msgText == null) {
            return status(CerErrorCodeEnum.E50);
        }
        if (signatureText == null) {
            return status(CerErrorCodeEnum.E61);
        }
        byte[] message = CertificateUtil.decode(ByteHexUtil.hex2Byte(msgText), privateKey);
        if (message == null || !CertificateUtil.verify(callerCert, message, ByteHexUtil.hex2Byte(signatureText))) {
            return status(CerErrorCodeEnum.E53);
        }
        // The reply is the received message itself, encrypted for the caller and signed by us.
        JSONObject json = status(CerErrorCodeEnum.E00);
        json.put("returnText", ByteHexUtil.byte2Hex(CertificateUtil.encode(message, callerCert.getPublicKey())));
        json.put("returnSign", ByteHexUtil.byte2Hex(CertificateUtil.sign(ownCert, privateKey, message)));
        return json;
    }

    private static JSONObject status(CerErrorCodeEnum code) {
        JSONObject json = new JSONObject();
        json.put("status", code.getIndex());
        json.put("message", code.getValue());
        return json;
    }

    private static void answer(HttpExchange exchange, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Usage: NtisPlatformStub PORT [CALLER_CERT_PATH]
     */
    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : CALLER_CERT_PATH);
        System.out.println("platform stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
