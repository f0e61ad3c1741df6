// Stand-in for a piece of kotlin-stdlib: ArraysKt.joinToString on a byte array.
package unnamed;

import kotlin.collections.ArraysKt;

public final class k6 {
    /** Joins with the default prefix, postfix, limit and truncation, which defaultsMask 30 marks as defaulted. */
    public static String K(byte[] array, CharSequence separator, uh transform, int defaultsMask) {
        return ArraysKt.joinToString(array, separator, "", "", -1, "...", transform);
    }
}
