/*
 * Public, unchecked holder for one collected shelf row. TaskManager.saveRecord turns it into an
 * IC00 table row: the first nonzero of upc, recordType and itemId becomes UPC_NUMBER, sequence
 * becomes UPC_SEQ, stateCode becomes COLL_SEQ, and a zero timestamp is replaced by the current
 * time.
 */
package app.task;

/**
 * One shelf-collection row of the task table IC00<task>.
 */
public class CollectionRecord {

    public int aisleId;
    public int attemptCount;
    public int bayId;
    public int binId;
    public int categoryId;
    public int columnId;
    public int countA;
    public int countB;
    public int countC;
    public int depthId;
    public int displayId;
    public int facingId;
    public int itemGroupId;
    public long itemId;
    public int levelId;
    public int locationId;
    /**
     * Boxed so that null can mean that no shelf was given; saveRecord then keeps the shelf of the
     * session's layout state.
     */
    public Integer number;
    public int orderId;
    public int percent;
    /**
     * saveRecord reads this as the collect method tag before statusCode and status, with "K" when
     * all are empty.
     */
    public String productName;
    public long quantity;
    public long recordType;
    public int rowId;
    public int sectionId;
    public int sequence;
    public int shelfId;
    public int shelfNumber;
    public int sideId;
    public int slotId;
    public int stackId;
    public int stateCode;
    public String status;
    public String statusCode;
    public int syncFlag;
    public int tierId;
    public long timestamp;
    public int typeCode;
    /**
     * 0 means no UPC; saveRecord then falls back to recordType, then to itemId.
     */
    public long upc;
    public int upcGroupId;
    public int wallId;
}
