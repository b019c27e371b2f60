/*
 * Setter-only holder of a position that starts at -1 and a title and value that start null.
 */
package app.task;

public class ShelfCriteria {
    private int position=-1;
    private String title=null, value=null;

    public void setValue(String value) {
        this.value = value;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
