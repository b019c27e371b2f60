/*
 * Runs the collector login screen: it reads the collector ID, password and terms checkbox, checks
 * them, and either logs in locally through the authentication manager or first fetches area and
 * territory data from the server in a background task. Saved ID and password in the "login"
 * preferences drive an automatic login shortly after the view is built, and they are cleared when
 * a failed attempt is recorded or the session window runs out. A failed attempt count is kept per
 * collector ID, and a lock message is shown once it passes the configured maximum. Successful
 * logins open the store landing screen. Network answers that need fresh master data hand off to a
 * sync activity whose result triggers another login.
 */
package com.cysania.collection.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysania.collection.R;
import com.cysania.collection.application.IRIApplication;
import com.cysania.collection.framework.authentication.AuthenticationListener;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.framework.authentication.IAuthenticationManager;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.scan.IScannerManager;
import com.cysania.collection.framework.settings.MasterDataSettings;
import com.cysania.collection.framework.settings.SettingsManager;
import com.cysania.collection.framework.sync.AreaTerritoryMarketInfo;
import com.cysania.collection.framework.sync.ISyncManager;
import com.cysania.collection.framework.sync.SyncManager;
import com.cysania.collection.framework.sync.net.HttpConfig;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRIEditText;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.activities.IRIForgetIDAndPasswordActivity;
import com.cysania.collection.ui.activities.IRIStoreLandingActivity;
import com.cysania.collection.ui.activities.IRISyncAcitivity;

import app.camera.DateTextFormatter;
import app.camera.DialogHelper;
import app.camera.DimensionHelper;
import app.camera.ToastHelper;
import app.csvexport.AreaTerritoryResult;
import app.device.DeviceUtil;
import app.messaging.DeviceInfo;
import app.collector.CollectorInfo;
import collection.config.CollectionConfigManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Fragment for Login to Collection App.
 *
 */
@SuppressLint("SimpleDateFormat")
public class IRILoginFragment extends ScreenFragment implements View.OnClickListener, AuthenticationListener {

    private final String TAG = "IRILoginFragment";

    /**
     * Set when a login attempt starts and cleared by a delayed task two seconds later, so repeated
     * taps within that window are ignored.
     */
    private boolean loginInProgress;
    private EditText passwordEdit;
    /**
     * Holds the ID being logged in; filled from the input field, or from saved preferences during
     * automatic login.
     */
    private String collectorId;
    private String password;

    private CheckBox termsCheckBox;
    private Button loginButton;

    private LoginHandler handler;
    private InputMethodManager inputMethodManager;

    private IRIEditText collectorIdEdit;
    private TextView imeiText, bluetoothAddressText;
    private TextView areaIdText, territoryIdText;

    private IAuthenticationManager authManager;

    /**
     * Area and territory info from the last successful server answer; passed to the sync activity
     * when set and cleared after an authentication failure.
     */
    private AreaTerritoryMarketInfo marketInfo;
    private String loginFailedMessage;

    private SharedPreferences userPrefs;
    private SharedPreferences integrityPrefs;
    /**
     * Holds the "login" preferences file, which stores the saved user ID and password under
     * PREF_KEY_USER_ID and PREF_KEY_PWD.
     */
    private SharedPreferences loginPrefs;
    /**
     * Opens the same "login" preferences file as loginPrefs; the IS_SYNC_DONE flag that allows
     * offline login is read through it.
     */
    private SharedPreferences syncPrefs;

    private IRITextView termsTextView;
    private IRITextView signUpTextView;
    private IRITextView supportTextView;
    private IRITextView forgotPwdTextView;
    private IRITextView dotTextView;


    private IRIMoreOptionsFragment moreOptionsFragment ;

    /**
     * Failed login count for the current collector, read from and written back to userPrefs under
     * the collector ID as key.
     */
    private int failedAttempts;
    /**
     * Static labels for the more-options popup, filled in createContentView; the popup height and
     * click positions are based on this array.
     */
    public static String[] moreOptionLabels;

    private View rootView = null;

    /**
     * Stops startSync from launching the sync activity twice; onResume sets it back to false.
     */
    private boolean syncStarted = false;

    private Context context = null;

    private RelativeLayout progressLayout = null;

    /**
     * True only when the automatic login filled the ID and password from preferences, so
     * attemptLogin must not re-read the input fields.
     */
    private boolean savedCredentialsUsed = false;
    private boolean passwordVisible = false;
    /**
     * Set when the fields were read from the screen; together with savedCredentialsUsed it decides
     * whether a successful login restarts the session timer.
     */
    private boolean manualLogin = false;
    private PopupWindow moreOptionsPopup;

    // Clears the saved password to reset user to enter password
    private void clearSavedPassword() {
        // Only the password is blanked and the user ID stays, so on the next view the automatic
        // login fills in the ID but does not log in. Any failure, including a detached activity,
        // is swallowed.
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            try {
                editor.putString("PREF_KEY_PWD", "");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Compares now with the last stored session time plus the configured number of days, and
     * clears the saved password once that point has passed.
     */
    private void checkSessionExpiry() {
        try {
            Log.d(TAG, "clearSavedLoginSession");
            Calendar mCalendar = Calendar.getInstance();
            long currentTimeStamp = mCalendar.getTimeInMillis();
            long lastLoginSessionTimeStamp = SyncManager.getInstance(
                    getActivity()).getLastLoginSessionTime();
            // A stored time of zero means no session was recorded yet, so the current time is
            // saved and read back, and the window starts from this check.
            if (lastLoginSessionTimeStamp == 0) {
                Log.d(TAG, "Save it 1st time");
                saveLoginSessionTime();
                lastLoginSessionTimeStamp = SyncManager.getInstance(
                        getActivity()).getLastLoginSessionTime();
            }

            long loginSessionFrequency = CollectionConfigManager.getInstance(
                    getActivity()).getLoginSessionExpiryFrequency();
            long hour = 24;
            long min = 60;
            long sec = 60;
            long millisecond = 1000;
            // The configured frequency is scaled as days; for example, a frequency of 7 adds 7 ×
            // 24 × 60 × 60 × 1000 = 604,800,000 ms to the last session time.
            long thresholdTimeStamp = lastLoginSessionTimeStamp
                    + (loginSessionFrequency * hour * min * sec * millisecond);
            Log.d(TAG, "CurrentTime is: "
                    + DateTextFormatter.formatTimeMillis(currentTimeStamp, "dd/MM/yyyy hh:mm:ss.SSS"));
            Log.d(TAG, "thresholdTimeStamp is: "
                    + DateTextFormatter.formatTimeMillis(thresholdTimeStamp, "dd/MM/yyyy hh:mm:ss.SSS"));

            // Only a time strictly after the threshold clears the password, so the exact threshold
            // millisecond still counts as inside the session.
            if (currentTimeStamp > thresholdTimeStamp) {
                Toast.makeText(getActivity(), "Resetting the Pasword", Toast.LENGTH_SHORT).show();
                clearSavedPassword();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // collectorId has not been set at this point, so this preferences file is opened with the
        // field's current value; attemptLogin reopens it by collector ID on the offline path.
        userPrefs = getActivity().getSharedPreferences(collectorId, Context.MODE_PRIVATE);
        integrityPrefs = getActivity().getSharedPreferences("integrity", Context.MODE_PRIVATE);

        loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

        syncPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

        context = getActivity();
        HttpConfig.initialize();
        // The failure text is cached here so recordFailedAttempt can show it without needing
        // resources at that moment.
        loginFailedMessage = getString(R.string.login_failed);
        Log.i(TAG, "Play Service Version " + DeviceUtil.getGmsVersionCode(getActivity()));
        Log.i(TAG, "Architecture " + System.getProperty("os.arch"));
    }

    /**
     * Inflates the login layout, binds the views and listeners, shows the device and scanner
     * details, and schedules the automatic login from saved credentials.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        rootView = inflater.inflate(R.layout.activity_login_new, container, false);

        areaIdText = (TextView) rootView.findViewById(R.id.areaIdNumber);
        territoryIdText = (TextView) rootView.findViewById(R.id.territoryIdNumber);
        MasterDataSettings settings = SettingsManager.getInstance().getMasterDataSettings(getActivity());
        if (settings != null) {
            // Pads the IDs to two digits, so an area ID of 5 is shown as "05".
            areaIdText.setText(""+String.format("%02d", settings.getAreaId()));
            territoryIdText.setText("" + String.format("%02d", settings.getTerritoryId()));
        }
        loginButton = (Button) rootView.findViewById(R.id.loginButton);
        passwordEdit = (EditText) rootView.findViewById(R.id.passwordValue);
        // Add padding between text and icons

        passwordEdit.setPadding((int)(DimensionHelper.dpToPx(10.0f, context)), 0, (int)(DimensionHelper.dpToPx(10.0f, context)), 0);

        // Touches that land on the trailing drawable toggle password visibility and consume the
        // event; other touches fall through to normal editing.
        passwordEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of the compound drawables is the right-hand icon; a touch at or
                    // beyond the field's right edge minus that icon's width counts as a tap on the
                    // icon.
                    if (event.getRawX() >= (passwordEdit.getRight() - passwordEdit.getCompoundDrawables()[2].getBounds().width())) {
                        togglePasswordVisibility();
                        return true;
                    }
                }
                return false;
            }
        });

        termsCheckBox = (CheckBox) rootView.findViewById(R.id.agreeTermsCheckbox);
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        imeiText = (TextView) rootView.findViewById(R.id.display_Iemi_Number);
        bluetoothAddressText = (TextView) rootView.findViewById(R.id.bluetoothAddress);


        collectorIdEdit = (IRIEditText) rootView.findViewById(R.id.collectorIdValue);

        imeiText.setText(DeviceUtil.getDeviceId(getActivity()));

        authManager = AuthenticationManager.getInstance(getActivity());
        authManager.setListener(this);
        handler = new LoginHandler(this, inputMethodManager, passwordEdit);

        // A scanner that is neither the device camera nor the internal scanner is treated as a
        // paired device: its address is shown and remembered as the last connected one. Otherwise
        // the last remembered address is shown, if there is one.
        if (SettingsManager.getInstance().getScannerSettings(getActivity()) != null
                && (SettingsManager.getInstance().getScannerSettings(getActivity()).getType() != IScannerManager.ScannerType.DEVICE_CAMERA)
                && (SettingsManager.getInstance().getScannerSettings(getActivity()).getType() != IScannerManager.ScannerType.INTERNAL_SCANNER)) {
            bluetoothAddressText.setText(SettingsManager.getInstance().getScannerSettings(getActivity()).getAddress());
            SyncManager.getInstance(getActivity()).setLastConnectedBluetoothAddress(SettingsManager.getInstance().getScannerSettings(getActivity()).getAddress());
        } else {
            if (SyncManager.getInstance(getActivity()).getLastConnectedBluetoothAddress() != null) {
                bluetoothAddressText.setText(SyncManager.getInstance(getActivity()).getLastConnectedBluetoothAddress());
            }
        }

        loginButton.setOnClickListener(this);

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressBarLayout);
        // Initialize TextViews
        termsTextView = (IRITextView) rootView.findViewById(R.id.agreeTermsTextView);
        signUpTextView = (IRITextView) rootView.findViewById(R.id.signUpTextView);
        supportTextView = (IRITextView) rootView.findViewById(R.id.supportTextView);
        forgotPwdTextView = (IRITextView) rootView.findViewById(R.id.forgotPwdTextView);
        dotTextView = (IRITextView) rootView.findViewById(R.id.dotTextView);

// Set up the texts with clickable parts
        setupPrivacyText(termsTextView);
        setupForgotIdText(forgotPwdTextView);

// Set up click listeners for the other TextViews
        supportTextView.setOnClickListener(this);
        signUpTextView.setOnClickListener(this);
        dotTextView.setOnClickListener(this);

        // The saved credentials are applied 100 ms later on the main thread, once the views are
        // set up. A saved ID fills the field and ticks the terms box. A saved password also marks
        // savedCredentialsUsed and calls attemptLogin, which then uses these values instead of
        // reading the fields.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restore saved credentials and log in automatically if a password was saved
                try {
                    String prevUser = loginPrefs.getString("PREF_KEY_USER_ID", "");
                    if (!TextUtils.isEmpty(prevUser)) {
                        collectorId = prevUser;
                        password = loginPrefs.getString("PREF_KEY_PWD", "");
                        collectorIdEdit.setText(collectorId);
                        termsCheckBox.setChecked(true);
                        if (!TextUtils.isEmpty(password)) {
                            passwordEdit.setText(password);
                            savedCredentialsUsed = true;
                            attemptLogin();

                        } else {
                            savedCredentialsUsed = false;
                        }
                    } else {
                        savedCredentialsUsed = false;
                    }
                } catch (Exception e) {
                    savedCredentialsUsed = false;
                    e.printStackTrace();
                }
            }
        }, 100);



		// The order here is the position passed to onMoreOptionSelected, where position 2, the FAQ
		// entry, opens a web page instead of the options fragment.
		moreOptionLabels = new String[] {
				getString(R.string.app_info),
				getString(R.string.device_info),
				getString(R.string.faq),
				getString(R.string.camera_info)
		};

        return rootView;
    }


    /**
     * Builds the recovery text so that the ID part opens account recovery with type 0 and the
     * password part opens it with type 1, while the joining word and the trailing "?" are drawn in
     * black.
     */
    private void setupForgotIdText(TextView textView) {
        // Create a SpannableStringBuilder starting with the "Forgot ID" text
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(getString(R.string.text_forgot_id));

// Clickable for ‘ID’
        ClickableSpan forgotIdClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Handle the click action for "ID"
                 openAccountRecovery(0);
            }
        };

// Set the clickable span over the whole "Forgot ID" text
        spannableBuilder.setSpan(forgotIdClickableSpan, 0, spannableBuilder.length(), 0);

// Add the space between "Forgot ID" and "or Password"
        spannableBuilder.append(" ");

// Add "or" text in black and non-clickable
        spannableBuilder.append(getString(R.string.text_or));
        // The second space is appended before the colour span is set, so that span ends after it.
        spannableBuilder.append(" ");
        // Set black color for the "or" text
        spannableBuilder.setSpan(
                new ForegroundColorSpan(Color.BLACK),  // Color black for "or"
                9,
                spannableBuilder.length(),
                0);

// Add the "Password" text and make it clickable
        spannableBuilder.append(getString(R.string.password));
        // The span start is the current length minus the password text's length, so the click area
        // covers exactly the text just appended.
        spannableBuilder.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Handle the click action for "Password"
                         openAccountRecovery(1);
                    }
                },
                spannableBuilder.length() - getString(R.string.password).length(),  // Start index
                spannableBuilder.length(),  // End index
                0);

        // The "?" is appended after the password span is set, so it is outside the clickable area
        // and gets its own black colour span.
        spannableBuilder.append("?");

        // Set black color for the trailing "?"
        spannableBuilder.setSpan(
                new ForegroundColorSpan(Color.BLACK),  // Color black for "?"
                spannableBuilder.length()-1,
                spannableBuilder.length(),
                0);
        // Enable movement method for clicks
        textView.setMovementMethod(LinkMovementMethod.getInstance());

// Set the SpannableStringBuilder on the TextView
        textView.setText(spannableBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Builds the agreement text with only the privacy policy part clickable; LinkMovementMethod is
     * needed for the ClickableSpan to receive taps.
     */
    private void setupPrivacyText(TextView textView) {
        // Create a SpannableStringBuilder
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();

        // Add the agreement text
        spannableBuilder.append(getString(R.string.text_agree_to));

        // Add a space (non-clickable)
        spannableBuilder.append(" ");

        // Add the clickable "Privacy Policy"
        spannableBuilder.append(getString(R.string.text_privacy_policy));
        // Start is the length minus the policy text's length, so the span covers only the appended
        // policy text and not the lead-in.
        spannableBuilder.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Handle the click action for Privacy Policy
                        openPrivacyPolicy();
                    }
                },
                spannableBuilder.length() - getString(R.string.text_privacy_policy).length(),  // Start index
                spannableBuilder.length(),  // End index
                0);

        // Enable movement method for clicks
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Set the SpannableStringBuilder on the TextView
        textView.setText(spannableBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Used as a method reference for the support dialog's button, so tapping it just closes the
     * dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The "accountRecoveryType" extra is 0 for a forgotten ID and 1 for a forgotten password, as
     * passed by the recovery text spans.
     */
    private void openAccountRecovery(int accountRecoveryType) {
        Intent intent = new Intent(getActivity(), IRIForgetIDAndPasswordActivity.class);
        intent.putExtra("accountRecoveryType",accountRecoveryType);
        this.getActivity().startActivity(intent);
    }
    /**
     * Checks are made in this order: a pending app upgrade, a login already in progress, empty ID,
     * empty password, and the unticked terms box. Each failed check shows a message and stops.
     * Without a connection, a local login is tried only if a sync has been done before. With a
     * connection, LoginTask queries the server.
     */
    public void attemptLogin() {

        // A pending upgrade blocks every login and shows the alert whose OK starts installation
        // and whose cancel closes the activity.
        if (SyncManager.getInstance(getActivity()).isSoftwareUpgradeNeeded()) {
            Log.i(TAG, "User has cancelled the installation process");
            showUpgradeAlert(R.string.error_app_upgrade_cancelled_msg);
            return;
        }
        // Guard against duplicate login attempts
        if (loginInProgress)
            return;
        // The flag is cleared by a timer rather than by the login result, so a new attempt is
        // allowed two seconds later even if the previous one has not finished.
        loginInProgress = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loginInProgress = false;
            }
        }, 2000L);


        // Get values from UI controls
        if (!savedCredentialsUsed) {
            // Manual taps reach this point with savedCredentialsUsed cleared by onClick, so the
            // typed values replace any earlier ones.
            collectorId = collectorIdEdit.getText().toString();

            password = passwordEdit.getText().toString();

            manualLogin = true;

        }

        // Input validation
        if (collectorId.length() == 0) {
            // Checks the ID before the password, so if both are empty only the missing-ID message
            // is shown.
            Toast.makeText(getActivity(),
                    R.string.login_alert_without_collector_id_new, Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.length() == 0) {

            Toast.makeText(getActivity(), R.string.login_alert_without_password,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The terms box is ticked automatically for saved credentials, so this check mainly stops
        // manual logins.
        if (!termsCheckBox.isChecked()) {
            Toast.makeText(getActivity(), R.string.login_alert_without_terms, Toast.LENGTH_SHORT).show();
            return;
        }

        // Offline logins are only possible after a sync has stored local data; otherwise the
        // network error dialog is shown and no attempt is recorded.
        if (!DeviceUtil.checkInternet(getActivity())) {

            Boolean synced = syncPrefs.getBoolean("IS_SYNC_DONE", false);
            if (synced) {
                try {
                    // Loads the stored failure count for this collector, or reopens userPrefs
                    // under this collector ID and starts from zero when none is stored.
                    boolean userFound = userPrefs.contains(collectorId);
                    if (userFound) {
                        failedAttempts = userPrefs.getInt(collectorId, 0);
                    } else {
                        userPrefs = getActivity().getSharedPreferences(collectorId, Context.MODE_PRIVATE);
                        failedAttempts = 0;
                    }
                    if(authManager != null && collectorId != null && passwordEdit != null){
                        // Only the first whitespace-separated token is sent, so an entry like
                        // "E100 Smith" logs in as "E100".
                        String[] splitStr = collectorId.split("\\s+");
                        authManager.login(splitStr[0], password);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Show error message only if the app cannot do offline login
                DialogHelper
                        .showOkDialogFromResources(context, R.string.network_error_title,
                                R.string.network_error_msg, null, null)
                        .show();
            }
            return;
        }
        // HTTP settings are initialised again before each online attempt; LoginTask then shows
        // progress, fetches the server answer in the background and passes it to handleSyncResult.
        HttpConfig.initialize();
        new LoginTask().execute("");
    }

    /**
     * Builds a focusable popup listing moreOptionLabels with fixed-styled rows; its height is the
     * row count times an estimated row height, so every label fits without scrolling.
     */
    public PopupWindow createMoreOptionsPopup() {
        PopupWindow popup = null;
        popup = new PopupWindow(context);

        ListView listView = new ListView(context);
        int padding = (int) DimensionHelper.dpToPx(10.0f, context);
        // Row height is two paddings plus one and a half times the 16 dp text size, minus 2. If
        // dpToPx gave 20 for 10 dp and 32 for 16 dp, that is 40 + 48 − 2 = 86 px, or 344 px for
        // four labels.
        int lineHeight = (int)(2*padding + 1.5*DimensionHelper.dpToPx(16.0f, context)) - 2;
        int requiredHeight = moreOptionLabels.length * lineHeight;

        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, moreOptionLabels) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                String label = getItem(position);

                // Create a TextView programmatically.
                TextView listItem = new TextView(context);

                // Set the data (this is why we created a variable above).
                listItem.setText(label);

                // Set the styling.
                listItem.setPadding(padding, padding, padding, padding);
                listItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                listItem.setTextColor(Color.BLACK);
                return listItem;
            }
        });

        listView.setOnItemClickListener(moreOptionClickListener);

        popup.setFocusable(true);
        popup.setWidth((int) DimensionHelper.dpToPx(180.0f, context));
        popup.setHeight(requiredHeight);

        popup.setContentView(listView);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_more_option_menu));
        return popup;
    }


    /**
     * Dismisses the popup before acting, so the options dialog or web page does not open under a
     * still-visible menu.
     */
    AdapterView.OnItemClickListener moreOptionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (moreOptionsPopup != null) {
                moreOptionsPopup.dismiss();
            }
            onMoreOptionSelected(position);
        }
    };

    /**
     * Forwards scan text to the options dialog opened last; nothing happens if no dialog has been
     * opened.
     */
    public void setMoreOptionsText(String text)
    {
        if(moreOptionsFragment != null)
        {
            moreOptionsFragment.showScanResult(text);
        }
    }

    /**
     * Saves the credentials and resets the failure count, records the collector as the last one,
     * logs the login, then opens the landing screen and closes this activity.
     */
    @Override
    public void onLoginSuccess() {
        saveLoginCredentials();
        CollectorInfo currentEmployee = AuthenticationManager.getInstance(getActivity()).getCurrentEmployee();
        SettingsManager.getInstance().putStringSetting(getActivity(), "lastCollectorId", currentEmployee.employeeId);
        LogUtil.logUserEvent(getActivity().getApplicationContext(), currentEmployee.lastName + "," + currentEmployee.firstName + ", " + currentEmployee.employeeId + " has logged in",
                getClassName(), ILogManager.LogCategory.INFO);

        Intent i = new Intent(getActivity(),IRIStoreLandingActivity.class);
        DeviceUtil.logDaylightSaving(getActivity().getApplicationContext());
        startActivity(i);
        getActivity().finish();

        // The session timer restarts only for logins typed by the user, so automatic logins from
        // saved credentials do not extend the session window.
        if (manualLogin && !savedCredentialsUsed) {
            saveLoginSessionTime();
        }
    }

    /**
     * Online, a rejected local login is treated as stale local data: the credentials are saved and
     * a sync is started. Offline, it counts as a failed attempt.
     */
    @Override
    public void onLoginError(IAuthenticationManager.AuthenticationError error) {

        if (DeviceUtil.checkInternet(context)) {
            saveLoginCredentials();
            startSync();
        } else {
            recordFailedAttempt();
        }

    }

    /**
     * A result code of 111 refreshes the shown area and territory from master data and retries the
     * login with the current credentials; other results change nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 111) {
            areaIdText.setText("" + SettingsManager.getInstance().getMasterDataSettings(getActivity()).getAreaId());
            territoryIdText.setText("" + SettingsManager.getInstance().getMasterDataSettings(getActivity()).getTerritoryId());
            authManager.login(collectorId, password);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLogout() {
    }


    /**
     * Success stores the market info and logs in locally when a sync was done before, or saves the
     * credentials and syncs first. Errors other than an authentication failure fall back to a
     * local login when possible. An authentication failure clears the market info and counts as a
     * failed attempt.
     */
    private void handleSyncResult(AreaTerritoryResult atr) {
        if (atr.success) {
            marketInfo = atr.marketInfo;
            Boolean synced = syncPrefs.getBoolean("IS_SYNC_DONE", false);
            if (synced) {
                authManager.login(collectorId, password);
            } else {
                saveLoginCredentials();
                startSync();
            }
        } else {

            // If we already have saved credentials, just try to do local
            // authentication
            if (atr.error != ISyncManager.SyncError.AUTHENTICATION_FAILURE) {
                // Network-type failures with earlier sync data use local login with the first
                // token of the ID, matching the offline path in attemptLogin.
                Boolean synced = syncPrefs.getBoolean("IS_SYNC_DONE", false);
                if (synced) {
                    if(authManager != null && collectorId != null && passwordEdit != null){
                        String[] splitStr = collectorId.split("\\s+");
                        authManager.login(splitStr[0], password);
                    }
                } else {
                    // Show error message only if the app cannot do offline login
                    DialogHelper
                            .showOkDialogFromResources(context, R.string.network_error_title,
                                    R.string.network_error_msg, null, null)
                            .show();
                }
                return;
            }
            marketInfo = null;

            recordFailedAttempt();
        }
    }


    /**
     * Adds one to the stored failure count for this collector and saves it, clears the saved ID
     * and password so automatic login stops, shows the failure message, and empties the password
     * field.
     */
    private void recordFailedAttempt()
    {
        // Without a stored entry the in-memory count is used as it stands, so failures still add
        // up within the same screen.
        boolean userFound = userPrefs.contains(collectorId);
        if (userFound) {
            failedAttempts = userPrefs.getInt(collectorId, 0);
        }
        failedAttempts = failedAttempts + 1;

        try {
            int maxFailedAttemptsAllowed = CollectionConfigManager.getInstance(getActivity())
                    .getMaxInvalidLoginAttempts();
            // The lock message appears only after the count exceeds the maximum; with a maximum of
            // 3 the fourth failure triggers it. The count keeps growing afterwards.
            if (failedAttempts > maxFailedAttemptsAllowed) {
                showMessage(R.string.dialog_confirm_lock_master_pwd,
                        R.string.dialog_msg_lock_master_pwd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // commit writes the count synchronously, so the new value is on disk before the saved
        // credentials are cleared.
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putInt(collectorId, failedAttempts);
        editor.commit();

        // Clearing both keys means the next view neither fills in the ID nor logs in
        // automatically.
        SharedPreferences.Editor editor2 = loginPrefs.edit();
        /** Remove the saved user id and password from the shared preferences **/
        try {
            editor2.putString("PREF_KEY_USER_ID", "");
            editor2.putString("PREF_KEY_PWD", "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        editor2.apply();
        // Shown through the application context, so the toast does not depend on this fragment's
        // activity.
        ToastHelper.getInstance(IRIApplication.getAppContext()).showToast(loginFailedMessage);
        passwordEdit.setText("");
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Called before a sync and after a successful login. It resets this collector's failure count
     * to zero, stores the ID and password for automatic login, and sets the integrity flag.
     */
    private void saveLoginCredentials()
    {
        // Reset the failed attempts on successful log in
        SharedPreferences.Editor editor = userPrefs.edit();
        // Writing 0 rather than removing the key keeps the collector listed, so later failures
        // start from zero.
        editor.putInt(collectorId, 0);
        editor.commit();

        // Code to save the SharedPrefs in the Login Details
        SharedPreferences.Editor editor2 = loginPrefs.edit();
        try {
            editor2.putString("PREF_KEY_USER_ID", collectorId);
            editor2.putString("PREF_KEY_PWD", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor2.apply();

        // The integrity flag is set whenever credentials are saved; commit writes it
        // synchronously.
        SharedPreferences.Editor editor3 = integrityPrefs.edit();
        editor3.putBoolean("iFlag", true);
        editor3.commit();
    }

    /**
     * Launches the sync activity for a result at most once until onResume clears syncStarted, and
     * first passes the typed ID's first token to the authentication manager.
     */
    private void startSync() {
        if (syncStarted) {
            return;
        }
        syncStarted = true;

        // set empId to AuthMgr
        String empId = collectorIdEdit.getText().toString();
        if (empId != null && empId.length() > 0) {
            // Splits on single whitespace characters; the first token is taken even when the text
            // begins with a space, which then gives an empty ID.
            String[] empStrArray = empId.split("\\s");
            String id = empStrArray[0];
            Log.i(TAG, "##########  Setting the empId " + id + " into auth manager");
            if (getActivity() != null) {
                AuthenticationManager.getInstance(getActivity()).setUserId(id);
            }
        }

        if (getActivity() != null) {
            Intent i = new Intent(getActivity(), IRISyncAcitivity.class);
            if (marketInfo != null) {
                i.putExtra("KEY_ATM_INFO", marketInfo);
            }
            // The activity's result comes back through onActivityResult, where code 111 triggers
            // another login.
            startActivityForResult(i, 123);
        }
    }

    /**
     * Handler to move the cursor of password EditText
     *
     */
    private static class LoginHandler extends Handler {
        /**
         * A weak reference lets queued messages run without keeping a destroyed fragment in
         * memory; every use checks it first.
         */
        private WeakReference<IRILoginFragment> fragmentRef;

        /**
         * Only the fragment is kept; the input method manager and password field are read from the
         * fragment when a message arrives.
         */
        public LoginHandler(IRILoginFragment registrationFragment, InputMethodManager imm,
                            EditText passwordEdit) {
            fragmentRef = new WeakReference<IRILoginFragment>(registrationFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only messages whose arg1 is -1 are handled: they show the keyboard for the password
            // field and make its cursor visible. Other values are ignored.
            switch (msg.arg1) {
                case -1:
                    if (fragmentRef.get() != null) {
                        fragmentRef.get().inputMethodManager.showSoftInput(
                                fragmentRef.get().passwordEdit, 1);
                        EditText editText = fragmentRef.get().passwordEdit;
                        editText.setFocusable(true);
                        editText.setCursorVisible(true);
                        editText.setSelected(true);
                        editText.getSelectionStart();
                        editText.setNextFocusUpId(R.id.passwordLabel);
                    }
                    break;
            }
        }
    }

    /**
     * Returning from the sync or other activities lands here, so the sync guard is cleared, the
     * area and territory labels are refreshed, and the session expiry is checked again.
     */
    @Override
    public void onResume() {
        // Clearing the guard allows a later login error to launch the sync activity again.
        syncStarted = false;
        MasterDataSettings settings = SettingsManager.getInstance().getMasterDataSettings(getActivity());
        if (settings != null) {
            areaIdText.setText("" + String.format("%02d", settings.getAreaId()));
            territoryIdText.setText("" + String.format("%02d", settings.getTerritoryId()));
        }

        // Resets only the flag, so the next tap on the eye icon switches the field to visible
        // text.
        this.passwordVisible = false;
        checkSessionExpiry();
        super.onResume();
    }

    /**
     * Detaches from the shared authentication manager so later results do not reach a fragment
     * without views, and drops queued LoginHandler messages.
     */
    @Override
    public void onDestroyView() {
        authManager.setListener(null);
        handler.removeCallbacksAndMessages(null);

        super.onDestroyView();
    }

    /**
     * The sign-up, privacy and FAQ pages each open only with a connection; otherwise a long toast
     * reports that no network is available.
     */
    private void openSignUp() {
        if (DeviceUtil.checkInternet(context)) {
            openWebPage("Sign up", "https://www.collectorapp.example/");
        } else {
            Toast.makeText(context, R.string.no_network_available, Toast.LENGTH_LONG).show();
        }
    }
    private void openPrivacyPolicy() {
        if (DeviceUtil.checkInternet(context)) {
            openWebPage("Privacy Policy", "https://www.corporate.example/en-US/Company/Global-Privacy-Statement/Privacy-Policy");
        } else {
            Toast.makeText(context, R.string.no_network_available, Toast.LENGTH_LONG).show();
        }
    }
    
    private void openFaq() {
        if (DeviceUtil.checkInternet(context)) {
            openWebPage("FAQ", "https://www.collectorapp.example/faqs/");
        } else {
            Toast.makeText(context, R.string.no_network_available, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Shows the page in a dialog fragment titled with the given text.
     */
    private void openWebPage(String title, String url) {
        new IRIWebViewFragment(title, url)
                .show(getFragmentManager(), "WebViewFragment");
    }
    /**
     * Stores the current wall-clock time as the session start that checkSessionExpiry measures
     * from.
     */
    private void saveLoginSessionTime() {
        Log.d(TAG, "saveSuccessFullLoginSessionTime");
        long loginSuccessTime = System.currentTimeMillis();
        SyncManager.getInstance(context)
                .setLastLoginSessionTime(loginSuccessTime);
    }
    /**
     * Shows the inherited confirmation dialog, with dismissDialog as its button listener.
     */
    private void showSupportDialog() {
    	createConfirmDialog(IRILoginFragment::dismissDialog).show();
    
    }
    
    /**
     * OK starts the app installation through SyncManager; cancelling the dialog finishes the
     * activity; no listener is set for the negative button.
     */
    private void showUpgradeAlert(int alertMessageResId) {

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SyncManager.getInstance(getActivity()).triggerApkInstallation();
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        };

        DialogHelper.showYesNoDialogFromResources(getActivity(),
                R.string.app_upgrade_alert_title,
                alertMessageResId,
                okListener, null, cancelListener);
    }
    
    /**
     * Position 2 opens the FAQ page; every other position opens the options dialog with that
     * position and the trimmed collector ID, kept so setMoreOptionsText can reach it.
     */
    private void
    onMoreOptionSelected(int moreOptionIndex)
    {
    	if (moreOptionIndex == 2) 
    	{
    		openFaq();
		}
    	else
    	{
	        this.moreOptionsFragment = new IRIMoreOptionsFragment(moreOptionIndex, collectorIdEdit.getText().toString().trim());
	        moreOptionsFragment.show(getFragmentManager(), TAG);
    	}
    }

    /**
     * Switches between visible and masked password input, both in capitals, keeps the cursor at
     * the end of the text, and swaps the eye icon to match the new state.
     */
    private void togglePasswordVisibility() {
        if (!passwordVisible) {
            passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS); // Change input type to text
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS); // Change input type to password
        }
        int cursorPosition;
        // The cursor is moved to the end because changing the input type can move the selection.
        if (passwordEdit.getText() != null) {
            cursorPosition = passwordEdit.getText().toString().length();
        }
        else {
            cursorPosition = -1;
        }
        if (cursorPosition != -1) {
            passwordEdit.setSelection(cursorPosition);
        }
        // The flag flips after the input type is set, so the icon chosen below reflects the new
        // state.
        passwordVisible = !passwordVisible;
        // Update the eye icon to match the visibility state
        passwordEdit.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_password_key), null,
                (!passwordVisible)?getResources().getDrawable(R.drawable.ic_eye_selected):getResources().getDrawable(R.drawable.ic_eye_default), null);
    }

    private void showMoreOptionsMenu(View anchorView) {
        // Create and show the popup menu
        moreOptionsPopup = createMoreOptionsPopup();
        // The x offset is the anchor width minus the popup width, which lines up their right
        // edges; a 180 dp popup under a 48 px wide anchor is moved left by the popup's pixel width
        // minus 48.
        if (moreOptionsPopup != null) {
            // Show the PopupWindow aligned to the right edge of the anchor
            moreOptionsPopup.showAsDropDown(anchorView, -moreOptionsPopup.getWidth() + anchorView.getWidth(), 0, Gravity.START | Gravity.TOP);
        }
    }


    /**
     * Handles taps on the login button, support text, sign-up text and the dots icon; other views
     * do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginButton:
                // Clearing the flag makes attemptLogin read the typed ID and password instead of
                // values left from automatic login.
                savedCredentialsUsed = false;
                attemptLogin();
                break;

            case R.id.supportTextView:
                showSupportDialog();
                break;

            case R.id.signUpTextView:

                openSignUp();
                break;

            case R.id.dotTextView:
                showMoreOptionsMenu(v);
                break;
        }
    }

    /**
     * Returns false and adds nothing, so this screen contributes no menu entries.
     */
    @Override
    public boolean addMenuItems(ArrayList<Integer> menus) {
        return false;
    }

    @Override
    public void onWeekChanged(int weekIndex) {
         
    }
    /**
     * Queries the server with the entered credentials off the main thread and shows the progress
     * overlay while waiting; the result goes to handleSyncResult.
     */
    private class LoginTask extends AsyncTask<String, String, AreaTerritoryResult> {

        @Override
        protected AreaTerritoryResult doInBackground(String... params) {

            // The task reads the collectorId and password fields when it runs, so they must be set
            // before execute is called.
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.collectorId = collectorId;
            deviceInfo.password = password;
            String deviceId = DeviceUtil.getDeviceId(context);
            // The device ID is copied only when it is not null, so DeviceInfo keeps its default
            // otherwise.
            if (deviceId != null) {
                deviceInfo.deviceId = deviceId;
            }
            // Runs on the background thread; network and server failures are expected to arrive in
            // the result's success and error fields.
            return SyncManager.getInstance(context).fetchSyncResponse(deviceInfo);
        }

        @Override
        protected void onPostExecute(AreaTerritoryResult atr) {
            super.onPostExecute(atr);
            // a screen closed (or rotated) meanwhile has no activity left to show the answer on
            if (getActivity() == null) {
                return;
            }
            progressLayout.setVisibility(View.GONE);
            handleSyncResult(atr);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so the overlay is visible for
            // the whole request.
            progressLayout.setVisibility(View.VISIBLE);

        }

    }
}
