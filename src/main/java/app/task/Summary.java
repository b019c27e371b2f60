package app.task;

/**
 * One row of the new-item view configuration (New_item_view_configuration).
 */
public class Summary {

    private int imageHeight;
    private int imageLimit;
    private int mandatory;
    private int imageWidth;
    private int compressionRate;
    private String name;

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getImageLimit() {
        return imageLimit;
    }

    public void setImageLimit(int imageLimit) {
        this.imageLimit = imageLimit;
    }

    public void setMandatory(int mandatory) {
        this.mandatory = mandatory;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getCompressionRate() {
        return compressionRate;
    }

    public void setCompressionRate(int compressionRate) {
        this.compressionRate = compressionRate;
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
