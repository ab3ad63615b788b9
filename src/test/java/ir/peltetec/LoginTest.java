/*
 * Checks the sign-in paths under Robolectric against a fresh StandInServer for each test. These
 * are number login with a texted code, sign-up and login by username, the forced-update dialog and
 * the maintenance redirect, and the lock screen with a passcode or fingerprint. TestApp launches
 * screens, types text, reads toasts and follows the next started activity. Assertions look at view
 * state, toasts, stored preferences and which activity comes next.
 */
package ir.peltetec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stop() {
        server.close();
    }



    @Test
    public void launcherShowsNumberLoginWithSendDisabledUntilANumberIsTyped() throws Exception {
        Activity login = TestApp.launch();
        // A fresh install opens on number login, with the username fields hidden.
        assertTrue(login instanceof SendActivity);
        View send = login.findViewById(R.id.login);
        assertEquals(View.VISIBLE, login.findViewById(R.id.input1).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.input_username).getVisibility());
        assertFalse(send.isEnabled());
        TestApp.type(login, R.id.edittext1, "09121234567");
        assertTrue(send.isEnabled());
        // Emptying the field disables send again, so the button follows the current text and not
        // just the first edit.
        TestApp.type(login, R.id.edittext1, "");
        assertFalse(send.isEnabled());
    }

    @Test
    public void signUpStoresTheSessionAndOpensHome() throws Exception {
        Activity home = TestApp.signUp("new_user1", "secret123");
        assertTrue(home instanceof MainActivity);
        assertEquals("true", TestApp.appData().getString("login", ""));
        assertFalse(TestApp.appData().getString("auth", "").isEmpty());
        assertFalse(TestApp.appData().getString("guid", "").isEmpty());
    }

    @Test
    public void signUpRefusesEmptyFieldsDifferentPasswordsAndATakenName() throws Exception {
        // The name is registered beforehand, so sign-up with it must be refused by the server.
        TestApp.account("taken_name");
        Activity login = TestApp.launch();
        // Switches from number login to the username form, and the next click turns that form into
        // sign-up.
        login.findViewById(R.id.mobile_login).performClick();
        login.findViewById(R.id.signup_ty).performClick();
        login.findViewById(R.id.login).performClick();
        // Submitting empty fields starts an animation on the username input instead of sending
        // anything.
        assertNotNull(login.findViewById(R.id.input_username).getAnimation());
        TestApp.type(login, R.id.edittext_username, "taken_name");
        TestApp.type(login, R.id.edittext_password, "secret123");
        TestApp.type(login, R.id.edittext_password2, "secret124");
        login.findViewById(R.id.login).performClick();
        // Mismatched passwords are caught on the device. The toast appears at once, without a
        // server round-trip.
        assertEquals("رمز عبور و تکرار آن با یکدیگر مطابقت ندارند.", TestApp.toast());
        TestApp.type(login, R.id.edittext_password2, "secret123");
        login.findViewById(R.id.login).performClick();
        // The taken-name refusal comes from the server, so this toast is awaited. The screen stays
        // open afterwards.
        assertTrue(TestApp.waitUntil(10000, () -> TestApp.toast().equals("این نام کاربری قبلاً انتخاب شده")));
        assertFalse(login.isFinishing());
    }

    @Test
    public void logInByUsernameAndAWrongPassword() throws Exception {
        TestApp.account("old_user");
        Activity login = TestApp.launch();
        login.findViewById(R.id.mobile_login).performClick();
        TestApp.type(login, R.id.edittext_username, "old_user");
        TestApp.type(login, R.id.edittext_password, "wrong1234");
        login.findViewById(R.id.login).performClick();
        assertTrue(TestApp.waitUntil(10000, () -> TestApp.toast().equals("نام کاربری یا رمزعبور وارد شده صحیح نیست.")));
        // The login succeeds once the password matches the one the account was created with.
        TestApp.type(login, R.id.edittext_password, "pass12345");
        login.findViewById(R.id.login).performClick();
        assertTrue(TestApp.waitUntil(10000, login::isFinishing));
        assertTrue(TestApp.next(login) instanceof MainActivity);
    }

    @Test
    public void logInByNumberWithTheTextedCode() throws Exception {
        Activity login = TestApp.launch();
        TestApp.type(login, R.id.edittext1, "09121234567");
        login.findViewById(R.id.login).performClick();
        assertTrue(TestApp.waitUntil(10000, () -> shadowOf(login).peekNextStartedActivity() != null));
        Activity sign = TestApp.next(login);
        assertTrue(sign instanceof SignActivity);
        assertEquals("09121234567", ((TextView) sign.findViewById(R.id.number_text)).getText().toString());
        TextView timer = sign.findViewById(R.id.timer_text);
        // Once the code is sent, a countdown shows 0:59, and the resend timer stays disabled while
        // it runs.
        assertTrue(TestApp.waitUntil(3000, () -> timer.getText().toString().contains("0:59")));
        assertFalse(timer.isEnabled());
        String code = server.codes.get("09121234567");
        // Picks a code sure to be wrong: if the real code is "11111" it types "22222", otherwise
        // "11111".
        TestApp.type(sign, R.id.edittext_code, code.equals("11111") ? "22222" : "11111");
        sign.findViewById(R.id.verify).performClick();
        assertTrue(TestApp.waitUntil(10000, () -> "کد وارد شده صحیح نیست.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(sign.isFinishing());
        TestApp.type(sign, R.id.edittext_code, code);
        sign.findViewById(R.id.verify).performClick();
        assertTrue(TestApp.waitUntil(10000, sign::isFinishing));
        assertTrue(TestApp.next(sign) instanceof MainActivity);
        assertEquals("true", TestApp.appData().getString("login", ""));
    }

    @Test
    public void startOffersTheUpdateOrSaysTheServiceIsUnderMaintenance() throws Exception {
        // With an update pending, the launcher shows a dialog whose cancel button is hidden, so
        // the update cannot be skipped.
        server.update = true;
        Activity login = TestApp.launch();
        assertTrue(TestApp.waitUntil(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        // Maintenance mode makes the next launch finish and hand over to RepairingActivity.
        server.repairing = true;
        Activity again = TestApp.launch();
        assertTrue(TestApp.waitUntil(10000, again::isFinishing));
        assertTrue(TestApp.next(again) instanceof RepairingActivity);
    }

    @Test
    public void aLoggedInStartOpensHomeOrTheLockThatChecksThePasscode() throws Exception {
        TestApp.signUp("locked_user", "secret123");
        Activity start = TestApp.launch();
        // Once logged in, with no passcode set, a launch goes straight to home.
        assertTrue(TestApp.next(start) instanceof MainActivity);
        // SetPasswordActivity stores the SHA-256 hex of the passcode: this one is of "1234".
        TestApp.appData().edit().putString("peltetec_password", "on")
                .putString("peltetec_password_hash", "03a8b86d25d6a428f0d77f506bb86cd40a0c2ffc0652853bf4ed4cd6b1577faf").commit();
        Activity lock = TestApp.next(TestApp.launch());
        assertTrue(lock instanceof LockActivity);
        // A wrong passcode shows the error text and starts nothing.
        TestApp.type(lock, R.id.edittext1, "1111");
        lock.findViewById(R.id.unlock).performClick();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.error_text).getVisibility());
        assertNull(shadowOf(lock).peekNextStartedActivity());
        TestApp.type(lock, R.id.edittext1, "1234");
        lock.findViewById(R.id.unlock).performClick();
        assertTrue(TestApp.next(lock) instanceof MainActivity);
    }

    @Test
    public void theLockOpensWithAFingerprintWhenThatIsOn() throws Exception {
        TestApp.signUp("finger_user", "secret123");
        TestApp.appData().edit().putString("peltetec_password", "on").putString("peltetec_password_fingerprint", "on").commit();
        FingerprintManager fingerprints = (FingerprintManager) RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        // The sensor is reported present with one enrolled fingerprint, so the lock offers
        // fingerprint unlock.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Activity lock = TestApp.next(TestApp.launch());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.fingerprint).getVisibility());
        // A successful scan finishes the lock at once and opens home.
        sensor.authenticationSucceeds();
        assertTrue(lock.isFinishing());
        assertTrue(TestApp.next(lock) instanceof MainActivity);
    }
}
