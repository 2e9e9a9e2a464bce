/*
 * Unit checks for the helper classes: RSASigner's string and byte verify, CertTypeUtil's mapping
 * from issuer DN to key size, the GMUtils conversions and lookups, and SM2Signer's verify on good
 * and bad input.
 */
package com.calrefen.cryptolib;

import static com.calrefen.cryptolib.TestPki.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Test;

class UtilsTest {
    @Test
    void rsaVerifyWithStrings() throws Exception {
        KeyPair user = rsa(1024);
        String cert = cert(RSA1024_DN, RSA1024_ROOT, user, BigInteger.TEN);
        byte[] data = "data".getBytes();
        byte[] hash = java.security.MessageDigest.getInstance("SHA-256").digest(data);
        // The signed message is the SHA-256 digest, not the data; the string verify passes with
        // the flag true and fails with false.
        String src = Base64.toBase64String(data), sig = Base64.toBase64String(sign("SHA256withRSA", user.getPrivate(), hash));
        RSASigner signer = new RSASigner();
        assertEquals("0", signer.RSAVerify(src, sig, cert, "SHA256", true));
        assertEquals("1", signer.RSAVerify(src, sig, cert, "SHA256", false));
        // An empty source gives the code -1001 instead of a verify result.
        assertEquals("-1001", signer.RSAVerify("", sig, cert, "SHA256", true));
        String pem = "-----BEGIN CERTIFICATE-----\n" + cert + "\n-----END CERTIFICATE-----\n";
        // The byte form takes the digest itself and a PEM certificate.
        assertEquals(ResultCodes.Success, signer.RSAVerify(hash, Base64.decode(sig), pem.getBytes(), "SHA256"));
    }

    @Test
    void certTypeFromIssuerInEitherOrder() {
        assertEquals(1024, CertTypeUtil.genCertType(RSA1024_DN));
        // RDNs in reverse order still map to 2048.
        assertEquals(2048, CertTypeUtil.genCertType("CN=HNCA,O=HENAN CERTIFICATE AUTHORITY,L=ZZ,ST=HN,C=CN"));
        assertEquals(256, CertTypeUtil.genCertType(SM2_DN));
        assertEquals(-1, CertTypeUtil.genCertType("CN=HNCA"));
    }

    @Test
    void gmUtils() throws Exception {
        KeyPair user = sm2();
        String cert = cert(SM2_DN, SM2_ROOT, user, BigInteger.TEN);
        assertEquals(cert, GMUtils.getCertBase64(write("user.cer", Base64.decode(cert))));
        byte[] pk = GMUtils.GetSM2PubkeyFromAns1Data(user.getPublic().getEncoded());
        // Mode 8 returns the certificate's public key in the same form GetSM2PubkeyFromAns1Data
        // builds from the key's encoding.
        assertEquals(SM2Signer.CertParser(cert, 8, ""), Base64.toBase64String(pk));
        // DER SEQUENCE of INTEGER 1 and 2; the conversion right-aligns each in 32 bytes, so r ends
        // at index 31 and s at 63.
        byte[] der = new DERSequence(new ASN1Integer[] { new ASN1Integer(1), new ASN1Integer(2) }).getEncoded();
        byte[] rs = Base64.decode(GMUtils.GetSignatureAns1Data(der));
        assertEquals(64, rs.length);
        assertEquals(1, rs[31]);
        assertEquals(2, rs[63]);
        // Appends one byte and raises the outer length by one; checkCert returns the original
        // encoding.
        byte[] padded = java.util.Arrays.copyOf(der, der.length + 1);
        padded[1]++;
        assertArrayEquals(der, GMUtils.checkCert(padded));
        assertEquals("HNCA", GMUtils.GetDnData(SM2_DN, "CN="));
        assertEquals("", GMUtils.GetDnData(SM2_DN, "OU="));
        assertTrue(GMUtils.isEmpty(" "));
        // Reads the JNDI entries TestPki wrote; an unknown name gives null.
        assertEquals(DIR.resolve("crlSM2").toString(), GMUtils.getAttributeByName("HncaCRL-SM2"));
        assertNull(GMUtils.getAttributeByName("missing"));
    }

    @Test
    void sm2NativeVerifyRejectsBadInput() throws Exception {
        KeyPair user = sm2();
        String pk = SM2Signer.CertParser(cert(SM2_DN, SM2_ROOT, user, BigInteger.TEN), 8, "");
        String src = Base64.toBase64String("data".getBytes());
        String sig = GMUtils.GetSignatureAns1Data(sign("SM3withSM2", user.getPrivate(), "data".getBytes()));
        assertEquals(0, SM2Signer.SM2VerifySign(src, sig, pk, true));
        assertNotEquals(0, SM2Signer.SM2VerifySign(src, "AAAA", pk, true));
        // A certificate string that doesn't parse yields a key the verify rejects.
        assertNotEquals(0, SM2Signer.SM2VerifySign(src, sig, SM2Signer.CertParser("AAAA", 8, ""), true));
    }
}
