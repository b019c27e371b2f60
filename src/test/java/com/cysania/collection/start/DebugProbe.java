package com.cysania.collection.start;

import android.view.View;
import com.cysania.collection.R;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(NewInstallRunner.class)
public class DebugProbe {
    @Test
    public void probe() {
        AppHost host = new AppHost();
        host.signIn();
        host.clickId(R.id.actionBarDrawerIcon);
        View v = host.top().findViewById(R.id.settingItemListView);
        android.widget.ListView l = (android.widget.ListView) v;
        System.out.println("DBG list count=" + l.getCount() + " children=" + l.getChildCount() + " shown=" + l.isShown() + " h=" + l.getHeight() + " w=" + l.getWidth());
        for (View p = v; p != null && p.getParent() instanceof View; p = (View) p.getParent()) {
            System.out.println("DBG " + p + " vis=" + p.getVisibility() + " x=" + p.getX() + " w=" + p.getWidth());
        }
    }
}
