/*
 * Robolectric tests drive the picture flows end to end against a StandInServer that is made before
 * each test and closed after it. The flows covered are picking in the gallery, cropping, and the
 * upload or the keys the crop screen leaves for the chat, story or profile screen. Helpers lay out
 * list rows, wait for the cropper to decode, and check a view's centre pixel against the colour
 * TestMedia gives its pictures. Tests pass state through TestApp.appData(): keys such as
 * select_image_from are written before a screen starts, and the screens' results are read back
 * from there. The last tests call GalleryUtil's public methods directly.
 */
package ir.peltetec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImageView;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PictureJobsTest {
	/**
	 * One server per test, made in start() and closed in stop(), which JUnit runs even after a
	 * failed test.
	 */
	private StandInServer server;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void stop() {
		server.close();
	}

	/** The view of a list row, once the list has laid it out. */
	private static View row(RecyclerView list, int position) throws Exception {
		// Polls up to 5 s until the adapter holds the position, since the list may fill after the
		// screen starts; asking for a holder earlier would find none.
		assertTrue(TestApp.waitUntil(5000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position));
		// An exact 1080x1920 measure and layout makes the list bind the rows that fit on screen;
		// without it findViewHolderForAdapterPosition finds no holder, and a position beyond the
		// first screenful would fail the same way.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}


	/** Whether the view shows the test pictures' colour (TestMedia) in its middle. */
	private static boolean showsPicture(ImageView view) {
		// A missing drawable or one that is not a bitmap, such as a placeholder, counts as not
		// showing the picture.
		if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// Sums each channel's distance from 0x33, 0x66, 0xCC and accepts under 24: a pixel of
		// 0x38, 0x60, 0xD0 gives 5 + 6 + 4 = 15 and passes, while grey 0x666666 gives 51 + 0 + 102
		// and fails.
		return Math.abs(Color.red(p) - 0x33) + Math.abs(Color.green(p) - 0x66) + Math.abs(Color.blue(p) - 0xCC) < 24;
	}

	private static CropImageView loaded(Activity crop) throws Exception {
		CropImageView view = crop.findViewById(R.id.cropImageView);
		// The cropper has no cropped image until it has decoded the chosen file, so this waits up
		// to 5 s; tests then read sizes and rotation from a loaded view.
		assertTrue(TestApp.waitUntil(5000, () -> view.getCroppedImage() != null));
		return view;
	}

	@Test
	public void profilePhotoGoesFromSettingsThroughGalleryAndCropToMyAvatar() throws Exception {
		// The only picture in the media store, so it is the gallery row that the tap at position 0
		// selects.
		TestMedia.addImage("photo.jpg");
		Activity home = TestApp.signUp("pic_user1", "secret123");
		home.findViewById(R.id.settings).performClick();
		// The settings screen is built by hand from the Intent that home fired, then made visible
		// so its menu button and popup can be used.
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible();
		settings.get().findViewById(R.id.menu).performClick();
		// The menu is a popup window, not an activity, so its edit-profile entry is reached
		// through the application shadow's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.edit_profile).performClick();
		Activity gallery = TestApp.next(settings.get());
		// Settings is paused and stopped as it would be under the gallery, so that
		// restart().resume() further down runs its return path.
		settings.pause().stop();
		assertTrue(gallery instanceof GalleryActivity);
		row(gallery.findViewById(R.id.recyclerview1), 0).performClick();
		Activity crop = TestApp.next(gallery);
		// Choosing a picture opens the crop screen and finishes the gallery in the same step.
		assertTrue(gallery.isFinishing());
		// For a profile photo the caption field is hidden; the chat test expects it visible.
		assertEquals(View.GONE, crop.findViewById(R.id.edittext1).getVisibility());
		CropImageView window = loaded(crop);
		Bitmap oval = window.getCroppedImage();
		// A profile crop comes out as a fixed 200 by 200 square, unlike the chat crop, whose width
		// the chat test sees change with rotation.
		assertEquals(200, oval.getWidth());
		assertEquals(200, oval.getHeight());
		// Dragging from the centre to the left edge moves the crop window left over the picture
		// before saving.
		TestApp.touch(window, MotionEvent.ACTION_DOWN, window.getWidth() / 2f, window.getHeight() / 2f);
		TestApp.touch(window, MotionEvent.ACTION_MOVE, 0, window.getHeight() / 2f);
		TestApp.touch(window, MotionEvent.ACTION_UP, 0, window.getHeight() / 2f);
		// textview1 saves the crop; saving can take a while, so the test waits up to 10 s for the
		// screen to finish before reading upload_path.
		crop.findViewById(R.id.textview1).performClick();
		assertTrue(TestApp.waitUntil(10000, crop::isFinishing));
		String cropped = TestApp.appData().getString("upload_path", "");
		// Pixel (10, 100) is at the left middle of the 200 by 200 result; the centre colour, with
		// red 0x33 and blue 0xCC, would fail red over 150 and blue under 120, so the drag must
		// have moved the saved area.
		int left = BitmapFactory.decodeFile(cropped).getPixel(10, 100);
		assertTrue(Integer.toHexString(left), Color.red(left) > 150 && Color.blue(left) < 120);

		// Coming back to settings is expected to upload the saved file and store the new picture's
		// name under profile, which is the text null until then.
		settings.restart().resume();
		assertTrue(TestApp.waitUntil(10000, () -> !TestApp.appData().getString("profile", "null").equals("null")));
		String name = TestApp.appData().getString("profile", "");
		assertTrue(TestApp.waitUntil(5000, () -> showsPicture(settings.get().findViewById(R.id.profile))));
		// The get-info reply's data is encrypted with the auth token as key; decrypted, its
		// profile field must name the same file.
		Map<String, Object> info = new Gson().fromJson(AESCrypt.decrypt(TestApp.appData().getString("auth", ""),
				TestApp.call("https://chatservice.example/v3/user/get-info", TestApp.appData().getString("auth", ""), "GetProfileInfo", null).get("data").toString()), Map.class);
		assertEquals(name, info.get("profile"));
		// The file served under that name must match the cropped file byte for byte, so the upload
		// sent the saved crop unchanged.
		try (InputStream in = new URL("https://dl.chatservice.example/u/" + name).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(cropped).toPath()), in.readAllBytes());
		}
		// A second settings screen, opened after the first is destroyed, must show the picture
		// too.
		settings.pause().stop().destroy();
		home.findViewById(R.id.settings).performClick();
		Activity again = TestApp.next(home);
		assertTrue(TestApp.waitUntil(5000, () -> showsPicture(again.findViewById(R.id.profile))));
	}

	@Test
	public void chatPictureIsAFreeCropWithCaptionThatRotatesByStepsAndVideosAreRefused() throws Exception {
		TestMedia.addImage("a.jpg");
		// Added after the picture, yet the grid is expected to show this video at row 0 and the
		// picture at row 1.
		TestMedia.addVideo("Camera", "clip.mp4", 125000);
		// The value chat puts the gallery and crop screen in chat mode, which is a free crop with
		// a caption field.
		TestApp.appData().edit().putString("select_image_from", "chat").commit();
		Activity gallery = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
		RecyclerView grid = gallery.findViewById(R.id.recyclerview1);
		View video = row(grid, 0);
		// 125000 ms is 125 s, shown as minutes and zero-padded seconds: 2:05.
		assertEquals("2:05", ((TextView) video.findViewById(R.id.textDuration)).getText().toString());
		video.performClick();
		// In chat mode a video tap only shows the refusal toast, and no screen is started.
		assertEquals("امکان ارسال ویدیو وجود ندارد.", TestApp.toast());
		assertNull(shadowOf(gallery).getNextStartedActivity());
		row(grid, 1).performClick();
		Activity crop = TestApp.next(gallery);
		assertEquals(View.VISIBLE, crop.findViewById(R.id.edittext1).getVisibility());
		CropImageView image = loaded(crop);
		// The free crop starts 300 px wide, where the profile crop gave a fixed 200.
		assertEquals(300, image.getCroppedImage().getWidth());
		// imageview1 turns the picture a quarter turn per tap, so two taps give 180 degrees;
		// imageview2 turns back one step, giving 90.
		crop.findViewById(R.id.imageview1).performClick();
		crop.findViewById(R.id.imageview1).performClick();
		assertEquals(180, image.getRotatedDegrees());
		crop.findViewById(R.id.imageview2).performClick();
		assertEquals(90, image.getRotatedDegrees());
		// At 90 degrees the crop is expected to be 200 px wide rather than 300, the width it takes
		// once the picture lies on its side.
		assertEquals(200, image.getCroppedImage().getWidth());
		((EditText) crop.findViewById(R.id.edittext1)).setText("سلام");
		crop.findViewById(R.id.textview1).performClick();
		assertTrue(TestApp.waitUntil(10000, crop::isFinishing));
		// The crop screen leaves three keys: the text true under chat_file_choosed, the caption
		// under image_description, and the saved file's path under upload_path.
		assertEquals("true", TestApp.appData().getString("chat_file_choosed", ""));
		assertEquals("سلام", TestApp.appData().getString("image_description", ""));
		assertTrue(new File(TestApp.appData().getString("upload_path", "")).isFile());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a file that is no picture decodes to nothing
	public void aFileThatIsNoPictureLeavesNothingToSaveAndTheCropScreenOpen() throws Exception {
		// The crop screen is pointed straight at this text file through file_choosed_for_crop,
		// skipping the gallery, with crop_type normal and select_image_from chat setting its mode.
		File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
		Files.write(broken.toPath(), "not a picture".getBytes());
		TestApp.appData().edit().putString("select_image_from", "chat").putString("crop_type", "normal")
				.putString("file_choosed_for_crop", broken.getPath()).commit();
		// A crash on a background thread would not fail the test by itself, so the default handler
		// records it in this one-element array for the check below.
		Throwable[] crash = {null};
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			Activity empty = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class));
			empty.findViewById(R.id.textview1).performClick();
			// The wait's result is ignored, because a full second without a crash is the expected
			// outcome.
			TestApp.waitUntil(1000, () -> crash[0] != null);
			assertNull(crash[0]);
			// Saving with nothing to crop must neither crash nor close the screen.
			assertFalse(empty.isFinishing());
		} finally {
			// Restored in finally so later tests keep the handler they had.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void albumListLoadsWithoutVideosAndFiltersTheGrid() throws Exception {
		// Two folders become albums: Camera with two pictures and Screenshots with one.
		TestMedia.addImage("Camera", "c1.jpg");
		TestMedia.addImage("Camera", "c2.png");
		TestMedia.addImage("Screenshots", "s1.png");
		TestApp.appData().edit().putString("select_image_from", "story").commit();
		Activity gallery = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
		RecyclerView grid = gallery.findViewById(R.id.recyclerview1);
		row(grid, 2);
		// Laying the grid out asks for the next page; the gallery ignores taps on the album title until it has.
		TextView status = gallery.findViewById(R.id.textview1);
		assertTrue(TestApp.waitUntil(5000, () -> !status.getText().toString().startsWith("Loading")));
		// linear3 is the album title; tapping it shows album_list over the grid.
		gallery.findViewById(R.id.linear3).performClick();
		RecyclerView albums = gallery.findViewById(R.id.album_list);
		ArrayList<String> names = new ArrayList<>();
		for (int i = 0; i < 4; i++) names.add(((TextView) row(albums, i).findViewById(R.id.albumName)).getText() + " " + ((TextView) row(albums, i).findViewById(R.id.mediaCount)).getText());
		// The two fixed entries come first, all media with 3 and all videos with 0, then one row
		// per folder with its own count.
		assertEquals(Arrays.asList("تمامی رسانه‌ها 3", "تمام ویدیوها 0", "Camera 2", "Screenshots 1"), names);
		// Choosing the video album empties the grid, as no videos were added.
		row(albums, 1).findViewById(R.id.linear1).performClick();
		assertTrue(TestApp.waitUntil(5000, () -> grid.getAdapter().getItemCount() == 0 && !status.getText().toString().startsWith("Loading")));
		gallery.findViewById(R.id.linear3).performClick();
		assertTrue(TestApp.waitUntil(5000, () -> !status.getText().toString().startsWith("Loading")));
		// Row 3 is Screenshots; the grid narrows to its single picture, and debug_text names the
		// album.
		row(albums, 3).findViewById(R.id.linear1).performClick();
		assertTrue(TestApp.waitUntil(5000, () -> grid.getAdapter().getItemCount() == 1));
		assertEquals("Screenshots", ((TextView) gallery.findViewById(R.id.debug_text)).getText().toString());
	}

	@Test
	public void systemPickerHandsThePictureBackToTheScreenThatAsked() throws Exception {
		// addImage returns the file's path, used below both to build its content Uri and to check
		// upload_path.
		String picture = TestMedia.addImage("story.png");
		Activity home = TestApp.signUp("pic_user2", "secret123");
		// Opened from add_story, the gallery marks the pick with story_file_choosed and leaves
		// chat_file_choosed unset.
		home.findViewById(R.id.add_story).performClick();
		Activity gallery = TestApp.next(home);
		gallery.findViewById(R.id.imageview3).performClick();
		Intent picker = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// The shadow delivers the picker's result as the system would, with the picture's content
		// Uri as data; the gallery stores it as the file path.
		shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TestMedia.uri(picture)));
		assertTrue(gallery.isFinishing());
		assertEquals("true", TestApp.appData().getString("story_file_choosed", ""));
		assertEquals("", TestApp.appData().getString("chat_file_choosed", ""));
		assertEquals(picture, TestApp.appData().getString("upload_path", ""));
	}

	@Test
	public void anAvatarOpensFullScreenWithItsTitleAndBackCloses() throws Exception {
		// The friend needs a picture on the server, so it is uploaded as the friend, and the
		// reply's file field names it.
		Map<String, Object> friend = TestApp.account("pic_friend");
		String[] reply = new String[1];
		FileUploader.uploadFile(RuntimeEnvironment.getApplication(), TestMedia.addImage("friend.png"), "https://chatservice.example/v2/user/edit-profile.php",
				AESCrypt.encrypt("", "{\"auth\":\"" + friend.get("auth") + "\"}"), new FileUploader.UploadCallback() {
					public void onProgress(long sent, long total) {}
					public void onComplete(String body) { reply[0] = body; }
					public void onError(String error) { reply[0] = error; }
					public void onCancel() {}
				});
		// onComplete and onError both fill reply[0], so either outcome ends the wait.
		assertTrue(TestApp.waitUntil(5000, () -> reply[0] != null));
		// Keys and values alternate, and the loop below stores each pair as chat_<key>; the 26
		// entries make 13 keys, the last one naming the uploaded picture.
		String[] keys = {"guid", friend.get("guid").toString(), "name", "Friend", "username", "pic_friend", "bio", "", "color", "3", "profile_shape", "radial",
				"badges", "", "mute", "false", "blocking", "false", "blocked", "false", "ban", "false", "number", "null",
				"profile", new Gson().fromJson(reply[0], Map.class).get("file").toString()};
		for (int i = 0; i < keys.length; i += 2) TestApp.appData().edit().putString("chat_" + keys[i], keys[i + 1]).commit();
		// UserInfoActivity is started with a bare Intent, so the person it shows comes from the
		// chat_* keys just written.
		Activity user = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class));
		user.findViewById(R.id.profile).performClick();
		Activity viewer = TestApp.next(user);
		assertEquals("تصویر پروفایل", ((TextView) viewer.findViewById(R.id.textview1)).getText().toString());
		ImageView photo = viewer.findViewById(R.id.photoview1);
		assertTrue(TestApp.waitUntil(5000, () -> showsPicture(photo)));
		// A pinch: two fingers 200 px apart at x 100 and 300 spread to 400 px apart at 0 and 400,
		// which zooms in; then one finger drags 2000 px to the right.
		float y = photo.getHeight() / 2f;
		TestApp.touch(photo, MotionEvent.ACTION_DOWN, 100, y);
		TestApp.touch(photo, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, y, 300, y);
		TestApp.touch(photo, MotionEvent.ACTION_MOVE, 50, y, 350, y);
		TestApp.touch(photo, MotionEvent.ACTION_MOVE, 0, y, 400, y);
		TestApp.touch(photo, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, y, 400, y);
		TestApp.touch(photo, MotionEvent.ACTION_UP, 0, y);
		TestApp.touch(photo, MotionEvent.ACTION_DOWN, 0, y);
		TestApp.touch(photo, MotionEvent.ACTION_MOVE, 2000, y);
		float[] corner = {0, 0};
		photo.getMatrix().mapPoints(corner);
		// The zoom must exceed 1.2, yet the left edge must stay at x 0 within half a pixel, so the
		// long drag cannot pull the zoomed picture past its left border.
		assertTrue(photo.getScaleX() > 1.2f);
		assertEquals(0, corner[0], 0.5f);
		// imageview1 is the back arrow; it finishes the viewer.
		viewer.findViewById(R.id.imageview1).performClick();
		assertTrue(viewer.isFinishing());
	}

	// GalleryUtil: no screen calls it; its public calls, as a library's.

	@Test
	public void galleryUtilListHelpers() {
		// copyListStringTo appends to the target list rather than replacing it.
		ArrayList<String> dest = new ArrayList<>(Arrays.asList("x"));
		GalleryUtil.copyListStringTo(new ArrayList<>(Arrays.asList("a", "b")), dest);
		assertEquals(Arrays.asList("x", "a", "b"), dest);
		ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
		for (Object id : new Object[] {"a", 5, "5"}) {
			HashMap<String, Object> row = new HashMap<>();
			row.put("id", id);
			rows.add(row);
		}
		// The match is by text, so the Integer 5 at index 1 matches "5" before the String at index
		// 2; a value found nowhere gives -1.
		assertEquals(1, GalleryUtil.getIndexOfValueInKeyOfListMap(rows, "5", "id"));
		assertEquals(-1, GalleryUtil.getIndexOfValueInKeyOfListMap(rows, "b", "id"));
	}

	@Test
	public void galleryUtilConvertBytesCountsIn1024s() {
		// Each unit is 1024 of the one before, and the unit is chosen before rounding: 1000 stays
		// in bytes, 1048575.9 / 1024 = 1023.9999 rounds to 1024.00KB without moving to MB, and
		// 1610612736 / 1024^3 = 1.5 gives 1.50GB.
		assertEquals("1000.00B", GalleryUtil.convertBytes(1000));
		assertEquals("1.00KB", GalleryUtil.convertBytes(1024));
		assertEquals("1024.00KB", GalleryUtil.convertBytes(1048575.9));
		assertEquals("1.00MB", GalleryUtil.convertBytes(1048576));
		assertEquals("1.50GB", GalleryUtil.convertBytes(1610612736));
	}

	@Test
	public void galleryUtilFileInfoAndSorting() throws Exception {
		String a = TestMedia.addImage("old.jpg"), b = TestMedia.addImage("new.png");
		// b is made 100000 bytes and given the later timestamp, so it is both the larger and the
		// newer file.
		Files.write(new File(b).toPath(), new byte[100000]);
		new File(a).setLastModified(1000000000000L);
		new File(b).setLastModified(1700000000000L);
		assertEquals(new File(a).getParent(), GalleryUtil.getDirOfFile(a));
		// The modified time is formatted with the pattern given, so yyyy yields the year alone.
		assertEquals("2001", GalleryUtil.getLastModifiedOfFile(a, "yyyy"));
		ArrayList<String> paths = new ArrayList<>(Arrays.asList(a, b));
		// Both sorts put b first: newest first by date, largest first by size.
		GalleryUtil.sortListPathsByDate(paths);
		assertEquals(Arrays.asList(b, a), paths);
		paths = new ArrayList<>(Arrays.asList(a, b));
		GalleryUtil.sortListPathsBySize(paths);
		assertEquals(Arrays.asList(b, a), paths);
	}

	@Test
	public void galleryUtilMediaStoreCalls() throws Exception {
		String a = TestMedia.addImage("one.jpg"), b = TestMedia.addImage("two.jpg"), v = TestMedia.addVideo("Camera", "v.mp4", 1000);
		// The stale entry checks that getArchives clears the list before filling it.
		ArrayList<String> list = new ArrayList<>(Arrays.asList("stale"));
		GalleryUtil.getArchives("Images", list, RuntimeEnvironment.getApplication());
		// Pictures come newest first, so two.jpg leads.
		assertEquals(Arrays.asList(b, a), list);
		GalleryUtil.getArchives("Videos", list, RuntimeEnvironment.getApplication());
		assertEquals(Arrays.asList(v), list);
		// An unknown kind leaves the list as it was, still holding the video.
		GalleryUtil.getArchives("Other", list, RuntimeEnvironment.getApplication());
		assertEquals(Arrays.asList(v), list);
		// openFileWith starts a view Intent whose type comes from the jpg extension.
		GalleryUtil.openFileWith(a, RuntimeEnvironment.getApplication());
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("image/jpeg", open.getType());
		// After delete removes one.jpg from disk, _getImages lists only two.jpg, and _getVideos
		// then replaces that with the video.
		GalleryUtil.delete(a, RuntimeEnvironment.getApplication());
		assertFalse(new File(a).exists());
		GalleryUtil._getImages(RuntimeEnvironment.getApplication(), list);
		assertEquals(Arrays.asList(b), list);
		GalleryUtil._getVideos(RuntimeEnvironment.getApplication(), list);
		assertEquals(Arrays.asList(v), list);
	}

	@Test
	public void galleryUtilGlideThumbShowsTheFile() throws Exception {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// A laid-out 100 by 100 view gives Glide a target size; the load finishes later, hence the
		// wait.
		view.layout(0, 0, 100, 100);
		GalleryUtil.glideThumb(RuntimeEnvironment.getApplication(), view, TestMedia.addImage("thumb.png"));
		assertTrue(TestApp.waitUntil(5000, () -> showsPicture(view)));
	}
}
