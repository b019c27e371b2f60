/*
 * A process-wide registry that maps an action string to the ordered list of DbUpgradeHandler
 * objects registered for it. Callers register handlers first, then fetch the list for an action.
 */
package app.csvexport;

import java.util.ArrayList;
import java.util.HashMap;

public class ListenerRegistry {

    private HashMap<String, ArrayList<DbUpgradeHandler>> listeners = new HashMap<String, ArrayList<DbUpgradeHandler>>();

    private static ListenerRegistry instance = null;

    private ListenerRegistry() {
        // private to prevent instantiation
    }

    public static ListenerRegistry getInstance() {
        if(instance == null) {
            synchronized(ListenerRegistry.class) {
                if(instance == null) {
                    instance = new ListenerRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * The list is created on the first registration of an action. The same handler can be added
     * more than once, and it then appears once for each registration.
     */
    public void register(String action, DbUpgradeHandler listener) {
        if(!listeners.containsKey(action)) {
            ArrayList<DbUpgradeHandler> list = new ArrayList<DbUpgradeHandler>();
            list.add(listener);
            listeners.put(action, list);
        } else {
            listeners.get(action).add(listener);
        }
    }

    /**
     * Returns null, not an empty list, for an action with no registrations. Otherwise it returns
     * the stored list itself, so changes the caller makes to it change the registry.
     */
    public ArrayList<DbUpgradeHandler> getListeners(String action) {
        if(listeners.containsKey(action)) {
            return listeners.get(action);
        }
        return null;
    }
}
