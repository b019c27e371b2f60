/*
 * Builds a PopupWindow around a BubbleLayout that sizes itself to its content, uses the dialog
 * animation and a transparent drawable background, and lets touches outside it dismiss it. The
 * caller must show the returned window.
 */
package popup;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cysania.collection.R;
import com.cysania.collection.bubblelayout.BubbleLayout;

import androidx.appcompat.content.res.AppCompatResources;

public class PopupHelper {
    public static PopupWindow createPopup(Context context, BubbleLayout bubbleLayout) {
        PopupWindow popup = new PopupWindow(context);
        popup.setContentView(bubbleLayout);
        popup.setOutsideTouchable(true);
        popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(android.R.style.Animation_Dialog);
        popup.setBackgroundDrawable(AppCompatResources.getDrawable(context, R.drawable.popup_window_transparent));
        return popup;
    }
}
