/*
 * Verifies RSA signatures with the BouncyCastle provider, taking the public key from an X.509
 * certificate given as PEM or DER bytes. The string overload decodes its Base64 inputs, can digest
 * the source first, and hands off to the byte overload, returning the result code as its numeric
 * string. The byte overload picks PEM or DER through CheckCertType, builds SHA1, SHA256 or
 * SHA512withRSA through getHashAlg, and maps each JCA exception type to its own ResultCodes value.
 */
package com.calrefen.cryptolib;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.util.encoders.Base64;

public class RSASigner {
    /**
     * Registers BouncyCastle under "BC" if absent; the byte overload requests both the certificate
     * converter and Signature from that provider by name.
     */
    public RSASigner() {
        Provider _provider = Security.getProvider("BC");
        if (_provider == null) Security.addProvider(new BouncyCastleProvider());
    }


    /**
     * With extraHash true, the digest of the source is fed to a SHAxwithRSA signature that hashes
     * again, so the signature must cover the digest of the digest. With extraHash false, the
     * decoded source is verified directly.
     */
    public String RSAVerify(String srcData, String SignData, String PublicCert, String hashtype, boolean extraHash) {
        // 输入参数判断，判断各项输入值是否为空
        if (GMUtils.isEmpty(srcData)) return ResultCodes.No_SourceData.GetValue();
        if (GMUtils.isEmpty(SignData)) return ResultCodes.No_SignData.GetValue();
        if (GMUtils.isEmpty(PublicCert)) return ResultCodes.No_UserCert.GetValue();
        try {
            byte[] byteSrcData = Base64.decode(srcData);
            if (extraHash) {
                byteSrcData = GenerateSHAHash(hashtype, byteSrcData);
                if (byteSrcData == null) return ResultCodes.ComputeHashFailed.GetValue();
            }
            byte[] byteSignData = Base64.decode(SignData);
            byte[] bytePublicCert = Base64.decode(PublicCert);
            // The code goes back as a string, for example "0" for Success and "1" for Failure.
            ResultCodes result = RSAVerify(byteSrcData, byteSignData, bytePublicCert, hashtype);
            return result.GetValue();
        } catch (Exception e) {
            return ResultCodes.Exception.GetValue();
        }
    }

    public ResultCodes RSAVerify(byte[] srcdata, byte[] signdatabuf, byte[] certbuf, String hashtype) {
        try {
            boolean result = false;
            boolean isPEM = CheckCertType(certbuf);
            X509CertificateHolder certHolder = null;
            //読み込み証明書
            if (isPEM) {
                ByteArrayInputStream is = new ByteArrayInputStream(certbuf);
                PEMParser pemParser = new PEMParser(new InputStreamReader(is));
                // The cast expects the first PEM object to be a certificate; anything else throws
                // and ends as ResultCodes.Exception.
                certHolder = (X509CertificateHolder) pemParser.readObject();
                pemParser.close();
            } else {
                certHolder = new X509CertificateHolder(certbuf);
            }
            String alg = getHashAlg(hashtype);
            X509Certificate cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(certHolder);
            PublicKey RSAPublicKey = cert.getPublicKey();
            Signature signature = Signature.getInstance(alg, "BC");
            signature.initVerify(RSAPublicKey);
            signature.update(srcdata);
            // A well-formed but wrong signature makes verify return false and gives Failure.
            // Malformed signature bytes can instead throw SignatureException, which is reported as
            // VerifySignatureException.
            result = signature.verify(signdatabuf);
            if (result) return ResultCodes.Success;
            else return ResultCodes.Failure;
        }
        catch (InvalidKeyException e) {
            return ResultCodes.LoadSignatureFailed;
        } catch (CertificateException e) {
            return ResultCodes.CertificateException;
        } catch (NoSuchAlgorithmException e) {
            return ResultCodes.InitSignatureFailed;
        } catch (NoSuchProviderException e) {
            return ResultCodes.InitSignatureFailed;
        } catch (SignatureException e) {
            return ResultCodes.VerifySignatureException;
        } catch (Exception e) {
            return ResultCodes.Exception;
        }

    }

    /**
     * Matching is exact and case-sensitive, so "sha256" or any unknown name selects SHA1withRSA. A
     * null name makes the switch throw NullPointerException, which RSAVerify reports as Exception.
     */
    private String getHashAlg(String hashType) {
        String alg = "";
        switch (hashType) {
            case "SHA512":
                alg = "SHA512withRSA";
                break;
            case "SHA256":
                alg = "SHA256withRSA";
                break;
            case "SHA1":
            default:
                alg = "SHA1withRSA";
                break;
        }
        return alg;
    }

    /**
     * Follows the same exact-name rule as getHashAlg, so both choose SHA-1 for anything other than
     * "SHA512" or "SHA256", and the pre-hash matches the signature algorithm.
     */
    private byte[] GenerateSHAHash(String hashType, byte[] sourcedata) {
        try {
            MessageDigest md = null;
            if (hashType.equals("SHA512")) {
                md = MessageDigest.getInstance("SHA-512");
                md.update(sourcedata);
                return md.digest();
            } else if (hashType.equals("SHA256")) {
                md = MessageDigest.getInstance("SHA-256");
                md.update(sourcedata);
                return md.digest();
            } else {
                md = MessageDigest.getInstance("SHA-1");
                md.update(sourcedata);
                return md.digest();
            }
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Compares the first 27 bytes with the PEM certificate header. copyOfRange pads short buffers
     * with zeros, so they never match and are parsed as DER, as are PEM inputs with leading
     * whitespace.
     */
    private boolean CheckCertType(byte[] certbuf) {
        try {
            byte[] firstline = Arrays.copyOfRange(certbuf, 0, 27);
            byte[] array2 = "-----BEGIN CERTIFICATE-----".getBytes();
            return Arrays.equals(firstline, array2);
        } catch (Exception e) {
            return false;
        }
    }
}
