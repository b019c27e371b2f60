package resources;

import com.cysania.collection.R;

/**
 * String resources named by the sync networking code.
 */
public final class StringIds
{
	/** "file n of m" progress of the image upload: two %d arguments */
	public static final int uploadProgress = R.string.image_upload_progress;

	private StringIds()
	{
	}
}
