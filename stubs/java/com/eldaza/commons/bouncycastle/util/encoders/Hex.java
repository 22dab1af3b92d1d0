/*
 * Stand-in for the maker's commons Hex encoder, which can't be had here: hands on to BouncyCastle.
 */
package com.eldaza.commons.bouncycastle.util.encoders;

public class Hex {

    public static byte[] encode(byte[] data) {
        return org.bouncycastle.util.encoders.Hex.encode(data);
    }
}
