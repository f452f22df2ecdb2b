/*
 * Maps one code point through three packed string tables and writes the outcome to a sink.
 * sections holds 4-char records sorted by the code point's bits 7..20, and each record points into
 * ranges. ranges holds 4-char records keyed by the low 7 bits, and the second char of each record
 * selects what is written. mappings supplies replacement text for one record kind. decodeSegment
 * finds the section, limits the ranges search to that section's block, then acts on the record it
 * finds.
 */
package app.codec;

import E3.e_2;

import W2.i_2;

public final class SourceMapDecoder {
   private final String sections;
   private final String ranges;
   private final String mappings;

   public SourceMapDecoder(String sections, String ranges, String mappings) {
      i_2.e(sections, "sections");
      i_2.e(ranges, "ranges");
      i_2.e(mappings, "mappings");
      this.sections = sections;
      this.ranges = ranges;
      this.mappings = mappings;
   }

   /**
    * Binary search over the ranges records low..limit-1 by their first char, steered by the sign
    * of i_2.f. On a miss it returns the record just before the insertion point: with keys 0, 10
    * and 20, key 15 ends with low 2, giving (3 - 2) * 4 = 4, the record keyed 10. The block's
    * first record therefore has to cover every key below it.
    */
   private final int searchRanges(int codePoint, int low, int limit) {
      int key = codePoint & 127;
      int high = limit - 1;

      while(true) {
         int found;
         if (low <= high) {
            int mid = (low + high) / 2;
            found = i_2.f(key, this.ranges.charAt(mid * 4));
            if (found < 0) {
               high = mid - 1;
               continue;
            }

            if (found > 0) {
               low = mid + 1;
               continue;
            }

            found = mid;
         } else {
            found = -low - 1;
         }

         int result;
         if (found >= 0) {
            result = found * 4;
         } else {
            result = (-found - 2) * 4;
         }

         return result;
      }
   }

   private final int searchSections(int codePoint) {
      // Example: code point 0x1F600 gives key 1004, which is compared with each record's first
      // char pair.
      int key = (codePoint & 0x1fff80) >> 7;
      int count = this.sections.length() / 4;
      int low = 0;
      int high = count - 1;

      while(true) {
         int found;
         if (low <= high) {
            int mid = (low + high) / 2;
            found = i_2.f(key, CharPairReader.readPair(this.sections, mid * 4));
            if (found < 0) {
               high = mid - 1;
               continue;
            }

            if (found > 0) {
               low = mid + 1;
               continue;
            }

            found = mid;
         } else {
            found = -low - 1;
         }

         int result;
         if (found >= 0) {
            result = found * 4;
         } else {
            result = (-found - 2) * 4;
         }

         return result;
      }
   }

   public final boolean decodeSegment(int codePoint, e_2 sink) {
      i_2.e(sink, "sink");
      int sectionIndex = this.searchSections(codePoint);
      // A section record holds its key in chars 0-1 and the block's first ranges record in chars
      // 2-3. The block ends where the next section's block begins, or at the last ranges record.
      int rangesStart = CharPairReader.readPair(this.sections, sectionIndex + 2);
      int rangesLimit;
      if (sectionIndex + 4 < this.sections.length()) {
         rangesLimit = CharPairReader.readPair(this.sections, sectionIndex + 6);
      } else {
         rangesLimit = this.ranges.length() / 4;
      }

      int rangesIndex = this.searchRanges(codePoint, rangesStart, rangesLimit);
      char b1 = this.ranges.charAt(rangesIndex + 1);
      int b3;
      // Values 0..63 are a length; readPair gives a start into mappings, and sink.p receives that
      // slice.
      if (b1 >= 0 && b1 < 64) {
         int mappingIndex = CharPairReader.readPair(this.ranges, rangesIndex + 2);
         sink.p(this.mappings, mappingIndex, b1 + mappingIndex);
      } else {
         if (64 <= b1 && b1 < 80) {
            // Kinds 64..79 subtract an 18-bit offset and kinds 80..95 add one. The offset is built
            // from the low 4 bits of b1, then b2 and b3 as 7-bit parts: b1 65, b2 1 and b3 2 give
            // 16384 + 128 + 2 = 16514.
            int highBits = b1 & 15;
            char b2 = this.ranges.charAt(rangesIndex + 2);
            b3 = this.ranges.charAt(rangesIndex + 3);
            sink.z(codePoint - (b3 | highBits << 14 | b2 << 7));
         } else {
            if (80 <= b1 && b1 < 96) {
               int highBits = b1 & 15;
               char b2 = this.ranges.charAt(rangesIndex + 2);
               b3 = this.ranges.charAt(rangesIndex + 3);
               sink.z(codePoint + (b3 | highBits << 14 | b2 << 7));
            } else if (b1 != 'w') {
               if (b1 == 'x') {
                  sink.z(codePoint);
               } else if (b1 == 'y') {
                  sink.z(codePoint);
                  return false;
               } else {
                  // The remaining kinds send one or two chars from the record to sink.K, with |
                  // 128 setting bit 7, which a 7-bit char cannot hold.
                  if (b1 == 'z') {
                     sink.K(this.ranges.charAt(rangesIndex + 2));
                  } else if (b1 == '{') {
                     sink.K(this.ranges.charAt(rangesIndex + 2) | 128);
                  } else if (b1 == '|') {
                     sink.K(this.ranges.charAt(rangesIndex + 2));
                     sink.K(this.ranges.charAt(rangesIndex + 3));
                  } else if (b1 == '}') {
                     sink.K(this.ranges.charAt(rangesIndex + 2) | 128);
                     sink.K(this.ranges.charAt(rangesIndex + 3));
                  } else if (b1 == '~') {
                     sink.K(this.ranges.charAt(rangesIndex + 2));
                     sink.K(this.ranges.charAt(rangesIndex + 3) | 128);
                  } else {
                     if (b1 != 127) {
                        throw new IllegalStateException(("unexpected rangesIndex for " + codePoint).toString());
                     }

                     sink.K(this.ranges.charAt(rangesIndex + 2) | 128);
                     sink.K(this.ranges.charAt(rangesIndex + 3) | 128);
                  }
               }
            }

         }
      }

      return true;
   }
}
