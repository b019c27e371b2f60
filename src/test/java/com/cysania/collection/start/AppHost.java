package com.cysania.collection.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cysania.collection.R;
import com.cysania.collection.ui.activities.IRIStoreLandingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays the device's part for the app under Robolectric (run by NewInstallRunner): the screens the
 * app starts (from the manifest, results handed back), the permissions a user grants, the battery
 * state, a Wi-Fi connection, and what the screen in front shows.
 */
public class AppHost {

    /** Where the stand-in keeps what the app uploads (set by NewInstallRunner). */
    public static File uploads() {
        return new File(System.getProperty("collection.server.uploads"));
    }

    /**
     * The activities' shadow (robolectric.properties names it), also telling finishAffinity: Robolectric's marks only
     * the caller finishing, as finish does.
     */
    @org.robolectric.annotation.Implements(Activity.class)
    public static class AffinityShadow extends ShadowActivity {
        boolean affinity;

        @Override
        @org.robolectric.annotation.Implementation
        protected void finishAffinity() {
            affinity = true;
            super.finishAffinity();
        }
    }

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean paused;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** When set, each screen is printed as it opens (and each dialog as it shows). */
    public boolean verbose;
    /** START_LOG set in the environment: the app's log and the host's steps are printed too. */
    private final boolean log = System.getenv("START_LOG") != null;
    private Dialog shownDialog;
    private Activity first;
    private final android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
    private final java.util.Map<String, ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private final List<Screen> screens = new ArrayList<>();
    private final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    public final Application app = RuntimeEnvironment.getApplication();
    /** What another app of the device does when this app starts one of its services (by package). */
    public final java.util.Map<String, java.util.function.Consumer<Intent>> otherApps = new java.util.HashMap<>();

    public AppHost() {
        // a phone's screen (Robolectric's default one is small)
        RuntimeEnvironment.setQualifiers("w411dp-h891dp-port");
        if (log) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // a device always holds the battery state as a sticky broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // the app's services, created as the system would when a screen binds one
        try {
            for (android.content.pm.ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_SERVICES).services) {
                ComponentName name = new ComponentName(app, service.name);
                Intent intent = new Intent().setComponent(name);
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(service.name);
                ServiceController<? extends android.app.Service> created = Robolectric.buildService(type, intent).create();
                services.put(service.name, created);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, created.get().onBind(intent));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Play services, as on a device
        android.content.pm.PackageInfo gms = new android.content.pm.PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new android.content.pm.ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        shadowOf(app.getPackageManager()).installPackage(gms);
        // on Wi-Fi
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * From the launcher (or the login screen) to the store landing, as a collector does on a new device: signs in as
     * 100001 / pass1 (a collector of the stand-in's data), confirms the first (full) sync, and
     * waits for the week's task list.
     */
    public Activity signIn() {
        Activity login = top() == null ? launch() : top();
        type(R.id.collectorIdValue, "100001");
        type(R.id.passwordValue, "pass1");
        ((android.widget.CheckBox) login.findViewById(R.id.agreeTermsCheckbox)).setChecked(true);
        if (verbose) {
            System.out.println("-- typed 100001 / pass1, ticked the terms");
        }
        click("Log in");
        click("Sync");
        click("OK");
        waitFor(() -> top() instanceof IRIStoreLandingActivity, 300_000);
        return settle();
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        ResolveInfo launcher = found.get(0);
        main.setComponent(new ComponentName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        open(main, -1);
        return settle();
    }

    public Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        try {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    Log.w("AppHost", "no activity for " + intent);
                    return;
                }
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            if (!screens.isEmpty() && !screens.get(screens.size() - 1).paused) {
                screens.get(screens.size() - 1).controller.pause();
                screens.get(screens.size() - 1).paused = true;
            }
            ActivityInfo info = intent.resolveActivityInfo(app.getPackageManager(), 0);
            boolean singleTop = info != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = screens.size() - 1; i >= 0; i--) {
                    if (screens.get(i).controller.get().getClass() == type) {
                        while (screens.size() > (singleTop ? i + 1 : i)) {
                            close(screens.remove(screens.size() - 1));
                        }
                        break;
                    }
                }
            }
            // a singleTop screen of the manifest on top gets the intent (no second instance)
            Screen top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
            if (singleTop && top != null && top.controller.get().getClass() == type) {
                top.controller.newIntent(intent).resume();
                top.paused = false;
                return;
            }
            // a copy: the controller names the component in its intent, the result goes back under the one started
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(intent));
            screens.add(new Screen(controller, intent, requestCode));
            if (first == null) {
                first = controller.get();
            }
            controller.setup();
            shadowOf(Looper.getMainLooper()).idle();
            show();
        } catch (ClassNotFoundException e) {
            Log.w("AppHost", "not in this build: " + intent, e);
        }
    }

    private static void close(Screen screen) {
        ActivityController<? extends Activity> c = screen.controller;
        if (!c.get().isDestroyed()) {
            // a device never pauses a paused activity
            if (!screen.paused) {
                c.pause();
            }
            c.stop().destroy();
        }
    }

    /** One round of the device: runs the main thread's queue, starts what was started, closes what finished. */
    private boolean step() {
        // the device's clock goes on as the host waits (frames, delayed messages)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        // and draws a frame (scrolls and slides, such as the drawer's, move on while drawing)
        if (top() != null && top().getWindow().getDecorView().getWidth() > 0) {
            top().getWindow().getDecorView().draw(frame);
        }
        boolean changed = false;
        // permission requests: the user grants them
        for (Screen s : new ArrayList<>(screens)) {
            ShadowActivity shadow = shadowOf(s.controller.get());
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && answered.add(request)) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                s.controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                changed = true;
            }
        }
        // services started: the one instance of each gets the command
        Intent command;
        while ((command = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends android.app.Service> service = command.getComponent() == null ? null
                    : services.get(command.getComponent().getClassName());
            if (service != null) {
                service.withIntent(command).startCommand(0, 1);
            } else if (command.getComponent() != null && otherApps.containsKey(command.getComponent().getPackageName())) {
                otherApps.get(command.getComponent().getPackageName()).accept(command);
            }
        }
        // what the screens started (one list for the whole app, read through any activity)
        if (first != null) {
            ShadowActivity shadow = shadowOf(first);
            ShadowActivity.IntentForResult started;
            while ((started = shadow.getNextStartedActivityForResult()) != null) {
                if (log) {
                    System.out.println("-- started " + started.intent);
                }
                open(started.intent, started.requestCode);
                changed = true;
            }
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen s = screens.get(i);
            if (s.controller.get().isFinishing()) {
                boolean wasTop = i == screens.size() - 1;
                screens.remove(i);
                close(s);
                // finishAffinity: a device finishes the screens below it too
                for (; i > 0 && ((AffinityShadow) shadowOf(s.controller.get())).affinity; i--) {
                    close(screens.remove(0));
                }
                if (log) {
                    System.out.println("-- closed " + s.controller.get().getClass().getSimpleName());
                }
                if (wasTop && !screens.isEmpty()) {
                    Screen below = screens.get(screens.size() - 1);
                    if (s.requestCode >= 0) {
                        ShadowActivity finished = shadowOf(s.controller.get());
                        shadowOf(below.controller.get()).receiveResult(s.intent, finished.getResultCode(), finished.getResultIntent());
                    }
                    below.controller.resume();
                    below.paused = false;
                }
                changed = true;
            }
        }
        // the screens' background work (AsyncTask's pool) still running or queued: the device is busy
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        changed |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            show();
        }
        return changed;
    }

    /** Prints what the screen in front shows, when verbose. */
    public void show() {
        if (verbose) {
            System.out.println("== " + (top() == null ? "(no screen)" : top().getClass().getSimpleName() + ":" + texts()));
        }
    }

    /** Lets the device run until nothing changes for a while (background work included). */
    public Activity settle() {
        return waitFor(() -> false, 1500);
    }

    /**
     * Lets the device run until the condition holds (or, when it never does, until no screen has
     * changed for quietMs; a screen's AsyncTask still running counts as a change, a sync doesn't).
     */
    public Activity waitFor(BooleanSupplier condition, long quietMs) {
        long quietSince = System.currentTimeMillis();
        long end = System.currentTimeMillis() + Math.max(180_000, 2 * quietMs);
        while (System.currentTimeMillis() < end) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
            if (condition.getAsBoolean()) {
                return top();
            }
            if (System.currentTimeMillis() - quietSince > quietMs) {
                return top();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return top();
            }
        }
        return top();
    }

    /** Runs until the screen in front is of the given class. */
    public <T extends Activity> T waitForScreen(Class<T> type) {
        Activity a = waitFor(() -> type.isInstance(top()), 120_000);
        return type.isInstance(a) ? type.cast(a) : null;
    }

    /** The texts the screen in front shows (and its dialog, if one is open). */
    public String texts() {
        StringBuilder out = new StringBuilder();
        Activity a = top();
        if (a != null) {
            collect(a.getWindow().getDecorView(), out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\n  [dialog]");
            collect(dialog.getWindow().getDecorView(), out);
        }
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            out.append("\n  [popup]");
            collect(popup.getContentView(), out);
        }
        return out.toString();
    }

    /** The shown control whose text is the label: in the open popup first, then the dialog, then the screen. */
    View locate(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View found = null;
        if (popup != null && popup.isShowing()) {
            found = find(popup.getContentView(), label);
        }
        if (found == null && dialog != null && dialog.isShowing()) {
            found = find(dialog.getWindow().getDecorView(), label);
        }
        if (found == null && top() != null) {
            found = find(top().getWindow().getDecorView(), label);
        }
        return found;
    }

    /** Taps the shown control whose text is the label, once it shows (the app may still be at work). */
    public void click(String label) {
        View found = locate(label);
        if (found == null) {
            waitFor(() -> locate(label) != null, 60_000);
            found = locate(label);
        }
        if (found == null) {
            throw new AssertionError("no \"" + label + "\" on " + top() + ":" + texts());
        }
        View row = found;
        while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        if (!found.isClickable() && row.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            while (!found.isClickable() && found.getParent() instanceof View) {
                found = (View) found.getParent();
            }
            found.performClick();
        }
        if (verbose) {
            System.out.println("-- tapped " + label);
        }
        settle();
    }

    /** Taps the link (a clickable part of a shown text) that reads as the label. */
    public void clickLink(String label) {
        Activity a = top();
        for (TextView t : textViews(a.getWindow().getDecorView(), new ArrayList<>())) {
            if (t.getText() instanceof android.text.Spanned) {
                android.text.Spanned text = (android.text.Spanned) t.getText();
                for (android.text.style.ClickableSpan span : text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
                    if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim().equals(label)) {
                        span.onClick(t);
                        settle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no link \"" + label + "\" on " + a + ":" + texts());
    }

    /** Sends a broadcast as the system does: each receiver of the manifest that takes it gets it. */
    public void deliver(Intent intent) {
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((android.content.BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance())
                        .onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Presses the device's back key. */
    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Taps the shown control with the given id. */
    public void clickId(int id) {
        waitFor(() -> top() != null && top().findViewById(id) != null && top().findViewById(id).isShown(), 60_000);
        View v = top().findViewById(id);
        if (v == null || !v.isShown()) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + top() + ":" + texts());
        }
        v.performClick();
        settle();
    }

    /** Types the text into the shown field with the given id. */
    public void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
    }

    private static List<TextView> textViews(View v, List<TextView> out) {
        if (v instanceof TextView && v.isShown()) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                textViews(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static View find(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), label);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence text = t.getText();
            if (v instanceof EditText && text.length() == 0 && t.getHint() != null) {
                text = "<" + t.getHint() + ">";
            }
            if (text != null && text.toString().trim().length() > 0) {
                out.append(out.length() == 0 || out.charAt(out.length() - 1) == ']' ? " " : " | ").append(text.toString().trim().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
