/*
 * Feeds a ViewPager with one page per cursor row, or a single placeholder page when the cursor is
 * empty. Each page shows a message's subject, body, priority icon, received date and read styling.
 * instantiateItem inflates a page with newView and fills it with bindView, which also wires the
 * expand toggle and the body click. Both clicks mark the message read through TaskManager and
 * notify the ItemExpansionListener. The cursor, the dataValid flag and the two observers are
 * shared state: init registers the observers, swapCursor moves them to a new cursor, and the
 * observers flip dataValid and call notifyDataSetChanged so getCount and the pages follow the
 * data. Expansion state lives in static fields, so it survives page recreation and is shared by
 * every instance.
 */
package com.cysania.collection.ui.fragment;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.task.TaskInfo;
import app.task.TaskManager;

import com.cysania.collection.R;
import com.cysania.collection.framework.authentication.AuthenticationManager;
import com.cysania.collection.ui.customviews.customTextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter that uses a Cursor for supplying the views.
 * Call changeCursor() to update the Cursor containing the data to be
 * displayed. The adapter takes care of closing the previous Cursor.
 * <p>
 * The cursor is bound to a {@link ContentChangeObserver} and a
 * {@link DataChangeObserver}, which get notified of data updates and
 * refresh the pager.
 **/

public class CustomPagerAdapter extends PagerAdapter {
    /**
     * Static, so shared by every adapter instance; set true when a page's toggle expands it and
     * false when it collapses, and read in bindView to restore the expanded look.
     */
    public static boolean expanded;
    /**
     * Row position of the last expanded page, -1 until one is expanded; the collapse path leaves
     * it set, so bindView also checks expanded.
     */
    public static int expandedPosition = -1;
    /**
     * Listener notified by this adapter instance.
     */
    private ItemExpansionListener listener;
    /**
     * Observer that requeries the cursor when its content changes.
     **/
    protected ContentChangeObserver changeObserver;
    /**
     * Observer that updates the validity flag and notifies the pager
     * when the cursor's data set changes.
     **/
    protected DataSetObserver dataSetObserver;
    /**
     * Whether the cursor currently holds valid data.
     **/
    protected boolean dataValid;
    /**
     * If true, the cursor is requeried when its content changes.
     **/
    protected boolean autoRequery;
    /**
     * A weak reference to the context in which the adapter creates its views.
     **/
    protected WeakReference<Context> contextRef;
    /**
     * The cursor from which the bound data is originated.
     **/
    private Cursor cursor;
    /**
     * Strong reference used for resources and the read-status call, alongside the weak contextRef
     * that instantiateItem reads.
     */
    private Context context;
    /**
     * Both source values are passed unchanged to TaskManager.markMessageRead.
     */
    private final String sourceName;
    private final String sourceId;
    private LayoutInflater inflater = null;
    private String logTag = "CustomPagerAdapter";
    /**
     * Body line limit while collapsed: the pre-draw check shows the toggle only when the body
     * needs more lines than this, and collapsing restores it.
     */
    private int maxCollapsedLines = 3;
    private View currentView;

    /**
     * @param context The context
     * @param cr      The cursor from which to get the data.
     * @param flag    1 enables requery on content change, 2 registers the observers.
     **/
    public CustomPagerAdapter(Context context, Cursor cr, int flag, ItemExpansionListener listener, String sourceName, String sourceId) {
        super();
        Log.d(logTag, "CustomPagerAdapter: ");
        this.context = context;
        cursor = cr;
        // The inflater is fetched once here and newView relies on it being set.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.sourceName = sourceName;
        this.sourceId = sourceId;

        // init assigns the cursor again, derives autoRequery and dataValid, and registers the
        // observers; it has to run before the pager first asks for getCount.
        init(context, cr, flag);
    }

    /**
     * Compares ConstantState references to tell whether the view currently shows the given
     * drawable resource; drawables loaded from the same resource normally share one ConstantState.
     * It returns false if the context, view or drawable is null. bindView uses it to tell a
     * collapsed toggle (down arrow) from an expanded one.
     */
    public static boolean isDrawableResource(Context context, ImageView imageView, int attribute) {
        if (context == null || imageView == null || imageView.getDrawable() == null) return false;
        Drawable.ConstantState constantState = context.getResources().getDrawable(
                attribute, context.getTheme()).getConstantState();
        if (imageView.getDrawable().getConstantState() == constantState) {
            return true;
        }
        return false;
    }

    /**
     * Requeries the attached cursor when its content has changed and
     * auto-requery is enabled.
     **/
    private void onContentChanged() {
        try {
            Log.d(logTag, "onContentChange: ");
            if (autoRequery && cursor != null && !cursor.isClosed()) {
                // The requery result becomes the validity flag, so a failed requery makes getCount
                // return 0.
                dataValid = cursor.requery();
            }
        } catch (Throwable tr) {

        }
    }

    /**
     * Fills a TaskInfo with the signed-in employee's id, has TaskManager mark the message read for
     * this adapter's source, then notifies the listener. If any step throws, the exception is
     * swallowed and the listener is not called.
     */
    private void setReadStatus(final int messageId) {
        Log.d(logTag, "setReadStatus" + messageId);
        try {
            TaskInfo taskInfo = new TaskInfo();
            taskInfo.employeeCode = AuthenticationManager.getInstance(context).getCurrentEmployee().employeeId;
            TaskManager.markMessageRead(context, taskInfo, messageId, sourceName, sourceId);
            listener.onMessageRead();
        } catch (Throwable tr) {

        }
    }

    /**
     * Fills one page from the row at position. The cursor is shared by all pages, so it is moved
     * here and moved again inside the click handlers before reading. An exception, such as a
     * missing column from getColumnIndexOrThrow or a non-numeric timestamp, ends binding quietly
     * and leaves the page partly filled.
     */
    private void bindView(final View v, final Context context, final Cursor cursor, final int position) {
        try {
            Log.d(logTag, "Position is: " + position);
            // With zero rows, getCount reports one page and newView inflated the empty layout, so
            // only the placeholder text is set.
            if (cursor.getCount() == 0) {
                TextView empty = (TextView) v.findViewById(R.id.empty_view);
                empty.setText(R.string.no_data_available);
                return;
            }
            cursor.moveToPosition(position);
            final int bodyIndx = cursor
                    .getColumnIndexOrThrow("Body");
            final int subjectIndx = cursor
                    .getColumnIndexOrThrow("Subject");
            final int priorityIndx = cursor
                    .getColumnIndexOrThrow("Priority");
            final String subjectText = cursor.getString(subjectIndx);
            final int priority = cursor.getInt(priorityIndx);
            final String body = cursor.getString(bodyIndx);
            final customTextView emailbody = (customTextView) v.findViewById(R.id.emailbody);
            ImageView messageIcon = (ImageView) v.findViewById(R.id.messageicon);
            final ImageView viewMore = (ImageView) v.findViewById(R.id.viewmore);
            final TextView rcvdate = (TextView) v.findViewById(R.id.rcvdate);
            final TextView emailsubject = (TextView) v.findViewById(R.id.emailsubject);
            Log.d(logTag, "Priority is: " + priority + " Subject is: " + subjectText + " message is: " + body);
            // A priority of 1 gets the high-priority icon; every other value gets the plain
            // message icon.
            if (priority == 1) {
                messageIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_priority_high_black_24dp));
            } else
                messageIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_message_black_24dp));
            // A one-element array lets the anonymous listener below write the count.
            final int[] lineCount = new int[1];
            emailbody.setText(body);
            emailsubject.setText(subjectText);
            // Line count is known only after layout, so it is read in a one-shot pre-draw
            // callback. For example, a body laid out in 5 lines gives 5 > 3 and shows the toggle.
            // Three lines or fewer hide it but keep its space (INVISIBLE).
            emailbody
                    .getViewTreeObserver()
                    .addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {

                                public boolean onPreDraw() {
                                    lineCount[0] = emailbody.getLineCount();
                                    Log.d("TreeObserver", "onBind: " + lineCount[0]);
                                    if (lineCount[0] > maxCollapsedLines) {
                                        viewMore.setVisibility(View.VISIBLE);
                                    } else {
                                        viewMore.setVisibility(View.INVISIBLE);
                                    }
                                    // Remove the listener so it runs only once
                                    emailbody.getViewTreeObserver()
                                            .removeOnPreDrawListener(this);
                                    return true;
                                }
                            });

            Log.d(logTag, "isExpanded after read: " + expanded);
            // Pages are rebuilt on every data change, so the recorded expanded page is reopened
            // fully here, and its toggle gets the up arrow so that the next click collapses it.
            if (expanded && position == expandedPosition) {
                emailbody.setMaxLines(Integer.MAX_VALUE);
                emailbody.setEllipsize(null);
                emailsubject.setMaxLines(Integer.MAX_VALUE);
                emailsubject.setEllipsize(null);
                viewMore.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_arrow_drop_up_black_24dp));
                listener.onExpansionChanged(position, cursor.getCount());
            }
            viewMore
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The arrow drawable is the toggle state: a down arrow means
                            // collapsed, so this branch expands the page, records it in the static
                            // fields and marks the message read.
                            if (isDrawableResource(CustomPagerAdapter.this.context, viewMore, R.drawable.ic_arrow_drop_down_black_24dp)) {
                                emailbody.setMaxLines(Integer.MAX_VALUE);
                                emailbody.setEllipsize(null);
                                emailsubject.setMaxLines(Integer.MAX_VALUE);
                                emailsubject.setEllipsize(null);
                                viewMore.setImageDrawable(CustomPagerAdapter.this.context.getResources().getDrawable(R.drawable.ic_arrow_drop_up_black_24dp));
                                listener.onExpansionChanged(position, cursor.getCount());
                                CustomPagerAdapter.expanded = true;
                                expandedPosition = position;

                                final int msgIdIndx = cursor
                                        .getColumnIndexOrThrow("MessageID");
                                // Repositioned because binding other pages may have moved the
                                // shared cursor since this page was bound.
                                cursor.moveToPosition(position);
                                final int msgId = cursor.getInt(msgIdIndx);
                                setReadStatus(msgId);
                            } else {
                                // Collapses back to maxCollapsedLines body lines and one
                                // ellipsized subject line; expandedPosition keeps its old value.
                                emailbody.setMaxLines(maxCollapsedLines);
                                emailsubject.setMaxLines(1);
                                emailsubject.setEllipsize(TextUtils.TruncateAt.END);
                                viewMore.setImageDrawable(CustomPagerAdapter.this.context.getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_24dp));
                                listener.onExpansionChanged(position, cursor.getCount());
                                CustomPagerAdapter.expanded = false;
                            }
                        }
                    });
            // Tapping the body only marks the message read; it does not change expansion.
            emailbody
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Log.d(logTag, "isExpanded inside read: " + expanded);
                            final int msgIdIndx = cursor
                                    .getColumnIndexOrThrow("MessageID");
                            cursor.moveToPosition(position);
                            final int msgId = cursor.getInt(msgIdIndx);
                            setReadStatus(msgId);
                        }
                    });

            // The column holds epoch milliseconds as text; it is parsed once for the Time
            // comparison and again for whichever formatter runs.
            final int dateIndx = cursor.getColumnIndexOrThrow("TaskDB_Create_Timestamp");
            String timeStampStr = cursor.getString(dateIndx);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm");
            Time time = new Time();
            time.set(Long.valueOf(timeStampStr));

            Time currTime = new Time();
            currTime.setToNow();
            Date netDate = new Date();
            int flags;
            Log.d("InboxListAdapter", timeStampStr);
            // The format depends on distance from now: a different calendar year uses a weekday
            // plus numeric date pattern, the same year but a different day of the year uses
            // DateUtils with the first flag value, and the same day uses the second.
            if (time.year != currTime.year) {
                netDate.setTime(Long.valueOf(timeStampStr));
                rcvdate.setText(new SimpleDateFormat("E MM/dd/yy")
                        .format(netDate));
            } else if (time.yearDay != currTime.yearDay) {
                // abbreviated date
                flags = 527120;
                rcvdate.setText(android.text.format.DateUtils
                        .formatDateTime(this.context, Long.valueOf(timeStampStr),
                                flags));
            } else {
                // abbreviated time of day
                flags = 527105;
                rcvdate.setText(android.text.format.DateUtils
                        .formatDateTime(this.context, Long.valueOf(timeStampStr),
                                flags));

            }

            final int isUnreadIndx = cursor
                    .getColumnIndexOrThrow("Read_Status");

            String isUnread = cursor.getString(isUnreadIndx);
            // A Read_Status of "0" gets an explicit background, the darker text colour and a bold
            // subject. Any other value gets the other text colour and keeps the inflated
            // background. A null value throws and ends binding.
            if (isUnread.contentEquals("0")) {
                v.setBackgroundColor(Color.parseColor("#ffffff"));
                emailbody.setTextColor(Color.parseColor("#000000"));
                rcvdate.setTextColor(Color.parseColor("#000000"));
                emailsubject.setTextColor(Color.parseColor("#000000"));
                emailsubject.setTypeface(null, Typeface.BOLD);
            } else {
                emailbody.setTextColor(Color.parseColor("#7a7a7a"));
                rcvdate.setTextColor(Color.parseColor("#7a7a7a"));
                emailsubject.setTextColor(Color.parseColor("#7a7a7a"));
            }
        } catch (Throwable tr) {
        }
    }

    /**
     * Initializes the auto-requery flag and, if the cursor is valid,
     * registers both {@link ContentChangeObserver} and {@link DataChangeObserver}
     * with the cursor that the adapter binds to.
     *
     * @param context The context
     * @param cr      The cursor from which to get the data
     * @param flags   1 enables requery on content change, 2 registers the observers
     */
    void init(Context context, Cursor cr, int flags) {
        try {
            Log.d(logTag, "INIT");
            // Bit 1 implies bit 2. For example, flags 1 becomes 3, which turns on auto-requery and
            // creates both observers. Flags 2 creates the observers without requery. Flags 0
            // creates neither, so the pager then updates only through swapCursor or changeCursor.
            if ((flags & 1) == 1) {
                // auto-requery also needs the observers
                flags |= 2;
                autoRequery = true;
            } else {
                autoRequery = false;
            }
            boolean cursorPresent = cr != null;
            cursor = cr;
            dataValid = cursorPresent;
            contextRef = new WeakReference<Context>(context);
            if ((flags & 2) == 2) {
                changeObserver = new ContentChangeObserver();
                dataSetObserver = new DataChangeObserver();
            } else {
                changeObserver = null;
                dataSetObserver = null;
            }
            // Observers are registered only on a non-null cursor; swapCursor registers them on
            // later cursors.
            if (cursorPresent) {
                if (changeObserver != null)
                    cr.registerContentObserver(changeObserver);
                if (dataSetObserver != null)
                    cr.registerDataSetObserver(dataSetObserver);
            }
        } catch (Throwable tr) {

        }
    }

    /**
     * Makes a new view to hold the data pointed to by cursor.
     *
     * @param context Interface to application's global information
     * @param cursor  The cursor from which to get the data.
     * @param parent  The parent to which the new view is attached to
     * @return the newly created view.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // A zero-row cursor gets the empty layout, matching the single placeholder page from
        // getCount. The view is not attached here; instantiateItem adds it.
        Log.d(logTag, "newView: ");
        if (cursor.getCount() == 0) {
            return inflater.inflate(R.layout.empty_message_item, parent, false);
        } else
            return inflater.inflate(R.layout.view_message_item, parent, false);
    }

    /**
     * Moves both observers from the current cursor to newCursor, sets validity and refreshes the
     * pager. The previous cursor is returned without being closed. Passing the current cursor
     * returns null and changes nothing, which also stops changeCursor from closing a cursor that
     * is still in use.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Log.d(logTag, "swapCursor");
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        try {
            if (oldCursor != null) {
                if (changeObserver != null)
                    oldCursor.unregisterContentObserver(changeObserver);
                if (dataSetObserver != null)
                    oldCursor.unregisterDataSetObserver(dataSetObserver);
            }
            cursor = newCursor;
            if (newCursor != null) {
                if (changeObserver != null)
                    newCursor.registerContentObserver(changeObserver);
                if (dataSetObserver != null)
                    newCursor.registerDataSetObserver(dataSetObserver);
                dataValid = true;
                // notify the observers about the new cursor
                notifyDataSetChanged();
                Log.d(logTag, "mDataValid: " + dataValid);
            } else {
                Log.d(logTag, "mDataValid: " + dataValid);
                // With no cursor, dataValid becomes false, so getCount drops to 0 and the refresh
                // removes every page.
                dataValid = false;
                // notify the observers about the lack of a data set
                notifyDataSetChanged();
            }
        } catch (Throwable tr) {

        }
        return oldCursor;
    }

    @Override
    public int getCount() {
        int ret = 0;
        try {

            // Zero pages while data is invalid or absent; an empty cursor still yields one page
            // for the placeholder. For example, 0 rows gives 1 and 7 rows gives 7.
            if (dataValid && cursor != null) {
                if (cursor.getCount() == 0)
                    ret = 1;
                else
                    ret = cursor.getCount();
            }

        } catch (Throwable tr) {


        }
        return ret;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Records the page the pager currently treats as primary.
        currentView = (View) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object o) {
        try {
            Log.d(logTag, "destroyItem: ");

            // instantiateItem adds the page straight to the container, so removing the view is the
            // whole teardown.
            container.removeView((View) o);
        } catch (Throwable tr) {

        }
    }

    /**
     * -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged each page is destroyed and
     * rebuilt by instantiateItem with fresh cursor data.
     */
    @Override
    public int getItemPosition(Object object) {
        // always recreate the pages on data change
        return -2;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The key object returned by instantiateItem is the page view itself.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(logTag, "instantiateItemObject: " + position);

        // getCount returns 0 while data is invalid, so the pager should not reach this call then.
        if (!dataValid) {
            throw new IllegalStateException(
                    "this should only be called when the cursor is valid");
        }
        Context context = contextRef.get();
        if (context == null) {
            throw new IllegalStateException("context is null");
        }
        View v = newView(context, cursor, container);

        bindView(v, context, cursor, position);
        // The container is cast to ViewPager when the page is added, so the adapter works only
        // with a ViewPager.
        v.setClickable(false);

        ((ViewPager) container).addView(v);
        return v;
    }

    /**
     * Change the underlying cursor to a new cursor. If there is an existing
     * cursor it will be closed.
     *
     * @param cursor The new cursor to be used
     */
    public void changeCursor(Cursor cursor) {
        try {
            Log.d(logTag, "changeCursor");

            // Only a cursor that was actually replaced is returned and closed.
            Cursor old = swapCursor(cursor);
            if (old != null) {
                old.close();
            }
        } catch (Throwable tr) {

        }
    }

    /**
     * The content observer to trigger data-set change notifications.
     **/
    private class ContentChangeObserver extends ContentObserver {
        public ContentChangeObserver() {
            // The Handler binds change callbacks to the constructing thread's looper, so the
            // adapter must be built on a looper thread, normally the main thread.
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true makes changes this observer triggers itself still requery the cursor.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

    /**
     * The data-set change observer.
     **/
    private class DataChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Both callbacks set validity before refreshing, so getCount reflects the new state.
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataValid = false;
            notifyDataSetChanged();
        }
    }

}
