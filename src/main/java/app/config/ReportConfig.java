package app.config;

/**
 * One row of a report list: a rank and the count or position that goes with it.
 */
public class ReportConfig {

    public int key;
    public int value;

    public ReportConfig(int key, int value) {
        this.key = key;
        this.value = value;
    }
}
