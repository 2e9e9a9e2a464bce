/*
 * Classifies a certificate by its issuer DN: genCertType compares the issuer with three fixed root
 * DNs, each accepted in forward and in reversed RDN order, and returns the key size 1024, 2048 or
 * 256, or -1 when nothing matches. The getters return only the forward-order DNs.
 */
package com.calrefen.cryptolib;

public class CertTypeUtil {
	 /**
	  * Matching is whole-string and case-insensitive, so an issuer with spaces after commas or any
	  * other attribute order returns -1, and a null issuer also returns -1.
	  */
	 public static int genCertType(String issuer) {
         if (RSAROOTDN1024.equalsIgnoreCase(issuer) || RSAROOTDN1024NX.equalsIgnoreCase(issuer)) {
                return 1024;
         } else if (RSAROOTDN2048.equalsIgnoreCase(issuer) || RSAROOTDN2048NX.equalsIgnoreCase(issuer)) {
                return 2048;
         } else if (SM2ROOTDN256.equalsIgnoreCase(issuer) || SM2ROOTDN256NX.equalsIgnoreCase(issuer)) {
                return 256;
         } else {
                return -1;
         }
 }
public static String getRsarootdn1024() {
		return RSAROOTDN1024;
	}

public static String getRsarootdn2048() {
		return RSAROOTDN2048;
	}

public static String getSm2rootdn256() {
		return SM2ROOTDN256;
	}

private static final String RSAROOTDN1024 = "C=CN,ST=HN,L=ZZ,O=HNCA,CN=HNCA";
 private static final String RSAROOTDN1024NX = "CN=HNCA,O=HNCA,L=ZZ,ST=HN,C=CN";
 private static final String RSAROOTDN2048 = "C=CN,ST=HN,L=ZZ,O=HENAN CERTIFICATE AUTHORITY,CN=HNCA";
 private static final String RSAROOTDN2048NX = "CN=HNCA,O=HENAN CERTIFICATE AUTHORITY,L=ZZ,ST=HN,C=CN";
 private static final String SM2ROOTDN256 = "C=CN,ST=HeNan,L=ZhengZhou,O=HeNan Certificate Authority,CN=HNCA";
 private static final String SM2ROOTDN256NX = "CN=HNCA,O=HeNan Certificate Authority,L=ZhengZhou,ST=HeNan,C=CN";

}
