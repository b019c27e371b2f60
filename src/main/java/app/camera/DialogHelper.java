/*
 * Builds and shows the app's modal dialogs and one popup as static methods. Each show method
 * creates an AlertDialog.Builder, fills it with an inflated layout through one of the private
 * set...Content helpers, attaches buttons, then creates and shows the dialog. Where a show method
 * takes a nullable button listener, a null one is replaced by a handler that just cancels, so the
 * button still closes the dialog. Button fonts and colours are applied only after show(), because
 * the button views are available only once the dialog is shown. The OK variants funnel through
 * showOkDialog into showConfigurableDialog, and currentDialog is the only shared state, used by
 * the illustration dialog alone.
 */
package app.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.task.KeyValue;
import app.task.ShelfItemDetail;
import app.adapters.DeleteListAdapter;
import app.adapters.PayTypeListAdapter;
import app.ui.shared.FontManager;
import popup.PopupHelper;

import com.cysania.collection.R;
import com.cysania.collection.bubblelayout.ArrowDirection;
import com.cysania.collection.bubblelayout.BubbleLayout;
import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.IRITextView;
import com.cysania.collection.ui.fragment.ScreenFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DialogHelper {
    /**
     * Holds the last dialog made by showImageIllustrationDialog and nothing else. That method
     * checks it to avoid stacking a second copy, and its OK button dismisses whatever this field
     * holds at click time. The field is never cleared, so it keeps referring to the last such
     * dialog after dismissal.
     */
    private static AlertDialog currentDialog;

    /**
     * Shows a title-and-message dialog with Yes and No buttons and returns it already visible.
     * setGenericContent parses the message with Html.fromHtml, so markup such as <b> or <br> is
     * rendered, and a literal < or & in plain text is read as markup. Because the default handlers
     * call cancel(), a given onCancelListener also runs when either default button is pressed, not
     * only on back.
     */
    public static AlertDialog showYesNoDialog(Context context, String title,
                                              String message, DialogInterface.OnClickListener onClickYesListener,
                                              DialogInterface.OnClickListener onClickNoListener,
                                              DialogInterface.OnCancelListener onCancelListener) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        setGenericContent(context, dialogBuilder, title, message);

        // Passing null keeps a Yes button that closes the dialog; passing a listener replaces that
        // default entirely, and the AlertDialog still dismisses itself after the listener returns.
        if (onClickYesListener != null) {
            dialogBuilder.setPositiveButton(R.string.button_yes, onClickYesListener);
        } else {
            dialogBuilder.setPositiveButton(R.string.button_yes,

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        }

        if (onClickNoListener != null) {
            dialogBuilder.setNegativeButton(R.string.button_no, onClickNoListener);
        } else {
            dialogBuilder.setNegativeButton(R.string.button_no,
                new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }

        if (onCancelListener != null) {
            dialogBuilder.setOnCancelListener(onCancelListener);
        }

        // create() and show() must come before the typeface calls below, since getButton yields
        // the button views only once the dialog is shown.
        AlertDialog dlg = dialogBuilder.create();
        dlg.show();
        ((TextView) dlg.getButton(DialogInterface.BUTTON_POSITIVE)).setTypeface(FontManager.getInstance(context).getRegularTypeface());
        ((TextView) dlg.getButton(DialogInterface.BUTTON_NEGATIVE)).setTypeface(FontManager.getInstance(context).getRegularTypeface());
        return dlg;
    }

    /**
     * Shows the fixed support layout with a single OK button and returns it visible; no title,
     * message or cancel listener is set. A null listener is replaced by a method reference to
     * cancelDialog, which behaves like the anonymous cancel handlers elsewhere. Unlike the Yes/No
     * builders, the OK button keeps its default font.
     */
    public static AlertDialog showSupportDialog(final Context context, DialogInterface.OnClickListener onClickYesListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the builder attaches the view itself; as a result,
        // layout parameters declared on the layout's root element are not applied.
        View dialogView = layoutInflater.inflate(R.layout.layout_support_dialog, null);
        if (onClickYesListener != null) {
            dialogBuilder.setPositiveButton(R.string.button_ok, onClickYesListener);
        } else {
            dialogBuilder.setPositiveButton(R.string.button_ok,
                    (dialog, which) -> cancelDialog(dialog, which));
        }

        dialogBuilder.setView(dialogView);

        AlertDialog dlg = dialogBuilder.create();
        dlg.show();
        return dlg;
    }

    /**
     * Shows warning01 as the single line of the wrong-UPC layout with one button placed in the
     * neutral slot. A null listener becomes a cancel handler. No typeface is applied here, unlike
     * the Yes/No and OK builders that restyle the positive and negative buttons.
     */
    public static AlertDialog showWrongUpcDialog(final Context context, String warning01,
                                                DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.newitem_wrongupc_dialog, null);

        // The cast requires the layout's wrongupc_lineone view to be an IRITextView; any other
        // view type throws ClassCastException before the dialog is built.
        IRITextView tv= (IRITextView) dialogView.findViewById(R.id.wrongupc_lineone);
        tv.setText(warning01);

        if (onClickListener != null) {
            dialogBuilder.setNeutralButton(R.string.button_ok, onClickListener);
        } else {
            dialogBuilder.setNeutralButton(R.string.button_ok,

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }

        dialogBuilder.setView(dialogView);

        AlertDialog dlg = dialogBuilder.create();
        dlg.show();
        return dlg;
    }

    /**
     * Reuses showYesNoDialogFromResources and, once that has shown the dialog, relabels both
     * buttons with scanner-specific text. The positive handler tries to switch Bluetooth on and
     * then opens the system Bluetooth settings screen. The negative button and back fall back to
     * the default cancel. Any exception inside the handler is printed and swallowed, and the
     * dialog still closes, as every AlertDialog button click does.
     */
    public static void showBluetoothNotPairedDialog(final Context context) {
        AlertDialog dialog = showYesNoDialogFromResources(context, R.string.bt_scanner_not_paired_error_title,
            R.string.bt_scanner_not_paired_error_msg,
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // From API 31 (S) onward, this handler enables Bluetooth only if both
                        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are granted at runtime. Without
                        // them, the enable step is skipped, but the settings screen below still
                        // opens so the user can turn Bluetooth on there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if (context != null && (context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) &&
                                    (context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)) {
                                enableBluetooth();
                            }
                        } else {
                            enableBluetooth();
                        }
                        Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null, null);

        // The text is replaced after the helper has already set the Yes/No labels and the regular
        // typeface, so the new labels keep that typeface.
        TextView positiveText = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        TextView negativeText = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        positiveText.setText(R.string.positve_button_text_scanner_alert);
        negativeText.setText(R.string.negative_button_text_scanner_alert);
    }

    /**
     * Turns the default adapter on if it is off, without prompting. getDefaultAdapter returns null
     * on a device without Bluetooth. The resulting NullPointerException, like a SecurityException
     * from a missing permission, is caught and printed, so the call then does nothing visible.
     */
    public static void enableBluetooth() {
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method-reference target for showSupportDialog's default OK button; the which argument is
     * ignored.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Fills the generic layout with a message only: the title and divider are hidden. message is a
     * string resource id passed straight to setText(int), so the text is shown as plain text, not
     * parsed as HTML as in setGenericContent.
     */
    private static void setGenericMessage(Context context, AlertDialog.Builder dialogBuilder, int message) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.generic_dialog, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.alerttitle);
        titleText.setVisibility(View.GONE);
        dialogView.findViewById(R.id.alertdivider).setVisibility(View.GONE);
        ((TextView) dialogView.findViewById(R.id.alertmsgView)).setText(message);
        dialogBuilder.setView(dialogView);
    }

    /**
     * Resolves both ids to strings and delegates to setGenericContent, so resource messages are
     * HTML-parsed too. An unknown id throws Resources.NotFoundException before any view is
     * inflated.
     */
    private static void setGenericMessageFromResources(Context context, AlertDialog.Builder dialogBuilder,
                                                       int title, int message) {
        String myTitle = context.getResources().getString(title);
        String myMessage = context.getResources().getString(message);
        setGenericContent(context, dialogBuilder, myTitle, myMessage);
    }

    /**
     * Shared body builder for the titled generic layout used by the Yes/No, Yes/No content,
     * resource-based and default OK dialogs. The title is set as plain text, but the message goes
     * through Html.fromHtml. So "a<br>b" shows on two lines, while a raw newline in the message
     * collapses to a space like other HTML whitespace.
     */
    private static void setGenericContent(Context context, AlertDialog.Builder dialogBuilder,
                                          String myTitle, String myMessage) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.generic_dialog, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.alerttitle);
        titleText.setText(myTitle);
        ((TextView) dialogView.findViewById(R.id.alertmsgView)).setText(Html.fromHtml(myMessage));
        dialogBuilder.setView(dialogView);
    }

    /**
     * Used by showConfigurableDialog whenever its resId is not -1. Inflates the sync-error layout,
     * shows icon as the alert image next to the title, and sets the message in red as plain text,
     * without the HTML parsing done by setGenericContent.
     */
    private static void setSyncErrorContent(Context context, AlertDialog.Builder dialogBuilder,
                                            String myTitle, String myMessage, int icon) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.new_sync_error_generic_dialog, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.alerttitle);
        titleText.setText(myTitle);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.alert_icon);
        imageView.setImageResource(icon);
        TextView messageView = (TextView) dialogView.findViewById(R.id.alertmsgView);
        messageView.setText(myMessage);
        messageView.setTextColor(Color.RED);
        dialogBuilder.setView(dialogView);
    }

    /**
     * Places a main title, a shelf heading and three separate lines into the shelf layout, each
     * string in its own TextView without any parsing. A null string shows as an empty line,
     * because TextView treats null text as empty.
     */
    private static void setShelfContent(Context context, AlertDialog.Builder dialogBuilder,
                                        String title, String shelfTitle, String firstText,
                                        String secondText, String thirdText) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.shelf_generic_dialog, null);
        TextView titleTextView = dialogView.findViewById(R.id.alerttitle);
        titleTextView.setText(title);
        TextView shelfTitleTextView = dialogView.findViewById(R.id.shelf_dialog_title);
        shelfTitleTextView.setText(shelfTitle);
        TextView shelfFirstTextView = dialogView.findViewById(R.id.shelf_dialog_first_text);
        shelfFirstTextView.setText(firstText);
        TextView shelfSecondTextView = dialogView.findViewById(R.id.shelf_dialog_second_text);
        shelfSecondTextView.setText(secondText);
        TextView shelfThirdTextView = dialogView.findViewById(R.id.shelf_dialog_third_text);
        shelfThirdTextView.setText(thirdText);
        dialogBuilder.setView(dialogView);
    }

    /**
     * Builds the delete-store body: the two titles, then resultList rendered in a ListView through
     * DeleteListAdapter, then a closing message. The list is disabled and its click listener
     * cleared, so the rows serve only as a read-only summary inside the confirmation dialog.
     */
    private static void setDeleteStoreContent(Context context, AlertDialog.Builder dialogBuilder,
                                        String title, String shelfTitle, ArrayList<String> resultList,
                                              String message) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.delete_store_dialog, null);
        TextView titleTextView = dialogView.findViewById(R.id.alerttitle);
        titleTextView.setText(title);
        TextView shelfTitleTextView = dialogView.findViewById(R.id.shelf_dialog_title);
        shelfTitleTextView.setText(shelfTitle);
        ListView listView = (ListView) dialogView.findViewById(R.id.upcdeleteList);
        DeleteListAdapter adapter = new DeleteListAdapter(context, 0, resultList);
        listView.setAdapter(adapter);
        listView.setEnabled(false);
        listView.setOnItemClickListener(null);
        TextView shelfMesgTextView = dialogView.findViewById(R.id.shelf_dialog_mesg);
        shelfMesgTextView.setText(message);
        dialogBuilder.setView(dialogView);
    }

    /**
     * Opens this app's listing in a store app if one can handle the market intent, otherwise the
     * web listing in a browser. A null Context, or a device with neither handler, leads to no
     * action. Only the market intent carries FLAG_ACTIVITY_NO_HISTORY, which keeps the store
     * activity off the back stack once the user leaves it.
     */
    public static void openAppStorePage(Context context) {
        if (context!=null) {
            final String appPackageName = context.getPackageName();
            Intent appStoreMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            Intent appStoreWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            appStoreMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                if (appStoreMarketIntent.resolveActivity(context.getPackageManager()) != null) //Check if there is a Store App Installed else open webview App page
                    context.startActivity(appStoreMarketIntent);
                else if (appStoreWebIntent.resolveActivity(context.getPackageManager()) != null) //Check if there is a browser.
                    context.startActivity(appStoreWebIntent);
            } catch (android.content.ActivityNotFoundException anfe) {
                // Reached when a start throws ActivityNotFoundException despite the resolve check;
                // the web intent is then tried once more, but only if a browser resolves.
                if (appStoreWebIntent.resolveActivity(context.getPackageManager()) != null) //Check if there is a browser.
                    context.startActivity(appStoreWebIntent);
            }
        }
    }

    /**
     * Resource-id version of showYesNoDialog: both ids are resolved and the message is
     * HTML-parsed, then the same default handlers, cancel listener and button fonts are applied.
     * showBluetoothNotPairedDialog depends on the returned dialog already being shown so it can
     * relabel the buttons.
     */
    public static AlertDialog showYesNoDialogFromResources(Context context, int title,
                                                           int message, DialogInterface.OnClickListener onClickYesListener,
                                                           DialogInterface.OnClickListener onClickNoListener,
                                                           DialogInterface.OnCancelListener onCancelListener) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        setGenericMessageFromResources(context, dialogBuilder, title, message);

        if (onClickYesListener != null) {
            dialogBuilder.setPositiveButton(R.string.button_yes, onClickYesListener);
        } else {
            dialogBuilder.setPositiveButton(R.string.button_yes,

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }

        if (onClickNoListener != null) {
            dialogBuilder.setNegativeButton(R.string.button_no, onClickNoListener);
        } else {
            dialogBuilder.setNegativeButton(R.string.button_no,

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }

        if (onCancelListener != null) {
            dialogBuilder.setOnCancelListener(onCancelListener);
        }

        // The dialog is shown before the typefaces are applied, so callers receive a dialog whose
        // buttons already exist and can be restyled further.
        AlertDialog dlg = dialogBuilder.create();
        dlg.show();
        ((TextView) dlg.getButton(DialogInterface.BUTTON_POSITIVE)).setTypeface(FontManager.getInstance(context).getRegularTypeface());
        ((TextView) dlg.getButton(DialogInterface.BUTTON_NEGATIVE)).setTypeface(FontManager.getInstance(context).getRegularTypeface());
        return dlg;
    }

    /**
     * Yes/No dialog with no title: setGenericMessage hides the title and divider and shows the
     * message resource as plain text. The button defaults, cancel listener handling and fonts
     * follow showYesNoDialog.
     */
    public static AlertDialog showYesNoMessageDialog(Context context, int message,
                                              DialogInterface.OnClickListener onClickYesListener,
                                              DialogInterface.OnClickListener onClickNoListener,
                                              DialogInterface.OnCancelListener onCancelListener) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        setGenericMessage(context, dialogBuilder, message);

        if (onClickYesListener != null) {
            dialogBuilder.setPositiveButton(R.string.button_yes, onClickYesListener);
        } else {
            dialogBuilder.setPositiveButton(R.string.button_yes,

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        }

        if (onClickNoListener != null) {
            dialogBuilder.setNegativeButton(R.string.button_no, onClickNoListener);
        } else {
            dialogBuilder.setNegativeButton(R.string.button_no,

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        }

        if (onCancelListener != null) {
            dialogBuilder.setOnCancelListener(onCancelListener);
        }

        AlertDialog dlg = dialogBuilder.create();
        dlg.show();
        ((TextView) dlg.getButton(DialogInterface.BUTTON_POSITIVE)).setTypeface(FontManager.getInstance(context).getRegularTypeface());
        ((TextView) dlg.getButton(DialogInterface.BUTTON_NEGATIVE)).setTypeface(FontManager.getInstance(context).getRegularTypeface());
        return dlg;
    }

    /**
     * Same steps as showYesNoDialog: a string title and an HTML-parsed string message, null
     * listeners replaced by cancel handlers, and onCancelListener, when given, also reached
     * through those default cancels.
     */
    public static AlertDialog showYesNoContentDialog(Context context, String title,
                                              String message, DialogInterface.OnClickListener onClickYesListener,
                                              DialogInterface.OnClickListener onClickNoListener,
                                              DialogInterface.OnCancelListener onCancelListener) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        setGenericContent(context, dialogBuilder, title, message);
        if (onClickYesListener != null) {
            dialogBuilder.setPositiveButton(R.string.button_yes, onClickYesListener);
        } else {
            dialogBuilder.setPositiveButton(R.string.button_yes,

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }

        if (onClickNoListener != null) {
            dialogBuilder.setNegativeButton(R.string.button_no, onClickNoListener);
        } else {
            dialogBuilder.setNegativeButton(R.string.button_no,

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }

        if (onCancelListener != null) {
            dialogBuilder.setOnCancelListener(onCancelListener);
        }

        AlertDialog dlg = dialogBuilder.create();
        dlg.show();
        ((TextView) dlg.getButton(DialogInterface.BUTTON_POSITIVE)).setTypeface(FontManager.getInstance(context).getRegularTypeface());
        ((TextView) dlg.getButton(DialogInterface.BUTTON_NEGATIVE)).setTypeface(FontManager.getInstance(context).getRegularTypeface());
        return dlg;
    }



    /**
     * Resolves the title and message ids, then goes through showOkDialog. The result therefore has
     * the generic layout, an HTML-parsed message, one OK button, and the outside-touch lock set in
     * showConfigurableDialog.
     */
    public static AlertDialog showOkDialogFromResources(Context context, int title,
                                                 int message, DialogInterface.OnClickListener onClickListener,
                                                 DialogInterface.OnCancelListener onCancelListener) {
        String myTitle = context.getResources().getString(title);
        String myMessage = context.getResources().getString(message);
        return showOkDialog(context, myTitle, myMessage, onClickListener, onCancelListener);
    }

    /**
     * Untitled single-OK dialog built directly rather than through showConfigurableDialog. It
     * therefore does not disable outside-touch cancelling, and its message resource is not
     * HTML-parsed.
     */
    public static AlertDialog showOkMessageDialog(Context context, int message,
                                                 DialogInterface.OnClickListener onClickListener,
                                                 DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        setGenericMessage(context, dialogBuilder, message);

        if (onClickListener != null) {
            dialogBuilder.setPositiveButton(R.string.button_ok, onClickListener);
        } else {
            dialogBuilder.setPositiveButton(R.string.button_ok,

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }

        if (onCancelListener != null) {
            dialogBuilder.setOnCancelListener(onCancelListener);
        }

        AlertDialog dlg = dialogBuilder.create();
        // Only the positive button exists here, so only that button is restyled.
        dlg.show();
        ((TextView) dlg.getButton(DialogInterface.BUTTON_POSITIVE)).setTypeface(FontManager.getInstance(context).getRegularTypeface());
        return dlg;
    }

    /**
     * Takes the title as a resource id and the message as a plain string; the message is still
     * HTML-parsed further down, in setGenericContent.
     */
    public static AlertDialog showOkDialogMixed(Context context, int title,
                                                String message, DialogInterface.OnClickListener onClickListener,
                                                DialogInterface.OnCancelListener onCancelListener) {
        String myTitle = context.getResources().getString(title);
        return showOkDialog(context, myTitle, message, onClickListener, onCancelListener);
    }

    /**
     * Passing -1 for both resId and showNegativeButton selects the generic titled layout and a
     * lone OK button in showConfigurableDialog.
     */
    public static AlertDialog showOkDialog(Context context, String title,
                                            String message, DialogInterface.OnClickListener onClickListener,
                                            DialogInterface.OnCancelListener onCancelListener) {
        return showConfigurableDialog(context, title, message, onClickListener, onCancelListener, -1, -1);
    }

    /**
     * Central builder behind the OK dialogs. If resId is -1, the body is the generic titled layout
     * with an HTML message; any other value is used as an icon resource for the red plain-text
     * sync-error layout. showNegativeButton equal to 1 adds a Cancel button; any other value
     * leaves only the positive button. The result cannot be closed by an outside touch, but back
     * still cancels it.
     */
    public static AlertDialog showConfigurableDialog(Context context, String title,
                                           String message, DialogInterface.OnClickListener onClickListener,
                                           DialogInterface.OnCancelListener onCancelListener, int resId, int showNegativeButton) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        if(resId != -1) {
            setSyncErrorContent(context, dialogBuilder, title, message, resId);
        } else {
            setGenericContent(context, dialogBuilder, title, message);
        }

        if (onClickListener != null) {
            dialogBuilder.setPositiveButton(R.string.button_ok, onClickListener);
        } else {
            dialogBuilder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        }

        // The second setPositiveButton call replaces the OK label and the handler chosen just
        // above with "Continue" and onClickListener exactly as passed. The Cancel button cancels,
        // so a given onCancelListener runs for it as well.
        if(showNegativeButton == 1) {
            dialogBuilder.setPositiveButton("Continue", onClickListener);
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }

        if (onCancelListener != null) {
            dialogBuilder.setOnCancelListener(onCancelListener);
        }

        AlertDialog dlg = dialogBuilder.create();
        // Set before show, so a tap outside never closes this dialog; back still cancels it and
        // reaches onCancelListener.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        ((TextView) dlg.getButton(DialogInterface.BUTTON_POSITIVE)).setTypeface(FontManager.getInstance(context).getRegularTypeface());
        return dlg;
    }

    /**
     * Shows an image file in a dialog with the layout's own OK button, at most one at a time. If
     * the dialog held in currentDialog is still showing, the call returns without doing anything,
     * even for a different path. If the file cannot be decoded, the dialog still opens with an
     * empty image view.
     */
    public static void showImageIllustrationDialog(final Context context, String illustrationPath){

        if(currentDialog != null && currentDialog.isShowing()){
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.image_illustration_dialog, null);
        ImageView illustrationIV = (ImageView) dialogView.findViewById(R.id.illustrationIV);
        //Small images are shown from the decoded bitmap, larger ones are loaded by URI
        Bitmap bitmap = BitmapFactory.decodeFile(illustrationPath);
        if(bitmap != null) {
            int minlimit = Math.min(bitmap.getWidth(), bitmap.getHeight());
            if (minlimit < 500) {
                illustrationIV.setImageBitmap(bitmap);
            } else {
                illustrationIV.setImageURI(Uri.parse("file://" + illustrationPath));
            }
        }

        final Button ok = (Button) dialogView.findViewById(R.id.illustrationOKButtom);
        dialogBuilder.setView(dialogView);

        // Stored before show(), so the guard at the top sees this dialog as showing on the next
        // call.
        currentDialog =  dialogBuilder.create();
        currentDialog.show();

        // A layout button is used instead of a builder button, so this click dismisses rather than
        // cancels, and no cancel listener runs. The handler reads currentDialog when clicked, not
        // when it is attached.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });

    }

    // Show message dialog
    public static void showImageUploadFailedDialog(final Context context, boolean finishActivity, HashMap<Long, ShelfItemDetail> failedImages) {
        // Lists, in a scrolling message, how many shelf items failed to upload images and their
        // ids. OK logs each failure, empties failedImages, then asks ScreenFragment.checkApkExpiry
        // whether a follow-up alert is needed. Outside touches are ignored, but back cancels
        // without running any of the OK logic.
        final DialogInterface.OnClickListener onClickListener;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.image_upload_failed_dialog, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.alerttitleforimageupload);
        titleText.setText("Image Upload Failed");
        TextView msgView = (TextView) dialogView.findViewById(R.id.alertmessageforimageupload);
        msgView.setTextColor(Color.WHITE);
        // ScrollingMovementMethod lets a long list of ids scroll inside the message view instead
        // of being cut off at the view's height.
        msgView.setMovementMethod(new ScrollingMovementMethod());
        StringBuffer messageBuffer = new StringBuffer();
        messageBuffer.append(context.getResources().getString(R.string.images_not_transmitted_message_one));
        messageBuffer.append(" ");
        // With a null map the count is left out, so the two message parts are joined by two
        // spaces.
        if(failedImages != null) {
            messageBuffer.append(failedImages.values().size());
        }
        messageBuffer.append(" ");
        messageBuffer.append(context.getResources().getString(R.string.images_not_transmitted_message_two));
        messageBuffer.append(System.getProperty("line.separator"));
        // Starts empty, so a null map makes the loop below add no ids and the message ends after
        // the text and line breaks.
        Set<Long> itemIds = new HashSet<Long>();
        if(failedImages != null) {
            itemIds = failedImages.keySet();
        }
        for (Long entry : itemIds) {
            messageBuffer.append(entry);
            // A comma follows every id only when there are several. Ids 7 and 9 give "7," and "9,"
            // on separate lines in the set's iteration order, while a single id 7 gives "7" alone.
            if(itemIds.size() != 1) {
                messageBuffer.append(",");
            }
            messageBuffer.append(System.getProperty("line.separator"));
        }
        messageBuffer.append(System.getProperty("line.separator"));
        msgView.setText(messageBuffer);
        onClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The logging, cancel and clear run only for a non-null map. Each entry writes
                    // one Logcat line and one INFO_BOLD sync log event. clear() empties the
                    // caller's own map object, so code holding that map afterwards finds it empty.
                    if(failedImages != null) {
                        for (Map.Entry<Long, ShelfItemDetail> mapEntry : failedImages.entrySet()) {
                            long expTime = mapEntry.getValue().getExpiryTime();
                            String auditId=mapEntry.getValue().getTitle();
                            int taskName=mapEntry.getValue().getState();
                            String imageName=auditId+": is missing from storage. This image belongs to Task: "+taskName+" in Store:"+expTime;
                            Log.i("Image Sync", imageName);
                            LogUtil.logSyncEvent(context, "", "SYNC",imageName, "", LogUtil.TRANSMISSION_TYPE.NONE, 0,
                                    0L, LogUtil.TRANSMISSION_STATUS.NONE,
                                    ILogManager.LogCategory.INFO_BOLD);
                        }
                        // With a null map this cancel is skipped, but the dialog still closes,
                        // since a neutral button click dismisses the AlertDialog after its
                        // listener returns.
                        dialog.cancel();
                        failedImages.clear();
                    }
                    // Checked after the logging. A messageResId other than -1 triggers a follow-up
                    // OK dialog: its OK opens the store page when alertType is 1 and finishes the
                    // Activity otherwise.
                    final ScreenFragment.UpgradeAlert message = ScreenFragment.checkApkExpiry(context);
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Both branches that finish rely on context being an Activity; any
                            // other Context type throws ClassCastException at the cast.
                            if(message.alertType == 1) {
                                openAppStorePage(context);
                            } else {
                                ((Activity)context).finish();
                            }
                        }
                    };
                    // When no alert is needed, finishActivity decides whether the screen closes
                    // right after the upload dialog. When an alert is shown, finishActivity is not
                    // consulted, and the alert's own OK makes that choice.
                    if(message.messageResId != -1) {
                        showOkDialogFromResources(context, message.alertType == 1 ? R.string.app_upgrade_alert_title : R.string.shelf_warning_title, message.messageResId, onClickListener, null);
                    } else {
                        if (finishActivity)
                            ((Activity)context).finish();
                    }
                }


        };
        dialogBuilder.setNeutralButton(R.string.button_ok, onClickListener);
        dialogBuilder.setView(dialogView);
        AlertDialog dlg = dialogBuilder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Shows keyValueList through PayTypeListAdapter inside a titled dialog with one neutral OK
     * that cancels. The list is disabled, so rows cannot be selected. Unlike most dialogs here,
     * touching outside closes it, and nothing is returned, so callers cannot dismiss it later.
     */
    public static void showPayTypeCountDialog(Context context, String title,
                                              ArrayList<KeyValue> keyValueList) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.pay_type_count_dialog, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.alerttitle);
        titleText.setText(title);
        ListView listView = (ListView) dialogView.findViewById(R.id.paytypedialoglist);
        PayTypeListAdapter adapter = new PayTypeListAdapter(context, R.layout.pay_type_count_item, keyValueList);
        listView.setAdapter(adapter);
        listView.setEnabled(false);
        adapter.notifyDataSetChanged();
        dialogBuilder.setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        dialogBuilder.setView(dialogView);
        AlertDialog dlg = dialogBuilder.create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    /**
     * Shows a speech-bubble popup anchored to view, naming the current scan mode with a matching
     * icon. Tapping the icon closes the popup and forwards the tap to listener. The bubble is four
     * times the anchor's width: a 60px-wide anchor gives a 240px bubble. For BOTTOM_CENTER the
     * popup is lifted by four anchor heights from the drop-down position: a 50px-tall anchor gives
     * an offset of -200, so the bubble sits above the view. Other directions place it just below
     * the anchor.
     */
    public static void showBubbleTip(Context context, View view, boolean currentScanmodeBluetooth,
                                    ArrowDirection gravity, final View.OnClickListener listener) {

        int[] location = new int[2];
        view.getLocationInWindow(location);

        LayoutInflater inflater = LayoutInflater.from(context);
        BubbleLayout bubbleView = (BubbleLayout) inflater.inflate(R.layout.babble_layout, null);

        PopupWindow popupWindow = PopupHelper.createPopup(context, bubbleView);
        bubbleView.setBubbleWidth(view.getWidth() * 4);
        bubbleView.setArrowDirection(gravity);

        if (gravity == ArrowDirection.BOTTOM_CENTER) {
            popupWindow.showAsDropDown(view, 0, -view.getHeight() * 4);
        } else {
            popupWindow.showAsDropDown(view);
        }

        TextView textView = bubbleView.findViewById(R.id.switchScanModeMsg);
        textView.setText(context.getString(R.string.switch_scan_mode_msg,
                currentScanmodeBluetooth ? "BT" : "Camera"));

        ImageView iconImageView = bubbleView.findViewById(R.id.upcScanPopupWindow);
        iconImageView.setImageResource(currentScanmodeBluetooth ?
                R.drawable.bt_scanner_not_paired : R.drawable.camera_icon);
        iconImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Dismissed before the listener runs, so the popup is gone even if the listener
                // throws or opens another window over the anchor.
                popupWindow.dismiss();
                listener.onClick(view);
            }
        });

    }

    /**
     * Confirmation dialog showing resultList between a heading and a message, with Yes/No buttons.
     * The null-listener defaults and cancel listener handling are the same as in showYesNoDialog.
     * After show, both buttons get the regular font, a white background and black text; this must
     * come after show() so getButton can return them.
     */
    public static AlertDialog showDeleteStoreDialog(final Context context, String title, String shelfTitle, ArrayList<String> resultList,
                                              String message, DialogInterface.OnClickListener onClickYesListener,
                                              DialogInterface.OnClickListener onClickNoListener,
                                              DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        setDeleteStoreContent(context, dialogBuilder, title, shelfTitle, resultList, message);

        if (onClickYesListener != null) {
            dialogBuilder.setPositiveButton(R.string.button_yes, onClickYesListener);
        } else {
            dialogBuilder.setPositiveButton(R.string.button_yes,

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }

        if (onClickNoListener != null) {
            dialogBuilder.setNegativeButton(R.string.button_no, onClickNoListener);
        } else {
            dialogBuilder.setNegativeButton(R.string.button_no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }

        if (onCancelListener != null) {
            dialogBuilder.setOnCancelListener(onCancelListener);
        }


        AlertDialog dlg = dialogBuilder.create();
        dlg.show();
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(FontManager.getInstance(context).getRegularTypeface());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(context.getResources().getColor(R.color.white));
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.black_color));
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(FontManager.getInstance(context).getRegularTypeface());
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(context.getResources().getColor(R.color.white));
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.black_color));
        return dlg;
    }

    /**
     * Single-OK dialog over setShelfContent's title, heading and three text lines; a null listener
     * becomes a cancel handler. Outside-touch behaviour is left at the dialog default, unlike in
     * showConfigurableDialog, and only the positive button is restyled.
     */
    public static AlertDialog showShelfDialog(final Context context, String title, String shelfTitle,
                                                    String firstText, String secondText, String thirdText,
                                                    DialogInterface.OnClickListener onClickListener,
                                                    DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        setShelfContent(context, dialogBuilder, title, shelfTitle, firstText, secondText, thirdText);

        if (onClickListener != null) {
            dialogBuilder.setPositiveButton(R.string.button_ok, onClickListener);
        } else {
            dialogBuilder.setPositiveButton(R.string.button_ok,

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }

        if (onCancelListener != null) {
            dialogBuilder.setOnCancelListener(onCancelListener);
        }

        AlertDialog dlg = dialogBuilder.create();
        dlg.show();
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(FontManager.getInstance(context).getRegularTypeface());
        return dlg;
    }
}
