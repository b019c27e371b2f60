/*
 * Groups static helpers for camera images on disk, with no shared state: thumbnail decoding,
 * counting and finding files in directory trees, numbering the next image from the newest file
 * name, and loading a bitmap turned by its EXIF orientation tag. ImageSaveTask uses
 * loadOrientedBitmap to normalise each capture after writing it.
 */
package app.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.IOException;

public class ImageUtils
{
	/**
	 * Returns a power-of-two decode sample size. Example: for 4000x3000 with 130x130 requested,
	 * the halves are 2000 and 1500, and the size doubles 1, 2, 4, 8, 16 until 1500/16 = 93 is no
	 * longer above 130. The image then decodes at about 250x187.
	 */
	private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth)
		{
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Largest power of 2 that keeps both halves above the requested size
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
			{
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static Bitmap decodeThumbnail(String path, int width, int height)
	{
		BitmapFactory.Options options = null;
		// A zero width or height skips both sampling and cropping: options stays null and the file
		// decodes at full size.
		boolean compactedWidthAndHeight = (width == 0) || (height == 0);

		if (!compactedWidthAndHeight)
		{
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// Sampling always targets 130x130, whatever width and height were passed; those only
			// set the size of the final crop.
			options.inSampleSize = calculateSampleSize(options, 130, 130);
			options.inJustDecodeBounds = false;
		}

		Bitmap image = BitmapFactory.decodeFile(path, options);

		if (!compactedWidthAndHeight)
			image = ThumbnailUtils.extractThumbnail(image, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		return image;
	}

	/**
	 * Returns the next image number for a directory: the number found in the
	 * name of its newest file plus one, or 1 when there is no such file.
	 */
	public static int nextIndex(String directory, String type, boolean hasExtra)
	{
		File dir = new File(directory);
		File newestFile = null;
		// The newest file is the one with the largest lastModified; on a tie the file listed first
		// is kept.
		if (dir.exists() && dir.isDirectory() && dir.listFiles().length > 0)
		{
			File[] files = dir.listFiles();
			if (files.length > 0)
			{
				newestFile = files[0];
			}
			for (File f : files)
			{
				if (newestFile.lastModified() < f.lastModified())
				{
					newestFile = f;
				}
			}
		}

		if (newestFile != null)
		{
			// The number comes from one underscore-separated field of the name: the tenth for
			// CUSTOM without an extra, otherwise the fourth. Example: a_b_c_7_x.jpg gives
			// fields[3] = 7, so this returns 8. Names too short or with no number there make this
			// throw.
			String fields[] = newestFile.getName().split("_");
			if (type.equals("CUSTOM") && !hasExtra)
			{
				return (Integer.parseInt(fields[9]) + 1);

			}
			else
			{
				return (Integer.parseInt(fields[3]) + 1);
			}
		}
		return 1;

	}
	
	/**
	 * Counts regular files recursively without counting the directories themselves; a null or
	 * unreadable directory counts as 0.
	 */
	public static  int countFiles(File dir) 
	{
	    int cnt = 0;
	    if (dir != null && dir.listFiles() != null)
	    {
		    for (File f : dir.listFiles()) 
		    {
		        if (f.isFile()) cnt++;
		        if (f.isDirectory()) cnt += countFiles(f);
		    }
	    }    
	    return cnt;
	}

	/**
	 * Looks only one level down, at files inside the immediate subdirectories and not at files
	 * directly in dir. Returns the absolute path of the most recently modified one, or null if
	 * none is found.
	 */
	public static String findLatestFilePath(String dir)
	{
		File f = new File(dir);
		File file = null;
		if(f.exists() && f.isDirectory() && f.listFiles() != null && f.listFiles().length > 0)
		{
			File[] files = f.listFiles();
			file = null;
			for (File subDir : files)
			{
				if(subDir.isDirectory())
				{
					File subFiles[] = subDir.listFiles();
					// The candidate is seeded from the first non-empty subdirectory, then replaced
					// by any later-modified file in this or following subdirectories.
					if(file == null && subFiles.length>0) file = subFiles[0];
					for(File fil : subFiles)
					{
						if(file.lastModified() < fil.lastModified())
						{
							file = fil;
						}
					}
				}
			}
		}

		if(file != null)
			return file.getAbsolutePath();
		else
			return null;
	}
	
	/**
	 * Decodes the full image and builds a transformed copy using a matrix chosen from the EXIF
	 * orientation. If EXIF cannot be read, the identity matrix is used.
	 */
	public static Bitmap loadOrientedBitmap(String imagePath)
	{
		Bitmap image = null;
		Bitmap imageFinal = null;
		if(imagePath == null || imagePath.length() ==0)
			return null;
		
		ExifInterface exif = null;
		try
		{
			exif = new ExifInterface(imagePath);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
        image = BitmapFactory.decodeFile(imagePath);
        Matrix matrix = new Matrix();
        int orientation;
        if(exif != null)
        {
        	orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation)
            {
                // An undefined orientation tag leaves the image as decoded, the same as NORMAL.
                case ExifInterface.ORIENTATION_UNDEFINED:
                case ExifInterface.ORIENTATION_NORMAL:
                    // Returns the decoded bitmap itself without making a copy; this is null if
                    // decoding failed.
                    return image;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(-90);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    // A vertical flip is built as a 180 degree rotation followed by a horizontal
                    // mirror.
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                default:
                    break;
            }
        }

		if (image != null)
		{
			// The filter flag smooths the transformed pixels. With an identity matrix on an
			// immutable decoded bitmap, createBitmap may return the source object itself.
			imageFinal = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
		}

		
		// Recycles the decoded original only when a separate copy was returned, so the bitmap
		// handed back is never recycled here.
		if(imageFinal != image && image!= null && !image.isRecycled())
		{
			image.recycle();
		}
		
		return imageFinal;
	}
}
