/*
 * Keeps per-category collection progress for a job in two parallel static lists, where entry i of
 * categories and entry i of recollectCategories describe the same category. loadCategories, or
 * saveCategories after wiping the job's movement counts, fills both lists from the TaskDataSource.
 * initRecollectStatus then restores stored reason codes and recounts each entry through
 * updateRecollectStatus and updateRecollect, and updateQcStatus derives the QC flags from the
 * result. The reason-code setters re-evaluate one entry with updateStatus, and refreshAll pushes
 * scanned rows into the movement counts and recounts every entry. All lists and flags are static,
 * so every caller shares them.
 */
package app.camera;

import android.content.Context;
import android.util.Log;

import app.task.Badge;
import app.task.PageState;
import app.task.ShelfCursor;
import app.task.ShelfItemInfo;
import app.task.ShelfTag;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryManager {
    private static CategoryManager instance;

    /**
     * loadCategories replaces this list object, so a reference taken earlier from getCategories
     * keeps the old, emptied list.
     */
    static ArrayList<PageState> categories = new ArrayList<>();
    static ArrayList<PageState> recollectCategories = new ArrayList<>();
    private ArrayList<ShelfItemInfo> recollectStatuses;
    static TaskDataSource database = TaskManager.getInstance();
    /**
     * hasSelection is true when at least one loaded category has total 1. qcPending and qcFailed
     * are set by updateQcStatus, and qcFailed is cleared only by saveCategories.
     */
    public static boolean hasSelection = false, qcPending = false, recollectPending = false;
    public static boolean qcFailed = false, autoRecollect = true, showRecollect =true, enableRecollect = true;
    public static boolean forceRefresh = false;

    static HashMap<Long, Integer> recollectCounts = new HashMap<>();

    /**
     * Integer percentage truncated toward zero, e.g. 7 rows of 9 gives 700 / 9 = 77; a zero
     * denominator yields 0 instead of throwing.
     */
    private int calculatePercent(int totalRows, int numberOfRows) {
        int percent = 0;
        if (numberOfRows != 0) {
            percent = (totalRows * 100) / numberOfRows;
        }
        return percent;
    }

    /**
     * Creates the instance lazily under a class lock; its only instance state is
     * recollectStatuses.
     */
    public static CategoryManager getInstance() {
        if (instance == null) {
            synchronized (CategoryManager.class) {
                if (instance == null) {
                    instance = new CategoryManager();
                }
            }
        }
        return instance;
    }

    /**
     * Record i is paired with category i by position. If there are fewer records than categories,
     * the categories past the last record get no stored reason.
     */
    private void initRecollectStatus(Context context, TaskInfo jobId) {
        try {
            recollectStatuses = database.getCollectionRecords(context,jobId);
            int statusSize = 0;
            if (recollectStatuses != null && recollectStatuses.size() != 0) {
                statusSize = recollectStatuses.size();
            }
            for (int i = 0; i < categories.size(); i++) {
                PageState state = categories.get(i);
                // Categories whose total is not 1 are never percentage-checked, so they are marked
                // as having more in both lists, which updateQcStatus treats as satisfied.
                if (state.getTotal() != 1) {
                    categories.get(i).setHasMore(true);
                    recollectCategories.get(i).setHasMore(true);
                }
                if (state.getPageSize() <= 0) {
                    categories.get(i).setHasMore(true);
                }
                // Every recollect entry starts as satisfied; updateRecollect at the end of this
                // iteration may turn that off for total-1 categories that have movement rows.
                recollectCategories.get(i).setHasMore(true);
                if (i < statusSize) {
                    ShelfItemInfo info = recollectStatuses.get(i);
                    // A stored record applies only when its total equals this category's retries
                    // value. Its score becomes the selected reason code, and -1 means no reason,
                    // which stores an empty cursor text.
                    if (info != null  && info.getTotal() == state.getRetries()) {
                        int code = info.getScore();
                        categories.get(i).setSelected(code);
                        String cursor;
                        if (code != -1) {
                            cursor = database.getReasonDescription(context,code);
                        } else {
                            cursor = "";
                        }
                        categories.get(i).setCursor(cursor);
                    }
                }
                // The recount runs after the reason is restored because the hasMore decision in
                // updateRecollectStatus depends on getSelected.
                updateRecollectStatus(i,context, jobId);
                updateRecollect(i,context, jobId);
            }
            updateQcStatus();
        } catch (Exception ex) {
            // An exception stops the pass at the current index: later categories keep their loaded
            // values and updateQcStatus is not run.
            LogUtil.logAppMessage(context.getApplicationContext(), "", "CategoryUtils", "Exception when initializing category recollect status", ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Recomputes hasMore from the stored endIndex without querying the database. Only total-1
     * categories with a positive page size are judged: limit = endIndex*100/pageSize, and hasMore
     * is true when limit reaches pageIndex or a reason above 0 is set. Example: endIndex 3 and
     * pageSize 4 give 75; with pageIndex 80 and reason -1 hasMore becomes false, while with reason
     * 2 it stays true.
     */
    private void updateStatus(int index) {
        try {
            PageState category = categories.get(index);
            if (category.getTotal() == 1) {
                if (category.getPageSize() > 0) {
                    int limit = this.calculatePercent(category.getEndIndex(), category.getPageSize());
                    categories.get(index).setLimit(limit);
                    if (limit >= category.getPageIndex() || (limit < category.getPageIndex() && category.getSelected() > 0)) {
                        categories.get(index).setHasMore(true);
                    } else {
                        categories.get(index).setHasMore(false);
                    }
                }
            }
        } catch (Exception ex){
            Log.i("CategoryUtils", "Exception when updating category status" + ex.getMessage());
        }
    }

    public ArrayList<PageState> getCategories() {
        return categories;
    }

    public ArrayList<PageState> getRecollectCategories() {
        return recollectCategories;
    }

    /**
     * Matches on startIndex without stopping, so with duplicates the last match wins. With no
     * match it returns a new empty PageState, not null.
     */
    public PageState getSelected(int startIndex) {
        PageState selected = new PageState(); 
        try {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getStartIndex() == startIndex) {
                    selected = categories.get(i);
                }
            }
        } catch (Exception ex){
            Log.i("CategoryUtils", "Exception while getting selected category " + ex.getMessage());
        }
        return selected;
    }

    public boolean hasExpandedItems() {
        boolean activeState = false; 
        try {
            int count = categories.size();
            for (int i = 0; i < count; i++) {
                if (categories.get(i).getItems() != null && categories.get(i).getItems().size() != 0) {
                    activeState = true;
                    break;
                }
            }
        } catch (Exception ex){
            Log.i("CategoryUtils", "Exception while checking expand collapse active status" + ex.getMessage());
        }
        return activeState;
    }

    /**
     * Full reset: clears both lists and the three flags, wipes the job's stored movement counts,
     * reloads, then runs updateQcStatus again on the fresh lists.
     */
    public void saveCategories(Context context, TaskInfo jobId) {
        try {
            categories.clear();
            recollectCategories.clear();
            hasSelection = false;
            qcPending = false;
            qcFailed = false;

            database.resetMovementCounts(context, jobId);
            loadCategories(context, jobId);
            updateQcStatus();
           
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", "CategoryUtils", "Exception when storing category list", ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * The index argument is compared with startIndex, not a list position. Only the first match is
     * changed, and its cursor text is kept.
     */
    public void resetReasonCode(int index) {
        try {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getStartIndex() == index) {
                    categories.get(i).setSelected(-1);
                    updateStatus(i);
                    break;
                }
            }
        } catch (Exception ex){
            Log.i("CategoryUtils", "Exception while resetting reason code" + ex.getMessage());
        }
    }

    /**
     * Unlike resetReasonCode, this also clears each cursor text and touches every category.
     */
    public void resetAllReasonCodes() {
        try {
            for (int i = 0; i < categories.size(); i++) {
                categories.get(i).setSelected(-1);
                categories.get(i).setCursor("");
                updateStatus(i);
            }
        } catch (Exception ex){
            Log.i("CategoryUtils", "Exception while resetting reason code" + ex.getMessage());
        }
    }

    /**
     * The badge's sequence becomes the reason code and its text the cursor of the first category
     * with this startIndex, which is then re-evaluated.
     */
    public void setCategoryStatus(int startIndex, boolean isGloballyHidden, Badge badge) {
        try {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getStartIndex() == startIndex) {
                    categories.get(i).setSelected(badge.sequence);
                    categories.get(i).setCursor(badge.text);
                    updateStatus(i);
                    break;
                }
            }
        } catch (Exception ex){
            Log.i("CategoryUtils", "Exception while setting category status" + ex.getMessage());
        }
    }

    public void loadCategories(Context context, TaskInfo jobId) {
        try {
            categories.clear();
            recollectCategories.clear();
            hasSelection = false;
            categories = database.getCategories(jobId);
            for(int i=0;i<categories.size();i++){
                // Each recollect entry copies the category's identifying and threshold fields but
                // not its reason code, cursor or counts. Items with weight 0 are dropped, and when
                // the source has no item list the copy's items are left unset.
                PageState recollect = new PageState();
                recollect.setStartIndex(categories.get(i).getStartIndex());
                recollect.setLabel(categories.get(i).getLabel());
                recollect.setPageSize(categories.get(i).getPageSize());                
                ArrayList<ShelfTag> array = new ArrayList<>();
                if(categories.get(i).getItems() != null){
                    for(int j = 0;j<categories.get(i).getItems().size();j++){
                        ShelfTag item = new ShelfTag();
                        item.setLabel(categories.get(i).getItems().get(j).getLabel());
                        item.setValue(categories.get(i).getItems().get(j).getValue());
                        item.setWeight(categories.get(i).getItems().get(j).getWeight());
                        if(item.getWeight() != 0){
                            array.add(item);
                        }	
                    }
                recollect.setItems(array);
                }
                recollect.setTotal(categories.get(i).getTotal());
                recollect.setPageIndex(categories.get(i).getPageIndex());
                recollect.setRetries(categories.get(i).getRetries());
                recollectCategories.add(recollect);

            }
            
            // Must run after both lists are built, since it indexes recollectCategories by the
            // same position as categories.
            initRecollectStatus(context, jobId);
            if (categories != null && categories.size() > 0) {
                for (int j = 0; j < categories.size(); j++) {
                    PageState state = categories.get(j);
                    if (state.getTotal() == 1) {
                        hasSelection = true;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", "CategoryUtils", "Exception when storing category list", ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Stores the database's movement row count as endIndex for every category. For total-1
     * categories with a positive page size, it then sets limit and hasMore by the same rule as
     * updateStatus. If the count query throws, 0 is used, so the category is judged as having no
     * rows.
     */
    public void updateRecollectStatus(int index,Context context, TaskInfo jobId) {
        try {
            PageState category = categories.get(index);
            int totalCount = 0;
            try {
                totalCount = database.countMovementRows(context,jobId,category);
            } catch (Exception ex) {
                Log.i("CategoryUtils", "Exception when updating category status" + ex.getMessage());
            }

            categories.get(index).setEndIndex(totalCount);
            if (category.getTotal() == 1) {
                if (category.getPageSize() > 0) {
                	int limit = this.calculatePercent(totalCount, category.getPageSize());
                	categories.get(index).setLimit(limit);
                	if (limit >= category.getPageIndex() || (limit < category.getPageIndex() && category.getSelected() > 0)) {
                        categories.get(index).setHasMore(true);
                    } else {
                        categories.get(index).setHasMore(false);
                    }

                }
            }
        } catch (Exception ex){
            Log.i("CategoryUtils", "Exception when updating category status" + ex.getMessage());
        }
    }

    /**
     * Rows whose timestamp is 0 or 2 are skipped, and each other row gets column index 1 before
     * being added to the movement counts. The per-category recount follows the row updates so it
     * sees them; the QC flags are not recomputed here.
     */
    public void refreshAll(Context context, TaskInfo jobId) {
        ArrayList<String> duplicates = new ArrayList<>();
        try {
        	ArrayList<ShelfCursor> rows = database.getUpcMethods(context,jobId);
        	
        	for(ShelfCursor row : rows){
	    		if(row != null){
		    		if(row.getTimestamp() != 0 && row.getTimestamp() != 2 ){
		    			row.setColumnIndex(1);
		    			database.updateMovementCounts(context,jobId,row);
		    		}
			    }
        	}
        	if(categories != null && categories.size() != 0){
	            for (int i = 0; i < categories.size(); i++) {
	                updateRecollectStatus(i, context, jobId);
	                updateRecollect(i, context, jobId);
	            }
	          }
         } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Scans the pairs in index order and stops at the first pair where either list lacks hasMore.
     * Such a pair sets both qcPending and qcFailed; otherwise only qcPending is cleared, so
     * qcFailed stays true until saveCategories. With empty lists nothing is incomplete and
     * qcPending becomes false.
     */
    public void updateQcStatus() {
        int incomplete = 0;
        
        try {
            // A category is incomplete when either its own or its recollect state is not done
            for (int i = 0; i < categories.size() && i < recollectCategories.size(); i++) {
                if (categories.get(i).hasMore() && recollectCategories.get(i).hasMore()) {
                } else {
                    incomplete = 1;
                    break;
                }
            }
        } catch (Exception ex) {
            Log.i("CategoryUtils", "Exception when updating QC status" + ex.getMessage());
        }
      
        if (incomplete != 0) { 
            qcPending = true;
            qcFailed = true;
        } else { 
            qcPending = false;           
        }
    }

    /**
     * Only recollect entries with total 1 are updated. The movement count becomes endIndex, and
     * hasMore is false when at least one movement exists, so updateQcStatus then sees that
     * category as incomplete.
     */
    public void updateRecollect(int index,Context context, TaskInfo jobId) {
        int attempts = 0;
        try {
            PageState recollect = recollectCategories.get(index);
            if (recollect.getTotal() == 1) {
                attempts = database.getMovementCount(context, jobId, recollect);
                recollectCategories.get(index).setEndIndex(attempts);
                if (attempts > 0) { 
                    recollectCategories.get(index).setHasMore(false);
                } else { 
                    recollectCategories.get(index).setHasMore(true);
                }
            }
        } catch (Exception ex){
            Log.i("CategoryUtils", "Exception when update recollect status" + ex.getMessage());
        }
    }
}
