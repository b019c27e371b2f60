package com.cysania.collection.ui.fragment;

import android.app.DatePickerDialog;
import android.view.View;

import app.task.ShelfQuestion;

import com.cysania.collection.ui.IRIEditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Opens a date picker for one item of one repeat, preset to the saved answer parsed with the input
 * mask, or to today.
 */
class CustomGroupRepeatFragment$RepeatDatePickerClickListener implements View.OnClickListener {
  final ShelfQuestion question;
  final int itemIndex;
  final IRIEditText editText;
  final int loopIndex;
  final com.cysania.collection.ui.fragment.CustomGroupRepeatFragment fragment;
  
  CustomGroupRepeatFragment$RepeatDatePickerClickListener(CustomGroupRepeatFragment fragment,ShelfQuestion question,IRIEditText editText,int loopIndex,int itemIndex) {
    this.fragment=fragment;
    this.question = question;
    this.editText = editText;
    this.loopIndex = loopIndex;
    this.itemIndex = itemIndex;
  }
  
  @Override
  public void onClick(View view) {
    try {
      Calendar cal = Calendar.getInstance();
      int year;
      int month;
      int day;
      String JSDateFormat = null;
      if(question.getLinkedObject()!= null){
        JSDateFormat = question.getInputMask();
        // A null input mask makes SimpleDateFormat throw. The outer catch then drops the click and
        // no dialog appears.
        DateFormat dt = new SimpleDateFormat(JSDateFormat);
        try {
          cal.setTime(dt.parse(String.valueOf(question.getLinkedObject())));
          // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH. The month is zero-based,
          // as DatePickerDialog expects.
          year = cal.get(1);
          month = cal.get(2);
          day = cal.get(5);
        } catch (Exception e) {
          e.printStackTrace();
          // A failed parse leaves cal at the current time, so today is shown.
          year = cal.get(1);
          month = cal.get(2);
          day = cal.get(5);
        }
      }else{
        year = cal.get(1);
        month = cal.get(2);
        day = cal.get(5);
      }
      
      new DatePickerDialog(fragment.getActivity(), new CustomGroupRepeatFragment$RepeatDatePickerClickListener$RepeatDateSetListener(this), year, month,
              day).show();
    } catch (Exception e) {
      
    }
  }
}
