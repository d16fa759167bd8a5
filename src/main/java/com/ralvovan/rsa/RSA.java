package com.ralvovan.rsa;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA encryption of the check's result under the public key the caller reads from its PEM file.
 * java.security and javax.crypto do the work.
 */
public class RSA {

    private RSAPublicKey publicKey;

    /**
     * Parses the PEM public key (X.509 SubjectPublicKeyInfo, "-----BEGIN PUBLIC KEY-----").
     * customInfo and serialNo take no part in the key; the caller puts them into the data itself.
     *
     * @return 0 when the key is set, -1 when the text is not such a key
     */
    public int RSASetup(byte[] customInfo, byte[] serialNo, String pemKey) {
        try {
            // Strips the BEGIN and END lines. The MIME decoder then skips the line breaks in the
            // body.
            String body = pemKey.replaceAll("-----[^-]*-----", "");
            byte[] der = Base64.getMimeDecoder().decode(body);
            publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            return 0;
        } catch (Exception e) {
            publicKey = null;
            return -1;
        }
    }

    /**
     * Encrypts in block by block: each block of the key's size (the last one shorter) becomes one
     * block of the key's size, with no padding, so the output is as long as the input rounded up
     * to whole blocks. That is what the caller's out buffer (the input rounded down to 16 bytes,
     * plus 64) holds for a 512-bit key. The data must be text (bytes below 0x80), so each block is
     * smaller than the modulus. Only whole blocks that fit in out are written.
     *
     * @return the number of bytes written to out, 0 without a key or on failure
     */
    public int RSAEncrypt(byte[] in, byte[] out) {
        if (publicKey == null) {
            return 0;
        }
        try {
            // Bytes per block: a 512-bit modulus gives 64.
            int blockSize = (publicKey.getModulus().bitLength() + 7) / 8;
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            int written = 0;
            // Stops once the next block would not fit. Example: 100 input bytes with a 512-bit key
            // make 2 blocks of 128 bytes; the caller's out is 96 + 64 = 160 bytes.
            for (int offset = 0; offset < in.length && written + blockSize <= out.length; offset += blockSize) {
                // A short last block is encrypted as a smaller number, not padded.
                byte[] block = cipher.doFinal(in, offset, Math.min(blockSize, in.length - offset));
                // A result shorter than blockSize is right-aligned within its block.
                System.arraycopy(block, 0, out, written + blockSize - block.length, block.length);
                written += blockSize;
            }
            return written;
        } catch (Exception e) {
            return 0;
        }
    }
}
