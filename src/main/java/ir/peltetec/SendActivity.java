/*
 * Runs the sign-in screen in two modes: a phone-number mode that asks the server to send a
 * verification code, and a username mode that logs in or signs up with a repeated password. Each
 * submit checks its fields, encrypts a JSON payload, and has _CreateHash build the signed headers
 * into the shared header field and the re-encrypted body into string_enc. It then posts through
 * the post client, whose listener turns the server's message string into a popup toast or the next
 * screen. At start, initializeLogic styles the views and jumps to the lock or main screen when a
 * stored login flag is set. It also asks the check client whether to show a repair screen or an
 * update dialog.
 */
package ir.peltetec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

public class SendActivity extends AppCompatActivity {
	
	/**
	 * Scratch map reused per request: first it holds the auth and data entries passed to
	 * _CreateHash, then it is replaced by the single data_enc entry that is actually posted.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * Holds the last toast popup so _AdvancedToast can dismiss it before showing a new one,
	 * keeping at most one toast on screen.
	 */
	private PopupWindow currentPopup;
	private AlertDialog d_custom;
	
	private String response = "";
	/**
	 * True while the first password field shows plain text; hide2 does the same for the repeat
	 * field.
	 */
	private boolean hide = false;
	private boolean hide2 = false;
	private String serverKey = "";
	private String token = "";
	private HashMap<String, Object> rs = new HashMap<>();
	private String create_data = "";
	/**
	 * Username-mode fields (credentials, device, auth_type) that are serialized to JSON and
	 * encrypted into the data entry.
	 */
	private HashMap<String, Object> mdata = new HashMap<>();
	/**
	 * Output of _CreateHash: timestamp and signature headers sent with each post request, rebuilt
	 * on every submit.
	 */
	private HashMap<String, Object> header = new HashMap<>();
	/**
	 * Output of _CreateHash: the encrypted JSON of the map it was given, read right after that
	 * call to build the data_enc parameter.
	 */
	private String string_enc = "";
	/**
	 * Set by _CreateHash from a decrypted constant and used both as the hash prefix and as the
	 * encryption key for string_enc.
	 */
	private String package_n = "";
	/**
	 * True in phone-number mode, false in username mode; the login click handler branches on it
	 * first.
	 */
	private boolean login_with_number = false;
	private HashMap<String, Object> res = new HashMap<>();
	private HashMap<String, Object> update_map = new HashMap<>();
	/**
	 * Only meaningful in username mode: true means log in with two fields, false means sign up
	 * with a third repeat-password field.
	 */
	private boolean islogin = false;
	
	private LinearLayout linear1;
	private LinearLayout linear15;
	private ImageView imageview5;
	private TextView textview4;
	private TextView my_token;
	private LinearLayout input1;
	private LinearLayout input_username;
	private LinearLayout input_password;
	private LinearLayout input_password2;
	private LinearLayout login;
	private LinearLayout linear2;
	private LinearLayout linear7;
	private EditText edittext1;
	private EditText edittext_username;
	private ImageView eye_img;
	private EditText edittext_password;
	private ImageView imageview6;
	private EditText edittext_password2;
	private TypingIndicatorView progressbar1;
	private TextView textview7;
	private LinearLayout mobile_login;
	private LinearLayout signup_ty;
	private TextView textview1;
	private TextView timer_button;
	private TextView textview9;
	private LinearLayout linear11;
	private LinearLayout none1;
	private LinearLayout linear9;
	private TextView textview8;
	private LinearLayout rubika;
	private LinearLayout linear12;
	private LinearLayout eitaa;
	private LinearLayout linear13;
	private LinearLayout facebook;
	private LinearLayout linear14;
	private LinearLayout insta;
	private ImageView imageview1;
	private ImageView imageview2;
	private ImageView imageview3;
	private ImageView imageview4;
	
	/**
	 * Reused for moves to other activities, while intent2 is reused for ACTION_VIEW links; each
	 * use overwrites the target before starting.
	 */
	private Intent intent = new Intent();
	private RequestNetwork check;
	private Intent intent2 = new Intent();
	/**
	 * Client for the send-code and register calls; its responses arrive in _post_request_listener
	 * with the tag given at start.
	 */
	private RequestNetwork post;
	private SharedPreferences app_data;
	private Vibrator vib;
	private OnCompleteListener fcm_onCompleteListener;
	private RequestNetwork.RequestListener _post_request_listener;
	private RequestNetwork.RequestListener _check_request_listener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views and listeners must exist before initializeLogic, because that method styles them
		// and may start another activity right away.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send);
		initialize(savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		linear15 = findViewById(R.id.linear15);
		imageview5 = findViewById(R.id.imageview5);
		textview4 = findViewById(R.id.textview4);
		my_token = findViewById(R.id.my_token);
		input1 = findViewById(R.id.input1);
		input_username = findViewById(R.id.input_username);
		input_password = findViewById(R.id.input_password);
		input_password2 = findViewById(R.id.input_password2);
		login = findViewById(R.id.login);
		linear2 = findViewById(R.id.linear2);
		linear7 = findViewById(R.id.linear7);
		edittext1 = findViewById(R.id.edittext1);
		edittext_username = findViewById(R.id.edittext_username);
		eye_img = findViewById(R.id.eye_img);
		edittext_password = findViewById(R.id.edittext_password);
		imageview6 = findViewById(R.id.imageview6);
		edittext_password2 = findViewById(R.id.edittext_password2);
		progressbar1 = findViewById(R.id.progressbar1);
		textview7 = findViewById(R.id.textview7);
		mobile_login = findViewById(R.id.mobile_login);
		signup_ty = findViewById(R.id.signup_ty);
		textview1 = findViewById(R.id.textview1);
		timer_button = findViewById(R.id.timer_button);
		textview9 = findViewById(R.id.textview9);
		linear11 = findViewById(R.id.linear11);
		none1 = findViewById(R.id.none1);
		linear9 = findViewById(R.id.linear9);
		textview8 = findViewById(R.id.textview8);
		rubika = findViewById(R.id.rubika);
		linear12 = findViewById(R.id.linear12);
		eitaa = findViewById(R.id.eitaa);
		linear13 = findViewById(R.id.linear13);
		facebook = findViewById(R.id.facebook);
		linear14 = findViewById(R.id.linear14);
		insta = findViewById(R.id.insta);
		imageview1 = findViewById(R.id.imageview1);
		imageview2 = findViewById(R.id.imageview2);
		imageview3 = findViewById(R.id.imageview3);
		imageview4 = findViewById(R.id.imageview4);
		post = new RequestNetwork(this);
		app_data = getSharedPreferences("app_data", Context.MODE_PRIVATE);
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		check = new RequestNetwork(this);
		
		input1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
			}
		});
		
		// Submit handler. Any empty required field vibrates for 100 ms and shakes its container
		// instead of sending. Otherwise the button is disabled and the spinner shown until a
		// response or error re-enables it, so it cannot be tapped twice during one request.
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (login_with_number) {
					if (edittext1.getText().toString().isEmpty()) {
						vib.vibrate((long)(100));
						final Animation shake;
						shake = AnimationUtils.loadAnimation(SendActivity.this, R.anim.shake);
						input1.startAnimation(shake);
					}
					else {
						if (SketchwareUtil.isConnected(getApplicationContext())) {
							login.setEnabled(false);
							progressbar1.setVisibility(View.VISIBLE);
							textview7.setVisibility(View.GONE);
							map = new HashMap<>();
							// Random 32-letter lowercase token placed next to the payload before
							// hashing; each submit draws a new one.
							map.put("auth", _getRandomText(32, "qwertyuiopasdfghjklzxcvbnm"));
							try
							{
								// If encryption throws, the catch leaves map with only the auth
								// entry, and that map is still hashed and sent.
								map.put("data", AESCrypt.encrypt("YOUR_AES_KEY", new Gson().toJson(Collections.singletonMap("number", edittext1.getText().toString()))));
							}
							catch (Exception e)
							{
								
							}
							// Must run before the map is replaced below, since it reads this map
							// and writes header and string_enc, which the next lines use.
							_CreateHash(map);
							// The posted body carries only the encrypted blob; the plain auth and
							// data entries never leave in the request parameters.
							map = new HashMap<>();
							map.put("data_enc", string_enc);
							post.setParams(map, 1);
							post.setHeaders(header);
							post.startRequestNetwork("POST", "https://api.example/v2/auth/send-code", "send_code", _post_request_listener);
						}
						else {
							_AdvancedToast("لطفاً دسترسی خود به اینترنت را بررسی کنید.", true, "#E5194A", 5000, 400, "error");
						}
					}
				}
				else {
					if (islogin) {
						if (edittext_username.getText().toString().isEmpty()) {
							vib.vibrate((long)(100));
							final Animation shake;
							shake = AnimationUtils.loadAnimation(SendActivity.this, R.anim.shake);
							input_username.startAnimation(shake);
						}
						else {
							if (edittext_password.getText().toString().isEmpty()) {
								vib.vibrate((long)(100));
								final Animation shake;
								shake = AnimationUtils.loadAnimation(SendActivity.this, R.anim.shake);
								input_password.startAnimation(shake);
							}
							else {
								if (SketchwareUtil.isConnected(getApplicationContext())) {
									login.setEnabled(false);
									progressbar1.setVisibility(View.VISIBLE);
									textview7.setVisibility(View.GONE);
									mdata = new HashMap<>();
									mdata.put("username", edittext_username.getText().toString());
									mdata.put("password", edittext_password.getText().toString());
									// Brand and model are joined with no separator, so for example
									// brand "abc" and model "X1" give "abcX1".
									mdata.put("device", Build.BRAND.concat(Build.MODEL));
									mdata.put("auth_type", "login");
									map = new HashMap<>();
									map.put("auth", _getRandomText(32, "qwertyuiopasdfghjklzxcvbnm"));
									try
									{
										map.put("data", AESCrypt.encrypt("YOUR_AES_KEY", new Gson().toJson(mdata)));
									}
									catch (Exception e)
									{
										
									}
									_CreateHash(map);
									map = new HashMap<>();
									map.put("data_enc", string_enc);
									post.setParams(map, 1);
									post.setHeaders(header);
									post.startRequestNetwork("POST", "https://api.example/v2/auth/register", "register", _post_request_listener);
								}
								else {
									_AdvancedToast("لطفاً دسترسی خود به اینترنت را بررسی کنید.", true, "#E5194A", 5000, 400, "error");
								}
							}
						}
					}
					else {
						if (edittext_username.getText().toString().isEmpty()) {
							vib.vibrate((long)(100));
							final Animation shake;
							shake = AnimationUtils.loadAnimation(SendActivity.this, R.anim.shake);
							input_username.startAnimation(shake);
						}
						else {
							if (edittext_password.getText().toString().isEmpty()) {
								vib.vibrate((long)(100));
								final Animation shake;
								shake = AnimationUtils.loadAnimation(SendActivity.this, R.anim.shake);
								input_password.startAnimation(shake);
							}
							else {
								if (edittext_password2.getText().toString().isEmpty()) {
									vib.vibrate((long)(100));
									final Animation shake;
									shake = AnimationUtils.loadAnimation(SendActivity.this, R.anim.shake);
									input_password2.startAnimation(shake);
								}
								else {
									// The match is checked on the device, before any request, so
									// differing entries only raise a toast; the server still
									// receives password2 alongside password.
									if (!edittext_password.getText().toString().equals(edittext_password2.getText().toString())) {
										_AdvancedToast("رمز عبور و تکرار آن با یکدیگر مطابقت ندارند.", true, "#E5194A", 5000, 400, "error");
									}
									else {
										if (SketchwareUtil.isConnected(getApplicationContext())) {
											login.setEnabled(false);
											progressbar1.setVisibility(View.VISIBLE);
											textview7.setVisibility(View.GONE);
											mdata = new HashMap<>();
											mdata.put("username", edittext_username.getText().toString());
											mdata.put("password", edittext_password.getText().toString());
											mdata.put("password2", edittext_password2.getText().toString());
											mdata.put("device", Build.BRAND.concat(Build.MODEL));
											mdata.put("auth_type", "signup");
											map = new HashMap<>();
											map.put("auth", _getRandomText(32, "qwertyuiopasdfghjklzxcvbnm"));
											try
											{
												map.put("data", AESCrypt.encrypt("YOUR_AES_KEY", new Gson().toJson(mdata)));
											}
											catch (Exception e)
											{
												
											}
											_CreateHash(map);
											map = new HashMap<>();
											map.put("data_enc", string_enc);
											post.setParams(map, 1);
											post.setHeaders(header);
											post.startRequestNetwork("POST", "https://api.example/v2/auth/register", "register", _post_request_listener);
										}
										else {
											_AdvancedToast("لطفاً دسترسی خود به اینترنت را بررسی کنید.", true, "#E5194A", 5000, 400, "error");
										}
									}
								}
							}
						}
					}
				}
			}
		});
		
		edittext1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				final String _charSeq = _param1.toString();
				// Keeps the button enabled only while the number field has text: grey and disabled
				// when empty, teal and enabled otherwise.
				if (edittext1.getText().toString().isEmpty()) {
					_rippleRoundStroke(login, "#9e9e9e", "#757575", 27, 0, "#FFFFFF");
					login.setEnabled(false);
				}
				else {
					_rippleRoundStroke(login, "#00b9b9", "#757575", 27, 0, "#FFFFFF");
					login.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _param1) {
				
			}
		});
		
		// The layout's starting icons are captured once so a second tap on either eye can restore
		// them exactly.
		final android.graphics.drawable.Drawable eye_img_default = eye_img.getDrawable();
		final android.graphics.drawable.Drawable imageview6_default = imageview6.getDrawable();
		eye_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				ScaleAnimation animation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f); animation.setDuration(300); animation.setFillAfter(true); eye_img.startAnimation(animation);
				// Toggles between masked and plain text; hide true means characters are currently
				// visible.
				if (hide) {
					hide = false;
					eye_img.setImageDrawable(eye_img_default);
					edittext_password.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
				}
				else {
					hide = true;
					eye_img.setImageResource(R.drawable.icon_remove_red_eye_round);
					edittext_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 
				}
			}
		});
		
		imageview6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				ScaleAnimation animation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f); animation.setDuration(300); animation.setFillAfter(true); imageview6.startAnimation(animation);
				if (hide2) {
					hide2 = false;
					imageview6.setImageDrawable(imageview6_default);
					edittext_password2.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
				}
				else {
					hide2 = true;
					imageview6.setImageResource(R.drawable.icon_remove_red_eye_round);
					edittext_password2.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 
				}
			}
		});
		
		mobile_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The transition starts before the visibility changes, so it records the old
				// layout and animates into the new one on the next frame.
				_TransitionManager(linear1, 200);
				if (login_with_number) {
					_rippleRoundStroke(login, "#00b9b9", "#757575", 27, 0, "#FFFFFF");
					login.setEnabled(true);
					input_password.setVisibility(View.VISIBLE);
					input_username.setVisibility(View.VISIBLE);
					input1.setVisibility(View.GONE);
					timer_button.setText("ورود با شماره");
					textview4.setText("برای ورود یا ثبت نام لطفاً نام کاربری و رمز عبور خود را وارد کنید.");
					textview1.setText("کلمه عبور را فراموش کرده‌اید؟");
					signup_ty.setVisibility(View.VISIBLE);
					login_with_number = false;
				}
				else {
					// Entering number mode hides all three username-mode fields and resets islogin
					// to true, so a later switch back to username mode always starts in login form
					// with the repeat field still hidden.
					input_password.setVisibility(View.GONE);
					input_username.setVisibility(View.GONE);
					input_password2.setVisibility(View.GONE);
					input1.setVisibility(View.VISIBLE);
					timer_button.setText("ورود بدون شماره");
					textview4.setText("لطفاً شماره تلفن خود را وارد کنید.");
					textview1.setText("کد ارسال نمیشود؟");
					signup_ty.setVisibility(View.GONE);
					login_with_number = true;
					islogin = true;
					textview9.setText("ثبت نام");
				}
			}
		});
		
		signup_ty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_TransitionManager(linear1, 200);
				// Switches between login and sign-up inside username mode by showing or hiding the
				// repeat-password field.
				if (islogin) {
					input_password2.setVisibility(View.VISIBLE);
					textview9.setText("ورود");
					islogin = false;
				}
				else {
					input_password2.setVisibility(View.GONE);
					textview9.setText("ثبت نام");
					islogin = true;
				}
			}
		});
		
		rubika.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// getPackageInfo throws NameNotFoundException when the app is not installed, so
				// the catch opens the same channel as a web URL instead.
				PackageManager packageManager = getPackageManager();
				try {
					packageManager.getPackageInfo("app.rbmain.a", PackageManager.GET_ACTIVITIES);
					intent2.setAction(Intent.ACTION_VIEW);
					intent2.setData(Uri.parse("rubika://l.rubika.ir/example_channel"));
					startActivity(intent2);
				}
				catch (PackageManager.NameNotFoundException exception) {
					intent2.setAction(Intent.ACTION_VIEW);
					intent2.setData(Uri.parse("https://rubika.ir/example_channel"));
					startActivity(intent2);
				}
			}
		});
		
		eitaa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// No installed-app check here; the web link opens in whatever handles the URL.
				intent2.setAction(Intent.ACTION_VIEW);
				intent2.setData(Uri.parse("https://eitaa.com/s/example_channel/"));
				startActivity(intent2);
			}
		});
		
		facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				PackageManager packageManager = getPackageManager();
				try {
					// Same pattern as the first link: open via the installed app's URI scheme if
					// present, otherwise fall back to the web address.
					packageManager.getPackageInfo("org.telegram.messenger", PackageManager.GET_ACTIVITIES);
					intent2.setAction(Intent.ACTION_VIEW);
					intent2.setData(Uri.parse("tg:resolve?domain=example_channel"));
					startActivity(intent2);
				}
				catch (PackageManager.NameNotFoundException exception) {
					intent2.setAction(Intent.ACTION_VIEW);
					intent2.setData(Uri.parse("https://t.me/example_channel"));
					startActivity(intent2);
				}
			}
		});
		
		insta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent2.setAction(Intent.ACTION_VIEW);
				intent2.setData(Uri.parse("https://www.instagram.com/example_channel/"));
				startActivity(intent2);
			}
		});
		
		_post_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _tag = _param1;
				final String _response = _param2;
				// The UI is restored before parsing, so the button comes back even when parsing or
				// a message lookup fails.
				progressbar1.setVisibility(View.GONE);
				textview7.setVisibility(View.VISIBLE);
				login.setEnabled(true);
				try {
					// Gson maps JSON numbers in an Object-typed map to Double, so a retry_after of
					// 60 is stored below as the string "60.0".
					rs = new Gson().fromJson( _response , new TypeToken<HashMap<String, Object>>(){}.getType());
					if (_tag.equals("send_code")) {
						// A missing message key makes get return null and toString throw; the
						// catch at the end then shows the generic response error toast.
						if (rs.get("message").toString().equals("blocked account")) {
							_AdvancedToast("متاسفانه حساب کاربری شما مسدود شده است.", true, "#E5194A", 5000, 400, "error");
						}
						else {
							// Both the wait answer and a successful send save the number, hash and
							// retry delay and open the code-entry screen; this screen stays on the
							// back stack.
							if (rs.get("message").toString().equals("wait before requesting again")) {
								app_data.edit().putString("number", edittext1.getText().toString()).commit();
								app_data.edit().putString("hash", rs.get("hash").toString()).commit();
								app_data.edit().putString("retry_after", rs.get("retry_after").toString()).commit();
								intent.setClass(getApplicationContext(), SignActivity.class);
								startActivity(intent);
								_fade_translate();
							}
							else {
								if (rs.get("message").toString().equals("error sent code")) {
									_AdvancedToast("خطا در ارسال کد تایید، لطفاً از روش دیگری برای ثبت نام استفاده کنید.", true, "#E5194A", 5000, 400, "error");
								}
								else {
									if (rs.get("message").toString().equals("invalid number")) {
										vib.vibrate((long)(100));
										final Animation shake;
										shake = AnimationUtils.loadAnimation(SendActivity.this, R.anim.shake);
										input1.startAnimation(shake);
										_AdvancedToast("لطفاً از صحت شماره تلفن اطمینان حاصل کنید.", true, "#E5194A", 5000, 400, "error");
									}
									else {
										if (rs.get("message").toString().equals("too many requests")) {
											_AdvancedToast("تعداد تلاش های اخیر شما بیشتر از حد مجاز است. لطفاً چند دقیقه صبرکنید", true, "#E5194A", 5000, 400, "error");
										}
										else {
											// Any message not listed here leaves the screen as it
											// is, with no toast.
											if (rs.get("message").toString().equals("code sent successfully")) {
												app_data.edit().putString("number", edittext1.getText().toString()).commit();
												app_data.edit().putString("hash", rs.get("hash").toString()).commit();
												app_data.edit().putString("retry_after", rs.get("retry_after").toString()).commit();
												intent.setClass(getApplicationContext(), SignActivity.class);
												startActivity(intent);
												_fade_translate();
											}
										}
									}
								}
							}
						}
					}
					else {
						// Every response not tagged send_code is handled as a register reply, for
						// both login and sign-up.
						if (rs.get("message").toString().equals("blocked account")) {
							_AdvancedToast("متاسفانه حساب کاربری شما مسدود شده است.", true, "#E5194A", 5000, 400, "error");
						}
						else {
							if (rs.get("message").toString().equals("wait before requesting again")) {
								_AdvancedToast("لطفاً دقایقی دیگر مجدد تلاش کنید.", true, "#E5194A", 5000, 400, "error");
							}
							else {
								if (rs.get("message").toString().equals("invalid password")) {
									_AdvancedToast("رمز عبور باید حاوی حداقل ۸ کاراکتر ترکیبی از حروف و اعداد باشد.", true, "#E5194A", 5000, 400, "error");
								}
								else {
									if (rs.get("message").toString().equals("invalid username or password")) {
										_AdvancedToast("نام کاربری یا رمزعبور وارد شده صحیح نیست.", true, "#E5194A", 5000, 400, "error");
									}
									else {
										if (rs.get("message").toString().equals("too many requests")) {
											_AdvancedToast("تعداد تلاش های اخیر شما بیشتر از حد مجاز است. لطفاً چند دقیقه صبرکنید", true, "#E5194A", 5000, 400, "error");
										}
										else {
											if (rs.get("message").toString().equals("invalid characters")) {
												_AdvancedToast("نام کاربری حاوی حروف غیرمجاز است.", true, "#E5194A", 5000, 400, "error");
											}
											else {
												if (rs.get("message").toString().equals("invalid username length")) {
													_AdvancedToast("تعداد کاراکتر های نام کاربری باید بین 5 تا 32 باشد.", true, "#E5194A", 5000, 400, "error");
												}
												else {
													if (rs.get("message").toString().equals("username already exists")) {
														_AdvancedToast("این نام کاربری قبلاً انتخاب شده", true, "#E5194A", 5000, 400, "error");
													}
													else {
														if (rs.get("message").toString().equals("success")) {
															// Username accounts are saved with the marker "no
															// number" in place of a phone number.
															app_data.edit().putString("number", "no number").commit();
															app_data.edit().putString("auth", rs.get("auth").toString()).commit();
															app_data.edit().putString("guid", rs.get("guid").toString()).commit();
															// This stored "true" is what initializeLogic checks
															// on the next start to skip this screen.
															app_data.edit().putString("login", "true").commit();
															intent.setClass(getApplicationContext(), MainActivity.class);
															startActivity(intent);
															_fade_translate();
															finish();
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
				}
				catch (Exception e)
				{
					// Reached on malformed JSON or on any expected key missing from the response.
					_AdvancedToast("خطای ناشناخته (response)", true, "#E5194A", 5000, 400, "error");
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				// Network failures restore the same UI state as a normal response, so another
				// attempt is possible.
				login.setEnabled(true);
				progressbar1.setVisibility(View.GONE);
				textview7.setVisibility(View.VISIBLE);
				_AdvancedToast("لطفاً دسترسی خود به اینترنت را بررسی کنید.", true, "#E5194A", 5000, 400, "error");
			}
		};
		
		fcm_onCompleteListener = new OnCompleteListener<InstanceIdResult>() {
			@Override
			public void onComplete(Task<InstanceIdResult> task) {
				final boolean _success = task.isSuccessful();
				final String _token = task.getResult().getToken();
				final String _err = task.getException() != null ? task.getException().getMessage() : "";
			}
		};
		
		_check_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				try {
					// Parse errors and missing keys are swallowed silently, so a bad check
					// response simply leaves this screen in place.
					res = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					// A repair flag takes priority over any update; the update branch is checked
					// only when repairing is not "true".
					if (res.get("repairing").toString().equals("true")) {
						intent.setClass(getApplicationContext(), RepairingActivity.class);
						startActivity(intent);
						finish();
					}
					else {
						if (res.get("update").toString().equals("true")) {
							// The nested update_dialog value is parsed again as a map whose title,
							// subject, version and url keys fill the dialog.
							update_map = new Gson().fromJson(res.get("update_dialog").toString(), new TypeToken<HashMap<String, Object>>(){}.getType());
							// This local dialog shadows the field of the same name; the button
							// listeners close over this one.
							final AlertDialog d_custom = new AlertDialog.Builder(SendActivity.this).create();
							View d_inflate = getLayoutInflater().inflate(R.layout.update_dialog, null);
							d_custom.setView(d_inflate);
							final LinearLayout linear1 = (LinearLayout) d_inflate.findViewById(R.id.linear1);
							final LinearLayout img_bgline = (LinearLayout) d_inflate.findViewById(R.id.img_bgline);
							final TextView textview1 = (TextView) d_inflate.findViewById(R.id.textview1);
							final ImageView imageview1 = (ImageView) d_inflate.findViewById(R.id.imageview1);
							final TextView version_text = (TextView) d_inflate.findViewById(R.id.version_text);
							final TextView update_text = (TextView) d_inflate.findViewById(R.id.update_text);
							final TextView btn_cancel = (TextView) d_inflate.findViewById(R.id.btn_cancel);
							final TextView btn_update = (TextView) d_inflate.findViewById(R.id.btn_update);
							ScaleAnimation animation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); animation.setDuration(200); animation.setFillAfter(true); linear1.startAnimation(animation);
							// For an optional update the dialog can be cancelled and shows a
							// cancel button; otherwise it cannot be dismissed and only the update
							// button remains.
							if (res.get("optional").toString().equals("true")) {
								d_custom.setCancelable(true);
								btn_cancel.setVisibility(View.VISIBLE);
							}
							else {
								d_custom.setCancelable(false);
								btn_cancel.setVisibility(View.GONE);
							}
							textview1.setText(update_map.get("title").toString());
							update_text.setText(update_map.get("subject").toString());
							version_text.setText(update_map.get("version").toString());
							// The anonymous GradientDrawable subclass exists only so getIns can
							// set radius and color inline and return the drawable, here radius 25
							// and opaque white.
							linear1.setBackground(new GradientDrawable() {
								public GradientDrawable getIns(int a, int b) {
									this.setCornerRadius(a);
									this.setColor(b);
									return this;
								}
							}.getIns((int)25, 0xFFFFFFFF));
							img_bgline.setBackground(new GradientDrawable() {
								public GradientDrawable getIns(int a, int b) {
									this.setCornerRadius(a);
									this.setColor(b);
									return this;
								}
							}.getIns((int)250, 0xFF00B9B9));
							update_text.setBackground(new GradientDrawable() {
								public GradientDrawable getIns(int a, int b, int c, int d) {
									this.setCornerRadius(a);
									this.setStroke(b, c);
									this.setColor(d);
									return this;
								}
							}.getIns((int)25, (int)1, 0xFFE0E0E0, 0xFFF5F5F5));
							_rippleRoundStroke(btn_update, "#00B9B9", "#757575", 200, 0, "#FFFFFF");
							_rippleRoundStroke(btn_cancel, "#FFFFFF", "#757575", 200, 0, "#FFFFFF");
							_ColourFilter(imageview1, "#FFFFFF");
							btn_cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View _view) {
									d_custom.dismiss();
								}
							});
							btn_update.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View _view) {
									// Opens the update URL but leaves the dialog up, so a
									// mandatory update stays blocking after returning.
									intent2.setAction(Intent.ACTION_VIEW);
									intent2.setData(Uri.parse(update_map.get("url").toString()));
									startActivity(intent2);
								}
							});
							// A transparent window background lets the rounded corners of the
							// inflated layout show instead of the default dialog frame.
							d_custom.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							d_custom.show();
						}
					}
				}
				catch (Exception e)
				{
					
				}
			}
			
			// A failed check is ignored and the sign-in screen stays usable.
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
	}
	
	private void initializeLogic() {
		if (Build.VERSION.SDK_INT >= 23) {
			getWindow().setNavigationBarColor(Color.parseColor("#FFF5F5F5"));
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}
		// The spinner starts hidden and is shown only while a submit request is running.
		progressbar1.setVisibility(View.GONE);
		// Focus is placed on the username field even though it is hidden a few lines below, where
		// number mode becomes the starting mode.
		edittext_username.requestFocus();
		edittext_username.selectAll();
		_rippleRoundStroke(input1, "#F5F5F5", "#F5F5F5", 27, 2, "#E0E0E0");
		_rippleRoundStroke(edittext1, "#F5F5F5", "#F5F5F5", 35, 0, "#FFFFFF");
		_rippleRoundStroke(input_username, "#F5F5F5", "#F5F5F5", 27, 2, "#E0E0E0");
		_rippleRoundStroke(edittext_username, "#F5F5F5", "#F5F5F5", 35, 0, "#FFFFFF");
		_rippleRoundStroke(input_password, "#F5F5F5", "#F5F5F5", 27, 2, "#E0E0E0");
		_rippleRoundStroke(edittext_password, "#F5F5F5", "#F5F5F5", 35, 0, "#FFFFFF");
		_rippleRoundStroke(input_password2, "#F5F5F5", "#F5F5F5", 27, 2, "#E0E0E0");
		_rippleRoundStroke(edittext_password2, "#F5F5F5", "#F5F5F5", 35, 0, "#FFFFFF");
		// Sets the button's starting state the same way the number field's watcher does, since the
		// watcher fires only on later edits.
		if (edittext1.getText().toString().isEmpty()) {
			_rippleRoundStroke(login, "#BDBDBD", "#757575", 27, 0, "#FFFFFF");
			login.setEnabled(false);
		}
		else {
			_rippleRoundStroke(login, "#00b9b9", "#757575", 27, 0, "#FFFFFF");
			login.setEnabled(true);
		}
		_rippleRoundStroke(rubika, "#E0E0E0", "#212121", 35, 0, "#FFFFFF");
		_rippleRoundStroke(eitaa, "#E0E0E0", "#212121", 35, 0, "#FFFFFF");
		_rippleRoundStroke(facebook, "#E0E0E0", "#212121", 35, 0, "#FFFFFF");
		_rippleRoundStroke(insta, "#E0E0E0", "#212121", 35, 0, "#FFFFFF");
		_rippleRoundStroke(mobile_login, "#ffffff", "#EEEEEE", 20, 2.5, "#757575");
		_rippleRoundStroke(signup_ty, "#ffffff", "#EEEEEE", 20, 2.5, "#757575");
		// The keyboard's send action runs the same validation and request path as tapping the
		// button.
		edittext1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					login.performClick();
					return true;
				}
				return false;
			}
		});
		edittext_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					login.performClick();
					return true;
				}
				return false;
			}
		});
		// These chat settings get their defaults on the first start, before the user sets them.
		if (!app_data.contains("chat_corners")) app_data.edit().putString("chat_corners", "14").commit();
		if (!app_data.contains("chat_text_size")) app_data.edit().putString("chat_text_size", "16").commit();
		// An already signed-in user skips this screen: to the lock screen when the stored password
		// option is "on", otherwise straight to the main screen.
		if (app_data.getString("login", "").equals("true")) {
			if (app_data.getString("peltetec_password", "").equals("on")) {
				// Tells the lock screen it was opened at app start.
				app_data.edit().putString("lock_come_from", "start").commit();
				intent.setClass(getApplicationContext(), LockActivity.class);
				startActivity(intent);
				finish();
			}
			else {
				intent.setClass(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
		// Starting state is phone-number mode with login as the username sub-mode, matching the
		// fields hidden below.
		login_with_number = true;
		islogin = true;
		input_username.setVisibility(View.GONE);
		input_password.setVisibility(View.GONE);
		input_password2.setVisibility(View.GONE);
		signup_ty.setVisibility(View.GONE);
		// Version and key for the check call; its listener decides between repair screen, update
		// dialog or nothing.
		map = new HashMap<>();
		map.put("app_version", "1.2.0");
		map.put("secret_key", "YOUR_SECRET_KEY");
		check.setParams(map, 0);
		check.startRequestNetwork("POST", "https://api.example/v2/general/check-update.php", "", _check_request_listener);
	}
	
	@Override
	public void onBackPressed() {
		// Closes every activity in this task instead of just this one.
		finishAffinity();
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		// Font scale is forced to 1 on a copy of the configuration before the base context is
		// attached, so system font-size settings do not resize this screen's text.
		Configuration configuration = new Configuration(base.getResources().getConfiguration());
		configuration.fontScale = (float) 1;
		super.attachBaseContext(base.createConfigurationContext(configuration));
	}
	/**
	 * Gives a view a rounded background filled with _focus, an optional stroke, and a ripple in
	 * _pressed. Radius and stroke are in pixels, and stroke is truncated to int, so 2.5 draws 2
	 * px. The stroke color has any "#" stripped and one re-added, so "E0E0E0" and "#E0E0E0" both
	 * parse.
	 */
	public void _rippleRoundStroke(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeclr) {
		android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable(); GG.setColor(Color.parseColor(_focus)); GG.setCornerRadius((float) _round); GG.setStroke((int) _stroke, Color.parseColor("#" + _strokeclr.replace("#", ""))); android.graphics.drawable.RippleDrawable RE = new android.graphics.drawable.RippleDrawable(new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{ Color.parseColor(_pressed) }), GG, null); _view.setBackground(RE);
	}
	
	
	public void _glideFromURL(final String _url, final ImageView _img) {
		// Caches both original and transformed images on disk and shows the app icon if the load
		// fails.
		Glide.with(getApplicationContext()).load(_url).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.app_icon).into((ImageView)_img);
	}
	
	
	public void _setProgressbarColor(final ProgressBar _progress, final String _color) {
		// SRC_IN replaces the spinner drawable's color while keeping its shape.
		_progress.getIndeterminateDrawable().setColorFilter(Color.parseColor(_color), PorterDuff.Mode.SRC_IN);
	}
	
	
	/**
	 * Builds a string of _length characters, each drawn independently from _text via the inclusive
	 * getRandom. For example, length 32 over the 26 lowercase letters gives 32 picks with indices
	 * 0 to 25. Length 0 returns an empty string; an empty _text makes getRandom call nextInt(0),
	 * which throws.
	 */
	public String _getRandomText(final double _length, final String _text) {
		String random_text = ""; 
		  
		  String CHAR_LIST = _text; 
		  int RANDOM_STRING_LENGTH = (int)_length; 
		  for(int i = 0; i < RANDOM_STRING_LENGTH; i++) 
		  { 
		  // The upper bound is length minus one because getRandom includes both ends.
		  int number = (int)getRandom(0,CHAR_LIST.length() - 1); 
		  char ch = CHAR_LIST.charAt(number); 
		   
		  random_text += ch; 
		  }
		return random_text;
	}
	
	
	public void _fade_translate() {
		// Applies to the activity transition just started or finished, so callers invoke it right
		// after startActivity.
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}
	
	
	public void _ICC(final ImageView _img, final String _static, final String _press) {
		// Two tint states: not pressed uses _static and pressed uses _press; the list is matched
		// in order, first match wins.
		_img.setImageTintList(new android.content.res.ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed},new int[]{android.R.attr.state_pressed}}, new int[]{Color.parseColor(_static),Color.parseColor(_press)}));
	}
	
	
	/**
	 * Prepares a signed request from the given map, storing results in fields instead of returning
	 * them. It decrypts a constant into package_n, hashes it with the current time for the
	 * signature headers, then encrypts the map's JSON with package_n as the key into string_enc.
	 */
	public void _CreateHash(final HashMap<String, Object> _map) {
		try
		{
			// On a decrypt failure package_n keeps whatever value it held before.
			package_n = AESCrypt.decrypt("YOUR_DECRYPT_KEY", "lfJ4JN2baefM/vVvnz17IdCx9bYpmDsL7Y6FuUmgGT3147rMFaoNnOckNLjKPup8");
		}
		catch (Exception e)
		{
			
		}
		// Seconds since the epoch by integer division, so 1234999 ms becomes 1234; the same value
		// goes into the hash input and the timestamp header.
		long timestamp = System.currentTimeMillis() / 1000;
		
		ic: {
			try
			{
				// The hash input is the decrypted value with the decimal timestamp appended
				// directly.
				String input = package_n + timestamp;
				MessageDigest digest = MessageDigest.getInstance("SHA-256");
				byte[] hashBytes = digest.digest(input.getBytes(StandardCharsets.UTF_8));
				
				StringBuilder hexString = new StringBuilder();
				for (byte b : hashBytes)
				{
					// Each byte becomes two lowercase hex digits, so byte 0x0a gives "0a" and the
					// 32-byte SHA-256 digest gives a 64-character signature.
					hexString.append(String.format("%02x", b));
				}
				String signature = hexString.toString();
				
				// A fresh map on every call, so headers from an earlier request never carry over.
				header = new HashMap<>();
				header.put("X-App-Auth", "YOUR_APP_AUTH");
				header.put("User-Agent", "Peltetec/1.0.7");
				header.put("X-App-Timestamp", String.valueOf(timestamp));
				header.put("X-App-Signature", signature);
			}
			catch (Exception e)
			{
				
			}
		}
		ic: {
			try
			{
				// The same decrypted value keys this encryption, so the body and the signature
				// both depend on it.
				string_enc = AESCrypt.encrypt(package_n, new Gson().toJson(_map));
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	
	/**
	 * Shows a popup that slides in from the top when _position is true, or from the bottom
	 * otherwise, 50 px from that edge. It slides in over _animationDuration ms and slides out
	 * again after _dellay ms or on the close tap. _text1 equal to "error" picks the error icon;
	 * any other value picks the success icon. For example, 5000 and 400 give a 400 ms slide-in,
	 * then a 400 ms slide-out starting 5 s later.
	 */
	public void _AdvancedToast(final String _input, final boolean _position, final String _backgroundColor, final double _dellay, final double _animationDuration, final String _text1) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.peltetec_new_toast, null);
		
		// بستن Popup قبلی اگر باز است
		if (currentPopup != null && currentPopup.isShowing()) {
			// Only a popup still on screen is dismissed; one already closed is just replaced
			// below.
			currentPopup.dismiss();
		}
		
		// ایجاد PopupWindow با پشتیبانی از لمس
		PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Flags are set before showAtLocation so they take effect. With the keyboard not resizing
		// the popup and focus cleared, the user keeps typing in the form while the toast is up.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // بدون تاثیر روی پس‌زمینه
		popupWindow.setOutsideTouchable(false); // جلوگیری از بستن با لمس بیرون
		popupWindow.setFocusable(false); // جلوگیری از گرفتن فوکوس
		
		currentPopup = popupWindow; // ذخیره در متغیر عمومی
		
		TextView textToast = layout.findViewById(R.id.text_toast);
		LinearLayout bgAlert = layout.findViewById(R.id.bg_alert);
		ImageView closeImg = layout.findViewById(R.id.ic_close);
		ImageView iconImg = layout.findViewById(R.id.ic_alarm);
		
		textToast.setText(_input);
		_rippleRoundStroke(bgAlert, _backgroundColor, "#00000000", 27, 0, "#FFFFFF");
		closeImg.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns((int)300, 0x50FFFFFF));
		
		// The offscreen start is a fixed 500 px above or below, and the close animation returns to
		// the same offset.
		float startY = _position ? -500 : 500;
		int gravity = _position ? Gravity.TOP : Gravity.BOTTOM;
		
		// The layout is shown first, then moved to startY and animated to 0, so the toast appears
		// to slide into place.
		popupWindow.showAtLocation(layout, gravity, 0, 50);
		
		if (_text1.equals("error")) {
			iconImg.setImageResource(R.drawable.icon_error_round);
		} else {
			iconImg.setImageResource(R.drawable.ic_success_rounded);
		}
		
		layout.setTranslationY(startY);
		layout.animate().translationY(0).setDuration((long) _animationDuration).start();
		
		// Tapping close slides the toast out and dismisses it only when the animation ends.
		closeImg.setOnClickListener(v -> {
			layout.animate().translationY(startY).setDuration((long) _animationDuration)
			.withEndAction(popupWindow::dismiss).start();
		});
		
		// The timed close checks isShowing, so a toast already closed by tap or replaced by a
		// newer one is not dismissed again.
		new Handler().postDelayed(() -> {
			if (popupWindow.isShowing()) {
				layout.animate().translationY(startY).setDuration((long) _animationDuration)
				.withEndAction(popupWindow::dismiss).start();
			}
		}, (long) _dellay);
	}
	
	
	/**
	 * Animates the next layout changes inside _view for _val ms. It must be called before those
	 * changes are made.
	 */
	public void _TransitionManager(final View _view, final double _val) {
		try
		{
			// Only a LinearLayout is accepted; any other view makes the cast throw, the catch
			// skips the transition, and changes then happen instantly.
			LinearLayout grp = (LinearLayout) _view;
			AutoTransition autoTransition = new AutoTransition();
			autoTransition.setDuration((long) _val);
			TransitionManager.beginDelayedTransition(grp, autoTransition);
		}
		catch (Exception e)
		{
			
		}
	}
	
	
	public void _ColourFilter(final ImageView _img, final String _clr) {
		// Clearing first ensures only the new color filter is applied.
		_img.clearColorFilter();
	_img.setColorFilter(Color.parseColor(_clr.toString()));
	}
	public void _turnOfftextSystemSize() {}
	
	
	/**
	 * Short toast with the application context, so it does not depend on this activity staying
	 * alive.
	 */
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Reads the view's position in window coordinates; getLocationY returns the second element of
	 * the same array.
	 */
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
	 * Returns a random int from _min to _max inclusive: nextInt(_max - _min + 1) gives 0 to the
	 * width minus one, then _min shifts it. For example, 0 and 25 give nextInt(26), so 0 to 25.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new SecureRandom();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	/**
	 * Returns only the checked list positions as doubles. The sparse array can also hold false
	 * entries for items that were unchecked.
	 */
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// Entries are filtered by value, so {2: true, 5: false, 7: true} yields [2.0, 7.0].
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	/**
	 * Converts density-independent pixels to pixels for this display, so 10 at density 2.0 returns
	 * 20.0.
	 */
	@Deprecated
	public float getDip(int _input) {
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
