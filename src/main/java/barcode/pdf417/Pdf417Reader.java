/*
 * Finds PDF417 symbols in a binary image and decodes them with the ZXing detector and scanning
 * decoder. decodeMultiple asks the detector for point sets and derives a minimum and maximum
 * codeword column width from each set. It then decodes each set and wraps the text, raw bytes,
 * points and metadata into a Result. The public decode methods ask for a single symbol and return
 * the first Result, or throw NotFoundException. No state is kept between calls.
 */
package barcode.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 */
public final class Pdf417Reader implements Reader {


    /**
     * locates and decodes PDF417 codes in an image.
     *
     * @return the decoded results
     */
    private static Result[] decodeMultiple(BinaryBitmap image,
                                               Map<DecodeHintType,?> hints,
                                               boolean multiple) throws NotFoundException, FormatException, ChecksumException {
        // Collects one Result for each point set the detector reports.
        List<Result> results = new ArrayList<Result>();
        // The multiple flag tells the detector whether to look for more than one symbol. decode
        // passes false.
        PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
        for (ResultPoint[] points : detectorResult.getPoints()) {
            // Points 4 to 7 go to the decoder as the four corners it scans from. The two width
            // bounds limit the codeword widths it accepts.
            DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(), points[4], points[5], points[6], points[7], computeMinWidth(points), computeMaxWidth(points));
            Result result = new Result(decoderResult.getText(),
                    decoderResult.getRawBytes(),
                    points,
                    BarcodeFormat.PDF_417);
            // The error-correction level is always attached. The extra PDF417 metadata is attached
            // only when the decoder produced it.
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            PDF417ResultMetadata extra = (PDF417ResultMetadata) decoderResult.getOther();
            if (extra != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, extra);
            }
            results.add(result);
        }
        return results.toArray(new Result[results.size()]);
    }

    /**
     * Returns the largest horizontal distance among the four point pairs (0,4), (6,2), (1,5) and
     * (7,3). The second and fourth distances are scaled by 17/18 with integer division. Example:
     * distances 40, 36, 41 and 0 become 40, 34, 41 and 0, so the result is 41.
     */
    private static int computeMaxWidth(ResultPoint[] points)  {
        int max = 0;
        max = Math.max(max, columnDistance(points[0], points[4]));
        int scaleDenominator = 18;
        int scaleNumerator = 17;
        max = Math.max(max, (columnDistance(points[6], points[2]) * scaleNumerator) / scaleDenominator);
        max = Math.max(max, columnDistance(points[1], points[5]));
        max = Math.max(max, (columnDistance(points[7], points[3]) * scaleNumerator) / scaleDenominator);
        return max;
    }

    /**
     * Measures only X. A missing point gives 0, which cannot raise the maximum. The absolute float
     * difference is truncated toward zero by the int cast.
     */
    private static int columnDistance(ResultPoint topPoint, ResultPoint bottomPoint)  {
        if (topPoint == null || bottomPoint == null) {
            return 0;
        }
        return (int) Math.abs(topPoint.getX() - bottomPoint.getX());
    }

    /**
     * Mirror of computeMaxWidth that takes the smallest of the same four distances, with the same
     * 17/18 scaling. Example: distances 40, 36, 41 and 38 become 40, 34, 41 and 35, giving 34.
     */
    private static int computeMinWidth(ResultPoint[] points)  {
        int min = Integer.MAX_VALUE;
        min = Math.min(min, minColumnDistance(points[0], points[4]));
        int scaleDenominator = 18;
        int scaleNumerator = 17;
        min = Math.min(min, (minColumnDistance(points[6], points[2]) * scaleNumerator) / scaleDenominator);
        min = Math.min(min, minColumnDistance(points[1], points[5]));
        min = Math.min(min, (minColumnDistance(points[7], points[3]) * scaleNumerator) / scaleDenominator);
        return min;
    }

    /**
     * A missing point gives Integer.MAX_VALUE, the neutral value for Math.min on the unscaled
     * pairs.
     */
    private static int minColumnDistance(ResultPoint topPoint, ResultPoint bottomPoint)  {
        if (topPoint == null || bottomPoint == null) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.abs(topPoint.getX() - bottomPoint.getX());
    }

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, FormatException, ChecksumException {
        // Delegates with null hints.
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints) throws NotFoundException, FormatException, ChecksumException {
        // Asks for a single symbol. A non-empty array whose first entry is not null is returned as
        // is, and anything else becomes NotFoundException.
        Result[] result = decodeMultiple(image, hints, false);
        if (result != null &&
                result.length != 0 &&
                result[0] != null) {
            return result[0];
        }
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * There is nothing to clear, because decoding keeps no fields.
     */
    @Override
    public void reset() {
        // do nothing
    }
}
