/*
 * Lets the user crop a picture whose path comes from the "app_data" preferences, then saves the
 * crop and passes the saved path back through those same preferences. initializeLogic loads the
 * theme and sets up the crop view: by default an oval with a fixed 1:1 ratio, or a free rectangle
 * plus a description field when crop_type is "normal". Tapping the confirm text starts a chain. A
 * background task encodes the crop to Base64, a 10 ms timer task decodes it on the UI thread into
 * decodedImage, and a second background task writes it under the package data directory. After
 * that the preferences are updated and the activity finishes. The two arrow images rotate the
 * picture in 90-degree steps, while the cancel text and the back button just finish with the close
 * animation.
 */
package ir.peltetec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CropImageActivity extends AppCompatActivity {
	
	/**
	 * A single timer per activity, whose thread runs the short delay before decoding. It is
	 * cancelled in onDestroy, after which it can schedule nothing more.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout linear_main;
	private LinearLayout linear2;
	private CropImageView cropImageView;
	private EditText edittext1;
	private TextView textview1;
	private LinearLayout linear3;
	private TextView textview2;
	private ImageView imageview2;
	private ImageView imageview1;
	
	private String path = ""; 
	private double num_degree = 0; 
	/**
	 * Set on the UI thread inside the timer task, just before the save task starts. _save reads it
	 * on a background thread, so that assignment must come first.
	 */
	private Bitmap decodedImage;
	/**
	 * Holds the Base64 JPEG of the crop. It is written by send_image in the background and read in
	 * the timer task.
	 */
	private String image_string = ""; 
	
	private TimerTask timer;
	private String action = ""; 
	private String type = ""; 
	private String save_path = ""; 
	private String image_string1 = ""; 
	private double inputNumber = 0; 
	private boolean isDark = false; 
	
	private JSONObject colors; 
	private JSONObject defaultColors; 
	private ProgressDialog pd;
	
	private SharedPreferences path1;
	private SharedPreferences app_data;
	
	private Intent intent = new Intent();
	private Calendar cal = Calendar.getInstance();
	private Uri uri; 	
	final AnimatedRadioGroup radioGroup = new AnimatedRadioGroup();
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.crop_image);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		// initializeLogic reads app_data and the views, so it must run after initialize has bound
		// them.
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		
		linear_main = (LinearLayout) findViewById(R.id.linear_main);
		linear2 = (LinearLayout) findViewById(R.id.linear2);
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		edittext1 = (EditText) findViewById(R.id.edittext1);
		textview1 = (TextView) findViewById(R.id.textview1);
		linear3 = (LinearLayout) findViewById(R.id.linear3);
		textview2 = (TextView) findViewById(R.id.textview2);
		imageview2 = (ImageView) findViewById(R.id.imageview2);
		imageview1 = (ImageView) findViewById(R.id.imageview1);
		path1 = getSharedPreferences("path1", Activity.MODE_PRIVATE);
		app_data = getSharedPreferences("app_data", Activity.MODE_PRIVATE);
		
		// The listener does nothing with the text. The description is read from edittext1 only
		// when the save finishes.
		edittext1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				final String _charSeq = _param1.toString();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _param1) {
				
			}
		});
		
		textview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
				class send_image extends AsyncTask<Void, Void, Void> {
					@Override
					protected void onPreExecute() {
						
					}
					@Override
					protected Void doInBackground(Void... _params) {
						
						// This runs off the UI thread. The crop is encoded as a JPEG at quality
						// 90, then as Base64, and the result is decoded back into decodedImage
						// after the 10 ms timer. Without a loaded picture there is no crop, and the
						// task is cancelled so nothing is saved.
						ByteArrayOutputStream ByteStream02 = new ByteArrayOutputStream(); android.graphics.Bitmap b02 = cropImageView.getCroppedImage(); if (b02 == null) { cancel(false); return null; } b02.compress(Bitmap.CompressFormat.JPEG, 90, ByteStream02); byte[] B02 = ByteStream02.toByteArray(); image_string = Base64.encodeToString(B02, Base64.DEFAULT); return null;
					}
					@Override
					protected void onPostExecute(Void _result) {
						
						// TimerTask runs on the timer's own thread. The dialog and views must be
						// touched on the UI thread, hence runOnUiThread.
						timer = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										image_string1 = image_string;
										// Decoding the JPEG bytes back means the pixels that get
										// saved are the ones already compressed at quality 90.
										byte[] decodedString2 = Base64.decode(image_string1, Base64.DEFAULT);
										decodedImage = BitmapFactory.decodeByteArray(decodedString2, 0, decodedString2.length);
										// The name is built from the package data dir plus
										// "/images/cropped_image_", the millisecond time held in
										// cal, and ".jpg". For example, time 12345 gives
										// "<dir>/images/cropped_image_12345.jpg".
										save_path = FileUtil.getPackageDataDir(getApplicationContext()).concat("/images/".concat("cropped_image".concat("_".concat(String.valueOf(cal.getTimeInMillis()).concat(".jpg")))));
										// The dialog cannot be cancelled by back or by an outside
										// touch, so the user waits until the write ends and
										// onPostExecute dismisses it.
										pd = new ProgressDialog(CropImageActivity. this); pd.setMessage("درحال برش عکس..."); pd.setCancelable(false); pd.setCanceledOnTouchOutside(false); pd.setProgressStyle(ProgressDialog.STYLE_SPINNER); pd.show();
										class async extends AsyncTask<Void, Void, Void> {
											@Override
											protected void onPreExecute() {
												
											}
											@Override
											protected Void doInBackground(Void... _params) {
												// The write runs off the UI thread. It uses
												// save_path and decodedImage, both set on the UI
												// thread before this task was started.
												_save(save_path);
												return null;
											}
											@Override
											protected void onPostExecute(Void _result) {
												pd.dismiss();
												// The description is stored only for the "normal"
												// crop type, the only case in which edittext1 is
												// shown.
												if (app_data.getString("crop_type", "").equals("normal")) {
													
													// commit() writes synchronously, so these values are
													// on disk before finish() returns control to the
													// previous screen.
													app_data.edit().putString("image_description", edittext1.getText().toString()).commit();
												}
												else {
													
												};
												// The flag key is built from another stored value.
												// For example, "avatar" in select_image_from sets
												// "avatar_file_choosed" to "true".
												String _select_image_from = app_data.getString("select_image_from", "");app_data.edit().putString(_select_image_from.concat("_file_choosed"), "true").commit();
												app_data.edit().putString("upload_path", save_path).commit();
												finish();
												overridePendingTransition(R.anim.activity_close_enter,
														R.anim.activity_close_exit);
											}
										}
										
										new async().execute();
									}
								});
							}
						};
						// The decode is delayed 10 ms and then posted back to the UI thread
						// through the timer.
						_timer.schedule(timer, (int)(10));
					}
				}
				
				new send_image().execute();
				
			}
		});
		
		textview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
				// Cancelling writes no preferences, so the caller sees no new file or upload_path.
				finish();
				overridePendingTransition(R.anim.activity_close_enter,
						R.anim.activity_close_exit);
			}
		});
		
		imageview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
				// num_degree holds the running total of taps; for example, two left taps give
				// -180. rotateImage rotates by its argument, so each tap passes one step.
				num_degree = num_degree - 90;
				cropImageView.rotateImage((int)(-90)); 
				
			}
		});
		
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
				// Each tap turns the picture by one step in the opposite direction to imageview2.
				// The crop view keeps its own rotation, and num_degree only mirrors it.
				num_degree = num_degree + 90;
				cropImageView.rotateImage((int)(90)); 
				
			}
		});
	}
	
	private void initializeLogic() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(0xFF181818);
		// ADJUST_RESIZE lets the layout shrink when the keyboard opens, so the description field
		// stays in view.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Dark mode is on only when the stored value is exactly "true". A missing key gives "" and
		// therefore light mode.
		if (app_data.getString("dark_mode", "").equals("true")) {
			isDark = true; 
		}
		else {
			isDark = false; 
		}
		// colors and defaultColors come from _loadTheme. getSafeColorRaw below accepts them as
		// null and falls back to the given hex.
		_loadTheme();
		
		// This local lookup returns the same view as the field, since both use the same id.
		CropImageView cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		cropImageView.setAspectRatio(1, 1);
		cropImageView.setFixedAspectRatio(true);
		cropImageView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);
		// Defaults to an oval crop with a fixed 1:1 ratio. The "normal" branch below overrides
		// this.
		cropImageView.setCropShape(CropImageView.CropShape.OVAL);
		cropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
		cropImageView.setAutoZoomEnabled(true);
		cropImageView.setShowProgressBar(true);
		cropImageView.setCropRect(new Rect(0, 0, 800, 500));
		cropImageView.getRotatedDegrees(); //example: 0 / 90 / 180/ 270
		path = app_data.getString("file_choosed_for_crop", "");
		final File c = new File(path);
		// The stored path is parsed as a Uri and loaded asynchronously, with the crop view's own
		// progress bar shown while it loads.
		cropImageView.setImageUriAsync(Uri.parse(path));
		if (app_data.getString("crop_type", "").equals("normal")) {
			
			// The "normal" type switches to a free-ratio rectangle and shows the description
			// field. Any other value keeps the oval and hides the field.
			cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
			cropImageView.setFixedAspectRatio(false);
			edittext1.setVisibility(View.VISIBLE);
		}
		else {
			
			edittext1.setVisibility(View.GONE);
		};
		linear2.setElevation((float)22f);
		// The accent color comes from the theme, falling back to "#00B9B9" when no valid accent is
		// found.
		_rippleRoundStroke(textview1, getSafeColorRaw(colors, defaultColors, "accent", "#00B9B9", isDark), "#757575", 25, 0, "#000000");
		_rippleRoundStroke(textview2, "#000000", "#BDBDBD", 25, 3, "#BDBDBD");
		_ICC(imageview2, "#FFFFFF", "#FFFFFF");
		_ICC(imageview1, "#FFFFFF", "#FFFFFF");
		_RippleEffects("#E0E0E0", imageview2);
		_RippleEffects("#E0E0E0", imageview1);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_close_enter,
				R.anim.activity_close_exit);
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling the timer discards a decode task that has not yet run, so it cannot touch
		// views after destruction.
		_timer.cancel();
		super.onDestroy();
	}
	
	
	/**
	 * Fills a rounded shape with _focus, draws a border _stroke pixels wide in _strokeColor, and
	 * wraps it in a ripple of _pressed. The '#' is stripped and added back, so "BDBDBD" and
	 * "#BDBDBD" give the same color. The single empty state set matches every state.
	 */
	public void _rippleRoundStroke(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeColor) {
		android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable();
		GG.setColor(Color.parseColor(_focus));
		GG.setCornerRadius((float) _round);
		GG.setStroke((int) _stroke, Color.parseColor("#" + _strokeColor.replace("#", "")));
		android.graphics.drawable.RippleDrawable RE = new android.graphics.drawable.RippleDrawable(new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(_pressed)}), GG, null); 
		_view.setBackground(RE);
	}
	
	
	/**
	 * The tint is _normal when the view is not pressed and _TINT when it is. A ColorStateList
	 * picks the first spec that matches, so the order of the two arrays must stay aligned.
	 */
	public void _ICC(final ImageView _img, final String _normal, final String _TINT) {
		android.content.res.ColorStateList colorStateList = new android.content.res.ColorStateList(new int[][] {new int[] {-android.R.attr.state_pressed}, new int[] {android.R.attr.state_pressed}}, new int[] {Color.parseColor(_normal), Color.parseColor(_TINT)});_img.setImageTintList(colorStateList);
	}
	
	
	/**
	 * Writes decodedImage, so it must be called only after the timer task has assigned it.
	 */
	public void _save(final String _path) {
		SaveBitmap(decodedImage, _path);
	}
	
	
	/**
	 * The parent directory is created first, then the bitmap is compressed as PNG into the file.
	 * The quality value is ignored for PNG. Exceptions are caught here and not passed on, and the
	 * stream is closed in finally on every path.
	 */
	private void SaveBitmap(final Bitmap _bitmap, final String _path) {
		createNewFile(_path);
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(new File(_path));
			_bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		} catch (Exception e) {
			e.getMessage();
		} finally {
			try {
				if (null != outputStream) outputStream.close();
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}
	
	
	/**
	 * Creates only the parent directories of the target, not the file itself. For example,
	 * "/a/b/c.png" makes "/a/b". A path with no separator, or only a leading one at index 0,
	 * creates nothing.
	 */
	private void createNewFile(String _targetFilePath) {
		int lastIndex = _targetFilePath.lastIndexOf(File.separator);
		if (lastIndex > 0) {
			String pathToCreate = _targetFilePath.substring(0,lastIndex); 
			makeDir(pathToCreate); 
		}
	}
	
	
	private void makeDir(String _dirPath) {
		if (!isExistFile(_dirPath)) {
			File newPath = new File(_dirPath);
			newPath.mkdirs();
		}
	}
	
	
	public static boolean isExistFile(String _filePath) {
		boolean ret = true;
		java.io.File file = new java.io.File(_filePath);
		ret = file.exists();
		return ret;
	}
	
	
	public void _RippleEffects(final String _color, final View _view) {
		android.content.res.ColorStateList colorStateList = new android.content.res.ColorStateList(new int[][] {new int[] {}}, new int[] {Color.parseColor(_color)});
		android.graphics.drawable.Drawable rE = new android.graphics.drawable.RippleDrawable(colorStateList, null, null);
		_view.setBackground(rE);
	}
	
	
	/**
	 * The key gets a mode prefix, so "accent" in dark mode is looked up as "dark_accent".
	 * optString returns "" for a missing key, so the emptiness checks also cover absent keys.
	 */
	public static int getSafeColor(JSONObject customColor, JSONObject defaultColor, String key, String fallbackHex, boolean isDark) {

		String fullKey = (isDark ? "dark_" : "light_") + key;
		String result = null;

		// 1. رنگ شخصی
		try {
			if (customColor != null) {
				result = customColor.optString(fullKey, "");
			}
		} catch (Exception ignored) {}

		// 2. رنگ پیش‌فرض اگر شخصی خالی بود
		if (result == null || result.trim().isEmpty()) {
			try {
				if (defaultColor != null) {
					result = defaultColor.optString(fullKey, "");
				}
			} catch (Exception ignored) {}
		}

		// 3. اگر خالی بود بده fallback
		if (result == null || result.trim().isEmpty()) {
			result = fallbackHex;
		}

		// 4. تبدیل به رنگ
		try {
			return Color.parseColor(result);
		} catch (IllegalArgumentException invalidColor) {
			try {
				// استفاده از fallbackHex قبل از استفاده از سیاه
				return Color.parseColor(fallbackHex);
			} catch (Exception e2) {
				// اگر خود fallbackHex هم نامعتبر بود، از سیاه استفاده کن
				return Color.BLACK;
			}
		}
	}

	/**
	 * Same lookup as getSafeColor, but it returns the hex string for callers that parse it
	 * themselves. A stored value is returned only if Color.parseColor accepts it. fallbackHex
	 * itself is returned without being checked.
	 */
	public static String getSafeColorRaw(JSONObject customColor, JSONObject defaultColor, String key, String fallbackHex, boolean isDark) {
		String fullKey = (isDark ? "dark_" : "light_") + key;
		String result = null;

		// 1. رنگ شخصی
		try {
			if (customColor != null) {
				result = customColor.optString(fullKey, "");
			}
		} catch (Exception ignored) {}

		// 2. رنگ پیش‌فرض اگر شخصی خالی بود
		if (result == null || result.trim().isEmpty()) {
			try {
				if (defaultColor != null) {
					result = defaultColor.optString(fullKey, "");
				}
			} catch (Exception ignored) {}
		}

		// 3. اگر هنوز خالی بود، بده fallbackHex
		if (result == null || result.trim().isEmpty()) {
			return fallbackHex;
		}

		// 4. بررسی اعتبار رنگ با parseColor
		try {
			Color.parseColor(result); // فقط چک اعتبار
			return result;
		} catch (Exception e) {
			// اگر نامعتبر بود، fallback
			return fallbackHex;
		}
	}	
	/**
	 * The result is rounded to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5,
	 * which rounds to 28.
	 */
	private int dpToPx(int dp) { return Math.round(dp * getResources().getDisplayMetrics().density); }
	
	/**
	 * The stored theme number is parsed as a double. If parsing fails, inputNumber keeps its
	 * previous value, 0 at first.
	 */
	public void _loadTheme() {
		if (this.app_data.contains("peltetec_theme_number")) {
			try {
				String rawValue = this.app_data.getString("peltetec_theme_number", "");
				this.inputNumber = Double.parseDouble(rawValue);
			} catch (Exception e) {}
		}
		final String[] themeFileNames = { "aquaflow.json", "emeraldgreen.json", "crimsonrose.json", "vividviolet.json", "sunsetorange.json", "royalblue.json", "custom" };
		// The cast truncates, so "2.0" gives index 2 and "crimsonrose.json". An index outside 0 to
		// 6, such as 9 or -1, keeps "aquaflow.json".
		String themeFileName = "aquaflow.json"; int themeIndex = (int)this.inputNumber; if (themeIndex >= 0 && themeIndex < themeFileNames.length) { themeFileName = themeFileNames[themeIndex]; }
		// For a built-in theme, the callback stores the theme's "colors" object and the parsed
		// "app_default_theme". A load error is shown as a message.
		if (!themeFileName.equals("custom")) { ThemeManager.loadTheme(this, themeFileName, new ThemeManager.ThemeCallback() {@Override public void onThemeReady(JSONObject theme) { try { //////////////////////////////// Deafult //////////////////////////////////// 
					String defaultThemeJson = CropImageActivity.this.app_data.getString("app_default_theme", ""); CropImageActivity.this.defaultColors = new JSONObject(defaultThemeJson); 
					///////////////////// انتخابی /////////////////////
					CropImageActivity.this.colors = theme.getJSONObject("colors"); String themeName = theme.getString("theme_name");} catch (Exception e) { }} @Override public void onThemeError(String message) { SketchwareUtil.showMessage(getApplicationContext(), message); }}); } 
		else { try { //////////////////////////////// Deafult ////////////////////////////////////
				String defaultThemeJson = CropImageActivity.this.app_data.getString("app_default_theme", ""); CropImageActivity.this.defaultColors = new JSONObject(defaultThemeJson); 
				///////////////////// انتخابی /////////////////////
				String savedTheme = app_data.getString("custom_theme", null); if (savedTheme != null) { try { colors = new JSONObject(savedTheme); } catch (JSONException e) { } }} catch (Exception e) { } }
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
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			// The array may also hold positions stored as false, so only the true entries are
			// added, each as a double.
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	
	@Deprecated
	public float getDip(int _input){
		// The result is not rounded. At density 2, for example, 16 gives 32.0.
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

	
	public void _Themelibrary() {
	}
	
	public void _extra() {
	}
}
