package app.codec;

import W2.i_2;

public abstract class CharPairReader {

    /**
     * Treats chars index and index+1 as high and low 7-bit digits; 1 and 5 give 133.
     */
    public static final int readPair(String string, int index) {
        i_2.e(string, "<this>");
        int value = (string.charAt(index) << 7) + string.charAt(index + 1);
        return value;
    }
}
