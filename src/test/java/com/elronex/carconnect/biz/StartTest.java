/*
 * Checks the launch path end to end. The splash screen, opened with a MAIN intent, starts an
 * animation on its first view and finishes itself once 3000 ms have been idled. It then hands over
 * to HomeActivity, which begins in web mode with the drawer locked closed. The right title button
 * switches home to native mode and back again.
 */
package com.elronex.carconnect.biz;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elronex.carconnect.AppTest;
import com.elronex.carconnect.R;
import com.elronex.carconnect.biz.home.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensHomeInWebMode() {
        SplashActivity splash = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // The splash's first child under view_parent must already carry an animation straight
        // after opening, before any time has been idled.
        assertNotNull(((ViewGroup) splash.findViewById(R.id.view_parent)).getChildAt(0).getAnimation());
        idleFor(3000);
        // Home is fetched from the splash only after the splash reports that it is finishing.
        assertTrue(splash.isFinishing());
        HomeActivity home = next(splash);
        TextView title = home.findViewById(R.id.tv_title);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertEquals(home.getString(R.string.home_title_1), title.getText().toString());
        // Web mode loads the portal page into web_view and keeps the start drawer locked closed,
        // so it cannot be swiped open.
        assertEquals("http://portal.example:8080/home/", shadowOf((WebView) home.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        // the right button switches to native mode and back
        click(home, R.id.tv_right1);
        assertEquals(home.getString(R.string.home_title_2), title.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_left).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        // The title, left button and lock mode are asserted straight after the click, but which
        // content view is shown is checked only after idleFor(0).
        idleFor(0);
        assertTrue(home.findViewById(R.id.tv_vehicle_brand).isShown());
        assertFalse(home.findViewById(R.id.web_view).isShown());
        click(home, R.id.tv_right1);
        assertEquals(home.getString(R.string.home_title_1), title.getText().toString());
        // Back in web mode the left button is GONE, not merely invisible.
        assertEquals(View.GONE, home.findViewById(R.id.tv_left).getVisibility());
        idleFor(0);
        assertTrue(home.findViewById(R.id.web_view).isShown());
    }
}
