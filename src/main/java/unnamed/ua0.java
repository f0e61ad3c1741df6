package unnamed;

import com.example.kele_music_client.MainActivity;

/** Posted to the main thread by a scan: hands its progress to the activity's scanProgressCallback, if set. */
public final class ua0 implements Runnable {
    private final MainActivity activity;
    private final boolean scanning;
    private final int count;
    private final int total;
    private final int imported;
    public final int lambdaId;

    public ua0(MainActivity activity, boolean scanning, int count, int total, int imported, int lambdaId) {
        this.activity = activity;
        this.scanning = scanning;
        this.count = count;
        this.total = total;
        this.imported = imported;
        this.lambdaId = lambdaId;
    }

    @Override
    public void run() {
        ug0 cb = activity.scanProgressCallback;
        if (cb == null) return;
        cb.b(nb0.L(new kj0("scanning", scanning), new kj0("count", count), new kj0("total", total),
            new kj0("imported", imported)));
    }
}
