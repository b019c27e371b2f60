package app.task;

/**
 * A time figure of the in-store time sheet: its value in hours and the unit it is shown with.
 */
public class Measure {

    private double ratio;
    private String unit;

    public Measure(double ratio, String unit) {
        this.ratio = ratio;
        this.unit = unit;
    }

    public double getRatio() {
        return ratio;
    }

    public String getUnit() {
        return unit;
    }
}
