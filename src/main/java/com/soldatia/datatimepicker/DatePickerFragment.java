/*
 * Hosts a material date picker dialog for one request from JavaScript and reports the choice
 * through a bridge callback. onCreateView reads the argument bundle built by DateTimePickerModule,
 * configures the dialog held in dpd, shows it under the same fragment manager and returns no view
 * of its own. The dialog answers through onDateSet with day, one-based month and year, or through
 * its cancel listener with no arguments; both paths dismiss this fragment and clear dpd. onResume
 * re-attaches this fragment as the listener of the dialog found by its tag.
 */
package com.soldatia.datatimepicker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.soldatia.R;
import com.facebook.react.bridge.Callback;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import static com.soldatia.datatimepicker.DatePickerConstants.*;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    DatePickerDialog dpd;

    /**
     * Answers nothing in a fragment that the fragment manager recreated, e.g. after a rotation, as
     * a JS callback can't be saved.
     */
    private Callback callback = args -> {};

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dim from this fragment's own window, which stays empty because this method
        // returns null; the visible picker is the separate dialog shown below.
        Objects.requireNonNull(getDialog().getWindow()).clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Bundle args = getArguments();
        String title = args.getString(TITLE_KEY);
        String okText = args.getString(OK_TEXT_KEY);
        String cancelText = args.getString(CANCEL_TEXT_KEY);
        String scrollOrientation = args.getString(SCROLL_ORIENTATION_KEY);
        String minDate = args.getString(MIN_DATE_KEY);
        String maxDate = args.getString(MAX_DATE_KEY);
        int year = args.getInt(YEAR_KEY);
        int month = args.getInt(MONTH_KEY);
        int day = args.getInt(DAY_KEY);
        boolean dismissOnPause =args.getBoolean(DISMISS_ON_PAUSE_KEY);
        boolean autoDismiss = args.getBoolean(AUTO_DISMISS_KEY);
        boolean showYearPickerFirst = args.getBoolean(SHOW_YEAR_PICKER_FIRST_KEY);

        // If this instance still holds a dialog from an earlier onCreateView, that dialog is
        // reinitialised instead of replaced; onDestroy clears the field so the next instance
        // builds a fresh one.
        if (dpd == null) {
            dpd = DatePickerDialog.newInstance(
                    this,
                    year,
                    month,
                    day
            );
        } else {
            dpd.initialize(
                    this,
                    year,
                    month,
                    day
            );
        }

        if(title != null) {
            dpd.setTitle(title);
        }
        // The module always fills these in, falling back to OK and CANCEL.
        dpd.setOkText(okText);
        dpd.setCancelText(cancelText);
        dpd.dismissOnPause(dismissOnPause);
        dpd.autoDismiss(autoDismiss);
        dpd.setAccentColor(getResources().getColor(R.color.colorAccent));
        dpd.showYearPickerFirst(showYearPickerFirst);
        dpd.setVersion(DatePickerDialog.Version.VERSION_2);

        if(minDate != null) {
            Calendar start = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            try {
                // If minDate doesn't parse, start keeps the current time and still becomes the
                // minimum date; the same holds for maxDate below.
                start.setTime(dateFormat.parse(minDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dpd.setMinDate(start);
        }

        if(maxDate != null) {
            Calendar end = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            try {
                end.setTime(dateFormat.parse(maxDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dpd.setMaxDate(end);
        }

        // Any value other than "horizontal" or "vertical" leaves the dialog's own default
        // orientation.
        if(scrollOrientation.equals(HORIZONTAL)) {
            dpd.setScrollOrientation(DatePickerDialog.ScrollOrientation.HORIZONTAL);
        } else if(scrollOrientation.equals(VERTICAL)) {
            dpd.setScrollOrientation(DatePickerDialog.ScrollOrientation.VERTICAL);
        }

        dpd.setOnCancelListener((DialogInterface dialogInterface) -> {
            dismiss();
            dpd = null;
            // A call with no arguments marks a cancel, as against the three values that onDateSet
            // sends.
            callback.invoke();
        });

        dpd.show(requireFragmentManager(), DATE_PICKER_DIALOG_TAG);
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dpd = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The dialog is found by tag rather than through the field, so a dialog restored by the
        // fragment manager reports to this fragment again.
        DatePickerDialog dpd = (DatePickerDialog) requireFragmentManager().findFragmentByTag(DATE_PICKER_DIALOG_TAG);
        if (dpd != null) {
            dpd.setOnDateSetListener(this);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The dialog's month is zero-based like Calendar.MONTH, so adding one sends, for example,
        // monthOfYear 2 as month 3.
        callback.invoke(dayOfMonth, monthOfYear + 1, year);
        dismiss();
        dpd = null;
    }
}
