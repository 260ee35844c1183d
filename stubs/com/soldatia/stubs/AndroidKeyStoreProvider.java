/*
 * Serves KeyStore type AndroidKeyStore from a single in-memory JDK PKCS12 store held in a static
 * field, and install registers the provider at most once. Unlike a device's Android Keystore,
 * whose keys persist, the entries here last only as long as the JVM, and Spi hands every call to
 * that one store.
 */
package com.soldatia.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Stand-in for the device's Android Keystore, which Robolectric lacks; on the test class path only
 * (a device has the real one). It serves KeyStore type "AndroidKeyStore", backed by one in-memory
 * PKCS12 key store of the JDK that every getInstance shares, as the device's store is one.
 */
public final class AndroidKeyStoreProvider extends Provider {

    private static final KeyStoreSpi STORE = newStore();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStoreStandIn", "1.0", "In-memory stand-in for the Android Keystore");
        put("KeyStore.AndroidKeyStore", Spi.class.getName());
    }

    /** Adds the provider once, as a device has it. */
    public static void install() {
        if (Security.getProvider("AndroidKeyStoreStandIn") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    private static KeyStoreSpi newStore() {
        try {
            Provider jdk = KeyStore.getInstance("PKCS12").getProvider();
            KeyStoreSpi store = (KeyStoreSpi) jdk.getService("KeyStore", "PKCS12").newInstance(null);
            store.engineLoad(null, null);
            return store;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands every call on to the shared store. */
    public static final class Spi extends KeyStoreSpi {

        /**
         * This stub ignores both arguments, unlike Android's own store, which throws
         * IllegalArgumentException for a non-null stream or password.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // The store lives in memory: loading keeps what it holds, as the device's does.
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return STORE.engineContainsAlias(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) throws KeyStoreException {
            STORE.engineDeleteEntry(alias);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
            return STORE.engineGetKey(alias, password);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return STORE.engineGetCertificateChain(alias);
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return STORE.engineGetCertificate(alias);
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return STORE.engineGetCreationDate(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            STORE.engineSetKeyEntry(alias, key, password, chain);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            STORE.engineSetKeyEntry(alias, key, chain);
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            STORE.engineSetCertificateEntry(alias, cert);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return STORE.engineAliases();
        }

        @Override
        public int engineSize() {
            return STORE.engineSize();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return STORE.engineIsKeyEntry(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return STORE.engineIsCertificateEntry(alias);
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return STORE.engineGetCertificateAlias(cert);
        }

        /**
         * This stub writes the PKCS12 store to the stream, unlike Android's own store, which
         * throws UnsupportedOperationException for any store call.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
            STORE.engineStore(stream, password);
        }
    }
}
