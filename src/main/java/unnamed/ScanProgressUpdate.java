/*
 * Carries one snapshot of scan progress to the activity: the scan posts it as a Runnable, and run
 * passes the four values as a map to scanProgressCallback.
 */
package unnamed;

import com.example.kele_music_client.MainActivity;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Posted to the main thread by a scan: hands its progress to the activity's scanProgressCallback, if set. */
public final class ScanProgressUpdate implements Runnable {
    private final MainActivity activity;
    private final boolean scanning;
    private final int count;
    private final int total;
    private final int imported;

    public ScanProgressUpdate(MainActivity activity, boolean scanning, int count, int total, int imported) {
        this.activity = activity;
        this.scanning = scanning;
        this.count = count;
        this.total = total;
        this.imported = imported;
    }

    @Override
    public void run() {
        ResultCallback cb = activity.scanProgressCallback;
        // The callback is read when run executes rather than when the update is built, so a
        // callback cleared after posting gets nothing.
        if (cb == null) return;
        cb.onResult(MapsKt.mapOf(new Pair<>("scanning", scanning), new Pair<>("count", count), new Pair<>("total", total),
            new Pair<>("imported", imported)));
    }
}
