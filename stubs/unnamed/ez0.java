// Stand-in for pieces of kotlin-stdlib: StringsKt.lastIndexOf and substringAfterLast.
package unnamed;

import kotlin.text.StringsKt;

public final class ez0 {
    public static int h0(CharSequence s, char c) {
        return StringsKt.lastIndexOf(s, c, StringsKt.getLastIndex(s), false);
    }

    public static String l0(String s, char delimiter, String missingDelimiterValue) {
        return StringsKt.substringAfterLast(s, delimiter, missingDelimiterValue);
    }
}
