/*
 * Static helpers for the verifiers: JNDI configuration lookup, a blank-string test, DN attribute
 * extraction, reading a certificate file as Base64, and turning ASN.1 SM2 structures into raw
 * 64-byte key and r||s signature forms. The ASN.1 helpers report failure by null or by short error
 * strings instead of throwing.
 */
package com.calrefen.cryptolib;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;

//资源工具类
public class GMUtils {
    /**
     * Expects a DER SEQUENCE whose second element is a BIT STRING holding an uncompressed EC
     * point, 65 bytes starting with 0x04. It returns the 64 coordinate bytes, X then Y; any other
     * shape or a parse error gives null.
     */
    public static byte[] GetSM2PubkeyFromAns1Data(byte[] source) {
        try {
            ASN1InputStream input = new ASN1InputStream(source);
            ASN1Primitive p = input.readObject();
            ASN1Sequence asn1 = ASN1Sequence.getInstance(p);
            if (asn1.size() > 1) {
                DERBitString _derbitstring = (DERBitString) asn1.getObjectAt(1);
                byte[] buffer = _derbitstring.getOctets();
                byte b = buffer[0];
                if (buffer.length == 65 && b == 0x04) {
                    byte[] keybuf = new byte[64];
                    System.arraycopy(buffer, 1, keybuf, 0, 64);
                    input.close();
                    return keybuf;
                }
                input.close();
                return null;
            }
            input.close();
            return null;
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }
    //return base64 string  of cert file
    public static String getCertBase64(String certPath) throws Exception {
        // 读取证书文件
        byte[] buf = null;
        int fLength = 0;
        String base="";

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(certPath);
            // The whole file, sized by available(), is Base64-encoded as one block.
            fLength = fis.available();
            buf = new byte[fLength];
            fis.read(buf, 0, fLength);
            base=Base64.toBase64String(buf);

            fis.close();
        } catch (Exception ex) {
            // A failed open or read prints a console message and rethrows the original exception
            // to the caller.
            System.out.println("\u7487\u660f\u7609\u6d94\ufe3d\u6783\u6d60\u8dfa\u56ad\u95bf?!");
            throw ex;
        } finally {
            if (fis != null)
                fis.close();
        }

        return base;
    }
    /**
     * Converts a DER SEQUENCE of two INTEGERs r and s into Base64 of their 32-byte big-endian
     * values joined as r||s. It returns "" when no object is read, "-1" on IOException, "-2" on
     * other errors such as a value too long for 32 bytes, and "-3" if the length test fails.
     */
    public static String GetSignatureAns1Data(byte[] source) {
        String signdatastr = "";
        try {
            ASN1InputStream input = new ASN1InputStream(source);
            ASN1Primitive p;
            if ((p = input.readObject()) != null) {
                ASN1Sequence asn1 = ASN1Sequence.getInstance(p);
                ASN1Encodable[] o1 = asn1.toArray();
                // asUnsignedByteArray left-pads short values with zeros, so a 31-byte r still
                // fills its 32-byte slot.
                byte[] r = BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(o1[0]).getValue());
                byte[] s = BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(o1[1]).getValue());
                byte[] smsig = new byte[64];
                Arrays.fill(smsig, 0, 63, (byte) 0);
                if (r.length >= 32 && s.length >= 32) {
                    System.arraycopy(r, r.length - 32, smsig, 0, 32);
                    System.arraycopy(s, s.length - 32, smsig, 32, 32);
                    signdatastr = Base64.toBase64String(smsig);
                    input.close();
                    return signdatastr;
                }
                input.close();
                return "-3";
            }
            input.close();
            return signdatastr;
        } catch (IOException e) {
            return "-1";
        } catch (Exception e) {
            return "-2";
        }
    }
    public static boolean isEmpty(String s) {
        return (s == null || s.trim().isEmpty());
    }
    /**
     * Looks the name up under java:comp/env/, so it needs a configured JNDI context. A
     * NamingException returns null, which makes the callers' toString() throw.
     */
    public static Object getAttributeByName(String keyword) {
        try {
            InitialContext ic = new InitialContext();
            return ic.lookup("java:comp/env/" + keyword);
        } catch (NamingException e) {
            return null;
        }
    }
    /**
     * Returns the text after the first occurrence of dnselect, up to the next comma: for dn
     * "CN=a,O=b" and dnselect "O=" it gives "b", and it gives "" when dnselect is absent. The
     * search is a plain substring search, so "N=" also matches inside "CN=".
     */
    public static String GetDnData(String dn,String dnselect){
        int index=dn.indexOf(dnselect);
        if (index<0)
            return "";
        String dndata=dn.substring(index+dnselect.length(),dn.length());
        int Index_Comma = dndata.indexOf(",");
        if(Index_Comma>=0)
            dndata = dndata.substring(0, Index_Comma);
        return dndata;
    }


    // 合法性检测
    public static byte[] checkCert(byte[] sigbuf )
    {
        try {
            // Reads the buffer as a DER SEQUENCE of two INTEGERs: byte 1 holds the content length,
            // byte 3 the r length and byte 5+r the s length. For example, with r of 33 and s of 32
            // bytes the content is 69; if byte 1 says 70 and the last byte is 0, that byte is
            // dropped and byte 1 becomes 69. Any index error returns the input unchanged.
            int buflen = sigbuf.length;
            if (sigbuf[buflen-1] != 0)  //最后一个字节非零，直接返回
                return sigbuf;
            int siglength = sigbuf[1];
            int r_length = sigbuf[3];
            int s_length = sigbuf[5+r_length];

            if (siglength == r_length + s_length +4)  //合法性检测 ， 若合法则 直接返回
                return sigbuf;
            byte[] newsigbuf=new byte[buflen-1];    // 去掉末尾多余的0字节
            System.arraycopy(sigbuf,0,newsigbuf,0,buflen-1);
            newsigbuf[1]=(byte)(siglength-1); // 长度值也要减1
            return newsigbuf;
        }catch(Exception e) {}
        return  sigbuf;
    }

}
