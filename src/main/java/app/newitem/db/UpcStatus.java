package app.newitem.db;

/**
 * Transmit state of one new-item UPC in a new-item collection table.
 */
public class UpcStatus {

    private long upc;
    private boolean transmitted;
    private int imageFlag;
    private int keycatNumber;

    public UpcStatus() {
    }

    public Long getUpc() {
        return upc;
    }

    public void setUpc(long upc) {
        this.upc = upc;
    }

    /** The image_flag of the row: 1 while the item is incomplete, 2 once it is complete. */
    public int getCount() {
        return imageFlag;
    }

    public boolean isTransmitted() {
        return transmitted;
    }

    public void setTransmitted(boolean transmitted) {
        this.transmitted = transmitted;
    }

    public void setImageFlag(int imageFlag) {
        this.imageFlag = imageFlag;
    }

    public void setKeycatNumber(int keycatNumber) {
        this.keycatNumber = keycatNumber;
    }
}
