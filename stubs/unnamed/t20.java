// Stand-in for a piece of kotlin-stdlib code: throws an IOException with the given message.
package unnamed;

import java.io.IOException;

public final class t20 {
    public static void m(String message) throws IOException {
        throw new IOException(message);
    }
}
