/*
 * Picks the supported camera picture size whose pixel count is closest to the target width times
 * height.
 */
package app.camera;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

public class CameraUtils
{
    public static Camera.Size findClosestPictureSize(Camera.Parameters parameters, int targetWidth, int targetHeight)
    {
        int targetPixels = targetWidth * targetHeight;
        List<Camera.Size> supportedSize = parameters.getSupportedPictureSizes();
        Log.d("PicsUtils", "supportedSize  :  " + supportedSize);
        int index = 0;
        // Seeds the best difference with the first size and replaces it only on a strictly smaller
        // difference, so ties keep the earlier size. The list must hold at least one size.
        // Example: a 1000x1000 target (1,000,000 px) against 1280x720 (921,600, diff 78,400) and
        // 1600x1200 (1,920,000, diff 920,000) picks 1280x720.
        int diff = Math.abs((supportedSize.get(0).height * supportedSize.get(0).width) - targetPixels);
        int tmp = 0;
        for (Camera.Size size : supportedSize)
        {
            tmp = Math.abs(size.height * size.width - targetPixels);
            if (tmp < diff)
            {
                index = supportedSize.indexOf(size);
                diff = tmp;
            }
        }
        Log.d("PicsUtils", "supportedSize index :  " + index);
        return supportedSize.get(index);
    }
}
