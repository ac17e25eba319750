/*
 * Loads one X.509 CA certificate from the app's assets into an in-memory key store once per
 * process, then builds TLS socket factories whose trust managers validate servers against that key
 * store alone. If loading fails, the key store stays null and every later call to
 * getSSLSocketFactory throws.
 */
package com.melvabex.tracker.ext.ad;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * CA认证证书的单例
 *
 */
public class CAKeyStoreSingleton {
    private static final String LBE_BACKEND_CA_CERT_FILE = "ca.crt.der";
    /**
     * Holds only the asset certificate under alias "ca"; null if reading or parsing failed.
     */
    private KeyStore keyStore;
    private static CAKeyStoreSingleton _instance;

    private CAKeyStoreSingleton(Context context) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");   //可用的证书类型可查看官方的文档
            InputStream caInput = new BufferedInputStream(context.getAssets().open(LBE_BACKEND_CA_CERT_FILE)); //定位存储的CA位置，assets文件夹里面让证书后缀为.crt或者.der
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty store; setCertificateEntry throws on a
            // store that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
        } catch (Exception e) {
            e.printStackTrace();
            keyStore = null;
        }
    }

    public static CAKeyStoreSingleton getInstance(Context context) {
        if (_instance == null)
            _instance = new CAKeyStoreSingleton(context.getApplicationContext());
        return _instance;
    }

    private KeyStore getKeyStore() {
        return keyStore;
    }

    public SSLSocketFactory getSSLSocketFactory()
            throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        if (keyStore == null) {
            throw new RuntimeException("No KeyStore");
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                .getDefaultAlgorithm());
        // Trust decisions come from this key store, so only chains ending at the asset CA are
        // accepted.
        tmf.init(getKeyStore());

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }

}
