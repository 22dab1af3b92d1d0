/*
 * Serves a freshly generated self-signed EC certificate for localhost from a local HTTPS server
 * and posts to it through HttpClientUtil three times. The first post is untrusted, the second is
 * trusted through the JVM trust store properties, and the third goes by IP address so the host
 * name no longer matches. The finally block clears those properties and stops the server, so later
 * tests see the default trust.
 */
package com.eldaza.sap.sdk.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.eldaza.sap.sdk.config.EntAppConfig;
import com.eldaza.sap.sdk.exception.SdkException;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The gateway's TLS certificate and host name are checked, whatever ssltype and hostnameverifier say.
 */
class HttpClientUtilTest {

    @TempDir
    Path dir;

    @Test
    void serverCertificateAndHostNameAreChecked() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair pair = generator.generateKeyPair();
        // The key pair both signs the certificate and goes into it, and issuer and subject are the
        // same name, so the certificate is self-signed.
        X500Name name = new X500Name("CN=localhost");
        long now = System.currentTimeMillis();
        // Valid from a minute ago for an hour, so a small clock difference can't make it not yet
        // valid; its only subject alternative name is the DNS name localhost.
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(now - 60000), new Date(now + 3600000), name, pair.getPublic())
                .addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")))
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty store, which then holds the server's key and its
        // one-certificate chain.
        keys.load(null, null);
        keys.setKeyEntry("gateway", pair.getPrivate(), "pwd".toCharArray(), new Certificate[] {cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "pwd".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source make the context use the defaults; the
        // server needs only its key.
        context.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            // The declared length 2 equals the bytes written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        URI byName = URI.create("https://localhost:" + server.getAddress().getPort() + "/");
        URI byAddress = URI.create("https://127.0.0.1:" + server.getAddress().getPort() + "/");
        EntAppConfig config = new EntAppConfig();
        try {
            // a certificate that the JVM doesn't trust
            config.setSslType("TLS");
            // Even with ssltype TLS the post fails, with SdkException error code 100009.
            assertEquals("100009", assertThrows(SdkException.class, () -> HttpClientUtil.post(byName, "{}", config)).getErrorCode());

            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            // A certificate entry is enough to trust the certificate; no private key goes in.
            trusted.setCertificateEntry("gateway", cert);
            Path file = dir.resolve("trusted.p12");
            try (OutputStream out = Files.newOutputStream(file)) {
                trusted.store(out, "pwd".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", "pwd");
            // With these standard properties set, the post by name now returns the body ok.
            assertEquals("ok", HttpClientUtil.post(byName, "{}", config));

            // a trusted certificate, issued to another host name
            config.setSslType("Default");
            // Neither ssltype Default nor hostnameverifier false lets the post by IP address
            // through.
            config.setHostnameVerifier("false");
            assertThrows(SdkException.class, () -> HttpClientUtil.post(byAddress, "{}", config));
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            server.stop(0);
        }
    }
}
