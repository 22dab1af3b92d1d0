/*
 * Stand-in for the maker's commons SM4 helper, which can't be had here: SM4 in ECB mode with
 * PKCS#7 padding, handed on to BouncyCastle. The key is the 16 characters of secretKey (hex-decoded
 * when hexString is set); plain text is UTF-8 and cipher text travels as Base64 text. ECB takes no
 * IV, so iv is not used.
 */
package com.eldaza.commons.security.cipher.sm;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class SM4Utils {

    private final byte[] key;

    public SM4Utils(String secretKey, String iv, boolean hexString) {
        this.key = hexString ? Hex.decode(secretKey) : secretKey.getBytes(StandardCharsets.UTF_8);
    }

    public String encryptData_ECB(String plainText) {
        return Base64.toBase64String(process(true, plainText.getBytes(StandardCharsets.UTF_8)));
    }

    public String decryptData_ECB(String cipherText) {
        return new String(process(false, Base64.decode(cipherText)), StandardCharsets.UTF_8);
    }

    private byte[] process(boolean encrypt, byte[] in) {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        cipher.init(encrypt, new KeyParameter(key));
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int len = cipher.processBytes(in, 0, in.length, out, 0);
        try {
            len += cipher.doFinal(out, len);
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException("SM4 decrypt failed", e);
        }
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        return result;
    }
}
