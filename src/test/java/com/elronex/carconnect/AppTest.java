package com.elronex.carconnect;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps2d.MapsInitializer;
import com.elronex.carconnect.biz.home.HomeActivity;
import com.elronex.carconnect.biz.login.LoginActivity;
import com.elronex.carconnect.stub.CarServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the real App under Robolectric, with the server stand-in from stubs/ started
 * on this machine before each test and stopped after it; and the steps the job tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The seeded demo account; the tests give every account they add its password too. */
    protected static final String DEMO_ACCOUNT = "13800000000";
    protected static final String DEMO_PASSWORD = "123456";

    protected CarServer server;
    protected App app;

    /**
     * Also: the map SDK stays off the network, and the permissions home asks for are granted (else
     * asking for them is the first screen each home starts).
     */
    @Before
    public void startServer() throws Exception {
        server = new CarServer().start();
        app = App.getApp();
        MapsInitializer.setNetworkEnable(false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies come from AndroidAsync's thread). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Starts an activity the way the app or the launcher would, and shows it. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Opens the activity the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void idleFor(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Clicks that view of the screen, waits for what it started (a reply may come first) and opens it. */
    protected static <T extends Activity> T clickThenNext(Activity screen, View view) throws Exception {
        view.performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null
                && shadowOf(screen).peekNextStartedActivity().getComponent() != null);
        return next(screen);
    }

    protected static <T extends Activity> T clickThenNext(Activity screen, int id) throws Exception {
        return clickThenNext(screen, screen.findViewById(id));
    }

    /** Clicks a button (DialogInterface.BUTTON_...) of the dialog shown last, a support or a framework one. */
    protected static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        idleFor(1);
    }

    /** Clicks OK in the dialog shown last, after checking its title. */
    protected static void confirmDialog(int title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(title), text(dialog, R.id.alertTitle));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits for the reply's dialog and gives its message. */
    protected static String failure() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return text(ShadowDialog.getLatestDialog(), android.R.id.message);
    }

    /** That list of the screen, measured and laid out (the host lays out none by itself). */
    protected static RecyclerView laidOutList(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /** The row at that position of the list, laid out. */
    protected static View row(Activity screen, int listId, int position) {
        return laidOutList(screen, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Home as the splash opens it (web mode). */
    protected static HomeActivity home() {
        return open(HomeActivity.class, new Intent());
    }

    /** Home as the app itself starts it, with an extra (native mode). */
    protected static HomeActivity nativeHome() {
        return open(HomeActivity.class, new Intent().putExtra(LoginActivity.KEY_ID_BUS, 0));
    }

    /** Opens login from the drawer of a logged-out home. */
    protected static LoginActivity loginScreen() {
        HomeActivity home = nativeHome();
        click(home, R.id.btn_login_exit);
        return next(home);
    }

    /** Fills in the login screen and submits it. */
    protected static LoginActivity submitLogin(LoginActivity login, String account, String password) {
        type(login, R.id.et_name, account);
        type(login, R.id.et_pwd, password);
        click(login, R.id.btn_login);
        return login;
    }

    /**
     * Logs that account in on this login screen with the demo password and opens the screen login goes on to:
     * home (the fingerprint intro while a reader is there and the intro is not turned off).
     */
    protected static <T extends Activity> T logIn(LoginActivity login, String account) throws Exception {
        submitLogin(login, account, DEMO_PASSWORD);
        waitFor(() -> App.getApp().isLogin());
        return next(login);
    }

    /** Logs that account in from the drawer of a logged-out home, as logIn(login, account). */
    protected static <T extends Activity> T logIn(String account) throws Exception {
        return logIn(loginScreen(), account);
    }

    /** Logs the demo account in, then clicks home's button and opens the screen it starts. */
    protected static <T extends Activity> T openFromHome(int button) throws Exception {
        Activity home = logIn(DEMO_ACCOUNT);
        click(home, button);
        return next(home);
    }
}
