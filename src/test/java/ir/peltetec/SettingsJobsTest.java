/*
 * Robolectric tests that drive the Settings screen and each screen it opens, checking views, the
 * app's stored preferences, the clipboard and started intents after taps. The covered areas are
 * profile display, storage usage, username, name and bio editing, log out, notification switches,
 * passcode and fingerprint, the block list, devices, chat appearance, wallpaper and profile style.
 * Each test gets its own StandInServer in start and closes it in stop. Most tests reach their
 * screen through settings(), which signs up a new user and waits for the cached profile before
 * opening Settings. The helpers touch, pick and view then idle the main looper so work the app
 * posts runs before the assertions.
 */
package ir.peltetec;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.SeekBar;
import com.wuyr.rippleanimation.RippleAnimation;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The Config shadow applies to every test here, so each screen that reads the device wallpaper
 * gets the SystemWallpaper drawable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsJobsTest.SystemWallpaper.class)
public class SettingsJobsTest {
    /**
     * One server per test: start replaces it and stop closes it. Tests reach into its backend to
     * change accounts or to lock the backend while an answer must wait.
     */
    private StandInServer server;

    /**
     * Runs before each test, so every network call the app makes during the test has a server to
     * answer it.
     */
    @Before
    public void start() throws Exception {
        server = StandInServer.start();
    }

    /**
     * JUnit runs this after a failed test too, so no server outlives its test and no state carries
     * over to the next one.
     */
    @After
    public void stop() {
        server.close();
    }

    /**
     * The view under the id must be a TextView, or the cast throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup, but inside a dialog's decor view or a list row rather than an activity.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }


    /**
     * The popup last shown by the application, which here is the menu that Settings opens, so its
     * items can be tapped.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }


    /**
     * Reads item 0 of the primary clip, so it expects something to have been copied before it is
     * called.
     */
    private static String clipboard() {
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clip.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** A short finger tap, for the views that act on touches rather than clicks. */
    private static void touch(View v) {
        // Both events share the down time t. The up event comes 50 ms later at (1, 1), inside the
        // view, so the pair is read as a tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // A tap's click is posted rather than run at once, so the looper is idled to let it happen
        // before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Valid only right after the tap that shows a dialog; otherwise it returns an older one.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Signs up, waits for home to cache my profile, and opens Settings from home. */
    private static Activity settings(String user) throws Exception {
        // signUp returns the home screen of the new, logged-in user.
        Activity home = TestApp.signUp(user, "secret123");
        // Home stores the fetched profile under "my_info". Waiting for it means Settings opens
        // with a cached profile instead of requesting one.
        assertTrue(TestApp.waitUntil(10000, () -> !TestApp.appData().getString("my_info", "").isEmpty()));
        home.findViewById(R.id.settings).performClick();
        // next starts the activity that the home screen asked for and returns it.
        return TestApp.next(home);
    }

    /** Taps a view and starts the screen it opens. */
    private static Activity open(Activity from, int id) throws Exception {
        // Taps the row and starts the screen it asked for, which is how each test moves one screen
        // deeper.
        from.findViewById(id).performClick();
        return TestApp.next(from);
    }

    /** Back on Settings after the screen it opened finished. */
    private static void resume(Activity a) {
        ((SettingsActivity) a).onResume();
    }

    @Test
    public void settingsShowsMyProfileCopiesRowsAndShowsStorageUsage() throws Exception {
        Activity settings = settings("settings_user");
        assertTrue(settings instanceof SettingsActivity);
        assertEquals("settings_user", text(settings, R.id.txt_name));
        assertEquals("settings_user", text(settings, R.id.txt_username));
        // A fresh sign-up has no badges, so the verified row stays hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.verified_singer).getVisibility());
        assertNotNull(((android.widget.ImageView) settings.findViewById(R.id.profile)).getDrawable());
        // A long click on the username row copies the name. The next assertion checks that it does
        // not open the edit screen as a plain click would.
        settings.findViewById(R.id.linear88).performLongClick();
        assertEquals("settings_user", clipboard());
        assertNull(shadowOf(settings).peekNextStartedActivity());
        // This row shows the storage dialog; its sizes are read from the dialog's decor view.
        settings.findViewById(R.id.linear62).performClick();
        View storage = dialog().getWindow().getDecorView();
        String size = text(storage, R.id.txt_size);
        // The size is a number and a unit, such as "12.5 KB".
        assertTrue(size.matches("[0-9.]+ (B|KB|MB|GB)"));
        // 3 << 20 is 3,145,728 zero bytes written into the files directory, so the recomputed size
        // must differ from the first one.
        Files.write(new File(settings.getFilesDir(), "big").toPath(), new byte[3 << 20]);
        storage.findViewById(R.id.btn_update).performClick();
        assertNotEquals(size, text(storage, R.id.txt_size));
    }

    @Test
    public void withoutACachedProfileSettingsAsksForIt() throws Exception {
        TestApp.signUp("fresh_user", "secret123");
        assertTrue(TestApp.waitUntil(10000, () -> !TestApp.appData().getString("my_info", "").isEmpty()));
        // Gives the signed-up account the badges "developer singer" on the backend before the
        // profile is fetched again.
        server.backend.accounts.get(TestApp.appData().getString("guid", "")).badges = "developer singer";
        // commit writes at once, so the activity started next sees no cached profile.
        TestApp.appData().edit().remove("my_info").commit();
        // Started directly rather than from home, so only Settings can fill the cache again.
        Activity settings = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        assertTrue(TestApp.waitUntil(10000, () -> !TestApp.appData().getString("my_info", "").isEmpty()));
        assertEquals("fresh_user", text(settings, R.id.txt_name));
        // Because the badges include singer, the verified row shows, with the tick drawn from
        // verified_1.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.verified_singer).getVisibility());
        assertEquals(R.drawable.verified_1, shadowOf(((android.widget.ImageView) settings.findViewById(R.id.verified_tick)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aProfileAnswerThatCannotBeReadIsNotCachedAndTheNextOpeningAsksAgain() throws Exception {
        TestApp.signUp("unread_user", "secret123");
        assertTrue(TestApp.waitUntil(10000, () -> !TestApp.appData().getString("my_info", "").isEmpty()));
        // A request an earlier test left open ends at the app's 25 s read timeout at the latest.
        assertTrue(TestApp.waitUntil(30000, TestApp::settled));
        TestApp.appData().edit().remove("my_info").commit();
        // The same fields the app sends to log in. A second login issues a newer session token,
        // read from "auth" below.
        Map<String, Object> login = new HashMap<>(Map.of("username", "unread_user", "password", "secret123",
                "device", "googlePixel 7", "auth_type", "login"));
        String newer = TestApp.call("https://api.example/v2/auth/register", "YOUR_AES_KEY", null, login).get("auth").toString();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        // The stand-in holds its answer until the phone stores a newer session, so the answer is sealed with the old one.
        synchronized (server.backend) {
            // Inside the lock, Settings starts and its profile request waits. The newer session is
            // stored before the lock is released, so the answer cannot be read with the session
            // the phone now holds.
            TestApp.start(open);
            TestApp.appData().edit().putString("auth", newer).commit();
        }
        // Waits until no request is left open, then idles so the main-thread handling of the
        // answer runs.
        assertTrue(TestApp.waitUntil(30000, TestApp::settled));
        shadowOf(getMainLooper()).idle();
        // The unreadable answer leaves the cache empty rather than storing anything.
        assertEquals("", TestApp.appData().getString("my_info", ""));
        // A new opening, now using the stored newer session, asks again and fills the cache.
        Activity again = TestApp.start(open);
        assertTrue(TestApp.waitUntil(10000, () -> !TestApp.appData().getString("my_info", "").isEmpty()));
        assertEquals("unread_user", text(again, R.id.txt_name));
    }

    @Test
    public void editUsernameHintsLinkAndSave() throws Exception {
        // Creates another account so that "taken_name" is in use when it is submitted below.
        TestApp.account("taken_name");
        Activity settings = settings("edit_user");
        Activity edit = open(settings, R.id.linear88);
        // The "edit" extra picks which field the shared edit screen shows.
        assertEquals("user_name", edit.getIntent().getStringExtra("edit"));
        assertEquals("edit_user", text(edit, R.id.edittext1));
        TextView error = edit.findViewById(R.id.error);
        // Four letters show the live minimum-length hint, five clear it, and 34 show the 32-letter
        // maximum hint.
        TestApp.type(edit, R.id.edittext1, "abcd");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("نام کاربری باید حداقل دارای 5 کاراکتر باشد.", error.getText().toString());
        TestApp.type(edit, R.id.edittext1, "abcde");
        assertEquals(View.GONE, error.getVisibility());
        TestApp.type(edit, R.id.edittext1, "a234567890123456789012345678901234");
        assertEquals("نام کاربری نباید بيش از 32 کاراکتر باشد.", error.getText().toString());
        // With the field empty, the copy-link button is disabled.
        TestApp.type(edit, R.id.edittext1, "");
        assertFalse(edit.findViewById(R.id.copy_user).isEnabled());
        // Each pair is an input and the refusal it must show: a taken name, a leading or trailing
        // underscore, a space, a hyphen, and too few letters.
        String[][] refusals = {{"taken_name", "این نام کاربری قبلا انتخاب شده است."}, {"_lead", "نام کاربری نمیتواند با _ شروع شود."},
                {"trail_", "نام کاربری نمیتواند با _ به پایان برسد."}, {"my new", "نام کاربری نباید حاوی فاصله باشد."},
                {"bad-name", "استفاده از کاراکتر های غیرمجاز"}, {"abcd", "تعداد مجاز کاراکتر های نام کاربری بین 5 تا 32 میباشد."}};
        for (String[] refusal : refusals) {
            TestApp.type(edit, R.id.edittext1, refusal[0]);
            edit.findViewById(R.id.menu).performClick();
            // The input is passed as the failure message so a failing case names itself; the
            // refusal may come back from the server, hence the wait.
            assertTrue(refusal[0], TestApp.waitUntil(10000, () -> error.getText().toString().equals(refusal[1])));
        }
        // No refusal closes the screen.
        assertFalse(edit.isFinishing());
        TestApp.type(edit, R.id.edittext1, "new_name");
        // copy_user reacts to touches, not clicks. The link uses the typed name even though it has
        // not been saved yet.
        touch(edit.findViewById(R.id.copy_user));
        assertEquals("https://chatapp.example/u/new_name", clipboard());
        touch(edit.findViewById(R.id.linear87));
        // The share row starts a chooser, and the link is in the intent carried as its
        // EXTRA_INTENT.
        Intent share = shadowOf(edit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://chatapp.example/u/new_name", share.getStringExtra(Intent.EXTRA_TEXT));
        // A valid name saves and closes the screen, and Settings shows it once resumed.
        edit.findViewById(R.id.menu).performClick();
        assertTrue(TestApp.waitUntil(10000, edit::isFinishing));
        resume(settings);
        assertEquals("new_name", text(settings, R.id.txt_username));
    }

    @Test
    public void editNameFromTheMenuAndATooLongName() throws Exception {
        Activity settings = settings("name_user");
        // The name editor is reached from the menu popup, not from a row.
        settings.findViewById(R.id.menu).performClick();
        popup().getContentView().findViewById(R.id.edit_name).performClick();
        Activity edit = TestApp.next(settings);
        assertEquals("name", edit.getIntent().getStringExtra("edit"));
        // Saving with an empty first name starts an animation on the name block instead of saving.
        TestApp.type(edit, R.id.edittext5, "");
        edit.findViewById(R.id.menu).performClick();
        assertNotNull(edit.findViewById(R.id.edit_name).getAnimation());
        // The first part has 21 letters and the second 17. Each fits alone, but together they have
        // 38, so saving shows the over-32 error toast and the screen stays open.
        TestApp.type(edit, R.id.edittext5, "Abcdefghijklmnopqrstu");
        TestApp.type(edit, R.id.edittext4, "Vwxyzabcdefghijkl");
        edit.findViewById(R.id.menu).performClick();
        assertTrue(TestApp.waitUntil(10000, () -> TestApp.toast().equals("خطا : نام وارد شده بیشتر از 32 کاراکتر است.")));
        assertFalse(edit.isFinishing());
        TestApp.type(edit, R.id.edittext5, "Ali");
        TestApp.type(edit, R.id.edittext4, "Rezaei");
        edit.findViewById(R.id.menu).performClick();
        assertTrue(TestApp.waitUntil(10000, edit::isFinishing));
        resume(settings);
        // The saved name shows as the two parts joined by a space.
        assertEquals("Ali Rezaei", text(settings, R.id.txt_name));
        // Opened again, each part of the saved name is back in its own field.
        settings.findViewById(R.id.menu).performClick();
        popup().getContentView().findViewById(R.id.edit_name).performClick();
        Activity again = TestApp.next(settings);
        assertEquals("Ali", text(again, R.id.edittext5));
        assertEquals("Rezaei", text(again, R.id.edittext4));
    }

    @Test
    public void editBioCountsAndATooLongBio() throws Exception {
        Activity settings = settings("bio_user");
        Activity edit = open(settings, R.id.linear89);
        assertEquals("bio", edit.getIntent().getStringExtra("edit"));
        TestApp.type(edit, R.id.edittext2, "hello");
        // The counter shows typed length over 150.
        assertEquals("5/150", text(edit, R.id.textview68));
        String full = "b".repeat(150);
        TestApp.type(edit, R.id.edittext2, full);
        assertEquals("150/150", text(edit, R.id.textview68));
        // With 151 characters the counter stays at "150/150" while the field keeps all 151, so
        // saving fails with the too-long bio toast.
        TestApp.type(edit, R.id.edittext2, full + "!");
        assertEquals("150/150", text(edit, R.id.textview68));
        edit.findViewById(R.id.menu).performClick();
        assertTrue(TestApp.waitUntil(10000, () -> TestApp.toast().equals("خطا : بیوگرافی وارد شده بیشتر از ۱۵۰ کاراکتر است.")));
        TestApp.type(edit, R.id.edittext2, "I write code");
        edit.findViewById(R.id.menu).performClick();
        assertTrue(TestApp.waitUntil(10000, edit::isFinishing));
        resume(settings);
        assertEquals("I write code", text(settings, R.id.txt_bio));
    }

    @Test
    public void logOutAsksThenEndsTheSession() throws Exception {
        Activity settings = settings("leaving_user");
        settings.findViewById(R.id.menu).performClick();
        popup().getContentView().findViewById(R.id.exit_account).performClick();
        AlertDialog confirm = dialog();
        // "no" only closes the dialog; "login" stays "true", so the session is kept.
        confirm.findViewById(R.id.no).performClick();
        assertFalse(confirm.isShowing());
        assertEquals("true", TestApp.appData().getString("login", ""));
        settings.findViewById(R.id.menu).performClick();
        popup().getContentView().findViewById(R.id.exit_account).performClick();
        // "yes" logs out: Settings finishes, SendActivity starts, and "auth", "guid" and "login"
        // are removed.
        dialog().findViewById(R.id.yes).performClick();
        assertTrue(TestApp.waitUntil(10000, settings::isFinishing));
        assertTrue(TestApp.next(settings) instanceof SendActivity);
        assertFalse(TestApp.appData().contains("auth"));
        assertFalse(TestApp.appData().contains("guid"));
        assertFalse(TestApp.appData().contains("login"));
    }

    @Test
    public void notificationSwitchesAreStoredAndOnlyTheRowsFlipThem() throws Exception {
        Activity notif = open(settings("notif_user"), R.id.linear60);
        CompoundButton chats = notif.findViewById(R.id.switch1), groups = notif.findViewById(R.id.switch2),
                channels = notif.findViewById(R.id.switch3), unread = notif.findViewById(R.id.switch5);
        // Each switch starts on when nothing is stored yet.
        assertTrue(chats.isChecked() && groups.isChecked() && channels.isChecked() && unread.isChecked());
        // Touching a switch itself leaves it on; only its row flips it.
        touch(groups);
        touch(channels);
        assertTrue(groups.isChecked() && channels.isChecked());
        // Rows linear3, linear5, linear10 and linear20 flip switch1, switch2, switch3 and switch5
        // in that order.
        for (int id : new int[] {R.id.linear3, R.id.linear5, R.id.linear10, R.id.linear20}) notif.findViewById(id).performClick();
        assertFalse(chats.isChecked() || groups.isChecked() || channels.isChecked() || unread.isChecked());
        for (String key : new String[] {"my_chat_notification", "my_group_notification", "my_channel_notification", "peltetec_unread_show"}) {
            // Each choice is stored as the string "false", not as a boolean.
            assertEquals("false", TestApp.appData().getString(key, ""));
        }
        // An imported theme with a divider colour that Color.parseColor cannot read gets the light grey fallback.
        TestApp.appData().edit().putString("custom_theme", "{\"light_divider_color\":\"0xFFE0E0E0\"}").putString("peltetec_theme_number", "6").commit();
        // Theme number 6 makes the screen read colours from "custom_theme".
        Activity again = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), NotifAndSoundsActivity.class));
        // The grey fallback is used on the divider, and switch2 reads back the stored "false".
        assertEquals(0xFFF5F5F5, ((ColorDrawable) again.findViewById(R.id.none2).getBackground()).getColor());
        assertFalse(((CompoundButton) again.findViewById(R.id.switch2)).isChecked());
        // The row flips the stored value back to "true".
        again.findViewById(R.id.linear5).performClick();
        assertEquals("true", TestApp.appData().getString("my_group_notification", ""));
    }

    @Test
    public void passcodeOnWithARepeatThenFingerprintThenOff() throws Exception {
        // Hardware present and one enrolled finger, so the screen can offer the fingerprint row.
        FingerprintManager fingerprints = (FingerprintManager) RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Activity privacy = open(settings("pass_user"), R.id.linear61);
        assertTrue(privacy instanceof PrivacyActivity);
        Activity pass = open(privacy, R.id.password);
        assertTrue(pass instanceof SetPasswordActivity);
        // Opened from Privacy, the screen hides back_privite.
        assertEquals(View.GONE, pass.findViewById(R.id.back_privite).getVisibility());
        // The passcode row opens a dialog that first asks for the code, then for its repeat.
        pass.findViewById(R.id.linear5).performClick();
        AlertDialog ask = dialog();
        EditText field = ask.findViewById(R.id.edittext1);
        TextView error = ask.findViewById(R.id.error_text);
        // Two digits are refused with the at-least-4-digits error, and the dialog stays on its
        // first step.
        field.setText("12");
        ask.findViewById(R.id.ok).performClick();
        assertEquals("گذرواژه نباید کمتر از 4 رقم باشد.", error.getText().toString());
        // A valid first code moves the dialog to the repeat step, whose title is in textview1.
        field.setText("1234");
        ask.findViewById(R.id.ok).performClick();
        assertEquals("تکرار گذرواژه", text(ask.getWindow().getDecorView(), R.id.textview1));
        // A repeat that differs shows the mismatch error and stores nothing.
        field.setText("1243");
        ask.findViewById(R.id.ok).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("گذرواژه و تکرار آن یکسان نیستند.", error.getText().toString());
        assertFalse(TestApp.appData().contains("peltetec_password"));
        field.setText("1234");
        ask.findViewById(R.id.ok).performClick();
        assertFalse(ask.isShowing());
        // A matching repeat closes the dialog and stores "on" with a 64-hex-digit digest. The
        // expected value is fixed, so the same digits always give the same digest.
        assertEquals("on", TestApp.appData().getString("peltetec_password", ""));
        assertEquals("03a8b86d25d6a428f0d77f506bb86cd40a0c2ffc0652853bf4ed4cd6b1577faf", TestApp.appData().getString("peltetec_password_hash", ""));
        // With the passcode on, the fingerprint row shows, and tapping it stores "on".
        assertEquals(View.VISIBLE, pass.findViewById(R.id.linear3).getVisibility());
        pass.findViewById(R.id.linear3).performClick();
        assertEquals("on", TestApp.appData().getString("peltetec_password_fingerprint", ""));
        // While the passcode is on, a new start of the app goes to LockActivity.
        Activity lock = TestApp.next(TestApp.launch());
        assertTrue(lock instanceof LockActivity);
        // Tapping the passcode row again turns it off at once, with no dialog, and a new start
        // then reaches MainActivity.
        pass.findViewById(R.id.linear5).performClick();
        assertEquals("off", TestApp.appData().getString("peltetec_password", ""));
        assertFalse(((CompoundButton) pass.findViewById(R.id.switch4)).isChecked());
        assertTrue(TestApp.next(TestApp.launch()) instanceof MainActivity);
    }

    @Test
    public void blockListEmptyThenOneUserWhoseRowOpensTheChat() throws Exception {
        Activity privacy = open(settings("blocker_user"), R.id.linear61);
        Activity empty = open(privacy, R.id.block_list);
        assertTrue(empty instanceof BlockListActivity);
        // An empty list hides the RecyclerView and shows not_found once the answer arrives.
        assertTrue(TestApp.waitUntil(10000, () -> empty.findViewById(R.id.not_found).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, empty.findViewById(R.id.recyclerview1).getVisibility());
        Map<String, Object> other = TestApp.account("blocked_one");
        Map<String, Object> inner = new HashMap<>();
        inner.put("block_guid", other.get("guid"));
        // Blocks the other account directly on the server with this user's session, so the list
        // must come from the server.
        TestApp.call("https://backend.example/v2/chat/block.php", TestApp.appData().getString("auth", ""), null, inner);
        Activity list = open(privacy, R.id.block_list);
        assertTrue(TestApp.waitUntil(10000, () -> list.findViewById(R.id.blocked_count).getVisibility() == View.VISIBLE));
        // The count is written with Persian digits.
        assertEquals("۱ کاربر مسدود", text(list, R.id.blocked_count));
        RecyclerView rows = list.findViewById(R.id.recyclerview1);
        // RecyclerView creates its rows only during layout, so the view is measured 1080 wide and
        // up to 1920 high, then laid out before row 0 is read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        View row = rows.getChildAt(0);
        assertEquals("blocked_one", text(row, R.id.name));
        // Tapping the row opens ChatActivity and stores the blocked user's guid and
        // "chat_blocking" = "true" for it.
        row.findViewById(R.id.linear1).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(other.get("guid"), TestApp.appData().getString("chat_guid", ""));
        assertEquals("true", TestApp.appData().getString("chat_blocking", ""));
    }

    @Test
    public void devicesListsEveryLogin() throws Exception {
        Activity settings = settings("device_user");
        Map<String, Object> inner = new HashMap<>();
        inner.put("username", "device_user");
        inner.put("password", "secret123");
        inner.put("device", "googlePixel 7");
        inner.put("auth_type", "login");
        // Logs in a second time from another device name, so the account has two sessions.
        TestApp.call("https://api.example/v2/auth/register", "YOUR_AES_KEY", null, inner);
        Activity devices = open(settings, R.id.linear64);
        assertTrue(devices instanceof DevicesActivity);
        ListView list = devices.findViewById(R.id.listview1);
        assertTrue(TestApp.waitUntil(10000, () -> list.getAdapter() != null));
        // Two rows: the sign-up and the login. Row 1 is built through the adapter to read the
        // login's device and time.
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("googlePixel 7", text(second, R.id.device));
        // The time reads like "2024/01/31 09:05", year first with zero-padded fields.
        assertTrue(text(second, R.id.time).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        assertEquals(View.GONE, devices.findViewById(R.id.empty_text).getVisibility());
    }
    /** Chat settings from Settings, with the storage permission the screen asks for granted. */
    private static Activity chatSettings(String user) throws Exception {
        // The screen asks for storage access with request code 1000 as it opens. The grant is
        // delivered by hand, since Robolectric shows no permission prompt.
        Activity chat = open(settings(user), R.id.linear63);
        assertTrue(chat instanceof ChatSettingActivity);
        assertEquals(1000, shadowOf(chat).getLastRequestedPermission().requestCode);
        ((ChatSettingActivity) chat).onRequestPermissionsResult(1000,
                new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        return chat;
    }

    /** The system picker the screen opened returns this file. */
    private static void pick(Activity a, File file) {
        // Takes the intent that the screen started for a result and answers it with RESULT_OK and
        // the file's Uri, as the system picker would.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the file with the app as a file manager would: the package manager picks the screen. */
    private static Activity view(File file) throws Exception {
        // resolveActivity lets the manifest's intent filters choose the screen for a VIEW of this
        // type; the intent is then made explicit to start it.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream");
        android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
        Activity a = TestApp.start(view.setClassName(info.packageName, info.name));
        ((ChatSettingActivity) a).onRequestPermissionsResult(1000, new String[0], new int[0]);
        // The 100 ms idle lets work the screen posts while opening the file run before the test
        // checks it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return a;
    }

    private static File file(String name, String content) throws Exception {
        // Files go in the cache directory, and a second write with the same name replaces the
        // content.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void chatTextSizeCornersAndDayNightAreStoredAndPreviewed() throws Exception {
        Activity chat = chatSettings("size_user");
        TextView sample = chat.findViewById(R.id.message1);
        ((SeekBar) chat.findViewById(R.id.seekbar1)).setProgress(20);
        // Progress 20 is stored as "20", and the preview message is sized 20 sp in pixels at this
        // display's density.
        assertEquals("20", TestApp.appData().getString("chat_text_size", ""));
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, chat.getResources().getDisplayMetrics()), sample.getTextSize(), 0.01);
        ((SeekBar) chat.findViewById(R.id.seekbar1)).setProgress(5);
        // Progress 5 is stored as "12", not "5".
        assertEquals("12", TestApp.appData().getString("chat_text_size", ""));
        ((SeekBar) chat.findViewById(R.id.seekbar2)).setProgress(18);
        assertEquals("18", TestApp.appData().getString("chat_corners", ""));
        // The density is cut to an int before use, so the expected top-left corner radius is 18
        // times that whole number.
        int density = (int) chat.getResources().getDisplayMetrics().density;
        assertEquals(18f * density, ((GradientDrawable) chat.findViewById(R.id.messagebox1).getBackground()).getCornerRadii()[0], 0.01);
        ViewGroup decor = (ViewGroup) chat.getWindow().getDecorView();
        // Switching to night stores "true" and relabels the button to offer day.
        chat.findViewById(R.id.change_theme).performClick();
        assertEquals("true", TestApp.appData().getString("dark_mode", ""));
        assertEquals("تغییر به حالت روز", text(chat, R.id.change_theme_text));
        // The switch adds a RippleAnimation as the decor view's last child, and it is gone once a
        // second of looper time has passed.
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof RippleAnimation);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof RippleAnimation);
        chat.findViewById(R.id.change_theme).performClick();
        assertEquals("false", TestApp.appData().getString("dark_mode", ""));
        // After a new start of the app, the seek bars read back the stored 12 and 18.
        TestApp.launch(); // a new start of the app keeps them
        Activity again = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), ChatSettingActivity.class));
        ((ChatSettingActivity) again).onRequestPermissionsResult(1000, new String[0], new int[0]);
        assertEquals(12, ((SeekBar) again.findViewById(R.id.seekbar1)).getProgress());
        assertEquals(18, ((SeekBar) again.findViewById(R.id.seekbar2)).getProgress());
    }

    @Test
    public void chatThemeBundledAndImportedFromAnRthemeFile() throws Exception {
        Activity chat = chatSettings("theme_user");
        TextView reply = chat.findViewById(R.id.replayname);
        // The third bundled theme stores "2", marks its tick, and sets the reply name colour.
        // linear27 stays hidden while no theme has been imported.
        chat.findViewById(R.id.theme3).performClick();
        assertEquals("2", TestApp.appData().getString("peltetec_theme_number", ""));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.selected3).getVisibility());
        assertEquals(0xFFD6335A, reply.getCurrentTextColor());
        assertEquals(View.GONE, chat.findViewById(R.id.linear27).getVisibility());
        chat.findViewById(R.id.load_theme).performClick();
        // A file without the .rtheme ending is refused before its content is read.
        pick(chat, file("plain.txt", "{}"));
        assertEquals("فرمت فایل معتبر نیست (.rtheme).", TestApp.toast());
        chat.findViewById(R.id.load_theme).performClick();
        // The right ending but a signature other than "rchatheme_v1" is refused.
        pick(chat, file("fake.rtheme", "{\"signature\":\"other\",\"theme_name\":\"x\",\"colors\":{}}"));
        assertEquals("فایل تم معتبر نیست (signature).", TestApp.toast());
        chat.findViewById(R.id.load_theme).performClick();
        // A valid file is applied as theme "6", linear27 appears, and the reply colour comes from
        // light_chat_reply_line with full alpha added.
        pick(chat, file("mine.rtheme", "{\"signature\":\"rchatheme_v1\",\"theme_name\":\"mine\",\"colors\":{\"light_chat_reply_line\":\"#123456\"}}"));
        assertEquals("تم با موفقیت اعمال شد.", TestApp.toast());
        assertEquals("6", TestApp.appData().getString("peltetec_theme_number", ""));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.linear27).getVisibility());
        assertEquals(0xFF123456, reply.getCurrentTextColor());
        // After a bundled theme is picked, linear27 switches back to the imported theme "6".
        chat.findViewById(R.id.theme1).performClick();
        chat.findViewById(R.id.linear27).performClick();
        assertEquals("6", TestApp.appData().getString("peltetec_theme_number", ""));
        // Opening a theme file from outside the app applies it on the screen that the package
        // manager picks.
        Activity opened = view(file("shared.rtheme", "{\"signature\":\"rchatheme_v1\",\"theme_name\":\"s\",\"colors\":{\"light_chat_reply_line\":\"#654321\"}}"));
        assertEquals(0xFF654321, ((TextView) opened.findViewById(R.id.replayname)).getCurrentTextColor());
        // The same signature check refuses a bad file that arrives this way.
        view(file("bad.rtheme", "{}"));
        assertEquals("فایل تم معتبر نیست (signature).", TestApp.toast());
    }

    /**
     * The device's wallpaper. Robolectric's own shadow of WallpaperManager names a class that SDK 35
     * lacks, so the class cannot even load without this one.
     */
    @Implements(android.app.WallpaperManager.class)
    public static class SystemWallpaper {
        /**
         * Returns a blank 20 by 20 bitmap, so the screen has an image to copy when the system
         * wallpaper is chosen.
         */
        @Implementation
        protected android.graphics.drawable.Drawable getDrawable() {
            return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        }
    }

    @Test
    public void chatWallpaperPickedSystemAndRemoved() throws Exception {
        Activity chat = chatSettings("wall_user");
        View preview = chat.findViewById(R.id.linear5);
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wall.png");
        // A real 40 by 30 PNG, so the preview can decode it.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.change_wallpaper).performClick();
        // button1 opens the picker. The chosen picture is copied under wallpapers/ as bg_current,
        // keeping its .png ending, and the preview shows it as a bitmap.
        dialog().findViewById(R.id.button1).performClick();
        pick(chat, image);
        String stored = TestApp.appData().getString("bg_path", "");
        assertTrue(stored.endsWith("wallpapers/bg_current.png"));
        assertTrue(new File(stored).length() > 0);
        assertTrue(preview.getBackground() instanceof BitmapDrawable);
        chat.findViewById(R.id.change_wallpaper).performClick();
        // button2 uses the system wallpaper and stores it as bg_current.jpg.
        dialog().findViewById(R.id.button2).performClick();
        assertTrue(TestApp.appData().getString("bg_path", "").endsWith("wallpapers/bg_current.jpg"));
        chat.findViewById(R.id.change_wallpaper).performClick();
        // button3 asks for confirmation, and "yes" removes the wallpaper.
        dialog().findViewById(R.id.button3).performClick();
        dialog().findViewById(R.id.yes).performClick();
        shadowOf(getMainLooper()).idle();
        // The default "x" tells a missing key from a stored empty string. Removal stores "" and
        // puts the plain gradient back on the preview.
        assertEquals("", TestApp.appData().getString("bg_path", "x"));
        assertTrue(preview.getBackground() instanceof GradientDrawable);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a file that is no picture decodes to nothing
    public void aWallpaperFileThatIsNoPictureLeavesChatSettingsWorking() throws Exception {
        Activity chat = chatSettings("broken_wall_user");
        chat.findViewById(R.id.change_wallpaper).performClick();
        dialog().findViewById(R.id.button1).performClick();
        // Text saved under a .jpg name. The path is still stored, but the preview gets no bitmap.
        pick(chat, file("notes.jpg", "only some text"));
        assertTrue(TestApp.appData().getString("bg_path", "").endsWith("wallpapers/bg_current.jpg"));
        assertFalse(chat.findViewById(R.id.linear5).getBackground() instanceof BitmapDrawable);
        // Reopening with that stored path must neither finish the screen nor stop the theme
        // buttons from working.
        Activity again = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), ChatSettingActivity.class));
        ((ChatSettingActivity) again).onRequestPermissionsResult(1000, new String[0], new int[0]);
        shadowOf(getMainLooper()).idle();
        assertFalse(again.isFinishing());
        again.findViewById(R.id.theme3).performClick();
        assertEquals("2", TestApp.appData().getString("peltetec_theme_number", ""));
    }

    @Test
    public void profileColourAndShapeAreSavedAndStay() throws Exception {
        // The style screen is opened from chat settings.
        Activity style = open(chatSettings("style_user"), R.id.change_p_style);
        assertTrue(style instanceof ChangeStyleActivity);
        // Colour 5 and the polygon shape show their ticks before saving. Saving stores "5" and
        // "polygon" and shows the saved toast.
        style.findViewById(R.id.theme5).performClick();
        style.findViewById(R.id.polygon_shape).performClick();
        assertEquals(View.VISIBLE, style.findViewById(R.id.selected5).getVisibility());
        assertEquals(View.VISIBLE, style.findViewById(R.id.selected_shape2).getVisibility());
        style.findViewById(R.id.save_button_m).performClick();
        assertTrue(TestApp.waitUntil(10000, () -> TestApp.toast().equals("تغییرات با موفقیت ذخیره شد.")));
        assertEquals("5", TestApp.appData().getString("color", ""));
        assertEquals("polygon", TestApp.appData().getString("profile_shape", ""));
        // A new opening reads the stored choices back, marking colour 5 and the polygon, not
        // colour 1.
        Activity again = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), ChangeStyleActivity.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.selected5).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.selected_shape2).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.selected1).getVisibility());
    }
}
