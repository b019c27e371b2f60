/*
 * A dialog fragment that asks for a record number, checks it against a count taken from the
 * fragment arguments, and passes the accepted text to a listener. onCreate reads the count under
 * the key "count" before onCreateDialog builds the alert dialog, so the arguments must be set
 * before the fragment is shown. The keyboard's done or enter action and the OK button run the same
 * check. An empty, non-numeric or zero entry, or one above the count, opens a separate error
 * dialog. Otherwise the keyboard is hidden, the listener gets the raw text and the dialog is
 * cancelled.
 */
package com.cysania.collection.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cysania.collection.R;
import com.cysania.collection.ui.IRIEditText;

import app.camera.DialogHelper;

public class CustomGoToDialog extends DialogFragment {
    /**
     * Assigned in buildDialog. Both input listeners read it, and the delayed focus task also uses
     * it.
     */
    private EditText recordNumberEdit;
    /**
     * The caller must assign this before the user confirms an entry, because both confirm paths
     * call it without a null check.
     */
    public GoToListener goToListener;

    public interface GoToListener {
        void onRecordNumberSelected(String recordId);
    }

    /**
     * The upper bound for an accepted number. It is also the second value in the header and error
     * messages.
     */
    private int recordCount;
    private TextView headerText;
    /**
     * Kept so the editor-action listener can cancel the dialog, since that listener is not given
     * the DialogInterface the button listeners receive.
     */
    private AlertDialog goToDialog;

    private void hideKeyboard(EditText element) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(element.getWindowToken(), 0);
    }

    /**
     * Returns true for anything parseInt rejects, including text outside int range. It also
     * returns true for 0 and for numbers above recordCount. Example with recordCount 5: "7" gives
     * true, "3" gives false and "abc" gives true through the caught exception.
     */
    private boolean isInvalidRecordNumber(String text) {
        try {
            int number = Integer.parseInt(text);
            return number == 0 || number > recordCount;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private Dialog buildDialog() {
        LayoutInflater factory = LayoutInflater.from(this.getActivity());
        final View textEntryView = factory.inflate(R.layout.custom_goto_dialog, null);
        recordNumberEdit = (EditText) textEntryView.findViewById(R.id.recordnumbergoto);

        recordNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A non-null event with KEYCODE_ENTER covers a hardware enter key. IME_ACTION_DONE
                // covers the soft keyboard's done action. Returning true consumes the action, and
                // false lets other editor actions pass through.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (recordNumberEdit.getText().length() == 0
                            || isInvalidRecordNumber(recordNumberEdit.getText().toString())) {
                        showInvalidInputError();
                    } else {
                        hideKeyboard(recordNumberEdit);
                        goToListener.onRecordNumberSelected(recordNumberEdit.getText().toString());
                        goToDialog.cancel();
                    }
                    return true;
                }
                return false;
            }
        });

        // Posted with a 150 ms delay instead of run now, because the field has only just been
        // inflated and the dialog is not yet shown. The cast to IRIEditText requires the layout to
        // use that class. Any exception from the cast or the activity lookup is caught and
        // printed, so only focus and the keyboard are lost.
        recordNumberEdit.postDelayed(new Runnable() {
                                          public void run() {
                                              try {
                                                  InputMethodManager imm = (InputMethodManager) getActivity()
                                                          .getSystemService(Context.INPUT_METHOD_SERVICE);
                                                  recordNumberEdit.requestFocus();
                                                  imm.showSoftInput(recordNumberEdit, 0);
                                                  ((IRIEditText) recordNumberEdit).selectAll();
                                              } catch (Exception e) {
                                                  e.printStackTrace();
                                              }

                                          }
                                      },
                150);

        headerText = (TextView) textEntryView.findViewById(R.id.customheadertext);
        // Fills the message with the range 1 to recordCount, for example 1 and 40 when the count
        // is 40.
        headerText.setText(String.format(getString(R.string.goto_record_message), 1, recordCount));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(
                getString(R.string.menu_goto_title)).setView(textEntryView).setPositiveButton(
                R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (recordNumberEdit.getText().length() == 0
                                || isInvalidRecordNumber(recordNumberEdit.getText().toString())) {
                            showInvalidInputError();
                        } else {
                            hideKeyboard(recordNumberEdit);
                            goToListener.onRecordNumberSelected(recordNumberEdit.getText()
                                    .toString());
                            // The dialog passed to the button is the same one stored in
                            // goToDialog, so this matches the cancel on the editor-action path.
                            dialog.cancel();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        goToDialog = builder.create();
        return goToDialog;
    }

    protected void showInvalidInputError() {
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        };
        String titleText = getString(R.string.generic_error_title);
        // Reuses the same range message as the header, so the error tells the user the valid
        // bounds again.
        String errorText = String.format(getString(R.string.goto_record_message), 1, recordCount);
        DialogHelper.showOkDialog(getActivity(), titleText, errorText, listener, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null. If the "count" key is missing, getInt returns 0, and
        // every entry is then rejected because anything above zero exceeds the count.
        recordCount = getArguments().getInt("count");
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs after onCreate, so recordCount is already set when the header text is formatted.
        return buildDialog();
    }
}
