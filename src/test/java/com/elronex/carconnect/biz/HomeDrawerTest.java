/*
 * Robolectric tests of home's side drawer. Its entries and login button follow the login state;
 * its day/night button recreates home in the other mode; the language screen and a stored language
 * choice decide the texts and the agreement page. frames() drives the drawer's slide, which moves
 * only as it is drawn. EnglishChosenApp and ChineseChosenApp store a choice before App.onCreate,
 * so startsIn sees how a new process starts. agreement() goes from home through login and sign-up
 * to the agreement page of a language.
 */
package com.elronex.carconnect.biz;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;

import com.elronex.carconnect.App;
import com.elronex.carconnect.AppTest;
import com.elronex.carconnect.R;
import com.elronex.carconnect.biz.home.HomeActivity;
import com.elronex.carconnect.biz.login.LoginActivity;
import com.elronex.carconnect.biz.register.RegisterActivity;
import com.elronex.carconnect.biz.set.LanguageActivity;
import com.elronex.carconnect.biz.web.WebViewActivity;
import com.elronex.carconnect.util.LangUtil;
import com.elronex.carconnect.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeDrawerTest extends AppTest {

    /** Draws frames for a second: the host draws none by itself, and the drawer slides as it is drawn. */
    private static void frames(View view) {
        // A 1x1 bitmap is enough because only the draw passes matter, not the pixels. 60 frames of
        // 16 ms cover about 960 ms.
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
        // tv_left opens the drawer, which reaches its open state only after the frames below are
        // drawn.
        click(home, R.id.tv_left);
        frames(home.getWindow().getDecorView());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The version line formats nav_version with "1.0.0".
        assertEquals(home.getString(R.string.nav_version, "1.0.0"), text(home, R.id.tv_version));
        assertEquals(home.getString(R.string.nav_login), text(home, R.id.btn_login_exit));
        // Signed out, each of these three entries sends the user to login instead.
        for (int id : new int[]{R.id.btn_fingerprint, R.id.btn_media, R.id.btn_delete_user}) {
            click(home, id);
            assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The first back closes the drawer. The second, with the drawer shut, only shows the exit
        // toast.
        home.onBackPressed();
        frames(home.getWindow().getDecorView());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        home.onBackPressed();
        assertEquals(home.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());

        click(home, R.id.btn_login_exit);
        // After login the drawer shows the account name and offers logout; confirming signs out
        // and reopens home.
        home = logIn(next(home), DEMO_ACCOUNT);
        assertEquals("Demo", text(home, R.id.tv_name));
        assertEquals(home.getString(R.string.nav_exit), text(home, R.id.btn_login_exit));
        click(home, R.id.btn_login_exit);
        confirmDialog(R.string.exit_title);
        assertFalse(app.isLogin());
        home = next(home);
        assertEquals(home.getString(R.string.nav_login), text(home, R.id.btn_login_exit));
    }

    /**
     * The app starts in night mode; the drawer's button recreates home from the splash in day mode, then in night
     * mode again, each time in the mode it had and with one fragment of each kind.
     */
    @Test
    public void dayNightRecreatesHome() {
        // The splash hands over to home after a 3000 ms delay. Home is built from that intent with
        // a controller, so each recreated instance can be fetched from it.
        SplashActivity splash = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        idleFor(3000);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        HomeActivity shown = home.get();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, shown.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // One click of tv_right1 leaves home on the tab titled home_title_2. On the third pass a
        // second click switches to the web tab, which must survive recreation.
        click(shown, R.id.tv_right1);
        int[] modes = {Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_YES, Configuration.UI_MODE_NIGHT_NO};
        for (int i = 0; i < modes.length; i++) {
            boolean web = i == 2;
            if (web) {
                click(shown, R.id.tv_right1);
            }
            click(shown, R.id.btn_daynight);
            idleFor(0);
            // The old instance is read before the assignment, so this proves the button produced a
            // new home.
            assertNotSame(shown, shown = home.get());
            // i = 0 expects day, i = 1 night and i = 2 day again.
            assertEquals(modes[i], shown.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
            assertEquals(shown.getString(web ? R.string.home_title_1 : R.string.home_title_2), text(shown, R.id.tv_title));
            List<Fragment> fragments = shown.getSupportFragmentManager().getFragments();
            // Exactly two fragments of two different classes, so recreation added no duplicate.
            assertEquals(2, fragments.size());
            assertNotSame(fragments.get(0).getClass(), fragments.get(1).getClass());
            // The web view is shown only on the web tab, and the vehicle brand only on the other
            // tab.
            assertEquals(web, shown.findViewById(R.id.web_view).isShown());
            assertEquals(!web, shown.findViewById(R.id.tv_vehicle_brand).isShown());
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
        // Choosing a language reopens home in that language.
        home = next(lang);
        assertEquals("我的车", text(home, R.id.tv_title));
        agreement(home, "ch", "用户协议");
        click(home, R.id.btn_language);
        lang = next(home);
        click(lang, R.id.ll_language_en);
        home = next(lang);
        assertEquals("My car", text(home, R.id.tv_title));
        // Stored value 1 means English, the same value EnglishChosenApp writes.
        assertEquals(1, LangUtil.getLanguage(home));
        agreement(home, "en", "User agreement");
        click(home, R.id.btn_language);
        lang = next(home);
        assertEquals(View.VISIBLE, lang.findViewById(R.id.iv_language_en).getVisibility());
    }

    /** App in a new process where English was chosen before: the choice is stored before App starts. */
    public static class EnglishChosenApp extends App {
        @Override
        public void onCreate() {
            // Written before super.onCreate so App finds the choice when it starts.
            new PrefUtil(this).putInt("LANGUAGE", 1);
            super.onCreate();
        }
    }

    public static class ChineseChosenApp extends App {
        @Override
        public void onCreate() {
            // Value 2 gives Chinese screens, as storedChineseHoldsAtStart checks.
            new PrefUtil(this).putInt("LANGUAGE", 2);
            super.onCreate();
        }
    }

    /** The host's own locale is Chinese here, so only the stored choice can make the screens English. */
    @Test
    @Config(application = EnglishChosenApp.class, qualifiers = "zh-rCN")
    public void storedEnglishHoldsAtStart() throws Exception {
        startsIn("en", "Portal", "User agreement", R.id.iv_language_en);
    }

    /** The host's own locale is English. */
    @Test
    @Config(application = ChineseChosenApp.class)
    public void storedChineseHoldsAtStart() throws Exception {
        startsIn("ch", "门户", "用户协议", R.id.iv_language_ch);
    }

    /** Splash, then home in that language; the language screen ticks it and sign-up opens its agreement. */
    private static void startsIn(String lang, String homeTitle, String agreementTitle, int tick) throws Exception {
        SplashActivity splash = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        idleFor(3000);
        HomeActivity home = next(splash);
        assertEquals(homeTitle, text(home, R.id.tv_title));
        click(home, R.id.btn_language);
        LanguageActivity language = next(home);
        // tick is the marker that should be shown for the expected language.
        assertEquals(View.VISIBLE, language.findViewById(tick).getVisibility());
        agreement(home, lang, agreementTitle);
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
        // For example, "en" gives page/user_agreement_en.htm under the asset root.
        String page = "page/user_agreement_" + lang + ".htm";
        assertEquals("file:///android_asset/" + page, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The shadow WebView only records the URL, so opening the asset checks that the page is
        // packaged; a missing page throws here.
        web.getAssets().open(page).close();
    }
}
