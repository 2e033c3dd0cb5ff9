/*
 * Builds an Apache HttpClient SSLSocketFactory whose trust store holds exactly one certificate,
 * copied under the given alias from a KeyStore the caller supplies. TLS connections made through
 * it validate the server chain against that certificate alone.
 */
package com.hikvision.master.asynchttp;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;

/**
 * HTTPS套接字工厂：只信任证书库中指定别名的平台服务器证书
 */
public class SecureSocketFactory extends SSLSocketFactory {

    public SecureSocketFactory(KeyStore store, String alias) throws GeneralSecurityException, java.io.IOException {
        // The certificate is looked up before super runs, so a missing alias fails the constructor
        // itself rather than a later connection.
        super(trustStoreOf(store, alias));
    }

    private static KeyStore trustStoreOf(KeyStore store, String alias)
            throws GeneralSecurityException, java.io.IOException {
        Certificate cert = store.getCertificate(alias);
        if (cert == null) {
            // Throws instead of building a trust store with no entries.
            throw new KeyStoreException("no certificate for alias " + alias);
        }
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initialises an empty in-memory store. A KeyStore must be loaded before
        // setCertificateEntry can be called.
        trustStore.load(null, null);
        trustStore.setCertificateEntry(alias, cert);
        return trustStore;
    }
}
