/*
 * Holds six int slots and four boolean flags behind paired getters and setters. A second set of
 * setters at the end writes into the same fields under other names, so a value set through either
 * name reads back through the paging getters: setAisleNumber(7) makes getFirstIndex() return 7.
 * There are no getters under the alias names. Nothing checks ranges or how the slots relate, so
 * firstIndex may exceed lastIndex.
 */
package app.task;

public class PagingState {

    /**
     * Every int slot starts at -1 and each setter stores its argument unchecked, so -1 reads as
     * unset; a caller that stores -1 itself cannot be told apart from the default.
     */
    private int firstIndex = -1;
    private int lastIndex = -1;
    private int currentPage = -1;
    private int nextIndex = -1;
    private int prevIndex = -1;
    private int totalPages = -1;
    /**
     * Flags start false and stay false until a setter or its alias changes them.
     */
    private boolean loading = false;
    private boolean cached = false;
    private boolean finished = false;
    private boolean refreshing = false;

    public PagingState() {
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getNextIndex() {
        return nextIndex;
    }

    public int getPrevIndex() {
        return prevIndex;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setNextIndex(int nextIndex) {
        this.nextIndex = nextIndex;
    }

    public void setPrevIndex(int prevIndex) {
        this.prevIndex = prevIndex;
    }

    // The QC recollect filter writes the slots under these names: currentPage = aisle type,
    // firstIndex = aisle number, totalPages = category, nextIndex = location, prevIndex = display
    // location, lastIndex = wall location; loading/cached/finished/refreshing = all aisles, all
    // locations, all display locations, all wall locations.
    public void setShelfType(int shelfType) { setCurrentPage(shelfType); }
    /**
     * Each alias only delegates to the matching paging setter, so whichever name is called last
     * wins: setShelfType(2) and then setCurrentPage(5) leaves getCurrentPage() at 5.
     */
    public void setAisleNumber(int aisleNumber) { setFirstIndex(aisleNumber); }
    public void setCategoryId(int categoryId) { setTotalPages(categoryId); }
    public void setLocationId(int locationId) { setNextIndex(locationId); }
    public void setDisplayLocationId(int displayLocationId) { setPrevIndex(displayLocationId); }
    public void setWallLocationId(int wallLocationId) { setLastIndex(wallLocationId); }
    /**
     * The boolean aliases share fields the same way, so setAllAisles(true) makes isLoading()
     * return true.
     */
    public void setAllAisles(boolean allAisles) { setLoading(allAisles); }
    public void setAllLocations(boolean allLocations) { setCached(allLocations); }
    public void setAllDisplayLocations(boolean allDisplayLocations) { setFinished(allDisplayLocations); }
    public void setAllWallLocations(boolean allWallLocations) { setRefreshing(allWallLocations); }
}
