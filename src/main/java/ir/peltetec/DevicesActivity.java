package ir.peltetec;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The devices logged in to this account (get-devices), one row each with the device name and
 * the time of its login.
 */
public class DevicesActivity extends AppCompatActivity {
	
	private HashMap<String, Object> map = new HashMap<>();
	private HashMap<String, Object> header = new HashMap<>();
	private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
	private String string_enc = "";
	private String package_n = "";
	
	private ImageView back;
	private ListView listview1;
	private TextView empty_text;
	
	private SharedPreferences app_data;
	private RequestNetwork get_devices;
	private RequestNetwork.RequestListener _get_devices_request_listener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devices);
		initialize(savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle savedInstanceState) {
		back = findViewById(R.id.back);
		listview1 = findViewById(R.id.listview1);
		empty_text = findViewById(R.id.empty_text);
		app_data = getSharedPreferences("app_data", Context.MODE_PRIVATE);
		get_devices = new RequestNetwork(this);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				onBackPressed();
			}
		});
		
		_get_devices_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				try {
					map = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
					if (map.get("message").toString().equals("success")) {
						listmap = new Gson().fromJson(AESCrypt.decrypt(app_data.getString("auth", ""), map.get("data").toString()), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
						listview1.setAdapter(new Listview1Adapter(listmap));
						empty_text.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Log.e("DevicesActivity", "get-devices response could not be read", e);
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
			}
		};
	}
	
	private void initializeLogic() {
		map = new HashMap<>();
		map.put("auth", app_data.getString("auth", ""));
		map.put("method", "GetDevices");
		try {
			map.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), "{}"));
			long timestamp = System.currentTimeMillis() / 1000;
			StringBuilder hexString = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest((package_n + timestamp).getBytes(StandardCharsets.UTF_8))) {
				hexString.append(String.format("%02x", b));
			}
			header.put("X-App-Auth", "YOUR_APP_AUTH");
			header.put("User-Agent", "Peltetec/1.0.7");
			header.put("X-App-Timestamp", String.valueOf(timestamp));
			header.put("X-App-Signature", hexString.toString());
			string_enc = AESCrypt.encrypt(package_n, new Gson().toJson(map));
		} catch (Exception e) {
		}
		map = new HashMap<>();
		map.put("data_enc", string_enc);
		get_devices.setParams(map, 1);
		get_devices.setHeaders(header);
		get_devices.startRequestNetwork("POST", "https://chatservice.example/v3/user/get-devices", "", _get_devices_request_listener);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}
	
	public class Listview1Adapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Listview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public int getCount() {
			return _data.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int _index) {
			return _data.get(_index);
		}
		
		@Override
		public long getItemId(int _index) {
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			View _view = _v == null ? getLayoutInflater().inflate(R.layout.devices_item, _container, false) : _v;
			final TextView device = _view.findViewById(R.id.device);
			final TextView time = _view.findViewById(R.id.time);
			device.setText(_data.get(_position).get("device").toString());
			time.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format((long) (Double.parseDouble(_data.get(_position).get("time").toString()) * 1000)));
			return _view;
		}
	}
}
