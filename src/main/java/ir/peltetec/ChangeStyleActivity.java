/*
 * Lets the user pick an avatar shape and one of 22 gradient colour swatches, previews the choice
 * live, and posts it to the server. onCreate binds views and listeners in initialize, then
 * initializeLogic reads the dark-mode flag and theme colours, styles the screen, builds the
 * swatches and restores the saved selection. The fields color and profile_shape hold the pending
 * choice; the shape buttons and the radio group update them and redraw the preview through
 * loadProfileImage. Save wraps both in an encrypted payload, signs it with _CreateHash, and writes
 * them back to preferences only when the response reports success. The same 22-row gradient table
 * colours both the swatches and the generated placeholder avatars, so swatch i matches colour i +
 * 1.
 */
package ir.peltetec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class ChangeStyleActivity extends AppCompatActivity {

	/**
	 * Theme number read by _loadTheme from "peltetec_theme_number". It is kept as a double because
	 * it is parsed with Double.parseDouble, then truncated to an int, so a stored "2.9" picks
	 * index 2.
	 */
	private double inputNumber = 0;
	private boolean isDark = false;
	
	/**
	 * Colour maps filled by _loadTheme: colors holds the active theme and defaultColors the
	 * fallback set. Either may still be null when the screen is styled, and getSafeColor and
	 * getSafeColorRaw then fall through to the hard-coded fallback.
	 */
	private JSONObject colors, defaultColors;
	/**
	 * Zero-based swatch index taken from the saved "color" string, so "5" gives 4.0, which is then
	 * cast to int for selectOptionByIndex.
	 */
	private double thm = 0;
	/**
	 * profile_shape and color hold the selection waiting to be saved. They are sent on Save and
	 * copied into preferences only after a success response, so leaving the screen discards
	 * unsaved changes.
	 */
	private String profile_shape = "";
	private String color = "";
	/**
	 * Loading dialog, created on first use by _telegramLoaderDialog and reused after that.
	 */
	private ProgressDialog coreprog;
	/**
	 * Set by _CreateHash and used there both as the prefix of the signed string and as the first
	 * argument to AESCrypt.encrypt.
	 */
	private String package_n = "";
	/**
	 * Request headers, replaced each time _CreateHash computes a new signature; the save handler
	 * hands them to change_info right after.
	 */
	private HashMap<String, Object> header = new HashMap<>();
	/**
	 * Encrypted request body produced by _CreateHash and read by the save handler straight after
	 * the call.
	 */
	private String string_enc = "";
	private HashMap<String, Object> map = new HashMap<>();
	private HashMap<String, Object> mdata = new HashMap<>();
	
	private LinearLayout linear2;
	private ScrollView vscroll1;
	private TextView textview1;
	private ImageView imageview4;
	private LinearLayout linear3;
	private LinearLayout linear4;
	private TextView textview5;
	private LinearLayout linear20;
	private TextView textview4;
	private LinearLayout linear6;
	private LinearLayout save_button_m;
	private LinearLayout linear5;
	private TextView textview3;
	private ImageView profile;
	private LinearLayout linear22;
	private RelativeLayout relativelayout1;
	private RelativeLayout relativelayout2;
	private LinearLayout bg_shape3;
	private ImageView radial_shape;
	private ImageView selected_shape1;
	private ImageView polygon_shape;
	private ImageView selected_shape2;
	private RelativeLayout relativelayout3;
	private ImageView square_shape;
	private ImageView selected_shape3;
	private LinearLayout colors_bg;
	private LinearLayout linear7;
	private LinearLayout linear13;
	private LinearLayout linear19;
	private FrameLayout theme2;
	private ImageView selected1;
	private ImageView selected2;
	private ImageView selected3;
	private ImageView selected4;
	private ImageView selected5;
	private ImageView selected6;
	private FrameLayout theme7;
	private FrameLayout theme8;
	private FrameLayout theme9a;
	private FrameLayout theme10a;
	private FrameLayout theme11a;
	private FrameLayout theme12a;
	private ImageView selected7;
	private ImageView selected8;
	private ImageView selected9;
	private ImageView selected10;
	private ImageView selected11;
	private ImageView selected12;
	private FrameLayout theme13a;
	private FrameLayout theme14a;
	private FrameLayout theme15a;
	private FrameLayout theme16a;
	private FrameLayout theme17a;
	private FrameLayout theme18a;
	private ImageView selected13;
	private ImageView selected14;
	private ImageView selected15;
	private ImageView selected16;
	private ImageView selected17;
	private ImageView selected18;
	private FrameLayout theme19a;
	private FrameLayout theme20a;
	private FrameLayout theme21a;
	private FrameLayout theme22a;
	private FrameLayout theme1;
	private ImageView selected19;
	private ImageView selected20;
	private ImageView selected21;
	private ImageView selected22;
	private TypingIndicatorView progressbar1;
	private TextView save_button;
	private FrameLayout theme3;
	private FrameLayout theme4;
	private FrameLayout theme5;
	private FrameLayout theme6;
	
	private SharedPreferences app_data;
	private RequestNetwork change_info;
	private RequestNetwork.RequestListener _change_info_request_listener;
	
	/**
	 * Last popup shown by _AdvancedToast; a new toast dismisses it if it is still showing, so
	 * toasts replace each other instead of stacking.
	 */
	private PopupWindow currentPopup;
	/**
	 * Holds the 22 swatch frames with their check-mark indicators, added in order, so option index
	 * i stands for saved colour string i + 1.
	 */
	final AnimatedRadioGroup radioGroup = new AnimatedRadioGroup();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		// initialize must run before initializeLogic, because the logic reads every view field and
		// app_data that initialize assigns.
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.change_style);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	/**
	 * Binds every view field, opens the "app_data" preferences, creates the network helper and
	 * wires the click and response listeners. The save handler reads _change_info_request_listener
	 * when it is clicked, so assigning the listener at the end of this method is early enough.
	 */
	private void initialize(Bundle _savedInstanceState) {
		linear2 = findViewById(R.id.linear2);
		vscroll1 = findViewById(R.id.vscroll1);
		textview1 = findViewById(R.id.textview1);
		imageview4 = findViewById(R.id.imageview4);
		linear3 = findViewById(R.id.linear3);
		linear4 = findViewById(R.id.linear4);
		textview5 = findViewById(R.id.textview5);
		linear20 = findViewById(R.id.linear20);
		textview4 = findViewById(R.id.textview4);
		linear6 = findViewById(R.id.linear6);
		save_button_m = findViewById(R.id.save_button_m);
		linear5 = findViewById(R.id.linear5);
		textview3 = findViewById(R.id.textview3);
		profile = findViewById(R.id.profile);
		linear22 = findViewById(R.id.linear22);
		relativelayout1 = findViewById(R.id.relativelayout1);
		relativelayout2 = findViewById(R.id.relativelayout2);
		bg_shape3 = findViewById(R.id.bg_shape3);
		radial_shape = findViewById(R.id.radial_shape);
		selected_shape1 = findViewById(R.id.selected_shape1);
		polygon_shape = findViewById(R.id.polygon_shape);
		selected_shape2 = findViewById(R.id.selected_shape2);
		relativelayout3 = findViewById(R.id.relativelayout3);
		square_shape = findViewById(R.id.square_shape);
		selected_shape3 = findViewById(R.id.selected_shape3);
		colors_bg = findViewById(R.id.colors_bg);
		linear7 = findViewById(R.id.linear7);
		linear13 = findViewById(R.id.linear13);
		linear19 = findViewById(R.id.linear19);
		theme1 = findViewById(R.id.theme1);
		theme2 = findViewById(R.id.theme2);
		theme3 = findViewById(R.id.theme3);
		theme4 = findViewById(R.id.theme4);
		theme5 = findViewById(R.id.theme5);
		theme6 = findViewById(R.id.theme6);
		selected1 = findViewById(R.id.selected1);
		selected2 = findViewById(R.id.selected2);
		selected3 = findViewById(R.id.selected3);
		selected4 = findViewById(R.id.selected4);
		selected5 = findViewById(R.id.selected5);
		selected6 = findViewById(R.id.selected6);
		theme7 = findViewById(R.id.theme7);
		theme8 = findViewById(R.id.theme8);
		theme9a = findViewById(R.id.theme9a);
		theme10a = findViewById(R.id.theme10a);
		theme11a = findViewById(R.id.theme11a);
		theme12a = findViewById(R.id.theme12a);
		selected7 = findViewById(R.id.selected7);
		selected8 = findViewById(R.id.selected8);
		selected9 = findViewById(R.id.selected9);
		selected10 = findViewById(R.id.selected10);
		selected11 = findViewById(R.id.selected11);
		selected12 = findViewById(R.id.selected12);
		theme13a = findViewById(R.id.theme13a);
		theme14a = findViewById(R.id.theme14a);
		theme15a = findViewById(R.id.theme15a);
		theme16a = findViewById(R.id.theme16a);
		theme17a = findViewById(R.id.theme17a);
		theme18a = findViewById(R.id.theme18a);
		selected13 = findViewById(R.id.selected13);
		selected14 = findViewById(R.id.selected14);
		selected15 = findViewById(R.id.selected15);
		selected16 = findViewById(R.id.selected16);
		selected17 = findViewById(R.id.selected17);
		selected18 = findViewById(R.id.selected18);
		theme19a = findViewById(R.id.theme19a);
		theme20a = findViewById(R.id.theme20a);
		theme21a = findViewById(R.id.theme21a);
		theme22a = findViewById(R.id.theme22a);
		selected19 = findViewById(R.id.selected19);
		selected20 = findViewById(R.id.selected20);
		selected21 = findViewById(R.id.selected21);
		selected22 = findViewById(R.id.selected22);
		progressbar1 = findViewById(R.id.progressbar1);
		save_button = findViewById(R.id.save_button);
		app_data = getSharedPreferences("app_data", Activity.MODE_PRIVATE);
		change_info = new RequestNetwork(this);
		
		// Back arrow: closes the screen with the same close animations as the system back button.
		imageview4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
				overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			}
		});
		
		save_button_m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Save flow: show the progress indicator and hide the label, build the inner
				// payload, sign and encrypt it, then POST. The listener reverses the visibility
				// swap on both success and error.
				if (SketchwareUtil.isConnected(getApplicationContext())) {
					progressbar1.setVisibility(View.VISIBLE);
					save_button.setVisibility(View.GONE);
					// Inner payload holds only the two pending values, for example
					// {"color":"5","profile_shape":"radial"}.
					map = new HashMap<>();
					map.put("color", color);
					map.put("profile_shape", profile_shape);
					mdata = new HashMap<>();
					mdata.put("auth", app_data.getString("auth", ""));
					// Inner JSON is encrypted with the stored auth string as the first argument.
					// If encryption throws, "data" is simply left out and the request still goes
					// ahead with only "auth".
					try {
						mdata.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(map)));
					} catch (Exception e) {
					}
					// Must run before the next lines, because it fills both header and string_enc,
					// which are read immediately after.
					_CreateHash(mdata);
					// The outer map is rebuilt so that the request body carries only the signed,
					// encrypted "data_enc" field.
					map = new HashMap<>();
					map.put("data_enc", string_enc);
					change_info.setParams(map, 1);
					change_info.setHeaders(header);
					change_info.startRequestNetwork("POST", "https://chatapp.example/v2/user/change-profile-style.php", "sign-code", _change_info_request_listener);
				}
				else {
					// Offline case: a red error toast slides in from the top, stays 5000 ms and
					// animates over 400 ms. Nothing is sent.
					_AdvancedToast("لطفاً دسترسی خود را به اینترنت بررسی کنید.", true, "#E5194A", 5000, 400, "error");
				}
			}
		});
		
		// Shape buttons redraw the preview in the current colour. Because hasProfile is false,
		// loadProfileImage ignores the URL and shows only the generated placeholder. Each button
		// then records the shape and moves the check mark to itself.
		radial_shape.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				loadProfileImage(getApplicationContext(), app_data.getString("name", ""), "https://dl.chatapp.example/u/".concat(app_data.getString("profile", "")), false, profile, color, "radial");
				profile_shape = "radial";
				selected_shape1.setVisibility(View.VISIBLE);
				selected_shape2.setVisibility(View.GONE);
				selected_shape3.setVisibility(View.GONE);
				_clickAnimation(radial_shape);
			}
		});
		
		polygon_shape.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				loadProfileImage(getApplicationContext(), app_data.getString("name", ""), "https://dl.chatapp.example/u/".concat(app_data.getString("profile", "")), false, profile, color, "polygon");
				profile_shape = "polygon";
				selected_shape1.setVisibility(View.GONE);
				selected_shape2.setVisibility(View.VISIBLE);
				selected_shape3.setVisibility(View.GONE);
				_clickAnimation(polygon_shape);
			}
		});
		
		// Square option, reachable only when initializeLogic has enabled square_shape for a
		// developer badge.
		square_shape.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				loadProfileImage(getApplicationContext(), app_data.getString("name", ""), "https://dl.chatapp.example/u/".concat(app_data.getString("profile", "")), false, profile, color, "square");
				profile_shape = "square";
				selected_shape1.setVisibility(View.GONE);
				selected_shape2.setVisibility(View.GONE);
				selected_shape3.setVisibility(View.VISIBLE);
			}
		});
		
		_change_info_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				save_button.setVisibility(View.VISIBLE);
				progressbar1.setVisibility(View.GONE);
				if (_param2.contains("success")) {
					_AdvancedToast("تغییرات با موفقیت ذخیره شد.", true, "#2ECC71", 5000, 400, "success");
					app_data.edit().putString("color", color).commit();
					app_data.edit().putString("profile_shape", profile_shape).commit();
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				save_button.setVisibility(View.VISIBLE);
				progressbar1.setVisibility(View.GONE);
			
			}
		};
	}
	
	/**
	 * Styles the screen and restores state. The steps depend on their order: the theme is loaded
	 * before colours are read, indicators are reset before the saved ones are shown, and all 22
	 * options are registered before selectOptionByIndex.
	 */
	private void initializeLogic() {
		// Dark mode is on only for the exact string "true"; a missing key or any other value means
		// light.
		if (app_data.getString("dark_mode", "").equals("true")) {
			isDark = true;
		}
		else {
			isDark = false;
		}
		if (isDark) {
			getWindow().setStatusBarColor(Color.parseColor("#FF181818"));
			getWindow().setNavigationBarColor(Color.BLACK);
			// Clearing all system UI flags drops the light-bar flags, so the status and navigation
			// icons are drawn light over the dark bars.
			getWindow().getDecorView().setSystemUiVisibility(0);
			_ICC(selected_shape1, "#000000", "#000000");
			_ICC(selected_shape2, "#000000", "#000000");
			_ICC(selected_shape3, "#000000", "#000000");
			
		}
		else {
			getWindow().setStatusBarColor(Color.parseColor("#fff5f5f5"));
			getWindow().setNavigationBarColor(Color.WHITE);
			getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | android.view.View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
			_ICC(selected_shape1, "#FFFFFF", "#FFFFFF");
			_ICC(selected_shape2, "#FFFFFF", "#FFFFFF");
			_ICC(selected_shape3, "#FFFFFF", "#FFFFFF");
			
		}
		// Must come before the getSafeColor calls below, which read colors and defaultColors.
		_loadTheme();
		// All 25 indicators start hidden, then exactly one shape indicator is shown below; the
		// colour indicator is handled by radioGroup.
		selected1.setVisibility(View.GONE);
		selected2.setVisibility(View.GONE);
		selected3.setVisibility(View.GONE);
		selected4.setVisibility(View.GONE);
		selected5.setVisibility(View.GONE);
		selected6.setVisibility(View.GONE);
		selected7.setVisibility(View.GONE);
		selected8.setVisibility(View.GONE);
		selected9.setVisibility(View.GONE);
		selected10.setVisibility(View.GONE);
		selected11.setVisibility(View.GONE);
		selected12.setVisibility(View.GONE);
		selected13.setVisibility(View.GONE);
		selected14.setVisibility(View.GONE);
		selected15.setVisibility(View.GONE);
		selected16.setVisibility(View.GONE);
		selected17.setVisibility(View.GONE);
		selected18.setVisibility(View.GONE);
		selected19.setVisibility(View.GONE);
		selected20.setVisibility(View.GONE);
		selected21.setVisibility(View.GONE);
		selected22.setVisibility(View.GONE);
		selected_shape1.setVisibility(View.GONE);
		selected_shape2.setVisibility(View.GONE);
		selected_shape3.setVisibility(View.GONE);
		// Any saved shape other than "radial" or "polygon", including an empty or missing value,
		// marks the square option.
		if (app_data.getString("profile_shape", "").equals("radial")) {
			selected_shape1.setVisibility(View.VISIBLE);
		}
		else {
			if (app_data.getString("profile_shape", "").equals("polygon")) {
				selected_shape2.setVisibility(View.VISIBLE);
			}
			else {
				selected_shape3.setVisibility(View.VISIBLE);
			}
		}
		
		// The badges string only needs to contain "developer". That unlocks swatches 11–12, the
		// rows linear13 and linear19, and the square shape; otherwise these are hidden and the
		// square option is blurred and disabled.
		if (app_data.getString("badges", "").contains("developer")) {
			theme11a.setVisibility(View.VISIBLE);
			theme12a.setVisibility(View.VISIBLE);
			linear13.setVisibility(View.VISIBLE);
			linear19.setVisibility(View.VISIBLE);
			square_shape.setEnabled(true);
		}
		else {
			theme11a.setVisibility(View.GONE);
			theme12a.setVisibility(View.GONE);
			linear13.setVisibility(View.GONE);
			linear19.setVisibility(View.GONE);
			BlurUtil.applyBlur(getApplicationContext(), bg_shape3, 10f);
			square_shape.setEnabled(false);
		}
		progressbar1.setVisibility(View.GONE);
		
		// The order matters: frame i is painted with gradientColors[i] and registered as radio
		// option i. Both arrays have 22 entries, and the loop indexes gradientColors by the frame
		// index, so they must stay the same length and in step with the table in loadProfileImage.
		FrameLayout[] themeFrames = {
				theme1,
				theme2,
				theme3,
				theme4,
				theme5,
				theme6,
				theme7,
				theme8,
				theme9a,
				theme10a,
				theme11a,
				theme12a,
				theme13a,
				theme14a,
				theme15a,
				theme16a,
				theme17a,
				theme18a,
				theme19a,
				theme20a,
				theme21a,
				theme22a
		};
		
		
		int[][] gradientColors = {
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
		
		// Example: at density 2.75 the cast gives 2, so radiusPx = 150 × 2 = 300. That is far more
		// than half of any swatch's size, so each gradient is drawn fully rounded.
		int radiusDp = 150;
		// density is truncated to a whole number before scaling
		int radiusPx = radiusDp * (int) getApplicationContext().getResources().getDisplayMetrics().density;
		
		for (int i = 0; i < themeFrames.length; i++) {
			
			FrameLayout frame = themeFrames[i];
			
			int[] colors = gradientColors[i];
			
			GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
			
			// *** تنظیم Radius واحد در هر چهار جهت ***
			gradientDrawable.setCornerRadii(new float[] {
				(float) radiusPx, (float) radiusPx,
				(float) radiusPx, (float) radiusPx,
				(float) radiusPx, (float) radiusPx,
				(float) radiusPx, (float) radiusPx
			});
			
			// Elevation is cleared so the rounded gradient casts no shadow.
			frame.setElevation(0);
			
			// The ripple colour is fully transparent, so a touch shows no visible ripple. The
			// RippleDrawable only carries the gradient as its content layer, with no mask.
			android.content.res.ColorStateList rippleColor =
			new android.content.res.ColorStateList(
			new int[][]{new int[]{}},
			new int[]{0x00000000}
			);
			
			RippleDrawable rippleDrawable =
			new RippleDrawable(rippleColor, gradientDrawable, null);
			
			frame.setBackground(rippleDrawable);
			frame.setClickable(true);
		}
		
		
		// These lookups return the same views already held in the theme and selected fields; the
		// order of the addOption calls below is what fixes each option's index.
		FrameLayout t1 = findViewById(R.id.theme1);
		FrameLayout t2 = findViewById(R.id.theme2);
		FrameLayout t3 = findViewById(R.id.theme3);
		FrameLayout t4 = findViewById(R.id.theme4);
		FrameLayout t5 = findViewById(R.id.theme5);
		FrameLayout t6 = findViewById(R.id.theme6);
		FrameLayout t7 = findViewById(R.id.theme7);
		FrameLayout t8 = findViewById(R.id.theme8);
		FrameLayout t9 = findViewById(R.id.theme9a);
		FrameLayout t10 = findViewById(R.id.theme10a);
		FrameLayout t11 = findViewById(R.id.theme11a);
		FrameLayout t12 = findViewById(R.id.theme12a);
		FrameLayout t13 = findViewById(R.id.theme13a);
		FrameLayout t14 = findViewById(R.id.theme14a);
		FrameLayout t15 = findViewById(R.id.theme15a);
		FrameLayout t16 = findViewById(R.id.theme16a);
		FrameLayout t17 = findViewById(R.id.theme17a);
		FrameLayout t18 = findViewById(R.id.theme18a);
		FrameLayout t19 = findViewById(R.id.theme19a);
		FrameLayout t20 = findViewById(R.id.theme20a);
		FrameLayout t21 = findViewById(R.id.theme21a);
		FrameLayout t22 = findViewById(R.id.theme22a);

		ImageView s1 = findViewById(R.id.selected1);
		ImageView s2 = findViewById(R.id.selected2);
		ImageView s3 = findViewById(R.id.selected3);
		ImageView s4 = findViewById(R.id.selected4);
		ImageView s5 = findViewById(R.id.selected5);
		ImageView s6 = findViewById(R.id.selected6);
		ImageView s7 = findViewById(R.id.selected7);
		ImageView s8 = findViewById(R.id.selected8);
		ImageView s9 = findViewById(R.id.selected9);
		ImageView s10 = findViewById(R.id.selected10);
		ImageView s11 = findViewById(R.id.selected11);
		ImageView s12 = findViewById(R.id.selected12);
		ImageView s13 = findViewById(R.id.selected13);
		ImageView s14 = findViewById(R.id.selected14);
		ImageView s15 = findViewById(R.id.selected15);
		ImageView s16 = findViewById(R.id.selected16);
		ImageView s17 = findViewById(R.id.selected17);
		ImageView s18 = findViewById(R.id.selected18);
		ImageView s19 = findViewById(R.id.selected19);
		ImageView s20 = findViewById(R.id.selected20);
		ImageView s21 = findViewById(R.id.selected21);
		ImageView s22 = findViewById(R.id.selected22);

			// Option k (zero-based) pairs frame theme(k+1) with indicator selected(k+1); the
			// listener below turns index k back into colour string k + 1.
			radioGroup.addOption(t1, s1);
			radioGroup.addOption(t2, s2);
			radioGroup.addOption(t3, s3);
			radioGroup.addOption(t4, s4);
			radioGroup.addOption(t5, s5);
			radioGroup.addOption(t6, s6);
			radioGroup.addOption(t7, s7);
			radioGroup.addOption(t8, s8);
			radioGroup.addOption(t9, s9);
			radioGroup.addOption(t10, s10);
			radioGroup.addOption(t11, s11);
			radioGroup.addOption(t12, s12);
			radioGroup.addOption(t13, s13);
			radioGroup.addOption(t14, s14);
			radioGroup.addOption(t15, s15);
			radioGroup.addOption(t16, s16);
			radioGroup.addOption(t17, s17);
			radioGroup.addOption(t18, s18);
			radioGroup.addOption(t19, s19);
			radioGroup.addOption(t20, s20);
			radioGroup.addOption(t21, s21);
			radioGroup.addOption(t22, s22);
		// Expects the saved colour to be a number string such as "1" to "22"; the minus 1 converts
		// it to a zero-based option index.
		thm = Double.parseDouble(app_data.getString("color", "")) - 1;
		
		profile_shape = app_data.getString("profile_shape", "");
		color = app_data.getString("color", "");
		radioGroup.selectOptionByIndex((int)(thm));
		// Picking a swatch redraws the placeholder preview in that colour with the current shape
		// and updates the pending colour, for example index 0 to "1". Nothing is persisted until
		// Save succeeds.
		radioGroup.setOnOptionSelectedListener(new AnimatedRadioGroup.OnOptionSelectedListener() {
			@Override
			public void onOptionSelected(int index, FrameLayout selectedFrame, ImageView selectedIndicator) {
				loadProfileImage(getApplicationContext(), app_data.getString("name", ""), "null", false, profile, String.valueOf(index + 1), profile_shape);
				color = String.valueOf(index + 1);
			}
		}); 

		
		
		// Each lookup tries "dark_" or "light_" plus the key in colors, then in defaultColors,
		// then the literal fallback, so styling still works when no theme has loaded.
		linear2.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
		vscroll1.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
		_ICC(imageview4, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(radial_shape, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(polygon_shape, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(square_shape, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		textview1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview3.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview4.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#000000", isDark)));
		textview5.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#000000", isDark)));
		// A radius and stroke width of 0 give a plain rectangular fill; the transparent pressed
		// colour means no visible ripple.
		_rippleRoundStroke(linear4, getSafeColorRaw(colors, defaultColors, "button_background", "#757575", isDark), "#00000000", 0, 0, "#E0E0E0");
		_rippleRoundStroke(linear6, getSafeColorRaw(colors, defaultColors, "button_background", "#757575", isDark), "#00000000", 0, 0, "#E0E0E0");
		_rippleRoundStroke(linear20, getSafeColorRaw(colors, defaultColors, "button_background", "#757575", isDark), "#00000000", 0, 0, "#E0E0E0");
		// The Save button gets the accent fill, a visible ripple in the pressed colour and a 28 px
		// corner radius.
		_rippleRoundStroke(save_button_m, getSafeColorRaw(colors, defaultColors, "accent", "#757575", isDark), getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#757575", isDark), 28, 0, "#E0E0E0");
		linear4.setElevation((float)3);
		linear20.setElevation((float)3);
		// The initial preview comes from the saved preferences, not the pending fields, although
		// both hold the same values at this point.
		loadProfileImage(getApplicationContext(), app_data.getString("name", ""), "null", false, profile, app_data.getString("color", ""), app_data.getString("profile_shape", ""));
		textview3.setText(app_data.getString("name", ""));
		
		
	}
	
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}
	
	/**
	 * Resolves a themed colour to an int in three steps. It looks up the key prefixed by "dark_"
	 * or "light_" in mainColors, then in defaultColors, then uses fallbackHex. For example, key
	 * "toolbar" in dark mode looks up "dark_toolbar". Blank strings count as missing.
	 */
	public static int getSafeColor(JSONObject mainColors, JSONObject defaultColors, String key, String fallbackHex, boolean isDarkMode) {
		String themeKey = (isDarkMode ? "dark_" : "light_") + key;
		String colorStr = null;
		
		try {
			if (mainColors != null) {
				colorStr = mainColors.optString(themeKey, "");
			}
			
			// Null maps are skipped, so callers may pass colours that have not been loaded yet.
			if ((colorStr == null || colorStr.trim().isEmpty()) && defaultColors != null) {
				colorStr = defaultColors.optString(themeKey, "");
			}
			} catch (Exception e) {
		}
		
		if (colorStr == null || colorStr.trim().isEmpty()) {
			colorStr = fallbackHex;
		}
		
		// An unparseable theme value falls back to fallbackHex; if that also fails to parse, the
		// result is opaque black.
		try {
			return Color.parseColor(colorStr);
			} catch (IllegalArgumentException e) {
			
			try {
				return Color.parseColor(fallbackHex);
				} catch (Exception ex) {
				return Color.BLACK;
			}
		}
	}
	
	/**
	 * Same lookup chain as getSafeColor, but returns the hex string itself; the parse here only
	 * checks it. Unlike getSafeColor, an invalid fallbackHex is returned without being checked, so
	 * callers pass well-formed literals.
	 */
	public static String getSafeColorRaw(JSONObject mainColors, JSONObject defaultColors, String key, String fallbackHex, boolean isDarkMode) {
		String themeKey = (isDarkMode ? "dark_" : "light_") + key;
		String colorStr = null;
		
		try {
			if (mainColors != null) {
				colorStr = mainColors.optString(themeKey, "");
			}
			
			if ((colorStr == null || colorStr.trim().isEmpty()) && defaultColors != null) {
				colorStr = defaultColors.optString(themeKey, "");
			}
			} catch (Exception e) {
		}
		
		if (colorStr == null || colorStr.trim().isEmpty()) {
			colorStr = fallbackHex;
		}
		
		try {
			Color.parseColor(colorStr);
			return colorStr;
			} catch (Exception e) {
			return fallbackHex;
		}
		
	}
	
	/**
	 * Converts dp to pixels with rounding, for example 10 dp at density 2.75 gives 27.5, which
	 * rounds to 28.
	 */
	private int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}
	
	
	/**
	 * Picks the theme file from "peltetec_theme_number". If the key is missing or not a number,
	 * inputNumber keeps its previous value, initially 0.
	 */
	public void _loadTheme() {
		// The key is parsed only when present; a non-numeric value is swallowed and inputNumber
		// keeps its previous value.
		if (app_data.contains("peltetec_theme_number")) {
			try {
				inputNumber = Double.parseDouble(app_data.getString("peltetec_theme_number", ""));
				} catch (Exception e) {
			}
		}
		
		// Index 6 ("custom") selects colours stored in preferences; every other entry names a
		// theme file for ThemeManager.
		final String[] themes = {
				"aquaflow.json",
				"emeraldgreen.json",
				"crimsonrose.json",
				"vividviolet.json",
				"sunsetorange.json",
				"royalblue.json",
				"custom"
		};

		int index = (int) inputNumber;
		// Any index out of range falls back to the first theme; for example 9 or −1 loads
		// "aquaflow.json".
		String fileName = (index >= 0 && index < themes.length) ? themes[index] : themes[0];
		
		if (!fileName.equals("custom")) {
			ThemeManager.loadTheme(this, fileName, new ThemeManager.ThemeCallback() {
				@Override
				public void onThemeReady(JSONObject mainColorsJson) {
					// Defaults are parsed first. If "app_default_theme" is missing or not valid
					// JSON, the exception also skips the colors assignment, so both maps stay as
					// they were.
					try {
						// پیش‌فرض‌ها همیشه بارگذاری می‌شوند
						String default_default_theme = app_data.getString("app_default_theme", "");
						defaultColors = new JSONObject(default_default_theme);
						
						colors = mainColorsJson.getJSONObject("colors");
						
						// Reading "theme_name" throws when it is absent, but colors has already
						// been set by then, so that error is harmless.
						mainColorsJson.getString("theme_name");
						} catch (Exception e) {
						}
				}
				
				@Override
				public void onThemeError(String message) {
					// Theme loading errors are shown to the user as a plain message.
					SketchwareUtil.showMessage(getApplicationContext(), message);
				}
				});
			} else {
			// حالت پوسته سفارشی
			try {
				// پیش‌فرض‌ها همیشه بارگذاری می‌شوند
				String default_default_theme = app_data.getString("app_default_theme", "");
				// As in the file-based branch, a failure parsing the defaults skips the custom
				// theme too, because both sit in the same outer try.
				defaultColors = new JSONObject(default_default_theme);
				// With no custom theme saved, or one that is not valid JSON, colors keeps its
				// previous value.
				String custom_theme = app_data.getString("custom_theme", null);
				if (custom_theme != null) {
					try {colors = new JSONObject(custom_theme);} catch (org.json.JSONException e) {
					}
				}
				} catch (Exception e) {
			}
			
			
		}
	}
	
	
	
	
	/**
	 * Tints an icon with one colour for the normal state and one for the pressed state. The first
	 * state set, "not pressed", matches whenever the view is not pressed; both strings must be
	 * parseable colours or Color.parseColor throws.
	 */
	public void _ICC(final ImageView _imgV, final String _stateOff, final String _stateOn) {
		_imgV.setImageTintList(
		new android.content.res.ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}}, new int[]{Color.parseColor(_stateOff), Color.parseColor(_stateOn)}));
	}
	
	
	/**
	 * Replaces the view's background with a ripple in the given colour that has no content layer
	 * or mask, so any earlier background is lost.
	 */
	public void _RippleEffects(final String _color0, final View _view) {
		android.content.res.ColorStateList rippleColor = new android.content.res.ColorStateList(
		new int[][]{new int[]{}},
		new int[]{Color.parseColor(_color0)}
		);
		
		RippleDrawable rippleDrawable = new RippleDrawable(rippleColor, null, null);
		_view.setBackground(rippleDrawable);
	}
	
	
	/**
	 * Builds a filled rounded rectangle with an optional stroke and wraps it in a ripple that uses
	 * _pressed as the ripple colour. The radius and stroke width are raw pixels, with the doubles
	 * truncated for the stroke.
	 */
	public void _rippleRoundStroke(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeColor) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor(_focus));
		gd.setCornerRadius((float)_round);
		// Stripping and re-adding "#" lets the stroke colour be passed with or without a leading
		// hash, so "E0E0E0" and "#E0E0E0" both work.
		gd.setStroke((int) _stroke, Color.parseColor("#" + _strokeColor.replace("#", "")));
		
		int[][] states = new int[][] {
			new int[]{}
		};
		
		android.content.res.ColorStateList rippleColor = new android.content.res.ColorStateList(
			states,
			new int[] { Color.parseColor(_pressed) }
		);
		
		RippleDrawable rippleDrawable = new RippleDrawable(rippleColor, gd, null);
		
		_view.setBackground(rippleDrawable);
	}
	
	
	public void _removeScollBar(View v) {
		v.setVerticalScrollBarEnabled(false);
		v.setHorizontalScrollBarEnabled(false);
	}
	
	
	/**
	 * Renders an avatar into targetView. It always builds a gradient text placeholder from name
	 * and the colour number, and loads the remote image only when hasProfile is true. The result
	 * is clipped to the requested shape at 200×200.
	 */
	public void loadProfileImage(Context context, String name, String imageUrl, boolean hasProfile, ImageView targetView, String intensityStr, String shape) {

		final int[][] gradientColors = {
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

		// The colour number is one-based: "3" selects the third gradient row. Non-numeric or
		// out-of-range values such as "abc" or "30" fall back to the first row.
		int index = 0;
		try {
			index = Integer.parseInt(intensityStr) - 1;
			} catch (NumberFormatException ignored) {
		}
		if (index < 0 || index >= gradientColors.length) index = 0;

		// کلید کش
		final String cacheKey = name + ":" + intensityStr + ":" + shape;
		// Placeholders are cached per name, colour string and shape, for example "Sara:3:radial",
		// so reselecting a combination reuses the bitmap instead of regenerating it.
		final Map<String, Bitmap> placeholderCache = ChangeStyleActivity.placeholderCache;

		Bitmap placeholder;
		if (placeholderCache.containsKey(cacheKey)) {
			placeholder = placeholderCache.get(cacheKey);
		} else {
			int[] gc = gradientColors[index];
			placeholder = TextDrawableGenerator.generate(context, name, gc[0], gc[1], 200);
			placeholderCache.put(cacheKey, placeholder);
		}

		final MultiShapeTransformation shapeTransformation;
		// Any shape other than "radial" or "square", including null or empty, is drawn as a
		// polygon. equalsIgnoreCase also accepts case variants such as "Radial".
		if ("radial".equalsIgnoreCase(shape)) {
			shapeTransformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.CIRCLE, 0, 0);
			} else if ("square".equalsIgnoreCase(shape)) {
			shapeTransformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 23f);
			} else {
			shapeTransformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.POLYGON, 10, 10);
		}

		// RequestOptions برای تصویر اصلی: استفاده از signature (ObjectKey) تا کش‌های مرتبط رفرش شوند
		RequestOptions mainRequestOptions = new RequestOptions()
		.transform(shapeTransformation)
		// signature باعث می‌شود Glide کش را بر اساس cacheKey مدیریت کند؛ با هر تغییر signature، کش قدیمی جایگزین می‌شود
		.signature(new ObjectKey(cacheKey))
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.skipMemoryCache(false)
		.override(200, 200);

		RequestOptions placeholderRequestOptions = mainRequestOptions.skipMemoryCache(true);

		// With a profile image, the placeholder is used as a thumbnail while the URL loads.
		// Without one, only the placeholder is shown and imageUrl is never read, which is why
		// callers can pass "null".
		if (hasProfile) {
			Glide.with(context)
			.load(Uri.parse(imageUrl))
			.apply(mainRequestOptions)
			.thumbnail(
			Glide.with(context)
			.load(placeholder)
			.apply(placeholderRequestOptions)
			)
			.into(targetView);
			} else {
			// فقط placeholder اعمال شود
			Glide.with(context)
			.load(placeholder)
			.apply(placeholderRequestOptions)
			.into(targetView);
		}
	}
	
	/**
	 * Loads a drawable resource into imageView clipped to a shape. It uses the same mapping as
	 * loadProfileImage, but with a 20 corner radius for square instead of 23 and without a size
	 * override or cache signature.
	 */
	public void loadTransformedDrawable(Context context, int resId, ImageView imageView, String shape) {
		MultiShapeTransformation m;
		if ("radial".equalsIgnoreCase(shape)) {
			
			
			
			m = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.CIRCLE, 0, 0);
			
			
			
			
			} else if ("square".equalsIgnoreCase(shape)) {
			
			
			
			m = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 20f);
			
			
			
			
			} else {
			
			
			
			m = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.POLYGON, 10, 10);
			
			
			
			
		}
		
		RequestOptions requestOptions = new RequestOptions()
		.transform(m);
		
		Glide.with(context)
		.load(resId)
		.apply(requestOptions)
		.into(imageView);
	}
	
	
	/**
	 * Decodes Base64, gunzips the bytes and reads the result as UTF-8 text. Invalid Base64 throws
	 * IllegalArgumentException, and data that is not gzip throws IOException.
	 */
	public static String gunzipString(String base64String) throws IOException {
		byte[] zipBytes = Base64.decode(base64String, Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(zipBytes);
		GZIPInputStream gzis = new GZIPInputStream(bais);
		BufferedReader reader = new BufferedReader(new InputStreamReader(gzis, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		// readLine drops line terminators, so a multi-line payload comes back joined into a single
		// line.
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}
	
	
	/**
	 * Animates the next layout changes inside the given container. The view must be a LinearLayout
	 * or the cast throws ClassCastException.
	 */
	public void _autoTransitionScroll(final View _scroll) {
		
		TransitionManager.beginDelayedTransition(((LinearLayout) _scroll), new AutoTransition());
	}
	
	
	/**
	 * Prepares a signed request. package_n comes from a decryption call, and the current Unix time
	 * in seconds is appended to it and hashed with SHA-256 for the signature header. The given map
	 * is then serialised and encrypted into string_enc. Each failure is swallowed, and the
	 * affected field keeps its previous value.
	 */
	public void _CreateHash(final HashMap<String, Object> _map) {
		try {
			package_n = AESCrypt.decrypt("YOUR_DECRYPTION_KEY","lfJ4JN2baefM/vVvnz17IdCx9bYpmDsL7Y6FuUmgGT3147rMFaoNnOckNLjKPup8");
			} catch (Exception e) {
			
		}
		
		
		// --- Signature ---
		long timestamp = System.currentTimeMillis() / 1000L;
		String pkgName = package_n;
		// Example: pkgName "abc" at timestamp 1000 hashes the string "abc1000". The same timestamp
		// is sent in X-App-Timestamp, so the two values are tied together.
		String rawString = pkgName + timestamp;
		
		String signature = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(rawString.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			StringBuilder hexString = new StringBuilder();
			// Each of the 32 digest bytes becomes two lowercase hex digits, giving a 64-character
			// signature; "%02x" keeps leading zeros, so byte 0x0A becomes "0a".
			for (byte b : hash) {
				hexString.append(String.format("%02x", b));
			}
			signature = hexString.toString();
			
			// --- Header ---
			header = new HashMap<>();
			header.put("X-App-Auth", "YOUR_APP_AUTH_TOKEN");
			header.put("User-Agent", "Peltetec/1.0.7");
			header.put("X-App-Timestamp", String.valueOf(timestamp));
			header.put("X-App-Signature", signature);
			} catch (Exception e) {
		}
		
		try {
			// The JSON of _map is encrypted with pkgName as the first argument; on failure
			// string_enc keeps whatever the previous call produced.
			string_enc = AESCrypt.encrypt(pkgName, new Gson().toJson(_map));
			} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * Shows or hides a cancel-proof loading dialog. Hiding before any show does nothing, because
	 * coreprog is still null.
	 */
	public void _telegramLoaderDialog(final boolean _show) {
		if (_show) {
			if (coreprog == null) {
				coreprog = new ProgressDialog(ChangeStyleActivity.this);
				coreprog.setCancelable(false);
				coreprog.setCanceledOnTouchOutside(false);
				// The title feature must be requested before the dialog is first shown, which is
				// why this sits in the one-time creation block.
				coreprog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				coreprog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			coreprog.show();
			// The content is reset on every show, so a fresh layout receives a new progress view
			// each time instead of accumulating spinners.
			coreprog.setContentView(R.layout.loading);
			LinearLayout linear = coreprog.findViewById(R.id.linear2);
			LinearLayout linear_bg = coreprog.findViewById(R.id.background);
			LinearLayout layout_progress = coreprog.findViewById(R.id.layout_progress);
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.parseColor("#FFFFFF"));
			background.setCornerRadius(45);
			background.setStroke(0, 0xFFFFFFFF);
			linear.setBackground(background);
			RadialProgressView progressView = new RadialProgressView(ChangeStyleActivity.this);
			layout_progress.addView(progressView);
		}
		else {
			if (coreprog != null) {
				coreprog.dismiss();
			}
		}
	}
	
	
	/**
	 * Shows a custom toast as a popup that slides in from the top (true) or bottom (false), then
	 * slides out after _time ms or when the close icon is tapped. _duration sets the slide time in
	 * ms. For example, 5000 and 400 slide in over 400 ms, stay about 4.6 s, then slide out over
	 * 400 ms.
	 */
	public void _AdvancedToast(final String _text, final boolean _SlideDirection, final String _bgColor, final double _time, final double _duration, final String _type) {
		// Inflate the layout
		final View toastView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.peltetec_new_toast, null);
		
		if (currentPopup != null && currentPopup.isShowing()) {
			currentPopup.dismiss();
		}
		
		final PopupWindow popupWindow = new PopupWindow(
		toastView,
		LinearLayout.LayoutParams.MATCH_PARENT,
		LinearLayout.LayoutParams.WRAP_CONTENT,
		true
		);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		
		
		popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(false);
		// These setters override the constructor's focusable flag, so the popup does not take
		// focus and touches outside it are not consumed by it.
		popupWindow.setFocusable(false);
		
		currentPopup = popupWindow;
		
		TextView txt = toastView.findViewById(R.id.text_toast);
		LinearLayout bg_alert = toastView.findViewById(R.id.bg_alert);
		ImageView icon_dismiss = toastView.findViewById(R.id.ic_close);
		ImageView icon_alarm = toastView.findViewById(R.id.ic_alarm);
		
		// Configure text and appearance
		txt.setText(_text);
		// The rounded alert background uses the caller's colour with a 27 px radius and no visible
		// ripple.
		_rippleRoundStroke(bg_alert, _bgColor, "#00000000", 27, 0, "#FFFFFF");
		// The anonymous subclass only allows the radius and colour to be set in one expression: a
		// round background in white with 0x50 alpha behind the close icon.
		GradientDrawable drawable = new GradientDrawable() {
			public GradientDrawable getIns(int _cornerRadius, int _bgColor) {
				this.setCornerRadius(_cornerRadius);
				this.setColor(_bgColor);
				return this;
			}
			}.getIns(300, 0x50FFFFFF);
		icon_dismiss.setBackground(drawable);
		// Slide offset: 500 px above for a top toast or below for a bottom one, used both as the
		// start of the slide-in and the end of the slide-out.
		final float hiddenY = _SlideDirection ? -500 : 500; // Hidden position (top or bottom)
		
		
		
		// Position the Popup and set initial animation state
		if (_SlideDirection) {
			// Slide from Top
			popupWindow.showAtLocation(toastView, Gravity.TOP, 0, 50); // 50 is the initial Y offset
		}
		else {
			// Slide from Bottom
			popupWindow.showAtLocation(toastView, Gravity.BOTTOM, 0, 50); // 50 is the initial Y offset
		}
			
			// Only the exact type "error" gets the error icon; any other value shows the success
			// icon.
			if (_type.equals("error")) {
				icon_alarm.setImageResource(R.drawable.icon_error_round);
			}
			else {
				icon_alarm.setImageResource(R.drawable.ic_success_rounded);
			}
		
		
		// 2. Set the initial state to be off-screen
		toastView.setTranslationY(hiddenY);
		
		// 3. Animate the Popup into view
		toastView.animate()
		.translationY(0) // Animate to its natural position
		.setDuration((long) _duration)
		.start();
		
		
		
		// Close button click listener
		icon_dismiss.setOnClickListener(v -> {
			// Animate out before dismissing
			toastView.animate()
			.translationY(hiddenY) // Animate back to off-screen
			.setDuration((long) _duration)
			.withEndAction(() -> popupWindow.dismiss()) // Dismiss after animation ends
			.start();
		});
		
		// Auto-dismiss logic
		new android.os.Handler().postDelayed(() -> {
			// Check if the popup is still showing before animating out
			if (popupWindow.isShowing()) {
				// The isShowing check skips the slide-out when the toast was already closed by its
				// button or dismissed by a newer toast. The Handler is tied to the calling
				// thread's looper, so this must be called from the main thread.
				toastView.animate()
				.translationY(hiddenY)
				.setDuration((long) _duration)
				.withEndAction(() -> popupWindow.dismiss())
				.start();
			}
		}, (long) _time);
	}
	
	
	
	
	/**
	 * Pops the view from 90% to full size over 300 ms, pivoting at the horizontal centre and 70%
	 * down. setFillAfter keeps the final full-size state.
	 */
	public void _clickAnimation(final View _view) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
		scaleAnimation.setDuration(300);  // مدت زمان انیمیشن
		
		scaleAnimation.setFillAfter(true);  // حفظ حالت نهایی
		
		_view.startAnimation(scaleAnimation);  // شروع انیمیشن
	}
	
	
	public void _Themelibrary() {
	}
	public void _profileImageLibrary() {
	}
	
	
	
	/**
	 * Static, so cached placeholders outlive the activity and are shared by every instance;
	 * nothing in this class removes entries.
	 */
	private static final Map<String, Bitmap> placeholderCache = new HashMap<>();
	
	// ---------- Deprecated methods ----------
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int[] _location = new int[2];
		// Coordinates are relative to the window, not the screen.
		_v.getLocationInWindow(_location);
		return _location[0 ];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int[] _location = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1 ];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// The range is inclusive at both ends, for example getRandom(1, 6) returns 1 to 6. A _max
		// below _min makes the bound non-positive, and nextInt then throws.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		// Only positions whose checked value is true are returned, as doubles, in the array's key
		// order.
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Returns the exact float pixel value, unlike dpToPx, which rounds to an int.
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
