/*
 * Builds an int or long from little-endian bytes by walking from the last byte to the first.
 */
package com.zenlelix.h5.util;

public class BytesUtil {
    public static int littleEndianBytesToInt(byte[] data) {
        int value = 0;
        for (int i = data.length - 1; i >= 0; i--) {
            value <<= 8;
            // Masking keeps bytes unsigned. Example: {0x01, 0x02} gives 0x0201 = 513.
            value |= data[i] & 0xff;
        }

        return value;
    }

    public static long littleEndianBytesToLong(byte[] data) {
        long value = 0;
        for (int i = data.length - 1; i >= 0; i--) {
            value <<= 8;
            value |= data[i] & 0xff;
        }
        return value;
    }
}
