/*
 * Routes scanner framework callbacks to the rest of the app. dispatch reads the ScanObject's info
 * type and hands it to a handler for device arrival, device removal, get or set completion, or a
 * generic event. Generic events are split again by segment level into decoded data or errors. The
 * handlers share state through the ScanApiHelper singleton: the UI Handler, the listener, the open
 * device Session, the ScanStatus and the initialized flag. Arrival opens and stores a Session and
 * posts a calibration request, removal clears them, and completions call back into the
 * ScanApiCommand carried as the property context.
 */
package app.scanapi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.barcode.BarcodeFactory;
import app.barcode.LongUtils;
import app.barcode.ScanObject;
import app.barcode.Segment;
import app.barcode.Session;
import app.barcode.TextData;

import com.cysania.collection.framework.scan.IScannerManager.ScannerError;

/**
 * Handles scan events like device arrival, device removal, decoded data
 * etc.
 */
public final class ScanEventHandler {
    /**
     * Set back to false on each device arrival; while true, handleDeviceRemoval leaves the stored
     * device, status and serial-port config untouched and only closes the removed session.
     */
    private boolean pairingInProgress = false;

    // Singleton instance
    private static ScanEventHandler instance;

    /**
     * Private so getInstance is the only way to obtain the handler.
     */
    private ScanEventHandler() {
    }

    /**
     * Creates the single instance lazily; the second null check inside the class lock stops two
     * threads that both saw null from each building one.
     */
    public static ScanEventHandler getInstance() {
        if (instance == null) {
            synchronized (ScanEventHandler.class) {
                if (instance == null) {
                    instance = new ScanEventHandler();
                }
            }
        }
        return instance;
    }

    private void handleDecodedData(ScanObject scan) {
        String tag = "EventHandler";
        Log.i(tag, "######### handleDecodedData ########");
        // For a decoded-data event the segment carries the scanned text, and its raw data is
        // turned into a String and passed on as the UPC.
        Segment event = scan.getInfo().getSegment();
        TextData data = event.getTextData();

        // Without a registered Handler the scan is dropped after an error log, so nothing
        // downstream sees it.
        Handler handler = ScanApiHelper.getInstance().getHandler();
        if (handler != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            String upc = new String(data.getData());

            Log.i(tag, "##### UPC RECEIVED FROM SCANNER = " + upc);

            bundle.putString("UPC", upc);
            msg.setData(bundle);
            // dispatchMessage runs the Handler's message handling directly on the current thread
            // instead of queuing it on the Handler's looper, so the receiver reads the "UPC" key
            // before this method returns.
            handler.dispatchMessage(msg);

        } else {
            Log.e(tag, "######### handlerIsNull ########");
        }
    }

    private void handleDeviceArrival(ScanObject scan) {
        String tag = "EventHandler";
        Log.i(tag, "*************** onDeviceArrival ****************");
        String deviceName = scan.getInfo().getFriendlyName();
        String deviceGuid = scan.getInfo().getGuid();
        long deviceType = scan.getInfo().getDeviceType();
        Log.i(tag, " @@@@@@@@@@@@@@@@@@@@@@@@@@@@@  Device friendly name = "
                + deviceName + " GUID = " + deviceGuid + "   type = "
                + deviceType);

        // Wraps the shared ScanApi in a Session and opens the arriving device by its GUID; the
        // opened Session becomes the stored device that removal later compares against and clears.
        Session session = BarcodeFactory.wrap(ScanApiHelper.getInstance()
                .getScanApi());
        session.openDevice(deviceGuid);

        ScanApiHelper.getInstance().setDevice(session);

        // The ready notification and the status record happen only when a listener is registered;
        // the status puts the friendly name in message and the numeric device type in timestamp,
        // so a device named "X" of type 7 gives message "X" and timestamp 7.
        if (ScanApiHelper.getInstance().getListener() != null) {
            ScanApiHelper.getInstance().getListener().onScannerReady();
            ScanStatus status = new ScanStatus();
            status.message = deviceName;
            status.timestamp = deviceType;
            ScanApiHelper.getInstance().setStatus(status);
        }
        // Arrival ends any pairing, so a later removal tears down the stored device again; the
        // calibration request below is posted whether or not a listener exists.
        pairingInProgress = false;
        // Trigger 'get device calibration' on onDeviceArrival event
        ScanApiHelper.getInstance().postGetDeviceCalibrationCommand();
    }

    /**
     * On removal, resets the serial-port configuration, reports SCANNER_DISCONNECTED to any
     * listener, and clears the status and the stored device. While pairing is in progress it only
     * logs.
     */
    private void handleDeviceRemoval(ScanObject scan) {

        final String tag = "EventHandler";
        Log.i(tag, "*************** handleDeviceRemoval ***************");
        // The removed device's own Session comes from the event; the comparison with the stored
        // Session only logs and does not change what follows.
        Session deviceSession = scan.getInfo().getDevice();

        if (deviceSession == ScanApiHelper.getInstance().getDevice()) {
            Log.i(tag, "Device interface stored and the one being removed are same #######################");
        }

        if (!pairingInProgress) {
            Log.i(tag, "*********** Closing the device ******************");
            // The SerialPorts config command is posted before the listener hears of the disconnect
            // and before the stored device is cleared.
            ScanApiHelper.getInstance().postSetScanApiConfigCommand(
                    "SerialPorts", "Server:ScanAPI-1");
            if (ScanApiHelper.getInstance().getListener() != null) {

                ScanApiHelper.getInstance().getListener()
                        .onScannerError(ScannerError.SCANNER_DISCONNECTED);
            }
            ScanApiHelper.getInstance().setStatus(null);
            ScanApiHelper.getInstance().setDevice(null);
        } else {

            Log.i(tag, "*********** NOT Closing the device since ezpairing in progress ******************");
        }

        // The removed Session is closed in both branches, including during pairing, so a removal
        // during pairing keeps only the stored reference and status.
        deviceSession.closeDevice();
    }

    private void handleEvent(ScanObject scan) {
        final String tag = "EventHandler";
        Segment event = scan.getInfo().getSegment();
        // The segment level selects the event kind: 0 goes to error handling, 1 to decoded data,
        // and 2 through 6 are only logged; a level outside 0 to 6 matches no case and is ignored.
        int eventType = event.getLevel();
        Log.i(tag, "Event = " + eventType);
        switch (eventType) {
        case 0:
            /* Scanner error handling */
            Log.i(tag, "Scan event Error");
            handleScanError(scan);

            break;

        case 2:
            Log.i(tag, "Scan event Power");
            break;

        case 3:
            Log.i(tag, "Scan event Buttons");
            break;

        case 4:
            Log.i(tag, "Scan event Battery level");
            break;

        case 5:

            Log.i(tag, "Scan Event listener started");
            break;

        case 6:
            Log.i(tag, "Scan event LastID");
            break;

        case 1:
            Log.i(tag, "Decoded data event");
            handleDecodedData(scan);
            break;
        }
    }

    private void handleCommandComplete(ScanObject scan) {
        final String tag = "EventHandler";
        Log.i(tag, "getOrSetCompleted");
        long error = scan.getInfo().getResult();
        // The context is cast directly, so it must be the ScanApiCommand attached when the command
        // was posted, or the cast throws.
        ScanApiCommand command = (ScanApiCommand) scan.getProperty().getContext();
        if (command != null) {
            // When LongUtils.isNonNegative accepts the result, the command is marked sent before
            // its callback receives the scan; otherwise it is only cleared as pending and its
            // callback is never called, so callers learn of a failure only by the missing
            // response.
            if (LongUtils.isNonNegative(error)) {
                if (command.isGetCommand()) {
                    Log.i(tag, "################### GET SUCCESSFULL #################");
                } else {
                    Log.i(tag, "################### SET SUCCESSFULL #################");
                }
                command.markSent();
                command.getCallback().onResponse(scan);

            } else {

                if (command.isGetCommand()) {
                    Log.i(tag, "################### GET UNSUCCESSFULL #################");
                } else {
                    Log.i(tag, "################### SET UNSUCCESSFULL #################");
                }
                command.clearPending();
            }
        } else {
            // With no command context nothing is marked, cleared or called back.
            Log.i(tag, "Command context returned is NULL");
        }
    }

    /**
     * Turns an error event's result code into a log line and a ScannerError for the listener.
     */
    private void handleScanError(ScanObject scan) {

        final String tag = "EventHandler";
        long error = scan.getInfo().getResult();
        // Starts as UNKNOWN_ERROR; only the results -17, -27 and -47 replace it with
        // COULD_NOT_CONNECT_TO_SCANNER, and any other value, including 0 and codes with no branch,
        // only changes the log line. For example a result of -31 logs ESKT_DEVICENOTOPEN but is
        // still reported as UNKNOWN_ERROR.
        ScannerError scannerError = ScannerError.UNKNOWN_ERROR;

        if (error == 0L) {
            Log.e(tag, "################### ESKT_NOERROR ##################");
        } else if (error == 1L) {
            Log.e(tag, "################### WAIT TIME OUT ERROR ##################" );
        } else if (error == -28L) {
            Log.e(tag, "################### UNABLE TO CONFIGURE DEVICE ERROR ##################");
        } else if (error == -1L) {
            Log.e(tag, "################### ESKT_TESTFAILED ##################");
        } else if (error == -2L) {
            Log.e(tag, "################### ESKT_NOTENOUGHMEMORY ##################");
        } else if (error == -3L) {
            Log.e(tag, "################### ESKT_UNABLECREATELOCK ##################");
        } else if (error == -4L) {
            Log.e(tag, "################### ESKT_UNABLELOCK ##################");
        } else if (error == -5L) {
            Log.e(tag, "################### ESKT_UNABLEUNLOCK ##################");
        } else if (error == -6L) {
            Log.e(tag, "################### ESKT_LISTEMPTY ##################");
        } else if (error == -7L) {
            Log.e(tag, "################### ESKT_UNABLECREATEEVENT ##################");
        } else if (error == -8L) {
            Log.e(tag, "################### ESKT_UNABLESETEVENT ##################");
        } else if (error == -9L) {
            Log.e(tag, "################### ESKT_UNABLERESETEVENT ##################");
        } else if (error == -10L) {
            Log.e(tag, "################### ESKT_EVENTNOTCREATED ##################");
        } else if (error == -11L) {
            Log.e(tag, "################### ESKT_INVALIDHANDLE ##################");
        } else if (error == -12L) {
            Log.e(tag, "################### ESKT_UNABLECREATETHREAD ##################");
        } else if (error == -13L) {
            Log.e(tag, "################### ESKT_THREADALREADYCREATED ##################");
        } else if (error == -14L) {
            Log.e(tag, "################### ESKT_THREADSTILLRUNNING ##################");
        } else if (error == -15L) {
            Log.e(tag, "################### ESKT_NOTSUPPORTED ##################");
        } else if (error == -16L) {
            Log.e(tag, "################### ESKT_PENDINGOPERATIONNOTCOMPLETED ##################");
        } else if (error == -17L) {
            Log.e(tag, "################### ESKT_NOTFOUND ##################");
        	// Not-found is reported to the listener as a connection failure.
        	scannerError = ScannerError.COULD_NOT_CONNECT_TO_SCANNER;
        } else if (error == -19L) {
            Log.e(tag, "################### ESKT_NOTINITIALIZED ##################");
        } else if (error == -18L) {
            Log.e(tag, "################### ESKT_INVALIDPARAMETER ##################");
        } else if (error == -20L) {
            Log.e(tag, "################### ESKT_TIMEOUTOUTOFRANGE ##################");
        } else if (error == -21L) {
            Log.e(tag, "################### ESKT_UNABLEINITIALIZE ##################");
        } else if (error == -22L) {
            Log.e(tag, "################### ESKT_UNABLEDEINITIALIZE ##################");
        } else if (error == -24L) {
            Log.e(tag, "################### ESKT_INVALIDCONFIGURATION ##################");
        } else if (error == -28L) {
            Log.e(tag, "################### ESKT_UNABLECONFIGUREDEVICE ##################");
        } else if (error == -29L) {
            Log.e(tag, "################### ESKT_UNABLECONVERTSTRING ##################");
        } else if (error == -30L) {
            Log.e(tag, "################### ESKT_UNABLECOPYSTRING ##################");
        } else if (error == -31L) {
            Log.e(tag, "################### ESKT_DEVICENOTOPEN ##################");
        } else if (error == -32L) {
            Log.e(tag, "################### ESKT_NOTAVAILABLE ##################");
        } else if (error == -26L) {
            Log.e(tag, "################### ESKT_BUFFERTOOSMALL ##################");
        } else if (error == -27L) {
            Log.e(tag, "################### ESKT_UNABLEOPENDEVICE ##################");
        	// An open failure is likewise reported as a connection failure.
        	scannerError = ScannerError.COULD_NOT_CONNECT_TO_SCANNER;
        } else if (error == -33L) {
            Log.e(tag, "################### ESKT_UNABLEWRITEFILE ##################");
        } else if (error == -34L) {
            Log.e(tag, "################### ESKT_UNABLEREADFILE ##################");
        } else if (error == -35L) {
            Log.e(tag, "################### ESKT_WAITFAILED ##################");
        } else if (error == -36L) {
            Log.e(tag, "################### ESKT_INVALIDCHECKSUM ##################");
        } else if (error == -37L) {
            Log.e(tag, "################### ESKT_COMMANDDENIED ##################");
        } else if (error == -38L) {
            Log.e(tag, "################### ESKT_COMMUNICATIONERROR ##################");
        } else if (error == -39L) {
            Log.e(tag, "################### ESKT_RECEIVEUNEXPECTEDCOMMAND ##################");
        } else if (error == -41L) {
            Log.e(tag, "################### ESKT_INVALIDVALUE ##################");
        } else if (error == -40L) {
            Log.e(tag, "################### ESKT_UNABLECREATEGUID ##################");
        } else if (error == -43L) {
            Log.e(tag, "################### ESKT_INVALIDOPERATION ##################");
        } else if (error == -42L) {
            Log.e(tag, "################### ESKT_REQUESTTIMEDOUT ##################");
        } else if (error == -45L) {
            Log.e(tag, "################### ESKT_QUEUERESETED ##################");
        } else if (error == -46L) {
            Log.e(tag, "################### ESKT_EXCEEDINGMTUSIZE ##################");
        } else if (error == -47L) {
            Log.e(tag, "################### NOTHING TO LISTEN ERROR ##################");
        	// Nothing-to-listen is the third result reported as a connection failure.
        	scannerError = ScannerError.COULD_NOT_CONNECT_TO_SCANNER;
        } else if (error == -48L) {
            Log.e(tag, "################### ESKT_OUTDATEDVERSION ##################");
        } else if (error == -44L) {
            Log.e(tag, "################### ESKT_WRONGPROTOCOL ##################");
        } else if (error == -49L) {
            Log.e(tag, "################### ESKT_INVALIDXMLTAG ##################");
        } else if (error == -51L) {
            Log.e(tag, "################### ESKT_UNABLERETRIEVEMESSAGE ##################");
        } else if (error == -50L) {
            Log.e(tag, "################### ESKT_UNABLEREGISTERFORHIDCHANGES ##################");
        } else if (error == -64L) {
            Log.e(tag, "################### ESKT_FILEACCESSDENIED ##################");
        } else if (error == -52L) {
            Log.e(tag, "################### ESKT_SYNTAXERROR ##################");
        } else if (error == -55L) {
            Log.e(tag, "################### ESKT_UNABLECREATEDIRECTORY ##################");
        } else if (error == -54L) {
            Log.e(tag, "################### ESKT_UNABLERETRIEVEPATH ##################");
        } else if (error == -53L) {
            Log.e(tag, "################### ESKT_UNABLEOPENFILE ##################");
        } else if (error == -63L) {
            Log.e(tag, "################### ESKT_FILENOTFOUND ##################");
        } else if (error == -56L) {
            Log.e(tag, "################### ESKT_UNABLEDELETEFILE ##################");
        } else if (error == -57L) {
            Log.e(tag, "################### ESKT_UNABLEDELETEDIRECTORY ##################");
        } else if (error == -60L) {
            Log.e(tag, "################### ESKT_UNABLEREADMODEMSTATUS ##################");
        } else if (error == -61L) {
            Log.e(tag, "################### ESKT_UNABLEGETCLASSDEVICES ##################");
        } else if (error == -62L) {
            Log.e(tag, "################### ESKT_UNABLEGETDEVICEINTERFACE ##################");
        } else if (error == -86L) {
            Log.e(tag, "################### ESKT_INVALIDVERSION ##################");
        } else if (error == -82L) {
            Log.e(tag, "################### ESKT_UNABLEINITIALIZEDATAEDITING ##################");
        } else if (error == -80L) {
            Log.e(tag, "################### ESKT_CONFLICTPROFILE ##################");
        } else if (error == -81L) {
            Log.e(tag, "################### ESKT_DELETECURRENTPROFILE ##################");
        } else if (error == -84L) {
            Log.e(tag, "################### ESKT_INCORRECTNUMBEROFPARAMETERS ##################");
        } else if (error == -85L) {
            Log.e(tag, "################### ESKT_INVALIDFORMAT ##################");
        } else if (error == -70L) {
        	Log.e(tag, "################### ESKT_UNABLEREADHIDINFO ##################");
	    } else if (error == -25L) {
	    	Log.e(tag, "################### ALREADY EXISTING ##################");
	    } else if (error == 5L) {
	    	Log.e(tag, "################### ESKT_CREATED ##################");
	    } else if (error == 2L) {
	    	Log.e(tag, "################### ALREADY DONE ##################");
	    } else if (error == 4L) {
	    	Log.e(tag, "################### ESKT_STILLPENDING ##################");
	    } else if (error == 3L) {
	    	Log.e(tag, "################### ESKT_PENDING ##################");
	    } else if (error == 1L) {
	    	Log.e(tag, "################### ESKT_WAITTIMEOUT ##################");
	    }

        // The listener is told and the status is cleared only when a listener is registered; the
        // stored device Session is left in place either way.
        if (ScanApiHelper.getInstance().getListener() != null) {
            ScanApiHelper.getInstance().getListener().onScannerError(scannerError);
            ScanApiHelper.getInstance().setStatus(null);
        }
    }

    /**
     * Looks at the event type of the given scan object and calls the
     * corresponding event handler.
     */
    public void dispatch(ScanObject master) {

        final String tag = "EventHandler";
        // A null scan object is logged and ignored.
        if (master == null) {
            Log.i(tag, "Scan object is NULL");
            return;
        }
        // The info type picks the handler: 1 arrival, 2 removal, 3 terminate, 4 and 5 command
        // completion, 6 generic event; any other type hits the empty default and is ignored.
        switch (master.getInfo().getType()) {

        case 3:
            Log.i(tag, "***************** Scan API Terminate *****************");
            // Terminate only clears the helper's initialized flag; the device and status are not
            // touched here.
            ScanApiHelper.getInstance().setInitialized(false);
            break;

        case 1:
            Log.i(tag, "Device Arrival");
            handleDeviceArrival(master);
            break;

        case 2:
            Log.i(tag, "********* Device Removal **********");
            handleDeviceRemoval(master);
            break;

        // Case 5 has no break, so a get completion logs both lines and then runs the same
        // completion handling as a set.
        case 5:
            Log.i(tag, "GetComplete");
        case 4:
            Log.i(tag, "SetComplete");
            handleCommandComplete(master);
            break;

        case 6:
            Log.i(tag, "Event");
            handleEvent(master);
            break;

        default:
        }
    }
}
