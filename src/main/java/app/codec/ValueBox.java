/*
 * Mutable holder of a value, an index, a flag and a timeout with plain accessors. The index starts
 * at 1, not 0, and setIndex is package-private while the other setters are public.
 */
package app.codec;

class ValueBox {
    public ValueBox() {}

    Object value = null;
    int index = 1;
    boolean flag = false;
    long timeout = 0;

    public Object getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }

    public boolean getFlag() {
        return flag;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    void setIndex(int index) {
        this.index = index;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
