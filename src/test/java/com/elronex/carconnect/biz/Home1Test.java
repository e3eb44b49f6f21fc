/*
 * Robolectric test of the older home screen opened by a plain intent. Signed out, a tab only asks
 * to add a vehicle. Signed in, the screen shows one ad page, a two-column grid of six tabs and a
 * pager of three vehicles. arrow() finds a page by its plate text, and the test walks the arrows
 * from the first vehicle to the last and back. The first five tabs start their screens and the
 * sixth asks to enter guide mode.
 */
package com.elronex.carconnect.biz;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elronex.carconnect.AppTest;
import com.elronex.carconnect.R;
import com.elronex.carconnect.biz.home.Home1Activity;
import com.elronex.carconnect.widget.IndicatorViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The old home screen, started by intent. */
public class Home1Test extends AppTest {

    /** The arrow of the vehicle page showing that plate. */
    private static View arrow(IndicatorViewPager pager, String plate, int id) {
        // Pages are matched by plate rather than child index, since a ViewPager's children need
        // not follow item order. A plate that is not found fails with the plate as the message.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (plate.equals(text(page, R.id.tv_vehicle_num))) {
                return page.findViewById(id);
            }
        }
        throw new AssertionError(plate);
    }

    @Test
    public void oldHomePagesVehiclesAndOpensTabs() throws Exception {
        // Signed out, tab 1 only toasts.
        Home1Activity home = open(Home1Activity.class, new Intent());
        row(home, R.id.recycler_view_tab, 1).performClick();
        assertEquals(home.getString(R.string.home_vehicle_add), ShadowToast.getTextOfLatestToast());
        logIn(DEMO_ACCOUNT);
        home = open(Home1Activity.class, new Intent());
        assertEquals(1, VehicleTest.adPages(home));
        RecyclerView tabs = home.findViewById(R.id.recycler_view_tab);
        assertEquals(2, ((GridLayoutManager) tabs.getLayoutManager()).getSpanCount());
        assertEquals(6, tabs.getAdapter().getItemCount());

        IndicatorViewPager pager = home.findViewById(R.id.vp_vehicle);
        assertEquals(3, pager.getAdapter().getCount());
        // The previous arrow is hidden on the first page and the next arrow on the last page.
        assertEquals(View.GONE, arrow(pager, "粤A12345", R.id.iv_vehicle_previous).getVisibility());
        arrow(pager, "粤A12345", R.id.iv_vehicle_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        arrow(pager, "粤A67890", R.id.iv_vehicle_next).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, arrow(pager, "粤B24680", R.id.iv_vehicle_next).getVisibility());
        arrow(pager, "粤B24680", R.id.iv_vehicle_previous).performClick();
        assertEquals(1, pager.getCurrentItem());

        String[] screens = {"VehicleActivity0", "VehiclePagerActivity1", "VehiclePagerActivity2",
                "VehiclePagerActivity3", "VehiclePagerActivity4"};
        for (int i = 0; i < screens.length; i++) {
            // Tab i must start the screen named in screens[i].
            row(home, R.id.recycler_view_tab, i).performClick();
            assertEquals(screens[i], VehicleTest.started(home));
        }
        row(home, R.id.recycler_view_tab, 5).performClick();
        assertEquals(home.getString(R.string.guide_in_msg), text(ShadowDialog.getLatestDialog(), android.R.id.message));
    }
}
