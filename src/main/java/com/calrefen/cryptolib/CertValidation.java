/*
 * Validates one certificate in up to three stages chosen by the verify level. Parsing and the
 * validity-period check run on every call, a signature check against a root certificate file
 * follows when the level exceeds 1, and a CRL lookup follows when it exceeds 2. The type string
 * picks both the root file, through a JNDI lookup, and the algorithm, which is SM2 or RSA with
 * SHA1. Each stage returns its own code at the first failure, and the serial, subject and
 * algorithm getters are filled as soon as parsing succeeds, even if a later stage fails.
 */
package com.calrefen.cryptolib;

import java.io.FileInputStream;

import org.bouncycastle.util.encoders.Base64;

public class CertValidation {
        /**
         * Root certificate file paths, looked up from the JNDI environment the first time they are
         * needed and kept for the life of this instance.
         */
        private String HNCARootSM2;
        private String RootCASM2;
        private String HNCARootRSA2048;
        private String HNCARootRSA;
        private String RootCARSA;
        private String PublicCert;
        private String CertType;
        private int VerifyType;
        // >1: also verify the signature against the root CA cert
        // >2: also check the CRL
        private String certSN;
        private String dn;
        private String certAlg;
        public String getCertSN() {
                return certSN;
        }
        public String getCertDN() {
                return dn;
        }
        public String getCertAlg() {
                return certAlg;
        }
        /**
         * PublicCert goes to CertParser unchanged. certType is compared case-insensitively with
         * "256"/"HNCA-SM2" and "2048"/"HNCA-2048", and every other value takes the 1024-bit RSA
         * root; it is passed unchanged to CrlParser.
         */
        public CertValidation(String PublicCert, String certType, int VerifyType) {
                this.PublicCert = PublicCert;
                this.CertType = certType;
                this.VerifyType = VerifyType;
        }
        public ResultCodes verifyCert() {
                // 1.解析证书，获取证书信息
                // 2.有效期校验
                CertParser parser = new CertParser(this.PublicCert);
                ResultCodes _resultCodes = parser.init();
                if (_resultCodes != ResultCodes.Success)
                        return _resultCodes; // 证书解析出错
                this.certSN = parser.getSn();
                this.certAlg = parser.getAlgorithm();
                this.dn = parser.getSubject();

                _resultCodes = parser.verifyValidity();
                if (_resultCodes != ResultCodes.Success)
                        return _resultCodes; // 证书有效期验证错误
                byte[] rootCertByte;
                if (VerifyType > 1) {
                        // 3.验证证书链
                        try {
                                // 获取根证书对应文件，并获取根证书内容
                                FileInputStream fs;
                                // A null CertType throws here and is reported as
                                // ResultCodes.Exception by the catch below.
                                if (CertType.equalsIgnoreCase("256") || CertType.equalsIgnoreCase("HNCA-SM2")) {
                                        if (GMUtils.isEmpty(HNCARootSM2)) {
                                                HNCARootSM2 = GMUtils.getAttributeByName("HncaRoot-SM2").toString();
                                        }
                                        fs = new FileInputStream(HNCARootSM2);
                                } else if (CertType.equalsIgnoreCase("2048") || CertType.equalsIgnoreCase("HNCA-2048")) {
                                        if (GMUtils.isEmpty(HNCARootRSA2048)) {
                                                HNCARootRSA2048 = GMUtils.getAttributeByName("HncaRoot-RSA2048").toString();
                                        }
                                        fs = new FileInputStream(HNCARootRSA2048);
                                } else {
                                        if (GMUtils.isEmpty(HNCARootRSA)) {
                                                HNCARootRSA = GMUtils.getAttributeByName("HncaRoot-RSA").toString();
                                        }
                                        fs = new FileInputStream(HNCARootRSA);
                                }
                                // 获取证书大小
                                int leng = fs.available();
                                // An empty root file is reported as LoadRootCACertFailed instead
                                // of verifying with no key.
                                if (leng <= 0) {
                                        fs.close();
                                        return ResultCodes.LoadRootCACertFailed; // 载入根证书文件出错
                                }
                                rootCertByte = new byte[leng];
                                // 数据读取
                                fs.read(rootCertByte);
                                // 释放文件
                                fs.close();
                        } catch (Exception e) {
                                // Covers a missing or unreadable root file and a missing JNDI
                                // entry, whose null result makes toString() throw.
                                return ResultCodes.Exception;
                        }
                        // 证书验证
                        if (CertType.equalsIgnoreCase("256") || CertType.equalsIgnoreCase("HNCA-SM2")) {
                                // The SM2 verifier takes Base64 text, so the raw root file bytes
                                // are re-encoded and the root public key is extracted; the
                                // certificate's TBS bytes are then checked against its signature,
                                // and only a return of 0 counts as success.
                                String rootcertstr = Base64.toBase64String( rootCertByte);
                                String pk = SM2Signer.CertParser(rootcertstr, 8, "");
                                int result = SM2Signer.SM2VerifySign(parser.getTbsCertificate(), parser.getSm2SignatureBase64(), pk, true);
                                if (result == 0) {
                                        _resultCodes = ResultCodes.Success;
                                } else {
                                        _resultCodes = ResultCodes.Failure;
                                }
                        } else {
                                RSASigner _RSASigner = new RSASigner();
                                // RSAVerify accepts the root certificate as PEM or DER bytes and
                                // always uses SHA1withRSA here.
                                _resultCodes = _RSASigner.RSAVerify(parser.getBtTbsCertificate(), parser.getSignature(), rootCertByte, "SHA1");
                        }
                        // Only a plain Failure is renamed RootCACertVerifyFailed; codes such as
                        // CertificateException from RSAVerify are returned unchanged.
                        if (_resultCodes.equals(ResultCodes.Failure)) {
                                return ResultCodes.RootCACertVerifyFailed; // 根证书验证出错
                        } else if (!_resultCodes.equals(ResultCodes.Success))
                                return _resultCodes;
                }
                // 4.验证CRL
                if (VerifyType > 2) {
                	// CrlParser matches type strings exactly, so "HNCA-SM2" and "HNCA-2048" find a
                	// CRL path, while "256", "2048" or lowercase forms give CertTypeNotSupported.
                	CrlParser _CrlParser= new CrlParser(CertType);
                	
                        _resultCodes = _CrlParser.CheckRevokeList(parser.getCertSN());
                        if (!_resultCodes.equals(ResultCodes.Success))
                                return _resultCodes;
                }
                // Every earlier failure has already returned, so reaching this line means each
                // enabled stage produced Success.
                return _resultCodes;
        }
}
