/*
 * Stand-in for the maker's commons SM3 digest, which can't be had here: hands on to BouncyCastle.
 */
package com.eldaza.commons.security.cipher.sm;

public class SM3Digest {

    private final org.bouncycastle.crypto.digests.SM3Digest digest = new org.bouncycastle.crypto.digests.SM3Digest();

    public void update(byte[] in, int inOff, int len) {
        digest.update(in, inOff, len);
    }

    public int doFinal(byte[] out, int outOff) {
        return digest.doFinal(out, outOff);
    }
}
