/*
 * Shows a notification settings screen whose toggle rows store on/off flags as "true"/"false"
 * strings in the private "app_data" preferences. onCreate inflates the layout and binds views and
 * row click handlers in initialize, then initializeLogic reads the dark-mode flag, loads the theme
 * color maps through _loadTheme, and colors the bars, texts and switches. It then restores the
 * switch states from the stored flags. Color lookups go through getSafeColor and getSafeColorRaw,
 * which try the custom theme map, then the default map, then a hex fallback given by each caller.
 * The switches ignore direct touches, so a stored flag changes only when its row is tapped.
 */
package ir.peltetec;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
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

import org.json.JSONObject;

public class NotifAndSoundsActivity extends AppCompatActivity {

   private LinearLayout linear1;
   private LinearLayout linear2;
   private LinearLayout linear13;
   private TextView textview1;
   private ImageView imageview1;
   private TextView textview3;
   private LinearLayout back_privacy;
   private TextView textview19;
   private LinearLayout back_numb;
   private LinearLayout linear3;
   private LinearLayout none2;
   private LinearLayout linear5;
   private LinearLayout none3;
   private LinearLayout linear10;
   private Switch switch1;
   private LinearLayout linear14;
   private TextView textview4;
   private TextView textview14;
   private Switch switch2;
   private LinearLayout linear15;
   private TextView textview15;
   private TextView textview16;
   private Switch switch3;
   private LinearLayout linear16;
   private TextView textview17;
   private TextView textview18;
   private LinearLayout linear17;
   private LinearLayout none4;
   private LinearLayout linear20;
   private Switch switch4;
   private TextView textview20;
   private Switch switch5;
   private TextView textview22;
   /**
    * Opened in initialize before any click handler is attached, so every handler and
    * initializeLogic can use it.
    */
   private SharedPreferences app_data;
   private boolean unread_show = false;
   /**
    * Theme index read from preferences by _loadTheme; it stays 0 (the first preset) when the key
    * is absent or unparsable.
    */
   private double inputNumber = 0d;
   /**
    * Chooses the "dark_" or "light_" key prefix in every color lookup and the system bar colors.
    */
   private boolean isDark = false;
   /**
    * Theme maps filled by _loadTheme; either may stay null, in which case the lookup helpers skip
    * it and use the next source.
    */
   private JSONObject defaultColors, colors;

   
   
   @Override
   protected void onCreate(Bundle _savedInstanceState) {
      super.onCreate(_savedInstanceState);
      setContentView(R.layout.notif_and_sounds);
      // Must run before initializeLogic, which reads app_data and the bound views.
      initialize(_savedInstanceState);
      FirebaseApp.initializeApp(this);
      initializeLogic();
   }
   
   private void initialize(Bundle _savedInstanceState) {
      
      linear1 = findViewById(R.id.linear1);
      linear2 = findViewById(R.id.linear2);
      linear13 = findViewById(R.id.linear13);
      textview1 = findViewById(R.id.textview1);
      imageview1 = findViewById(R.id.imageview1);
      textview3 = findViewById(R.id.textview3);
      back_privacy = findViewById(R.id.back_privacy);
      textview19 = findViewById(R.id.textview19);
      back_numb = findViewById(R.id.back_numb);
      linear3 = findViewById(R.id.linear3);
      none2 = findViewById(R.id.none2);
      linear5 = findViewById(R.id.linear5);
      none3 = findViewById(R.id.none3);
      linear10 = findViewById(R.id.linear10);
      switch1 = findViewById(R.id.switch1);
      linear14 = findViewById(R.id.linear14);
      textview4 = findViewById(R.id.textview4);
      textview14 = findViewById(R.id.textview14);
      switch2 = findViewById(R.id.switch2);
      linear15 = findViewById(R.id.linear15);
      textview15 = findViewById(R.id.textview15);
      textview16 = findViewById(R.id.textview16);
      switch3 = findViewById(R.id.switch3);
      linear16 = findViewById(R.id.linear16);
      textview17 = findViewById(R.id.textview17);
      textview18 = findViewById(R.id.textview18);
      linear17 = findViewById(R.id.linear17);
      none4 = findViewById(R.id.none4);
      linear20 = findViewById(R.id.linear20);
      switch4 = findViewById(R.id.switch4);
      textview20 = findViewById(R.id.textview20);
      switch5 = findViewById(R.id.switch5);
      textview22 = findViewById(R.id.textview22);
      // MODE_PRIVATE keeps the file readable only by this app; the keys written here are read back
      // in initializeLogic.
      app_data = getSharedPreferences("app_data", Context.MODE_PRIVATE);
      
      // Each row flips its switch and commits the matching flag; commit() writes synchronously, so
      // the value is on disk before the handler returns.
      linear3.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View _view) {
            if (switch1.isChecked()) {
               switch1.setChecked(false);
               app_data.edit().putString("my_chat_notification", "false").commit();
            }
            else {
               switch1.setChecked(true);
               app_data.edit().putString("my_chat_notification", "true").commit();
            }
         }
      });
      
      // Same toggle pattern as the first row, for the group flag.
      linear5.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View _view) {
            if (switch2.isChecked()) {
               switch2.setChecked(false);
               app_data.edit().putString("my_group_notification", "false").commit();
            }
            else {
               switch2.setChecked(true);
               app_data.edit().putString("my_group_notification", "true").commit();
            }
         }
      });
      
      // Same toggle pattern, for the channel flag.
      linear10.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View _view) {
            if (switch3.isChecked()) {
               switch3.setChecked(false);
               app_data.edit().putString("my_channel_notification", "false").commit();
            }
            else {
               switch3.setChecked(true);
               app_data.edit().putString("my_channel_notification", "true").commit();
            }
         }
      });
      
      // Same toggle pattern, for the unread-count flag shown by switch5.
      linear20.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View _view) {
            if (switch5.isChecked()) {
               switch5.setChecked(false);
               app_data.edit().putString("peltetec_unread_show", "false").commit();
            }
            else {
               switch5.setChecked(true);
               app_data.edit().putString("peltetec_unread_show", "true").commit();
            }
         }
      });
   }
   
   private void initializeLogic() {
      // Only the exact string "true" enables dark mode; a missing key reads as "" and gives light
      // mode.
      if (app_data.getString("dark_mode", "").equals("true")) {
         isDark = true;
      }
      else {
         isDark = false;
      }
      // Runs before any color lookup, because the lookups read colors and defaultColors; if those
      // are still null, each call falls back to its hex default.
      _loadTheme();
      if (isDark) {
         getWindow().setStatusBarColor(Color.parseColor("#FF181818"));
         getWindow().setNavigationBarColor(Color.parseColor("#FF000000"));
         // Clearing all flags removes the light-bar flags, so system bar icons draw light over the
         // dark bar colors.
         getWindow().getDecorView().setSystemUiVisibility(0);
      }
      else {
         getWindow().setStatusBarColor(Color.parseColor("#fff5f5f5"));
         getWindow().setNavigationBarColor(Color.parseColor("#FFFFFFFF"));
         // Light bars need both light-bar flags so the status and navigation icons draw dark and
         // stay visible.
         getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
      }
      // With isDark true the lookup key is "dark_toolbar"; with false it is "light_toolbar".
      linear1.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
      linear2.setBackgroundColor(getSafeColor(colors, defaultColors, "main_setting_bg", "#FFFFFF", isDark));
      none2.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#FFF5F5F5", isDark));
      none3.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#FFF5F5F5", isDark));
      none4.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#FFF5F5F5", isDark));
      textview1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
      textview3.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00B9B9", isDark)));
      textview19.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00B9B9", isDark)));
      textview4.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
      textview14.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
      textview15.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
      textview16.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
      textview17.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
      textview18.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
      textview20.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
      textview22.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
      _RippleEffects(getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#757575", isDark), imageview1);
      // Both the normal and pressed tint use primary_text, so the icon color does not change on
      // press.
      _ICC(imageview1, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
      linear1.setElevation((float)3);
      // The anonymous GradientDrawable subclass sets a 25 px corner radius and a fill color in one
      // expression.
      back_privacy.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int color) { setCornerRadius(radius); setColor(color); return this; } } .getIns((int)25, getSafeColor(colors, defaultColors, "main_button_background", "#FF181818", isDark)));
      back_numb.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int color) { setCornerRadius(radius); setColor(color); return this; } } .getIns((int)25, getSafeColor(colors, defaultColors, "main_button_background", "#FF181818", isDark)));
      // Each call builds new StateListDrawables, so every switch gets its own thumb and track
      // instances.
      switch1.setThumbDrawable(createThumbDrawable(isDark));
      switch1.setTrackDrawable(createTrackDrawable(isDark));
      switch2.setThumbDrawable(createThumbDrawable(isDark));
      switch2.setTrackDrawable(createTrackDrawable(isDark));
      switch3.setThumbDrawable(createThumbDrawable(isDark));
      switch3.setTrackDrawable(createTrackDrawable(isDark));
      switch4.setThumbDrawable(createThumbDrawable(isDark));
      switch4.setTrackDrawable(createTrackDrawable(isDark));
      switch5.setThumbDrawable(createThumbDrawable(isDark));
      switch5.setTrackDrawable(createTrackDrawable(isDark));
      
      // Returning true consumes every touch on the switch itself, so only the row click handlers
      // change the checked state and the stored flag.
      switch1.setOnTouchListener((v, e) -> true);
      switch2.setOnTouchListener((v, e) -> true);
      switch3.setOnTouchListener((v, e) -> true);
      switch4.setOnTouchListener((v, e) -> true);
      switch5.setOnTouchListener((v, e) -> true);
      // Anything but "false", including a missing key, turns the switch on, so each flag defaults
      // to enabled on first run.
      if (!app_data.getString("peltetec_unread_show", "").equals("false")) {
         switch5.setChecked(true);
      }
      else {
         switch5.setChecked(false);
      }
      if (!app_data.getString("my_chat_notification", "").equals("false")) {
         switch1.setChecked(true);
      }
      else {
         switch1.setChecked(false);
      }
      if (!app_data.getString("my_group_notification", "").equals("false")) {
         switch2.setChecked(true);
      }
      else {
         switch2.setChecked(false);
      }
      if (!app_data.getString("my_channel_notification", "").equals("false")) {
         switch3.setChecked(true);
      }
      else {
         switch3.setChecked(false);
      }
   }
   
   @Override
   public void onBackPressed() {
      finish();
      // Called after finish() so the close animation replaces the default exit transition.
      overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
   }
   
   /**
    * Clears any earlier filter, then tints with the parsed color; Color.parseColor throws
    * IllegalArgumentException on a malformed string.
    */
   public void _ColourFilter(final ImageView _img, final String _color) {
      _img.clearColorFilter();
      _img.setColorFilter(Color.parseColor(_color.toString()));
   }
   
   
   public void _rippleRoundStroke(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeColor) {
      android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable();
      GG.setColor(Color.parseColor(_focus));
      GG.setCornerRadius((float)_round);
      // Stripping and re-adding '#' means "FF0000" and "#FF0000" both parse the same way.
      GG.setStroke((int) _stroke, Color.parseColor("#" + _strokeColor.replace("#", "")));
      // A single empty state set matches every state, so the ripple always uses the pressed color
      // over the rounded GG background.
      android.graphics.drawable.RippleDrawable RE = new android.graphics.drawable.RippleDrawable(new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(_pressed)}), GG, null);
      _view.setBackground(RE);
   }
   
   
   public void _RippleEffects(final String _pressed, final View _view) {
      // With no content and no mask the ripple has no bounds and draws beyond the view's edges.
      android.graphics.drawable.RippleDrawable rippleDrawable = new android.graphics.drawable.RippleDrawable(
   new android.content.res.ColorStateList(
      new int[][] { new int[]{} },
      new int[] { android.graphics.Color.parseColor(_pressed) } 
   ),
   null,
   null 
);
_view.setBackground(rippleDrawable);
   }
   
   
   /**
    * Resolves prefix+base, for example "light_accent", first in customColors, then in
    * defaultColors, then the fallback hex, and returns a parsed color int. If the chosen value
    * does not parse, the fallback is parsed instead, and Color.BLACK is returned if that fails as
    * well.
    */
   public static int getSafeColor(JSONObject customColors, JSONObject defaultColors, String base, String fallback, boolean isDark) {
	String prefix = isDark ? "dark_" : "light_";
	String key = prefix + base;
	
	String colorValue = null;
	try {
		if (customColors != null) {
			// optString returns "" for a missing key, so the blank check below moves on to the
			// default map.
			colorValue = customColors.optString(key, "");
		}
		if (colorValue == null || colorValue.trim().isEmpty()) {
			if (defaultColors != null) {
				colorValue = defaultColors.optString(key, "");
			}
		}
	} catch (Exception e) {
		// lookup دچار خطا شد → fallback اعمال شود
	}
	
	// اگر هنوز خالی بود → fallback قطعی
	if (colorValue == null || colorValue.trim().isEmpty()) {
		// Reached when both maps are null or neither holds a non-blank value for the key.
		colorValue = fallback;
	}
	
	try {
		return Color.parseColor(colorValue);
	} catch (IllegalArgumentException e) {
		try {
			return Color.parseColor(fallback);
		} catch (Exception ex) {
			// Last resort when the fallback string itself is not a valid color.
			return Color.BLACK;
		}
	}
}
   /**
    * Same lookup order as getSafeColor, but returns the color string instead of an int so callers
    * can pass it to helpers that take hex strings. An invalid or blank value returns fallbackHex
    * unvalidated, so callers parsing the result rely on their own fallback being valid.
    */
   public static String getSafeColorRaw(JSONObject customColors, JSONObject defaultColors, String base, String fallbackHex, boolean isDark) {
	String prefix = isDark ? "dark_" : "light_";
	String key = prefix + base;
	
	String colorValue = null;
	try {
		if (customColors != null) {
			colorValue = customColors.optString(key, "");
		}
		if (colorValue == null || colorValue.trim().isEmpty()) {
			if (defaultColors != null) {
				colorValue = defaultColors.optString(key, "");
			}
		}
		} catch (Exception e) {
		// Ignore
	}
	
	// Fallback if empty
	if (colorValue == null || colorValue.trim().isEmpty()) {
		return fallbackHex;
	}
	
	// Validate color
	try {
		// The parse result is discarded; it only confirms the string is a color before it is
		// returned.
		Color.parseColor(colorValue); // Just to validate
		} catch (Exception e) {
		return fallbackHex; // Use fallback if invalid
	}
	return colorValue; // Return raw color string
}
   
   /**
    * Rounds dp times screen density; for example, 20 dp at density 2.625 gives 52.5, which rounds
    * to 53 px.
    */
   private int dpToPx(int dp) {
  float density = getResources().getDisplayMetrics().density;
  return Math.round((float) dp * density);
}
   
   
   /**
    * Tints the field background, installs a tinted cursor drawable and sets the selection
    * highlight color. The cursor is skipped when R.drawable.cursor_drawable cannot be loaded.
    */
   public static void setEditTextColors(EditText editText, int boxColor, int cursorColor, int highlightColor) {
	Context context = editText.getContext();
	
	// 1. Set box background color
	editText.setBackgroundTintList(ColorStateList.valueOf(boxColor));
	
	// 2. Cursor Drawable
	Drawable cursorDrawable = ContextCompat.getDrawable(context, R.drawable.cursor_drawable);
	if (cursorDrawable != null) {
		cursorDrawable.setTint(cursorColor);
		
		// Android Q added a public cursor drawable setter; older versions need the field access
		// below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			editText.setTextCursorDrawable(cursorDrawable);
			} else {
			try {
				// Reads TextView's private editor object and replaces its two-element cursor
				// drawable array; any failure is printed and the default cursor stays.
				Field fEditor = TextView.class.getDeclaredField("mEditor");
				fEditor.setAccessible(true);
				Object editor = fEditor.get(editText);
				
				Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
				fCursorDrawable.setAccessible(true);
				fCursorDrawable.set(editor, new Drawable[]{cursorDrawable, cursorDrawable});
				} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	editText.setHighlightColor(highlightColor);
}
   
   /**
    * Builds a track that is the checked color when the switch is on and the unchecked color
    * otherwise, 20 dp high with 15 dp rounded corners.
    */
   private StateListDrawable createTrackDrawable(boolean isDark) {
	// Colors from theme with fallback
	final int checkedTrackColor = Color.parseColor(getSafeColorRaw(colors, defaultColors, "track_checked", "#5000B9B9", isDark));
	final int uncheckedTrackColor = Color.parseColor(getSafeColorRaw(colors, defaultColors, "track_unchecked", "#E0E0E0", isDark));
	
	final int trackHeight = dpToPx(20);
	
	GradientDrawable checkedDrawable = new GradientDrawable();
	checkedDrawable.setShape(GradientDrawable.RECTANGLE);
	// A width of 0 sets no preferred width, so only the track height is fixed.
	checkedDrawable.setSize(0, trackHeight);
	checkedDrawable.setCornerRadius(dpToPx(15));
	checkedDrawable.setColor(checkedTrackColor);
	
	GradientDrawable uncheckedDrawable = new GradientDrawable();
	uncheckedDrawable.setShape(GradientDrawable.RECTANGLE);
	uncheckedDrawable.setSize(0, trackHeight);
	uncheckedDrawable.setCornerRadius(dpToPx(15));
	uncheckedDrawable.setColor(uncheckedTrackColor);
	
	StateListDrawable stateListDrawable = new StateListDrawable();
	// The negated attribute in the second entry matches the unchecked state, so one of the two
	// entries always applies.
	stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
	stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
	
	return stateListDrawable;
}
   
   /**
    * Builds a 20 dp circular thumb that switches between the checked and unchecked theme colors.
    */
   private StateListDrawable createThumbDrawable(boolean isDark) {
	// Colors from theme with fallback
	final int checkedThumbColor = Color.parseColor(getSafeColorRaw(colors, defaultColors, "thumb_checked", "#00B9B9", isDark));
	final int uncheckedThumbColor = Color.parseColor(getSafeColorRaw(colors, defaultColors, "thumb_unchecked", "#616161", isDark));

	final int thumbSize = dpToPx(20);
	
	GradientDrawable checkedDrawable = new GradientDrawable();
	checkedDrawable.setShape(GradientDrawable.OVAL);
	checkedDrawable.setSize(thumbSize, thumbSize);
	checkedDrawable.setColor(checkedThumbColor);
	
	GradientDrawable uncheckedDrawable = new GradientDrawable();
	uncheckedDrawable.setShape(GradientDrawable.OVAL);
	uncheckedDrawable.setSize(thumbSize, thumbSize);
	uncheckedDrawable.setColor(uncheckedThumbColor);
	
	StateListDrawable stateListDrawable = new StateListDrawable();
	stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
	stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
	
	return stateListDrawable;
}
   
   /**
    * Maps the stored theme number to a preset JSON file or to the stored custom theme, and fills
    * colors and defaultColors. Both maps are built from stored JSON strings, and any parse error
    * leaves the affected field unchanged.
    */
   public void _loadTheme() {
	// === انتخاب مقدار تم ===
	if (app_data.contains("peltetec_theme_number")) {
		try {
			String val = app_data.getString("peltetec_theme_number", "");
			// A value such as "2.9" parses here and is cut to index 2 below.
			inputNumber = Double.parseDouble(val);
		} catch (Exception e) {
			// Ignore
		}
	}
	
	// === نگاشت property → فایل JSON ===
	String[] files = {
		"aquaflow.json",
		"emeraldgreen.json",
		"crimsonrose.json",
		"vividviolet.json",
		"sunsetorange.json",
		"royalblue.json",
		"custom"
	};
	
	// The cast truncates toward zero: "3" selects vividviolet.json, "6" selects custom, and "7" or
	// "-1" falls outside the array and selects aquaflow.json.
	int index = (int) inputNumber;
	String selectedFile = (index >= 0 && index < files.length)
	? files[index]
	: "aquaflow.json";
	
	if (!selectedFile.equals("custom")) {
		// === تم‌های آماده ===
		ThemeManager.loadTheme(this, selectedFile, new ThemeManager.ThemeCallback() {
			@Override
			public void onThemeReady(JSONObject themeData) {
				try {
					String defaultThemeKey = app_data.getString("app_default_theme", "");
					// An empty stored default theme makes the JSONObject constructor throw, and
					// then colors is not assigned from this theme either.
					defaultColors = new JSONObject(defaultThemeKey);
					// The preset file keeps its palette under a "colors" object, which becomes the
					// first map searched by the lookup helpers.
					colors = themeData.getJSONObject("colors");
					themeData.getString("theme_name");
					} catch (Exception e) {
					// Ignore
				}
			}
			
			@Override
			public void onThemeError(String error) {
				// Load failures are reported as a message; colors and defaultColors keep whatever
				// values they had before.
				SketchwareUtil.showMessage(getApplicationContext(), error);
			}
		});
		} else {
		// === تم سفارشی شما ===
		try {
			String defaultThemeKey = app_data.getString("app_default_theme", "");
			defaultColors = new JSONObject(defaultThemeKey);
			
			// The whole stored custom object becomes the color map, so its top-level keys must
			// already carry the "dark_" or "light_" prefix.
			String themeJson = app_data.getString("custom_theme", null);
			if (themeJson != null) {
				JSONObject themeObj = new JSONObject(themeJson);
				
				colors = themeObj;
			}
			} catch (Exception e) {
			// Ignore
		}
	}
}
   
   /**
    * Tints the image with _normal when it is not pressed and _pressed while it is pressed; both
    * strings must be valid colors or parseColor throws.
    */
   public void _ICC(final ImageView _img, final String _normal, final String _pressed) {
	
	android.content.res.ColorStateList colorStateList = new android.content.res.ColorStateList(
	new int[][] {
		new int[]{-android.R.attr.state_pressed}, 
		new int[]{android.R.attr.state_pressed}   
	},
	new int[] {
		android.graphics.Color.parseColor(_normal), 
		android.graphics.Color.parseColor(_pressed)  
	}
);

_img.setImageTintList(colorStateList);
}
   
   public void _Themelibrary () {
	
}
   
   public void _turnOfftextSystemSize () {
	
}
   
   
   @Override
   protected void attachBaseContext(Context newBase) {
      // Copies the incoming configuration and sets the font scale to 1, so the system font-size
      // setting does not scale this screen's text.
      Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
      configuration.fontScale = (float) 1;
      super.attachBaseContext(newBase.createConfigurationContext(configuration));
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
      // Inclusive range: for _min 1 and _max 6, nextInt(6) gives 0 to 5, shifted to 1 to 6. When
      // _max is less than _min, nextInt throws IllegalArgumentException.
      return random.nextInt(_max - _min + 1) + _min;
   }
   
   @Deprecated
   public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
      ArrayList<Double> _result = new ArrayList<Double>();
      SparseBooleanArray _arr = _list.getCheckedItemPositions();
      // The array holds only positions that have been toggled, and some may be false, so each
      // value is checked before its key is added.
      for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
        if (_arr.valueAt(_iIdx))
          _result.add((double)_arr.keyAt(_iIdx));
      }
      return _result;
   }
   
   @Deprecated
   public float getDip(int _input){
      // Converts dp to pixels with the current display metrics, returning an unrounded float.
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

}
