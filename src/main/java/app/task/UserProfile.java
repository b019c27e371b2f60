/*
 * Holds one record's values in private fields, each read and written only through its own getter
 * and setter. Nothing is computed or checked: a setter stores exactly what it is given, and the
 * matching getter returns it. Calls can therefore come in any order, and a field never set keeps
 * its Java default (0, 0.0, false or null). Store data fills five slots: the first store number
 * has no suffix (storeNumber, then storeNumber2 to storeNumber5), while cities and addresses run
 * from storeCity1/storeAddress1 to storeCity5/storeAddress5.
 */
package app.task;

/**
 * One new-item product (a row of item_send_upclist) or one new-item category, as
 * NewItemCollectionDao fills it: iriUpcNumber = iri_upc_number, upcNumber = product_upc,
 * itemType = item_type, storeNumber..storeNumber5 = store_number_1..5, keycatNumber = keycat_number,
 * keycatName = keycat_name, additionalUpc1..additionalUpc5 = store_upc_description_1..5, price = price,
 * aisle = aisle, section = shelf, displayLocation = display, brand = brand_name,
 * collectionType = image_flag.
 */
public class UserProfile {

    /**
     * activeCount, count, notFoundCount and totalCount are separate ints with no link between
     * them. Setting count to 5 and totalCount to 3 is accepted as is, so any consistency between
     * the counts is up to the caller.
     */
    private int activeCount;
    private String additionalUpc2;
    private String storeAddress4;
    private String additionalUpc3;
    private int keycatNumber;
    private int count;
    private String additionalUpc5;
    /**
     * The store numbers are longs, so values above Integer.MAX_VALUE (2147483647) fit. Each number
     * is only paired with its city and address by name; nothing ties them together, and one slot
     * can be set without the others.
     */
    private long storeNumber3;
    private String storeCity3;
    private String dictionaryUpcDescription;
    /**
     * This stays false until setEnabled(true) is called, so an object built without that call
     * reads as not enabled.
     */
    private boolean enabled;
    /**
     * The long type lets this hold numbers wider than an int. An unset value reads as 0, which the
     * class does not tell apart from a real 0.
     */
    private long upcNumber;
    private long storeNumber4;
    private long storeNumber5;
    private String storeAddress5;
    private String storeCity1;
    /**
     * Unlike the other numeric settings here, this is a long. A caller that stores it in an int
     * variable must cast, and values outside the int range would be cut off.
     */
    private long priority;
    private String storeCity4;
    private int aisle;
    private int notFoundCount;
    private long storeNumber2;
    private String brand;
    private String storeAddress1;
    private String displayLocation;
    private int totalCount;
    private String itemType;
    private String additionalUpc1;
    /**
     * This is a primitive float, so it is never null and starts at 0.0. getPrice hands it back
     * boxed as a Float.
     */
    private float price;
    private String additionalUpc4;
    private String storeCity5;
    private int section;
    private long storeNumber;
    private int area;
    /**
     * This is set and read separately from upcNumber. The two UPC fields are not checked against
     * each other, so they can differ or both stay 0.
     */
    private long iriUpcNumber;
    private int collectionType;
    private String storeAddress3;
    private String storeCity2;
    private String storeAddress2;
    /**
     * This is the only identifier held as text, and it is null until setEmployeeId runs. Callers
     * that compare it should expect null on a fresh object.
     */
    private String employeeId;
    private int itemNumber;
    private String keycatName;
    private int territory;
    private int iriWeek;

    public int getActiveCount() {
        return activeCount;
    }

    /**
     * This setter, like every other one here, stores the argument with no range or null check. A
     * negative count or a null string is kept as given.
     */
    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }

    public void setAdditionalUpc2(String additionalUpc2) {
        this.additionalUpc2 = additionalUpc2;
    }

    public String getStoreAddress4() {
        return storeAddress4;
    }

    public void setStoreAddress4(String storeAddress4) {
        this.storeAddress4 = storeAddress4;
    }

    public void setAdditionalUpc3(String additionalUpc3) {
        this.additionalUpc3 = additionalUpc3;
    }

    public int getKeycatNumber() {
        return keycatNumber;
    }

    public void setKeycatNumber(int keycatNumber) {
        this.keycatNumber = keycatNumber;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAdditionalUpc5(String additionalUpc5) {
        this.additionalUpc5 = additionalUpc5;
    }

    public long getStoreNumber3() {
        return storeNumber3;
    }

    public void setStoreNumber3(long storeNumber3) {
        this.storeNumber3 = storeNumber3;
    }

    public String getStoreCity3() {
        return storeCity3;
    }

    public void setStoreCity3(String storeCity3) {
        this.storeCity3 = storeCity3;
    }

    public String getDictionaryUpcDescription() {
        return dictionaryUpcDescription;
    }

    public void setDictionaryUpcDescription(String dictionaryUpcDescription) {
        this.dictionaryUpcDescription = dictionaryUpcDescription;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUpcNumber(long upcNumber) {
        this.upcNumber = upcNumber;
    }

    public long getStoreNumber4() {
        return storeNumber4;
    }

    public void setStoreNumber4(long storeNumber4) {
        this.storeNumber4 = storeNumber4;
    }

    public long getStoreNumber5() {
        return storeNumber5;
    }

    public void setStoreNumber5(long storeNumber5) {
        this.storeNumber5 = storeNumber5;
    }

    public String getStoreAddress5() {
        return storeAddress5;
    }

    public void setStoreAddress5(String storeAddress5) {
        this.storeAddress5 = storeAddress5;
    }

    public String getStoreCity1() {
        return storeCity1;
    }

    public void setStoreCity1(String storeCity1) {
        this.storeCity1 = storeCity1;
    }

    public long getPriority() {
        return priority;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public String getStoreCity4() {
        return storeCity4;
    }

    public void setStoreCity4(String storeCity4) {
        this.storeCity4 = storeCity4;
    }

    public void setAisle(int aisle) {
        this.aisle = aisle;
    }

    public int getNotFoundCount() {
        return notFoundCount;
    }

    public void setNotFoundCount(int notFoundCount) {
        this.notFoundCount = notFoundCount;
    }

    public long getStoreNumber2() {
        return storeNumber2;
    }

    public void setStoreNumber2(long storeNumber2) {
        this.storeNumber2 = storeNumber2;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getStoreAddress1() {
        return storeAddress1;
    }

    public void setStoreAddress1(String storeAddress1) {
        this.storeAddress1 = storeAddress1;
    }

    public void setDisplayLocation(String displayLocation) {
        this.displayLocation = displayLocation;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setAdditionalUpc1(String additionalUpc1) {
        this.additionalUpc1 = additionalUpc1;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setAdditionalUpc4(String additionalUpc4) {
        this.additionalUpc4 = additionalUpc4;
    }

    public String getStoreCity5() {
        return storeCity5;
    }

    public void setStoreCity5(String storeCity5) {
        this.storeCity5 = storeCity5;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public void setStoreNumber(long storeNumber) {
        this.storeNumber = storeNumber;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public void setIriUpcNumber(long iriUpcNumber) {
        this.iriUpcNumber = iriUpcNumber;
    }

    public void setCollectionType(int collectionType) {
        this.collectionType = collectionType;
    }

    public String getStoreAddress3() {
        return storeAddress3;
    }

    public void setStoreAddress3(String storeAddress3) {
        this.storeAddress3 = storeAddress3;
    }

    public String getStoreCity2() {
        return storeCity2;
    }

    public void setStoreCity2(String storeCity2) {
        this.storeCity2 = storeCity2;
    }

    public String getStoreAddress2() {
        return storeAddress2;
    }

    public void setStoreAddress2(String storeAddress2) {
        this.storeAddress2 = storeAddress2;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public int getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(int itemNumber) {
        this.itemNumber = itemNumber;
    }

    public String getKeycatName() {
        return keycatName;
    }

    public void setKeycatName(String keycatName) {
        this.keycatName = keycatName;
    }

    public int getTerritory() {
        return territory;
    }

    public void setTerritory(int territory) {
        this.territory = territory;
    }

    public int getIriWeek() {
        return iriWeek;
    }

    public void setIriWeek(int iriWeek) {
        this.iriWeek = iriWeek;
    }

    public long getIriUpcNumber() {
        return iriUpcNumber;
    }

    public long getUpcNumber() {
        return upcNumber;
    }

    public String getItemType() {
        return itemType;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * The float field is autoboxed into a Float, so the result is never null and is 0.0 when price
     * was never set. Two calls can return distinct Float objects, so compare values with equals or
     * floatValue rather than ==.
     */
    public Float getPrice() {
        return price;
    }

    public int getAisle() {
        return aisle;
    }

    public int getSection() {
        return section;
    }

    public String getDisplayLocation() {
        return displayLocation;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public long getStoreNumber() {
        return storeNumber;
    }

    public String getAdditionalUpc1() {
        return additionalUpc1;
    }

    public String getAdditionalUpc2() {
        return additionalUpc2;
    }

    public String getAdditionalUpc3() {
        return additionalUpc3;
    }

    public String getAdditionalUpc4() {
        return additionalUpc4;
    }

    public String getAdditionalUpc5() {
        return additionalUpc5;
    }
}
