/*
 * Lets the user turn an app passcode on or off and toggle fingerprint unlock, saving each choice
 * in the "app_data" preferences and coloring every view from a JSON theme. onCreate binds views
 * and click handlers in initialize, then initializeLogic reads dark mode, loads the theme into
 * colors and defaultColors, tints the window, views and switches, and sets row visibility from the
 * stored passcode flag. Turning the passcode on runs a two-step dialog: the first OK accepts a
 * 4-character entry and the second must repeat it before the flag becomes "on" and the SHA-256 hex
 * of the entry is stored. getSafeColor and getSafeColorRaw resolve each color from the theme, then
 * the defaults, then a literal fallback.
 */
package ir.peltetec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the app passcode. Preferences used: peltetec_password ("on"/"off"), peltetec_password_hash
 * (SHA-256 hex of the passcode) and peltetec_password_fingerprint ("on"/"off").
 */
public class SetPasswordActivity extends AppCompatActivity {

	/**
	 * Dialog step: "1" while waiting for the first entry, "2" while waiting for the repeat; it is
	 * reset to "1" each time the dialog opens.
	 */
	private String enter_type = "";
	/**
	 * First passcode entry, kept as typed, which the repeat entry must equal exactly.
	 */
	private String def = "";
	/**
	 * Active theme colors keyed "light_" or "dark_" plus a name; stays null if no theme could be
	 * read, and lookups then fall through to defaultColors or the fallback.
	 */
	private JSONObject colors;
	/**
	 * Parsed from the "app_default_theme" preference and consulted when a key is missing or blank
	 * in colors.
	 */
	private JSONObject defaultColors;
	
	private LinearLayout linear1;
	private LinearLayout bg;
	private LinearLayout linear13;
	private TextView textview1;
	private ImageView imageview1;
	private LinearLayout layout_1;
	private LinearLayout back_privacy;
	private TextView textview14;
	private LinearLayout back_privite;
	private LinearLayout linear5;
	private LinearLayout none3;
	private LinearLayout linear17;
	private Switch switch4;
	private TextView textview7;
	private TextView textview17;
	private TextView textview18;
	private LinearLayout linear3;
	private LinearLayout none4;
	private LinearLayout linear10;
	private Switch switch6;
	private TextView textview4;
	private TextView textview12;
	private ImageView imageview7;
	private TextView textview24;
	private TextView textview13;
	
	/**
	 * Holds dark_mode, the theme number and theme JSON, and the three passcode preferences.
	 */
	private SharedPreferences app_data;
	private AlertDialog cd;
	
	/**
	 * Picks the "dark_" or "light_" key prefix; set in initializeLogic before _loadTheme and any
	 * color lookup.
	 */
	private boolean isDark = false;
	/**
	 * Theme index read by _loadTheme; stays 0, the first theme, when the preference is missing or
	 * not a number.
	 */
	private double inputNumber = 0;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.set_password);
		// Must follow setContentView because findViewById needs the inflated layout;
		// initializeLogic comes last because it uses the views and app_data assigned here.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		
		linear1 = findViewById(R.id.linear1);
		bg = findViewById(R.id.bg);
		linear13 = findViewById(R.id.linear13);
		textview1 = findViewById(R.id.textview1);
		imageview1 = findViewById(R.id.imageview1);
		layout_1 = findViewById(R.id.layout_1);
		back_privacy = findViewById(R.id.back_privacy);
		textview14 = findViewById(R.id.textview14);
		back_privite = findViewById(R.id.back_privite);
		linear5 = findViewById(R.id.linear5);
		none3 = findViewById(R.id.none3);
		linear17 = findViewById(R.id.linear17);
		switch4 = findViewById(R.id.switch4);
		textview7 = findViewById(R.id.textview7);
		textview17 = findViewById(R.id.textview17);
		textview18 = findViewById(R.id.textview18);
		linear3 = findViewById(R.id.linear3);
		none4 = findViewById(R.id.none4);
		linear10 = findViewById(R.id.linear10);
		switch6 = findViewById(R.id.switch6);
		textview4 = findViewById(R.id.textview4);
		textview12 = findViewById(R.id.textview12);
		imageview7 = findViewById(R.id.imageview7);
		textview24 = findViewById(R.id.textview24);
		textview13 = findViewById(R.id.textview13);
		app_data = getSharedPreferences("app_data", Context.MODE_PRIVATE);
		
		// The whole row toggles the passcode; the switch consumes its own touches, so its state
		// only changes through this handler and initializeLogic.
		linear5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Turning off needs no confirmation; the stored hash and fingerprint preference
				// are left untouched, only the flag and the dependent rows change.
				if (switch4.isChecked()) {
					app_data.edit().putString("peltetec_password", "off").commit();
					switch4.setChecked(false);
					none3.setVisibility(View.GONE);
					linear17.setVisibility(View.GONE);
					textview14.setVisibility(View.GONE);
					back_privite.setVisibility(View.GONE);
					} else {
					// Resetting the step means every new dialog starts at the first entry, even if
					// an earlier one was closed during the repeat step.
					enter_type = "1";
					AlertDialog cd = new AlertDialog.Builder(SetPasswordActivity.this).create();
					View dialogView = getLayoutInflater().inflate(R.layout.password_dialog, null);
					cd.setView(dialogView);
					LinearLayout layout = dialogView.findViewById(R.id.linear1);
					TextView up_text = dialogView.findViewById(R.id.textview1);
					EditText edittext1 = dialogView.findViewById(R.id.edittext1);
					TextView error_text = dialogView.findViewById(R.id.error_text);
					TextView okButton = dialogView.findViewById(R.id.ok);
					TextView cancelButton = dialogView.findViewById(R.id.cancel);
					// Rounded 30px card in the theme background color; the window itself is made
					// transparent below so only this shape shows.
					layout.setBackground(
					new GradientDrawable() {
						public GradientDrawable getIns(int a, int b) {
							this.setCornerRadius(a);
							this.setColor(b);
							return this;
						}
					}
					// ✅ استفاده از getSafeColor برای نمایش صحیح تم انتخاب شده
					.getIns(30, getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark))
					);
					// ✅ استفاده از getSafeColor برای نمایش صحیح تم انتخاب شده
					up_text.setTextColor(getSafeColor(colors, defaultColors, "primary_text", "#000000", isDark));
					// ✅ استفاده از getSafeColor برای نمایش صحیح تم انتخاب شده
					edittext1.setHintTextColor(getSafeColor(colors, defaultColors, "primary_text", "#000000", isDark));
					// ✅ استفاده از getSafeColor برای نمایش صحیح تم انتخاب شده
					edittext1.setTextColor(getSafeColor(colors, defaultColors, "secondary_text", "#000000", isDark));
					// ✅ استفاده از getSafeColor برای نمایش صحیح تم انتخاب شده
					_rippleRoundStroke(okButton, getSafeColorRaw(colors, defaultColors, "accent", "#00B9B9", isDark), "#E0E0E0", 25, 0, "#FFFFFF");
					_rippleRoundStroke(cancelButton, "#E0E0E0", "#757575", 25, 0, "#FFFFFF");
					error_text.setVisibility(View.GONE);
					okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// First step: the trimmed text must be exactly 4 characters, so "1234"
							// moves on while "123" or "12345" shake the field and show the length
							// error.
							if (enter_type.equals("1")) {
								if (edittext1.getText().toString().trim().length() == 4) {
									// Step 2 keeps the dialog open, retitles it as the repeat
									// prompt and clears the field for the second entry.
									enter_type = "2";
									def = edittext1.getText().toString();
									up_text.setText("تکرار گذرواژه");
									edittext1.setText("");
									error_text.setVisibility(View.GONE);
									} else {
									Animation shake = AnimationUtils.loadAnimation(SetPasswordActivity.this, R.anim.shake);
									edittext1.startAnimation(shake);
									error_text.setText("گذرواژه نباید کمتر از 4 رقم باشد.");
									error_text.setVisibility(View.VISIBLE);
								}
								} else {
								// Repeat step compares the untrimmed text with def; a mismatch
								// stays on step 2, so the user retries the repeat rather than
								// starting over.
								if (edittext1.getText().toString().equals(def)) {
									switch4.setChecked(true);
									cd.dismiss();
									// commit writes synchronously, so the flag is saved before the
									// hash is computed and before the dialog's effects are shown.
									app_data.edit().putString("peltetec_password", "on").commit();
									
									// Hash is SHA-256 over the UTF-8 bytes, 32 bytes rendered as
									// 64 lowercase hex characters; if hashing throws, the flag
									// stays "on" but no new hash is written.
									try {
										String raw = def;
										java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
										byte[] hash = digest.digest(raw.getBytes(java.nio.charset.StandardCharsets.UTF_8));
										StringBuilder hexString = new StringBuilder();
										for (byte b : hash) {
											// "%02x" formats a negative byte as its unsigned
											// value, so -1 becomes "ff" and 10 becomes "0a",
											// keeping exactly two characters per byte.
											hexString.append(String.format("%02x", b));}
										String secure = hexString.toString();
										app_data.edit().putString("peltetec_password_hash", secure).commit();
									} catch (Exception e) {
									}
									// Reveals the rows that only make sense while a passcode is
									// set.
									none3.setVisibility(View.VISIBLE);
									linear17.setVisibility(View.VISIBLE);
									textview14.setVisibility(View.VISIBLE);
									back_privite.setVisibility(View.VISIBLE);
									
									// Fingerprint row shows only on API 23 or later with sensor
									// hardware and at least one enrolled fingerprint; every other
									// case hides the row and its divider, matching the check in
									// initializeLogic.
									if (Build.VERSION.SDK_INT >= 23) {
										FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
										if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
											if (!fingerprintManager.hasEnrolledFingerprints()) {
												linear3.setVisibility(View.GONE);
												none4.setVisibility(View.GONE);
												} else {
												linear3.setVisibility(View.VISIBLE);
												none4.setVisibility(View.VISIBLE);
											}
											} else {
											linear3.setVisibility(View.GONE);
											none4.setVisibility(View.GONE);
										}
										} else {
										linear3.setVisibility(View.GONE);
										none4.setVisibility(View.GONE);
									}
									} else {
									Animation shake = AnimationUtils.loadAnimation(SetPasswordActivity.this, R.anim.shake);
									edittext1.startAnimation(shake);
									error_text.setText("گذرواژه و تکرار آن یکسان نیستند.");
									error_text.setVisibility(View.VISIBLE);
								}
							}
						}
					});
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cd.dismiss();
						}
					});
					// Tapping outside or pressing back dismisses the dialog like Cancel, leaving
					// the switch and preferences unchanged.
					cd.setCancelable(true);
					cd.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
					cd.show();
				}
			}
		});
		
		linear17.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
			}
		});
		
		// Flips the fingerprint switch and its preference together; this row is only reachable
		// while visible, which requires the passcode to be on.
		linear3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (switch6.isChecked()) {
					switch6.setChecked(false);
					app_data.edit().putString("peltetec_password_fingerprint", "off").commit();
					} else {
					switch6.setChecked(true);
					app_data.edit().putString("peltetec_password_fingerprint", "on").commit();
				}
			}
		});
	}
	
	private void initializeLogic() {
		// Dark mode needs the exact string "true"; a missing or other value gives the light theme.
		if (app_data.getString("dark_mode", "").equals("true")) {
			isDark = true;
			} else {
			isDark = false;
		}
		
		// Color lookups below read colors and defaultColors as they stand once _loadTheme returns;
		// null maps fall back to the literal colors.
		_loadTheme();
		if (isDark) {
			getWindow().setStatusBarColor(Color.parseColor("#FF181818")); // تغییر رنگ وضعیت بار به مشکی
			getWindow().setNavigationBarColor(Color.BLACK); // تغییر رنگ نوار پایین به مشکی
			// Clearing all flags drops the light status and navigation bar flags, giving light
			// icons on the dark bars.
			getWindow().getDecorView().setSystemUiVisibility(0); // آیکون‌های وضعیت بار به رنگ سفید
			} else {
			getWindow().setStatusBarColor(Color.parseColor("#fff5f5f5")); // رنگ وضعیت بار روشن
			getWindow().setNavigationBarColor(Color.WHITE); // رنگ نوار پایین سفید
			// Both light-bar flags give dark icons on the light bars.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR); // آیکون‌های وضعیت بار به رنگ تیره
		}
		linear1.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
		bg.setBackgroundColor(getSafeColor(colors, defaultColors, "main_setting_bg", "#FFFFFF", isDark));
		none3.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#FFF5F5F5", isDark));
		none4.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#FFF5F5F5", isDark));
		
		// getSafeColorRaw returns either a string that already parsed or the fallback, and these
		// fallbacks are valid, so parseColor here does not throw.
		textview1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview14.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00B9B9", isDark)));
		textview24.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00B9B9", isDark)));
		textview7.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview18.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview4.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview13.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#757575", isDark), imageview1);
		// Same color for both states, so the icon tint does not change when pressed.
		_ICC(imageview1, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(imageview7, getSafeColorRaw(colors, defaultColors, "accent", "#00B9B9", isDark), getSafeColorRaw(colors, defaultColors, "accent", "#00B9B9", isDark));
		linear1.setElevation(3);
		// Rounded 25px cards in the theme button background color.
		back_privacy.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns((int)25, getSafeColor(colors, defaultColors, "main_button_background", "#FF181818", isDark)));
		back_privite.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns((int)25, getSafeColor(colors, defaultColors, "main_button_background", "#FF181818", isDark)));
		// کدهای تغییر تم کلیدها
		switch4.setThumbDrawable(createThumbDrawable(isDark));
		switch4.setTrackDrawable(createTrackDrawable(isDark));
		switch6.setThumbDrawable(createThumbDrawable(isDark));
		switch6.setTrackDrawable(createTrackDrawable(isDark));
		// Returning true consumes every touch, so the switches cannot be flipped directly; only
		// the row click handlers and code change them.
		switch4.setOnTouchListener((v, event) -> true);
		switch6.setOnTouchListener((v, event) -> true);
		
		// Restores the screen from the stored flag: rows, divider and switch all follow "on" or
		// anything else.
		if (app_data.getString("peltetec_password", "").equals("on")) {
			if (Build.VERSION.SDK_INT >= 23) {
				FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
				if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
					if (!fingerprintManager.hasEnrolledFingerprints()) {
						linear3.setVisibility(View.GONE);
						none4.setVisibility(View.GONE);
						} else {
						linear3.setVisibility(View.VISIBLE);
						none4.setVisibility(View.VISIBLE);
					}
					} else {
					linear3.setVisibility(View.GONE);
					none4.setVisibility(View.GONE);
				}
				} else {
				linear3.setVisibility(View.GONE);
				none4.setVisibility(View.GONE);
			}
			none3.setVisibility(View.VISIBLE);
			linear17.setVisibility(View.VISIBLE);
			textview14.setVisibility(View.VISIBLE);
			back_privite.setVisibility(View.VISIBLE);
			switch4.setChecked(true);
			} else {
			none3.setVisibility(View.GONE);
			linear17.setVisibility(View.GONE);
			textview14.setVisibility(View.GONE);
			back_privite.setVisibility(View.GONE);
			switch4.setChecked(false);
		}
		// Fingerprint switch mirrors its preference even when its row is hidden.
		if (app_data.getString("peltetec_password_fingerprint", "").equals("on")) {
			switch6.setChecked(true);
			} else {
			switch6.setChecked(false);
		}
	}
	
	/**
	 * Builds a two-entry tint list: the first entry matches any state that is not pressed and
	 * gives _c1, the second gives _c2 while pressed; an unparsable color string makes
	 * Color.parseColor throw IllegalArgumentException.
	 */
	public void _ICC(final ImageView _img, final String _c1, final String _c2) {
		int _state_pressed = android.R.attr.state_pressed;
		
		ColorStateList csl = new ColorStateList(
		new int[][]{
			new int[]{-_state_pressed},
			new int[]{_state_pressed}
		},
		new int[]{
			Color.parseColor(_c1),
			Color.parseColor(_c2)
		}
		);
		_img.setImageTintList(csl);
	}
	
	
	/**
	 * Ripple with one color for all states and neither content nor mask, which RippleDrawable
	 * draws unbounded, so it can spread past the view's bounds.
	 */
	public void _RippleEffects(final String _color, final View _view) {
		
		int[][] states = new int[][]{
			new int[]{}
		};
		
		int[] colors = new int[]{
			Color.parseColor(_color)
		};
		
		ColorStateList colorList = new ColorStateList(states, colors);
		
		RippleDrawable rippleDrawable = new RippleDrawable(colorList, null, null);
		
		_view.setBackground(rippleDrawable);
	}
	
	
	/**
	 * The content shape G bounds the ripple; _focus fills it, _round is the corner radius and
	 * _stroke the border width in pixels, both truncated to whole values where ints are needed.
	 */
	public void _rippleRoundStroke(View _view, String _focus, String _pressed, double _round, double _stroke, String _strokeColor) {
		android.graphics.drawable.GradientDrawable G = new android.graphics.drawable.GradientDrawable();
		G.setColor(Color.parseColor(_focus));
		G.setCornerRadius((float)_round);
		// Any '#' is stripped and one is prefixed, so "FFFFFF" and "#FFFFFF" both parse to white.
		G.setStroke((int) _stroke,
		Color.parseColor("#" + _strokeColor.replace("#", "")));
		
		int[][] states = new int[][]{
			new int[]{}
		};
		
		int[] colors = new int[]{
			Color.parseColor(_pressed)
		};
		
		ColorStateList colorList = new ColorStateList(states, colors);
		
		RippleDrawable rippleDrawable = new RippleDrawable(colorList, G, null);
		
		_view.setBackground(rippleDrawable);
	}
	
	
	/**
	 * Clears the old filter first so only the new color applies.
	 */
	public void _ColourFilter(final ImageView _img, final String _color) {
		
		_img.clearColorFilter();
		
		_img.setColorFilter(Color.parseColor(_color.toString()));
	}
	
	
	/**
	 * Looks up prefix plus key, for example "dark_accent" when isDark is true, first in colors,
	 * then in defaultColors when blank or missing, then uses fallbackHex; an unparsable theme
	 * value also falls back, and if fallbackHex is itself invalid the outer catch returns
	 * Color.BLACK.
	 */
	public static int getSafeColor(JSONObject colors, JSONObject defaultColors, String key, String fallbackHex, boolean isDark) {
		// اضافه کردن پیشوند dark_ یا light_
		String colorName = (isDark ? "dark_" : "light_") + key;
		
		try {
			String hex = colors != null ? colors.optString(colorName, "") : "";
			if ((hex == null || hex.trim().isEmpty()) && defaultColors != null) {
				hex = defaultColors.optString(colorName, "");
			}
			if (hex == null || hex.trim().isEmpty()) {
				hex = fallbackHex;
			}
			try {
				return Color.parseColor(hex);
				} catch (IllegalArgumentException e) {
				return Color.parseColor(fallbackHex);
			}
			} catch (Exception e) {
			try {
				return Color.parseColor(fallbackHex);
				} catch (Exception ex) {
				return Color.BLACK;
			}
		}
	}
	
	/**
	 * Same lookup order as getSafeColor but returns the string; for example a theme value "#12"
	 * fails to parse and fallbackHex is returned instead, and fallbackHex itself is returned
	 * unchecked.
	 */
	public static String getSafeColorRaw(JSONObject colors, JSONObject defaultColors, String key, String fallbackHex, boolean isDark) {
		// اضافه کردن پیشوند dark_ یا light_
		String colorName = (isDark ? "dark_" : "light_") + key;
		
		try {
			String hex = colors != null ? colors.optString(colorName, "") : "";
			if ((hex == null || hex.trim().isEmpty()) && defaultColors != null) {
				hex = defaultColors.optString(colorName, "");
			}
			if (hex == null || hex.trim().isEmpty()) {
				hex = fallbackHex;
			}
			// فقط وجود رنگ را بررسی میکنیم و خود رشته را برمیگردانیم
			try {
				// Parsed only to validate; the parsed value is discarded.
				Color.parseColor(hex); // فقط برای بررسی اعتبار
				return hex; // خود رشته را برمیگردانیم
				} catch (Exception e) {
				return fallbackHex;
			}
			} catch (Exception e) {
			return fallbackHex;
		}
	}
	
	/**
	 * Scales by screen density and rounds, so 20dp at density 2.75 gives 55px.
	 */
	private int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}
	
	
	/**
	 * Tints the underline with cursorColor, the cursor drawable with handleColor and text
	 * selection with highlightColor; API 29 and up has a public cursor setter, older versions go
	 * through TextView's private editor fields.
	 */
	public static void setEditTextColors(EditText editText, int cursorColor, int handleColor, int highlightColor) {
		Context context = editText.getContext();
		// 1. رنگ خط پایین (Underline)
		
		editText.setBackgroundTintList(ColorStateList.valueOf(cursorColor));
		// 2. رنگ فلش (کرسر)
		Drawable cursorDrawable = ContextCompat.getDrawable(context, R.drawable.cursor_drawable);
		if (cursorDrawable != null) {
			cursorDrawable.setTint(handleColor); // رنگ کرسر
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
				editText.setTextCursorDrawable(cursorDrawable);
				} else {
				// Reflection برای API زیر 29
				try {
					Field editorField = android.widget.TextView.class.getDeclaredField("mEditor");
					editorField.setAccessible(true);
					Object editor = editorField.get(editText);
					Field cursorField = editor.getClass().getDeclaredField("mCursorDrawable");
					cursorField.setAccessible(true);
					// The editor keeps two cursor drawables, and both slots get the same tinted
					// drawable.
					cursorField.set(editor, new Drawable[]{cursorDrawable, cursorDrawable});
					} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 3. رنگ انتخاب متن
		editText.setHighlightColor(highlightColor);
	}
	
	/**
	 * Track pieces are 20dp tall with width 0 so they stretch to the switch width; a 15dp radius
	 * exceeds half the height, giving fully rounded ends.
	 */
	private StateListDrawable createTrackDrawable(boolean isDarkMode) {
		// رنگ‌ها از JSON با fallback
		int checkedTrackColor = Color.parseColor(
		getSafeColorRaw(colors, defaultColors, "track_checked", "#5000B9B9", isDarkMode)
		);
		
		int uncheckedTrackColor = Color.parseColor(
		getSafeColorRaw(colors, defaultColors, "track_unchecked", "#E0E0E0", isDarkMode)
		);
		// برای حالت فعال (checked)
		GradientDrawable checkedTrack = new GradientDrawable();
		checkedTrack.setShape(GradientDrawable.RECTANGLE);
		checkedTrack.setSize(0, dpToPx(20)); // ارتفاع = 20dp
		checkedTrack.setCornerRadius(dpToPx(15)); // گردی کامل
		checkedTrack.setColor(checkedTrackColor);
		// برای حالت غیرفعال (unchecked)
		GradientDrawable uncheckedTrack = new GradientDrawable();
		uncheckedTrack.setShape(GradientDrawable.RECTANGLE);
		uncheckedTrack.setSize(0, dpToPx(20));
		uncheckedTrack.setCornerRadius(dpToPx(15));
		uncheckedTrack.setColor(uncheckedTrackColor);
		// ایجاد StateListDrawable
		StateListDrawable trackDrawable = new StateListDrawable();
		// StateListDrawable picks the first matching entry, and the two entries cover checked and
		// unchecked, so one always applies.
		trackDrawable.addState(new int[]{android.R.attr.state_checked}, checkedTrack);
		trackDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedTrack);
		return trackDrawable;
	}
	
	/**
	 * Both thumbs are 20dp circles differing only in color, taken from the theme with the given
	 * dark or light prefix.
	 */
	private StateListDrawable createThumbDrawable(boolean isDarkMode) {
		// رنگ‌ها از JSON با fallback
		int checkedThumbColor = Color.parseColor(
		getSafeColorRaw(colors, defaultColors, "thumb_checked", "#00B9B9", isDarkMode)
		);
		
		int uncheckedThumbColor = Color.parseColor(
		getSafeColorRaw(colors, defaultColors, "thumb_unchecked", "#616161", isDarkMode)
		);
		// برای حالت فعال
		GradientDrawable checkedThumb = new GradientDrawable();
		checkedThumb.setShape(GradientDrawable.OVAL);
		checkedThumb.setSize((int) dpToPx(20), (int) dpToPx(20));
		checkedThumb.setColor(checkedThumbColor);
		// برای حالت غیرفعال
		GradientDrawable uncheckedThumb = new GradientDrawable();
		uncheckedThumb.setShape(GradientDrawable.OVAL);
		uncheckedThumb.setSize((int) dpToPx(20), (int) dpToPx(20));
		uncheckedThumb.setColor(uncheckedThumbColor);
		// ایجاد StateListDrawable
		StateListDrawable thumbDrawable = new StateListDrawable();
		thumbDrawable.addState(new int[]{android.R.attr.state_checked}, checkedThumb);
		thumbDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedThumb);
		return thumbDrawable;
	}
	
	public void _Themelibrary() {
	}
	
	/**
	 * The stored number is parsed as a double and truncated to an index: "2" selects
	 * crimsonrose.json, "2.9" also gives 2, "6" selects custom, and -1 or 7 fall back to
	 * aquaflow.json; a non-numeric value keeps the current inputNumber.
	 */
	public void _loadTheme() {
		if (app_data.contains("peltetec_theme_number")) {
			try {
				this.inputNumber = Double.parseDouble(app_data.getString("peltetec_theme_number", ""));
			} catch (Exception e) {
				// اگر تبدیل به عدد ناموفق باشد، عدد ورودی معتبر نیست
			}
		}
		String[] themes = {"aquaflow.json", "emeraldgreen.json", "crimsonrose.json", "vividviolet.json", "sunsetorange.json", "royalblue.json", "custom"};
		String modeKey = inputNumber >= 0 && inputNumber < themes.length ? themes[(int)inputNumber] : "aquaflow.json";
		if (!modeKey.equals("custom")) {
			// Named themes are read through ThemeManager's callback; on success colors comes from
			// the theme's "colors" object.
			ThemeManager.loadTheme(this, modeKey, new ThemeManager.ThemeCallback() {
				@Override
				public void onThemeReady(JSONObject themeObject) {
					try {
						// colors is assigned before defaultColors, so a missing or invalid
						// app_default_theme leaves only defaultColors unset.
						colors = themeObject.getJSONObject("colors");
						JSONObject defaultTheme = new JSONObject(app_data.getString("app_default_theme", ""));
						defaultColors = defaultTheme;
						String name = themeObject.getString("theme_name");
					} catch (Exception e) {
					}
				}
				@Override
				public void onThemeError(String message) {
					// Load failures only show the message; colors and defaultColors keep their
					// earlier values.
					SketchwareUtil.showMessage(getApplicationContext(), message);
				}
			});
		} else {
			// Custom themes take defaults from "app_default_theme" and colors from the
			// "custom_theme" JSON; a missing or malformed value leaves that map unchanged.
			try {
				JSONObject defaultTheme = new JSONObject(app_data.getString("app_default_theme", ""));
				defaultColors = defaultTheme;
			} catch (Exception e) {
			}
			String _customTheme = app_data.getString("custom_theme", null);
			if (_customTheme != null) {
				try {
					JSONObject jsonObject = new JSONObject(_customTheme);
					colors = jsonObject;
				} catch (JSONException e) {
				}
			}
		}
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Forces fontScale to 1.0 so the system font size setting does not resize this screen's
		// text.
		Configuration override = new Configuration(newBase.getResources().getConfiguration());
		override.fontScale = 1.0f;
		super.attachBaseContext(newBase.createConfigurationContext(override));
	}
	public void _turnOfftextSystemSize() {
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		// Coordinates are relative to the window, not the screen.
		int[] _location = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int[] _location = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// Both bounds are inclusive, so 1 and 6 give nextInt(6) + 1, a value from 1 to 6; _max
		// below _min makes nextInt throw IllegalArgumentException.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		// The array can hold positions mapped to false, so only true entries are copied, as
		// doubles.
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels with the current display metrics and returns a float, without
		// rounding.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
