package com.cysania.collection.ui.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;

import app.task.QuestionCache;
import app.task.ShelfQuestion;

import com.cysania.collection.R;
import com.cysania.collection.ui.IRIEditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Records of a nested loop, opened from a row of the main, group or repeat-group screen. Each
 * record asks the questions from the loop's start question to its end question and is kept and
 * saved as a repeat-group record, under the opening screen's column and group and with the loop id
 * it was given as sort order. Leaving returns the loop's identity with result 101.
 */
public class CustomLoopFragment extends CustomGroupRepeatFragment
{
    private int endSequenceNumber;
    private int groupLoopRecordIndex;

    @Override
    public void readExtras(Intent intent)
    {
        super.readExtras(intent);

        endSequenceNumber = intent.getExtras().getInt("end_sequence_number");
        parentLoopId = intent.getExtras().getInt("group_loop_id");
        groupLoopRecordIndex = intent.getExtras().getInt("group_loop_record_index");
        groupDbColumn = intent.getExtras().getString("group_db_col_name");
    }

    @Override
    void loadFormData()
    {
        questionCache = QuestionCache.getInstance();
        hasSpecialQuestion = questionCache.hasSpecialQuestion();
        // The loop's questions are in the group of its end question (0 on the main screen).
        groupNumber = questionCache.buildQuestionState(endSequenceNumber).getGroupId();

        groupHeaderView.setText(groupName.length() != 0 ? groupName + " | " + getString(R.string.loop) : getString(R.string.loop));

        loadTask = new LoadRecordsTask(this);
        loadTask.execute(new Void[0]);
    }

    /**
     * A record opens with the loop's own start question. Its loop mark is dropped, so the row is
     * asked here instead of opening this loop again.
     */
    @Override
    ShelfQuestion firstRecordQuestion(ShelfQuestion repeatStartQuestion)
    {
        ShelfQuestion first = questionCache.buildQuestionState(startSequenceNumber);
        first.setLoopIndicator(null);
        return first;
    }

    /**
     * A record ends after the loop's end question.
     */
    @Override
    ShelfQuestion buildNextQuestion(ShelfQuestion q)
    {
        ShelfQuestion next = q.getSequenceNumber() < endSequenceNumber ? super.buildNextQuestion(q) : null;
        return next != null && next.getSequenceNumber() <= endSequenceNumber ? next : null;
    }

    @Override
    void addAnswer(int loopInd, ShelfQuestion q)
    {
        q.setSortOrder(parentLoopId);
        super.addAnswer(loopInd, q);
    }

    /**
     * Exit is refused while the new record has answered rows. Otherwise the loop's identity is set
     * as the activity result (code 101), which the opening screen reads to add or update its loop
     * row.
     */
    @Override
    boolean canExitScreen()
    {
        if (currentRecordIndex > 0)
        {
            return false;
        }

        Intent intent = new Intent();
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_loop_id", parentLoopId);
        intent.putExtra("group_loop_index", groupLoopIndex);
        intent.putExtra("group_loop_record_index", groupLoopRecordIndex);
        intent.putExtra("start_sequence_number", startSequenceNumber);
        intent.putExtra("end_sequence_number", endSequenceNumber);
        getActivity().setResult(101, intent);
        return true;
    }

    @Override
    View.OnClickListener createDatePickerListener(ShelfQuestion q, IRIEditText uiElement, int loopInd, int cInd)
    {
        return new LoopDatePickerClickListener(this, q, uiElement, loopInd, cInd);
    }

    /**
     * Opens a date picker for one item of one loop record, preset to the saved answer parsed with the
     * input mask, or to today.
     */
    static class LoopDatePickerClickListener implements View.OnClickListener {
      final ShelfQuestion question;
      final int itemIndex;
      final IRIEditText editText;
      final int loopIndex;
      final com.cysania.collection.ui.fragment.CustomLoopFragment fragment;

      LoopDatePickerClickListener(CustomLoopFragment fragment,ShelfQuestion question,IRIEditText editText,int loopIndex,int itemIndex) {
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
              // The month is zero-based, as DatePickerDialog expects.
              year = cal.get(Calendar.YEAR);
              month = cal.get(Calendar.MONTH);
              day = cal.get(Calendar.DAY_OF_MONTH);
            } catch (Exception e) {
              e.printStackTrace();
              // A failed parse leaves cal at the current time, so today is shown.
              year = cal.get(Calendar.YEAR);
              month = cal.get(Calendar.MONTH);
              day = cal.get(Calendar.DAY_OF_MONTH);
            }
          }else{
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
          }

          new DatePickerDialog(fragment.getActivity(), new LoopDateSetListener(this), year, month,
                  day).show();
        } catch (Exception e) {

        }
      }

        /**
         * Handles the date chosen in a loop dialog. A new instance is made per dialog, so the flag lets
         * only its first onDateSet through.
         */
        static class LoopDateSetListener implements DatePickerDialog.OnDateSetListener {
            final LoopDatePickerClickListener clickListener;

            LoopDateSetListener(
                    LoopDatePickerClickListener clickListener) {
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
                        // The answer is stored at the record and row being edited, or else at the
                        // new record's current row. The view lookup and edit callback use loopIndex
                        // and itemIndex as captured in the click listener.
                        int index = clickListener.fragment.activeChildIndex != -1 ? clickListener.fragment.activeChildIndex : clickListener.fragment.currentRecordIndex;
                        int loop = clickListener.fragment.activeRecordIndex != -1 ? clickListener.fragment.activeRecordIndex : clickListener.fragment.loopIndex;
                        clickListener.fragment.answersByLoop.get(loop).get(index).setLinkedObject(value);
                        View v = clickListener.fragment.findTaggedView(clickListener.loopIndex, clickListener.itemIndex, clickListener.fragment.buildViewTag(1, clickListener.loopIndex, clickListener.itemIndex));
                        clickListener.fragment.handleNextAnswer(v, clickListener.loopIndex, clickListener.itemIndex);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
