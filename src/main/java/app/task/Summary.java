package app.task;

/**
 * One row of the new-item view configuration (New_item_view_configuration).
 */
public class Summary {

    private int begin;
    private int finish;
    private int mandatory;
    private int high;
    private int rank;
    private String name;

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public void setMandatory(int mandatory) {
        this.mandatory = mandatory;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The "required" flag of the view type: 1 when an image of this type must be taken. */
    public int getMandatory() {
        return mandatory;
    }

    /** The view type name. */
    public String getName() {
        return name;
    }
}
