/*
 * Drives DateTimePickerModule the way the JavaScript side would, under Robolectric. Before each
 * test, startHost makes a FragmentActivity the React context's current activity. show takes the
 * module from the package, calls showTimePicker with the options, idles the main looper and looks
 * the dialog up by its tag. press clicks a dialog button and idles again, so every callback
 * invocation has landed in calls before the asserts run.
 */
package com.soldatia.datatimepicker;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.wdullaer.materialdatetimepicker.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerPackageTest {

    /**
     * Holds the arguments of each callback invocation in order; an empty list means the module
     * never answered.
     */
    private final List<Object[]> calls = new ArrayList<>();
    private FragmentActivity activity;
    /**
     * Kept so that answersAfterRotationDoNotCrash can destroy and rebuild the activity.
     */
    private ActivityController<FragmentActivity> controller;
    private ReactApplicationContext reactContext;

    @Before
    public void startHost() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        reactContext = new ReactApplicationContext(activity.getApplicationContext());
        // This sets the current activity the module shows on;
        // withoutCurrentActivityNothingIsShownAndNoAnswer relies on leaving it out.
        reactContext.onHostResume(activity);
    }

    private DialogFragment show(String tag, Object... keysAndValues) {
        // The package returns a single module, so get(0) is the picker. Every show call therefore
        // works on a new module instance.
        DateTimePickerModule module = (DateTimePickerModule) new DateTimePickerPackage().createNativeModules(reactContext).get(0);
        assertEquals("DateTimePicker", module.getName());
        module.showTimePicker(JavaOnlyMap.of(keysAndValues), args -> calls.add(args));
        // Fragment transactions run on the main looper, so without idling, the tag lookup would
        // find no dialog yet.
        shadowOf(Looper.getMainLooper()).idle();
        // The result is null when no dialog was shown.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void press(DialogFragment dialog, int button) {
        dialog.getDialog().findViewById(button).performClick();
        // The idle lets the dismissal and the callback run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void datePickerAnswersDayMonthAndYear() {
        DatePickerDialog dialog = (DatePickerDialog) show("Datepickerdialog", "mode", "date", "year", 2024, "month", 2, "day", 15);
        assertEquals(15, dialog.getSelectedDay().getDay());
        press(dialog, R.id.mdtp_ok);
        // The answer is day, month, year, and its month is one more than the options month: 2 in,
        // 3 out.
        assertArrayEquals(new Object[] {15, 3, 2024}, calls.get(0));
        // After OK, the dialog fragment is removed.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog"));
    }

    @Test
    public void timePickerAnswersZeroPaddedStrings() {
        TimePickerDialog dialog = (TimePickerDialog) show("Timepickerdialog", "mode", "time", "hour", 9, "minute", 5);
        press(dialog, R.id.mdtp_ok);
        // The time answer is three zero-padded strings (hour, minute, second), and the second is
        // "00" even though no seconds were given.
        assertArrayEquals(new Object[] {"09", "05", "00"}, calls.get(0));
    }

    @Test
    public void cancelAnswersWithNoArgumentsAndNoModeOpensTheTimePicker() {
        press(show("Datepickerdialog", "mode", "date"), R.id.mdtp_cancel);
        // With no mode option, the time picker opens.
        DialogFragment timeDialog = show("Timepickerdialog");
        assertTrue(timeDialog instanceof TimePickerDialog);
        press(timeDialog, R.id.mdtp_cancel);
        assertEquals(2, calls.size());
        // Cancel still calls back, but with an empty argument array.
        assertEquals(0, calls.get(0).length);
        assertEquals(0, calls.get(1).length);
    }

    @Test
    public void withoutCurrentActivityNothingIsShownAndNoAnswer() {
        // This fresh context never got onHostResume, so it has no current activity: nothing is
        // shown and the callback is never called.
        reactContext = new ReactApplicationContext(activity.getApplicationContext());
        assertNull(show("Datepickerdialog", "mode", "date"));
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void dateAndTimeBoundsReachTheDialogs() {
        DatePickerDialog date = (DatePickerDialog) show("Datepickerdialog", "mode", "date",
                "minDate", "01-03-2024", "maxDate", "31-03-2024");
        // Date bounds are day-month-year strings: "01-03-2024" gives day 1 of March.
        assertEquals(1, date.getMinDate().get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, date.getMinDate().get(Calendar.MONTH));
        assertEquals(31, date.getMaxDate().get(Calendar.DAY_OF_MONTH));
        assertEquals(2024, date.getMaxDate().get(Calendar.YEAR));

        // With seconds enabled, the bounds are hour:minute:second and both ends count as in range.
        // 08:30:14 falls outside and 08:30:15 inside; 17:45:00 falls inside and 17:45:01 outside.
        TimePickerDialog time = (TimePickerDialog) show("Timepickerdialog", "enableSeconds", true,
                "minTime", "08:30:15", "maxTime", "17:45:00");
        assertTrue(time.isOutOfRange(new Timepoint(8, 30, 14)));
        assertFalse(time.isOutOfRange(new Timepoint(8, 30, 15)));
        assertFalse(time.isOutOfRange(new Timepoint(17, 45, 0)));
        assertTrue(time.isOutOfRange(new Timepoint(17, 45, 1)));
    }

    @Test
    public void answersAfterRotationDoNotCrash() {
        for (int button : new int[] {R.id.mdtp_ok, R.id.mdtp_cancel}) {
            show("Datepickerdialog", "mode", "date");
            show("Timepickerdialog", "mode", "time");
            // recreate destroys and rebuilds the activity; the fragment manager restores both
            // dialogs under their tags.
            activity = controller.recreate().get();
            // The rebuilt activity becomes the current one, as React Native does after a rotation.
            reactContext.onHostResume(activity);
            press((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog"), button);
            press((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Timepickerdialog"), button);
        }
        // Restored dialogs answer no callback for OK or cancel, and pressing them throws nothing.
        assertTrue(calls.isEmpty());
    }
}
