package ir.peltetec;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

public class FileUtil {
	
	public static boolean deleteFile(String path) {
		File file = new File(path);
		if (!file.exists()) return false;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File subFile : files) deleteFile(subFile.getAbsolutePath());
			}
		}
		return file.delete();
	}
	
	public static boolean isFile(String path) {
		return new File(path).isFile();
	}
	
	public static long getFileLength(String path) {
		return new File(path).length();
	}
	
	public static String getExternalStorageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static String getPackageDataDir(Context context) {
		return context.getExternalFilesDir(null).getAbsolutePath();
	}
	
	/**
	 * Turns a file, media or document Uri into a file path, or null when the provider gives none.
	 */
	public static String convertUriToFilePath(final Context context, final Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			final String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return getExternalStorageDir() + "/" + (split.length > 1 ? split[1] : "");
			}
			if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				if (split[0].equals("raw")) return split[1];
				return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[split.length - 1])), null, null);
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				Uri contentUri = MediaStore.Files.getContentUri("external");
				if ("image".equals(split[0])) contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				else if ("video".equals(split[0])) contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				else if ("audio".equals(split[0])) contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
			}
		}
		return getDataColumn(context, uri, null, null);
	}
	
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Decodes the image at path, scaled down by a power of two so that it is still at least
	 * reqWidth by reqHeight where the image allows.
	 */
	public static Bitmap decodeSampleBitmapFromPath(String path, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
