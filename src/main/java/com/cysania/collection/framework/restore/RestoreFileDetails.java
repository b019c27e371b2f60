/*
 * Describes one backup file found on disk, with a type taken from its name prefix and a numeric
 * timestamp parsed from its name; compareTo orders instances by ascending timestamp.
 */
package com.cysania.collection.framework.restore;

public class RestoreFileDetails implements Comparable<RestoreFileDetails> {
	public String fileName;
	public String filePath;
	public long timestamp;
	public RestoreFileType fileType;

	@Override
	public int compareTo(RestoreFileDetails other) {
		long result = timestamp - other.timestamp;
		if (result > 0)
			return 1;
		else if (result < 0)
			return -1;
		else
			return 0;
	}
	
	public enum RestoreFileType {
		RESTORE_TASK, RESTORE_DICTIONARY, RESTORE_COLLECTION, RESTORE_EXCLUSION
	}
}
