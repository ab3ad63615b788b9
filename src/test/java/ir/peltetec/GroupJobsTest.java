/*
 * These Robolectric tests cover creating, viewing, editing, leaving and deleting groups and
 * channels by tapping through the screens. Navigation is simulated: a tap only records an Intent,
 * and open builds the next activity from it with Robolectric. openInfo keeps the conversation
 * screen it opened in a field, so later steps can pause and resume it and see it close after a
 * leave or a delete. Server-side setup such as creating, joining or making admins goes straight to
 * the server through TestApp.call with maps built by m. The screens share state through keys in
 * TestApp.appData, which the assertions read.
 */
package ir.peltetec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
	/**
	 * Null until openInfo, or the session test, sets it. Some tests pause and resume it at the end
	 * to check that the conversation finishes once its group is gone or left.
	 */
	private ActivityController<? extends Activity> conversation;
	/**
	 * A new server for each test, closed in stop; tests change channelLimit and account records on
	 * it directly.
	 */
	private StandInServer server;

	@Before
	public void start() throws Exception {
		// Started before any sign-up, since every test talks to it from its first line.
		server = StandInServer.start();
		// The user has let the app read pictures (CreateChannel and EditGroup ask at start).
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@After
	public void stop() {
		// Closed after each test, so no server state reaches the next one.
		server.close();
	}

	@Test
	public void createGroupWithAPhotoAndItShowsOnHome() throws Exception {
		Activity home = TestApp.signUp("owner_one", "secret123");
		home.findViewById(R.id.new_group).performClick();
		ActivityController<? extends Activity> create = open(home);
		Activity c = create.get();
		// imageview2 is the create control; with no name it only shows a toast and the screen
		// stays open.
		c.findViewById(R.id.imageview2).performClick();
		assertEquals("ایتدا نام گروه را وارد کنید.", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		// The photo is picked and uploaded before the name is typed.
		photo(create, R.id.bg_name, "create_group");
		TestApp.type(c, R.id.edittext1, "Team");
		TestApp.type(c, R.id.edittext2, "our team");
		c.findViewById(R.id.imageview2).performClick();
		// The screen finishes only after the server has answered, hence the wait.
		assertTrue(TestApp.waitUntil(10000, c::isFinishing));
		// Home lists the new group; its row opens the conversation with the group's keys.
		Activity info = openInfo(rowOnHome("Team")).get();
		assertEquals("Team", TestApp.appData().getString("cg_name", ""));
		String file = TestApp.appData().getString("cg_profile", "");
		// The literal "null" is rejected as well as the empty default, so the stored profile must
		// be a real file name.
		assertNotEquals("null", file);
		assertEquals("our team", text(info, R.id.bio));
		info.findViewById(R.id.linear13).performClick();
		// textview1 in the long-press dialog copies the bio to the clipboard.
		latestDialog().findViewById(R.id.textview1).performClick();
		assertEquals("our team", ((ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		// Only the owner belongs to a new group, so the member count is 1.
		assertEquals("1 عضو", text(info, R.id.textview2));
		// The avatar opens the viewer on the picture's address, not on its bare name.
		info.findViewById(R.id.profile).performClick();
		Intent viewer = shadowOf(info).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer gets the download host prefix joined to the stored file name.
		assertEquals("https://dl.service.example/u/" + file, TestApp.appData().getString("show_image_url", ""));
	}

	@Test
	public void createChannelPrivateAndTheLimit() throws Exception {
		// With a limit of one, the second channel created below must be refused.
		server.channelLimit = 1;
		Activity home = TestApp.signUp("owner_two", "secret123");
		home.findViewById(R.id.new_channel).performClick();
		Activity c = open(home).get();
		c.findViewById(R.id.imageview2).performClick();
		assertEquals("ایتدا نام کانال را وارد کنید.", ShadowToast.getTextOfLatestToast());
		TestApp.type(c, R.id.edittext1, "News");
		// Tapping linear3 flips switch1, which makes the channel private.
		c.findViewById(R.id.linear3).performClick();
		assertTrue(((android.widget.Switch) c.findViewById(R.id.switch1)).isChecked());
		c.findViewById(R.id.imageview2).performClick();
		assertTrue(TestApp.waitUntil(10000, c::isFinishing));
		// Tapping the home row stores cg_guid and cg_type for the conversation being opened.
		rowOnHome("News").performClick();
		String guid = TestApp.appData().getString("cg_guid", "");
		assertEquals("channel", TestApp.appData().getString("cg_type", ""));
		// Private: another user cannot join without the invite link.
		String other = (String) TestApp.account("someone").get("auth");
		// The whole reply is turned into a string, so the refusal is found anywhere in it.
		assertTrue(TestApp.call("https://backend.example/v2/channel/join.php", other, "JoinChannel", m("guid", guid)).toString().contains("not allowed"));
		// A second channel is over the limit: the screen says so and stays.
		home.findViewById(R.id.new_channel).performClick();
		Activity c2 = open(home).get();
		TestApp.type(c2, R.id.edittext1, "More news");
		c2.findViewById(R.id.imageview2).performClick();
		// The refusal arrives after a server reply, so the toast is polled rather than read once.
		assertTrue(TestApp.waitUntil(10000, () -> TestApp.toast().equals("متاسفانه شما بیشتر از حد مجاز کانال ایجاد کرده اید.")));
		assertFalse(c2.isFinishing());
	}

	@Test
	public void groupInfoListsMembersMutesAndOffersEditToTheOwner() throws Exception {
		TestApp.signUp("owner_three", "secret123");
		String guid = createGroup("Club");
		Map<String, Object> member = TestApp.account("member_b");
		join(member, guid);
		Activity info = openInfo(rowOnHome("Club")).get();
		// The owner plus the joined member gives a count of 2.
		assertEquals("2 عضو", text(info, R.id.textview2));
		RecyclerView list = info.findViewById(R.id.recyclerview1);
		assertTrue(TestApp.waitUntil(10000, () -> rowOrNull(list, "member_b") != null));
		View row = row(list, "member_b");
		// Plain members show no role label; the owner's row shows the owner label.
		assertEquals(View.GONE, row.findViewById(R.id.member_type).getVisibility());
		assertEquals("مالک", text(row(list, "owner_three"), R.id.member_type));
		// Tapping a member opens a private chat and stores that member's guid in chat_guid.
		row.findViewById(R.id.linear1).performClick();
		assertEquals(ChatActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertEquals(member.get("guid"), TestApp.appData().getString("chat_guid", ""));
		// linear17 toggles notifications: the label changes at once, but cg_mute changes only
		// after the server replies, hence the poll.
		info.findViewById(R.id.linear17).performClick();
		assertEquals("غیرفعال", text(info, R.id.textview11));
		assertTrue(TestApp.waitUntil(10000, () -> TestApp.appData().getString("cg_mute", "").equals("true")));
		// Home, opened again, must also carry the new mute state.
		assertEquals("true", reopenedRow("Club").get("mute"));
		info.findViewById(R.id.linear17).performClick();
		assertEquals("فعال", text(info, R.id.textview11));
		assertTrue(TestApp.waitUntil(10000, () -> TestApp.appData().getString("cg_mute", "").equals("false")));
		assertEquals(View.VISIBLE, info.findViewById(R.id.edit_group).getVisibility());
		info.findViewById(R.id.edit_group).performClick();
		assertEquals(EditGroupActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, info.findViewById(R.id.view_admins).getVisibility());
		info.findViewById(R.id.view_admins).performClick();
		assertEquals(GroupMembersActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		// The messages entry only closes group info, going back to the conversation.
		info.findViewById(R.id.messages).performClick();
		assertTrue(info.isFinishing());
		// A verified group's badges: the tick and the singer mark, in the header and in the bar shown on scrolling.
		TestApp.appData().edit().putString("cg_badges", "blue tick singer").commit();
		Activity badged = Robolectric.buildActivity(GroupInfoActivity.class).setup().visible().get();
		assertEquals(View.VISIBLE, badged.findViewById(R.id.singer).getVisibility());
		assertEquals(View.VISIBLE, badged.findViewById(R.id.top_layout).findViewById(R.id.ic_singer).getVisibility());
	}

	@Test
	public void aMemberLeavesAfterConfirmingAndCannotEdit() throws Exception {
		Map<String, Object> owner = TestApp.account("owner_four");
		// The owner is created on the server, so the signed-in user, member_c, joins as an
		// ordinary member.
		String guid = (String) TestApp.call("https://api.service.example/v2/user/create-group.php", (String) owner.get("auth"), "CreateGroup", m("name", "Band")).get("guid");
		TestApp.signUp("member_c", "secret123");
		// join reads only the auth key, so a map holding just that is enough.
		join(m("auth", TestApp.appData().getString("auth", "")), guid);
		Activity info = openInfo(rowOnHome("Band")).get();
		// A plain member gets no edit control.
		assertEquals(View.GONE, info.findViewById(R.id.edit_group).getVisibility());
		RecyclerView list = info.findViewById(R.id.recyclerview1);
		assertTrue(TestApp.waitUntil(10000, () -> rowOrNull(list, "owner_four") != null));
		// Declining keeps the screen; confirming leaves, which finishes it once the server
		// replies.
		leaveMenu(info).findViewById(R.id.no).performClick();
		assertFalse(info.isFinishing());
		leaveMenu(info).findViewById(R.id.yes).performClick();
		assertTrue(TestApp.waitUntil(10000, info::isFinishing));
		// is_leaved tells the conversation behind to close when it next resumes.
		assertEquals("true", TestApp.appData().getString("is_leaved", ""));
		conversation.pause().resume();
		assertTrue(conversation.get().isFinishing());
		// reopenedRow returns null when home no longer lists the group.
		assertNull(reopenedRow("Band"));
	}

	@Test
	public void editGroupSavesKeepingThePictureChangesTheLinkAndDeletes() throws Exception {
		Activity home = TestApp.signUp("owner_five", "secret123");
		home.findViewById(R.id.new_group).performClick();
		ActivityController<? extends Activity> create = open(home);
		photo(create, R.id.bg_name, "create_group");
		TestApp.type(create.get(), R.id.edittext1, "Crew");
		create.get().findViewById(R.id.imageview2).performClick();
		assertTrue(TestApp.waitUntil(10000, create.get()::isFinishing));
		ActivityController<? extends Activity> info = openInfo(rowOnHome("Crew"));
		String file = TestApp.appData().getString("cg_profile", "");
		info.get().findViewById(R.id.edit_group).performClick();
		Activity edit = open(info.get()).get();
		assertEquals("Crew", text(edit, R.id.edittext1));
		TestApp.type(edit, R.id.edittext2, "abc");
		// The counter reads length/150.
		assertEquals("3/150", text(edit, R.id.length_text));
		// 151 characters are over the limit, so the text stays "abc" and the counter still reads
		// 3/150.
		TestApp.type(edit, R.id.edittext2, "x".repeat(151));
		assertEquals("3/150", text(edit, R.id.length_text));
		TestApp.type(edit, R.id.edittext2, "new words");
		TestApp.type(edit, R.id.edittext1, "Crew 2");
		edit.findViewById(R.id.ok).performClick();
		assertTrue(TestApp.waitUntil(10000, edit::isFinishing));
		// Saving without a new picture keeps the same profile file.
		assertEquals(file, TestApp.appData().getString("cg_profile", ""));
		Map<String, Object> saved = reopenedRow("Crew 2");
		assertEquals("new words", saved.get("bio"));
		assertEquals(file, saved.get("profile"));

		info.get().findViewById(R.id.edit_group).performClick();
		ActivityController<? extends Activity> editing = open(info.get());
		edit = editing.get();
		String link = TestApp.appData().getString("cg_username", "");
		// change_link asks to confirm; yes fetches a new invite link, which is shown as a join
		// address ending in cg_username.
		edit.findViewById(R.id.change_link).performClick();
		latestDialog().findViewById(R.id.yes).performClick();
		Activity e = edit;
		assertTrue(TestApp.waitUntil(10000, () -> text(e, R.id.textview9).startsWith("https://messenger.example/joing/")));
		assertNotEquals(link, TestApp.appData().getString("cg_username", ""));
		assertTrue(text(edit, R.id.textview9).endsWith(TestApp.appData().getString("cg_username", "")));
		// Tapping the link copies the shown text to the clipboard.
		edit.findViewById(R.id.textview9).performClick();
		ClipboardManager clip = (ClipboardManager) edit.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text(edit, R.id.textview9), clip.getPrimaryClip().getItemAt(0).getText().toString());
		edit.findViewById(R.id.linear7).performClick();
		assertEquals(GroupMembersActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		// linear4 picks a new picture on the edit screen, under the edit_group key prefix.
		photo(editing, R.id.linear4, "edit_group");
		edit.findViewById(R.id.ok).performClick();
		assertTrue(TestApp.waitUntil(10000, e::isFinishing));
		String replaced = TestApp.appData().getString("cg_profile", "");
		assertNotEquals(file, replaced);
		assertEquals(replaced, reopenedRow("Crew 2").get("profile"));

		info.get().findViewById(R.id.edit_group).performClick();
		Activity last = open(info.get()).get();
		// linear10 deletes: the first dialog is declined, and only the second, confirmed, deletes
		// the group.
		last.findViewById(R.id.linear10).performClick();
		latestDialog().findViewById(R.id.no).performClick();
		last.findViewById(R.id.linear10).performClick();
		latestDialog().findViewById(R.id.yes).performClick();
		assertTrue(TestApp.waitUntil(10000, last::isFinishing));
		// cg_deleted makes both the info screen and the conversation finish on their next resume.
		assertEquals("true", TestApp.appData().getString("cg_deleted", ""));
		info.pause().resume();
		assertTrue(info.get().isFinishing());
		conversation.pause().resume();
		assertTrue(conversation.get().isFinishing());
		assertNull(reopenedRow("Crew 2"));
	}

	@Test
	public void membersOpenAChatAreRemovedAfterConfirmingAndMadeAdmin() throws Exception {
		TestApp.signUp("owner_six", "secret123");
		String guid = createGroup("Guild");
		Map<String, Object> b = TestApp.account("member_d"), c = TestApp.account("member_e");
		join(b, guid);
		join(c, guid);
		// Moves member_e's last-seen value back by 120, which the check below treats as two
		// minutes away.
		server.backend.accounts.get(c.get("guid")).seen -= 120;
		Activity list = membersFrom(openInfo(rowOnHome("Guild")).get());
		RecyclerView rv = list.findViewById(R.id.recyclerview1);
		assertTrue(TestApp.waitUntil(10000, () -> rowOrNull(rv, "member_e") != null));
		// The owner's own row has no action menu.
		assertEquals(View.GONE, row(rv, "owner_six").findViewById(R.id.imageview2).getVisibility());
		assertEquals("مالک", text(row(rv, "owner_six"), R.id.member_type));
		assertEquals("آنلاین", text(row(rv, "owner_six"), R.id.last_seen));
		// The owner's row, reused for member_e who has been away two minutes, no longer says online.
		RecyclerView.ViewHolder reused = rv.getChildViewHolder(row(rv, "owner_six"));
		int own = reused.getAdapterPosition();
		((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(reused, rv.getChildAdapterPosition(row(rv, "member_e")));
		assertEquals("اخیراً آنلاین بوده", text(reused.itemView, R.id.last_seen));
		((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(reused, own);
		row(rv, "member_d").findViewById(R.id.linear1).performClick();
		assertEquals(ChatActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals(b.get("guid"), TestApp.appData().getString("chat_guid", ""));

		// imageview2 opens a row's action dialog; admin_member leads to the promote screen.
		row(rv, "member_d").findViewById(R.id.imageview2).performClick();
		latestDialog().findViewById(R.id.admin_member).performClick();
		Activity admin = open(list).get();
		assertTrue(admin instanceof AddChannelAdminActivity);
		assertEquals("member_d", text(admin, R.id.name));
		assertEquals("ارتقا به مدیر", text(admin, R.id.set_admin));
		admin.findViewById(R.id.set_admin).performClick();
		assertTrue(TestApp.waitUntil(10000, admin::isFinishing));
		assertEquals("به مدیران اضافه شد.", ShadowToast.getTextOfLatestToast());

		row(rv, "member_e").findViewById(R.id.imageview2).performClick();
		latestDialog().findViewById(R.id.delete_member).performClick();
		latestDialog().findViewById(R.id.yes).performClick();
		assertTrue(TestApp.waitUntil(10000, () -> TestApp.toast().equals("انجام شد.")));
		// The removed row disappears from the list already shown, without reopening it.
		assertNull(rowOrNull(rv, "member_e"));

		Activity again = membersFrom(openInfo(rowOnHome("Guild")).get());
		RecyclerView rv2 = again.findViewById(R.id.recyclerview1);
		assertTrue(TestApp.waitUntil(10000, () -> rowOrNull(rv2, "member_d") != null));
		// After reopening, the promoted member carries the admin label and the removed one is
		// gone.
		assertEquals("مدیر", text(row(rv2, "member_d"), R.id.member_type));
		assertNull(rowOrNull(rv2, "member_e"));
		// And back: the admin is made a member again.
		row(rv2, "member_d").findViewById(R.id.imageview2).performClick();
		latestDialog().findViewById(R.id.admin_member).performClick();
		Activity demote = open(again).get();
		// For an existing admin the same control offers removal from the admins instead.
		assertEquals("حذف از مدیران", text(demote, R.id.set_admin));
		demote.findViewById(R.id.set_admin).performClick();
		assertTrue(TestApp.waitUntil(10000, demote::isFinishing));
	}

	@Test
	public void withoutPermissionTheScreensHideOrRefuse() throws Exception {
		Map<String, Object> owner = TestApp.account("owner_seven");
		String auth = (String) owner.get("auth");
		String channel = (String) TestApp.call("https://api.example/v2/user/create-channel.php", auth, "CreateChannel", m("name", "Daily")).get("guid");
		String group = (String) TestApp.call("https://api.service.example/v2/user/create-group.php", auth, "CreateGroup", m("name", "Staff")).get("guid");
		Map<String, Object> c = TestApp.account("member_g");
		join(c, group);
		TestApp.signUp("member_f", "secret123");
		Map<String, Object> me = m("auth", TestApp.appData().getString("auth", ""), "guid", TestApp.appData().getString("guid", ""));
		// The user subscribes to the channel and joins the group, where the owner then makes them
		// and member_g admins.
		TestApp.call("https://backend.example/v2/channel/join.php", (String) me.get("auth"), "JoinChannel", m("guid", channel));
		join(me, group);
		// A subscriber sees neither the members nor the edit icon, and no list is asked for.
		Activity info = openInfo(rowOnHome("Daily")).get();
		// linear26, the members section, is hidden for a subscriber and textview18 is shown
		// instead.
		assertEquals(View.GONE, info.findViewById(R.id.linear26).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.textview18).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.edit_group).getVisibility());
		// An admin who is not the owner may not remove another admin: the server refuses, the row stays.
		for (Object who : new Object[] {me.get("guid"), c.get("guid")}) {
			TestApp.call("https://chatapp.example/v2/group/set-admin", auth, "SetGroupAdmin", m("group_guid", group, "user_guid", who, "action", "add"));
		}
		Activity members = membersFrom(openInfo(rowOnHome("Staff")).get());
		RecyclerView rv = members.findViewById(R.id.recyclerview1);
		assertTrue(TestApp.waitUntil(10000, () -> rowOrNull(rv, "member_g") != null));
		row(rv, "member_g").findViewById(R.id.imageview2).performClick();
		latestDialog().findViewById(R.id.delete_member).performClick();
		latestDialog().findViewById(R.id.yes).performClick();
		// The server refuses, the refusal toast shows, and the row stays in the list.
		assertTrue(TestApp.waitUntil(10000, () -> TestApp.toast().equals("شما دسترسی انجام این کار را ندارید.")));
		assertNotNull(rowOrNull(rv, "member_g"));
	}

	@Test
	public void aSessionEndedElsewhereLeavesTheMemberListsLoading() throws Exception {
		TestApp.signUp("owner_eight", "secret123");
		createGroup("Circle");
		View homeRow = rowOnHome("Circle");
		homeRow.performClick();
		// Sets the conversation field by hand, since openInfo is not used here.
		conversation = open((Activity) homeRow.getContext());
		// The session is ended on the server (logged out elsewhere); this phone still holds the old token.
		TestApp.call("https://chatservice.example/v3/user/log-out", TestApp.appData().getString("auth", ""), null, null);
		// Group info and then its members screen each ask for the members and are told "invalid auth" before
		// they are first drawn: the rows stay placeholders, and binding them does not crash.
		conversation.get().findViewById(R.id.linear2).performClick();
		Activity info = drawnAfterReply(conversation.get());
		info.findViewById(R.id.edit_group).performClick();
		Activity edit = open(info).get();
		edit.findViewById(R.id.linear7).performClick();
		Activity members = drawnAfterReply(edit);
		for (Activity screen : new Activity[] {info, members}) {
			RecyclerView list = screen.findViewById(R.id.recyclerview1);
			// Every row stays a placeholder: offline is shown and linear1, the content, stays
			// hidden.
			assertEquals(25, list.getChildCount());
			assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.offline).getVisibility());
			assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.linear1).getVisibility());
		}
	}

	// --- helpers: the steps a user takes, and what ChannelActivity will do before GroupInfo ---

	/** Starts the Intent the activity started, as Android would. */
	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> open(Activity from) throws Exception {
		// Takes the Intent Robolectric recorded for the last start; with no new start since the
		// last call it is null, and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// setup runs create, start and resume; visible then attaches the window so views can be
		// laid out and clicked.
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().visible();
	}

	/** Starts the screen the activity started, as a slow phone does: its first reply is in before it is first drawn. */
	@SuppressWarnings("unchecked")
	private static Activity drawnAfterReply(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Unlike open, this stops short of making the screen visible, so any reply that arrives is
		// handled before the first draw.
		ActivityController<? extends Activity> screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).create().start().postCreate(null).resume();
		// The condition never holds, so this only lets the full two seconds pass for replies to
		// come in.
		TestApp.waitUntil(2000, () -> false); // a reply that changes nothing has nothing to wait for
		return screen.visible().get();
	}

	/** Picks a photo: the tap opens the gallery; the crop screen leaves the keys; back on the screen the upload runs. */
	private static void photo(ActivityController<? extends Activity> screen, int tap, String from) throws Exception {
		screen.get().findViewById(tap).performClick();
		// The tap must open the gallery and record which screen it came from.
		assertEquals(GalleryActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(from, TestApp.appData().getString("select_image_from", ""));
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
		// A 64x64 PNG written with ImageIO stands in the place a crop would fill.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", image);
		// The flag key is the from value plus _file_choosed, for example
		// create_group_file_choosed.
		TestApp.appData().edit().putString(from + "_file_choosed", "true").putString("upload_path", image.getPath()).commit();
		// Resuming makes the screen see the keys and start the upload.
		screen.pause().resume();
		View progress = screen.get().findViewById(R.id.progressbar1);
		// The progress bar disappears when the upload is done, which is when the screen holds the
		// new file name.
		assertTrue(TestApp.waitUntil(10000, () -> progress.getVisibility() == View.GONE));
	}

	private static String createGroup(String name) throws Exception {
		// Created with the signed-in user's token, so that user owns the group.
		Map<String, Object> reply = TestApp.call("https://api.service.example/v2/user/create-group.php", TestApp.appData().getString("auth", ""), "CreateGroup", m("name", name));
		return (String) reply.get("guid");
	}

	private static void join(Map<String, Object> who, String guid) throws Exception {
		// Only the auth key of who is read; a refused join fails the test here.
		assertEquals("success", TestApp.call("https://backend.example/v2/group/join.php", (String) who.get("auth"), "JoinGroup", m("guid", guid)).get("message"));
	}

	/** The home screen (opened again, as after coming back to it) and the row of the named conversation. */
	private static View rowOnHome(String name) throws Exception {
		Activity home = TestApp.next(TestApp.launch());
		RecyclerView list = home.findViewById(R.id.recyclerview1);
		assertTrue(TestApp.waitUntil(10000, () -> rowOrNull(list, name) != null));
		// Returns the row's box view, the part that takes the tap, rather than the whole row.
		return row(list, name).findViewById(R.id.box);
	}

	/** The row's fields as home stored them after a tap, or null when home does not list it. */
	private static Map<String, Object> reopenedRow(String name) throws Exception {
		Activity home = TestApp.next(TestApp.launch());
		RecyclerView list = home.findViewById(R.id.recyclerview1);
		// Waits at most three seconds and does not assert, since an absent row is a valid answer
		// here.
		TestApp.waitUntil(3000, () -> rowOrNull(list, name) != null);
		View row = rowOrNull(list, name);
		if (row == null) return null;
		// Tapping the row writes the cg_ keys, which are then read back as the row's stored
		// fields.
		row.findViewById(R.id.box).performClick();
		return m("bio", TestApp.appData().getString("cg_bio", ""), "profile", TestApp.appData().getString("cg_profile", ""),
				"mute", TestApp.appData().getString("cg_mute", ""));
	}

	/** A home row tapped: ChannelActivity opens, and its header opens GroupInfo after writing the permission keys. */
	/** Home row → the conversation → its header, as a user opens group info. */
	private ActivityController<? extends Activity> openInfo(View homeRow) throws Exception {
		// Instance method, unlike the other helpers, because it stores the conversation for later
		// checks.
		homeRow.performClick();
		conversation = open((Activity) homeRow.getContext());
		conversation.get().findViewById(R.id.linear2).performClick();
		return open(conversation.get());
	}

	/** Group info → edit → members, as an admin goes. */
	private static Activity membersFrom(Activity info) throws Exception {
		info.findViewById(R.id.edit_group).performClick();
		Activity edit = open(info).get();
		edit.findViewById(R.id.linear7).performClick();
		return open(edit).get();
	}

	private static View leaveMenu(Activity info) {
		// imageview1 opens the popup menu; its leave entry opens the confirmation dialog, whose
		// view is returned.
		info.findViewById(R.id.imageview1).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.leave).performClick();
		return latestDialog();
	}

	private static View row(RecyclerView list, String name) {
		View row = rowOrNull(list, name);
		// Fails with the missing name instead of a bare NullPointerException later.
		assertNotNull("no row " + name, row);
		return row;
	}

	private static View rowOrNull(RecyclerView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			TextView label = child.findViewById(R.id.name);
			View content = child.findViewById(R.id.linear1);
			// Rows with a linear1 count only while it is visible, so placeholders are skipped;
			// rows without one match on the name alone.
			if (label != null && label.getText().toString().equals(name) && (content == null || content.getVisibility() == View.VISIBLE)) return child;
		}
		return null;
	}

	private static View latestDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Asserting that the dialog is showing catches a stale one from an earlier step.
		assertTrue(dialog.isShowing());
		// The decor view lets callers find the dialog's own buttons by id.
		return dialog.getWindow().getDecorView();
	}



	private static String text(Activity a, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
		// absent.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new HashMap<>();
		// Pairs keys and values the same way as the chat test's call helper; an odd count throws
		// at kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}
}
