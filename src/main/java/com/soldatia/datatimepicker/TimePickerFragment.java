/*
 * Hosts a material time picker dialog for one JavaScript request and reports the chosen time
 * through a bridge callback. onCreateView reads the bundle built by DateTimePickerModule and
 * configures the dialog held in tpd with labels, intervals, enabled fields, 12- or 24-hour mode
 * and optional bounds. It then shows the dialog under the same fragment manager and returns no
 * view. A set time arrives in onTimeSet and goes out as three two-digit strings, and a cancel
 * invokes the callback with no arguments; both paths dismiss this fragment and clear tpd, and
 * onResume re-attaches the dialog's listener after it is restored.
 */
package com.soldatia.datatimepicker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.soldatia.R;
import com.facebook.react.bridge.Callback;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import static com.soldatia.datatimepicker.DatePickerConstants.*;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    TimePickerDialog tpd;

    /**
     * Answers nothing in a fragment that the fragment manager recreated, e.g. after a rotation, as
     * a JS callback can't be saved.
     */
    private Callback callback = args -> {};

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dim from this fragment's own window, which stays empty because this method
        // returns null.
        Objects.requireNonNull(getDialog().getWindow()).clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Bundle args = getArguments();
        String title = args.getString(TITLE_KEY);
        String okText = args.getString(OK_TEXT_KEY);
        String cancelText = args.getString(CANCEL_TEXT_KEY);
        String minTime = args.getString(MIN_TIME_KEY);
        String maxTime = args.getString(MAX_TIME_KEY);
        int hour = args.getInt(HOUR_KEY);
        int minute = args.getInt(MINUTE_KEY);
        int second = args.getInt(SECOND_KEY);
        int minuteInterval = args.getInt(MINUTE_INTERVAL_KEY);
        int hourInterval = args.getInt(HOUR_INTERVAL_KEY);
        int secondInterval = args.getInt(SECOND_INTERVAL_KEY);
        boolean enableMinutes = args.getBoolean(ENABLE_MINUTE_KEY);
        boolean enableSeconds = args.getBoolean(ENABLE_SECONDS_KEY);
        boolean dismissOnPause = args.getBoolean(DISMISS_ON_PAUSE_KEY);
        boolean is24Hour = args.getBoolean(IS_24_HOUR_KEY);

        // Only the reinitialise path passes the bundle's second; a dialog already held by this
        // instance is reused instead of replaced.
        if (tpd == null) {
            tpd = TimePickerDialog.newInstance(
                    this,
                    hour,
                    minute,
                    is24Hour
            );
        } else {
            tpd.initialize(
                    this,
                    hour,
                    minute,
                    second,
                    is24Hour
            );
        }

        if(title != null) {
            tpd.setTitle(title);
        }
        tpd.setOkText(okText);
        tpd.setCancelText(cancelText);
        tpd.dismissOnPause(dismissOnPause);
        tpd.enableMinutes(enableMinutes);
        tpd.enableSeconds(enableSeconds);
        tpd.setAccentColor(getResources().getColor(R.color.colorAccent));
        // Each interval defaults to 1 in the module, and the three are applied together in hour,
        // minute, second order.
        tpd.setTimeInterval(hourInterval, minuteInterval, secondInterval);
        tpd.setVersion(TimePickerDialog.Version.VERSION_2);


        // minTime and maxTime use 24-hour "HH:mm:ss"; for example, "08:30:00" becomes Timepoint(8,
        // 30, 0). A value that fails to parse sets no bound.
        if(minTime != null) {
            Calendar start = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            try {
                start.setTime(dateFormat.parse(minTime));
                // Only the hour, minute and second of the parsed calendar are used, so its date
                // part has no effect on the bound.
                tpd.setMinTime(new Timepoint(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), start.get(Calendar.SECOND)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if(maxTime != null) {
            Calendar end = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            try {
                end.setTime(dateFormat.parse(maxTime));
                tpd.setMaxTime(new Timepoint(end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), end.get(Calendar.SECOND)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Cancel sends no arguments, unlike the three strings from onTimeSet.
        tpd.setOnCancelListener((DialogInterface dialogInterface) -> {
            dismiss();
            tpd = null;
            callback.invoke();
        });

        tpd.show(requireFragmentManager(), TIME_PICKER_DIALOG_TAG);

        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        tpd = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The dialog is found by tag rather than through the field, so a dialog restored by the
        // fragment manager reports to this fragment again.
        TimePickerDialog tpd = (TimePickerDialog) requireFragmentManager().findFragmentByTag(TIME_PICKER_DIALOG_TAG);
        if (tpd != null) {
            tpd.setOnTimeSetListener(this);
        }
    }

    @Override
    public void onTimeSet(TimePickerDialog view,  int hourOfDay, int minute,int second) {
        // Each field is zero-padded to two digits, so 7:05:09 is sent as "07", "05", "09".
        String h = hourOfDay < 10 ? "0"+hourOfDay : ""+hourOfDay;
        String m = minute < 10 ? "0"+minute : ""+minute;
        String s = second < 10 ? "0"+second : ""+second;
        callback.invoke(h, m, s);
        dismiss();
        tpd = null;
    }
}
