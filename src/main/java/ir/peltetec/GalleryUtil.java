package ir.peltetec;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A utility class providing helper methods for common operations.
 * This class contains static methods for tasks such as sorting, file
 * information retrieval, image loading, and more.
 */
public class GalleryUtil {

	/**
	 * Copies elements from one ArrayList to another.
	 * 
	 * @param targetList the list from which elements are copied.
	 * @param destList   the list to which elements are copied.
	 */
	public static void copyListStringTo(ArrayList<String> targetList, ArrayList<String> destList) {
		// Appends after whatever destList already holds; destList is not cleared first, and the
		// source order is kept.
		int dest = 0;
		// iterate through the target list and copy each element to the destination list
		for (int i = 0; i < targetList.size(); i++) {
			// add the element at the current index to the destination list
			destList.add((String) targetList.get(dest));
			dest++;
		}
	}

	/**
	 * Finds the index of the first occurrence of a specific value within a list of
	 * maps.
	 * 
	 * @param listMap the list of maps to search.
	 * @param value   the value to find.
	 * @param key     the key to access within each map.
	 * @return the index of the first occurrence of the value, or -1 if not found.
	 */
	public static long getIndexOfValueInKeyOfListMap(ArrayList<HashMap<String, Object>> listMap, String value, String key) {
		// Returns the first match only. Values are compared by their toString text, so a stored
		// Integer 5 matches "5". Every map must contain the key, because toString is called on its
		// value without a null check.
		long result = -1;
		int index = 0;
		long i = 0;
		// iterate through the list of maps
		for (i = 0; i < (long) (listMap.size()); i++) {
			// check if the value at the specified key in the current map matches the given
			// value
			if (listMap.get((int) index).get(key).toString().equals(value)) {
				// return the index of the matched value
				return index;
			}
			index++;
		}
		// return the result (-1 if not found)
		return result;
	}

	/**
	 * Loads an image using Glide and displays it in an ImageView.
	 *
	 * @param _context the context of the application.
	 * @param _image   the ImageView where the image will be displayed.
	 * @param _path    the path to the image file.
	 */
	public static void glideThumb(Context _context, ImageView _image, String _path) {
		// load the image with Glide and set it to the specified ImageView
		Glide.with(_context).load(Uri.fromFile(new File(_path))).into(_image);
	}

	/**
	 * Gets the directory path of a given file path.
	 * 
	 * @param path the file path.
	 * @return the directory path of the file.
	 */
	public static String getDirOfFile(String path) {
		// get the parent directory of the file and return its path
		return (new File(path)).getParent();
	}

	/**
	 * Converts a size in bytes to a human-readable format.
	 *
	 * @param bytes the size in bytes.
	 * @return the converted size in B, KB, MB, or GB format.
	 */
	public static String convertBytes(double bytes) {
		String size = "";
		// check if the bytes value is less than 1024, and format it in bytes (B)
		if (bytes < 1024) {
			size = new DecimalFormat("0.00").format(bytes).concat("B");
		}
		// check if the bytes value is between 1024 and 1048575, and format it in
		// kilobytes (KB)
		if (bytes >= 1024 && bytes < 1048576) {
			size = new DecimalFormat("0.00").format(bytes / 1024).concat(
					"KB");
		}
		// check if the bytes value is at least 1048576, and format it in megabytes
		// (MB)
		if (bytes >= 1048576) {
			size = new DecimalFormat("0.00").format(bytes / 1048576).concat(
					"MB");
		}
		// check if the bytes value is at least 1073741824, and format it in
		// gigabytes (GB)
		if (bytes >= 1073741824) {
				 size = new DecimalFormat("0.00").format(bytes / 1073741824).concat(
				 "GB");
		}
		// return the formatted size
		return size;
	}

	/**
	 * Gets the last modified date of a file as a formatted string.
	 * 
	 * @param path    Path of the file.
	 * @param pattern The date pattern used for formatting.
	 * @return A formatted string representing the last modified date in the given
	 *         pattern.
	 */
	public static String getLastModifiedOfFile(String path, String pattern) {
		// File.lastModified returns 0 for a missing or unreadable file, so such a path formats as
		// the epoch instead of failing.
		long lastModified = (new File(path)).lastModified();
		Date date = new Date(lastModified);
		// SimpleDateFormat throws IllegalArgumentException for an invalid pattern. It formats in
		// the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Deletes a file from the media store.
	 * 
	 * @param filePath The path of the file to be deleted.
	 * @param context  The context used to access the content resolver.
	 */
	public static void delete(String filePath, Context context) {
		String projection[] = { MediaStore.Files.FileColumns._ID };
		Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, MediaStore.Files.FileColumns.DATA + "=?", new String[] { filePath }, null);
		// Nothing is deleted when no MediaStore row has exactly this path in DATA.
		if (cursor.getCount() == 0) {
			cursor.close();
			return;
		}
		cursor.moveToFirst();
		cursor.getString(0);
		long selectedArt = cursor.getInt(cursor.getColumnIndex("_id"));
		cursor.close();
		Uri trackUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), selectedArt);
		context.getContentResolver().delete(trackUri, null, null);
	}

	/**
	 * Opens a file using an appropriate application based on its MIME type.
	 * 
	 * @param filePath The path of the file to be opened.
	 * @param context  The context used to access the content resolver and start the
	 *                 new activity.
	 */
	public static void openFileWith(String filePath, Context context) {
		String projection[] = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MIME_TYPE };
		Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, MediaStore.Files.FileColumns.DATA + "=?", new String[] { filePath }, null);
		// Without a MediaStore row there is no MIME type to offer, so nothing is opened.
		if (cursor.getCount() == 0) {
			cursor.close();
			return;
		}
		cursor.moveToFirst();
		String mimeType = cursor.getString(1);
		cursor.close();
		File mediaFile = new File(filePath);
		Intent i = new Intent();
		i.setAction(android.content.Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(mediaFile), mimeType);
		// NEW_TASK lets this start an activity from a context that is not an Activity, such as the
		// application context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * Sorts a list of file paths based on their last modified dates.
	 * 
	 * @param listPaths The list of file paths to be sorted. Each path is a String.
	 *                  The method sorts the paths by their last modified dates and
	 *                  updates the provided list in-place with the sorted order.
	 */
	public static void sortListPathsByDate(ArrayList<String> listPaths) {
		ArrayList<HashMap<String, Object>> listSort = new ArrayList<>();
		HashMap<String, Object> map = new HashMap<>();
		for (int i = 0; i < listPaths.size(); i++) {
			map = new HashMap<>();
			map.put("path", listPaths.get(i));
			// This pattern has fixed-width fields running from year down to second, so comparing
			// the strings gives the same order as comparing the times. Files modified within the
			// same second tie. A missing file sorts as the epoch.
			map.put("date", getLastModifiedOfFile(listPaths.get(i), "yyyy-MM-dd, HH:mm:ss"));
			listSort.add(map);
		}
		SketchwareUtil.sortListMap(listSort, "date", false, false);
		// The list is refilled in place, so every holder of this same list sees the new order.
		listPaths.clear();
		for (int i = 0; i < listSort.size(); i++) {
			listPaths.add(listSort.get(i).get("path").toString());
		}
	}

	/**
	 * Sorts a list of file paths based on their file sizes.
	 *
	 * @param listPaths The list of file paths to be sorted. Each path is a String.
	 *                  The method sorts the paths by their sizes and updates the
	 *                  provided list in-place with the sorted order.
	 */
	public static void sortListPathsBySize(ArrayList<String> listPaths) {
		ArrayList<HashMap<String, Object>> listSort = new ArrayList<>();
		HashMap<String, Object> map = new HashMap<>();
		for (int i = 0; i < listPaths.size(); i++) {
			map = new HashMap<>();
			map.put("path", listPaths.get(i));
			// Each path is paired with its length so the list can be rebuilt from the sorted maps.
			// The length is stored as its decimal text.
			map.put("size", String.valueOf(FileUtil.getFileLength(listPaths.get(i))));
			listSort.add(map);
		}
		SketchwareUtil.sortListMap(listSort, "size", true, false);
		listPaths.clear();
		for (int i = 0; i < listSort.size(); i++) {
			listPaths.add(listSort.get(i).get("path").toString());
		}
	}

	/**
	 * Retrieves a list of file paths based on the specified type which are images or videos.
	 * 
	 * @param type      Type of media to retrieve. Accepts "Images" for images or
	 *                  "Videos" for videos.
	 * @param listPaths The list to be updated with file paths. It will be cleared
	 *                  and populated with the paths corresponding to the specified
	 *                  type.
	 * @param context   The application context used for accessing media content.
	 */
	public static void getArchives(String type, ArrayList<String> listPaths, Context context) {
		// Matching is case-sensitive. Any other type leaves listPaths exactly as it was, not
		// cleared.
		if (type.equals("Images")) {
			_getImages(context, listPaths);
		}
		if (type.equals("Videos")) {
			_getVideos(context, listPaths);
		}
	}

	/**
	 * Retrieves a list of file paths for images stored in the device's external
	 * storage.
	 *
	 * @param context The application context used to access the media content.
	 * @param _list   The list to be updated with image file paths. It will be
	 *                cleared and populated with paths of images found in the
	 *                external storage.
	 */
	public static void _getImages(Context context, ArrayList<String> _list) {
		// Cleared first, so a null cursor leaves the list empty rather than holding stale paths.
		_list.clear();
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// which image properties are we querying
		String[] projection = { MediaStore.Images.Media.DATA };
		// content resolver
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// DATE_MODIFIED DESC puts the newest images first, and the list keeps that order.
				_list.add(cursor.getString(0));
			}
			cursor.close();
		}
	}

	/**
	 * Retrieves a list of file paths for videos stored in the device's external
	 * storage.
	 *
	 * @param context The application context used to access the media content.
	 * @param _list   The list to be updated with video file paths. It will be
	 *                cleared and populated with paths of videos found in the
	 *                external storage.
	 */
	public static void _getVideos(Context context, ArrayList<String> _list) {
		// Cleared first, so a null cursor leaves the list empty rather than holding stale paths.
		_list.clear();
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		// which video properties are we querying
		String[] projection = { MediaStore.Video.Media.DATA };
		// content resolver
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// DATE_MODIFIED DESC puts the newest videos first, and the list keeps that order.
				_list.add(cursor.getString(0));
			}
			cursor.close();
		}
	}
}
