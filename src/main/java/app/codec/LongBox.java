/*
 * Mutable holder for a long, so a callee can hand back a long value through a shared reference.
 */
package app.codec;

/**
 * The wrapper of long.
 */
public final class LongBox {
    long value;

    public LongBox(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
