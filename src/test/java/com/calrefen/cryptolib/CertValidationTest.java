/*
 * Exercises CertValidation's levels and CrlParser against the roots and CRLs TestPki registers:
 * level 1 accepts a certificate whatever key signed it, level 2 adds the root signature check and
 * level 3 adds the revocation list.
 */
package com.calrefen.cryptolib;

import static com.calrefen.cryptolib.TestPki.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class CertValidationTest {
    @Test
    void levelsAddRootAndCrlChecks() throws Exception {
        // The issuer DN names the 1024-bit root, but a fresh key signs it, so only the root check
        // can reject it.
        String foreign = cert(RSA1024_DN, rsa(1024), "C=CN,O=Test,CN=Zhang San", rsa(1024).getPublic(), BigInteger.valueOf(0xABC), -1, 1);
        CertValidation v = new CertValidation(foreign, "HNCA-RSA", 1);
        assertEquals(ResultCodes.Success, v.verifyCert());
        assertEquals("abc", v.getCertSN());
        assertEquals("C=CN,O=Test,CN=Zhang San", v.getCertDN());
        assertEquals("SHA1WITHRSA", v.getCertAlg());
        assertEquals(ResultCodes.RootCACertVerifyFailed, new CertValidation(foreign, "HNCA-RSA", 2).verifyCert());
        String revoked = cert(RSA1024_DN, RSA1024_ROOT, rsa(1024), REVOKED);
        // Serial REVOKED is on the CRL, yet level 2 doesn't consult the CRL, so it passes.
        assertEquals(ResultCodes.Success, new CertValidation(revoked, "HNCA-RSA", 2).verifyCert());
        assertEquals(ResultCodes.CertificateRevoked, new CertValidation(revoked, "HNCA-RSA", 3).verifyCert());
    }

    @Test
    void rsa2048CertificateIsCheckedAgainstItsCrl() throws Exception {
        String revoked = cert(RSA2048_DN, RSA2048_ROOT, rsa(2048), REVOKED);
        assertEquals(ResultCodes.CertificateRevoked, new CertValidation(revoked, "HNCA-2048", 3).verifyCert());
    }

    @Test
    void sm2CertificateAgainstItsRoot() throws Exception {
        // The type may be given as "256" instead of a name and the check still passes.
        assertEquals(ResultCodes.Success, new CertValidation(cert(SM2_DN, SM2_ROOT, sm2(), BigInteger.TEN), "256", 2).verifyCert());
        assertEquals(ResultCodes.RootCACertVerifyFailed, new CertValidation(cert(SM2_DN, sm2(), sm2(), BigInteger.TEN), "HNCA-SM2", 2).verifyCert());
    }

    @Test
    void crlParserResults() {
        CrlParser crl = new CrlParser("HNCA-SM2");
        assertEquals(ResultCodes.Success, crl.CheckRevokeList(BigInteger.TEN));
        assertEquals(ResultCodes.CertificateRevoked, crl.CheckRevokeList(REVOKED));
        // Pointing the parser at a file that doesn't exist gives CrlListNotFound rather than an
        // exception.
        crl.setCRLPath(DIR.resolve("missing.crl").toString());
        assertEquals(ResultCodes.CrlListNotFound, crl.CheckRevokeList(REVOKED));
        assertEquals(ResultCodes.CertTypeNotSupported, new CrlParser("HNCA-OTHER").CheckRevokeList(REVOKED));
    }
}
