/*
 * Tests CertificateUtil with the caller key material under stubs/keys: loading keys and
 * certificates, encoding and decoding across several blocks, and signing and verifying with either
 * a certificate or a bare public key. It also checks that wrong passwords give null results.
 */
package common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.junit.Before;
import org.junit.Test;

public class CertificateUtilTest {

    private static final String STORE_PATH = "stubs/keys/jiaojing.jks";
    private static final String STORE_PASSWORD = "jiaojingStore";
    private static final String ALIAS = "jiaojingAlias";
    private static final String KEY_PASSWORD = "jiaojingKey";
    private static final String CERT_PATH = "stubs/keys/jiaojing.cer";

    private KeyStore keyStore;
    private PrivateKey privateKey;
    private X509Certificate certificate;

    /**
     * Loads the keystore, its private key and the separate certificate file afresh before each
     * test.
     */
    @Before
    public void loadKeyMaterial() throws Exception {
        keyStore = CertificateUtil.loadKeyStore(STORE_PASSWORD, STORE_PATH);
        privateKey = CertificateUtil.getPrivateKey(keyStore, ALIAS, KEY_PASSWORD);
        certificate = CertificateUtil.getCertificateByCertPath(CERT_PATH, "X.509");
    }

    @Test
    public void loadsKeysAndCertificateFromKeystoreAndFile() {
        assertNotNull(privateKey);
        assertNotNull(certificate);
        // The certificate file and the keystore entry under the alias are expected to hold the
        // same certificate.
        assertEquals(certificate, CertificateUtil.getCertificateByKeystore(keyStore, ALIAS));
    }

    @Test
    public void encodeThenDecodeGivesTextOfSeveralBlocksBack() throws Exception {
        StringBuilder text = new StringBuilder();
        // The 60 pieces come to 290 UTF-8 bytes: 60 three-byte characters plus 10 one-digit and 50
        // two-digit numbers. The assertion below expects that to become two 256-byte encrypted
        // blocks.
        for (int i = 0; i < 60; i++) {
            text.append("块").append(i);
        }
        byte[] plain = text.toString().getBytes(StandardCharsets.UTF_8);
        byte[] encoded = CertificateUtil.encode(plain, CertificateUtil.getPublicKey(certificate));
        assertEquals(2 * 256, encoded.length);
        assertArrayEquals(plain, CertificateUtil.decode(encoded, privateKey));
    }

    @Test
    public void signatureVerifiesWithCertificateAndPublicKeyOnlyForTheSignedData() throws Exception {
        byte[] data = "{\"orderNo\":\"A001\"}".getBytes(StandardCharsets.UTF_8);
        byte[] altered = "{\"orderNo\":\"A002\"}".getBytes(StandardCharsets.UTF_8);
        byte[] signature = CertificateUtil.sign(certificate, privateKey, data);

        // Both verify overloads must accept the signed data and reject data that differs by one
        // character.
        assertTrue(CertificateUtil.verify(certificate, data, signature));
        assertFalse(CertificateUtil.verify(certificate, altered, signature));
        assertTrue(CertificateUtil.verify(certificate.getPublicKey(), data, signature));
        assertFalse(CertificateUtil.verify(certificate.getPublicKey(), altered, signature));
    }

    @Test
    public void wrongPasswordsGiveNull() throws Exception {
        // Wrong passwords give null rather than an exception, so callers must check the result.
        assertNull(CertificateUtil.loadKeyStore("wrong", STORE_PATH));
        assertNull(CertificateUtil.getPrivateKey(keyStore, ALIAS, "wrong"));
    }
}
