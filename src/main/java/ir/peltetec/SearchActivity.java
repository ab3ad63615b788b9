/*
 * Runs a search screen: pressing the keyboard's search action shows placeholder rows, sends an
 * encrypted request through RequestNetwork, and replaces the placeholders with the parsed results.
 * The search flow goes edittext1's editor listener, then AESCrypt, then _CreateHash, which fills
 * header and string_enc, then the network request, and finally _network_request_listener, which
 * fills listmap and swaps in a new Listview1Adapter. Theme colors come from _loadTheme into colors
 * and defaultColors and are read through getSafeColor or getSafeColorRaw with a light_ or dark_
 * key prefix. The searching flag allows one request at a time. The online_list flag tells the
 * adapter whether to draw result rows or placeholder rows. Tapping a chat or channel row stores
 * its fields in app_data and opens the matching activity.
 */
package ir.peltetec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
	
	/**
	 * Permissions of the last tapped channel row, converted to a plain map by a Gson round trip
	 * and saved as JSON under cg_permissions.
	 */
	private HashMap<String, Object> dialmap = new HashMap<>();
	/**
	 * Debounce flag for opening a chat: set when ChatActivity is started and cleared 500 ms later,
	 * so fast repeat taps start only one activity.
	 */
	private boolean isClicking = false;
	/**
	 * Raw result map of the last tapped channel row, read from the adapter's own list.
	 */
	private HashMap<String, Object> mm = new HashMap<>();
	
	private double rand = 0;
	private String profile_address = "";
	private String userAddress = "";
	/**
	 * Reused scratch map: first it holds the search text, then it is replaced by the single-entry
	 * request params holding data_enc.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	private HashMap<String, Object> newMap = new HashMap<>();
	private HashMap<String, Object> response = new HashMap<>();
	/**
	 * Index into _loadTheme's theme file list. It stays 0 when the preference is missing or can't
	 * be parsed, which selects the first file.
	 */
	private double inputNumber = 0;
	
	private boolean isDark = false;
	/**
	 * False while the placeholder list is bound and true once a non-empty response is bound.
	 * Listview1Adapter reads it to choose between result rows and placeholder rows.
	 */
	private boolean online_list = false;
	/**
	 * Output of the decrypt call in _CreateHash. It is used both as the text mixed into the
	 * signature and as the key for the outer encryption.
	 */
	private String package_n = "";
	/**
	 * Request headers, rebuilt on every _CreateHash call and then passed to network.setHeaders.
	 */
	private HashMap<String, Object> header = new HashMap<>();
	/**
	 * Outer encrypted payload from _CreateHash. If encryption throws, it keeps whatever value it
	 * held before.
	 */
	private String string_enc = "";
	/**
	 * Inner request body: the stored auth value plus the search map encrypted with that value as
	 * the key.
	 */
	private HashMap<String, Object> mdata = new HashMap<>();
	
	/**
	 * True from the moment a search is sent until its response or error arrives. While true,
	 * further search actions are ignored.
	 */
	private boolean searching = false;
	/**
	 * Active theme colors, set by _loadTheme. This may be null, in which case the color getters
	 * skip it.
	 */
	private JSONObject colors;
	/**
	 * Base theme parsed from the app_default_theme preference. It is the second place the color
	 * getters look.
	 */
	private JSONObject defaultColors;
	/**
	 * Rows parsed from the last non-empty response. In online mode the adapter reads rows from
	 * this field by position.
	 */
	private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
	/**
	 * Eighteen dummy rows bound while a search runs. Only their count matters, because the adapter
	 * draws placeholders whenever online_list is false.
	 */
	private ArrayList<HashMap<String, Object>> off = new ArrayList<>();
	
	private LinearLayout linear1;
	private LinearLayout linear2;
	private EditText edittext1;
	private ImageView close;
	private LinearLayout list;
	private LinearLayout not_found;
	private ListView listview1;
	private ImageView imageview1;
	private TextView textview1;
	
	private ProgressDialog coreprog;
	private Intent in = new Intent();
	private RequestNetwork network;
	private RequestNetwork.RequestListener _network_request_listener;
	private SharedPreferences app_data;
	private Intent intent = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.search);
		// The views and app_data are assigned in initialize, so it must run before initializeLogic
		// uses them.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	@Override
	protected void attachBaseContext(Context base) {
		// Copies the current configuration with fontScale forced to 1.0, so text in this screen
		// ignores the system font size setting.
		Configuration override = new Configuration(base.getResources().getConfiguration());
		override.fontScale = 1.0f; // 1.0 means default size (100%)
		super.attachBaseContext(base.createConfigurationContext(override));
	}
	
	private void initialize(Bundle _savedInstanceState) {
		
		linear1 = findViewById(R.id.linear1);
		linear2 = findViewById(R.id.linear2);
		edittext1 = findViewById(R.id.edittext1);
		close = findViewById(R.id.close);
		list = findViewById(R.id.list);
		not_found = findViewById(R.id.not_found);
		listview1 = findViewById(R.id.listview1);
		imageview1 = findViewById(R.id.imageview1);
		textview1 = findViewById(R.id.textview1);
		network = new RequestNetwork(this);
		// Shared preferences file used for the theme, dark mode, auth and guid values, and for
		// passing the tapped row to the next screen.
		app_data = getSharedPreferences("app_data", Activity.MODE_PRIVATE);
		
		edittext1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		listview1.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView _param1, int _param2) {
				
			}
			
			public void onScroll(AbsListView _param1, int _param2, int _param3, int _param4) {
				
			}
		});
		
		// Handles the search response. A JSON array of objects becomes listmap; an empty array
		// shows the not_found panel; any parse failure shows an error toast.
		_network_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				try {
					// Gson parses this generic map list with JSON numbers as Double and nested
					// objects as maps, so later code reads every field through toString.
					listmap = new Gson().fromJson(_response, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
					// Compares the re-serialised list with "[]" to detect an empty result array.
					if(new Gson().toJson(listmap).equals("[]")) {
						not_found.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);
					}
					else {
						// Set before the adapter is created, so getView draws result rows instead
						// of placeholders.
						online_list = true;
						not_found.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
						listview1.setAdapter(new Listview1Adapter(listmap));
						((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
					}
				} catch (Exception e) {
					_AdvancedToast("خطای ناشناخته (response)", false, "#CC000000", 3000, 300, "error");
				}
				// Cleared after both a successful parse and a parse failure, so the next search
				// action is accepted.
				searching = false;
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				// On a network error only the flag is cleared; the placeholder list bound at send
				// time stays on screen.
				searching = false;
			}
		};
	}
	
	private void initializeLogic() {
		// Dark mode is stored as the string "true". Any other value, or a missing value, means
		// light mode.
		if (app_data.getString("dark_mode", "").equals("true")) {
			isDark = true;
		} else {
			isDark = false;
		}
		// Must run before the color lookups below. If colors or defaultColors are still null at
		// that point, getSafeColor falls through to the literal fallback for each key.
		_loadTheme();
		if (isDark) {
			// The system bar colors are chosen here from isDark directly, not from the theme. The
			// light branch also switches the status and navigation bar icons to their dark
			// variants.
			getWindow().setStatusBarColor(Color.parseColor("#FF181818"));
			getWindow().setNavigationBarColor(Color.BLACK);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			getWindow().setStatusBarColor(Color.parseColor("#fff5f5f5"));
			getWindow().setNavigationBarColor(Color.WHITE);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}
		linear1.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
		linear2.setBackgroundColor(getSafeColor(colors, defaultColors, "main_setting_bg", "#FFFFFF", isDark));
		textview1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		edittext1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		edittext1.setHintTextColor(getSafeColor(colors, defaultColors, "input_placeholder", "#FF9E9E9E", isDark));
		_ColourFilter(close, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ColourFilter(imageview1, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#000000", isDark), close);
		// Both result panels start hidden. The first search shows list, and an empty response
		// swaps it for not_found.
		list.setVisibility(View.GONE);
		not_found.setVisibility(View.GONE);
		linear1.setElevation(SketchwareUtil.getDip(getApplicationContext(), (int)2));
		
		// Placeholder rows shown while a search is running
		for(int _repeat24 = 0; _repeat24 < 18; _repeat24++) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("shimmer", "offline");
			off.add(map);
		}
		edittext1.setOnEditorActionListener((textView, actionId, keyEvent) -> {
			// Only the keyboard's search action triggers a request. Other editor actions return
			// false and fall through to default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if(SketchwareUtil.isConnected(getApplicationContext())) {
					// Drops a search action while a request is in flight, so only one request is
					// outstanding at a time.
					if (!searching) {
						searching = true;
						// Switches the adapter to placeholder mode before binding off, so getView
						// draws placeholder rows while the request runs.
						online_list = false;
						not_found.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
						listview1.setAdapter(new Listview1Adapter(off));
						((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
						map = new HashMap<>();
						map.put("search", edittext1.getText().toString());
						mdata = new HashMap<>();
						mdata.put("auth", app_data.getString("auth", ""));
						try {
							// Inner layer: the JSON of the search map is encrypted with the stored
							// auth value as the key. If this throws, mdata is sent without a data
							// entry.
							mdata.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(map)));
						} catch (Exception e) {
						}
						// Fills header and string_enc from mdata. Its output is read by the next
						// lines, so it must run before setParams and setHeaders.
						_CreateHash(mdata);
						map = new HashMap<>();
						// The request body holds only the outer encrypted form of mdata, which
						// itself wraps the inner encrypted search text.
						map.put("data_enc", string_enc);
						network.setParams(map, 1);
						network.setHeaders(header);
						// The tag "search" is passed through to the listener's first parameter.
						// Responses and errors both arrive through _network_request_listener.
						network.startRequestNetwork("POST", "https://api.example/v2/general/search.php", "search", _network_request_listener);
					}
				} else {
					// Shown when there is no connection: a top toast for 5000 ms with a 400 ms
					// slide. The searching flag is left untouched.
					_AdvancedToast("لطفاً دسترسی خود را به اینترنت بررسی کنید.", true, "#E6333333", (double)5000, (double)400, "error");
				}
				
				return true; // Consume the event
			}
			return false; // Allow other listeners to handle the event
		});
	}
	
	@Override
	public void onBackPressed() {
		// Closes the screen and plays the close animation instead of the default back transition.
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}
	public void _RippleEffects(final String _color, final View _view) {
		// A single empty state set matches every state, so the ripple always uses this one color.
		int[][] states = new int[][]{
			new int[]{} // Default state
		};
		
		int[] colors = new int[]{
			Color.parseColor(_color)
		};
		
		ColorStateList rippleColor = new ColorStateList(states, colors);
		// With no content and no mask layer, the ripple is not clipped to the view's bounds.
		RippleDrawable ripple = new RippleDrawable(rippleColor, null, null);
		
		_view.setBackground(ripple);
	}
	
	
	public void _customToastPeltetec(final String _string, final double _color) {
		// Inflates the toast layout and styles its container as a rounded dark card with bold
		// text.
		View layout = getLayoutInflater().inflate(R.layout.toast, null);
		
		LinearLayout linear1 = layout.findViewById(R.id.linear1);
		TextView textview1 = layout.findViewById(R.id.textview1);
		
		// An anonymous subclass whose getIns sets the corner radius and fill color, then returns
		// itself, so the drawable can be built in one expression.
		GradientDrawable gd = new GradientDrawable(){
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns(20, 0xFF424242);
		
		linear1.setBackground(gd);
		
		textview1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		textview1.setText(_string);
		
		Toast toast = Toast.makeText(getApplicationContext(), "", 2000);
		toast.setView(layout);
		toast.show();
	}
	
	
	public void _Click_Effect(final View _view, final String _color) {
		// Replaces the background with a rectangular ripple in the given color and makes the view
		// clickable so the ripple can fire.
		_view.setBackground(Drawables.getSelectableDrawableFor(Color.parseColor(_color)));
		_view.setClickable(true);
	}
	
	
	public void _ICC(final ImageView _img, final String _color0, final String _color1) {
		// The first state set, which is not pressed, maps to _color0; the second, which is
		// pressed, maps to _color1.
		_img.setImageTintList(new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed},new int[]{android.R.attr.state_pressed}},new int[]{Color.parseColor(_color0), Color.parseColor(_color1)}));
	}
	
	
	public void _Themelibrary() {
	}
	
	public void _telegramLoaderDialog(final boolean _show) {
		if (_show) {
			// The dialog is created once and reused. Only its window setup is done at creation
			// time.
			if (this.coreprog == null) {
				this.coreprog = new ProgressDialog(this);
				coreprog.setCancelable(false);
				coreprog.setCanceledOnTouchOutside(false);
				coreprog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				coreprog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			// Content is set after show on every call, so the loading layout is re-inflated and
			// gets a new progress view each time.
			coreprog.show();
			coreprog.setContentView(R.layout.loading);
			LinearLayout linear = (LinearLayout) coreprog.findViewById(R.id.linear2);
			LinearLayout background = (LinearLayout) coreprog.findViewById(R.id.background);
			LinearLayout layoutProgress = (LinearLayout) coreprog.findViewById(R.id.layout_progress);
			GradientDrawable rippleColor = new GradientDrawable();
			rippleColor.setColor(Color.parseColor("#FFFFFF"));
			rippleColor.setCornerRadius(45);
			rippleColor.setStroke(0, Color.parseColor("#FFFFFF"));
			linear.setBackground(rippleColor);
			layoutProgress.addView(new RadialProgressView(SearchActivity.this));
		} else {
			// Hiding does nothing if the dialog was never created.
			if (coreprog != null) {
				coreprog.dismiss();
			}
		}
	}
	
	
	public void _fade_translate() {
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}
	
	
	public void _profileImageLibrary() {
	}
	public void _ProfilePhoto(final ImageView _image, final String _name, final String _link, final boolean _hasPhoto, final String _case) {
		// Cases "1" to "5" each pick a fixed two-color pair for the generated initials bitmap. Any
		// other case leaves the image unchanged.
		if (_case.equals("1")) {
			Bitmap getPhoto = TextDrawableGenerator.generate(getApplicationContext(), _name, 0xFFE76564, 0xFFE04848, 200);
			if (_hasPhoto) {
				// With a photo, Glide shows the initials bitmap as the placeholder until the
				// linked image loads, limited to 300 px.
				Glide.with(getApplicationContext()).load(Uri.parse(_link)).placeholder(new BitmapDrawable(getApplicationContext().getResources(), getPhoto)).override(300).into(_image);
			} else {
				_image.setImageBitmap(getPhoto);
			}
		} else {
			if (_case.equals("2")) {
				Bitmap getPhoto = TextDrawableGenerator.generate(getApplicationContext(), _name, 0xFF4BBB43, 0xFF86CC5C, 200);
				if (_hasPhoto) {
					Glide.with(getApplicationContext()).load(Uri.parse(_link)).placeholder(new BitmapDrawable(getApplicationContext().getResources(), getPhoto)).override(300).into(_image);
				} else {
					_image.setImageBitmap(getPhoto);
				}
			} else {
				if (_case.equals("3")) {
					Bitmap getPhoto = TextDrawableGenerator.generate(getApplicationContext(), _name, 0xFFDD5E7C, 0xFFF784A5, 200);
					if (_hasPhoto) {
						Glide.with(getApplicationContext()).load(Uri.parse(_link)).placeholder(new BitmapDrawable(getApplicationContext().getResources(), getPhoto)).override(300).into(_image);
					} else {
						_image.setImageBitmap(getPhoto);
					}
				} else {
					if (_case.equals("4")) {
						Bitmap getPhoto = TextDrawableGenerator.generate(getApplicationContext(), _name, 0xFF4491D7, 0xFF55A6F0, 200);
						if (_hasPhoto) {
							Glide.with(getApplicationContext()).load(Uri.parse(_link)).placeholder(new BitmapDrawable(getApplicationContext().getResources(), getPhoto)).override(300).into(_image);
						} else {
							_image.setImageBitmap(getPhoto);
						}
					} else {
						if (_case.equals("5")) {
							Bitmap getPhoto = TextDrawableGenerator.generate(getApplicationContext(), _name, 0xFF7165E1, 0xFFA78AF4, 200);
							if (_hasPhoto) {
								Glide.with(getApplicationContext()).load(Uri.parse(_link)).placeholder(new BitmapDrawable(getApplicationContext().getResources(), getPhoto)).override(300).into(_image);
							} else {
								_image.setImageBitmap(getPhoto);
							}
						}
					}
				}
			}
		}
	}
	
	
	public void _turnOfftextSystemSize() {
	}
	public static int getSafeColor(JSONObject customColors, JSONObject defaultColors, String key, String fallbackColor, boolean isDark) {
		// Lookup order: customColors, then defaultColors, then fallbackColor, then Color.BLACK.
		// Example: isDark true and key "toolbar" read "dark_toolbar" from customColors; if that is
		// blank they read it from defaultColors; if that is blank too they use fallbackColor.
		String prefix = isDark ? "dark_" : "light_";
		String fullKey = prefix + key;
		
		String colorValue = null;
		
		// First try custom colors
		try {
			if (customColors != null) {
				// optString returns "" for a missing key, so a missing key and an empty value are
				// treated alike.
				colorValue = customColors.optString(fullKey, "");
			}
			// If not found or empty, try default colors
			if ((colorValue == null || colorValue.trim().isEmpty()) && defaultColors != null) {
				colorValue = defaultColors.optString(fullKey, "");
			}
		} catch (Exception e) {
			// Ignore and try fallback
		}
		
		// If still empty, use fallback
		if (colorValue == null || colorValue.trim().isEmpty()) {
			colorValue = fallbackColor;
		}
		
		// Try to parse color
		try {
			// If the chosen value exists but is not a valid color, defaultColors is not consulted
			// again; the code goes straight to fallbackColor and then to black.
			return Color.parseColor(colorValue);
		} catch (IllegalArgumentException e) {
			// Fallback failed, try default fallback if still not valid
			try {
				return Color.parseColor(fallbackColor);
			} catch (Exception ex) {
				return Color.BLACK; // Ultimate fallback
			}
		}
	}
	public static String getSafeColorRaw(JSONObject customColors, JSONObject defaultColors, String key, String fallbackColor, boolean isDark) {
		// Same lookup as getSafeColor but returns the color string. A value that can't be parsed
		// is replaced by fallbackColor, and fallbackColor itself is returned as given, without a
		// parse check.
		String prefix = isDark ? "dark_" : "light_";
		String fullKey = prefix + key;
		
		String colorValue = null;
		
		// First try custom colors
		try {
			if (customColors != null) {
				colorValue = customColors.optString(fullKey, "");
			}
			// If not found or empty, try default colors
			if ((colorValue == null || colorValue.trim().isEmpty()) && defaultColors != null) {
				colorValue = defaultColors.optString(fullKey, "");
			}
		} catch (Exception e) {
			// Ignore and try fallback
		}
		
		// If still empty, use fallback
		if (colorValue == null || colorValue.trim().isEmpty()) {
			colorValue = fallbackColor;
		}
		
		// Validate the color string
		try {
			Color.parseColor(colorValue); // Just test if it can be parsed
			return colorValue; // Return the raw color string (e.g., "#FF1313")
		} catch (Exception e) {
			// If invalid, return fallback
			return fallbackColor;
		}
	}
	private int dpToPx(int dp) {
		// Rounds to the nearest pixel. For example, 20 dp at density 2.75 gives 55 px.
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}
	public static void setEditTextColors(EditText editText, int bgColor, int fillColor, int highlightColor) {
		Context context = editText.getContext();
		
		// Background tint
		editText.setBackgroundTintList(ColorStateList.valueOf(bgColor));
		
		// Custom cursor drawable (solid-color vector)
		Drawable cursor = ContextCompat.getDrawable(context, R.drawable.cursor_drawable); // بساز یا رنگ را تغییر بده
		if (cursor != null) {
			cursor.setTint(fillColor); // اعمال رنگ داخلی
			// From API 29 a public setter takes the cursor drawable. Below that, reflection writes
			// the same drawable into both slots of the editor's cursor array; if that fails, the
			// stack trace is printed and the default cursor stays.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				editText.setTextCursorDrawable(cursor);
			} else {
				try {
					Field editorField = TextView.class.getDeclaredField("mEditor");
					editorField.setAccessible(true);
					Object editor = editorField.get(editText);
					
					Field cursorField = editor.getClass().getDeclaredField("mCursorDrawable");
					cursorField.setAccessible(true);
					cursorField.set(editor, new Drawable[]{cursor, cursor});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Highlight color
		editText.setHighlightColor(highlightColor);
	}
	
	
	private StateListDrawable createTrackDrawable(boolean isDark) {
		// The colors come from the theme keys with fixed fallbacks. A track width of 0 lets the
		// drawable stretch to the switch's width at a fixed 20 dp height.
		int checkedColor = Color.parseColor(getSafeColorRaw(colors, defaultColors, "track_checked", "#5000B9B9", isDark));
		int uncheckedColor = Color.parseColor(getSafeColorRaw(colors, defaultColors, "track_unchecked", "#E0E0E0", isDark));
		
		GradientDrawable checkedTrack = new GradientDrawable();
		checkedTrack.setShape(GradientDrawable.RECTANGLE);
		checkedTrack.setSize(0, dpToPx(20));
		checkedTrack.setCornerRadius(dpToPx(15));
		checkedTrack.setColor(checkedColor);
		
		GradientDrawable uncheckedTrack = new GradientDrawable();
		uncheckedTrack.setShape(GradientDrawable.RECTANGLE);
		uncheckedTrack.setSize(0, dpToPx(20));
		uncheckedTrack.setCornerRadius(dpToPx(15));
		uncheckedTrack.setColor(uncheckedColor);
		
		StateListDrawable trackDrawable = new StateListDrawable();
		// State lists match the first fitting entry, so the checked entry is added before its
		// negated unchecked counterpart.
		trackDrawable.addState(new int[]{android.R.attr.state_checked}, checkedTrack);
		trackDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedTrack);
		
		return trackDrawable;
	}
	private StateListDrawable createThumbDrawable(boolean isDark) {
		// Thumbs are 20 dp circles whose color depends on the checked state, matching the 20 dp
		// track height.
		int checkedColor = Color.parseColor(getSafeColorRaw(colors, defaultColors, "thumb_checked", "#00B9B9", isDark));
		int uncheckedColor = Color.parseColor(getSafeColorRaw(colors, defaultColors, "thumb_unchecked", "#616161", isDark));
		
		GradientDrawable checkedThumb = new GradientDrawable();
		checkedThumb.setShape(GradientDrawable.OVAL);
		checkedThumb.setSize(dpToPx(20), dpToPx(20));
		checkedThumb.setColor(checkedColor);
		
		GradientDrawable uncheckedThumb = new GradientDrawable();
		uncheckedThumb.setShape(GradientDrawable.OVAL);
		uncheckedThumb.setSize(dpToPx(20), dpToPx(20));
		uncheckedThumb.setColor(uncheckedColor);
		
		StateListDrawable thumbDrawable = new StateListDrawable();
		thumbDrawable.addState(new int[]{android.R.attr.state_checked}, checkedThumb);
		thumbDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedThumb);
		
		return thumbDrawable;
	}
	public void _loadTheme() {
		// Get saved theme number (safe)
		if (app_data.contains("peltetec_theme_number")) {
			try {
				// Parsing failure leaves inputNumber at its previous value, which is 0 on a fresh
				// activity.
				inputNumber = Double.parseDouble(app_data.getString("peltetec_theme_number", ""));
			} catch (Exception e) {
			}
		}
		
		
		// Positions 0 to 6 map stored numbers to files. The last position, "custom", means colors
		// come from the custom_theme preference instead of a file.
		String[] themeFiles = {
			"aquaflow.json",
			"emeraldgreen.json",
			"crimsonrose.json",
			"vividviolet.json",
			"sunsetorange.json",
			"royalblue.json",
			"custom"
		};
		
		// The double is truncated to an index. For example, 2.7 becomes 2 and selects
		// crimsonrose.json, while -1 or 7 fall back to aquaflow.json.
		String selectedFile = (inputNumber >= 0 && inputNumber < themeFiles.length)
		? themeFiles[(int)inputNumber]
		: "aquaflow.json"; // fallback
		
		if (!selectedFile.equals("custom")) {
			ThemeManager.loadTheme(this, selectedFile, new ThemeManager.ThemeCallback() {
				@Override
				public void onThemeReady(JSONObject theme) {
					try {
						// colors is assigned before defaultColors is parsed, so an empty or
						// invalid app_default_theme keeps the new colors and leaves defaultColors
						// at its previous value.
						colors = theme.getJSONObject("colors");
						String json = app_data.getString("app_default_theme", "");
						defaultColors =  new JSONObject(json);
						String themeName = theme.getString("theme_name");
					} catch (Exception e) {
					}
				}
				
				@Override
				public void onThemeError(String error) {
					// Theme loading errors are shown to the user as a plain message; colors and
					// defaultColors keep their previous values.
					SketchwareUtil.showMessage(getApplicationContext(), error);
				}
			});
		} else {
			try {
				String defaultJson = app_data.getString("app_default_theme", "");
				// If the default theme fails to parse, the outer catch also skips reading
				// custom_theme, so colors stays unchanged.
				defaultColors = new JSONObject(defaultJson);
				String customJson = app_data.getString("custom_theme", null);
				if (customJson != null) {
					try {
						// Only a custom theme that is present and parses replaces colors.
						colors = new JSONObject(customJson);
					} catch (JSONException e) {
						
					}
				}
			} catch (Exception e) {
			}
		}
	}
	public void _rippleRoundStroke(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeColor) {
		GradientDrawable GG = new GradientDrawable();
		GG.setColor(Color.parseColor(_focus));
		GG.setCornerRadius((float)_round);
		// Strips any '#' and adds one back, so both "FFFFFF" and "#FFFFFF" are accepted as the
		// stroke color.
		GG.setStroke((int) _stroke, Color.parseColor("#" + _strokeColor.replace("#", "")));
		
		int[][] states = new int[][]{
			new int[0] // Default state
		};
		
		int[] colors = new int[]{
			Color.parseColor(_pressed)
		};
		
		ColorStateList rippleColor = new ColorStateList(states, colors);
		// The rounded GradientDrawable is the content layer. With no mask, the ripple in _pressed
		// is clipped to that content shape.
		RippleDrawable ripple = new RippleDrawable(rippleColor, GG, null);
		
		_view.setBackground(ripple);
	}
	
	
	public void _ColourFilter(final ImageView _img, final String _color) {
		// The color filter is cleared before the new one is set. The single-color setColorFilter
		// replaces the icon's visible pixels with _color.
		_img.clearColorFilter();
		_img.setColorFilter(Color.parseColor(_color.toString()));
	}
	
	
	public void drawableclass() {
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// Both bounds are inclusive. For example, min 1 and max 3 call nextInt(3), which gives 0
		// to 2, and adding 1 gives 1 to 3; max below min makes nextInt throw.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public float getDip(int _input) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		// The array can hold positions whose value is false, so only entries with a true value are
		// copied, converted to double.
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx)) {
				_result.add((double)_arr.keyAt(_iIdx));
			}
		}
		return _result;
	}
	
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	
	public void _AdvancedToast(final String _text, final boolean _top, final String _color_bg, final double _delay, final double _durationAnim, final String _iconName) {
		// Inflate the custom layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.peltetec_new_toast, null);
		
		// Dismiss this popup if another one is showing
		if (currentPopup != null && currentPopup.isShowing()) {
			currentPopup.dismiss();
		}
		
		// Create PopupWindow
		PopupWindow popupWindow = new PopupWindow(popupView,
		WindowManager.LayoutParams.MATCH_PARENT, // width
		WindowManager.LayoutParams.WRAP_CONTENT, // height
		true);
		
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING); // Don't resize for the soft keyboard
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Set background to transparent
		popupWindow.setOutsideTouchable(false); // Outside touches don't dismiss it
		// Focus is turned off after construction, so the activity behind the popup keeps receiving
		// touches and keyboard input.
		popupWindow.setFocusable(false); // Allow interactions with elements outside the PopupWindow
		
		// Store reference to the new PopupWindow
		currentPopup = popupWindow;
		
		// Set text and other properties
		TextView textView = popupView.findViewById(R.id.text_toast);
		LinearLayout linear = popupView.findViewById(R.id.bg_alert);
		ImageView imageview = popupView.findViewById(R.id.ic_close);
		ImageView icon = popupView.findViewById(R.id.ic_alarm);
		
		textView.setText(_text);
		
		// Gives the toast card a rounded background in _color_bg with a transparent ripple and no
		// stroke.
		_rippleRoundStroke(linear, _color_bg, "#00000000", 27, 0, "#FFFFFF");
		
		imageview.setBackground(new GradientDrawable(){
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns(300,0x50FFFFFF));
		
		// Calculate the hidden position (off screen)
		float hiddenPosition = _top ? -500.0f : 500.0f;
		
		// Show the popup at the desired position (top or bottom)
		if (_top) {
			// The popup is placed 50 px in from the top or bottom edge of the window.
			popupWindow.showAtLocation(popupView, Gravity.TOP, 0, 50);
		} else {
			popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 50);
		}
		// Only the exact icon name "error" picks the error icon; every other name shows the
		// success icon.
		if (_iconName.equals("error")) {
			icon.setImageResource(R.drawable.icon_error_round);
		} else {
			icon.setImageResource(R.drawable.ic_success_rounded);
		}
		
		// Set its initial position to be hidden
		popupView.setTranslationY(hiddenPosition);
		
		// Animate it from hidden position to final position
		popupView.animate()
			.translationY(0) // Move it to the default position
			.setDuration((long)_durationAnim)
			.start();
		
		// The close button slides the popup out and dismisses it when the animation ends.
		imageview.setOnClickListener(v -> {
			// Animate popup view
			popupView.animate()
				.translationY(hiddenPosition)
				.setDuration((long)_durationAnim)
				.withEndAction(() -> popupWindow.dismiss())
				.start();
		});
		// Auto-hide after a delay
		new Handler().postDelayed(() -> {
			// The check skips the exit animation if the popup was already closed by its button or
			// dismissed by a newer toast.
			if (popupWindow.isShowing()) {
				// Animate it back to the hidden position
				popupView.animate()
					.translationY(hiddenPosition) // Move it out of view
					.setDuration((long)_durationAnim)
					.withEndAction(() -> popupWindow.dismiss()) // Dismiss the popup after the animation completes
					.start();
			}
		}, (long)_delay);
	}
	
	// Member variable to hold the current popup
	private PopupWindow currentPopup;
	
	
	/**
	 * Static, so generated initials bitmaps are shared by every instance of this activity. Nothing
	 * here removes entries.
	 */
	private final static Map<String, Bitmap> placeholderCache = new HashMap<>();
	
	// Main method to load profile image
	public void loadProfileImage(final Context context, final String name, final String link, final boolean hasPhoto, final ImageView imageView, final String colorCase, final String shapeType) {
		
		// Centralized color mapping
		final int[][] colorPairs = {
			{0xFFFF3F6A, 0xFFFF6A91},
			{0xFF9B59B6, 0xFF8E44AD},
			{0xFFF39C12, 0xFFD35400},
			{0xFF3498DB, 0xFF2C81BA},
			{0xFFE84393, 0xFFC0392B},
			{0xFF1ABC9C, 0xFF16A085},
			{0xFF2ECC71, 0xFF27AE60},
			{0xFFF1C40F, 0xFFF39C12},
			{0xFFE74C3C, 0xFFC0392B},
			{0xFF000000, 0xFF4D4D4D},
			{0xFF00C9FF, 0xFF92FE9D},
			{0xFFFFA17F, 0xFFFF5858},
			{0xFF667EEA, 0xFF764BA2},
			{0xFF36D1DC, 0xFF5B86E5},
			{0xFFFF6A00, 0xFFEE0979},
			{0xFF06BEB6, 0xFF48B1BF},
			{0xFF11998E, 0xFF38EF7D},
			{0xFFFF4E50, 0xFFF9D423},
			{0xFF8E2DE2, 0xFF4A00E0},
			{0xFF56CCF2, 0xFF2F80ED},
			{0xFFF7971E, 0xFFFFD200},
			{0xFF141E30, 0xFF243B55}
		};
		
		// Unique key for caching
		String cacheKey = name + ":" + colorCase;
		
		// Load avatar placeholder
		final Bitmap getPhoto;
		// The key combines name and colorCase, so the same name in two color cases gets two cached
		// bitmaps.
		if (placeholderCache.containsKey(cacheKey)) {
			getPhoto = placeholderCache.get(cacheKey);
		} else {
			int index;
			try {
				// colorCase counts from 1. For example, "5" selects index 4; non-numeric, zero,
				// negative or values above 22 fall back to index 0.
				index = Integer.parseInt(colorCase) - 1;
			} catch (NumberFormatException e) {
				index = 0;
			}
			if (index < 0 || index >= colorPairs.length) index = 0;
			
			int colorA = colorPairs[index][0];
			int colorB = colorPairs[index][1];
			
			getPhoto = TextDrawableGenerator.generate(context, name, colorA, colorB, 200);
			placeholderCache.put(cacheKey, getPhoto);
		}
		
		// Shape transformation
		MultiShapeTransformation poly = new MultiShapeTransformation(
		MultiShapeTransformation.ShapeType.POLYGON, 10, 10);
		MultiShapeTransformation radialTransformation = new MultiShapeTransformation(
		MultiShapeTransformation.ShapeType.CIRCLE, 0, 0f);
		MultiShapeTransformation squareTransformation = new MultiShapeTransformation(
		MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 23);
		
		MultiShapeTransformation gramTr;
		// "radial" gives a circle and "square" gives rounded corners; anything else, including
		// null, gives the polygon.
		if ("radial".equalsIgnoreCase(shapeType)) {
			gramTr = radialTransformation;
		} else if ("square".equalsIgnoreCase(shapeType)) {
			gramTr = squareTransformation;
		} else {
			gramTr = poly;
		}
		
		// Shared Glide options
		RequestOptions offlineOptions = new RequestOptions()
			.transform(gramTr)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.skipMemoryCache(false)
			.override(200);
		
		RequestOptions placeholderOptions = new RequestOptions()
			.transform(gramTr)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.skipMemoryCache(false)
			.override(200, 200);
		
		RequestOptions onlineOptions = new RequestOptions()
			.transform(gramTr)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.skipMemoryCache(false)
			.override(200, 200);
		
		// Handle image loading
		if (hasPhoto) {
			// The cached initials bitmap loads as a thumbnail request, so it shows until the
			// linked image arrives; both requests use the same shape transform.
			Glide.with(context)
				.load(Uri.parse(link))
				.apply(offlineOptions) // asli
				.thumbnail(
			Glide.with(context)
				.load(getPhoto) // فقط Bitmap رو بذار
				.apply(onlineOptions)
			)
				.into(imageView);
		} else {
			// Without a photo, only the initials bitmap is drawn, with the same shape and size.
			Glide.with(context)
				.load(getPhoto)
				.apply(onlineOptions)
				.into(imageView);
		}
	}
	public void loadTransformedDrawable(Context context, @DrawableRes int resId, ImageView imageView, String shape) {
		// Uses the same shape choice as loadProfileImage, but with a 20 px corner radius for
		// "square" and no size override.
		MultiShapeTransformation poly = new MultiShapeTransformation(
		MultiShapeTransformation.ShapeType.POLYGON, 10, 10);
		MultiShapeTransformation radialTransformation = new MultiShapeTransformation(
		MultiShapeTransformation.ShapeType.CIRCLE, 0, 0f);
		MultiShapeTransformation squareTransformation = new MultiShapeTransformation(
		MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 20);
		
		MultiShapeTransformation gramTr;
		if ("radial".equalsIgnoreCase(shape)) {
			gramTr = radialTransformation;
		} else if ("square".equalsIgnoreCase(shape)) {
			gramTr = squareTransformation;
		} else {
			gramTr = poly;
		}
		
		Glide.with(context)
			.load(resId)
			.apply(new RequestOptions()
				.transform(gramTr)
			)
			.into(imageView);
	}
	
	public static String gunzipString(String encodedGzipBase64) throws IOException {
		// Decode Base64
		byte[] compressed = Base64.decode(encodedGzipBase64, Base64.DEFAULT);
		
		// Decompress using GZIP
		ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
		GZIPInputStream gzis = new GZIPInputStream(bais);
		BufferedReader reader = new BufferedReader(new InputStreamReader(gzis, "UTF-8"));
		
		StringBuilder out = new StringBuilder();
		String line;
		// readLine drops line terminators, so multi-line content is joined without newlines.
		while ((line = reader.readLine()) != null) {
			out.append(line);
		}
		
		return out.toString();
	}
	public void _CreateHash(HashMap<String, Object> HM) {
		// Prepare the package-dependent payload
		try {
			// If decryption throws, package_n keeps its previous value, which is an empty string
			// on first use.
			package_n = AESCrypt.decrypt("YOUR_AES_KEY", "lfJ7RM2jgiyI/cZmob26UyWq1cQbqWqO1U6CeVsvNU8973qPMxuEiCqeZZqDEho3");
		} catch (Exception e) {
		}
		
		// Unix time in whole seconds. It is sent in the X-App-Timestamp header and mixed into the
		// signature.
		long timestamp = System.currentTimeMillis() / 1000L;
		String signature = "";
		
		try {
			// The signature is the SHA-256 of package_n followed by the decimal timestamp, written
			// as 64 lowercase hex digits.
			String dataToSign = package_n + timestamp;
			java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
			byte[] hashBytes = digest.digest(dataToSign.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			
			StringBuilder sb = new StringBuilder();
			for (byte b : hashBytes) {
				// For a Byte argument, %02x prints the unsigned value with two digits, so 0x0A
				// becomes "0a" and -1 becomes "ff".
				sb.append(String.format("%02x", b));
			}
			signature = sb.toString();
			
			// Replaced on every call, so the timestamp and signature always belong to the current
			// request.
			header = new HashMap<>();
			header.put("X-App-Auth", "YOUR_APP_AUTH");
			header.put("User-Agent", "Peltetec/1.0.7");
			header.put("X-App-Timestamp", String.valueOf(timestamp));
			header.put("X-App-Signature", signature);
		} catch (Exception e) {
		}
		
		try {
			// The outer layer: the JSON of the given map is encrypted with package_n as the key.
			string_enc = AESCrypt.encrypt(package_n, new Gson().toJson(HM));
		} catch (Exception e) {
		}
	}
	
	public String _fixUrl(String rawLink) {
		// Blank input maps to the literal string "null", the same marker the adapter compares
		// against for rows without a photo.
		if (rawLink == null || rawLink.trim().isEmpty()) return "null";
		
		String link = rawLink.trim();
		
		// If it starts with http:// or https://, assume it's ready
		if (link.startsWith("http://") || link.startsWith("https://")) {
			// Absolute http and https links are returned trimmed. Any other value is treated as a
			// path under the fixed download base, so "a/b.jpg" gets that base prefixed.
			return link;
		}
		
		// Add default base URL
		return "https://dl.example/u/" + link;
	}
	
	/**
	 * Builds ripple backgrounds in code: a fully transparent background plus a mask in the ripple
	 * color that limits the ripple to the view's rectangle.
	 */
	public static class Drawables {
		// instead of making a drawable animation.xml you can use this.
		
		public static Drawable getSelectableDrawableFor(int color) {
			// is to return the selectable_Item_Background_Boarderless Drawable
			
			// Ripple color
			ColorStateList rippleColor = ColorStateList.valueOf(color);
			
			// Transparent background
			Drawable transparentBackground = new ColorDrawable(Color.parseColor("#00ffffff"));
			
			// Ripple mask
			Drawable rippleMask = getRippleColor(color);
			
			// Ripple color, background, and mask
			return new RippleDrawable(rippleColor, transparentBackground, rippleMask);
		}
		
		private static Drawable getRippleColor(int color) {
			// Eight radii give an x and a y value for each of the four corners. All are 0 here, so
			// the mask is a plain rectangle.
			float[] outerRadius = new float[8]; // Corner radii (0 corner)
			Arrays.fill(outerRadius, 0);
			RoundRectShape shape = new RoundRectShape(outerRadius, null, null);
			ShapeDrawable drawable = new ShapeDrawable(shape);
			drawable.getPaint().setColor(color);
			
			return drawable;
		}
		
		private static int lightenOrDarken(int color, double fraction) {
			// Helper function to decide whether to lighten or darken
			if (canLighten(color, fraction)) {
				return lighten(color, fraction);
			} else {
				return darken(color, fraction);
			}
		}
		
		private static int lighten(int color, double fraction) {
			// Lighten color
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			red = lightenColor(red, fraction);
			green = lightenColor(green, fraction);
			blue = lightenColor(blue, fraction);
			int alpha = Color.alpha(color);
			return Color.argb(alpha, red, green, blue);
		}
		
		private static int darken(int color, double fraction) {
			// Darken color
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			red = darkenColor(red, fraction);
			green = darkenColor(green, fraction);
			blue = darkenColor(blue, fraction);
			int alpha = Color.alpha(color);
			return Color.argb(alpha, red, green, blue);
		}
		private static boolean canLighten(int color, double fraction) {
			// Check if the color can be lightened
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			return canLightenComponent(red, fraction) && canLightenComponent(green, fraction) && canLightenComponent(blue, fraction);
		}
		
		private static boolean canLightenComponent(int color, double fraction) {
			// Check if a color component can be lightened
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			return red + red * fraction < 255 && green + green * fraction < 255 && blue + blue * fraction < 255;
		}
		private static int darkenColor(int color, double fraction) {
			// Darken a color component
			return (int) Math.max(color - color * fraction, 0);
		}
		
		private static int lightenColor(int color, double fraction) {
			// Lighten a color component
			return (int) Math.min(color + color * fraction, 255);
		}
		
	}
	
	/**
	 * Same ripple builder as Drawables, but the mask corners use an 80 px radius, so the ripple is
	 * drawn inside a rounded shape.
	 */
	public static class CircleDrawables {
		// instead of making a drawable animation.xml you can use this.
		
		public static Drawable getSelectableDrawableFor(int color) {
			// is to return the selectable_Item_Background_Boarderless Drawable
			
			// Ripple color
			ColorStateList rippleColor = ColorStateList.valueOf(color);
			
			// Transparent background
			Drawable transparentBackground = new ColorDrawable(Color.parseColor("#00ffffff"));
			
			// Ripple mask
			Drawable rippleMask = getRippleColor(color);
			
			// Ripple color, background, and mask
			return new RippleDrawable(rippleColor, transparentBackground, rippleMask);
		}
		
		private static Drawable getRippleColor(int color) {
			float radius = 80;
			float[] outerRadius = new float[180]; // Corner radii
			Arrays.fill(outerRadius, radius);
			RoundRectShape shape = new RoundRectShape(outerRadius, null, null);
			ShapeDrawable drawable = new ShapeDrawable(shape);
			drawable.getPaint().setColor(color);
			
			return drawable;
		}
		
		private static int lightenOrDarken(int color, double fraction) {
			// Helper function to decide whether to lighten or darken
			if (canLighten(color, fraction)) {
				return lighten(color, fraction);
			} else {
				return darken(color, fraction);
			}
		}
		
		private static int lighten(int color, double fraction) {
			// Lighten color
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			red = lightenColor(red, fraction);
			green = lightenColor(green, fraction);
			blue = lightenColor(blue, fraction);
			int alpha = Color.alpha(color);
			return Color.argb(alpha, red, green, blue);
		}
		
		private static int darken(int color, double fraction) {
			// Darken color
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			red = darkenColor(red, fraction);
			green = darkenColor(green, fraction);
			blue = darkenColor(blue, fraction);
			int alpha = Color.alpha(color);
			return Color.argb(alpha, red, green, blue);
		}
		private static boolean canLighten(int color, double fraction) {
			// Check if the color can be lightened
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			return canLightenComponent(red, fraction) && canLightenComponent(green, fraction) && canLightenComponent(blue, fraction);
		}
		
		private static boolean canLightenComponent(int color, double fraction) {
			// Check if a color component can be lightened
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			return red + red * fraction < 255 && green + green * fraction < 255 && blue + blue * fraction < 255;
		}
		private static int darkenColor(int color, double fraction) {
			// Darken a color component
			return (int) Math.max(color - color * fraction, 0);
		}
		
		private static int lightenColor(int color, double fraction) {
			// Lighten a color component
			return (int) Math.min(color + color * fraction, 255);
		}
		
	}
	
	/**
	 * Binds either placeholder rows or result rows to search_items views. Every branch sets the
	 * visibility of linear1, shimmer and header, so recycled views don't keep state from earlier
	 * rows.
	 */
	public class Listview1Adapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Listview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			// Stores the given list without copying it. The listener passes the listmap instance
			// itself, so _data and listmap refer to the same rows in online mode.
			_data = _arr;
		}
		
		@Override
		public int getCount() {
			return _data.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int _index) {
			return _data.get(_index);
		}
		
		@Override
		public long getItemId(int _index) {
			// The position is used as the row id, so ids are not stable across rebinds.
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = getLayoutInflater();
			View _view = _v;
			// Inflates only when no recycled view is passed in; otherwise the old view is
			// reconfigured.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.search_items, null);
			}
			
			final LinearLayout linear1 = _view.findViewById(R.id.linear1);
			final LinearLayout shimmer = _view.findViewById(R.id.shimmer);
			final LinearLayout none1 = _view.findViewById(R.id.none1);
			final LinearLayout header = _view.findViewById(R.id.header);
			final LinearLayout linear5 = _view.findViewById(R.id.linear5);
			final RelativeLayout relativelayout1 = _view.findViewById(R.id.relativelayout1);
			final LinearLayout linear6 = _view.findViewById(R.id.linear6);
			final TextView lastMs = _view.findViewById(R.id.lastMs);
			final ImageView imageview1 = _view.findViewById(R.id.imageview1);
			final ImageView ic_singer = _view.findViewById(R.id.ic_singer);
			final TextView titleMs = _view.findViewById(R.id.titleMs);
			final ImageView profile = _view.findViewById(R.id.profile);
			final LinearLayout on_line = _view.findViewById(R.id.on_line);
			final LinearLayout linear12 = _view.findViewById(R.id.linear12);
			final LinearLayout linear_9 = _view.findViewById(R.id.linear_9);
			final LinearLayout linear_10 = _view.findViewById(R.id.linear_10);
			final LinearLayout linear_12 = _view.findViewById(R.id.linear_12);
			final ImageView imageview2 = _view.findViewById(R.id.imageview2);
			final TextView text2 = _view.findViewById(R.id.text2);
			final LinearLayout linear14 = _view.findViewById(R.id.linear14);
			final TextView text = _view.findViewById(R.id.text);
			
			try {
				
				if(online_list == true) {
					// A row whose type is "header" shows only the section bar with its text and
					// text2 fields.
					if(listmap.get((int)_position).get("type").toString().equals("header")) {
						_ColourFilter(imageview2, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
						linear1.setVisibility(View.GONE);
						shimmer.setVisibility(View.GONE);
						header.setVisibility(View.VISIBLE);
						header.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#FF757575", isDark));
						text.setTextColor(getSafeColor(colors, defaultColors, "primary_text", "#FF757575", isDark));
						text2.setTextColor(getSafeColor(colors, defaultColors, "primary_text", "#FF757575", isDark));
						text.setText(listmap.get((int)_position).get("text").toString());
						text2.setText(listmap.get((int)_position).get("text2").toString());
					}
					else {
						_rippleRoundStroke(linear1, getSafeColorRaw(colors, defaultColors, "main_button_background", "#FFFFFF", isDark), getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#FFFFFF", isDark), 0, 0, "#FFFFFF");
						linear1.setVisibility(View.VISIBLE);
						shimmer.setVisibility(View.GONE);
						header.setVisibility(View.GONE);
						titleMs.setTextColor(getSafeColor(colors, defaultColors, "primary_text", "#FF000000", isDark));
						lastMs.setTextColor(getSafeColor(colors, defaultColors, "secondary_text", "#FF757575", isDark));
						GradientDrawable GL_2 = new GradientDrawable();
						// Density is truncated to a whole number. For example, 2.75 gives 2,
						// making the online dot's stroke 6 px, and a radius of 360 times that
						// keeps the dot round.
						int dp_1 = (int) getApplicationContext().getResources().getDisplayMetrics().density;
						GL_2.setColor(0xFF00C853);
						GL_2.setCornerRadius(dp_1*360);
						GL_2.setStroke(dp_1 * 3, getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark));
						on_line.setBackground(GL_2);
						
						// A row whose guid equals the user's own stored guid is shown as saved
						// messages, with a fixed title and the status, badge and username views
						// hidden.
						if(listmap.get((int)_position).get("guid").toString().equals(app_data.getString("guid", ""))) {
							loadTransformedDrawable(getApplicationContext(), R.drawable.saved_message, profile, listmap.get((int)_position).get("profile_shape").toString());
							titleMs.setText("پیام های ذخیره شده");
							ic_singer.setVisibility(View.GONE);
							imageview1.setVisibility(View.GONE);
							on_line.setVisibility(View.GONE);
							lastMs.setVisibility(View.GONE);
						}
						else {
							// The server's literal "null" string means there is no username, so
							// the subtitle line is hidden.
							if(listmap.get((int)_position).get("username").toString().equals("null")) {
								lastMs.setVisibility(View.GONE);
							}
							else {
								lastMs.setVisibility(View.VISIBLE);
								lastMs.setText(" @".concat(listmap.get((int)_position).get("username").toString()));
							}
							
							// The online key is optional. It must be present and equal to "true"
							// for the green dot to show.
							if(listmap.get((int)_position).containsKey("online")) {
								if(listmap.get((int)_position).get("online").toString().equals("true")) {
									on_line.setVisibility(View.VISIBLE);
								}
								else {
									on_line.setVisibility(View.GONE);
								}
							}
							else {
								on_line.setVisibility(View.GONE);
							}
							imageview1.setVisibility(View.VISIBLE);
							// "blue tick" is checked before "developer", so a row with both badges
							// shows the first icon. With neither, a transparent image keeps the
							// space.
							if(listmap.get((int)_position).get("badges").toString().contains("blue tick")) {
								imageview1.setImageResource(R.drawable.verified_2);
							}
							else {
								if(listmap.get((int)_position).get("badges").toString().contains("developer")) {
									imageview1.setImageResource(R.drawable.verified_1);
								}
								else {
									imageview1.setImageResource(R.drawable.transparent);
								}
							}
							// The singer icon is decided separately from the verification icon.
							if(listmap.get((int)_position).get("badges").toString().contains("singer")) {
								ic_singer.setVisibility(View.VISIBLE);
							}
							else {
								ic_singer.setVisibility(View.GONE);
							}
							titleMs.setText(listmap.get((int)_position).get("name").toString());
							
							// A profile equal to "null" loads only the initials avatar; any other
							// value is resolved by _fixUrl and loaded as a photo.
							if(listmap.get((int)_position).get("profile").toString().equals("null")) {
								loadProfileImage(getApplicationContext(), listmap.get((int)_position).get("name").toString(), _fixUrl(listmap.get((int)_position).get("profile").toString()), false, profile, listmap.get((int)_position).get("color").toString(), listmap.get((int)_position).get("profile_shape").toString());
							}
							else {
								loadProfileImage(getApplicationContext(), listmap.get((int)_position).get("name").toString(), _fixUrl(listmap.get((int)_position).get("profile").toString()), true, profile, listmap.get((int)_position).get("color").toString(), listmap.get((int)_position).get("profile_shape").toString());
							}
						}
						
						linear1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								// Row types other than "chat" and "channel" do nothing when
								// tapped.
								if(listmap.get((int)_position).get("type").toString().equals("chat")) {
									// Each field is committed synchronously before ChatActivity
									// starts, under its own chat_ key.
									app_data.edit().putString("chat_guid", listmap.get((int)_position).get("guid").toString()).commit();
									app_data.edit().putString("chat_profile", listmap.get((int)_position).get("profile").toString()).commit();
									app_data.edit().putString("chat_name", listmap.get((int)_position).get("name").toString()).commit();
									app_data.edit().putString("chat_badges", listmap.get((int)_position).get("badges").toString()).commit();
									app_data.edit().putString("chat_color", listmap.get((int)_position).get("color").toString()).commit();
									app_data.edit().putString("chat_mute", listmap.get((int)_position).get("mute").toString()).commit();
									app_data.edit().putString("chat_username", listmap.get((int)_position).get("username").toString()).commit();
									app_data.edit().putString("chat_bio", listmap.get((int)_position).get("bio").toString()).commit();
									app_data.edit().putString("chat_blocked", listmap.get((int)_position).get("blocked_by_second_user").toString()).commit();
									app_data.edit().putString("chat_blocking", listmap.get((int)_position).get("blocked_by_first_user").toString()).commit();
									app_data.edit().putString("chat_ban", listmap.get((int)_position).get("ban").toString()).commit();
									app_data.edit().putString("chat_profile_shape", listmap.get((int)_position).get("profile_shape").toString()).commit();
									
									// Prevent multiple clicks in a short time
									if (!isClicking) {
										isClicking = true;
										
										intent.setClass(getApplicationContext(), ChatActivity.class);
										startActivity(intent);
										overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
										
										// Reset isClicking after 500ms to prevent multiple clicks
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												isClicking = false;
											}
										}, 500);
									}
								}
								else {
									if(listmap.get((int)_position).get("type").toString().equals("channel")) {
										app_data.edit().putString("cg_guid",  listmap.get((int)_position).get("guid").toString() ).commit();
										app_data.edit().putString("cg_profile",  listmap.get((int)_position).get("profile").toString() ).commit();
										app_data.edit().putString("cg_name",  listmap.get((int)_position).get("name").toString() ).commit();
										app_data.edit().putString("cg_badges",  listmap.get((int)_position).get("badges").toString() ).commit();
										app_data.edit().putString("cg_color",  listmap.get((int)_position).get("color").toString() ).commit();
										app_data.edit().putString("cg_username",  listmap.get((int)_position).get("username").toString() ).commit();
										app_data.edit().putString("cg_bio",  listmap.get((int)_position).get("bio").toString() ).commit();
										app_data.edit().putString("cg_members_count",  listmap.get((int)_position).get("members_count").toString() ).commit();
										app_data.edit().putString("cg_admin",  listmap.get((int)_position).get("admin").toString() ).commit();
										// Reads from _data, which in online mode is the same list
										// as listmap.
										mm = _data.get((int)_position);
										// The Gson round trip turns the row's permissions value
										// into a plain map, which is then stored as JSON under
										// cg_permissions.
										dialmap = (HashMap<String, Object>) new Gson().fromJson(new Gson().toJson(mm.get("permissions")), new TypeToken<HashMap<String, Object>>(){}.getType());
										app_data.edit().putString("cg_joined",  listmap.get((int)_position).get("joined").toString() ).commit();
										app_data.edit().putString("cg_type", "channel").commit();
										app_data.edit().putString("cg_permissions", new Gson().toJson(dialmap)).commit();
										intent.setClass(getApplicationContext(), ChannelActivity.class);
										startActivity(intent);
										overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
									}
								}
							}
						});
					}
				}
				else {
					// Placeholder mode: three rounded grey blocks with a 150 px radius in the
					// theme's shimmer color stand in for the avatar and text.
					shimmer.setBackgroundColor(getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark));
					linear_9.setBackground(new GradientDrawable(){
						public GradientDrawable getIns(int a, int b) {
							this.setCornerRadius(a);
							this.setColor(b);
							return this;
						}
					}.getIns(150,getSafeColor(colors, defaultColors, "shimmer", "#FFF5F5F5", isDark)));
					linear_10.setBackground(new GradientDrawable(){
						public GradientDrawable getIns(int a, int b) {
							this.setCornerRadius(a);
							this.setColor(b);
							return this;
						}
					}.getIns(150,getSafeColor(colors, defaultColors, "shimmer", "#FFF5F5F5", isDark)));
					linear_12.setBackground(new GradientDrawable(){
						public GradientDrawable getIns(int a, int b) {
							this.setCornerRadius(a);
							this.setColor(b);
							return this;
						}
					}.getIns(150,getSafeColor(colors, defaultColors, "shimmer", "#FFF5F5F5", isDark)));
					linear1.setVisibility(View.GONE);
					shimmer.setVisibility(View.VISIBLE);
					header.setVisibility(View.GONE);
				}
				// The divider under each row is colored for all three row kinds.
				none1.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#FFF5F5F5", isDark));
			}catch (Exception e) {
			}
			
			// If a required key is missing, toString throws and the catch above swallows it, so
			// the row is returned only partly updated.
			return _view;
		}
	}
	
}
