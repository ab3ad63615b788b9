/*
 * Runs a conversation screen that subclasses customize through _layout, initialize,
 * initializeLogic, _openInfo and _bindSender. _getMessages and _sendMessage put a request into the
 * shared map field, and _send reads map at call time, encrypts it and posts it with signed
 * headers. The get-messages listener rebuilds listmap in place, so the adapter and the date
 * decoration (and any subclass decoration) all share one list. The poll loop runs between onResume
 * and onPause. An image chosen in the gallery is uploaded on the next resume.
 */
package ir.peltetec;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The private chat with chat_guid. ChannelActivity reuses this screen for a group or channel.
 * Messages (get-messages) are fetched on resume and every few seconds while the screen shows, a
 * date row is put before each day's first message, and the list is updated through
 * MessageDiffUtil. A picture goes gallery → crop → upload → send-message.
 */
public class ChatActivity extends AppCompatActivity {
	
	/**
	 * Prefix for every file and profile name from the server; other screens use it as well.
	 */
	public static final String FILE_URL = "https://dl.chatapp.example/u/";
	
	/**
	 * Filled by each request builder just before calling _send, which serializes whatever map
	 * holds at that moment.
	 */
	protected HashMap<String, Object> map = new HashMap<>();
	private HashMap<String, Object> header = new HashMap<>();
	private HashMap<String, Object> rs = new HashMap<>();
	/**
	 * The one list given to the adapter and the decorations; it is changed only in place (clear
	 * then addAll), so they never hold a stale copy. It mixes message rows with the inserted date
	 * rows.
	 */
	protected ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
	private String string_enc = "";
	private String package_n = "";
	/**
	 * Auth encrypted under package_n, passed to FileUploader as its request data.
	 */
	private String upload_data = "";
	/**
	 * Conversation id, set in initializeLogic: chat_guid here, cg_guid in ChannelActivity.
	 */
	protected String guid = "";
	/**
	 * Prefix of the "_file_choosed" flag and the value of select_image_from: "chat" here, "cg" in
	 * ChannelActivity.
	 */
	protected String source = "chat";
	/**
	 * Theme colors, set either from custom_theme or later by the ThemeManager callback; null until
	 * one of them runs.
	 */
	private JSONObject colors;
	private JSONObject defaultColors;
	private boolean isDark = false;
	
	protected LinearLayout linear1;
	protected LinearLayout linear2;
	protected LinearLayout linear3;
	protected TextView back;
	protected ImageView imageview2;
	protected TextView textview1;
	protected TextView textview2;
	protected TextView textview3;
	protected TextView textview4;
	protected TextView textview5;
	protected TextView textview6;
	protected EditText edittext1;
	protected RecyclerView recyclerview1;
	
	protected Intent intent = new Intent();
	protected SharedPreferences app_data;
	private RequestNetwork get_messages;
	private RequestNetwork send_message;
	private RequestNetwork.RequestListener _get_messages_request_listener;
	private RequestNetwork.RequestListener _send_message_request_listener;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Each run fetches messages and schedules the next run 3000 ms later; onPause removes it,
	 * which ends the loop.
	 */
	private Runnable _timer = new Runnable() {
		@Override
		public void run() {
			_getMessages();
			handler.postDelayed(_timer, 3000);
		}
	};
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// The subclass layout must carry the same view ids that initialize looks up.
		setContentView(_layout());
		initialize(_savedInstanceState);
		// Views and listeners must exist before initializeLogic, which reads stored keys and fills
		// them.
		initializeLogic();
	}
	
	protected int _layout() {
		return R.layout.chat;
	}
	
	protected void initialize(Bundle _savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		linear2 = findViewById(R.id.linear2);
		linear3 = findViewById(R.id.linear3);
		back = findViewById(R.id.back);
		imageview2 = findViewById(R.id.imageview2);
		textview1 = findViewById(R.id.textview1);
		textview2 = findViewById(R.id.textview2);
		textview3 = findViewById(R.id.textview3);
		textview4 = findViewById(R.id.textview4);
		textview5 = findViewById(R.id.textview5);
		textview6 = findViewById(R.id.textview6);
		edittext1 = findViewById(R.id.edittext1);
		recyclerview1 = findViewById(R.id.recyclerview1);
		app_data = getSharedPreferences("app_data", Context.MODE_PRIVATE);
		get_messages = new RequestNetwork(this);
		send_message = new RequestNetwork(this);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		linear2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_openInfo();
			}
		});
		textview4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// A blank or whitespace-only input is ignored; the text is sent trimmed.
				if (edittext1.getText().toString().trim().isEmpty()) return;
				_sendMessage("text", edittext1.getText().toString().trim(), "");
				// Cleared at once rather than on success, so a failed message must be typed again.
				edittext1.setText("");
			}
		});
		textview5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// source is stored for the picker. On return, onResume checks source +
				// "_file_choosed".
				app_data.edit().putString("select_image_from", source).commit();
				intent.setClass(getApplicationContext(), GalleryActivity.class);
				startActivity(intent);
			}
		});
		
		_get_messages_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				try {
					// Everything is inside the try, so a malformed reply, a missing key or a
					// failed decryption leaves listmap as it was.
					rs = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
					if (rs.get("message").toString().equals("success")) {
						// The message list is encrypted under auth and decodes to a JSON array of
						// message maps.
						ArrayList<HashMap<String, Object>> messages = new Gson().fromJson(AESCrypt.decrypt(app_data.getString("auth", ""), rs.get("data").toString()), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
						// A date row goes before the first message of each day.
						ArrayList<HashMap<String, Object>> newList = new ArrayList<>();
						String day = "";
						for (HashMap<String, Object> message : messages) {
							// time is in seconds, possibly fractional; example 90.5 becomes 90500
							// ms. The day comes from the device time zone.
							String date = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format((long) (Double.parseDouble(message.get("time").toString()) * 1000));
							// This assumes the messages come in time order. Example: two messages
							// on one day and one on the next give five rows: date, message,
							// message, date, message.
							if (!date.equals(day)) {
								day = date;
								HashMap<String, Object> row = new HashMap<>();
								// The id comes from the day, so a date row keeps the same id from
								// poll to poll.
								row.put("id", "date ".concat(date));
								row.put("type", "date");
								row.put("date", date);
								newList.add(row);
							}
							newList.add(message);
						}
						// Measured before listmap is replaced. A poll that adds no rows does not
						// scroll the list back to the bottom.
						boolean grown = newList.size() > listmap.size();
						// The diff needs the old contents, so it must be computed before listmap
						// is cleared.
						DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new MessageDiffUtil(listmap, newList));
						listmap.clear();
						listmap.addAll(newList);
						// Sent after listmap holds the new rows, so rebinding reads the new data.
						diff.dispatchUpdatesTo(recyclerview1.getAdapter());
						if (grown) recyclerview1.scrollToPosition(listmap.size() - 1);
					}
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
			}
		};
		
		_send_message_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				// On success, fetching at once shows the sent message without waiting for the next
				// poll.
				if (_param2.contains("success")) {
					_getMessages();
				}
				else {
					// Has the same effect as _canSend(false): the input row hides and textview6
					// shows.
					if (_param2.contains("you are blocked")) {
						linear3.setVisibility(View.GONE);
						textview6.setVisibility(View.VISIBLE);
					}
					SketchwareUtil.showMessage(getApplicationContext(), "پیام ارسال نشد.");
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				SketchwareUtil.showMessage(getApplicationContext(), "اتصال برقرار نشد.");
			}
		};
	}
	
	protected void initializeLogic() {
		guid = app_data.getString("chat_guid", "");
		source = "chat";
		// A chat with one's own guid is titled as saved messages instead of the contact name.
		textview1.setText(guid.equals(app_data.getString("guid", "")) ? "پیام‌های ذخیره‌شده" : app_data.getString("chat_name", ""));
		// A chat_username of "null" means none, so the subtitle stays empty.
		textview2.setText(app_data.getString("chat_username", "null").equals("null") ? "" : "@".concat(app_data.getString("chat_username", "")));
		StickyProfileDecoration.loadProfileImage(getApplicationContext(), app_data.getString("chat_name", ""), FILE_URL.concat(app_data.getString("chat_profile", "null")), !app_data.getString("chat_profile", "null").equals("null"), imageview2, app_data.getString("chat_color", ""), app_data.getString("chat_profile_shape", ""));
		// Either side's block stops sending: chat_blocking is mine, chat_blocked the other's.
		_canSend(!app_data.getString("chat_blocked", "").equals("true") && !app_data.getString("chat_blocking", "").equals("true"));
		_ui();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// FCMService shows no notification for the conversation named here.
		app_data.edit().putString("current_guid", guid).commit();
		// The flag is reset before uploading, so a later resume does not upload the same picture
		// again.
		if (app_data.getString(source.concat("_file_choosed"), "").equals("true")) {
			app_data.edit().putString(source.concat("_file_choosed"), "false").commit();
			_upload();
		}
		// Removing first keeps a single poll loop running. post runs the first fetch right away.
		handler.removeCallbacks(_timer);
		handler.post(_timer);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		app_data.edit().putString("current_guid", "").commit();
		handler.removeCallbacks(_timer);
	}
	
	/**
	 * The user's profile, opened from the header.
	 */
	protected void _openInfo() {
		app_data.edit().putString("user_info_come_from", "chat").commit();
		// The phone number is shown only in the chat with oneself; every other chat gets "null".
		app_data.edit().putString("chat_number", guid.equals(app_data.getString("guid", "")) ? app_data.getString("number", "null") : "null").commit();
		intent.setClass(getApplicationContext(), UserInfoActivity.class);
		startActivity(intent);
	}
	
	protected void _canSend(final boolean _can) {
		// The input row and textview6 are shown one at a time, never both.
		linear3.setVisibility(_can ? View.VISIBLE : View.GONE);
		textview6.setVisibility(_can ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * The sender's avatar and name beside a message; private chats show neither.
	 */
	protected void _bindSender(final int _position, final ImageView _avatar, final TextView _name) {
		_avatar.setVisibility(View.GONE);
		_name.setVisibility(View.GONE);
	}
	
	public void _ui() {
		_loadTheme();
		linear2.setBackgroundColor(_color("toolbar", "#F5F5F5"));
		textview1.setTextColor(_color("primary_text", "#000000"));
		textview2.setTextColor(_color("secondary_text", "#757575"));
		// With no bg_path, the background is a two-color gradient. Otherwise the decoded wallpaper
		// image is used.
		if (app_data.getString("bg_path", "").equals("")) {
			linear1.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{_color("chat_bg_grad_1", "#40C7C7"), _color("chat_bg_grad_2", "#CFF9F9")}));
		}
		else {
			final Bitmap wallpaper = BitmapFactory.decodeFile(app_data.getString("bg_path", ""));
			// Posted so the view has been measured. It is skipped when decoding failed or the view
			// has no size.
			linear1.post(new Runnable() {
				@Override
				public void run() {
					if (wallpaper != null && linear1.getWidth() > 0 && linear1.getHeight() > 0) {
						linear1.setBackground(ChatSettingActivity.createCenterCropDrawable(ChatActivity.this, wallpaper, linear1.getWidth(), linear1.getHeight()));
					}
				}
			});
		}
		LinearLayoutManager manager = new LinearLayoutManager(this);
		// Rows fill from the bottom, so a short conversation sits just above the input.
		manager.setStackFromEnd(true);
		recyclerview1.setLayoutManager(manager);
		// The adapter and the decoration both take listmap itself, not a copy.
		recyclerview1.setAdapter(new Recyclerview1Adapter(listmap));
		recyclerview1.addItemDecoration(new StickyDateDecoration(listmap, textview3));
	}
	
	public void _loadTheme() {
		isDark = app_data.getString("dark_mode", "").equals("true");
		// peltetec_theme_number chooses a file by index. Example: "3.0" gives 3 and
		// vividviolet.json. 6 means the custom_theme JSON, and anything outside 0 to 5 falls back
		// to 0.
		String[] themeMap = {"aquaflow.json", "emeraldgreen.json", "crimsonrose.json", "vividviolet.json", "sunsetorange.json", "royalblue.json"};
		int number = 0;
		try {
			defaultColors = new JSONObject(app_data.getString("app_default_theme", ""));
			// Stored as a decimal string, so it is parsed as a double and truncated: "2.0" becomes
			// 2.
			number = (int) Double.parseDouble(app_data.getString("peltetec_theme_number", "0"));
			if (number == 6) {
				colors = new JSONObject(app_data.getString("custom_theme", ""));
				return;
			}
		} catch (Exception e) {
		}
		// colors is set only when the callback fires; before that, _color gets whatever colors
		// held.
		ThemeManager.loadTheme(this, themeMap[number < 0 || number > 5 ? 0 : number], new ThemeManager.ThemeCallback() {
			@Override
			public void onThemeReady(JSONObject theme) {
				colors = theme.optJSONObject("colors");
			}
			
			@Override
			public void onThemeError(String error) {
			}
		});
	}
	
	public int _color(final String _key, final String _fallback) {
		// Hands both theme objects, the key, the fallback hex and the dark flag to
		// ChatSettingActivity.getSafeColor.
		return ChatSettingActivity.getSafeColor(colors, defaultColors, _key, _fallback, isDark);
	}
	
	public void _getMessages() {
		// Two layers: this payload is encrypted under auth into "data", then _send encrypts the
		// whole map under package_n.
		HashMap<String, Object> inner = new HashMap<>();
		inner.put("guid", guid);
		map = new HashMap<>();
		map.put("auth", app_data.getString("auth", ""));
		map.put("method", "GetMessages");
		try {
			map.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(inner)));
		} catch (Exception e) {
		}
		// The response listener rebuilds listmap from the reply.
		_send(get_messages, "https://chatapp.example/v2/chat/get-messages", _get_messages_request_listener);
	}
	
	public void _sendMessage(final String _type, final String _text, final String _file) {
		HashMap<String, Object> inner = new HashMap<>();
		inner.put("guid", guid);
		inner.put("type", _type);
		inner.put("text", _text);
		// "file" is added only when a file name is given, as for images; text messages carry none.
		if (!_file.isEmpty()) inner.put("file", _file);
		map = new HashMap<>();
		map.put("auth", app_data.getString("auth", ""));
		map.put("method", "SendMessage");
		try {
			map.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(inner)));
		} catch (Exception e) {
		}
		_send(send_message, "https://chatapp.example/v2/chat/send-message", _send_message_request_listener);
	}
	
	/**
	 * The cropped picture (upload_path) goes up with FileUploader, then out as an image message
	 * with image_description as its caption.
	 */
	public void _upload() {
		HashMap<String, Object> upload_map = new HashMap<>();
		upload_map.put("auth", app_data.getString("auth", ""));
		try {
			// Unlike request payloads, this is encrypted under package_n, not auth.
			upload_data = AESCrypt.encrypt(package_n, new Gson().toJson(upload_map));
		} catch (Exception e) {
		}
		// Read now, so the caption stays the one set when the upload began.
		final String caption = app_data.getString("image_description", "");
		FileUploader.uploadFile(getApplicationContext(), app_data.getString("upload_path", ""), "https://chatapp.example/v2/general/upload-file.php", upload_data, new FileUploader.UploadCallback() {
			@Override
			public void onProgress(long uploaded, long total) {
			}
			
			@Override
			public void onComplete(final String response) {
				// Results are moved to the UI thread before sending or showing a toast.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							HashMap<String, Object> reply = new Gson().fromJson(response, new TypeToken<HashMap<String, Object>>(){}.getType());
							// The "file" field of the upload reply becomes the message's file; a
							// reply without it falls into the catch and shows the error toast.
							_sendMessage("image", caption, reply.get("file").toString());
						} catch (Exception e) {
							SketchwareUtil.showMessage(getApplicationContext(), "خطا در آپلود تصویر");
						}
					}
				});
			}
			
			@Override
			public void onError(String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SketchwareUtil.showMessage(getApplicationContext(), "خطا در آپلود تصویر");
					}
				});
			}
			
			@Override
			public void onCancel() {
			}
		});
	}
	
	/**
	 * Downloads the picture and copies it into Downloads/Peltetec with FileHelper.
	 */
	public void _save(final String _file) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean saved = false;
				try {
					// The cache file takes the server's file name, so saving the same picture
					// again overwrites it.
					File file = new File(getCacheDir(), _file);
					// try-with-resources closes both streams even when the copy fails.
					try (InputStream in = new URL(FILE_URL.concat(_file)).openStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						int read;
						while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
					}
					// The toast follows FileHelper's result; any exception before this point
					// leaves saved false.
					saved = FileHelper.copyFileToDownloads(getApplicationContext(), file.getPath(), "Peltetec");
				} catch (Exception e) {
				}
				// Copied into a final variable so the UI runnable can read it.
				final boolean _saved = saved;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SketchwareUtil.showMessage(getApplicationContext(), _saved ? "تصویر در پوشه دانلودها ذخیره شد." : "ذخیره تصویر ممکن نشد.");
					}
				});
			}
		}).start();
	}
	
	/**
	 * Sends map in the envelope of the other screens' _CreateHash: the whole map encrypted under
	 * package_n as data_enc, with the signed headers.
	 */
	public void _send(final RequestNetwork _request, final String _url, final RequestNetwork.RequestListener _listener) {
		try {
			// Seconds since the epoch; the signature is the hex SHA-256 of package_n followed by
			// this number, sent along with the timestamp.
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
			// Serializes the map as it is now, so callers must fill map before calling _send.
			string_enc = AESCrypt.encrypt(package_n, new Gson().toJson(map));
		} catch (Exception e) {
		}
		// The body carries only data_enc; auth and method travel inside it.
		HashMap<String, Object> body = new HashMap<>();
		body.put("data_enc", string_enc);
		_request.setParams(body, 1);
		_request.setHeaders(header);
		_request.startRequestNetwork("POST", _url, "", _listener);
	}
	
	public class Recyclerview1Adapter extends RecyclerView.Adapter<Recyclerview1Adapter.ViewHolder> {
		
		/**
		 * The same list object as listmap, so in-place changes show without swapping adapters.
		 */
		ArrayList<HashMap<String, Object>> _data;
		
		public Recyclerview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View _v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg, parent, false);
			// Resets the row to full width and wrap-content height.
			_v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(@NonNull ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			final HashMap<String, Object> _row = _data.get(_position);
			final TextView date = _view.findViewById(R.id.date);
			final LinearLayout linear1 = _view.findViewById(R.id.linear1);
			final LinearLayout bubble = _view.findViewById(R.id.bubble);
			final ImageView avatar = _view.findViewById(R.id.avatar);
			final TextView sender = _view.findViewById(R.id.sender);
			final ImageView picture = _view.findViewById(R.id.picture);
			final TextView text = _view.findViewById(R.id.text);
			final TextView time = _view.findViewById(R.id.time);
			// Date rows use the same layout but show only the date text, returning before any
			// message fields are read.
			boolean isDate = _row.get("type").toString().equals("date");
			date.setVisibility(isDate ? View.VISIBLE : View.GONE);
			linear1.setVisibility(isDate ? View.GONE : View.VISIBLE);
			if (isDate) {
				date.setText(_row.get("date").toString());
				return;
			}
			final Map<?, ?> info = (Map<?, ?>) _row.get("sender_info");
			// The sender is compared with one's own guid; own messages align to the end and get
			// sent-bubble colors.
			final boolean mine = info.get("guid").toString().equals(app_data.getString("guid", ""));
			final String type = _row.get("type").toString();
			final String file = _row.get("file").toString();
			linear1.setGravity(mine ? Gravity.END : Gravity.START);
			// Subclass hook: private chats hide the avatar and name, while groups show them for
			// the first message of a run.
			_bindSender(_position, avatar, sender);
			// Bubbles follow chat_corners (10 by default) with a small corner on the tail side, as
			// the chat settings preview draws them.
			float density = getResources().getDisplayMetrics().density;
			// chat_corners is in dp. Example: "10" at density 2 gives big 20 px and small about
			// 6.67 px.
			float big = (float) Double.parseDouble(app_data.getString("chat_corners", "10")) * density;
			float small = big / 3;
			bubble.setBackground(GraphicsHelper.getCustomGradientDrawable(mine
			? new int[]{_color("chat_sent_msg_bg_1", "#D1FAF9"), _color("chat_sent_msg_bg_2", "#D1FAF9")}
			: new int[]{_color("chat_received_msg_bg", "#FFFFFF"), _color("chat_received_msg_bg", "#FFFFFF")},
			GradientDrawable.Orientation.RIGHT_LEFT,
			mine ? new float[]{big, big, big, big, small, small, big, big} : new float[]{big, big, big, big, big, big, small, small}, 1f).getConstantState().newDrawable());
			int textColor = _color(mine ? "chat_sent_msg_text" : "chat_received_msg_text", "#000000");
			// chat_text_size is a decimal string, 14 by default.
			text.setTextSize((float) Double.parseDouble(app_data.getString("chat_text_size", "14")));
			text.setVisibility(_row.get("text").toString().isEmpty() ? View.GONE : View.VISIBLE);
			RichTextHelper.apply(text, _row.get("text").toString(), _color("chat_link", "#00B9B9"), _color("chat_link_pressed", "#00B9B9"),
			new RichTextHelper.OnTagClickListener() {
				@Override
				public void onTagClick(String tag) {
					if (tag.startsWith("@") || tag.startsWith("#")) return;
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tag.startsWith("http") ? tag : "https://".concat(tag))));
				}
			},
			new RichTextHelper.OnTagLongClickListener() {
				@Override
				public void onTagLongClick(String tag) {
					((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard", tag));
					SketchwareUtil.showMessage(getApplicationContext(), "کپی شد.");
				}
			});
			text.setTextColor(textColor);
			time.setTextColor(_color(mine ? "chat_sent_msg_time" : "chat_received_msg_time", "#757575"));
			// Shows the message time as hours and minutes in the device time zone.
			time.setText(new SimpleDateFormat("HH:mm", Locale.US).format((long) (Double.parseDouble(_row.get("time").toString()) * 1000)));
			// Any type other than "text" shows the picture view; video rows show a play icon
			// instead of the file.
			picture.setVisibility(type.equals("text") ? View.GONE : View.VISIBLE);
			if (type.equals("image")) {
				Glide.with(getApplicationContext()).load(Uri.parse(FILE_URL.concat(file))).into(picture);
			}
			if (type.equals("video")) {
				Glide.with(getApplicationContext()).load(R.drawable.play_1).into(picture);
			}
			picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// Images open in ShowImageActivity with the URL passed through stored keys.
					// Any other type switches to VideoplayerActivity with extras.
					Intent open = new Intent(getApplicationContext(), ShowImageActivity.class);
					if (type.equals("image")) {
						app_data.edit().putString("show_image_url", FILE_URL.concat(file)).commit();
						app_data.edit().putString("show_image_type", "chat_image").commit();
					}
					else {
						open.setClass(getApplicationContext(), VideoplayerActivity.class);
						open.putExtra("url", FILE_URL.concat(file));
						open.putExtra("image", FILE_URL.concat(file));
						open.putExtra("image1", FILE_URL.concat(file));
						open.putExtra("id", _row.get("id").toString());
						open.putExtra("name", info.get("name").toString());
						open.putExtra("profile", info.get("profile").toString().equals("null") ? "" : FILE_URL.concat(info.get("profile").toString()));
						open.putExtra("type", type);
					}
					startActivity(open);
				}
			});
			picture.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View _view) {
					// Only images are saved; returning true consumes the long press so no click
					// follows.
					if (type.equals("image")) _save(file);
					return true;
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
