/*
 * Robolectric tests for the world-clock screen and for drawing and publishing a story, each run
 * against a StandInServer started before the test and closed after it. Tests drive screens through
 * TestApp (sign up, launch, follow started activities, idle the paused main looper) and TestMedia
 * (pictures the gallery lists). They then check results in views, the app's shared preferences and
 * server files fetched with plain GET requests. Story tests share openStory, which needs a picture
 * already added through TestMedia. Other users' story files are written with form posts to
 * edit.php.
 */
package ir.peltetec;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives bitmaps real pixels, which the getPixel and decodeFile checks below
 * read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeAndStoryJobsTest {
    /**
     * Reassigned in the middle of aStoryIsNotPublishedOverAListThatFailedToLoad, so stop closes
     * whichever server is current at the end.
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // Each test gets its own server, and stop closes it.
        server = StandInServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The edited story is expected as DCIM/<name>.png, so the folder must exist before
        // anything saves into it.
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Moves the paused main looper's clock forward and runs the tasks that fall due, without
     * taking real time. It suits posted UI work, but not network replies, which need
     * TestApp.waitUntil's real sleeps.
     */
    private static void run(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether any TextView under the view shows the text (a Snackbar's, for one). */
    private static boolean shows(View v, String text) {
        // A matching view returns before its children are searched. The loop's condition carries
        // the ViewGroup check, so a leaf view ends with false.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void clickText(View v, String text) {
        // Every matching view is clicked, not only the first, and the search still descends into a
        // clicked view's children.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) clickText(((ViewGroup) v).getChildAt(i), text);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first and pre-order: the view itself wins over its children, and null comes back
        // when nothing in the tree matches.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * A 200x200 PNG of one colour. It is never registered with TestMedia, so the gallery grid does
     * not list it; tests hand it over as a file Uri instead.
     */
    private static File picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static byte[] get(String url) throws Exception {
        // openStream throws on an error status, so a missing server file fails the test here.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Another phone's story write: replaces the stand-in's story file (status012 or status_user) through edit.php. */
    private static void postStories(String name, String data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/json/edit.php").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // Only data is URL-encoded, since story JSON holds quotes, braces and commas; name
            // goes out as given, so it must need no encoding.
            out.write(("name=" + name + "&pass=x&data=" + URLEncoder.encode(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        }
        // Checks the write at once, so a rejected write fails here rather than in a later, less
        // obvious assertion.
        assertEquals(200, c.getResponseCode());
    }

    /** From the home screen: add story, tap the newest picture in the gallery grid; home opens the story screen showing it. */
    private static Activity openStory(Activity home) throws Exception {
        home.findViewById(R.id.add_story).performClick();
        Activity gallery = TestApp.next(home);
        // Home stores the gallery's purpose in app_data before starting it; this catches a gallery
        // opened for some other purpose.
        assertEquals("story", TestApp.appData().getString("select_image_from", ""));
        RecyclerView grid = gallery.findViewById(R.id.recyclerview1);
        // Items load asynchronously, so this waits in real time while idling the looper.
        assertTrue(TestApp.waitUntil(5000, () -> grid.getAdapter().getItemCount() > 0));
        // A RecyclerView creates no item views until it is measured and laid out. The 1080x1920
        // size gives position 0 a view holder to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking an item must finish the gallery.
        assertTrue(gallery.isFinishing());
        // Home acts on the pick when it resumes, so this pause and resume replay the return from
        // the gallery; without them no story screen is started.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        Activity story = TestApp.next(home);
        assertTrue(story instanceof AddSpActivity);
        // Gives posted work 100 ms of looper time to show the picture.
        run(100);
        // Column 150 lies right of the 30-column red band drawn by TestMedia.addImage, so the
        // shown bitmap must give that picture's opaque blue, 0xFF3366CC.
        assertEquals(0xFF3366CC, ((BitmapDrawable) ((ImageView) story.findViewById(R.id.imageview1)).getDrawable()).getBitmap().getPixel(150, 100));
        return story;
    }

    @Test
    public void worldTimeShowsTheServersTimeAndTicksIntoTheNextHour() throws Exception {
        // The screen is expected to show this instant three and a half hours ahead: 20:29:58
        // appears as 23:59:58, two seconds before the hour and day turn.
        server.clock = Clock.fixed(Instant.parse("2024-06-15T20:29:58Z"), ZoneOffset.UTC);
        Activity home = TestApp.signUp("time_user", "secret123");
        home.findViewById(R.id.world_time).performClick();
        Activity time = TestApp.next(home);
        assertTrue(time instanceof WorldTimeActivity);
        // Both fields must be filled before the wait ends, so the checks below see the whole
        // server time and not a half-filled screen.
        assertTrue(TestApp.waitUntil(10000, () -> !text(time, R.id.sec0).isEmpty() && text(time, R.id.year0).equals("1403")));
        assertEquals("شنبه 26 خرداد", text(time, R.id.text_date));
        assertEquals("3", text(time, R.id.month0));
        assertEquals("26", text(time, R.id.day0));
        assertEquals("23", text(time, R.id.hour0));
        assertEquals("59", text(time, R.id.min0));
        assertEquals("58", text(time, R.id.sec0));
        // From here the clock ticks in real time. It must first reach 59, then move on to the
        // rolled-over hour, shown in the ticking display's own digit form.
        assertTrue(TestApp.waitUntil(3000, () -> text(time, R.id.sec0).equals("۵۹")));
        assertTrue(TestApp.waitUntil(3000, () -> !text(time, R.id.sec0).equals("۵۹")));
        assertEquals("۰۰", text(time, R.id.sec0));
        assertEquals("۰", text(time, R.id.min0));
        assertEquals("۰", text(time, R.id.hour0));
    }

    @Test
    public void leavingTheClockStopsItEvenBeforeItsTimeArrives() throws Exception {
        Activity home = TestApp.signUp("clock_leaver", "secret123");
        home.findViewById(R.id.world_time).performClick();
        // The Intent is taken directly instead of through TestApp.next, so the test keeps the
        // ActivityController and can pause, stop and destroy the screen.
        Intent open = shadowOf(home).getNextStartedActivity();
        ActivityController<WorldTimeActivity> clock = Robolectric.buildActivity(WorldTimeActivity.class, open).setup().visible();
        String first = text(clock.get(), R.id.sec0);
        // One observed tick shows the clock is running before the screen is left.
        assertTrue(TestApp.waitUntil(10000, () -> !text(clock.get(), R.id.sec0).equals(first)));
        clock.pause().stop().destroy();
        String shown = text(clock.get(), R.id.sec0);
        // The condition never holds, so this only idles the looper and sleeps for 2.5 s. A clock
        // still running would step more than once in that time.
        TestApp.waitUntil(2500, () -> false); // a stopped clock shows no change
        assertEquals(shown, text(clock.get(), R.id.sec0));
        // Left before the server's time came: its late answer finds the closed screen and starts nothing.
        ActivityController<WorldTimeActivity> quick = Robolectric.buildActivity(WorldTimeActivity.class, open).create();
        // Real time passes so that the request is under way when destroy runs.
        Thread.sleep(1000); // the answer is on its way while the user closes the screen
        String before = text(quick.get(), R.id.sec0);
        quick.destroy();
        TestApp.waitUntil(2500, () -> false);
        assertEquals(before, text(quick.get(), R.id.sec0));
    }

    @Test
    public void publishAStoryDrawnInAPickedColourOnAnotherPicture() throws Exception {
        Activity first = TestApp.signUp("story_user", "secret123");
        // Sign-up leaves the session token in app_data; the upload below sends it inside an AES
        // envelope.
        String auth = TestApp.appData().getString("auth", "");
        File avatar = picture("me.png", Color.GRAY);
        AtomicBoolean uploaded = new AtomicBoolean();
        // Sets a profile photo directly through FileUploader, the way the account screen's profile
        // edit would, so that home has a photo URL to fetch.
        FileUploader.uploadFile(first, avatar.getPath(), "https://chatservice.example/v2/user/edit-profile.php",
                AESCrypt.encrypt("", "{\"auth\":\"" + auth + "\"}"), new FileUploader.UploadCallback() {
                    public void onProgress(long sent, long total) {}
                    public void onComplete(String reply) { uploaded.set(true); }
                    public void onError(String error) {}
                    public void onCancel() {}
                });
        assertTrue(TestApp.waitUntil(10000, uploaded::get));
        // A fresh launch goes from login straight on to home for the signed-in user. That new home
        // screen loads the profile, including the photo just uploaded.
        Activity login = TestApp.launch();
        Activity home = TestApp.next(login);
        assertTrue(TestApp.waitUntil(10000, () -> !home.getSharedPreferences("photo_user", 0).getString("photo_user", "").isEmpty()));
        TestMedia.addImage("blue.png");
        Activity story = openStory(home);

        // li1 shows the paint layer, and linear88 opens the colour popup.
        story.findViewById(R.id.li1).performClick();
        assertEquals(View.VISIBLE, story.findViewById(R.id.linear_paint).getVisibility());
        story.findViewById(R.id.linear88).performClick();
        run(100);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View wheel = find(popup, AddSpActivity.ColorWheelView.class);
        // A touch at the wheel's right edge, halfway down, sets the colour. The saved-picture
        // check below expects it to yield Color.RED.
        TestApp.touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() - 1, wheel.getHeight() / 2f);
        // Confirms the colour by the button's text.
        clickText(popup, "انتخاب");
        ((SeekBar) story.findViewById(R.id.seekbar4)).setProgress(30);
        assertEquals("30", text(story, R.id.textview2));
        View canvas = ((ViewGroup) story.findViewById(R.id.linear_paint)).getChildAt(0);
        // Two strokes, at y 100 and y 200, each going from x 40 to x 260 as DOWN, two MOVEs and
        // UP.
        for (int y : new int[] {100, 200}) {
            TestApp.touch(canvas, MotionEvent.ACTION_DOWN, 40, y);
            TestApp.touch(canvas, MotionEvent.ACTION_MOVE, 150, y);
            TestApp.touch(canvas, MotionEvent.ACTION_MOVE, 260, y);
            TestApp.touch(canvas, MotionEvent.ACTION_UP, 260, y);
        }
        story.findViewById(R.id.linear91).performClick();
        story.findViewById(R.id.li3).performClick();
        // Half a second of looper time before the 90-degree rotation is read.
        run(500);
        assertEquals(90f, story.findViewById(R.id.imageview1).getRotation(), 0.01f);

        story.findViewById(R.id.l5).performClick();
        // l5 must ask for a picture with ACTION_GET_CONTENT. The reply supplies the green file's
        // Uri as if a picker had chosen it.
        ShadowActivity.IntentForResult pick = shadowOf(story).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(story).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("green.png", Color.GREEN))));
        story.findViewById(R.id.textview3).performClick();
        // The latest toast is the failure message, so a failed save reports what the app said.
        // Saving ends by storing the file's base name under ed12/q.
        assertTrue(ShadowToast.getTextOfLatestToast(), TestApp.waitUntil(5000, () -> !story.getSharedPreferences("ed12", 0).getString("q", "").isEmpty()));
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/" + story.getSharedPreferences("ed12", 0).getString("q", "") + ".png");
        Bitmap edited = BitmapFactory.decodeFile(saved.getPath());
        // The saved file must keep both the red from the chosen colour and the green of the picked
        // picture.
        assertEquals(Color.RED, edited.getPixel(150, 110));
        assertEquals(Color.GREEN, edited.getPixel(150, 200));

        ((EditText) story.findViewById(R.id.edittext1)).setText("سلام دنیا");
        // Publishing uploads the saved file and writes both story files; the screen finishes when
        // this is done.
        story.findViewById(R.id.linear15).performClick();
        assertTrue(TestApp.waitUntil(15000, story::isFinishing));
        ArrayList<Map<String, Object>> list = new Gson().fromJson(new String(get("https://api.example/json/status012.json"), StandardCharsets.UTF_8),
                new TypeToken<ArrayList<Map<String, Object>>>() {}.getType());
        // The shared list was empty on this fresh server, so exactly one entry means one publish.
        assertEquals(1, list.size());
        Map<String, Object> entry = list.get(0);
        String image = "https://files.example/uploads/file/" + saved.getName();
        assertEquals(image, entry.get("image"));
        assertEquals("سلام دنیا", entry.get("text1"));
        assertEquals("story_user", entry.get("name1"));
        assertEquals(home.getSharedPreferences("photo_user", 0).getString("photo_user", ""), entry.get("photo1"));
        // The server must serve exactly the bytes of the saved file under the upload address.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), get(image));
        // The per-user file maps each user's num to a JSON string, so each value is parsed a
        // second time.
        String num = home.getSharedPreferences("num", 0).getString("num", "");
        Map<String, String> users = new Gson().fromJson(new String(get("https://api.example/json/status_user.json"), StandardCharsets.UTF_8),
                new TypeToken<HashMap<String, String>>() {}.getType());
        Map<String, Object> mine = new Gson().fromJson(users.get(num), new TypeToken<HashMap<String, Object>>() {}.getType());
        assertEquals(image, mine.get("image1"));
        assertEquals("سلام دنیا", mine.get("text1"));
    }

    @Test
    public void publishingSendsThePickedPictureOnceThereIsANameAPhotoAndAtMost70MB() throws Exception {
        Activity home = TestApp.signUp("no_photo", "secret123");
        // Waits until the name is filled in after sign-up; the photo is still empty at this point.
        assertTrue(TestApp.waitUntil(10000, () -> home.getSharedPreferences("name_user", 0).getString("name_user", "").equals("no_photo")));
        String picked = TestMedia.addImage("blue.png");
        Activity story = openStory(home);
        story.findViewById(R.id.linear15).performClick();
        run(100);
        // Without a photo, publishing shows a message in the view tree and sends nothing.
        assertTrue(shows(story.getWindow().getDecorView(), "لطفاً در بخش حساب کاربری یک پروفایل برای خود انتخاب کنید "));
        home.getSharedPreferences("name_user", 0).edit().putString("name_user", "").commit();
        story.findViewById(R.id.linear15).performClick();
        run(100);
        // With the name also empty, the other message appears, so the name is checked before the
        // photo.
        assertTrue(shows(story.getWindow().getDecorView(), "لطفاً در بخش حساب کاربری یک نام کاربری برای خود انتخاب کنید "));
        home.getSharedPreferences("name_user", 0).edit().putString("name_user", "no_photo").commit();
        home.getSharedPreferences("photo_user", 0).edit().putString("photo_user", "https://dl.chatservice.example/u/x.png").commit();
        story.findViewById(R.id.linear15).performClick();
        assertTrue(TestApp.waitUntil(15000, story::isFinishing));
        // With both a name and a photo set, the upload keeps the picked file's own name, blue.png,
        // and its bytes.
        assertArrayEquals(Files.readAllBytes(new File(picked).toPath()), get("https://files.example/uploads/file/blue.png"));
        story = openStory(home);
        File big = new File(Environment.getExternalStorageDirectory(), "DCIM/big.png");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 71L << 20 is 71 MiB, just over the 70 MB limit the test's name gives. Setting the
            // length makes a large file without writing its bytes.
            f.setLength(71L << 20);
        }
        story.findViewById(R.id.l5).performClick();
        shadowOf(story).receiveResult(shadowOf(story).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        story.findViewById(R.id.linear15).performClick();
        assertEquals("The file size exceeds the maximum limit", ShadowToast.getTextOfLatestToast());
        // The oversized publish added nothing: the list still holds only the earlier story.
        assertEquals(1, new Gson().fromJson(new String(get("https://api.example/json/status012.json"), StandardCharsets.UTF_8), List.class).size());
    }

    @Test
    public void publishingKeepsTheStoriesOfOtherUsers() throws Exception {
        Activity home = TestApp.signUp("story_keep", "secret123");
        assertTrue(TestApp.waitUntil(10000, () -> home.getSharedPreferences("name_user", 0).getString("name_user", "").equals("story_keep")));
        // Another user's story is already up, in the shared list and in the per-user file.
        String other = "{\"user1\":\"09120000001\",\"text1\":\"first\"}";
        // Seeds both story files with another user's story before this user publishes.
        postStories("status012", "[" + other + "]");
        postStories("status_user", new Gson().toJson(Map.of("09120000001", other)));
        TestMedia.addImage("blue.png");
        Activity story = openStory(home);
        home.getSharedPreferences("photo_user", 0).edit().putString("photo_user", "https://dl.chatservice.example/u/x.png").commit();
        story.findViewById(R.id.linear15).performClick();
        assertTrue(TestApp.waitUntil(15000, story::isFinishing));
        assertEquals(2, new Gson().fromJson(new String(get("https://api.example/json/status012.json"), StandardCharsets.UTF_8), List.class).size());
        Map<String, String> users = new Gson().fromJson(new String(get("https://api.example/json/status_user.json"), StandardCharsets.UTF_8),
                new TypeToken<HashMap<String, String>>() {}.getType());
        // The other user's entry must come back byte for byte, next to this user's new one.
        assertEquals(other, users.get("09120000001"));
        assertTrue(users.containsKey(home.getSharedPreferences("num", 0).getString("num", "")));
    }

    @Test
    public void aStoryIsNotPublishedOverAListThatFailedToLoad() throws Exception {
        Activity home = TestApp.signUp("story_offline", "secret123");
        assertTrue(TestApp.waitUntil(10000, () -> home.getSharedPreferences("name_user", 0).getString("name_user", "").equals("story_offline")));
        TestMedia.addImage("blue.png");
        // The network is down while the story screen opens, so it cannot fetch the story list...
        server.close();
        Activity story = openStory(home);
        // Never true: this only spends a second of real time so the failed fetch can finish.
        TestApp.waitUntil(1000, () -> false); // nothing to see: the failed fetch leaves the screen as it was
        // ...and back when the user publishes; by then the shared list holds another user's story.
        server = StandInServer.start();
        String others = "[{\"user1\":\"09120000001\",\"text1\":\"first\"}]";
        postStories("status012", others);
        home.getSharedPreferences("photo_user", 0).edit().putString("photo_user", "https://dl.chatservice.example/u/x.png").commit();
        story.findViewById(R.id.linear15).performClick();
        // Ends on either outcome, so a wrongful publish fails at the assertions below rather than
        // by timing out.
        assertTrue(TestApp.waitUntil(15000, () -> story.isFinishing() || "اشکال در شبکه".equals(ShadowToast.getTextOfLatestToast())));
        // The shared list must be byte for byte what was seeded; publishing over a list that never
        // loaded would have dropped the other user's story.
        assertEquals(others, new String(get("https://api.example/json/status012.json"), StandardCharsets.UTF_8));
        assertEquals("اشکال در شبکه", ShadowToast.getTextOfLatestToast());
        assertFalse(story.isFinishing());
    }
}
