/*
 * Gives React Native one method, showTimePicker, which opens either a time picker or a date picker
 * for a JavaScript options map and callback. It chooses the fragment by the mode option, puts
 * every option into one Bundle through createFragmentArguments and shows the fragment on the
 * current activity's support fragment manager. From then on the fragment owns the callback and
 * invokes it when the user sets a value or cancels. Both fragments receive the same full bundle,
 * and each reads only the keys it needs.
 */
package com.soldatia.datatimepicker;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Calendar;

import static com.soldatia.datatimepicker.DatePickerConstants.*;

public class DateTimePickerModule extends ReactContextBaseJavaModule {

    public DateTimePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void showTimePicker(ReadableMap options, Callback callback) {
        // With no mode key the time picker is used; only the exact string "time" selects it, and
        // any other mode opens the date picker.
        String mode = TIME;
        if (options.hasKey(MODE_KEY)) {
            mode = options.getString(MODE_KEY);
        }

        FragmentActivity activity = (FragmentActivity) getCurrentActivity();
        // With no current activity nothing is shown and the callback is never invoked.
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        if (mode.equals(TIME)) {
            TimePickerFragment timePickerFragment = new TimePickerFragment();
            // The callback and arguments are set before show, so the fragment has both when it
            // builds and hears from its dialog.
            timePickerFragment.setCallback(callback);
            timePickerFragment.setArguments(createFragmentArguments(options));
            timePickerFragment.show(fragmentManager, TIME_TAG);
        } else {
            DatePickerFragment datePickerFragment = new DatePickerFragment();
            datePickerFragment.setCallback(callback);
            datePickerFragment.setArguments(createFragmentArguments(options));
            datePickerFragment.show(fragmentManager, DATE_TAG);
        }
    }

    /**
     * Copies each known option into the bundle and fills a default for every missing key, so the
     * fragments can read all keys unconditionally. The defaults are null for the title and the
     * min/max bounds, OK, CANCEL and horizontal for labels and orientation, the current date and
     * time fields, 1 for the intervals, and false for most flags.
     */
    private Bundle createFragmentArguments(ReadableMap options) {
        Bundle bundle = new Bundle();
        Calendar calendar = Calendar.getInstance();
        bundle.putString(TITLE_KEY, options.hasKey(TITLE_KEY)? options.getString(TITLE_KEY): null);
        bundle.putString(OK_TEXT_KEY, options.hasKey(OK_TEXT_KEY)? options.getString(OK_TEXT_KEY): OK);
        bundle.putString(CANCEL_TEXT_KEY, options.hasKey(CANCEL_TEXT_KEY)? options.getString(CANCEL_TEXT_KEY): CANCEL);
        bundle.putString(SCROLL_ORIENTATION_KEY, options.hasKey(SCROLL_ORIENTATION_KEY)? options.getString(SCROLL_ORIENTATION_KEY): HORIZONTAL);
        bundle.putString(MIN_DATE_KEY, options.hasKey(MIN_DATE_KEY)? options.getString(MIN_DATE_KEY): null);
        bundle.putString(MAX_DATE_KEY, options.hasKey(MAX_DATE_KEY)? options.getString(MAX_DATE_KEY): null);
        bundle.putString(MIN_TIME_KEY, options.hasKey(MIN_TIME_KEY)? options.getString(MIN_TIME_KEY): null);
        bundle.putString(MAX_TIME_KEY, options.hasKey(MAX_TIME_KEY)? options.getString(MAX_TIME_KEY): null);
        // All defaults come from one Calendar snapshot, so year, month and day describe the same
        // moment; MONTH is zero-based.
        bundle.putInt(YEAR_KEY, options.hasKey(YEAR_KEY)? options.getInt(YEAR_KEY): calendar.get(Calendar.YEAR));
        bundle.putInt(MONTH_KEY, options.hasKey(MONTH_KEY)? options.getInt(MONTH_KEY): calendar.get(Calendar.MONTH));
        bundle.putInt(DAY_KEY, options.hasKey(DAY_KEY)? options.getInt(DAY_KEY): calendar.get(Calendar.DAY_OF_MONTH));
        bundle.putInt(HOUR_KEY, options.hasKey(HOUR_KEY)? options.getInt(HOUR_KEY): calendar.get(Calendar.HOUR_OF_DAY));
        bundle.putInt(MINUTE_KEY, options.hasKey(MINUTE_KEY)? options.getInt(MINUTE_KEY): calendar.get(Calendar.MINUTE));
        bundle.putInt(SECOND_KEY, options.hasKey(SECOND_KEY)? options.getInt(SECOND_KEY): calendar.get(Calendar.SECOND));
        bundle.putInt(HOUR_INTERVAL_KEY, options.hasKey(HOUR_INTERVAL_KEY)? options.getInt(HOUR_INTERVAL_KEY): 1);
        bundle.putInt(MINUTE_INTERVAL_KEY, options.hasKey(MINUTE_INTERVAL_KEY)? options.getInt(MINUTE_INTERVAL_KEY): 1);
        bundle.putInt(SECOND_INTERVAL_KEY, options.hasKey(SECOND_INTERVAL_KEY)? options.getInt(SECOND_INTERVAL_KEY): 1);
        // Unlike the other flags, enableMinutes defaults to true: a missing key gives true, and
        // only an explicit false turns minutes off.
        bundle.putBoolean(ENABLE_MINUTE_KEY, !options.hasKey(ENABLE_MINUTE_KEY)|| options.getBoolean(ENABLE_MINUTE_KEY));
        bundle.putBoolean(ENABLE_SECONDS_KEY, options.hasKey(ENABLE_SECONDS_KEY) && options.getBoolean(ENABLE_SECONDS_KEY));
        bundle.putBoolean(AUTO_DISMISS_KEY, options.hasKey(AUTO_DISMISS_KEY) && options.getBoolean(AUTO_DISMISS_KEY));
        bundle.putBoolean(SHOW_YEAR_PICKER_FIRST_KEY, options.hasKey(SHOW_YEAR_PICKER_FIRST_KEY) && options.getBoolean(SHOW_YEAR_PICKER_FIRST_KEY));
        bundle.putBoolean(DISMISS_ON_PAUSE_KEY, options.hasKey(DISMISS_ON_PAUSE_KEY)&& options.getBoolean(DISMISS_ON_PAUSE_KEY));
        bundle.putBoolean(IS_24_HOUR_KEY, options.hasKey(IS_24_HOUR_KEY) && options.getBoolean(IS_24_HOUR_KEY));
        return bundle;
    }

    @NonNull
    @Override
    public String getName() {
        // This is the name JavaScript uses to reach the module through NativeModules.
        return MODULE_NAME;
    }
}
