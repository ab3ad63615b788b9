/*
 * Robolectric tests drive search from the home screen and another account's profile screen against
 * a StandInServer. start() makes sara_x1, a channel she owns and her tagged bio through requests,
 * then writes badges and a picture straight into the backend's account. Each test signs up sahand1
 * through search(), and row() waits until placeholders give way to real rows. The profile tests
 * reach UserInfoActivity through profile(), which first opens her chat row so her chat_* keys are
 * stored. Server state is read back with saraAsSeen() to confirm that a tap's change reached the
 * backend.
 */
package ir.peltetec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Search from the home screen, and another user's profile opened from a chat. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	private StandInServer server;
	/**
	 * sara's account map from TestApp.account, read here for her auth and guid.
	 */
	private Map<String, Object> sara;
	/**
	 * Filled from the create-channel reply; the link is the handle her bio tags point at.
	 */
	private String channelGuid, channelLink;

	/** A second account with a bio full of tags, and a channel of hers, made through the stand-in's own requests. */
	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		sara = TestApp.account("sara_x1");
		String auth = sara.get("auth").toString();
		Map<String, Object> channel = TestApp.call("https://api.example/v2/user/create-channel.php", auth, "CreateChannel",
				new HashMap<>(Map.of("name", "sara news", "description", "daily")));
		channelGuid = channel.get("guid").toString();
		channelLink = channel.get("link").toString();
		// Each tag aims at one test: her channel by handle, the searcher, a missing user, a join
		// link to her channel, a join link with a bad code, and a plain site.
		String bio = "@" + channelLink + " @sahand1 @no_one_here messenger.example/joinc/" + channelLink
				+ " backend.example/joing/bad00 example.org";
		assertEquals("bio updated", TestApp.call("https://chatapp.example/v2/user/edit-bio.php", auth, "EditBio",
				new HashMap<>(Map.of("bio", bio))).get("message"));
		// Badges and pictures are given by the service itself: no request of the app sets them.
		StandInBackend.Account account = server.backend.accounts.get(sara.get("guid").toString());
		account.badges = "blue tick singer";
		account.profile = "sara.png";
	}

	@After
	public void stop() {
		server.close();
	}


	/** Signs up, opens Search from the home screen, types the text and presses the keyboard's search key. */
	private static Activity search(String text) throws Exception {
		Activity home = TestApp.signUp("sahand1", "secret123");
		home.findViewById(R.id.search).performClick();
		Activity search = TestApp.next(home);
		assertTrue(search instanceof SearchActivity);
		EditText field = search.findViewById(R.id.edittext1);
		field.setText(text);
		// The query is sent through the editor action, as the keyboard's search key would send it.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return search;
	}

	/** The row the list shows at that position, once the results are in. */
	private static View row(Activity search, int position) throws Exception {
		ListView list = search.findViewById(R.id.listview1);
		// Placeholder rows show a shimmer, so a row counts as loaded once its shimmer is gone,
		// waiting up to 10 s.
		assertTrue(TestApp.waitUntil(10000, () -> list.getChildCount() > position
				&& list.getChildAt(position).findViewById(R.id.shimmer).getVisibility() == View.GONE));
		return list.getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int drawable(ImageView image) {
		// The shadow tells which drawable resource the image was made from, so badge icons are
		// compared by resource id.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** Opens sara's profile as the chat header does: her chat_* keys as the search row stores them, then the screen. */
	private Activity profile() throws Exception {
		Activity search = search("sara_x");
		// Opening her chat row stores her chat_* keys; the chat it starts is taken off the queue
		// and not used.
		row(search, 1).findViewById(R.id.linear1).performClick();
		assertNotNull(shadowOf(search).getNextStartedActivity());
		// The row sets no number, so chat_number is added here, and user_info_come_from chat
		// decides what Messages does.
		TestApp.appData().edit().putString("user_info_come_from", "chat").putString("chat_number", "09121234567").commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		return TestApp.start(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class));
	}

	/** Taps the view while the stand-in holds its answers; returns how many requests the tap sent. */
	private int requestsOfATap(View v) {
		synchronized (server.backend) {
			v.performClick();
			// runningCallsCount is the OkHttp dispatcher's number of calls in flight, read before
			// the lock is released.
			return RequestNetworkController.getInstance().client.dispatcher().runningCallsCount();
		}
	}

	/** A user's tap on the tag in the bio: down and up over its middle. */
	private static void tap(TextView bio, String tag) {
		Layout layout = bio.getLayout();
		int start = bio.getText().toString().indexOf(tag), line = layout.getLineForOffset(start);
		// Layout positions are relative to the text area, so padding is added; x is midway between
		// the tag's first and last character edges and y midway down its line.
		float x = bio.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(start) + layout.getPrimaryHorizontal(start + tag.length())) / 2;
		float y = bio.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		long now = SystemClock.uptimeMillis();
		// Both events carry the same point 50 ms apart, so the text view sees a short tap at one
		// spot.
		bio.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		bio.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** sahand1's search row for sara, as the stand-in sends it now. */
	private static Map<String, Object> saraAsSeen() throws Exception {
		Map<String, Object> reply = TestApp.call("https://api.example/v2/general/search.php", TestApp.appData().getString("auth", ""), null,
				new HashMap<>(Map.of("search", "sara_x1")));
		// The raw field holds the rows as a JSON array; the second entry is where sara comes for
		// the query sara_x1.
		List<Map<String, Object>> rows = new Gson().fromJson(reply.get("raw").toString(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		return rows.get(1);
	}

	@Test
	public void searchShowsPlaceholdersThenPeopleChannelsAndMyOwnRowAsSavedMessages() throws Exception {
		Activity search = search("sa");
		ListView list = search.findViewById(R.id.listview1);
		// Before the reply the adapter holds 18 placeholder rows, each with its shimmer showing.
		assertEquals(18, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.shimmer).getVisibility());
		// After the reply the list has five rows: the users header, sara, the searcher's own row,
		// the channels header and her channel.
		View users = row(search, 0), saraRow = row(search, 1), mine = row(search, 2), channels = row(search, 3), channel = row(search, 4);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, users.findViewById(R.id.header).getVisibility());
		assertEquals("کاربران", text(users, R.id.text));
		// The users header counts 2, as sara_x1 and sahand1 both match sa.
		assertEquals("2", text(users, R.id.text2));
		assertEquals("sara_x1", text(saraRow, R.id.titleMs));
		// Usernames are shown with a leading space and an @.
		assertEquals(" @sara_x1", text(saraRow, R.id.lastMs));
		// The badges string blue tick singer gives the verified icon and shows the singer mark.
		assertEquals(R.drawable.verified_2, drawable(saraRow.findViewById(R.id.imageview1)));
		assertEquals(View.VISIBLE, saraRow.findViewById(R.id.ic_singer).getVisibility());
		assertEquals(View.VISIBLE, saraRow.findViewById(R.id.on_line).getVisibility());
		// The row's divider takes the theme's divider_color (the key read was once "divider", which no theme has).
		assertEquals(Color.parseColor("#E0E0E0"), ((ColorDrawable) saraRow.findViewById(R.id.none1).getBackground()).getColor());
		// The searcher's own row takes the saved-messages title and hides its username line.
		assertEquals("پیام های ذخیره شده", text(mine, R.id.titleMs));
		assertEquals(View.GONE, mine.findViewById(R.id.lastMs).getVisibility());
		assertEquals("کانال‌ها", text(channels, R.id.text));
		assertEquals("sara news", text(channel, R.id.titleMs));
		assertEquals(" @" + channelLink, text(channel, R.id.lastMs));
	}

	@Test
	public void aSearchThatFindsNothingShowsTheNotFoundState() throws Exception {
		Activity search = search("zzzz");
		assertTrue(TestApp.waitUntil(10000, () -> search.findViewById(R.id.not_found).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, search.findViewById(R.id.list).getVisibility());
	}

	@Test
	public void aUserRowOpensTheChatAndAChannelRowTheChannelWithTheirKeys() throws Exception {
		// For sara only she matches among users, so the channel comes at row 3, after the channels
		// header at row 2.
		Activity search = search("sara");
		row(search, 1).findViewById(R.id.linear1).performClick();
		assertTrue(TestApp.next(search) instanceof ChatActivity);
		// Opening a chat stores the person's fields under chat_*, with mute and blocking starting
		// as the text false.
		assertEquals(sara.get("guid"), TestApp.appData().getString("chat_guid", ""));
		assertEquals("sara_x1", TestApp.appData().getString("chat_name", ""));
		assertEquals("blue tick singer", TestApp.appData().getString("chat_badges", ""));
		assertEquals("false", TestApp.appData().getString("chat_mute", ""));
		assertEquals("false", TestApp.appData().getString("chat_blocking", ""));
		row(search, 3).findViewById(R.id.linear1).performClick();
		assertTrue(TestApp.next(search) instanceof ChannelActivity);
		assertEquals(channelGuid, TestApp.appData().getString("cg_guid", ""));
		assertEquals("sara news", TestApp.appData().getString("cg_name", ""));
		// Channel fields go under cg_*: the owner is its one member, and the searcher has not
		// joined.
		assertEquals("1", TestApp.appData().getString("cg_members_count", ""));
		assertEquals("false", TestApp.appData().getString("cg_joined", ""));
		assertEquals("channel", TestApp.appData().getString("cg_type", ""));
		// cg_permissions is stored as JSON, with can_view_members here as the string false.
		assertEquals("false", new Gson().fromJson(TestApp.appData().getString("cg_permissions", ""), Map.class).get("can_view_members"));
	}

	@Test
	public void theProfileShowsNameBadgesNumberUsernameAndBioAndMessagesFollowsWhereItCameFrom() throws Exception {
		Activity info = profile();
		assertEquals("sara_x1", ((TextView) info.findViewById(R.id.name)).getText().toString());
		assertEquals(R.drawable.verified_2, drawable(info.findViewById(R.id.blue_tick)));
		assertEquals(View.VISIBLE, info.findViewById(R.id.singer).getVisibility());
		// 09121234567 is shown without its leading 0 behind +98, grouped 3-3-4: +98 912 123 4567.
		assertEquals("+98 912 123 4567", ((TextView) info.findViewById(R.id.number)).getText().toString());
		assertEquals(" @sara_x1", ((TextView) info.findViewById(R.id.username)).getText().toString());
		// The bio keeps the text given in start(), beginning with her channel tag and the
		// searcher's.
		assertTrue(((TextView) info.findViewById(R.id.bio)).getText().toString().startsWith("@" + channelLink + " @sahand1"));
		assertEquals(View.GONE, info.findViewById(R.id.bg_banned).getVisibility());
		// Opened from a group member's avatar, the button opens the chat instead.
		TestApp.appData().edit().putString("user_info_come_from", "group").commit();
		info.findViewById(R.id.messages).performClick();
		assertTrue(TestApp.next(info) instanceof ChatActivity);
		// From a group the button starts the chat and the profile stays open; from a chat it only
		// finishes the profile.
		assertFalse(info.isFinishing());
		TestApp.appData().edit().putString("user_info_come_from", "chat").commit();
		info.findViewById(R.id.messages).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void theAvatarOpensTheViewerAndAnOtherLinkTheBrowser() throws Exception {
		Activity info = profile();
		info.findViewById(R.id.profile).performClick();
		// show_image_url joins the download host's /u/ path with the stored picture name sara.png.
		assertEquals("https://dl.backend.example/u/sara.png", TestApp.appData().getString("show_image_url", ""));
		assertEquals("other_profile", TestApp.appData().getString("show_image_type", ""));
		assertTrue(TestApp.next(info) instanceof ShowImageActivity);
		// The link's Intent used to reuse the one that had just opened the viewer, and so opened the viewer again.
		tap(info.findViewById(R.id.bio), "example.org");
		Intent browser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.org", browser.getDataString());
		assertNull(browser.getComponent());
	}

	@Test
	public void bioAndUsernameAreCopied() throws Exception {
		Activity info = profile();
		ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
		// A click on the bio row and a long click on the username row each open a dialog whose
		// textview1 copies the text.
		info.findViewById(R.id.linear13).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textview1).performClick();
		assertEquals(((TextView) info.findViewById(R.id.bio)).getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("با موفقیت کپی شد.", TestApp.toast());
		info.findViewById(R.id.linear14).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textview1).performClick();
		assertEquals(" @sara_x1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void theNotificationsRowMutesAndUnmutes() throws Exception {
		Activity info = profile();
		Switch notifications = info.findViewById(R.id.switch1);
		// Checked means not muted, and she starts unmuted.
		assertTrue(notifications.isChecked());
		// Waits up to 30 s for the screen's opening requests to finish, so the tap's count holds
		// only its own.
		assertTrue(TestApp.waitUntil(30000, TestApp::settled));
		// Each tap sends exactly one request and flips the switch and its label at once, before
		// the reply.
		assertEquals(1, requestsOfATap(info.findViewById(R.id.linear17)));
		assertFalse(notifications.isChecked());
		assertEquals("غیرفعال", ((TextView) info.findViewById(R.id.textview11)).getText().toString());
		// chat_mute changes once the reply has come, and the server's row agrees with it.
		assertTrue(TestApp.waitUntil(10000, () -> TestApp.settled() && TestApp.appData().getString("chat_mute", "").equals("true")));
		assertEquals("true", saraAsSeen().get("mute"));
		assertEquals(1, requestsOfATap(info.findViewById(R.id.linear17)));
		assertTrue(notifications.isChecked());
		assertTrue(TestApp.waitUntil(10000, () -> TestApp.settled() && TestApp.appData().getString("chat_mute", "").equals("false")));
		assertEquals("false", saraAsSeen().get("mute"));
	}

	@Test
	public void theMenuBlocksAfterAConfirmAndThenUnblocks() throws Exception {
		Activity info = profile();
		info.findViewById(R.id.imageview1).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The menu shows block while she is unblocked and unblock once she is blocked.
		assertEquals(View.GONE, menu.findViewById(R.id.unblock_line).getVisibility());
		menu.findViewById(R.id.block_line).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("آیا از مسدود کردن sara_x1 اطمینان دارید؟", ((TextView) confirm.findViewById(R.id.text)).getText().toString());
		// Only the confirm dialog's yes button sends the block.
		confirm.findViewById(R.id.yes).performClick();
		assertTrue(TestApp.waitUntil(10000, () -> TestApp.appData().getString("chat_blocking", "").equals("true")));
		assertEquals("کاربر مسدود شد.", TestApp.toast());
		// The server's row for her reports blocked_by_first_user as the text true after the block.
		assertEquals("true", saraAsSeen().get("blocked_by_first_user"));
		info.findViewById(R.id.imageview1).performClick();
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, menu.findViewById(R.id.block_line).getVisibility());
		menu.findViewById(R.id.unblock_line).performClick();
		assertTrue(TestApp.waitUntil(10000, () -> TestApp.appData().getString("chat_blocking", "").equals("false")));
		assertEquals("رفع مسدودی انجام شد.", TestApp.toast());
		assertEquals("false", saraAsSeen().get("blocked_by_first_user"));
	}

	@Test
	public void anAtTagOpensThatChannelOrChatOrSaysThereIsNoSuchAccount() throws Exception {
		Activity info = profile();
		TextView bio = info.findViewById(R.id.bio);
		// An unknown username is looked up and ends in the not-found toast.
		tap(bio, "@no_one_here");
		assertTrue(TestApp.waitUntil(10000, () -> TestApp.toast().equals("حسابی با این نام کاربری وجود ندارد.")));
		// A channel handle opens ChannelActivity with its cg_* keys, the description included.
		tap(bio, "@" + channelLink);
		assertTrue(TestApp.waitUntil(10000, () -> shadowOf(info).peekNextStartedActivity() != null));
		assertTrue(TestApp.next(info) instanceof ChannelActivity);
		assertEquals(channelGuid, TestApp.appData().getString("cg_guid", ""));
		assertEquals("sara news", TestApp.appData().getString("cg_name", ""));
		assertEquals("daily", TestApp.appData().getString("cg_bio", ""));
		// The tag naming the searcher opens a chat with the searcher's own guid and closes the
		// profile.
		tap(bio, "@sahand1");
		assertTrue(TestApp.waitUntil(10000, info::isFinishing));
		assertTrue(TestApp.next(info) instanceof ChatActivity);
		assertEquals(TestApp.appData().getString("guid", ""), TestApp.appData().getString("chat_guid", ""));
	}

	@Test
	public void anInviteLinkShowsTheJoinSheetAndJoinsAndABadOneIsRefused() throws Exception {
		Activity info = profile();
		TextView bio = info.findViewById(R.id.bio);
		// A join link with an unknown code gives the invalid-link toast.
		tap(bio, "backend.example/joing/bad00");
		assertTrue(TestApp.waitUntil(10000, () -> TestApp.toast().equals("لینک دعوت معتبر نیست.")));
		tap(bio, "messenger.example/joinc/" + channelLink);
		// A valid link opens a sheet with the channel name, member count and join button; the wait
		// checks for join_text so that an earlier dialog is not taken for the sheet.
		assertTrue(TestApp.waitUntil(10000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.join_text) != null));
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertEquals("sara news", ((TextView) sheet.findViewById(R.id.textview1)).getText().toString());
		assertEquals("1 مشترک", ((TextView) sheet.findViewById(R.id.textview2)).getText().toString());
		assertEquals("عضویت در کانال", ((TextView) sheet.findViewById(R.id.join_text)).getText().toString());
		// Joining opens the channel and stores its cg_* keys.
		sheet.findViewById(R.id.join_text).performClick();
		assertTrue(TestApp.waitUntil(10000, () -> shadowOf(info).peekNextStartedActivity() != null));
		assertTrue(TestApp.next(info) instanceof ChannelActivity);
		assertEquals(channelGuid, TestApp.appData().getString("cg_guid", ""));
		assertEquals("channel", TestApp.appData().getString("cg_type", ""));
		// Once a member, the same link opens the channel at once.
		tap(bio, "messenger.example/joinc/" + channelLink);
		assertTrue(TestApp.waitUntil(10000, info::isFinishing));
		assertTrue(TestApp.next(info) instanceof ChannelActivity);
	}
}
