/*
 * Shows a group's info screen built from the group values cached in the app_data preferences under
 * cg_* keys, and lets the user copy the bio, switch notifications, browse members, open the editor
 * and leave the group. onCreate binds views and listeners in initialize, then initializeLogic
 * loads the theme, colours every view and, when the permission maps allow it, fills the member
 * list with placeholder rows before requesting the real members. Every server call builds the same
 * envelope: an inner JSON encrypted with the auth value, wrapped with auth and method, then passed
 * to _CreateHash, which sets the shared header and string_enc fields that the caller reads right
 * after. Replies arrive through three RequestNetwork listeners, which update preferences,
 * notification topics or the Recyclerview1Adapter; the adapter's rows switch from placeholders to
 * members once online_list is set.
 */
package ir.peltetec;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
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
import android.os.Build;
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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listeners, initializeLogic and the helpers share the view fields and request-building fields
 * declared below. The request fields (map, mdata, header, string_enc) are overwritten by each
 * request rather than kept per call, so a request has to be fully built and started before the
 * next one begins. Everything here runs on the UI thread, which keeps that sequence intact.
 */
public class GroupInfoActivity extends AppCompatActivity {
	
	private RelativeLayout relativelayout1;
	private NestedScrollView vscroll1;
	private LinearLayout top_layout;
	private LinearLayout linear2;
	private LinearLayout linear3;
	private LinearLayout messages;
	private TextView textview3;
	private LinearLayout linear13;
	private LinearLayout none1;
	private LinearLayout linear17;
	private LinearLayout linear20;
	private LinearLayout view_admins;
	private LinearLayout none3;
	private LinearLayout add_members;
	private LinearLayout linear25;
	private LinearLayout linear7;
	private LinearLayout linear4;
	private ImageView imageview1;
	private ImageView edit_group;
	private LinearLayout linear8;
	private ImageView imageview2;
	private LinearLayout linear5;
	private ImageView profile;
	private LinearLayout linear6;
	private TextView textview2;
	private ImageView blue_tick;
	private ImageView singer;
	private TextView name;
	private ImageView msg_img;
	private TextView bio;
	private Switch switch1;
	private LinearLayout none2;
	private LinearLayout linear18;
	private TextView textview10;
	private TextView textview11;
	private TextView textview13;
	private ImageView imageview3;
	private TextView textview14;
	private ImageView imageview4;
	private LinearLayout linear26;
	private TextView textview18;
	private LinearLayout linear27;
	private TextView textview15;
	private RecyclerView recyclerview1;
	private ImageView menu2;
	private ImageView edit_group2;
	private LinearLayout linear30;
	private ImageView profile2;
	private ImageView back2;
	private LinearLayout linear31;
	private TextView textview17;
	private ImageView blue_tick2;
	private ImageView ic_singer;
	private TextView textview16;
	
	/**
	 * One preferences file serves as both input and output. It supplies the open group's cg_*
	 * values, auth, dark_mode and the theme settings, and it receives show_image_*, chat_*,
	 * cg_mute and is_leaved values that this screen writes.
	 */
	private SharedPreferences app_data;
	/**
	 * Each endpoint has its own RequestNetwork and listener, so every listener sees only replies
	 * to its own requests. The mute listener depends on the tag given to startRequestNetwork
	 * coming back as its first argument.
	 */
	private RequestNetwork group_members;
	private RequestNetwork mute;
	private RequestNetwork leave_group;
	private RequestNetwork.RequestListener _group_members_request_listener;
	private RequestNetwork.RequestListener _mute_request_listener;
	private RequestNetwork.RequestListener _leave_group_request_listener;
	
	private AlertDialog cd;
	private ProgressDialog progress;
	private Intent intent = new Intent();
	
	private String img1 = "";
	/**
	 * The request-building code below never writes to these two mute maps. All mute requests are
	 * built in the shared map and mdata fields instead.
	 */
	private HashMap<String, Object> mute_user_map = new HashMap<>();
	private HashMap<String, Object> response = new HashMap<>();
	private HashMap<String, Object> unmute_user_map = new HashMap<>();
	/**
	 * Theme index parsed by _loadTheme. It is a double so that a stored value such as "3.0" still
	 * parses, and it is truncated to an int when used as an index.
	 */
	private double inputNumber = 0;
	/**
	 * Overlay colour set taken from the active theme. It stays null until _loadTheme sets it, and
	 * getSafeColor and getSafeColorRaw then fall through to defaultColors or to the literal
	 * fallback given at each call.
	 */
	private JSONObject colors;
	private boolean isDark = false;
	/**
	 * Base colour set parsed from the app_default_theme preference. getSafeColor and
	 * getSafeColorRaw look here only when the overlay set has no usable value for the key.
	 */
	private JSONObject defaultColors;
	/**
	 * Decides what Recyclerview1Adapter binds: false draws shimmer placeholders and true reads
	 * member rows from listmap. It changes from false to true once, when a successful member
	 * response has been parsed.
	 */
	private boolean online_list = false;
	/**
	 * Permission map parsed from cg_user_permissions. initializeLogic reads its can_view_members,
	 * can_view_admins and can_add_members keys.
	 */
	private HashMap<String, Object> permission2 = new HashMap<>();
	private String package_n = "";
	/**
	 * Request headers that every _CreateHash call rebuilds. Each caller hands this field to
	 * setHeaders right after calling _CreateHash, so the headers carry that call's timestamp and
	 * signature.
	 */
	private HashMap<String, Object> header = new HashMap<>();
	/**
	 * Encrypted request body produced by _CreateHash from the envelope map. It is sent as the
	 * single data_enc parameter.
	 */
	private String string_enc = "";
	/**
	 * Scratch map reused by each request. It first holds the inner payload that gets encrypted,
	 * then is replaced by the outgoing params map holding only data_enc.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * Envelope of auth, encrypted data and method name. This is the map that _CreateHash
	 * serialises and encrypts into string_enc.
	 */
	private HashMap<String, Object> mdata = new HashMap<>();
	/**
	 * Permission map parsed from cg_admin_permissions. initializeLogic checks it with the same
	 * keys as permission2.
	 */
	private HashMap<String, Object> permission1 = new HashMap<>();
	/**
	 * Debounce flag shared by _openMenu and member row clicks. A click sets it and a Handler
	 * clears it 500 ms later, so a second tap within that window is ignored whichever of the two
	 * it hits.
	 */
	private boolean isClicking = false;
	/**
	 * Paging values copied from the last member response. Only the first call in initializeLogic
	 * requests members.
	 */
	private double current_page = 0;
	private double total_pages = 0;
	/**
	 * Tells the loader dialog's dismiss listener whether a dismissal is final. true closes the
	 * dialog for good and resets the flag; false means back or an outside tap closed it, and the
	 * dialog is shown again.
	 */
	private boolean cancable_dialog_loader = false;
	private AlertDialog load;
	private AlertDialog d_custom;
	private HashMap<String, Object> mp = new HashMap<>();
	/**
	 * Twenty-five placeholder rows, each holding only key "off". They keep the list at a realistic
	 * length while the member request is in flight.
	 */
	private ArrayList<HashMap<String, Object>> offline_listmap = new ArrayList<>();
	/**
	 * Members parsed from the server reply. Recyclerview1Adapter's bind step reads this field
	 * directly, not the list passed to its constructor.
	 */
	private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
	
	/**
	 * Toast popup currently on screen. _AdvancedToast closes it before showing a new one, so
	 * toasts never stack.
	 */
	private PopupWindow currentPopup;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.group_info);
		// initialize has to run before initializeLogic, because the latter reads the views,
		// app_data and RequestNetwork objects that initialize assigns.
		initialize(_savedInstanceState);
		// Firebase is initialised here so that FirebaseMessaging calls in the mute listener have
		// an app instance to use.
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		relativelayout1 = findViewById(R.id.relativelayout1);
		vscroll1 = findViewById(R.id.vscroll1);
		top_layout = findViewById(R.id.top_layout);
		linear2 = findViewById(R.id.linear2);
		linear3 = findViewById(R.id.linear3);
		messages = findViewById(R.id.messages);
		textview3 = findViewById(R.id.textview3);
		linear13 = findViewById(R.id.linear13);
		none1 = findViewById(R.id.none1);
		linear17 = findViewById(R.id.linear17);
		linear20 = findViewById(R.id.linear20);
		view_admins = findViewById(R.id.view_admins);
		none3 = findViewById(R.id.none3);
		add_members = findViewById(R.id.add_members);
		linear25 = findViewById(R.id.linear25);
		linear7 = findViewById(R.id.linear7);
		linear4 = findViewById(R.id.linear4);
		imageview1 = findViewById(R.id.imageview1);
		edit_group = findViewById(R.id.edit_group);
		linear8 = findViewById(R.id.linear8);
		imageview2 = findViewById(R.id.imageview2);
		linear5 = findViewById(R.id.linear5);
		profile = findViewById(R.id.profile);
		linear6 = findViewById(R.id.linear6);
		textview2 = findViewById(R.id.textview2);
		blue_tick = findViewById(R.id.blue_tick);
		singer = findViewById(R.id.singer);
		name = findViewById(R.id.name);
		msg_img = findViewById(R.id.msg_img);
		bio = findViewById(R.id.bio);
		switch1 = findViewById(R.id.switch1);
		none2 = findViewById(R.id.none2);
		linear18 = findViewById(R.id.linear18);
		textview10 = findViewById(R.id.textview10);
		textview11 = findViewById(R.id.textview11);
		textview13 = findViewById(R.id.textview13);
		imageview3 = findViewById(R.id.imageview3);
		textview14 = findViewById(R.id.textview14);
		imageview4 = findViewById(R.id.imageview4);
		linear26 = findViewById(R.id.linear26);
		textview18 = findViewById(R.id.textview18);
		linear27 = findViewById(R.id.linear27);
		textview15 = findViewById(R.id.textview15);
		recyclerview1 = findViewById(R.id.recyclerview1);
		menu2 = findViewById(R.id.menu2);
		edit_group2 = findViewById(R.id.edit_group2);
		linear30 = findViewById(R.id.linear30);
		profile2 = findViewById(R.id.profile2);
		back2 = findViewById(R.id.back2);
		linear31 = findViewById(R.id.linear31);
		textview17 = findViewById(R.id.textview17);
		blue_tick2 = findViewById(R.id.blue_tick2);
		ic_singer = findViewById(R.id.ic_singer);
		textview16 = findViewById(R.id.textview16);
		app_data = getSharedPreferences("app_data", Activity.MODE_PRIVATE);
		group_members = new RequestNetwork(this);
		mute = new RequestNetwork(this);
		leave_group = new RequestNetwork(this);
		
		// Tapping the bio row opens a one-item dialog. That item copies the bio text currently
		// shown to the clipboard as plain text, closes the dialog and shows a success toast.
		linear13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				final AlertDialog d_custom = new AlertDialog.Builder(GroupInfoActivity.this).create();
				View copy = getLayoutInflater().inflate(R.layout.copy_menu, null);
				d_custom.setView(copy);
				
				LinearLayout linear1 = copy.findViewById(R.id.linear1);
				TextView c = copy.findViewById(R.id.textview1);
				
				d_custom.setCancelable(true);
				// A transparent window background leaves only the rounded 28 px panel visible, not
				// the default dialog frame.
				d_custom.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				linear1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a);setColor(b); return this; } }.getIns((int)28, getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark)));
				c.setTextColor(getSafeColor(colors, defaultColors, "primary_text", "#FFFFFFFF", isDark));
				
				_Click_Effect(c, getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#323232", isDark));
				
				// Grows the panel from 90% to full size around its own centre: type 1 is
				// relative-to-self and the pivots are 0.5, 0.5. The animation runs for 200 ms, and
				// fillAfter keeps the final scale.
				ScaleAnimation anim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, 1, 0.5f, 1, 0.5f);
				anim.setDuration(200);
				anim.setFillAfter(true);
				linear1.startAnimation(anim);
				
				c.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						d_custom.dismiss();
						_AdvancedToast("با موفقیت کپی شد.", false, "#CC333333", 3000, 300, "success");
						final android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(getApplicationContext().CLIPBOARD_SERVICE);final android.content.ClipData clip = android.content.ClipData.newPlainText("clipboard", bio.getText().toString());
						clipboard.setPrimaryClip(clip);
					}
				});
				d_custom.show();
			}
		});
		
		// The whole row drives the notification switch; the switch's own click listener is empty.
		// Checked means notifications are on. From checked, the row unchecks the switch and sends
		// action "mute"; from unchecked, it checks the switch and sends "unmute". The switch and
		// label change at once, before the server replies.
		linear17.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (switch1.isChecked()) {
					switch1.setChecked(false);
					map = new HashMap<>();
					map.put("guid", app_data.getString("cg_guid", ""));
					map.put("action", "mute");
					mdata = new HashMap<>();
					mdata.put("auth", app_data.getString("auth", ""));
					// If encryption throws, the exception is swallowed and mdata carries only auth
					// and method.
					try {
						mdata.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(map)));
					} catch (Exception e) { }
					mdata.put("method", "MuteGroup");
					// _CreateHash has to run at this point, because it fills header and
					// string_enc, which the next lines read.
					_CreateHash(mdata);
					map = new HashMap<>();
					map.put("data_enc", string_enc);
					mute.setParams(map, 1);
					mute.setHeaders(header);
					// The tag "mute" comes back as the listener's first argument. That is how
					// _mute_request_listener tells the two actions apart.
					mute.startRequestNetwork("POST", "https://service.example/v3/group/mute", "mute", _mute_request_listener);
					textview11.setText("غیرفعال");
				}
				else {
					switch1.setChecked(true);
					map = new HashMap<>();
					map.put("guid", app_data.getString("cg_guid", ""));
					map.put("action", "unmute");
					mdata = new HashMap<>();
					mdata.put("auth", app_data.getString("auth", ""));
					try {
						mdata.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(map)));
					} catch (Exception e) { }
					mdata.put("method", "MuteGroup");
					_CreateHash(mdata);
					map = new HashMap<>();
					map.put("data_enc", string_enc);
					mute.setParams(map, 1);
					mute.setHeaders(header);
					// Same envelope as the mute branch, except the inner action and the tag are
					// both "unmute".
					mute.startRequestNetwork("POST", "https://service.example/v3/group/mute", "unmute", _mute_request_listener);
					textview11.setText("فعال");
				}
			}
		});
		
		view_admins.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The shared intent field is reused for every navigation. Only its target class
				// changes, and no extras are added here.
				intent.setClass(getApplicationContext(), GroupMembersActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			}
		});
		
		// The messages button, imageview2 and back2 all close this screen with the close
		// transition.
		messages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
				overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			}
		});
		
		add_members.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
			}
		});
		
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_openMenu(imageview1);
			}
		});
		
		edit_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), EditGroupActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			}
		});
		
		imageview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
				overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			}
		});
		
		// Runs only when a photo exists, since the string "null" marks a group without one. The
		// viewer receives its URL and type through preferences; commit writes them synchronously
		// before the activity starts. The image then animates into the viewer as the shared
		// element named "profile".
		profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (!app_data.getString("cg_profile", "").equals("null")) {
					intent.setClass(getApplicationContext(), ShowImageActivity.class);
					app_data.edit().putString("show_image_url", _fixUrl(app_data.getString("cg_profile", ""))).commit();
					app_data.edit().putString("show_image_type", "other_profile").commit();
					profile.setTransitionName("profile");
					ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(GroupInfoActivity.this, (View)profile, "profile");
					startActivity(intent, options.toBundle());
				}
			}
		});
		
		switch1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
			}
		});
		
		menu2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_openMenu(menu2);
			}
		});
		
		edit_group2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), EditGroupActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			}
		});
		
		profile2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
			}
		});
		
		back2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
				overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			}
		});
		
		// Handles the member list reply. A reply without a message key makes toString throw; that
		// lands in the outer catch and shows the unknown-error toast. Replies marked "invalid
		// auth" or any other message are ignored.
		_group_members_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				try {
					response = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
					if ((response.get("message")).toString().equals("invalid auth")) {
						
					}
					else {
						if ((response.get("message")).toString().equals("success")) {
							try {
								// The data field is decrypted with the stored auth value, the same
								// key used to encrypt the request. If decryption throws, response
								// keeps the outer envelope, and the reads below work on that
								// instead.
								response = new Gson().fromJson(AESCrypt.decrypt(app_data.getString("auth", ""), response.get("data").toString()), new TypeToken<HashMap<String, Object>>(){}.getType());
							} catch (Exception e) { }
							current_page = Double.parseDouble(response.get("current_page").toString());
							total_pages = Double.parseDouble(response.get("total_pages").toString());
							// Members are sent through Gson twice to get an ArrayList of HashMaps.
							// Gson reads JSON numbers into Object fields as Double, so a numeric
							// field arrives as, for example, 3.0.
							listmap = new Gson().fromJson(new Gson().toJson((ArrayList) response.get("members")), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
							// Set only once members are parsed, so the adapter switches from
							// placeholder rows to member rows together with the new data.
							online_list = true;
							// A new adapter replaces the placeholder one instead of notifying it,
							// because the old adapter holds offline_listmap rather than listmap.
							recyclerview1.setAdapter(new Recyclerview1Adapter(listmap));
							recyclerview1.setLayoutManager(new LinearLayoutManager(GroupInfoActivity.this));
						}
						else {
							
						}
					}
				} catch (Exception e) {
					_AdvancedToast("خطای ناشناخته ( response)", false, "#CC000000", 3000, 400, "error");
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
		
		// After the server confirms, a "mute" tag stores cg_mute "true" and unsubscribes from the
		// messaging topic named by the group guid, so no pushes arrive for the group. Any other
		// tag stores "false" and subscribes again, but only when the device is connected.
		_mute_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				if (_param1.equals("mute")) {
					app_data.edit().putString("cg_mute", "true").commit();
					FirebaseMessaging.getInstance().unsubscribeFromTopic(app_data.getString("cg_guid", "")).addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> _param1) {
							final boolean _success = _param1.isSuccessful();
							
						}
					});
				}
				else {
					app_data.edit().putString("cg_mute", "false").commit();
					if (SketchwareUtil.isConnected(getApplicationContext())) {
						FirebaseMessaging.getInstance().subscribeToTopic(app_data.getString("cg_guid", "")).addOnCompleteListener(new OnCompleteListener<Void>() {
							@Override
							public void onComplete(@NonNull Task<Void> _param1) {
								final boolean _success = _param1.isSuccessful();
								
							}
						});
					}
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
		
		// Any reply, whatever it contains, counts as a successful leave: the loader closes,
		// is_leaved is stored and the screen finishes. On a network error only the loader closes,
		// and the user stays on this screen.
		_leave_group_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				// Passing false sets the loader's final-dismiss flag, so this dismissal does not
				// turn into a re-show.
				_telegramLoaderDialog(false);
				app_data.edit().putString("is_leaved", "true").commit();
				finish();
				overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				_telegramLoaderDialog(false);
			}
		};
	}
	
	private void initializeLogic() {
		// Dark mode applies only when the stored value is exactly "true". A missing key gives "",
		// which selects the light theme.
		if (app_data.getString("dark_mode", "").equals("true")) {
			isDark = true;
		} else {
			isDark = false;
		};
		// The theme is loaded before any colour lookup below, so those lookups can use its values.
		// Whenever the colour fields are still null, each lookup falls back to the literal default
		// passed at that call.
		_loadTheme();
		if (isDark) {
			// The dark branch clears the light system-bar flags so the bar icons draw light. The
			// light branch sets both flags so the icons draw dark on the pale bars.
			getWindow().setStatusBarColor(Color.parseColor("#FF181818"));getWindow().setNavigationBarColor(0xFF000000);getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().SYSTEM_UI_FLAG_VISIBLE);
		} else {
			getWindow().setStatusBarColor(Color.parseColor("#fff5f5f5"));getWindow().setNavigationBarColor(0xFFFFFFFF);getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		};
		// An empty bio hides its row, its label and the divider under them, so no blank section is
		// shown.
		if (app_data.getString("cg_bio", "").isEmpty()) {
			linear13.setVisibility(View.GONE);
			textview3.setVisibility(View.GONE);
			none1.setVisibility(View.GONE);
		}
		// The compact top bar starts hidden. The scroll listener set up further down reveals it
		// once the header has scrolled away.
		top_layout.setVisibility(View.GONE);
		// A 350 px corner radius is more than half the height of a normal button, so the ends of
		// the accent-filled messages button are drawn fully round.
		_rippleRoundStroke(messages, getSafeColorRaw(colors, defaultColors, "accent", "#00B9B9", isDark), "#757575", (int)(350), 0, "#FFFFFF");
		linear26.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a);setColor(b); return this; } }.getIns((int)28, getSafeColor(colors, defaultColors, "accent", "#ff00B9B9", isDark)));
		linear27.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a);setColor(b); return this; } }.getIns((int)28, getSafeColor(colors, defaultColors, "background", "#ffF5F5F5", isDark)));
		linear2.setBackgroundColor(getSafeColor(colors, defaultColors, "background", "#ffF5F5F5", isDark));
		vscroll1.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#F5F5F5", isDark));
		linear3.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#ffF5F5F5", isDark));
		top_layout.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#ffF5F5F5", isDark));
		none1.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#F5F5F5", isDark));
		none2.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#F5F5F5", isDark));
		none3.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#F5F5F5", isDark));
		linear20.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#F5F5F5", isDark));
		linear25.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#F5F5F5", isDark));
		// Both colour arguments are the same primary_text value, so these icons keep one tint
		// whether pressed or not.
		_ICC(imageview2, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark),getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(imageview1, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark),getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(imageview3, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark),getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(imageview4, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark),getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(back2, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark),getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(menu2, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark),getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(edit_group2, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark),getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(edit_group, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark),getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(singer, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark),getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(ic_singer, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark),getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		// The admin and add-member rows get square-cornered ripples in the pressed colour through
		// Drawables.getSelectableDrawableFor.
		_Click_Effect(view_admins, getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", isDark));
		_Click_Effect(add_members, getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", isDark));
		name.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview2.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
		textview3.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00B9B9", isDark)));
		bio.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview15.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview10.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview13.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview14.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview11.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
		textview16.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview17.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
		textview18.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		// These drawables match the ones createThumbDrawable and createTrackDrawable return. The
		// thumb is a 20 dp circle whose colour follows the checked state. The track is 20 dp high
		// with 15 dp corners, and its width of 0 lets the switch size it.
		int thumbCheckedColor = Color.parseColor(getSafeColorRaw(colors, defaultColors, "thumb_checked", "#00B9B9", isDark));
		int thumbUncheckedColor = Color.parseColor(getSafeColorRaw(colors, defaultColors, "thumb_unchecked", "#616161", isDark));
		GradientDrawable drawChecked = new GradientDrawable();
		drawChecked.setShape(GradientDrawable.OVAL);
		drawChecked.setSize(dpToPx(20), dpToPx(20));
		drawChecked.setColor(thumbCheckedColor);
		GradientDrawable drawUnchecked = new GradientDrawable();
		drawUnchecked.setShape(GradientDrawable.OVAL);
		drawUnchecked.setSize(dpToPx(20), dpToPx(20));
		drawUnchecked.setColor(thumbUncheckedColor);
		StateListDrawable thumbDrawable = new StateListDrawable();
		thumbDrawable.addState(new int[]{android.R.attr.state_checked}, drawChecked);
		thumbDrawable.addState(new int[]{-android.R.attr.state_checked}, drawUnchecked);
		int trackCheckedColor = Color.parseColor(getSafeColorRaw(colors, defaultColors, "track_checked", "#5000B9B9", isDark));
		int trackUncheckedColor = Color.parseColor(getSafeColorRaw(colors, defaultColors, "track_unchecked", "#E0E0E0", isDark));
		GradientDrawable trackChecked = new GradientDrawable();
		trackChecked.setShape(GradientDrawable.RECTANGLE);
		trackChecked.setSize(0, dpToPx(20));
		trackChecked.setCornerRadius(dpToPx(15));
		trackChecked.setColor(trackCheckedColor);
		GradientDrawable trackUnchecked = new GradientDrawable();
		trackUnchecked.setShape(GradientDrawable.RECTANGLE);
		trackUnchecked.setSize(0, dpToPx(20));
		trackUnchecked.setCornerRadius(dpToPx(15));
		trackUnchecked.setColor(trackUncheckedColor);
		StateListDrawable trackDrawable = new StateListDrawable();
		trackDrawable.addState(new int[]{android.R.attr.state_checked}, trackChecked);
		trackDrawable.addState(new int[]{-android.R.attr.state_checked}, trackUnchecked);
		switch1.setThumbDrawable(thumbDrawable);
		switch1.setTrackDrawable(trackDrawable);
		// Move transitions for shared elements, used when the profile image animates into the
		// image viewer and back.
		getWindow().setSharedElementEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.move));
		getWindow().setSharedElementReturnTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.move));
		// The bars and the messages button get 2 dp of elevation. linear20 and linear25 are given
		// the raw float, so they get 2 px; on a 3x screen that is a third of the others.
		linear3.setElevation(SketchwareUtil.getDip(getApplicationContext(), (int)(2)));
		top_layout.setElevation(SketchwareUtil.getDip(getApplicationContext(), (int)(2)));
		messages.setElevation(SketchwareUtil.getDip(getApplicationContext(), (int)(2)));
		linear20.setElevation((float)2);
		linear25.setElevation((float)2);
		_removeScollBar(vscroll1);
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), imageview1);
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), imageview2);
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), edit_group);
		// img1 is the cached profile value passed through _fixUrl: a bare file name gets the
		// download base prepended, and a full URL is kept as is.
		img1 = _fixUrl(app_data.getString("cg_profile", ""));
		// Whether the photo exists is decided by the stored value not being the "null" marker. The
		// large header image and the compact top-bar image always load the same picture.
		if (!app_data.getString("cg_profile", "").equals("null")) {
			loadProfileImage(getApplicationContext(), app_data.getString("cg_name", ""), img1, true, profile, app_data.getString("cg_color", ""), app_data.getString("cg_profile_shape", ""));
			loadProfileImage(getApplicationContext(), app_data.getString("cg_name", ""), img1, true, profile2, app_data.getString("cg_color", ""), app_data.getString("cg_profile_shape", ""));
		} else {
			loadProfileImage(getApplicationContext(), app_data.getString("cg_name", ""), img1, false, profile, app_data.getString("cg_color", ""), app_data.getString("cg_profile_shape", ""));
			loadProfileImage(getApplicationContext(), app_data.getString("cg_name", ""), img1, false, profile2, app_data.getString("cg_color", ""), app_data.getString("cg_profile_shape", ""));
		};
		textview2.setText(app_data.getString("cg_members_count", "").concat(" عضو"));
		name.setText(app_data.getString("cg_name", ""));
		textview16.setText(app_data.getString("cg_name", ""));
		textview17.setText(app_data.getString("cg_members_count", "").concat(" عضو"));
		bio.setText(app_data.getString("cg_bio", ""));
		// Only one verification badge is shown, checked in this order: blue tick, then developer,
		// then art. A badges string holding both "blue tick" and "art" shows only the blue tick.
		if (app_data.getString("cg_badges", "").contains("blue tick")) {
			blue_tick.setImageResource(R.drawable.verified_2);
			blue_tick2.setImageResource(R.drawable.verified_2);
		} else {
			if (app_data.getString("cg_badges", "").contains("developer")) {
				blue_tick.setImageResource(R.drawable.verified_1);
				blue_tick2.setImageResource(R.drawable.verified_1);
			} else {
				if (app_data.getString("cg_badges", "").contains("art")) {
					blue_tick.setImageResource(R.drawable.art_badge);
					blue_tick.setVisibility(View.VISIBLE);
					blue_tick2.setImageResource(R.drawable.art_badge);
					blue_tick2.setVisibility(View.VISIBLE);
				} else {
					blue_tick.setImageResource(R.drawable.transparent);
					blue_tick.setVisibility(View.GONE);
					blue_tick2.setVisibility(View.GONE);
				}
			}
		};
		// The singer badge is checked separately from the badges above, so it can appear next to
		// any of them.
		if (app_data.getString("cg_badges", "").contains("singer")) {
			singer.setImageResource(R.drawable.verified_singer);
			singer.setVisibility(View.VISIBLE);
			ic_singer.setVisibility(View.VISIBLE);
		} else {
			singer.setVisibility(View.GONE);
			ic_singer.setVisibility(View.GONE);
		};
		// A stored "true" means muted, so the switch shows unchecked with the "inactive" label.
		// Any other value, including a missing one, counts as notifications on.
		if (app_data.getString("cg_mute", "").equals("true")) {
			switch1.setChecked(false);
			textview11.setText("غیرفعال");
		} else {
			switch1.setChecked(true);
			textview11.setText("فعال");
		};
		// The edit buttons appear only when cg_admin is exactly "true".
		if (app_data.getString("cg_admin", "").equals("true")) {
			edit_group.setVisibility(View.VISIBLE);
			edit_group2.setVisibility(View.VISIBLE);
		} else {
			edit_group.setVisibility(View.GONE);
			edit_group2.setVisibility(View.GONE);
		};
		
		NestedScrollView scrollView = findViewById(R.id.vscroll1);
		View topLayout = findViewById(R.id.top_layout);

		// The top bar threshold is 170 dp converted to pixels. On a screen with density 3 that is
		// 510 px of scroll.
		float thresholdPx = TypedValue.applyDimension(
		TypedValue.COMPLEX_UNIT_DIP,
		170f,
		getResources().getDisplayMetrics()
		);

		// نمایش نوار بالا پس از عبور اسکرول از آستانه
		scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			// isShown belongs to this listener. It makes each threshold crossing start exactly one
			// animation, not one per scroll event. A scrollY exactly equal to the threshold
			// matches neither branch, so the current state stays.
			private boolean isShown = false;

			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				if (scrollY > thresholdPx && !isShown) {
					isShown = true;
					showTopLayout(topLayout);
				} else if (scrollY < thresholdPx && isShown) {
					isShown = false;
					hideTopLayout(topLayout);
				}
			}
		});
		// The member section, divider, add-member row and admin row start hidden. If the
		// permission block below fails, they stay hidden and the textview18 message is shown
		// instead.
		linear26.setVisibility(View.GONE);
		textview18.setVisibility(View.VISIBLE);
		none3.setVisibility(View.GONE);
		add_members.setVisibility(View.GONE);
		view_admins.setVisibility(View.GONE);
		// Both permission strings have to parse to maps containing the three keys. A null map or a
		// missing key throws, the exception is swallowed, and every check after that point is
		// skipped.
		try {
			permission2 = new Gson().fromJson(app_data.getString("cg_user_permissions", ""), new TypeToken<HashMap<String, Object>>(){}.getType());
			permission1 = new Gson().fromJson(app_data.getString("cg_admin_permissions", ""), new TypeToken<HashMap<String, Object>>(){}.getType());
			// Members are listed when either the user map or the admin map grants
			// can_view_members. The placeholder list is shown first so the section has its height
			// while the request runs.
			if (permission2.get("can_view_members").toString().equals("true") || permission1.get("can_view_members").toString().equals("true")) {
				linear26.setVisibility(View.VISIBLE);
				textview18.setVisibility(View.GONE);
				for (int _repeat8 = 0; _repeat8 < (int)(25); _repeat8++) {
					HashMap<String, Object> _item = new HashMap<>();
					_item.put("key", "off");
					offline_listmap.add(_item);
				}
				recyclerview1.setAdapter(new Recyclerview1Adapter(offline_listmap));
				recyclerview1.setLayoutManager(new LinearLayoutManager(GroupInfoActivity.this));
				map = new HashMap<>();
				map.put("group_guid", app_data.getString("cg_guid", ""));
				mdata = new HashMap<>();
				mdata.put("auth", app_data.getString("auth", ""));
				try {
					mdata.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(map)));
				} catch (Exception e) { }
				mdata.put("method", "GroupMembers");
				_CreateHash(mdata);
				map = new HashMap<>();
				map.put("data_enc", string_enc);
				group_members.setParams(map, 1);
				group_members.setHeaders(header);
				// The listener never checks the "sign-code" tag. This RequestNetwork only ever
				// serves the member request.
				group_members.startRequestNetwork("POST", "https://service.example/v2/group/get-members.php", "sign-code", _group_members_request_listener);
			}
			if (permission1.get("can_view_admins").toString().equals("true") || permission2.get("can_view_admins").toString().equals("true")) {
				view_admins.setVisibility(View.VISIBLE);
			}
			// The add-member row depends only on the user permission map, not on the admin map.
			if (permission2.get("can_add_members").toString().equals("true")) {
				add_members.setVisibility(View.VISIBLE);
			}
			// The divider between the admin and add-member rows shows only when a single map
			// grants both permissions. If admins come from one map and adding from the other, both
			// rows show without the divider.
			if (permission1.get("can_view_admins").toString().equals("true") && permission1.get("can_add_members").toString().equals("true")) {
				none3.setVisibility(View.VISIBLE);
			}
			if (permission2.get("can_view_admins").toString().equals("true") && permission2.get("can_add_members").toString().equals("true")) {
				none3.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) { }
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// On each return to this screen, a stored cg_deleted of "true" closes it.
		if (app_data.getString("cg_deleted", "").equals("true")) {
			finish();
		}
	}
	/**
	 * Builds a two-state tint: the first entry matches when not pressed, the second when pressed.
	 * Both colour strings must be valid for Color.parseColor, otherwise it throws
	 * IllegalArgumentException.
	 */
	public void _ICC(ImageView iconView, String colorNormalRaw, String colorPressedRaw) {
				int colorPressed = Color.parseColor(colorPressedRaw);
				int colorNormal = Color.parseColor(colorNormalRaw);
				
				int[][] states = new int[][] {
						new int[] { -android.R.attr.state_pressed },  // حالت عادی
						new int[] { android.R.attr.state_pressed }  // حالت فشرده
				};
				
				int[] colors = new int[] {
						colorNormal,
						colorPressed
				};
				
				ColorStateList tintList = new ColorStateList(states, colors);
				iconView.setImageTintList(tintList);
		}
	/**
	 * The ripple has neither content nor mask, so it is unbounded and leaves no resting
	 * background. Only the touch ripple in _color is ever drawn.
	 */
	public void _RippleEffects (final String _color, final View _view) {
		int[][] states = new int[][] { new int[] { /* no state */ } };
		int[] colors = new int[] { Color.parseColor(_color) };
		ColorStateList rippleColor = new ColorStateList(states,colors);
		
		RippleDrawable ripple = new RippleDrawable(rippleColor, null, null); _view.setBackground(ripple);
	}
	
	
	/**
	 * Combines a rounded fill in _focus with a _pressed ripple on top. _round is the corner radius
	 * in pixels and _stroke is the border width in pixels; 0 draws no border.
	 */
	public void _rippleRoundStroke(View _view, String _focus, String _pressed, double _round, double _stroke, String _strokeColor) {
	    GradientDrawable gg = new GradientDrawable();
	    gg.setColor(Color.parseColor(_focus)); // رنگ داخل
	    gg.setCornerRadius((float) _round);
	    // Any leading "#" is stripped and one is added back, so "#FFFFFF" and "FFFFFF" both parse
	    // to white.
	    gg.setStroke((int)_stroke, Color.parseColor("#"+_strokeColor.replace("#", "")));

	    int[][] states = new int[][]{new int[]{}};
	    int[] colors = new int[]{Color.parseColor(_pressed)};
	    ColorStateList rippleColor = new ColorStateList(states, colors);

	    RippleDrawable ripple = new RippleDrawable(rippleColor, gg, null);
	    _view.setBackground(ripple);
	}
	/**
	 * Chooses one of five gradient pairs from the group_color preference ("1" to "5") and draws
	 * _text over it as an avatar. With _set_image, the bitmap serves as Glide's placeholder until
	 * _img_link loads at 300 px. Any other group_color value leaves the image view untouched.
	 */
	public void _SetColor (final ImageView _imageview, final String _text, final boolean _set_image, final String _img_link) {
		if (app_data.getString("group_color", "").equals("1")) {
			Bitmap generate = TextDrawableGenerator.generate(getApplicationContext(), _text, 0xFFE76564, 0xFFE04848, 200);
			if (_set_image) {
				Glide.with(getApplicationContext()).load(Uri.parse(_img_link)).placeholder(new BitmapDrawable(getApplicationContext().getResources(), generate)).override(300).into(_imageview);
			}
			else {
				_imageview.setImageBitmap(generate);
			}
		}
		else {
			if (app_data.getString("group_color", "").equals("2")) {
				Bitmap generate = TextDrawableGenerator.generate(getApplicationContext(), _text, 0xFF4BBB43, 0xFF86CC5C, 200);
				if (_set_image) {
					Glide.with(getApplicationContext()).load(Uri.parse(_img_link)).placeholder(new BitmapDrawable(getApplicationContext().getResources(), generate)).override(300).into(_imageview);
				}
				else {
					_imageview.setImageBitmap(generate);
				}
			}
			else {
				if (app_data.getString("group_color", "").equals("3")) {
					Bitmap generate = TextDrawableGenerator.generate(getApplicationContext(), _text, 0xFFDD5E7C, 0xFFF784A5, 200);
					if (_set_image) {
						Glide.with(getApplicationContext()).load(Uri.parse(_img_link)).placeholder(new BitmapDrawable(getApplicationContext().getResources(), generate)).override(300).into(_imageview);
					}
					else {
						_imageview.setImageBitmap(generate);
					}
				}
				else {
					if (app_data.getString("group_color", "").equals("4")) {
						Bitmap generate = TextDrawableGenerator.generate(getApplicationContext(), _text, 0xFF4491D7, 0xFF55A6F0, 200);
						if (_set_image) {
							Glide.with(getApplicationContext()).load(Uri.parse(_img_link)).placeholder(new BitmapDrawable(getApplicationContext().getResources(), generate)).override(300).into(_imageview);
						}
						else {
							_imageview.setImageBitmap(generate);
						}
					}
					else {
						if (app_data.getString("group_color", "").equals("5")) {
							Bitmap generate = TextDrawableGenerator.generate(getApplicationContext(), _text, 0xFF7165E1, 0xFFA78AF4, 200);
							if (_set_image) {
								Glide.with(getApplicationContext()).load(Uri.parse(_img_link)).placeholder(new BitmapDrawable(getApplicationContext().getResources(), generate)).override(300).into(_imageview);
							}
							else {
								_imageview.setImageBitmap(generate);
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Every context of this screen uses font scale 1.0, so the system font-size setting does not
	 * resize this layout.
	 */
	@Override protected void attachBaseContext(android.content.Context newBase) {
		android.content.res.Configuration overrideConfiguration = new android.content.res.Configuration(newBase.getResources().getConfiguration());
		float fontScale = 1.0f;
		overrideConfiguration.fontScale = fontScale;
		android.content.Context context = newBase.createConfigurationContext(overrideConfiguration); super.attachBaseContext(context);
	}
	
	
	/**
	 * Resolves a themed colour to an int. For key "accent" with isDark true, it looks up
	 * "dark_accent" first in colors, then in defaultColors, then uses fallback. If the found value
	 * will not parse, fallback is parsed instead. If that also fails, the result is opaque black,
	 * 0xFF000000.
	 */
	public static int getSafeColor(
		org.json.JSONObject colors,
		org.json.JSONObject defaultColors,
		String key,
		String fallback,
		boolean isDark
	) {
		String prefix = isDark ? "dark_" : "light_";
		String fullKey = prefix + key;
		String result = null;
		try {
			// اول رنگ را از فایل overlay بخوان
			if (colors != null) {
				// optString with a "" default makes a missing key look like an empty value. The
				// blank checks below then treat both the same way.
				result = colors.optString(fullKey, "");
			}
			// اگر خالی بود یا وجود نداشت، از default بخوان
			if ((result == null || result.trim().isEmpty()) && defaultColors != null) {
				result = defaultColors.optString(fullKey, "");
			}
		} catch (Exception e) {
		}
		// اگر هیچ‌کدام نبود، fallback
		if (result == null || result.trim().isEmpty()) {
			result = fallback;
		}
		try {
			return android.graphics.Color.parseColor(result);
		} catch (IllegalArgumentException e) {
			// هر فرمت غلطی بیاد اینجا، خروجی fallback رو parse کن
			try {
				return android.graphics.Color.parseColor(fallback);
				} catch (Exception e2) {
				// هر خطای دیگر رو ساکت بگیر
				return 0xFF000000;
			}
		}
	}
	
	/**
	 * Works like getSafeColor but returns the colour string, for callers that need text (ripples,
	 * Color.parseColor at the call site). A found value that will not parse is replaced by
	 * fallback, and fallback itself is returned without being checked.
	 */
	public static String getSafeColorRaw(
 				org.json.JSONObject colors,
 				org.json.JSONObject defaultColors,
 				String key,
 				String fallback,
 				boolean isDark
		) {
			// انتخاب پیشوند براساس وضعیت حالت شب یا روز
			String prefix = isDark ? "dark_" : "light_";
			String fullKey = prefix + key;
			String result = null;
			try {
				// ابتدا از فایل overlay مقدار بخوان
				if (colors != null) {
					result = colors.optString(fullKey, "");
				}
				// اگر خالی بود یا وجود نداشت، از default بخوان
				if ((result == null || result.trim().isEmpty()) && defaultColors != null) {
					result = defaultColors.optString(fullKey, "");
				}
				} catch (Exception e) {
				// خطای فضای خالی یا مشکل داده رو ساکت بگیر
			}
			// اگر نهایتاً چیزی پیدا نشد، fallback رو وارد کن
			if (result == null || result.trim().isEmpty()) {
				result = fallback;
			}
			// چک کن رنگ قابل پارس هست یا نه
			try {
				android.graphics.Color.parseColor(result);
				return result;
				} catch (Exception e) {
				// اگر رشته رنگی اشتباه بود، fallback رو خروجی بده
				return fallback;
			}
		}
	
	/**
	 * Rounds dp times screen density to the nearest pixel. For example, 20 dp at density 2.75 is
	 * 55 px.
	 */
	private int dpToPx(int dp) {
				return Math.round(dp * getResources().getDisplayMetrics().density);
		}
	
	/**
	 * Tints the underline, cursor and selection highlight of an EditText. Android 10 (API 29) and
	 * later have a public cursor-drawable setter. Earlier versions write the cursor drawable into
	 * private TextView fields by reflection, and any failure there only prints a stack trace.
	 */
	public static void setEditTextColors(EditText editText, int backgroundTint, int cursorColor, int highlightColor) {
		Context context = editText.getContext();
		
		// رنگ background (underline)
		editText.setBackgroundTintList(ColorStateList.valueOf(backgroundTint));
		
		// رنگ cursor
		Drawable cursorDrawable = ContextCompat.getDrawable(context, R.drawable.cursor_drawable);
		if (cursorDrawable != null) {
			cursorDrawable.setTint(cursorColor);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// اندروید ۱۰ به بالا
				editText.setTextCursorDrawable(cursorDrawable);
				} else {
				// اندروید زیر ۱۰ — reflection
				try {
					// The reflection path reads TextView's private mEditor, then sets that
					// editor's mCursorDrawable to a two-element array holding the tinted cursor
					// twice.
					java.lang.reflect.Field editorField = TextView.class.getDeclaredField("mEditor");
					editorField.setAccessible(true);
					Object editor = editorField.get(editText);
					
					java.lang.reflect.Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
					cursorDrawableField.setAccessible(true);
					
					Drawable[] cursorDrawables = new Drawable[]{cursorDrawable, cursorDrawable};
					cursorDrawableField.set(editor, cursorDrawables);
					} catch (Exception e) {
					// به جای crash — فقط لاگ کن
					e.printStackTrace();
				}
			}
		}
		
		// رنگ selection highlight
		editText.setHighlightColor(highlightColor);
	}
	
	
	
	
	
	
	/**
	 * Returns the same switch track as the one built inline in initializeLogic: a 20 dp high
	 * rounded bar with 15 dp corners, coloured by checked state.
	 */
	private StateListDrawable createTrackDrawable(boolean isDark) {
				int trackCheckedColor = Color.parseColor(getSafeColorRaw(colors, defaultColors, "track_checked", "#5000B9B9", isDark));
				int trackUncheckedColor = Color.parseColor(getSafeColorRaw(colors, defaultColors, "track_unchecked", "#E0E0E0", isDark));
				
				GradientDrawable trackChecked = new GradientDrawable();
				trackChecked.setShape(GradientDrawable.RECTANGLE);
				trackChecked.setSize(0, dpToPx(20)); // عرض خودکار، ارتفاع ثابت
				trackChecked.setCornerRadius(dpToPx(15));
				trackChecked.setColor(trackCheckedColor);
				
				GradientDrawable trackUnchecked = new GradientDrawable();
				trackUnchecked.setShape(GradientDrawable.RECTANGLE);
				trackUnchecked.setSize(0, dpToPx(20));
				trackUnchecked.setCornerRadius(dpToPx(15));
				trackUnchecked.setColor(trackUncheckedColor);
				
				StateListDrawable trackDrawable = new StateListDrawable();
				trackDrawable.addState(new int[]{android.R.attr.state_checked}, trackChecked);
				trackDrawable.addState(new int[]{-android.R.attr.state_checked}, trackUnchecked);
				return trackDrawable;
		}
	
	/**
	 * Returns the same switch thumb as the one built inline in initializeLogic: a 20 dp circle
	 * whose colour follows the checked state.
	 */
	private StateListDrawable createThumbDrawable(boolean isDark) {
				int thumbCheckedColor = Color.parseColor(getSafeColorRaw(colors, defaultColors, "thumb_checked", "#00B9B9", isDark));
				int thumbUncheckedColor = Color.parseColor(getSafeColorRaw(colors, defaultColors, "thumb_unchecked", "#616161", isDark));
				
				GradientDrawable thumbChecked = new GradientDrawable();
				thumbChecked.setShape(GradientDrawable.OVAL);
				thumbChecked.setSize(dpToPx(20), dpToPx(20)); // عرض و ارتفاع برابر = دایره کامل
				thumbChecked.setColor(thumbCheckedColor);
				
				GradientDrawable thumbUnchecked = new GradientDrawable();
				thumbUnchecked.setShape(GradientDrawable.OVAL);
				thumbUnchecked.setSize(dpToPx(20), dpToPx(20));
				thumbUnchecked.setColor(thumbUncheckedColor);
				
				StateListDrawable thumbDrawable = new StateListDrawable();
				thumbDrawable.addState(new int[]{android.R.attr.state_checked}, thumbChecked);
				thumbDrawable.addState(new int[]{-android.R.attr.state_checked}, thumbUnchecked);
				return thumbDrawable;
		}
	
	
	/**
	 * Ripple helpers whose ripple is clipped to a round-cornered shape with 80 px corner radii.
	 */
	public static class CircleDrawables {
				/**
				 * In RippleDrawable the second argument is content and the third is the mask. The
				 * content here is fully transparent, so there is no resting background, and the
				 * rounded shape limits the ripple to its outline.
				 */
				public static Drawable getSelectableDrawableFor(int color) {
						ColorStateList pressedColor = ColorStateList.valueOf(color);
						ColorDrawable mask = new ColorDrawable(Color.parseColor("#00ffffff"));
						Drawable ripple = CircleDrawables.getRippleColor(color);
						return new RippleDrawable(pressedColor, mask, ripple);
				}
				
				private static Drawable getRippleColor(int color) {
						// RoundRectShape reads only the first eight entries as corner radii, so a
						// 180-entry array gives the same shape as an eight-entry one. Every corner
						// gets 80 px.
						float[] radius = new float[180];
						Arrays.fill(radius, (float) 80);
						RoundRectShape r = new RoundRectShape(radius, null, null);
						ShapeDrawable sd = new ShapeDrawable(r);
						sd.getPaint().setColor(color);
						return sd;
				}
				
				/**
				 * Lightens the colour when every channel can grow by the fraction while staying
				 * under 255; otherwise it darkens it. Alpha is kept as it was.
				 */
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
						red = CircleDrawables.lightenColor(red, fraction);
						green = CircleDrawables.lightenColor(green, fraction);
						blue = CircleDrawables.lightenColor(blue, fraction);
						int alpha = Color.alpha(color);
						return Color.argb(alpha, red, green, blue);
				}
				
				private static int darken(int color, double fraction) {
						int red = Color.red(color);
						int green = Color.green(color);
						int blue = Color.blue(color);
						red = CircleDrawables.darkenColor(red, fraction);
						green = CircleDrawables.darkenColor(green, fraction);
						blue = CircleDrawables.darkenColor(blue, fraction);
						int alpha = Color.alpha(color);
						
						return Color.argb(alpha, red, green, blue);
				}
				
				private static boolean canLighten(int color, double fraction) {
						int red = Color.red(color);
						int green = Color.green(color);
						int blue = Color.blue(color);
						return CircleDrawables.canLightenComponent(red, fraction)
						&& CircleDrawables.canLightenComponent(green, fraction)
						&& CircleDrawables.canLightenComponent(blue, fraction);
				}
				
				/**
				 * The argument is a single 0 to 255 channel, so Color.red and Color.green of it
				 * are 0 and Color.blue returns the channel itself. The test therefore becomes
				 * channel × (1 + fraction) < 255. For example, 200 with fraction 0.2 gives 240,
				 * which can be lightened.
				 */
				private static boolean canLightenComponent(int colorComponent, double fraction) {
						int red = Color.red(colorComponent);
						int green = Color.green(colorComponent);
						int blue = Color.blue(colorComponent);
						return red + (red * fraction) < 255
						&& green + (green * fraction) < 255
						&& blue + (blue * fraction) < 255;
				}
				
				/**
				 * Scales a channel down by the fraction, with a floor of 0. For example, 200 with
				 * fraction 0.2 becomes 160.
				 */
				private static int darkenColor(int color, double fraction) {
						return (int) Math.max(color - (color * fraction), 0);
				}
				
				/**
				 * Scales a channel up by the fraction, capped at 255. For example, 200 with
				 * fraction 0.2 becomes 240, and 230 with 0.2 is capped at 255.
				 */
				private static int lightenColor(int color, double fraction) {
						return (int) Math.min(color + (color * fraction), 255);
				}
			}
	/**
	 * The same ripple helpers as CircleDrawables, but every corner radius is 0, so the ripple mask
	 * is a plain rectangle. _Click_Effect uses this version.
	 */
	public static class Drawables {
				public static Drawable getSelectableDrawableFor(int color) {
						ColorStateList pressedColor = ColorStateList.valueOf(color);
						ColorDrawable mask = new ColorDrawable(Color.parseColor("#00ffffff"));
						Drawable ripple = Drawables.getRippleColor(color);
						return new RippleDrawable(pressedColor, mask, ripple);
				}
				
				private static Drawable getRippleColor(int color) {
						float[] radius = new float[8];
						Arrays.fill(radius, (float) 0);
						RoundRectShape r = new RoundRectShape(radius, null, null);
						ShapeDrawable sd = new ShapeDrawable(r);
						sd.getPaint().setColor(color);
						return sd;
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
						red = Drawables.lightenColor(red, fraction);
						green = Drawables.lightenColor(green, fraction);
						blue = Drawables.lightenColor(blue, fraction);
						int alpha = Color.alpha(color);
						return Color.argb(alpha, red, green, blue);
				}
				
				private static int darken(int color, double fraction) {
						int red = Color.red(color);
						int green = Color.green(color);
						int blue = Color.blue(color);
						red = Drawables.darkenColor(red, fraction);
						green = Drawables.darkenColor(green, fraction);
						blue = Drawables.darkenColor(blue, fraction);
						int alpha = Color.alpha(color);
						
						return Color.argb(alpha, red, green, blue);
				}
				
				private static boolean canLighten(int color, double fraction) {
						int red = Color.red(color);
						int green = Color.green(color);
						int blue = Color.blue(color);
						return Drawables.canLightenComponent(red, fraction)
						&& Drawables.canLightenComponent(green, fraction)
						&& Drawables.canLightenComponent(blue, fraction);
				}
				
				private static boolean canLightenComponent(int colorComponent, double fraction) {
						int red = Color.red(colorComponent);
						int green = Color.green(colorComponent);
						int blue = Color.blue(colorComponent);
						return red + (red * fraction) < 255
						&& green + (green * fraction) < 255
						&& blue + (blue * fraction) < 255;
				}
				
				private static int darkenColor(int color, double fraction) {
						return (int) Math.max(color - (color * fraction), 0);
				}
				
				private static int lightenColor(int color, double fraction) {
						return (int) Math.min(color + (color * fraction), 255);
				}
			}
	

	

	
	/**
	 * Static, so the cache is shared by every instance of this screen and outlives each one.
	 * Generated letter avatars are keyed by name and colour id, and repeated names in the member
	 * list reuse one bitmap.
	 */
	private static final java.util.Map<String, Bitmap> placeholderCache = new HashMap<>();
	
	/**
	 * Shows a profile image shaped by shapeType, with a generated letter avatar as its placeholder
	 * or as its only image. When isExist is true, the remote image loads at 200×200 and the avatar
	 * appears as the thumbnail meanwhile. When false, only the avatar is loaded, with no network
	 * request.
	 */
	public void loadProfileImage(Context context, String name, String imageUrl, boolean isExist, ImageView imageView,String color_id  ,String shapeType) {
			// جفت رنگ‌های گرادیان؛ color_id از ۱ شروع می‌شود
			int[][] gradientColors = {
					{0xFFFF3F6A, 0xFFFF6A91}, {0xFF9B59B6, 0xFF8E44AD}, {0xFFF39C12, 0xFFD35400}, {0xFF3498DB, 0xFF2C81BA},
					{0xFFE84393, 0xFFC0392B}, {0xFF1ABC9C, 0xFF16A085}, {0xFF2ECC71, 0xFF27AE60}, {0xFFF1C40F, 0xFFF39C12},
					{0xFFE74C3C, 0xFFC0392B}, {0xFF000000, 0xFF4D4D4D}, {0xFF00C9FF, 0xFF92FE9D}, {0xFFFFA17F, 0xFFFF5858},
					{0xFF667EEA, 0xFF764BA2}, {0xFF36D1DC, 0xFF5B86E5}, {0xFFFF6A00, 0xFFEE0979}, {0xFF06BEB6, 0xFF48B1BF},
					{0xFF11998E, 0xFF38EF7D}, {0xFFFF4E50, 0xFFF9D423}, {0xFF8E2DE2, 0xFF4A00E0}, {0xFF56CCF2, 0xFF2F80ED},
					{0xFFF7971E, 0xFFFFD200}, {0xFF141E30, 0xFF243B55}
			};
			int colorIndex = 0;
			try {
					// color_id counts from 1. "3" selects index 2, the orange pair. Non-numeric
					// text keeps index 0. Out-of-range values such as "0" or "23" are reset to 0,
					// since the table has 22 pairs.
					colorIndex = Integer.parseInt(color_id) - 1;
			} catch (NumberFormatException ignored) {}
			if (colorIndex < 0 || colorIndex >= gradientColors.length) {
					colorIndex = 0;
			}
			// 1) ساخت کلید کش (name + color_id)
			String cacheKey = name + ":" + color_id;
			Bitmap placeholder;
			
			
			// 2) بررسی در کش
			if (placeholderCache.containsKey(cacheKey)) {
					placeholder = placeholderCache.get(cacheKey);
					} else {
					// ساخت placeholder و ذخیره در کش
					placeholder = TextDrawableGenerator.generate(
					context,
					name,
					gradientColors[colorIndex][0],
					gradientColors[colorIndex][1],
					200
					);
					placeholderCache.put(cacheKey, placeholder);
			}
			
			// 3) کنترل shapeType
			MultiShapeTransformation transformation;
			// Shape names are compared ignoring case. Anything other than "radial" or "square",
			// including null, gets the polygon transformation.
			if ("radial".equalsIgnoreCase(shapeType)) {
					transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.CIRCLE, 0, 0);
					} else if ("square".equalsIgnoreCase(shapeType)) {
					transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 38f);
					} else { // rhomboid یا هر مقدار دیگر
					transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.POLYGON, 10, 10f);
			}
			
			// 4) تنظیم کش
			RequestOptions cacheOptions = new RequestOptions()
			.transform( transformation)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.skipMemoryCache(false)
			.override(200, 200);
			
			// 5) تنظیم ثابت کردن placeholder با signature
			RequestOptions placeholderRequest = new RequestOptions()
			.transform( transformation)
			.signature(new com.bumptech.glide.signature.ObjectKey(cacheKey))
			.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false)
			.override(200, 200).priority(com.bumptech.glide.Priority.HIGH);
			
			// 6) بارگذاری تصویر
			if (isExist) {
					// اگر تصویر اصلی موجود است
					Glide.with(context)
					.load(Uri.parse(imageUrl))
					.apply(cacheOptions)
					.thumbnail(Glide.with(context).load(placeholder).apply(placeholderRequest))
					.into(imageView);
					} else {
					// فقط placeholder — بدون شکستن کش
					Glide.with(context)
					.load(placeholder)
					.apply(placeholderRequest)
					.into(imageView);
			}
	}
	
	/**
	 * Loads a drawable resource through Glide using the same three-way shape choice as
	 * loadProfileImage, with no size override or cache settings.
	 */
	public void loadTransformedDrawable(Context context, int drawableRes, ImageView imageView, String shapeType) {
		MultiShapeTransformation transformationThumb;
		
		if ("radial".equalsIgnoreCase(shapeType)) {
		transformationThumb = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.CIRCLE, 0, 0);
		} else if ("square".equalsIgnoreCase(shapeType)) {
		transformationThumb = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 38f);
		} else { // rhomboid یا هر مقدار دیگر
		transformationThumb = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.POLYGON, 10, 10f);
		}
		
		RequestOptions options = new RequestOptions().transform( transformationThumb);
		
		Glide.with(context)
		.load(drawableRes)
		.apply(options)
		.into(imageView);
	}
/**
 * Gives the view a square-cornered ripple in the given colour and makes it clickable, so it shows
 * touch feedback even without a click listener.
 */
public void _Click_Effect(final View _view, final String color) {
		_view.setBackground(Drawables.getSelectableDrawableFor(Color.parseColor(color)));
		_view.setClickable(true);
}
	public void _removeScollBar(final View _view) {
		_view.setVerticalScrollBarEnabled(false);
		_view.setHorizontalScrollBarEnabled(false);
	}


	/**
	 * Prepares the outgoing request from the envelope in _param. It derives the key text into
	 * package_n, signs that key plus the current Unix time in seconds with SHA-256, and puts the
	 * signature and timestamp in a new header map. It then encrypts the envelope's JSON into
	 * string_enc using the same key text.
	 */
	public void _CreateHash (final HashMap<String, Object> _param) {
		try {
			// The key text is decrypted from a constant on every call. If decryption throws,
			// package_n keeps its previous value, and the hash and encryption below use that
			// value.
			package_n = AESCrypt.decrypt("vbcfghjkpqnawib", "lfJ4JN2baefM/vVvnz17IdCx9bYpmDsL7Y6FuUmgGT3147rMFaoNnOckNLjKPup8");
		} catch (Exception ignored) {
		}
		String pakageName = package_n;

		// The timestamp is in whole seconds; for example, 5,999 ms becomes 5. The server receives
		// the same value in X-App-Timestamp that went into the signed text.
		long timestamp = System.currentTimeMillis() / 1000L;
		String raw = pakageName + String.valueOf(timestamp);

		String signature;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hashBytes = digest.digest(raw.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			// "%02x" writes each byte as two lowercase hex digits, so the 32-byte digest becomes a
			// 64-character signature.
			for (byte b : hashBytes) sb.append(String.format("%02x", b));
			signature = sb.toString();

			// The header map is replaced only when hashing succeeds. If it fails, header keeps the
			// map from the previous call.
			header = new HashMap<>();
			header.put("X-App-Auth", "YOUR_APP_AUTH_TOKEN");
			header.put("User-Agent", "Peltetec/1.0.7");
			header.put("X-App-Timestamp", String.valueOf(timestamp));
			header.put("X-App-Signature", signature);
		} catch (Exception ignored) {
		}
		try {
			// If encryption throws, string_enc keeps its previous value, and the caller sends that
			// as data_enc.
			string_enc = AESCrypt.encrypt(pakageName, new Gson().toJson(_param));
		} catch (Exception ignored) {
		}
	}
	
	
	public void _turnOfftextSystemSize () {
	}
	public String _fixUrl(final String _input) {
		if (_input == null || _input.trim().isEmpty()) {
			return "null";
		}

		String url = _input.trim();

		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}

		return "https://dl.service.example/u/" + url;
	}
	public void _openMenu(final View _view) {
    // Shares the 500 ms debounce with member row clicks, so a double tap opens only one menu.
    if (isClicking) return;
    isClicking = true;

    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            isClicking = false;
        }
    }, 500);

    View popupView = getLayoutInflater().inflate(R.layout.group_menu, null);

    PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popupWindow.setFocusable(true);
    popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

    LinearLayout linear1 = popupView.findViewById(R.id.menu_bg);
    LinearLayout linear2 = popupView.findViewById(R.id.search_lin);
    LinearLayout linear3 = popupView.findViewById(R.id.history_lin);
    LinearLayout linear4 = popupView.findViewById(R.id.leave);
    // linear1 and linear5 both look up menu_bg, so the animation and the rounded background act on
    // the same view.
    LinearLayout linear5 = popupView.findViewById(R.id.menu_bg);
    LinearLayout none1 = popupView.findViewById(R.id.none1);
    LinearLayout none2 = popupView.findViewById(R.id.none2);
    ImageView imageview1 = popupView.findViewById(R.id.img1);
    ImageView imageview2 = popupView.findViewById(R.id.img2);
    ImageView imageview3 = popupView.findViewById(R.id.img3);
    TextView textview1 = popupView.findViewById(R.id.text1);
    TextView textview2 = popupView.findViewById(R.id.text2);
    TextView textview3 = popupView.findViewById(R.id.text3);

    popupWindow.setAnimationStyle(0);

    int[] location = new int[2];
    _view.getLocationOnScreen(location);

    int screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    int center = screenHeight / 2;
    int itemHeight = _view.getHeight();

    // A y offset of minus the anchor's height moves the popup up from below the anchor to its top
    // edge, so the menu covers the button that opened it.
    popupWindow.showAsDropDown(_view, 0, -itemHeight);

    linear1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_in2));

    linear5.setBackground(new GradientDrawable() {
        public GradientDrawable getIns(int a, int b) {
            setCornerRadius(a);
            setColor(b);
            return this;
        }
    }.getIns((int) 25, getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark)));

    linear5.setElevation((float) 3);

    // Hide unnecessary items
    none1.setVisibility(View.GONE);
    none2.setVisibility(View.GONE);
    linear2.setVisibility(View.GONE);
    linear3.setVisibility(View.GONE);

    // Update leave item
    _ColourFilter(imageview3, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
    textview3.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));

    _rippleRoundStroke(linear4, getSafeColorRaw(colors, defaultColors, "main_button_background", "#000000", isDark),
            getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#000000", isDark),
            (int) (30), 0, "#FFFFFF");
    textview3.setText("ترک گروه");

    // Leaving takes two steps: this entry closes the popup and opens a confirmation dialog, and
    // only its yes button sends the request.
    linear4.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View _view) {
            popupWindow.dismiss();

            final AlertDialog cd = new AlertDialog.Builder(GroupInfoActivity.this).create();
            View updateView = getLayoutInflater().inflate(R.layout.dialog2, null);
            cd.setView(updateView);

            LinearLayout lina = updateView.findViewById(R.id.linear);
            TextView y = updateView.findViewById(R.id.yes);
            TextView n = updateView.findViewById(R.id.no);
            TextView s = updateView.findViewById(R.id.title);
            TextView msg = updateView.findViewById(R.id.text);

            cd.setCancelable(true);
            cd.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            ScaleAnimation anim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, 1, 0.5f, 1, 0.5f);
            anim.setDuration(200);
            anim.setFillAfter(true);
            lina.startAnimation(anim);

            s.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
            n.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
            msg.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));

            s.setText("ترک گروه");
            // The message reads "Are you sure you want to leave " followed by the group name.
            msg.setText("آیا از ترک ".concat(app_data.getString("cg_name", "").concat(" اطمینان دارید؟")));
            y.setTextColor(0xFFF44336);

            _rippleRoundStroke(y, getSafeColorRaw(colors, defaultColors, "main_button_background", "#000000", isDark),
                    getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), 25, 0, "#FFFFFF");
            _rippleRoundStroke(n, getSafeColorRaw(colors, defaultColors, "main_button_background", "#000000", isDark),
                    getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), 25, 0, "#FFFFFF");

            lina.setBackground(new GradientDrawable() {
                public GradientDrawable getIns(int a, int b) {
                    setCornerRadius(a);
                    setColor(b);
                    return this;
                }
            }.getIns((int) 28, getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark)));

            // Shows the loader first, then sends LeaveGroup with the group guid as the inner
            // payload. mp holds the inner payload so that map can be reused for the envelope and
            // then for the data_enc params.
            y.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    cd.dismiss();
                    _telegramLoaderDialog(true);
                    mp = new HashMap<>();
                    mp.put("guid", app_data.getString("cg_guid", ""));
                    map = new HashMap<>();
                    map.put("auth", app_data.getString("auth", ""));
                    try {
                        map.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(mp)));
                    } catch (Exception e) { }
                    map.put("method", "LeaveGroup");
                    _CreateHash(map);
                    map = new HashMap<>();
                    map.put("data_enc", string_enc);
                    leave_group.setParams(map, 1);
                    leave_group.setHeaders(header);
                    // The tag is empty because the leave listener ignores it.
                    leave_group.startRequestNetwork("POST",
                            "https://service.example/v2/group/leave-group.php", "",
                            _leave_group_request_listener);
                }
            });

            n.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    cd.dismiss();
                }
            });

            cd.show();
        }
    });
}

	/**
	 * Shows a custom toast as a popup that slides in from the top or bottom, then slides out after
	 * _duration milliseconds or when its close icon is tapped. _anim_duration sets both slide
	 * times in milliseconds. An _icon_name of "error" shows the error icon; every other value
	 * shows the success icon.
	 */
	public void _AdvancedToast(final String _msg, final boolean _is_top, final String _bg_color, final double _duration, final double _anim_duration, final String _icon_name) {
				// 1) Inflate کردن layout
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View toastView = inflater.inflate(R.layout.peltetec_new_toast, null);
				
				// بستن popup قبلی (در صورت وجود)
				if (currentPopup != null && currentPopup.isShowing()) {
						currentPopup.dismiss();
				}
				
				// 2) PopupWindow برای نمایش روی همه‌چیز
				final PopupWindow popup = new PopupWindow(
				toastView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				true
				);
				popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
				popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// With focus and outside touches off, the activity underneath keeps receiving
				// touches and keyboard input while the toast is visible.
				popup.setOutsideTouchable(false);
				popup.setFocusable(false);
				
				currentPopup = popup; // ذخیره کردن popup جدید
				
				// 3) پیدا کردن ویوها
				final LinearLayout bgAlert = toastView.findViewById(R.id.bg_alert);
				final TextView textToast = toastView.findViewById(R.id.text_toast);
				final ImageView icClose = toastView.findViewById(R.id.ic_close);
				final ImageView icAlarm = toastView.findViewById(R.id.ic_alarm);
				
				// 4) تنظیم پیام
				textToast.setText(_msg);
				
				// 5) تنظیم رنگ پس‌زمینه
				_rippleRoundStroke(bgAlert, _bg_color, "#00000000", (int)27, 0,"#FFFFFF");
				
				icClose.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a);setColor(b); return this; } }.getIns((int)300, 0x50FFFFFF));
				// 6) تبدیل مدت‌زمان به long
				final long duration = (long) _duration;
				final long animDuration = (long) _anim_duration;
				
				// 7) مکان شروع و پایان انیمیشن
				float offY = _is_top ? -500 : 500;
				final float startY = offY;
				final float endY = 0;
				
				// 8) نمایش Popup در بالا یا پایین
				if (_is_top) {
						// A top toast sits 90 dp below the top edge. A bottom toast sits 50 px
						// above the bottom edge.
						int statusBarHeight = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics()
						);
						popup.showAtLocation(toastView, Gravity.TOP, 0, statusBarHeight);
						} else {
						popup.showAtLocation(toastView, Gravity.BOTTOM, 0, 50);
				}
				
				if (_icon_name.equals("error")) {
				icAlarm.setImageResource(R.drawable.icon_error_round);
				} else {
					icAlarm.setImageResource(R.drawable.ic_success_rounded);
					}
					
				// 9) شروع انیمیشن ورود
				toastView.setTranslationY(startY);
				toastView.animate()
				.translationY(endY)
				.setDuration(animDuration)
				.start();
				
				// 10) کلیک روی آیکون ضربدر → حذف فوری (با انیمیشن)
				icClose.setOnClickListener(v -> {
						toastView.animate()
						.translationY(startY)
						.setDuration(animDuration)
						.withEndAction(() -> popup.dismiss())
						.start();
				});
				
				// 11) بعد از مدت مشخص → انیمیشن خروج و حذف
				new Handler().postDelayed(() -> {
						if (popup.isShowing()) {
								toastView.animate()
								.translationY(startY)
								.setDuration(animDuration)
								.withEndAction(() -> popup.dismiss())
								.start();
						}
				}, duration);
		}
	/**
	 * Puts the bar half its height above its place at zero alpha, then fades and slides it down
	 * over 230 ms, slowing at the end.
	 */
	private void showTopLayout(final View layout) {
    layout.setVisibility(View.VISIBLE);
    layout.setAlpha(0f);
    layout.setTranslationY(-layout.getHeight() / 2f);
    layout.animate()
          .alpha(1f)
          .translationY(0f)
          .setDuration(230)
          .setInterpolator(new DecelerateInterpolator())
          .start();
}

/**
 * Fades and slides the bar half its height up over 180 ms, speeding up. It is set to GONE only
 * after the animation ends, so it stays visible while moving.
 */
private void hideTopLayout(final View layout) {
    layout.animate()
          .alpha(0f)
          .translationY(-layout.getHeight() / 2f)
          .setDuration(180)
          .setInterpolator(new AccelerateInterpolator())
          .withEndAction(() -> layout.setVisibility(View.GONE))
          .start();
}
	
	/**
	 * Shows or closes a blocking loader. With true, it builds a new dialog whose linear2 holds the
	 * spinner and whose linear1 is a hidden confirm panel. Back or an outside tap dismisses it,
	 * and the dismiss listener then swaps the panels and shows it again, so the confirm panel
	 * appears. Its no button sets the final flag and closes the loader for good; its yes button
	 * returns to the spinner. With false, it sets the final flag and dismisses.
	 */
	public void _telegramLoaderDialog(final boolean _show) {
		if (_show) {
			load = new AlertDialog.Builder(GroupInfoActivity.this).create();
			View loadview = getLayoutInflater().inflate(R.layout.loading, null);
			load.setView(loadview);
			
			LinearLayout linear1 = loadview.findViewById(R.id.linear3);
			LinearLayout linear2 = loadview.findViewById(R.id.linear2);
			LinearLayout loadcon = loadview.findViewById(R.id.layout_progress);
			LinearLayout bg = loadview.findViewById(R.id.background);
			TextView no = loadview.findViewById(R.id.textview4);
			TextView yes = loadview.findViewById(R.id.textview3);
			TextView msg = loadview.findViewById(R.id.textview1);
			TextView des = loadview.findViewById(R.id.textview2);
			
			load.setCancelable(true);
			load.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			load.show();
			
			
			
			
			// ساخت RadialProgressView
			RadialProgressView progressView = new RadialProgressView(this);
			// تغییر رنگ در صورت نیاز (مثلاً از JSON)
			String colorStr = getSafeColorRaw(colors, defaultColors, "accent", "#FF00B9B9", isDark);
			try {
					progressView.setProgressColor(Color.parseColor(colorStr));
			} catch (IllegalArgumentException ignored) {
			}
			// The progress view is created in code and appended to layout_progress, tinted with
			// the accent colour when that colour parses.
			loadcon.addView(progressView);
			
			linear1.setVisibility(View.GONE);
			linear1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a);setColor(b); return this; } }.getIns((int)30, getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
			linear2.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a);setColor(b); return this; } }.getIns((int)30, getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
			
			yes.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#000000", isDark)));
			no.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
			msg.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
			des.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
			
			bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					boolean visible = (linear1.getVisibility() == View.VISIBLE);
					
					if (visible) {
						linear1.setVisibility(View.GONE);
						linear2.setVisibility(View.VISIBLE);
						} else {
						linear1.setVisibility(View.VISIBLE);
						linear2.setVisibility(View.GONE);
					}
				}
			});
			
			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancable_dialog_loader = true;
					load.dismiss();  // بستن لودینگ
				}
			});
			
			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// برگشت به حالت اصلی (لودر)
					linear1.setVisibility(View.GONE);
					linear2.setVisibility(View.VISIBLE);
				}
			});
			// The flag separates a real close from back or an outside tap. If it is set, it is
			// reset and the dialog stays closed. If not, the two panels swap and the dialog is
			// shown again.
			load.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					
					if (cancable_dialog_loader) {
						// اگر کاربر "متوقف کن" زده، هیچی ریست نکن
						cancable_dialog_loader = false;
						load.dismiss();
						} else {
						if (linear1.getVisibility() == View.VISIBLE) {
								linear1.setVisibility(View.GONE);
								linear2.setVisibility(View.VISIBLE);
								} else {
								linear1.setVisibility(View.VISIBLE);
								linear2.setVisibility(View.GONE);
						}
						load.show(); // نمایش دوباره لودر
					}
				}
			});
			
			} else {
			// The flag is set before the check. If no loader is showing, it stays set until the
			// next loader dismissal consumes it.
			cancable_dialog_loader = true;
			if (load != null && load.isShowing()) {
				load.dismiss();
			}
		}
	}

	
	
	/**
	 * The old colour filter is cleared before the new solid-colour filter is applied. _color must
	 * parse as a colour.
	 */
	public void _ColourFilter (final ImageView _img, final String _color) {
				
		_img.clearColorFilter();
		_img.setColorFilter(Color.parseColor(_color.toString()));
		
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
	 * Returns a value from _min to _max with both ends included. For example, 1 and 6 call
	 * nextInt(6) and add 1, giving 1 through 6.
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
	public float getDip(int _input){
		// Converts a dp value to pixels as a float, without rounding, unlike dpToPx.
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
		
		
		
	}public void _profileImageLibrary() { 
		
		
		
	}
	
	public void drawableclass() {
	}
	
	
	/**
	 * Picks the colour source from peltetec_theme_number: "2" picks crimsonrose.json, "6" picks
	 * custom, and "6.9" truncates to 6. A non-number keeps inputNumber at its previous value (0 at
	 * first). A value outside 0..6 falls back to aquaflow.json.
	 */
	public void _loadTheme()	{
		// The index is changed only when the key exists and parses. Otherwise inputNumber keeps
		// its current value.
		if (app_data.contains("peltetec_theme_number")) {
			try {
				inputNumber = Double.parseDouble(app_data.getString("peltetec_theme_number", ""));
			} catch (Exception e) { }
		};
		final String[] themeList = {"aquaflow.json", "emeraldgreen.json", "crimsonrose.json", "vividviolet.json", "sunsetorange.json", "royalblue.json", "custom"};
		final String themeFile = (inputNumber >= 0 && inputNumber < themeList.length) ? themeList[(int) inputNumber] : "aquaflow.json";
		if (!themeFile.equals("custom")) {
			// Bundled themes arrive through a callback that sets defaultColors from
			// app_default_theme and colors from the theme's "colors" object. A parse failure there
			// leaves both fields as they were.
			ThemeManager.loadTheme(this, themeFile, new ThemeManager.ThemeCallback() {
				@Override
				public void onThemeReady(JSONObject theme) {
					try {
						String def = app_data.getString("app_default_theme", "");
						defaultColors = new JSONObject(def);
						colors = theme.getJSONObject("colors");
						String themeName = theme.getString("theme_name");
						} catch (Exception e) {
					}
				}
				
				@Override
				public void onThemeError(String error) {
					// مثلاً Toast نمایش بده
					SketchwareUtil.showMessage(getApplicationContext(), error);
				}
			});
			} else {
			try {
				// 1) خواندن رشتهٔ JSON ذخیره‌شده
				String def = app_data.getString("app_default_theme", "");
				defaultColors = new JSONObject(def);
				
				// 2) خواندن و parse کردن custom_theme (اگر دارید)
				String customJson = app_data.getString("custom_theme", null);
				if (customJson != null) {
					try {
						JSONObject customObj = new JSONObject(customJson);
						colors = customObj;
						} catch (JSONException e) {
					}
				}
			} catch (Exception e) {
			}
		}
}
	/**
	 * Binds member rows, or placeholder rows while online_list is false. _data sets the row count
	 * and the last-row divider, but member content comes from the listmap field. online_list
	 * should therefore be true only when this adapter was given listmap.
	 */
	public class Recyclerview1Adapter extends RecyclerView.Adapter<Recyclerview1Adapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Recyclerview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _i) {
			// Rows are inflated without a parent, which drops the layout's root parameters.
			// Setting MATCH_PARENT width and WRAP_CONTENT height here restores full-width rows.
			View _view = getLayoutInflater().inflate(R.layout.group_member_in_info, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_view.setLayoutParams(_lp);
			return new ViewHolder(_view);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _vh, final int _position) {
			View _view = _vh.itemView;
			
			LinearLayout linear1 = _view.findViewById(R.id.linear1);
			LinearLayout lin1 = _view.findViewById(R.id.offline);
			LinearLayout none = _view.findViewById(R.id.none1);
			TextView admin_role = _view.findViewById(R.id.member_type);
			LinearLayout linear2 = _view.findViewById(R.id.linear2);
			ImageView profile = _view.findViewById(R.id.profile);
			LinearLayout linear8 = _view.findViewById(R.id.linear8);
			TextView last_seen = _view.findViewById(R.id.last_seen);
			ImageView blue_tick = _view.findViewById(R.id.imageview1);
			ImageView singer = _view.findViewById(R.id.ic_singer);
			TextView name = _view.findViewById(R.id.name);
			LinearLayout none2 = _view.findViewById(R.id.linear7);
			LinearLayout shimmer1 = _view.findViewById(R.id.shimmer_1);
			LinearLayout shimmer2 = _view.findViewById(R.id.shimmer_2);
			LinearLayout shimmer3 = _view.findViewById(R.id.shimmer_3);
			
			// For members, the row needs admin, badges, name, profile, color and profile_shape,
			// plus admin_role when admin is "true". A missing key makes toString throw during
			// binding.
			if (online_list) {
				linear1.setVisibility(View.VISIBLE);
				lin1.setVisibility(View.GONE);
				_rippleRoundStroke(linear1, getSafeColorRaw(colors, defaultColors, "background", "#FFFFFF", isDark), "#E0E0E0", (int)(0), 0, "#FFFFFF");
				_ColourFilter(singer, getSafeColorRaw(colors, defaultColors, "primary_text", "#FFFFFF", isDark));
				name.setTextColor(getSafeColor(colors, defaultColors, "primary_text", "#FFFFFFFF", isDark));
				admin_role.setTextColor(getSafeColor(colors, defaultColors, "secondary_text", "#FFFFFFFF", isDark));
				// Admins get a role label: "owner" shows the owner text and any other role shows
				// the admin text. Non-admins have the label hidden.
				if ((listmap.get((int)_position)).get("admin").toString().equals("true")) {
					admin_role.setVisibility(View.VISIBLE);
					if ((listmap.get((int)_position)).get("admin_role").toString().equals("owner")) {
						admin_role.setText("مالک");
					}
					else {
						admin_role.setText("مدیر");
					}
				}
				else {
					admin_role.setVisibility(View.GONE);
				}
				// online is optional. When it is "false" the text is the layout's own, so a
				// recycled row does not keep "آنلاین".
				if ((listmap.get((int)_position)).containsKey("online")) {
					if ((listmap.get((int)_position)).get("online").toString().equals("true")) {
						last_seen.setText("آنلاین");
						last_seen.setTextColor(getSafeColor(colors, defaultColors, "accent", "#FFFFFFFF", isDark));
					}
					else {
						last_seen.setText("اخیراً آنلاین بوده");
						last_seen.setTextColor(getSafeColor(colors, defaultColors, "secondary_text", "#FFFFFFFF", isDark));
					}
				}
				if ((listmap.get((int)_position)).get("badges").toString().contains("blue tick")) {
					blue_tick.setImageResource(R.drawable.verified_2);
				}
				else {
					if ((listmap.get((int)_position)).get("badges").toString().contains("developer")) {
						blue_tick.setImageResource(R.drawable.verified_1);
					}
					else {
						blue_tick.setImageResource(R.drawable.transparent);
					}
				}
				if ((listmap.get((int)_position)).get("badges").toString().contains("singer")) {
					singer.setVisibility(View.VISIBLE);
				}
				else {
					singer.setVisibility(View.GONE);
				}
				name.setText((listmap.get((int)_position)).get("name").toString());
				// A profile of "null" loads only the letter avatar, even though a URL is still
				// built from it. Any other value loads that file from the download base.
				if ((listmap.get((int)_position)).get("profile").toString().equals("null")) {
					loadProfileImage(getApplicationContext(), (listmap.get((int)_position)).get("name").toString(), "https://dl.service.example/u/".concat((listmap.get((int)_position)).get("profile").toString()), false, profile,  (listmap.get((int)_position)).get("color").toString(), (listmap.get((int)_position)).get("profile_shape").toString());
					} else {
					loadProfileImage(getApplicationContext(), (listmap.get((int)_position)).get("name").toString(), "https://dl.service.example/u/".concat((listmap.get((int)_position)).get("profile").toString()), true, profile,  (listmap.get((int)_position)).get("color").toString(), (listmap.get((int)_position)).get("profile_shape").toString());
				}
				// On every tap, the tapped member's fields are written to the chat_* preferences
				// for ChatActivity, even when the debounce then skips the navigation. guid, mute,
				// username, bio, ban and both blocked flags must be present, or toString throws.
				linear1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						app_data.edit().putString("chat_guid", (listmap.get((int)_position)).get("guid").toString()).commit();
						app_data.edit().putString("chat_profile", (listmap.get((int)_position)).get("profile").toString()).commit();
						app_data.edit().putString("chat_name", (listmap.get((int)_position)).get("name").toString()).commit();
						app_data.edit().putString("chat_badges", (listmap.get((int)_position)).get("badges").toString()).commit();
						app_data.edit().putString("chat_color", (listmap.get((int)_position)).get("color").toString()).commit();
						app_data.edit().putString("chat_mute", (listmap.get((int)_position)).get("mute").toString()).commit();
						app_data.edit().putString("chat_username", (listmap.get((int)_position)).get("username").toString()).commit();
						app_data.edit().putString("chat_bio", (listmap.get((int)_position)).get("bio").toString()).commit();
						app_data.edit().putString("chat_blocked", (listmap.get((int)_position)).get("blocked_by_second_user").toString()).commit();
						app_data.edit().putString("chat_blocking", (listmap.get((int)_position)).get("blocked_by_first_user").toString()).commit();
						app_data.edit().putString("chat_ban", (listmap.get((int)_position)).get("ban").toString()).commit();
						app_data.edit().putString("chat_profile_shape", (listmap.get((int)_position)).get("profile_shape").toString()).commit();
						if (!isClicking) {
							isClicking = true;
							intent.setClass(getApplicationContext(), ChatActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									isClicking = false; // نیم ثانیه بعد دوباره کلیک فعال میشه
								}
							}, 500);
						}
					}
				});
			}
			else {
				linear1.setVisibility(View.GONE);
				lin1.setVisibility(View.VISIBLE);
				lin1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a);setColor(b); return this; } }.getIns((int)0, getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
				shimmer1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a);setColor(b); return this; } }.getIns((int)150, getSafeColor(colors, defaultColors, "shimmer", "#FFF5F5F5", isDark)));
				shimmer2.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a);setColor(b); return this; } }.getIns((int)150, getSafeColor(colors, defaultColors, "shimmer", "#FFF5F5F5", isDark)));
				shimmer3.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a);setColor(b); return this; } }.getIns((int)150, getSafeColor(colors, defaultColors, "shimmer", "#FFF5F5F5", isDark)));
			}
			none.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#FFFFFFFF", isDark));
			// The divider under a row is hidden for the last row and shown for every other row. A
			// recycled view can move between the two, so both branches set its visibility.
			if (_position == _data.size() - 1) {
				none.setVisibility(View.GONE);
			} else {
				none.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public int getItemCount() {
			return _data.size();
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
	}
	}
