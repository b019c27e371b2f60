package app.task;

/**
 * Flag of the task being collected: task_master.under_collection_flag.
 */
public class CollectionFlags {

    public static boolean underCollection;
}
