/*
 * Guesses whether a byte payload is UTF8, SJIS or ISO8859_1, unless a CHARACTER_SET hint names the
 * charset. A single pass over the bytes runs three validators side by side. Each validator drops
 * its encoding at the first impossible byte and gathers counts as it goes. After the pass, an
 * unfinished multibyte sequence rules out UTF8 or SJIS. An ordered chain of tests over the flags
 * and counts then picks the name. The only state is the platform default charset, read at class
 * load.
 */
package barcode.decode;

import com.google.zxing.DecodeHintType;

import java.nio.charset.Charset;
import java.util.Map;

public final class CharsetGuesser {
  /**
   * Read once at class load. It is returned when no validator survives, and it decides
   * isJapaneseDefaultCharset.
   */
  private static final String defaultEncoding = Charset.defaultCharset().name();
  /**
   * When true, any payload that stays valid Shift_JIS and did not pass as UTF8 is reported as
   * SJIS, even without long runs of Japanese characters.
   */
  private static final boolean isJapaneseDefaultCharset =
      ("SJIS".equalsIgnoreCase(defaultEncoding) || "EUC_JP".equalsIgnoreCase(defaultEncoding));

    // Returns the hinted character set, otherwise guesses UTF8, SJIS or ISO8859_1 from the bytes.
    public static String guessEncoding(byte[] bytes, Map<DecodeHintType, ?> hints) {
    // The hint is checked before the bytes are touched, so bytes may be null only when a hint is
    // present; otherwise bytes.length throws NullPointerException.
    if (hints != null && hints.containsKey(DecodeHintType.CHARACTER_SET)) {
      return hints.get(DecodeHintType.CHARACTER_SET).toString();
    }

      int length = bytes.length;
      int bytesLength = bytes.length;
    boolean canBeISO88591 = true;
    boolean canBeShiftJIS = true;
    boolean canBeUTF8 = true;
      // Marks a UTF-8 byte order mark, which lets a payload with no multibyte characters still be
      // reported as UTF8.
      boolean hasBOM = bytesLength > 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF;
      int utf8BytesLeft = 0;
      int sjisHalfWidthCount = 0;
      int sjisBytesLeft = 0;
      int mb2BytesCount = 0;
      int mb3BytesCount = 0;
      int mb4BytesCount = 0;
      int consecutiveSJISCount = 0;
      int maxConsecutiveSJISCount = 0;
      int consecutiveSJISHalfCount = 0;
      int maxConsecutiveSJISHalfCount = 0;
      int latin1CandidateCount = 0;

      // Stops early once all three encodings are ruled out, since later bytes cannot change the
      // result.
      for (int i = 0; i < length && (canBeISO88591 || canBeShiftJIS || canBeUTF8); i++) {
          int value = bytes[i] & 0xFF;
          if (canBeUTF8) {
              // Any byte with the high bit set satisfies a pending continuation; a byte below 0x80
              // in that place ends UTF8.
              if (utf8BytesLeft > 0) {
                  if ((value & 0x80) != 0) {
                      utf8BytesLeft--;
            } else {
                      canBeUTF8 = false;
            }
              } else if ((value & 0x80) != 0) {
                  // The leading ones give the sequence length: 110xxxxx needs 1 more byte,
                  // 1110xxxx needs 2, 11110xxx needs 3, and 11111xxx is rejected. For 0xE3 the two
                  // increments leave utf8BytesLeft at 2 and count one mb3 sequence.
                  if ((value & 0x40) != 0) {
                      utf8BytesLeft++;
                      if ((value & 0x20) == 0) {
                          mb2BytesCount++;
              } else {
                          utf8BytesLeft++;
                          if ((value & 0x10) == 0) {
                              mb3BytesCount++;
            } else {
                              utf8BytesLeft++;
                              if ((value & 0x08) == 0) {
                                  mb4BytesCount++;
              } else {
                                  canBeUTF8 = false;
                              }
                          }
                      }
          } else {
                      // A 10xxxxxx byte with no sequence open cannot start a character.
                      canBeUTF8 = false;
                  }
            }
        }
        if (canBeISO88591) {
            // Bytes 0x80 to 0x9F rule out ISO8859_1. Bytes 0xA0 to 0xBF, plus 0xD7 and 0xF7, are
            // counted, and a large share of them later tips a tie toward SJIS.
            if (value > 0x7F && value < 0xA0) {
              canBeISO88591 = false;
            } else if (value > 0x9F && (value < 0xC0 || value == 0xD7 || value == 0xF7)) {
                latin1CandidateCount++;
            }
        }
        if (canBeShiftJIS) {
            if (sjisBytesLeft > 0) {
                // A Shift_JIS second byte must lie in 0x40 to 0xFC, excluding 0x7F. Trail bytes
                // leave both run counters untouched, so consecutive double-byte characters keep
                // counting up.
                if (value < 0x40 || value == 0x7F || value > 0xFC) {
              canBeShiftJIS = false;
            } else {
                    sjisBytesLeft--;
            }
            } else if (value == 0x80 || value == 0xA0 || value > 0xEF) {
            // 0x80, 0xA0 and anything above 0xEF cannot start a Shift_JIS character.
            canBeShiftJIS = false;
            } else if (value > 0xA0 && value < 0xE0) {
                // 0xA1 to 0xDF are single-byte half-width characters; their run is tracked
                // separately and breaks any double-byte run.
                sjisHalfWidthCount++;
                consecutiveSJISHalfCount++;
                if (consecutiveSJISHalfCount > maxConsecutiveSJISHalfCount) {
                    maxConsecutiveSJISHalfCount = consecutiveSJISHalfCount;
                }
                consecutiveSJISCount = 0;
            } else if (value > 0x7F) {
                // The remaining high bytes, 0x81 to 0x9F and 0xE0 to 0xEF, open a two-byte
                // character and extend the double-byte run.
                sjisBytesLeft++;
                consecutiveSJISCount++;
                if (consecutiveSJISCount > maxConsecutiveSJISCount) {
                    maxConsecutiveSJISCount = consecutiveSJISCount;
                }
                consecutiveSJISHalfCount = 0;
            } else {
                // An ASCII byte ends both runs.
                consecutiveSJISCount = 0;
                consecutiveSJISHalfCount = 0;
            }
        }
    }
    // A sequence still open at the end of the input is truncated, so that encoding is dropped.
    if (canBeUTF8 && utf8BytesLeft > 0) {
      canBeUTF8 = false;
    }
    if (canBeShiftJIS && sjisBytesLeft > 0) {
      canBeShiftJIS = false;
    }
      // Tested first, so UTF8 wins whenever its sequences are valid and there is either a BOM or
      // at least one multibyte character.
      if (canBeUTF8 && (hasBOM || (mb2BytesCount + mb3BytesCount + mb4BytesCount > 0))) {
          return "UTF8";
      } else if (canBeShiftJIS && (isJapaneseDefaultCharset ||
              (maxConsecutiveSJISCount >= 3 || maxConsecutiveSJISHalfCount >= 3))) {
          return "SJIS";
      } else if (canBeISO88591 && canBeShiftJIS) {
          // Reached when ISO8859_1 and SJIS both remain valid; pure ASCII on a non-Japanese
          // default gives ISO8859_1. SJIS is chosen for exactly two half-width characters in one
          // run, or when the counted Latin-1 bytes reach a tenth of the input: 2 of 20 bytes gives
          // 20 >= 20. An empty array returns SJIS, here as 0 >= 0 or already in the branch above.
          return ((maxConsecutiveSJISHalfCount == 2 && sjisHalfWidthCount == 2) ||
                  latin1CandidateCount * 10 >= length) ? "SJIS" : "ISO8859_1";
      } else if (canBeISO88591) {
          return "ISO8859_1";
      } else if (canBeShiftJIS) {
      return "SJIS";
      } else if (canBeUTF8) {
      return "UTF8";
    }
      // Reached only when all three validators rejected the bytes.
      return defaultEncoding;
  }

}
