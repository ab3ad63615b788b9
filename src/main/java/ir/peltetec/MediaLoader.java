/*
 * Queries the device MediaStore files table for images and videos and returns the rows as lists of
 * string-keyed maps. Each public entry point (loadMediaList, loadAllAlbums, loadAlbumMedia) runs
 * on its own single-thread executor. It picks a scoped-storage helper on SDK Q and above or a
 * legacy helper below that, then posts one callback to the main thread: the error callback with a
 * message, or the success callback with the list. Paging happens in the app: helpers sort newest
 * first, step past page*100 rows and keep at most 100. The only shared state is the Context and
 * the main-thread Handler; every call builds its own result list.
 */
package ir.peltetec;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Instances keep no per-call state, so one loader can serve any number of loads, including loads
 * that overlap, each on its own executor thread.
 */
public class MediaLoader {
    /**
     * Used only to obtain the ContentResolver for every MediaStore query.
     */
    private final Context context;
    /**
     * Bound to the main looper, so callbacks always run on the UI thread even though queries run
     * on a background executor thread.
     */
    private final Handler mainHandler;
    /**
     * Rows per page for client-side paging. Page n covers sorted rows n*100 through n*100+99; for
     * example, page 2 covers rows 200 to 299.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Success callback. Media loads pass maps with path, type, album, date and size, plus duration
     * and thumbnail for videos. Album loads pass maps with album, fileCount and lastMediaPath.
     */
    public interface MediaLoadCallback {
        void onMediaLoaded(ArrayList<HashMap<String, Object>> mediaList);
    }

    /**
     * Receives a message prefixed by the kind of failure. It is called in place of the success
     * callback, never alongside it.
     */
    public interface ErrorCallback {
        void onError(String error);
    }

    /**
     * The Handler uses getMainLooper explicitly, so the loader can be constructed on any thread
     * and still deliver callbacks on the main thread.
     */
    public MediaLoader(Context context) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * page is zero-based. A filter of "image" or "video" limits the type, and any other non-null
     * value returns both types. A page past the end produces the error "No media found for page
     * N", not an empty list. If the device has no matching media at all, the helper throws first,
     * so the message becomes "Error loading media: Cursor is null or empty".
     */
    public void loadMediaList(int page, String filter, MediaLoadCallback callback, ErrorCallback errorCallback) {
        // A fresh executor per call. The shutdown below only stops new submissions; the task
        // already queued still runs to completion, and then the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ArrayList<HashMap<String, Object>> mediaList = new ArrayList<>();
            String errorMessage = null;
            try {
                // On Q and above, item paths are content URIs built from _ID. Below Q, they are
                // file paths read from the DATA column.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    loadMediaScopedStorage(page, PAGE_SIZE, filter, mediaList);
                } else {
                    loadMediaLegacy(page, PAGE_SIZE, filter, mediaList);
                }
                // Reached only when the helper returns normally. Once all rows before the offset
                // are skipped, nothing is left to add, which turns into this error.
                if (mediaList.isEmpty()) {
                    errorMessage = "No media found for page " + page;
                }
            } catch (SecurityException e) {
                errorMessage = "Permission denied: " + e.getMessage();
            } catch (Exception e) {
                errorMessage = "Error loading media: " + e.getMessage();
            }
            // The posted lambda can only capture effectively final locals, and errorMessage is
            // reassigned above, so it is copied here.
            final String finalErrorMessage = errorMessage;
            // The mediaList handed over is the one filled on the executor thread; posting it after
            // the worker has finished writing means the main thread receives a complete list.
            mainHandler.post(() -> {
                if (finalErrorMessage != null) {
                    errorCallback.onError(finalErrorMessage);
                } else {
                    callback.onMediaLoaded(mediaList);
                }
            });
        });
        executor.shutdown();
    }

    /**
     * Appends at most pageSize maps to the caller's list. It throws when the query returns null or
     * no rows, so callers see an exception rather than an empty result for a device with nothing
     * to show.
     */
    private void loadMediaScopedStorage(int page, int pageSize, String filter, ArrayList<HashMap<String, Object>> mediaList) throws Exception {
        ContentResolver contentResolver = context.getContentResolver();
        // DATA is left out here because each item's path is built as a content URI from _ID
        // instead.
        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
        };
        String selection;
        String[] selectionArgs;
        // filter must be non-null. A null filter throws NullPointerException here, which the
        // caller's generic catch reports through the error callback.
        if (filter.equals("image")) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
            selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
        } else if (filter.equals("video")) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
            selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        } else {
            // Any filter other than "image" or "video", for example "all", selects both media
            // types through two bound arguments.
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)";
            selectionArgs = new String[]{
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
            };
        }
        // Newest first, so page 0 holds the most recently added items.
        String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, sortOrder);
        } else {
            cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, sortOrder);
        }
        // An empty result is treated as a failure, and the cursor is closed before throwing so it
        // does not stay open.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            throw new Exception("Cursor is null or empty");
        }
        // With page 3, offset is 300, so rows 0 to 299 are skipped. A negative page gives a
        // negative offset, so no row is skipped and the result matches page 0.
        int offset = page * pageSize;
        int itemsAdded = 0;
        while (cursor.moveToNext()) {
            // Skipped rows are still stepped through one at a time with moveToNext, so reaching a
            // later page reads every earlier row.
            if (cursor.getPosition() < offset) continue;
            // Stops reading once the page is full. With offset 100, rows 100 to 199 are added and
            // row 200 triggers the break.
            if (itemsAdded >= pageSize) break;
            HashMap<String, Object> item = new HashMap<>();
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
            int mediaType = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
            String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
            // MediaStore stores DATE_ADDED in seconds; multiplying by 1000 gives milliseconds, for
            // example 1500 becomes 1500000.
            long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)) * 1000;
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
            // The selection admits only image and video rows, so anything that is not an image is
            // given a video content URI.
            Uri contentUri = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                    : ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            item.put("path", contentUri.toString());
            item.put("type", mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "image" : "video");
            item.put("album", album != null ? album : "Unknown");
            item.put("date", date);
            item.put("size", size);
            // Only video maps get duration and thumbnail keys; image maps lack them entirely. Here
            // the thumbnail is the same content URI as the path.
            if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                item.put("duration", duration);
                item.put("thumbnail", contentUri.toString());
            }
            mediaList.add(item);
            itemsAdded++;
        }
        cursor.close();
    }

    /**
     * Works like loadMediaScopedStorage, with the same selection, ordering and paging. The
     * difference is that path holds the DATA file path and only videos get a content URI, stored
     * as their thumbnail.
     */
    private void loadMediaLegacy(int page, int pageSize, String filter, ArrayList<HashMap<String, Object>> mediaList) throws Exception {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
        };
        String selection;
        String[] selectionArgs;
        if (filter.equals("image")) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
            selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
        } else if (filter.equals("video")) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
            selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        } else {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)";
            selectionArgs = new String[]{
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
            };
        }
        String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, sortOrder);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            throw new Exception("Cursor is null or empty");
        }
        int offset = page * pageSize;
        int itemsAdded = 0;
        while (cursor.moveToNext()) {
            if (cursor.getPosition() < offset) continue;
            if (itemsAdded >= pageSize) break;
            HashMap<String, Object> item = new HashMap<>();
            // The DATA column holds a file-system path string, which is put into the map unchanged
            // as path.
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            int mediaType = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
            String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
            long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)) * 1000;
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
            item.put("path", path);
            item.put("type", mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "image" : "video");
            item.put("album", album != null ? album : "Unknown");
            item.put("date", date);
            item.put("size", size);
            if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                item.put("duration", duration);
                // _ID is read only for videos, because images carry no thumbnail entry on this
                // path.
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                Uri thumbnailUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                item.put("thumbnail", thumbnailUri.toString());
            }
            mediaList.add(item);
            itemsAdded++;
        }
        cursor.close();
    }

    /**
     * Used by loadAlbumMedia below Q. The all-media label applies the filter across every bucket.
     * The all-videos label always returns videos. Any other name is matched against the bucket
     * name and combined with the filter. Items are shaped as in loadMediaLegacy.
     */
    private void loadAlbumMediaLegacy(String album, int page, int pageSize, String filter, ArrayList<HashMap<String, Object>> mediaList) throws Exception {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
        };
        String selection;
        String[] selectionArgs;
        // Must match, character for character, the label loadAllAlbums gives the all-media entry.
        // If only one side changes, this branch stops matching and the label is looked up as an
        // ordinary bucket name, which usually finds nothing.
        if (album.equals("تمامی رسانه‌ها")) {
            if (filter.equals("image")) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
                selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
            } else if (filter.equals("video")) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
                selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
            } else {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)";
                selectionArgs = new String[]{
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                };
            }
        } else if (album.equals("تمام ویدیوها")) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
            selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        } else {
            // The bucket name goes in as a bound argument, not into the SQL text, so characters
            // such as a quote in a name do not alter the query.
            if (filter.equals("image")) {
                selection = MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " = ? AND " +
                        MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
                selectionArgs = new String[]{album, String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
            } else if (filter.equals("video")) {
                selection = MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " = ? AND " +
                        MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
                selectionArgs = new String[]{album, String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
            } else {
                selection = MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " = ? AND " +
                        MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)";
                selectionArgs = new String[]{
                        album,
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                };
            }
        }
        String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, sortOrder);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            throw new Exception("Cursor is null or empty");
        }
        int offset = page * pageSize;
        int itemsAdded = 0;
        while (cursor.moveToNext()) {
            if (cursor.getPosition() < offset) continue;
            if (itemsAdded >= pageSize) break;
            HashMap<String, Object> item = new HashMap<>();
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            int mediaType = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
            // Read from the row rather than reusing the album argument, so under the all-media
            // label each item keeps its real bucket name.
            String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
            long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)) * 1000;
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
            item.put("path", path);
            item.put("type", mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "image" : "video");
            item.put("album", albumName != null ? albumName : "Unknown");
            item.put("date", date);
            item.put("size", size);
            if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                item.put("duration", duration);
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                Uri thumbnailUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                item.put("thumbnail", thumbnailUri.toString());
            }
            mediaList.add(item);
            itemsAdded++;
        }
        cursor.close();
    }

    /**
     * On success the list has the all-media entry at index 0, the all-videos entry at index 1,
     * then real buckets sorted by name ignoring case. An exception from any step, including the
     * count and last-path helpers, discards everything and reports only the error.
     */
    public void loadAllAlbums(MediaLoadCallback callback, ErrorCallback errorCallback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ArrayList<HashMap<String, Object>> albums = new ArrayList<>();
            String errorMessage = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    loadAlbumsScopedStorage(albums);
                } else {
                    loadAlbumsLegacy(albums);
                }
                // Added after the real albums are loaded; inserting at index 0 and then at index 1
                // shifts the buckets down behind both synthetic entries.
                HashMap<String, Object> allMediaAlbum = new HashMap<>();
                allMediaAlbum.put("album", "تمامی رسانه‌ها");
                // Counts every image and video without the bucket-name filters used for real
                // albums, so it can exceed the sum of the album fileCounts.
                allMediaAlbum.put("fileCount", getTotalMediaCount());
                // getLastMediaPath throws when no media exists; getLastVideoPath gives "" when
                // there are no videos, so the all-videos entry then shows no thumbnail.
                allMediaAlbum.put("lastMediaPath", getLastMediaPath());
                albums.add(0, allMediaAlbum);
                HashMap<String, Object> allVideosAlbum = new HashMap<>();
                allVideosAlbum.put("album", "تمام ویدیوها");
                // Like the total above, this counts every video regardless of bucket.
                allVideosAlbum.put("fileCount", getTotalVideoCount());
                allVideosAlbum.put("lastMediaPath", getLastVideoPath());
                albums.add(1, allVideosAlbum);
                if (albums.isEmpty()) {
                    errorMessage = "No albums found";
                }
            } catch (SecurityException e) {
                errorMessage = "Permission denied: " + e.getMessage();
            } catch (Exception e) {
                errorMessage = "Error loading albums: " + e.getMessage();
            }
            final String finalErrorMessage = errorMessage;
            mainHandler.post(() -> {
                if (finalErrorMessage != null) {
                    errorCallback.onError(finalErrorMessage);
                } else {
                    callback.onMediaLoaded(albums);
                }
            });
        });
        executor.shutdown();
    }

    /**
     * Groups image and video rows by bucket name and counts them, appending one map per surviving
     * bucket. Buckets starting with a dot are removed by the SQL selection; further names are
     * dropped in the loop below. It throws when the query returns no rows.
     */
    private void loadAlbumsScopedStorage(ArrayList<HashMap<String, Object>> albums) throws Exception {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.DATA
        };
        // Excludes names beginning with a dot. LIKE is evaluated by SQLite, and a NULL bucket name
        // makes the NOT LIKE test NULL, so such rows are excluded here as well.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?) AND " +
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " NOT LIKE '.%'";
        String[] selectionArgs = {
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
        };
        // This order does not survive grouping, because the rows are collected into a HashMap; the
        // final order comes from the sort further down.
        String sortOrder = MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " ASC";
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, sortOrder);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            throw new Exception("Cursor is null or empty");
        }
        HashMap<String, HashMap<String, Object>> albumMap = new HashMap<>();
        while (cursor.moveToNext()) {
            String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
            cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            // Skips names that are null, blank, equal to "0", or contain cache, temp or thumbnail
            // in any case; for example "ImageCache" and "Temp Photos" are both dropped.
            if (album == null || album.trim().isEmpty() || album.equalsIgnoreCase("0") ||
                    album.toLowerCase().contains("cache") || album.toLowerCase().contains("temp") ||
                    album.toLowerCase().contains("thumbnail")) {
                continue;
            }
            // The first row of a bucket creates its entry with fileCount 0, and the increment
            // below runs for that row as well. Three rows in "Camera" therefore give counts 1, 2,
            // 3.
            if (!albumMap.containsKey(album)) {
                albumMap.put(album, new HashMap<>());
                albumMap.get(album).put("album", album);
                albumMap.get(album).put("fileCount", 0);
                albumMap.get(album).put("lastMediaPath", path);
            }
            HashMap<String, Object> albumData = albumMap.get(album);
            albumData.put("fileCount", (int) albumData.get("fileCount") + 1);
            // Overwritten on every row, so it ends as the path of the last row the cursor returned
            // for that bucket. Rows with equal bucket names have no defined order, so which file
            // that is depends on the provider.
            albumData.put("lastMediaPath", path);
        }
        cursor.close();

        // HashMap values come out in no defined order, so the list is sorted explicitly.
        ArrayList<HashMap<String, Object>> validAlbums = new ArrayList<>(albumMap.values());
        // Case-insensitive comparison, so "camera" sorts before "Downloads" even though uppercase
        // letters come first in plain String order.
        Collections.sort(validAlbums, (a, b) -> ((String) a.get("album")).compareToIgnoreCase((String) b.get("album")));
        albums.addAll(validAlbums);
    }

    /**
     * Same grouping, filtering, counting and sorting as loadAlbumsScopedStorage; the query and map
     * keys are the same on both SDK branches.
     */
    private void loadAlbumsLegacy(ArrayList<HashMap<String, Object>> albums) throws Exception {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.DATA
        };
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?) AND " +
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " NOT LIKE '.%'";
        String[] selectionArgs = {
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
        };
        String sortOrder = MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " ASC";
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, sortOrder);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            throw new Exception("Cursor is null or empty");
        }
        HashMap<String, HashMap<String, Object>> albumMap = new HashMap<>();
        while (cursor.moveToNext()) {
            String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
            cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            if (album == null || album.trim().isEmpty() || album.equalsIgnoreCase("0") ||
                    album.toLowerCase().contains("cache") || album.toLowerCase().contains("temp") ||
                    album.toLowerCase().contains("thumbnail")) {
                continue;
            }
            if (!albumMap.containsKey(album)) {
                albumMap.put(album, new HashMap<>());
                albumMap.get(album).put("album", album);
                albumMap.get(album).put("fileCount", 0);
                albumMap.get(album).put("lastMediaPath", path);
            }
            HashMap<String, Object> albumData = albumMap.get(album);
            albumData.put("fileCount", (int) albumData.get("fileCount") + 1);
            albumData.put("lastMediaPath", path);
        }
        cursor.close();

        ArrayList<HashMap<String, Object>> validAlbums = new ArrayList<>(albumMap.values());
        Collections.sort(validAlbums, (a, b) -> ((String) a.get("album")).compareToIgnoreCase((String) b.get("album")));
        albums.addAll(validAlbums);
    }

    /**
     * album is a real bucket name or one of the two labels loadAllAlbums assigns, and page and
     * filter behave as in loadMediaList. An empty page reports an error that names the album,
     * filter and page. As in loadMediaList, no rows at all surface as "Cursor is null or empty".
     */
    public void loadAlbumMedia(String album, int page, String filter, MediaLoadCallback callback, ErrorCallback errorCallback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ArrayList<HashMap<String, Object>> mediaList = new ArrayList<>();
            String errorMessage = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    loadAlbumMediaScopedStorage(album, page, PAGE_SIZE, filter, mediaList);
                } else {
                    // Five arguments with a filter select the loadAlbumMediaLegacy overload that
                    // takes a filter string.
                    loadAlbumMediaLegacy(album, page, PAGE_SIZE, filter, mediaList);
                }
                if (mediaList.isEmpty()) {
                    errorMessage = "No media found for album " + album + " (" + filter + ") on page " + page;
                }
            } catch (SecurityException e) {
                errorMessage = "Permission denied: " + e.getMessage();
            } catch (Exception e) {
                errorMessage = "Error loading album media: " + e.getMessage();
            }
            final String finalErrorMessage = errorMessage;
            mainHandler.post(() -> {
                if (finalErrorMessage != null) {
                    errorCallback.onError(finalErrorMessage);
                } else {
                    callback.onMediaLoaded(mediaList);
                }
            });
        });
        executor.shutdown();
    }

    /**
     * Applies the same album and filter selection as the legacy variant taking a filter, then
     * builds items exactly as loadMediaScopedStorage does, with content URIs as paths.
     */
    private void loadAlbumMediaScopedStorage(String album, int page, int pageSize, String filter, ArrayList<HashMap<String, Object>> mediaList) throws Exception {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
        };
        String selection;
        String[] selectionArgs;
        // Must stay identical to the label loadAllAlbums gives the all-media entry; otherwise it
        // is treated as a bucket name.
        if (album.equals("تمامی رسانه‌ها")) {
            if (filter.equals("image")) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
                selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
            } else if (filter.equals("video")) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
                selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
            } else {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)";
                selectionArgs = new String[]{
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                };
            }
        } else if (album.equals("تمام ویدیوها")) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
            selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        } else {
            if (filter.equals("image")) {
                selection = MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " = ? AND " +
                        MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
                selectionArgs = new String[]{album, String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
            } else if (filter.equals("video")) {
                selection = MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " = ? AND " +
                        MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
                selectionArgs = new String[]{album, String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
            } else {
                selection = MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " = ? AND " +
                        MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)";
                selectionArgs = new String[]{
                        album,
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                };
            }
        }
        String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, sortOrder);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            throw new Exception("Cursor is null or empty");
        }
        int offset = page * pageSize;
        int itemsAdded = 0;
        while (cursor.moveToNext()) {
            if (cursor.getPosition() < offset) continue;
            if (itemsAdded >= pageSize) break;
            HashMap<String, Object> item = new HashMap<>();
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
            int mediaType = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
            // Each item keeps the bucket it came from, which matters for the two synthetic labels,
            // since they span all buckets.
            String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
            long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)) * 1000;
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
            Uri contentUri = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                    : ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            item.put("path", contentUri.toString());
            item.put("type", mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "image" : "video");
            item.put("album", albumName != null ? albumName : "Unknown");
            item.put("date", date);
            item.put("size", size);
            if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                item.put("duration", duration);
                item.put("thumbnail", contentUri.toString());
            }
            mediaList.add(item);
            itemsAdded++;
        }
        cursor.close();
    }

    /**
     * Takes no filter: the all-media label returns both types, the all-videos label returns
     * videos, and any other name returns both types within that bucket. Items are built as in
     * loadMediaLegacy.
     */
    private void loadAlbumMediaLegacy(String album, int page, int pageSize, ArrayList<HashMap<String, Object>> mediaList) throws Exception {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
        };
        String selection;
        String[] selectionArgs;
        if (album.equals("تمامی رسانه‌ها")) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)";
            selectionArgs = new String[]{
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
            };
        } else if (album.equals("تمام ویدیوها")) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
            selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        } else {
            selection = MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " = ? AND " +
                    MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)";
            selectionArgs = new String[]{
                    album,
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
            };
        }
        String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, sortOrder);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            throw new Exception("Cursor is null or empty");
        }
        int offset = page * pageSize;
        int itemsAdded = 0;
        while (cursor.moveToNext()) {
            if (cursor.getPosition() < offset) continue;
            if (itemsAdded >= pageSize) break;
            HashMap<String, Object> item = new HashMap<>();
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            int mediaType = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
            String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
            long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)) * 1000;
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
            item.put("path", path);
            item.put("type", mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "image" : "video");
            item.put("album", albumName != null ? albumName : "Unknown");
            item.put("date", date);
            item.put("size", size);
            if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                item.put("duration", duration);
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                Uri thumbnailUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                item.put("thumbnail", thumbnailUri.toString());
            }
            mediaList.add(item);
            itemsAdded++;
        }
        cursor.close();
    }

    /**
     * Returns the number of matching rows via getCount. Only _ID is projected and no sort is
     * given, because only the row count is used. Unlike the list helpers, zero rows return 0; only
     * a null cursor throws.
     */
    private int getTotalMediaCount() throws Exception {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {
                MediaStore.Files.FileColumns._ID
        };
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)";
        String[] selectionArgs = {
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
        };
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, null);
        if (cursor == null) {
            throw new Exception("Cursor is null");
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Same approach as getTotalMediaCount, restricted to videos; a device without videos yields 0.
     */
    private int getTotalVideoCount() throws Exception {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {
                MediaStore.Files.FileColumns._ID
        };
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
        String[] selectionArgs = {
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
        };
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, null);
        if (cursor == null) {
            throw new Exception("Cursor is null");
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns the DATA value of the newest image or video. It is a file-path string on every SDK
     * level, while the media lists use content URIs on Q and above.
     */
    private String getLastMediaPath() throws Exception {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {
                MediaStore.Files.FileColumns.DATA
        };
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)";
        String[] selectionArgs = {
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
        };
        String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, sortOrder);
        // moveToFirst returns false for an empty cursor, which sends control past this block to
        // the throw.
        if (cursor != null && cursor.moveToFirst()) {
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            cursor.close();
            return path;
        }
        // Closes an empty cursor before throwing, so no cursor stays open on the failure path.
        if (cursor != null) {
            cursor.close();
        }
        throw new Exception("No media found");
    }

    /**
     * Same as getLastMediaPath but limited to videos. It returns "" when the device has no videos.
     */
    private String getLastVideoPath() throws Exception {
        // Unlike getLastMediaPath, an empty or null cursor falls through to the final return
        // instead of throwing, so a device with no videos still gets its album list.
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {
                MediaStore.Files.FileColumns.DATA
        };
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
        String[] selectionArgs = {
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
        };
        String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, sortOrder);
        // The cursor is sorted newest first, so the first row is the most recently added video.
        if (cursor != null && cursor.moveToFirst()) {
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            cursor.close();
            return path;
        }
        if (cursor != null) {
            cursor.close();
        }
        return "";
    }
}
