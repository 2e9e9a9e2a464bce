package com.calrefen.cryptolib;

public class SM2Signer {
    private static String dllPath = "";
    static {  //静态代码块
        try
        {
            // Any exception here, including from a null attribute, is swallowed so loading still
            // runs.
            dllPath = GMUtils.getAttributeByName("dllPath").toString();
        }catch(Exception e){
            // 读取失败时保留空路径
        }
        // Runs once at class initialization; if loading throws, the class fails to initialize and
        // neither native method can be called.
        System.load(dllPath);
    }

    /**
     * SM2验签
     *
     * @param msg      待验签的消息原文
     * @param sign      签名值
     * @param pub       公钥
     * @param isB64pub  是否为base64编码的公钥
     *
     * @return      验签结果代码
     */
    public static native int SM2VerifySign(String msg, String sign, String pub,boolean isB64pub);

    /**
     * SM2证书解析
     * @param cert          Cert     用户证书
     * @param type          Type      查询字段的类型
     * @param retData       RetData
     * @return              解析结果
     */
    public static native String CertParser(String cert, int type, String retData);

}
