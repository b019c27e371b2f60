package app.config;

/**
 * One row of a single-choice list: its text lines, whether it is checked and whether it can be
 * picked.
 */
public class RadioListItem {

    private String title;
    private String subtitle;
    private String detail;
    private boolean checked;
    private boolean enabled = true;

    public RadioListItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setLabel(String label) {
        this.title = label;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDetail() {
        return detail;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
