package com.teltenex.gardepro.util;

/**
 * AES 解密。唯一用途是解出 Constant 里加密保存的 AWS 密钥；本项目不解这些隐藏的字符串，
 * 所以这里不是能用的解密器：不给出任何密钥。反馈的 S3 上传因此在 BasicAWSCredentials 处失败，
 * 由 UploadFeedBackInfo 显示它自己的失败提示。
 */
public class AESUtils {

    /**
     * @return 总是 null（不解密）
     */
    public static String decrypt(String key, String cipherText) {
        return null;
    }
}
