// Stand-in for a piece of kotlin-stdlib: Charsets.UTF_8.
package unnamed;

import java.nio.charset.Charset;
import kotlin.text.Charsets;

public final class yd {
    public static final Charset a = Charsets.UTF_8;
}
