/*
 * Runs the screen where a group admin edits a group's name, description and picture, renews its
 * invite link, deletes it, or opens the member list. onCreate binds views and wires listeners,
 * then runs initializeLogic once read access to storage is granted or after the permission prompt
 * returns. initializeLogic loads the theme, colours every view, and unlocks controls based on the
 * admin permissions stored in the shared "app_data" preferences. Each server call builds its
 * payload the same way: the inner JSON is encrypted with the auth token, _CreateHash fills the
 * shared header map and string_enc, and the request goes out through one of two RequestNetwork
 * instances. A new picture is chosen in GalleryActivity, uploaded in onResume, and the returned
 * file name is kept in profile_address until the edit is saved.
 */
package ir.peltetec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class EditGroupActivity extends AppCompatActivity {
	/**
	 * Static, so it lives for the whole process and is shared by every instance. It is keyed only
	 * by the placeholder text, so the first bitmap made for a given name is reused later even when
	 * the colour index differs.
	 */
	private static final java.util.Map<String, android.graphics.Bitmap> placeholderCache = new java.util.HashMap<>();
	
	/**
	 * Parsed from the stored admin permissions; each value is read with toString and compared to
	 * "true".
	 */
	private HashMap<String, Object> permission = new HashMap<>();
	/**
	 * Holds either a server file reference or the literal "null" when the group has no picture;
	 * the save handler leaves group_image out of the request only for that literal.
	 */
	private String profile_address = "";
	
	/**
	 * Reused for two things: the outer request map before encryption and the parsed JSON of a
	 * link-change response.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * Theme number parsed from preferences. It stays 0 when nothing is stored or parsing fails,
	 * and 0 selects the first theme file.
	 */
	private double inputNumber = 0;
	private boolean isDark = false;
	/**
	 * Filled by decrypting fixed inputs in _CreateHash and onResume, then used as both the hash
	 * seed and the encryption key for the request envelope and upload payload.
	 */
	private String package_n = "";
	/**
	 * Rebuilt on every _CreateHash call, so it must be refreshed before each setHeaders call.
	 */
	private HashMap<String, Object> header = new HashMap<>();
	/**
	 * The encrypted request envelope written by _CreateHash and then sent as the single "data_enc"
	 * parameter.
	 */
	private String string_enc = "";
	private HashMap<String, Object> mp = new HashMap<>();
	/**
	 * One-shot flag that lets the loader's onDismiss listener allow a real dismissal instead of
	 * re-showing the dialog. The listener clears it again.
	 */
	private boolean cancable_dialog_loader = false;
	private HashMap<String, Object> upload_map = new HashMap<>();
	private String upload_data = "";
	
	private PopupWindow currentPopup;
	/**
	 * Active theme colours, and defaultColors the app-wide fallback set. Either may be null if
	 * theme loading failed; the getSafeColor helpers accept null.
	 */
	private org.json.JSONObject colors;
	private org.json.JSONObject defaultColors;
	
	/**
	 * One shared Intent, retargeted with setClass before each navigation.
	 */
	private Intent intent = new Intent();
	
	private LinearLayout toolbar;
	private LinearLayout linear13;
	private ScrollView vscroll1;
	private ImageView ok;
	private TextView textview1;
	private ImageView back;
	private LinearLayout linear15;
	private LinearLayout linear14;
	private LinearLayout linear4;
	private EditText edittext1;
	private RelativeLayout relativelayout1;
	private ImageView image;
	private LinearLayout transp;
	private ProgressBar progressbar1;
	private TextView textview2;
	private ImageView imageview3;
	private TextView textview10;
	private LinearLayout linear12;
	private LinearLayout change_link;
	private TextView textview9;
	private TypingIndicatorView linear16;
	private TextView textview7;
	private LinearLayout linear6;
	private LinearLayout linear7;
	private TextView textview3;
	private ImageView imageview4;
	private TextView textview5;
	private LinearLayout none2;
	private TextView textview6;
	private ImageView imageview5;
	private TextView textview8;
	private LinearLayout linear10;
	private LinearLayout linear3;
	private LinearLayout none3;
	private EditText edittext2;
	private TextView length_text;
	private LinearLayout linear2;
	
	/**
	 * network carries the edit and delete calls, and network2 carries the link change. Each has
	 * its own listener, so a link change can be in flight alongside the other calls.
	 */
	private RequestNetwork network;
	private RequestNetwork network2;
	private RequestNetwork.RequestListener _network_request_listener;
	private SharedPreferences app_data;
	private Vibrator vibrate;
	private RequestNetwork.RequestListener _network2_request_listener;
	
	private android.app.AlertDialog cd;
	
	private android.app.AlertDialog load;
	
	final AnimatedRadioGroup radioGroup = new AnimatedRadioGroup();
	
	/**
	 * initialize must run before the permission check so views and listeners exist whether
	 * initializeLogic runs now or later from the permission callback.
	 */
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.edit_group);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		// If storage read permission is denied, the request is made and theming and data filling
		// wait for onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
		} else {
			initializeLogic();
		}
	}
	
	/**
	 * Runs initializeLogic for request code 1000 whatever grantResults hold, so the screen is set
	 * up even when the user declines.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		if (requestCode == 1000) {
			initializeLogic();
		}
	}
	
	/**
	 * Binds every view, creates the preferences handle, vibrator and both network clients, and
	 * registers all click and response listeners. Nothing here reads theme colours, so it can run
	 * before the theme is loaded.
	 */
	private void initialize(Bundle _savedInstanceState) {
		toolbar = findViewById(R.id.toolbar);
		vscroll1 = findViewById(R.id.vscroll1);
		ok = findViewById(R.id.ok);
		textview1 = findViewById(R.id.textview1);
		back = findViewById(R.id.back);
		linear2 = findViewById(R.id.linear2);
		linear13 = findViewById(R.id.linear13);
		linear14 = findViewById(R.id.linear14);
		linear15 = findViewById(R.id.linear15);
		linear10 = findViewById(R.id.linear10);
		linear3 = findViewById(R.id.linear3);
		linear4 = findViewById(R.id.linear4);
		none3 = findViewById(R.id.none3);
		edittext2 = findViewById(R.id.edittext2);
		length_text = findViewById(R.id.length_text);
		edittext1 = findViewById(R.id.edittext1);
		relativelayout1 = findViewById(R.id.relativelayout1);
		image = findViewById(R.id.image);
		transp = findViewById(R.id.transp);
		progressbar1 = findViewById(R.id.progressbar1);
		textview2 = findViewById(R.id.textview2);
		imageview3 = findViewById(R.id.imageview3);
		textview10 = findViewById(R.id.textview10);
		linear12 = findViewById(R.id.linear12);
		change_link = findViewById(R.id.change_link);
		textview9 = findViewById(R.id.textview9);
		linear16 = findViewById(R.id.linear16);
		textview7 = findViewById(R.id.textview7);
		linear6 = findViewById(R.id.linear6);
		none2 = findViewById(R.id.none2);
		linear7 = findViewById(R.id.linear7);
		textview3 = findViewById(R.id.textview3);
		imageview4 = findViewById(R.id.imageview4);
		textview5 = findViewById(R.id.textview5);
		textview6 = findViewById(R.id.textview6);
		imageview5 = findViewById(R.id.imageview5);
		textview8 = findViewById(R.id.textview8);
		network = new RequestNetwork(this);
		app_data = getSharedPreferences("app_data", Activity.MODE_PRIVATE);
		vibrate = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		network2 = new RequestNetwork(this);
		
		// Save action: shows the blocking loader, then sends the edited name, description and,
		// unless profile_address is "null", the picture reference.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_telegramLoaderDialog(true);
				mp = new HashMap<>();
				// The current group is identified by the "cg_guid" preference written elsewhere;
				// an empty string is sent if it is absent.
				mp.put("group_guid", app_data.getString("cg_guid", ""));
				mp.put("description", edittext2.getText().toString());
				if (!profile_address.equals("null")) {
					mp.put("group_image", profile_address);
				}
				mp.put("group_name", edittext1.getText().toString());
				map = new HashMap<>();
				map.put("auth", app_data.getString("auth", ""));
				// The inner payload is encrypted with the auth token as the key. If encryption
				// throws, "data" is simply missing from the map and the request is still sent.
				try {
					map.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(mp)));
				} catch (Exception e) {
				}
				map.put("method", "editGroup");
				// _CreateHash must run before the map is replaced, because it serialises and
				// encrypts this map into string_enc and rebuilds header with a fresh timestamp.
				_CreateHash(map);
				map = new HashMap<>();
				map.put("data_enc", string_enc);
				network.setParams(map, 1);
				network.setHeaders(header);
				// An empty tag routes the reply to the edit branch of _network_request_listener;
				// the delete call uses the tag "delete".
				network.startRequestNetwork("POST", "https://messenger.example/v2/group/edit-info", "", _network_request_listener);
			}
		});
		
		
		// Delete action: opens a themed confirmation dialog and only sends deleteGroup after the
		// user confirms.
		linear10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				final AlertDialog cd = new AlertDialog.Builder(EditGroupActivity.this).create();
				android.view.LayoutInflater inflater = getLayoutInflater();
				final android.view.View inflate = inflater.inflate(R.layout.dialog2, null);
				cd.setView(inflate);
				
				LinearLayout linear = inflate.findViewById(R.id.linear);
				TextView yes = inflate.findViewById(R.id.yes);
				TextView no = inflate.findViewById(R.id.no);
				TextView title = inflate.findViewById(R.id.title);
				TextView text = inflate.findViewById(R.id.text);
				
				cd.setCancelable(true);
				// A transparent window background lets the rounded GradientDrawable set on the
				// inner layout show as the dialog's visible shape.
				cd.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
				// Scales from 90% to full size around the centre over 200 ms; fillAfter keeps the
				// final scale.
				android.view.animation.ScaleAnimation animation = new android.view.animation.ScaleAnimation(0.9f, 1f, 0.9f, 1f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(200);
				animation.setFillAfter(true);
				linear.startAnimation(animation);
				
				title.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
				no.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
				text.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
				title.setText("حذف و ترک گروه");
				text.setText("با انجام این کار گروه به طور کامل حذف خواهد شد آیا اطمینان دارید؟");
				yes.setText("حذف کردن");
				// The confirm label is forced to a fixed red tint, independent of the theme.
				yes.setTextColor(0xFFF44336);
				_rippleRoundStroke(yes, getSafeColorRaw(colors, defaultColors, "main_button_background", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), 25, 0, "#FFFFFF");
				_rippleRoundStroke(no, getSafeColorRaw(colors, defaultColors, "main_button_background", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), 25, 0, "#FFFFFF");
				
				{
					// An anonymous GradientDrawable subclass whose getIns sets radius and colour
					// and returns itself, so the background can be built in one expression.
					android.graphics.drawable.GradientDrawable SketchUi = new android.graphics.drawable.GradientDrawable() {
						public android.graphics.drawable.GradientDrawable getIns(int a, int b) {
							this.setCornerRadius(a);
							this.setColor(b);
							return this;
						}
					}.getIns((int)28, getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark));
					linear.setBackground(SketchUi);
				}
				
				yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						// The confirmation dialog closes before the loader opens, so the two
						// dialogs never stack.
						cd.dismiss();
						_telegramLoaderDialog(true);
						mp = new HashMap<>();
						mp.put("group_guid", app_data.getString("cg_guid", ""));
						map = new HashMap<>();
						map.put("auth", app_data.getString("auth", ""));
						try {
							map.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(mp)));
						} catch (Exception e) {
						}
						map.put("method", "deleteGroup");
						_CreateHash(map);
						map = new HashMap<>();
						map.put("data_enc", string_enc);
						network.setParams(map, 1);
						network.setHeaders(header);
						// The "delete" tag makes the shared listener treat a reply containing
						// "success" as a deletion and close the screen.
						network.startRequestNetwork("POST", "https://messenger.example/v2/group/delete", "delete", _network_request_listener);
					}
				});
				
				no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						cd.dismiss();
					}
				});
				cd.show();
			}
		});
		
		
		// Opens the gallery picker after recording this screen as the source in preferences. The
		// picked file comes back through the flag checked in onResume, not through an activity
		// result.
		linear4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// commit is synchronous, so the value is written before the gallery screen starts
				// and reads it.
				app_data.edit().putString("select_image_from", "edit_group").commit();
				intent.setClass(getApplicationContext(), GalleryActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			}
		});
		
		
		// Enforces a 150-character description budget in the UI only: longer text still stays in
		// the field, but the phone vibrates for 100 ms, the field shakes, and the counter stops
		// updating.
		edittext2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				final String _charSeq = _param1.toString();
				if (_charSeq.length() > 150) {
					vibrate.vibrate((long)(100));
					android.view.animation.Animation animation;
					animation = android.view.animation.AnimationUtils.loadAnimation(EditGroupActivity.this, R.anim.shake);
					edittext2.startAnimation(animation);
				}
				else {
					// For example, 42 characters show "42/150"; at 151 characters this branch is
					// skipped and the counter keeps its last value.
					length_text.setText(String.valueOf((long)(_charSeq.length())).concat("/150"));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _param1) {
				
			}
		});
		
		// Invite-link renewal: after confirmation it swaps the link label for a typing indicator
		// and posts changeGroupLink on network2.
		change_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				final AlertDialog cd = new AlertDialog.Builder(EditGroupActivity.this).create();
				android.view.LayoutInflater inflater = getLayoutInflater();
				final android.view.View inflate = inflater.inflate(R.layout.dialog2, null);
				cd.setView(inflate);
				
				LinearLayout linear = inflate.findViewById(R.id.linear);
				TextView yes = inflate.findViewById(R.id.yes);
				TextView no = inflate.findViewById(R.id.no);
				TextView title = inflate.findViewById(R.id.title);
				TextView text = inflate.findViewById(R.id.text);
				
				cd.setCancelable(true);
				cd.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
				android.view.animation.ScaleAnimation animation = new android.view.animation.ScaleAnimation(0.9f, 1f, 0.9f, 1f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(200);
				animation.setFillAfter(true);
				linear.startAnimation(animation);
				
				title.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
				no.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
				text.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
				title.setText("تغییر لینک گروه");
				text.setText("آیا از تغییر لینک اطمینان دارید؟\nبا انجام این کار لینک قبلی گروه باطل خواهد شد.");
				yes.setText("تغییر دادن");
				yes.setTextColor(0xFFF44336);
				_rippleRoundStroke(yes, getSafeColorRaw(colors, defaultColors, "main_button_background", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), 25, 0, "#FFFFFF");
				_rippleRoundStroke(no, getSafeColorRaw(colors, defaultColors, "main_button_background", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), 25, 0, "#FFFFFF");
				
				{
					android.graphics.drawable.GradientDrawable SketchUi = new android.graphics.drawable.GradientDrawable() {
						public android.graphics.drawable.GradientDrawable getIns(int a, int b) {
							this.setCornerRadius(a);
							this.setColor(b);
							return this;
						}
					}.getIns((int)28, getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark));
					linear.setBackground(SketchUi);
				}
				
				yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						cd.dismiss();
						// textview7 is hidden and linear16 shown while the request runs; both
						// outcomes of _network2_request_listener reverse this.
						textview7.setVisibility(View.GONE);
						linear16.setVisibility(View.VISIBLE);
						mp = new HashMap<>();
						mp.put("group_guid", app_data.getString("cg_guid", ""));
						map = new HashMap<>();
						map.put("auth", app_data.getString("auth", ""));
						try {
							map.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(mp)));
						} catch (Exception e) {
						}
						map.put("method", "changeGroupLink");
						_CreateHash(map);
						map = new HashMap<>();
						map.put("data_enc", string_enc);
						network2.setParams(map, 1);
						network2.setHeaders(header);
						// Uses network2 and its own listener, so the reply is parsed for new_link
						// instead of going through the edit and delete branches.
						network2.startRequestNetwork("POST", "https://messenger.example/v2/group/change-link", "change_link", _network2_request_listener);
					}
				});
				
				no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						cd.dismiss();
					}
				});
				cd.show();
			}
		});
		
		// Copies the displayed invite link as plain text to the clipboard and confirms with a
		// bottom toast.
		textview9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				((android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText("clipboard", textview9.getText().toString()));
				_AdvancedToast("انجام شد.", false, "#CC000000", (long)4000, (long)400, "success");
			}
		});
		
		// Opens the member list with the shared intent; the group is not passed as an extra.
		linear7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), GroupMembersActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			}
		});
		
		// Handles replies for both save and delete. The loader is always closed first, then the
		// branch is chosen by tag and by substring checks on the raw response text.
		_network_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _tag = _param1;
				final String _response = _param2;
				final HashMap<String, Object> _responseHeaders = _param3;
				_telegramLoaderDialog(false);
				if (_tag.equals("delete")) {
					// Sets "cg_deleted" to "true" so another screen can react after this one
					// finishes. Any reply without "success" shows the no-permission toast.
					if (_response.contains("success")) {
						app_data.edit().putString("cg_deleted", "true").commit();
						finish();
					} else {
						_AdvancedToast("شما دسترسی انجام این کار را ندارید.", false, "#CC000000", (long)4000, (long)400, "error");
					}
				}
				else {
					// Error texts are checked in a fixed order: description length, then name
					// length, then link. A reply matching none of them and lacking "success"
					// leaves the screen open with no message.
					if (_response.contains("invalid description")) {
						_AdvancedToast("تعداد کاراکتر بیوگرافی بیشتر از حد مجاز است.", false, "#CC000000", (long)4000, (long)400, "error");
					} else {
						if (_response.contains("name characters")) {
							_AdvancedToast("تعداد کاراکتر های نام بیشتر از حد مجاز است.", false, "#CC000000", (long)4000, (long)400, "error");
						} else {
							if (_response.contains("invalid link")) {
								_AdvancedToast("لینک وارد شده مناسب نیست.", false, "#CC000000", (long)4000, (long)400, "error");
							} else {
								if (_response.contains("success")) {
									// On success the new name, description and picture reference
									// are stored in the "cg_" preferences before finishing, so the
									// previous screen can read the updated values.
									app_data.edit().putString("cg_bio", edittext2.getText().toString()).commit();
									app_data.edit().putString("cg_name", edittext1.getText().toString()).commit();
									app_data.edit().putString("cg_profile", profile_address).commit();
									finish();
								}
							}
						}
					}
				}
			}
			
			// Network failures only close the loader. The screen stays open with the user's edits
			// intact and no message is shown.
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				final String _tag = _param1;
				final String _message = _param2;
				_telegramLoaderDialog(false);
			}
		};
		
		// Handles the link-change reply by parsing it with Gson into map, replacing the field's
		// earlier contents.
		_network2_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _tag = _param1;
				final String _response = _param2;
				final HashMap<String, Object> _responseHeaders = _param3;
				try {
					map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					textview7.setVisibility(View.VISIBLE);
					linear16.setVisibility(View.GONE);
					if (_response.contains("success")) {
						// A missing "new_link" key makes get return null, so toString throws and
						// the catch shows the unknown-error toast at the top.
						textview9.setText(map.get("new_link").toString());
						// Only the last path segment is stored; for example, a link ending in
						// "/abc123" saves "abc123" as cg_username, which initializeLogic later
						// appends to the link prefix.
						app_data.edit().putString("cg_username", Uri.parse(map.get("new_link").toString()).getLastPathSegment()).commit();
						_AdvancedToast("انجام شد.", false, "#CC000000", (long)4000, (long)400, "success");
					} else {
						_AdvancedToast("شما دسترسی انجام این کار را ندارید.", false, "#CC000000", (long)4000, (long)400, "error");
					}
				} catch (Exception e){
					_AdvancedToast("خطای ناشناخته", true, "#CC000000", (long)4000, (long)400, "error");
				}
			}
			
			// On transport failure the indicator is swapped back to the label and no toast is
			// shown.
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				final String _tag = _param1;
				final String _message = _param2;
				textview7.setVisibility(View.VISIBLE);
				linear16.setVisibility(View.GONE);
			}
		};
	}
	
	/**
	 * Must run after initialize. The theme is loaded first because every colour lookup below reads
	 * colors, defaultColors and isDark.
	 */
	private void initializeLogic() {
		
		// Dark mode is on only when the stored string is exactly "true"; any other value,
		// including an absent key, means light.
		if (app_data.getString("dark_mode", "").equals("true")) {
			isDark = true;
		} else {
			isDark = false;
		}
		_loadTheme();
		if (isDark) {
			getWindow().setStatusBarColor(Color.parseColor("#FF181818"));
			getWindow().setNavigationBarColor(Color.parseColor("#FF000000"));
			// Clearing the flags gives light status and navigation bar icons on the dark bars; the
			// light branch requests dark icons instead.
			getWindow().getDecorView().setSystemUiVisibility(0);
		} else {
			getWindow().setStatusBarColor(Color.parseColor("#fff5f5f5"));
			getWindow().setNavigationBarColor(Color.parseColor("#ffffffff"));
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}
		// Every colour lookup goes through getSafeColor or getSafeColorRaw with a per-call
		// fallback, so a missing theme still yields valid colours.
		linear2.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
		vscroll1.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
		toolbar.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
		linear13.setBackgroundColor(getSafeColor(colors, defaultColors, "background", "#F5F5F5", isDark));
		linear14.setBackgroundColor(getSafeColor(colors, defaultColors, "background", "#F5F5F5", isDark));
		edittext2.setBackgroundColor(getSafeColor(colors, defaultColors, "background", "#F5F5F5", isDark));
		none2.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#F5F5F5", isDark));
		none3.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#F5F5F5", isDark));
		_rippleRoundStroke(linear7, getSafeColorRaw(colors, defaultColors, "background", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#000000", isDark), 0, 0, "#FFFFFF");
		_rippleRoundStroke(linear6, getSafeColorRaw(colors, defaultColors, "background", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#000000", isDark), 0, 0, "#FFFFFF");
		_rippleRoundStroke(linear4, getSafeColorRaw(colors, defaultColors, "background", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#000000", isDark), 0, 0, "#FFFFFF");
		_rippleRoundStroke(linear10, getSafeColorRaw(colors, defaultColors, "background", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#000000", isDark), 0, 0, "#FFFFFF");
		// Only change_link gets rounded corners (28) and the accent fill; the list rows use radius
		// 0 on the plain background.
		_rippleRoundStroke(change_link, getSafeColorRaw(colors, defaultColors, "accent", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#000000", isDark), 28, 0, "#FFFFFF");
		_ICC(ok, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(back, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(imageview3, getSafeColorRaw(colors, defaultColors, "accent", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(imageview4, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(imageview5, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_removeScollBar(vscroll1);
		textview10.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00B9B9", isDark)));
		edittext2.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		edittext1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#757575", isDark)));
		textview2.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#000000", isDark)));
		textview9.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#757575", isDark)));
		textview3.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview6.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#757575", isDark)));
		textview5.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#757575", isDark)));
		textview1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		length_text.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#000000", isDark)));
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), back);
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), ok);
		toolbar.setElevation((float)3);
		linear13.setElevation((float)2);
		linear14.setElevation((float)2);
		linear15.setElevation((float)2);
		linear10.setElevation((float)2);
		{
			// A dark translucent pill (alpha 0x48) laid over the picture while an upload is in
			// progress.
			android.graphics.drawable.GradientDrawable SketchUi = new android.graphics.drawable.GradientDrawable() {
				public android.graphics.drawable.GradientDrawable getIns(int a, int b) {
					this.setCornerRadius(a);
					this.setColor(b);
					return this;
				}
			}.getIns((int)300, 0x48000000);
			transp.setBackground(SketchUi);
		}
		// Starts in the most restricted state: name and description are locked, and the
		// description, member and admin rows are hidden. The permission checks below unlock them.
		edittext2.setVisibility(View.GONE);
		none3.setVisibility(View.GONE);
		edittext1.setEnabled(false);
		edittext2.setEnabled(false);
		linear7.setVisibility(View.GONE);
		none2.setVisibility(View.GONE);
		linear6.setVisibility(View.GONE);
		try {
			// If the stored text is empty, Gson returns null and permission.get throws. The
			// exception is swallowed, so the restricted state stays.
			permission = new Gson().fromJson(app_data.getString("cg_admin_permissions", ""), new TypeToken<HashMap<String, Object>>(){}.getType());
			// The checks run in sequence inside one try, so if a key is missing the exception
			// skips every later check too. For example, a missing can_edit_group_info also leaves
			// the member and admin rows hidden.
			if (permission.get("can_edit_group_info").toString().equals("true")) {
				edittext2.setVisibility(View.VISIBLE);
				none3.setVisibility(View.VISIBLE);
				edittext1.setEnabled(true);
				edittext2.setEnabled(true);
			}
			if (permission.get("can_view_members").toString().equals("true")) {
				linear7.setVisibility(View.VISIBLE);
				none2.setVisibility(View.VISIBLE);
			}
			if (permission.get("can_view_admins").toString().equals("true")) {
				// none2 is a divider shared by both rows, so either member or admin permission is
				// enough to show it.
				linear6.setVisibility(View.VISIBLE);
				none2.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
		edittext1.setText(app_data.getString("cg_name", ""));
		edittext2.setText(app_data.getString("cg_bio", ""));
		textview5.setText(app_data.getString("cg_members_count", ""));
		// The displayed link is a fixed prefix plus the stored username; an empty username leaves
		// just the prefix.
		textview9.setText("messenger.example/joing/".concat(app_data.getString("cg_username", "")));
		// A stored "null" means the group has no picture. In that case profile_address is set to
		// the literal "null" and only the generated initials placeholder is drawn.
		if (!app_data.getString("cg_profile", "").equals("null")) {
			// فایل آپلود شده وجود دارد
			profile_address = app_data.getString("cg_profile", "");
			loadProfileImage(
			getApplicationContext(),
			app_data.getString("cg_name", ""),
			_fixUrl(app_data.getString("cg_profile", "")),
			true,
			image,
			app_data.getString("cg_color", ""),
			app_data.getString("cg_profile_shape", "")
			);
		}
		else{
			// فایل آپلود نشده، بارگذاری placeholder ساخته شده
			profile_address = "null";
			// isUrlOrPath is false here, so loadProfileImage ignores the URL built by _fixUrl and
			// draws only the initials placeholder.
			loadProfileImage(
			getApplicationContext(),
			app_data.getString("cg_name", ""),
			_fixUrl(app_data.getString("cg_profile", "")),
			false,
			image,
			app_data.getString("cg_color", ""),
			app_data.getString("cg_profile_shape", "")
			);
		}
		// Sets the counter from the loaded description, because setText may run before the watcher
		// is attached or with an unchanged length.
		length_text.setText(String.valueOf((long)(edittext2.getText().toString().length())).concat("/150"));
		transp.setVisibility(View.GONE);
		progressbar1.setVisibility(View.GONE);
		linear16.setVisibility(View.GONE);
	}
	
	/**
	 * Finishes directly and plays the close transition instead of the default back behaviour.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}
	
	/**
	 * Detects a picture chosen in the gallery screen, shows it as a preview under a progress
	 * overlay, and uploads it. The result becomes profile_address, which is sent only when the
	 * user saves.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (app_data.getString("edit_group_file_choosed", "").equals("true")) {
			try {
				progressbar1.setVisibility(View.VISIBLE);
				transp.setVisibility(View.VISIBLE);
				// Starts the bar at 8 so something shows before the first progress callback
				// arrives.
				progressbar1.setProgress(8);
				// Previews the local file using placeholder text "mm" and colour "1". Because of
				// the static cache, later placeholders for "mm" reuse this bitmap.
				loadProfileImage(
				getApplicationContext(),
				"mm",
				app_data.getString("upload_path", ""),
				true,
				image,
				"1",
				"radial"
				);
				// The flag is cleared before the upload starts, so a later onResume does not
				// upload the same file again. If the preview throws, the method returns and the
				// flag stays "true".
				app_data.edit().putString("edit_group_file_choosed", "false").commit();
			} catch (Exception e) {
				return;
			}
			try {
				package_n = AESCrypt.decrypt("vbcfghjkpqnawib", "lfJ4JN2baefM/vVvnz17IdCx9bYpmDsL7Y6FuUmgGT3147rMFaoNnOckNLjKPup8");
			} catch (Exception e) {
			}
			try {
				upload_map = new HashMap<>();
				upload_map.put("auth", app_data.getString("auth", ""));
				try {
					// The upload payload holds only the auth token, encrypted with package_n. If
					// encryption fails, upload_data keeps its previous value, which starts as an
					// empty string.
					upload_data = AESCrypt.encrypt(package_n, new Gson().toJson(upload_map));
				} catch (Exception e) {
				}
				FileUploader.uploadFile(
				getApplicationContext(),
				app_data.getString("upload_path", ""),
				"https://messenger.example/v2/general/upload-file.php",
				upload_data,
				new FileUploader.UploadCallback() {
					@Override
					public void onProgress(long bytesSent, long totalBytes) {
						// For example, 512000 of 2048000 bytes gives (512000*100)/2048000 = 25.
						// The long multiply avoids int overflow on large files.
						final int percent = (int) ((bytesSent * 100) / totalBytes);
						final double sentMB = bytesSent / (1024.0 * 1024.0);
						final double totalMB = totalBytes / (1024.0 * 1024.0);
						// Formatted as megabytes with two decimals but not shown anywhere; only
						// percent reaches the UI.
						final String progressText = String.format("%.2fMB/%.2fMB", sentMB, totalMB);
						
						// Upload callbacks may arrive off the main thread, so each view change is
						// posted with runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressbar1.setProgress(percent);
							}
						});
					}
					
					@Override
					public void onComplete(final String response) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									upload_map = new Gson().fromJson(response, new TypeToken<HashMap<String, Object>>(){}.getType());
									// The server's "file" value replaces profile_address. A reply
									// without it throws and falls into the error branch, which
									// leaves the previous reference unchanged.
									profile_address = upload_map.get("file").toString();
									transp.setVisibility(View.GONE);
									progressbar1.setVisibility(View.GONE);
									_AdvancedToast("تصویر پروفایل با موفقیت بارگذاری شد.", false, "#CC000000", (long)5000, (long)400, "success");
									
								} catch (final Exception e) {
									_AdvancedToast("خطا در آپلود (response)", false, "#E5194A", (long)5000, (long)400, "error");
									transp.setVisibility(View.GONE);
									progressbar1.setVisibility(View.GONE);
								}
							}
						});
					}
					
					@Override
					public void onError(String errorMessage) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_AdvancedToast("خطا در آپلود ،اتصال اینترنت خود را بررسی کنید.", false, "#E5194A", (long)5000, (long)400, "error");
								transp.setVisibility(View.GONE);
								progressbar1.setVisibility(View.GONE);
							}
						});
					}
					
					@Override
					public void onCancel() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
							}
						});
					}
				});
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Builds a two-state tint: the first colour when the image is not pressed, the second while
	 * pressed. Both strings must parse with Color.parseColor or the call throws.
	 */
	public void _ICC(ImageView img, String normal, String pressed) {
		android.content.res.ColorStateList colorStateList = new android.content.res.ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}}, new int[]{Color.parseColor(normal), Color.parseColor(pressed)});
		img.setImageTintList(colorStateList);
	}
	
	 
	/**
	 * Rounds a view's current flat colour. The existing background must be a ColorDrawable,
	 * otherwise the cast throws ClassCastException.
	 */
	public void _Round(final View _view, final double _radius) {
		android.graphics.drawable.GradientDrawable round = new android.graphics.drawable.GradientDrawable();
		final android.graphics.drawable.ColorDrawable GetBackColor = new android.graphics.drawable.ColorDrawable();
		round.setColor(((android.graphics.drawable.ColorDrawable)_view.getBackground()).getColor());
		round.setCornerRadius((int)_radius);
		_view.setBackground(round);
	}
	
	 
	/**
	 * Shows (true) or closes (false) a modal loader. Each true call builds a new dialog and
	 * assigns it to load, so only the latest one can be closed by a false call.
	 */
	public void _telegramLoaderDialog(final boolean _visibility) {
		if (_visibility) {
			load = new AlertDialog.Builder(this).create();
			View v = getLayoutInflater().inflate(R.layout.loading, null);
			load.setView(v);

			LinearLayout background = v.findViewById(R.id.background);
			LinearLayout dia = v.findViewById(R.id.linear3);
			LinearLayout linear2 = v.findViewById(R.id.linear2);
			LinearLayout progressContainer = v.findViewById(R.id.layout_progress);
			TextView texta = v.findViewById(R.id.textview4);
			TextView textb = v.findViewById(R.id.textview3);
			TextView title = v.findViewById(R.id.textview1);
			TextView text = v.findViewById(R.id.textview2);
			// Marked cancelable, but the onDismiss listener below re-shows it unless
			// cancable_dialog_loader is set, so back presses toggle panels instead of closing it.
			load.setCancelable(true);
			load.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

			load.show();
			// The spinner view is created in code and added to the layout's progress container
			// after show.
			RadialProgressView pv = new RadialProgressView(EditGroupActivity.this);

			// Use the color you want for your loader
			String indicatorColor = getSafeColorRaw(colors,defaultColors,"accent", "#FF00B9B9", isDark);
			try {
				// A colour string that Color.parseColor rejects leaves the spinner with its
				// default colour instead of crashing.
				pv.setProgressColor(Color.parseColor(indicatorColor));
			} catch (IllegalArgumentException e) {
			}
			progressContainer.addView(pv);

			dia.setVisibility(View.GONE);

			{
				android.graphics.drawable.GradientDrawable SketchUi = new android.graphics.drawable.GradientDrawable() {
					public android.graphics.drawable.GradientDrawable getIns(int a, int b) {
						this.setCornerRadius(a);
						this.setColor(b);
						return this;
					}
				}.getIns((int)30, getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark));
				dia.setBackground(SketchUi);
			}

			{
				android.graphics.drawable.GradientDrawable SketchUi = new android.graphics.drawable.GradientDrawable() {
					public android.graphics.drawable.GradientDrawable getIns(int a, int b) {
						this.setCornerRadius(a);
						this.setColor(b);
						return this;
					}
				}.getIns((int)30, getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark));
				linear2.setBackground(SketchUi);
			}


			texta.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
			title.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
			textb.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors,  "accent", "#000000", isDark)));
			text.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
			// Tapping the backdrop switches between the two panels dia and linear2, which are
			// never visible together.
			background.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// allow for hiding/restoring for a proper effect like telegram
					if (dia.getVisibility() == View.VISIBLE) {
						dia.setVisibility(View.GONE);
						linear2.setVisibility(View.VISIBLE);
					} else {
						dia.setVisibility(View.VISIBLE);
						linear2.setVisibility(View.GONE);
					}
				}
			});


			
			//hiding button
			texta.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// Setting the flag before dismiss lets onDismiss pass the dismissal through
					// instead of re-showing the dialog.
					cancable_dialog_loader = true;
					load.dismiss();
				}
			});
			textb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					dia.setVisibility(View.GONE);
					linear2.setVisibility(View.VISIBLE);
				}
			});
			
			//dismiss event from back button
			load.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface p1) {
					// A real close clears the flag. Any other dismissal, such as back or an
					// outside tap, toggles the panels and shows the dialog again.
					if (cancable_dialog_loader) {
						cancable_dialog_loader = false;
						load.dismiss();
					} else {
						if (dia.getVisibility() == View.VISIBLE) {
							dia.setVisibility(View.GONE);
							linear2.setVisibility(View.VISIBLE);
						} else {
							dia.setVisibility(View.VISIBLE);
							linear2.setVisibility(View.GONE);
						}
						load.show();
					}
				}
			});

		} else {
			//closing dialog
			//cancable_dialog_loader states for the button click. with this, we can bypass the onDismiss event
			cancable_dialog_loader = true;
			if (load != null && load.isShowing()) {
				load.dismiss();
			}
		}
	}
	
	 
	/**
	 * Draws initials in one of five fixed colour pairs chosen by the "group_color" preference ("1"
	 * to "5"). With a URL the initials serve as Glide's placeholder at 300 px; any other stored
	 * value leaves the ImageView untouched.
	 */
	public void _SetColor(final ImageView _imageview, final String _name, final boolean _isUrl, final String _url) {
		if (app_data.getString("group_color", "").equals("1")) {
			android.graphics.Bitmap bitmap = TextDrawableGenerator.generate(getApplicationContext(), _name, -1612444, -2078648, 200);
			if (_isUrl) {
				Glide.with(getApplicationContext())
				.load(Uri.parse(_url))
				.placeholder(new android.graphics.drawable.BitmapDrawable(getApplicationContext().getResources(), bitmap))
				.override(300)
				.into(_imageview);
			}
			else {
				_imageview.setImageBitmap(bitmap);
			}
		}else {
			if (app_data.getString("group_color", "").equals("2")) {
				android.graphics.Bitmap bitmap = TextDrawableGenerator.generate(getApplicationContext(), _name, -11814077, -7943076, 200);
				if (_isUrl) {
					Glide.with(getApplicationContext())
					.load(Uri.parse(_url))
					.placeholder(new android.graphics.drawable.BitmapDrawable(getApplicationContext().getResources(), bitmap))
					.override(300)
					.into(_imageview);
				}
				else {
					_imageview.setImageBitmap(bitmap);
				}
			}else {
				if (app_data.getString("group_color", "").equals("3")) {
					android.graphics.Bitmap bitmap = TextDrawableGenerator.generate(getApplicationContext(), _name, -2269572, -555867, 200);
					if (_isUrl) {
						Glide.with(getApplicationContext())
						.load(Uri.parse(_url))
						.placeholder(new android.graphics.drawable.BitmapDrawable(getApplicationContext().getResources(), bitmap))
						.override(300)
						.into(_imageview);
					}
					else {
						_imageview.setImageBitmap(bitmap);
					}
				}else {
					if (app_data.getString("group_color", "").equals("4")) {
						android.graphics.Bitmap bitmap = TextDrawableGenerator.generate(getApplicationContext(), _name, -12283433, -11163920, 200);
						if (_isUrl) {
							Glide.with(getApplicationContext())
							.load(Uri.parse(_url))
							.placeholder(new android.graphics.drawable.BitmapDrawable(getApplicationContext().getResources(), bitmap))
							.override(300)
							.into(_imageview);
						}
						else {
							_imageview.setImageBitmap(bitmap);
						}
					}else {
						if (app_data.getString("group_color", "").equals("5")) {
							android.graphics.Bitmap bitmap = TextDrawableGenerator.generate(getApplicationContext(), _name, -9345567, -5797132, 200);
							if (_isUrl) {
								Glide.with(getApplicationContext())
								.load(Uri.parse(_url))
								.placeholder(new android.graphics.drawable.BitmapDrawable(getApplicationContext().getResources(), bitmap))
								.override(300)
								.into(_imageview);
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
	 * Wraps the base context with fontScale fixed at 1, so the system font-size setting does not
	 * scale this screen's text.
	 */
	@Override
	protected void attachBaseContext(android.content.Context context) {
		android.content.res.Configuration configuration = new android.content.res.Configuration(context.getResources().getConfiguration());
		configuration.fontScale = (float) 1;
		super.attachBaseContext(context.createConfigurationContext(configuration));
	}
	
	/**
	 * Resolves a theme colour to an int in this order: colors[prefix+key], then
	 * globalColors[prefix+key], then fallback. For example, isDark=true and key "accent" looks up
	 * "dark_accent". An unparsable value falls back to parsing fallback, and if that also fails
	 * the result is opaque black.
	 */
	public static int getSafeColor(org.json.JSONObject colors, org.json.JSONObject globalColors, String key, String fallback, boolean isDark) {
		String prefix = isDark ? "dark_" : "light_";
		String fullKey = prefix + key;
		String value = null;
		
		try {
			// ۱ - بررسی colors فعلی
			if (colors != null) {
				// optString with "" as default treats a missing key and an empty value the same,
				// so both move on to the next source.
				value = colors.optString(fullKey, "");
			}
			// ۲ - بررسی globalColors
			if ((value == null || value.trim().isEmpty()) && globalColors != null) {
				value = globalColors.optString(fullKey, "");
			}
		} catch (Exception e) {
			// خطا را نادیده می‌گیریم
		}
		
		// ۳ - fallback
		if (value == null || value.trim().isEmpty()) {
			value = fallback;
		}
		
		// ۴ - تبدیل به رنگ
		try {
			return android.graphics.Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			// اگر باز مشکل بود، سعی کن fallback رو مستقیم بزن
			try {
				return android.graphics.Color.parseColor(fallback);
			} catch (Exception ex) {
				// آخرین راه‌حل: سیاه
				return 0xFF000000;
			}
		}
	}
	
	/**
	 * Same lookup order as getSafeColor, but returns the colour string. A resolved value that
	 * fails Color.parseColor is replaced by fallback, which is returned without being checked.
	 */
	public static String getSafeColorRaw(org.json.JSONObject colors, org.json.JSONObject globalColors, String key, String fallback, boolean isDark) {
		String prefix = isDark ? "dark_" : "light_";
		String fullKey = prefix + key;
		String value = null;
		
		try {
			// ۱ - بررسی colors فعلی
			if (colors != null) {
				value = colors.optString(fullKey, "");
			}
			// ۲ - بررسی globalColors
			if ((value == null || value.trim().isEmpty()) && globalColors != null) {
				value = globalColors.optString(fullKey, "");
			}
		} catch (Exception e) {
			// خطا را نادیده می‌گیریم
		}
		
		// ۳ - fallback
		if (value == null || value.trim().isEmpty()) {
			return fallback;
		}
		
		// ۴ - بررسی معتبر بودن (فقط رشته برمی‌گردونیم)
		try {
			android.graphics.Color.parseColor(value);
			return value; // معتبر بود
		} catch (Exception e) {
			return fallback; // نامعتبر → fallback
		}
	}
	
	/**
	 * Rounds to the nearest pixel; for example, 10 dp at density 2.75 gives 27.5, which rounds to
	 * 28.
	 */
	private int dpToPx(int dp) {
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}
	
	 
	/**
	 * Chooses a theme by its stored number and fills colors and defaultColors. Built-in themes are
	 * loaded through ThemeManager's callback, and number 6 reads the custom theme JSON from
	 * preferences.
	 */
	public void _loadTheme() {
		// دریافت شماره تم از SharedPreferences
		if (app_data.contains("peltetec_theme_number")) {
			try {
				inputNumber = Double.parseDouble(app_data.getString("peltetec_theme_number", ""));
			} catch (Exception e) {
			}
		}
		
		// لیست فایل‌های تم (ترتیب باید مطابق شماره باشد)
		String[] themeFiles = {
			"aquaflow.json",
			"emeraldgreen.json",
			"crimsonrose.json",
			"vividviolet.json",
			"sunsetorange.json",
			"royalblue.json",
			"custom"
		};
		
		// انتخاب فایل بر اساس شماره
		String themeToLoad;
		// The cast truncates, so "2.7" selects index 2. Negative values and values of 7 or more
		// fall back to the first file.
		int index = (int) inputNumber;
		
		if (index >= 0 && index < themeFiles.length) {
			themeToLoad = themeFiles[index];
		} else {
			themeToLoad = "aquaflow.json"; // پیش‌فرض
		}
		
		if (!themeToLoad.equals("custom")) {
			ThemeManager.loadTheme(this, themeToLoad, new ThemeManager.ThemeCallback() {
				@Override
				public void onThemeReady(JSONObject theme) {
					try {
						String defaultThemeStr = app_data.getString("app_default_theme", "");
						// If the stored default theme is empty or invalid, JSONObject throws
						// before colors is set. The exception is swallowed, leaving colors as it
						// was.
						defaultColors = new JSONObject(defaultThemeStr);
						colors = theme.getJSONObject("colors");
						String themeName = theme.getString("theme_name");
					} catch (Exception e) {
						// خطا در بارگذاری theme
					}
				}
				
				@Override
				public void onThemeError(String error) {
					SketchwareUtil.showMessage(getApplicationContext(), error);
				}
			});
		} else {
			try {
				String defaultThemeStr = app_data.getString("app_default_theme", "");
				defaultColors = new JSONObject(defaultThemeStr);
				String customThemeStr = app_data.getString("custom_theme", null);
				// With no custom theme stored, colors stays unset and every lookup falls back to
				// defaultColors or the per-call fallback.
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
	
	 
	/**
	 * Sets a borderless ripple of the given colour as the view's background, with no content or
	 * mask. Any earlier background is replaced.
	 */
	public void _RippleEffects(final String _color, final View _view) {
		int[][] states = new int[][] {
			new int[] {}
		};
		int[] colors = new int[] {
			Color.parseColor(_color)
		};
		
		ColorStateList colorStateList = new ColorStateList(states, colors);
		RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, null, null);
		
		_view.setBackground(rippleDrawable);
	}
	
	 
	/**
	 * Builds a ripple over a rounded filled shape: _focus is the fill, _pressed is the ripple
	 * colour, and _stroke and _strokeColor form the border. The stroke colour is stripped of "#"
	 * and re-prefixed, so "FFFFFF" and "#FFFFFF" both parse.
	 */
	public void _rippleRoundStroke(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeColor) {
		android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable();
		GG.setColor(Color.parseColor(_focus));
		GG.setCornerRadius((float) _round);
		GG.setStroke((int) _stroke, Color.parseColor("#" + _strokeColor.replace("#", "")));
		android.content.res.ColorStateList RE = new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(_pressed)});
		android.graphics.drawable.RippleDrawable RER = new android.graphics.drawable.RippleDrawable(RE, GG, null);
		_view.setBackground(RER);
		
	}
	
	/**
	 * Loads a shaped profile image: a remote URL, content URI or absolute file path when
	 * isUrlOrPath is true, otherwise just the generated initials bitmap. The initials also serve
	 * as a thumbnail while the real image loads.
	 */
	public void loadProfileImage(Context context,
	String text,
	String source,
	boolean isUrlOrPath,
	ImageView targetImageView,
	String _indexColorStr,
	String _shape) { // _shape can be "radial", "square", anything else gives a polygon

		// 22 background and text colour pairs, selected by a 1-based index string.
		final int[][] colorPalette = new int[][]{
			{-49302, -38255}, {-6596170, -7453523}, {-812014, -2927616},
			{-13330213, -13860422}, {-1555565, -4179669}, {-15024996, -15294331},
			{-13710223, -14176672}, {-932849, -812014}, {-1618884, -4179669},
			{-16777216, -11711155}, {-16725505, -7143779}, {-24193, -42920},
			{-10060054, -9024606}, {-13184548, -10778907}, {-38400, -1177223},
			{-16335178, -12013121}, {-15623794, -13045891}, {-45488, -404445},
			{-7459358, -11927328}, {-11088654, -13664019}, {-551138, -11776},
			{-15458768, -14402731}
		};

		int colorIndex = 0;
		try {
			// The string is 1-based; for example, "3" selects row 2. Non-numeric input and values
			// outside 1 to 22 all select the first row.
			colorIndex = Integer.parseInt(_indexColorStr) - 1;
		} catch (NumberFormatException e) {
			colorIndex = 0;
		}

		if (colorIndex < 0 || colorIndex >= colorPalette.length) {
			colorIndex = 0;
		}


		Bitmap placeholder;
		// A cached bitmap wins over the computed colours, so the same text always reuses the first
		// colours it was drawn with.
		if (placeholderCache.containsKey(text)) {
			placeholder = placeholderCache.get(text);
		} else {
			int bgColor = colorPalette[colorIndex][0];
			int textColor = colorPalette[colorIndex][1];
			placeholder = TextDrawableGenerator.generate(
			context,
			text,
			bgColor,
			textColor,
			200
			);
			placeholderCache.put(text, placeholder);
		}

		// Create the transformation based on the _shape string.
		MultiShapeTransformation shapeTransformation;

		// "radial" gives a circle and "square" gives rounded corners of 23; any other value,
		// including empty, gives a 10-sided polygon.
		if ("radial".equalsIgnoreCase(_shape)) {
			// Option 1: Perfect circle
			shapeTransformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.CIRCLE, 0, 0);

		} else if ("square".equalsIgnoreCase(_shape)) {
			// Option 2: Rounded Rectangle
			shapeTransformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 23f);

		} else {
			// Default: Polygon shape
			shapeTransformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.POLYGON, 10, 10f);
		}


		RequestOptions imageRequestOptions = new RequestOptions()
		.transform(shapeTransformation)
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.skipMemoryCache(false)
		.override(200);

		RequestOptions localRequestOptions = new RequestOptions()
		.transform(shapeTransformation)
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.skipMemoryCache(false)
		.override(200, 200);

		RequestOptions bitmapRequestOptions = new RequestOptions()
		.transform(shapeTransformation)
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.skipMemoryCache(false)
		.override(200, 200);


		if (isUrlOrPath) {
			Object loadSource;
			// http, https and content schemes and bare strings go through Uri.parse; only a
			// leading "/" is treated as a local File.
			if (source.startsWith("http://") || source.startsWith("https://")) {
				loadSource = Uri.parse(source);
			} else if (source.startsWith("content://")) {
				loadSource = Uri.parse(source);
			} else if (source.startsWith("/")) {
				loadSource = new File(source);
			} else {
				loadSource = Uri.parse(source);
			}

			// The thumbnail request renders the cached placeholder with the same shape, so the
			// initials show until the real image replaces them.
			Glide.with(context)
			.load(loadSource)
			.apply(imageRequestOptions)
			.thumbnail(
			Glide.with(context)
			.load(placeholder)
			.apply(bitmapRequestOptions)
			)
			.into(targetImageView);
		} else {
			Glide.with(context)
			.load(placeholder)
			.apply(localRequestOptions)
			.into(targetImageView);
		}
	}
	/**
	 * Applies the same shape choice as loadProfileImage to a drawable resource, except that
	 * "square" uses a corner radius of 38.
	 */
	public void loadTransformedDrawable(Context context, int drawableResId, ImageView targetImageView, String _shape) {
		// Create the transformation based on the _shape string.
		MultiShapeTransformation shapeTransformation;

		if ("radial".equalsIgnoreCase(_shape)) {
			// CIRCLE shape
			shapeTransformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.CIRCLE, 0, 0);

		} else if ("square".equalsIgnoreCase(_shape)) {
			// ROUND_CORNERS with radius 38
			shapeTransformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 38);

		} else {
			// POLYGON shape
			shapeTransformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.POLYGON, 10, 10f);
		}

		// Setup Glide request options
		RequestOptions requestOptions = new RequestOptions()
		.transform(shapeTransformation);

		// Load and apply transformation to drawable resource
		Glide.with(context)
		.load(drawableResId)
		.apply(requestOptions)
		.into(targetImageView);
	}
	/**
	 * Turns a stored picture reference into a loadable URL. Null or blank input becomes the string
	 * "null", absolute http or https URLs pass through trimmed, and anything else is appended to
	 * the download base; for example, "a.jpg" becomes the base followed by "a.jpg".
	 */
	public String _fixUrl(String url) {
		if (url == null || url.trim().isEmpty()) return "null";

		url = url.trim();

		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}

		return "https://dl.messenger.example/u/" + url;
	}


	/**
	 * Prepares both parts of a signed request: it rebuilds header with a seconds timestamp and a
	 * SHA-256 signature, and stores the encrypted JSON of _map in string_enc. Callers must read
	 * header and string_enc only after this returns.
	 */
	public void _CreateHash(final HashMap<String, Object> _map) {
		try {
			package_n = AESCrypt.decrypt("vbcfghjkpqnawib", "lfJ4JN2baefM/vVvnz17IdCx9bYpmDsL7Y6FuUmgGT3147rMFaoNnOckNLjKPup8");
		} catch (Exception e) {
		}
		try {
			// The timestamp is in whole seconds; the same value is hashed and sent, so the two
			// headers stay consistent.
			long secretTime = System.currentTimeMillis() / 1000;
			String timestamp = String.valueOf(secretTime);
			String package_name = package_n;
			
			String stringToHash = package_name + timestamp;
			byte[] hashBytes = java.security.MessageDigest.getInstance("SHA-256").digest(stringToHash.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			
			StringBuilder sb = new StringBuilder();
			for (byte b : hashBytes) {
				// Each byte becomes two lowercase hex digits; the 32-byte digest gives a
				// 64-character signature.
				sb.append(String.format("%02x", b));
			}
			String secretHash = sb.toString();
			
			header = new HashMap<>();
			header.put("X-App-Auth", "YOUR_APP_AUTH");
			header.put("User-Agent", "Peltetec/1.0.7");
			header.put("X-App-Timestamp", timestamp);
			header.put("X-App-Signature", secretHash);
		} catch (Exception e) {
		}
		// If encryption fails, string_enc keeps the value from the previous call, which is then
		// sent as data_enc.
		try {
			string_enc = AESCrypt.encrypt(package_n, new Gson().toJson(_map));
		} catch (Exception e) {
		}
	}
	
	 
	public void _removeScollBar(final View _view) {
		_view.setVerticalScrollBarEnabled(false);
		_view.setHorizontalScrollBarEnabled(false);
	}
	
	 
	/**
	 * Shows a custom sliding toast in a PopupWindow. Any toast still on screen is dismissed first,
	 * so only one is visible at a time.
	 */
	public void _AdvancedToast(final String _msg, final boolean _top, final String _color, final double _hide, final double _speed, final String _type) {
		android.view.LayoutInflater inflater = (android.view.LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		android.view.View toastView = inflater.inflate(R.layout.peltetec_new_toast, null);
		
		if (currentPopup != null && currentPopup.isShowing()) {
			currentPopup.dismiss();
		}
		
		final android.widget.PopupWindow popupWindow = new android.widget.PopupWindow(
		toastView,
		android.view.ViewGroup.LayoutParams.MATCH_PARENT,
		android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
		true
		);
		popupWindow.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		popupWindow.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(false);
		currentPopup = popupWindow;
		
		TextView toastText = toastView.findViewById(R.id.text_toast);
		LinearLayout layout = toastView.findViewById(R.id.bg_alert);
		ImageView close = toastView.findViewById(R.id.ic_close);
		ImageView alarm = toastView.findViewById(R.id.ic_alarm);
		
		toastText.setText(_msg);
		_rippleRoundStroke(layout, _color, "#00000000", 27, 0, "#FFFFFF");
		
		close.setBackground(new android.graphics.drawable.GradientDrawable() {
			public android.graphics.drawable.GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns((int)300, 0x50FFFFFF));
		
		// The popup starts 500 px off its final position (above it for top, below it for bottom)
		// and animates to 0 over _speed milliseconds.
		float startY = _top ? -500 : 500;
		
		if (_top) {
			// Top toasts sit 90 dp below the top of the window; bottom toasts are offset 50 raw
			// pixels, not dp.
			int statusBarHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
			popupWindow.showAtLocation(toastView, android.view.Gravity.TOP, 0, statusBarHeightPx);
		} else {
			int paddingBottom = 50;
			popupWindow.showAtLocation(toastView, android.view.Gravity.BOTTOM, 0, paddingBottom);
		}
		// Only "error" selects the error icon; every other type shows the success icon.
		if (_type.equals("error")) {
			alarm.setImageResource(R.drawable.icon_error_round);
		} else {
			alarm.setImageResource(R.drawable.ic_success_rounded);
		}
		
		toastView.setTranslationY(startY);
		toastView.animate()
		.translationY(0)
		.setDuration((long) _speed)
		.start();
		
		close.setOnClickListener(v -> {
			toastView.animate()
			.translationY(startY)
			.setDuration((long) _speed)
			.withEndAction(() -> popupWindow.dismiss())
			.start();
		});
		
		// Auto-hides after _hide milliseconds. The isShowing check skips the exit animation when
		// the close button or a newer toast already dismissed this popup.
		new android.os.Handler().postDelayed(() -> {
			if (popupWindow.isShowing()) {
				toastView.animate()
				.translationY(startY)
				.setDuration((long) _speed)
				.withEndAction(() -> popupWindow.dismiss())
				.start();
			}
		}, (long) _hide);
	}
	
	 
	/**
	 * Clears any earlier filter, then applies a colour filter parsed from the hex string. Invalid
	 * hex makes Color.parseColor throw.
	 */
	public void _ColourFilter(final ImageView _target, final String _hex) {
		_target.clearColorFilter();
		_target.setColorFilter(Color.parseColor(_hex.toString()));
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns the view's x position in its window; getLocationY below returns the y position the
	 * same way.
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
	 * Both bounds are inclusive; for example, getRandom(3, 5) returns nextInt(3)+3, which is 3, 4
	 * or 5.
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
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels as a float without rounding, unlike dpToPx.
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
	
	public void _Themelibrary() {
	}
	public void _profileImageLibrary() {
	}
	public void _turnOfftextSystemSize() {
	}
	
}
