/*
 * Mutable holder for one collection category, with plain accessors and no checks.
 * TaskManager.getCategories fills one per task_coll_catg row and puts the category id into four
 * slots. total holds the QC flag, pageIndex the pass percent and pageSize the store's movement UPC
 * count. runQualityCheck then reads total, retries and pageSize to build each category's QC row.
 */
package app.task;

import java.util.ArrayList;

/**
 * One QC reason category of movement items, with the paging of its items.
 */
public class PageState {

    /**
     * The category id; the movement queries filter on it.
     */
    private int categoryId;
    private String cursor;
    /**
     * task_coll_catg.display_order, which is also the order in which the categories are loaded.
     */
    private int displayOrder;
    private int endIndex;
    /**
     * Not filled by getCategories; the movement item lists are built separately.
     */
    private ArrayList<ShelfTag> items;
    private String label;
    private int limit;
    /**
     * Holds the category id as well.
     */
    private int limitSafeId;
    private String name;
    /**
     * Pass percent of the category.
     */
    private int pageIndex;
    /**
     * Count of the store's movement UPCs in the category; runQualityCheck divides by it and treats
     * 0 as 100 percent.
     */
    private int pageSize;
    /**
     * parent_category_id, 0 when NULL.
     */
    private int parentId;
    /**
     * Holds the category id; runQualityCheck writes it as the QC row's category.
     */
    private int retries;
    /**
     * -1 when nothing has been chosen yet.
     */
    private int selected;
    /**
     * Holds the category id as well.
     */
    private int startIndex;
    /**
     * qc_flag: only categories with 1 get a QC row.
     */
    private int total;
    /**
     * category_type of the row.
     */
    private int typeId;
    private boolean hasMore;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public ArrayList<ShelfTag> getItems() {
        return items;
    }

    public void setItems(ArrayList<ShelfTag> items) {
        this.items = items;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimitSafeId() {
        return limitSafeId;
    }

    public void setLimitSafeId(int limitSafeId) {
        this.limitSafeId = limitSafeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
