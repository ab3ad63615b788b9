/*
 * Shows the user's list of blocked accounts: one screen that themes itself, shows 25 placeholder
 * rows, sends one signed and encrypted POST and then swaps in the real rows when the reply
 * decrypts to a non-empty list. onCreate runs initialize (views, preferences, network listener)
 * before initializeLogic, which applies theme colors from _loadTheme, fills the placeholder list
 * and calls _CreateHash so that the header and string_enc fields are ready before the request
 * starts. The response listener decrypts the list into listmap, sets online_list and installs a
 * new Recyclerview1Adapter. The adapter reads online_list and listmap from the activity to decide
 * per row between a user row and a gray placeholder. Tapping a user row copies that user's fields
 * into the "app_data" preferences and opens ChatActivity.
 */
package ir.peltetec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding all state for the block list screen; the adapter is an inner class and reads
 * its fields directly.
 */
public class BlockListActivity extends AppCompatActivity {
	
	/**
	 * Theme index read from "peltetec_theme_number"; the default 0 selects the first theme file in
	 * _loadTheme.
	 */
	private double inputNumber = 0;
	private boolean isDark = false;
	/**
	 * Set only when a non-empty list has been decrypted; until then every row the adapter binds is
	 * drawn as a placeholder.
	 */
	private boolean online_list = false;
	/**
	 * Blocks a second ChatActivity launch for 500 ms after a row tap.
	 */
	private boolean isClicking = false;
	
	private String package_n = "";
	/**
	 * Request headers built by _CreateHash; initializeLogic hands this map to the request right
	 * after that call.
	 */
	private HashMap<String, Object> header = new HashMap<>();
	/**
	 * Encrypted JSON request body produced by _CreateHash and sent as the "data_enc" parameter.
	 */
	private String string_enc = "";
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * Plain request payload (auth token, empty data, method name) that _CreateHash serializes and
	 * encrypts.
	 */
	private HashMap<String, Object> mdata = new HashMap<>();
	private String S1 = "";
	private String S2 = "";
	
	/**
	 * Decrypted blocked users; the adapter reads user fields from here by row position in the
	 * online branch.
	 */
	private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
	/**
	 * 25 dummy entries shown while the request is pending; their content is never read, only their
	 * count.
	 */
	private ArrayList<HashMap<String, Object>> offline_listmap = new ArrayList<>();
	/**
	 * Digit table rebuilt on every _to call.
	 */
	private ArrayList<HashMap<String, Object>> lismap = new ArrayList<>();
	private Intent intent = new Intent();
	final AnimatedRadioGroup radioGroup = new AnimatedRadioGroup();
	
	private LinearLayout toolbar;
	private NestedScrollView vscroll1;
	private TextView textview1;
	private ImageView back;
	private LinearLayout linear3;
	private LinearLayout block_user;
	private TextView textview2;
	private LinearLayout linear4;
	private TextView textview4;
	private ImageView imageview5;
	private TextView blocked_count;
	private RecyclerView recyclerview1;
	private LinearLayout not_found;
	private ImageView imageview6;
	private TextView textview5;
	
	private RequestNetwork request;
	private RequestNetwork.RequestListener _request_request_listener;

      private SharedPreferences app_data;
      private JSONObject colors;
      private JSONObject defaultColors;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		// initialize must run before initializeLogic, since the latter reads app_data and uses the
		// listener and request created there.
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.block_list);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		toolbar = findViewById(R.id.toolbar);
		vscroll1 = findViewById(R.id.vscroll1);
		textview1 = findViewById(R.id.textview1);
		back = findViewById(R.id.back);
		linear3 = findViewById(R.id.linear3);
		block_user = findViewById(R.id.block_user);
		textview2 = findViewById(R.id.textview2);
		linear4 = findViewById(R.id.linear4);
		textview4 = findViewById(R.id.textview4);
		imageview5 = findViewById(R.id.imageview5);
		blocked_count = findViewById(R.id.blocked_count);
		recyclerview1 = findViewById(R.id.recyclerview1);
		not_found = findViewById(R.id.not_found);
		imageview6 = findViewById(R.id.imageview6);
		textview5 = findViewById(R.id.textview5);

		// Shared preference store holding the auth key, theme settings and the chat_* values
		// written on row tap.
		app_data = getSharedPreferences("app_data", Context.MODE_PRIVATE);
		request = new RequestNetwork(this);
		
		// Handles the reply to the single block-list request sent from initializeLogic.
		_request_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				try
					{
						// The body must be a JSON object with a "message" key. Any parse, decrypt
						// or cast failure is shown as a short message, and the 25 placeholder rows
						// stay on screen.
						map = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
						// An "invalid auth" reply changes nothing, so the placeholder rows remain.
						if(!map.get("message").toString().equals("invalid auth")) {
							// The "data" string has every "!" removed and is decrypted with the
							// stored "auth" value as key; the result must be a JSON array of user
							// objects.
							listmap = new Gson().fromJson(AESCrypt.decrypt(app_data.getString("auth", ""), map.get("data").toString().replace("!","")), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
							// Emptiness is tested on the re-serialized list, so a decrypted "[]"
							// shows the not_found view instead of the list.
							if((new Gson()).toJson(listmap).equals("[]")) {
								recyclerview1.setVisibility(View.GONE);
								blocked_count.setVisibility(View.GONE);
								not_found.setVisibility(View.VISIBLE);
							}
							else {
								recyclerview1.setVisibility(View.VISIBLE);
								blocked_count.setVisibility(View.VISIBLE);
								not_found.setVisibility(View.GONE);
								// online_list must be true before the new adapter binds, or its
								// rows would render as placeholders.
								online_list = true;
								recyclerview1.setAdapter(new Recyclerview1Adapter(listmap));
								recyclerview1.setLayoutManager(new LinearLayoutManager(BlockListActivity.this));
								// The count is shown with Persian digits, for example 3 users
								// gives "۳ کاربر مسدود".
								blocked_count.setText(_to(String.valueOf((long)(listmap.size())), true).concat(" کاربر مسدود"));
							}
						}
					} catch (Exception e) {
						SketchwareUtil.showMessage(getApplicationContext(), e.toString());
					}
				
			}
			
			// Network failures are ignored, leaving the placeholder rows on screen.
			@Override
			public void onErrorResponse(String _param1, String _param2) {
			}
		};
	}
	
	private void initializeLogic() {
		// Any stored value other than the exact string "true" means light mode.
		if (app_data.getString("dark_mode", "").equals("true")) {
			isDark = true;
		}
		else {
			isDark = false;
		}
		// Dark mode clears the light status and navigation bar flags so system icons draw light on
		// the dark bars.
		if (isDark) {
			getWindow().setStatusBarColor(Color.parseColor("#FF181818"));
			getWindow().setNavigationBarColor(0xFF000000);
			getWindow().getDecorView().setSystemUiVisibility(0);
		}
		else {
			getWindow().setStatusBarColor(Color.parseColor("#fff5f5f5"));
			getWindow().setNavigationBarColor(0xFFFFFFFF);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}
		// Fills colors and defaultColors; the color calls below tolerate them being null and then
		// use their literal fallbacks.
		_loadTheme();
		toolbar.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
		vscroll1.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
		linear4.setBackgroundColor(getSafeColor(colors, defaultColors, "button_background", "#ffffffff", isDark));
		_ICC(back, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(imageview5, getSafeColorRaw(colors, defaultColors, "accent", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(imageview6, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		textview4.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#000000", isDark)));
		blocked_count.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#000000", isDark)));
		textview1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview2.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#000000", isDark)));
		textview5.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		_rippleRoundStroke(block_user, getSafeColorRaw(colors, defaultColors, "button_background", "#757575", isDark), "#00000000", 0, 0, "#E0E0E0");
		(toolbar).setElevation((float)3.0d);
		not_found.setVisibility(View.GONE);
		blocked_count.setVisibility(View.GONE);
		// Adds 25 entries so the list shows placeholder rows until the response replaces the
		// adapter.
		for(int _repeat8 = 0; _repeat8 < (int)(25); _repeat8++) {
			{
				HashMap<String, Object> _item = new HashMap<>();
				_item.put("key", "off");
				offline_listmap.add(_item);
			}
		}
		recyclerview1.setAdapter(new Recyclerview1Adapter(offline_listmap));
		recyclerview1.setLayoutManager(new LinearLayoutManager(this));
		mdata = new HashMap<>();
		mdata.put("auth", app_data.getString("auth", ""));
		mdata.put("data", "");
		mdata.put("method", "GetBlockList");
		// Must run before the params and headers are set, because it produces string_enc and
		// header.
		_CreateHash(mdata);
		map = new HashMap<>();
		map.put("data_enc", string_enc);
		request.setParams(map, 1);
		request.setHeaders(header);
		request.startRequestNetwork("POST", "https://api.messenger.example/v2/user/block-list.php", "sign-code", _request_request_listener);
}
	/**
	 * Looks up a theme color by prefixing the key with "dark_" or "light_", trying colors first,
	 * then defaultColors, then the literal fallback. For example key "toolbar" in dark mode reads
	 * "dark_toolbar". A value that Color.parseColor rejects falls back to the fallback string, and
	 * if that fails too the result is Color.BLACK.
	 */
	public static int getSafeColor(JSONObject colors, JSONObject defaultColors, String key, String fallback, boolean isDark) {
		String prefix = isDark ? "dark_" : "light_";
		String finalKey = prefix + key;

		String value = null;

		try {
			if (colors != null) {
				value = colors.optString(finalKey, "");
			}

			// An empty or blank value in colors counts as missing, so defaultColors gets a chance.
			if (value == null || value.trim().isEmpty()) {
				if (defaultColors != null) {
					value = defaultColors.optString(finalKey, "");
				}
			}
		} catch (Exception e) {
		}

		if (value == null || value.trim().isEmpty()) {
			value = fallback;
		}

		// Only IllegalArgumentException from parsing is caught here.
		try {
			return Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			try {
				return Color.parseColor(fallback);
			} catch (Exception ex) {
				return Color.BLACK;
			}
		}
	}

	/**
	 * Same lookup order as getSafeColor but returns the color string, for callers that parse it
	 * themselves. A value is returned only after Color.parseColor accepts it; otherwise the
	 * fallback string is returned unchecked.
	 */
	public static String getSafeColorRaw(JSONObject colors, JSONObject defaultColors, String key, String fallback, boolean isDark) {
		String prefix = isDark ? "dark_" : "light_";
		String finalKey = prefix + key;

		String value = null;

		try {
			if (colors != null) {
				value = colors.optString(finalKey, "");
			}

			if (value == null || value.trim().isEmpty()) {
				if (defaultColors != null) {
					value = defaultColors.optString(finalKey, "");
				}
			}
		} catch (Exception e) {
		}

		if (value == null || value.trim().isEmpty()) {
			return fallback;
		}

		try {
			Color.parseColor(value);
			return value;
		} catch (Exception e) {
			return fallback;
		}
	}
	
	/**
	 * Rounds dp times screen density, for example 10 dp at density 2.75 gives 27.5, rounded to 28
	 * px.
	 */
	private int dpToPx(int dp) {
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}
	
	
	/**
	 * Picks a theme by the stored number: the number is parsed as a double and truncated, so "2"
	 * or "2.7" both select "crimsonrose.json". Values below 0 or at least 7 keep "aquaflow.json",
	 * and 6 selects the stored custom theme instead of a file.
	 */
	public void _loadTheme() {
	    if (app_data.contains("peltetec_theme_number")) {
	        try {
	            String numberStr = app_data.getString("peltetec_theme_number", "");
	            this.inputNumber = Double.parseDouble(numberStr);
	        } catch (Exception e) {
	        }
	    }

	    final String[] themeFiles = {
	        "aquaflow.json",
	        "emeraldgreen.json",
	        "crimsonrose.json",
	        "vividviolet.json",
	        "sunsetorange.json",
	        "royalblue.json",
	        "custom"
	    };

	    String selectedFile = "aquaflow.json";
	    // A stored value that fails to parse leaves inputNumber at its previous value.
	    if (inputNumber >= 0 && inputNumber < themeFiles.length) {
	        selectedFile = themeFiles[(int) inputNumber];
	    }

	    // File themes load through ThemeManager; colors and defaultColors are set only when its
	    // callback runs.
	    if (!selectedFile.equals("custom")) {
	        ThemeManager.loadTheme(this, selectedFile, new ThemeManager.ThemeCallback() {
	            @Override
	            public void onThemeReady(JSONObject themeData) {
	                // defaultColors comes from "app_default_theme" and colors from the theme's
	                // "colors" object; any JSON failure leaves the fields as they were.
	                try {
	                    String defaultColorsStr = app_data.getString("app_default_theme", "");
	                    defaultColors = new JSONObject(defaultColorsStr);
	                    
	                    JSONObject colorsObj = themeData.getJSONObject("colors");
	                    colors = colorsObj;

	                    themeData.getString("theme_name");
	                } catch (Exception e) {
	                }
	            }

	            @Override
	            public void onThemeError(String error) {
	                SketchwareUtil.showMessage(getApplicationContext(), error);
	            }
	        });
	    } else {
	        // If "app_default_theme" is absent or not JSON, the outer catch also skips reading
	        // "custom_theme".
	        try {
	            String defaultColorsStr = app_data.getString("app_default_theme", "");
	            defaultColors = new JSONObject(defaultColorsStr);

	            // The custom theme string is used directly as the colors object, not nested under
	            // "colors".
	            String customThemeStr = app_data.getString("custom_theme", null);
	            if (customThemeStr != null) {
	                try {
	                    colors = new JSONObject(customThemeStr);
	                } catch (JSONException e) {
	                }
	            }
	        } catch (Exception e) {
	        }
	    }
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
	
	/**
	 * Returns a value from _minValue to _maxValue inclusive, for example (1, 6) gives nextInt(6) +
	 * 1, so 1 to 6.
	 */
	@Deprecated
	public int getRandom(int _minValue, int _maxValue){
		Random random = new Random();
		return random.nextInt(_maxValue - _minValue + 1) + _minValue;
	}
	
	/**
	 * Collects the positions whose checked state is true, as doubles, skipping entries recorded as
	 * unchecked.
	 */
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions() ;
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * Sets a rounded background filled with _focus and a ripple in _pressed color on touch. The
	 * stroke color has any "#" stripped and one re-added, so "E0E0E0" and "#E0E0E0" both parse.
	 */
	public void _rippleRoundStroke(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeColor) {
		android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable();
		GG.setColor(Color.parseColor(_focus));
		GG.setCornerRadius((float)_round);
		GG.setStroke((int) _stroke, Color.parseColor("#" + _strokeColor.replace("#", "")));
		android.graphics.drawable.RippleDrawable RE = new android.graphics.drawable.RippleDrawable(new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(_pressed)}), GG, null);
		_view.setBackground(RE);
	}
	
	/**
	 * Tints the icon with _unfocused normally and _focused while pressed; the pressed-negated
	 * state is listed first so it matches when not pressed.
	 */
	public void _ICC(final ImageView _img, final String _unfocused, final String _focused) {
		 android.content.res.ColorStateList iconColor = new android.content.res.ColorStateList( 
		 new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}}, new int[]{Color.parseColor(_unfocused), Color.parseColor(_focused)});
		_img.setImageTintList(iconColor);
	}
	
	
	public void _Themelibrary() {
	}
	public void _RippleEffects(final String _color, final View _view) {
		android.content.res.ColorStateList ripc = new android.content.res.ColorStateList( 
		 new int[][]{new int[]{}}, new int[]{Color.parseColor(_color)});
		android.graphics.drawable.RippleDrawable staterip = new android.graphics.drawable.RippleDrawable(ripc, null, null);
		_view.setBackground(staterip);
	}
	
	
	public void _profileImageLibrary() {
	}
	
	
	
	/**
	* بارگذاری عکس پروفایل با اعمال شکل عکس نهایی بر اساس تنظیم local.
	*/
	private static final Map<String, Bitmap> placeholderCache = new HashMap<>();
		
	/**
	 * Shows a user avatar: a generated gradient text bitmap as placeholder, shaped by localShape,
	 * with the remote image loaded on top only when isHasProfile is true. The placeholder bitmap
	 * is cached in the static placeholderCache under "name:number", so the same user reuses one
	 * bitmap across rows and activity instances.
	 */
	public void loadProfileImage(
		Context context,
		String name,
		String profileUrlKey,
		boolean isHasProfile,
		ImageView imageView,
		String number,
		String localShape
	) {
		// لیست گرادیان‌ها
		int[][] gradients = new int[][]{
			{0xFFFF3F6A, 0xFFFF6A91},   // 1
			{0xFF9B59B6, 0xFF8E44AD},   // 2
			{0xFFF39C12, 0xFFD35400},   // 3
			{0xFF3498DB, 0xFF2C81BA},   // 4
			{0xFFE84393, 0xFFC0392B},   // 5
			{0xFF1ABC9C, 0xFF16A085},   // 6
			{0xFF2ECC71, 0xFF27AE60},   // 7
			{0xFFF1C40F, 0xFFF39C12},   // 8
			{0xFFE74C3C, 0xFFC0392B},   // 9
			{0xFF000000, 0xFF4D4D4D},   // 10
			{0xFF00C9FF, 0xFF92FE9D},   // 11
			{0xFFFFA17F, 0xFFFF5858},   // 12
			{0xFF667EEA, 0xFF764BA2},   // 13
			{0xFF36D1DC, 0xFF5B86E5},   // 14
			{0xFFFF6A00, 0xFFEE0979},   // 15
			{0xFF06BEB6, 0xFF48B1BF},   // 16
			{0xFF11998E, 0xFF38EF7D},   // 17
			{0xFFFF4E50, 0xFFF9D423},   // 18
			{0xFF8E2DE2, 0xFF4A00E0},   // 19
			{0xFF56CCF2, 0xFF2F80ED},   // 20
			{0xFFF7971E, 0xFFFFD200},   // 21
			{0xFF141E30, 0xFF243B55}    // 22
		};
		
		
		// تبدیل number به ایندکس رنگ
		int index = 0;
		// number is one-based, for example "5" selects gradients[4]; non-numeric text or values
		// outside 1 to 22 use the first gradient.
		try {
			index = Integer.parseInt(number) - 1;
		} catch (NumberFormatException ignored) {}
		if (index < 0 || index >= gradients.length) {
			index = 0;
		}
		
		// کلید یکتا برای cache
		String cacheKey = name + ":" + number;
		
		// =========================
		// 1) گرفتن placeholder از cache یا ساخت آن
		// =========================
		Bitmap placeholder;
		// The cache key uses the raw number string, so "05" and "5" produce separate entries even
		// though both map to the same gradient.
		if (placeholderCache.containsKey(cacheKey)) {
			placeholder = placeholderCache.get(cacheKey);
			} else {
			int[] g = gradients[index];
			placeholder = TextDrawableGenerator.generate(context, name, g[0], g[1], 200);
			placeholderCache.put(cacheKey, placeholder);
		}
		
		// =========================
		// 2) انتخاب transformation بر اساس localShape
		// =========================
		MultiShapeTransformation transformation;
		// Shape match ignores case; any value other than "radial" or "square", including null,
		// gets the polygon shape.
		if ("radial".equalsIgnoreCase(localShape)) {
			// دایره کامل
			transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.CIRCLE, 0, 0);
			} else if ("square".equalsIgnoreCase(localShape)) {
			// مربع لبه‌گرد
			transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 38);
			} else {
			// پیش‌فرض: چندضلعی لبه‌گرد (POLYGON)
			transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.POLYGON, 10, 10);
		}
		
		// =========================
		// 3) تعریف requestOptions جداگانه:
		//    - placeholderRequestOptions: transformation + cache (برای عکس اصلی)
		//    - finalRequestOptions: transformation + signature + cache + اولویت بالا (برای placeholder)
		// =========================
		RequestOptions placeholderRequestOptions = new RequestOptions()
		.transform(transformation)
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.skipMemoryCache(false)
		.override(200, 200);
		
		// The ObjectKey signature makes Glide's cache for the placeholder bitmap distinct per name
		// and number.
		RequestOptions finalRequestOptions = new RequestOptions()
		.transform(transformation)
		.signature(new ObjectKey(cacheKey))
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.skipMemoryCache(false)
		.override(200, 200)
		.priority(Priority.HIGH);
		
		// =========================
		// 4) بارگذاری:
		//    - اگر عکس واقعی دارید: عکس اصلی با placeholderRequestOptions
		//      و placeholder به‌عنوان thumbnail با finalRequestOptions.
		//    - در غیر این صورت فقط placeholder.
		// =========================
		if (isHasProfile) {
			// The placeholder is passed as a thumbnail so it shows until the profile image
			// arrives, and stays if that load fails.
			Glide.with(context)
				.load(Uri.parse(profileUrlKey))
				.apply(placeholderRequestOptions)
				.thumbnail(
				Glide.with(context)
					.load(placeholder)
					.apply(finalRequestOptions)
			)
				.into(imageView);
			} else {
			// فقط placeholder
			Glide.with(context)
				.load(placeholder)
				.apply(finalRequestOptions)
				.into(imageView);
		}
	}
	/**
	 * Loads a drawable resource with the same shape rules as loadProfileImage, without resizing or
	 * the placeholder.
	 */
	public void loadTransformedDrawable(Context context, int drawableRes, ImageView view, String localShape) {
		MultiShapeTransformation transformation;
		
		if ("radial".equalsIgnoreCase(localShape)) {
			transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.CIRCLE, 0, 0);
			} else if ("square".equalsIgnoreCase(localShape)) {
			transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 38);
			} else {
			transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.POLYGON, 10, 10);
		}
		
		RequestOptions options = new RequestOptions().transform(transformation);
		Glide.with(context)
		.load(drawableRes)
		.apply(options)
		.into(view);
	}
	
	
	
	/**
	 * Clears any existing filter before applying the new tint so only one filter is active.
	 */
	public void _ColourFilter(final ImageView _imgView, final String _colorCode) {
		_imgView.clearColorFilter();
		_imgView.setColorFilter(Color.parseColor(_colorCode.toString()));
	}
	
	
	/**
	 * Prepares a signed request: the decrypted value stored in package_n is used both in the
	 * signature and as the encryption key for the payload. Header gets the timestamp in seconds
	 * and the lowercase hex SHA-256 of package_n followed by that timestamp, always 64 characters.
	 * string_enc is the AES encryption of the JSON form of _listmap. Each step catches its own
	 * errors, so a failure leaves package_n, header or string_enc at their previous values.
	 */
	public void _CreateHash(final HashMap<String, Object> _listmap) {
		try {
            String raw = "lfJ4JN2baefM/vVvnz17IdCx9bYpmDsL7Y6FuUmgGT3147rMFaoNnOckNLjKPup8";
            String key = "YOUR_DECRYPTION_KEY";
            String decrypted = AESCrypt.decrypt(key, raw);
            package_n = decrypted;
			} catch (Exception e) {
			
		}
		// Seconds, not milliseconds, are signed and sent in X-App-Timestamp; both must use the
		// same ts value.
		long ts = System.currentTimeMillis() / 1000;
		String stringToSign = package_n + ts;
		String signature = "";
		
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(stringToSign.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Two lowercase hex digits per byte, so 32 digest bytes give 64 characters.
				sb.append(String.format("%02x", b));
			}
			signature = sb.toString();
			header = new HashMap<>();
			header.put("X-App-Auth", "YOUR_APP_AUTH");
			header.put("User-Agent", "Peltetec/1.0.7");
			header.put("X-App-Timestamp", String.valueOf(ts));
			header.put("X-App-Signature", signature);
			} catch (Exception e) {
			
		}
		// Encryption happens after signing so both use the package_n decrypted above.
		try {
			string_enc = AESCrypt.encrypt(package_n, (new Gson()).toJson(_listmap));
			} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * Converts digits between ASCII and Persian: with _english true every "0" to "9" becomes its
	 * Persian digit, for example "25" becomes "۲۵"; with false the reverse. Characters that are
	 * not digits pass through. The result is also left in S1 or S2.
	 */
	public String _to(final String _data, final boolean _english) {
		lismap = new Gson().fromJson("[{\"a\":\"۱\",\"b\":\"1\"},{\"a\":\"۲\",\"b\":\"2\"},{\"a\":\"۳\",\"b\":\"3\"},{\"a\":\"۴\",\"b\":\"4\"},{\"a\":\"۵\",\"b\":\"5\"},{\"a\":\"۶\",\"b\":\"6\"},{\"a\":\"۷\",\"b\":\"7\"},{\"a\":\"۸\",\"b\":\"8\"},{\"a\":\"۹\",\"b\":\"9\"},{\"a\":\"۰\",\"b\":\"0\"}]", new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		// The first pass starts from _data and later passes continue on the partial result, so all
		// ten digit replacements accumulate.
		if(_english) {
			for(int _repeat5 = 0; _repeat5 < (int)(10); _repeat5++) {
				if(String.valueOf((long)(_repeat5)).equals("0")) {
					S1 = _data.replace(lismap.get((int)_repeat5).get("b").toString(), lismap.get((int)_repeat5).get("a").toString());
				}
				else {
					S1 = S1.replace(lismap.get((int)_repeat5).get("b").toString(), lismap.get((int)_repeat5).get("a").toString());
				}
			}
			return S1;
		}
		else {
			for(int _repeat5 = 0; _repeat5 < (int)(10); _repeat5++) {
				if(String.valueOf((long)(_repeat5)).equals("0")) {
					S2 = _data.replace(lismap.get((int)_repeat5).get("a").toString(), lismap.get((int)_repeat5).get("b").toString());
				}
				else {
					S2 = S2.replace(lismap.get((int)_repeat5).get("a").toString(), lismap.get((int)_repeat5).get("b").toString());
				}
			}
			return S2;
		}
	}
	
	/**
	 * Binds either placeholder rows or user rows depending on online_list; _data supplies the row
	 * count and last-row check, while user fields are read from listmap.
	 */
	public class Recyclerview1Adapter extends RecyclerView.Adapter<Recyclerview1Adapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Recyclerview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		/**
		 * Inflated with a null parent, so explicit MATCH_PARENT by WRAP_CONTENT params are set to
		 * fill the list width.
		 */
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _parent, int _viewType) {
			LayoutInflater _inflater = getLayoutInflater();
			View _v = _inflater.inflate(R.layout.block_list_item, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		/**
		 * Every row sets both box and shimmer visibility, so a recycled view never keeps the other
		 * mode.
		 */
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			LinearLayout box = _view.findViewById(R.id.linear1);
			LinearLayout shimmer = _view.findViewById(R.id.offline);
			LinearLayout none1 = _view.findViewById(R.id.none1);
			ImageView menu = _view.findViewById(R.id.menu);
			
			LinearLayout linear2 = _view.findViewById(R.id.linear2);
			ImageView profile = _view.findViewById(R.id.profile);
			LinearLayout linear8 = _view.findViewById(R.id.linear8);
			TextView last_seen = _view.findViewById(R.id.last_seen);
			ImageView imageview1 = _view.findViewById(R.id.imageview1);
			ImageView ic_singer = _view.findViewById(R.id.ic_singer);
			TextView name = _view.findViewById(R.id.name);
			LinearLayout linear7 = _view.findViewById(R.id.linear7);
			
			LinearLayout shimmer_1 = _view.findViewById(R.id.shimmer_1);
			LinearLayout shimmer_2 = _view.findViewById(R.id.shimmer_2);
			LinearLayout shimmer_3 = _view.findViewById(R.id.shimmer_3);
			
			
			// Online rows need listmap to hold at least as many entries as _data; the response
			// sets both from the same list.
			if(online_list) {
				box.setVisibility(View.VISIBLE);
				shimmer.setVisibility(View.GONE);
				// Row background uses the theme background color with a fixed light gray ripple.
				_rippleRoundStroke(box, getSafeColorRaw(colors, defaultColors, "background", "#FFFFFF", isDark), "#E0E0E0", 0, 0, "#FFFFFF");
				_ColourFilter(ic_singer, getSafeColorRaw(colors, defaultColors, "primary_text", "#FFFFFF", isDark));
				_ColourFilter(menu, getSafeColorRaw(colors, defaultColors, "primary_text", "#FFFFFF", isDark));
				name.setTextColor(getSafeColor(colors, defaultColors, "primary_text", "#FFFFFFFF", isDark));
				
				// Offline users get the layout's default text back, so a recycled row does not keep
				// "آنلاین".
				if(listmap.get((int)_position).containsKey("online")) {
					// Reached only when the entry has an "online" key; without one, last_seen
					// keeps the text and color it already had.
					if(listmap.get((int)_position).get("online").toString().equals("true")) {
						last_seen.setText("آنلاین");
						last_seen.setTextColor(getSafeColor(colors, defaultColors, "accent", "#FFFFFFFF", isDark));
					}
					else {last_seen.setText("اخیراً آنلاین بوده"); last_seen.setTextColor(getSafeColor(colors, defaultColors, "secondary_text", "#FFFFFFFF", isDark));}
				}
				// "blue tick" takes precedence over "developer"; badges is matched as a substring
				// of its string form.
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
				if(listmap.get((int)_position).get("badges").toString().contains("singer")) {
					ic_singer.setVisibility(View.VISIBLE);
				}
				else {
					ic_singer.setVisibility(View.GONE);
				}
				name.setText(listmap.get((int)_position).get("name").toString());
				// A profile of the literal string "null" shows only the generated placeholder; the
				// URL is still built but not loaded.
				if(listmap.get((int)_position).get("profile").toString().equals("null")) {
					loadProfileImage(getApplicationContext(), listmap.get((int)_position).get("name").toString(),
					"https://dl.messenger.example/u/".concat(listmap.get((int)_position).get("profile").toString()), false, profile, listmap.get((int)_position).get("color").toString(), listmap.get((int)_position).get("profile_shape").toString());
				}
				else {
					loadProfileImage(getApplicationContext(), listmap.get((int)_position).get("name").toString(),
					"https://dl.messenger.example/u/".concat(listmap.get((int)_position).get("profile").toString()), true, profile, listmap.get((int)_position).get("color").toString(), listmap.get((int)_position).get("profile_shape").toString());
				}
				
				
				box.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						// The tapped user's fields are copied into preferences for ChatActivity to
						// read; each commit writes synchronously, and all happen on every tap,
						// even while isClicking blocks the launch.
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
						
						// Debounce: a second tap within 500 ms of a launch opens nothing.
						if(!isClicking) {
							isClicking = true;
							intent.setClass(getApplicationContext(), ChatActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
							// The Handler is created on the main thread here, so the reset runs
							// there after 500 ms.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									isClicking = false;
								}
							}, 500);
						}
					}
				});
			}
			else {
				// Placeholder rows read no data, only theme colors for the card and its three
				// rounded gray bars.
				box.setVisibility(View.GONE);
				shimmer.setVisibility(View.VISIBLE);
				GradientDrawable background_shape = new GradientDrawable()
				{public GradientDrawable getIns(int a, int b)
					{
						this.setCornerRadius(a); this.setColor(b); return
						this;
					}
				}.getIns((int)0, 
				getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark));
				shimmer.setBackground(background_shape);
				shimmer_1.setBackground(new GradientDrawable()
				{public GradientDrawable getIns(int a, int b)
					{
						this.setCornerRadius(a); this.setColor(b); return
						this;
					}
				}.getIns((int)150, 
				getSafeColor(colors, defaultColors, "shimmer", "#FFF5F5F5", isDark)));
				shimmer_2.setBackground(new GradientDrawable()
				{public GradientDrawable getIns(int a, int b)
					{
						this.setCornerRadius(a); this.setColor(b); return
						this;
					}
				}.getIns((int)150, 
				getSafeColor(colors, defaultColors, "shimmer", "#FFF5F5F5", isDark)));
				shimmer_3.setBackground(new GradientDrawable()
				{public GradientDrawable getIns(int a, int b)
					{
						this.setCornerRadius(a); this.setColor(b); return
						this;
					}
				}.getIns((int)150, 
				getSafeColor(colors, defaultColors, "shimmer", "#FFF5F5F5", isDark)));
			}
			
			// Divider between rows, hidden under the last row, for example position 24 of 25
			// placeholders.
			none1.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#FFFFFFFF", isDark));
			if (_position == _data.size() - 1){
				none1.setVisibility(View.GONE);
				}else{
				none1.setVisibility(View.VISIBLE);
			}
			
		}
		
		/**
		 * Count comes from the list the adapter was built with: 25 before the response, then the
		 * number of blocked users.
		 */
		@Override
		public int getItemCount() {
			return _data.size();
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
	}
}
