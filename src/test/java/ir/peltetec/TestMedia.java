package ir.peltetec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's media for tests: real files under DCIM/<album>/, listed by a MediaStore provider
 * registered for the "media" authority (fresh for each test), and the user's permission to read
 * them. The provider answers the queries the app makes: the files, images and video tables, a
 * trailing id, selections of "col = ?", "col IN (?, ?)", "col NOT LIKE '.%'" joined by AND, one
 * sort column; it opens and deletes files by id.
 */
final class TestMedia {
	private static Application app;
	private static Provider provider;

	/** A 300x200 picture in the album "Camera"; returns its path. */
	static String addImage(String name) throws IOException {
		return addImage("Camera", name);
	}

	/** A 300x200 picture, blue with a red band on its left 30 columns, PNG or JPEG by the name's extension; returns its path. */
	static String addImage(String album, String name) throws IOException {
		File f = file(album, name);
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++) for (int y = 0; y < 200; y++) image.setRGB(x, y, x < 30 ? 0xCC3333 : 0x3366CC);
		ImageIO.write(image, name.toLowerCase().endsWith(".png") ? "png" : "jpg", f);
		return add(album, f, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, name.endsWith(".png") ? "image/png" : "image/jpeg", 0);
	}

	/** A video of the given length (its bytes are not a real stream: nothing here plays it); returns its path. */
	static String addVideo(String album, String name, long millis) throws IOException {
		File f = file(album, name);
		Files.write(f.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		return add(album, f, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "video/mp4", millis);
	}

	/** The content Uri of a picture added here, as a picker would return it. */
	static Uri uri(String path) {
		for (Map<String, Object> row : provider.rows) {
			if (row.get("_data").equals(path)) return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (Long) row.get("_id"));
		}
		return null;
	}

	private static File file(String album, String name) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), album);
		dir.mkdirs();
		return new File(dir, name);
	}

	private static String add(String album, File f, int type, String mime, long millis) {
		if (app != RuntimeEnvironment.getApplication()) {
			app = RuntimeEnvironment.getApplication();
			provider = Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
			shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
		}
		Map<String, Object> row = new HashMap<>();
		long id = provider.rows.size() + 1;
		row.put("_id", id);
		row.put("_data", f.getAbsolutePath());
		row.put("_display_name", f.getName());
		row.put("mime_type", mime);
		row.put("media_type", (long) type);
		row.put("bucket_display_name", album);
		row.put("date_added", 1700000000L + id);
		row.put("date_modified", 1700000000L + id);
		row.put("_size", f.length());
		row.put("duration", millis);
		provider.rows.add(row);
		return f.getAbsolutePath();
	}

	public static class Provider extends ContentProvider {
		private static final Pattern CLAUSE = Pattern.compile("(\\w+)\\s*(=|IN|NOT LIKE)\\s*(.*)");
		final List<Map<String, Object>> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		/** The rows the Uri names that match the selection. */
		private List<Map<String, Object>> match(Uri uri, String selection, String[] args) {
			List<Map<String, Object>> out = new ArrayList<>();
			List<String> path = uri.getPathSegments();
			String table = path.size() > 1 ? path.get(1) : "";
			long type = table.equals("images") ? 1 : table.equals("audio") ? 2 : table.equals("video") ? 3 : 0;
			String id = path.get(path.size() - 1).matches("\\d+") ? path.get(path.size() - 1) : null;
			for (Map<String, Object> row : rows) {
				boolean ok = (type == 0 || row.get("media_type").equals(type)) && (id == null || row.get("_id").toString().equals(id));
				int next = 0;
				for (String clause : selection == null ? new String[0] : selection.split(" AND ")) {
					Matcher m = CLAUSE.matcher(clause.trim());
					if (!m.matches()) throw new IllegalArgumentException("selection not understood: " + selection);
					String value = String.valueOf(row.get(m.group(1)));
					if (m.group(2).equals("NOT LIKE")) {
						ok &= !value.startsWith(m.group(3).replaceAll("['%]", ""));
					} else {
						int n = m.group(3).length() - m.group(3).replace("?", "").length();
						ok &= Arrays.asList(args).subList(next, next + n).contains(value);
						next += n;
					}
				}
				if (ok) out.add(row);
			}
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			List<Map<String, Object>> found = match(uri, selection, args);
			if (sortOrder != null) {
				String[] sort = sortOrder.split(" ");
				Comparator<Map<String, Object>> by = Comparator.comparing(r -> String.valueOf(r.get(sort[0])));
				if (found.size() > 0 && found.get(0).get(sort[0]) instanceof Long) by = Comparator.comparing(r -> (Long) r.get(sort[0]));
				found.sort(sort.length > 1 && sort[1].equalsIgnoreCase("DESC") ? by.reversed() : by);
			}
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Map<String, Object> row : found) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			List<Map<String, Object>> found = match(uri, null, null);
			if (found.isEmpty()) throw new FileNotFoundException(uri.toString());
			return ParcelFileDescriptor.open(new File(found.get(0).get("_data").toString()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		/** Like MediaStore, deleting a row deletes its file. */
		@Override
		public int delete(Uri uri, String selection, String[] args) {
			List<Map<String, Object>> found = match(uri, selection, args);
			for (Map<String, Object> row : found) new File(row.get("_data").toString()).delete();
			rows.removeAll(found);
			return found.size();
		}

		@Override
		public String getType(Uri uri) {
			List<Map<String, Object>> found = match(uri, null, null);
			return found.isEmpty() ? null : found.get(0).get("mime_type").toString();
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}
	}

	private TestMedia() {}
}
