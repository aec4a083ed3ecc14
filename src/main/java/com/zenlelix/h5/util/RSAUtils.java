/*
 * Decrypts Base64-encoded RSA data with a public key supplied as a Base64 X.509 string. The key
 * bytes feed KeyFactory. The ciphertext is decrypted in 128-byte chunks with RSA/ECB/PKCS1Padding,
 * and the plaintext of each chunk is appended in order.
 */
package com.zenlelix.h5.util;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    public static final String KEY_ALGORITHM="RSA";

    /**
     * 128 bytes is one ciphertext block for a 1024-bit RSA key, and each chunk passed to doFinal
     * must be a whole block.
     */
    private static final int MAX_DECRYPT_BLOCK = 128;

    /**
     * 解密方法
     *
     * @param key
     *            要解密的字符串
     */
    public static byte[] decryptBASE64(String key) throws Exception {
        return Base64Util.decode(key);
    }

    /**
     * 解密<br>
     * 用公钥解密
     *
     * @return 解密后的数据，出错时返回null
     */
    public static byte[] decryptByPublicKey(byte[] encryptedData, String keyStr)  {
        try{
            // The input bytes are read as UTF-8 text and Base64-decoded, so encryptedData must be
            // Base64 text, not raw ciphertext.
            byte[] encrypt_bs = decryptBASE64(new String(encryptedData, "utf-8"));
            byte[] keyBytes = decryptBASE64(keyStr);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
            Cipher cipher = Cipher.getInstance(KEY_ALGORITHM + "/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            int inputLen = encrypt_bs.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段解密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                    cache = cipher.doFinal(encrypt_bs, offSet, MAX_DECRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(encrypt_bs, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                // offSet is recomputed from the chunk count. Example: 256 input bytes give chunks
                // at 0 and 128, and the loop ends when offSet reaches 256.
                offSet = i * MAX_DECRYPT_BLOCK;
            }
            byte[] decryptedData = out.toByteArray();
            out.close();
            return decryptedData;
        }catch (Exception e){
            // Any failure, such as bad Base64, a bad key or bad padding, returns null rather than
            // throwing.
            e.printStackTrace();
        }
        return null;
    }
}
