package unnamed;

import kotlin.jvm.functions.Function1;

/** Merged lambdas picked by id; the one used here, 2, turns a byte into two lower-case hex digits. */
public final class uh implements Function1<Byte, CharSequence> {
    public final int lambdaId;

    public uh(int lambdaId) {
        this.lambdaId = lambdaId;
    }

    @Override
    public CharSequence invoke(Byte b) {
        return String.format("%02x", b);
    }
}
