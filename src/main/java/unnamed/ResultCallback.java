/*
 * Results arrive as a plain Object, such as a map or null.
 */
package unnamed;

/** The callback a caller hands in to receive a result. */
public interface ResultCallback {
    void onResult(Object result);
}
