/*
 * Stand-in for the maker's commons CFCA signing helper, which can't be had here: detached PKCS#7
 * (CMS) signatures with SM3withSM2, handed on to BouncyCastle. A PKCS#12 file stands in for the
 * CFCA key file.
 */
package com.eldaza.commons.cfca;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;

import cfca.sadk.lib.crypto.Session;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Base64;

public class SignVerUtils {

    /**
     * @return the Base64 text, as bytes, of a detached signature over data, made with the first key
     *         in keyFile and carrying its certificate
     */
    public static byte[] signature(byte[] keyFile, String password, byte[] data, Session session) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12", SM2CertUtils.PROVIDER);
        store.load(new ByteArrayInputStream(keyFile), password.toCharArray());
        String alias = store.aliases().nextElement();
        PrivateKey key = (PrivateKey) store.getKey(alias, password.toCharArray());
        X509Certificate cert = (X509Certificate) store.getCertificate(alias);

        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(SM2CertUtils.PROVIDER).build())
                .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(SM2CertUtils.PROVIDER).build(key), cert));
        generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
        CMSSignedData signedData = generator.generate(new CMSProcessableByteArray(data), false);
        return Base64.encode(signedData.getEncoded());
    }

    /**
     * @return whether every signer's signature, checked with the certificate it carries, is valid
     *         over source
     */
    public static boolean verify(byte[] source, byte[] base64Signature, Session session) throws Exception {
        CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(source), Base64.decode(base64Signature));
        for (SignerInformation signer : signedData.getSignerInfos()) {
            try {
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(SM2CertUtils.PROVIDER)
                        .build(SM2CertUtils.signerCert(signedData, signer)))) {
                    return false;
                }
            } catch (CMSSignerDigestMismatchException e) {
                return false;
            }
        }
        return !signedData.getSignerInfos().getSigners().isEmpty();
    }
}
