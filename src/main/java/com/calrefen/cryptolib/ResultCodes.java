package com.calrefen.cryptolib;

public enum ResultCodes {
        No_SourceData(-1001), // 原文数据为空
        No_UserCert(-1002), // 用户证书为空
        No_UserPassword(-1003), // 用户口令为空
        No_UserPrivateKeyAlias(-1004), // 用户私钥别名为空
        CreatePkcs7StructureFailed(-1005), // 创建Pkcs7结构的过程中出错
        LoadPublicKeyFailed(-1006), // 载入公钥失败
        No_SignData(-1007), // 签名数据为空
        ParseCertFailed(-1008), // 证书解析错误
        InitSignatureFailed(-1009), // 初始化（签名）错误
        LoadSignatureFailed(-1010), // 载入签名失败
        CertificateExpired(-1011), // 证书过期
        CertificateNotYetValid(-1012), // 证书尚未生效
        CrlListNotFound(-1013), // 未找到吊销列表
        CertTypeNotSupported(-1014), // 不支持的证书类型
        CertificateRevoked(-1015), // 证书被吊销
        LoadRootCACertFailed(-1016), // 载入根证书文件出错
        ExtractSignDataFailed(-1017), // 提取signdata中原文出错
        RootCACertVerifyFailed(-1018), // 根证书验证出错
        ComputeHashFailed(-1019), // 计算hash错误
        Success(0), // 验证成功
        Failure(1), // 验证失败

        GM_SUCCESS(0),// 操作正常
        GM_ERROR_BASE(0x04000000),// 错误码基数（内部使用）
        GM_ERROR_CERT_ID(0x04000001),//证书ID错误
        GM_ERROR_CERT_INFO_TYPE(0x04000002),//获取证书信息类型错误
        GM_ERROR_SERVER_CONNECT(0x04000003),//服务器连接失败
        GM_ERROR_SIGN_METHOD(0x04000004),//签名方法错误
        GM_ERROR_KEY_INDEX(0x04000005),//密钥索引编号错误
        GM_ERROR_KEY_VALUE(0x04000006),// 密钥值错误
        GM_ERROR_CERT(0x04000007),// 证书错误
        GM_ERROR_CERT_DECODE(0x04000008),//证书解析失败
        GM_ERROR_CERT_INVALID_AF(0x04000009),//证书无效-还没到验证起始日期
        GM_ERROR_CERT_INVALID_BF(0x0400000A),//证书无效-超过验证结束日期
        GM_ERROR_CERT_REMOVED(0x0400000B),//证书已作废
        GM_INVALID_SIGNATURE(0x0400000C),//无效的数字签名
        GM_ERROR_DATA_FORMAT(0x0400000D),//错误的数据格式
        GM_SYSTEM_FAILURE(0x0400000E),// 系统失败

        NoSuchProviderException(-9001),//系统失败
        CertificateException(-9002),//系统失败
        VerifySignatureException(-9003),//系统失败
        Exception(-9); // 系统错误

        private int _code;

        ResultCodes(int _code) {
                this._code = _code;
        }

        public String GetValue() {
                return String.valueOf(this._code);
        }

        public int GetIntger() {

                return this._code;
        }
}
