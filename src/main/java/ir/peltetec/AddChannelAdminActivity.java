/*
 * Shows one group member's name and avatar in the stored theme colors, with a single button that
 * makes the member an admin or removes them. A tap builds the inner request (group, member,
 * action) and encrypts it under auth. It wraps that with auth and method, and _CreateHash then
 * encrypts the whole map under package_n into string_enc and builds fresh signed headers. The POST
 * body carries only data_enc. The button stays disabled until the response listener runs; it
 * finishes the screen when the reply contains "success".
 */
package ir.peltetec;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;

/**
 * The member GroupMembersActivity stored under the admin_* keys, made an admin of cg_guid or no
 * longer one (set-admin). admin_is_owner holds the member's "admin" field.
 */
public class AddChannelAdminActivity extends AppCompatActivity {
	
	/**
	 * Holds the request envelope handed to _CreateHash, then is replaced by the body that holds
	 * only data_enc.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	private HashMap<String, Object> header = new HashMap<>();
	/**
	 * Written by _CreateHash and read straight after it in the click handler; no other code sets
	 * it.
	 */
	private String string_enc = "";
	private String package_n = "";
	private boolean isDark = false;
	/**
	 * Comes from admin_is_owner and picks the action, the button label and the success toast.
	 */
	private boolean is_admin = false;
	private JSONObject defaultColors;
	
	private LinearLayout linear1;
	private LinearLayout toolbar;
	private TextView textview1;
	private ImageView back;
	private TextView name;
	private ImageView profile;
	private TextView set_admin;
	
	private SharedPreferences app_data;
	private RequestNetwork set_admin_request;
	private RequestNetwork.RequestListener _set_admin_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.add_channel_admin);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		toolbar = findViewById(R.id.toolbar);
		textview1 = findViewById(R.id.textview1);
		back = findViewById(R.id.back);
		name = findViewById(R.id.name);
		profile = findViewById(R.id.profile);
		set_admin = findViewById(R.id.set_admin);
		app_data = getSharedPreferences("app_data", Activity.MODE_PRIVATE);
		set_admin_request = new RequestNetwork(this);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		set_admin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Off while a request is out so a second tap cannot send a duplicate; both
				// listener callbacks turn it back on.
				set_admin.setEnabled(false);
				HashMap<String, Object> inner = new HashMap<>();
				inner.put("group_guid", app_data.getString("cg_guid", ""));
				inner.put("user_guid", app_data.getString("admin_guid", ""));
				// Example: admin_is_owner "true" makes is_admin true, so the action is "remove"
				// and the label reads as removal.
				inner.put("action", is_admin ? "remove" : "add");
				map = new HashMap<>();
				map.put("auth", app_data.getString("auth", ""));
				try {
					map.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(inner)));
				} catch (Exception e) {
				}
				map.put("method", "SetGroupAdmin");
				// Must run before map is replaced, because it serializes map and sets header and
				// string_enc, which the following lines send.
				_CreateHash(map);
				map = new HashMap<>();
				map.put("data_enc", string_enc);
				set_admin_request.setParams(map, 1);
				set_admin_request.setHeaders(header);
				set_admin_request.startRequestNetwork("POST", "https://chatapp.example/v2/group/set-admin", "", _set_admin_request_listener);
			}
		});
		
		_set_admin_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				set_admin.setEnabled(true);
				// Only a substring test on the raw reply, so any reply text containing "success"
				// counts.
				if (_param2.contains("success")) {
					SketchwareUtil.showMessage(getApplicationContext(), is_admin ? "از مدیران حذف شد." : "به مدیران اضافه شد.");
					finish();
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "شما دسترسی انجام این کار را ندارید.");
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				set_admin.setEnabled(true);
				SketchwareUtil.showMessage(getApplicationContext(), "دسترسی خود به اینترنت را بررسی کنید.");
			}
		};
	}
	
	private void initializeLogic() {
		// Dark mode is on only when the stored string is exactly "true".
		isDark = app_data.getString("dark_mode", "").equals("true");
		// A missing or malformed app_default_theme is caught and leaves defaultColors null.
		try {
			defaultColors = new JSONObject(app_data.getString("app_default_theme", ""));
		} catch (Exception e) {
		}
		is_admin = app_data.getString("admin_is_owner", "").equals("true");
		// No screen theme object is passed here, only defaultColors, the key, the fallback hex and
		// the dark flag.
		linear1.setBackgroundColor(GroupMembersActivity.getSafeColor(null, defaultColors, "background", "#FFFFFF", isDark));
		toolbar.setBackgroundColor(GroupMembersActivity.getSafeColor(null, defaultColors, "toolbar", "#F5F5F5", isDark));
		textview1.setTextColor(GroupMembersActivity.getSafeColor(null, defaultColors, "primary_text", "#000000", isDark));
		name.setTextColor(GroupMembersActivity.getSafeColor(null, defaultColors, "primary_text", "#000000", isDark));
		GradientDrawable button = new GradientDrawable();
		// GradientDrawable takes the radius in pixels, so it does not scale with screen density.
		button.setCornerRadius(28);
		button.setColor(GroupMembersActivity.getSafeColor(null, defaultColors, "accent", "#00B9B9", isDark));
		set_admin.setBackground(button);
		name.setText(app_data.getString("admin_name", ""));
		set_admin.setText(is_admin ? "حذف از مدیران" : "ارتقا به مدیر");
		// An admin_profile of "null" means no picture; the URL is still built, and the boolean
		// tells loadProfileImage whether to use it.
		StickyProfileDecoration.loadProfileImage(getApplicationContext(), app_data.getString("admin_name", ""), "https://dl.chatapp.example/u/".concat(app_data.getString("admin_profile", "null")), !app_data.getString("admin_profile", "null").equals("null"), profile, app_data.getString("admin_color", ""), app_data.getString("admin_profile_shape", ""));
	}
	
	/**
	 * Encrypts the map under package_n into string_enc and signs the headers, as the other
	 * screens' _CreateHash do.
	 */
	public void _CreateHash(final HashMap<String, Object> _map) {
		try {
			// Seconds since the epoch; the signature is the SHA-256 of package_n followed by this
			// decimal number, and it is sent beside the timestamp.
			long timestamp = System.currentTimeMillis() / 1000;
			StringBuilder hexString = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest((package_n + timestamp).getBytes(StandardCharsets.UTF_8))) {
				// "%02x" gives two lowercase hex digits per byte, so the 32-byte digest becomes 64
				// characters.
				hexString.append(String.format("%02x", b));
			}
			// A new map on each call, so headers from an earlier request are never reused.
			header = new HashMap<>();
			header.put("X-App-Auth", "YOUR_APP_AUTH");
			header.put("User-Agent", "Peltetec/1.0.7");
			header.put("X-App-Timestamp", String.valueOf(timestamp));
			header.put("X-App-Signature", hexString.toString());
			string_enc = AESCrypt.encrypt(package_n, new Gson().toJson(_map));
		} catch (Exception e) {
		}
	}
}
