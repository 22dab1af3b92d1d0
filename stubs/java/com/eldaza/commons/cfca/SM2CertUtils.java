/*
 * Stand-in for the maker's commons SM2 certificate helper, which can't be had here: hands on to
 * BouncyCastle, whose provider parses SM2 certificates (the JDK's can't).
 */
package com.eldaza.commons.cfca;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class SM2CertUtils {

    static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    /**
     * Its getSubjectDN().getName() is in encoded order, for example C=CN,O=..,OU=..,OU=..,CN=..
     */
    public static X509Certificate getX509CertFromCer(byte[] cer) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509", PROVIDER);
        return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(cer));
    }

    /**
     * The signer's DN of a Base64 PKCS#7 signature, most specific first with comma-space
     * separators, for example CN=.., OU=.., OU=.., O=.., C=..
     */
    public static String getDNFromSignData(byte[] base64Signature) throws Exception {
        CMSSignedData signedData = new CMSSignedData(Base64.decode(base64Signature));
        X509CertificateHolder cert = signerCert(signedData, signedData.getSignerInfos().iterator().next());
        return new X500Principal(cert.getSubject().getEncoded()).getName(X500Principal.RFC1779);
    }

    @SuppressWarnings("unchecked")
    static X509CertificateHolder signerCert(CMSSignedData signedData, SignerInformation signer) {
        return (X509CertificateHolder) signedData.getCertificates().getMatches(signer.getSID()).iterator().next();
    }
}
