/*
 * Lets the user create a channel by entering a name, an optional description and a private flag,
 * and optionally attaching a profile image. The image is chosen in GalleryActivity, which is
 * opened after this screen marks itself as the requester in the "app_data" preferences; onResume
 * then reads the chosen path from the same preferences, previews it and uploads it, and keeps the
 * returned file id in image_string. Submitting builds a map, encrypts it with the stored auth
 * token, wraps it through _CreateHash (which signs the request headers and encrypts the whole
 * payload), and posts it with RequestNetwork. Every colour comes from the theme JSON that
 * _loadTheme puts into colors and defaultColors, read through getSafeColor or getSafeColorRaw.
 * onCreate calls initialize first and runs initializeLogic only once the storage permission check
 * is settled.
 */
package ir.peltetec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class CreateChannelActivity extends AppCompatActivity {

	/**
	 * Request code matched by onActivityResult; results for REQ_CD_FP fall through to its default
	 * branch and are ignored.
	 */
	public final int REQ_CD_FILEPICK = 101;
	public final int REQ_CD_FP = 102;
	
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * File id taken from the "file" field of the upload response in onResume; it stays empty until
	 * an upload completes, and the create request sends "image" only when it is non-empty.
	 */
	private String image_string = "";
	private String profile_address = "";
	private HashMap<String, Object> upload_map = new HashMap<>();
	private boolean isDark = false;
	/**
	 * Theme index read by _loadTheme; it keeps its previous value (0 at start) when the preference
	 * is missing or does not parse.
	 */
	private double inputNumber = 0;
	/**
	 * Key decrypted from a constant in both _CreateHash and onResume; used for the request
	 * signature and for encrypting payloads.
	 */
	private String package_n = "";
	/**
	 * Request headers rebuilt by every _CreateHash call and handed to create_channel before the
	 * request starts.
	 */
	private HashMap<String, Object> header = new HashMap<>();
	/**
	 * Encrypted JSON of the last map passed to _CreateHash; it keeps its old value if that
	 * encryption throws.
	 */
	private String string_enc = "";
	private HashMap<String, Object> mdata = new HashMap<>();
	private ProgressDialog pg;
	private String upload_data = "";
	/**
	 * Active theme colours and stored defaults; both stay null until _loadTheme fills them, and
	 * the colour getters accept null and move on to the next source.
	 */
	private JSONObject colors;
	private JSONObject defaultColors;
	/**
	 * Read by the loader dialog's dismiss listener to tell an intended dismissal from any other
	 * one; the listener resets it to false once consumed.
	 */
	private boolean cancable_dialog_loader = false;
	/**
	 * The current loader dialog; each _telegramLoaderDialog(true) call replaces it with a new one.
	 */
	private AlertDialog load;
	
	private LinearLayout toolbar;
	private LinearLayout linear1;
	private ImageView imageview2;
	private TextView textview1;
	private ImageView imageview1;
	private LinearLayout linear2;
	private EditText edittext2;
	private TextView textview2;
	private LinearLayout linear3;
	private EditText edittext1;
	private RelativeLayout relativelayout1;
	private LinearLayout bg_name;
	private ImageView image;
	private LinearLayout transp;
	private ProgressBar progressbar1;
	private ImageView imageview3;
	private Switch switch1;
	private TextView textview3;
	
	/**
	 * FilePick and fp are set up in initialize as multi-select image pickers; galleryIntent is
	 * reused each time GalleryActivity is opened.
	 */
	private Intent FilePick = new Intent(Intent.ACTION_GET_CONTENT);
	private Intent fp = new Intent(Intent.ACTION_GET_CONTENT);
	private Intent galleryIntent = new Intent();
	
	private SharedPreferences app_data;
	private PopupWindow currentPopup;
	
	/**
	 * Sender for the create request; its listener is assigned at the end of initialize and read
	 * only when the send button is clicked.
	 */
	private RequestNetwork create_channel;
	private RequestNetwork.RequestListener _create_channel_request_listener;
	
	/**
	 * Binds views and listeners before anything else, so the permission branch can rely on them.
	 * initializeLogic runs here only if the read permission is already held; otherwise it waits
	 * for onRequestPermissionsResult.
	 */
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.create_channel);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
		}
		else {
			initializeLogic();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any result for request 1000 runs initializeLogic; grantResults is not checked, so the
		// theme is applied whether the user allowed or denied.
		if (requestCode == 1000) {
			initializeLogic();
		}
	}
	
	/**
	 * Binds every view and sets up the two image pickers. It then attaches the click handlers:
	 * send, close, the private-switch row and the two image areas. Last, it builds the response
	 * listener for the create request.
	 */
	private void initialize(Bundle _savedInstanceState) {
		toolbar = (LinearLayout) findViewById(R.id.toolbar);
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		imageview2 = (ImageView) findViewById(R.id.imageview2);
		textview1 = (TextView) findViewById(R.id.textview1);
		imageview1 = (ImageView) findViewById(R.id.imageview1);
		linear2 = (LinearLayout) findViewById(R.id.linear2);
		edittext2 = (EditText) findViewById(R.id.edittext2);
		textview2 = (TextView) findViewById(R.id.textview2);
		linear3 = (LinearLayout) findViewById(R.id.linear3);
		edittext1 = (EditText) findViewById(R.id.edittext1);
		relativelayout1 = (RelativeLayout) findViewById(R.id.relativelayout1);
		bg_name = (LinearLayout) findViewById(R.id.bg_name);
		image = (ImageView) findViewById(R.id.image);
		transp = (LinearLayout) findViewById(R.id.transp);
		progressbar1 = (ProgressBar) findViewById(R.id.progressbar1);
		imageview3 = (ImageView) findViewById(R.id.imageview3);
		switch1 = (Switch) findViewById(R.id.switch1);
		textview3 = (TextView) findViewById(R.id.textview3);
		create_channel = new RequestNetwork(this);
		FilePick.setType("image/*");
		// EXTRA_ALLOW_MULTIPLE lets a result carry ClipData; onActivityResult still uploads only
		// the first path.
		FilePick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		// Private preferences shared with other screens; this class reads and writes the keys
		// auth, dark_mode, select_image_from, create_channel_file_choosed, upload_path and the
		// theme keys there.
		app_data = getSharedPreferences("app_data", Activity.MODE_PRIVATE);
		fp.setType("image/*");
		fp.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		
		imageview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The name is the only required field; an empty name shows a message and sends
				// nothing.
				if (edittext1.getText().toString().isEmpty()) {
					SketchwareUtil.showMessage(getApplicationContext(), "ایتدا نام کانال را وارد کنید.");
				}
				else {
					// The loader is shown before the request is built; both listener callbacks
					// dismiss it.
					_telegramLoaderDialog(true);
					// The inner map always has "name"; "description", "image" and "type" are added
					// only when present. No "type" key means a public channel, and "private" is
					// the only value written.
					map = new HashMap<>();
					map.put("name", edittext1.getText().toString());
					if (!edittext2.getText().toString().isEmpty()) {
						map.put("description", edittext2.getText().toString());
					}
					if (!image_string.isEmpty()) {
						map.put("image", image_string);
					}
					if (switch1.isChecked()) {
						map.put("type", "private");
					}
					mdata = new HashMap<>();
					// The inner JSON is encrypted with the auth token as key. If encryption
					// throws, the "data" key is simply left out of mdata.
					mdata.put("auth", app_data.getString("auth", ""));
					try {
						mdata.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(map)));
					} catch (Exception e) {
					}
					mdata.put("method", "CreateChannel");
					// _CreateHash must run before setParams and setHeaders, because it is what
					// fills string_enc and header from mdata.
					_CreateHash(mdata);
					// A fresh map means the request body carries only the "data_enc" field.
					map = new HashMap<>();
					map.put("data_enc", string_enc);
					create_channel.setParams(map, 1);
					create_channel.setHeaders(header);
					create_channel.startRequestNetwork("POST", "https://api.example/v2/user/create-channel.php", "sign-code", _create_channel_request_listener);
				}
			}
		});
		
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		// The switch consumes its own touches (see initializeLogic), so tapping this row is the
		// only way to flip it.
		linear3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (switch1.isChecked()) {
					switch1.setChecked(false);
				}
				else {
					switch1.setChecked(true);
				}
			}
		});
		
		bg_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// commit() writes synchronously, so "select_image_from" is stored before
				// GalleryActivity starts; the chosen image comes back through preferences read in
				// onResume, not through onActivityResult.
				app_data.edit().putString("select_image_from", "create_channel").commit();
				galleryIntent.setClass(getApplicationContext(), GalleryActivity.class);
				startActivity(galleryIntent);
				overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			}
		});
		
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Same path as tapping bg_name, so tapping an already set image picks a new one.
				app_data.edit().putString("select_image_from", "create_channel").commit();
				galleryIntent.setClass(getApplicationContext(), GalleryActivity.class);
				startActivity(galleryIntent);
				overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			}
		});
		
		// Outcomes are told apart by substrings of the response body. "channel limit reached" is
		// checked first, so a body containing both phrases shows the limit error. Any other body
		// only dismisses the loader and keeps the screen open with no message.
		_create_channel_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				_telegramLoaderDialog(false);
				if (_param2.contains("channel limit reached")) {
					_AdvancedToast("متاسفانه شما بیشتر از حد مجاز کانال ایجاد کرده اید.", true, "#CC333333", 3000, 400, "error");
				}
				else {
					if (_param2.contains("success")) {
						finish();
					}
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				_telegramLoaderDialog(false);
				_AdvancedToast("دسترسی خود به اینترنت را بررسی کنید.", true, "#E5194A", 5000, 400, "error");
			}
		};
	}
	
	private void initializeLogic() {
		// Dark mode is on only when the stored value is exactly "true"; a missing key gives "" and
		// therefore light mode.
		if (app_data.getString("dark_mode", "").equals("true")) {
			isDark = true;
		}
		else {
			isDark = false;
		}
		// The theme must load before the lines below read colors and defaultColors; if they are
		// still null, every getter below uses its fallback literal.
		_loadTheme();
		if (isDark) {
			// Dark Mode Palette
			getWindow().setStatusBarColor(Color.parseColor("#FF181818"));
			// Dark bars clear the light-status and light-navigation flags so the system icons draw
			// light.
			getWindow().setNavigationBarColor(0xFF000000);
			getWindow().getDecorView().setSystemUiVisibility(0);
		}
		else {
			// Light Mode Palette
			getWindow().setStatusBarColor(Color.parseColor("#fff5f5f5")); // F5F5F5
			getWindow().setNavigationBarColor(0xFFFFFFFF);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}
		toolbar.setElevation((float) SketchwareUtil.getDip(getApplicationContext(), 3));
		// Returning true swallows every touch, so the switch changes only through linear3 or code.
		switch1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View _view, MotionEvent _event) {
				return true;
			}
		});
		// The accent colour is used for underline, cursor and highlight alike.
		setEditTextColors(edittext1, Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark)), Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark)), Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark)));
		setEditTextColors(edittext2, Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark)), Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark)), Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark)));
		toolbar.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
		linear1.setBackgroundColor(getSafeColor(colors, defaultColors, "background", "#FFFFFF", isDark));
		// Radius 28 and stroke 3 are pixel values, since _rippleRoundStroke passes them straight
		// to GradientDrawable.
		_rippleRoundStroke(linear3, getSafeColorRaw(colors, defaultColors, "toolbar", "#F5F5F5", isDark), getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#E0E0E0", isDark), 28, 3, "#E0E0E0");
		_ICC(imageview2, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(imageview1, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		textview1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview3.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		edittext1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		edittext2.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview2.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
		edittext1.setHintTextColor(getSafeColor(colors, defaultColors, "input_placeholder", "#FF9E9E9E", isDark));
		edittext2.setHintTextColor(getSafeColor(colors, defaultColors, "input_placeholder", "#FF9E9E9E", isDark));
		GradientDrawable gg = new GradientDrawable();
		// Density is truncated to an int before scaling. At density 2.75 the factor becomes 2, so
		// the 150 dp radius is 300 px rather than 412.5 px.
		int density = (int) getApplicationContext().getResources().getDisplayMetrics().density;
		int dpValue = (int) (150);
		float dpPx = dpValue * density;
		int colorStart =getSafeColor(colors, defaultColors, "accent", "#FF00b9b9", isDark);
		int colorEnd = getSafeColor(colors, defaultColors, "accent", "#FF00b9b9", isDark);
		// Start and end use the same accent, so the gradient draws one solid colour.
		GradientDrawable gr = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colorStart, colorEnd});
		// The eight entries are x/y radius pairs for the four corners; a radius this large turns
		// the background into a pill shape.
		float[] radii = new float[8];
		for (int i = 0; i < radii.length; i++) {
			radii[i] = dpPx;
		}
		gr.setCornerRadii(radii);
		bg_name.setElevation(0);
		bg_name.setBackground(gr);
		bg_name.setClickable(true);
		
		// Dim overlay shown over the image while uploading: radius 150 px, black with alpha 0x48
		// (about 28%).
		transp.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns((int)150, (int)0x48000000));
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#757575", isDark), imageview2);
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#757575", isDark), imageview1);
		// Each start resets to public, hides the image and upload overlay, and focuses the name
		// field.
		switch1.setChecked(false);
		relativelayout1.setVisibility(View.GONE);
		edittext1.requestFocus();
		// Thumb colours for the on and off states; each is wrapped in a 20 dp circle below.
		int colorThumbChecked = Color.parseColor(getSafeColorRaw(colors, defaultColors, "thumb_checked", "#00B9B9", isDark));
		int colorThumbUnchecked = Color.parseColor(getSafeColorRaw(colors, defaultColors, "thumb_unchecked", "#616161", isDark));
		
// تعریف شکل‌های دایره
		int sizeDp = 20; // قطر دایره به دی‌پی
		
		GradientDrawable thumbChecked = new GradientDrawable();
		thumbChecked.setShape(GradientDrawable.OVAL);
		thumbChecked.setSize(dpToPx(sizeDp), dpToPx(sizeDp));
		thumbChecked.setColor(colorThumbChecked);
		
		GradientDrawable thumbUnchecked = new GradientDrawable();
		thumbUnchecked.setShape(GradientDrawable.OVAL);
		thumbUnchecked.setSize(dpToPx(sizeDp), dpToPx(sizeDp));
		thumbUnchecked.setColor(colorThumbUnchecked);
		
// ایجاد StateList برای ماندن رنگ‌های تعریف شده
		StateListDrawable thumbDrawable = new StateListDrawable();
		// The checked state is listed first, and StateListDrawable uses the first matching entry.
		thumbDrawable.addState(new int[]{android.R.attr.state_checked}, thumbChecked);
		thumbDrawable.addState(new int[]{-android.R.attr.state_checked}, thumbUnchecked);
		
// تنظیم رنگ ترک (Track)
		int colorTrackChecked = Color.parseColor(getSafeColorRaw(colors, defaultColors, "track_checked", "#5000B9B9", isDark));
		int colorTrackUnchecked = Color.parseColor(getSafeColorRaw(colors, defaultColors, "track_unchecked", "#E0E0E0", isDark));
		
// تعریف شکل گرادیان برای ترک (کشیده)
		GradientDrawable trackChecked = new GradientDrawable();
		trackChecked.setShape(GradientDrawable.RECTANGLE);
		// Only the track height (20 dp) is fixed; width 0 leaves the length to the switch. A 15 dp
		// radius fully rounds a 20 dp bar.
		trackChecked.setSize(0, dpToPx(20));
		trackChecked.setCornerRadius(dpToPx(15));
		trackChecked.setColor(colorTrackChecked);
		
		GradientDrawable trackUnchecked = new GradientDrawable();
		trackUnchecked.setShape(GradientDrawable.RECTANGLE);
		trackUnchecked.setSize(0, dpToPx(20));
		trackUnchecked.setCornerRadius(dpToPx(15));
		trackUnchecked.setColor(colorTrackUnchecked);
		
		StateListDrawable trackDrawable = new StateListDrawable();
		trackDrawable.addState(new int[]{android.R.attr.state_checked}, trackChecked);
		trackDrawable.addState(new int[]{-android.R.attr.state_checked}, trackUnchecked);
		
// اعمال نهایی
		switch1.setThumbDrawable(thumbDrawable);
		switch1.setTrackDrawable(trackDrawable);
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		final ArrayList<String> _filePath = new ArrayList<>();
		// Only REQ_CD_FILEPICK is handled. Paths come from ClipData for multi-select or from
		// getData for a single pick, and only the first is uploaded.
		switch (_requestCode) {
			case REQ_CD_FILEPICK:
			if (_resultCode == Activity.RESULT_OK) {
				if (_data != null) {
					
					if (_data.getClipData() != null) {
						for (int _index = 0; _index < _data.getClipData().getItemCount(); _index++) {
							ClipData.Item _item = _data.getClipData().getItemAt(_index);
							_filePath.add(FileUtil.convertUriToFilePath(getApplicationContext(), _item.getUri()));
						}
					}
					else {
						_filePath.add(FileUtil.convertUriToFilePath(getApplicationContext(), _data.getData()));
					}
				}
				// If _data was null, the list is empty and get(0) throws; the catch then drops the
				// pick without starting an upload.
				try {
					new UploadFile().execute(_filePath.get((int)(0)));
				} catch (Exception e) {
				}
			}
			break;
			
			default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// finish comes before the close transition so that the transition applies to this activity
		// leaving.
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}
	/**
	 * Uploads one file path as a multipart POST off the main thread. The result string is the
	 * server body, an exception's toString, or "error" for a path that is not a regular file.
	 * onPostExecute matches it against fixed tokens.
	 */
	public class UploadFile extends AsyncTask<String, Integer, String> {
		
		
		
		@Override
		protected String doInBackground(String... _params) {
			try
			{
				String path = _params[0];
				File f = new File(path);
				
				if (f.isFile())
				{
					try
					{
						// The query token is the fixed text "upload_profile".
						String link = "https://upload.example/api/v2/Upload.php?token=".concat("upload_profile");
						// InputStream for read file
						
						FileInputStream fileInputStream = new FileInputStream(f);
						HttpURLConnection connection = (HttpURLConnection)
						(new URL(link).openConnection());
						connection.setDoInput(true);
						connection.setDoOutput(true);
						connection.setUseCaches(false);
						connection.setRequestMethod("POST");
						connection.setRequestProperty("Connection", "Keep-Alive");
						// The boundary is "*****". The body is a boundary line, a disposition
						// naming field "msk" with the full path as filename, a blank line, the raw
						// bytes, CRLF, and the closing boundary ending in "--".
						connection.setRequestProperty("ENCTYPE", "multipart/form-data"); 
						connection.setRequestProperty("Content-Type", "multipart/form-data;"+
						"boundary="+"*****");
						// The local path is also sent as an "msk" header.
						connection.setRequestProperty("msk", path); 
						DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
						dataOutputStream.writeBytes("--"+"*****"+"\r\n");
						dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"msk\";filename=\""
						+path+"\"" + "\r\n");
						
						dataOutputStream.writeBytes("\r\n");
						
						int bytesAvailable = fileInputStream.available();
						
						// Chunks are capped at 1 MiB and sized from available(). A 2.5 MiB file is
						// read as 1 MiB, 1 MiB and 0.5 MiB. After that available() is 0, the
						// buffer size becomes 0, read returns 0 and the loop stops.
						int maxBufferSize = 1024*1024;
						int bufferSize = Math.min(bytesAvailable, maxBufferSize);
						byte[] buffer = new byte[bufferSize];
						// read file and write it into form...
						int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						
						while (bytesRead > 0)
						{
							dataOutputStream.write(buffer, 0, bufferSize);
							bytesAvailable = fileInputStream.available();
							
							bufferSize = Math.min(bytesAvailable, maxBufferSize);
							bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						} 
						
						// send multipart form data necesssary after file
						// data...
						dataOutputStream.writeBytes("\r\n");
						
						dataOutputStream.writeBytes("--"+"*****"+"--"+"\r\n");
						// Reading the input stream completes the request. Lines are joined without
						// separators, so a multi-line body becomes one string.
						BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
						StringBuilder sb = new StringBuilder();
						String line = null;
						
						while ((line = reader.readLine()) != null) {
							sb.append(line);
						}
						reader.close();
						
						// Both branches return the body, so the status code never changes the
						// result; outcomes depend only on the body text.
						if (connection.getResponseCode() == 200) 
						{
							return sb.toString();
						}
						else
						{
							return sb.toString();
						}
					}
					catch (Exception ex)
					{
						return ex.toString();
					}
				}
				return "error";
			}
			catch (Exception e)
			{
				return e.toString();
			}
		}
		
		@Override
		protected void onPreExecute() {
			// Non-cancelable progress dialog kept in pg so onPostExecute can dismiss it.
			pg = new ProgressDialog(CreateChannelActivity.this);
			pg.setMessage("درحال بارگذاری...");
			pg.setCancelable(false);
			pg.show();
		}
		
		@Override
		protected void onPostExecute(String response) {
			// Exact tokens are checked first ("invalid_token", "invalid_size", "invalid_format").
			// After those, any body containing an http or https scheme counts as the image URL.
			// That URL is stored, the placeholder is hidden and the image is loaded with Glide.
			if (response.equals("invalid_token"))
			{
				pg.dismiss();
			}
			else
			{
				if (response.equals("invalid_size"))
				{
					pg.dismiss();
					SketchwareUtil.showMessage(getApplicationContext(), "آپلود تصویر با حجم بالا مجاز نیست!");
				}
				else
				{
					if (response.equals("invalid_format"))
					{
						SketchwareUtil.showMessage(getApplicationContext(), "آپلود تصویر با این فرمت مجاز نیست!");
						pg.dismiss();
					}
					else
					{
						if (response.contains("https://") || response.contains("http://"))
						{
							pg.dismiss();
							
							profile_address = response;
							bg_name.setVisibility(View.GONE);
							Glide.with(getApplicationContext()).load(Uri.parse(profile_address)).placeholder(R.drawable.load_image).into(image);
						}
					}
				}
			}
			
			
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (app_data.getString("create_channel_file_choosed", "").equals("true")) {
			try {
				bg_name.setVisibility(View.GONE);
				relativelayout1.setVisibility(View.VISIBLE);
				progressbar1.setVisibility(View.VISIBLE);
				transp.setVisibility(View.VISIBLE);
				// The bar starts at 8 so it is not empty before the first progress callback.
				progressbar1.setProgress((int) 8);
				// The preview shows the local file at once: name "mm", colour index "1" (the first
				// gradient pair) and "radial" (a circle).
				loadProfileImage(
				getApplicationContext(),
				"mm",
				app_data.getString("upload_path", ""),
				true,
				image,
				"1",
				"radial"
				);
				// The flag is reset after the preview so later resumes do not upload again. If the
				// preview throws, the method returns before this line and before the upload.
				app_data.edit().putString("create_channel_file_choosed", "false").commit();
			} catch(Exception e) {
				return;
			}
			try {
				// Decrypted again here because the upload can run before any _CreateHash call has
				// set package_n.
				package_n = AESCrypt.decrypt("AES_KEY_PLACEHOLDER", "lfJ7RM2jgiyI/cZmob26UyWq1cQbqWqO1U6CeVsvNU8973qPMxuEiCqeZZqDEho3");
			} catch (Exception e) {
			}
			
			try {
				upload_map = new HashMap<>();
				// The upload payload holds only the auth token and is encrypted with package_n,
				// whereas the channel data is encrypted with the auth token itself.
				upload_map.put("auth", app_data.getString("auth", ""));
				try {
					upload_data = AESCrypt.encrypt(package_n, new Gson().toJson(upload_map));
				} catch (Exception e) {
				}
				FileUploader.uploadFile( 
				getApplicationContext(),app_data.getString("upload_path", ""),
				"https://api.example/v2/general/upload-file.php",
				upload_data,
				new FileUploader.UploadCallback() {			
					@Override
					public void onProgress(long uploaded, long total) {
						// Computed in long arithmetic before the int cast: 3 MB of 4 MB gives
						// 300/4 = 75.
						int percent = (int) ((uploaded * 100) / total);
						String.format("%.2fMB/%.2fMB", uploaded / (1024.0 * 1024), total / (1024.0 * 1024));
						
						// runOnUiThread runs the update at once on the UI thread and otherwise
						// queues it there, so views are touched only from the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressbar1.setProgress((int)percent);
							}
						});
					}
					
					@Override
					public void onComplete(String response) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The success toast is shown only after the body is parsed. If
								// "file" is missing, toString() throws inside the try and only the
								// error toast shows.
								try {
									// The body is parsed into a map, and its "file" value becomes
									// image_string, which the create request later sends as
									// "image".
									upload_map = new Gson().fromJson(response, new TypeToken<HashMap<String, Object>>() {}.getType());		
									image_string = upload_map.get("file").toString();
									transp.setVisibility(View.GONE);
									progressbar1.setVisibility(View.GONE);
									_AdvancedToast("تصویر پروفایل با موفقیت بارگذاری شد.", true, "#2ECC71", 5000, 400, "success");
								} catch (Exception e) {
									_AdvancedToast("خطا در آپلود : response", true, "#E5194A", 5000, 400, "error");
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
								// Restores the empty picker state, hiding the preview and showing
								// bg_name again, so the user can choose once more.
								transp.setVisibility(View.GONE);
								progressbar1.setVisibility(View.GONE);
								relativelayout1.setVisibility(View.GONE);
								bg_name.setVisibility(View.VISIBLE);
								_AdvancedToast("دسترسی خود به اینترنت را بررسی کنید." , true , "#E5194A", 5000, 400, "error");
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
	
	
	
	public void _Themelibrary() {
	}
	
	
	/**
	 * Single-state colour list, so every state ripples in the same colour. With null content and
	 * null mask the ripple has no bounds layer, and it replaces the view's background.
	 */
	public void _RippleEffects(final String _color, final View _view) {
		int[][] states = new int[][]{new int[]{}};
		int[] colors = new int[]{Color.parseColor(_color)};
		ColorStateList colorStateList = new ColorStateList(states, colors);
		RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, null, null);
		_view.setBackground(rippleDrawable);
	}
	
	
	public void _UploadClass() {
	}
	
	
	/**
	 * true builds and shows a new loader dialog; false marks the next dismissal as intended and
	 * closes it. The dialog layout has two panels, dia and linear2, and tapping the background
	 * swaps them. The dismiss listener re-shows the dialog unless cancable_dialog_loader is set.
	 * So a back press or outside tap swaps the panels instead of closing: dia starts GONE, becomes
	 * VISIBLE, linear2 hides, and show() is called again.
	 */
	public void _telegramLoaderDialog(final boolean _option) {
		if (_option) {
			load = new AlertDialog.Builder(this).create();
			LayoutInflater inflater = getLayoutInflater();
			View dialogLayout = inflater.inflate(R.layout.loading, null);
			load.setView(dialogLayout);
			final LinearLayout dia = (LinearLayout) dialogLayout.findViewById(R.id.linear3);
			final LinearLayout linear2 = (LinearLayout) dialogLayout.findViewById(R.id.linear2);
			LinearLayout layout2 = (LinearLayout) dialogLayout.findViewById(R.id.layout_progress);
			LinearLayout layout3 = (LinearLayout) dialogLayout.findViewById(R.id.background);
			TextView cancel = (TextView) dialogLayout.findViewById(R.id.textview4);
			TextView close = (TextView) dialogLayout.findViewById(R.id.textview3);
			TextView titre = (TextView) dialogLayout.findViewById(R.id.textview1);
			TextView tt = (TextView) dialogLayout.findViewById(R.id.textview2);
			load.setCancelable(true);
			load.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			load.show();
			// The spinner is added to layout_progress after show; a bad colour string just leaves
			// its default colour.
			RadialProgressView progressDrawable = new RadialProgressView(this);
			String primaryColor = getSafeColorRaw(colors, defaultColors, "accent", "#FF00B9B9", isDark);
			try {
				progressDrawable.setProgressColor(Color.parseColor(primaryColor));
			} catch (IllegalArgumentException e) {
			}
			layout2.addView(progressDrawable);
			dia.setVisibility(View.GONE);
			// Both panels get a 30 px rounded background in the theme background colour.
			dia.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)(30), getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
			linear2.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)(30), getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
			close.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#000000", isDark)));
			cancel.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
			titre.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
			tt.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
			layout3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					if (dia.getVisibility() == View.VISIBLE) {
						dia.setVisibility(View.GONE);
						linear2.setVisibility(View.VISIBLE);
					}
					else {
						dia.setVisibility(View.VISIBLE);
						linear2.setVisibility(View.GONE);
					}
				}
			});
			// Cancel sets the flag before dismiss so the listener lets the dialog close for good.
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					cancable_dialog_loader = true;
					load.dismiss();
				}
			});
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					dia.setVisibility(View.GONE);
					linear2.setVisibility(View.VISIBLE);
				}
			});
			load.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(final DialogInterface _dialog) {
					// A set flag is consumed and reset so the next unplanned dismissal re-shows
					// the dialog again.
					if (cancable_dialog_loader) {
						cancable_dialog_loader = false;
						load.dismiss();
					}
					else {
						if (dia.getVisibility() == View.VISIBLE) {
							dia.setVisibility(View.GONE);
							linear2.setVisibility(View.VISIBLE);
						}
						else {
							dia.setVisibility(View.VISIBLE);
							linear2.setVisibility(View.GONE);
						}
						load.show();
					}
				}
			});
		}
		else {
			// The flag is set even when no dialog is showing; it then stays true until the next
			// dismissal consumes it.
			cancable_dialog_loader = true;
			if (load != null && load.isShowing()) {
				load.dismiss();
			}
		}
	}
	
	/**
	 * Builds the key from the mode prefix, e.g. dark mode and "accent" give "dark_accent". It
	 * looks in colorsJson, then defaultColorsJson, then uses fallback; a value that is only
	 * whitespace counts as empty. If the chosen text does not parse, fallback is parsed instead,
	 * and if that fails too the result is black. Example: colorsJson has "dark_accent" set to
	 * "#12", parsing throws, and "#00b9b9" is returned as a colour int.
	 */
	public static int getSafeColor(JSONObject colorsJson, JSONObject defaultColorsJson, String baseKey, String fallback, boolean isDark) {
		// 1. محاسبه کلید با پیشوند
		String prefix = isDark ? "dark_" : "light_";
		String key = prefix + baseKey;
		String resultString = null;
		
		// 2. تلاش برای خواندن از کلید ورودی
		try {
			if (colorsJson != null) {
				resultString = colorsJson.optString(key, "");
			}
			
			// 3. بررسی نال یا خالی بودن
			if (resultString == null || resultString.trim().isEmpty()) {
				if (defaultColorsJson != null) {
					resultString = defaultColorsJson.optString(key, "");
				}
			}
		} catch (Exception e) {
			// خطای احتمالی در خواندن جیسون که نباید کرش کند
		}
		
		if (resultString == null || resultString.trim().isEmpty()) {
			resultString = fallback;
		}
		
		// 5. تبدیل نهایی رنگ
		try {
			return Color.parseColor(resultString);
		} catch (IllegalArgumentException e) {
			// اگر رشته رنگ معتبر نبود (مثلاً "#00G...")
			try {
				// تلاش برای استفاده از دیفالت
				return Color.parseColor(fallback);
			} catch (Exception ex) {
				// اگر فالبک هم کرش کرد، سیاه مطلق
				return Color.BLACK;
			}
		}
	}
	
	/**
	 * Same lookup order as getSafeColor, but it returns text. A found value is returned only if
	 * Color.parseColor accepts it. The fallback string is returned without any check.
	 */
	public static String getSafeColorRaw(JSONObject colorsJson, JSONObject defaultColorsJson, String baseKey, String fallback, boolean isDark) {
		// 1. محاسبه کلید با پیشوند
		String prefix = isDark ? "dark_" : "light_";
		String key = prefix + baseKey;
		String resultString = null;
		
		// 2. تلاش برای خواندن از کلید ورودی
		try {
			if (colorsJson != null) {
				resultString = colorsJson.optString(key, "");
			}
			
			// 3. بررسی نال یا خالی بودن
			if (resultString == null || resultString.trim().isEmpty()) {
				if (defaultColorsJson != null) {
					resultString = defaultColorsJson.optString(key, "");
				}
			}
		} catch (Exception e) {
		}
		
		if (resultString == null || resultString.trim().isEmpty()) {
			return fallback;
		}
		
		// 4. اعتبارسنجی رنگ
		try {
			Color.parseColor(resultString);
			return resultString;
		} catch (Exception e) {
			return fallback;
		}
	}
	
	private int dpToPx(int dp) {
		// Rounds to the nearest pixel: 20 dp at density 2.625 is 52.5, which becomes 53.
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}
	
	
	/**
	 * The tint follows the pressed state; every caller here passes the same colour twice, so
	 * pressing does not change it.
	 */
	public void _ICC(final ImageView _image, final String _color1, final String _color2) {
		ColorStateList colorStateList = new ColorStateList(
		
		new int[][]{
		new int[]{-android.R.attr.state_pressed}, // Default state
		new int[]{android.R.attr.state_pressed}, // Pressed state
		
		}, new int[]{
		Color.parseColor(_color1),
		Color.parseColor(_color2)
		}
		);
		
		// Set the tint to the ImageView
		_image.setImageTintList(colorStateList);
	}
	
	
	/**
	 * _round and _stroke are pixels. Any '#' is stripped from the stroke colour and one is
	 * prepended, so "E0E0E0" and "#E0E0E0" both parse. FOCUS is the ripple content, so the ripple
	 * is clipped to the rounded shape.
	 */
	public void _rippleRoundStroke(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeColor) {
		GradientDrawable FOCUS = new GradientDrawable();
		FOCUS.setColor(Color.parseColor(_focus));
		FOCUS.setCornerRadius((float) _round);
		FOCUS.setStroke((int) _stroke, Color.parseColor("#" + _strokeColor.replace("#", "")));
		
		RippleDrawable ripdraw = new RippleDrawable(
		new ColorStateList(new int[][]{new int[]{}}, new int[]{(Color.parseColor(_pressed))}),
		FOCUS,
		null
		);
		_view.setBackground(ripdraw);
	}
	
	/**
	 * Sets the request header map and string_enc for the caller to send. The timestamp is in
	 * seconds. The signature is the lowercase hex SHA-256 of package_n followed by the timestamp
	 * digits, e.g. key "k" and time 42 sign "k42". Each of the 32 bytes is formatted as two
	 * digits, and %02x treats a byte as unsigned, so -1 becomes "ff", giving 64 characters.
	 * Timestamp and signature come from the same value and must travel together. If hashing
	 * throws, header keeps its previous map.
	 */
	public void _CreateHash(final HashMap<String, Object> _map) {
		try {
			package_n = AESCrypt.decrypt("AES_KEY_PLACEHOLDER", "lfJ7RM2jgiyI/cZmob26UyWq1cQbqWqO1U6CeVsvNU8973qPMxuEiCqeZZqDEho3");
		} catch (Exception e) {
		}
		
		// 1. گرفتن تایم‌استمپ
		long timestamp = System.currentTimeMillis() / 1000;
		
		// 2. ساخت امضا (Signature)
		// فرمول: SHA256(Key + Timestamp)
		try {
			String dataToSign = package_n + timestamp;
			
			java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(dataToSign.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			
			// تبدیل بایت به هگز (Hex)
			StringBuilder hexString = new StringBuilder();
			for (byte b : hash) {
				String hex = String.format("%02x", b);
				hexString.append(hex);
			}
			String finalSignature = hexString.toString();
			
			// 3. ست کردن هدرها
			header = new HashMap<>();
			header.put("X-App-Auth", "APP_AUTH_PLACEHOLDER");
			header.put("User-Agent", "Peltetec/1.0.7");
			// هدرهای امنیتی
			header.put("X-App-Timestamp", String.valueOf(timestamp));
			header.put("X-App-Signature", finalSignature);
			
		} catch (Exception e) {
		}
		
		// --- Encryption Logic ---
		try {
			// The map is serialised with Gson and encrypted with package_n; on failure string_enc
			// keeps its earlier value.
			string_enc = AESCrypt.encrypt(package_n, new Gson().toJson(_map));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Forcing fontScale to 1.0 before the base context attaches makes every layout ignore the
	 * system font-size setting.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// Override configuration to use default font scale (1.0)
		Configuration override = new Configuration(newBase.getResources().getConfiguration());
		override.fontScale = 1.0f; // Force default scale
		
		// Create context with overridden configuration
		Context context = newBase.createConfigurationContext(override);
		super.attachBaseContext(context);
	}
	
	
	public void _AdvancedToast(String message, boolean top, String bg_color, double duration, double animation_time, String status) {
		// Only one popup is shown at a time: any popup still in currentPopup is dismissed before
		// the new one replaces it.
		View rootView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.peltetec_new_toast, null);
		
		// Dismiss any existing popup
		if (currentPopup != null && currentPopup.isShowing()) {
			currentPopup.dismiss();
		}
		
		final PopupWindow popup = new PopupWindow(rootView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(false);
		popup.setFocusable(false);
		currentPopup = popup; // Store reference
		
		// Initialize views
		TextView toastText = rootView.findViewById(R.id.text_toast);
		LinearLayout bg = rootView.findViewById(R.id.bg_alert);
		ImageView closeBtn = rootView.findViewById(R.id.ic_close);
		ImageView alarm = rootView.findViewById(R.id.ic_alarm);
		
		// Set text and background
		toastText.setText(message);
		_rippleRoundStroke(bg, bg_color, "#00000000", 27, 0, "#FFFFFF");
		
		closeBtn.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)(300), 0x50FFFFFF));
		
		// The popup slides in from 500 px off-screen. With top=true it starts at -500, is placed
		// 90 dp below the top and animates to 0 over animation_time ms. The bottom case starts at
		// +500 and is placed 50 px above the bottom.
		float initialTranslation = top ? -500 : 500;
		int gravity = top ? Gravity.TOP : Gravity.BOTTOM;
		
		// Apply gravity and position
		if (top) {
			popup.showAtLocation(rootView, gravity, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics()));
		}
		else {
			popup.showAtLocation(rootView, gravity, 0, 50);
		}
		
		// Set status icon
		if (status.equals("error")) {
			alarm.setImageResource(R.drawable.icon_error_round);
		}
		else {
			alarm.setImageResource(R.drawable.ic_success_rounded);
		}
		
		// Set initial position (off-screen)
		rootView.setTranslationY(initialTranslation);
		
		// Animate in
		rootView.animate().translationY(0).setDuration((long) animation_time).start();
		
		// Close button handler
		final float startTranslation = initialTranslation;
		final PopupWindow finalPopup = popup;
		final View finalRootView = rootView;
		closeBtn.setOnClickListener(v -> {
			finalRootView.animate().translationY(startTranslation).setDuration((long) animation_time).withEndAction(() -> finalPopup.dismiss()).start();
		});
		
		// Auto-dismiss after duration
		new android.os.Handler().postDelayed(() -> {
			if (finalPopup.isShowing()) {
				finalRootView.animate().translationY(startTranslation).setDuration((long) animation_time).withEndAction(() -> finalPopup.dismiss()).start();
			}
		}, (long) duration);
	}
	/**
	 * Static, so entries are shared by all instances and last for the process lifetime; nothing in
	 * this class removes one.
	 */
	private static final Map<String, Bitmap> placeholderCache = new HashMap<>();
	
	/**
	 * Shows an image for imageAddress when shouldLoadImage is true, using a letter bitmap of
	 * fullName as its thumbnail; otherwise it shows only that bitmap. The gradient pair comes from
	 * message_color, and shape chooses the crop.
	 */
	public void loadProfileImage(Context context, String fullName, String imageAddress, boolean shouldLoadImage, ImageView image_view, String message_color, String shape) {
		
		// 1. تنظیم رنگ‌های پس‌زمینه (گرادینت)
		int[][] colors = {
			{0xFFFF3F6A,0xFFFF6A91}, {0xFF9B59B6,0xFF8E44AD}, {0xFFF39C12,0xFFD35400},
			{0xFF3498DB,0xFF2C81BA}, {0xFFE84393,0xFFC0392B}, {0xFF1ABC9C,0xFF16A085},
			{0xFF2ECC71,0xFF27AE60}, {0xFFF1C40F,0xFFF39C12}, {0xFFE74C3C,0xFFC0392B},
			{0xFF000000,0xFF4D4D4D}, {0xFF00C9FF,0xFF92FE9D}, {0xFFFFA17F,0xFFFF5858},
			{0xFF667EEA,0xFF764BA2}, {0xFF36D1DC,0xFF5B86E5}, {0xFFFF6A00,0xFFEE0979},
			{0xFF06BEB6,0xFF48B1BF}, {0xFF11998E,0xFF38EF7D}, {0xFFFF4E50,0xFFF9D423},
			{0xFF8E2DE2,0xFF4A00E0}, {0xFF56CCF2,0xFF2F80ED}, {0xFFF7971E,0xFFFFD200},
			{0xFF141E30,0xFF243B55}
		};
		
		int index = 0;
		// message_color is a 1-based index into the 22 pairs. "1" selects 0 and "22" selects 21,
		// while "0", "23" or non-numeric text all drop to 0.
		try { index = Integer.parseInt(message_color) - 1; } 
		catch (NumberFormatException e) { index = 0; }
		
		if (index < 0 || index >= colors.length) index = 0;
		
		// 2. تولید تصویر جایگزین (فقط یکبار برای هر کاربر)
		Bitmap letterBitmap;
		// The cache key is only fullName, so a name keeps the colour of its first bitmap even when
		// a later call passes another message_color.
		if (placeholderCache.containsKey(fullName)) {
			letterBitmap = placeholderCache.get(fullName);
		} else {
			letterBitmap = TextDrawableGenerator.generate(
			context,
			fullName,
			colors[index][0],
			colors[index][1],
			200
			);
			placeholderCache.put(fullName, letterBitmap);
		}
		
		// 3. تعیین تنظیمات Glide
		
		// ساخت تنظیمات Transformation بر اساس شکل ورودی
		MultiShapeTransformation transformation;
		
		// "radial" gives a circle and "square" gives rounded corners of 23; anything else,
		// including null, gives the polygon shape.
		if ("radial".equalsIgnoreCase(shape)) {
			// دایره
			transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.CIRCLE, 0, 0);
			} else if ("square".equalsIgnoreCase(shape)) {
			// مربع مدور
			transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 23);
			} else {
			// چندضلعی (شکل پیش‌فرض)
			transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.POLYGON, 10, 10f);
		}
		
		// اعمال تنظیمات پایه
		com.bumptech.glide.request.RequestOptions transformedOptions = new com.bumptech.glide.request.RequestOptions()
		.transform(transformation)
		.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
		.skipMemoryCache(false) // مهم: استفاده از کش حافظه برای سریعتر شدن
		.override(200);
		
		// تنظبیم اسکل تامب نیل (Placeholder)
		com.bumptech.glide.request.RequestOptions placeholderTransformed = new com.bumptech.glide.request.RequestOptions()
		.transform(transformation)
		.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
		.skipMemoryCache(false)
		.override(200, 200);
		
		// تنظبیم اسکل برای حالت‌های بدون عکس
		com.bumptech.glide.request.RequestOptions letterOptions = new com.bumptech.glide.request.RequestOptions()
		.transform(transformation)
		.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL) 
		.skipMemoryCache(false)
		.override(200, 200);
		
		if (shouldLoadImage) {
			Object dataSource;
			
			// http, https, content and other text are parsed as a Uri; a path starting with "/"
			// becomes a File for Glide.
			if (imageAddress.startsWith("http://") || imageAddress.startsWith("https://")) {
				dataSource = android.net.Uri.parse(imageAddress);
				} else if (imageAddress.startsWith("content://")) {
				dataSource = android.net.Uri.parse(imageAddress);
				} else if (imageAddress.startsWith("/")) {
				dataSource = new java.io.File(imageAddress);
				} else {
				dataSource = android.net.Uri.parse(imageAddress);
			}
			
			// بارگذاری تصویر جایگزین (کاراکتر) به عنوان Thumbnail
			com.bumptech.glide.RequestBuilder<Drawable> placeholderRequest = com.bumptech.glide.Glide.with(context)
			.load(letterBitmap)
			.apply(placeholderTransformed);
			
			// The letter bitmap is the thumbnail request, so it shows until the real image arrives
			// or if that load fails.
			com.bumptech.glide.Glide.with(context)
			.load(dataSource)
			.apply(transformedOptions)
			.thumbnail(placeholderRequest)
			.into(image_view);
			
			} else {
			// بارگذاری فقط تصویر جایگزین
			com.bumptech.glide.Glide.with(context)
			.load(letterBitmap)
			.apply(letterOptions)
			.into(image_view);
		}
	}
	
	
	/**
	 * تابع برای اعمال شکل روی تصاویر موجود در منابع
	 */
	public void loadTransformedDrawable(Context context, int resourceId, ImageView image_view, String shape) {
		
		// ساخت تنظیمات Transformation بر اساس شکل ورودی
		MultiShapeTransformation transformation;
		
		// Same shape mapping as loadProfileImage except for a square corner radius of 20. It loads
		// the resource with no caching options and no placeholder.
		if ("radial".equalsIgnoreCase(shape)) {
			// دایره
			transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.CIRCLE, 0, 0);
			} else if ("square".equalsIgnoreCase(shape)) {
			// مربع مدور
			transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 20);
			} else {
			// چندضلعی (پیش‌فرض)
			transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.POLYGON, 10, 10f);
		}
		
		// اعمال تنظیمات
		com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
		.transform(transformation);
		
		// مستقیم اعمال روی تصویر
		com.bumptech.glide.Glide.with(context)
		.load(resourceId)
		.apply(options)
		.into(image_view);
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
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// Both bounds are inclusive: min 1 and max 6 call nextInt(6) and add 1, giving 1 to 6.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// Only positions whose value is true are returned, as doubles, in the order of the sparse
		// array's keys.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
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
	
	public void _profileImageLibrary() {
	}
	
	
	public void _loadTheme() {
		// The preference is stored as text. "2.7" parses to 2.7 and is truncated to index 2 below;
		// text that does not parse leaves inputNumber unchanged.
		if (app_data.contains("peltetec_theme_number")) {
			try{				
				inputNumber = Double.parseDouble(app_data.getString("peltetec_theme_number", "")); 				
			}catch(Exception w){
				
			}
		}				
						
		String[] theme = new String[]{ 
		"aquaflow.json",
		"emeraldgreen.json",
		"crimsonrose.json",
		"vividviolet.json",
		"sunsetorange.json",
		"royalblue.json",
		"custom"
		}; 
		// Indexes 0 to 6 are valid, and 6 means "custom". Negative or larger numbers use the first
		// theme file, so -1 gives "aquaflow.json".
		String selectedTheme = (inputNumber >= 0 && inputNumber < theme.length) ? theme[(int) inputNumber] : "aquaflow.json";				
		if(!selectedTheme.equals("custom")){	  		
					// Assets are loaded by ThemeManager. In the callback, defaultColors is parsed
					// before colors is assigned, so an exception from either step leaves colors
					// unchanged.
					ThemeManager.loadTheme(CreateChannelActivity.this, selectedTheme, new ThemeManager.ThemeCallback() {				
				@Override 				
				public void onThemeReady(JSONObject themeJson) {				
					try{				
						// 1. Try to load from SharedPreferences				
						String savedDefaultJson = app_data.getString("app_default_theme", "");				
						// 2. Parse				
						defaultColors = new JSONObject(savedDefaultJson);	
						colors = themeJson.getJSONObject("colors");
						String themeName = themeJson.getString("theme_name");	
					}catch(Exception mk){
					}
				}				
						
				@Override 				
				public void onThemeError(String error) {				
					SketchwareUtil.showMessage(getApplicationContext(), error);	
						
				}				
			});
		}
		else{	
						
			try{		
				// The custom branch reads both JSON objects from preferences. colors changes only
				// when "custom_theme" exists and parses; an unparsable default string skips this
				// whole block.
				String savedDefaultJson = app_data.getString("app_default_theme", "");		
				defaultColors = new JSONObject(savedDefaultJson);
				String savedJson = app_data.getString("custom_theme", null); 
				if (savedJson != null) {
					try {
						colors = new JSONObject(savedJson);
					} catch (org.json.JSONException e) {
					}
				}
			}catch(Exception wssss){
				
			}
		}	
	}
	
	
	public void _turnOfftextSystemSize() {
	}
	
	public static void setEditTextColors(
	EditText editText,
	int borderColor,
	int cursorColor,
	int highlightColor
	) {
		Context context = editText.getContext();
		
		// The background tint colours the field's underline.
		editText.setBackgroundTintList(
		ColorStateList.valueOf(borderColor)
		);
		
		Drawable cursorDrawable =
		ContextCompat.getDrawable(context, R.drawable.cursor_drawable);
		
		if (cursorDrawable != null) {
			cursorDrawable.setTint(cursorColor);
			
			// From Android Q the cursor drawable has a public setter. Older versions reach the
			// private Editor field "mCursorDrawable" by reflection and set a two-element array. If
			// that fails, the trace is printed and the default cursor stays.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				editText.setTextCursorDrawable(cursorDrawable);
				} else {
				try {
					Field editorField =
					TextView.class.getDeclaredField("mEditor");
					editorField.setAccessible(true);
					Object editor = editorField.get(editText);
					
					Field cursorDrawableField =
					editor.getClass().getDeclaredField("mCursorDrawable");
					cursorDrawableField.setAccessible(true);
					cursorDrawableField.set(
					editor,
					new Drawable[]{cursorDrawable, cursorDrawable}
					);
					} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The highlight colour is applied whether or not the cursor steps succeeded.
		editText.setHighlightColor(highlightColor);
	}
	
	
}
