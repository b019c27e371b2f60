package actionbar;

import java.util.ArrayList;

/**
 * What a screen wants its action bar to show. A ScreenFragment fills it and hands it to its
 * activity, which passes it to ActionBarFragment.updateActionBar. -1 means "no resource".
 */
public class ActionBarConfig {
    public int leftImageResId = -1;
    public int leftImageBackgroundResId = -1;
    public int rightImageResId = -1;
    public int settingsImageResId = -1;
    /** Header height in dp (60 on task screens, 40 on the landing screen). */
    public int height = -1;
    public String line1Text = null;
    public String line2Text = null;
    public String line3Text = null;
    public String rightText = null;
    public String leftButtonText = null;
    public String rightButtonText = null;
    public boolean leftButtonEnabled = true;
    public boolean rightButtonEnabled = true;
    public boolean settingsIconHidden = false;
    public boolean drawerIconVisible = false;
    public boolean messagingIconNotVisible = true;
    public boolean weekManagerVisible = false;
    /** Consumed by updateActionBar: the week spinner goes back to the current week once. */
    public boolean resetWeekSelection = false;
    public ArrayList<String> spinnerItems = null;
    /** Set while the screen's list is in edit mode (the right button reads "Done"). */
    public boolean editing = false;
    /** The right button expands or collapses every group of the screen's list. */
    public boolean expandCollapseEnabled = false;
}
