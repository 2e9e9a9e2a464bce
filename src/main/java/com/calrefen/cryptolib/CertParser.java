/*
 * Parses one base64 DER X.509 certificate in init, then reads fields from the parsed holder: the
 * issuer and subject names, the serial as hex or as a number, the signature algorithm name, the
 * validity against the current clock, and the signed part and signature as bytes or base64. init
 * must run first and return Success, since holder stays null until it parses.
 */
package com.calrefen.cryptolib;

import java.math.BigInteger;
import java.util.Date;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.util.encoders.Base64;

//证书解析类
public class CertParser {
    private String cert;
    private X509CertificateHolder holder;

    public CertParser(String cert) {
        this.cert = cert;
    }

    public ResultCodes init() {
        try {
            // Any failure, whether bad base64 or a structure that isn't a certificate, ends as
            // ParseCertFailed.
            holder = new X509CertificateHolder(Base64.decode(cert));
            return ResultCodes.Success;
        } catch (Exception e) {
            return ResultCodes.ParseCertFailed;
        }
    }

    public ResultCodes verifyValidity() {
        Date now = new Date();
        // The bounds are inclusive: after and before are strict, so the exact notAfter or
        // notBefore instant still passes.
        if (now.after(holder.getNotAfter()))
            return ResultCodes.CertificateExpired;
        if (now.before(holder.getNotBefore()))
            return ResultCodes.CertificateNotYetValid;
        return ResultCodes.Success;
    }

    public String getIssuer() {
        return holder.getIssuer().toString();
    }

    public String getSubject() {
        return holder.getSubject().toString();
    }

    public String getSn() {
        // Lower-case hex with no leading zeros, e.g. serial 0xABC gives abc.
        return holder.getSerialNumber().toString(16);
    }

    public BigInteger getCertSN() {
        return holder.getSerialNumber();
    }

    public String getAlgorithm() {
        return new DefaultAlgorithmNameFinder().getAlgorithmName(holder.getSignatureAlgorithm());
    }

    public byte[] getBtTbsCertificate() {
        try {
            return holder.toASN1Structure().getTBSCertificate().getEncoded();
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] getSignature() {
        return holder.getSignature();
    }

    // SM2: 待验签的原文（base64）
    public String getTbsCertificate() {
        return Base64.toBase64String(getBtTbsCertificate());
    }

    // SM2: 64字节 r||s 签名值（base64）
    public String getSm2SignatureBase64() {
        return GMUtils.GetSignatureAns1Data(GMUtils.checkCert(getSignature()));
    }
}
