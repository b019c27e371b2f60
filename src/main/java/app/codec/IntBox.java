/*
 * Mutable holder for an int, so a callee can hand back an int value through a shared reference.
 */
package app.codec;

/**
 * The wrapper of int.
 */
public final class IntBox {
    int value;

    public IntBox(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
