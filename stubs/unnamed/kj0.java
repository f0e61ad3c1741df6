// Stand-in for a piece of kotlin-stdlib: a Pair.
package unnamed;

public final class kj0 {
    public final Object first;
    public final Object second;

    public kj0(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
