/*
 * Shows a clock screen that asks a remote endpoint once for the current date and time, then keeps
 * the seconds, minutes and hours moving locally with a one-second Timer task. Setup runs in a
 * fixed order: onCreate binds views and builds the response listener in initialize, then
 * initializeLogic loads the theme, applies colors and sends a signed, encrypted POST. _CreateHash
 * fills the shared header and string_enc fields that the request reads. Numbers shown on screen
 * are Persian digits, and _to converts them to and from ASCII so they can be parsed and counted.
 * The timer is cancelled in onDestroy.
 */
package ir.peltetec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.clock.clockviewlib.ClockView;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all screen state in fields, because the network callback, the timer task and the theme
 * callback all run after onCreate returns and read the same views and color objects.
 */
public class WorldTimeActivity extends AppCompatActivity  {
	
	/**
	 * One Timer serves the whole activity; onDestroy cancels it, and a cancelled Timer rejects any
	 * later schedule call, which is why the response listener returns early once the activity is
	 * destroyed.
	 */
	private Timer _timer = new Timer();
	
	/**
	 * Private preferences store read for the dark_mode flag, the auth token, the theme index and
	 * the stored theme JSON.
	 */
	private SharedPreferences app_data;
	
	private LinearLayout linear2;
	private LinearLayout linear1;
	private TextView textview1;
	private LinearLayout linear3;
	private ImageView imageview1;
	private ClockView linear12;
	private LinearLayout linear4;
	private TextView text_date;
	private LinearLayout linear5;
	private LinearLayout linear7;
	private LinearLayout linear8;
	private LinearLayout linear9;
	private LinearLayout linear10;
	private LinearLayout linear11;
	private TextView year0;
	private TextView textview3;
	private TextView month0;
	private TextView textview5;
	private TextView day0;
	private TextView textview7;
	private TextView hour0;
	private TextView textview9;
	private TextView min0;
	private TextView textview11;
	private TextView sec0;
	private TextView textview13;
	
	/**
	 * Built in initialize, so initializeLogic must run after initialize or the request would use a
	 * null client.
	 */
	private RequestNetwork network;
	private RequestNetwork.RequestListener _network_request_listener;
	/**
	 * Holds the request body first and is then replaced by the parsed response, which the ticking
	 * task keeps reading.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	private Toast toast;
	private TimerTask timer;
	/**
	 * Running second and minute counters for the local clock, kept as doubles and cast to long
	 * when displayed.
	 */
	private double number = 0;
	/**
	 * Scratch results for _to, one for each conversion direction; each call overwrites them.
	 */
	private String S1 = "";
	private String S2 = "";
	private double min1 = 0;
	private String package_n = "";
	
	/**
	 * Outputs of _CreateHash: the signing headers and the encrypted request body, read right after
	 * that call.
	 */
	private HashMap<String, Object> header = new HashMap<>();
	private String string_enc = "";
	private HashMap<String, Object> enc_map = new HashMap<>();
	private ProgressDialog pg;
	private AlertDialog load;
	/**
	 * Set before a deliberate dismiss so the loader's dismiss listener knows not to show the
	 * dialog again.
	 */
	private boolean cancable_dialog_loader = false;
	/**
	 * Theme index read from preferences; it stays 0 when the stored value is missing or
	 * unparseable, which selects the first theme file.
	 */
	private double inputNumber = 0;
	
	private boolean isDark = false;
	
	/**
	 * Digit pairs parsed inside _to on every call; each entry maps a Persian digit "a" to its
	 * ASCII digit "b".
	 */
	private ArrayList<HashMap<String, Object>> lismap = new ArrayList<>();
	
	/**
	 * Active theme colors and the stored default theme; either may stay null, and the color
	 * helpers then fall back to their hex defaults.
	 */
	private JSONObject colors;
	private JSONObject defaultColors;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.world_time);
		// View binding and listener creation must finish before initializeLogic, because that
		// method styles the bound views and sends a request whose callback was created here.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear2 = findViewById(R.id.linear2);
		linear1 = findViewById(R.id.linear1);
		textview1 = findViewById(R.id.textview1);
		linear3 = findViewById(R.id.linear3);
		imageview1 = findViewById(R.id.imageview1);
		linear12 = findViewById(R.id.linear12);
		linear4 = findViewById(R.id.linear4);
		text_date = findViewById(R.id.text_date);
		linear5 = findViewById(R.id.linear5);
		linear7 = findViewById(R.id.linear7);
		linear8 = findViewById(R.id.linear8);
		linear9 = findViewById(R.id.linear9);
		linear10 = findViewById(R.id.linear10);
		linear11 = findViewById(R.id.linear11);
		year0 = findViewById(R.id.year0);
		textview3 = findViewById(R.id.textview3);
		month0 = findViewById(R.id.month0);
		textview5 = findViewById(R.id.textview5);
		day0 = findViewById(R.id.day0);
		textview7 = findViewById(R.id.textview7);
		hour0 = findViewById(R.id.hour0);
		textview9 = findViewById(R.id.textview9);
		min0 = findViewById(R.id.min0);
		textview11 = findViewById(R.id.textview11);
		sec0 = findViewById(R.id.sec0);
		textview13 = findViewById(R.id.textview13);
		network = new RequestNetwork(this);
		app_data = getSharedPreferences("app_data", Context.MODE_PRIVATE);
		
		// The back arrow area closes the screen with the same exit animation as the system back
		// button.
		linear3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
				overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			}
		});
		
		_network_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				// After onDestroy _timer is cancelled and cannot take the clock task.
				if (isDestroyed()) return;
				final String _response = _param2;
				// Gson turns the response into a map, so each field is read with toString before
				// display; a missing key would make these lines throw.
				map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
				// Builds the date line as weekday, day and month name joined by single spaces.
				text_date.setText(map.get("weekday").toString().concat(" ".concat(map.get("day").toString().concat(" ".concat(map.get("month_name").toString())))));
				year0.setText(map.get("year").toString());
				month0.setText(map.get("month").toString());
				day0.setText(map.get("day").toString());
				hour0.setText(map.get("hour").toString());
				min0.setText(map.get("minute").toString());
				sec0.setText(map.get("second").toString());
				// Repaints each field with the theme background color, replacing the placeholder
				// look set in initializeLogic.
				text_date.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)20, getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
				year0.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)20, getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
				month0.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)20, getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
				day0.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)20, getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
				hour0.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)20, getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
				min0.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)20, getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
				sec0.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)20, getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
				text_date.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
				year0.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
				month0.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
				day0.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
				hour0.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
				min0.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
				// The seconds field alone uses the accent color so the moving part stands out.
				sec0.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00B9B9", isDark)));
				// The server values pass through _to(..., false) first, so Persian digits in the
				// response become ASCII before Integer.parseInt reads them.
				number = Integer.parseInt(_to(map.get("second").toString(), false));
				min1 = Integer.parseInt(_to(map.get("minute").toString(), false));
				// Each tick hops to the UI thread with runOnUiThread, because Timer tasks run on
				// the Timer's own background thread and views may only be changed on the main
				// thread.
				timer = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The counter is incremented while still below 59, so the tick
								// after 59 takes the roll-over branch. That branch advances the
								// minute (wrapping into the hour) and resets the seconds to zero.
								if (number < 59) {
									number++;
									// Checks whether the new second has one digit; for example 5
									// gives "5" of length 1 and is shown as "۰۵", while 10 is
									// shown as "۱۰".
									if (String.valueOf((long)(String.valueOf((long)(number))).length()).equals("1")) {
										sec0.setText("۰".concat(_to(String.valueOf((long)(number)), true)));
									}
									else {
										sec0.setText(_to(String.valueOf((long)(number)), true));
									}
								}
								else {
									// Minute 59 plus one wraps to 0 through modulo 60, and only
									// that wrap advances the hour.
									min1 = (min1 + 1) % 60;
									// The hour is read back from the field text, converted to
									// ASCII, incremented and wrapped at 24, so 23 becomes 0.
									if (min1 == 0) hour0.setText(_to(String.valueOf((Integer.parseInt(_to(hour0.getText().toString(), false)) + 1) % 24), true));
									min0.setText(_to(String.valueOf((long)(min1)), true));
									number = 0;
									sec0.setText("۰۰");
								}
							}
						});
					}
				};
				// First tick fires one second after the response, then every 1000 ms at a fixed
				// rate.
				_timer.scheduleAtFixedRate(timer, (int)(1000), (int)(1000));
			}
			@Override
			public void onErrorResponse(String _param1, String _param2) {
			}
		};
	}
	
	/**
	 * Order matters: the theme must load before any color lookup, and the request is sent only
	 * after _CreateHash has filled header and string_enc.
	 */
	private void initializeLogic() {
		// Only the exact stored string "true" turns on dark mode; a missing key reads as "" and
		// means light.
		if (app_data.getString("dark_mode", "").equals("true")) {
			isDark = true;
		}
		else {
			isDark = false;
		}
		_loadTheme();
		if (isDark) {
			getWindow().setStatusBarColor(Color.parseColor("#FF181818"));
			getWindow().setNavigationBarColor(0xFF000000); 
			getWindow().getDecorView().setSystemUiVisibility(0);
		}
		else {
			getWindow().setStatusBarColor(Color.parseColor("#fff5f5f5"));
			getWindow().setNavigationBarColor(0xFFFFFFFF); 
			// Light bars get the light-status and light-navigation flags so the system draws dark
			// icons; the dark branch clears every flag with 0.
			getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | getWindow().getDecorView().SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}
		linear2.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
		linear1.setBackgroundColor(getSafeColor(colors, defaultColors, "background", "#FFFFFF", isDark));
		_ICC(imageview1, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		textview1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview3.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview5.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview7.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview9.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview11.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview13.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		// The card border always takes its color from the light-mode key, while the fill follows
		// the current mode.
		linear4.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { this.setCornerRadius(a); this.setStroke(b, c); this.setColor(d); return this; } }.getIns((int)27, (int)3, getSafeColor(colors, defaultColors, "main_button_background_pressed", "#FFE0E0E0", false), getSafeColor(colors, defaultColors, "background", "#FFF5F5F5", isDark)));
		// With no connection no request is sent, so no timer is ever scheduled and the fields keep
		// their placeholder styling.
		if (SketchwareUtil.isConnected(getApplicationContext())) {
			map = new HashMap<>();
			map.put("auth", app_data.getString("auth", ""));
			map.put("data", "");
			map.put("method", "Clock");
			
			// Fills header and string_enc from this map; the auth token, an empty data field and
			// the method name Clock travel only inside the encrypted body.
			_CreateHash(map);
			
			enc_map = new HashMap<>();
			enc_map.put("data_enc", string_enc);
			
			network.setHeaders(header);
			network.setParams(enc_map, 1);
			network.startRequestNetwork("POST", "https://timeservice.example/v2/general/clock.php", "get clock", _network_request_listener);
		}
		// The back arrow area gets a ripple drawn in the theme's pressed color.
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#000000", isDark), linear3);
		linear2.setElevation((float)SketchwareUtil.getDip(getApplicationContext(), (int)(2)));
		// Until the response arrives, every field uses the same light-mode pressed-color key for
		// fill and text, so the digits blend into their blocks whenever the theme supplies that
		// key.
		text_date.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)20, getSafeColor(colors, defaultColors, "main_button_background_pressed", "#FFF5F5F5", false)));
		year0.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)20, getSafeColor(colors, defaultColors, "main_button_background_pressed", "#FFF5F5F5", false)));
		month0.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)20, getSafeColor(colors, defaultColors, "main_button_background_pressed", "#FFF5F5F5", false)));
		day0.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)20, getSafeColor(colors, defaultColors, "main_button_background_pressed", "#FFF5F5F5", false)));
		hour0.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)20, getSafeColor(colors, defaultColors, "main_button_background_pressed", "#FFF5F5F5", false)));
		min0.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)20, getSafeColor(colors, defaultColors, "main_button_background_pressed", "#FFF5F5F5", false)));
		sec0.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)20, getSafeColor(colors, defaultColors, "main_button_background_pressed", "#FFF5F5F5", false)));
		text_date.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", false)));
		year0.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", false)));
		month0.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", false)));
		day0.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", false)));
		hour0.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", false)));
		min0.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", false)));
		sec0.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", false)));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticking task; the Timer's thread would otherwise keep posting updates after
		// the screen is gone.
		_timer.cancel();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}
	/**
	 * Sets elevation and tints both the ambient and spot shadow with one parsed color.
	 */
	public void _view_shadow(final View _V, final double _elevation, final String _cc) {
		_V.setElevation((float)_elevation);
		_V.setOutlineAmbientShadowColor(Color.parseColor(_cc));
		_V.setOutlineSpotShadowColor(Color.parseColor(_cc));
	}
	
	
	/**
	 * Inflates the toast layout, gives its container a dark rounded background and bold text, then
	 * shows it as a custom view toast.
	 */
	public void _customToastPeltetec(final String _txt, final double _tt) {
		final View layout = getLayoutInflater().inflate(R.layout.toast, null);
		LinearLayout linear = (LinearLayout) layout.findViewById(R.id.linear1);
		TextView textview = (TextView) layout.findViewById(R.id.textview1);
		
		linear.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)20, 0xff424242));
		textview.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		textview.setText(_txt);
		
		Toast toast = Toast.makeText(getApplicationContext(), "", 1700);
		toast.setView(layout);
		toast.show();
	}
	
	
	/**
	 * Swaps digits one by one over the ten pairs; _b true turns ASCII into Persian, for example
	 * "15" into "۱۵", and false does the reverse.
	 */
	public String _to(final String _a, final boolean _b) {
		lismap = new Gson().fromJson("[{\"a\":\"۱\",\"b\":\"1\"},{\"a\":\"۲\",\"b\":\"2\"},{\"a\":\"۳\",\"b\":\"3\"},{\"a\":\"۴\",\"b\":\"4\"},{\"a\":\"۵\",\"b\":\"5\"},{\"a\":\"۶\",\"b\":\"6\"},{\"a\":\"۷\",\"b\":\"7\"},{\"a\":\"۸\",\"b\":\"8\"},{\"a\":\"۹\",\"b\":\"9\"},{\"a\":\"۰\",\"b\":\"0\"}]", new TypeToken<ArrayList<HashMap<String,Object>>>(){}.getType());
		if (_b) {
			for(int _repeat5 = 0; _repeat5 < (int)(10); _repeat5++) {
				// The first pass starts from the input string and each later pass builds on the
				// previous result, so all ten replacements apply in sequence to a single string.
				if ("0".equals(String.valueOf((long)(_repeat5)))) {
					S1 = _a.replace(lismap.get((int)_repeat5).get("b").toString(), lismap.get((int)_repeat5).get("a").toString());
				}
				else {
					S1 = S1.replace(lismap.get((int)_repeat5).get("b").toString(), lismap.get((int)_repeat5).get("a").toString());
				}
			}
			return S1;
		}
		else {
			for(int _repeat16 = 0; _repeat16 < (int)(10); _repeat16++) {
				if ("0".equals(String.valueOf((long)(_repeat16)))) {
					S2 = _a.replace(lismap.get((int)_repeat16).get("a").toString(), lismap.get((int)_repeat16).get("b").toString());
				}
				else {
					S2 = S2.replace(lismap.get((int)_repeat16).get("a").toString(), lismap.get((int)_repeat16).get("b").toString());
				}
			}
			return S2;
		}
	}
	
	
	/**
	 * Passing true builds and shows a new loader dialog and replaces any earlier reference in
	 * load; passing false marks the dismiss as intended and closes it if showing.
	 */
	public void _telegramLoaderDialog(final boolean _b) {
		if (_b) {
			load = new AlertDialog.Builder(WorldTimeActivity.this).create();
			View v = getLayoutInflater().inflate(R.layout.loading, null);
			load.setView(v);
			
			LinearLayout dia = (LinearLayout) v.findViewById(R.id.linear3);
			LinearLayout linear2 = (LinearLayout) v.findViewById(R.id.linear2);
			LinearLayout layout_progress = (LinearLayout) v.findViewById(R.id.layout_progress);
			LinearLayout background = (LinearLayout) v.findViewById(R.id.background);
			TextView textview4 = (TextView) v.findViewById(R.id.textview4);
			TextView textview3 = (TextView) v.findViewById(R.id.textview3);
			load.setCancelable(true);
			
			
			// A transparent window background lets only the layout's rounded panels show.
			load.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
			load.show();
			
			// The spinner view is added after show, into the inflated layout's progress container.
			layout_progress.addView(new RadialProgressView(this));
			
			// The confirm panel starts hidden, so the first thing seen is the spinner panel.
			dia.setVisibility(View.GONE);
			
			dia.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)40, 0xffffffff));
			linear2.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)40, 0xffffffff));
			
			// Tapping the backdrop swaps between the spinner panel and the confirm panel.
			background.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					if (dia.getVisibility() == View.VISIBLE) {
						dia.setVisibility(View.GONE);
						linear2.setVisibility(View.VISIBLE);
					}
					else {
						dia.setVisibility(View.VISIBLE);
						linear2.setVisibility(View.GONE);
					}
					
				}
			});
			// This button is the only in-dialog way to close it for good: the flag is set before
			// dismiss so the listener below lets it go.
			textview4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					cancable_dialog_loader = true;
					load.dismiss();
				}
			});
			// Returns from the confirm panel to the spinner panel without closing.
			textview3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					dia.setVisibility(View.GONE);
					linear2.setVisibility(View.VISIBLE);
				}
			});
			load.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface p1) {
					// A dismiss without the flag, such as back or an outside tap, flips the panels
					// and shows the dialog again.
					if (cancable_dialog_loader) {
						
						// Dismiss
						cancable_dialog_loader = false;
						load.dismiss();
					} else {
						// restart 
						if (dia.getVisibility() == View.VISIBLE) {
							dia.setVisibility(View.GONE);
							linear2.setVisibility(View.VISIBLE);
						}
						else {
							dia.setVisibility(View.VISIBLE);
							linear2.setVisibility(View.GONE);
						}
						load.show();
					}
				}
			});
		}
		else {
			// The flag is set first so the dismiss listener does not reopen the dialog.
			cancable_dialog_loader = true;
			if (load != null) {
				if (load.isShowing()) {
					load.dismiss();
				}
			}
		}
	}
	
	
	/**
	 * Signs and encrypts one request: it derives a key string, hashes it with the current time
	 * into headers, then encrypts the map as JSON.
	 */
	public void _CreateHash(final HashMap<String, Object> _map1) {
		try {
			// If decryption throws, package_n keeps its previous value, which is empty on the
			// first call, and the hash and encryption below use that.
			package_n = AESCrypt.decrypt("YOUR_AES_PASSWORD","lfJ7RM2jgiyI/cZmob26UyWq1cQbqWqO1U6CeVsvNU8973qPMxuEiCqeZZqDEho3");
		} catch (Exception e) {
		}
		
		// Timestamp in whole seconds, sent as a header and joined to the key string before
		// hashing.
		long timestamp = System.currentTimeMillis() / 1000; 
		String input = package_n + timestamp; 
		
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256"); 
			
			byte[] hashBytes = md.digest(input.getBytes(StandardCharsets.UTF_8)); 
			
			StringBuilder hexString = new StringBuilder(); 
			
			// Each digest byte becomes two lowercase hex characters, so a byte of -1 becomes "ff"
			// and the 32-byte SHA-256 digest becomes 64 characters.
			for (byte b : hashBytes) { 
				hexString.append(String.format("%02x", b)); 
			} 
			
			String hash = hexString.toString(); 
			
			// A fresh map each call, so headers from an earlier request never linger.
			header = new HashMap<>();
			
			header.put("X-App-Auth", "YOUR_APP_AUTH");
			header.put("User-Agent", "Peltetec/1.0.7");
			header.put("X-App-Timestamp", String.valueOf(timestamp));
			header.put("X-App-Signature", hash); 
		} catch (Exception e) {
		}
		
		
		try {
			// The request map is serialized with Gson and encrypted using package_n as the
			// password; if this throws, string_enc keeps its earlier value.
			string_enc = AESCrypt.encrypt(package_n, new Gson().toJson(_map1));
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Resolves a theme color to an int: it looks up the mode-prefixed key in colors, then in the
	 * defaults, then uses fallbackHex. For example "background" in dark mode is looked up as
	 * "dark_background". An unparseable hex falls back to fallbackHex, and if that fails too it
	 * returns black.
	 */
	public static int getSafeColor(JSONObject colorsObj, JSONObject defaultColorsObj, String keyName, String fallbackHex, boolean isDarkMode) {
		
		String themeKey = isDarkMode ? "dark_" + keyName : "light_" + keyName;
		
		
		String finalHex = null;
		
		try {
			
			if (colorsObj != null) {
				finalHex = colorsObj.optString(themeKey, "");
			}
			
			
			// Blank or whitespace-only theme values count as missing, so the default theme is
			// tried next.
			if ((finalHex == null || finalHex.trim().isEmpty()) && defaultColorsObj != null) {
				finalHex = defaultColorsObj.optString(themeKey, "");
			}
			} catch (Exception e) {
				
			}
			
			
			if (finalHex == null || finalHex.trim().isEmpty()) {
				finalHex = fallbackHex;
			}
			
			
			try {
				return Color.parseColor(finalHex);
			} catch (IllegalArgumentException e) {
				
				try {
					return Color.parseColor(fallbackHex);
				} catch (Exception ex) {
					return Color.BLACK;
				}
			}
		}
		
		
	/**
	 * Same lookup order as getSafeColor, but it returns the hex string and only after
	 * Color.parseColor accepts it, so callers can parse it again without an exception when
	 * fallbackHex is valid.
	 */
	public static String getSafeColorRaw(JSONObject colorsObj, JSONObject defaultColorsObj, String keyName, String fallbackHex, boolean isDarkMode) {
		
		String themeKey = isDarkMode ? "dark_" + keyName : "light_" + keyName;
		
		
		String finalHex = null;
		
		try {
			
			if (colorsObj != null) {
				finalHex = colorsObj.optString(themeKey, "");
			}
			
			
			if ((finalHex == null || finalHex.trim().isEmpty()) && defaultColorsObj != null) {
				finalHex = defaultColorsObj.optString(themeKey, "");
			}
			} catch (Exception e) {
				
			}
			
			
			if (finalHex == null || finalHex.trim().isEmpty()) {
				return fallbackHex;
			}
			
			
			try {
				Color.parseColor(finalHex);
				return finalHex;
			} catch (Exception e) {
				
				return fallbackHex;
			}
		}
		
	/**
	 * Rounds to the nearest pixel; at density 2.75, 2 dp is 5.5 and becomes 6.
	 */
	private int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}
	/**
	 * Picks one of seven theme sources by stored index; indexes 0 to 5 name bundled JSON files and
	 * 6 reads a custom theme from preferences. Any index outside 0 to 6 uses the first file.
	 */
	public void _loadTheme() {
		if (app_data.contains("peltetec_theme_number")) {
			try { inputNumber = Double.parseDouble(app_data.getString("peltetec_theme_number", "")); } catch(Exception e) {}
		}
		String[] fileNames = {"aquaflow.json", "emeraldgreen.json", "crimsonrose.json", "vividviolet.json", "sunsetorange.json", "royalblue.json", "custom"};
		// The cast truncates, so a stored 2.7 selects index 2.
		final String selectedFile = (inputNumber >= 0 && inputNumber < fileNames.length) ? fileNames[(int) inputNumber] : "aquaflow.json";
		
		if (!selectedFile.equals("custom")) {
			ThemeManager.loadTheme(this, selectedFile, new ThemeManager.ThemeCallback() {
				@Override
				public void onThemeReady(JSONObject themeData) {
					try {
						String defaultThemeKey = "app_default_theme";
						String currentDefaultJson = app_data.getString(defaultThemeKey, "");
						// Both assignments sit in one try, so if the stored default theme is empty
						// or not valid JSON, the colors assignment below is skipped as well.
						defaultColors = new JSONObject(currentDefaultJson);
						
						colors = themeData.getJSONObject("colors");
						// The theme name is read only as a check: a theme without it throws here,
						// after colors is already set.
						themeData.getString("theme_name");
						
						} catch (Exception e) {}
				}
				@Override
				public void onThemeError(String r) {
					SketchwareUtil.showMessage(getApplicationContext(), r);
				}
			});
		}
		else {
			try {
				String defaultThemeKey = "app_default_theme";
				String currentDefaultJson = app_data.getString(defaultThemeKey, "");
				defaultColors = new JSONObject(currentDefaultJson);
				
				String customThemeKey = "custom_theme";
				// A null default means nothing was saved; a stored value that is not valid JSON
				// leaves colors at its previous value.
				String currentCustomJson = app_data.getString(customThemeKey, null);
				if (currentCustomJson != null) {
					try {
						colors = new JSONObject(currentCustomJson);
						} catch (JSONException e) {
					}
				}
				} catch (Exception e) {}
		}
	}
	
	
	public void _ICC(final ImageView _img, final String _clr1, final String _clr2) {
		// Android picks the first state set that matches, so the not-pressed entry covers the
		// normal look and the pressed entry covers touches.
		int[][] states = new int[][]{
			new int[]{-android.R.attr.state_pressed},  // Default
			new int[]{android.R.attr.state_pressed},   // Pressed
		};
		
		int[] colors = new int[]{
			Color.parseColor(_clr1), 
			Color.parseColor(_clr2)  
		};
		
		android.content.res.ColorStateList colorStateList = new android.content.res.ColorStateList(states, colors);
		_img.setImageTintList(colorStateList);
	}
	
	
	/**
	 * Builds a rounded, stroked shape and wraps it in a ripple of the pressed color; the ripple is
	 * bounded by that shape.
	 */
	public void _rippleRoundStroke(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeclr) {
		GradientDrawable GG = new GradientDrawable();
		GG.setColor(Color.parseColor(_focus));
		GG.setCornerRadius((float) _round);
		// Any "#" is stripped and one is added back, so "FF0000" and "#FF0000" both parse.
		GG.setStroke((int) _stroke, Color.parseColor("#" + _strokeclr.replace("#", "")));
		android.graphics.drawable.RippleDrawable RE = new android.graphics.drawable.RippleDrawable(new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(_pressed)}), GG, null);
		_view.setBackground(RE);
	}
	
	
	public void _RippleEffects(final String _color, final View _view) {
		// With neither content nor mask, the ripple is unbounded and can spread past the view's
		// edges.
		android.graphics.drawable.RippleDrawable ripdrabl= new android.graphics.drawable.RippleDrawable(
		new android.content.res.ColorStateList(
		new int[][]{ new int[]{}},
		new int[]{Color.parseColor(_color)}), null, null); 
		_view.setBackground(ripdrabl); 
	}
	
	
	public void _Themelibrary() {
	}
	
	@Override
	protected void attachBaseContext(android.content.Context newBase) {
		android.content.res.Configuration newConfig = new android.content.res.Configuration(newBase.getResources().getConfiguration());
		// Fixing fontScale at 1.0 keeps text sizes the same whatever the system font size setting
		// is.
		newConfig.fontScale = 1.0f;
		super.attachBaseContext(newBase.createConfigurationContext(newConfig));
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
		// The bound is max - min + 1, so both ends are included; for min 3 and max 5, nextInt(3)
		// gives 0 to 2, which becomes 3 to 5.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			// The sparse array can hold entries whose value is false, so only positions marked
			// true are returned, each as a double.
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels with the current display density and no rounding.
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
	
	public void _turnOfftextSystemSize() {
	}
}
