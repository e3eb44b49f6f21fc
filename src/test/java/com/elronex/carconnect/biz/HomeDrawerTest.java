package com.elronex.carconnect.biz;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;

import com.elronex.carconnect.AppTest;
import com.elronex.carconnect.R;
import com.elronex.carconnect.biz.home.HomeActivity;
import com.elronex.carconnect.biz.login.LoginActivity;
import com.elronex.carconnect.biz.register.RegisterActivity;
import com.elronex.carconnect.biz.set.LanguageActivity;
import com.elronex.carconnect.biz.web.WebViewActivity;
import com.elronex.carconnect.util.LangUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeDrawerTest extends AppTest {

    /** Draws frames for a second: the host draws none by itself, and the drawer slides as it is drawn. */
    private static void frames(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            idleFor(16);
            view.draw(canvas);
        }
    }

    @Test
    public void drawerFollowsLoginState() throws Exception {
        HomeActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        click(home, R.id.tv_right1);
        click(home, R.id.tv_left);
        frames(home.getWindow().getDecorView());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(home.getString(R.string.nav_version, "1.0.0"), text(home, R.id.tv_version));
        assertEquals(home.getString(R.string.nav_login), text(home, R.id.btn_login_exit));
        for (int id : new int[]{R.id.btn_fingerprint, R.id.btn_media, R.id.btn_delete_user}) {
            click(home, id);
            assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.onBackPressed();
        frames(home.getWindow().getDecorView());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        home.onBackPressed();
        assertEquals(home.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());

        click(home, R.id.btn_login_exit);
        home = logIn(next(home), DEMO_ACCOUNT);
        assertEquals("Demo", text(home, R.id.tv_name));
        assertEquals(home.getString(R.string.nav_exit), text(home, R.id.btn_login_exit));
        click(home, R.id.btn_login_exit);
        confirmDialog(R.string.exit_title);
        assertFalse(app.isLogin());
        home = next(home);
        assertEquals(home.getString(R.string.nav_login), text(home, R.id.btn_login_exit));
    }

    /** The app starts in night mode; the drawer's button recreates home in day mode, then in night mode again. */
    @Test
    public void dayNightRecreatesHome() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity shown = home.get();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, shown.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        for (int mode : new int[]{Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_YES}) {
            click(shown, R.id.btn_daynight);
            idleFor(0);
            assertNotSame(shown, shown = home.get());
            assertEquals(mode, shown.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        }
    }

    @Test
    public void languageAndUserAgreement() throws Exception {
        HomeActivity home = home();
        click(home, R.id.btn_language);
        LanguageActivity lang = next(home);
        // never chosen: Chinese is marked (the host's own locale is English)
        assertEquals(View.VISIBLE, lang.findViewById(R.id.iv_language_ch).getVisibility());
        assertEquals(View.INVISIBLE, lang.findViewById(R.id.iv_language_en).getVisibility());
        click(lang, R.id.ll_language_ch);
        home = next(lang);
        assertEquals("我的车", text(home, R.id.tv_title));
        agreement(home, "ch", "用户协议");
        click(home, R.id.btn_language);
        lang = next(home);
        click(lang, R.id.ll_language_en);
        home = next(lang);
        assertEquals("My car", text(home, R.id.tv_title));
        assertEquals(1, LangUtil.getLanguage(home));
        agreement(home, "en", "User agreement");
        click(home, R.id.btn_language);
        lang = next(home);
        assertEquals(View.VISIBLE, lang.findViewById(R.id.iv_language_en).getVisibility());
    }

    /** The sign-up screen's terms text opens the agreement page of the current language. */
    private static void agreement(HomeActivity home, String lang, String title) throws Exception {
        click(home, R.id.btn_login_exit);
        LoginActivity login = next(home);
        click(login, R.id.btn_register);
        RegisterActivity register = next(login);
        click(register, R.id.tv_accept_terms);
        WebViewActivity web = next(register);
        assertEquals(title, text(web, R.id.tv_title));
        String page = "page/user_agreement_" + lang + ".htm";
        assertEquals("file:///android_asset/" + page, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        web.getAssets().open(page).close();
    }
}
