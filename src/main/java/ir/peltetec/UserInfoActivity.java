/*
 * Shows another chat user's profile from values cached in the app_data preferences. The viewer can
 * mute or unmute the chat, block or unblock the user, copy the bio or username, open the profile
 * picture, and follow links or @tags in the bio. onCreate binds views and listeners in initialize;
 * initializeLogic then loads theme colors and fills the views once the storage permission check is
 * settled. Each server action builds an inner map, encrypts it with the stored auth value, and
 * passes the outer map through _CreateHash, which fills the shared header and string_enc fields.
 * Only data_enc is then sent through a RequestNetwork whose listener writes the outcome back to
 * app_data. Theme colors go through getSafeColor or getSafeColorRaw, so a missing or partial theme
 * falls back to literal defaults.
 */
package ir.peltetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.transition.TransitionInflater;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends AppCompatActivity {
	
	/**
	 * Last toast popup shown by _AdvancedToast, kept so that a new toast can dismiss one that is
	 * still on screen.
	 */
	private PopupWindow currentPopup;
	private LinearLayout linear2;
	private LinearLayout linear3;
	private LinearLayout messages;
	private ImageView imageview4;
	private LinearLayout linear5;
	private ImageView profile;
	private LinearLayout linear7;
	private LinearLayout linear8;
	private ImageView imageview2;
	private TextView name;
	private TextView textview2;
	private ImageView blue_tick;
	private ImageView singer;
	private TextView textview5;
	private LinearLayout linear13;
	private LinearLayout linear14;
	private TextView number;
	private TextView textview7;
	private TextView bio;
	private LinearLayout none1;
	private LinearLayout linear15;
	private TextView textview12;
	private TextView textview11;
	private Switch switch1;
	private LinearLayout bg_banned;
	private LinearLayout inner_banned;
	private TextView ban_text;
	private TextView username;
	private LinearLayout linear11;
	private ImageView msg_img;
	private LinearLayout linear20;
	private TextView textview9;
	private LinearLayout linear17;
	private LinearLayout linear18;
	private TextView textview10;
	private LinearLayout linear4;
	private LinearLayout none2;
	private TextView textview3;
	private LinearLayout linear6;
	private ImageView ban_img;
	private ImageView imageview1;
	
	
	/**
	 * Bottom sheet for the long-press link menu in _tagHelper; it is a field so the open and copy
	 * handlers can dismiss it.
	 */
	private BottomSheetDialog bottomSheetDialog;
	private ProgressDialog progress;
	/**
	 * Loading dialog owned by _telegramLoaderDialog; a new one is created on each show call, and
	 * the hide call dismisses whichever is stored here.
	 */
	private AlertDialog load;
	private AlertDialog d_custom;
	/**
	 * Set just before an intended close of the loading dialog. Its dismiss listener shows the
	 * dialog again unless this flag is true, and clears the flag once consumed.
	 */
	private boolean cancable_dialog_loader = false;
	/**
	 * Guards switch1's change listener. Code that sets the switch state raises this flag around
	 * setChecked, so the listener returns early instead of sending a second mute request.
	 */
	private boolean settingSwitchFromCode = false;
	/**
	 * Fallback theme parsed from app_default_theme; consulted for any key the active theme lacks.
	 */
	private JSONObject defaultColors;
	/**
	 * Active theme colors, keyed as light_ or dark_ plus a color name. May stay null if theme
	 * loading fails, which both color helpers tolerate.
	 */
	private JSONObject colors;
	/**
	 * Preferences holding the auth value, the cached chat_* and cg_* profile fields, the theme
	 * choice, and flags such as chat_mute and chat_blocking.
	 */
	private SharedPreferences app_data;
	
	/**
	 * One RequestNetwork per action, so each keeps its own parameters and headers and reports to
	 * its own listener.
	 */
	private RequestNetwork mute;
	private RequestNetwork block;
	private RequestNetwork found_user;
	private RequestNetwork found_group;
	private RequestNetwork join_group;
	private String img1 = "";
	
	private HashMap<String, Object> mute_user_map = new HashMap<>();
	private HashMap<String, Object> response = new HashMap<>();
	private HashMap<String, Object> unmute_user_map = new HashMap<>();
	private HashMap<String, Object> block_map = new HashMap<>();
	private String profile_address = "";
	/**
	 * Theme index read from peltetec_theme_number. It keeps its previous value, initially 0, when
	 * the saved text is absent or does not parse.
	 */
	private double inputNumber = 0;
	private boolean isDark = false;
	private String package_n = "";
	/**
	 * Request headers rebuilt by every _CreateHash call; callers must run _CreateHash before
	 * passing this field to setHeaders.
	 */
	private HashMap<String, Object> header = new HashMap<>();
	/**
	 * Encrypted payload that _CreateHash produces from the outer request map; it is sent as the
	 * only parameter, data_enc.
	 */
	private String string_enc = "";
	/**
	 * Scratch maps shared by all handlers. map and mdata swap roles between inner data and outer
	 * envelope depending on the handler, and each is replaced with a new instance before use.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	private HashMap<String, Object> mdata = new HashMap<>();
	private String newTag = "";
	private HashMap<String, Object> mp = new HashMap<>();
	/**
	 * Last resolved tag or invite-link response. The join button reads it later, so a newer
	 * response replaces what that button acts on.
	 */
	private HashMap<String, Object> found_user_map = new HashMap<>();
	/**
	 * Permissions sub-map, round-tripped through Gson so it can be saved as the cg_permissions
	 * JSON string.
	 */
	private HashMap<String, Object> dialmap = new HashMap<>();
	
	private RequestNetwork.RequestListener _mute_request_listener;
	private RequestNetwork.RequestListener _block_request_listener;
	private RequestNetwork.RequestListener _found_user_request_listener;
	private RequestNetwork.RequestListener _found_group_request_listener;
	private RequestNetwork.RequestListener _join_group_request_listener;
	
	/**
	 * Single Intent reused for every activity launch here; only its target class changes before
	 * each startActivity.
	 */
	private Intent intent = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.user_info);
		// Views and listeners are bound before any permission outcome, so initializeLogic can run
		// from either branch below with every field ready.
		initialize(_savedInstanceState);
		com.google.firebase.FirebaseApp.initializeApp(this);
		// When read-storage permission is missing, the screen is filled only after the user
		// answers the prompt. Request code 1000 ties this call to onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
		}
		else {
			initializeLogic();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// initializeLogic runs for code 1000 whatever grantResults holds, so the screen is
		// populated once the prompt is answered, granted or not.
		if (requestCode == 1000) {
			initializeLogic();
		}
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear2 = findViewById(R.id.linear2);
		linear3 = findViewById(R.id.linear3);
		messages = findViewById(R.id.messages);
		textview3 = findViewById(R.id.textview3);
		linear11 = findViewById(R.id.linear11);
		linear13 = findViewById(R.id.linear13);
		linear14 = findViewById(R.id.linear14);
		none1 = findViewById(R.id.none1);
		linear17 = findViewById(R.id.linear17);
		linear20 = findViewById(R.id.linear20);
		textview12 = findViewById(R.id.textview12);
		linear7 = findViewById(R.id.linear7);
		linear4 = findViewById(R.id.linear4);
		bg_banned = findViewById(R.id.bg_banned);
		imageview1 = findViewById(R.id.imageview1);
		linear8 = findViewById(R.id.linear8);
		imageview2 = findViewById(R.id.imageview2);
		linear5 = findViewById(R.id.linear5);
		profile = findViewById(R.id.profile);
		linear6 = findViewById(R.id.linear6);
		textview2 = findViewById(R.id.textview2);
		blue_tick = findViewById(R.id.blue_tick);
		singer = findViewById(R.id.singer);
		name = findViewById(R.id.name);
		inner_banned = findViewById(R.id.inner_banned);
		ban_text = findViewById(R.id.ban_text);
		ban_img = findViewById(R.id.ban_img);
		msg_img = findViewById(R.id.msg_img);
		number = findViewById(R.id.number);
		textview5 = findViewById(R.id.textview5);
		bio = findViewById(R.id.bio);
		textview7 = findViewById(R.id.textview7);
		imageview4 = findViewById(R.id.imageview4);
		linear15 = findViewById(R.id.linear15);
		username = findViewById(R.id.username);
		textview9 = findViewById(R.id.textview9);
		switch1 = findViewById(R.id.switch1);
		none2 = findViewById(R.id.none2);
		linear18 = findViewById(R.id.linear18);
		textview10 = findViewById(R.id.textview10);
		textview11 = findViewById(R.id.textview11);
		// Preferences must be open before any listener below can fire, because every handler reads
		// chat_guid, auth or similar keys from them.
		app_data = getSharedPreferences("app_data", Activity.MODE_PRIVATE);
		mute = new RequestNetwork(this);
		block = new RequestNetwork(this);
		found_user = new RequestNetwork(this);
		found_group = new RequestNetwork(this);
		join_group = new RequestNetwork(this);
		
		// Coming from a group, ChatActivity is started fresh. Coming from a chat, this screen just
		// finishes so the chat beneath it shows. Any other user_info_come_from value, including an
		// absent key, makes the tap do nothing.
		messages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (app_data.getString("user_info_come_from", "").equals("group")) {
					intent.setClass(getApplicationContext(), ChatActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_open_enter,
							R.anim.activity_open_exit);
				}
				else {
					if (app_data.getString("user_info_come_from", "").equals("chat")) {
						finish();
						overridePendingTransition(R.anim.activity_close_enter,
								R.anim.activity_close_exit);
					}
				}
			}
		});
		
		// Long-press on the bio row opens a small copy menu. Returning true consumes the long
		// press, so the plain click listener below does not also fire.
		linear13.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View _view) {
				// This local d_custom shadows the field of the same name; the inner click listener
				// closes over this local.
				AlertDialog d_custom = new AlertDialog.Builder(UserInfoActivity.this).create();
				LayoutInflater inflater = getLayoutInflater();
				View convertView = (View) inflater.inflate(R.layout.copy_menu, null);
				d_custom.setView(convertView);
				LinearLayout linear1 = convertView.findViewById(R.id.linear1);
				TextView textview1 = convertView.findViewById(R.id.textview1);
				
				
				d_custom.setCancelable(true);
				// Transparent window background, so only the rounded linear1 card is visible.
				d_custom.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
				
				// The anonymous GradientDrawable subclass only lets corner radius (28 px) and fill
				// color be set in one expression.
				linear1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)28, (int)getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark)));
				textview1.setTextColor((int)getSafeColor(colors, defaultColors, "primary_text", "#000000", isDark));
				// _Click_Effect gives the menu item a square-cornered ripple in the pressed color.
				_Click_Effect(textview1, getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#323232", isDark));
				// Scales the card from 90% to full size around its center over 200 ms; fill-after
				// keeps the final scale.
				ScaleAnimation anim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(200);
				anim.setFillAfter(true);
				linear1.startAnimation(anim);
				textview1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						d_custom.dismiss();
						_AdvancedToast("با موفقیت کپی شد.", false, "#CC333333", 3000, 300, "success");
						ClipboardManager c = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						// Copies the bio's displayed text as plain text labelled "clipboard".
						ClipData cc = ClipData. newPlainText("clipboard",bio.getText().toString());
						c.setPrimaryClip(cc);
					}
				});
				d_custom.show();
				return true;
			}
		});
		
		// A plain tap on the bio row shows the same copy menu as the long press.
		linear13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
				AlertDialog d_custom = new AlertDialog.Builder(UserInfoActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                View convertView = (View) inflater.inflate(R.layout.copy_menu, null);
				d_custom.setView(convertView);
				LinearLayout linear1 = convertView.findViewById(R.id.linear1);
				TextView textview1 = convertView.findViewById(R.id.textview1);
                
				
				d_custom.setCancelable(true);
				d_custom.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
				
				linear1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)28, (int)getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark)));
				textview1.setTextColor((int)getSafeColor(colors, defaultColors, "primary_text", "#FFFFFFFF", isDark));
				_Click_Effect(textview1, getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#323232", isDark));
				ScaleAnimation anim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(200);
				anim.setFillAfter(true);
				linear1.startAnimation(anim);
				textview1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						d_custom.dismiss();
						_AdvancedToast("با موفقیت کپی شد.", false, "#CC333333", 3000, 300, "success");
						ClipboardManager c = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData cc = ClipData. newPlainText("clipboard",bio.getText().toString());
						c.setPrimaryClip(cc);
					}
				});
				d_custom.show();
			}
		});
		
		// Long-press on the username row copies username's text, which includes the leading " @"
		// that initializeLogic prepends.
		linear14.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View _view) {
				AlertDialog d_custom = new AlertDialog.Builder(UserInfoActivity.this).create();
				LayoutInflater inflater = getLayoutInflater();
				View convertView = (View) inflater.inflate(R.layout.copy_menu, null);
				d_custom.setView(convertView);
				LinearLayout linear1 = convertView.findViewById(R.id.linear1);
				TextView textview1 = convertView.findViewById(R.id.textview1);
				
				
				d_custom.setCancelable(true);
				d_custom.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
				
				linear1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)28, (int)getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark)));
				textview1.setTextColor((int)getSafeColor(colors, defaultColors, "primary_text", "#FFFFFFFF", isDark));
				_Click_Effect(textview1, getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#323232", isDark));
				ScaleAnimation anim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(200);
				anim.setFillAfter(true);
				linear1.startAnimation(anim);
				textview1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						d_custom.dismiss();
						_AdvancedToast("با موفقیت کپی شد.", false, "#CC333333", 3000, 300, "success");
						ClipboardManager c = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData cc = ClipData. newPlainText("clipboard",username.getText().toString());
						c.setPrimaryClip(cc);
					}
				});
				d_custom.show();
				return true;
			}
		});
		
		// Plain taps on the username row are consumed with no action.
		linear14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
			}
		});
		
		// Tapping the notification row flips switch1 and sends the matching request itself; the
		// flag keeps the switch listener from sending it again. Checked means notifications on, so
		// turning it off sends action mute and shows the inactive label.
		linear17.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (switch1.isChecked()) {
					settingSwitchFromCode = true;
					switch1.setChecked(false);
					settingSwitchFromCode = false;
					// The inner map names the chat and the action. It is encrypted with the auth
					// value and wrapped with the method name before _CreateHash encrypts the whole
					// envelope again.
					map = new HashMap<>();
					map.put("guid", app_data.getString("chat_guid", ""));
					map.put("action", "mute");
					mdata = new HashMap<>();
					mdata.put("auth", app_data.getString("auth", ""));
					try {
						mdata.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(map)));
					} catch (Exception ignored) {}
					mdata.put("method", "MuteUser");
					// _CreateHash fills header and string_enc, which the following lines read, so
					// it has to run first.
					_CreateHash(mdata);
					map = new HashMap<>();
					map.put("data_enc", string_enc);
					// Only data_enc goes to the server; the mode value 1 is passed through to
					// RequestNetwork unchanged.
					mute.setParams(map, 1);
					mute.setHeaders(header);
					// The third argument is the tag that _mute_request_listener compares to decide
					// which state to save.
					mute.startRequestNetwork("POST", "https://backend.example/v2/chat/mute", "mute", _mute_request_listener);
					// The label changes immediately; chat_mute is written only when a response
					// arrives.
					textview11.setText("غیرفعال");
				}
				else {
					settingSwitchFromCode = true;
					switch1.setChecked(true);
					settingSwitchFromCode = false;
					map = new HashMap<>();
					map.put("guid", app_data.getString("chat_guid", ""));
					map.put("action", "unmute");
					mdata = new HashMap<>();
					mdata.put("auth", app_data.getString("auth", ""));
					try {
						mdata.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(map)));
					} catch (Exception ignored) {}
					mdata.put("method", "MuteUser");
					_CreateHash(mdata);
					map = new HashMap<>();
					map.put("data_enc", string_enc);
					mute.setParams(map, 1);
					mute.setHeaders(header);
					mute.startRequestNetwork("POST", "https://backend.example/v2/chat/mute", "unmute", _mute_request_listener);
					textview11.setText("فعال");
				}
			}
		});
		
		// The overflow icon opens a menu popup at the icon's screen position. It offers block or
		// unblock, depending on the cached chat_blocking flag.
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View _view) {
				LayoutInflater inflater = getLayoutInflater(); View popupView = inflater.inflate(R.layout.user_menu, null);
				// The popup is focusable so an outside touch or back press closes it, and it asks
				// for no soft keyboard.
				final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popup.setFocusable(true); popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED); LinearLayout menuLayout = popupView.findViewById(R.id.menu_bg); LinearLayout block_line = popupView.findViewById(R.id.block_line);
				LinearLayout unblock_line = popupView.findViewById(R.id.unblock_line);
				TextView textview1 = popupView.findViewById(R.id.textview1); TextView textview2 = popupView.findViewById(R.id.textview2);
				ImageView imageview1 = popupView.findViewById(R.id.imageview1);
				ImageView imageview2 = popupView.findViewById(R.id.imageview2);
				LinearLayout bg = popupView.findViewById(R.id.menu_bg);
				// Style 0 turns off the window animation; the popup_in2 animation on the menu
				// layout is used instead.
				popup.setAnimationStyle(0);
				int[] loc = new int[2]; _view.getLocationOnScreen(loc);
				int screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
				int halfScreen = screenHeight / 2;
				int viewHeight = _view.getHeight();
				// Gravity 0 places the popup's top-left at the icon's top-left on screen.
				popup.showAtLocation(_view, 0, loc[0], loc[1]);
				menuLayout.startAnimation(AnimationUtils.loadAnimation(UserInfoActivity.this, R.anim.popup_in2));
				bg.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)25, (int)getSafeColor(colors, defaultColors, "main_background", "#FFFFFFFF", isDark)));
				
				bg.setElevation((float) 3);
				
				_ColourFilter(imageview1, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)); _ColourFilter(imageview2, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
				textview1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark))); textview2.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
				// Stroke width 0 leaves only the fill and the ripple, with 26 px corners.
				_rippleRoundStroke(block_line, getSafeColorRaw(colors, defaultColors, "main_background", "#FFFFFF", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), (int)26, (int)0, "#FFFFFF");
				_rippleRoundStroke(unblock_line, getSafeColorRaw(colors, defaultColors, "main_background", "#FFFFFF", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), (int)26, (int)0, "#FFFFFF");
				
				// Exactly one row is visible. Unblock shows only when chat_blocking is the text
				// "true"; block shows for any other value, including absent.
				if (app_data.getString("chat_blocking", "").equals("true")) {
					block_line.setVisibility(View.GONE);
					unblock_line.setVisibility(View.VISIBLE);
				}
				else {
					block_line.setVisibility(View.VISIBLE);
					unblock_line.setVisibility(View.GONE);
				}
				
				// Blocking asks for confirmation first; the unblock row below sends its request at
				// once.
				block_line.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						popup.dismiss();
						AlertDialog d_custom = new AlertDialog.Builder(UserInfoActivity.this).create();
						LayoutInflater inflater = getLayoutInflater();
						View convertView = (View) inflater.inflate(R.layout.dialog, null);
						d_custom.setView(convertView);
						TextView yes = convertView.findViewById(R.id.yes);
						TextView no = convertView.findViewById(R.id.no);
						LinearLayout linear = convertView.findViewById(R.id.linear);
						LinearLayout check_linear = convertView.findViewById(R.id.check_linear);
						TextView her_name = convertView.findViewById(R.id.her_name);
						CheckBox checkbox1 = convertView.findViewById(R.id.checkbox1);
						TextView deln = convertView.findViewById(R.id.deln);
						TextView title = convertView.findViewById(R.id.title);
						TextView text = convertView.findViewById(R.id.text);
                        
						d_custom.setCancelable(true);
						d_custom.getWindow().setBackgroundDrawable(new ColorDrawable(0));
						
						android.view.animation.ScaleAnimation scaleAnimation = new android.view.animation.ScaleAnimation(0.9f, 1f, 0.9f, 1f,android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
						scaleAnimation.setDuration(200);
						scaleAnimation.setFillAfter(true);
						linear.startAnimation(scaleAnimation);
						
						title.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
						text.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
						no.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
						yes.setTextColor(0xFFF44336);
						linear.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)28, (int)getSafeColor(colors, defaultColors, "main_background", "#FFFFFFFF", isDark)));
						_rippleRoundStroke(yes, getSafeColorRaw(colors, defaultColors, "main_background", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), (int)25, (int)0, "#FFFFFF");
						_rippleRoundStroke(no, getSafeColorRaw(colors, defaultColors, "main_background", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), (int)25, (int)0, "#FFFFFF");
						// The confirmation layout's checkbox row is hidden, since blocking has no
						// extra option here.
						check_linear.setVisibility(View.GONE);
						title.setText("مسدود کردن کاربر");
						// The question text is built around the cached chat_name.
						text.setText("آیا از مسدود کردن ".concat(app_data.getString("chat_name", "").concat(" اطمینان دارید؟")));
						no.setText("لغو");
						yes.setText("مسدود کردن کاربر");
						yes.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								d_custom.dismiss();
								// The request is built only when a connection exists; otherwise an
								// error toast appears and nothing is sent.
								if (SketchwareUtil.isConnected(getApplicationContext())) {
									mdata = new HashMap<>();
									// Here mdata is the inner map holding the target guid and map
									// is the envelope. No method field is added; the endpoint
									// alone selects the action.
									mdata.put("block_guid", app_data.getString("chat_guid", ""));
									map = new HashMap<>();
									map.put("auth", app_data.getString("auth", ""));
									try {
										map.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(mdata)));
									} catch (Exception ignored) {}
									_CreateHash(map);
									map = new HashMap<>();
									map.put("data_enc", string_enc);
									block.setParams(map, 1);
									block.setHeaders(header);
									// Tag "block" makes _block_request_listener store
									// chat_blocking as true when a response comes back.
									block.startRequestNetwork("POST", "https://backend.example/v2/chat/block.php", "block", _block_request_listener);
								}
								else {
									_AdvancedToast("دسترسی خود به اینترنت را بررسی کنید.", false, "#CC000000", 3000, 300, "error");
								}
							}
						});
						no.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								d_custom.dismiss();
							}
						});
						d_custom.show();
					}
				});
				// Unblock sends the same payload shape to the unblock endpoint, tagged "unblock".
				unblock_line.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						popup.dismiss();
						if (SketchwareUtil.isConnected(getApplicationContext())) {
							mdata = new HashMap<>();
							mdata.put("block_guid", app_data.getString("chat_guid", ""));
							map = new HashMap<>();
							map.put("auth", app_data.getString("auth", ""));
							try {
								map.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(mdata)));
							} catch (Exception ignored) {}
							_CreateHash(map);
							map = new HashMap<>();
							map.put("data_enc", string_enc);
							block.setParams(map, 1);
							block.setHeaders(header);
							block.startRequestNetwork("POST", "https://backend.example/v2/chat/unblock.php", "unblock", _block_request_listener);
						}
						else {
							_AdvancedToast("دسترسی خود به اینترنت را بررسی کنید.", false, "#CC000000", 3000, 300, "error");
						}
					}
				});
			}
		});
		
		// The back icon closes this screen.
		imageview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		// Opens the full image viewer unless the cached profile is the literal text "null". The
		// viewer reads the URL and type from preferences, so both are committed before it starts.
		profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (!app_data.getString("chat_profile", "").equals("null")) {
					// _fixUrl turns a bare file name into a full download URL.
					app_data.edit().putString("show_image_url", _fixUrl(app_data.getString("chat_profile", ""))).commit();
					app_data.edit().putString("show_image_type", "other_profile").commit();
					intent.setClass(getApplicationContext(), ShowImageActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_open_enter,
							R.anim.activity_open_exit);
				}
			}
		});
		
		// Taps on this icon are consumed with no action.
		imageview4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
			}
		});
		
		// Changes made by the user send a mute or unmute request; programmatic changes return at
		// once because settingSwitchFromCode is raised. Checked sends unmute and shows the active
		// label.
		switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton _param1, boolean _param2) {
				final boolean _isChecked = _param2;
				if (settingSwitchFromCode) return;
				if (_isChecked) {
					map = new HashMap<>();
					map.put("guid", app_data.getString("chat_guid", ""));
					map.put("action", "unmute");
					mdata = new HashMap<>();
					mdata.put("auth", app_data.getString("auth", ""));
					try {
						mdata.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(map)));
					} catch (Exception ignored) {}
					mdata.put("method", "MuteUser");
					_CreateHash(mdata);
					map = new HashMap<>();
					map.put("data_enc", string_enc);
					mute.setParams(map, 1);
					mute.setHeaders(header);
					mute.startRequestNetwork("POST", "https://l.backend.example/v2/", "unmute", _mute_request_listener);
					textview11.setText("فعال");
				}
				else {
					map = new HashMap<>();
					map.put("guid", app_data.getString("chat_guid", ""));
					map.put("action", "mute");
					mdata = new HashMap<>();
					mdata.put("auth", app_data.getString("auth", ""));
					try {
						mdata.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(map)));
					} catch (Exception ignored) {}
					mdata.put("method", "MuteUser");
					_CreateHash(mdata);
					map = new HashMap<>();
					map.put("data_enc", string_enc);
					mute.setParams(map, 1);
					mute.setHeaders(header);
					mute.startRequestNetwork("POST", "https://l.backend.example/v2/", "mute", _mute_request_listener);
					textview11.setText("غیرفعال");
				}
			}
		});
		
		// Saves the mute state only when the server answers: tag "mute" stores true and any other
		// tag stores false. An error leaves chat_mute unchanged.
		_mute_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				
				if (_param1.equals("mute")) {
					app_data.edit().putString("chat_mute", "true").commit();
				}
				else {
					app_data.edit().putString("chat_mute", "false").commit();
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
		
		// On a response, tag "unblock" clears chat_blocking and tag "block" sets it, each with a
		// success toast; the overflow menu reads this flag the next time it opens. Errors leave
		// the flag unchanged.
		_block_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				
				if (_param1.equals("unblock")) {
					app_data.edit().putString("chat_blocking", "false").commit();
					_AdvancedToast("رفع مسدودی انجام شد.", false, "#CC000000", 3000, 300, "success");
				}
				else {
					if (_param1.equals("block")) {
						app_data.edit().putString("chat_blocking", "true").commit();
						_AdvancedToast("کاربر مسدود شد.", false, "#CC000000", 3000, 300, "success");
					}
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
		
		// Handles the result of resolving an @tag from the bio. The loader closes first. A body
		// that fails to parse or lacks "type" ends with a toast. Type "chat" caches chat_* fields
		// and replaces this screen with ChatActivity; any other type caches channel fields under
		// cg_* and opens ChannelActivity.
		_found_user_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				_telegramLoaderDialog(false);
				try {
					// Gson maps nested objects to maps and numbers to doubles, so toString on a
					// numeric field yields text such as "12.0".
					found_user_map = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
					if (!found_user_map.containsKey("type")) {
						_AdvancedToast("حسابی با این نام کاربری وجود ندارد.", true, "#CC000000", 3000, 300, "error");
						return;
					}
				}catch (Exception e){
					_AdvancedToast("خطای ناشناخته.", true, "#CC000000", 3000, 300, "error");
					return;
				}
				// A missing field makes toString throw. The catch ends the handler silently, and
				// preferences already written stay.
				try {
					if (found_user_map.get("type").toString().equals("chat")) {
						// Every value is committed before the target activity starts, because that
						// activity reads them from app_data.
						app_data.edit().putString("chat_guid", found_user_map.get("guid").toString()).commit();
						app_data.edit().putString("chat_profile", found_user_map.get("profile").toString()).commit();
                        app_data.edit().putString("chat_profile_shape", found_user_map.get("profile_shape").toString()).commit();
						app_data.edit().putString("chat_name", found_user_map.get("name").toString()).commit();
						app_data.edit().putString("chat_badges", found_user_map.get("badges").toString()).commit();
						app_data.edit().putString("chat_color", found_user_map.get("color").toString()).commit();
						app_data.edit().putString("chat_mute", found_user_map.get("muted_chat").toString()).commit();
						app_data.edit().putString("chat_username", found_user_map.get("username").toString()).commit();
						app_data.edit().putString("chat_bio", found_user_map.get("bio").toString()).commit();
						app_data.edit().putString("chat_ban", found_user_map.get("ban").toString()).commit();
						intent.setClass(getApplicationContext(), ChatActivity.class);
						startActivity(intent);
						// Finishing after the launch keeps this screen out of the back stack
						// behind the chat.
						finish();
					}
					else {
						app_data.edit().putString("cg_guid", found_user_map.get("guid").toString()).commit();
						app_data.edit().putString("cg_profile", found_user_map.get("channel_image").toString()).commit();
						app_data.edit().putString("cg_name", found_user_map.get("channel_name").toString()).commit();
						app_data.edit().putString("cg_badges", found_user_map.get("badges").toString()).commit();
						app_data.edit().putString("cg_username", found_user_map.get("channel_link").toString()).commit();
						app_data.edit().putString("cg_bio", found_user_map.get("description").toString()).commit();
						app_data.edit().putString("cg_members_count", found_user_map.get("members_count").toString()).commit();
						app_data.edit().putString("cg_admin", found_user_map.get("admin").toString()).commit();
						app_data.edit().putString("cg_joined", found_user_map.get("joined").toString()).commit();
						// permissions is serialized to JSON, parsed into a map, and serialized
						// again, so it can be stored as a single string preference.
						dialmap = new Gson().fromJson(new Gson().toJson(found_user_map.get("permissions")), new TypeToken<HashMap<String, Object>>(){}.getType());
						app_data.edit().putString("cg_permissions", new Gson().toJson(dialmap)).commit();
						// cg_type is set to "channel" here rather than read from the response.
						app_data.edit().putString("cg_type", "channel").commit();
						intent.setClass(getApplicationContext(), ChannelActivity.class);
						startActivity(intent);
					}
				}catch (Exception ignored){}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				_telegramLoaderDialog(false);
			}
		};
		
		// Handles an invite-link lookup; a response without "guid" counts as an invalid link. If
		// the user has already joined, the group or channel fields are cached and ChannelActivity
		// replaces this screen. Otherwise a bottom sheet shows the name, image and member count
		// with a join button.
		_found_group_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				_telegramLoaderDialog(false);
				try {
					found_user_map = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
					if (found_user_map.containsKey("guid")) {
						if (found_user_map.get("joined").toString().equals("true")) {
							app_data.edit().putString("cg_type", found_user_map.get("type").toString()).commit();
							app_data.edit().putString("cg_guid", found_user_map.get("guid").toString()).commit();
							app_data.edit().putString("cg_profile", found_user_map.get("image").toString()).commit();
							app_data.edit().putString("cg_name", found_user_map.get("name").toString()).commit();
							app_data.edit().putString("cg_badges", found_user_map.get("badges").toString()).commit();
							app_data.edit().putString("cg_color", found_user_map.get("color").toString()).commit();
							app_data.edit().putString("cg_username", found_user_map.get("link").toString()).commit();
							app_data.edit().putString("cg_bio", found_user_map.get("bio").toString()).commit();
							app_data.edit().putString("cg_members_count", found_user_map.get("members_count").toString()).commit();
							app_data.edit().putString("cg_admin", found_user_map.get("admin").toString()).commit();
							dialmap = new Gson().fromJson(new Gson().toJson(found_user_map.get("permissions")), new TypeToken<HashMap<String, Object>>(){}.getType());
							app_data.edit().putString("cg_permissions", new Gson().toJson(dialmap)).commit();
							intent.setClass(getApplicationContext(), ChannelActivity.class);
							startActivity(intent);
							finish();
						}
						else {
							BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(UserInfoActivity.this);
							View sheetView1 = getLayoutInflater().inflate(R.layout.joing, null);
							bottomSheetDialog.setContentView(sheetView1);
							// Clears the Material sheet container's background so only the rounded
							// layout shows.
							bottomSheetDialog.getWindow().findViewById(com.google.android.material.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
							LinearLayout linear1800 = sheetView1.findViewById(R.id.linear1800);
							TextView join_name = sheetView1.findViewById(R.id.textview1);
							TextView join_members = sheetView1.findViewById(R.id.textview2);
							TextView join_btn = sheetView1.findViewById(R.id.join_text);
							ImageView cancel_btn = sheetView1.findViewById(R.id.cancel_text);
							ImageView join_img = sheetView1.findViewById(R.id.image);
							GradientDrawable gd1800 = new GradientDrawable();
							// radius is the display density truncated to an int. For example,
							// density 2.75 gives 2, so the corners below become 50 px.
							int radius = (int) getApplicationContext().getResources().getDisplayMetrics().density;
							gd1800.setColors(new int[]{getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark), getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark)});
							gd1800.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
							// The eight values are x/y radius pairs starting top-left, so only the
							// two top corners are rounded.
							gd1800.setCornerRadii(new float[]{radius * 25, radius * 25, radius * 25, radius * 25, 0, 0, 0, 0});
							linear1800.setElevation(0);
							linear1800.setBackground(gd1800);
							linear1800.setClickable(true);
							join_name.setTextColor(getSafeColor(colors, defaultColors, "primary_text", "#FFFFFFFF", isDark));
							join_members.setTextColor(getSafeColor(colors, defaultColors, "secondary_text", "#FFFFFFFF", isDark));
							_rippleRoundStroke(join_btn, getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark), "#EEEEEE", (int) 25, 0, "#ffffff");
							_RippleEffects("#757575", cancel_btn);
							_ColourFilter(cancel_btn, getSafeColorRaw(colors, defaultColors, "primary_text", "#00b9b9", isDark));
							// An image value of literal "null" shows only the generated
							// placeholder; otherwise the fixed-up URL is loaded over it.
							if (found_user_map.get("image").toString().equals("null")) {
								loadProfileImage(getApplicationContext(),found_user_map.get("name").toString(), "", false, join_img, found_user_map.get("color").toString(), found_user_map.get("image_shape").toString());
							}
							else {
								loadProfileImage(getApplicationContext(),found_user_map.get("name").toString(), _fixUrl(found_user_map.get("image").toString()), true, join_img, found_user_map.get("color").toString(), found_user_map.get("image_shape").toString());
							}
							join_name.setText(found_user_map.get("name").toString());
							// Type "channel" labels the button and count for a channel with
							// subscribers; any other type is labelled as a group with members.
							if (found_user_map.get("type").toString().equals("channel")) {
								join_btn.setText("عضویت در کانال");
								join_members.setText(found_user_map.get("members_count").toString().concat(" مشترک"));
							}
							else {
								join_btn.setText("عضویت در گروه");
								join_members.setText(found_user_map.get("members_count").toString().concat(" عضو"));
							}
							// Joining first caches the cg_* fields and then sends JoinChannel or
							// JoinGroup. _join_group_request_listener opens ChannelActivity, which
							// reads those cached fields.
							join_btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View _view) {
									bottomSheetDialog.dismiss();
									try {
										// The loader opens before the request is built;
										// _join_group_request_listener closes it on response or
										// error.
										_telegramLoaderDialog(true);
										app_data.edit().putString("cg_type", found_user_map.get("type").toString()).commit();
										app_data.edit().putString("cg_guid", found_user_map.get("guid").toString()).commit();
										app_data.edit().putString("cg_profile", found_user_map.get("image").toString()).commit();
										app_data.edit().putString("cg_name", found_user_map.get("name").toString()).commit();
										app_data.edit().putString("cg_badges", found_user_map.get("badges").toString()).commit();
										app_data.edit().putString("cg_color", found_user_map.get("color").toString()).commit();
										app_data.edit().putString("cg_username", found_user_map.get("link").toString()).commit();
										app_data.edit().putString("cg_bio", found_user_map.get("bio").toString()).commit();
										app_data.edit().putString("cg_members_count", found_user_map.get("members_count").toString()).commit();
										app_data.edit().putString("cg_admin", found_user_map.get("admin").toString()).commit();
										dialmap = new Gson().fromJson(new Gson().toJson(found_user_map.get("permissions")), new TypeToken<HashMap<String, Object>>(){}.getType());
										app_data.edit().putString("cg_permissions", new Gson().toJson(dialmap)).commit();
										mp = new HashMap<>();
										mp.put("guid", found_user_map.get("guid").toString());
										map = new HashMap<>();
										map.put("auth", app_data.getString("auth", ""));
										try {
											map.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(mp)));
										} catch (Exception ignored) {}
										if (found_user_map.get("type").toString().equals("channel")) {
											map.put("method", "JoinChannel");
										}
										else {
											map.put("method", "JoinGroup");
										}
										_CreateHash(map);
										map = new HashMap<>();
										map.put("data_enc", string_enc);
										join_group.setParams(map, 1);
										join_group.setHeaders(header);
										// The endpoint path comes from the type: "group" gives
										// .../v2/group/join.php and "channel" gives
										// .../v2/channel/join.php.
										join_group.startRequestNetwork("POST", "https://backend.example/v2/".concat(found_user_map.get("type").toString().concat("/join.php")), "", _join_group_request_listener);
									}catch (Exception e){
										_AdvancedToast("خطای ناشناخته (join)", true, "#CC000000", 3000, 300, "error");
									}
								}
							});
							cancel_btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View _view) {
									bottomSheetDialog.dismiss();
								}
							});
							bottomSheetDialog.setCancelable(true);
							bottomSheetDialog.show();
						}
					}
					else {
						_AdvancedToast("لینک دعوت معتبر نیست.", true, "#CC000000", 3000, 300, "error");
					}
				}catch (Exception e){
					_AdvancedToast("خطای ناشناخته (response)", true, "#CC000000", 3000, 300, "error");
					return;
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				_telegramLoaderDialog(false);
			}
		};
		
		// Any response, whatever its content, closes the loader and opens ChannelActivity with the
		// cg_* fields cached by the join click. An error only closes the loader.
		_join_group_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				_telegramLoaderDialog(false);
				intent.setClass(getApplicationContext(), ChannelActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				_telegramLoaderDialog(false);
			}
		};
	}
	
	/**
	 * Fills the views from app_data after choosing light or dark mode and loading theme colors. It
	 * must follow initialize, because every view it touches is bound there.
	 */
	private void initializeLogic() {
		// Only the exact text "true" turns on dark mode.
		if (app_data.getString("dark_mode", "").equals("true")) {
			isDark = true;
		}
		else {
			isDark = false;
		}
		// _loadTheme sets colors and defaultColors, which every color lookup below reads. If they
		// are still null, the lookups fall back to their literal defaults.
		_loadTheme();
		if (isDark) {
			getWindow().setStatusBarColor(Color.parseColor("#FF181818"));
			getWindow().setNavigationBarColor(0xFF000000);
			getWindow().getDecorView().setSystemUiVisibility(0);
		}
		else {
			getWindow().setStatusBarColor(Color.parseColor("#fff5f5f5"));
			getWindow().setNavigationBarColor(0xFFFFFFFF);
			// Light-bar flags make the system icons dark on the light bars; dark mode clears all
			// flags.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

		}
		// A 350 px radius rounds the message button into a pill.
		_rippleRoundStroke(messages, getSafeColorRaw(colors, defaultColors, "accent", "#00B9B9", isDark), "#757575", 350, 0, "#FFFFFF");
		// The ban notice is a red outer card with an inner card in the background color, giving a
		// colored border.
		_rippleRoundStroke(bg_banned, "#F44336", "#757575", 28, 0, "#FFFFFF");
		_rippleRoundStroke(inner_banned, getSafeColorRaw(colors, defaultColors, "background", "#FFFFFF", isDark), getSafeColorRaw(colors, defaultColors, "background", "#FFFFFF", isDark), 28, 0, "#FFFFFF");
		linear2.setBackgroundColor(getSafeColor(colors, defaultColors, "background", "#F5F5F5", isDark));
		linear3.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
		none1.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#F5F5F5", isDark));
		none2.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#F5F5F5", isDark));
		linear20.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#F5F5F5", isDark));
		_ICC(imageview2,getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark),getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(imageview1,getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark),getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
        _ICC(imageview4,getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark),getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
        _ICC(singer,getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark),getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
        _ICC(ban_img,getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark),getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
        name.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
        textview2.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
        textview3.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00B9B9", isDark)));
        number.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview5.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
        bio.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview7.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
        username.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
        ban_text.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
        textview9.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
        textview10.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
        textview11.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
		textview12.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
        // Thumb and track are state lists. Checked uses the thumb_checked and track_checked
        // colors; unchecked uses the other pair.
        final int color = Color.parseColor(getSafeColorRaw(colors, defaultColors, "thumb_checked", "#00B9B9", isDark));
        final int color2 = Color.parseColor(getSafeColorRaw(colors, defaultColors, "thumb_unchecked", "#616161", isDark));
        
        // Both thumbs are 20 dp ovals, so only their color changes with the state.
        android.graphics.drawable.GradientDrawable thumb1 = new android.graphics.drawable.GradientDrawable();
        thumb1.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        thumb1.setSize(dpToPx(20), dpToPx(20));
        thumb1.setColor(color);
        
        android.graphics.drawable.GradientDrawable thumb2 = new android.graphics.drawable.GradientDrawable();
        thumb2.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        thumb2.setSize(dpToPx(20), dpToPx(20));
        thumb2.setColor(color2);
        
        android.graphics.drawable.StateListDrawable sld = new android.graphics.drawable.StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_checked}, thumb1);
        sld.addState(new int[]{-android.R.attr.state_checked}, thumb2);
        
        final int color3 = Color.parseColor(getSafeColorRaw(colors, defaultColors, "track_checked", "#5000B9B9", isDark));
        final int color4 = Color.parseColor(getSafeColorRaw(colors, defaultColors, "track_unchecked", "#E0E0E0", isDark));
        
        // Both tracks are 20 dp tall rectangles with 15 dp corners.
        android.graphics.drawable.GradientDrawable track1 = new android.graphics.drawable.GradientDrawable();
        track1.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        track1.setSize(0, dpToPx(20));
        track1.setCornerRadius(dpToPx(15));
        track1.setColor(color3);
        
        android.graphics.drawable.GradientDrawable track2 = new android.graphics.drawable.GradientDrawable();
        track2.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        track2.setSize(0, dpToPx(20));
        track2.setCornerRadius(dpToPx(15));
        track2.setColor(color4);
        
        android.graphics.drawable.StateListDrawable track = new android.graphics.drawable.StateListDrawable();
        track.addState(new int[]{android.R.attr.state_checked}, track1);
        track.addState(new int[]{-android.R.attr.state_checked}, track2);
        
        switch1.setThumbDrawable(sld);
        switch1.setTrackDrawable(track);
        // Move transitions for shared elements entering and returning.
        getWindow().setSharedElementEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.move));
        getWindow().setSharedElementReturnTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.move));
        // SketchwareUtil.getDip converts 2 dp to pixels, while linear20 below gets a raw 2 px.
        linear3.setElevation((float) SketchwareUtil.getDip(getApplicationContext(), 2));
		messages.setElevation((float) SketchwareUtil.getDip(getApplicationContext(), 2));
		bg_banned.setElevation((float) SketchwareUtil.getDip(getApplicationContext(), 2));
		linear20.setElevation((float) 2);
		// A chat_number of literal "null" hides the phone row.
		if (app_data.getString("chat_number", "").equals("null")) {
			linear11.setVisibility(View.GONE);
		}
		else {
			linear11.setVisibility(View.VISIBLE);
			// Example: "09121234567" loses its first 0, becoming "+989121234567", and
			// formatIranMobile then turns it into "+98 912 123 4567".
			number.setText("+98".concat(app_data.getString("chat_number", "").replaceFirst("0", "")));
			// t is the same view as number; its formatted text replaces the raw text just set.
			TextView t = (TextView) findViewById(R.id.number); t.setText(formatIranMobile(t.getText().toString()));
		}
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), imageview1);
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), imageview2);
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), imageview4);
		// profile_address is a full URL or "null". The remote image is fetched only when the
		// cached value is not "null"; otherwise the generated placeholder stands alone.
		profile_address = _fixUrl(app_data.getString("chat_profile", ""));
		if (!app_data.getString("chat_profile", "").equals("null")) {
			loadProfileImage(getApplicationContext(),app_data.getString("chat_name", ""), profile_address, true, profile, app_data.getString("chat_color", ""), app_data.getString("chat_profile_shape", ""));
		}
		else {
			loadProfileImage(getApplicationContext(),app_data.getString("chat_name", ""), profile_address, false, profile, app_data.getString("chat_color", ""), app_data.getString("chat_profile_shape", ""));
		}
		// The username text starts with a space and @, and the copy action includes both.
		username.setText(" @".concat(app_data.getString("chat_username", "")));
		name.setText(app_data.getString("chat_name", ""));
		bio.setText(app_data.getString("chat_bio", ""));
		// blue_tick shows one badge, checked in the order blue tick, developer, art; for example,
		// "developer,art" shows verified_1. The singer badge is checked separately and can appear
		// alongside.
		if (app_data.getString("chat_badges", "").contains("blue tick")) {
			blue_tick.setImageResource(R.drawable.verified_2);
		}
		else {
			if (app_data.getString("chat_badges", "").contains("developer")) {
				blue_tick.setImageResource(R.drawable.verified_1);
			}
			else {
				if (app_data.getString("chat_badges", "").contains("art")) {
					blue_tick.setImageResource(R.drawable.art_badge);
				}
				else {
					blue_tick.setImageResource(R.drawable.transparent);
				}
			}
		}
		if (app_data.getString("chat_badges", "").contains("singer")) {
			singer.setVisibility(View.VISIBLE);
			singer.setImageResource(R.drawable.verified_singer);
		}
		else {

            singer.setVisibility(View.GONE);
		}
		// chat_mute "true" unchecks the switch; any other value, including absent, checks it. The
		// flag keeps these setChecked calls from sending requests.
		if (app_data.getString("chat_mute", "").equals("true")) {
			settingSwitchFromCode = true;
			switch1.setChecked(false);
			settingSwitchFromCode = false;
			textview11.setText("غیرفعال");
		}
		else {
			settingSwitchFromCode = true;
			switch1.setChecked(true);
			settingSwitchFromCode = false;
			textview11.setText("فعال");
		}
		// Only the exact text "true" in chat_ban shows the ban notice.
		if (app_data.getString("chat_ban", "").equals("true")) {
			bg_banned.setVisibility(View.VISIBLE);
		}
		else {
			bg_banned.setVisibility(View.GONE);
		}
		// Sizes are in sp. Because attachBaseContext pins fontScale to 1, they ignore the system
		// text-size setting.
		number.setTextSize(15);
		bio.setTextSize(15);
		username.setTextSize(15);


		// RichTextHelper reads bio's current text, so it must run after bio.setText. Taps and long
		// presses on tags go to _tagHelper as "click" or "long_click".
		RichTextHelper.apply(bio,
				bio.getText().toString(),
				getSafeColor(colors, defaultColors, "chat_link", "#FF00B9B9", isDark),
				getSafeColor(colors, defaultColors, "chat_link_pressed", "#FF00B9B9", isDark),
				new RichTextHelper.OnTagClickListener() {
					@Override
					public void onTagClick(String tag) {
						_tagHelper(tag, "click");
					}
				},
				new RichTextHelper.OnTagLongClickListener() {
					@Override
					public void onTagLongClick(String tag) {
						_tagHelper(tag, "long_click");
					}
				}
		);
	}
	
	
	/**
	 * Tints the icon with a two-state list: _color1 when not pressed, _color2 when pressed.
	 * Callers here pass the same color twice, so the tint stays constant. Both strings must be
	 * parseable, or Color.parseColor throws.
	 */
	public void _ICC(final ImageView _img, final String _color1, final String _color2) {
		_img.setImageTintList(new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}}, new int[]{Color.parseColor(_color1), Color.parseColor(_color2)}));
	}
	
	
	/**
	 * A ripple with neither content nor mask is drawn unbounded around the view, in the given
	 * color; any previous background is replaced.
	 */
	public void _RippleEffects(final String _color, final View _view) {
		android.graphics.drawable.RippleDrawable rippleDrawable = new android.graphics.drawable.RippleDrawable(
				new ColorStateList(
						new int[][] { new int[] {} },
						new int[] { Color.parseColor(_color) }
				),
				null,
				null
		);
		
		_view.setBackground(rippleDrawable);
	}
	


	/**
	 * Builds a rounded rectangle filled with _focus, with radius _round px and a stroke _stroke px
	 * wide, and wraps it in a ripple of color _pressed. With no mask, the ripple is clipped to the
	 * rectangle's shape.
	 */
	public void _rippleRoundStroke(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeColor) {
        android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();
        gd.setColor(Color.parseColor(_focus));
        gd.setCornerRadius((float)_round);
        // The stroke color is normalized to one leading #, so "ffffff" and "#ffffff" both become
        // "#ffffff".
        gd.setStroke((int) _stroke, Color.parseColor("#" + _strokeColor.replace("#", "")));
        android.graphics.drawable.RippleDrawable rd = new android.graphics.drawable.RippleDrawable(
                new ColorStateList(
                        new int[][] { new int[]{ } },
                        new int[] { Color.parseColor(_pressed) }
                ),
                gd,
                null
        );
        _view.setBackground(rd);
	}

	/**
	 * Draws a generated bitmap of _username in one of five color pairs chosen by the chat_color
	 * preference ("1" to "5"). With _with_profile, it loads _profile_address over that bitmap as
	 * the Glide placeholder at 300 px. Any other chat_color value leaves the image view untouched.
	 */
	public void _SetColor(final ImageView _imageview, final String _username, final boolean _with_profile, final String _profile_address) {
		if (app_data.getString("chat_color", "").equals("1")) {
			final Bitmap bitmap = TextDrawableGenerator.generate(getApplicationContext(), _username, -1612444, -2078648, 200);
			if (_with_profile) {
				Glide.with(getApplicationContext()).load(Uri.parse(_profile_address)).placeholder(new BitmapDrawable(getApplicationContext().getResources(), bitmap)).override(300).into(_imageview);
			}
			else {
				_imageview.setImageBitmap(bitmap);
			}
		}
		else {
			if (app_data.getString("chat_color", "").equals("2")) {
				final Bitmap bitmap = TextDrawableGenerator.generate(getApplicationContext(), _username, -11814077, -7943076, 200);
				if (_with_profile) {
					Glide.with(getApplicationContext()).load(Uri.parse(_profile_address)).placeholder(new BitmapDrawable(getApplicationContext().getResources(), bitmap)).override(300).into(_imageview);
				}
				else {
					_imageview.setImageBitmap(bitmap);
				}
			}
			else {
				if (app_data.getString("chat_color", "").equals("3")) {
					final Bitmap bitmap = TextDrawableGenerator.generate(getApplicationContext(), _username, -2269572, -555867, 200);
					if (_with_profile) {
						Glide.with(getApplicationContext()).load(Uri.parse(_profile_address)).placeholder(new BitmapDrawable(getApplicationContext().getResources(), bitmap)).override(300).into(_imageview);
					}
					else {
						_imageview.setImageBitmap(bitmap);
					}
				}
				else {
					if (app_data.getString("chat_color", "").equals("4")) {
						final Bitmap bitmap = TextDrawableGenerator.generate(getApplicationContext(), _username, -12283433, -11163920, 200);
						if (_with_profile) {
							Glide.with(getApplicationContext()).load(Uri.parse(_profile_address)).placeholder(new BitmapDrawable(getApplicationContext().getResources(), bitmap)).override(300).into(_imageview);
						}
						else {
							_imageview.setImageBitmap(bitmap);
						}
					}
					else {
						if (app_data.getString("chat_color", "").equals("5")) {
							final Bitmap bitmap = TextDrawableGenerator.generate(getApplicationContext(), _username, -9345567, -5797132, 200);
							if (_with_profile) {
								Glide.with(getApplicationContext()).load(Uri.parse(_profile_address)).placeholder(new BitmapDrawable(getApplicationContext().getResources(), bitmap)).override(300).into(_imageview);
							}
							else {
								_imageview.setImageBitmap(bitmap);
							}
						}
					}
				}
			}
		}
	}
	

	
	/**
	 * Uses Drawables, so the ripple mask has square corners. Setting clickable lets the view show
	 * the pressed ripple.
	 */
	public void _Click_Effect(final View _view, final String _color_stroke) {
		_view.setBackground(Drawables.getSelectableDrawableFor(Color.parseColor(_color_stroke)));
		_view.setClickable(true);
	}
	
	/**
	 * Ripple factory whose mask has 80 px rounded corners. The content is a fully transparent
	 * color, so only the ripple ever draws.
	 */
	public static class CircleDrawables {
		
		public static Drawable getSelectableDrawableFor(int color) {
			ColorStateList sel = ColorStateList.valueOf(color);
			ColorDrawable cd = new ColorDrawable(Color.parseColor("#00ffffff"));
			Drawable mask = getRippleColor(color);
			return new RippleDrawable(sel, cd, mask);
		}
		
		
		private static Drawable getRippleColor(int color) {
			// RoundRectShape reads the first eight values as corner radius pairs, so every corner
			// gets 80 px.
			float[] corners = new float[180];
			Arrays.fill(corners, 80f);
			RoundRectShape r = new RoundRectShape(corners, null, null);
			
			
			ShapeDrawable shapeDrawable = new ShapeDrawable(r);
			shapeDrawable.getPaint().setColor(color); return shapeDrawable;
		}
		
		
		/**
		 * Lightens by fraction when canLighten allows it, otherwise darkens by the same fraction;
		 * alpha is kept.
		 */
		private static int lightenOrDarken(int color, double fraction) {
			if (canLighten(color, fraction)) {
				return lighten(color, fraction);
			}
			else {   
				return darken(color, fraction); 
			}
		}
		
		
		/**
		 * Each RGB channel goes through lightenColor. With fraction 0.2, a channel of 200 becomes
		 * 240.
		 */
		private static int lighten(int color, double fraction) {
			int red = Color.red(color); int green = Color.green(color); int blue = Color.blue(color);
			red = lightenColor(red, fraction); green = lightenColor(green, fraction); blue = lightenColor(blue, fraction);
			int alpha = Color.alpha(color);
			return Color.argb(alpha, red, green, blue);  
		}
		
		
		/**
		 * Each RGB channel goes through darkenColor. With fraction 0.2, a channel of 200 becomes
		 * 160.
		 */
		private static int darken(int color, double fraction) {
			int red = Color.red(color);  int green = Color.green(color); int blue = Color.blue(color);   
			red = darkenColor(red, fraction); green = darkenColor(green, fraction); blue = darkenColor(blue, fraction); 	   
			int alpha = Color.alpha(color);
			return Color.argb(alpha, red, green, blue);   
		}
		
		
		private static boolean canLighten(int color, double fraction) {   
			int red = Color.red(color); int green = Color.green(color); int blue = Color.blue(color);    
			return canLightenComponent(red, fraction) && canLightenComponent(green, fraction) && canLightenComponent(blue, fraction);  
		} 
		
		
		private static boolean canLightenComponent(int colorComponent, double fraction) { 
			int red = Color.red(colorComponent); int green = Color.green(colorComponent); int blue = Color.blue(colorComponent);
			return red + fraction*red < 255 && green + fraction*green < 255 && blue + fraction*blue < 255;   
		}  
		
		
		private static int darkenColor(int color, double fraction) {
			// Scales the channel down by fraction, floored at 0; with fraction 1.0 any channel
			// becomes 0.
			return (int)Math.max(color - (color * fraction), 0);  
		}   
		
		private static int lightenColor(int color, double fraction) {  
			// Scales the channel up by fraction and caps it at 255; with fraction 0.2, 230 gives
			// 276, which is capped to 255.
			return(int)Math.min(color + (color * fraction), 255); 
		}
	}
	
	/**
	 * Ripple factory used by _Click_Effect. Its mask is a rectangle with zero corner radii, so the
	 * ripple fills the view's full bounds.
	 */
	public static class Drawables {
		
		public static Drawable getSelectableDrawableFor(int color) {
			ColorStateList sel = ColorStateList.valueOf(color);
			ColorDrawable cd = new ColorDrawable(Color.parseColor("#00ffffff"));
			
			Drawable mask = getRippleColor(color);
			return new RippleDrawable(sel, cd, mask);
		}
		
		
		private static Drawable getRippleColor(int color) {
			// Eight zero values: x/y radius pairs for all four corners.
			float[] corners = new float[8];
			Arrays.fill(corners, 0f);
			RoundRectShape r = new RoundRectShape(corners, null, null);
			
			
			ShapeDrawable shapeDrawable = new ShapeDrawable(r);
			shapeDrawable.getPaint().setColor(color);
			return shapeDrawable;
		}
		
		
		private static int lightenOrDarken(int color, double fraction) {
			if (canLighten(color, fraction)) {
				return lighten(color, fraction);
			}
			else {
				return darken(color, fraction); 
			}
		}
		
		
		private static int lighten(int color, double fraction) {
			int red = Color.red(color); int green = Color.green(color); int blue = Color.blue(color);
			red = lightenColor(red, fraction); green = lightenColor(green, fraction); blue = lightenColor(blue, fraction);
			int alpha = Color.alpha(color);
			return Color.argb(alpha, red, green, blue);  
		}
		
		
		private static int darken(int color, double fraction) {
			int red = Color.red(color);  int green = Color.green(color); int blue = Color.blue(color);   
			red = darkenColor(red, fraction); green = darkenColor(green, fraction); blue = darkenColor(blue, fraction); 	   
			int alpha = Color.alpha(color);
			return Color.argb(alpha, red, green, blue);   
		}
		
		
		private static boolean canLighten(int color, double fraction) {   
			int red = Color.red(color); int green = Color.green(color); int blue = Color.blue(color);    
			return canLightenComponent(red, fraction) && canLightenComponent(green, fraction) && canLightenComponent(blue, fraction);  
		} 
		
		
		private static boolean canLightenComponent(int colorComponent, double fraction) { 
			int red = Color.red(colorComponent); int green = Color.green(colorComponent); int blue = Color.blue(colorComponent);
			
			return red + fraction*red < 255 && green + fraction*green < 255 && blue + fraction*blue < 255;   
		}  
		
		 
		private static int darkenColor(int color, double fraction) { 
			return (int)Math.max(color - (color * fraction), 0);  
		}
		
		
		private static int lightenColor(int color, double fraction) {  
			return(int)Math.min(color + (color * fraction), 255); 
		}
	}
	


    /**
     * Picks a color pair from a 22-entry palette using usercolor and generates a placeholder
     * bitmap from the name. It then loads either the placeholder alone or the remote image with
     * the placeholder as its thumbnail; both are cut to the requested shape at 200 px.
     */
    public void loadProfileImage(Context context, String name, String recivedProfileUrl, boolean isProfileDownloaded, ImageView targetView, String usercolor, String currentShape) {
        int index = 0;
        int[][] colorPalette = {
                {-49302, -38255}, {-6596170, -7453523}, {-812014, -2927616},
                {-13330213, -13860422}, {-1555565, -4179669}, {-15024996, -15294331},
                {-13710223, -14176672}, {-932849, -812014}, {-1618884, -4179669},
                {-16777216, -11711155}, {-16725505, -7143779}, {-24193, -42920},
                {-10060054, -9024606}, {-13184548, -10778907}, {-38400, -1177223},
                {-16335178, -12013121}, {-15623794, -13045891}, {-45488, -404445},
                {-7459358, -11927328}, {-11088654, -13664019}, {-551138, -11776},
                {-15458768, -14402731}
        };
        try {
            // usercolor is one-based, so "3" selects the third pair. Non-numeric text leaves index
            // 0; out-of-range values are reset, e.g. "0" gives -1 and "23" gives 22, both replaced
            // by the first pair.
            index = Integer.parseInt(usercolor)-1;
        } catch (NumberFormatException ignored) {}
        if (index < 0 || index >= colorPalette.length) index = 0;
        int[] selectedColors = colorPalette[index];
        Bitmap placeholderBitmap = TextDrawableGenerator.generate(context, name, selectedColors[0], selectedColors[1], 200);
        MultiShapeTransformation shape;
        // "radial" in any case gives a circle, and "square" gives rounded corners of 23. Any other
        // value, including empty, gives the POLYGON shape with arguments 10 and 10f.
        if ("radial".equalsIgnoreCase(currentShape)) shape = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.CIRCLE, 0, 0f);
        else if ("square".equalsIgnoreCase(currentShape)) shape = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 23f);
        else shape = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.POLYGON, 10, 10f);
        RequestOptions reqOptions = new RequestOptions().transform(shape).override(200);
        // The placeholder goes through the same options, so it matches the final image's crop and
        // size.
        RequestBuilder<Drawable> placeholderRequest = Glide.with(context).load(new BitmapDrawable(context.getResources(), placeholderBitmap)).apply(reqOptions);
        // The thumbnail request shows the placeholder until the URL finishes loading.
        if (isProfileDownloaded) Glide.with(context).load(Uri.parse(recivedProfileUrl)).apply(reqOptions).thumbnail(placeholderRequest).into(targetView);
        else placeholderRequest.into(targetView);
    }

	/**
	 * Prefixes the key with dark_ or light_, so "accent" in dark mode looks up "dark_accent". It
	 * tries colorsJson, then defaultColorJson, then fallbackColor. A found value that fails to
	 * parse goes straight to fallbackColor, and an unparseable fallback returns black.
	 */
	public static int getSafeColor(JSONObject colorsJson, JSONObject defaultColorJson, String colorKey, String fallbackColor, boolean isDarkMode) {
		String prefix = isDarkMode ? "dark_" : "light_";
		String fullKey = prefix + colorKey;
		String value = null;
		try {
			// optString returns the given empty default for a missing key, so blank and missing
			// values both move on to the next source.
			if (colorsJson != null) value = colorsJson.optString(fullKey, "");
			if ((value == null || value.trim().isEmpty()) && defaultColorJson != null) {
				value = defaultColorJson.optString(fullKey, "");
			}
		} catch (Exception ignored) { }
		if (value == null || value.trim().isEmpty()) value = fallbackColor;
		try {
			return Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			try { return Color.parseColor(fallbackColor); } catch (Exception ex) { return Color.BLACK; }
		}
	}
	
	/**
	 * Same lookup order as getSafeColor, but it returns the color string. A found value is
	 * returned only if Color.parseColor accepts it; otherwise defaultColor is returned unchecked.
	 * Callers parse the result again.
	 */
	public static String getSafeColorRaw(JSONObject json, JSONObject json2, String colorName, String defaultColor, boolean isDark) {
		String mode = isDark ? "dark_" : "light_";
		String key = mode + colorName;
		String colorStr = null;
		try {
			if (json != null) {
				colorStr = json.optString(key, "");
			}
			if ((colorStr == null || colorStr.trim().isEmpty()) && json2 != null) {
				colorStr = json2.optString(key, "");
			}
		} catch (Exception ignored) {}
		if (colorStr == null || colorStr.trim().isEmpty()) {
			return defaultColor;
		}
		try {
			// The parse result is discarded; the call serves only as a validity check.
			Color.parseColor(colorStr);
			return colorStr;
		} catch (Exception e) {
			return defaultColor;
		}
	}
	/**
	 * Rounds rather than truncates: 20 dp at density 2.75 gives 55 px.
	 */
	private int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		return Math.round((float) dp * density);
	}
	/**
	 * Keeps digits only, strips a leading 0098, 98 or 0, keeps at most the last ten digits, and
	 * groups them after +98. Example: "+98 912-123-4567" gives digits "989121234567", then
	 * "9121234567", then "+98 912 123 4567". null gives "".
	 */
	public static String formatIranMobile(String raw) {
		if (raw == null) return "";
		String rawDigits = raw.replaceAll("\\D+", "");
		if (rawDigits.startsWith("0098")) {
			rawDigits = rawDigits.substring(4);
		} else if (rawDigits.startsWith("98") && rawDigits.length() > 2) {
			rawDigits = rawDigits.substring(2);
		} else if (rawDigits.startsWith("0") && rawDigits.length() > 1) {
			rawDigits = rawDigits.substring(1);
		}
		// Over ten digits, the last ten are kept: "1234567890123" becomes "4567890123".
		if (rawDigits.length() > 10) rawDigits = rawDigits.substring(rawDigits.length() - 10);
		if (rawDigits.length() == 10) {
			return "+98 " + rawDigits.substring(0, 3) + " " + rawDigits.substring(3, 6) + " " + rawDigits.substring(6);
		}
		// With no digits left, only "+98" is returned.
		if (rawDigits.isEmpty()) return "+98";
		// Shorter numbers are grouped three, three, four with no padding. For example, "91212"
		// gives "+98 912", then a space, then "12", for "+98 912 12".
		StringBuilder sb = new StringBuilder("+98 ");
		int[] groups = {3, 3, 4};
		int idx = 0;
		for (int g = 0; g < groups.length && idx < rawDigits.length(); g++) {
			if (sb.charAt(sb.length() - 1) != ' ') sb.append(' ');
			int take = Math.min(groups[g], rawDigits.length() - idx);
			sb.append(rawDigits.substring(idx, idx + take));
			idx += take;
		}
		if (idx < rawDigits.length()) {
			sb.append(' ').append(rawDigits.substring(idx));
		}
		return sb.toString().trim();
	}

	/**
	 * Removes every non-digit character; null gives "".
	 */
	public static String normalizeToDigits(String s) {
		if (s == null) return "";
		return s.replaceAll("\\D+", "");
	}
	/**
	 * Picks the theme colors from peltetec_theme_number. Values 0 to 5 select a bundled file; 6 uses
	 * the saved custom_theme JSON.
	 */
	public void _loadTheme() {
		// The stored value is parsed as a double and later truncated, so "2.9" selects index 2,
		// crimsonrose.json.
		if (app_data.contains("peltetec_theme_number")) {
			try {
				inputNumber = Double.parseDouble(app_data.getString("peltetec_theme_number", ""));
			} catch (Exception e) {

			}
		}
		
		String[] fileNames = {
				"aquaflow.json",
				"emeraldgreen.json",
				"crimsonrose.json",
				"vividviolet.json",
				"sunsetorange.json",
				"royalblue.json",
				"custom"
		};
		int index = (int) inputNumber;
		// Out-of-range indexes such as 9 or -1 fall back to aquaflow.json.
		String selectedFile = (index >= 0 && index < fileNames.length) ? fileNames[index] : "aquaflow.json";
		if (!selectedFile.equals("custom")) {
			// On success, the callback sets defaultColors and then colors. An invalid
			// app_default_theme or a missing "colors" object throws inside the try and leaves both
			// at their earlier values.
			ThemeManager.loadTheme(this, selectedFile, new ThemeManager.ThemeCallback() {
				@Override
				public void onThemeReady(JSONObject themeObj) {
					try {
						String default_theme = app_data.getString("app_default_theme", "");
						defaultColors = new JSONObject(default_theme);
						colors = themeObj.getJSONObject("colors");
						String name = themeObj.getString("theme_name");
					} catch (Exception e) {
						
					}
				}
				
				@Override
				public void onThemeError(String msg) {
					// A load error is shown as a short message, and the colors stay as they were.
					SketchwareUtil.showMessage(getApplicationContext(), msg);
				}
			});
		} else {
			// Custom theme: defaultColors comes from app_default_theme, and colors from
			// custom_theme when that key exists and parses as JSON. Otherwise colors keeps its
			// previous value.
			try {
				String default_theme = app_data.getString("app_default_theme", "");
				defaultColors = new JSONObject(default_theme);
				String colors_from_server = app_data.getString("custom_theme", null);
				if (colors_from_server != null) {
					try {
                        // JSON معتبر است
						colors = new JSONObject(colors_from_server);
					} catch (JSONException e) {
						// JSON معتبر نیست
					}
				}
			} catch (Exception e) {
				
			}
		}
	}


	/**
	 * Replaces any existing filter with a solid color filter; an unparseable color makes
	 * parseColor throw.
	 */
	public void _ColourFilter(final ImageView _imgview, final String _color) {
		_imgview.clearColorFilter();
		_imgview.setColorFilter(Color.parseColor(_color.toString()));
	}

	public void _profileImageLibrary() {
	}

	/**
	 * Runs before onCreate. It builds a context whose configuration pins fontScale to 1, so text
	 * in this activity ignores the system font-size setting.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		Configuration config = new Configuration(base.getResources().getConfiguration());
		config.fontScale = 1;
		Context newContext = base.createConfigurationContext(config);
		super.attachBaseContext(newContext);
	}
	public void _Themelibrary() {
	}
	public void _turnOfftextSystemSize() {
	}


	/**
	 * Shows a custom toast as a popup at the top (_isDown true) or bottom, 50 px from that edge.
	 * It slides in from 500 px off-screen over _animationDuration ms and slides out after
	 * _duration ms or when close is tapped. _iconType "error" shows the error icon; any other
	 * value shows the success icon.
	 */
	public void _AdvancedToast(final String _text, final boolean _isDown, final String _background, final double _duration, final double _animationDuration, final String _iconType) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.peltetec_new_toast, null);

		// Only one toast is kept on screen; a still-showing earlier one is dismissed first.
		if (currentPopup != null && currentPopup.isShowing()) {
			currentPopup.dismiss();
		}

		// The popup does not take focus and ignores outside touches, so it does not take input
		// focus from the activity.
		PopupWindow popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(false);

		currentPopup = popupWindow;

		TextView t = view.findViewById(R.id.text_toast);
		LinearLayout bg = view.findViewById(R.id.bg_alert);
		ImageView close = view.findViewById(R.id.ic_close);
		ImageView alarm = view.findViewById(R.id.ic_alarm);

		t.setText(_text);
		// Rounded card with 27 px corners, a 3 px white stroke, and a transparent ripple.
		_rippleRoundStroke(bg, _background, "#00000000", 27, 3, "#FFFFFF");
		close.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int _r, int _c) {
				setCornerRadius(_r);
				setColor(_c);
				return this;
			}
		}.getIns(300, 0x50FFFFFF));

		// With _isDown false, the view starts 500 px below its resting spot and moves up to 0.
		final float startTranslationY = _isDown ? -500f : 500f;

		if (_isDown) {
			popupWindow.showAtLocation(view, Gravity.TOP, 0, 50);
		} else {
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 50);
		}
		if (_iconType.equals("error")) {
			alarm.setImageResource(R.drawable.icon_error_round);
		} else {
			alarm.setImageResource(R.drawable.ic_success_rounded);
		}
		view.setTranslationY(startTranslationY);
		view.animate()
				.translationY(0f)
				.setDuration((long) _animationDuration)
				.start();
		close.setOnClickListener(v -> {
			view.animate()
					.translationY(startTranslationY)
					.setDuration((long) _animationDuration)
					.withEndAction(() -> popupWindow.dismiss())
					.start();
		});
		// The timer counts from when the toast is shown, not from the end of the slide-in. The
		// isShowing check skips the exit animation if close already dismissed it.
		new Handler().postDelayed(() -> {
			if (popupWindow.isShowing()) {
				view.animate()
						.translationY(startTranslationY)
						.setDuration((long) _animationDuration)
						.withEndAction(() -> popupWindow.dismiss())
						.start();
			}
		}, (long) _duration);
	}


	/**
	 * Signs and encrypts one request. The signature is the SHA-256 of package_n followed by the
	 * timestamp in whole seconds. header receives four new entries, and string_enc becomes the
	 * JSON of _map encrypted with package_n. Callers read header and string_enc right afterward,
	 * so every request must call this before setHeaders and setParams.
	 */
	public void _CreateHash(final HashMap<String, Object> _map) {
		try {
            // A failed decryption leaves package_n at its previous value.
            package_n = AESCrypt.decrypt("YOUR_DECRYPT_KEY", "lfJ4JN2baefM/vVvnz17IdCx9bYpmDsL7Y6FuUmgGT3147rMFaoNnOckNLjKPup8");
		} catch (Exception ignored) {}
		// Whole seconds: 12,345,678 ms becomes 12,345.
		long timestamp = System.currentTimeMillis() / 1000L;
		String rawData = package_n + timestamp;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hashBytes = digest.digest(rawData.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hashBytes) {
				// %02x keeps leading zeros (byte 0x0a gives "0a"), so the 32-byte digest always
				// becomes 64 hex characters.
				sb.append(String.format("%02x", b));
			}
			String signature = sb.toString();
			// header is a new map on each call, so a RequestNetwork still holding the old map
			// keeps the old values.
			header = new HashMap<>();
			header.put("X-App-Auth", "YOUR_APP_AUTH");
			header.put("User-Agent", "Peltetec/1.0.7");
			header.put("X-App-Timestamp", String.valueOf(timestamp));
			header.put("X-App-Signature", signature);
		} catch (Exception ignore) {}
		
		// If encryption fails, string_enc keeps its previous value.
		try {
			string_enc = AESCrypt.encrypt(package_n, new Gson().toJson(_map));
		} catch (Exception ignored) {}
	}
	

	public String _fixUrl(final String _url) {
		if (_url == null || _url.trim().isEmpty()) return "null";
		String trimmed = _url.trim();
		if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) return trimmed;
		return "https://dl.backend.example/u/" + trimmed;
	}
	
	
	public void _tagHelper(final String _tag, final String _type) {
		newTag = _tag;
		if (_type.equals("click")) {
			if (newTag.startsWith("@")) {
				_telegramLoaderDialog(true);
				mp = new HashMap<>();
				// replaceFirst removes only a space followed by @, so a tag such as "@ali" is sent
				// unchanged.
				mp.put("tag", newTag.replaceFirst(" @", ""));
				map = new HashMap<>();
				map.put("auth", app_data.getString("auth", ""));
				try {
					map.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(mp)));
				} catch (Exception ignored) {}
				map.put("method", "resolvePublicTag");
				_CreateHash(map);
				map = new HashMap<>();
				map.put("data_enc", string_enc);
				found_user.setParams(map, 1);
				found_user.setHeaders(header);
				// The empty request tag is never compared; _found_user_request_listener handles
				// every response alike.
				found_user.startRequestNetwork("POST", "https://backend.example/v2/general/resolve-public-tag.php", "", _found_user_request_listener);
			} else {
				if (newTag.matches("^(https?://|www\\.)\\S+") || newTag.matches("^(?i)([a-z0-9\\-]+\\.)+[a-z]{2,}(/\\S*)?$")) {
					if(!newTag.startsWith("http://") && !newTag.startsWith("https://")){
						newTag = "http://"+newTag;
					}
					// Invite links are recognized on three hosts by a joing/ or joinc/ path.
					if(newTag.contains("messenger.example/joing/") || newTag.contains("backend.example/joing/") || newTag.contains("messenger-app.example/joing/") || newTag.contains("messenger.example/joinc/") || newTag.contains("backend.example/joinc/") || newTag.contains("messenger-app.example/joinc/")){
						_telegramLoaderDialog(true);
						mp = new HashMap<>();
						// The server receives only the last path segment: ".../joing/abc123" sends
						// "abc123".
						mp.put("link", Uri.parse(newTag).getLastPathSegment());
						map = new HashMap<>();
						map.put("auth", app_data.getString("auth", ""));
						try {
							map.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(mp)));
						} catch (Exception ignored) {}
						map.put("method", "resolveInviteLink");
						_CreateHash(map);
						map = new HashMap<>();
						map.put("data_enc", string_enc);
						found_group.setParams(map, 1);
						found_group.setHeaders(header);
						found_group.startRequestNetwork("POST", "https://backend.example/v2/general/resolve-invite-link.php", "", _found_group_request_listener);
					}
					else{
						// Links that are not invites are handed to ACTION_VIEW for another app to
						// open.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newTag)));
					}
				} else {
					if (newTag.startsWith("#")) {
					}
				}
				return;
			}
		} else {
			// Long-press sheet. Its window is not focusable and dims the screen behind it at 0.2,
			// and the Material container is made transparent so only the rounded card shows.
			bottomSheetDialog = new BottomSheetDialog(this);
			View sheetView1 = getLayoutInflater().inflate(R.layout.link_options, null);
			bottomSheetDialog.setContentView(sheetView1);
			bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
			bottomSheetDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			if (bottomSheetDialog.getWindow() != null) {
				bottomSheetDialog.getWindow().setDimAmount(0.2f);
				bottomSheetDialog.getWindow().findViewById(com.google.android.material.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
			}
			LinearLayout linear1 = sheetView1.findViewById(R.id.linear1);
			LinearLayout open = sheetView1.findViewById(R.id.open);
			LinearLayout copy = sheetView1.findViewById(R.id.copy);
			TextView link_text = sheetView1.findViewById(R.id.link_text);
			TextView textview1 = sheetView1.findViewById(R.id.textview1);
			TextView textview2 = sheetView1.findViewById(R.id.textview2);
			ImageView imageview1 = sheetView1.findViewById(R.id.imageview1);
			ImageView imageview2 = sheetView1.findViewById(R.id.imageview2);
			GradientDrawable gd1800 = new GradientDrawable();
			int radius = (int) getApplicationContext().getResources().getDisplayMetrics().density;
			gd1800.setColors(new int[]{getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark), getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark)});
			gd1800.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
			gd1800.setCornerRadii(new float[]{radius * 25, radius * 25, radius * 25, radius * 25, 0, 0, 0, 0});
			linear1.setElevation(0);
			// Ripple color 0 draws nothing visible. Together with setClickable, taps on the card
			// are consumed.
			linear1.setBackground(new RippleDrawable(
					new ColorStateList(
							new int[][] { new int[] {} },
							new int[] { 0 }
					),
					gd1800,
					null
			));
			linear1.setClickable(true);
			// Corner radius and stroke are 0, so both rows are plain rectangles with a pressed
			// ripple.
			_rippleRoundStroke(open, getSafeColorRaw(colors, defaultColors, "main_button_background", "#FFFFFF", isDark), getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", isDark), 0, 0, "#ffffff");
			_rippleRoundStroke(copy, getSafeColorRaw(colors, defaultColors, "main_button_background", "#FFFFFF", isDark), getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", isDark), 0, 0, "#ffffff");
			_ColourFilter(imageview1, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
			_ColourFilter(imageview2, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
			textview1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
			textview2.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
			link_text.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
			link_text.setText(newTag);
			open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					bottomSheetDialog.dismiss();
					_tagHelper(newTag, "click");
				}
			});
			copy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					bottomSheetDialog.dismiss();
					_AdvancedToast("با موفقیت کپی شد.", false, "#CC000000", 3000, 400, "success");
						ClipboardManager c = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						// Copies newTag exactly as it was passed in for the long press.
						ClipData cc = ClipData. newPlainText("clipboard",newTag);
						c.setPrimaryClip(cc);
				}
			});
			bottomSheetDialog.setCancelable(true);
			bottomSheetDialog.show();
			return;
		}
	}
	


	
	/**
	 * _show true builds and shows a new loading dialog with a spinner in the accent color; false
	 * requests a close. A back press or outside tap triggers the dismiss listener, which swaps the
	 * linear2 and linear3 panels and shows the dialog again. Only a dismissal after
	 * cancable_dialog_loader is set, by the hide path or by textview4, stays closed.
	 */
	public void _telegramLoaderDialog(final boolean _show) {
		if (_show) {
			load = new AlertDialog.Builder(this).create();
			LayoutInflater inflater = getLayoutInflater();
			View convertView = (View) inflater.inflate(R.layout.loading, null);
			load.setView(convertView);
			LinearLayout linear3 = convertView.findViewById(R.id.linear3);
			LinearLayout linear2 = convertView.findViewById(R.id.linear2);
			LinearLayout layout_progress = convertView.findViewById(R.id.layout_progress);
			LinearLayout background = convertView.findViewById(R.id.background);
			TextView textview4 = convertView.findViewById(R.id.textview4);
			TextView textview3 = convertView.findViewById(R.id.textview3);
			TextView textview1 = convertView.findViewById(R.id.textview1);
			TextView textview2 = convertView.findViewById(R.id.textview2);
			load.setCancelable(true);
			load.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The dialog is shown before the spinner is added and colors are set; the views are
			// styled while it is already visible.
			load.show();
			RadialProgressView radialProgressView = new RadialProgressView(this);
			String colorStr = getSafeColorRaw(colors, defaultColors, "accent", "#FF00B9B9", isDark);
			// An unparseable accent leaves the spinner's own default color.
			try { radialProgressView.setProgressColor(Color.parseColor(colorStr)); } catch (IllegalArgumentException ignored) {}
			layout_progress.addView(radialProgressView);
			// linear3 starts hidden, so the dialog first shows linear2.
			linear3.setVisibility(View.GONE);
			linear3.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)30, (int)getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
			linear2.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)30, (int)getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
			textview3.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#000000", isDark)));
			textview4.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
			textview1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
			textview2.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
			// Tapping the background swaps which of the two panels is visible.
			background.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					if (linear3.getVisibility() == View.VISIBLE) {
						linear3.setVisibility(View.GONE);
						linear2.setVisibility(View.VISIBLE);
					}
					else {
						linear3.setVisibility(View.VISIBLE);
						linear2.setVisibility(View.GONE);
					}
				}
			});
			// textview4 closes the dialog for good, because the flag is set before dismiss, so the
			// listener lets the dismissal stand.
			textview4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					cancable_dialog_loader = true;
					load.dismiss();
				}
			});
			textview3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					linear3.setVisibility(View.GONE);
					linear2.setVisibility(View.VISIBLE);
				}
			});
			load.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface _dialog) {
					// The flag is cleared once consumed, so the next user dismissal shows the
					// dialog again.
					if (cancable_dialog_loader) {
						cancable_dialog_loader = false;
						load.dismiss();
					}
					else {
						if (linear3.getVisibility() == View.VISIBLE) {
							linear3.setVisibility(View.GONE);
							linear2.setVisibility(View.VISIBLE);
						}
						else {
							linear3.setVisibility(View.VISIBLE);
							linear2.setVisibility(View.GONE);
						}
						load.show();
					}
				}
			});
		}
		else {
			// The flag is set before dismissing. If no dialog is showing, it stays set until a
			// later dismissal consumes it.
			cancable_dialog_loader = true;
			if (load != null && load.isShowing()) {
				load.dismiss();
			}
		}
	}
	
	
	public void drawableclass(){
	}
	
	@Deprecated
	public void showMessage(String _s) {
		// Short system toast using the application context.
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
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		// Converts dp to pixels as a float, without rounding.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		// Display width in pixels from the current display metrics.
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		// Display height in pixels from the current display metrics.
		return getResources().getDisplayMetrics().heightPixels;
	}
}
