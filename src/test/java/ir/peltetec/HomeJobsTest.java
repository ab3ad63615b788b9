/*
 * Runs the home screen, its row clicks and the push-notification service under Robolectric against
 * a StandInServer that is started before each test and closed after it. homeWithConversations
 * builds the shared setup: it signs up a user, makes a peer account that creates a group which the
 * user joins, and has the peer send one message, leaving one chat and one group on the home list.
 * The tests then drive MainActivity through ActivityController, read views, SharedPreferences and
 * started intents, and feed FCMService hand-built RemoteMessages. The posted notifications are
 * read back through the shadow NotificationManager.
 */
package ir.peltetec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * A fresh server for each test, so accounts, chats and codes never carry over between tests.
     */
    private StandInServer server;
    /**
     * Filled by homeWithConversations with the signed-up user's session, for later server calls
     * and for the peer's messages to target.
     */
    private String auth, guid;

    @Before
    public void start() throws Exception {
        // Cleared before and after each test, so no FirebaseApp instance made while one test runs
        // is still there when the next starts.
        FirebaseApp.clearInstancesForTest();
        server = StandInServer.start();
    }

    @After
    public void stop() {
        server.close();
        FirebaseApp.clearInstancesForTest();
    }

    /** Signs up as me; a second account writes to me and I join its group. Returns the peer {auth, guid}. */
    private Map<String, Object> homeWithConversations() throws Exception {
        // signUp must land on MainActivity. The auth and guid it stores are then read from the
        // app's data.
        assertTrue(TestApp.signUp("home_user", "secret123") instanceof MainActivity);
        auth = TestApp.appData().getString("auth", "");
        guid = TestApp.appData().getString("guid", "");
        Map<String, Object> peer = TestApp.account("peer_user");
        // The peer, not the user, creates the group. Joining it is then a separate call made with
        // the user's own auth, so the user ends up as a plain member.
        Map<String, Object> group = TestApp.call("https://api.service.example/v2/user/create-group.php", (String) peer.get("auth"),
                "CreateGroup", Map.of("name", "Team"));
        TestApp.call("https://messenger.example/v2/group/join.php", auth, "JoinGroup", Map.of("guid", group.get("guid")));
        // The peer's message creates the one-to-one chat. Together with the group this gives the
        // two rows the tests expect, the chat at position 0 and the group at position 1.
        say(peer, guid, "hello");
        // The group's guid goes into the peer map, so callers get both conversation keys from one
        // return value.
        peer.put("group", group.get("guid"));
        return peer;
    }

    private static void say(Map<String, Object> from, String to, String text) throws Exception {
        TestApp.call("https://chatapp.example/v2/chat/send-message", (String) from.get("auth"), "SendMessage",
                Map.of("guid", to, "type", "text", "text", text));
    }

    private static RecyclerView list(Activity home) {
        return home.findViewById(R.id.recyclerview1);
    }

    /**
     * findViewHolderForAdapterPosition returns null until the RecyclerView has been measured and
     * laid out. Forcing a 1080x1920 layout here makes the holder for the position exist before its
     * name is read.
     */
    private static String rowName(Activity home, int position) {
        RecyclerView list = list(home);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name)).getText().toString();
    }

    private static Bitmap avatar(View row) throws Exception {
        ImageView view = row.findViewById(R.id.profile);
        // Avatars load asynchronously, so this waits until the ImageView holds a BitmapDrawable
        // before taking its bitmap.
        assertTrue(TestApp.waitUntil(10000, () -> view.getDrawable() instanceof BitmapDrawable));
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeListsConversationsAndASecondLoadUpdatesOnlyTheChangedRow() throws Exception {
        Map<String, Object> peer = homeWithConversations();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        // The list fills asynchronously from the server. Waiting for exactly two items means both
        // the chat and the group have arrived.
        assertTrue(TestApp.waitUntil(10000, () -> list(home).getAdapter().getItemCount() == 2));
        assertEquals("peer_user", rowName(home, 0));
        assertEquals("Team", rowName(home, 1));
        List<String> events = new ArrayList<>();
        // Registered only after the first load, so it records just the events caused by the reload
        // below. Any insert, remove or move would show up next to the change.
        list(home).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                events.add("changed " + start + " " + count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("inserted " + start + " " + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                events.add("removed " + start + " " + count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                events.add("moved " + from + " " + to);
            }
        });
        say(peer, guid, "second");
        // Pausing and resuming the activity makes home fetch the conversations again with the
        // peer's new message.
        controller.pause().resume();
        assertTrue(TestApp.waitUntil(10000, () -> !events.isEmpty()));
        // Exactly one event, a change of one item at position 0: the reload rewrote only the
        // peer's row, without rebuilding or reordering the list.
        assertEquals(List.of("changed 0 1"), events);
        assertEquals("second", ((TextView) list(home).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.last_message)).getText().toString());
        // The peer's avatar has the colour and shape he chose, the same on home as in search.
        home.findViewById(R.id.search).performClick();
        Activity search = TestApp.next(home);
        ((EditText) search.findViewById(R.id.edittext1)).setText("peer_user");
        ((EditText) search.findViewById(R.id.edittext1)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.listview1);
        // The search result is ready once a second child exists and its shimmer placeholder is
        // GONE. The avatar in that child is then compared with the one in the home row.
        assertTrue(TestApp.waitUntil(10000, () -> found.getChildCount() > 1 && found.getChildAt(1).findViewById(R.id.shimmer).getVisibility() == View.GONE));
        assertTrue(avatar(found.getChildAt(1)).sameAs(avatar(list(home).findViewHolderForAdapterPosition(0).itemView)));
    }

    private static String nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Gives "" when nothing was started. Otherwise it removes the dots from the short class
        // name, so ".SearchActivity" becomes "SearchActivity".
        return next == null ? "" : next.getComponent().getShortClassName().replace(".", "");
    }

    @Test
    public void homeStoresMyProfileAndTheDefaultTheme() throws Exception {
        TestApp.signUp("home_user", "secret123");
        // my_info is written asynchronously after sign-up, so the other keys are checked only once
        // it is non-empty.
        assertTrue(TestApp.waitUntil(10000, () -> !TestApp.appData().getString("my_info", "").isEmpty()));
        SharedPreferences data = TestApp.appData();
        assertEquals("home_user", data.getString("name", ""));
        assertEquals("home_user", data.getString("username", ""));
        // The fallback is "-", so an empty result proves the bio was stored as an empty string
        // rather than left out. The same holds for badges below.
        assertEquals("", data.getString("bio", "-"));
        // The number and profile picture are stored as the literal text "null", not as missing
        // values.
        assertEquals("null", data.getString("number", ""));
        assertEquals("null", data.getString("profile", ""));
        // Accepts the numbers 1 to 22: "7" and "19" match, while "0" and "23" do not.
        assertTrue(data.getString("color", "").matches("[1-9]|1[0-9]|2[0-2]"));
        assertEquals("radial", data.getString("profile_shape", ""));
        assertEquals("", data.getString("badges", "-"));
        assertTrue(data.getString("app_default_theme", "").contains("light_background"));
        Context context = RuntimeEnvironment.getApplication();
        // Besides the main app data, the name, the photo and the guid are copied into their own
        // preference files, each under a key equal to the file name.
        assertEquals("home_user", context.getSharedPreferences("name_user", 0).getString("name_user", ""));
        assertEquals("", context.getSharedPreferences("photo_user", 0).getString("photo_user", "-"));
        assertEquals(data.getString("guid", ""), context.getSharedPreferences("num", 0).getString("num", ""));
    }

    @Test
    public void eachEntryOpensItsScreenAndAPickedStoryPictureOpensTheStoryEditor() throws Exception {
        TestApp.signUp("home_user", "secret123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        // ids and screens are parallel arrays: the button at index i must start the screen at
        // index i.
        int[] ids = {R.id.search, R.id.settings, R.id.new_group, R.id.new_channel, R.id.world_time, R.id.add_story};
        String[] screens = {"SearchActivity", "SettingsActivity", "CreateGroupActivity", "CreateChannelActivity", "WorldTimeActivity", "GalleryActivity"};
        for (int i = 0; i < ids.length; i++) {
            // nextScreen takes the started intent off the queue, so each click is checked on its
            // own, right after it happens.
            home.findViewById(ids[i]).performClick();
            assertEquals(screens[i], nextScreen(home));
        }
        // The add-story click also records that the image picker was opened for a story.
        assertEquals("story", TestApp.appData().getString("select_image_from", ""));
        // Writes by hand what the picker would store after a choice. The next resume then sees a
        // chosen story file and its path.
        TestApp.appData().edit().putString("story_file_choosed", "true").putString("upload_path", "/sdcard/story.png").commit();
        controller.pause().resume();
        Intent story = shadowOf(home).getNextStartedActivity();
        assertEquals("ir.peltetec.AddSpActivity", story.getComponent().getClassName());
        assertEquals("/sdcard/story.png", story.getStringExtra("FILE_URL"));
        // The chosen path travels as FILE_URL, and number_list_story is passed as the text "00".
        assertEquals("00", story.getStringExtra("number_list_story"));
        // The flag is put back to "false", so a later resume does not open the story editor again.
        assertEquals("false", TestApp.appData().getString("story_file_choosed", ""));
    }

    @Test
    public void aRowStoresTheConversationsKeysAndOpensIt() throws Exception {
        Map<String, Object> peer = homeWithConversations();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestApp.waitUntil(10000, () -> list(home).getAdapter().getItemCount() == 2));
        // Called only for its layout side effect, so that the view holders used below exist.
        rowName(home, 0);
        list(home).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.box).performClick();
        assertEquals("ChatActivity", nextScreen(home));
        SharedPreferences data = TestApp.appData();
        assertEquals(peer.get("guid"), data.getString("chat_guid", ""));
        assertEquals("peer_user", data.getString("chat_name", ""));
        assertEquals("peer_user", data.getString("chat_username", ""));
        assertEquals("false", data.getString("chat_mute", ""));
        assertEquals("false", data.getString("chat_blocked", ""));
        assertEquals("false", data.getString("chat_blocking", ""));
        list(home).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.box).performClick();
        assertEquals("ChannelActivity", nextScreen(home));
        assertEquals(peer.get("group"), data.getString("cg_guid", ""));
        assertEquals("Team", data.getString("cg_name", ""));
        assertEquals("group", data.getString("cg_type", ""));
        assertEquals("true", data.getString("cg_joined", ""));
        assertEquals("false", data.getString("cg_admin", ""));
        // Two members: the peer who created the group and the user who joined it.
        assertEquals("2", data.getString("cg_members_count", ""));
        // cg_permissions holds JSON. Parsed into a map, can_view_members comes back as the string
        // "true".
        assertEquals("true", new Gson().<Map<String, Object>>fromJson(data.getString("cg_permissions", ""), Map.class).get("can_view_members"));
    }

    private static Map<String, String> push(String type, String guid, String title, String body) {
        Map<String, String> m = new HashMap<>();
        m.put("type", type);
        if (guid != null) m.put("guid", guid);
        m.put("title", title);
        m.put("body", body);
        return m;
    }

    /**
     * Copies each data entry into a Bundle beside a "from" sender. It then hands the RemoteMessage
     * built from that bundle straight to onMessageReceived, bypassing Firebase delivery.
     */
    private static FCMService receive(FCMService service, Map<String, String> data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "1234567890");
        for (Map.Entry<String, String> e : data.entrySet()) bundle.putString(e.getKey(), e.getValue());
        service.onMessageReceived(new RemoteMessage(bundle));
        return service;
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing extra into "null". The result is therefore always three
        // parts, title|text|conversation title, and tests can match on any part.
        return String.valueOf(n.extras.get(Notification.EXTRA_TITLE)) + "|" + String.valueOf(n.extras.get(Notification.EXTRA_TEXT))
                + "|" + String.valueOf(n.extras.get(Notification.EXTRA_CONVERSATION_TITLE));
    }

    @Test
    public void aNotificationOfEachKindIsPostedUnlessItsKindIsOffOrItsChatIsOpen() throws Exception {
        ServiceController<FCMService> controller = Robolectric.buildService(FCMService.class).create();
        FCMService service = controller.get();
        Map<String, Object> peer = TestApp.account("peer_user");
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        Bitmap face = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-element array, so the callback can set the result from inside the anonymous class.
        // onError sets "" so the wait below still ends.
        String[] uploaded = {null};
        // The request body is the peer's auth as JSON, encrypted with AESCrypt. onComplete takes
        // the "file" field of the response as the uploaded picture's reference.
        FileUploader.uploadFile(RuntimeEnvironment.getApplication(), png.getPath(), "https://api.example/v2/general/upload-file.php",
                AESCrypt.encrypt("", "{\"auth\":\"" + peer.get("auth") + "\"}"), new FileUploader.UploadCallback() {
                    public void onProgress(long sent, long total) {}
                    public void onComplete(String body) { uploaded[0] = new Gson().<Map<String, Object>>fromJson(body, Map.class).get("file").toString(); }
                    public void onError(String error) { uploaded[0] = ""; }
                    public void onCancel() {}
                });
        assertTrue(TestApp.waitUntil(10000, () -> uploaded[0] != null));
        Map<String, String> chat = push("chat", "u1", "Ali", "hi");
        // The chat push carries the uploaded picture. The notification's large icon is later
        // checked to be that 40-pixel-wide image.
        chat.put("profile", uploaded[0]);
        receive(service, chat);
        Map<String, String> group = push("group", "g1", "Team", "yo");
        group.put("user_name", "sam");
        receive(service, group);
        receive(service, push("channel", "c1", "News", "read this"));
        receive(service, push("news", null, "Update", "version 2"));
        // One notification for each of the four kinds, chat, group, channel and news.
        assertTrue(TestApp.waitUntil(10000, () -> notifications().getAllNotifications().size() == 4));
        // Notifications are keyed by the hash of their guid. For example, "u1".hashCode() is 117 *
        // 31 + 49 = 3676.
        Notification n = notifications().getNotification("u1".hashCode());
        assertEquals(40, ((BitmapDrawable) n.getLargeIcon().loadDrawable(service)).getBitmap().getWidth());
        // In a group notification the text gets the sender's name in front of it, "sam: yo".
        assertTrue(text(notifications().getNotification("g1".hashCode())).contains("sam: yo"));
        assertTrue(text(notifications().getNotification("c1".hashCode())).contains("read this"));
        assertNotNull(notifications().getNotification("c1".hashCode()).getLargeIcon());
        // The news push has no guid and is posted under the fixed id 999.
        assertTrue(text(notifications().getNotification(999)).startsWith("Update|version 2"));

        ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With all three per-kind switches set to "false", the chat, group and channel pushes
        // below must post nothing.
        TestApp.appData().edit().putString("my_chat_notification", "false").putString("my_group_notification", "false")
                .putString("my_channel_notification", "false").commit();
        receive(service, push("chat", "u2", "Ali", "hi"));
        receive(service, push("group", "g2", "Team", "hi"));
        receive(service, push("channel", "c2", "News", "hi"));
        // Chat notifications are switched back on, but current_guid names the conversation that is
        // open. The push from u3 is then suppressed because its chat is open, not because its kind
        // is off.
        TestApp.appData().edit().putString("my_chat_notification", "true").putString("current_guid", "u3").commit();
        receive(service, push("chat", "u3", "Sara", "hi"));
        // The condition is never true, so this only pauses for the timeout. That gives any late
        // posting a chance to happen before the count is checked.
        TestApp.waitUntil(500, () -> false);
        assertEquals(0, notifications().getAllNotifications().size());
        // Eight messages, one receiver for each action, and none once the service is gone.
        assertEquals(1, receiversFor(FCMService.ACTION_MARK_AS_READ));
        assertEquals(1, receiversFor(FCMService.ACTION_NOTIFICATION_DISMISSED));
        // Destroying the service must unregister both receivers it registered.
        controller.destroy();
        assertEquals(0, receiversFor(FCMService.ACTION_MARK_AS_READ) + receiversFor(FCMService.ACTION_NOTIFICATION_DISMISSED));
    }

    private static long receiversFor(String action) {
        // Counts the receivers registered with the application whose IntentFilter lists the given
        // action.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(action)).count();
    }

    @Test
    public void tappingANotificationOpensItsConversationItsActionsMuteAndMarkItRead() throws Exception {
        Map<String, Object> peer = homeWithConversations();
        Map<String, Object> other = TestApp.account("other_user");
        // A second sender gives a conversation that the later mute and mark-as-read actions must
        // leave alone.
        say(other, guid, "hey");
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        receive(service, push("chat", (String) peer.get("guid"), "peer_user", "hello"));
        receive(service, push("chat", (String) other.get("guid"), "other_user", "hey"));
        receive(service, push("group", (String) peer.get("group"), "Team", "hi all"));
        Notification first = notifications().getNotification(peer.get("guid").hashCode());

        // With a passcode (this hash is of "1234") the tap meets the lock first, as on a new start of the app.
        TestApp.appData().edit().putString("peltetec_password", "on")
                .putString("peltetec_password_hash", "03a8b86d25d6a428f0d77f506bb86cd40a0c2ffc0652853bf4ed4cd6b1577faf").commit();
        // Clears the static unlock state, so the tap below has to pass through the lock screen.
        LockActivity.unlocked = false;
        // Starts the intent saved inside the chat notification's content PendingIntent. The
        // activity it starts next must be the lock.
        Activity lock = TestApp.next(TestApp.start(shadowOf(first.contentIntent).getSavedIntent()));
        assertTrue(lock instanceof LockActivity);
        TestApp.type(lock, R.id.edittext1, "1234");
        lock.findViewById(R.id.unlock).performClick();
        Activity home = TestApp.next(lock);
        // After unlocking, home stores the tapped chat's guid and then starts ChatActivity.
        assertTrue(TestApp.waitUntil(10000, () -> peer.get("guid").equals(TestApp.appData().getString("chat_guid", ""))));
        assertEquals("ChatActivity", nextScreen(home));

        // actions[0] on the chat and on the group notification is the mute action. Each is started
        // through its saved intent.
        TestApp.start(shadowOf(first.actions[0].actionIntent).getSavedIntent());
        Notification team = notifications().getNotification(peer.get("group").hashCode());
        TestApp.start(shadowOf(team.actions[0].actionIntent).getSavedIntent());
        Map<String, Object> rows = new HashMap<>();
        // Polls GetChats with the user's auth and decrypts the data with that auth into rows keyed
        // by guid with their mute value. It stops once the group shows mute "true", and any
        // failure is rethrown as an AssertionError.
        assertTrue(TestApp.waitUntil(10000, () -> {
            try {
                Map<String, Object> reply = TestApp.call("https://chatapp.example/v2/chat/get-chats", auth, "GetChats", Map.of());
                List<Map<String, Object>> list = new Gson().fromJson(AESCrypt.decrypt(auth, reply.get("data").toString()),
                        new TypeToken<List<Map<String, Object>>>() {}.getType());
                for (Map<String, Object> row : list) rows.put((String) row.get("guid"), row.get("mute"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return "true".equals(rows.get(peer.get("group")));
        }));
        assertEquals("true", rows.get(peer.get("guid")));
        assertEquals("false", rows.get(other.get("guid")));

        // actions[1] is sent as a real PendingIntent, marking the peer's chat read. That cancels
        // its notification but not the other sender's.
        first.actions[1].actionIntent.send();
        TestApp.waitUntil(200, () -> false);
        assertNull(notifications().getNotification(peer.get("guid").hashCode()));
        assertNotNull(notifications().getNotification(other.get("guid").hashCode()));
    }
}
