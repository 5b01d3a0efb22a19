/*
 * Tests ConnectionUtil.sendMsg2Ntis end to end against the NtisPlatformStub server or bare
 * sockets. Each case checks the status code in the result map: success, failures before sending,
 * no listener, and a signature the platform rejects. One test checks that the connection gets
 * closed. The last builds a genuine platform reply by hand, alters its signature and expects
 * getMsgFromNtis to throw.
 */
package com.zenronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import common.ByteHexUtil;
import common.CertificateUtil;
import common.constants.CerErrorCodeEnum;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Map;

import ntis.NtisPlatformStub;

import org.junit.Test;

public class ConnectionUtilTest {

    private static final String STORE_PATH = "stubs/keys/jiaojing.jks";
    private static final String STORE_PASSWORD = "jiaojingStore";
    private static final String KEY_PASSWORD = "jiaojingKey";
    private static final String NTIS_CERT_PATH = "stubs/keys/ntis.cer";
    private static final String MESSAGE = "{\"orderNo\":\"20261217001\",\"amount\":\"100.00\"}";

    /**
     * Fixes the keystore path and passes the rest in sendMsg2Ntis order: message, URL, keystore
     * password, keystore path, key password, platform certificate path.
     */
    private static Map<String, String> send(String jsonStr, String url, String storePassword, String certPassword, String ntisCertPath) {
        return ConnectionUtil.sendMsg2Ntis(jsonStr, url, storePassword, STORE_PATH, certPassword, ntisCertPath);
    }

    /**
     * Reads the bound port back from the server, so a stub started on port 0 yields the real free
     * port.
     */
    private static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void sendsMessageAndGetsTheVerifiedReply() throws Exception {
        HttpServer server = NtisPlatformStub.start(0, NtisPlatformStub.CALLER_CERT_PATH);
        try {
            Map<String, String> result = send(MESSAGE, url(server), STORE_PASSWORD, KEY_PASSWORD, NTIS_CERT_PATH);
            // The stub decrypts the message and returns it re-encrypted and signed for the caller,
            // so a verified reply gives back exactly the JSON that was sent, under status "00".
            assertEquals("00", result.get("status"));
            assertEquals(MESSAGE, result.get("result"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failuresBeforeSendingGiveTheirCodes() throws Exception {
        // Each call below is expected to fail before any request, so nothing needs to listen on
        // port 1. Each call changes one input: a blank message gives 51, a missing platform
        // certificate 54, a wrong keystore password 55 and a wrong key password 56.
        String url = "http://127.0.0.1:1/";
        assertEquals("51", send(" ", url, STORE_PASSWORD, KEY_PASSWORD, NTIS_CERT_PATH).get("status"));
        assertEquals("54", send(MESSAGE, url, STORE_PASSWORD, KEY_PASSWORD, "stubs/keys/missing.cer").get("status"));
        assertEquals("55", send(MESSAGE, url, "wrong", KEY_PASSWORD, NTIS_CERT_PATH).get("status"));
        assertEquals("56", send(MESSAGE, url, STORE_PASSWORD, "wrong", NTIS_CERT_PATH).get("status"));
    }

    @Test
    public void nothingListeningGives52() throws Exception {
        // Binds a free port and closes the socket at once, so the URL points at a port where
        // nothing listens and the send should fail to connect with status 52.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Map<String, String> result = send(MESSAGE, "http://127.0.0.1:" + port + "/", STORE_PASSWORD, KEY_PASSWORD, NTIS_CERT_PATH);
        assertEquals("52", result.get("status"));
    }

    @Test
    public void sendClosesItsConnectionToThePlatform() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
            Thread caller = new Thread(() -> send(MESSAGE, url, STORE_PASSWORD, KEY_PASSWORD, NTIS_CERT_PATH));
            caller.start();
            try (Socket socket = server.accept()) {
                // The 404 is written before the request is read, so the caller gets a reply
                // without waiting; the loop below then ends only when the caller closes its side.
                socket.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // If the caller keeps the connection open, read throws after five seconds and the
                // test fails instead of hanging.
                socket.setSoTimeout(5000);
                InputStream in = socket.getInputStream();
                while (in.read() != -1) {
                    // Reads the request until the caller closes; a connection left open times out.
                }
            }
            caller.join();
        }
    }

    @Test
    public void untrustedSignatureComesBackWithThePlatformsStatus() throws Exception {
        // This stand-in trusts only its own certificate, so the caller's signature fails there.
        HttpServer server = NtisPlatformStub.start(0, NTIS_CERT_PATH);
        try {
            Map<String, String> result = send(MESSAGE, url(server), STORE_PASSWORD, KEY_PASSWORD, NTIS_CERT_PATH);
            // The platform's rejection is passed through: status 53, the enum's message for that
            // code, and no result key.
            assertEquals("53", result.get("status"));
            assertEquals(CerErrorCodeEnum.getName("53"), result.get("message"));
            assertFalse(result.containsKey("result"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void getMsgFromNtisThrowsOnAlteredSignature() throws Exception {
        KeyStore ntisStore = CertificateUtil.loadKeyStore(NtisPlatformStub.STORE_PASSWORD, NtisPlatformStub.STORE_PATH);
        PrivateKey ntisKey = CertificateUtil.getPrivateKey(ntisStore, NtisPlatformStub.ALIAS, NtisPlatformStub.KEY_PASSWORD);
        byte[] reply = MESSAGE.getBytes(StandardCharsets.UTF_8);
        String returnText = ByteHexUtil.byte2Hex(CertificateUtil.encode(reply,
                CertificateUtil.getCertificateByCertPath(NtisPlatformStub.CALLER_CERT_PATH, "X.509").getPublicKey()));
        byte[] signature = CertificateUtil.sign(CertificateUtil.getCertificateByKeystore(ntisStore, NtisPlatformStub.ALIAS), ntisKey, reply);
        // Flipping the lowest bit of the first signature byte keeps the hex well formed but stops
        // it from verifying.
        signature[0] ^= 1;
        try {
            ConnectionUtil.getMsgFromNtis(returnText, ByteHexUtil.byte2Hex(signature), STORE_PASSWORD, STORE_PATH, KEY_PASSWORD, NTIS_CERT_PATH);
            fail("an altered signature must not verify");
        } catch (Exception expected) {
            // getMsgFromNtis reports every failure as a bare Exception.
        }
    }
}
