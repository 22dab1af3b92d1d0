/*
 * Exercises OpenApiSecurityService directly, with no gateway.
 */
package com.eldaza.sap.sdk.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class OpenApiSecurityServiceTest {

    private final OpenApiSecurityService security = new OpenApiSecurityService();

    /**
     * Splitting abc into data ab and appkey c shows that signature hashes the data with the appkey
     * appended.
     */
    @Test
    void signatureIsSm3HexOfDataPlusAppkey() {
        // SM3("abc") from the SM3 standard's first example
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                security.signature("ab", "c"));
    }

    @Test
    void encryptedBodyDecryptsUnderTheSameAppkey() {
        String appkey = "0123456789abcdef0123456789abcdef";
        String body = "{\"name\":\"张三\",\"amount\":12.5}";
        String encrypted = security.encrypt(body, appkey);
        // encrypt must change the text, and decrypt under the same appkey must restore it,
        // non-ASCII characters included.
        assertNotEquals(body, encrypted);
        assertEquals(body, security.decrypt(encrypted, appkey));
    }

    @Test
    void shortAppkeyIsLeftPaddedWithZerosTo32() {
        String encrypted = security.encrypt("{\"a\":1}", "abc");
        // The 3-character appkey is padded on the left with zeros to 32 characters, so decrypting
        // with the padded form works.
        assertEquals("{\"a\":1}", security.decrypt(encrypted, "00000000000000000000000000000abc"));
    }
}
