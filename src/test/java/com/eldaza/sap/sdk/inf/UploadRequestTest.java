/*
 * Pins the order that signResource uses, and shows that unset optional fields add nothing while
 * sign and file never enter the string.
 */
package com.eldaza.sap.sdk.inf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UploadRequestTest {

    @Test
    void signResourceIsAlphabeticalWithBankdnAndSdkversionLastAndBlankOptionals() {
        UploadRequest request = new UploadRequest();
        request.setAppid("A");
        request.setFileabstract("B");
        request.setFilename("C");
        request.setOpenid("D");
        request.setSendtime("E");
        request.setTermianatype("F");
        request.setToken("G");
        request.setTraceno("H");
        request.setSdkversion("5.10.0");
        request.setSign("not signed");
        request.setFile(new byte[] {1});
        // With the optionals unset, the eight letters run on and sdkversion closes the string.
        assertEquals("ABCDEFGH5.10.0", request.signResource());
        request.setFileid("i");
        request.setGroup("g");
        request.setOffset("0");
        request.setBankdn("cn=x");
        // Each optional lands in its slot: i after B, g after C, 0 before D, and cn=x before the
        // version.
        assertEquals("ABiCg0DEFGHcn=x5.10.0", request.signResource());
    }
}
