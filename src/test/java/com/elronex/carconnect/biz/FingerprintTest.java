/*
 * Robolectric tests of fingerprint sign-in. After a password login an intro screen offers setup;
 * the settings page turns the feature on through a recognition dialog and off through a confirm
 * dialog; the login screen then signs in with the stored account. The app's shadow fingerprint
 * manager stands in for the reader: reader() sets its hardware and enrollment flags before a
 * screen reads them, and its authenticationSucceeds or authenticationFails calls fire the pending
 * recognition. afterLogin and fingerprintPage chain the screens, so each flow starts from a fresh
 * password login.
 */
package com.elronex.carconnect.biz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.CheckBox;

import com.elronex.carconnect.AppTest;
import com.elronex.carconnect.R;
import com.elronex.carconnect.biz.home.HomeActivity;
import com.elronex.carconnect.biz.login.LoginActivity;
import com.elronex.carconnect.biz.set.FingerIntroActivity;
import com.elronex.carconnect.biz.set.FingerprintActivity;
import com.elronex.carconnect.biz.set.util.FingerUtil;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FingerprintTest extends AppTest {

    /**
     * Returns the shadow so a test can fire a read result. Calling it again mid-test changes the
     * flags that the next click sees.
     */
    private ShadowFingerprintManager reader(boolean hardware, boolean enrolled) {
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(hardware);
        reader.setHasEnrolledFingerprints(enrolled);
        return reader;
    }

    /** Logs out, logs the demo account in by password and gives the screen that follows. */
    private <T extends android.app.Activity> T afterLogin() throws Exception {
        // Logging out first makes logIn start from the login flow even when an earlier step left
        // the app signed in. The caller's assignment picks T, so the same helper yields either the
        // intro or home.
        app.logout();
        return logIn(DEMO_ACCOUNT);
    }

    /** The drawer's fingerprint entry of a logged-in home, after skipping the intro. */
    private FingerprintActivity fingerprintPage() throws Exception {
        FingerIntroActivity intro = afterLogin();
        // Skipping the intro leads to home, whose drawer entry opens the fingerprint page.
        click(intro, R.id.tv_fingerprint_jump);
        HomeActivity home = next(intro);
        click(home, R.id.btn_fingerprint);
        return next(home);
    }

    @Test
    public void introAfterLoginSetBackOrNoShowThenSkip() throws Exception {
        reader(true, true);
        FingerIntroActivity intro = afterLogin();
        // Set finishes the intro and starts the fingerprint page. The started intent is read
        // directly, and next then still yields home.
        click(intro, R.id.tv_fingerprint_set);
        assertTrue(intro.isFinishing());
        assertEquals(FingerprintActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(next(intro) instanceof HomeActivity);
        intro = afterLogin();
        intro.onBackPressed();
        assertTrue(next(intro) instanceof HomeActivity);
        intro = afterLogin();
        // With the box ticked the intro is not offered again, so the fourth login lands on home at
        // once.
        click(intro, R.id.agree_checkbox);
        click(intro, R.id.tv_fingerprint_jump);
        assertTrue(next(intro) instanceof HomeActivity);
        assertTrue(afterLogin() instanceof HomeActivity);
    }

    @Test
    public void turnOnThenOff() throws Exception {
        ShadowFingerprintManager reader = reader(true, true);
        FingerprintActivity page = fingerprintPage();
        CheckBox box = page.findViewById(R.id.cb_fingerprint);
        box.performClick();
        // While the read is pending, the recognition dialog is the latest dialog.
        Dialog recognition = ShadowDialog.getLatestDialog();
        assertTrue(recognition.findViewById(R.id.btn_fingerprint_cancel).isShown());
        reader.authenticationSucceeds();
        // Success closes the dialog and shows the success alert only after the main looper runs,
        // hence the idle.
        idleFor(1);
        assertFalse(recognition.isShowing());
        assertEquals(page.getString(R.string.fp_success_open), text(ShadowDialog.getLatestDialog(), R.id.alertTitle));
        assertTrue(box.isChecked() && FingerUtil.isOpen(page));
        // Index 0 of the stored user is the account's phone number.
        assertEquals("13800000000", FingerUtil.getUser(page)[0]);
        // The first pass cancels the off dialog, so the box stays checked. The second pass
        // confirms it, so the box clears and the close alert follows.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            box.performClick();
            assertEquals(page.getString(R.string.fp_dialog_close_msg), text(ShadowDialog.getLatestDialog(), android.R.id.message));
            clickDialogButton(button);
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE, box.isChecked());
        }
        assertEquals(page.getString(R.string.fp_success_close), text(ShadowDialog.getLatestDialog(), R.id.alertTitle));
        assertFalse(box.isChecked() || FingerUtil.isOpen(page));
    }

    @Test
    public void turningOnRefusedWithoutReaderOrFingerOrMatch() throws Exception {
        // Signed out, the drawer entry leads to login, where the fingerprint icon stays hidden
        // because none is stored.
        HomeActivity home = nativeHome();
        click(home, R.id.btn_fingerprint);
        LoginActivity login = next(home);
        assertEquals(View.GONE, login.findViewById(R.id.iv_fingerprint).getVisibility());
        ShadowFingerprintManager reader = reader(true, true);
        FingerprintActivity page = fingerprintPage();
        CheckBox box = page.findViewById(R.id.cb_fingerprint);
        box.performClick();
        // A failed read only toasts a retry. The dialog stays open until it is cancelled, and
        // cancelling leaves the box off.
        reader.authenticationFails();
        assertEquals(page.getString(R.string.fp_toast_failed_retry), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_fingerprint_cancel).performClick();
        assertFalse(box.isChecked());
        int[] messages = {R.string.fp_dialog_not_support, R.string.fp_dialog_not_enrolled};
        // i = 0 sets no hardware and expects the not-supported message. i = 1 sets hardware
        // without enrolled fingers and expects the not-enrolled one. In both cases the box and the
        // stored flag stay off.
        for (int i = 0; i < 2; i++) {
            reader(i == 1, false);
            box.performClick();
            assertEquals(page.getString(messages[i]), text(ShadowDialog.getLatestDialog(), android.R.id.message));
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertFalse(box.isChecked() || FingerUtil.isOpen(page));
        }
    }

    @Test
    public void logInByFingerprint() throws Exception {
        ShadowFingerprintManager reader = reader(true, true);
        // Turning the feature on stores the demo account for later fingerprint logins.
        fingerprintPage().findViewById(R.id.cb_fingerprint).performClick();
        reader.authenticationSucceeds();
        app.logout();
        LoginActivity login = loginScreen();
        // After logout the login screen is prefilled from the stored account and shows the
        // fingerprint icon.
        assertEquals("13800000000", text(login, R.id.et_name));
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_fingerprint).getVisibility());
        click(login, R.id.iv_fingerprint);
        reader.authenticationSucceeds();
        // The sign-in request goes out in the background, so the test polls until the app reports
        // a login.
        waitFor(() -> app.isLogin());
        // The request recorded for 1002 carried the stored password, although none was typed.
        assertEquals("123456", server.lastInfo("1002").get("password").getAsString());
        assertTrue(next(login) instanceof HomeActivity);
    }
}
