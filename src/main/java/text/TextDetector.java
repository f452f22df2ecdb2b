package text;

import okio.Buffer;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import java.io.EOFException;

import app.constants.AppStrings;

/**
 * Checks whether the start of a buffer looks like text rather than binary data.
 *
 * Up to 64 bytes are copied from the beginning of the buffer without consuming it, and at most
 * 16 code points of that copy are read. A control character that is not whitespace, or a code
 * point cut off by the end of the copy, marks the content as not text.
 */
public abstract class TextDetector {
  /**
   * Probe a sample and decide if the buffer looks like text.
   */
  public static boolean isProbablyText(Buffer bufferedSource) {
    Intrinsics.checkNotNullParameter(bufferedSource, AppStrings.thisName);
    try {
      final Buffer sample = new Buffer();
      final long toRead = RangesKt.coerceAtMost(bufferedSource.size(), 64L);
      bufferedSource.copyTo(sample, 0L, toRead);

      for (int i = 0; i < 16; i++) {
        if (sample.exhausted()) break;
        int codePoint = sample.readUtf8CodePoint();
        // Tab, line feed and carriage return are ISO controls but also whitespace, so they pass;
        // NUL or ESC fails.
        if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
          return false;
        }
      }

      return true;
    } catch (EOFException e) {
      return false;
    }
  }
}
