// Stand-in for androidx's NotificationManagerCompat, which no reachable registry serves.
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

public final class xi0 {
    public final NotificationManager a;

    public xi0(Context context) {
        this.a = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
