/*
 * Drives CheckCert.verifyCert end to end with base64 source, signature and certificate, covering
 * RSA 1024, RSA 2048 and SM2 signatures, root, validity and CRL outcomes, and the checks on
 * missing or unparsable input. Signatures are made with TestPki keys and put into the form
 * verifyCert reads for each algorithm.
 */
package com.calrefen.cryptolib;

import static com.calrefen.cryptolib.TestPki.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.security.KeyPair;

import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Test;

class CheckCertTest {
    static final byte[] DATA = "data signed by the user".getBytes();
    static final String SRC = Base64.toBase64String(DATA);
    static final String OTHER = Base64.toBase64String("other data".getBytes());

    static String rsaSig(KeyPair user) throws Exception {
        // The RSA signature bytes are reversed before encoding, the byte order verifyCert expects
        // for RSA, as the Success results show.
        return Base64.toBase64String(Arrays.reverse(sign("SHA1withRSA", user.getPrivate(), DATA)));
    }

    static String sm2Sig(KeyPair user, byte[] data) throws Exception {
        // SM2 signatures come out of BC as DER and are turned into the raw r||s base64 form.
        return GMUtils.GetSignatureAns1Data(sign("SM3withSM2", user.getPrivate(), data));
    }

    @Test
    void rsa1024SignatureAndItsCertificate() throws Exception {
        KeyPair user = rsa(1024);
        String sig = rsaSig(user);
        String cert = cert(RSA1024_DN, RSA1024_ROOT, user, BigInteger.TEN);
        CheckCert checker = new CheckCert();
        assertEquals(ResultCodes.Success, checker.verifyCert(SRC, sig, cert));
        assertEquals(ResultCodes.Failure, checker.verifyCert(OTHER, sig, cert));
        // Same issuer DN but signed by a fresh key, so the root signature check fails.
        assertEquals(ResultCodes.RootCACertVerifyFailed, checker.verifyCert(SRC, sig, cert(RSA1024_DN, rsa(1024), user, BigInteger.TEN)));
        // Validity runs from 30 days ago to yesterday; the next case runs from tomorrow to 30 days
        // ahead.
        assertEquals(ResultCodes.CertificateExpired, checker.verifyCert(SRC, sig,
                cert(RSA1024_DN, RSA1024_ROOT, "CN=user", user.getPublic(), BigInteger.TEN, -30, -1)));
        assertEquals(ResultCodes.CertificateNotYetValid, checker.verifyCert(SRC, sig,
                cert(RSA1024_DN, RSA1024_ROOT, "CN=user", user.getPublic(), BigInteger.TEN, 1, 30)));
    }

    @Test
    void rsa2048Signature() throws Exception {
        KeyPair user = rsa(2048);
        assertEquals(ResultCodes.Success, new CheckCert().verifyCert(SRC, rsaSig(user), cert(RSA2048_DN, RSA2048_ROOT, user, BigInteger.TEN)));
    }

    @Test
    void sm2SignatureAndItsCertificate() throws Exception {
        KeyPair user = sm2();
        String sig = sm2Sig(user, DATA);
        String cert = cert(SM2_DN, SM2_ROOT, user, BigInteger.TEN);
        CheckCert checker = new CheckCert();
        assertEquals(ResultCodes.Success, checker.verifyCert(SRC, sig, cert));
        // For SM2 the CRL is consulted, so serial REVOKED fails here while the same serial passes
        // on the RSA path below.
        assertEquals(ResultCodes.CertificateRevoked, checker.verifyCert(SRC, sig, cert(SM2_DN, SM2_ROOT, user, REVOKED)));
        assertEquals(ResultCodes.Failure, checker.verifyCert(SRC, sm2Sig(user, "other".getBytes()), cert));
        // an RSA check on the same instance stays at level 2 (no CRL), as on a new one
        KeyPair rsaUser = rsa(2048);
        assertEquals(ResultCodes.Success, checker.verifyCert(SRC, rsaSig(rsaUser), cert(RSA2048_DN, RSA2048_ROOT, rsaUser, REVOKED)));
    }

    @Test
    void inputChecks() throws Exception {
        CheckCert checker = new CheckCert();
        String cert = cert(RSA1024_DN, RSA1024_ROOT, rsa(1024), BigInteger.TEN);
        assertEquals(ResultCodes.No_UserCert, checker.verifyCert(SRC, "AA==", ""));
        // A whitespace-only signature counts as missing.
        assertEquals(ResultCodes.No_SignData, checker.verifyCert(SRC, " ", cert));
        assertEquals(ResultCodes.No_SourceData, checker.verifyCert(null, "AA==", cert));
        // SRC is valid base64 but not a certificate.
        assertEquals(ResultCodes.ParseCertFailed, checker.verifyCert(SRC, "AA==", SRC));
        // A certificate under an issuer DN with no known type is refused as GM_ERROR_CERT.
        assertEquals(ResultCodes.GM_ERROR_CERT, checker.verifyCert(SRC, "AA==", cert("C=CN,O=Other CA,CN=Other", RSA1024_ROOT, rsa(1024), BigInteger.TEN)));
    }
}
