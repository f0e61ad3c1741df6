// Stand-in for a piece of kotlin-stdlib: MapsKt.mapOf, which keeps the pairs' order.
package unnamed;

import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class nb0 {
    @SuppressWarnings("unchecked")
    public static Map<Object, Object> L(kj0... pairs) {
        Pair<Object, Object>[] kotlinPairs = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            kotlinPairs[i] = new Pair<>(pairs[i].first, pairs[i].second);
        }
        return MapsKt.mapOf(kotlinPairs);
    }
}
