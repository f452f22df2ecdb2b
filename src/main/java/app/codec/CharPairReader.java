/*
 * Reads two adjacent chars as one number.
 */
package app.codec;

import kotlin.jvm.internal.Intrinsics;

public abstract class CharPairReader {

    public static final int readPair(String string, int index) {
        Intrinsics.checkNotNullParameter(string, "<this>");
        // The first char is shifted by 7 bits, so chars 1 and 5 give 1*128+5 = 133.
        int value = (string.charAt(index) << 7) + string.charAt(index + 1);
        return value;
    }
}
