/*
 * Builds a temporary set of certificate authorities in a static initialiser: for each of three
 * types it makes a root key, a self-signed root certificate and a CRL, and writes them as files to
 * a temp directory. It records their paths, with dllPath, in default.properties, which simple-jndi
 * then serves under java:comp/env. The helper methods make RSA and SM2 key pairs, issue base64
 * certificates and sign data with the BC provider. The DN strings and DAY are compile-time
 * constants, so reading only them does not run the initialiser; calling a method or reading DIR,
 * REVOKED or a root key does.
 */
package com.calrefen.cryptolib;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Base64;

// Roots, CRLs (each revoking REVOKED) and the java:comp/env entries, made once for all tests.
final class TestPki {
    static final String RSA1024_DN = "C=CN,ST=HN,L=ZZ,O=HNCA,CN=HNCA";
    static final String RSA2048_DN = "C=CN,ST=HN,L=ZZ,O=HENAN CERTIFICATE AUTHORITY,CN=HNCA";
    static final String SM2_DN = "C=CN,ST=HeNan,L=ZhengZhou,O=HeNan Certificate Authority,CN=HNCA";
    static final BigInteger REVOKED = BigInteger.valueOf(666);
    static final long DAY = 86400000L;
    static final Path DIR;
    static final KeyPair RSA1024_ROOT, RSA2048_ROOT, SM2_ROOT;

    static {
        try {
            // Must come first: rsa, sm2 and sign ask for the BC provider by name, and SM3withSM2
            // signers need it registered.
            Security.addProvider(new BouncyCastleProvider());
            DIR = Files.createTempDirectory("cryptolib");
            RSA1024_ROOT = rsa(1024);
            RSA2048_ROOT = rsa(2048);
            SM2_ROOT = sm2();
            StringBuilder env = new StringBuilder("dllPath=" + Path.of("target/libsm2signer.so").toAbsolutePath() + "\n");
            Object[][] cas = { { "RSA", RSA1024_DN, RSA1024_ROOT }, { "RSA2048", RSA2048_DN, RSA2048_ROOT }, { "SM2", SM2_DN, SM2_ROOT } };
            for (Object[] ca : cas) {
                KeyPair root = (KeyPair) ca[2];
                // Self-signed root: issuer and subject share the same DN and key, serial 1, valid
                // one day either side of now; the property holds the file path, not the
                // certificate.
                env.append("HncaRoot-" + ca[0] + "=" + write("root" + ca[0], Base64.decode(
                        cert((String) ca[1], root, (String) ca[1], root.getPublic(), BigInteger.ONE, -1, 1))) + "\n");
                // CRL issued under the root's DN with this update set to now and one entry, signed
                // below by the root key.
                X509v2CRLBuilder crl = new X509v2CRLBuilder(new X500Name((String) ca[1]), new Date());
                crl.addCRLEntry(REVOKED, new Date(), CRLReason.keyCompromise);
                byte[] der = crl.build(new JcaContentSignerBuilder(alg(root.getPrivate())).build(root.getPrivate())).getEncoded();
                env.append("HncaCRL-" + ca[0] + "=" + write("crl" + ca[0], der) + "\n");
            }
            write("default.properties", env.toString().getBytes());
            System.setProperty("java.naming.factory.initial", "org.osjava.sj.SimpleJndiContextFactory");
            System.setProperty("org.osjava.sj.root", DIR.toString());
            System.setProperty("org.osjava.sj.space", "java:comp/env");
            System.setProperty("org.osjava.sj.delimiter", "/");
            // Shared lets separate InitialContext instances see the same bound entries.
            System.setProperty("org.osjava.sj.jndi.shared", "true");
        } catch (Exception e) {
            // Any failure leaves the class unusable; later uses throw NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    static KeyPair rsa(int bits) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "BC");
        g.initialize(bits);
        return g.generateKeyPair();
    }

    static KeyPair sm2() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "BC");
        g.initialize(new ECGenParameterSpec("sm2p256v1"));
        return g.generateKeyPair();
    }

    static String alg(PrivateKey key) {
        // Any key that isn't RSA, in practice the EC keys from sm2, is signed with SM3withSM2.
        return key.getAlgorithm().equals("RSA") ? "SHA1withRSA" : "SM3withSM2";
    }

    static String write(String name, byte[] data) throws Exception {
        return Files.write(DIR.resolve(name), data).toString();
    }

    // base64 DER certificate for subject, signed by issuer, valid from fromDays to toDays from now
    static String cert(String issuerDn, KeyPair issuer, String subjectDn, PublicKey subject, BigInteger serial,
            long fromDays, long toDays) throws Exception {
        long now = System.currentTimeMillis();
        // Offsets are whole days from now, e.g. fromDays -30 and toDays -1 give a certificate that
        // ended a day ago.
        X509v3CertificateBuilder b = new X509v3CertificateBuilder(new X500Name(issuerDn), serial, new Date(now + fromDays * DAY),
                new Date(now + toDays * DAY), new X500Name(subjectDn), SubjectPublicKeyInfo.getInstance(subject.getEncoded()));
        return Base64.toBase64String(b.build(new JcaContentSignerBuilder(alg(issuer.getPrivate())).build(issuer.getPrivate())).getEncoded());
    }

    static String cert(String issuerDn, KeyPair issuer, KeyPair subject, BigInteger serial) throws Exception {
        // Default user certificate: fixed subject, valid from a day ago to 30 days ahead.
        return cert(issuerDn, issuer, "C=CN,O=Test,CN=user", subject.getPublic(), serial, -1, 30);
    }

    static byte[] sign(String alg, PrivateKey key, byte[] data) throws Exception {
        Signature s = Signature.getInstance(alg, "BC");
        s.initSign(key);
        s.update(data);
        return s.sign();
    }
}
