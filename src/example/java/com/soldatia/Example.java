package com.soldatia;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.soldatia.cleaner.Cleaner;
import com.soldatia.datatimepicker.DateTimePickerModule;
import com.soldatia.datatimepicker.DateTimePickerPackage;
import com.soldatia.stubs.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.KeyGenerator;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of React Native's JS, which can't run here, under Robolectric. Not part of the
 * test run; the README gives its commands:
 * <ul>
 * <li>{@code pickers}: a FragmentActivity is React Native's current activity, the module is taken
 * from DateTimePickerPackage by its name, showTimePicker gets the options of -Doptions ("key=value"
 * pairs split by commas: whole numbers as ints, true/false as booleans, the rest as strings), the
 * shown dialog's button named by -Dbutton (ok or cancel) is pressed, and the callback's arguments
 * are printed.</li>
 * <li>{@code cleaner}: with the Android Keystore stand-in installed, writes what Cleaner wipes and
 * one more key, calls clearConnectData as the app does, and prints what is left.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    private static final String PREFERENCES = "com.epam.connect.android_preferences";
    private static final String[] DATABASES = {"connectDb", "crashReportDb", "benefitsDb", "bookingDb"};

    @Test
    public void pickers() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReactApplicationContext reactContext = new ReactApplicationContext(activity.getApplicationContext());
        reactContext.onHostResume(activity);
        DateTimePickerModule module = null;
        for (NativeModule candidate : new DateTimePickerPackage().createNativeModules(reactContext)) {
            if (candidate.getName().equals("DateTimePicker")) {
                module = (DateTimePickerModule) candidate;
            }
        }

        JavaOnlyMap options = parse(System.getProperty("options", ""));
        System.out.println("showTimePicker(" + options + ")");
        module.showTimePicker(options, args -> System.out.println("callback(" + describe(args) + ")"));
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        if (dialog == null) {
            dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
        }
        System.out.println("shown: " + dialog.getClass().getSimpleName());
        boolean ok = !"cancel".equals(System.getProperty("button", "ok"));
        System.out.println("pressed: " + (ok ? "OK" : "cancel"));
        dialog.getDialog().findViewById(ok ? com.wdullaer.materialdatetimepicker.R.id.mdtp_ok
                : com.wdullaer.materialdatetimepicker.R.id.mdtp_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cleaner() throws Exception {
        AndroidKeyStoreProvider.install();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("token", "secret").commit();
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        for (String alias : new String[] {"CryptoHelper", "OtherKey"}) {
            keyStore.setKeyEntry(alias, KeyGenerator.getInstance("AES").generateKey(), null, null);
        }
        for (String name : DATABASES) {
            context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null).close();
        }
        print(context, keyStore, "before");

        new Cleaner(context).clearConnectData();

        print(context, keyStore, "after clearConnectData");
    }

    private static void print(Context context, KeyStore keyStore, String when) throws Exception {
        System.out.println(when + ":");
        System.out.println("  preferences " + PREFERENCES + ": "
                + context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getAll());
        System.out.println("  keystore aliases: " + Collections.list(keyStore.aliases()));
        List<String> databases = new ArrayList<>(Arrays.asList(context.databaseList()));
        databases.removeIf(name -> name.endsWith("-journal"));
        System.out.println("  databases: " + databases);
    }

    private static JavaOnlyMap parse(String spec) {
        JavaOnlyMap options = new JavaOnlyMap();
        for (String pair : spec.split(",")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] keyValue = pair.split("=", 2);
            String value = keyValue[1].trim();
            if (value.matches("-?\\d+")) {
                options.putInt(keyValue[0].trim(), Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                options.putBoolean(keyValue[0].trim(), Boolean.parseBoolean(value));
            } else {
                options.putString(keyValue[0].trim(), value);
            }
        }
        return options;
    }

    private static String describe(Object[] args) {
        StringBuilder text = new StringBuilder();
        for (Object arg : args) {
            text.append(text.length() == 0 ? "" : ", ")
                    .append(arg instanceof String ? "\"" + arg + "\"" : String.valueOf(arg));
        }
        return text.toString();
    }
}
