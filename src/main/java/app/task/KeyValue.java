package app.task;

/**
 * A label with an amount.
 */
public class KeyValue {

    public String label;
    public int amount;
}
