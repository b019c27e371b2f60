/*
 * A DateTimePickerDialog is set up through chained setters and then shown. show rebuilds both
 * pickers from the current settings each time and first dismisses any dialog it showed before.
 * Only OK reports. The listener gets the chosen date and time, with seconds zero and the minute
 * rounded down to the interval. Cancel just closes the dialog.
 */
package picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time picker of the timesheet screens: one dialog with a date picker and a time picker
 * between a minimum and a maximum date; OK hands the chosen moment to the listener.
 */
public class DateTimePicker {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(Date date);
    }

    public static class DateTimePickerDialog {

        private final Activity activity;
        /**
         * With neither withDate nor withTime set, both pickers are shown, the same as with both
         * set.
         */
        private boolean withDate = false;
        private boolean withTime = false;
        private Date minDate = null;
        private Date maxDate = null;
        private Date initialDate = null;
        private int minuteInterval = 1;
        private String title = null;
        private boolean twelveHourFormat = false;
        private OnDateTimeSetListener listener = null;
        private AlertDialog dialog = null;

        public DateTimePickerDialog(Activity activity) {
            this.activity = activity;
        }

        public DateTimePickerDialog withDate() {
            withDate = true;
            return this;
        }

        public DateTimePickerDialog withTime() {
            withTime = true;
            return this;
        }

        public DateTimePickerDialog setMinDate(Date date) {
            minDate = date;
            return this;
        }

        public DateTimePickerDialog setMaxDate(Date date) {
            maxDate = date;
            return this;
        }

        public DateTimePickerDialog setMinuteInterval(int minutes) {
            // Values below 1 become 1, because the OK handler divides by the interval.
            minuteInterval = Math.max(1, minutes);
            return this;
        }

        public DateTimePickerDialog setTitle(String title) {
            this.title = title;
            return this;
        }

        public DateTimePickerDialog setOnDateTimeSetListener(OnDateTimeSetListener listener) {
            this.listener = listener;
            return this;
        }

        public DateTimePickerDialog setTwelveHourFormat(boolean twelveHourFormat) {
            this.twelveHourFormat = twelveHourFormat;
            return this;
        }

        public DateTimePickerDialog setInitialDate(Date date) {
            initialDate = date;
            return this;
        }

        public DateTimePickerDialog show() {
            // Keeps at most one dialog from this builder on screen.
            dismiss();
            // Without an initial date, the pickers start at the current date and time.
            final Calendar calendar = Calendar.getInstance();
            if (initialDate != null) {
                calendar.setTime(initialDate);
            }
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            final DatePicker datePicker = new DatePicker(activity);
            // minDate and maxDate bound only the day that can be chosen, not the time.
            if (minDate != null) {
                datePicker.setMinDate(minDate.getTime());
            }
            if (maxDate != null) {
                datePicker.setMaxDate(maxDate.getTime());
            }
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            final TimePicker timePicker = new TimePicker(activity);
            // Uses the 24-hour view unless twelve-hour format was asked for.
            timePicker.setIs24HourView(!twelveHourFormat);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            // withDate alone shows only the date picker, withTime alone only the time picker, and
            // both or neither show both.
            if (withDate || !withTime) {
                layout.addView(datePicker);
            }
            if (withTime || !withDate) {
                layout.addView(timePicker);
            }
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            Calendar picked = Calendar.getInstance();
                            // clear() zeroes the seconds and milliseconds, which the set call
                            // below does not touch.
                            picked.clear();
                            // Rounds down: with an interval of 15, minute 44 becomes 44 / 15 * 15
                            // = 30.
                            int minute = timePicker.getCurrentMinute() / minuteInterval * minuteInterval;
                            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getCurrentHour(), minute);
                            if (listener != null) {
                                listener.onDateTimeSet(picked.getTime());
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return this;
        }

        public void dismiss() {
            // Safe to call before show or after the dialog has already closed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
