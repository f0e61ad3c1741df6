package unnamed;

/** The callback a caller hands in to receive a result. */
public interface ug0 {
    void b(Object result);
}
