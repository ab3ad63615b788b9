/*
 * Lets the user edit one profile field (username, display name or bio), picked by the "edit"
 * intent extra. initializeLogic shows the matching section, fills it from the "app_data"
 * preferences and paints the screen with colors that _loadTheme put into colors and defaultColors.
 * Tapping menu checks that the field is not empty and builds a small map of the new value. It
 * encrypts that map with the stored auth token, wraps it with the token and a method name, and
 * passes the result to _CreateHash. _CreateHash refills the shared header and string_enc fields,
 * which the request then sends as its only "data_enc" parameter. Each response listener parses the
 * JSON reply into response and maps server messages to on-screen errors; on success it saves the
 * value locally and closes.
 */
package ir.peltetec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInfoActivity extends AppCompatActivity {

	/**
	 * Scratch map used twice per submit: first it holds the plain field values, then it is
	 * replaced by the single-entry "data_enc" wrapper that becomes the request parameters.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * Last reply parsed by any of the three listeners; a failed parse leaves whatever a previous
	 * reply put here.
	 */
	private HashMap<String, Object> response = new HashMap<>();
	
	/**
	 * Theme index read by _loadTheme; it stays 0, the first theme, when the preference is missing
	 * or not a number.
	 */
	private double inputNumber = 0;
	/**
	 * Picks the "dark_" or "light_" prefix that getSafeColor and getSafeColorRaw add to every
	 * color key.
	 */
	private boolean isDark = false;
	
	/**
	 * colors is the active theme's color map and defaultColors the stored default theme; either
	 * can be null, and the color getters then fall back.
	 */
	private JSONObject colors, defaultColors;
	
	private LinearLayout linear80;
	private LinearLayout main;
	private LinearLayout menu;
	private TextView textview55;
	private LinearLayout linear82;
	private TextView textview56;
	private TypingIndicatorView progressbar1;
	private ImageView imageview38;
	private ScrollView vscroll1;
	private LinearLayout linear88;
	private LinearLayout edit_user_name;
	private LinearLayout edit_bio;
	private CardView cardview1;
	private TextView textview57;
	private EditText edittext1;
	private TextView error;
	private TextView textview59;
	private TextView textview60;
	private TextView textview61;
	private TextView textview62;
	private LinearLayout linear85;
	private TextView textview63;
	private LinearLayout linear86;
	private LinearLayout linear87;
	private TextView textview64;
	private TextView textview66;
	private ImageView copy_user;
	private TextView textview65;
	private TextView textview67;
	private LinearLayout linear90;
	private TextView textview69;
	private TextView textview68;
	private EditText edittext2;
	private LinearLayout edit_name;
	private LinearLayout linear94;
	private EditText edittext5;
	private LinearLayout none1;
	private EditText edittext4;
	
	private Vibrator vibrate;
	/**
	 * Preference store shared with the rest of the app; this screen reads auth, username, name,
	 * bio, dark_mode and theme keys, and writes the edited value back.
	 */
	private SharedPreferences app_data;
	/**
	 * One network client per editable field, so each request reports to its own listener.
	 */
	private RequestNetwork edit_username;
	private RequestNetwork edit_biography;
	private RequestNetwork edit_muname;
	/**
	 * Reused only to start another screen when the server reports a blocked account.
	 */
	private Intent intent = new Intent();
	/**
	 * Outer payload (auth, encrypted data, method) handed to _CreateHash, which serializes and
	 * encrypts it again.
	 */
	private HashMap<String, Object> mdata = new HashMap<>();
	/**
	 * Output of _CreateHash; it must be read only after that call in the same click.
	 */
	private String string_enc = "";
	/**
	 * Request headers, rebuilt by each _CreateHash call with a fresh timestamp and signature.
	 */
	private HashMap<String, Object> header = new HashMap<>();
	/**
	 * Key decrypted inside _CreateHash and used both for the signature input and for encrypting
	 * string_enc.
	 */
	private String package_n = "";
	/**
	 * Toast popup currently on screen, kept so that a new toast dismisses the old one first.
	 */
	private PopupWindow currentPopup;
	private ProgressDialog pg;
	
	/**
	 * Assigned near the end of initialize; the menu click reads them only when tapped, by which
	 * time all three are set.
	 */
	private RequestNetwork.RequestListener _edit_username_request_listener;
	private RequestNetwork.RequestListener _edit_biography_request_listener;
	private RequestNetwork.RequestListener _edit_muname_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.edit_info);
		// initialize must run first, because initializeLogic uses the bound views and the app_data
		// preferences it sets up.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	/**
	 * Binds every view, creates the vibrator, preferences and network clients, and registers the
	 * click, text and response handlers; nothing is sent until menu is tapped.
	 */
	private void initialize(Bundle _savedInstanceState) {
		linear80 = findViewById(R.id.linear80);
		main = findViewById(R.id.main);
		menu = findViewById(R.id.menu);
		textview55 = findViewById(R.id.textview55);
		linear82 = findViewById(R.id.linear82);
		textview56 = findViewById(R.id.textview56);
		progressbar1 = findViewById(R.id.progressbar1);
		imageview38 = findViewById(R.id.imageview38);
		vscroll1 = findViewById(R.id.vscroll1);
		linear88 = findViewById(R.id.linear88);
		edit_user_name = findViewById(R.id.edit_user_name);
		edit_bio = findViewById(R.id.edit_bio);
		cardview1 = findViewById(R.id.cardview1);
		textview57 = findViewById(R.id.textview57);
		edittext1 = findViewById(R.id.edittext1);
		error = findViewById(R.id.error);
		textview59 = findViewById(R.id.textview59);
		textview60 = findViewById(R.id.textview60);
		textview61 = findViewById(R.id.textview61);
		textview62 = findViewById(R.id.textview62);
		linear85 = findViewById(R.id.linear85);
		textview63 = findViewById(R.id.textview63);
		linear86 = findViewById(R.id.linear86);
		linear87 = findViewById(R.id.linear87);
		textview64 = findViewById(R.id.textview64);
		textview66 = findViewById(R.id.textview66);
		copy_user = findViewById(R.id.copy_user);
		textview65 = findViewById(R.id.textview65);
		textview67 = findViewById(R.id.textview67);
		linear90 = findViewById(R.id.linear90);
		textview69 = findViewById(R.id.textview69);
		textview68 = findViewById(R.id.textview68);
		edittext2 = findViewById(R.id.edittext2);
		edit_name = findViewById(R.id.edit_name);
		linear94 = findViewById(R.id.linear94);
		edittext5 = findViewById(R.id.edittext5);
		none1 = findViewById(R.id.none1);
		edittext4 = findViewById(R.id.edittext4);
		vibrate = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		app_data = getSharedPreferences("app_data", Activity.MODE_PRIVATE);
		edit_username = new RequestNetwork(this);
		edit_biography = new RequestNetwork(this);
		edit_muname = new RequestNetwork(this);
		
		menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View _view) {
				// Offline taps skip validation entirely and only show the connection toast at the
				// end.
				if (SketchwareUtil.isConnected(getApplicationContext())) {
					// Only "user_name" and "name" get their own branches; any other value falls
					// through to the bio branch, matching what initializeLogic displays.
					if (getIntent().getStringExtra("edit").equals("user_name")) {
						// An empty field vibrates for 55 ms and shakes the input instead of
						// sending.
						if (edittext1.getText().toString().equals("")) {
							vibrate.vibrate((long)(55));
							Animation shake = AnimationUtils.loadAnimation(EditInfoActivity.this, R.anim.shake);
							edittext1.startAnimation(shake);
						} else {
							// The spinner replaces the button label until a listener restores
							// both.
							progressbar1.setVisibility(View.VISIBLE);
							textview56.setVisibility(View.GONE);
							// Trace for username "user12345": map is {"username":"user12345"}, its
							// JSON is encrypted with the auth token into mdata["data"], and mdata
							// also gets auth and method "EditUsername".
							map = new HashMap<>();
							map.put("username", edittext1.getText().toString());
							mdata = new HashMap<>();
							mdata.put("auth", app_data.getString("auth", ""));
							try {
								mdata.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(map)));
							} catch (Exception e) { }
							mdata.put("method", "EditUsername");
							// Must run before setHeaders and before string_enc is read, since it
							// replaces both fields.
							_CreateHash(mdata);
							map = new HashMap<>();
							map.put("data_enc", string_enc);
							// The request body carries only data_enc; the plain username never
							// leaves the device unencrypted.
							edit_username.setParams(map, 1);
							edit_username.setHeaders(header);
							edit_username.startRequestNetwork("POST", "https://chatapp.example/v2/user/edit-username.php", "edit-username", _edit_username_request_listener);
						}
					}
					else if (getIntent().getStringExtra("edit").equals("name")) {
						if (edittext5.getText().toString().equals("")) {
							vibrate.vibrate((long)(55));
							Animation shake = AnimationUtils.loadAnimation(EditInfoActivity.this, R.anim.shake);
							edit_name.startAnimation(shake);
						} else {
							progressbar1.setVisibility(View.VISIBLE);
							textview56.setVisibility(View.GONE);
							map = new HashMap<>();
							map.put("first_name", edittext5.getText().toString());
							// First name is required by the check above; the last name is sent
							// only when typed, so the server receives just first_name otherwise.
							if (!edittext4.getText().toString().isEmpty()) 
								map.put("last_name", edittext4.getText().toString());
							mdata = new HashMap<>();
							mdata.put("auth", app_data.getString("auth", ""));
							try {
								mdata.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(map)));
							} catch (Exception e) { }
							mdata.put("method", "EditName");
							_CreateHash(mdata);
							map = new HashMap<>();
							map.put("data_enc", string_enc);
							edit_muname.setParams(map, 1);
							edit_muname.setHeaders(header);
							edit_muname.startRequestNetwork("POST", "https://chatapp.example/v2/user/edit-name.php", "edit-username", _edit_muname_request_listener);
						}
					}
					else {
						// For the bio the shake goes on the surrounding container linear90 rather
						// than on the text box.
						if (edittext2.getText().toString().equals("")) {
							vibrate.vibrate((long)(55));
							Animation shake = AnimationUtils.loadAnimation(EditInfoActivity.this, R.anim.shake);
							linear90.startAnimation(shake);
						} else {
							progressbar1.setVisibility(View.VISIBLE);
							textview56.setVisibility(View.GONE);
							map = new HashMap<>();
							map.put("bio", edittext2.getText().toString());
							mdata = new HashMap<>();
							mdata.put("auth", app_data.getString("auth", ""));
							try {
								mdata.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(map)));
							} catch (Exception e) { }
							mdata.put("method", "EditBio");
							_CreateHash(mdata);
							map = new HashMap<>();
							map.put("data_enc", string_enc);
							edit_biography.setParams(map, 1);
							edit_biography.setHeaders(header);
							edit_biography.startRequestNetwork("POST", "https://chatapp.example/v2/user/edit-bio.php", "edit-username", _edit_biography_request_listener);
						}
					}
				} else {
					// Error toast at the top in red, shown for 3000 ms with a 400 ms slide.
					_AdvancedToast("لطفاً دسترسی خود را به اینترنت بررسی کنید.", true, "#E5194A", 3000, 400, "error");
				}
			}
		});
		
		linear82.setOnClickListener(new View.OnClickListener() {
			public void onClick(View _view) {
				// The whole back area forwards to the arrow icon, so both close the screen the
				// same way.
				imageview38.performClick();
			}
		});
		
		imageview38.setOnClickListener(new View.OnClickListener() {
			public void onClick(View _view) {
				finish();
				overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			}
		});
		
		edittext1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence _charSeq, int _start, int _before, int _count) {
				 // textview66 mirrors the typed username, and the copy and share actions build
				 // their link from it.
				 String name = _charSeq.toString();
				textview66.setText(name);
				// An empty name greys out the share box and disables both share and copy, since
				// there is nothing to link to.
				if (name.equals("")) {
					_rippleRoundStroke(linear87, "#E0E0E0", "#E0E0E0", 10, 0, "#E0E0E0");
					linear87.setEnabled(false);
					copy_user.setEnabled(false);
				} else {
					_rippleRoundStroke(linear87, "#ffc107", "#E0E0E0", 10, 0, "#E0E0E0");
					linear87.setEnabled(true);
					copy_user.setEnabled(true);
				}
				// The checks run in this order, so past 32 characters the second message
				// overwrites the first. The first hint is hidden from 5 characters on.
				if (5 <= Double.parseDouble(String.valueOf(name.length()))){
					error.setVisibility(View.GONE);
				} else {
					error.setText("نام کاربری باید حداقل دارای 5 کاراکتر باشد.");
					error.setVisibility(View.VISIBLE);
				}
				if (32 < Double.parseDouble(String.valueOf(name.length()))){
					error.setText("نام کاربری نباید بيش از 32 کاراکتر باشد.");
					error.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _param1) {
				
			}
		});
		
		edittext2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence _charSeq, int _start, int _before, int _count) {
				 // The counter shows up to 150 characters; typing a 151st vibrates for 100 ms and
				 // leaves the counter at its previous value, for example "150/150".
				 String bio = _charSeq.toString();
				if (bio.length() > 150) {
					vibrate.vibrate((long)(100));
				} else {
					textview68.setText(String.valueOf((long)(bio.length())).concat("/150"));
				}
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _param1) {
				
			}
		});
		
		_edit_username_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				// Every response first restores the button label and hides the spinner, whatever
				// the message.
				textview56.setVisibility(View.VISIBLE);
				progressbar1.setVisibility(View.GONE);
				try {
					response = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
				} catch (Exception e) {
					_AdvancedToast("خطای ناشناخته : ".concat(e.toString()), true, "#E5194A", 5000, 400, "error");
				}
				// Replies without a message, or with "invalid auth", change nothing else on
				// screen.
				if (response.containsKey("message") && !response.get("message").toString().equals("invalid auth")) {
					if (response.get("message").toString().equals("blocked account")) {
						// A blocked account loses its stored login, auth and guid before the next
						// screen opens, so that screen starts signed out.
						app_data.edit().remove("login").commit();
						app_data.edit().remove("auth").commit();
						app_data.edit().remove("guid").commit();
						intent.setClass(getApplicationContext(), SendActivity.class);
						startActivity(intent);
						SketchwareUtil.showMessage(getApplicationContext(), "حساب کاربری شما تعلیق شده است.");
						finish();
					}
					else {
						if (response.get("message").toString().equals("invalid characters")) {
							error.setVisibility(View.VISIBLE);
							error.setText("استفاده از کاراکتر های غیرمجاز");
						}
						else {
							if (response.get("message").toString().equals("invalid username length")) {
								error.setVisibility(View.VISIBLE);
								error.setText("تعداد مجاز کاراکتر های نام کاربری بین 5 تا 32 میباشد.");
							}
							else {
								if (response.get("message").toString().equals("username cannot end with _")) {
									error.setVisibility(View.VISIBLE);
									error.setText("نام کاربری نمیتواند با _ به پایان برسد.");
								}
								else {
									if (response.get("message").toString().equals("username cannot start with _")) {
										error.setVisibility(View.VISIBLE);
										error.setText("نام کاربری نمیتواند با _ شروع شود.");
									}
									else {
										if (response.get("message").toString().equals("username cannot contain spaces")) {
											error.setVisibility(View.VISIBLE);
											error.setText("نام کاربری نباید حاوی فاصله باشد.");
										}
										else {
											if (response.get("message").toString().equals("username already exists")) {
												error.setVisibility(View.VISIBLE);
												error.setText("این نام کاربری قبلا انتخاب شده است.");
											}
											else {
												// On success the typed text, not a value from the
												// reply, becomes the cached username.
												if (response.get("message").toString().equals("username updated")) {
													app_data.edit().putString("username", edittext1.getText().toString()).commit();
													finish();
													overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				textview56.setVisibility(View.VISIBLE);
				progressbar1.setVisibility(View.GONE);
				_AdvancedToast("خطای ناشناخته : ".concat(String.valueOf(_param2)), true, "#E5194A", 5000, 400, "error");
			}
		};
		
		_edit_biography_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				textview56.setVisibility(View.VISIBLE);
				progressbar1.setVisibility(View.GONE);
				try {
					response = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
				} catch (Exception e) {
					_AdvancedToast("خطای ناشناخته : ".concat(e.toString()), true, "#E5194A", 5500, 400, "error");
				}
				if (response.containsKey("message")) {
					// Here the blocked check comes before the "invalid auth" check, unlike the
					// username listener.
					if (response.get("message").toString().equals("blocked account")) {
						SketchwareUtil.showMessage(getApplicationContext(), "حساب کاربری شما تعلیق شده است.");
						app_data.edit().remove("auth").commit();
						app_data.edit().remove("guid").commit();
						app_data.edit().remove("login").commit();
						intent.setClass(getApplicationContext(), MainActivity.class);
						startActivity(intent);
						finish();
					}
					else {
						if (!response.get("message").toString().equals("invalid auth")) {
							if (response.get("message").toString().equals("invalid bio length")) {
								// Server length errors appear as a toast rather than in the inline
								// error view used for usernames.
								_AdvancedToast("خطا : بیوگرافی وارد شده بیشتر از ۱۵۰ کاراکتر است.", true, "#E5194A", 5000, 400, "error");
							}
							else {
								if (response.get("message").toString().equals("bio updated")) {
									app_data.edit().putString("bio", edittext2.getText().toString()).commit();
									finish();
									overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
								}
							}
						}
					}
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				textview56.setVisibility(View.VISIBLE);
				progressbar1.setVisibility(View.GONE);
				_AdvancedToast("خطای ناشناخته : ".concat(String.valueOf(_param2)), true, "#E5194A", 5000, 400, "error");
			}
		};
		
		_edit_muname_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				textview56.setVisibility(View.VISIBLE);
				progressbar1.setVisibility(View.GONE);
				try {
					response = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
				} catch (Exception e) {
					_AdvancedToast("خطای ناشناخته : ".concat(e.toString()), true, "#E5194A", 5000, 400, "error");
				}
				if (response.containsKey("message")) {
					if (response.get("message").toString().equals("blocked account")) {
						SketchwareUtil.showMessage(getApplicationContext(), "حساب کاربری شما تعلیق شده است.");
						app_data.edit().remove("auth").commit();
						app_data.edit().remove("guid").commit();
						app_data.edit().remove("login").commit();
						intent.setClass(getApplicationContext(), SendActivity.class);
						startActivity(intent);
						finish();
					}
					else {
						if (!response.get("message").toString().equals("invalid auth")) {
							if (response.get("message").toString().equals("invalid name length")) {
								_AdvancedToast("خطا : نام وارد شده بیشتر از 32 کاراکتر است.", true, "#E5194A", 5000, 400, "error");
							}
							else {
								if (response.get("message").toString().equals("name updated")) {
									// Stored as first name, a space, then last name; for "first"
									// and "last" this is "first last", the same format
									// initializeLogic splits.
									app_data.edit().putString("name", edittext5.getText().toString().concat(" ".concat(edittext4.getText().toString()))).commit();
									finish();
									overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
									// The confirmation toast uses the application context, so it
									// still appears after finish.
									SketchwareUtil.showMessage(getApplicationContext(), "نام شما ویرایش شد.");
								}
							}
						}
					}
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				textview56.setVisibility(View.VISIBLE);
				progressbar1.setVisibility(View.GONE);
				_AdvancedToast("خطای ناشناخته : ".concat(String.valueOf(_param2)), true, "#E5194A", 5000, 400, "error");
			}
		};
	}
	
	/**
	 * Shows only the section for the requested field, fills it from preferences, then loads the
	 * theme and colors every view; the order matters because the color calls below need colors and
	 * defaultColors.
	 */
	private void initializeLogic() {
		if (getIntent().getStringExtra("edit").equals("user_name")) {
			edit_user_name.setVisibility(View.VISIBLE);
			edit_bio.setVisibility(View.GONE);
			cardview1.setVisibility(View.GONE);
			// The literal text "null" is treated the same as no username, leaving the field empty
			// and the share and copy actions disabled.
			if (app_data.getString("username", "").isEmpty() || app_data.getString("username", "").equals("null")) {
				edittext1.setText("");
				textview66.setText("");
				_rippleRoundStroke(linear87, "#E0E0E0", "#E0E0E0", 10, 0, "#E0E0E0");
				linear87.setEnabled(false);
				copy_user.setEnabled(false);
			} else {
				_rippleRoundStroke(linear87, "#ffc107", "#E0E0E0", 10, 0, "#E0E0E0");
				linear87.setEnabled(true);
				edittext1.setText(app_data.getString("username", ""));
				textview66.setText(app_data.getString("username", ""));
				copy_user.setEnabled(true);
			}
			edittext1.requestFocus();
			textview55.setText("نام کاربری");
		}
		else if (getIntent().getStringExtra("edit").equals("name")) {
			edit_bio.setVisibility(View.GONE);
			edit_user_name.setVisibility(View.GONE);
			cardview1.setVisibility(View.VISIBLE);
			// "name" holds the first name, a space, then the last name, as the save below stores it.
			String[] name_parts = app_data.getString("name", "").split(" ", 2);
			edittext5.setText(name_parts[0]);
			// split with limit 2 cuts at the first space only: "first last" gives
			// ["first","last"], "first" gives one part and an empty last name, and "a b c" keeps
			// "b c" as the last name.
			edittext4.setText(name_parts.length > 1 ? name_parts[1].trim() : "");
			edittext5.requestFocus();
			textview55.setText("ویرایش نام");
		}
		else {
			edit_bio.setVisibility(View.VISIBLE);
			edit_user_name.setVisibility(View.GONE);
			cardview1.setVisibility(View.GONE);
			edittext2.setText(app_data.getString("bio", ""));
			edittext2.requestFocus();
			error.setVisibility(View.GONE);
			textview55.setText("تغییر بیوگرافی");
		}
		// dark_mode is stored as the string "true", not as a boolean.
		if (app_data.getString("dark_mode", "").equals("true")) {
			isDark = true;
		} else {
			isDark = false;
		}
		// Fills colors and defaultColors, which every getSafeColor and getSafeColorRaw call below
		// reads.
		_loadTheme();
		if (isDark) {
			getWindow().setStatusBarColor(Color.parseColor("#FF181818"));
			getWindow().setNavigationBarColor(0xFF000000);
			// Clearing the flags gives light status and navigation icons on the dark bars; the
			// light branch sets both flags for dark icons.
			getWindow().getDecorView().setSystemUiVisibility(0);
		} else {
			getWindow().setStatusBarColor(Color.parseColor("#fff5f5f5"));
			getWindow().setNavigationBarColor(0xFFFFFFFF);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}
		// Press feedback: shrinks to 97% on touch-down and grows back on release or cancel;
		// setFillAfter keeps each end size between animations.
		copy_user.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent ev) {
				boolean handled = false;
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						
						ScaleAnimation scaleAnimation;
						scaleAnimation = new ScaleAnimation( 1.0f , 0.97f , 1.0f , 0.97f , Animation.RELATIVE_TO_SELF , 0.5f , Animation.RELATIVE_TO_SELF , 0.5f);
						scaleAnimation.setDuration(150);
						scaleAnimation.setFillAfter(true);
						copy_user.startAnimation(scaleAnimation);
						handled = true;
						break;
					}
					
					case MotionEvent.ACTION_UP:
					{
						ScaleAnimation scaleAnimation;
						scaleAnimation = new ScaleAnimation( 0.97f , 1.0f , 0.97f , 1.0f , Animation.RELATIVE_TO_SELF , 0.5f , Animation.RELATIVE_TO_SELF , 0.5f);
						scaleAnimation.setDuration(150);
						scaleAnimation.setFillAfter(true);
						copy_user.startAnimation(scaleAnimation);
						// A short tap copies the profile link
						if (ev.getEventTime() - ev.getDownTime() < 200) {
							// The copied link is the fixed profile prefix plus textview66, so it
							// reflects what is typed now, even before saving.
							getApplicationContext();((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard","https://chatapp.example/u/".concat(textview66.getText().toString())));
							_AdvancedToast("لینک پروفایل با موفقیت کپی شد.", true ,"#2ECC71" ,5000, 400 , "success");
						}
						handled = true;
						break;
					}
					
					// Moves are not consumed, so the method returns false for them.
					case MotionEvent.ACTION_MOVE:
					{
						break;
					}
					
					case MotionEvent.ACTION_CANCEL:
					{
						ScaleAnimation scaleAnimation;
						scaleAnimation = new ScaleAnimation( 0.97f , 1.0f , 0.97f , 1.0f , Animation.RELATIVE_TO_SELF , 0.5f , Animation.RELATIVE_TO_SELF , 0.5f);
						scaleAnimation.setDuration(150);
						scaleAnimation.setFillAfter(true);
						copy_user.startAnimation(scaleAnimation);
						handled = true;
						break;
					}
				}
				return handled;
			}
		});
		
		// Same press animation as copy_user, but a short tap opens the system share sheet instead
		// of copying.
		linear87.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent ev) {
				boolean handled = false;
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						
						ScaleAnimation scaleAnimation;
						scaleAnimation = new ScaleAnimation( 1.0f , 0.97f , 1.0f , 0.97f , Animation.RELATIVE_TO_SELF , 0.5f , Animation.RELATIVE_TO_SELF , 0.5f);
						scaleAnimation.setDuration(150);
						scaleAnimation.setFillAfter(true);
						linear87.startAnimation(scaleAnimation);
						handled = true;
						break;
					}
					
					case MotionEvent.ACTION_UP:
					{
						ScaleAnimation scaleAnimation;
						scaleAnimation = new ScaleAnimation( 0.97f , 1.0f , 0.97f , 1.0f , Animation.RELATIVE_TO_SELF , 0.5f , Animation.RELATIVE_TO_SELF , 0.5f);
						scaleAnimation.setDuration(150);
						scaleAnimation.setFillAfter(true);
						linear87.startAnimation(scaleAnimation);
						// A short tap shares the profile link
						if (ev.getEventTime() - ev.getDownTime() < 200) {
							// This local intent hides the field of the same name, so the one used
							// for blocked-account navigation is left alone.
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_SUBJECT, "");
							intent.putExtra(Intent.EXTRA_TEXT, "https://chatapp.example/u/".concat(textview66.getText().toString()));
							startActivity(Intent.createChooser(intent, "peltetec profile"));
						}
						handled = true;
						break;
					}
					
					case MotionEvent.ACTION_MOVE:
					{
						break;
					}
					
					case MotionEvent.ACTION_CANCEL:
					{
						ScaleAnimation scaleAnimation;
						scaleAnimation = new ScaleAnimation( 0.97f , 1.0f , 0.97f , 1.0f , Animation.RELATIVE_TO_SELF , 0.5f , Animation.RELATIVE_TO_SELF , 0.5f);
						scaleAnimation.setDuration(150);
						scaleAnimation.setFillAfter(true);
						linear87.startAnimation(scaleAnimation);
						handled = true;
						break;
					}
				}
				return handled;
			}
		});
		
		// Every key below is looked up with the dark_ or light_ prefix, then in the default theme,
		// then the literal fallback.
		linear80.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
		main.setBackgroundColor(getSafeColor(colors, defaultColors, "main_setting_bg", "#FFFFFF", isDark));
		none1.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#FFFFFF", isDark));
		linear94.setBackgroundColor(getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFF", isDark));
		linear80.setElevation(3);
		textview55.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview57.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
		textview59.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
		textview60.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
		textview61.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
		textview62.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
		textview63.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
		textview67.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
		textview69.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
		textview68.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
		textview64.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview66.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		edittext1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		edittext2.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		edittext5.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		edittext4.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		// Hint colors use the int form, while the text colors above parse the string form; both
		// give the same color.
		edittext1.setHintTextColor(getSafeColor(colors, defaultColors, "input_placeholder", "#FF9E9E9E", isDark));
		edittext2.setHintTextColor(getSafeColor(colors, defaultColors, "input_placeholder", "#FF9E9E9E", isDark));
		edittext5.setHintTextColor(getSafeColor(colors, defaultColors, "input_placeholder", "#FF9E9E9E", isDark));
		edittext4.setHintTextColor(getSafeColor(colors, defaultColors, "input_placeholder", "#FF9E9E9E", isDark));
		// _rippleRoundStroke takes color strings, hence the Raw getter; 1.9 dp stroke is cut to 1
		// dp by its int cast.
		_rippleRoundStroke(edittext1, getSafeColorRaw(colors, defaultColors, "main_button_background", "#FFFFFF", isDark), "#00000000", 10, 1.9d, "#E0E0E0");
		_rippleRoundStroke(linear90, getSafeColorRaw(colors, defaultColors, "main_button_background", "#FFFFFF", isDark), "#00000000", 10, 1.9d, "#E0E0E0");
		_rippleRoundStroke(linear85, getSafeColorRaw(colors, defaultColors, "main_button_background", "#FFFFFF", isDark), "#00000000", 10, 0, "#E0E0E0");
		_rippleRoundStroke(linear86, getSafeColorRaw(colors, defaultColors, "divider_color", "#FFFFFF", isDark), "#00000000", 10, 0, "#E0E0E0");
		_ColourFilter(copy_user, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ColourFilter(imageview38, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_rippleRoundStroke(menu, getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), 9, 0, "#FFFFFF");
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), imageview38);
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), copy_user);
		_rippleRoundStroke(edit_name, getSafeColorRaw(colors, defaultColors, "main_button_background", "#FFFFFF", isDark), "#00000000", 10, 0, "#E0E0E0");
		// Anonymous GradientDrawable subclass whose getIns sets radius and fill inline and returns
		// itself; 260 px of radius makes a pill shape at typical heights.
		edittext4.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns((int)260, getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFF", isDark)));
		edittext5.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns((int)260, getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFF", isDark)));
		// The GO key on the first-name field moves focus to the last-name field instead of
		// submitting.
		edittext5.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int _keyCode, KeyEvent _event) {
				boolean _handled = false;
				if (_keyCode == EditorInfo.IME_ACTION_GO) {
					edittext4.requestFocus();
					_handled = true;
				}
				return _handled;
			}
		});
		// Hidden last so the spinner shows only while a request is running.
		progressbar1.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}
	
	public void _fade_translate() {
		// Only affects a transition started or finished just before this call.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	
	public void _RippleEffects(final String _color, final View _view) {
		// A single empty state set means the ripple color applies in every state.
		int[][] states = new int[][]{new int[]{}};
		int[] colors = new int[]{Color.parseColor(_color)};
		ColorStateList rippleColor = new ColorStateList(states, colors);
		// With no content and no mask the ripple is unbounded and replaces the view's previous
		// background.
		RippleDrawable rd = new RippleDrawable(rippleColor, null, null);
		_view.setBackground(rd);
	}
	
	
	/**
	 * Looks up prefix+key in colors, then in defaults, then uses fallbackHex; for isDark true and
	 * key "accent" the lookup is "dark_accent". An unparsable value falls back to fallbackHex and,
	 * if that fails too, to opaque black.
	 */
	public static int getSafeColor(JSONObject colors, JSONObject defaults, String key, String fallbackHex, boolean isDark) {
		String prefixedKey = (isDark ? "dark_" : "light_") + key;
		String hex = null;
		try {
			if (colors != null) hex = colors.optString(prefixedKey, "");
			// optString returns the given "" when the key is missing, so blank and missing values
			// both move on to defaults.
			if (hex == null || hex.trim().isEmpty()) {
				if (defaults != null) hex = defaults.optString(prefixedKey, "");
			}
		} catch (Exception e) { }
		if (hex == null || hex.trim().isEmpty()) hex = fallbackHex;
		try {
			return Color.parseColor(hex);
		} catch (IllegalArgumentException e) {
			try {
				return Color.parseColor(fallbackHex);
			} catch (Exception e2) {
				return 0xFF000000;
			}
		}
	}
	
	/**
	 * Same lookup order as getSafeColor but returns the hex string, after checking that
	 * Color.parseColor accepts it; a rejected value returns fallbackHex unchecked.
	 */
	public static String getSafeColorRaw(JSONObject colors, JSONObject defaults, String key, String fallbackHex, boolean isDark) {
		String prefixedKey = (isDark ? "dark_" : "light_") + key;
		String hex = null;
		try {
			if (colors != null) hex = colors.optString(prefixedKey, "");
			if (hex == null || hex.trim().isEmpty()) {
				if (defaults != null) hex = defaults.optString(prefixedKey, "");
			}
		} catch (Exception e) { }
		if (hex == null || hex.trim().isEmpty()) return fallbackHex;
		try {
			Color.parseColor(hex);
			return hex;
		} catch (Exception e) {
			return fallbackHex;
		}
	}
	
	private int dpToPx(int dp) {
		// Scales by screen density and rounds: 10 dp at density 2.75 is 27.5, which rounds to 28
		// px.
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Tints the underline, cursor and selection highlight of one EditText.
	 */
	public static void setEditTextColors(EditText editText, int underlineColor, int cursorColor, int highlightColor){
		Context context = editText.getContext();
		ColorStateList csl = ColorStateList.valueOf(underlineColor);
		editText.setBackgroundTintList(csl);
		Drawable cursorDrawable = ContextCompat.getDrawable(context , R.drawable.cursor_drawable);
		if (cursorDrawable != null) {
			cursorDrawable.setTint(cursorColor);
			// Android Q added a public cursor setter; older versions need the reflective path
			// below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				editText.setTextCursorDrawable(cursorDrawable);
			} else {
				// Older versions keep the cursor in a hidden two-entry drawable array inside
				// TextView's editor; any reflection failure only prints a stack trace and leaves
				// the default cursor.
				try {
					Field editorField = TextView.class.getDeclaredField("mEditor");
					editorField.setAccessible(true);
					Object editor = editorField.get(editText);
					Class<?> editorClass = editor.getClass();
					Field cursorDrawableField = editorClass.getDeclaredField("mCursorDrawable");
					cursorDrawableField.setAccessible(true);
					cursorDrawableField.set(editor, new Drawable[]{cursorDrawable, cursorDrawable});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		editText.setHighlightColor(highlightColor);
	}
	
	/**
	 * Maps the stored theme number to one of seven entries and loads its colors, either through
	 * ThemeManager or, for the last entry, from the stored custom theme.
	 */
	public void _loadTheme() {
		if (app_data.contains("peltetec_theme_number")) {
			try {
				// The number is stored as a string; "2" parses to 2.0 and selects crimsonrose.json
				// below.
				inputNumber = Double.parseDouble(app_data.getString("peltetec_theme_number", ""));
			}
			catch (Exception e) { }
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
		// The cast truncates, so "3.7" selects index 3; anything outside 0 to 6 loads
		// aquaflow.json.
		int themeIndex = (int) inputNumber;
		final String themeFileToLoad;
		if (themeIndex >= 0 && themeIndex < themeFiles.length) {
			themeFileToLoad = themeFiles[themeIndex];
		} else {
			themeFileToLoad = "aquaflow.json";
		}
		if (!themeFileToLoad.equals("custom")) {
			ThemeManager.loadTheme(this, themeFileToLoad, new ThemeManager.ThemeCallback() {
				@Override
				public void onThemeReady(JSONObject themeJson) {
					// Exceptions are swallowed, so a missing or invalid stored theme leaves the
					// field null and the color getters use their fallbacks.
					try {
						String localDefaultTheme = app_data.getString("app_default_theme", "");
						defaultColors = new JSONObject(localDefaultTheme);
						// Theme files nest their colors under a "colors" object.
						colors = themeJson.getJSONObject("colors");
						String themeName = themeJson.getString("theme_name");
						
					} catch (Exception exception) { }
				}
				@Override
				public void onThemeError(String errorMessage) {
					SketchwareUtil.showMessage(getApplicationContext(), errorMessage);
				}
			});
		} else {
			try {
				String localDefaultTheme = app_data.getString("app_default_theme", "");
				defaultColors = new JSONObject(localDefaultTheme);
				// The custom theme string is used directly as the color map, with no "colors"
				// wrapper.
				String customThemeString = app_data.getString("custom_theme", null);
				if (customThemeString != null) {
					try {
						colors = new JSONObject(customThemeString);
					}
					catch (JSONException exception) { }
				}
				} catch (Exception e) { }
			}
		}
		
		public void _ICC(final ImageView _icon, final String _COLOR, final String _colos) {
			// Two-state tint: the first color when not pressed, the second while pressed.
			android.content.res.ColorStateList colorStateList = new android.content.res.ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}},new int[]{Color.parseColor(_COLOR), Color.parseColor(_colos)});
			_icon.setImageTintList(colorStateList);
		}
		
		
		/**
		 * _focus is the fill, _pressed the ripple color, _round and _stroke are dp values cut to
		 * int, and a stroke color with or without "#" is accepted because the sign is stripped and
		 * added back.
		 */
		public void _rippleRoundStroke(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeColor) {
			android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable();
			GG.setColor(Color.parseColor(_focus));
			GG.setCornerRadius(dpToPx((int) _round));	GG.setStroke(dpToPx((int) _stroke), Color.parseColor("#" + _strokeColor.replace("#", "")));
			// The gradient is both the visible content and the ripple bounds, so the ripple stays
			// inside the rounded shape.
			android.graphics.drawable.RippleDrawable RE = new android.graphics.drawable.RippleDrawable(new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(_pressed)}), GG, null);
			_view.setBackground(RE);		}
		
		
		public void _ColourFilter(final ImageView _imageView, final String _color) {
			// Clears any earlier filter, then tints the whole image with the given color.
			_imageView.clearColorFilter();
			_imageView.setColorFilter(Color.parseColor(_color.toString()));
		}
		
		
		/**
		 * Custom toast: _lenght chooses top (true) or bottom, _and the background color, _stop the
		 * milliseconds before auto-hide, _slow the slide duration, and _star "error" picks the
		 * error icon, any other value the success icon.
		 */
		public void _AdvancedToast(final String _text, final boolean _lenght, final String _and, final double _stop, final double _slow, final String _star) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.peltetec_new_toast, null);
			// Only one toast shows at a time; a new call closes the previous popup at once.
			if (currentPopup != null && currentPopup.isShowing()) {
				currentPopup.dismiss();
			}
			final PopupWindow popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			popupWindow.setOutsideTouchable(false);
			popupWindow.setFocusable(false);
			currentPopup = popupWindow;
			
			TextView textView = customView.findViewById(R.id.text_toast);
			LinearLayout bgAlert = customView.findViewById(R.id.bg_alert);
			ImageView icClose = customView.findViewById(R.id.ic_close);
			ImageView icAlarm = customView.findViewById(R.id.ic_alarm);
			
			textView.setText(_text);
			_rippleRoundStroke(bgAlert, _and, "#00000000", 10, 0, "#FFFFFF");
			icClose.setBackground(new GradientDrawable() {
				public GradientDrawable getIns(int a, int b) {
					this.setCornerRadius(a);
					this.setColor(b);
					return this;
				}
			}.getIns((int)300, 0x50FFFFFF));
			
			// Slide in from the top or the bottom edge
			float startY = _lenght ? -500 : 500;
			if (_lenght) {
				popupWindow.showAtLocation(customView, Gravity.TOP, 0, 50);
			} else {
				popupWindow.showAtLocation(customView, Gravity.BOTTOM, 0, 50);
			}
			// The icon is chosen after the popup is shown; the window draws the change on its next
			// frame.
			if (_star.equals("error")) {
				icAlarm.setImageResource(R.drawable.icon_error_round);
			} else {
				icAlarm.setImageResource(R.drawable.ic_success_rounded);
			}
			customView.setTranslationY(startY);
			customView.animate().translationY(0).setDuration((long) _slow).start();
			// The close button slides the toast out the way it came and dismisses it only when the
			// slide ends.
			icClose.setOnClickListener(v -> {
				customView.animate().translationY(startY).setDuration((long) _slow)
				.withEndAction(() -> popupWindow.dismiss()).start();
			});
			// For _stop 3000 and _slow 400 the toast stays 3 s, then slides out for 0.4 s; the
			// isShowing check skips popups already closed or replaced.
			new Handler().postDelayed(() -> {
				if (popupWindow.isShowing()) {
					customView.animate().translationY(startY).setDuration((long) _slow)
					.withEndAction(() -> popupWindow.dismiss()).start();
				}
			}, (long) _stop);
		}
		
		@Override
		protected void attachBaseContext(Context base) {
			// Pins font scale to 1.0 so the system font-size setting cannot enlarge the fixed
			// layouts.
			Configuration overrideConfig = new Configuration(base.getResources().getConfiguration());
			overrideConfig.fontScale = 1.0f;
			Context context = base.createConfigurationContext(overrideConfig);
			super.attachBaseContext(context);
		}
		
		
		public void _Themelibrary() {
		}
		
		
		// Builds the signed request headers and encrypts the payload into string_enc
		public void _CreateHash(final HashMap<String, Object> data) {
			try {
				// package_n is decrypted again on every call; on failure it keeps its earlier
				// value.
				package_n = AESCrypt.decrypt("YOUR_AES_KEY", "lfJ7RM2jgiyI/cZmob26UyWq1cQbqWqO1U6CeVsvNU8973qPMxuEiCqeZZqDEho3");
			}
			catch (Exception e) { }
			// Whole seconds, used both in the signature input and in the timestamp header, so the
			// two match.
			long currentTime = System.currentTimeMillis() / 1000L;
			String data_final = package_n + currentTime;
			try {
				MessageDigest digest = MessageDigest.getInstance("SHA-256");
				byte[] hash = digest.digest(data_final.getBytes(StandardCharsets.UTF_8));
				StringBuilder hexString = new StringBuilder();
				// Each byte becomes two lowercase hex digits (-1 gives "ff", 10 gives "0a"), so
				// the 32-byte SHA-256 digest becomes 64 characters.
				for (byte b : hash) {
					String hex = String.format("%02x", b);
					hexString.append(hex);
				}
				
				String keyhash = hexString.toString();
				header = new HashMap<>();
				// The signature is the SHA-256 of package_n followed by the timestamp, sent with
				// the timestamp so the receiver can recompute it.
				header.put("X-App-Auth", "YOUR_APP_AUTH");
				header.put("User-Agent", "Peltetec/1.0.7");
				header.put("X-App-Timestamp", String.valueOf(currentTime));
				header.put("X-App-Signature", keyhash);
			} catch (Exception e) { }
			try {
				// Encrypts the JSON of the whole outer payload, including the already encrypted
				// inner data, with package_n.
				string_enc = AESCrypt.encrypt(package_n, new Gson().toJson(data));
			} catch(Exception e) { }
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
			// Both ends inclusive: min 1 and max 6 call nextInt(6) and add 1, giving 1 to 6.
			return random.nextInt(_max - _min + 1) + _min;
		}
		
		@Deprecated
		public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
			ArrayList<Double> _result = new ArrayList<Double>();
			// The sparse array also holds positions that were unchecked, with value false; only
			// true entries are returned, as doubles.
			SparseBooleanArray _arr = _list.getCheckedItemPositions();
			for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
				if (_arr.valueAt(_iIdx))
				_result.add((double)_arr.keyAt(_iIdx));
			}
			return _result;
		}
		
		@Deprecated
		public float getDip(int _input) {
			// Converts dp to pixels without rounding, unlike dpToPx.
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
