/*
 * Checks a serial number against a CRL file whose path comes either from a JNDI entry chosen by
 * the exact certificate type string or from setCRLPath. Each CheckRevokeList call reads and parses
 * the whole file again.
 */
package com.calrefen.cryptolib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigInteger;

import org.bouncycastle.cert.X509CRLEntryHolder;
import org.bouncycastle.cert.X509CRLHolder;

public class CrlParser {
    private String CRLPath;
    public void setCRLPath(String value) {
        CRLPath = value;
    }
    /**
     * A null type, or a missing JNDI entry whose null result makes toString() throw, raises
     * NullPointerException from the constructor itself.
     */
    public CrlParser(String certtype) {
        if (certtype.equals("HNCA-SM2")) {
            CRLPath = GMUtils.getAttributeByName("HncaCRL-SM2").toString();
        }else if (certtype.equals("HNCA-RSA")) {
            CRLPath = GMUtils.getAttributeByName("HncaCRL-RSA").toString();
        }else if (certtype.equals("HNCA-RSA2048") || certtype.equals("HNCA-2048")) {
            CRLPath = GMUtils.getAttributeByName("HncaCRL-RSA2048").toString();
        }else {
            CRLPath = "";
        }
    }
    /**
     * Returns Success when the serial is absent and CertificateRevoked when it is listed. A
     * missing file gives CrlListNotFound, and unreadable or unparsable CRL data gives Exception.
     */
    public ResultCodes CheckRevokeList(BigInteger certsn) {
        try {
            if (CRLPath.equals(""))
                return ResultCodes.CertTypeNotSupported;
            File f = new File(CRLPath);
            if (!f.exists())
                return ResultCodes.CrlListNotFound;
            X509CRLHolder _holder;
            try (FileInputStream fs = new FileInputStream(f)) {
                _holder = new X509CRLHolder(fs);
            }
            X509CRLEntryHolder _item = _holder.getRevokedCertificate(certsn);
            if (_item == null) {
                return ResultCodes.Success;
            }
            return ResultCodes.CertificateRevoked;
        } catch (FileNotFoundException e) {
            return ResultCodes.CrlListNotFound;
        } catch (Exception ex) {
            return ResultCodes.Exception;
        }
    }
}
