/*
 * Lets the user tune how chat looks and previews it on two sample bubbles: text size and corner
 * radius from two seek bars, light or dark mode, one of six bundled color themes or an imported
 * .rtheme file, and the chat wallpaper. Each choice is saved as a string in the "app_data"
 * preferences. onCreate binds views and listeners, then runs initializeLogic once the storage
 * permission is held or its request returns. initializeLogic restores saved values, _loadTheme
 * fills the colors and defaultColors JSON, and _ui repaints from them; later changes write
 * preferences and call _ui again. Color lookups go through getSafeColor and getSafeColorRaw, keyed
 * by isDark.
 */
package ir.peltetec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.wuyr.rippleanimation.RippleAnimation;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields are bound in initialize before any listener can fire or initializeLogic runs; _ui
 * and the listeners use them without null checks, so initialize must stay first in onCreate.
 */
public class ChatSettingActivity extends AppCompatActivity {
	
	private LinearLayout linear2;
	private ScrollView vscroll1;
	private TextView textview1;
	private ImageView imageview4;
	private LinearLayout linear4;
	private LinearLayout linear20;
	private LinearLayout linear5;
	private LinearLayout linear21;
	private LinearLayout linear24;
	private LinearLayout linear28;
	private LinearLayout change_p_style;
	private TextView textview6;
	private LinearLayout linear22;
	private TextView pg1_text;
	private SeekBar seekbar1;
	private LinearLayout messagebox1;
	private LinearLayout message_box2;
	private CardView cardview1;
	private TextView message2;
	private LinearLayout linear15;
	private LinearLayout bg_reply;
	private LinearLayout rep_line;
	private LinearLayout linear26;
	private TextView replayname;
	private TextView repalytext;
	private TextView time2;
	private LinearLayout linear18;
	private LinearLayout linear19;
	private TextView message1;
	private TextView time_1;
	private ImageView seen1;
	private TextView textview7;
	private LinearLayout linear23;
	private LinearLayout none1;
	private LinearLayout change_theme;
	private TextView pg2_text;
	private SeekBar seekbar2;
	private TextView change_theme_text;
	private ImageView change_theme_icon;
	private TextView textview8;
	private HorizontalScrollView hscroll1;
	private LinearLayout colors_bg;
	private LinearLayout linear27;
	private FrameLayout theme1;
	private FrameLayout theme2;
	private FrameLayout theme3;
	private FrameLayout theme4;
	private FrameLayout theme5;
	private FrameLayout theme6;
	private FrameLayout theme_c;
	private TextView textview11;
	private ImageView selected_c;
	private ImageView selected1;
	private ImageView selected2;
	private ImageView selected3;
	private ImageView selected4;
	private ImageView selected5;
	private ImageView selected6;
	private LinearLayout change_wallpaper;
	private LinearLayout load_theme;
	private TextView textview9;
	private ImageView imageview8;
	private TextView textview10;
	private ImageView imageview11;
	private ImageView imageview12;
	private TextView textview12;
	private ImageView imageview13;
	
	private Vibrator vib;
	/**
	 * Preference file "app_data", also opened by name inside setBackgroundFromPath and
	 * setBackgroundFromSystemWallpaper, so all of them see the same keys. In this class every
	 * value is written with putString, numbers and booleans included, and read back with
	 * Double.parseDouble or equals("true").
	 */
	private SharedPreferences app_data;
	private AlertDialog cd;
	
	/**
	 * Request codes that onActivityResult switches on: REQ_CD_FILE for the theme file picked
	 * through load_theme, REQ_CD_IMAGE for the wallpaper image picked through the image intent.
	 */
	public final int REQ_CD_FILE = 101;
	public final int REQ_CD_IMAGE = 102;
	
	/**
	 * Corner radius last parsed from "chat_corners" in initializeLogic or _ui. The seekbar2
	 * listener derives the small tail corner from this stored value rather than from the live
	 * progress, so while dragging the tail follows the radius from the last load.
	 */
	private double chatCorners = 0;
	/**
	 * Text size parsed from "chat_text_size" when the screen loads; it is applied to both preview
	 * messages truncated to an int.
	 */
	private double chatTextSize = 0;
	/**
	 * Selects the "dark_" or "light_" key prefix for every color lookup. It mirrors the
	 * "dark_mode" preference: set from it in initializeLogic and flipped together with it by the
	 * change_theme click.
	 */
	private boolean isDark = false;
	/**
	 * Index of the selected theme swatch, parsed from "peltetec_theme_number" and passed to the
	 * radio group as an int.
	 */
	private double themeNumber = 0;
	/**
	 * Popup shown by the most recent _AdvancedToast call; a new toast dismisses it first, so at
	 * most one of these toasts is on screen at a time.
	 */
	private PopupWindow currentPopup;
	/**
	 * Theme index parsed in _loadTheme. If the stored text fails to parse it keeps its previous
	 * value, which starts at 0 and so maps to aquaflow.json.
	 */
	private double inputNumber = 0;
	/**
	 * Active theme colors, taken from the bundled theme's "colors" object or from the stored
	 * custom theme. While it is null, getSafeColor and getSafeColorRaw skip straight to
	 * defaultColors.
	 */
	private JSONObject colors;
	/**
	 * Second lookup tier, parsed from the "app_default_theme" preference; consulted when colors
	 * lacks a key or holds an empty value.
	 */
	private JSONObject defaultColors;
	
	private Intent file = new Intent(Intent.ACTION_GET_CONTENT);
	private Intent intent = new Intent();
	/**
	 * Gallery picker used by the wallpaper dialog's first button with REQ_CD_IMAGE; multiple
	 * selection is allowed, but only the first returned path is used.
	 */
	private Intent image = new Intent(Intent.ACTION_GET_CONTENT);
	/**
	 * Swatches are registered in the order theme1 to theme6 and then theme_c, so index 6 is the
	 * custom theme. That order matches themeMap in _loadTheme and the stored
	 * "peltetec_theme_number".
	 */
	final AnimatedRadioGroup radioGroup = new AnimatedRadioGroup();
	
	/**
	 * setContentView must precede initialize, which looks views up by id. When
	 * READ_EXTERNAL_STORAGE is denied, initializeLogic is deferred to onRequestPermissionsResult
	 * under request code 1000; otherwise it runs at once.
	 */
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.chat_setting);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		
		if (ContextCompat.checkSelfPermission(this,
		Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this,
			              new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
		} else {
			initializeLogic();
		}
	}
	
	/**
	 * For request 1000 initializeLogic runs without reading grantResults, so the screen finishes
	 * loading whether the user allows or refuses the storage permission.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1000) {
			// بعد از گرفتن مجوز، منطق اصلی رو اجرا کن
			initializeLogic();
		}
	}
	
	/**
	 * Binds the view fields, creates the Vibrator and the "app_data" preferences, configures the
	 * two picker intents and attaches every click and seek listener. Nothing here reads theme
	 * state, so colors and isDark are only consulted when a listener actually fires.
	 */
	private void initialize(Bundle _savedInstanceState) {
		linear2 = findViewById(R.id.linear2);
		vscroll1 = findViewById(R.id.vscroll1);
		textview1 = findViewById(R.id.textview1);
		imageview4 = findViewById(R.id.imageview4);
		linear4 = findViewById(R.id.linear4);
		linear20 = findViewById(R.id.linear20);
		linear5 = findViewById(R.id.linear5);
		linear21 = findViewById(R.id.linear21);
		linear24 = findViewById(R.id.linear24);
		linear28 = findViewById(R.id.linear28);
		change_p_style = findViewById(R.id.change_p_style);
		textview6 = findViewById(R.id.textview6);
		linear22 = findViewById(R.id.linear22);
		pg1_text = findViewById(R.id.pg1_text);
		seekbar1 = findViewById(R.id.seekbar1);
		messagebox1 = findViewById(R.id.messagebox1);
		message_box2 = findViewById(R.id.message_box2);
		cardview1 = findViewById(R.id.cardview1);
		message2 = findViewById(R.id.message2);
		linear15 = findViewById(R.id.linear15);
		bg_reply = findViewById(R.id.bg_reply);
		rep_line = findViewById(R.id.rep_line);
		linear26 = findViewById(R.id.linear26);
		replayname = findViewById(R.id.replayname);
		repalytext = findViewById(R.id.repalytext);
		time2 = findViewById(R.id.time2);
		linear18 = findViewById(R.id.linear18);
		linear19 = findViewById(R.id.linear19);
		message1 = findViewById(R.id.message1);
		time_1 = findViewById(R.id.time_1);
		seen1 = findViewById(R.id.seen1);
		textview7 = findViewById(R.id.textview7);
		linear23 = findViewById(R.id.linear23);
		none1 = findViewById(R.id.none1);
		change_theme = findViewById(R.id.change_theme);
		pg2_text = findViewById(R.id.pg2_text);
		seekbar2 = findViewById(R.id.seekbar2);
		change_theme_text = findViewById(R.id.change_theme_text);
		change_theme_icon = findViewById(R.id.change_theme_icon);
		textview8 = findViewById(R.id.textview8);
		hscroll1 = findViewById(R.id.hscroll1);
		colors_bg = findViewById(R.id.colors_bg);
		linear27 = findViewById(R.id.linear27);
		theme1 = findViewById(R.id.theme1);
		theme2 = findViewById(R.id.theme2);
		theme3 = findViewById(R.id.theme3);
		theme4 = findViewById(R.id.theme4);
		theme5 = findViewById(R.id.theme5);
		theme6 = findViewById(R.id.theme6);
		theme_c = findViewById(R.id.theme_c);
		textview11 = findViewById(R.id.textview11);
		selected_c = findViewById(R.id.selected_c);
		selected1 = findViewById(R.id.selected1);
		selected2 = findViewById(R.id.selected2);
		selected3 = findViewById(R.id.selected3);
		selected4 = findViewById(R.id.selected4);
		selected5 = findViewById(R.id.selected5);
		selected6 = findViewById(R.id.selected6);
		change_wallpaper = findViewById(R.id.change_wallpaper);
		load_theme = findViewById(R.id.load_theme);
		textview9 = findViewById(R.id.textview9);
		imageview8 = findViewById(R.id.imageview8);
		textview10 = findViewById(R.id.textview10);
		imageview11 = findViewById(R.id.imageview11);
		imageview12 = findViewById(R.id.imageview12);
		textview12 = findViewById(R.id.textview12);
		imageview13 = findViewById(R.id.imageview13);
		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		app_data = getSharedPreferences("app_data", Activity.MODE_PRIVATE);
		// Both picker intents allow multiple selection; the image one is limited to image MIME
		// types, the other accepts any type.
		file.setType("*/*");
		file.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		image.setType("image/*");
		image.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		
		// Back arrow in the toolbar: closes the screen with the same close transition as
		// onBackPressed.
		imageview4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
				overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			}
		});
		
		// Opens ChangeStyleActivity through the shared intent field, whose class is reset on each
		// click.
		change_p_style.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), ChangeStyleActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			}
		});
		
		// Text-size bar with a floor of 12. A lower value pushes the bar back to 12, which calls
		// this listener again with 12, and stores "12". Example: dragging to 8 shows and stores
		// 12; dragging to 18 gives a 3 ms vibration, sets both previews to 18 sp and stores "18".
		seekbar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar _param1, int _param2, boolean _param3) {
				if (_param2 < 12) {
					seekbar1.setProgress(12);
					pg1_text.setText("12");
					message1.setTextSize(12);
					message2.setTextSize(12);
					// commit writes synchronously on each progress step, so the stored size always
					// matches the last value shown.
					app_data.edit().putString("chat_text_size", "12").commit();
				} else {
					vib.vibrate((long)(3));
					message1.setTextSize((float)_param2);
					message2.setTextSize((float)_param2);
					pg1_text.setText(String.valueOf((long)(_param2)));
					app_data.edit().putString("chat_text_size", String.valueOf((long)(_param2))).commit();
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar _param1) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar _param1) {
			}
		});
		
		// Toggles dark mode: stores the opposite of isDark, flips isDark, swaps the label, then
		// spins the icon 360° while fading it out over 300 ms, swaps the drawable and fades it
		// back in. The button stays disabled until the first half ends, so fast repeated taps
		// cannot overlap the animations.
		change_theme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (isDark) {
					change_theme.setEnabled(false);
					app_data.edit().putString("dark_mode", "false").commit();
					isDark = false;
					change_theme_text.setText("\u062a\u063a\u06cc\u06cc\u0631 \u0628\u0647 \u062d\u0627\u0644\u062a \u0634\u0628");
					change_theme_icon.animate()
					.rotationBy(360f) // چرخش کامل
					.alpha(0f) // محو شدن
					.setDuration(300)
					.withEndAction(() -> {
						change_theme.setEnabled(true);
						change_theme_icon.setImageResource(R.drawable.ic_setting_3);
						// Resetting the rotation after a full turn keeps the angle from growing
						// across toggles; 360° and 0° look identical, so there is no visible jump.
						change_theme_icon.setRotation(0f); // بازنشانی زاویه
						change_theme_icon.animate()
						.alpha(1f)
						.setDuration(300)
						.start();
					})
					.start();
				} else {
					change_theme.setEnabled(false);
					app_data.edit().putString("dark_mode", "true").commit();
					isDark = true;
					change_theme_text.setText("\u062a\u063a\u06cc\u06cc\u0631 \u0628\u0647 \u062d\u0627\u0644\u062a \u0631\u0648\u0632");
					change_theme_icon.animate()
					.rotationBy(360f) // چرخش کامل
					.alpha(0f) // محو شدن
					.setDuration(300)
					.withEndAction(() -> {
						change_theme.setEnabled(true);
						change_theme_icon.setImageResource(R.drawable.ic_setting_8);
						change_theme_icon.setRotation(0f); // بازنشانی زاویه
						change_theme_icon.animate()
						.alpha(1f)
						.setDuration(300)
						.start();
					})
					.start();
				}
				
				RippleAnimation.create(change_theme_icon)
				.setDuration(340)
				.start();
				// System bars follow the new isDark: dark bars with no light flags, or light bars
				// whose LIGHT_STATUS_BAR and LIGHT_NAVIGATION_BAR flags switch their icons to
				// dark. _ui then repaints every themed view with the new key prefix.
				if (isDark) {
					getWindow().setStatusBarColor(Color.parseColor("#FF181818"));
					getWindow().setNavigationBarColor(0xFF000000);
					getWindow().getDecorView().setSystemUiVisibility(0);
				} else {
					getWindow().setStatusBarColor(Color.parseColor("#FFF5F5F5"));
					getWindow().setNavigationBarColor(0xFFFFFFFF);
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
				}
				_ui();
			}
		});
		
		// Corner-radius bar. Progress p becomes the radius in dp of three corners of each preview
		// bubble, and the fourth (tail) corner uses chatCorners/3. Example: density 2.75 truncates
		// scale to 2, so p = 15 gives 30 px corners; with chatCorners 12, sc is 4 and the tail is
		// 8 px. Each step vibrates 5 ms and stores p.
		seekbar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar _param1, int _param2, boolean _param3) {
				vib.vibrate((long)(5));
				int sc = (int)(chatCorners / 3);
				
				
				android.graphics.drawable.GradientDrawable gradient = new android.graphics.drawable.GradientDrawable();
				// Both stops hold the same received color, so the received bubble is drawn flat
				// even though it is built as a gradient.
				int[] receivedColors = new int[]{getSafeColor(colors, defaultColors, "chat_received_msg_bg", "#FFFFFFFF", isDark),
					getSafeColor(colors, defaultColors, "chat_received_msg_bg", "#FFFFFFFF", isDark)};
				
				
				
				// The int cast truncates density: 2.75 becomes 2 and 1.5 becomes 1, so radii scale
				// by whole factors only.
				int scale = (int) getApplicationContext().getResources().getDisplayMetrics().density;
				gradient = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT,receivedColors);
				
				// Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left;
				// only the last pair uses sc, giving the received bubble its small bottom-left
				// corner.
				gradient.setCornerRadii(new float[]{_param2 * scale,_param2 * scale,_param2 * scale,_param2 * scale,_param2 * scale,_param2 * scale,sc * scale,sc * scale});
				
	messagebox1.setElevation((float)scale);
	messagebox1.setBackground(gradient);
	messagebox1.setClickable(true);
					
				android.graphics.drawable.GradientDrawable gradient2 = new android.graphics.drawable.GradientDrawable();
				int[] colors2 = new int[]{getSafeColor(colors, defaultColors, "chat_sent_msg_bg_1", "#FFD1FAF9", isDark),
					getSafeColor(colors, defaultColors, "chat_sent_msg_bg_2", "#FFD1FAF9", isDark)};
				
				
				
				int scale2 = (int) getApplicationContext().getResources().getDisplayMetrics().density;
				gradient2 = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT,colors2);
				
				// The sent bubble's small corner is the third pair, bottom-right, mirroring the
				// received bubble.
				gradient2.setCornerRadii(new float[]{_param2 * scale2,_param2 * scale2,_param2 * scale2,_param2 * scale2,sc * scale2,sc * scale2,_param2 * scale2,_param2 * scale2});
				
	message_box2.setElevation((float)scale2);
	message_box2.setBackground(gradient2);
	message_box2.setClickable(true);
				pg2_text.setText(String.valueOf((long)(_param2)));
				// Saved as a whole-number string; initializeLogic and _ui read it back with
				// Double.parseDouble.
				app_data.edit().putString("chat_corners", String.valueOf((long)(_param2))).commit();
			}
			@Override
			public void onStartTrackingTouch(SeekBar _param1) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar _param1) {
			}
		});
		
		// Row of the imported custom theme; it selects index 6, the theme_c swatch.
		linear27.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				radioGroup.selectOptionByIndex(6);
			}
		});
		
		// Wallpaper dialog with three actions: the first button opens the image picker, the second
		// copies the system wallpaper, the third asks to remove the chat background. Each action
		// dismisses this dialog before doing its work, and the dialog is colored from the current
		// theme when built.
		change_wallpaper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				final AlertDialog cd = new AlertDialog.Builder(ChatSettingActivity.this).create();
				final View inflate = getLayoutInflater().inflate(R.layout.set_wallpaper, null);
				cd.setView(inflate);
				
				final LinearLayout linear1 = (LinearLayout) inflate.findViewById(R.id.linear1);
				final TextView text1 = (TextView) inflate.findViewById(R.id.text1);
				final TextView text2 = (TextView) inflate.findViewById(R.id.text2);
				final ImageView img1 = (ImageView) inflate.findViewById(R.id.img1);
				final ImageView img2 = (ImageView) inflate.findViewById(R.id.img2);
				final LinearLayout button1 = (LinearLayout) inflate.findViewById(R.id.button1);
				final LinearLayout button2 = (LinearLayout) inflate.findViewById(R.id.button2);
				final LinearLayout button3 = (LinearLayout) inflate.findViewById(R.id.button3);
				final LinearLayout none1 = (LinearLayout) inflate.findViewById(R.id.none_1);
				cd.setCancelable(true);
				cd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// The anonymous GradientDrawable subclass works as an inline builder: getIns sets
				// a 28 px corner radius and the fill color, then returns itself.
				linear1.setBackground(new android.graphics.drawable.GradientDrawable() { public android.graphics.drawable.GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns((int)28, getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark)));
				text1.setTextColor(getSafeColor(colors, defaultColors, "primary_text", "#FFFFFFFF", isDark));
				text2.setTextColor(getSafeColor(colors, defaultColors, "primary_text", "#FFFFFFFF", isDark));
				// _ColourFilter takes a color string, so the raw variant of the lookup is used
				// here instead of the int one.
				_ColourFilter(img1, getSafeColorRaw(colors, defaultColors, "primary_text", "#FFFFFF", isDark));
				_ColourFilter(img2, getSafeColorRaw(colors, defaultColors, "primary_text", "#FFFFFF", isDark));
				none1.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#FFFFFFFF", isDark));
				// The card pops in from 90% to full size around its center over 200 ms; fillAfter
				// keeps the final scale.
				android.view.animation.ScaleAnimation scaleAnim = new android.view.animation.ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnim.setDuration(200);
				scaleAnim.setFillAfter(true);
				linear1.startAnimation(scaleAnim);
				
				
				button3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						cd.dismiss();
						final AlertDialog dia = new AlertDialog.Builder(ChatSettingActivity.this).create();
						final View dialog = getLayoutInflater().inflate(R.layout.dialog2, null);
						dia.setView(dialog);
						
						final LinearLayout linear = (LinearLayout) dialog.findViewById(R.id.linear);
						final TextView yes = (TextView) dialog.findViewById(R.id.yes);
						final TextView no = (TextView) dialog.findViewById(R.id.no);
						final TextView title = (TextView) dialog.findViewById(R.id.title);
						final TextView text = (TextView) dialog.findViewById(R.id.text);
						dia.setCancelable(true);
						dia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						android.view.animation.ScaleAnimation scale = new android.view.animation.ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
						scale.setDuration(200);
						scale.setFillAfter(true);
						linear.startAnimation(scale);
						// Unlike the other lookups, the fallback for the title color is the stored
						// "cg_name" string rather than a literal.
						title.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", app_data.getString("cg_name", ""), isDark)));
						no.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
						text.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
						title.setText("\u062d\u0630\u0641 \u067e\u0633 \u0632\u0645\u06cc\u0646\u0647 \u06af\u0641\u062a\u06af\u0648");
						text.setText("\u0622\u06cc\u0627 \u0627\u0632 \u0627\u0646\u062c\u0627\u0645 \u0627\u06cc\u0646 \u06a9\u0627\u0631 \u0627\u0637\u0645\u06cc\u0646\u0627\u0646 \u062f\u0627\u0631\u06cc\u062f\u061f");
						yes.setText("\u062d\u0630\u0641 \u06a9\u0631\u062f\u0646");
						yes.setTextColor(0xFFF44336);
						// Both buttons get the dialog color as fill and the primary text color as
						// ripple, with 25 px corners and no stroke.
						_rippleRoundStroke(yes, getSafeColorRaw(colors, defaultColors, "main_button_background", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), 25, 0, "#FFFFFF");
						_rippleRoundStroke(no, getSafeColorRaw(colors, defaultColors, "main_button_background", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), 25, 0, "#FFFFFF");
						linear.setBackground(new android.graphics.drawable.GradientDrawable() { public android.graphics.drawable.GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns((int)28, getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark)));
						
						yes.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								dia.dismiss();
								
									// An empty "bg_path" makes _ui draw the radial gradient
									// instead of an image, so clearing the key is enough to remove
									// the wallpaper from the preview.
									app_data.edit().putString("bg_path", "").commit();
									_AdvancedToast("\u067e\u0633 \u0632\u0645\u06cc\u0646\u0647 \u06af\u0641\u062a\u06af\u0648 \u062d\u0630\u0641 \u0634\u062f.", true, "#cc000000", (double)4000, 400, "error");
									
								
								_ui();
							}
						});
						
						no.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								dia.dismiss();
							}
						});
						
						dia.show();
					}
				});
				
				button1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						cd.dismiss();
						startActivityForResult(image, REQ_CD_IMAGE);
					}
				});
				
				// A toast appears only when the copy succeeds; on failure nothing is shown. On
				// success setBackgroundFromSystemWallpaper has already stored the path and called
				// _ui.
				button2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						cd.dismiss();
						if (setBackgroundFromSystemWallpaper(ChatSettingActivity.this, 
						linear5)) {
							_AdvancedToast("\u0627\u0646\u062c\u0627\u0645 \u0634\u062f.", true, "#cc000000", (double)4000, 400, "error");
						}
					}
				});
				
				cd.show();
			}
		});
		
		// Opens the system document picker with any type allowed but the MIME filter limited to
		// application/octet-stream, and asks for read and persistable grants. The chosen file
		// comes back to onActivityResult as REQ_CD_FILE.
		load_theme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
					"application/octet-stream"
				});
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
				startActivityForResult(intent, REQ_CD_FILE);
			}
		});
	}
	
	/**
	 * Order matters here: isDark is set before any color lookup, the theme index is seeded before
	 * _loadTheme parses it, and _loadTheme runs before _Click_Effect, the bubble drawing and _ui,
	 * which all read colors and defaultColors.
	 */
	private void initializeLogic() {
		// Any stored value other than "true", including a missing key, means light mode.
		if (app_data.getString("dark_mode", "").equals("true")) {
			isDark = true;
		}
		else {
			isDark = false;
		}
		if (isDark) {
			getWindow().setStatusBarColor(Color.parseColor("#FF181818"));
			getWindow().setNavigationBarColor(0xFF000000);
			getWindow().getDecorView().setSystemUiVisibility(0);
			change_theme_icon.setImageResource(R.drawable.ic_setting_8);
			change_theme_text.setText("\u062a\u063a\u06cc\u06cc\u0631 \u0628\u0647 \u062d\u0627\u0644\u062a \u0631\u0648\u0632");
		} else {
			getWindow().setStatusBarColor(Color.parseColor("#FFF5F5F5"));
			getWindow().setNavigationBarColor(0xFFFFFFFF);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
			change_theme_icon.setImageResource(R.drawable.ic_setting_3);
			change_theme_text.setText("\u062a\u063a\u06cc\u06cc\u0631 \u0628\u0647 \u062d\u0627\u0644\u062a \u0634\u0628");
		}
		// Seeds "0" on first launch so _loadTheme and the radio group start on aquaflow, index 0.
		if (!app_data.contains("peltetec_theme_number")) {
			app_data.edit().putString("peltetec_theme_number", "0").commit();
		}
		_loadTheme();
		_removeScollBar(hscroll1);
		_Click_Effect(change_theme, getSafeColorRaw(colors, defaultColors, "button_background", "#EEEEEE", isDark));
		linear21.setElevation((float)1.2d);
		linear2.setElevation((float)SketchwareUtil.getDip(getApplicationContext(), (int)(2)));
		// The sample card shrinks to 97% about its center on press and grows back on release or
		// cancel, 160 ms each. Returning true consumes the gesture, so the view's own click
		// handling is not reached; other actions return false.
		cardview1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View _view, MotionEvent _motionEvent) {
				switch (_motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
					android.view.animation.ScaleAnimation scale = new android.view.animation.ScaleAnimation(
						(float)1.0, (float)0.97, (float)1.0, (float)0.97, android.view.animation.Animation.RELATIVE_TO_SELF, (float)0.5, android.view.animation.Animation.RELATIVE_TO_SELF, (float)0.5
					);
					scale.setDuration((long)160);
					scale.setFillAfter(true);
					cardview1.startAnimation(scale);
					return true;
					
					case MotionEvent.ACTION_UP:
					android.view.animation.ScaleAnimation scaleup = new android.view.animation.ScaleAnimation(
						(float)0.97, (float)1.0, (float)0.97, (float)1.0, android.view.animation.Animation.RELATIVE_TO_SELF, (float)0.5, android.view.animation.Animation.RELATIVE_TO_SELF, (float)0.5
					);
					scaleup.setDuration((long)160);
					scaleup.setFillAfter(true);
					cardview1.startAnimation(scaleup);
					long tap = _motionEvent.getEventTime() - _motionEvent.getDownTime();
					
					
					return true;
					
					case MotionEvent.ACTION_CANCEL:
					android.view.animation.ScaleAnimation cancelScale = new android.view.animation.ScaleAnimation(
						(float)0.97, (float)1.0, (float)0.97, (float)1.0, android.view.animation.Animation.RELATIVE_TO_SELF, (float)0.5, android.view.animation.Animation.RELATIVE_TO_SELF, (float)0.5
					);
					cancelScale.setDuration((long)160);
					cancelScale.setFillAfter(true);
					cardview1.startAnimation(cancelScale);
					return true;
					
					default:
					return false;
				} }
			});
			// Restores the saved radius onto seekbar2 and the preview bubbles with a tail of
			// radius/3, e.g. 12 gives a 4 dp tail. _ui, called at the end of this method, redraws
			// both bubbles with a fixed 3 dp tail.
			if (app_data.contains("chat_corners")) {
				seekbar2.setProgress((int)(Double.parseDouble(app_data.getString("chat_corners", ""))));
				chatCorners = Double.parseDouble(app_data.getString("chat_corners", ""));
				float radius = (float)chatCorners;
				
				int sc = (int)(chatCorners / 3);
				
				
				android.graphics.drawable.GradientDrawable gradient = new android.graphics.drawable.GradientDrawable();
				int[] receivedColors = new int[]{getSafeColor(colors, defaultColors, "chat_received_msg_bg", "#FFFFFFFF", isDark),
					getSafeColor(colors, defaultColors, "chat_received_msg_bg", "#FFFFFFFF", isDark)};
				
				
				
				int scale = (int) getApplicationContext().getResources().getDisplayMetrics().density;
				gradient = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT,receivedColors);
				
				gradient.setCornerRadii(new float[]{radius * scale,radius * scale,radius * scale,radius * scale,radius * scale,radius * scale,sc * scale,sc * scale});
				
	messagebox1.setElevation((float)scale);
	messagebox1.setBackground(gradient);
	messagebox1.setClickable(true);
					
				android.graphics.drawable.GradientDrawable gradient2 = new android.graphics.drawable.GradientDrawable();
				int[] colors2 = new int[]{getSafeColor(colors, defaultColors, "chat_sent_msg_bg_1", "#FFD1FAF9", isDark),
					getSafeColor(colors, defaultColors, "chat_sent_msg_bg_2", "#FFD1FAF9", isDark)};
				
				
				
				int scale2 = (int) getApplicationContext().getResources().getDisplayMetrics().density;
				gradient2 = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT,colors2);
				
				gradient2.setCornerRadii(new float[]{radius * scale2,radius * scale2,radius * scale2,radius * scale2,sc * scale2,sc * scale2,radius * scale2,radius * scale2});
				
	message_box2.setElevation((float)scale2);
	message_box2.setBackground(gradient2);
	message_box2.setClickable(true);
			}
			// Restores the saved text size onto seekbar1 and both preview messages; values are
			// stored as whole numbers, so the int cast loses nothing.
			if (app_data.contains("chat_text_size")) {
				seekbar1.setProgress((int)(Double.parseDouble(app_data.getString("chat_text_size", ""))));
				chatTextSize = Double.parseDouble(app_data.getString("chat_text_size", ""));
				message1.setTextSize((int)chatTextSize);
				message2.setTextSize((int)chatTextSize);
			}
			// Every check mark starts hidden before the saved option is selected in the radio
			// group below.
			selected1.setVisibility(View.GONE);
			selected2.setVisibility(View.GONE);
			selected3.setVisibility(View.GONE);
			selected4.setVisibility(View.GONE);
			selected5.setVisibility(View.GONE);
			selected6.setVisibility(View.GONE);
			selected_c.setVisibility(View.GONE);
			// The custom-theme row is shown only once an imported theme exists under
			// "custom_theme".
			linear27.setVisibility(View.GONE);
			if (app_data.contains("custom_theme")) {
				linear27.setVisibility(View.VISIBLE);
			}
			// _Round copies each swatch's solid color into a GradientDrawable with a 300 px
			// radius, which makes swatches smaller than 600 px fully round. Each swatch must
			// already have a ColorDrawable background.
			_Round(theme_c, 300);
			_Round(theme1, 300);
			_Round(theme2, 300);
			_Round(theme3, 300);
			_Round(theme4, 300);
			_Round(theme5, 300);
			_Round(theme6, 300);
			// The check mark on the custom swatch is tinted white whether pressed or not.
			_ICC(selected_c, "#ffffff", "#ffffff");
			message1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/dana.ttf"), 0);
			message2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/dana.ttf"), 0);
			repalytext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/dana.ttf"), 0);
			replayname.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/dana.ttf"), 0);
			// The reply preview shows the stored "name", or nothing when it is missing.
			replayname.setText(app_data.getString("name", ""));
			
			// These locals shadow the fields but find the same views, since ids are looked up in
			// the same content view.
			FrameLayout theme_c = findViewById(R.id.theme_c);
			FrameLayout theme1 = findViewById(R.id.theme1);
			FrameLayout theme2 = findViewById(R.id.theme2);
			FrameLayout theme3 = findViewById(R.id.theme3);
			FrameLayout theme4 = findViewById(R.id.theme4);
			FrameLayout theme5 = findViewById(R.id.theme5);
			FrameLayout theme6 = findViewById(R.id.theme6);
			
			ImageView selected_c = findViewById(R.id.selected_c);
			
			ImageView selected1 = findViewById(R.id.selected1);
			ImageView selected2 = findViewById(R.id.selected2);
			ImageView selected3 = findViewById(R.id.selected3);
			ImageView selected4 = findViewById(R.id.selected4);
			ImageView selected5 = findViewById(R.id.selected5);
			ImageView selected6 = findViewById(R.id.selected6);
			
			// Registration order defines the indices 0 to 6 that are stored and mapped to theme
			// files.
			radioGroup.addOption(theme1, selected1);
			radioGroup.addOption(theme2, selected2);
			radioGroup.addOption(theme3, selected3);
			radioGroup.addOption(theme4, selected4);
			radioGroup.addOption(theme5, selected5);
			radioGroup.addOption(theme6, selected6);
			radioGroup.addOption(theme_c, selected_c);
			
				// The key was seeded above, so it is present here; a value such as "3" selects
				// theme4.
				themeNumber = Double.parseDouble(app_data.getString("peltetec_theme_number",""));
			
			
			radioGroup.selectOptionByIndex((int) themeNumber);
			
			// Picking a swatch saves its index, reloads the theme colors and repaints the screen.
			radioGroup.setOnOptionSelectedListener((selectedIndex, selectedFrame, selectedIcon) -> {
				app_data.edit().putString("peltetec_theme_number",String.valueOf(selectedIndex)).commit();
				_loadTheme();
				_ui();
				
			});
			
			_ui();
			// The import request from the launching Intent runs 100 ms later, after themes and
			// views are set up, and is dropped if the activity is already finishing. It needs the
			// extra open_theme_import equal to "true" and theme_uri holding an absolute path or a
			// Uri string. A .rtheme file opened with the app (the manifest's VIEW filter) sets them
			// from the Intent's data.
			if (getIntent().getData() != null) {
				getIntent().putExtra("open_theme_import", "true").putExtra("theme_uri", getIntent().getData().toString());
			}
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				if (isFinishing() || isDestroyed())
					return;
				try {
					if (getIntent().hasExtra("open_theme_import") && getIntent().getStringExtra("open_theme_import").equals("true")) {
						String uriString = getIntent().getStringExtra("theme_uri");
						if (uriString == null || uriString.isEmpty()) {
							_AdvancedToast("\u0647\u06cc\u0686 \u0641\u0627\u06cc\u0644\u06cc \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a.", false, "#E5194A", (double)5000, 400, "error");
							return;
						}
						// This second check also rejects paths that contain only whitespace.
						if (uriString == null || uriString.trim().isEmpty()) {
							_AdvancedToast("\u0645\u0633\u06cc\u0631 \u0641\u0627\u06cc\u0644 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a.", false, "#E5194A", (double)5000, 400, "error");
							return;
						}
						
						android.net.Uri fileUri;
						try {
							if (uriString.startsWith("/")) {
								java.io.File f = new java.io.File(uriString);
								fileUri = android.net.Uri.fromFile(f);
								} else {
								fileUri = android.net.Uri.parse(uriString);
							}
							} catch (Exception e) {
							e.printStackTrace();
							_AdvancedToast("\u062e\u0637\u0627 \u062f\u0631 \u067e\u0631\u062f\u0627\u0632\u0634 \u0645\u0633\u06cc\u0631 \u0641\u0627\u06cc\u0644.", false, "#E5194A", (double)5000, 400, "error");
							return;
						}
						
						InputStream in = null;
						try {
							// دریافت نام فایل
							String displayName = getFileNameFromUriSafe(fileUri);
							if ((displayName == null || displayName.isEmpty()) && fileUri.getPath() != null) {
								displayName = new java.io.File(fileUri.getPath()).getName();
							}
							// The suffix check ignores case, so "Night.RTHEME" is accepted.
							if (displayName == null || !displayName.toLowerCase().endsWith(".rtheme")) {
								_AdvancedToast("\u0641\u0631\u0645\u062a \u0641\u0627\u06cc\u0644 \u0645\u0639\u062a\u0628\u0631 \u0646\u06cc\u0633\u062a (.rtheme).", false, "#E5194A", (double)5000, 400, "error");
								return;
							}
							
							in = getContentResolver().openInputStream(fileUri);
							if (in == null) {
								_AdvancedToast("\u0627\u0645\u06a9\u0627\u0646 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0641\u0627\u06cc\u0644 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f.", false, "#E5194A", (double)5000, 400, "error");
								return;
							}
							
							java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
							byte[] buffer = new byte[4096];
							int len;
							int total = 0;
							// Reads 4096-byte chunks and stops once the running total exceeds
							// 1,048,576 bytes. A file of exactly 1 MiB passes after 256 full
							// chunks; any further data on the next read triggers the size error.
							int maxBytes = 1024 * 1024;
							
							while ((len = in.read(buffer)) != -1) {
								total += len;
								if (total > maxBytes) {
									_AdvancedToast("\u062d\u062c\u0645 \u0641\u0627\u06cc\u0644 \u062a\u0645 \u0628\u06cc\u0634 \u0627\u0632 \u062d\u062f \u0645\u062c\u0627\u0632 \u0627\u0633\u062a.", false, "#E5194A", (double)5000, 400, "error");
									return;
								}
								baos.write(buffer, 0, len);
							}
							
							// The whole buffer is decoded as UTF-8 and parsed as one JSON object;
							// malformed JSON throws into the catch below.
							String jsonText = baos.toString("UTF-8");
							JSONObject themeRoot = new JSONObject(jsonText);
							
							String signature = themeRoot.optString("signature");
							// optString yields an empty string when "signature" is absent, so a
							// missing signature fails this comparison just like a wrong one.
							if (!"rchatheme_v1".equals(signature)) {
								_AdvancedToast("\u0641\u0627\u06cc\u0644 \u062a\u0645 \u0645\u0639\u062a\u0628\u0631 \u0646\u06cc\u0633\u062a (signature).", false, "#E5194A", (double)5000, 400, "error");
								return;
							}
							
							// "theme_name" is only checked for presence; only the "colors" object
							// is kept.
							if (themeRoot.has("theme_name") && themeRoot.has("colors")) {
								JSONObject customColors = themeRoot.getJSONObject("colors");
								// apply writes to disk in the background but updates the in-memory
								// preferences at once, so the _loadTheme call below already reads
								// the new custom theme.
								app_data.edit().putString("custom_theme", customColors.toString()).apply();
								_AdvancedToast("\u062a\u0645 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0639\u0645\u0627\u0644 \u0634\u062f.", false, "#2ecc71", (double)5000, 400, "success");
								linear27.setVisibility(View.VISIBLE);
								radioGroup.selectOptionByIndex(6);
								_loadTheme();
								_ui();
								} else {
								_AdvancedToast("\u0633\u0627\u062e\u062a\u0627\u0631 \u0641\u0627\u06cc\u0644 \u062a\u0645 \u0646\u0627\u0642\u0635 \u0627\u0633\u062a.", false, "#E5194A", (double)5000, 400, "error");
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							_AdvancedToast("\u062e\u0637\u0627 \u062f\u0631 \u0627\u0639\u0645\u0627\u0644 \u062a\u0645", false, "#E5194A", (double)5000, 400, "error");
							} finally {
							if (in != null) {
								try { in.close(); } catch (Exception ignored) {}
							}
						}
					}
					} catch (Exception e) {
					// Outer guard for failures before the inner try, such as a missing
					// "open_theme_import" extra value.
					_AdvancedToast("\u062e\u0637\u0627 \u062f\u0631 \u0627\u0639\u0645\u0627\u0644 \u062a\u0645", false, "#E5194A", (double)5000, 400, "error");
				}
			}, 100);
		}
		
		/**
		 * Handles both pickers. Each collects file paths through FileUtil, from ClipData when
		 * several items came back or from getData otherwise, and then uses only the first path.
		 */
		@Override
		protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
			super.onActivityResult(_requestCode, _resultCode, _data);
			
			switch (_requestCode) {
				case REQ_CD_FILE:
				if (_resultCode == Activity.RESULT_OK) {
					ArrayList<String> _filePath = new ArrayList<>();
					if (_data != null) {
						if (_data.getClipData() != null) {
							for (int _index = 0; _index < _data.getClipData().getItemCount(); _index++) {
								ClipData.Item _item = _data.getClipData().getItemAt(_index);
								_filePath.add(FileUtil.convertUriToFilePath(getApplicationContext(), _item.getUri()));
							}
							} else {
							_filePath.add(FileUtil.convertUriToFilePath(getApplicationContext(), _data.getData()));
						}
					}
					if (!_filePath.isEmpty()) {
						// Same validation chain as the launch-intent import: non-blank path, Uri
						// conversion, .rtheme name, readable stream, 1 MiB cap, signature, then
						// the required keys.
						String selectedPath = _filePath.get(0);
						if (selectedPath == null || selectedPath.trim().isEmpty()) {
							_AdvancedToast("\u0645\u0633\u06cc\u0631 \u0641\u0627\u06cc\u0644 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a.", false, "#E5194A", (double)5000, 400, "error");
							break;
						}
						
						android.net.Uri fileUri;
						try {
							if (selectedPath.startsWith("/")) {
								java.io.File f = new java.io.File(selectedPath);
								fileUri = android.net.Uri.fromFile(f);
								} else {
								fileUri = android.net.Uri.parse(selectedPath);
							}
							} catch (Exception e) {
							e.printStackTrace();
							_AdvancedToast("\u062e\u0637\u0627 \u062f\u0631 \u067e\u0631\u062f\u0627\u0632\u0634 \u0645\u0633\u06cc\u0631 \u0641\u0627\u06cc\u0644.", false, "#E5194A", (double)5000, 400, "error");
							break;
						}
						
						InputStream in = null;
						try {
							String displayName = getFileNameFromUriSafe(fileUri);
							if ((displayName == null || displayName.isEmpty()) && fileUri.getPath() != null) {
								displayName = new java.io.File(fileUri.getPath()).getName();
							}
							if (displayName == null || !displayName.toLowerCase().endsWith(".rtheme")) {
								_AdvancedToast("\u0641\u0631\u0645\u062a \u0641\u0627\u06cc\u0644 \u0645\u0639\u062a\u0628\u0631 \u0646\u06cc\u0633\u062a (.rtheme).", false, "#E5194A", (double)5000, 400, "error");
								break;
							}
							
							in = getContentResolver().openInputStream(fileUri);
							if (in == null) {
								_AdvancedToast("\u0627\u0645\u06a9\u0627\u0646 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0641\u0627\u06cc\u0644 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f.", false, "#E5194A", (double)5000, 400, "error");
								break;
							}
							
							java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
							byte[] buf = new byte[4096];
							int read;
							int total = 0;
							int max = 1024 * 1024;
							
							while ((read = in.read(buf)) != -1) {
								total += read;
								if (total > max) {
									_AdvancedToast("\u062d\u062c\u0645 \u0641\u0627\u06cc\u0644 \u062a\u0645 \u0628\u06cc\u0634 \u0627\u0632 \u062d\u062f \u0645\u062c\u0627\u0632 \u0627\u0633\u062a.", false, "#E5194A", (double)5000, 400, "error");
									// This return leaves the method; because the switch is the
									// last statement, it has the same effect as the break used on
									// the other error paths.
									return;
								}
								baos.write(buf, 0, read);
							}
							
							String jsonText = baos.toString("UTF-8");
							JSONObject themeRoot = new JSONObject(jsonText);
							
							String sig = themeRoot.optString("signature");
							if (!"rchatheme_v1".equals(sig)) {
								_AdvancedToast("\u0641\u0627\u06cc\u0644 \u062a\u0645 \u0645\u0639\u062a\u0628\u0631 \u0646\u06cc\u0633\u062a (signature).", false, "#E5194A", (double)5000, 400, "error");
								break;
							}
							if (themeRoot.has("theme_name") && themeRoot.has("colors")) {
								JSONObject customColors = themeRoot.getJSONObject("colors");
								app_data.edit().putString("custom_theme", customColors.toString()).apply();
								_AdvancedToast("\u062a\u0645 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0639\u0645\u0627\u0644 \u0634\u062f.", false, "#2ecc71", (double)5000, 400, "success");
								linear27.setVisibility(View.VISIBLE);
								// Selecting index 6 moves the radio group to the custom swatch,
								// and _loadTheme and _ui then apply the stored colors.
								radioGroup.selectOptionByIndex(6);
								_loadTheme();
								_ui();
								} else {
								_AdvancedToast("\u0633\u0627\u062e\u062a\u0627\u0631 \u0641\u0627\u06cc\u0644 \u062a\u0645 \u0646\u0627\u0642\u0635 \u0627\u0633\u062a.", false, "#E5194A", (double)5000, 400, "error");
							}
							
							} catch (Exception e) {
							e.printStackTrace();
							_AdvancedToast("\u062e\u0637\u0627 \u062f\u0631 \u062e\u0648\u0627\u0646\u062f\u0646 \u06cc\u0627 \u0627\u0639\u0645\u0627\u0644 \u062a\u0645.", false, "#E5194A", (double)5000, 400, "error");
							} finally {
							if (in != null) {
								try { in.close(); } catch (Exception ignored) {}
							}
						}
						
						} else {
						_AdvancedToast("\u0647\u06cc\u0686 \u0641\u0627\u06cc\u0644\u06cc \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a.", false, "#E5194A", (double)5000, 400, "error");
					}
				}
				break;
				case REQ_CD_IMAGE:
				// The first picked image is handed to setBackgroundFromPath, which copies it into
				// app storage, stores "bg_path" and calls _ui.
				if (_resultCode == Activity.RESULT_OK) {
					ArrayList<String> _filePath = new ArrayList<>();
					if (_data != null) {
						if (_data.getClipData() != null) {
							for (int _index = 0; _index < _data.getClipData().getItemCount(); _index++) {
								ClipData.Item _item = _data.getClipData().getItemAt(_index);
								_filePath.add(FileUtil.convertUriToFilePath(getApplicationContext(), _item.getUri()));
							}
							} else {
							_filePath.add(FileUtil.convertUriToFilePath(getApplicationContext(), _data.getData()));
						}
					}
					setBackgroundFromPath(this
					, _filePath.get((int)(0)), linear5);
				}
				break;
				default:
				break;
			}
		}
		
		@Override
		public void onBackPressed() {
			finish();
			overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
		}
		/**
		 * Tints an image from two color strings: the first for the not-pressed state (the negated
		 * state_pressed entry), the second while pressed. Color.parseColor throws on malformed
		 * input, so callers pass getSafeColorRaw results.
		 */
		public void _ICC (final ImageView _imageView, final String _newColor, final String _pressedColor) {
			_imageView.setImageTintList(new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}}, new int[]{
					(Color.parseColor(_newColor)), (Color.parseColor(_pressedColor))}));
			
			
		}
		
		
		/**
		 * Maps the saved index to a bundled theme asset or to "custom". An out-of-range index
		 * falls back to aquaflow.json: "9" gives aquaflow, "6" gives custom, and unparsable text
		 * keeps the previous inputNumber. Bundled themes set colors inside the ThemeManager
		 * callback; the custom branch parses "custom_theme" directly. Both parse defaultColors
		 * from "app_default_theme".
		 */
		public void _loadTheme() {
			if (app_data.contains("peltetec_theme_number")) {
				String s = app_data.getString("peltetec_theme_number", "");
				try {
					inputNumber = Double.parseDouble(s);
					} catch (Exception e) {
					
				}
			}
			String[] themeMap = {
				"aquaflow.json",
				"emeraldgreen.json",
				"crimsonrose.json",
				"vividviolet.json",
				"sunsetorange.json",
				"royalblue.json",
				"custom"
			};
			// Guards the array index: any value below 0 or at least 7 uses the first theme.
			String themeName = (inputNumber < 0 || inputNumber >= themeMap.length)
			? "aquaflow.json"
			: themeMap[(int) inputNumber];
				
				if (!themeName.equals("custom")) {
					ThemeManager.loadTheme(this, themeName, new ThemeManager.ThemeCallback() {
						@Override
						public void onThemeReady(JSONObject themeJson) {
							try {
								String app_default_theme = app_data.getString("app_default_theme", "");
								// If "app_default_theme" is missing or not valid JSON, the
								// exception is swallowed before the colors assignment, so colors
								// keeps its earlier value.
								defaultColors = new JSONObject(app_default_theme);
								colors = themeJson.getJSONObject("colors");
								String theme_name = themeJson.getString("theme_name");
							} catch (Exception e) {}
						}
						@Override
						public void onThemeError(String errMsg) {
							SketchwareUtil.showMessage(getApplicationContext(), errMsg);
						}
					});
					} else {
					try {
						String default_theme = app_data.getString("app_default_theme", "");
						defaultColors = new JSONObject(default_theme);
						// With no stored custom theme the null default skips parsing, and colors
						// again keeps its earlier value.
						String custom_theme = app_data.getString("custom_theme", null);
						if (custom_theme != null) {
							
							try {
								colors = new JSONObject(custom_theme);
								} catch (JSONException e) {
								
							}
						}
						} catch (Exception e) {
						
					}
				}
			}
			/**
			 * Three lookup tiers under a mode-prefixed key: user theme, default theme, then the
			 * literal. Example: key "toolbar" with isDark true looks up "dark_toolbar"; if that
			 * holds "#12", parsing fails and the literal "#F5F5F5" is parsed instead, with black
			 * as the result only when the literal is also unparsable.
			 */
			public static int getSafeColor(JSONObject peltetecTheme_colors, JSONObject peltetecTheme_default_colors, String theme_key, String theme_default_color, boolean isDark) {
				String modePeltetecTheme_key = (isDark ? "dark_" : "light_") + theme_key;
				
				String colorStr = null;
				
				try {
					// 1) اول در جیسون کاربر جست و جو میشه
					if (peltetecTheme_colors != null) {
						// از optString استفاده میکنیم تا در صورت نبودن فقط "" برگردانه
						colorStr = peltetecTheme_colors.optString(modePeltetecTheme_key, "");
					}
					
					// 2) اگر در جیسون کاربر نبود یا خالی بود از جیسون پیش فرض میخونیم
					if ((colorStr == null || colorStr.trim().isEmpty()) && peltetecTheme_default_colors != null) {
						colorStr = peltetecTheme_default_colors.optString(modePeltetecTheme_key, "");
					}
					} catch (Exception e) {
					
				}
				// 3) اگر هر دو خالی بودن رنگ پیش فرض اعمال میشه
				if (colorStr == null || colorStr.trim().isEmpty()) {
					colorStr = theme_default_color;
				}
				
				// 4) در نهایت تلاش برای تبدیل به رنگ و مدیریت خطا و دادن مقدار پیش فرض
				try {
					return Color.parseColor(colorStr);
					} catch (IllegalArgumentException e) {
					try {
						// اگر رنگ پیش فرض هم مشکلی داشت یک رنگ امن برگردون
						return Color.parseColor(theme_default_color);
						} catch (Exception ex) {
						// آخرین پناه: سیاه
						return Color.BLACK;
					}
				}
			}
			
			/**
			 * String counterpart of getSafeColor for callers that need text: it runs the same
			 * three tiers and returns the found string only after it parses as a color. When it
			 * does not, the literal fallback is returned without being checked.
			 */
			public static String getSafeColorRaw(JSONObject peltetecTheme_colors, JSONObject peltetecTheme_default_colors, String theme_key, String theme_default_color, boolean isDark) {
				// انتخاب نام کلید بر اساس مود فعلی
				String modePeltetecTheme_key = (isDark ? "dark_" : "light_") + theme_key;
				
				String colorStr = null;
				
				try {
					// 1) جست و جو در تم کاربر (اگر موجود باشد)
					if (peltetecTheme_colors != null) {
						colorStr = peltetecTheme_colors.optString(modePeltetecTheme_key, "");
					}
					
					// 2) اگر در تم کاربر موجود نبود یا خالی بود، سراغ تم پیش‌فرض رفته
					if ((colorStr == null || colorStr.trim().isEmpty()) && peltetecTheme_default_colors != null) {
						colorStr = peltetecTheme_default_colors.optString(modePeltetecTheme_key, "");
					}
					} catch (Exception e) {
					// خطاها را در حد امکان نادیده می‌گیریم تا بعداً مقدار پیش فرض داده شود
				}
				
				// اگر هنوز مقدار نداشت از مقدار پیش فرض داده شده استفاده کن
				if (colorStr == null || colorStr.trim().isEmpty()) {
					colorStr = theme_default_color;
				}
				
				// 3) سعی در پارس کردن مقدار برای صحت‌سنجی؛ اگر شکست خورد از theme_default_color استفاده کن
				try {
					Color.parseColor(colorStr); // فقط برای اعتبارسنجی
					return colorStr;
					} catch (Exception e) {
					// آخرین پناه: استفاده از رشته پیش‌فرض ارائه شده
					return theme_default_color;
				}
			}
			
			/**
			 * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which rounds to 28.
			 */
			private int dpToPx(int dp) {
				return Math.round(dp * getResources().getDisplayMetrics().density);
				
			}
			
			/**
			 * Reads the MediaStore DATA column of the first row for the Uri; returns null when the
			 * query gives no cursor or no rows. getColumnIndexOrThrow throws if the provider lacks
			 * that column.
			 */
			private String getRealPathFromUri(Uri uri) {
				String result = null;
				String[] projection = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						result = cursor.getString(idx);
					}
					cursor.close();
				}
				return result;
			}
			/**
			 * Builds a ripple background: _focus is the fill, _pressed the ripple color, _round
			 * the corner radius in px and _stroke the border width in px. The stroke color loses
			 * any "#" and gets one added back, so "FFFFFF" and "#FFFFFF" both work.
			 */
			public void _rippleRoundStroke(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeColor) {
				android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable();
				GG.setColor(Color.parseColor(_focus));
				GG.setCornerRadius((float) _round);
				GG.setStroke((int) _stroke, Color.parseColor("#" + _strokeColor.replace("#", "")));
				android.content.res.ColorStateList RE = new android.content.res.ColorStateList(
				new int[][]{new int[]{}},
				new int[]{Color.parseColor(_pressed)}
				);
				_view.setBackground(new android.graphics.drawable.RippleDrawable(RE, GG, null));
				
			}
			
			
			/**
			 * Turns a solid background into a rounded one of the same color; the view's current
			 * background must be a ColorDrawable for the cast to succeed, and the radius is
			 * truncated to whole pixels.
			 */
			public void _Round(final View _view, final double _round) {
				android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();
				android.graphics.drawable.ColorDrawable color = new ColorDrawable();
				color = (ColorDrawable) _view.getBackground();
				gd.setColor(color.getColor());
				gd.setCornerRadius((int) _round);
				_view.setBackground(gd);
			}
			
			/**
			 * Replaces the seek bar's track and thumb. Layers tagged with the background and
			 * progress ids let the SeekBar drive the ClipDrawable's level, revealing the fill up
			 * to the thumb. Example at density 2 with a 5 dp track and 14 dp thumb: 10 px track
			 * with 5 px corners, 28 px thumb, 9 px inset above and below.
			 */
			private void styleSeekBar(final android.widget.SeekBar seekBar,
			int filledColor,
			int backgroundColor,
			int thumbColor,
			int trackHeightDp,
			int thumbSizeDp) {
				float density = seekBar.getContext().getResources().getDisplayMetrics().density;
				int trackHeightPx = (int)(trackHeightDp * density);
				int thumbSizePx = (int)(thumbSizeDp * density);
				
				// 🟢 سمت چپ → رنگ اصلی
				GradientDrawable leftTrack = new GradientDrawable();
				leftTrack.setShape(GradientDrawable.RECTANGLE);
				leftTrack.setCornerRadius(trackHeightPx / 2f);
				leftTrack.setColor(filledColor); // رنگ اصلی
				
				// با ClipDrawable نشون می‌دیم فقط تا جایی که کاربر کشیده
				ClipDrawable clipDrawable = new ClipDrawable(leftTrack, Gravity.START, ClipDrawable.HORIZONTAL);
				
				// 🔵 سمت راست → رنگ پس‌زمینه
				GradientDrawable rightTrack = new GradientDrawable();
				rightTrack.setShape(GradientDrawable.RECTANGLE);
				rightTrack.setCornerRadius(trackHeightPx / 2f);
				rightTrack.setColor(backgroundColor); // رنگ پس‌زمینه
				
				// لایه‌ها: پس‌زمینه پایین، پر شونده بالا
				LayerDrawable layers = new LayerDrawable(new Drawable[]{rightTrack, clipDrawable});
				layers.setId(0, android.R.id.background);
				layers.setId(1, android.R.id.progress);
				
				// وسط‌چین کردن نوار نسبت به Thumb
				int topPadding = (int)((thumbSizePx - trackHeightPx) / 2f);
				int bottomPadding = (int)((thumbSizePx - trackHeightPx) / 2f);
				
				layers.setLayerInset(0, 0, topPadding, 0, bottomPadding);
				layers.setLayerInset(1, 0, topPadding, 0, bottomPadding);
				
				seekBar.setProgressDrawable(layers);
				
				// 🔘 Thumb
				GradientDrawable thumb = new GradientDrawable();
				thumb.setShape(GradientDrawable.OVAL);
				thumb.setSize(thumbSizePx, thumbSizePx);
				thumb.setColor(thumbColor);
				
				seekBar.setThumb(thumb);
				// A zero thumb offset keeps the thumb's edge aligned with the track ends.
				seekBar.setThumbOffset(0);
			}
			/**
			 * Renders any drawable into a new w by h ARGB_8888 bitmap by stretching it to the full
			 * canvas.
			 */
			private android.graphics.Bitmap getBitmapFromDrawable(android.graphics.drawable.Drawable drawable, int w, int h) {
				android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
				android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
				return bitmap;
			}
			/**
			 * Normalizes before parsing: "0xFF00FF" becomes "#FF00FF", "abc" becomes "#abc" and
			 * then "#aabbcc". Any other length than 7 or 9 characters switches to the fallback,
			 * e.g. "#12345"; if the parse still fails, the raw fallback is tried, then gray.
			 */
			private int safeParseColor(String c, String fallback) {
				try {
					if (c == null) c = fallback;
					c = c.trim();
					// نرمال‌سازی فرمت‌ها
					if (c.startsWith("0x") || c.startsWith("0X")) c = "#" + c.substring(2);
					if (!c.startsWith("#")) c = "#" + c;
					// اگر فرمت 3 کاراکتری (#RGB) بود -> تبدیل به #RRGGBB
					if (c.length() == 4) {
						char r = c.charAt(1), g = c.charAt(2), b = c.charAt(3);
						c = "#" + r + r + g + g + b + b;
					}
					// معتبر بودن طول رشته
					if (!(c.length() == 7 || c.length() == 9)) {
						// اگر طول نامعتبر بود، سعی دوباره با fallback
						c = fallback.startsWith("#") ? fallback : "#" + fallback;
					}
					return Color.parseColor(c);
					} catch (IllegalArgumentException ex) {
					// آخرین پناه: تلاش با fallback خالی یا رنگ پیش‌فرض سیستم
					try { return Color.parseColor(fallback); } catch (Exception e) { return Color.GRAY; }
				}
			}
			
			/**
			 * Accepts either a Uri or a String path. The name must end in .jpg, .jpeg, .png or
			 * .webp, ignoring case, and the stream must report at most 5 MiB. The image is copied
			 * to files/wallpapers/bg_current plus the original extension, its path is stored as
			 * "bg_path" and the preview is repainted. The context must be a ChatSettingActivity
			 * for the final _ui call.
			 */
			public static boolean setBackgroundFromPath(Context context, Object bgPath, LinearLayout targetLayout) {
				try {
					java.io.InputStream inputStream;
					String fileName;
					// 1. تشخیص نوع ورودی (Uri یا رشته مسیر)
					if (bgPath instanceof Uri) {
						Uri uri = (Uri) bgPath;
						inputStream = context.getContentResolver().openInputStream(uri);
						fileName = uri.getLastPathSegment(); // استخراج نام فایل از انتهای URI
					} else {
						File sourceFile = new File((String) bgPath);
						inputStream = new java.io.FileInputStream(sourceFile);
						fileName = sourceFile.getName(); // استخراج نام فایل از مسیر
					}
					if (fileName == null) { inputStream.close(); return false; }
					
					// 2. بررسی فرمت تصویر بر اساس پسوند
					String lowerName = fileName.toLowerCase();
					boolean isImage = lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg") ||
					lowerName.endsWith(".png") || lowerName.endsWith(".webp");
					if (!isImage) { inputStream.close(); return false; } // فرمت نامعتبر
					
					// 3. بررسی حجم فایل (محدودیت 5 مگابایت)
					int fileSize = inputStream.available();
					if (fileSize > 5 * 1024 * 1024) {
						inputStream.close();
						return false; // خطای حجم
					}
					
					// 4. آماده‌سازی پوشه و تنظیم نام فایل مقصد
					File wallpaperDir = new File(context.getFilesDir(), "wallpapers");
					if (!wallpaperDir.exists()) wallpaperDir.mkdirs();
					
					// دریافت پسوند فایل اصلی برای حفظ فرمت
					String extension = fileName.substring(fileName.lastIndexOf("."));
					File targetFile = new File(wallpaperDir, "bg_current" + extension);
					
					// 5. کپی کردن فایل
					java.io.FileOutputStream outputStream = new java.io.FileOutputStream(targetFile);
					byte[] buffer = new byte[4096];
					int read;
					while ((read = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, read);
					}
					inputStream.close();
					outputStream.close();
					
					// 6. ذخیره مسیر و بروزرسانی View
					SharedPreferences prefs = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
					prefs.edit().putString("bg_path", targetFile.getAbsolutePath()).apply();
					((ChatSettingActivity) context)._ui();
					
					return true;
					} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			
			/**
			 * Works only when the wallpaper comes back as a BitmapDrawable with a bitmap. That
			 * bitmap is saved as JPEG at quality 90 to files/wallpapers/bg_current.jpg and its
			 * path stored as "bg_path"; _ui runs only when the context is this activity. Any other
			 * case or exception returns false.
			 */
			public static boolean setBackgroundFromSystemWallpaper(Context context, LinearLayout targetLayout) {
				try {
					android.app.WallpaperManager wm = android.app.WallpaperManager.getInstance(context);
					android.graphics.drawable.Drawable wallpaperDrawable = wm.getDrawable();
					if (wallpaperDrawable instanceof android.graphics.drawable.BitmapDrawable) {
						android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) wallpaperDrawable).getBitmap();
						if (bitmap != null) {
							
							// ساخت پوشه مقصد
							File wallpaperDir = new File(context.getFilesDir(), "wallpapers");
							if (!wallpaperDir.exists()) wallpaperDir.mkdirs();
							
							// نام ثابت برای کاغذدیواری جاری
							File targetFile = new File(wallpaperDir, "bg_current.jpg");
							
							// ذخیره Bitmap در حافظه داخلی
							java.io.FileOutputStream out = new java.io.FileOutputStream(targetFile);
							bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
							out.flush();
							out.close();
							
							// ذخیره مسیر در SharedPreferences
							SharedPreferences prefs = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
							prefs.edit().putString("bg_path", targetFile.getAbsolutePath()).apply();
							
							
							if (context instanceof ChatSettingActivity) {
								((ChatSettingActivity) context)._ui();
							}
							
							return true;
						}
					}
					
					} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
			/**
			 * Scales the bitmap to cover the view and centers it, cropping the overflow. Example:
			 * a 2000 by 1000 bitmap for a 500 by 800 view is wider in ratio (2000×800 > 1000×500),
			 * so scale is 800/1000 = 0.8, scaled width 1600, and dx = (500 − 1600)/2 = −550 crops
			 * 550 px from each side.
			 */
			public static Drawable createCenterCropDrawable(Context context, Bitmap originalBitmap, int viewWidth, int viewHeight) {
				// شکل‌دهی BitmapShader
				BitmapShader shader = new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				
				// پیدا کردن scale و translate
				float scale;
				float dx = 0, dy = 0;
				
				// اگر تصویر عرضش نسبت به ارتفاع بزرگ‌تر از viewWidth/viewHeight شود:
				if (originalBitmap.getWidth() * viewHeight > originalBitmap.getHeight() * viewWidth) {
					// مقیاس بر اساس ارتفاع و برش افقی
					scale = (float) viewHeight / originalBitmap.getHeight();
					dx = (viewWidth - originalBitmap.getWidth() * scale) * 0.5f;
					} else {
					// مقیاس بر اساس عرض و برش عمودی
					scale = (float) viewWidth / originalBitmap.getWidth();
					dy = (viewHeight - originalBitmap.getHeight() * scale) * 0.5f;
				}
				
				// ماتریس Translation + Scale
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				matrix.postTranslate(dx, dy);
				shader.setLocalMatrix(matrix);
				
				// Paint
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setShader(shader);
				
				// ساختن Bitmap موقت و رسم روی Canvas
				Bitmap tempBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(tempBitmap);
				canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
				
				// تبدیل به BitmapDrawable
				return new BitmapDrawable(context.getResources(), tempBitmap);
			}
			
			/**
			 * Name lookup in three steps: the provider's DISPLAY_NAME column, then the text after
			 * the last '/' of the Uri path, then getLastPathSegment. Query failures are only
			 * logged, so the path-based steps still run.
			 */
			private String getFileNameFromUriSafe(android.net.Uri uri) {
				String result = null;
				
				// تلاش برای گرفتن DISPLAY_NAME
				try {
					android.database.Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						int index = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
						if (index != -1) result = cursor.getString(index);
					}
					if (cursor != null) cursor.close();
					} catch (Exception e) {
					e.printStackTrace();
				}
				
				// fallback: گرفتن از مسیر URI
				if (result == null) {
					String path = uri.getPath();
					if (path != null) {
						int cut = path.lastIndexOf('/');
						if (cut != -1) result = path.substring(cut + 1);
					}
				}
				
				// fallback نهایی: lastPathSegment
				return result != null ? result : uri.getLastPathSegment();
			}
			
			/**
			 * Returns the provider's SIZE column in bytes, or -1 when the query fails, returns no
			 * row, or the size is absent or null.
			 */
			private long getFileSizeFromUriSafe(Uri fileUri) {
				long sizeBytes = -1;
				try {
					android.database.Cursor cursor = getContentResolver().query(fileUri, null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						int sizeIndex = cursor.getColumnIndex(android.provider.OpenableColumns.SIZE);
						if (sizeIndex != -1 && !cursor.isNull(sizeIndex)) {
							sizeBytes = cursor.getLong(sizeIndex);
						}
					}
					if (cursor != null) cursor.close();
					} catch (Exception e) {
					e.printStackTrace();
				}
				return sizeBytes;
			}
			
			/**
			 * Parses the color string and installs a rectangular ripple in that color from
			 * Drawables, then makes the view clickable so the ripple can show.
			 */
			public void _Click_Effect(final View _view, final String _color) {
				_view.setBackground(Drawables.getSelectableDrawableFor(Color.parseColor(_color)));
				_view.setClickable(true);
			}
			
			
			/**
			 * Quick pop from 90% to full size over 200 ms, pivoting at the horizontal center and
			 * 70% of the height.
			 */
			public void _clickAnimation(final View _view) {
				android.view.animation.ScaleAnimation scale = new android.view.animation.ScaleAnimation((float)0.9, (float)1.0, (float)0.9, (float)1.0, android.view.animation.Animation.RELATIVE_TO_SELF, (float)0.5, android.view.animation.Animation.RELATIVE_TO_SELF, (float)0.7);
				scale.setDuration((int)(200));
				scale.setFillAfter(true);
				_view.startAnimation(scale);
			}
			
			
			/**
			 * Ripple-only background with no content and no mask, colored from the given string.
			 */
			public void _RippleEffects(final String _color, final View _view) {
				android.content.res.ColorStateList Ripple = new android.content.res.ColorStateList(
				new int[][]{new int[]{}},
				new int[]{Color.parseColor(_color)}
				);
				_view.setBackground(new android.graphics.drawable.RippleDrawable(Ripple, null, null));
				
			}
			
			
			/**
			 * Repaints every themed view from colors, defaultColors and isDark, and is called
			 * after each settings change. An empty "bg_path" gives a radial gradient behind the
			 * chat preview; otherwise the stored image is decoded and center-cropped. Both
			 * backgrounds are applied in post() so linear5's size is known.
			 */
			public void _ui() {
				if (app_data.getString("bg_path", "").equals("")) {
					// اعمال گردینت به linear5
					int[] gradientColors = {
						safeParseColor(getSafeColorRaw(colors, defaultColors,
						"chat_bg_grad_1", "#40C7C7", isDark), "#40C7C7"),
						safeParseColor(getSafeColorRaw(colors, defaultColors,
						"chat_bg_grad_2", "#CFF9F9", isDark), "#7ADDDD")
						
					};
					
					android.graphics.drawable.GradientDrawable gradient = new android.graphics.drawable.GradientDrawable();
					gradient.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
					gradient.setGradientType(android.graphics.drawable.GradientDrawable.RADIAL_GRADIENT); // RADIAL! نه LINEAR
					gradient.setGradientCenter(0.5f, 0.5f); // مرکز گردینت (وسط)
					gradient.setColors(gradientColors);
					gradient.setCornerRadius(0f);
					// بعد از ساخت لی‌اوت و مشخص‌شدن سایز، setGradientRadius را صدا بزنید
					LinearLayout targetLayout = linear5;
					android.graphics.drawable.GradientDrawable finalGradient = gradient;
					targetLayout.post(() -> {
						// Radius is 80% of the larger side: a 1080 by 1600 px area gets a 1280 px
						// radius.
						float radius = Math.max(targetLayout.getWidth(), targetLayout.getHeight()) * 0.8f;
						finalGradient.setGradientRadius(radius);
						targetLayout.setBackground(finalGradient);
					});
					
					} else {
					final String bgPath = app_data.getString("bg_path", ""); // مسیر تصویر پس‌زمینه
						
						linear5.post(() -> {
							// خواندن تصویر
							Bitmap originalBitmap = BitmapFactory.decodeFile(bgPath);
							// If the file cannot be decoded, for example because it was removed,
							// the previous background stays in place.
							if (originalBitmap == null) return;
							Drawable bgDrawable;
							bgDrawable = createCenterCropDrawable(ChatSettingActivity.this, originalBitmap,
							linear5.getWidth(), linear5.getHeight());
							linear5.setBackground(bgDrawable);
						
					});
				}
				// A transparent card lets the bubble backgrounds and the chat wallpaper show
				// through.
				cardview1.setCardBackgroundColor(0x00000000);
				_rippleRoundStroke(bg_reply, getSafeColorRaw(colors, defaultColors, "chat_reply_bg", "#3365D9D3", isDark), getSafeColorRaw(colors, defaultColors, "chat_reply_line", "#65D9D3", isDark), (int)(0), (int)(0), "#FFFFFF");
				if (app_data.contains("chat_corners")) {
					chatCorners = Double.parseDouble(app_data.getString("chat_corners", ""));
					float radius = (float)chatCorners;
					
					// Here the tail corner is fixed at 3 dp, unlike the radius/3 used by the seek
					// bar listener and initializeLogic.
					int sc = (int)(3);
					
					
					android.graphics.drawable.GradientDrawable gradient = new android.graphics.drawable.GradientDrawable();
					int[] receivedColors = new int[]{getSafeColor(colors, defaultColors, "chat_received_msg_bg", "#FFFFFFFF", isDark),
						getSafeColor(colors, defaultColors, "chat_received_msg_bg", "#FFFFFFFF", isDark)};
					
					
					
					int scale = (int) getApplicationContext().getResources().getDisplayMetrics().density;
					gradient = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT,receivedColors);
					
					gradient.setCornerRadii(new float[]{radius * scale,radius * scale,radius * scale,radius * scale,radius * scale,radius * scale,sc * scale,sc * scale});
					
	messagebox1.setElevation((float)scale);
	messagebox1.setBackground(gradient);
	messagebox1.setClickable(true);
						
					android.graphics.drawable.GradientDrawable gradient2 = new android.graphics.drawable.GradientDrawable();
					int[] colors2 = new int[]{getSafeColor(colors, defaultColors, "chat_sent_msg_bg_1", "#FFD1FAF9", isDark),
						getSafeColor(colors, defaultColors, "chat_sent_msg_bg_2", "#FFD1FAF9", isDark)};
					
					
					
					int scale2 = (int) getApplicationContext().getResources().getDisplayMetrics().density;
					gradient2 = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT,colors2);
					
					gradient2.setCornerRadii(new float[]{radius * scale2,radius * scale2,radius * scale2,radius * scale2,sc * scale2,sc * scale2,radius * scale2,radius * scale2});
					
	message_box2.setElevation((float)scale2);
	message_box2.setBackground(gradient2);
	message_box2.setClickable(true);
					} else {
					
					android.graphics.drawable.GradientDrawable gradient = new android.graphics.drawable.GradientDrawable();
					int[] receivedColors = new int[]{getSafeColor(colors, defaultColors, "chat_received_msg_bg", "#FFFFFFFF", isDark),
						getSafeColor(colors, defaultColors, "chat_received_msg_bg", "#FFFFFFFF", isDark)};
					
					
					
					int scale = (int) getApplicationContext().getResources().getDisplayMetrics().density;
					gradient = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT,receivedColors);
					
					gradient.setCornerRadii(new float[]{(int)(10) * scale,(int)(10) * scale,(int)(10) * scale,(int)(10) * scale,(int)(10) * scale,(int)(10) * scale,(int)(3) * scale,(int)(3) * scale});
					
	messagebox1.setElevation((float)scale);
	messagebox1.setBackground(gradient);
	messagebox1.setClickable(true);
						
					android.graphics.drawable.GradientDrawable gradient2 = new android.graphics.drawable.GradientDrawable();
					int[] colors2 = new int[]{getSafeColor(colors, defaultColors, "chat_sent_msg_bg_1", "#FFD1FAF9", isDark),
						getSafeColor(colors, defaultColors, "chat_sent_msg_bg_2", "#FFD1FAF9", isDark)};
					
					
					
					int scale2 = (int) getApplicationContext().getResources().getDisplayMetrics().density;
					gradient2 = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT,colors2);
					
					gradient2.setCornerRadii(new float[]{(int)(10) * scale2,(int)(10) * scale2,(int)(10) * scale2,(int)(10) * scale2,(int)(3) * scale2,(int)(3) * scale2,(int)(10) * scale2,(int)(10) * scale2});
					
	message_box2.setElevation((float)scale2);
	message_box2.setBackground(gradient2);
	message_box2.setClickable(true);
				}
				// The toolbar color also fills the scroll view and linear4; the cards take the
				// background color.
				linear2.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
				vscroll1.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
				linear4.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
				linear20.setBackgroundColor(getSafeColor(colors, defaultColors, "background", "#FFFFFF", isDark));
				linear21.setBackgroundColor(getSafeColor(colors, defaultColors, "background", "#FFFFFF", isDark));
				rep_line.setBackgroundColor(getSafeColor(colors, defaultColors, "chat_reply_line", "#00b9b9", isDark));
				_ICC(imageview4, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
				_ICC(change_theme_icon, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
				_ICC(imageview8, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
				_ICC(imageview11, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
				_ICC(imageview12, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
				_ICC(imageview13, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
				// getSafeColorRaw falls back to the literal when a theme value cannot be parsed,
				// and every literal below is a valid hex color, so these parseColor calls receive
				// parseable input.
				textview1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
				textview6.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark)));
				pg1_text.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark)));
				textview7.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark)));
				pg2_text.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark)));
				change_theme_text.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
				textview10.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
				textview8.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
				textview9.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
				textview12.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
				message1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "chat_sent_msg_text", "#000000", isDark)));
				message2.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "chat_received_msg_text", "#000000", isDark)));
				repalytext.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "chat_reply_text", "#000000", isDark)));
				replayname.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "chat_reply_line", "#000000", isDark)));
				time2.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "chat_received_msg_time", "#000000", isDark)));
				time_1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "chat_sent_msg_time", "#000000", isDark)));
				textview11.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "main_button_text2", "#757575", isDark)));
				_ICC(seen1, getSafeColorRaw(colors, defaultColors, "chat_sent_msg_time", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "chat_sent_msg_time", "#000000", isDark));
				_RippleEffects(getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#757575", isDark), imageview4);
				// Both bars share one style: accent fill and thumb, "seekbar_bg" track, 5 dp track
				// height and 14 dp thumb.
				styleSeekBar(
				seekbar1,
				(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark))),
				(Color.parseColor(getSafeColorRaw(colors, defaultColors, "seekbar_bg", "#c7eaea", isDark))),
				(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark))),
				5, 14
				);
				
				styleSeekBar(
				seekbar2,
				(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark))),
				(Color.parseColor(getSafeColorRaw(colors, defaultColors, "seekbar_bg", "#c7eaea", isDark))),
				(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark))),
				5, 14
				);
				// Settings rows get the background color, the pressed color as ripple, 28 px
				// corners and a 3 px light gray border.
				_rippleRoundStroke(linear24, getSafeColorRaw(colors, defaultColors, "background", "#ffffff", isDark), getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#757575", isDark), 28, 3, "#E0E0E0");
				_rippleRoundStroke(change_wallpaper, getSafeColorRaw(colors, defaultColors, "background", "#ffffff", isDark), getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#757575", isDark), 28, 3, "#E0E0E0");
				_rippleRoundStroke(load_theme, getSafeColorRaw(colors, defaultColors, "background", "#ffffff", isDark), getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#757575", isDark), 28, 3, "#E0E0E0");
				_rippleRoundStroke(change_p_style, getSafeColorRaw(colors, defaultColors, "background", "#ffffff", isDark), getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#757575", isDark), 28, 3, "#E0E0E0");
				
			}
			
			/**
			 * Ripple helpers: getSelectableDrawableFor combines a transparent content layer with a
			 * square-cornered mask painted in the given color, so the ripple fills the view's
			 * rectangle.
			 */
			public static class Drawables {
				public static Drawable getSelectableDrawableFor(int color) {
					ColorStateList list = ColorStateList.valueOf(color);
					ColorDrawable mask = new ColorDrawable(Color.parseColor("#00ffffff"));
					Drawable ripple = getRippleColor(color);
					return new RippleDrawable(list, mask, ripple);
				}
				
				private static Drawable getRippleColor(int color) 
				{
					float corners[] = new float[8];
					Arrays.fill(corners, 0f);
					RoundRectShape rr = new RoundRectShape(corners, null, null);
					ShapeDrawable drawable = new ShapeDrawable(rr);
					drawable.getPaint().setColor(color);
					return drawable;
				}
				
				/**
				 * Lightens only when canLighten holds for all three channels; otherwise darkens by
				 * the same fraction.
				 */
				private static int lightenOrDarken(int color, double fraction) {
					if (canLighten(color, fraction)) {
						return lighten(color, fraction);
						} else {
						return darken(color, fraction);
					}
				}
				
				/**
				 * Scales each RGB channel by 1 + fraction, capped at 255, and keeps alpha: a
				 * channel of 200 with fraction 0.1 becomes 220.
				 */
				private static int lighten(int color, double fraction) {
					int red = Color.red(color);
					int green = Color.green(color);
					int blue = Color.blue(color);
					red = lightenColor(red, fraction);
					green = lightenColor(green, fraction);
					blue = lightenColor(blue, fraction);
					int alpha = Color.alpha(color);
					return Color.argb(alpha, red, green, blue);
				}
				
				/**
				 * Scales each RGB channel by 1 − fraction, floored at 0, and keeps alpha: 200 with
				 * fraction 0.1 becomes 180.
				 */
				private static int darken(int color, double fraction) {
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
					int red = Color.red(color);
					int green = Color.green(color);
					int blue = Color.blue(color);
					return canLightenComponent(red, fraction) && canLightenComponent(green, fraction) && canLightenComponent(blue, fraction);
				}
				
				private static boolean canLightenComponent(int colorComponent, double fraction) {
					int red = Color.red(colorComponent);
					int green = Color.green(colorComponent);
					int blue = Color.blue(colorComponent);
					return red + red * fraction < 255 && green + green * fraction < 255 && blue + blue * fraction < 255;
				}
				
				private static int darkenColor(int color, double fraction) {
					return (int) Math.max(color - color * fraction, 0);
				}
				
				private static int lightenColor(int color, double fraction) {
					return (int) Math.min(color + color * fraction, 255);
				}
				
			}
			/**
			 * Hides both scrollbars; used on the horizontal swatch strip.
			 */
			public void _removeScollBar(View targetView) {
				targetView.setVerticalScrollBarEnabled(false);
				targetView.setHorizontalScrollBarEnabled(false);
			}
			public void _loadThemeFromFile(String filePathOrUri) {
				try {
					if (filePathOrUri == null || filePathOrUri.trim().isEmpty()) {
						_AdvancedToast("\u0645\u0633\u06cc\u0631 \u0641\u0627\u06cc\u0644 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a.", false, "#E5194A", (double)4000, 400, "error");
						return;
					}
					
					java.io.InputStream in;
					if (filePathOrUri.startsWith("content://") || filePathOrUri.startsWith("android://")) {
						// استفاده از ContentResolver برای URI
						android.net.Uri uri = android.net.Uri.parse(filePathOrUri);
						in = getContentResolver().openInputStream(uri);
						if (in == null) {
							_AdvancedToast("\u0627\u0645\u06a9\u0627\u0646 \u062e\u0648\u0627\u0646\u062f\u0646 \u0641\u0627\u06cc\u0644 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f.", false, "#E5194A", (double)4000, 400, "error");
							return;
						}
						} else {
						// مسیر فایل معمولی
						java.io.File file = new java.io.File(filePathOrUri);
						if (!file.exists()) {
							_AdvancedToast("\u0641\u0627\u06cc\u0644 \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u0645\u0639\u062a\u0628\u0631 \u0646\u06cc\u0633\u062a.", false, "#E5194A", (double)4000, 400, "error");
							return;
						}
						in = new java.io.FileInputStream(file);
					}
					
					java.io.BufferedReader reader =
					new java.io.BufferedReader(new java.io.InputStreamReader(in));
					StringBuilder jsonText = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						jsonText.append(line);
					}
					reader.close();
					
					// تبدیل به JSONObject
					org.json.JSONObject themeRoot = new org.json.JSONObject(jsonText.toString());
					
					// بررسی signature
					if (!themeRoot.has("signature") || !"rchatheme_v1".equals(themeRoot.optString("signature"))) {
						_AdvancedToast("\u0641\u0627\u06cc\u0644 \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u0645\u0639\u062a\u0628\u0631 \u0646\u06cc\u0633\u062a.", false, "#E5194A", (double)4000, 400, "error");
						return;
					}
					
					// بررسی theme_name و colors
					if (!themeRoot.has("theme_name") || !themeRoot.has("colors")) {
						_AdvancedToast("\u0641\u0627\u06cc\u0644 \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u0645\u0639\u062a\u0628\u0631 \u0646\u06cc\u0633\u062a.", false, "#E5194A", (double)4000, 400, "error");
						return;
					}
					
					// جایگزینی colors به عنوان تم فعلی
					colors = themeRoot.getJSONObject("colors");
					
					// ذخیره در SharedPreferences برای استفاده بعدی
					app_data.edit().putString("custom_theme", colors.toString()).apply();
					
					_AdvancedToast("\u062a\u0645 \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0648\u0627\u0631\u062f \u0634\u062f.", false, "#2ECC71", (double)4000, 400, "success");
					linear27.setVisibility(View.VISIBLE);
					radioGroup.selectOptionByIndex(6);
					} catch (Exception e) {
					_AdvancedToast("\u062e\u0637\u0627 \u062f\u0631 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u062a\u0645", false, "#E5194A", (double)4000, 400, "error");
					e.printStackTrace();
				}
			}
			/**
			 * Custom toast in a popup: proText is the message, pos chooses top or bottom, color
			 * the background, wai the visible time in ms, ani the slide time in ms, and s equal to
			 * "error" picks the error icon, anything else the success icon. It slides in from 500
			 * px off-screen, and the close button or the timer slides it back out and dismisses
			 * it.
			 */
			public void _AdvancedToast(String proText, boolean pos, String color, double wai, double ani, final String s) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				
				View layout = inflater.inflate(R.layout.peltetec_new_toast, null);
				
				// بستن Toast قبلی اگر باز باشه
				if (currentPopup != null && currentPopup.isShowing()) {
					currentPopup.dismiss();
				}
				
				PopupWindow ptts = new PopupWindow(layout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				true
				);
				ptts.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
				ptts.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				ptts.setOutsideTouchable(false);
				ptts.setFocusable(false);
				
				// ذخیره Toast جدید
				currentPopup = ptts;
				
				TextView text = layout.findViewById(R.id.text_toast);
				LinearLayout bg = layout.findViewById(R.id.bg_alert);
				ImageView close_icon = layout.findViewById(R.id.ic_close);
				ImageView ic_Alarm = layout.findViewById(R.id.ic_alarm);
				
				
				
				text.setText(proText);
				_rippleRoundStroke(bg, color, "#00000000", (double)27, 0, "#FFFFFF");
				// Same inline builder as the dialogs: the close icon gets a 300 px radius, which
				// makes it round, and a translucent white fill.
				close_icon.setBackground(new android.graphics.drawable.GradientDrawable() { public android.graphics.drawable.GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns((int)(300), 0x50FFFFFF));
				
				// تنظیم اولیه بر اساس pos
				float startY = pos ? -500f : 500f;
				
				// نمایش Toast و تنظیم موقعیت اولیه
				if (pos) {
					// Shown 50 px from the top or bottom edge, full width.
					ptts.showAtLocation(layout, Gravity.TOP, 0, 50);
					} else {
					ptts.showAtLocation(layout, Gravity.BOTTOM, 0, 50);
				}
				
				if (s.equals("error")) {
					ic_Alarm.setImageResource(R.drawable.icon_error_round);
					} else {
					ic_Alarm.setImageResource(R.drawable.ic_success_rounded);
				}
				layout.setTranslationY(startY);
				
				// انیمیشن ورود
				layout.animate()
				.translationY(0)
				.setDuration((long) ani)
				.start();
				
				// دکمه بستن
				close_icon.setOnClickListener(v ->
				layout.animate()
				.translationY(startY)
				.setDuration((long) ani)
				.withEndAction(() -> ptts.dismiss())
				.start()
				);
				
				// The auto-hide runs after wai ms and is skipped when the close button has already
				// dismissed the popup.
				new Handler().postDelayed(() -> {
					if (ptts.isShowing()) {
						layout.animate()
						.translationY(startY)
						.setDuration((long) ani)
						.withEndAction(() -> ptts.dismiss())
						.start();
					}
				}, (long) wai);
				}
				/**
				 * Forces a font scale of 1.0, so the system text-size setting does not enlarge sp
				 * values; a 14 sp preview message looks the same on every device setting.
				 */
				@Override
				protected void attachBaseContext(Context base) {
					Configuration override = new Configuration(base.getResources().getConfiguration());
					override.fontScale = 1.0f;
					super.attachBaseContext(base.createConfigurationContext(override));
				}
				
				
				/**
				 * Clears any previous filter, then tints the image with the parsed color using the
				 * default SRC_ATOP mode.
				 */
				public void _ColourFilter(ImageView img, String colorCode) {
					img.clearColorFilter();
					img.setColorFilter(Color.parseColor(colorCode.toString()));
					
				}
				
				
				public void _more() {
					
				}
				
				
				public void _turnOfftextSystemSize() {
					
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
				 * Inclusive range: min 3 and max 5 call nextInt(3) and add 3, giving 3, 4 or 5.
				 */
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
						if (_arr.valueAt(_iIdx))
						_result.add((double)_arr.keyAt(_iIdx));
					}
					return _result;
				}
				
				/**
				 * Converts dp to pixels with the current display metrics, e.g. 8 dp at density 2
				 * gives 16.0.
				 */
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
				 * Same ripple helper as Drawables, but the mask has 80 px radii on every corner,
				 * so the ripple is rounded instead of rectangular.
				 */
				public static class CircleDrawables {
					
					public static Drawable getSelectableDrawableFor(int color) {
						ColorStateList list = ColorStateList.valueOf(color);
						ColorDrawable mask = new ColorDrawable(Color.parseColor("#00ffffff"));
						Drawable ripple = getRippleColor(color);
						return new RippleDrawable(list, mask, ripple);
					}
					
					private static Drawable getRippleColor(int color) 
					{
						float corners[] = new float[180];
						
						Arrays.fill(corners, 80f);
						RoundRectShape rr = new RoundRectShape(corners, null, null);
						ShapeDrawable drawable = new ShapeDrawable(rr);
						drawable.getPaint().setColor(color);
						
						return drawable;
					}
					
					private static int lightenOrDarken(int color, double fraction) {
						if (canLighten(color, fraction)) {
							return lighten(color, fraction);
							} else {
							return darken(color, fraction);
						}
					}
					
					private static int lighten(int color, double fraction) {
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
						int red = Color.red(color);
						int green = Color.green(color);
						int blue = Color.blue(color);
						return canLightenComponent(red, fraction) && canLightenComponent(green, fraction) && canLightenComponent(blue, fraction);
					}
					
					private static boolean canLightenComponent(int colorComponent, double fraction) {
						int red = Color.red(colorComponent);
						int green = Color.green(colorComponent);
						int blue = Color.blue(colorComponent);
						return red + red * fraction < 255 && green + green * fraction < 255 && blue + blue * fraction < 255;
					}
					
					private static int darkenColor(int color, double fraction) {
						return (int) Math.max(color - color * fraction, 0);
					}
					
					private static int lightenColor(int color, double fraction) {
						return (int) Math.min(color + color * fraction, 255);
					}
					
				}
				public void drawableclass() {
				}
				
				public void _Themelibrary(){
				}
			}
