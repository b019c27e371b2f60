package com.cysania.collection.ui.fragment;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Handles the date chosen in a dialog opened by the click listener. A new instance is made per
 * dialog, so the flag lets only its first onDateSet through.
 */
class CustomGroupFragment$DatePickerClickListener$DateSetListener implements DatePickerDialog.OnDateSetListener {
    final CustomGroupFragment$DatePickerClickListener clickListener;

    CustomGroupFragment$DatePickerClickListener$DateSetListener(
            CustomGroupFragment$DatePickerClickListener clickListener) {
        this.clickListener = clickListener;
        dateSetHandled = false;
    }

    boolean dateSetHandled;

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (dateSetHandled) {
            return;
        }
        dateSetHandled = true;
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day);
            // set(year, month, day) keeps the current time of day from getInstance, so the millis
            // are not midnight. Bounds are scaled by 1000 to milliseconds: 86400 becomes 86400000.
            long dateals = cal.getTimeInMillis();
            String value = clickListener.fragment.validateRange(dateals, (long) (clickListener.question.getMinValue()*1000),
                    (long) (clickListener.question.getMaxValue()*1000), clickListener.question.getInputMask());
            // A null result leaves the field and the stored answer unchanged.
            if (value != null) {
                clickListener.editText.setText(value);
                // A selectedIndex of -1 means no selection and falls back to defaultIndex.
                int index = clickListener.fragment.selectedIndex != -1 ? clickListener.fragment.selectedIndex : clickListener.fragment.defaultIndex;
                clickListener.fragment.questions.get(index).setLinkedObject(value);
                View v = clickListener.fragment.findQuestionView(index, clickListener.fragment.buildTagPrefix(1, index));
                clickListener.fragment.handleNextClick(v, index);
            }
        } catch (Exception e) {
        }
    }
}
