/*
 * Verifies a signature over Base64 source data using the signer's Base64 certificate, then
 * validates that certificate through CertValidation. The issuer DN, classified by CertTypeUtil,
 * picks the path. RSA 1024 and 2048 check a byte-reversed signature with SHA1withRSA, then check
 * the chain at level 2. SM2 checks through SM2Signer, then checks the chain and the CRL at level
 * 3. An unrecognised issuer returns GM_ERROR_CERT.
 */
package com.calrefen.cryptolib;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Base64;

public class CheckCert {
        /**
         * Registers the BouncyCastle provider under "BC" when none is registered, since RSASigner
         * asks for that provider by name.
         */
        public CheckCert() {
                Provider _provider = Security.getProvider("BC");
                if (_provider == null)
                        Security.addProvider(new BouncyCastleProvider());
        }

        /**
         * Level 2 checks the root signature but skips the CRL lookup; only the RSA paths use it.
         */
        private int verifylevel = 2;

        public ResultCodes verifyCert(String srcstr, String sigstr, String certstr) {
                // Inputs are checked in the order certificate, signature, source, so with all
                // three empty the caller gets No_UserCert.
                if (GMUtils.isEmpty(certstr))
                        return ResultCodes.No_UserCert;
                if (GMUtils.isEmpty(sigstr))
                        return ResultCodes.No_SignData;
                if (GMUtils.isEmpty(srcstr))
                        return ResultCodes.No_SourceData;

                CertParser _certparser = new CertParser(certstr);
                ResultCodes _result = _certparser.init();
                if (!_result.equals(ResultCodes.Success))
                        return _result;// 证书解析错误
                String _Issuer = _certparser.getIssuer();
                int ct = CertTypeUtil.genCertType(_Issuer);
                if (1024 == ct) {

                        RSASigner _signer = new RSASigner();
                        byte[] srcdata = Base64.decode(srcstr);
                        byte[] sigdata = Base64.decode(sigstr);
                        byte[] certdata = Base64.decode(certstr);
                        // The signature bytes are reversed before verification, so it passes only
                        // when the supplied Base64 value is the RSA signature with its bytes in
                        // reverse order.
                        byte[] newsigdata = Arrays.reverse(sigdata);
                        // 验证签名
                        _result = _signer.RSAVerify(srcdata, newsigdata, certdata, "SHA1");
                        if (!_result.equals(ResultCodes.Success))
                                return _result;
                        // "HNCA-RSA" matches neither the SM2 nor the 2048 names in CertValidation,
                        // so the 1024-bit RSA root file is used.
                        CertValidation _certvalidation = new CertValidation(certstr, "HNCA-RSA", this.verifylevel);
                        _result = _certvalidation.verifyCert();
                        return _result;
                } else if (2048 == ct) {
                        RSASigner _signer = new RSASigner();
                        byte[] srcdata = Base64.decode(srcstr);
                        byte[] sigdata = Base64.decode(sigstr);
                        byte[] certdata = Base64.decode(certstr);
                        byte[] newsigdata = Arrays.reverse(sigdata);
                        // 验证签名
                        _result = _signer.RSAVerify(srcdata, newsigdata, certdata, "SHA1");
                        if (!_result.equals(ResultCodes.Success))
                                return _result;
                        CertValidation _certvalidation = new CertValidation(certstr, "HNCA-2048", this.verifylevel);
                        _result = _certvalidation.verifyCert();
                        return _result;
                } else if (256 == ct) {
                        String pk = SM2Signer.CertParser(certstr, 8, "");
                        // SM2 verification takes the Base64 strings directly, and any nonzero
                        // result is reported as plain Failure without its own code.
                        int r = SM2Signer.SM2VerifySign(srcstr, sigstr, pk, true);
                        if (r != 0)
                                return ResultCodes.Failure;
                        int _verifylevel = 3;
                        CertValidation _certvalidation = new CertValidation(certstr, "HNCA-SM2", _verifylevel);
                        _result = _certvalidation.verifyCert();
                        return _result;
                }
                return ResultCodes.GM_ERROR_CERT;

        }

}
