package com.welriren.hamronepaliradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import android.app.Dialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    @Test
    public void startsWithTabsCollapsedPanelAndWelcomeDialogOnce() {
        launch(true);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        Dialog welcome = shownDialogWith(R.id.btnNewOk);
        assertTrue(welcome.isShowing());
        welcome.findViewById(R.id.btnNewOk).performClick();
        assertFalse(welcome.isShowing());
        assertFalse(context().getSharedPreferences("switchOnOff", Context.MODE_PRIVATE).getBoolean("meFirst", true));
    }
}
