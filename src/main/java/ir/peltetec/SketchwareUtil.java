/*
 * Static helpers the activities share: sorting a list of row maps by one key, checking for an
 * active network, showing a short toast, converting dp to pixels and reading the screen height.
 */
package ir.peltetec;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SketchwareUtil {
	
	/**
	 * Sorts the rows by the value under key, as numbers (Double.parseDouble) or as strings.
	 */
	public static void sortListMap(final ArrayList<HashMap<String, Object>> listMap, final String key, final boolean isNumber, final boolean ascending) {
		Collections.sort(listMap, new Comparator<HashMap<String, Object>>() {
			public int compare(HashMap<String, Object> _compareMap1, HashMap<String, Object> _compareMap2) {
				int result;
				if (isNumber) {
					// Every compared row must hold the key with text Double.parseDouble accepts. A
					// missing key or non-numeric text throws and aborts the sort.
					result = Double.compare(Double.parseDouble(_compareMap1.get(key).toString()), Double.parseDouble(_compareMap2.get(key).toString()));
				} else {
					// String order goes by char code, so "10" sorts before "9"; pass isNumber for
					// numeric text.
					result = _compareMap1.get(key).toString().compareTo(_compareMap2.get(key).toString());
				}
				// Negating flips the order for descending. Collections.sort is stable, so equal
				// rows keep their relative order.
				return ascending ? result : -result;
			}
		});
	}
	
	public static boolean isConnected(Context _context) {
		ConnectivityManager _connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo _activeNetworkInfo = _connectivityManager.getActiveNetworkInfo();
		// With no active network the manager returns null, which counts as not connected.
		return _activeNetworkInfo != null && _activeNetworkInfo.isConnected();
	}
	
	public static void showMessage(Context _context, String _s) {
		Toast.makeText(_context, _s, Toast.LENGTH_SHORT).show();
	}
	
	public static float getDip(Context _context, int _input) {
		// For example, 16 dp on a density-2 screen gives 32.0 pixels.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, _context.getResources().getDisplayMetrics());
	}
	
	public static int getDisplayHeightPixels(Context _context) {
		return _context.getResources().getDisplayMetrics().heightPixels;
	}
}
