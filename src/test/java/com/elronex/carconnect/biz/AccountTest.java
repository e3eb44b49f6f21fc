/*
 * Drives the login, sign-up, password reset, log-out and account deletion screens against the
 * server started for each test. It checks what the user sees, which requests the server recorded
 * by interface id, and what they carried. Field checks run as tables through rules: it types each
 * row into the listed fields in order, submits, and compares the latest toast with the string
 * resource the row names. This lets one call walk through the checks a screen makes in turn.
 */
package com.elronex.carconnect.biz;

import android.app.Activity;
import android.content.DialogInterface;

import com.elronex.carconnect.AppTest;
import com.elronex.carconnect.R;
import com.elronex.carconnect.biz.home.HomeActivity;
import com.elronex.carconnect.biz.login.LoginActivity;
import com.elronex.carconnect.biz.register.RegisterActivity;
import com.elronex.carconnect.biz.reset.ResetActivity;
import com.elronex.carconnect.biz.set.DeleteUserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {

    /**
     * Resolves a string resource by name, so rule rows can name the expected toast as plain text;
     * an unknown name gives id 0, and getString then throws.
     */
    static String str(Activity a, String name) {
        return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
    }

    /** Each row: the fields' values, then the name of the toast that submitting them must show. */
    static void rules(Activity a, int submit, int[] ids, String... rows) {
        for (String row : rows) {
            // Every field is set on each row, so no value carries over from the row before. The
            // value after the last field is the toast name, e.g.
            // "13800000000|12345|rr_toast_pwd_length" types two fields and expects
            // rr_toast_pwd_length.
            String[] v = row.split("\\|", -1);
            for (int i = 0; i < ids.length; i++) type(a, ids[i], v[i]);
            click(a, submit);
            // The row itself is the assertion message, so a failure names the row that broke.
            assertEquals(row, str(a, v[ids.length]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void logInOpensHomeWithUserAndVehicles() throws Exception {
        LoginActivity login = submitLogin(loginScreen(), "13800000000", "123456");
        waitFor(() -> app.isLogin());
        // Only the login request 1002 reached the server, yet the uid and the three vehicles are
        // already set, so they come from that one reply.
        assertEquals("[1002]", server.interIds().toString());
        assertEquals("1", app.getuInfo().uid);
        assertEquals(3, app.getVehicleList().size());
        HomeActivity home = next(login);
        assertEquals(home.getString(R.string.home_title_2), text(home, R.id.tv_title));
        assertEquals(home.getString(R.string.nav_exit), text(home, R.id.btn_login_exit));
    }

    @Test
    public void loginRefusesBadFieldsWrongPasswordAndFailedReplies() throws Exception {
        // Rows follow the screen's check order: empty account, then a password of one space, which
        // counts as empty, then five characters, which fail the length check that the six of
        // 123456 pass.
        rules(loginScreen(), R.id.btn_login, new int[]{R.id.et_name, R.id.et_pwd}, "|123456|login_toast_name",
                "13800000000| |login_toast_pwd", "13800000000|12345|rr_toast_pwd_length");
        // None of these local refusals reach the server.
        assertTrue(server.interIds().isEmpty());
        submitLogin(loginScreen(), "13800000000", "654321");
        assertEquals("wrong password", failure());
        assertFalse(app.isLogin());
        // server down, then a reply that is no JSON
        ServerSocket bad = new ServerSocket(0);
        String port = System.getProperty("carconnect.port");
        System.setProperty("carconnect.port", "" + bad.getLocalPort());
        try {
            // Accepts one connection, reads the request until its stream ends, then answers with
            // text that is no JSON.
            new Thread(() -> {
                try (java.net.Socket s = bad.accept()) {
                    while (s.getInputStream().read() >= 0) ;
                    s.getOutputStream().write("no json".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            Activity login = submitLogin(loginScreen(), "13800000000", "123456");
            assertEquals(login.getString(R.string.error_resp_json), failure());
            // Once the socket is closed nothing listens on that port, so the next login fails to
            // connect.
            bad.close();
            login = submitLogin(loginScreen(), "13800000000", "123456");
            assertEquals(login.getString(R.string.error_connect), failure());
        } finally {
            System.setProperty("carconnect.port", port);
        }
        assertFalse(app.isLogin());
    }

    @Test
    public void logOutClearsUserAndVehicles() throws Exception {
        HomeActivity home = logIn(DEMO_ACCOUNT);
        click(home, R.id.btn_login_exit);
        // Positive confirms the log-out question; the home it then opens shows the login entry
        // again.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(app.isLogin());
        assertNull(app.getuInfo());
        assertNull(app.getVehicleList());
        home = next(home);
        assertEquals(home.getString(R.string.nav_login), text(home, R.id.btn_login_exit));
    }

    @Test
    public void signUpThenLogIn() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.btn_register);
        RegisterActivity reg = next(login);
        type(reg, R.id.et_phone, "13900000001");
        click(reg, R.id.btn_code);
        waitFor(() -> !reg.findViewById(R.id.btn_code).isEnabled());
        // The first tick runs at once and shows 60s. Ticks then fall one per second to 1s at 59 s,
        // and at 60 s the zero count restores the button, so 61000 ms of main-looper time covers
        // the whole countdown.
        assertEquals("60s", text(reg, R.id.btn_code));
        // type 1 marks a sign-up code; the reset test expects 2 for the same request.
        assertEquals("1", server.lastInfo("1012").get("type").getAsString());
        idleFor(61000);
        assertTrue(reg.findViewById(R.id.btn_code).isEnabled());
        type(reg, R.id.et_name, "Li");
        type(reg, R.id.et_pwd, "abcdef");
        type(reg, R.id.et_pwd_2, "abcdef");
        type(reg, R.id.et_code, server.lastSmsCode("13900000001"));
        // Submit stays off until the terms box is ticked.
        assertFalse(reg.findViewById(R.id.btn_submit).isEnabled());
        click(reg, R.id.cb_accept_terms);
        click(reg, R.id.btn_submit);
        waitFor(reg::isFinishing);
        // 1003 comes between the code request and 1001; it is the one request the wrong-code case
        // below reaches.
        assertEquals("[1012, 1003, 1001]", server.interIds().toString());
        SuccessActivity ok = next(reg);
        assertEquals(ok.getString(R.string.reg_msg_success), text(ok, R.id.tv_msg));
        click(ok, R.id.btn_ok);
        assertTrue(ok.isFinishing());
        submitLogin(loginScreen(), "13900000001", "abcdef");
        waitFor(() -> app.isLogin());
    }

    @Test
    public void signUpAndResetRefuseBadFieldsAndWrongCode() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.btn_register);
        RegisterActivity reg = next(login);
        click(reg, R.id.btn_code);
        // Asking for a code with no phone is refused locally with a toast.
        assertEquals(reg.getString(R.string.rr_toast_phone), ShadowToast.getTextOfLatestToast());
        // Ticking the terms first enables submit, so the rows below reach the field checks.
        click(reg, R.id.cb_accept_terms);
        // Each row fills one more field than the row before, which shows the order: name,
        // password, its length, repeat, its length, phone, code, then equality. A phone of 139 and
        // code 1 are accepted at this stage.
        rules(reg, R.id.btn_submit, new int[]{R.id.et_name, R.id.et_pwd, R.id.et_pwd_2, R.id.et_phone, R.id.et_code},
                "||||1|reg_toast_name", "Li||||1|reg_toast_pwd", "Li|12345|||1|rr_toast_pwd_length",
                "Li|123456|||1|reg_toast_pwd_2", "Li|123456|12345||1|rr_toast_pwd_length",
                "Li|123456|123456||1|rr_toast_phone", "Li|123456|123456|139||rr_toast_code",
                "Li|123456|654321|139|1|reg_toast_pwd_same");
        click(login, R.id.btn_reset);
        ResetActivity reset = next(login);
        rules(reset, R.id.btn_submit, new int[]{R.id.et_pwd, R.id.et_pwd_2, R.id.et_phone, R.id.et_code},
                "|||1|reset_toast_pwd", "12345|||1|rr_toast_pwd_length", "123456|||1|reset_toast_pwd_2",
                "123456|12345||1|rr_toast_pwd_length", "123456|123456||1|rr_toast_phone",
                "123456|123456|139||rr_toast_code", "123456|654321|139|1|reset_toast_pwd_same");
        assertTrue(server.interIds().isEmpty());
        // The last row's fields stay in place and the repeat now matches, so every local check
        // passes and the code is left for the server to refuse.
        type(reset, R.id.et_pwd_2, "123456");
        click(reset, R.id.btn_submit);
        assertEquals("wrong verification code", failure());
        assertEquals("[1003]", server.interIds().toString());
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.btn_reset);
        ResetActivity reset = next(login);
        type(reset, R.id.et_phone, "13800000000");
        click(reset, R.id.btn_code);
        waitFor(() -> !reset.findViewById(R.id.btn_code).isEnabled());
        // type 2 marks a reset code.
        assertEquals("2", server.lastInfo("1012").get("type").getAsString());
        type(reset, R.id.et_pwd, "abcdef");
        type(reset, R.id.et_pwd_2, "abcdef");
        type(reset, R.id.et_code, server.lastSmsCode("13800000000"));
        click(reset, R.id.btn_submit);
        waitFor(reset::isFinishing);
        // Reset ends with 1004 where sign-up ended with 1001.
        assertEquals("[1012, 1003, 1004]", server.interIds().toString());
        SuccessActivity ok = next(reset);
        assertEquals(ok.getString(R.string.reset_msg_success), text(ok, R.id.tv_msg));
        // After the reset the old password is refused and only the new one logs in.
        submitLogin(loginScreen(), "13800000000", "123456");
        assertEquals("wrong password", failure());
        submitLogin(loginScreen(), "13800000000", "abcdef");
        waitFor(() -> app.isLogin());
    }

    @Test
    public void deleteUserLogsOutByOkOrBack() throws Exception {
        // The added account gets the same password that logIn types.
        server.addAccount("13900000002", "123456", "B");
        for (String account : new String[]{"13800000000", "13900000002"}) {
            HomeActivity home = logIn(account);
            click(home, R.id.btn_delete_user);
            DeleteUserActivity del = next(home);
            click(del, R.id.btn_submit);
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            waitFor(del::isFinishing);
            assertEquals(account, server.lastInfo("1010").get("account").getAsString());
            SuccessActivity ok = next(del);
            assertEquals(ok.getString(R.string.delete_user_success), text(ok, R.id.tv_msg));
            // The demo account closes the success screen by OK, the added one by back; both must
            // leave the app logged out and open a home showing the login entry.
            if (account.startsWith("138")) click(ok, R.id.btn_ok);
            else ok.onBackPressed();
            assertFalse(app.isLogin());
            home = next(ok);
            assertEquals(home.getString(R.string.nav_login), text(home, R.id.btn_login_exit));
            submitLogin(loginScreen(), account, "123456");
            // A deleted account can no longer log in.
            assertEquals("account not registered", failure());
        }
    }
}
