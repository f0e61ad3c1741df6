// Stand-in for pieces of kotlin-stdlib: CloseableKt.closeFinally and Intrinsics.areEqual.
package unnamed;

import java.io.Closeable;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class t40 {
    /** Closes; a failure to close is added to the cause as suppressed. */
    public static void g(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    public static boolean b(Object a, Object b) {
        return Intrinsics.areEqual(a, b);
    }
}
