/*
 * Checks that RSAUtils.decryptByPublicKey undoes chunked RSA encryption made with the private key,
 * given the data Base64-encoded and the public key as Base64 X.509 bytes, and that it returns null
 * for a key from another pair.
 */
package com.zenlelix.h5.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSAUtilsTest {

    @Test
    public void decryptsDataLongerThanOneBlockOnlyWithItsKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        byte[] data = new byte[300];
        Arrays.fill(data, (byte) 7);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // A 1024-bit key makes 128-byte blocks and PKCS#1 padding takes 11 of them, so at most 117
        // bytes go in each; 300 bytes split as 117, 117 and 66 into three 128-byte blocks.
        for (int offset = 0; offset < data.length; offset += 117) {
            encrypted.write(cipher.doFinal(data, offset, Math.min(117, data.length - offset)));
        }
        byte[] sent = Base64.getEncoder().encode(encrypted.toByteArray());

        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        assertArrayEquals(data, RSAUtils.decryptByPublicKey(sent, key));

        String otherKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        // The key comes from a fresh pair, so decryption must fail, and the method must answer
        // null instead of throwing.
        assertNull(RSAUtils.decryptByPublicKey(sent, otherKey));
    }
}
