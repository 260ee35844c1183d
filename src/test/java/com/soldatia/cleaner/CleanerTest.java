/*
 * Runs Cleaner.clearConnectData against the Robolectric application context with the in-memory key
 * store installed. It first writes a preference, two key store entries and four databases, then
 * checks that the preferences file is empty, that only the CryptoHelper key is gone and that only
 * the databases Cleaner names were deleted.
 */
package com.soldatia.cleaner;

import android.content.Context;

import com.soldatia.stubs.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CleanerTest {

    @Test
    public void clearConnectDataWipesPreferencesKeyAndDatabases() throws Exception {
        // KeyStore.getInstance("AndroidKeyStore") below throws KeyStoreException unless a provider
        // of that type is registered first.
        AndroidKeyStoreProvider.install();
        Context context = RuntimeEnvironment.getApplication();
        String preferences = "com.epam.connect.android_preferences";
        // commit writes synchronously, so the value is stored before Cleaner runs.
        context.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit().putString("token", "t").commit();
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // A KeyStore throws KeyStoreException on use until it is loaded; null means starting
        // empty.
        keyStore.load(null);
        keyStore.setKeyEntry("CryptoHelper", KeyGenerator.getInstance("AES").generateKey(), null, null);
        keyStore.setKeyEntry("OtherKey", KeyGenerator.getInstance("AES").generateKey(), null, null);
        // bookingDb is never created: deleting it is no error.
        for (String name : new String[] {"connectDb", "crashReportDb", "benefitsDb", "keptDb"}) {
            // Only the database file has to exist, so each one is closed at once.
            context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null).close();
        }

        new Cleaner(context).clearConnectData();

        assertTrue(context.getSharedPreferences(preferences, Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(keyStore.containsAlias("CryptoHelper"));
        // OtherKey survives, which shows that Cleaner deletes by alias and not the whole store.
        assertTrue(keyStore.containsAlias("OtherKey"));
        // keptDb, which Cleaner does not name, must be the only database left.
        assertEquals(Arrays.asList("keptDb"), Arrays.asList(context.databaseList()));
    }
}
