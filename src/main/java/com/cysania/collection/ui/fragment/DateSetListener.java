/*
 * Applies the date picked in the dialog to the question being edited. It checks the date against
 * the question's range, writes the formatted result into the edit text and the question list, then
 * runs the fragment's answer handling for that row.
 */
package com.cysania.collection.ui.fragment;

import android.app.DatePickerDialog;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    // Set on the first callback so that later callbacks are ignored.
    boolean dispatched;
    final DateFieldClickListener listener;

    DateSetListener(DateFieldClickListener listener) {
        this.listener = listener;
        this.dispatched = false;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        if (!this.dispatched) {
            try {
                // The flag is set before any work. It is cleared again if the work below throws,
                // so a later callback can retry.
                this.dispatched = true;
                Calendar calendar = Calendar.getInstance();
                // Calendar.set with year, month and day leaves the current time of day in place,
                // so the milliseconds include it.
                calendar.set(year, monthOfYear, dayOfMonth);
                long time = calendar.getTimeInMillis();
                CustomMainFragment customMainFragment = listener.fragment;
                // Min and max are multiplied by 1000 to compare against the millisecond time; only
                // a non-null result from validateRange changes the field.
                String result = customMainFragment.validateRange(time, (long) (listener.item.getMinValue() * 1000.0f), (long) (listener.item.getMaxValue() * 1000.0f), listener.item.getInputMask());
                if (result != null) {
                    listener.text.setText(result);

                    // editingIndex takes precedence unless it is -1, in which case the current
                    // question is updated.
                    int questionNum = listener.fragment.editingIndex != -1 ? listener.fragment.editingIndex : listener.fragment.currentIndex;

                    listener.fragment.questionList.get(questionNum).setLinkedObject(result);

                    // The row view is found by a tag built from 1 and the question index, and is
                    // passed to handleAnswerClick together with that index.
                    String textView2Tag = listener.fragment.buildTag(1, questionNum);
                    View view = listener.fragment.findRowView(questionNum, textView2Tag);
                    listener.fragment.handleAnswerClick(view, questionNum);
                }
            } catch (Exception e) {
                Log.e("DateSetListener", "Failed to apply the chosen date", e);
                this.dispatched = false;
            }
        }
    }
}
