/*
 * Converts domain names between Unicode and the Punycode ASCII form, one dot-separated label at a
 * time. toAscii and toUnicode split the input at each '.', run encodeLabel or decodeLabel on every
 * label against one shared result object, and pass 46 to result.K between labels; if any label
 * fails, they return null. Both label methods use the standard's parameters: base 36, thresholds
 * clamped to 1..26, a starting bias of 72 and a starting code point of 128. adapt recomputes the
 * bias after every inserted code point.
 */
package app.codec;

import E3.g_2;

import W2.i_2;

import a3.j_2;

import d3.l_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class Punycode {
   public static final Punycode instance = new Punycode();
   private static final String acePrefix = "xn--";
   /**
    * Built once in the static block from the same four prefix characters, and handed to result.R
    * at the start of each encoded label.
    */
   private static final g_2 acePrefixBytes;

   static {
      acePrefixBytes = g_2.o.c("xn--");
   }

   private Punycode() {
   }

   /**
    * Bias adaptation. The first call damps delta by 700 and later calls halve it, then
    * delta/numPoints is added. Each division by 35 while the value is above 455 adds 36 to k.
    * Example: a first call with delta 745 and one point gives 1, plus 1/1 makes 2, so it returns 0
    * + 72/40 = 1.
    */
   private final int adapt(int delta, int numPoints, boolean first) {
      int scaled;
      if (first) {
         scaled = delta / 700;
      } else {
         scaled = delta / 2;
      }

      int adjusted = scaled + scaled / numPoints;
      int k = 0;

      for(; adjusted > 455; k += 36) {
         adjusted /= 35;
      }

      return k + adjusted * 36 / (adjusted + 38);
   }

   private final List toCodePoints(String string, int pos, int limit) {
      ArrayList codePoints = new ArrayList();

      for(int index = pos; index < limit; ++index) {
         int codePoint = string.charAt(index);
         if (d3.a_2.e((char)codePoint)) {
            char lowSurrogate;
            if (index + 1 < limit) {
               lowSurrogate = string.charAt(index + 1);
            } else {
               lowSurrogate = 0;
            }

            // Only a non-low-surrogate followed by a low surrogate is joined; for example, 0xD83D
            // then 0xDE00 give 0x10000 + (0x3D<<10 | 0x200) = 0x1F600. Any other char that passes
            // the d3.a_2.e check becomes 63.
            if (!Character.isLowSurrogate((char)codePoint) && Character.isLowSurrogate(lowSurrogate)) {
               codePoint = 65536 + ((codePoint & 1023) << 10 | lowSurrogate & 1023);
               ++index;
            } else {
               codePoint = 63;
            }
         }

         codePoints.add(codePoint);
      }

      return codePoints;
   }

   /**
    * A label that fails the prefix test against acePrefix goes to result.p unchanged. Otherwise
    * the text after the four prefix characters is decoded into a list of code points, which are
    * passed one by one to result.z only after the whole label has decoded.
    */
   private final boolean decodeLabel(String string, int pos, int limit, E3.d_2 result) {
      if (!l_2.p(string, pos, acePrefix, 0, 4, true)) {
         result.p(string, pos, limit);
         return true;
      } else {
         int index = pos + 4;
         ArrayList codePoints = new ArrayList();
         int lastDelimiter = l_2.S(string, '-', limit, false, 4, (Object)null);
         // The characters before the '-' position found by l_2.S are basic code points and are
         // copied first. Only letters, digits and hyphens are accepted there, and decoding resumes
         // after that delimiter.
         if (lastDelimiter >= index) {
            while(index < lastDelimiter) {
               char c = string.charAt(index);
               if ((97 > c || c >= 123) && (65 > c || c >= 91) && (48 > c || c >= 58) && c != '-') {
                  return false;
               }

               codePoints.add((int) c);
               ++index;
            }

            index = lastDelimiter + 1;
         }

         int n = 128;
         int bias = 72;
         int codeIndex = 0;

         while(index < limit) {
            a3.d_2 progression = j_2.h(j_2.i(36, Integer.MAX_VALUE), 36);
            int k = progression.g();
            int last = progression.h();
            int step = progression.i();
            int value = codeIndex;
            // Each pass reads one variable-length number. A digit below its position's threshold
            // ends the number, and a larger digit multiplies the weight by 36 - threshold. Running
            // out of input mid-number, meeting a non-alphanumeric char, or overflowing rejects the
            // label.
            if (step > 0 && k <= last || step < 0 && last <= k) {
               int weight = 1;

               while(true) {
                  if (index == limit) {
                     return false;
                  }

                  int next = index + 1;
                  int digit = string.charAt(index);
                  // Letters map to 0..25 in either case and digits map to 26..35, so '0' (48)
                  // becomes 26.
                  if (97 <= digit && digit < 123) {
                     digit -= 97;
                  } else if (65 <= digit && digit < 91) {
                     digit -= 65;
                  } else {
                     if (48 > digit || digit >= 58) {
                        return false;
                     }

                     digit -= 22;
                  }

                  int increment = digit * weight;
                  if (value > Integer.MAX_VALUE - increment) {
                     return false;
                  }

                  value += increment;
                  int threshold;
                  if (k <= bias) {
                     threshold = 1;
                  } else if (k >= bias + 26) {
                     threshold = 26;
                  } else {
                     threshold = k - bias;
                  }

                  if (digit >= threshold) {
                     int factor = 36 - threshold;
                     if (weight > Integer.MAX_VALUE / factor) {
                        return false;
                     }

                     weight *= factor;
                     if (k != last) {
                        k += step;
                        index = next;
                        continue;
                     }
                  }

                  index = next;
                  break;
               }
            }

            // value/(size+1) advances the code point n, and value%(size+1) is the index where that
            // point is inserted. Example: with two points already decoded and value 7, n grows by
            // 2 and the point goes in at index 1.
            bias = this.adapt(value - codeIndex, codePoints.size() + 1, codeIndex == 0);
            int quotient = value / (codePoints.size() + 1);
            if (n > Integer.MAX_VALUE - quotient) {
               return false;
            }

            n += quotient;
            int insertAt = value % (codePoints.size() + 1);
            // 1114111 is the largest Unicode code point, and anything above it rejects the label.
            if (n > 1114111) {
               return false;
            }

            codePoints.add(insertAt, n);
            codeIndex = insertAt + 1;
         }

         Iterator iterator = codePoints.iterator();

         while(iterator.hasNext()) {
            result.z(((Number)iterator.next()).intValue());
         }

         return true;
      }
   }

   /**
    * An all-ASCII label goes to result.p unchanged. Any other label gets the prefix, then its
    * basic code points in order, then the encoded remainder.
    */
   private final boolean encodeLabel(String string, int pos, int limit, E3.d_2 result) {
      if (!this.hasNonAscii(string, pos, limit)) {
         result.p(string, pos, limit);
         return true;
      } else {
         result.R(acePrefixBytes);
         List codePoints = this.toCodePoints(string, pos, limit);
         Iterator iterator = codePoints.iterator();
         int basicCount = 0;

         while(iterator.hasNext()) {
            int codePoint = ((Number)iterator.next()).intValue();
            if (codePoint < 128) {
               result.K(codePoint);
               ++basicCount;
            }
         }

         if (basicCount > 0) {
            // 45 is the '-' delimiter that decodeLabel looks for; it is left out when the label
            // has no basic code points.
            result.K(45);
         }

         int n = 128;
         int bias = 72;
         int delta = 0;
         int handled = basicCount;

         // Each pass picks m, the smallest code point not below n, by treating smaller values as
         // Integer.MAX_VALUE. Every code point is handled exactly once, so the loop ends when
         // handled reaches the list size.
         while(handled < codePoints.size()) {
            // Smallest code point that is not below n
            Iterator minIterator = ((Iterable)codePoints).iterator();
            if (!minIterator.hasNext()) {
               throw new NoSuchElementException();
            }

            Object min = minIterator.next();
            if (minIterator.hasNext()) {
               int minKey = ((Number)min).intValue();
               if (minKey < n) {
                  minKey = Integer.MAX_VALUE;
               }

               do {
                  Object candidate = minIterator.next();
                  int key = ((Number)candidate).intValue();
                  if (key < n) {
                     key = Integer.MAX_VALUE;
                  }

                  if (minKey > key) {
                     min = candidate;
                     minKey = key;
                  }
               } while(minIterator.hasNext());
            }

            int m = ((Number)min).intValue();
            // Moving n up to m costs (m - n) for each of the handled + 1 insertion slots.
            int increment = (m - n) * (handled + 1);
            if (delta > Integer.MAX_VALUE - increment) {
               return false;
            }

            delta += increment;

            for(Number number : (List<Number>)codePoints) {
               int codePoint = number.intValue();
               // Each smaller code point, already placed, adds one to delta. Each occurrence of m
               // writes delta out as digits and then resets it.
               if (codePoint < m) {
                  if (delta == Integer.MAX_VALUE) {
                     return false;
                  }

                  ++delta;
                  continue;
               }

               if (codePoint == m) {
                  a3.d_2 progression = j_2.h(j_2.i(36, Integer.MAX_VALUE), 36);
                  int k = progression.g();
                  int last = progression.h();
                  int step = progression.i();
                  int q = delta;
                  if (step > 0 && k <= last || step < 0 && last <= k) {
                     while(true) {
                        int threshold;
                        if (k <= bias) {
                           threshold = 1;
                        } else if (k >= bias + 26) {
                           threshold = 26;
                        } else {
                           threshold = k - bias;
                        }

                        // Each digit at or above the threshold is written as threshold + rest %
                        // base, and the quotient carries on; the final digit below the threshold
                        // ends the number.
                        if (q < threshold) {
                           break;
                        }

                        int rest = q - threshold;
                        int base = 36 - threshold;
                        result.K(this.digitToBasic(threshold + rest % base));
                        q = rest / base;
                        if (k == last) {
                           break;
                        }

                        k += step;
                     }
                  }

                  result.K(this.digitToBasic(q));
                  int nextHandled = handled + 1;
                  bias = this.adapt(delta, nextHandled, handled == basicCount);
                  handled = nextHandled;
                  delta = 0;
               }
            }

            // Matches the decoder, which starts its next number one past the index it last
            // inserted at.
            ++delta;
            n = m + 1;
         }

         return true;
      }
   }

   /**
    * Maps 0..25 to 97..122 and 26..35 to 48..57, the inverse of the digit reading in decodeLabel;
    * for example, 27 gives 49.
    */
   private final int digitToBasic(int digit) {
      int basic;
      if (digit < 26) {
         basic = digit + 97;
      } else {
         if (digit >= 36) {
            throw new IllegalStateException(("unexpected digit: " + digit).toString());
         }

         basic = digit + 22;
      }

      return basic;
   }

   private final boolean hasNonAscii(String string, int pos, int limit) {
      while(pos < limit) {
         if (string.charAt(pos) >= 128) {
            return true;
         }

         ++pos;
      }

      return false;
   }

   public final String toUnicode(String string) {
      i_2.e(string, "string");
      int length = string.length();
      E3.d_2 result = new E3.d_2();

      int labelStart;
      int labelEnd;
      // labelEnd is the position l_2.N returns for '.' from labelStart, or the string length when
      // it returns -1. A trailing dot is kept as 46, but the empty label after it is never passed
      // to decodeLabel, and an empty input skips the loop entirely.
      for(labelStart = 0; labelStart < length; labelStart = labelEnd + 1) {
         int dot = l_2.N(string, '.', labelStart, false, 4, (Object)null);
         labelEnd = dot;
         if (dot == -1) {
            labelEnd = length;
         }

         if (!this.decodeLabel(string, labelStart, labelEnd, result)) {
            return null;
         }

         if (labelEnd >= length) {
            break;
         }

         result.K(46);
      }

      return result.p0();
   }

   public final String toAscii(String string) {
      i_2.e(string, "string");
      int length = string.length();
      E3.d_2 result = new E3.d_2();

      int labelStart;
      int labelEnd;
      // Splits labels exactly as toUnicode does, encoding each one instead of decoding it.
      for(labelStart = 0; labelStart < length; labelStart = labelEnd + 1) {
         int dot = l_2.N(string, '.', labelStart, false, 4, (Object)null);
         labelEnd = dot;
         if (dot == -1) {
            labelEnd = length;
         }

         if (!this.encodeLabel(string, labelStart, labelEnd, result)) {
            return null;
         }

         if (labelEnd >= length) {
            break;
         }

         result.K(46);
      }

      return result.p0();
   }
}
