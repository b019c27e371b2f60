/*
 * Handles a form for recovering a forgotten ID: the user enters an email and a last name,
 * submitForm checks them, and when a network is available ForgetIdTask sends them off the main
 * thread through AccountRecoveryManager.forgotId. The task shows a progress overlay while it runs
 * and then passes the AuthResult to showResult, which opens either a success dialog whose OK
 * finishes the activity or an error dialog. The validated values are kept in the email and
 * lastName fields, and the background task reads those fields.
 */
package com.cysania.collection.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.camera.DialogHelper;
import app.csvexport.AccountRecoveryManager;
import app.device.DeviceUtil;
import app.messaging.DeviceInfo;

import com.cysania.collection.R;
import com.cysania.collection.framework.sync.net.HttpConfig;
import com.cysania.collection.framework.sync.net.AccountRecoveryHttpHelper.AuthResult;

public class IRIForgetIDFragment extends Fragment implements View.OnClickListener {
    private EditText lastNameField, emailField;
    private Button submitButton;
    /**
     * These are written by submitForm before the task starts and read by doInBackground on the
     * worker thread.
     */
    private String lastName, email;
    private Context context = null;

    /**
     * Shown in onPreExecute and hidden in onPostExecute, so it covers the form for the whole
     * request.
     */
    private RelativeLayout progressBar = null;

    /**
     * validate your email address format.
     */
    private static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) &&
                Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Shows the result of the recovery request
     *
     */
    private void showResult(AuthResult result) {
        // The task can finish after the fragment has been detached, and in that case no dialog is
        // shown.
        if (getActivity() == null) {
            return;
        }
        if (result.authenticated) {

            DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Finishing the activity closes the recovery screen once the user confirms the
                    // success message.
                    getActivity().finish();
                }
            };
            DialogHelper.showOkDialog(getActivity(), "", getActivity().getResources().getString(R.string.recover_account_success_msg),
                    ok, null);
        } else {
            // The error dialog has no listener, so the user stays on the form and can submit
            // again.
            DialogHelper.showOkDialog(getActivity(), getActivity().getResources().getString(R.string.shelf_error_title),
                    getActivity().getResources().getString(R.string.recover_account_failure_msg), null, null);
        }
    }

    /**
     * Validate the form
     */
    private void submitForm() {
        // validate the fields
        email = emailField.getText().toString().trim();
        lastName = lastNameField.getText().toString().trim();

        // The fields are checked in order and only the first failing one gets focus and an error
        // message, so the user fixes one field at a time.
        if (email.length() == 0 || !isValidEmail(email)) {
            emailField.requestFocus();
            emailField.setError(getActivity().getResources().getString(R.string.alert_enter_email_id));
        } else if (lastName.length() == 0) {
            lastNameField.requestFocus();
            lastNameField.setError(getActivity().getResources().getString(R.string.alert_enter_last_name));
        } else {

            // The request is only attempted when DeviceUtil reports connectivity; otherwise a
            // toast is shown and nothing is sent.
            if (DeviceUtil.checkInternet(getActivity())) {

                // Send the recovery request to the server
                HttpConfig.initialize();
                // email and lastName are passed as params, but doInBackground ignores params and
                // reads the fields set above.
                new ForgetIdTask().execute(email, lastName);
            } else{
                Toast.makeText(context, R.string.no_network_available, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Task that sends the recovery request on a background thread
     */
    private class ForgetIdTask extends AsyncTask<String, String, AuthResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground starts, so the overlay is
            // visible before any network work begins.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected AuthResult doInBackground(String... params) {

            DeviceInfo deviceInfo = new DeviceInfo();

            deviceInfo.email = email;
            deviceInfo.lastName = lastName;

            // This call runs on the worker thread, and its result is delivered to onPostExecute on
            // the UI thread.
            return AccountRecoveryManager.getInstance(context).forgotId(deviceInfo);
        }

        @Override
        protected void onPostExecute(AuthResult result) {
            super.onPostExecute(result);
            // The overlay is hidden before the dialog is shown, so the dialog is not left behind
            // it.
            progressBar.setVisibility(View.GONE);
            showResult(result);
        }

    }

    public View buildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_id, container, false);
        // The activity is cached as context for the toast and for
        // AccountRecoveryManager.getInstance.
        context = getActivity();
        emailField = (EditText) view.findViewById(R.id.collectorEmailIdValue);

        lastNameField = (EditText) view.findViewById(R.id.collectorLastNameValue);

        progressBar = (RelativeLayout) view.findViewById(R.id.progressBar);

        submitButton = (Button) view.findViewById(R.id.forgetIDSubmitButton);
        // add listener to submit button that will validate the form
        submitButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forgetIDSubmitButton) {
            // Only the submit button is registered with this listener, so any other id is ignored.
            submitForm();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view returned by super is discarded, and the inflated form is returned instead.
        return buildView(inflater, container, savedInstanceState);
    }

}
