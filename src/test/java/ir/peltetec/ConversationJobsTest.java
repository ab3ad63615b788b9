package ir.peltetec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
    private StandInServer server;
    private String otherAuth, otherGuid;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        Map<String, Object> other = TestApp.account("other_user");
        otherAuth = other.get("auth").toString();
        otherGuid = other.get("guid").toString();
    }

    @After
    public void stop() {
        server.close();
    }

    private Map<String, Object> call(String path, String auth, String method, Object... kv) throws Exception {
        Map<String, Object> inner = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) inner.put((String) kv[i], kv[i + 1]);
        return TestApp.call("https://chatapp.example" + path, auth, method, inner);
    }

    private void send(String auth, String guid, String type, String text, String file) throws Exception {
        assertEquals("success", call("/v2/chat/send-message", auth, "SendMessage", "guid", guid, "type", type, "text", text, "file", file).get("message"));
    }

    private List<Map<String, Object>> messages(String auth, String guid) throws Exception {
        String data = call("/v2/chat/get-messages", auth, "GetMessages", "guid", guid).get("data").toString();
        return new Gson().fromJson(AESCrypt.decrypt(auth, data), new TypeToken<ArrayList<Map<String, Object>>>() {}.getType());
    }

    private static String me() {
        return TestApp.appData().getString("guid", "");
    }

    private static String myAuth() {
        return TestApp.appData().getString("auth", "");
    }

    /** Reopens the app (the launcher sends a logged-in user home) and taps the conversation named. */
    private static Activity open(String name) throws Exception {
        Activity home = TestApp.next(TestApp.launch());
        RecyclerView list = home.findViewById(R.id.recyclerview1);
        assertTrue(TestApp.waitUntil(10000, () -> row(list, R.id.name, name) != null));
        row(list, R.id.name, name).performClick();
        return TestApp.next(home);
    }

    /** The laid-out row whose view `id` shows `text`, as the user sees it; null if none. */
    private static View row(RecyclerView list, int id, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView view = child.findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE && view.getText().toString().equals(text)) {
                return child;
            }
        }
        return null;
    }

    private static boolean shows(Activity chat, String text) throws InterruptedException {
        return TestApp.waitUntil(10000, () -> row(chat.findViewById(R.id.recyclerview1), R.id.text, text) != null);
    }

    private static void refresh() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void twoUsersExchangeTextInAPrivateChat() throws Exception {
        TestApp.signUp("chat_user", "secret123");
        send(otherAuth, me(), "text", "سلام، خوبی؟", "");
        Activity chat = open("other_user");
        assertTrue(chat instanceof ChatActivity);
        assertTrue(shows(chat, "سلام، خوبی؟"));
        assertEquals(otherGuid, TestApp.appData().getString("current_guid", ""));
        ((EditText) chat.findViewById(R.id.edittext1)).setText("ممنون");
        chat.findViewById(R.id.textview4).performClick();
        assertTrue(shows(chat, "ممنون"));
        assertEquals("ممنون", messages(otherAuth, me()).get(1).get("text"));
        // A reply that comes while the chat is open shows at the next refresh.
        send(otherAuth, me(), "text", "عالی", "");
        refresh();
        assertTrue(shows(chat, "عالی"));
    }

    @Test
    public void aPictureWithACaptionGoesThroughTheGalleryAndTheUpload() throws Exception {
        TestApp.signUp("chat_user", "secret123");
        send(otherAuth, me(), "text", "عکس بفرست", "");
        Activity chat = open("other_user");
        chat.findViewById(R.id.textview5).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("chat", TestApp.appData().getString("select_image_from", ""));
        // What the crop screen leaves behind when it finishes.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TestApp.appData().edit().putString("chat_file_choosed", "true").putString("upload_path", picture.getPath())
                .putString("image_description", "غروب").commit();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
        assertTrue(shows(chat, "غروب"));
        Map<String, Object> sent = messages(otherAuth, me()).get(1);
        assertEquals("image", sent.get("type"));
        assertEquals("غروب", sent.get("text"));
        try (InputStream in = new URL(ChatActivity.FILE_URL + sent.get("file")).openStream()) {
            assertEquals(picture.length(), in.readAllBytes().length);
        }
        assertEquals("false", TestApp.appData().getString("chat_file_choosed", ""));
    }
}
