/*
 * Tracks per-category collection progress for a job in one static category list, filled from the
 * TaskDataSource with stored reason codes and movement counts. loadCategories replaces the list
 * and runs initCategoryData, which restores each category's reason from stored records, recounts
 * it through updateCategoryStatus, then derives the recollect and QC flags in updateQcStatus.
 * saveCategories does the same after wiping the job's movement counts, and refreshAll rebuilds
 * those counts from the job's UPC numbers. The reason-code setters re-evaluate a single entry from
 * its stored count. The list and flags are static and shared by every caller.
 */
package app.camera;

import android.content.Context;
import android.util.Log;

import app.task.Badge;
import app.task.FileEntry;
import app.task.PageState;
import app.task.QuestionRecord;
import app.task.ShelfCursor;
import app.task.TaskDataSource;
import app.task.TaskInfo;
import app.task.TaskManager;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomCategoryManager {
    private static CustomCategoryManager instance;

    static ArrayList<PageState> categories = new ArrayList<>();
    static HashMap<Integer,HashMap<Long,FileEntry>> itemStatuses = new HashMap<>();
    private ArrayList<QuestionRecord> items;
    static TaskDataSource database = TaskManager.getInstance();
    public static boolean hasSelection = false,qcPending = false, recollectPending = false;  

    /**
     * Truncating integer percentage, e.g. 5 of 8 rows gives 500 / 8 = 62; a zero denominator gives
     * 0.
     */
    private int calculatePercent(int totalRows, int numberOfRows) {
        int percent = 0;
        if (numberOfRows != 0) {
            percent = (totalRows * 100) / numberOfRows;
        }
        return percent;
    }

    public static CustomCategoryManager getInstance() {
        if (instance == null) {
            synchronized (CustomCategoryManager.class) {
                if (instance == null) {
                    instance = new CustomCategoryManager();
                }
            }
        }
        return instance;
    }

    /**
     * Record i is paired with category i by position and applies only when its parent id equals
     * the category's retries value. Its display order is taken as the reason code, with -1 meaning
     * no reason and an empty cursor text.
     */
    private void initCategoryData(Context context, TaskInfo jobId) {
        try {
            items = database.getCollectionRecords2(context,jobId);
            int size = 0;
            if (items != null && items.size() != 0) {
            	size = items.size();
            }
            for (int i = 0; i < categories.size(); i++) {
                PageState category = categories.get(i);
                // Categories outside the percentage rule (total not 1, or no positive page size)
                // are marked as having more, which updateQcStatus treats as satisfied.
                if (category.getTotal() != 1) {
                    categories.get(i).setHasMore(true);
                }
                if (category.getPageSize() <= 0) {
                    categories.get(i).setHasMore(true);
                }
                if (size != 0) {
                    QuestionRecord item = items.get(i);
                    if (item != null  && item.getParentId() == category.getRetries()) {
                        int code = item.getDisplayOrder();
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
                // Recounting after the reason is restored matters because a positive reason code
                // keeps hasMore true below the threshold.
                updateCategoryStatus(i, context, jobId);
            }
            updateQcStatus(context,jobId);
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", "CustomCategoryUtils", "Exception when initializing category recollect status", ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Re-evaluates one category from its stored endIndex without a database query. For total-1
     * categories with a page size above 0, limit = endIndex*100/pageSize, and hasMore is true when
     * limit reaches pageIndex or a reason above 0 is set. For example, 2 of 5 rows gives 40, which
     * against pageIndex 50 is false unless a reason is chosen.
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
            Log.i("CustomCategoryUtils", "Exception when updating category status" + ex.getMessage());
        }
    }

    public ArrayList<PageState> getCategories() {
        return categories;
    }

    /**
     * Returns the last category with this startIndex, or a new empty PageState when none matches.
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
            Log.i("CustomCategoryUtils", "Exception while getting selected category " + ex.getMessage());
        }
        return selected;
    }

    /**
     * Clears the list and flags and wipes the job's movement counts before reloading, then
     * recomputes the QC flags.
     */
    public void saveCategories(Context context, TaskInfo jobId) {
        try {
            categories.clear();
            hasSelection = false;
            recollectPending = false;
            qcPending = false;

            database.resetMovementCounts(context, jobId);
         
            loadCategories(context,jobId);
            updateQcStatus(context,jobId);
           
        } catch (Exception ex) {
            LogUtil.logAppMessage(context.getApplicationContext(), "", "CustomCategoryUtils", "Exception when storing category list", ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * The index argument is compared with startIndex. Only the first match is reset, and its
     * cursor text stays.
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
            Log.i("CustomCategoryUtils", "Exception while resetting reason code" + ex.getMessage());
        }
    }

    /**
     * Also clears each cursor text, unlike resetReasonCode.
     */
    public void resetAllReasonCodes() {
        try {
            for (int i = 0; i < categories.size(); i++) {
                categories.get(i).setSelected(-1);
                categories.get(i).setCursor("");
                updateStatus(i);
            }
        } catch (Exception ex){
            Log.i("CustomCategoryUtils", "Exception while resetting reason code" + ex.getMessage());
        }
    }

    /**
     * The badge's sequence becomes the reason code and its text the cursor of the first category
     * with this startIndex.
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
            Log.i("CustomCategoryUtils", "Exception while setting category status" + ex.getMessage());
        }
    }

    public void loadCategories(Context context, TaskInfo jobId) {
        try {
            // The cleared list object is then replaced, so lists obtained earlier from
            // getCategories stay empty.
            categories.clear();
            hasSelection = false;
            categories = database.getCategories(jobId);
            initCategoryData(context,jobId);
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
            LogUtil.logAppMessage(context.getApplicationContext(), "", "CustomCategoryUtils", "Exception when storing category list", ILogManager.LogCategory.FAILURE_BOLD);
        }
    }

    /**
     * Stores the database row count as endIndex for every category. It then applies the same
     * percentage rule as updateStatus to total-1 categories with a positive page size; a failed
     * count query is treated as 0 rows.
     */
    public void updateCategoryStatus(int index,Context context, TaskInfo jobId) {
        try {
            PageState category = categories.get(index);
            int totalCount = 0;
            try {
                totalCount = database.countMovementRows(context, jobId, category);
            } catch (Exception ex) {
                Log.i("CustomCategoryUtils", "Exception when updating category status" + ex.getMessage());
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
            Log.i("CustomCategoryUtils", "Exception when updating category status" + ex.getMessage());
        }
    }

    /**
     * Rebuilds the movement counts from scratch. After the reset, each UPC number becomes a cursor
     * timestamp with column index 1 and row index 0 and is counted. Every category and then the QC
     * flags are recomputed afterwards, in that order, so they see the new counts.
     */
    public void refreshAll(Context context, TaskInfo jobId) {
        ArrayList<String> duplicates = new ArrayList<>();
        try {
        	database.resetMovementCounts(context, jobId);
        	ArrayList<Long> rows = database.getUpcNumbers(context,jobId);
        	for(long row : rows){
	    		ShelfCursor cursor = new ShelfCursor();
	    		cursor.setTimestamp(row); 
    			cursor.setColumnIndex(1);
    			cursor.setRowIndex(0);
    			database.updateMovementCounts(context,jobId,cursor);
        	}
		   if(categories != null && categories.size() != 0){
	            for (int i = 0; i < categories.size(); i++) {
	                updateCategoryStatus(i, context, jobId);
	            }
	        }
	        updateQcStatus(context,jobId);
         } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
   

    /**
     * QC flags apply only when the job has employee entries; with none, both flags are cleared.
     * Otherwise any category lacking hasMore sets recollectPending and qcPending. If every
     * category has it, only recollectPending is cleared, leaving qcPending as before. An exception
     * leaves both flags unchanged.
     */
    public void updateQcStatus(Context context, TaskInfo jobId) {
        boolean isFound = false;
        
        try {
        	int qcCount = database.countEmployeeEntries(context,jobId);
        	if(qcCount != 0){
	            for (int i = 0; i < categories.size(); i++) {
	                if (categories.get(i).hasMore()) {
	                } else {
	                    isFound = true;
	                    break;
	                }
	            }
	            if (isFound) { 
	                recollectPending = true;
	                qcPending = true;
	            } else { 
	                recollectPending = false;
	            }
          }
          else { 
                recollectPending = false;
                qcPending = false;
          }
        } catch (Exception ex) {
            Log.i("CustomCategoryUtils", "Exception when updating QC status" + ex.getMessage());
        }
    }
}
