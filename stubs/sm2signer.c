/*
 * Stand-in for the SM2 native library that com.calrefen.cryptolib.SM2Signer loads from the JNDI
 * entry dllPath. The real library is outside code; this one implements SM2Signer's two native
 * methods with OpenSSL 3's libcrypto (SM3withSM2, default user ID 1234567812345678).
 * Formats: messages, r||s signatures (64 bytes) and x||y public keys (64 bytes) travel as base64.
 */
#include <jni.h>
#include <string.h>
#include <openssl/core_names.h>
#include <openssl/ec.h>
#include <openssl/evp.h>
#include <openssl/x509.h>

/* base64 text -> bytes in *out (freed by the caller); the length, or -1 */
static int b64decode(JNIEnv *env, jstring text, unsigned char **out)
{
    const char *s;
    int n, len;

    *out = NULL;
    if (text == NULL)
        return -1;
    s = (*env)->GetStringUTFChars(env, text, NULL);
    n = strlen(s);
    *out = OPENSSL_malloc(n / 4 * 3 + 3);
    len = EVP_DecodeBlock(*out, (const unsigned char *)s, n);
    if (len > 0 && s[n - 1] == '=')
        len -= (s[n - 2] == '=') ? 2 : 1;
    (*env)->ReleaseStringUTFChars(env, text, s);
    return len;
}

/* SM2VerifySign(msg, sign, pub, isB64pub): 0 when sign is a valid signature of msg under pub */
JNIEXPORT jint JNICALL Java_com_calrefen_cryptolib_SM2Signer_SM2VerifySign(JNIEnv *env, jclass cls,
        jstring msg, jstring sign, jstring pub, jboolean isB64pub)
{
    unsigned char *m, *s, *p, *der = NULL, point[65];
    char group[] = "SM2", distid[] = "1234567812345678";
    int mlen = b64decode(env, msg, &m), slen = b64decode(env, sign, &s);
    int plen = b64decode(env, pub, &p), dlen = 0, ret = 1;
    EVP_PKEY_CTX *kctx = NULL, *vctx = NULL;
    EVP_PKEY *pkey = NULL;
    EVP_MD_CTX *mctx = NULL;
    ECDSA_SIG *sig = NULL;
    OSSL_PARAM params[3];

    if (mlen < 0 || slen != 64 || plen != 64)
        goto end;
    point[0] = 0x04;
    memcpy(point + 1, p, 64);
    params[0] = OSSL_PARAM_construct_utf8_string(OSSL_PKEY_PARAM_GROUP_NAME, group, 0);
    params[1] = OSSL_PARAM_construct_octet_string(OSSL_PKEY_PARAM_PUB_KEY, point, sizeof(point));
    params[2] = OSSL_PARAM_construct_end();
    kctx = EVP_PKEY_CTX_new_from_name(NULL, "SM2", NULL);
    if (kctx == NULL || EVP_PKEY_fromdata_init(kctx) <= 0
            || EVP_PKEY_fromdata(kctx, &pkey, EVP_PKEY_PUBLIC_KEY, params) <= 0)
        goto end;
    sig = ECDSA_SIG_new();
    if (sig == NULL || !ECDSA_SIG_set0(sig, BN_bin2bn(s, 32, NULL), BN_bin2bn(s + 32, 32, NULL)))
        goto end;
    dlen = i2d_ECDSA_SIG(sig, &der);
    mctx = EVP_MD_CTX_new();
    if (dlen > 0 && mctx != NULL && EVP_DigestVerifyInit_ex(mctx, &vctx, "SM3", NULL, NULL, pkey, NULL) == 1
            && EVP_PKEY_CTX_set1_id(vctx, distid, strlen(distid)) > 0
            && EVP_DigestVerify(mctx, der, dlen, m, mlen) == 1)
        ret = 0;
end:
    EVP_MD_CTX_free(mctx);
    OPENSSL_free(der);
    ECDSA_SIG_free(sig);
    EVP_PKEY_free(pkey);
    EVP_PKEY_CTX_free(kctx);
    OPENSSL_free(m);
    OPENSSL_free(s);
    OPENSSL_free(p);
    return ret;
}

/* CertParser(cert, 8, ""): the public key of the base64 DER certificate, as base64 of x||y */
JNIEXPORT jstring JNICALL Java_com_calrefen_cryptolib_SM2Signer_CertParser(JNIEnv *env, jclass cls,
        jstring cert, jint type, jstring retData)
{
    unsigned char *c, point[65];
    const unsigned char *q;
    char out[89] = "";
    int clen = b64decode(env, cert, &c);
    size_t plen = 0;
    X509 *x = NULL;

    q = c;
    if (type == 8 && clen > 0 && (x = d2i_X509(NULL, &q, clen)) != NULL
            && EVP_PKEY_get_octet_string_param(X509_get0_pubkey(x), OSSL_PKEY_PARAM_PUB_KEY,
                                               point, sizeof(point), &plen)
            && plen == sizeof(point) && point[0] == 0x04)
        EVP_EncodeBlock((unsigned char *)out, point + 1, 64);
    X509_free(x);
    OPENSSL_free(c);
    return (*env)->NewStringUTF(env, out);
}
