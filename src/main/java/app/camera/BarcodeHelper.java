/*
 * Lazily obtains one shared barcode reader from the com.honeywell.aidc library and supplies a
 * default decoder settings map. getReader starts setup through initReader, which asks
 * AidcManager.create for a manager and creates the reader inside the asynchronous callback. The
 * static reader therefore stays null until that callback has run, and callers must handle a null
 * return on early calls.
 */
package app.camera;

import android.content.Context;

import com.honeywell.aidc.BarcodeReader;

import java.util.HashMap;
import java.util.Map;

public class BarcodeHelper {
    private static com.honeywell.aidc.AidcManager manager;
    private static BarcodeReader reader;
    /**
     * Set once AidcManager.create has returned without throwing; from then on it blocks further
     * create calls even while reader is still null, and nothing here clears it.
     */
    private static boolean initPending;

    /**
     * Builds a new map on each call. Symbology keys map to true, with a Code 39 maximum length of
     * 10, window mode on and bad-read notification off.
     */
    public static Map<String, Object> defaultSettings() {
        Map<String, Object> settings = new HashMap<>();
        settings.put("DEC_CODE128_ENABLED", true);
        settings.put("DEC_GS1_128_ENABLED", true);
        settings.put("DEC_QR_ENABLED", true);
        settings.put("DEC_CODE39_ENABLED", true);
        settings.put("DEC_DATAMATRIX_ENABLED", true);
        settings.put("DEC_UPCA_ENABLE", true);
        settings.put("DEC_EAN13_ENABLED", true);
        settings.put("DEC_AZTEC_ENABLED", true);
        settings.put("DEC_CODABAR_ENABLED", true);
        settings.put("DEC_I25_ENABLED", true);
        settings.put("DEC_PDF417_ENABLED", true);
        settings.put("DEC_EAN8_ENABLED", true);
        settings.put("DEC_UPCE0_ENABLED", true);
        settings.put("DEC_UPCE1_ENABLED", true);
        settings.put("DEC_CODE93_ENABLED", true);
        settings.put("DEC_CODABAR_ENABLED", true);
        settings.put("DEC_CODABLOCK_A_ENABLED", true);
        settings.put("DEC_UPCE_2CHAR_ADDENDA_ENABLED", true);
        settings.put("DEC_AZTEC_ENABLED", true);
        settings.put("DEC_CODABLOCK_F_ENABLED", true);
        settings.put("DEC_CODE11_ENABLED", true);
        settings.put("DEC_COMPOSITE_ENABLED", true);
        settings.put("DEC_HANXIN_ENABLED", true);
        settings.put("DEC_MSI_ENABLED", true);
        settings.put("DEC_RSS_14_ENABLED", true);
        settings.put("DEC_TELEPEN_OLD_STYLE", true);
        settings.put("DEC_UPCE_EXPAND", true);
        settings.put("DEC_UPCA_TRANSLATE_TO_EAN13", true);

        settings.put("DEC_CODE39_MAX_LENGTH", 10);
        settings.put("DEC_WINDOW_MODE", true);
        settings.put("NTF_BAD_READ_ENABLED", false);
        return settings;
    }

    private static void initReader(Context context) {
        if (initPending) {
            return;
        }
        // If create throws, initPending stays false and the exception reaches the catch in
        // getReader, so the next getReader call tries again.
        com.honeywell.aidc.AidcManager.create(context, new com.honeywell.aidc.AidcManager.CreatedCallback() {
            @Override
            public void onCreated(com.honeywell.aidc.AidcManager aidcManager) {
                BarcodeHelper.manager = aidcManager;
                reader = BarcodeHelper.manager.createBarcodeReader();
            }
        });
        initPending = true;
    }

    public static BarcodeReader getReader(Context context) {
        try {
            if (reader == null) {
                initReader(context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return reader;
    }
}
