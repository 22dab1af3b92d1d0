/*
 * Stand-in for the USB key device, which can't be had here: it plays the key with a PKCS#12 key
 * file named by the system property usbkey.file, its password in usbkey.password. The driver
 * stand-in stubs/usbkey/usbkey.c hands IUsbKey's natives on to it.
 */
package stubs.usbkey;

import com.eldaza.commons.cfca.SignVerUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class UsbKeyDevice {

    /** GetCertData: the key's certificate, DER-encoded */
    public static byte[] getCertData() throws Exception {
        return certificate().getEncoded();
    }

    /** GetCertDN: the certificate's subject DN followed by ";" */
    public static byte[] getCertDN() throws Exception {
        return (subject() + ";").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * P7SignRes: the Base64 PKCS#7 signature over data that SignVerUtils.signature makes, with the
     * key whose DN is dn
     */
    public static byte[] p7SignRes(byte[] data, byte[] dn, int signdata, int arithmetic) throws Exception {
        if (!subject().equals(new String(dn, StandardCharsets.UTF_8))) {
            throw new IllegalArgumentException("no certificate with DN " + new String(dn, StandardCharsets.UTF_8));
        }
        return SignVerUtils.signature(keyFile(), System.getProperty("usbkey.password"), data, null);
    }

    private static String subject() throws Exception {
        return certificate().getSubjectX500Principal().getName();
    }

    private static X509Certificate certificate() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
        store.load(new ByteArrayInputStream(keyFile()), System.getProperty("usbkey.password").toCharArray());
        return (X509Certificate) store.getCertificate(store.aliases().nextElement());
    }

    private static byte[] keyFile() throws Exception {
        return Files.readAllBytes(Paths.get(System.getProperty("usbkey.file")));
    }
}
