/*
 * Shows stored log entries in a list, filtered by three check boxes (sync, user, app), bounded by
 * a from and a to date-time chosen in date and time dialogs, and paged 100 entries at a time with
 * previous and next buttons. The picker callbacks write plain year, month, day, hour and minute
 * fields. updateCalendars copies those fields into the two Calendar objects, and refreshLogs
 * checks the range and starts a LogFetcherTask. The saved* fields hold the last accepted range so
 * that a rejected pick can be rolled back. LogFetcherTask reads entries off the UI thread, then
 * replaces the contents of the shared logEntries list that the adapter displays and refreshes it.
 */
package com.cysania.collection.ui.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cysania.collection.R;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.log.LogEntry;
import com.cysania.collection.framework.log.LogManager;
import com.cysania.collection.framework.log.LogQuery;

import app.adapters.LogListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class LogActivityFragment extends ScreenFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
  TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

  /**
   * Values for pageDirection, set by the previous and next buttons before each refresh.
   */
  private static int DIRECTION_NEXT = 1;
  private static int DIRECTION_PREVIOUS = 2;
  private static int pageDirection;
  private TimePickerDialog fromTimeDialog = null;
  private TimePickerDialog toTimeDialog = null;
  private DatePickerDialog fromDateDialog = null;
  private DatePickerDialog toDateDialog = null;
  private LogListAdapter logAdapter = null;
  private Calendar fromCalendar = null;
  private Calendar toCalendar = null;
  /**
   * onClick sets exactly one of these four flags before a dialog opens. onDateSet and onTimeSet
   * are shared by both date dialogs and both time dialogs, so the flags tell them which end of the
   * range the result belongs to.
   */
  private boolean fromDateSelected = false;

  private boolean fromTimeSelected = false;

  private boolean toDateSelected = false;

  private boolean toTimeSelected = false;

  /**
   * Shared list that backs logAdapter; LogFetcherTask clears and refills this same instance, so it
   * must not be replaced once the adapter is built.
   */
  private ArrayList<LogEntry> logEntries = null;

  private SimpleDateFormat dateFormat = null;

  private SimpleDateFormat timeFormat = null;

  /**
   * Row offset of the current page, stepped by 100 and reset to 0 whenever a filter or the range
   * changes.
   */
  private int pageOffset = 0;

  private boolean syncFilter = false;

  private boolean userFilter = false;

  private boolean appFilter = false;

  private ListView logsListView;

  private CheckBox syncCheckBox;

  private CheckBox userCheckBox;

  private CheckBox appCheckBox;

  private ImageView fromDatePicker;

  private ImageView fromTimePicker;

  private ImageView toDatePicker;

  private ImageView toTimePicker;

  private Button previousButton;

  private Button nextButton;

  private TextView fromTimeText;

  private TextView fromDateText;

  private TextView toTimeText;

  private TextView toDateText;

  private AlertDialog progressDialog = null;

  /**
   * Working range fields written by the pickers and copied into the calendars by updateCalendars;
   * months are zero-based, as in Calendar.
   */
  private int fromMonth;

  private int fromYear;

  private int fromDay;

  private int toMonth;

  private int toYear;

  private int toDay;

  /**
   * Last range that passed the from-before-to check; restoreDates copies these back when a pick is
   * rejected.
   */
  private int savedFromMonth;

  private int savedFromYear;

  private int savedFromDay;

  private int savedToMonth;

  private int savedToYear;

  private int savedToDay;

  private int fromHour;

  private int fromMinute;

  private int toHour;

  private int toMinute;

  private int savedFromHour;

  private int savedFromMinute;

  private int savedToHour;

  private int savedToMinute;

  /**
   * Set by readWeekNumber and passed to onStateChanged when the view is built.
   */
  private int weekNumber = 0;

  private LogFetcherTask fetchTask;

  /**
   * True while the matching dialog is on screen, so a second tap does not open it again; cleared
   * by the set callbacks and by the Cancel button and cancel listener that createPickers attaches.
   */
  private boolean fromTimeShowing = false;
  private boolean fromDateShowing = false;
  private boolean toTimeShowing = false;
  private boolean toDateShowing = false;

  /**
   * Builds a non-cancelable dialog from the logs_progress_bar layout. LogFetcherTask shows it in
   * onPreExecute and dismisses it in onPostExecute, so the user cannot act while a fetch runs.
   */
  private AlertDialog createProgressDialog(Context context)
  {
    AlertDialog alertDialog;
    LayoutInflater inflater;
    View dialogLayout;
    AlertDialog.Builder builder;
    builder = new AlertDialog.Builder(context);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    dialogLayout = inflater.inflate(R.layout.logs_progress_bar, null);
    builder.setView(dialogLayout);
    alertDialog = builder.create();
    alertDialog.setCancelable(false);
    return alertDialog;
  }

  /**
   * Applies the working fields to the calendars, then either rejects the range or starts a fetch.
   * A start at or after the end, for example from 10:00 to 09:30 on the same day, shows an error
   * and puts both calendars and all four text views back to the saved range. It then copies the
   * saved values into the working fields. Otherwise it fetches with the current filters and offset
   * and records this range as the new saved one.
   */
  private void refreshLogs()
  {
    updateCalendars();
    if (fromCalendar.getTimeInMillis() >= toCalendar.getTimeInMillis()) {
      showMessage(R.string.log_date_error_title, R.string.uneven_dates_log_alert);
      fromCalendar.set(savedFromYear, savedFromMonth, savedFromDay, savedFromHour, savedFromMinute);
      toCalendar.set(savedToYear, savedToMonth, savedToDay, savedToHour, savedToMinute);
      fromTimeText.setText(timeFormat.format(fromCalendar.getTime()));
      toTimeText.setText(timeFormat.format(toCalendar.getTime()));
      fromDateText.setText(dateFormat.format(fromCalendar.getTime()));
      toDateText.setText(dateFormat.format(toCalendar.getTime()));
      restoreDates();
    } else {
      fetchTask = new LogFetcherTask(getActivity(), syncFilter, appFilter, userFilter, pageDirection, pageOffset, fromCalendar,
        toCalendar, logEntries, logAdapter, progressDialog);
      fetchTask.execute(Boolean.FALSE);
      // This runs before the task finishes; the list is refreshed again in onPostExecute once the
      // entries arrive.
      logAdapter.notifyDataSetChanged();
      saveDates();
    }
  }

  /**
   * Calendar.set with five values leaves seconds and milliseconds unchanged, so both bounds keep
   * the seconds of the moment the calendars were created.
   */
  private void updateCalendars()
  {
    Log.e("LogActivityFragment", "From Date " + fromDay + "/" + fromMonth + "/" + fromYear + "/" + fromHour + "/" + fromMinute);
    Log.e("LogActivityFragment", "To Date " + toDay + "/" + toMonth + "/" + toYear + "/" + toHour + "/" + toMinute);
    fromCalendar.set(fromYear, fromMonth, fromDay, fromHour, fromMinute);
    toCalendar.set(toYear, toMonth, toDay, toHour, toMinute);
  }

  /**
   * Marks the working range as accepted; it is called once at start-up and after each range that
   * refreshLogs accepts.
   */
  private void saveDates()
  {
    savedFromYear = fromYear;
    savedFromMonth = fromMonth;
    savedFromDay = fromDay;
    savedFromHour = fromHour;
    savedFromMinute = fromMinute;
    savedToYear = toYear;
    savedToMonth = toMonth;
    savedToDay = toDay;
    savedToHour = toHour;
    savedToMinute = toMinute;
  }

  /**
   * Undoes picker changes after a rejected range, so the working fields match the restored
   * calendars and the dialogs built on the next tap.
   */
  private void restoreDates()
  {
    fromYear = savedFromYear;
    fromMonth = savedFromMonth;
    fromDay = savedFromDay;
    fromHour = savedFromHour;
    fromMinute = savedFromMinute;
    toYear = savedToYear;
    toMonth = savedToMonth;
    toDay = savedToDay;
    toHour = savedToHour;
    toMinute = savedToMinute;

  }

  /**
   * Sets the title and the back-arrow icon of the header that notifySettings applies.
   */
  @Override
  public void resetScanForm()
  {
    super.resetScanForm();
    scanForm.line1Text = getActivity().getResources().getString(R.string.logs_action_bar_title);
    scanForm.leftImageResId = R.drawable.back_arrow;
  }


  /**
   * Wires the views and listeners, starts the range at midnight today and ends it now, and builds
   * the adapter and progress dialog before any fetch can run.
   */
  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.logs_activity, container, false);

    dateFormat = new SimpleDateFormat("MM/dd/yyy");
    timeFormat = new SimpleDateFormat("hh:mm a");

    syncCheckBox = (CheckBox)view.findViewById(R.id.sync_check_box);
    userCheckBox = (CheckBox)view.findViewById(R.id.user_check_box);
    appCheckBox = (CheckBox)view.findViewById(R.id.app_check_box);

    fromDatePicker = (ImageView)view.findViewById(R.id.from_date_picker);
    fromTimePicker = (ImageView)view.findViewById(R.id.from_time_picker);

    toDatePicker = (ImageView)view.findViewById(R.id.to_date_picker);
    toTimePicker = (ImageView)view.findViewById(R.id.to_time_picker);

    fromDateText = (TextView)view.findViewById(R.id.from_date_textview);
    fromTimeText = (TextView)view.findViewById(R.id.from_time_textview);
    toDateText = (TextView)view.findViewById(R.id.to_date_textview);
    toTimeText = (TextView)view.findViewById(R.id.to_time_textview);

    previousButton = (Button)view.findViewById(R.id.previous_button);
    nextButton = (Button)view.findViewById(R.id.next_button);
    logsListView = (ListView)view.findViewById(R.id.logs_exp_listview);

    syncCheckBox.setOnCheckedChangeListener(this);
    userCheckBox.setOnCheckedChangeListener(this);
    appCheckBox.setOnCheckedChangeListener(this);

    fromDatePicker.setOnClickListener(this);
    fromTimePicker.setOnClickListener(this);
    toDatePicker.setOnClickListener(this);
    toTimePicker.setOnClickListener(this);
    previousButton.setOnClickListener(this);
    nextButton.setOnClickListener(this);
    fromDateText.setOnClickListener(this);
    fromTimeText.setOnClickListener(this);
    toDateText.setOnClickListener(this);
    toTimeText.setOnClickListener(this);

    // Default range runs from 00:00 today to the current time; saveDates records it so that the
    // first rejected pick has a range to roll back to.
    toCalendar = Calendar.getInstance();
    toCalendar.setTime(new Date());
    fromCalendar = Calendar.getInstance();
    fromCalendar.setTime(new Date());
    fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
    fromCalendar.set(Calendar.MINUTE, 0);
    fromYear = fromCalendar.get(Calendar.YEAR);
    fromMonth = fromCalendar.get(Calendar.MONTH);
    fromDay = fromCalendar.get(Calendar.DAY_OF_MONTH);
    fromHour = fromCalendar.get(Calendar.HOUR_OF_DAY);
    fromMinute = fromCalendar.get(Calendar.MINUTE);

    toYear = toCalendar.get(Calendar.YEAR);
    toMonth = toCalendar.get(Calendar.MONTH);
    toDay = toCalendar.get(Calendar.DAY_OF_MONTH);
    toHour = toCalendar.get(Calendar.HOUR_OF_DAY);
    toMinute = toCalendar.get(Calendar.MINUTE);
    saveDates();
    
    // Pickers are created after the fields are set, so they open on the default range.
    createPickers();
    fromDateText.setText(dateFormat.format(fromCalendar.getTime()));
    toDateText.setText(dateFormat.format(toCalendar.getTime()));
    fromTimeText.setText(timeFormat.format(fromCalendar.getTime()));
    toTimeText.setText((timeFormat.format(toCalendar.getTime())));
    resetScanForm();
    notifySettings(scanForm);

    // The list, adapter and progress dialog must exist before the check box below is ticked,
    // because its listener calls refreshLogs at once.
    logEntries = new ArrayList<LogEntry>();
    logAdapter = new LogListAdapter(logEntries, getActivity());
    logsListView.setAdapter(logAdapter);

    progressDialog = createProgressDialog(getActivity());

    // Checking sync fires onCheckedChanged, which runs the first fetch with only the sync filter
    // on.
    syncCheckBox.setChecked(true);
    onStateChanged(weekNumber);
    return view;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
   */

  @Override
  public void onCheckedChanged(CompoundButton checkbox, boolean checked)
  {
    // Each box sets its filter, returns to the first page and fetches again.
    switch (checkbox.getId()) {
      case R.id.app_check_box:
        appFilter = checked;
        pageOffset = 0;
        refreshLogs();
        break;
      case R.id.user_check_box:
        userFilter = checked;
        pageOffset = 0;
        refreshLogs();
        break;
      case R.id.sync_check_box:
        syncFilter = checked;
        pageOffset = 0;
        refreshLogs();
        break;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */

  @Override
  public void onClick(View view)
  {
    // Each tap rebuilds the pickers so they open on the current working values, including a range
    // just restored after a rejection. A dialog that is already showing is not shown again,
    // although the selection flag is still updated.
    switch (view.getId()) {
      case R.id.from_date_picker:
      case R.id.from_date_textview:
        createPickers();
        fromDateSelected = true;
        fromTimeSelected = false;
        toDateSelected = false;
        toTimeSelected = false;
        if (fromDateShowing) {
          break;
        }
        fromDateDialog.show();
        fromDateShowing = true;
        break;
      case R.id.from_time_picker:
      case R.id.from_time_textview:
        createPickers();
        fromDateSelected = false;
        fromTimeSelected = true;
        toDateSelected = false;
        toTimeSelected = false;
        if (fromTimeShowing) {
          break;
        }
        fromTimeDialog.show();
        fromTimeShowing = true;
        break;
      case R.id.to_date_picker:
      case R.id.to_date_textview:
        fromDateSelected = false;
        fromTimeSelected = false;
        toDateSelected = true;
        toTimeSelected = false;
        createPickers();
        if (toDateShowing) {
          break;
        }
        toDateDialog.show();
        toDateShowing = true;
        break;
      case R.id.to_time_picker:
      case R.id.to_time_textview:
        fromDateSelected = false;
        fromTimeSelected = false;
        toDateSelected = false;
        toTimeSelected = true;
        createPickers();
        if (toTimeShowing) {
          break;
        }
        toTimeDialog.show();
        toTimeShowing = true;
        break;
      case R.id.previous_button:
        pageDirection = DIRECTION_PREVIOUS;
        // The toast appears only when the first page is already shown. In
        // every other case the offset steps back by 100 and a fetch runs.
        if (pageOffset == 0) {
          Toast.makeText(getActivity(),
            getActivity().getResources().getString(R.string.no_data_previous_button_alert), Toast.LENGTH_SHORT).show();
        } else {
          pageOffset -= 100;
          refreshLogs();
        }
        break;
      case R.id.next_button:
        pageDirection = DIRECTION_NEXT;
        // The next page is refused only when the current page holds 1 to 99 entries, which marks a
        // short last page. A full page of 100 entries, or an empty list, moves the offset forward
        // by 100.
        if ((logEntries.size() > 0) && logEntries.size() < 100) {
          Toast.makeText(getActivity(),
            getActivity().getResources().getString(R.string.no_data_next_button_alert), Toast.LENGTH_SHORT).show();
        } else {
          pageOffset += 100;
          refreshLogs();
        }
        break;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.DatePickerDialog.OnDateSetListener#onDateSet(android.widget.DatePicker, int, int, int)
   */

  @Override
  public void onDateSet(DatePicker picker, int year, int month, int day)
  {
    // Called by both date dialogs; the selection flag decides which end changes. The old values go
    // to the saved fields before they are replaced, so refreshLogs can restore them if the new
    // range fails.
    String result;
    // Both showing flags are cleared because this callback cannot tell which date dialog fired.
    toDateShowing = false;
    fromDateShowing = false;
    // Any new range starts again from the first page.
    pageOffset = 0;
    if (fromDateSelected) {
      savedFromYear = fromYear;
      savedFromMonth = fromMonth;
      savedFromDay = fromDay;
      fromYear = year;
      fromMonth = month;
      fromDay = day;
      updateCalendars();
      result = dateFormat.format(fromCalendar.getTime());
      fromDateText.setText(result);
      fromDateSelected = false;
    }
    if (toDateSelected) {
      savedToMonth = toMonth;
      savedToDay = toDay;
      savedToYear = toYear;
      toYear = year;
      toMonth = month;

      toDay = day;
      updateCalendars();
      result = dateFormat.format(toCalendar.getTime());
      toDateText.setText(result);
      toDateSelected = false;
    }
    refreshLogs();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.TimePickerDialog.OnTimeSetListener#onTimeSet(android.widget.TimePicker, int, int)
   */

  @Override
  public void onTimeSet(TimePicker arg0, int hourOfDay, int minute)
  {
    // Works like onDateSet for hours and minutes. With a range from 00:00 to 08:15, setting the to
    // time to 00:00 makes both ends equal; refreshLogs rejects that and rolls the end back to
    // 08:15.
    String result;
    toTimeShowing = false;
    fromTimeShowing = false;
    pageOffset = 0;
    if (fromTimeSelected) {
      savedFromHour = fromHour;
      savedFromMinute = fromMinute;
      fromHour = hourOfDay;
      fromMinute = minute;
      updateCalendars();
      result = timeFormat.format(fromCalendar.getTime());
      fromTimeText.setText(result);
      fromTimeSelected = false;
    }
    if (toTimeSelected) {
      savedToHour = toHour;
      savedToMinute = toMinute;
      toHour = hourOfDay;
      toMinute = minute;
      updateCalendars();
      result = timeFormat.format(toCalendar.getTime());
      toTimeText.setText(result);
      toTimeSelected = false;
    }
    refreshLogs();
  }

  /**
   * Reads the "WeekNumber" int extra, or 0 if it is absent. createContentView passes the value
   * held at that moment to onStateChanged.
   */
  public void readWeekNumber(Intent intent)
  {
    int wkNumber = intent.getIntExtra("WeekNumber", 0);
    this.weekNumber = wkNumber;
  }

  /**
   * Makes four new dialogs from the working fields, with this fragment as the set listener and the
   * time pickers in 12-hour mode. The Cancel button and dismissal by back or an outside tap both
   * clear the matching showing flag; otherwise that dialog could not be opened again.
   */
  public void createPickers()
  {
    fromTimeDialog = new TimePickerDialog(getActivity(), this, fromHour, fromMinute, false);
    fromDateDialog = new DatePickerDialog(getActivity(), this, fromYear, fromMonth, fromDay);
    toDateDialog = new DatePickerDialog(getActivity(), this, toYear, toMonth, toDay);
    toTimeDialog = new TimePickerDialog(getActivity(), this, toHour, toMinute, false);
    fromTimeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        fromTimeShowing = false;
      }
    });
    fromDateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        fromDateShowing = false;
      }
    });
    toDateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        toDateShowing = false;
      }
    });
    toTimeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        toTimeShowing = false;
      }
    });
    fromTimeDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

      @Override
      public void onCancel(DialogInterface arg0)
      {
        fromTimeShowing = false;       
      }
      
    });
    fromDateDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

      @Override
      public void onCancel(DialogInterface arg0)
      {
        fromDateShowing = false;
        
      }
      
    });
    toDateDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

      @Override
      public void onCancel(DialogInterface arg0)
      {
        toDateShowing = false;
      }
      
    });
    toTimeDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

      @Override
      public void onCancel(DialogInterface arg0)
      {
        toTimeShowing = false;
      }
      
    });
  }

  /**
   * Adds no menu items and reports the menu as handled.
   */
  @Override
  public boolean addMenuItems(ArrayList<Integer> currMenuItems)
  {
    return true;
  }

  /**
   * Static nested task, so it holds no implicit reference to the fragment; everything it needs,
   * including the shared list, adapter and dialog, comes through the constructor. doInBackground
   * runs on a worker thread and only builds a new list, while onPostExecute touches the shared
   * list on the UI thread.
   */
  private static class LogFetcherTask extends AsyncTask<Boolean, Integer, ArrayList<LogEntry>>
  {
    private int appBatchSize;
    private int syncBatchSize;
    private int userBatchSize;
    private boolean syncEnabled;
    private boolean appEnabled;
    private Context context;
    private boolean userEnabled;
    private ArrayList<LogEntry> logs;
    private AlertDialog dialog;
    private LogListAdapter adapter;
    private int offset;
    private Calendar fromCalendar;
    private Calendar toCalendar;

    public LogFetcherTask(
      Context currContext,
      boolean sync,
      boolean app,
      boolean user,
      int page,
      int offset,
      Calendar fromC,
      Calendar toC,
      ArrayList<LogEntry> logs,
      LogListAdapter logAdapter,
      AlertDialog alertDialog)
    {
      syncEnabled = sync;
      appEnabled = app;
      userEnabled = user;
      fromCalendar = fromC;
      toCalendar = toC;
      context = currContext;
      this.logs = logs;
      adapter = logAdapter;
      dialog = alertDialog;
      this.offset = offset;
    }

    /**
     * Builds a query for one log type, bounded by the calendars' millisecond times. The calendars
     * are the fragment's own objects rather than copies, so their values are read when
     * doInBackground runs.
     */
    private LogQuery buildQuery(ILogManager.LogType logType, int pageSize, int offset)
    {
      LogQuery logQuery = new LogQuery(logType);
      logQuery.setOffset(offset);
      logQuery.setLimit(pageSize);
      logQuery.setFromTime(fromCalendar.getTimeInMillis());
      logQuery.setToTime(toCalendar.getTimeInMillis());
      return logQuery;
    }

    /**
     * Sorts in place and returns the same list.
     */
    private ArrayList<LogEntry> sortLogs(ArrayList<LogEntry> logEntries)
    {
      Collections.sort(logEntries, new LogDateComparator());
      return logEntries;
    }

    /**
     * Each combination of filters maps to one combined log type, so each fetch makes a single
     * read. With no filter set the result stays empty, and onPostExecute then shows the no-data
     * message.
     */
    @Override
    protected ArrayList<LogEntry> doInBackground(Boolean... params)
    {
      ArrayList<LogEntry> logEntries = new ArrayList<LogEntry>();
      if (syncEnabled && appEnabled && userEnabled) {
        userBatchSize = 100;
        logEntries.addAll(LogManager.getInstance(context).readLogs(
          buildQuery(ILogManager.LogType.ALL, offset, userBatchSize)));
      } else if (syncEnabled && appEnabled) {
        syncBatchSize = 100;
        logEntries.addAll(LogManager.getInstance(context).readLogs(
          buildQuery(ILogManager.LogType.SYNC_APP, offset, syncBatchSize)));
      } else if (syncEnabled && userEnabled) {
        userBatchSize = 100;
        logEntries.addAll(LogManager.getInstance(context).readLogs(
          buildQuery(ILogManager.LogType.SYNC_USER, offset, userBatchSize)));
      } else if (appEnabled && userEnabled) {
        userBatchSize = 100;
        logEntries.addAll(LogManager.getInstance(context).readLogs(
          buildQuery(ILogManager.LogType.APP_USER, offset, userBatchSize)));
      } else if (syncEnabled) {
        syncBatchSize = 100;
        logEntries.addAll(LogManager.getInstance(context).readLogs(buildQuery(ILogManager.LogType.SYNC, offset, syncBatchSize)));
      } else if (appEnabled) {
        appBatchSize = 100;
        logEntries.addAll(LogManager.getInstance(context).readLogs(buildQuery(ILogManager.LogType.APP, offset, appBatchSize)));
      } else if (userEnabled) {
        userBatchSize = 100;
        logEntries.addAll(LogManager.getInstance(context).readLogs(buildQuery(ILogManager.LogType.USER, offset, userBatchSize)));
      } else {
        logEntries.clear();
      }
      Log.e("LogFetcherTask", "size of log data befor return" + logEntries.size());
      return logEntries;
    }

    /**
     * Replaces the contents of the shared list rather than the list itself, since the adapter
     * holds that instance. It then dismisses the progress dialog, shows a message when nothing was
     * found, and refreshes the list.
     */
    @Override
    protected void onPostExecute(ArrayList<LogEntry> result)
    {
      Log.e("LogFetcherTask", "size of log data befor result" + result.size());
      logs.clear();
      logs.addAll(sortLogs(result));
      Log.e("LogFetcherTask", "size of log mLogData befor result" + logs.size());
      dialog.dismiss();
      if (logs.size() == 0) {
        Toast.makeText(context, context.getResources().getString(R.string.log_date_error_msg), Toast.LENGTH_SHORT).show();
      }
      adapter.notifyDataSetChanged();
      super.onPostExecute(result);
    }

    /**
     * Runs on the UI thread before doInBackground, so the blocking dialog is up before the read
     * starts.
     */
    @Override
    protected void onPreExecute()
    {
      dialog.show();
      super.onPreExecute();
    }

    /**
     * Orders entries by getNumBytes, largest first. Equal values compare as 0, and because
     * Collections.sort is stable those entries keep their read order.
     */
    private static class LogDateComparator implements Comparator<LogEntry>
    {
      @Override
      public int compare(LogEntry entry1, LogEntry entry2)
      {
        if (entry1.getNumBytes() < entry2.getNumBytes()) {
          return 1;
        }
        if (entry1.getNumBytes() > entry2.getNumBytes()) {
          return -1;
        }
        return 0;
      }
    }

  }

}
