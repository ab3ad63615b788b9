package ir.peltetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Home: my profile is fetched and cached, the conversations are listed, and the entries open
 * the other screens. A notification's Intent opens or mutes its conversation once the list is in.
 */
public class MainActivity extends AppCompatActivity {
	
	private HashMap<String, Object> map = new HashMap<>();
	private HashMap<String, Object> header = new HashMap<>();
	private HashMap<String, Object> rs = new HashMap<>();
	private HashMap<String, Object> myinfo_map = new HashMap<>();
	private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
	private String string_enc = "";
	private String package_n = "";
	private String pending_open = "";
	private String pending_mute = "";
	
	private TextView search;
	private TextView settings;
	private TextView add_story;
	private TextView new_group;
	private TextView new_channel;
	private TextView world_time;
	private TextView empty_text;
	private RecyclerView recyclerview1;
	
	private Intent intent = new Intent();
	private SharedPreferences app_data;
	private SharedPreferences name_user;
	private SharedPreferences photo_user;
	private SharedPreferences num;
	private RequestNetwork get_profile;
	private RequestNetwork get_chats;
	private RequestNetwork mute;
	private RequestNetwork.RequestListener _get_profile_request_listener;
	private RequestNetwork.RequestListener _get_chats_request_listener;
	private RequestNetwork.RequestListener _mute_request_listener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initialize(savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle savedInstanceState) {
		search = findViewById(R.id.search);
		settings = findViewById(R.id.settings);
		add_story = findViewById(R.id.add_story);
		new_group = findViewById(R.id.new_group);
		new_channel = findViewById(R.id.new_channel);
		world_time = findViewById(R.id.world_time);
		empty_text = findViewById(R.id.empty_text);
		recyclerview1 = findViewById(R.id.recyclerview1);
		app_data = getSharedPreferences("app_data", Context.MODE_PRIVATE);
		name_user = getSharedPreferences("name_user", Activity.MODE_PRIVATE);
		photo_user = getSharedPreferences("photo_user", Activity.MODE_PRIVATE);
		num = getSharedPreferences("num", Activity.MODE_PRIVATE);
		get_profile = new RequestNetwork(this);
		get_chats = new RequestNetwork(this);
		mute = new RequestNetwork(this);
		
		search.setOnClickListener(_open(SearchActivity.class));
		settings.setOnClickListener(_open(SettingsActivity.class));
		new_group.setOnClickListener(_open(CreateGroupActivity.class));
		new_channel.setOnClickListener(_open(CreateChannelActivity.class));
		world_time.setOnClickListener(_open(WorldTimeActivity.class));
		add_story.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				app_data.edit().putString("select_image_from", "story").commit();
				intent.setClass(getApplicationContext(), GalleryActivity.class);
				startActivity(intent);
			}
		});
		
		// The profile is cached as my_info and its fields under the keys the other screens read.
		_get_profile_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				try {
					rs = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
					if (rs.get("message").toString().equals("success")) {
						myinfo_map = new Gson().fromJson(AESCrypt.decrypt(app_data.getString("auth", ""), rs.get("data").toString().replace("!", "")), new TypeToken<HashMap<String, Object>>(){}.getType());
						SharedPreferences.Editor info_editor = app_data.edit().putString("my_info", new Gson().toJson(myinfo_map));
						for (String key : new String[]{"name", "username", "bio", "number", "profile", "color", "profile_shape", "badges"}) {
							info_editor.putString(key, myinfo_map.get(key).toString());
						}
						info_editor.commit();
						name_user.edit().putString("name_user", myinfo_map.get("username").toString().equals("null") ? "" : myinfo_map.get("username").toString()).commit();
						photo_user.edit().putString("photo_user", myinfo_map.get("profile").toString().equals("null") ? "" : "https://dl.chatservice.example/u/".concat(myinfo_map.get("profile").toString())).commit();
						num.edit().putString("num", myinfo_map.get("number").toString().equals("null") ? app_data.getString("guid", "") : myinfo_map.get("number").toString()).commit();
					}
				} catch (Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), "دریافت اطلاعات پروفایل ناموفق بود.");
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
			}
		};
		
		_get_chats_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				try {
					rs = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
					if (rs.get("message").toString().equals("success")) {
						ArrayList<HashMap<String, Object>> newList = new Gson().fromJson(AESCrypt.decrypt(app_data.getString("auth", ""), rs.get("data").toString()), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
						DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new MainDiffUtil(listmap, newList));
						listmap.clear();
						listmap.addAll(newList);
						diff.dispatchUpdatesTo(recyclerview1.getAdapter());
						empty_text.setVisibility(listmap.isEmpty() ? View.VISIBLE : View.GONE);
						for (HashMap<String, Object> row : listmap) {
							if (row.get("guid").toString().equals(pending_open)) {
								_openRow(row);
							}
							if (row.get("guid").toString().equals(pending_mute)) {
								_mute(row);
							}
						}
						pending_open = "";
						pending_mute = "";
					}
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
			}
		};
		
		_mute_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				try {
					rs = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
					if (rs.get("message").toString().equals("success")) {
						SketchwareUtil.showMessage(getApplicationContext(), "اعلان‌های این گفتگو بی‌صدا شد.");
					}
					else {
						SketchwareUtil.showMessage(getApplicationContext(), rs.get("message").toString());
					}
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
			}
		};
	}
	
	private void initializeLogic() {
		// A notification's Intent comes here without the start screen: the lock comes first, and
		// passes the Intent's extras back here once unlocked.
		if (app_data.getString("peltetec_password", "").equals("on") && !LockActivity.unlocked) {
			app_data.edit().putString("lock_come_from", "start").commit();
			intent.setClass(getApplicationContext(), LockActivity.class);
			startActivity(intent.putExtras(getIntent()));
			finish();
			return;
		}
		// Every screen's _loadTheme reads the default theme's colours from app_default_theme.
		if (!app_data.contains("app_default_theme")) {
			ThemeManager.loadTheme(this, "aquaflow.json", new ThemeManager.ThemeCallback() {
				@Override
				public void onThemeReady(JSONObject theme) {
					app_data.edit().putString("app_default_theme", theme.optJSONObject("colors").toString()).commit();
				}
				
				@Override
				public void onThemeError(String error) {
					SketchwareUtil.showMessage(getApplicationContext(), error);
				}
			});
		}
		recyclerview1.setLayoutManager(new LinearLayoutManager(this));
		recyclerview1.setAdapter(new Recyclerview1Adapter(listmap));
		empty_text.setVisibility(View.GONE);
		map = new HashMap<>();
		map.put("auth", app_data.getString("auth", ""));
		map.put("method", "GetProfileInfo");
		_send(get_profile, "https://chatservice.example/v3/user/get-info", _get_profile_request_listener);
		_handleIntent(getIntent());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (app_data.getString("story_file_choosed", "").equals("true")) {
			app_data.edit().putString("story_file_choosed", "false").commit();
			intent.setClass(getApplicationContext(), AddSpActivity.class);
			intent.putExtra("FILE_URL", app_data.getString("upload_path", ""));
			intent.putExtra("number_list_story", "00");
			startActivity(intent);
		}
		map = new HashMap<>();
		map.put("auth", app_data.getString("auth", ""));
		map.put("method", "GetChats");
		try {
			map.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), "{}"));
		} catch (Exception e) {
		}
		_send(get_chats, "https://chatapp.example/v2/chat/get-chats", _get_chats_request_listener);
	}
	
	/**
	 * A notification tap carries the conversation's type and guid; its mute action carries type
	 * "mute". Both wait for the list, which holds the rows they need.
	 */
	public void _handleIntent(final Intent _intent) {
		String type = _intent.getStringExtra("type");
		String guid = _intent.getStringExtra("guid");
		if (type == null || guid == null) return;
		if (type.equals("mute")) {
			pending_mute = guid;
		}
		else {
			if (type.equals("chat") || type.equals("group") || type.equals("channel")) {
				pending_open = guid;
			}
		}
	}
	
	public View.OnClickListener _open(final Class<?> _screen) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), _screen);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			}
		};
	}
	
	/**
	 * Stores the row's keys the way SearchActivity does and opens the conversation.
	 */
	public void _openRow(final HashMap<String, Object> _row) {
		if (_row.get("type").toString().equals("chat")) {
			app_data.edit().putString("chat_guid", _row.get("guid").toString()).commit();
			app_data.edit().putString("chat_profile", _row.get("profile").toString()).commit();
			app_data.edit().putString("chat_name", _row.get("name").toString()).commit();
			app_data.edit().putString("chat_badges", _row.get("badges").toString()).commit();
			app_data.edit().putString("chat_color", _row.get("color").toString()).commit();
			app_data.edit().putString("chat_mute", _row.get("mute").toString()).commit();
			app_data.edit().putString("chat_username", _row.get("username").toString()).commit();
			app_data.edit().putString("chat_bio", _row.get("bio").toString()).commit();
			app_data.edit().putString("chat_blocked", _row.get("blocked_by_second_user").toString()).commit();
			app_data.edit().putString("chat_blocking", _row.get("blocked_by_first_user").toString()).commit();
			app_data.edit().putString("chat_ban", _row.get("ban").toString()).commit();
			app_data.edit().putString("chat_profile_shape", _row.get("profile_shape").toString()).commit();
			intent.setClass(getApplicationContext(), ChatActivity.class);
		}
		else {
			app_data.edit().putString("cg_guid", _row.get("guid").toString()).commit();
			app_data.edit().putString("cg_profile", _row.get("profile").toString()).commit();
			app_data.edit().putString("cg_name", _row.get("name").toString()).commit();
			app_data.edit().putString("cg_badges", _row.get("badges").toString()).commit();
			app_data.edit().putString("cg_color", _row.get("color").toString()).commit();
			app_data.edit().putString("cg_username", _row.get("username").toString()).commit();
			app_data.edit().putString("cg_bio", _row.get("bio").toString()).commit();
			app_data.edit().putString("cg_members_count", _row.get("members_count").toString()).commit();
			app_data.edit().putString("cg_admin", _row.get("admin").toString()).commit();
			app_data.edit().putString("cg_joined", _row.get("joined").toString()).commit();
			app_data.edit().putString("cg_mute", _row.get("mute").toString()).commit();
			app_data.edit().putString("cg_profile_shape", _row.get("profile_shape").toString()).commit();
			app_data.edit().putString("cg_type", _row.get("type").toString()).commit();
			app_data.edit().putString("cg_permissions", new Gson().toJson(_row.get("permissions"))).commit();
			intent.setClass(getApplicationContext(), ChannelActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
	}
	
	/**
	 * The private-chat mute of UserInfoActivity, or the group mute of GroupInfoActivity, which
	 * also leaves the group's push topic.
	 */
	public void _mute(final HashMap<String, Object> _row) {
		HashMap<String, Object> inner = new HashMap<>();
		inner.put("guid", _row.get("guid").toString());
		inner.put("action", "mute");
		map = new HashMap<>();
		map.put("auth", app_data.getString("auth", ""));
		try {
			map.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(inner)));
		} catch (Exception e) {
		}
		if (_row.get("type").toString().equals("chat")) {
			map.put("method", "MuteUser");
			_send(mute, "https://backend.example/v2/chat/mute", _mute_request_listener);
		}
		else {
			map.put("method", "MuteGroup");
			FirebaseMessaging.getInstance().unsubscribeFromTopic(_row.get("guid").toString());
			_send(mute, "https://service.example/v3/group/mute", _mute_request_listener);
		}
	}
	
	/**
	 * Sends map in the envelope of the other screens' _CreateHash: the whole map encrypted under
	 * package_n as data_enc, with the signed headers.
	 */
	public void _send(final RequestNetwork _request, final String _url, final RequestNetwork.RequestListener _listener) {
		try {
			long timestamp = System.currentTimeMillis() / 1000;
			StringBuilder hexString = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest((package_n + timestamp).getBytes(StandardCharsets.UTF_8))) {
				hexString.append(String.format("%02x", b));
			}
			header = new HashMap<>();
			header.put("X-App-Auth", "YOUR_APP_AUTH");
			header.put("User-Agent", "Peltetec/1.0.7");
			header.put("X-App-Timestamp", String.valueOf(timestamp));
			header.put("X-App-Signature", hexString.toString());
			string_enc = AESCrypt.encrypt(package_n, new Gson().toJson(map));
		} catch (Exception e) {
		}
		HashMap<String, Object> body = new HashMap<>();
		body.put("data_enc", string_enc);
		_request.setParams(body, 1);
		_request.setHeaders(header);
		_request.startRequestNetwork("POST", _url, "", _listener);
	}
	
	public class Recyclerview1Adapter extends RecyclerView.Adapter<Recyclerview1Adapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Recyclerview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View _v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_items, parent, false);
			_v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(@NonNull ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			final HashMap<String, Object> _row = _data.get(_position);
			final LinearLayout box = _view.findViewById(R.id.box);
			final ImageView profile = _view.findViewById(R.id.profile);
			final TextView name = _view.findViewById(R.id.name);
			final TextView last_message = _view.findViewById(R.id.last_message);
			final TextView time = _view.findViewById(R.id.time);
			boolean saved = _row.get("guid").toString().equals(app_data.getString("guid", ""));
			name.setText(saved ? "پیام‌های ذخیره‌شده" : _row.get("name").toString());
			last_message.setText(_row.get("last_message").toString());
			time.setText(new SimpleDateFormat("HH:mm", Locale.US).format((long) (Double.parseDouble(_row.get("timestamp").toString()) * 1000)));
			if (saved) {
				RequestOptions shape = new RequestOptions().transform(_row.get("profile_shape").toString().equals("radial")
				? new MultiShapeTransformation(MultiShapeTransformation.ShapeType.CIRCLE, 0, 0)
				: _row.get("profile_shape").toString().equals("square")
				? new MultiShapeTransformation(MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 38)
				: new MultiShapeTransformation(MultiShapeTransformation.ShapeType.POLYGON, 10, 10));
				Glide.with(getApplicationContext()).load(R.drawable.saved_message).apply(shape).into(profile);
			}
			else {
				StickyProfileDecoration.loadProfileImage(getApplicationContext(), _row.get("name").toString(), "https://dl.chatapp.example/u/".concat(_row.get("profile").toString()), !_row.get("profile").toString().equals("null"), profile, _row.get("color").toString(), _row.get("profile_shape").toString());
			}
			box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					_openRow(_row);
				}
			});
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
