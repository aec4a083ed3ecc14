package com.zenlelix.h5.util;

public class BytesUtil {
    public static int littleEndianBytesToInt(byte[] data) {
        int value = 0;
        for (int in = data.length - 1; in >= 0; in--) {
            value <<= 8;
            int temp = data[in] & 0xff;
            value |= temp;
        }

        return value;
    }

    public static long littleEndianBytesToLong(byte[] data) {
        long value = 0;
        for (int in = data.length - 1; in >= 0; in--) {
            value <<= 8;
            long temp = data[in] & 0xff;
            value |= temp;
        }
        return value;
    }
}
