/*
 * Holds mutable static illustration settings and small map helpers; illustrationDir is built once
 * at class load from the storage manager's internal files path.
 */
package app.camera;

import app.device.StorageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class IllustrationConfig {
    public static String illustrationDir = StorageManager.getInstance().getInternalFilesPath() + File.separator +"ExampleCo"+File.separator+"Illustration"+File.separator+"Illustration_";;
    public static boolean autoSave = false,showPreview = false,saveOnExit = false,loggingEnabled = false;
    public static long lastTimestamp = -1;
    public static String dateFormat = "yyyy-MM-dd";
    public static int pageSize = 1,maxCount = 20,startIndex = 1,noIdValue = -1;

    // Replaces the value of a key that matches ignoring case, otherwise adds the key
    public static void putIgnoreCase(HashMap<String, Object> data, String
        key, Object val) {

        boolean isFound = false;
        // When several keys differ only by case, which one is replaced depends on HashMap order;
        // the replaced entry keeps its original key spelling.
        for(Map.Entry<String, Object> entry: data.entrySet()){
            if (entry.getKey().equalsIgnoreCase(key)) {
                entry.setValue(val);
                isFound = true;
                break;
            }
        }
        if(!isFound){
        data.put(key, val);
        }
    }

    /**
     * Removal is case-sensitive, unlike putIgnoreCase.
     */
    public static void removeKey(HashMap<String, Object> data, String key) {
        data.remove(key);
    }
}
