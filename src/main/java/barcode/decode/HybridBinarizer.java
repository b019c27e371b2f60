/*
 * Turns a luminance image into a black-and-white BitMatrix using local thresholds. Images under 40
 * pixels in either dimension fall back to the inherited global-histogram method. getBlackMatrix
 * splits the image into 8x8 blocks, and computeBlackPoints gives each block a black point.
 * thresholdBlocks averages those black points over a 5x5 block neighbourhood, and fillBlock sets
 * every pixel at or below that average. The result is cached on the instance, so the work runs
 * once per source.
 */
package barcode.decode;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;

public final class HybridBinarizer extends GlobalHistogramBinarizer {
  private static final int BLOCK_SIZE_POWER = 3;
  /**
   * 8 pixels per block side; shifting a block index left by BLOCK_SIZE_POWER gives its pixel
   * offset.
   */
  private static final int BLOCK_SIZE = 1 << BLOCK_SIZE_POWER;
  /**
   * A block whose brightest and darkest pixels differ by no more than this is treated as flat.
   */
  private static final int MIN_DYNAMIC_RANGE = 24;

  /**
   * Filled by the first getBlackMatrix call and returned unchanged by later calls.
   */
  private BitMatrix cachedMatrix;

  public HybridBinarizer(LuminanceSource source) {
    super(source);
  }

  @Override
  public Binarizer createBinarizer(LuminanceSource source) {
    // A fresh instance, so the cached matrix of this one is never reused for another source.
    return new HybridBinarizer(source);
  }

  @Override
  public BitMatrix getBlackMatrix() throws NotFoundException {
    if (cachedMatrix != null) {
      return cachedMatrix;
    }
    LuminanceSource source = getLuminanceSource();
    int width = source.getWidth();
    int height = source.getHeight();
    // The 40-pixel minimum gives at least five blocks each way, which the 5x5 window in
    // thresholdBlocks needs. It also keeps the clamped block offsets non-negative.
    if (width >= 40 && height >= 40) {
      byte[] luminances = source.getMatrix();
      // Block counts round up: a width of 45 gives 5 full blocks plus one partial, so 6.
      int subWidth = width >> 3;
      if ((width & 0x07) != 0) {
        subWidth++;
      }
      int subHeight = height >> 3;
      if ((height & 0x07) != 0) {
        subHeight++;
      }
      int[][] blackPoints = computeBlackPoints(luminances, subWidth, subHeight, width, height);
      BitMatrix newMatrix = new BitMatrix(width, height);
      thresholdBlocks(luminances, subWidth, subHeight, width, height, blackPoints, newMatrix);
      cachedMatrix = newMatrix;
    } else {
      cachedMatrix = super.getBlackMatrix();
    }
    return cachedMatrix;
  }

  private static int clamp(int x, int min, int max) {
    if (x < min) return min;
    if (x > max) return max;
    return x;
  }

  // Computes one black point per 8x8 block; low-contrast blocks borrow from their neighbours.
  private static int[][] computeBlackPoints(byte[] luminances,
                                            int subWidth,
                                            int subHeight,
                                            int width,
                                            int height) {
    // A partial last block is shifted back to end at the image edge. For width 45 the sixth block
    // starts at 37 instead of 40 and overlaps its neighbour.
    int maxYOffset = height - BLOCK_SIZE;
    int maxXOffset = width - BLOCK_SIZE;
    int[][] blackPoints = new int[subHeight][subWidth];
    for (int y = 0; y < subHeight; y++) {
      int yOffset = y << BLOCK_SIZE_POWER;
      if (yOffset > maxYOffset) {
        yOffset = maxYOffset;
      }
      for (int x = 0; x < subWidth; x++) {
        int xOffset = x << BLOCK_SIZE_POWER;
        if (xOffset > maxXOffset) {
          xOffset = maxXOffset;
        }
        int sum = 0;
        int min = 0xFF;
        int max = 0;
        for (int yy = 0, offset = yOffset * width + xOffset; yy < BLOCK_SIZE; yy++, offset += width) {
          for (int xx = 0; xx < BLOCK_SIZE; xx++) {
            int pixel = luminances[offset + xx] & 0xFF;
            sum += pixel;
            if (pixel < min) {
              min = pixel;
            }
            if (pixel > max) {
              max = pixel;
            }
          }
          // Once a row pushes the range past MIN_DYNAMIC_RANGE, the rest of the block is only
          // summed, because min and max no longer change the outcome. The inner loop then leaves
          // yy at BLOCK_SIZE, which also ends the outer loop.
          if (max - min > MIN_DYNAMIC_RANGE) {
            for (yy++, offset += width; yy < BLOCK_SIZE; yy++, offset += width) {
              for (int xx = 0; xx < BLOCK_SIZE; xx++) {
                sum += luminances[offset + xx] & 0xFF;
              }
            }
          }
        }

        // Dividing the sum of 64 pixels by 64 gives the mean. The sum is at most 16320, so it
        // cannot overflow.
        int average = sum >> (BLOCK_SIZE_POWER * 2);
        if (max - min <= MIN_DYNAMIC_RANGE) {
          // A flat block gets half its minimum (min 100 gives 50), so its pixels, all at least
          // min, reach it only when min is 0. If min lies below the weighted average of the upper,
          // left (counted twice) and upper-left black points, the block takes that average
          // instead. The top row and left column lack those neighbours and skip this.
          average = min >> 1;
          if (y > 0 && x > 0) {
            int averageNeighborBlackPoint =
                (blackPoints[y - 1][x] + (2 * blackPoints[y][x - 1]) + blackPoints[y - 1][x - 1]) >> 2;
            if (min < averageNeighborBlackPoint) {
              average = averageNeighborBlackPoint;
            }
          }
        }
        blackPoints[y][x] = average;
      }
    }
    return blackPoints;
  }

  // Thresholds every block with the average black point of the surrounding 5x5 blocks.
  private static void thresholdBlocks(byte[] luminances,
                                      int subWidth,
                                      int subHeight,
                                      int width,
                                      int height,
                                      int[][] blackPoints,
                                      BitMatrix matrix) {
    int maxYOffset = height - BLOCK_SIZE;
    int maxXOffset = width - BLOCK_SIZE;
    for (int y = 0; y < subHeight; y++) {
      int yOffset = y << BLOCK_SIZE_POWER;
      if (yOffset > maxYOffset) {
        yOffset = maxYOffset;
      }
      // Clamping keeps the 5x5 window inside the grid: row 0 uses rows 0 to 4, and the last row
      // uses the last five.
      int top = clamp(y, 2, subHeight - 3);
      for (int x = 0; x < subWidth; x++) {
        int xOffset = x << BLOCK_SIZE_POWER;
        if (xOffset > maxXOffset) {
          xOffset = maxXOffset;
        }
        int left = clamp(x, 2, subWidth - 3);
        int sum = 0;
        for (int z = -2; z <= 2; z++) {
          int[] blackRow = blackPoints[top + z];
          sum += blackRow[left - 2] + blackRow[left - 1] + blackRow[left] + blackRow[left + 1] + blackRow[left + 2];
        }
        // The integer mean of the 25 neighbouring black points becomes this block's threshold.
        int average = sum / 25;
        fillBlock(luminances, xOffset, yOffset, average, width, matrix);
      }
    }
  }

  private static void fillBlock(byte[] luminances,
                                int xOffset,
                                int yOffset,
                                int threshold,
                                int stride,
                                BitMatrix matrix) {
    // stride is the image width, so offset advances one pixel row per step.
    for (int y = 0, offset = yOffset * stride + xOffset; y < BLOCK_SIZE; y++, offset += stride) {
      for (int x = 0; x < BLOCK_SIZE; x++) {
        // Pixels at or below the threshold are set in the matrix; all others stay unset.
        if ((luminances[offset + x] & 0xFF) <= threshold) {
          matrix.set(xOffset + x, yOffset + y);
        }
      }
    }
  }

}
