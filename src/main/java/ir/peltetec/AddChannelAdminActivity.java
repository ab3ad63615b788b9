package ir.peltetec;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The member GroupMembersActivity stored under the admin_* keys, made an admin of cg_guid or no
 * longer one (set-admin). admin_is_owner holds the member's "admin" field.
 */
public class AddChannelAdminActivity extends AppCompatActivity {
	
	private HashMap<String, Object> map = new HashMap<>();
	private HashMap<String, Object> header = new HashMap<>();
	private String string_enc = "";
	private String package_n = "";
	private boolean isDark = false;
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
				set_admin.setEnabled(false);
				HashMap<String, Object> inner = new HashMap<>();
				inner.put("group_guid", app_data.getString("cg_guid", ""));
				inner.put("user_guid", app_data.getString("admin_guid", ""));
				inner.put("action", is_admin ? "remove" : "add");
				map = new HashMap<>();
				map.put("auth", app_data.getString("auth", ""));
				try {
					map.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(inner)));
				} catch (Exception e) {
				}
				map.put("method", "SetGroupAdmin");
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
		isDark = app_data.getString("dark_mode", "").equals("true");
		try {
			defaultColors = new JSONObject(app_data.getString("app_default_theme", ""));
		} catch (Exception e) {
		}
		is_admin = app_data.getString("admin_is_owner", "").equals("true");
		linear1.setBackgroundColor(GroupMembersActivity.getSafeColor(null, defaultColors, "background", "#FFFFFF", isDark));
		toolbar.setBackgroundColor(GroupMembersActivity.getSafeColor(null, defaultColors, "toolbar", "#F5F5F5", isDark));
		textview1.setTextColor(GroupMembersActivity.getSafeColor(null, defaultColors, "primary_text", "#000000", isDark));
		name.setTextColor(GroupMembersActivity.getSafeColor(null, defaultColors, "primary_text", "#000000", isDark));
		GradientDrawable button = new GradientDrawable();
		button.setCornerRadius(28);
		button.setColor(GroupMembersActivity.getSafeColor(null, defaultColors, "accent", "#00B9B9", isDark));
		set_admin.setBackground(button);
		name.setText(app_data.getString("admin_name", ""));
		set_admin.setText(is_admin ? "حذف از مدیران" : "ارتقا به مدیر");
		loadProfileImage(getApplicationContext(), app_data.getString("admin_name", ""), "https://dl.chatapp.example/u/".concat(app_data.getString("admin_profile", "null")), !app_data.getString("admin_profile", "null").equals("null"), profile, app_data.getString("admin_color", ""), app_data.getString("admin_profile_shape", ""));
	}
	
	private final static Map<String, Bitmap> placeholderCache = new HashMap<>();
	
	// Main method to load profile image
	public void loadProfileImage(final Context context, final String name, final String link, final boolean hasPhoto, final ImageView imageView, final String colorCase, final String shapeType) {
		
		// Centralized color mapping
		final int[][] colorPairs = {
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
		
		// Unique key for caching
		String cacheKey = name + ":" + colorCase;
		
		// Load avatar placeholder
		final Bitmap getPhoto;
		if (placeholderCache.containsKey(cacheKey)) {
			getPhoto = placeholderCache.get(cacheKey);
		} else {
			int index;
			try {
				// Color cases are 1-based. "1" selects the first pair, and with 22 pairs the valid
				// range is "1" to "22". A non-numeric or out-of-range value falls back to the
				// first pair.
				index = Integer.parseInt(colorCase) - 1;
			} catch (NumberFormatException e) {
				index = 0;
			}
			if (index < 0 || index >= colorPairs.length) index = 0;
			
			int colorA = colorPairs[index][0];
			int colorB = colorPairs[index][1];
			
			getPhoto = TextDrawableGenerator.generate(context, name, colorA, colorB, 200);
			placeholderCache.put(cacheKey, getPhoto);
		}
		
		// Shape transformation
		MultiShapeTransformation poly = new MultiShapeTransformation(
		MultiShapeTransformation.ShapeType.POLYGON, 10, 10);
		MultiShapeTransformation radialTransformation = new MultiShapeTransformation(
		MultiShapeTransformation.ShapeType.CIRCLE, 0, 0f);
		MultiShapeTransformation squareTransformation = new MultiShapeTransformation(
		MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 23);
		
		MultiShapeTransformation gramTr;
		// "radial" gives a circle and "square" gives rounded corners, ignoring case. Any other
		// value, including null, gives the polygon shape.
		if ("radial".equalsIgnoreCase(shapeType)) {
			gramTr = radialTransformation;
		} else if ("square".equalsIgnoreCase(shapeType)) {
			gramTr = squareTransformation;
		} else {
			gramTr = poly;
		}
		
		// Shared Glide options
		RequestOptions offlineOptions = new RequestOptions()
			.transform(gramTr)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.skipMemoryCache(false)
			.override(200);
		
		RequestOptions onlineOptions = new RequestOptions()
			.transform(gramTr)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.skipMemoryCache(false)
			.override(200, 200);
		
		// Handle image loading
		if (hasPhoto) {
			// The generated initials avatar is loaded as a thumbnail, so it shows until the real
			// photo arrives. The bitmap is 200px, which matches the override size.
			Glide.with(context)
				.load(Uri.parse(link))
				.apply(offlineOptions)
				.thumbnail(
			Glide.with(context)
				.load(getPhoto)
				.apply(onlineOptions)
			)
				.into(imageView);
		} else {
			Glide.with(context)
				.load(getPhoto)
				.apply(onlineOptions)
				.into(imageView);
		}
	}
	
	/**
	 * Encrypts the map under package_n into string_enc and signs the headers, as the other
	 * screens' _CreateHash do.
	 */
	public void _CreateHash(final HashMap<String, Object> _map) {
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
			string_enc = AESCrypt.encrypt(package_n, new Gson().toJson(_map));
		} catch (Exception e) {
		}
	}
}
