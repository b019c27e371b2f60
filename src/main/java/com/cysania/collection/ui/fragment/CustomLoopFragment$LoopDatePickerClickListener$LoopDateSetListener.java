package com.cysania.collection.ui.fragment;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Handles the date chosen in a loop dialog. A new instance is made per dialog, so the flag lets
 * only its first onDateSet through.
 */
class CustomLoopFragment$LoopDatePickerClickListener$LoopDateSetListener implements DatePickerDialog.OnDateSetListener {
    final CustomLoopFragment$LoopDatePickerClickListener clickListener;

    CustomLoopFragment$LoopDatePickerClickListener$LoopDateSetListener(
            CustomLoopFragment$LoopDatePickerClickListener clickListener) {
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
            // set(year, month, day) keeps the current time of day, so the millis are not midnight.
            // Bounds are scaled by 1000: 86400 becomes 86400000.
            long dateals = cal.getTimeInMillis();
            String value = clickListener.fragment.validateRange(dateals, (long) (clickListener.question.getMinValue()*1000),
                    (long) (clickListener.question.getMaxValue()*1000), clickListener.question.getInputMask());
            if (value != null) {
                clickListener.editText.setText(value);
                // The answer is stored at the fragment's selected record and index, with -1
                // falling back to the defaults. The view lookup and edit callback use loopIndex
                // and itemIndex as captured in the click listener.
                int index = clickListener.fragment.selectedIndex != -1 ? clickListener.fragment.selectedIndex : clickListener.fragment.defaultIndex;
                int loop = clickListener.fragment.selectedLoop != -1 ? clickListener.fragment.selectedLoop : clickListener.fragment.defaultLoop;
                clickListener.fragment.questionsByRecord.get(loop).get(index).setLinkedObject(value);
                View v = clickListener.fragment.findAnswerView(clickListener.loopIndex, clickListener.itemIndex, clickListener.fragment.buildViewTag(1, clickListener.loopIndex, clickListener.itemIndex));
                clickListener.fragment.onAnswerEdited(v, clickListener.loopIndex, clickListener.itemIndex);
            }
        } catch (Exception e) {
        }
    }
}
