/*
 * Round-trips data through RSA with a freshly generated 512-bit key pair. The public key is passed
 * to RSASetup as PEM text, and setup returns -1 for a key body that does not parse and 0 for a
 * real key. The payload is built like a camera result and encrypted into 64-byte blocks. Each
 * block is then decrypted with raw RSA, and the joined plaintext must match the input.
 */
package com.ralvovan.rsa;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Random;

import javax.crypto.Cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class RSATest {

    @Test
    public void cryptTypeOneDataRoundTripsUnderTheCallersKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 512-bit modulus is 64 bytes long, which matches the 64-byte block step used in the
        // size check and the decrypt loop.
        generator.initialize(512);
        KeyPair pair = generator.generateKeyPair();
        String pem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(pair.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----\n";
        RSA rsa = new RSA();
        assertEquals(-1, rsa.RSASetup(new byte[0], new byte[0], "-----BEGIN PUBLIC KEY-----\nbm90IGEga2V5\n-----END PUBLIC KEY-----"));
        assertEquals(0, rsa.RSASetup("000000000000000000".getBytes(), "12345678901234567890123456789012".getBytes(), pem));

        // as CameraFragment.buildResult makes it: customInfo + serialNo + Base64 of the image
        byte[] image = new byte[3001];
        new Random(7).nextBytes(image);
        byte[] data = ("000000000000000000" + "12345678901234567890123456789012"
                + Base64.getEncoder().encodeToString(image)).getBytes(StandardCharsets.UTF_8);
        // With a 3001-byte image the Base64 text is 4004 characters, so data is 4054 bytes. The
        // buffer is then 253*16+64 = 4112 bytes, enough for the 4096 bytes expected below.
        byte[] out = new byte[((data.length / 16) * 16) + 64];
        int size = rsa.RSAEncrypt(data, out);
        // The ciphertext length is data rounded up to whole 64-byte blocks: (4054+63)/64*64 =
        // 4096, which is 64 blocks.
        assertEquals((data.length + 63) / 64 * 64, size);

        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int offset = 0; offset < size; offset += 64) {
            byte[] block = cipher.doFinal(out, offset, 64);
            int start = 0;
            // Raw RSA decryption returns each block as a 64-byte number, so a shorter chunk comes
            // back with leading zero bytes. Stripping them is exact here because data is ASCII
            // digits and Base64 text, which contain no zero byte.
            while (block[start] == 0) {
                start++;
            }
            plain.write(block, start, block.length - start);
        }
        assertArrayEquals(data, plain.toByteArray());
    }
}
