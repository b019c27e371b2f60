/*
 * Opens a date picker for a date question field, starting on the question's current value or on
 * today. The picked date goes to a DateSetListener, which reaches back through this listener to
 * the fragment, the question and the edit text.
 */
package com.cysania.collection.ui.fragment;

import android.app.DatePickerDialog;
import android.view.View;

import app.task.ShelfQuestion;

import com.cysania.collection.ui.IRIEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class DateFieldClickListener implements View.OnClickListener {
    final CustomMainFragment fragment;
    final ShelfQuestion item;
    final IRIEditText text;

    DateFieldClickListener(CustomMainFragment task, ShelfQuestion item, IRIEditText editText) {
        this.fragment = task;
        this.item = item;
        this.text = editText;
    }

    @Override
    public void onClick(View view) {
        try {
            int year;
            int month;
            int day;
            Calendar theDay = Calendar.getInstance();
            // With no value the picker opens on today. Otherwise the value's string form is parsed
            // with the question's input mask, and if parsing fails theDay keeps today's date.
            if (this.item.getValueObject() == null) {
                year = theDay.get(Calendar.YEAR);
                month = theDay.get(Calendar.MONTH);
                day = theDay.get(Calendar.DAY_OF_MONTH);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(this.item.getInputMask());

                try {
                    theDay.setTime(sdf.parse(String.valueOf(this.item.getValueObject())));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                year = theDay.get(Calendar.YEAR);
                month = theDay.get(Calendar.MONTH);
                day = theDay.get(Calendar.DAY_OF_MONTH);
            }
            // A new DateSetListener is made on every click, so its one-shot flag starts clear each
            // time the dialog opens.
            new DatePickerDialog(this.fragment.getActivity(), new DateSetListener(this), year, month, day).show();
        } catch (Exception e) {
        }
    }
}
