/*
 * Wipes this app's locally stored data in one call by clearing one shared-preferences file,
 * deleting one entry from the Android keystore and deleting four databases, in that order. The
 * context is held only through a soft reference, so if it has been collected the preferences and
 * database steps do nothing, while the keystore step, which needs no context, still runs.
 */
package com.soldatia.cleaner;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class Cleaner {

    private static final String CLEANER_TAG = "Cleaner";

    private SoftReference<Context> context;
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String ANDROID_PREFERENCES_PATH = "com.epam.connect.android_preferences";
    private static final String KEY_ALIAS = "CryptoHelper";

    public Cleaner(Context context) { this.context = new SoftReference<>(context); }

    public void clearConnectData() {
        clearSharedPreferences();
        clearKeyStorage();
        clearDatabase();
    }

    private void clearSharedPreferences() {
        Log.d(CLEANER_TAG, "clearSharedPreferences");
        Context context = this.context.get();
        if (context != null) {
            // commit writes synchronously, so the preferences are already empty when the keystore
            // step starts.
            context.getSharedPreferences(ANDROID_PREFERENCES_PATH, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    private void clearKeyStorage() {
        Log.d(CLEANER_TAG, "clearKeyStorage");
        try {
            KeyStore androidKeyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            try {
                // An AndroidKeyStore must be loaded before it can be queried; it takes a null
                // parameter because it has no file or password.
                androidKeyStore.load(null);
            } catch (IOException e) {
                Log.e(CLEANER_TAG, "clearKeyStorage exception: " + e);
            }

            // Deleting only when the alias exists means a call made when no key was ever created
            // does nothing.
            if (androidKeyStore.containsAlias(KEY_ALIAS)) {
                androidKeyStore.deleteEntry(KEY_ALIAS);
            }
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException ex) {
            // Failures are logged, not thrown, so clearDatabase still runs after a keystore error.
            Log.e(CLEANER_TAG, "clearKeyStorage exception: " + ex);
        }
    }

    private void clearDatabase() {
        Log.d(CLEANER_TAG, "clearDatabase");
        Context context = this.context.get();
        if (context != null) {
            context.deleteDatabase("connectDb");
            context.deleteDatabase("crashReportDb");
            context.deleteDatabase("benefitsDb");
            context.deleteDatabase("bookingDb");
        }
    }
}
