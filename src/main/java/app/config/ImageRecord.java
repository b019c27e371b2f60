/*
 * Carries an image's bytes and the metadata used to name its file. buildFileName joins those
 * fields with underscores in one of three layouts, chosen by type and hasExtra. type must be set
 * first, because buildFileName calls equals on it.
 */
package app.config;

public class ImageRecord {

	private String type;
	private long timestamp;
	private String storeCode;
	private String deviceId;
	private String barcode;
	private int pageNumber;
	private int pageCount;
	private String extra;
	private int sequence;
	private String lineNumber;
	private String batchNumber;
	private byte[] data;
	private String prefix;
	private String label;
	private boolean hasExtra;
	private String suffixCode;
	private int quantity;
	private int copies;

	public String buildFileName() {
		// "ITEMSEND" takes priority over hasExtra and leaves extra out of the name. A timestamp of
		// 12345 is padded to 000000012345, giving
		// prefix_000000012345_store_sequence_device_batch_line.jpg.
		if(type.equals("ITEMSEND")) {
			String timestampStr = String.format("%012d", timestamp);
			return prefix + "_" + timestampStr + "_" + storeCode + "_" + sequence + "_" + deviceId + "_" + batchNumber + "_" + lineNumber + ".jpg";
		} else if(hasExtra) {
			String timestampStr = String.format("%012d", timestamp);
			return prefix + "_" + timestampStr + "_" + storeCode + "_" + sequence + "_" + deviceId + "_" + batchNumber + "_" + lineNumber + "_" + extra + ".jpg";
		} else {
			// Without a timestamp, the name begins with the page number padded to eight digits,
			// the quantity padded to six, then copies and label. Page 3, quantity 42, copies 1 and
			// label L give 00000003_000042_1_L. Null string fields appear as "null" in the name.
			String row1 = String.format("%08d", pageNumber) + "_" +
					String.format("%06d", getQuantity()) + "_" + copies + "_" + label;
			return prefix + "_" + row1 + "_" + storeCode + "_" + sequence + "_" + deviceId + "_" + batchNumber + "_" + lineNumber + "_" + extra + ".jpg";
		}
	}

	public boolean hasExtra() {
		return hasExtra;
	}
	
	public int getPageCount() {
		return pageCount;
	}

	public byte[] getData() {
		return data;
	}

	public String getBarcode() {
		return barcode;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getType()
	{
		return type;
	}


	public String getSuffixCode() {
		return suffixCode;
	}

	public void setHasExtra(boolean hasExtra) {
		this.hasExtra = hasExtra;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}

	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setStoreCode(String storeCode) {
		this.storeCode = storeCode;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	/**
	 * Sets prefix, the first part of every file name that buildFileName returns.
	 */
	public void setFileType(String prefix) {
		this.prefix = prefix;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setSuffixCode(String suffixCode) {
		this.suffixCode = suffixCode;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setCopies(int copies) {
		this.copies = copies;
	}
}
