/*
 * Decodes a Base64 string into bytes with Android's Base64 and the NO_WRAP flag.
 */
package com.zenlelix.h5.util;

import android.util.Base64;

public class Base64Util {
    /**
     * 功能描述： BASE64解码
     * @param key   待解码的字符串
     * @return byte[] 返回解码后的字节
     */
    public static byte[] decode (String key) {
        return Base64.decode(key.getBytes(), Base64.NO_WRAP);
    }
}
