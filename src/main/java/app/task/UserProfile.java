package app.task;

/**
 * One new-item product (a row of item_send_upclist) or one new-item category, as
 * NewItemCollectionDao fills it: iriUpcNumber = iri_upc_number, upcNumber = product_upc,
 * itemType = item_type, storeNumber..fileSize = store_number_1..5, code = keycat_number,
 * url = keycat_name, additionalUpc1..additionalUpc5 = store_upc_description_1..5, price = price,
 * aisle = aisle, section = shelf, displayLocation = display, brand = brand_name,
 * collectionType = image_flag.
 */
public class UserProfile {

    private int activeCount;
    private String additionalUpc2;
    private String caption;
    private String additionalUpc3;
    private int code;
    private int count;
    private String additionalUpc5;
    private long createdTime;
    private String description;
    private String email;
    private boolean enabled;
    private long upcNumber;
    private long expiryTime;
    private long fileSize;
    private String footer;
    private String header;
    private long height;
    private String hint;
    private int aisle;
    private int limit;
    private long modifiedTime;
    private String brand;
    private String nickname;
    private String displayLocation;
    private int offset;
    private String itemType;
    private String additionalUpc1;
    private float price;
    private String additionalUpc4;
    private String remark;
    private int section;
    private long storeNumber;
    private int sortOrder;
    private long iriUpcNumber;
    private int collectionType;
    private String subtitle;
    private String summary;
    private String tagline;
    private String title;
    private int type;
    private String url;
    private int version;
    private int width;

    public int getActiveCount() {
        return activeCount;
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }

    public void setAdditionalUpc2(String additionalUpc2) {
        this.additionalUpc2 = additionalUpc2;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setAdditionalUpc3(String additionalUpc3) {
        this.additionalUpc3 = additionalUpc3;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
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

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setAisle(int aisle) {
        this.aisle = aisle;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setDisplayLocation(String displayLocation) {
        this.displayLocation = displayLocation;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public void setStoreNumber(long storeNumber) {
        this.storeNumber = storeNumber;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setIriUpcNumber(long iriUpcNumber) {
        this.iriUpcNumber = iriUpcNumber;
    }

    public void setCollectionType(int collectionType) {
        this.collectionType = collectionType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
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
