/*
 * Saves a captured image to disk on a background thread and reports success to the camera fragment
 * on the UI thread. The base directory is chosen from the record's type and extra flag, then
 * nested by suffix code and barcode. The raw bytes are written first. The file is then reloaded
 * with its EXIF orientation applied, recompressed as JPEG and written over the same file.
 */
package app.camera;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.cysania.collection.ui.fragment.NewItemCameraFragment;

import app.config.ImageRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaveTask extends AsyncTask<ImageRecord, Void, Boolean>
{
    NewItemCameraFragment fragment;
    public ImageSaveTask(NewItemCameraFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected Boolean doInBackground(ImageRecord... params)
    {
        Boolean result = true;
        String baseDirectory = null;
        ImageRecord pictureData = params[0];

        // CUSTOM records go to the proactive directory when they carry an extra and to the custom
        // directory otherwise; every other type uses the new-item directory.
        if (pictureData.getType().equals("CUSTOM"))
        {
            if(pictureData.hasExtra())
                baseDirectory = NewItemCameraFragment.proactiveImageDirectory;
            else
                baseDirectory = NewItemCameraFragment.customImageDirectory;
        }
        else
        {
            baseDirectory = NewItemCameraFragment.newItemImageDirectory;
        }
        // The suffix code is concatenated straight onto the base directory, so the base path has
        // to end with a separator for the folders to nest under it.
        File imageDir = new File(baseDirectory		+	pictureData.getSuffixCode()+ File.separator +	pictureData.getBarcode());

        if (!imageDir.exists())
        {
            imageDir.mkdirs();
        }
        File imageFile = new File(baseDirectory  	+	pictureData.getSuffixCode()+ File.separator +	pictureData.getBarcode()+ File.separator + pictureData.buildFileName());

        FileOutputStream fos = null;
        try
        {
            if (!imageFile.exists())
                imageFile.createNewFile();

            // FileOutputStream truncates the file, so an existing image with the same name is
            // overwritten.
            fos = new FileOutputStream(imageFile);
            fos.write(pictureData.getData());

        }
        catch (IOException e2)
        {
            result = false;
            e2.printStackTrace();
        }
        finally
        {

            try
            {
                if(fos != null)
                    fos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }


        // Runs even if the raw write failed. A null bitmap, for example from an unreadable file,
        // skips the rewrite and leaves the raw bytes on disk.
        Bitmap bitmapData = ImageUtils.loadOrientedBitmap(imageFile.getAbsolutePath());
        if(bitmapData != null)
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The record's page count is passed as the JPEG quality, which Bitmap.compress takes
            // on a 0 to 100 scale.
            bitmapData.compress(Bitmap.CompressFormat.JPEG, pictureData.getPageCount(), out);
            byte[] decodedBytes = out.toByteArray();

            try
            {
                // Bitmap.compress writes pixels only, so the rewritten file carries no EXIF
                // orientation and a later oriented load does not rotate it again.
                fos = new FileOutputStream(imageFile);
                fos.write(decodedBytes);
            }
            catch (FileNotFoundException e1)
            {
                // A missing file at this point leaves result unchanged; only other IO errors mark
                // the save as failed.
                e1.printStackTrace();
            }catch (IOException e)
            {
                result = false;
                e.printStackTrace();
            }
            finally
            {

                try
                {
                    if(fos != null)
                        fos.close();

                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // Delivered on the UI thread. It is false if the first write failed or the rewrite threw
        // an IOException.
        fragment.onImageSaved(result);
    }

}
