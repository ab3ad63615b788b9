/*
 * These Robolectric tests drive the app's chat screens from sign-up to the conversation against a
 * server started before each test, and a second account created in setup plays the other party.
 * The call helper turns alternating key/value arguments into a request map, and send asserts that
 * the reply succeeded. The messages helper reads a conversation back from the server, decrypting
 * it with the reader's auth. Most tests seed a message from the other side before opening the
 * screen, so home has a row to tap. The row and frame helpers lay out and draw the screen before
 * checking what the user would see.
 */
package ir.peltetec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Private chats, groups and channels between the user on screen and a second account. */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {
    /**
     * Started in start and closed in stop, so each test gets a fresh server; one test edits an
     * account record in its backend directly.
     */
    private StandInServer server;
    /**
     * The second account's credentials, made anew for every test; its auth sends the seeded
     * messages and reads conversations from the other side.
     */
    private String otherAuth, otherGuid;

    @Before
    public void start() throws Exception {
        // The server is started before the second account is requested.
        server = StandInServer.start();
        Map<String, Object> other = TestApp.account("other_user");
        otherAuth = other.get("auth").toString();
        otherGuid = other.get("guid").toString();
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * kv must alternate String keys and values: an odd count throws ArrayIndexOutOfBoundsException
     * at kv[i + 1], and a non-String key throws ClassCastException. For example ("guid", g,
     * "type", "text") becomes {guid=g, type=text}, and path is appended to the fixed host.
     */
    private Map<String, Object> call(String path, String auth, String method, Object... kv) throws Exception {
        Map<String, Object> inner = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) inner.put((String) kv[i], kv[i + 1]);
        return TestApp.call("https://chatapp.example" + path, auth, method, inner);
    }

    private void send(String auth, String guid, String type, String text, String file) throws Exception {
        // A refused send fails the test right here rather than at a later, less clear assertion.
        assertEquals("success", call("/v2/chat/send-message", auth, "SendMessage", "guid", guid, "type", type, "text", text, "file", file).get("message"));
    }

    private List<Map<String, Object>> messages(String auth, String guid) throws Exception {
        // The data field comes back encrypted with the requester's own auth, so it is decrypted
        // with that same auth before Gson parses it into a list of maps. Index 0 is the oldest
        // message: the tests read the reply to a single seeded message at index 1.
        String data = call("/v2/chat/get-messages", auth, "GetMessages", "guid", guid).get("data").toString();
        return new Gson().fromJson(AESCrypt.decrypt(auth, data), new TypeToken<ArrayList<Map<String, Object>>>() {}.getType());
    }

    private static String me() {
        // The guid that sign-up stored in app data; an empty string when nobody is signed in.
        return TestApp.appData().getString("guid", "");
    }

    private static String myAuth() {
        // The signed-in user's token from app data, with an empty-string default.
        return TestApp.appData().getString("auth", "");
    }

    /** Reopens the app (the launcher sends a logged-in user home) and taps the conversation named. */
    private static Activity open(String name) throws Exception {
        // launch starts the launcher, and next returns the screen it went on to, which is home for
        // a signed-in user.
        Activity home = TestApp.next(TestApp.launch());
        RecyclerView list = home.findViewById(R.id.recyclerview1);
        // The list fills in asynchronously, so the test polls for up to ten seconds until the row
        // shows before clicking it.
        assertTrue(TestApp.waitUntil(10000, () -> row(list, R.id.name, name) != null));
        row(list, R.id.name, name).performClick();
        return TestApp.next(home);
    }

    /** The laid-out row whose view `id` shows `text`, as the user sees it; null if none. */
    private static View row(RecyclerView list, int id, String text) {
        // Children are read only after a fresh layout and draw. Without this, a list whose adapter
        // changed since the last pass may still hold old rows or none at all.
        frame(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView view = child.findViewById(id);
            // Only visible labels match, so rows whose text view is hidden are never picked.
            if (view != null && view.getVisibility() == View.VISIBLE && view.getText().toString().equals(text)) {
                return child;
            }
        }
        return null;
    }

    /** One frame of the screen: laid out and drawn at the window's size, as Android would after a change. */
    private static void frame(View root) {
        // Measures at exactly the current window size. The root must already have a non-zero size,
        // because Bitmap.createBitmap rejects a zero width or height.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // Drawing into a throwaway bitmap makes draw-time callbacks run as well as layout.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static boolean shows(Activity chat, String text) throws InterruptedException {
        // The list is looked up again on every poll, and the check gives up after ten seconds.
        return TestApp.waitUntil(10000, () -> row(chat.findViewById(R.id.recyclerview1), R.id.text, text) != null);
    }

    private static void refresh() {
        // Runs every main-looper task due within the next three seconds of simulated time, so
        // delayed or periodic work posted by the screen gets to act.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void twoUsersExchangeTextInAPrivateChat() throws Exception {
        TestApp.signUp("chat_user", "secret123");
        // Seeded before the chat opens, so home has a row named after the sender.
        send(otherAuth, me(), "text", "سلام، خوبی؟", "");
        Activity chat = open("other_user");
        assertTrue(chat instanceof ChatActivity);
        assertTrue(shows(chat, "سلام، خوبی؟"));
        assertEquals(otherGuid, TestApp.appData().getString("current_guid", ""));
        ((EditText) chat.findViewById(R.id.edittext1)).setText("ممنون");
        // textview4 is the send control on this screen.
        chat.findViewById(R.id.textview4).performClick();
        assertTrue(shows(chat, "ممنون"));
        // Read from the other user's side: index 0 is the seeded greeting, so the reply sent from
        // this screen sits at index 1.
        assertEquals("ممنون", messages(otherAuth, me()).get(1).get("text"));
        // A reply that comes while the chat is open shows at the next refresh.
        send(otherAuth, me(), "text", "عالی", "");
        // The reply was stored on the server after the chat opened. It shows only once the
        // screen's scheduled refresh has run.
        refresh();
        assertTrue(shows(chat, "عالی"));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        assertEquals("", TestApp.appData().getString("current_guid", ""));
    }

    @Test
    public void aPictureWithACaptionGoesThroughTheGalleryAndTheUpload() throws Exception {
        TestApp.signUp("chat_user", "secret123");
        send(otherAuth, me(), "text", "عکس بفرست", "");
        Activity chat = open("other_user");
        // textview5 starts the attachment flow. Robolectric records the started Intent without
        // launching the gallery.
        chat.findViewById(R.id.textview5).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The screen records where the gallery was opened from, so the picker knows whom to return
        // to.
        assertEquals("chat", TestApp.appData().getString("select_image_from", ""));
        // What the crop screen leaves behind when it finishes.
        File picture = picture();
        // commit writes synchronously, so the keys are in place before the resume below reads
        // them.
        TestApp.appData().edit().putString("chat_file_choosed", "true").putString("upload_path", picture.getPath())
                .putString("image_description", "غروب").commit();
        // A pause followed by a resume makes the screen read the keys, then upload and send.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
        assertTrue(shows(chat, "غروب"));
        Map<String, Object> sent = messages(otherAuth, me()).get(1);
        assertEquals("image", sent.get("type"));
        assertEquals("غروب", sent.get("text"));
        // Downloads the stored file from the public file address and compares byte counts with the
        // local picture.
        try (InputStream in = new URL(ChatActivity.FILE_URL + sent.get("file")).openStream()) {
            assertEquals(picture.length(), in.readAllBytes().length);
        }
        // The flag is reset after sending, so a later resume does not send the same picture again.
        assertEquals("false", TestApp.appData().getString("chat_file_choosed", ""));
    }

    /** A picture written as the crop screen would leave it. */
    private static File picture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    @Test
    public void imageAndVideoMessagesOpenTheirViewersAndALongPressSavesThePicture() throws Exception {
        TestApp.signUp("chat_user", "secret123");
        // A one-element array so the upload callback, running on another thread, can hand the file
        // name back to the test.
        String[] file = new String[1];
        // The upload parameters are encrypted the way the app sends them and name the other user's
        // auth, so the upload belongs to that account.
        String upload = AESCrypt.encrypt("", "{\"auth\":\"" + otherAuth + "\"}");
        FileUploader.uploadFile(RuntimeEnvironment.getApplication(), picture().getPath(), "https://chatapp.example/v2/general/upload-file.php", upload, new FileUploader.UploadCallback() {
            public void onProgress(long sent, long total) {}
            public void onComplete(String body) { file[0] = new Gson().fromJson(body, Map.class).get("file").toString(); }
            public void onError(String error) {}
            public void onCancel() {}
        });
        // Blocks until onComplete has filled in the file name; onError and onCancel are left
        // empty, so a failed upload only shows up as this timeout.
        assertTrue(TestApp.waitUntil(10000, () -> file[0] != null));
        send(otherAuth, me(), "image", "یک عکس", file[0]);
        // The video is never uploaded; only the address and extras built from its name are
        // checked.
        send(otherAuth, me(), "video", "یک فیلم", "clip.mp4");
        Activity chat = open("other_user");
        // The video was sent last, so waiting for its row means both media rows are loaded.
        assertTrue(shows(chat, "یک فیلم"));
        RecyclerView list = chat.findViewById(R.id.recyclerview1);
        View image = row(list, R.id.text, "یک عکس").findViewById(R.id.picture);
        image.performClick();
        assertTrue(TestApp.next(chat) instanceof ShowImageActivity);
        assertEquals(ChatActivity.FILE_URL + file[0], TestApp.appData().getString("show_image_url", ""));
        row(list, R.id.text, "یک فیلم").findViewById(R.id.picture).performClick();
        Activity player = TestApp.next(chat);
        assertTrue(player instanceof VideoplayerActivity);
        Intent video = player.getIntent();
        assertEquals(ChatActivity.FILE_URL + "clip.mp4", video.getStringExtra("url"));
        assertEquals("other_user", video.getStringExtra("name"));
        assertEquals("video", video.getStringExtra("type"));
        assertEquals(messages(otherAuth, me()).get(1).get("id"), video.getStringExtra("id"));
        // Only presence is checked for these extras, since their values depend on profile data.
        for (String extra : new String[]{"image", "image1", "profile"}) assertNotNull(video.getStringExtra(extra));
        // Registers an external storage root so the public Downloads directory exists for the
        // save.
        ShadowEnvironment.addExternalDir("sdcard");
        image.performLongClick();
        // The save lands in Downloads under a Peltetec folder, with the uploaded file's name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Peltetec/" + file[0]);
        assertTrue(TestApp.waitUntil(10000, saved::exists));
        assertEquals(picture().length(), saved.length());
    }

    @Test
    public void inputIsHiddenWhenTheOtherSideBlocks() throws Exception {
        TestApp.signUp("chat_user", "secret123");
        send(otherAuth, me(), "text", "سلام", "");
        Activity chat = open("other_user");
        // linear3 is the input bar, visible before any block.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.linear3).getVisibility());
        // The block goes to a different endpoint with no method name, and the screen is not told
        // about it.
        TestApp.call("https://backend.example/v2/chat/block.php", otherAuth, null, Map.of("block_guid", me()));
        // A block that comes while the chat is open shows when a message is refused.
        ((EditText) chat.findViewById(R.id.edittext1)).setText("هستی؟");
        chat.findViewById(R.id.textview4).performClick();
        // The refused send is what hides the bar, so the test polls until it is gone.
        assertTrue(TestApp.waitUntil(10000, () -> chat.findViewById(R.id.linear3).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.textview6).getVisibility());
        // Only the seeded message exists: the refused one was never stored.
        assertEquals(1, messages(otherAuth, me()).size());
        // A fresh open must also show the blocked state, read from the server rather than kept on
        // the old screen.
        Activity again = open("other_user");
        assertEquals(View.GONE, again.findViewById(R.id.linear3).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.textview6).getVisibility());
    }

    @Test
    public void groupMembersTalkAndTheHeaderAndAvatarsOpenTheInfoScreens() throws Exception {
        TestApp.signUp("chat_user", "secret123");
        // The signed-in user creates the group and so is its owner.
        String group = call("/v2/user/create-group", myAuth(), "CreateGroup", "name", "گروه دوستان").get("guid").toString();
        TestApp.call("https://backend.example/v2/group/join.php", otherAuth, "JoinGroup", Map.of("guid", group));
        send(otherAuth, group, "text", "درود به همه", "");
        // The sender I muted and blocked, with a bio and a badge, opens from the avatar as he is.
        call("/v2/user/edit-bio.php", otherAuth, "EditBio", "bio", "خواننده‌ام");
        // The badge is written straight into the server's account record, since no request sets it
        // here.
        server.backend.accounts.get(otherGuid).badges = "singer";
        // Muting and blocking the sender first checks that neither stops his messages or his info
        // screen from showing.
        call("/v2/chat/mute", myAuth(), "MuteUser", "guid", otherGuid, "action", "mute");
        TestApp.call("https://backend.example/v2/chat/block.php", myAuth(), null, Map.of("block_guid", otherGuid));
        // Granted before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity channel = open("گروه دوستان");
        assertTrue(channel instanceof ChannelActivity);
        assertEquals(group, TestApp.appData().getString("current_guid", ""));
        assertTrue(shows(channel, "درود به همه"));
        // The owner is already a member, so the join button stays hidden.
        assertEquals(View.GONE, channel.findViewById(R.id.join).getVisibility());
        ((EditText) channel.findViewById(R.id.edittext1)).setText("سلام بچه‌ها");
        channel.findViewById(R.id.textview4).performClick();
        assertTrue(shows(channel, "سلام بچه‌ها"));
        // Read from the other member's side at index 1, after his own greeting.
        assertEquals("سلام بچه‌ها", messages(otherAuth, group).get(1).get("text"));
        View row = row(channel.findViewById(R.id.recyclerview1), R.id.text, "درود به همه");
        // Group rows show the sender's name above someone else's message.
        assertEquals("other_user", ((TextView) row.findViewById(R.id.sender)).getText().toString());
        row.findViewById(R.id.avatar).performClick();
        Activity info = TestApp.next(channel);
        assertTrue(info instanceof UserInfoActivity);
        assertEquals("group", TestApp.appData().getString("user_info_come_from", ""));
        assertEquals(otherGuid, TestApp.appData().getString("chat_guid", ""));
        // The username is shown with a leading space before the @.
        assertEquals(" @other_user", ((TextView) info.findViewById(R.id.username)).getText().toString());
        assertEquals("خواننده‌ام", ((TextView) info.findViewById(R.id.bio)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.singer).getVisibility());
        assertFalse(((Switch) info.findViewById(R.id.switch1)).isChecked());
        info.findViewById(R.id.imageview1).performClick();
        // imageview1 opens a popup menu; its block entry is hidden here.
        assertEquals(View.GONE, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.block_line).getVisibility());
        // The user's own messages show no avatar.
        assertEquals(View.GONE, row(channel.findViewById(R.id.recyclerview1), R.id.text, "سلام بچه‌ها").findViewById(R.id.avatar).getVisibility());
        // linear2 is the header, which opens group info and first writes the permission keys
        // checked below.
        channel.findViewById(R.id.linear2).performClick();
        assertEquals(GroupInfoActivity.class.getName(), shadowOf(channel).getNextStartedActivity().getComponent().getClassName());
        // The owner is an admin: both permission objects allow it.
        assertTrue(TestApp.appData().getString("cg_user_permissions", "").contains("\"can_view_members\":\"true\""));
        assertTrue(TestApp.appData().getString("cg_admin_permissions", "").contains("\"can_edit_group_info\":\"true\""));
        assertEquals("radial", TestApp.appData().getString("cg_profile_shape", ""));
    }

    @Test
    public void aChannelReaderFindsItJoinsAndReadsButCannotPost() throws Exception {
        TestApp.signUp("chat_user", "secret123");
        // The other account owns the channel, so the signed-in user meets it as a stranger.
        String guid = call("/v2/user/create-channel", otherAuth, "CreateChannel", "name", "کانال خبر").get("guid").toString();
        send(otherAuth, guid, "text", "خبر اول", "");
        Activity home = TestApp.next(TestApp.launch());
        home.findViewById(R.id.search).performClick();
        Activity search = TestApp.next(home);
        EditText box = search.findViewById(R.id.edittext1);
        box.setText("کانال خبر");
        // Fires the keyboard's search action, as pressing search on the soft keyboard would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.listview1);
        // Waits for two entries and for the second to build a clickable linear1, then taps that
        // second entry.
        assertTrue(TestApp.waitUntil(10000, () -> results.getAdapter().getCount() == 2 && results.getAdapter().getView(1, null, results).findViewById(R.id.linear1) != null));
        results.getAdapter().getView(1, null, results).findViewById(R.id.linear1).performClick();
        Activity channel = TestApp.next(search);
        assertTrue(channel instanceof ChannelActivity);
        assertTrue(shows(channel, "خبر اول"));
        assertEquals(View.VISIBLE, channel.findViewById(R.id.join).getVisibility());
        // linear3, the input bar, stays hidden for a reader both before and after joining.
        assertEquals(View.GONE, channel.findViewById(R.id.linear3).getVisibility());
        channel.findViewById(R.id.join).performClick();
        assertTrue(TestApp.waitUntil(10000, () -> channel.findViewById(R.id.join).getVisibility() == View.GONE));
        // Joining records cg_joined in app data once the server has replied.
        assertEquals("true", TestApp.appData().getString("cg_joined", ""));
        assertEquals(View.GONE, channel.findViewById(R.id.linear3).getVisibility());
        send(otherAuth, guid, "text", "خبر دوم", "");
        // As in the private chat, a post that arrives while the screen is open shows only after
        // the scheduled refresh.
        refresh();
        assertTrue(shows(channel, "خبر دوم"));
        // A reader is no admin: the info screen gets no admin permissions.
        channel.findViewById(R.id.linear2).performClick();
        assertTrue(TestApp.appData().getString("cg_admin_permissions", "").contains("\"can_edit_group_info\":\"false\""));
        // After joining, the user's chat list on the server includes the channel's guid.
        assertTrue(AESCrypt.decrypt(myAuth(), call("/v2/chat/get-chats", myAuth(), "GetChats").get("data").toString()).contains(guid));
    }

    @Test
    public void atTheEndOfALongGroupTheDateAndTheSendersAvatarStayOnTop() throws Exception {
        TestApp.signUp("chat_user", "secret123");
        String group = call("/v2/user/create-group", myAuth(), "CreateGroup", "name", "گروه شلوغ").get("guid").toString();
        TestApp.call("https://backend.example/v2/group/join.php", otherAuth, "JoinGroup", Map.of("guid", group));
        // Thirty messages make a list taller than the screen, so it opens scrolled to the end.
        for (int i = 1; i <= 30; i++) send(otherAuth, group, "text", "پیام " + i, "");
        Activity channel = open("گروه شلوغ");
        assertTrue(shows(channel, "پیام 30"));
        TextView date = channel.findViewById(R.id.textview3);
        RecyclerView l = channel.findViewById(R.id.recyclerview1);
        // One laid-out and drawn frame, so code that acts on the visible rows has run.
        frame(l.getRootView());
        assertTrue(TestApp.waitUntil(5000, () -> date.getVisibility() == View.VISIBLE));
        // The sticky date must be today, formatted as year/month/day with US digits.
        assertEquals(new java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.US).format(new java.util.Date()), date.getText().toString());
        // imageview3, the sender's avatar pinned at the top, must also become visible.
        assertTrue(TestApp.waitUntil(5000, () -> channel.findViewById(R.id.imageview3).getVisibility() == View.VISIBLE));
    }
}
