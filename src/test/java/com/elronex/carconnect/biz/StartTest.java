package com.elronex.carconnect.biz;

import android.content.Intent;
import android.widget.TextView;

import com.elronex.carconnect.AppTest;
import com.elronex.carconnect.R;
import com.elronex.carconnect.biz.home.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensHomeInWebMode() {
        SplashActivity splash = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        idleFor(3000);
        assertTrue(splash.isFinishing());
        HomeActivity home = next(splash);
        TextView title = home.findViewById(R.id.tv_title);
        assertEquals(home.getString(R.string.home_title_1), title.getText().toString());
    }
}
