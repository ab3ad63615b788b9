/*
 * Lets the user mark up an image given by file path, then upload it and publish it as a status
 * entry in remote JSON records. onCreate wires up views, preferences and request objects in
 * initialize. initializeLogic then loads the image, attaches the DrawingView layer and starts
 * fetching the status list into maplist. Saving captures the image and its strokes into a PNG
 * whose base name is kept under preference key "q", and file_name_story always names the file the
 * publish button uploads. Publishing is a chain: the async task uploads the file, onPostExecute
 * appends an entry to maplist and posts the list, then the listeners post a per-user map and,
 * unless the "number_list_story" extra is "00", re-read the list, drop that index and post it
 * again. The nested static types form a color picker in which a wheel feeds a brightness slider,
 * that slider feeds an alpha slider, and outside observers subscribe to the last stage.
 */
package ir.peltetec;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every delayed step goes through the shared _timer and posts back with runOnUiThread. The
 * ProgressDialog fields prd and prog are created in one callback and dismissed in a later one, so
 * changing the order of callbacks can leave a dialog showing or dismiss the wrong one.
 */
public class AddSpActivity extends AppCompatActivity {
	
	
	/**
	 * One Timer serves every delayed task here. Its thread is not the UI thread, which is why each
	 * task wraps its work in runOnUiThread. onDestroy cancels it, and java.util.Timer throws
	 * IllegalStateException if schedule is called after cancel.
	 */
	private Timer _timer = new Timer();
	
	private RelativeLayout linear1;
	private LinearLayout li1;
	private LinearLayout li3;
	private LinearLayout l5;
	private RelativeLayout linear16;
	private LinearLayout linear3;
	private LinearLayout linear5;
	private LinearLayout linear2l;
	private LinearLayout linear14;
	private LinearLayout linear6;
	/**
	 * Shows the working image. The rotate button animates its rotation, and _SaveLinear reloads it
	 * with the freshly written PNG.
	 */
	private PhotoView imageview1;
	private LinearLayout li4;
	private LinearLayout linear9;
	private LinearLayout linear12;
	private ImageView imageview3;
	private LinearLayout linear85;
	private ImageView imageview5;
	private ImageView imageview8;
	private ImageView imageview7;
	private LinearLayout linear90;
	private LinearLayout linear86;
	private LinearLayout linear87;
	private TextView textview3;
	private LinearLayout linear91;
	private ImageView imageview9;
	private TextView textview2;
	private LinearLayout linear77;
	private SeekBar seekbar4;
	private LinearLayout linear88;
	private LinearLayout linear15;
	private EditText edittext1;
	private ImageView imageview2;
	private TextView textview4;
	/**
	 * Holds the DrawingView. It stays INVISIBLE outside paint mode, and Android delivers touches
	 * only to visible views, so strokes can be drawn only after li1 shows it.
	 */
	private LinearLayout linear_paint;
	
	private AlertDialog dialog1;
	private AlertDialog dialog2;
	/**
	 * Content picker for images with multiple selection allowed. onActivityResult still keeps only
	 * the first returned path.
	 */
	private Intent select_new = new Intent(Intent.ACTION_GET_CONTENT);
	public final int REQ_CD_SELECT_NEW = 101;
	/**
	 * Preference file whose key "q" holds the base name, without ".png", of the last PNG written
	 * by _SaveLinear. An empty value means nothing was saved. Save, back press and the final
	 * publish step use it to find the file in DCIM and delete it.
	 */
	private SharedPreferences saved_drawing;
	private RequestNetwork send;
	private SharedPreferences photo_user;
	private SharedPreferences name_user;
	private SharedPreferences num;
	private SharedPreferences story_color;
	private SharedPreferences story_uid;
	private SharedPreferences story_time;
	private SharedPreferences story_linear;
	private SharedPreferences story_text;
	private SharedPreferences story_image;
	private RequestNetwork get2;
	private RequestNetwork send2;
	private RequestNetwork get;
	private RequestNetwork del_list;
	private RequestNetwork ok;
	
	private ProgressDialog prd;
	private ProgressDialog prog;
	private TimerTask t;
	/**
	 * A single animator reused for every rotation step. Only the end value is set, so each run
	 * starts from the view's current rotation.
	 */
	private ObjectAnimator opj = new ObjectAnimator();
	
	private SharedPreferences user_bio;
	
	/**
	 * The color string actually applied to mPaint: HEX, with the "#FF" alpha prefix stripped when
	 * a picked color is fully opaque.
	 */
	private String reds = "";
	private double size = 0;
	private String edittext = "";
	private String colourcode = "";
	private String stickerPath = "";
	private boolean CheckText = false;
	private String Type = "";
	private double ID = 0;
	private String text = "";
	private double mum = 0;
	private HashMap<String, Object> map = new HashMap<>();
	private String All = "";
	/**
	 * Read by _customHex to choose a dark or light Material theme and the matching text color.
	 * Defaults to false.
	 */
	private boolean mode;
	private String iniColor = "";
	private String chosenColor = "";
	private String prevColor = "";
	private String charSeq = "";
	/**
	 * Last chosen color as "#AARRGGBB" from the picker, or "#ffffff" as set in initializeLogic.
	 * li1 copies it into the paint when paint mode starts.
	 */
	private String HEX = "";
	/**
	 * Counts rotate presses from 1 to 4. It returns to 0 after the 360 degree step, so the fifth
	 * press targets 90 degrees again.
	 */
	private double rotationCount = 0;
	
	/**
	 * Local path of the image that the publish button uploads. It starts as the FILE_URL extra and
	 * is replaced by a picked image or by the PNG written in _SaveLinear.
	 */
	private String file_name_story = "";
	private Calendar alca = Calendar.getInstance();
	private String newfile_name = "";
	private String path = "";
	private String name = "";
	/**
	 * Date string set in onPostExecute. The get2 listener reuses it, so the list entry and the
	 * per-user entry carry the same date.
	 */
	private String data_time = "";
	/**
	 * Set twice per publish: 15 characters in onPostExecute for the list entry, then 6 fresh
	 * characters in the get2 listener for the per-user entry, so the two records hold different
	 * values.
	 */
	private String uid_random = "";
	private String name_random = "";
	private String f_u = "";
	/**
	 * Per-user map parsed from the server. Its contents are merged into status_users, which keeps
	 * entries across repeated publishes in this activity.
	 */
	private HashMap<String, Object> fetched_status_users = new HashMap<>();
	/**
	 * First filled with the per-user status entry, then rebuilt as the name, pass and data
	 * parameters of the POST that carries status_users.
	 */
	private HashMap<String, Object> tt = new HashMap<>();
	private HashMap<String, Object> status_users = new HashMap<>();
	private HashMap<String, Object> m0 = new HashMap<>();
	/**
	 * The shared status list. It is filled by the first GET and replaced by the del_list GET, and
	 * onPostExecute appends the new entry before posting the whole list.
	 */
	private ArrayList<HashMap<String, Object>> maplist = new ArrayList<>();
	/**
	 * Becomes true only when the first list GET succeeds. onPostExecute refuses to publish until
	 * then, so it never posts maplist before the list has been read from the server.
	 */
	private boolean list_loaded = false;
	
	private RequestNetwork.RequestListener _send_request_listener;
	private RequestNetwork.RequestListener _get2_request_listener;
	private RequestNetwork.RequestListener _send2_request_listener;
	private RequestNetwork.RequestListener _get_request_listener;
	private RequestNetwork.RequestListener _del_list_request_listener;
	private RequestNetwork.RequestListener _ok_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.add_sp);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		// initialize runs before this check so that every listener exists even while the
		// permission dialog is open. initializeLogic waits for the permission result when either
		// storage permission is missing.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				1000);
		}
		else {
			initializeLogic();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Runs initializeLogic for request 1000 whatever grantResults hold, so the editor also
		// starts after a denial.
		if (requestCode == 1000) {
			initializeLogic();
		}
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		linear3 = findViewById(R.id.linear3);
		linear5 = findViewById(R.id.linear5);
		linear16 = findViewById(R.id.linear16);
		imageview1 = findViewById(R.id.imageview1);
		linear_paint = findViewById(R.id.linear_paint);
		linear6 = findViewById(R.id.linear6);
		linear2l = findViewById(R.id.linear2l);
		linear14 = findViewById(R.id.linear14);
		li1 = findViewById(R.id.li1);
		li3 = findViewById(R.id.li3);
		l5 = findViewById(R.id.l5);
		linear12 = findViewById(R.id.linear12);
		li4 = findViewById(R.id.li4);
		imageview3 = findViewById(R.id.imageview3);
		imageview5 = findViewById(R.id.imageview5);
		imageview8 = findViewById(R.id.imageview8);
		imageview7 = findViewById(R.id.imageview7);
		linear90 = findViewById(R.id.linear90);
		linear86 = findViewById(R.id.linear86);
		linear85 = findViewById(R.id.linear85);
		linear87 = findViewById(R.id.linear87);
		textview3 = findViewById(R.id.textview3);
		linear91 = findViewById(R.id.linear91);
		imageview9 = findViewById(R.id.imageview9);
		textview2 = findViewById(R.id.textview2);
		linear77 = findViewById(R.id.linear77);
		seekbar4 = findViewById(R.id.seekbar4);
		linear88 = findViewById(R.id.linear88);
		linear15 = findViewById(R.id.linear15);
		linear9 = findViewById(R.id.linear9);
		imageview2 = findViewById(R.id.imageview2);
		textview4 = findViewById(R.id.textview4);
		edittext1 = findViewById(R.id.edittext1);
		select_new.setType("image/*");
		select_new.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		saved_drawing = getSharedPreferences("ed12", Activity.MODE_PRIVATE);
		send = new RequestNetwork(this);
		photo_user = getSharedPreferences("photo_user", Activity.MODE_PRIVATE);
		name_user = getSharedPreferences("name_user", Activity.MODE_PRIVATE);
		num = getSharedPreferences("num", Activity.MODE_PRIVATE);
		story_color = getSharedPreferences("story_color", Activity.MODE_PRIVATE);
		story_uid = getSharedPreferences("story_uid", Activity.MODE_PRIVATE);
		story_time = getSharedPreferences("story_time", Activity.MODE_PRIVATE);
		story_linear = getSharedPreferences("story_linear", Activity.MODE_PRIVATE);
		story_text = getSharedPreferences("story_text", Activity.MODE_PRIVATE);
		story_image = getSharedPreferences("story_image", Activity.MODE_PRIVATE);
		get2 = new RequestNetwork(this);
		send2 = new RequestNetwork(this);
		get = new RequestNetwork(this);
		del_list = new RequestNetwork(this);
		ok = new RequestNetwork(this);
		user_bio = getSharedPreferences("user_bio", Activity.MODE_PRIVATE);
		
		li1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(li1);
				linear6.setVisibility(View.GONE);
				linear2l.setVisibility(View.VISIBLE);
				reds = HEX;
				// Color.parseColor accepts both "#RRGGBB" and "#AARRGGBB", so HEX can be applied
				// unchanged. Before any color is picked it is "#ffffff" and strokes are white.
				mPaint.setColor(Color.parseColor(reds));
				if (linear_paint.getVisibility() != View.VISIBLE) {
					linear_paint.setVisibility(View.VISIBLE);
				}
			}
		});
		
		li3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(li3);
				// Trace: presses 1, 2 and 3 animate to 90, 180 and 270 degrees. Press 4 animates
				// to 360 and resets the counter, and press 5 sets the count to 1 and targets 90
				// again, starting from the current 360.
				rotationCount++;
				if (rotationCount == 1) {
					opj.setTarget(imageview1);
					opj.setPropertyName("rotation");
					opj.setFloatValues((float)(90));
					opj.start();
				}
				else {
					if (rotationCount == 2) {
						opj.setTarget(imageview1);
						opj.setPropertyName("rotation");
						opj.setFloatValues((float)(180));
						opj.start();
					}
					else {
						if (rotationCount == 3) {
							opj.setTarget(imageview1);
							opj.setPropertyName("rotation");
							opj.setFloatValues((float)(270));
							opj.start();
						}
						else {
							if (rotationCount == 4) {
								opj.setTarget(imageview1);
								opj.setPropertyName("rotation");
								opj.setFloatValues((float)(360));
								opj.start();
								rotationCount = 0;
							}
						}
					}
				}
			}
		});
		
		l5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(l5);
				// The picked image arrives in onActivityResult under REQ_CD_SELECT_NEW.
				startActivityForResult(select_new, REQ_CD_SELECT_NEW);
			}
		});
		
		li4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(li4);
				finish();
			}
		});
		
		textview3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(textview3);
				// Not cancelable. It is dismissed by the task that _SaveLinear schedules 500 ms
				// after a successful write, or directly in its catch blocks.
				prd = new ProgressDialog(AddSpActivity.this);
				prd.setMessage("درحال ثبت تغییرات ...");
				prd.setCancelable(false);
				prd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				prd.show();
				// The capture runs 100 ms later through runOnUiThread, because _SaveLinear draws
				// views and changes their visibility, which must happen on the UI thread.
				t = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A new random 6-character name for each save. _SaveLinear stores
								// it under "q" only after the file is written.
								newfile_name = _getRandomText(6, "Q1W2E3R4T5Y6U7I8O9P0");
								// Deletes the previous save before writing the new one, so at most
								// one such PNG from this screen is left in DCIM.
								if (FileUtil.isFile((FileUtil.getExternalStorageDir().concat("/DCIM/".concat(saved_drawing.getString("q", "").concat(".png")))))) {
									FileUtil.deleteFile(FileUtil.getExternalStorageDir().concat("/DCIM/".concat(saved_drawing.getString("q", "").concat(".png"))));
								}
								_SaveLinear(linear16, FileUtil.getExternalStorageDir().concat("/DCIM/".concat(newfile_name.concat(".png"))));
							}
						});
					}
				};
				_timer.schedule(t, (int)(100));
			}
		});
		
		linear91.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(linear91);
				// Does nothing when there are no strokes. Otherwise it drops the newest PathPaint
				// and has dv repaint the remaining ones from scratch.
				if (all_paths.size() > 0) {
					all_paths.remove((all_paths.size() - 1));
					dv.undo();
				}
			}
		});
		
		seekbar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar _param1, int _param2, boolean _param3) {
				final int _progressValue = _param2;
				final boolean _fromUser = _param3;
				textview2.setText(String.valueOf((long)(_progressValue)));
				// The progress value becomes the stroke width of mPaint. Strokes already finished
				// keep their own width, because touch_up stores a copy of the paint.
				size = _progressValue;
				mPaint.setStrokeWidth((int)size);
			}
			
			public void onStartTrackingTouch(SeekBar _param1) {
				
			}
			
			public void onStopTrackingTouch(SeekBar _param1) {
				
			}
		});
		
		linear88.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The popup always opens at white, not at the current HEX.
				iniColor = "#ffffff";
				new ColorPickerPopup.Builder(AddSpActivity.this)
				.initialColor(Color.parseColor(iniColor))
				.enableAlpha(true)
				.okTitle("انتخاب")
				.cancelTitle("برگشت")
				.showIndicator(true)
				.showValue(true)
				.build()
				.show(new ColorPickerPopup.ColorPickerObserver() {
					@Override
					public void onColorPicked(int color) {
						final int a1 = Color.alpha(color);
						final int r1 = Color.red(color);
						final int g1 = Color.green(color);
						final int b1 = Color.blue(color);
						// Worked example: a half-transparent blue 0x802196F3 gives "#802196F3",
						// and opaque blue 0xFF2196F3 gives "#FF2196F3".
						chosenColor = String.format(Locale.getDefault(), "#%02X%02X%02X%02X", a1, r1, g1, b1);
						HEX = chosenColor;
						// For the opaque case the replace turns "#FF2196F3" into "#2196F3". A
						// non-opaque color keeps all eight digits, which parseColor also accepts.
						// The string has only one "#", so at most one replacement happens.
						reds = HEX.replace("#FF", "#");
						mPaint.setColor(Color.parseColor(reds));
						// Repaints the color button in the chosen color with a 2 px stroke and
						// radius 15, without ripple but with the press-scale animation.
						_GradientDrawable(linear88, 15, 2, 0, HEX.replace("#FF", "#"), "#700f1620", false, true, 5);
					}
					
					@Override
					public void onColor(int color, boolean fromUser) {
					}
					
					@Override
					public void onCustomClicked() {
						_customHex();
					}
				});
			}
		});
		
		linear15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Publishing needs both a user name and a profile photo in preferences. Either one
				// missing shows a snackbar and stops.
				if (name_user.getString("name_user", "").equals("")) {
					Snackbar.make(linear3, "لطفاً در بخش حساب کاربری یک نام کاربری برای خود انتخاب کنید ", Snackbar.LENGTH_SHORT).setAction("بستن", new View.OnClickListener() {
						@Override
						public void onClick(View _view) {
						
						}
					}).show();
				}
				else {
					if (photo_user.getString("photo_user", "").equals("")) {
						Snackbar.make(linear3, "لطفاً در بخش حساب کاربری یک پروفایل برای خود انتخاب کنید ", Snackbar.LENGTH_SHORT).setAction("بستن", new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
							
							}
						}).show();
					}
					else {
						path = file_name_story;
						// The last path segment, for example "AB12CD.png", is later placed into
						// the image address that both server records store, with spaces written as
						// "%20".
						name = Uri.parse(file_name_story).getLastPathSegment();
						// The length is turned into whole KB and compared with 70 * 1024 = 71680
						// KB. A 5 MB file, 5242880 bytes, gives 5120 KB and is uploaded, while
						// anything over 70 MB only shows the message.
						if (Integer.parseInt((String.valueOf((long)(new File(path).length() / 1024)))) <= 70 * 1024) {
							// The upload runs off the UI thread in the async task, and the rest of
							// the publish chain starts in its onPostExecute.
							new async().execute(path);
						}
						else {
							SketchwareUtil.showMessage(getApplicationContext(), "The file size exceeds the maximum limit");
						}
					}
				}
			}
		});
		
		_send_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				// Second step of the chain: once the list POST succeeds, it fetches the per-user
				// status map, which the get2 listener handles.
				get2.startRequestNetwork("GET", "https://api.example/json/status_user.json", "", _get2_request_listener);
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				Snackbar.make(linear3, "لطفا از اتصال به شبکه اطمینان حاصل کنید!", Snackbar.LENGTH_SHORT).setAction("بستن", new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
					
					}
				}).show();
			}
		};
		
		_get2_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				// A fresh 6-character id for the per-user entry, replacing the 15-character one
				// used in the list entry.
				uid_random = _getRandomText(6, "qwertyuiopasdfghjklmnbvcxz1234567890");
				fetched_status_users = (new Gson()).fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
				// Gson returns null for an empty body. In that case status_users keeps whatever it
				// already held, and the new entry is still added.
				if (fetched_status_users != null) status_users.putAll(fetched_status_users);
				tt.put("color1", "");
				tt.put("text1", edittext1.getText().toString());
				tt.put("linear1", "");
				tt.put("font1", "");
				tt.put("time1", data_time);
				tt.put("user1", num.getString("num", ""));
				tt.put("name1", name_user.getString("name_user", ""));
				tt.put("photo1", photo_user.getString("photo_user", ""));
				tt.put("uid1", uid_random);
				tt.put("image1", "https://files.example/uploads/file/".concat(name.replace(" ", "%20")));
				// The entry is stored as a JSON string keyed by the user's number, so a later
				// publish from the same number replaces the earlier entry, and the map is then
				// serialized again around these strings.
				status_users.put(num.getString("num", ""), (new Gson()).toJson(tt));
				try {
					// tt is replaced with a new map here, so the entry built above is no longer
					// reachable through it.
					tt = new HashMap<>();
					tt.put("name", "status_user");
					tt.put("pass", "YOUR_STATUS_USER_PASSWORD");
					tt.put("data", (new Gson()).toJson(status_users));
					send2.setParams(tt, 0);
					send2.startRequestNetwork("POST", "https://api.example/json/edit.php", "", _send2_request_listener);
				}
				catch (Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), "خطا در ویرایش سرور");
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
		
		_send2_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				// "00" means there is no earlier list entry to remove, so the chain ends here. Any
				// other value is read as an index into the status list.
				if (getIntent().getStringExtra("number_list_story").equals("00")) {
					Snackbar.make(linear1, "وضعیت بروزرسانی شد", Snackbar.LENGTH_SHORT).setAction("تایید", new View.OnClickListener() {
						@Override
						public void onClick(View _view) {
						
						}
					}).show();
					prog.dismiss();
					finish();
				}
				else {
					// Reads the list again instead of reusing maplist, so the removal works on the
					// server's current contents, which already include the entry just added.
					del_list.startRequestNetwork("GET", "https://api.example/json/status012.json", "", _del_list_request_listener);
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				SketchwareUtil.showMessage(getApplicationContext(), "اشکال در شبکه");
				prog.dismiss();
			}
		};
		
		_get_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				// Replaces maplist with the server list. Setting list_loaded lets onPostExecute
				// publish.
				maplist = (new Gson()).fromJson(_param2, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
				list_loaded = true;
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
		
		_del_list_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				maplist = (new Gson()).fromJson(_param2, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
				// The index comes from the extra through Double.parseDouble, for example "3" gives
				// 3.0 and then 3. The int cast selects remove(int), which removes by position, not
				// by value.
				maplist.remove((int)(Double.parseDouble(getIntent().getStringExtra("number_list_story"))));
				try {
					map = new HashMap<>();
					map.put("name", "status012");
					map.put("pass", "YOUR_STATUS_LIST_PASSWORD");
					map.put("data", (new Gson()).toJson(maplist));
					ok.setParams(map, 0);
					ok.startRequestNetwork("POST", "https://api.example/json/edit.php", "", _ok_request_listener);
				}
				catch (Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), "خطا در ویرایش سرور");
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
		
		_ok_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				// After onDestroy _timer is cancelled and cannot take the task.
				if (isDestroyed()) return;
				// The file deletion, snackbar, dialog dismissal and finish run 100 ms later on the
				// UI thread.
				t = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Removes the PNG made by the last save, because the upload that
								// needed it has finished.
								if (!saved_drawing.getString("q", "").isEmpty()) {
									FileUtil.deleteFile(FileUtil.getExternalStorageDir().concat("/DCIM/".concat(saved_drawing.getString("q", "").concat(".png"))));
								}
								Snackbar.make(linear1, "وضعیت بروزرسانی شد", Snackbar.LENGTH_SHORT).setAction("تایید", new View.OnClickListener() {
									@Override
									public void onClick(View _view) {
									
									}
								}).show();
								prog.dismiss();
								finish();
							}
						});
					}
				};
				_timer.schedule(t, (int)(100));
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
	}
	
	private void initializeLogic() {
		// Path of the starting image. It is both displayed and used as the first upload source.
		f_u = getIntent().getStringExtra("FILE_URL");
		_ui();
		HEX = "#ffffff";
		_GradientDrawable(linear88, 15, 2, 0, "#ffffff", "#700f1620", false, true, 5);
		// Attaches zoom and pan handling to imageview1.
		new PhotoViewAttacher(imageview1).update();
		name_random = _getRandomText(6, "qwertyuiopplkjjhggfdsazxcvbnmmnnb12345678900QWETYUIPPLKHGDAXXZZVNM");
		file_name_story = f_u;
		imageview1.setImageBitmap(FileUtil.decodeSampleBitmapFromPath(file_name_story, 1024, 1024));
		// The view is created here but gets its bitmap and mCanvas only in onSizeChanged after
		// layout, so nothing may draw on mCanvas before then.
		dv = new DrawingView(this);
		linear_paint.addView(dv);
		// Shared by the DrawingView for the live stroke and copied for every finished one. It
		// starts black at width 15, and the seekbar and color picker change it later.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFF000000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(15);
		// Kept INVISIBLE until li1, so touches go to the PhotoView underneath rather than to the
		// drawing layer.
		linear_paint.setVisibility(View.INVISIBLE);
		// Starts the list fetch at once, so list_loaded is normally true by the time the user
		// publishes.
		get.startRequestNetwork("GET", "https://api.example/json/status012.json", "", _get_request_listener);
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		
		switch (_requestCode) {
			case REQ_CD_SELECT_NEW:
			if (_resultCode == Activity.RESULT_OK) {
				ArrayList<String> _filePathArray = new ArrayList<>();
				if (_data != null) {
					// Multiple selections arrive as ClipData, a single one as getData. Either way,
					// only the first path is shown and becomes file_name_story.
					if (_data.getClipData() != null) {
						for (int _index = 0; _index < _data.getClipData().getItemCount(); _index++) {
							ClipData.Item _item = _data.getClipData().getItemAt(_index);
							_filePathArray.add(FileUtil.convertUriToFilePath(getApplicationContext(), _item.getUri()));
						}
					}
					else {
						_filePathArray.add(FileUtil.convertUriToFilePath(getApplicationContext(), _data.getData()));
					}
				}
				imageview1.setImageBitmap(FileUtil.decodeSampleBitmapFromPath(_filePathArray.get((int)(0)), 1024, 1024));
				file_name_story = _filePathArray.get((int)(0));
			}
			break;
			default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so the activity closes only through finish inside the delayed task
		// below.
		prog = new ProgressDialog(this);
		prog.setMessage("در حال لغو عملیات...");
		prog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prog.show();
		t = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Both branches dismiss and finish. The non-empty branch first deletes the
						// PNG from the last save.
						if (saved_drawing.getString("q", "").isEmpty()) {
							prog.dismiss();
							finish();
						}
						else {
							FileUtil.deleteFile(FileUtil.getExternalStorageDir().concat("/DCIM/".concat(saved_drawing.getString("q", "").concat(".png"))));
							prog.dismiss();
							finish();
						}
					}
				});
			}
		};
		_timer.schedule(t, (int)(100));
	}
	
	
	@Override
	protected void onDestroy() {
		_timer.cancel();
		super.onDestroy();
	}
	
	public void _ui() {
		_ColourFilter(imageview3, "#ffffff");
		_ColourFilter(imageview5, "#ffffff");
		_ColourFilter(imageview7, "#ffffff");
		_ColourFilter(imageview8, "#ffffff");
		_ColourFilter(imageview9, "#ffffff");
		// Each anonymous GradientDrawable subclass sets its radius and color and returns itself,
		// so a background fits in one expression. A radius of 999 is larger than half of any of
		// these controls, so their ends come out fully round.
		li1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b);
		return this; } }.getIns(999, (int)0x700f1620));
		li3.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b);
		return this; } }.getIns(999, (int)0x700f1620));
		li4.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b);
		return this; } }.getIns(999, (int)0x700f1620));
		textview2.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b);
		return this; } }.getIns(999, (int)0x700f1620));
		textview3.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b);
		return this; } }.getIns(999, (int)0x700f1620));
		l5.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b);
		return this; } }.getIns(999, (int)0x700f1620));
		linear91.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b);
		return this; } }.getIns(999, (int)0x700f1620));
		linear15.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b);
		return this; } }.getIns(999, (int)0xFF2196F3));
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(0xFF000000);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// The replace turns "0xFF000000" into "#000000", the form parseColor accepts.
		getWindow().setNavigationBarColor(Color.parseColor("0xFF000000".replace("0xFF", "#")));
		linear2l.setVisibility(View.INVISIBLE);
		linear9.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b);
		return this; } }.getIns(40, (int)0x700f1620));
	}
	/**
	 * parseColor throws IllegalArgumentException for a string it cannot read, so only valid color
	 * strings may be passed.
	 */
	public void _ColourFilter(final ImageView _view, final String _color) {
		_view.clearColorFilter();
		_view.setColorFilter(Color.parseColor(_color.toString()));
	}
	
	
	public void _clickAnimation(final View _view) {
		// Grows from 90% to full size around a point half-way across and 70% down the view.
		// fillAfter keeps the final scale, which is 1.0.
		android.view.animation.ScaleAnimation scale = new android.view.animation.ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, 
		android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.7f); scale.setDuration(300);
		scale.setFillAfter(true);
		_view.startAnimation(scale);
	}
	
	
	/**
	 * Builds a rounded background with radius _r, a stroke _border wide in _stcolor, and elevation
	 * _shadow. With _ripple it is wrapped in a grey RippleDrawable and the view is made clickable.
	 */
	public void _GradientDrawable(final View _view, final double _r, final double _border, final double _shadow, final String _color, final String _stcolor, final boolean _ripple, final boolean _animation, final double _animDuration) {
		if (_ripple) {
			android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();
			gd.setColor(Color.parseColor(_color));
			gd.setCornerRadius((int)_r);
			gd.setStroke((int)_border, Color.parseColor(_stcolor));
			_view.setElevation((int)_shadow);
			android.graphics.drawable.RippleDrawable RE = new android.graphics.drawable.RippleDrawable(new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor("#9E9E9E")}), gd, null);
			_view.setClickable(true); _view.setBackground(RE);
		} else {
			android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();
			gd.setColor(Color.parseColor(_color));
			gd.setCornerRadius((int)_r);
			gd.setStroke((int)_border, Color.parseColor(_stcolor));
			_view.setBackground(gd);
			_view.setElevation((int)_shadow);
		}
		if (_animation) {
			_view.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View z, MotionEvent motion){
					// Down shrinks the view to 90% and up restores it, each over _animDuration ms.
					// Returning false leaves the event to the view, so its click listener still
					// fires.
					switch(motion.getAction()){
						case MotionEvent.ACTION_DOWN:
						ObjectAnimator a = new ObjectAnimator();
						a.setTarget(_view);a.setPropertyName("scaleX");
						a.setFloatValues((float)(0.9d));a.setDuration((int)_animDuration);
						a.start();
						ObjectAnimator b = new ObjectAnimator();
						b.setTarget(_view);b.setPropertyName("scaleY");
						b.setFloatValues((float)(0.9d));b.setDuration((int)_animDuration);
						b.start();
						break;
						case MotionEvent.ACTION_UP:
						ObjectAnimator c = new ObjectAnimator();
						c.setTarget(_view);c.setPropertyName("scaleX");
						c.setFloatValues((float)(1d));c.setDuration((int)_animDuration);
						c.start();
						ObjectAnimator d = new ObjectAnimator();
						d.setTarget(_view);d.setPropertyName("scaleY");
						d.setFloatValues((float)(1d));d.setDuration((int)_animDuration);
						d.start();
						break;
					}
					return false;
				}
			});
		}
	}
	
	
	/**
	 * A hand-built dialog for typing a hex color, with a live preview box beside the field.
	 */
	public void _customHex() {
		prevColor = "#FFFFFF";
		if (mode) {
			setTheme(android.R.style.Theme_Material);
		} else {
			setTheme(android.R.style.Theme_Material_Light);
		}
		AlertDialog cstmhx = new AlertDialog.Builder(this).create();
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(24, 40, 24, 40);
		final TextView hashView = new TextView(this);
		hashView.setText("#");
		hashView.setTextSize(16);
		hashView.setTextColor(Color.parseColor("#009688"));
		hashView.setPadding(0, 0, 0, 0);
		layout.addView(hashView);
		final EditText edittxt = new EditText(this);
		if (mode) {edittxt.setTextColor(0xFFFFFFFF);} else {edittxt.setTextColor(0xFF000000);}
		edittxt.setHint("کد هکس");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		edittxt.setLayoutParams(lp);
		layout.addView(edittxt);
		final LinearLayout preview = new LinearLayout(this);
		preview.setPadding(8, 8, 8, 8);
		preview.setLayoutParams(new LinearLayout.LayoutParams(80, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.addView(preview);
		final TextView okView = new TextView(this);
		okView.setTextColor(Color.parseColor("#009688"));
		okView.setText("ثبت");
		okView.setTextSize(14);
		okView.setPadding(25, 0, 25, 0);
		okView.setTypeface(null, Typeface.BOLD);
		layout.addView(okView);
		cstmhx.setView(layout);
		cstmhx.show();
		edittxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int i, int j, int k) {
				charSeq = s.toString();
				// More than 8 characters cannot be an ARGB value, so the preview is hidden and an
				// error is shown.
				if (charSeq.length() > 8) {
					edittxt.setTextColor(Color.parseColor("#FF0000"));
					edittxt.setError("فقط تا 8 حرف مجاز است");
					preview.setVisibility(View.INVISIBLE);
				}
				else {
					if (charSeq.equals("")) {
					}
					else {
						// Worked example: "abc" becomes "FFFFFFFFabc", the last 8 characters
						// "FFFFFabc" are kept, and the preview shows "#FFFFFabc". Typing all 8
						// digits leaves them unchanged.
						if (charSeq.matches("-?[0-9a-fA-F]+")) {
							// pad missing leading digits with F so the value is always ARGB with 8 digits
							prevColor = "FFFFFFFF".concat(charSeq);
							prevColor = prevColor.substring(prevColor.length() - 8, prevColor.length()); prevColor = "#".concat(prevColor);
							edittxt.setTextColor(Color.parseColor("#000000"));
							preview.setVisibility(View.VISIBLE);
							preview.setBackgroundColor(Color.parseColor((prevColor)));
						}
						else {
							edittxt.setError("فرمت نامعتبر");
							preview.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int i, int j, int k) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Disables the field and closes the dialog.
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edittxt.setEnabled(false);
				cstmhx.dismiss();
				if (charSeq.equals("")) {
				}
				else {
					
				}
			}
			
		});
	}
	
	
	public void _canvas() {
	}
	public void _removeScollBar(final View _view) {
		_view.setVerticalScrollBarEnabled(false);
		_view.setHorizontalScrollBarEnabled(false);
	}
	
	
	/**
	 * Each of the _length characters is drawn uniformly from _input, so a character listed twice
	 * is twice as likely. An empty _input makes Random.nextInt(0) throw IllegalArgumentException.
	 */
	public String _getRandomText(final double _length, final String _input) {
		String b = "";
		for(int i = 0; i<(int)_length; i++){
			b=b+_input.charAt(new Random().nextInt((int)_input.length()));
		}
		return b;
	}
	
	
	public void _colorPickerPopup() {
	}
	
	
	/**
	 * Renders _id and its children into a PNG at _path, then shows that PNG as the new working
	 * image and leaves paint mode.
	 */
	public void _SaveLinear(final View _id, final String _path) {
		// The view must already be laid out: Bitmap.createBitmap throws IllegalArgumentException
		// for a zero width or height.
		Bitmap imageView = Bitmap.createBitmap(_id.getWidth(), _id.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(imageView);
		Drawable bgDrawable =_id.getBackground();
		if (bgDrawable !=null) {
			bgDrawable.draw(canvas);
		}else{
			canvas.drawColor(Color.TRANSPARENT);
		}
		// View.draw paints the background again and every child with its own transforms, so the
		// capture matches what is on screen inside _id.
		_id.draw(canvas);
		File f = new File(_path);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			if (fos != null) {
				imageView.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				// commit writes synchronously, so "q" already holds the new name when
				// file_name_story is built from it further down.
				saved_drawing.edit().putString("q", newfile_name).commit();
				imageview1.setImageBitmap(FileUtil.decodeSampleBitmapFromPath(FileUtil.getExternalStorageDir().concat("/DCIM/".concat(newfile_name.concat(".png"))), 1024, 1024));
				linear6.setVisibility(View.VISIBLE);
				linear2l.setVisibility(View.INVISIBLE);
				linear_paint.setVisibility(View.INVISIBLE);
				// The save dialog stays up another 500 ms after the write.
				t = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								prd.dismiss();
							}
						});
					}
				};
				_timer.schedule(t, (int)(500));
				// The upload source becomes the saved composite, so publishing sends the marked-up
				// image rather than the original.
				file_name_story = FileUtil.getExternalStorageDir().concat("/DCIM/".concat(saved_drawing.getString("q", "").concat(".png")));
				// Clears the offscreen strokes, because they are now part of the saved image.
				mCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			}
		} catch (FileNotFoundException ex) {
			prd.dismiss();
			showMessage("File not found");
		} catch (IOException e){
			prd.dismiss();
			showMessage("Error accessing file");
		}
	}
	
	
	public void _vpn() {
	}
	public boolean vpn() {
		try {
			// keeps the name of the last interface that was up
			String ifaceName = "";
			// Returns true as soon as an interface name contains "tun", "ppp" or "pptp". Any
			// exception while listing interfaces gives false.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (networkInterface.isUp())
				ifaceName = networkInterface.getName();
				Log.d("DEBUG", "IFACE NAME: " + ifaceName);
				if ( ifaceName.contains("tun") || ifaceName.contains("ppp") || ifaceName.contains("pptp")) {
					return true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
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
		// The bounds are inclusive: min 2 and max 5 give nextInt(4), which is 0 to 3, plus 2, so 2
		// to 5.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// Only positions whose checked flag is true are returned, in the array's key order, as
		// doubles.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to px with the screen density. For example, 8 dp is 16 px at density 2.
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
	/**
	 * Finished strokes in drawing order, each paired with its own Paint copy. The undo button
	 * removes the last one and dv.undo replays the rest.
	 */
	private ArrayList<PathPaint> all_paths = new ArrayList<PathPaint>();
	/**
	 * Canvas over the DrawingView's bitmap. It is assigned in onSizeChanged, cleared by
	 * _SaveLinear and undo, and null before the view is first laid out.
	 */
	private Canvas mCanvas;
	/**
	 * The live paint. It is set up in initializeLogic and changed by li1, the seekbar and the
	 * color picker.
	 */
	private Paint mPaint;
	DrawingView dv;
	/**
	 * Finished strokes are kept in an offscreen bitmap through mCanvas, while the stroke being
	 * drawn and a cursor ring are painted on top each frame.
	 */
	public class DrawingView extends View {
		private Bitmap mBitmap;
		private Path mPath;
		private Paint mBitmapPaint;
		Context context;
		private Paint circlePaint;
		private Path circlePath;
		public DrawingView(Context c) {
			super(c);
			context = c;
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
			circlePath = new Path();
			circlePaint = new Paint();
			circlePaint.setAntiAlias(true);
			circlePaint.setColor(Color.BLUE);
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setStrokeJoin(Paint.Join.MITER);
			circlePaint.setStrokeWidth(1f);
		}
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// A size change creates a blank bitmap, so strokes vanish from view, although
			// all_paths still holds them for the next undo.
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
		}
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath(mPath, mPaint);
			canvas.drawPath(circlePath, circlePaint);
			// Calling invalidate inside onDraw asks for another frame right away, so the view
			// redraws continuously.
			invalidate();
		}
		private float mX, mY;
		private static final float TOUCH_TOLERANCE = 4;
		private void touch_start(float x, float y) {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			invalidate();
		}
		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			// Moves shorter than 4 px on both axes are ignored. From (100,100), a move to
			// (103,102) is dropped, while a move to (110,100) adds a curve with control point
			// (100,100) that ends at the midpoint (105,100).
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
				mX = x;
				mY = y;
				circlePath.reset();
				// A 30 px ring follows the finger and is cleared when the finger lifts.
				circlePath.addCircle(mX, mY, 30, Path.Direction.CW);
			}
			invalidate();
		}
		private void touch_up() {
			mPath.lineTo(mX, mY);
			circlePath.reset();
			// commit the path to our offscreen
			Path mPathT = new Path(mPath);
			// The copy keeps this stroke's color and width even after mPaint changes.
			Paint mPaintT = new Paint(mPaint);
			all_paths.add(new PathPaint(mPathT, mPaintT));
			
			mCanvas.drawPath(mPath, mPaint);
			// kill this so we don't double draw
			mPath.reset();
			invalidate();
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				break;
				case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				break;
				case MotionEvent.ACTION_UP:
				touch_up();
				break;
			}
			return true;
		}
		/**
		 * Clears the bitmap to transparent and redraws every remaining stored path with its own
		 * paint. The caller removes the entry from all_paths first.
		 */
		public void undo() {
			mPath.reset();
			mCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			for (PathPaint p : all_paths) {
				mCanvas.drawPath(p.getPath(), p.getPaint());
			}
			invalidate();
		}
		
	}
	/**
	 * Immutable pairing of a stroke's path and the paint it was drawn with.
	 */
	public class PathPaint {
		Path path;
		Paint paint;
		public PathPaint(Path path, Paint paint) {
			this.path = path;
			this.paint = paint;
		}
		public Path getPath() {
			return path;
		}
		public Paint getPaint() {
			return paint;
		}
	}
	
	/**
	 * Slider for the HSV value: it keeps the incoming color's hue and saturation and lets the user
	 * choose brightness from black to full.
	 */
	public static class BrightnessSliderView extends ColorSliderView {
		
		public BrightnessSliderView(Context context) {
			super(context);
		}
		
		public BrightnessSliderView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		public BrightnessSliderView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		@Override
		protected float resolveValue(int color) {
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			return hsv[2];
		}
		
		@Override
		protected void configurePaint(Paint paint) {
			float[] hsv = new float[3];
			Color.colorToHSV(baseColor, hsv);
			// The two ends of the gradient share the base hue and saturation with value 0 and 1,
			// that is black and the brightest form of the color.
			hsv[2] = 0;
			int low = Color.HSVToColor(hsv);
			hsv[2] = 1;
			int high = Color.HSVToColor(hsv);
			
			Shader shader = new LinearGradient(0, 0, getWidth(), getHeight(), low, high, Shader.TileMode.CLAMP);
			paint.setShader(shader);
		}
		
		@Override
		protected int assembleColor() {
			float[] hsv = new float[3];
			Color.colorToHSV(this.baseColor, hsv);
			// HSVToColor returns an opaque color, so any alpha in baseColor is dropped at this
			// stage.
			hsv[2] = this.currentValue;
			return Color.HSVToColor(hsv);
		}
	}
	/**
	 * Fills its area with a two-color checkerboard through a repeating bitmap shader. The alpha
	 * slider draws it behind its gradient.
	 */
	public static class CheckerboardDrawable extends Drawable {
		private int size;
		private int colorOdd;
		private int colorEven;
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		public static final class Builder {
			private int size = 40;
			private int colorOdd = 0xFFC2C2C2;
			private int colorEven = 0xFFF3F3F3;
			
			public Builder size(int size) {
				this.size = size;
				return this;
			}
			
			public Builder colorOdd(int colorOdd) {
				this.colorOdd = colorOdd;
				return this;
			}
			
			public Builder colorEven(int colorEven) {
				this.colorEven = colorEven;
				return this;
			}
			
			public CheckerboardDrawable build() {
				return new CheckerboardDrawable(this);
			}
		}
		
		private CheckerboardDrawable(Builder builder) {
			this.size = builder.size;
			this.colorOdd = builder.colorOdd;
			this.colorEven = builder.colorEven;
			this.configurePaint();
		}
		
		public static CheckerboardDrawable create() {
			return new Builder().build();
		}
		
		/**
		 * The tile is two squares by two. Tracing with size s: (0,0)-(s,s) and (s,s)-(2s,2s) get
		 * colorOdd, then (0,s)-(s,2s) and (s,0)-(2s,s) get colorEven, so equal colors sit
		 * diagonally.
		 */
		private void configurePaint() {
			int size = this.size;
			int size2 = size * 2;
			
			Bitmap bitmap = Bitmap.createBitmap(size2, size2, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			
			Canvas canvas = new Canvas(bitmap);
			Rect r = new Rect(0, 0, this.size, this.size);
			
			paint.setColor(this.colorOdd);
			canvas.drawRect(r, paint);
			
			r.offset(this.size, this.size);
			canvas.drawRect(r, paint);
			
			paint.setColor(this.colorEven);
			r.offset(-this.size, 0);
			canvas.drawRect(r, paint);
			
			r.offset(this.size, -this.size);
			canvas.drawRect(r, paint);
			
			BitmapShader shader = new BitmapShader(bitmap, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
			this.paint.setShader(shader);
		}
		
		@Override
		public void draw(@NonNull Canvas canvas) {
			// drawPaint covers the whole clip of the canvas and ignores the bounds, so callers
			// limit it by the canvas they pass in.
			canvas.drawPaint(this.paint);
		}
		
		@Override
		public void setAlpha(int alpha) {
			this.paint.setAlpha(alpha);
		}
		
		@Override
		public void setColorFilter(ColorFilter cf) {
			this.paint.setColorFilter(cf);
		}
		
		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}
	}
	/**
	 * Draws the color disc: a hue sweep around the center with a white-to-transparent radial
	 * overlay that fades saturation toward the center.
	 */
	public static class ColorWheelPalette extends View {
		
		private float radius;
		private float centerX;
		private float centerY;
		
		private Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		public ColorWheelPalette(Context context) {
			this(context, null);
		}
		
		public ColorWheelPalette(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}
		
		public ColorWheelPalette(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			int contentWidth = w - getPaddingLeft() - getPaddingRight();
			int contentHeight = h - getPaddingTop() - getPaddingBottom();
			// Worked example: a 300x200 view with 10 px padding on each side has 280x180 of
			// content, giving radius 90 and center (150,100). A negative radius keeps the previous
			// shaders.
			this.radius = Math.min(contentWidth, contentHeight) * 0.5f;
			
			if (this.radius < 0) {
				return;
			}
			
			this.centerX = w * 0.5f;
			this.centerY = h * 0.5f;
			
			SweepGradient sweepGradient = new SweepGradient(this.centerX, this.centerY, new int[] { 0xffff0000, 0xffff00ff, 0xff0000ff, 0xff00ffff, 0xff00ff00, 0xffffff00, 0xffff0000 }, null);
			this.huePaint.setShader(sweepGradient);
			
			RadialGradient radialGradient = new RadialGradient(this.centerX, this.centerY, this.radius, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP);
			this.saturationPaint.setShader(radialGradient);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// The saturation layer must be drawn after the hue layer, so that the center ends up
			// white and the rim stays fully saturated.
			canvas.drawCircle(this.centerX, this.centerY, this.radius, this.huePaint);
			canvas.drawCircle(this.centerX, this.centerY, this.radius, this.saturationPaint);
		}
	}
	public static class Constants {
		
		/**
		 * The selector radius is in dp and the event interval in milliseconds.
		 */
		static final int SELECTOR_RADIUS_DP = 9;
		
		static final int EVENT_MIN_INTERVAL = 16;
	}
	/**
	 * Base class for one-dimensional sliders. Subclasses map a color to a value between 0 and 1 in
	 * resolveValue, rebuild it from baseColor in assembleColor, and paint the track in
	 * configurePaint.
	 */
	public abstract static class ColorSliderView extends View implements ColorObservable, Updatable {
		
		protected int baseColor = Color.WHITE;
		protected float currentValue = 1f;
		
		protected float selectorSize;
		
		private Paint colorPaint;
		private Paint borderPaint;
		private Paint selectorPaint;
		private Path selectorPath;
		private Path currentSelectorPath = new Path();
		
		private ColorObservableEmitter emitter = new ColorObservableEmitter();
		
		private ColorObservable boundObservable;
		/**
		 * When the upstream color changes, setBaseColor already emits assembleColor with fromUser
		 * true, and this observer emits it once more with the upstream flag, so downstream
		 * observers get two calls per change.
		 */
		private ColorObserver bindObserver = new ColorObserver() {
			@Override
			public void onColor(int color, boolean fromUser) {
				setBaseColor(color, true);
				emitter.onColor(assembleColor(), fromUser);
			}
		};
		private ThrottledTouchEventHandler handler = new ThrottledTouchEventHandler(this);
		
		public ColorSliderView(Context context) {
			this(context, null);
		}
		
		public ColorSliderView(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}
		
		public ColorSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			
			this.colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.borderPaint.setStyle(Paint.Style.STROKE);
			this.borderPaint.setStrokeWidth(0);
			this.borderPaint.setColor(Color.BLACK);
			
			this.selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.selectorPaint.setColor(Color.BLACK);
			
			this.selectorPath = new Path();
			this.selectorPath.setFillType(Path.FillType.WINDING);
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			this.configurePaint(this.colorPaint);
			
			this.selectorPath.reset();
			// The selector is a downward triangle 2s wide and s tall, where s is a quarter of the
			// height. The track below starts s from the top.
			this.selectorSize = h * 0.25f;
			this.selectorPath.moveTo(0, 0);
			this.selectorPath.lineTo(2 * this.selectorSize, 0);
			this.selectorPath.lineTo(this.selectorSize, this.selectorSize);
			this.selectorPath.close();
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			float width = this.getWidth();
			float height = this.getHeight();
			
			canvas.drawRect(this.selectorSize, this.selectorSize, width - this.selectorSize, height, this.colorPaint);
			canvas.drawRect(this.selectorSize, this.selectorSize, width - this.selectorSize, height, this.borderPaint);
			
			// Worked example: width 400 and height 40 give s = 10 and a track from x 10 to 390. A
			// value of 0.5 shifts the triangle by 190, so its tip sits at x 200, the middle of the
			// track.
			this.selectorPath.offset(this.currentValue * (width - 2 * this.selectorSize), 0, this.currentSelectorPath);
			canvas.drawPath(this.currentSelectorPath, this.selectorPaint);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int action = event.getActionMasked();
			
			// Down and move events are throttled, but up always goes through, so the final
			// position is never lost.
			switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				this.handler.onTouchEvent(event);
				
				return true;
				case MotionEvent.ACTION_UP:
				this.update(event);
				
				return true;
				default:
				return super.onTouchEvent(event);
			}
		}
		
		@Override
		public void update(MotionEvent event) {
			this.updateValue(event.getX());
			this.emitter.onColor(this.assembleColor(), true);
		}
		
		protected abstract void configurePaint(Paint paint);
		
		protected abstract float resolveValue(int color);
		
		protected abstract int assembleColor();
		
		/**
		 * With fromUser false, the slider takes its value from the color and passes the color on
		 * unchanged. With true, it keeps its own value and emits the recombined color.
		 */
		void setBaseColor(int color, boolean fromUser) {
			this.baseColor = color;
			this.configurePaint(this.colorPaint);
			
			if (!fromUser) {
				this.currentValue = this.resolveValue(color);
				this.emitter.onColor(color, false);
			} else {
				this.emitter.onColor(this.assembleColor(), true);
			}
			
			this.invalidate();
		}
		
		/**
		 * Worked example: with s = 10 and width 400, x = 200 gives (200 - 10) / (390 - 10) = 0.5.
		 * Touches left of 10 or right of 390 are clamped to 0 or 1.
		 */
		private void updateValue(float x) {
			float start = this.selectorSize;
			float end = this.getWidth() - this.selectorSize;
			
			if (x < start) {
				x = start;
			}
			if (x > end) {
				x = end;
			}
			
			this.currentValue = (x - start) / (end - start);
			this.invalidate();
		}
		
		@Override
		public void subscribe(ColorObserver observer) {
			this.emitter.subscribe(observer);
		}
		
		@Override
		public void unsubscribe(ColorObserver observer) {
			this.emitter.unsubscribe(observer);
		}
		
		@Override
		public int getColor() {
			return this.emitter.getColor();
		}
		
		/**
		 * Subscribes first and then reads the upstream color, so the slider starts in step. A null
		 * observable just clears the binding.
		 */
		public void bind(ColorObservable observable) {
			if (observable != null) {
				observable.subscribe(this.bindObserver);
				
				int observableColor = observable.getColor();
				this.setBaseColor(observableColor, true);
			}
			
			this.boundObservable = observable;
		}
		
		public void unbind() {
			if (this.boundObservable != null) {
				this.boundObservable.unsubscribe(this.bindObserver);
				this.boundObservable = null;
			}
		}
	}
	/**
	 * Square wheel made of a palette and a crosshair overlay. Touches become colors with full
	 * brightness, whose hue comes from the angle and whose saturation comes from the distance to
	 * the center.
	 */
	public static class ColorWheelView extends FrameLayout implements ColorObservable, Updatable {
		
		private float radius;
		private float centerX;
		private float centerY;
		private float selectorRadiusPx = 27;
		private ColorWheelSelector selector;
		private PointF currentPoint = new PointF();
		private int currentColor = Color.MAGENTA;
		private ColorObservableEmitter emitter = new ColorObservableEmitter();
		
		private ThrottledTouchEventHandler handler = new ThrottledTouchEventHandler(this);
		
		public ColorWheelView(Context context) {
			this(context, null);
		}
		
		public ColorWheelView(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}
		
		public ColorWheelView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			
			// At density 2, the 9 dp selector radius becomes 18 px. The same amount pads the
			// palette, so the crosshair can reach the rim without being cut off.
			this.selectorRadiusPx = Constants.SELECTOR_RADIUS_DP * context.getResources().getDisplayMetrics().density;
			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ColorWheelPalette palette = new ColorWheelPalette(context);
			palette.setPadding((int) this.selectorRadiusPx, (int) this.selectorRadiusPx, (int) this.selectorRadiusPx, (int) this.selectorRadiusPx);
			this.addView(palette, lp);
			
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			this.selector = new ColorWheelSelector(context);
			this.selector.setSelectorRadiusPx(this.selectorRadiusPx);
			this.addView(this.selector, lp);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			
			int smallerOne = Math.min(widthSize, heightSize);
			
			super.onMeasure(
				MeasureSpec.makeMeasureSpec(smallerOne, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(smallerOne, MeasureSpec.EXACTLY)
			);
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			int contentWidth = w - this.getPaddingLeft() - this.getPaddingRight();
			int contentHeight = h - this.getPaddingTop() - this.getPaddingBottom();
			// The radius leaves room for the selector. For example, a 300 px square with no
			// padding and an 18 px selector gets radius 132.
			this.radius = Math.min(contentWidth, contentHeight) * 0.5f - this.selectorRadiusPx;
			
			if (this.radius < 0) {
				return;
			}
			
			this.centerX = contentWidth * 0.5f;
			this.centerY = contentHeight * 0.5f;
			
			// Places the selector for currentColor once the geometry is known. Touch updates do
			// not change currentColor, so after a size change the selector returns to the color
			// last set through setColor.
			this.setColor(this.currentColor);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int action = event.getActionMasked();
			
			switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				this.handler.onTouchEvent(event);
				
				return true;
				case MotionEvent.ACTION_UP:
				this.update(event);
				
				return true;
				default:
				return super.onTouchEvent(event);
			}
		}
		
		@Override
		public void update(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			
			this.emitter.onColor(this.getColorAtPoint(x, y), true);
			this.updateSelector(x, y);
		}
		
		private int getColorAtPoint(float x, float y) {
			float deltaX = x - this.centerX;
			float deltaY = y - this.centerY;
			
			double r = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
			float[] hsv = { 0, 0, 1 };
			
			// Worked example: a point straight above the center has dx 0 and dy negative, so atan2
			// gives -90 degrees and the hue is 90. A point straight to the right gives 360, the
			// same hue as 0.
			hsv[0] = (float) (Math.atan2(deltaY, -deltaX) / Math.PI * 180f) + 180;
			// Distance over radius, clamped to the range 0 to 1. Touches outside the disc give
			// full saturation.
			hsv[1] = Math.max(0, Math.min(1, (float) (r / this.radius)));
			
			return Color.HSVToColor(hsv);
		}
		
		/**
		 * Inverse of getColorAtPoint: hue 90 with saturation 1 puts the selector at (centerX,
		 * centerY - radius), straight above the center. It emits with fromUser false.
		 */
		public void setColor(int color) {
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			
			float r = hsv[1] * this.radius;
			
			float x = (float) (r * Math.cos(hsv[0] / 180f * Math.PI)) + this.centerX;
			float y = (float) (-r * Math.sin(hsv[0] / 180f * Math.PI)) + this.centerY;
			
			this.updateSelector(x, y);
			
			this.currentColor = color;
			this.emitter.onColor(color, false);
		}
		
		private void updateSelector(float x, float y) {
			float xComponent = x - this.centerX;
			float yComponent = y - this.centerY;
			double r = Math.sqrt(xComponent * xComponent + yComponent * yComponent);
			
			// Points beyond the rim are pulled back along their ray. With radius 100, a point 200
			// px to the right is scaled by 0.5 onto the rim.
			if (r > this.radius) {
				xComponent *= (float) (this.radius / r);
				yComponent *= (float) (this.radius / r);
			}
			
			this.currentPoint.x = xComponent + this.centerX;
			this.currentPoint.y = yComponent + this.centerY;
			
			this.selector.setCurrentPoint(this.currentPoint);
		}
		
		@Override
		public void subscribe(ColorObserver observer) {
			this.emitter.subscribe(observer);
		}
		
		@Override
		public void unsubscribe(ColorObserver observer) {
			this.emitter.unsubscribe(observer);
		}
		
		@Override
		public int getColor() {
			return this.emitter.getColor();
		}
	}
	public static class ColorWheelSelector extends View {
		
		private float selectorRadiusPx = 27;
		
		private PointF currentPoint = new PointF();
		private Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		public ColorWheelSelector(Context context) {
			this(context, null);
		}
		
		public ColorWheelSelector(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}
		
		public ColorWheelSelector(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			
			this.selectorPaint.setColor(Color.BLACK);
			this.selectorPaint.setStyle(Paint.Style.STROKE);
			this.selectorPaint.setStrokeWidth(2);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawLine(this.currentPoint.x - this.selectorRadiusPx, this.currentPoint.y, this.currentPoint.x + this.selectorRadiusPx, this.currentPoint.y, this.selectorPaint);
			canvas.drawLine(this.currentPoint.x, this.currentPoint.y - this.selectorRadiusPx, this.currentPoint.x, this.currentPoint.y + this.selectorRadiusPx, this.selectorPaint);
			canvas.drawCircle(this.currentPoint.x, this.currentPoint.y, this.selectorRadiusPx * 0.66f, this.selectorPaint);
		}
		
		public void setSelectorRadiusPx(float selectorRadiusPx) {
			this.selectorRadiusPx = selectorRadiusPx;
		}
		
		public void setCurrentPoint(PointF currentPoint) {
			// ColorWheelView passes its own PointF every time, so this view holds the same object
			// that the wheel keeps updating.
			this.currentPoint = currentPoint;
			
			this.invalidate();
		}
	}
	public interface Updatable {
		void update(MotionEvent event);
	}
	/**
	 * Passes a touch event on only when more than minInterval ms have passed since the last one
	 * that went through, and drops the others.
	 */
	public static class ThrottledTouchEventHandler {
		
		private Updatable updatable;
		
		private int minInterval;
		private long lastPassedEventTime = 0L;
		
		ThrottledTouchEventHandler(int minInterval, Updatable updatable) {
			this.minInterval = minInterval;
			this.updatable = updatable;
		}
		
		ThrottledTouchEventHandler(Updatable updatable) {
			this(Constants.EVENT_MIN_INTERVAL, updatable);
		}
		
		void onTouchEvent(MotionEvent event) {
			if (this.updatable == null) {
				return;
			}
			
			long currentTime = System.currentTimeMillis();
			
			// Worked example with a 16 ms interval: after an event passed at 1000, one at 1010 is
			// dropped and one at 1017 passes. The first event always passes, because the last time
			// starts at 0.
			if (currentTime - this.lastPassedEventTime > this.minInterval) {
				this.lastPassedEventTime = currentTime;
				
				this.updatable.update(event);
			}
		}
	}
	/**
	 * Builder-configured popup that assembles the picker, a hex preview, a color swatch and the
	 * buttons in code, and reports the result to a ColorPickerObserver.
	 */
	public static class ColorPickerPopup {
		private Context context;
		private int initialColor;
		private boolean enableBrightness;
		private boolean enableAlpha;
		private String okTitle;
		private String cancelTitle;
		boolean showIndicator;
		boolean showValue;
		
		public interface ColorPickerObserver extends ColorObserver {
			void onColorPicked(int color);
			
			void onCustomClicked();
		}
		
		public static class Builder {
			private Context context;
			private int initialColor = Color.MAGENTA;
			private boolean enableBrightness = true;
			private boolean enableAlpha = false;
			private String okTitle = "OK";
			private String cancelTitle = "Cancel";
			private boolean showIndicator = true;
			private boolean showValue = true;
			public Builder(Context context) {
				this.context = context;
			}
			
			public Builder initialColor(int color) {
				this.initialColor = color;
				
				return this;
			}
			
			public Builder enableBrightness(boolean enable) {
				this.enableBrightness = enable;
				
				return this;
			}
			
			public Builder enableAlpha(boolean enable) {
				this.enableAlpha = enable;
				
				return this;
			}
			
			public Builder okTitle(String title) {
				this.okTitle = title;
				
				return this;
			}
			
			public Builder cancelTitle(String title) {
				this.cancelTitle = title;
				
				return this;
			}
			
			public Builder showIndicator(boolean show) {
				this.showIndicator = show;
				
				return this;
			}
			
			public Builder showValue(boolean show) {
				this.showValue = show;
				
				return this;
			}
			
			public ColorPickerPopup build() {
				return new ColorPickerPopup(this);
			}
		}
		
		private ColorPickerPopup(Builder builder) {
			context = builder.context;
			initialColor = builder.initialColor;
			enableBrightness = builder.enableBrightness;
			enableAlpha = builder.enableAlpha;
			okTitle = builder.okTitle;
			cancelTitle = builder.cancelTitle;
			showIndicator = builder.showIndicator;
			showValue = builder.showValue;
		}
		
		/**
		 * Formats the color as "#AARRGGBB" in uppercase. For example, opaque blue 0xFF0000FF
		 * becomes "#FF0000FF".
		 */
		final String colorHex(int color) {
			final int a = Color.alpha(color);
			final int r = Color.red(color);
			final int g = Color.green(color);
			final int b = Color.blue(color);
			return String.format(Locale.getDefault(), "#%02X%02X%02X%02X", a, r, g,b);
		}
		
		public void show(final ColorPickerObserver observer) {
			this.show(null, observer);
		}
		
		public void show(View anchorView, final ColorPickerObserver observer) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater == null) {
				return;
			}
			
			LinearLayout rootView = new LinearLayout(context);
			rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			rootView.setGravity(Gravity.CENTER_VERTICAL);
			rootView.setPadding(50, 0, 50, 0);
			
			ColorPickerView colorPickerView = new ColorPickerView(context);
			LinearLayout.LayoutParams pickViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			colorPickerView.setLayoutParams(pickViewParams);
			
			LinearLayout colorPanelLayout = new LinearLayout(context);
			colorPanelLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			colorPanelLayout.setOrientation(LinearLayout.HORIZONTAL);
			colorPanelLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			colorPanelLayout.setPadding(0, 16, 0, 16);
			colorPanelLayout.setBackground(new GradientDrawable(){ public GradientDrawable getIns(int a, int b) { this.setCornerRadius(a); this.setColor(b); return this; } }.getIns((int)35, (int)0xFFFFFFFF));
			
			final TextView previewTextView = new TextView(context);
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(200, 60);
			previewTextView.setLayoutParams(textViewParams);
			previewTextView.setSingleLine(true);
			previewTextView.setGravity(Gravity.CENTER);
			
			LinearLayout indicatorLayout = new LinearLayout(context);
			indicatorLayout.setLayoutParams(new LinearLayout.LayoutParams(200, 60));
			indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			colorPanelLayout.addView(previewTextView, 0);
			colorPanelLayout.addView(indicatorLayout);
			
			LinearLayout buttonLayout = new LinearLayout(context);
			buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttonLayout.setBackgroundColor(Color.parseColor("#FF2196f3"));
			buttonLayout.setPadding(30, 16, 30, 16);
			
			TextView hexTextView = new TextView(context);
			LinearLayout.LayoutParams hexParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			hexParams.weight = 1;
			hexTextView.setLayoutParams(hexParams);
			hexTextView.setVisibility(View.GONE);
			hexTextView.setText("کد رنگ");
			hexTextView.setTextColor(Color.WHITE);
			hexTextView.setTextSize(14);
			
			TextView cancelTextView = new TextView(context);
			LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			cancelParams.weight = 1;
			cancelTextView.setLayoutParams(cancelParams);
			cancelTextView.setTextColor(Color.WHITE);
			cancelTextView.setTextSize(14);
			
			TextView okTextView = new TextView(context);
			LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			okTextView.setLayoutParams(okParams);
			okTextView.setTextColor(Color.WHITE);
			okTextView.setTextSize(14);
			okTextView.setPadding(16, 0, 0, 0);
			
			buttonLayout.addView(hexTextView);
			buttonLayout.addView(cancelTextView);
			buttonLayout.addView(okTextView);
			
			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.setBackgroundColor(0xFFFFFFFF);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(0, 16, 0, 0);
			layout.addView(colorPickerView);
			layout.addView(colorPanelLayout);
			layout.addView(buttonLayout);
			
			rootView.addView(layout);
			
			GradientDrawable dimOverlay = new GradientDrawable();
			dimOverlay.setColor(Color.parseColor("#8F000000"));
			// Full-screen popup with a dimmed background. Touches outside it are allowed to reach
			// the popup.
			final PopupWindow window = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			window.setBackgroundDrawable(dimOverlay);
			window.setOutsideTouchable(true);
			
			// The initial color is set on the wheel before the sliders are rebound, so each slider
			// picks it up when bind reads the wheel's color.
			colorPickerView.setInitialColor(this.initialColor);
			colorPickerView.setEnabledBrightness(this.enableBrightness);
			colorPickerView.setEnabledAlpha(this.enableAlpha);
			colorPickerView.subscribe(observer);
			
			hexTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (observer != null) {
						window.dismiss();
						observer.onCustomClicked();
					}
				}
			});
			
			cancelTextView.setText(this.cancelTitle);
			cancelTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
			
			okTextView.setText(this.okTitle);
			okTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (observer != null) {
						// The observer gets onColor and then onColorPicked with the same color
						// before the popup closes.
						observer.onColor(colorPickerView.getColor(), false);
						observer.onColorPicked(colorPickerView.getColor());
					}
					window.dismiss();
				}
			});
			
			indicatorLayout.setVisibility(this.showIndicator ? View.VISIBLE : View.GONE);
			previewTextView.setVisibility(this.showValue ? View.VISIBLE : View.GONE);
			
			// Keeps the swatch and the hex text in step with every color the picker emits after
			// this point.
			colorPickerView.subscribe(new ColorObserver() {
				@Override
				public void onColor(int color, boolean fromUser) {
					indicatorLayout.setBackgroundColor(color);
					previewTextView.setText(colorHex(color));
				}
			});
			
			window.setElevation(10);
			window.showAtLocation(anchorView == null ? rootView : anchorView, Gravity.CENTER, 0, 0);
		}
	}
	/**
	 * Vertical stack with the wheel on top, then the optional brightness and alpha sliders,
	 * chained in that order. Outside observers subscribe to whichever stage is last.
	 */
	public static class ColorPickerView extends LinearLayout implements ColorObservable {
		private ColorObservable observableOnDuty;
		List<ColorObserver> observers = new ArrayList<>();
		
		private ColorWheelView colorWheelView;
		private BrightnessSliderView brightnessSliderView;
		private AlphaSliderView alphaSliderView;

		private int sliderHeight;
		private int sliderMargin;
		private int initialColor = Color.BLACK;
		
		public ColorPickerView(Context context) {
			this(context, null);
		}
		
		public ColorPickerView(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}
		
		public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			
			this.setOrientation(LinearLayout.VERTICAL);
			
			this.colorWheelView = new ColorWheelView(context);
			
			// At density 2, this gives 16 px padding, a 32 px gap above each slider and 48 px
			// slider height.
			int padding = (int) (8 * getResources().getDisplayMetrics().density);
			this.sliderMargin = padding * 2;
			this.sliderHeight = (int) (24 * getResources().getDisplayMetrics().density);
			
			this.addView(this.colorWheelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			this.setEnabledBrightness(true);
			this.setEnabledAlpha(true);
			
			this.setPadding(padding, 0, padding, padding);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			
			// Worked example at density 2, with top padding 0, bottom 16 and sides 16: width 600
			// and height 1000 give 1000 - 16 + 32 = 1016, and both sliders take 160 more, leaving
			// 856. The wheel side is min(600, 856) = 600.
			heightSize -= this.getPaddingTop() + this.getPaddingBottom();
			heightSize += this.getPaddingLeft() + this.getPaddingRight();
			
			if (this.brightnessSliderView != null) {
				heightSize -= this.sliderMargin + this.sliderHeight;
			}
			
			if (this.alphaSliderView != null) {
				heightSize -= this.sliderMargin + this.sliderHeight;
			}
			
			int smallerOne = Math.min(widthSize, heightSize);
			
			// total height: the square wheel plus the sliders below it
			int totalHeight = smallerOne;
			totalHeight -= this.getPaddingLeft() + this.getPaddingRight();
			totalHeight += this.getPaddingTop() + this.getPaddingBottom();
			
			if (this.brightnessSliderView != null) {
				// Continuing the example, 600 - 32 + 16 + 160 = 744, which is the 568 px wheel
				// plus padding and sliders.
				totalHeight += this.sliderMargin + this.sliderHeight;
			}
			if (this.alphaSliderView != null) {
				totalHeight += this.sliderMargin + this.sliderHeight;
			}
			
			super.onMeasure(
				MeasureSpec.makeMeasureSpec(smallerOne, MeasureSpec.getMode(widthMeasureSpec)),
				MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.getMode(heightMeasureSpec))
			);
		}
		
		public void setInitialColor(int color) {
			this.initialColor = color;
			this.colorWheelView.setColor(color);
		}
		
		public void setEnabledBrightness(boolean enabled) {
			if (enabled) {
				if (this.brightnessSliderView == null) {
					this.brightnessSliderView = new BrightnessSliderView(this.getContext());
					
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.sliderHeight);
					lp.topMargin = this.sliderMargin;
					// Index 1 places brightness directly under the wheel and above any alpha
					// slider.
					this.addView(this.brightnessSliderView, 1, lp);
				}
				
				this.brightnessSliderView.bind(this.colorWheelView);
				
				this.updateObservableOnDuty();
			} else {
				if (this.brightnessSliderView != null) {
					this.brightnessSliderView.unbind();
					this.removeView(this.brightnessSliderView);
					this.brightnessSliderView = null;
				}
				
				this.updateObservableOnDuty();
			}
			
			// Rebinds the alpha slider so it follows the new last stage before it, the brightness
			// slider or else the wheel.
			if (this.alphaSliderView != null) {
				this.setEnabledAlpha(true);
			}
		}

		public void setEnabledAlpha(boolean enabled) {
			if (enabled) {
				if (this.alphaSliderView == null) {
					this.alphaSliderView = new AlphaSliderView(this.getContext());

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.topMargin = this.sliderMargin;
					this.addView(this.alphaSliderView, lp);
				}

				// Alpha reads from brightness when that slider exists, otherwise straight from the
				// wheel.
				ColorObservable observable = this.brightnessSliderView == null ? this.colorWheelView : this.brightnessSliderView;

				this.alphaSliderView.bind(observable);

				this.updateObservableOnDuty();
			} else {
				if (this.alphaSliderView != null) {
					this.alphaSliderView.unbind();
					this.removeView(this.alphaSliderView);
					this.alphaSliderView = null;
				}

				this.updateObservableOnDuty();
			}
		}

		/**
		 * Moves every registered observer from the old last stage to the new one and sends each
		 * the current color with fromUser false.
		 */
		private void updateObservableOnDuty() {
			if (this.observableOnDuty != null) {
				for (ColorObserver observer : observers) {
					this.observableOnDuty.unsubscribe(observer);
				}
			}
			
			if (this.brightnessSliderView == null && this.alphaSliderView == null) {
				this.observableOnDuty = this.colorWheelView;
			} else if (this.alphaSliderView != null) {
				this.observableOnDuty = this.alphaSliderView;
			} else {
				this.observableOnDuty = this.brightnessSliderView;
			}
			
			if (this.observers != null) {
				for (ColorObserver observer : observers) {
					this.observableOnDuty.subscribe(observer);
					observer.onColor(this.observableOnDuty.getColor(), false);
				}
			}
		}
		
		public void reset() {
			this.colorWheelView.setColor(this.initialColor);
		}
		
		@Override
		public void subscribe(ColorObserver observer) {
			// The observer is also recorded in observers, so updateObservableOnDuty can move it
			// when a slider is added or removed.
			this.observableOnDuty.subscribe(observer);
			this.observers.add(observer);
		}
		
		@Override
		public void unsubscribe(ColorObserver observer) {
			this.observableOnDuty.unsubscribe(observer);
			this.observers.remove(observer);
		}
		
		@Override
		public int getColor() {
			return this.observableOnDuty.getColor();
		}
	}
	/**
	 * Stores the last emitted color and forwards each change to its observers in subscription
	 * order.
	 */
	public static class ColorObservableEmitter implements ColorObservable {
		
		private List<ColorObserver> observers = new ArrayList<>();
		private int color;
		
		@Override
		public void subscribe(ColorObserver observer) {
			if (observer == null) {
				return;
			}
			
			// Null is ignored but duplicates are not, so an observer added twice gets two calls
			// per color, and one unsubscribe removes only one copy.
			this.observers.add(observer);
		}
		
		@Override
		public void unsubscribe(ColorObserver observer) {
			if (observer == null) {
				return;
			}
			
			this.observers.remove(observer);
		}
		
		@Override
		public int getColor() {
			return this.color;
		}
		
		void onColor(int color, boolean fromUser) {
			this.color = color;
			
			for (ColorObserver observer : this.observers) {
				observer.onColor(color, fromUser);
			}
		}
	}
	/**
	 * Slider for alpha, drawn over a checkerboard. The base color's hue, saturation and value are
	 * kept, and only alpha changes.
	 */
	public static class AlphaSliderView extends ColorSliderView {

		private Bitmap backgroundBitmap;
		private Canvas backgroundCanvas;

		public AlphaSliderView(Context context) {
			super(context);
		}

		public AlphaSliderView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public AlphaSliderView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);

			// The bitmap covers only the track area, which is s narrower on each side and starts s
			// below the top.
			int bitmapWidth = (int) (w - 2 * this.selectorSize);
			int bitmapHeight = (int) (h - this.selectorSize);

			this.backgroundBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			this.backgroundCanvas = new Canvas(this.backgroundBitmap);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The checkerboard is redrawn into the bitmap each frame, then the track gradient and
			// selector are painted over it by the parent class.
			Drawable checkerboardDrawable = CheckerboardDrawable.create();
			checkerboardDrawable.setBounds(0, 0, this.backgroundCanvas.getWidth(), this.backgroundCanvas.getHeight());
			checkerboardDrawable.draw(this.backgroundCanvas);
			canvas.drawBitmap(this.backgroundBitmap, this.selectorSize, this.selectorSize, null);

			super.onDraw(canvas);
		}

		@Override
		protected float resolveValue(int color) {
			int alpha = Color.alpha(color);

			return alpha / 255f;
		}

		@Override
		protected void configurePaint(Paint paint) {
			float[] hsv = new float[3];
			Color.colorToHSV(this.baseColor, hsv);
			// The base color's own alpha is dropped. The gradient runs from fully transparent to
			// fully opaque in the same hue.
			int low = Color.HSVToColor(0, hsv);
			int high = Color.HSVToColor(255, hsv);

			Shader shader = new LinearGradient(0, 0, this.getWidth(), this.getHeight(), low, high, Shader.TileMode.CLAMP);
			paint.setShader(shader);
		}

		@Override
		protected int assembleColor() {
			float[] hsv = new float[3];
			Color.colorToHSV(this.baseColor, hsv);

			// Worked example: a value of 0.5 gives (int)(127.5) = 127 as alpha.
			return Color.HSVToColor((int) (this.currentValue * 255), hsv);
		}
	}
	public interface ColorObservable {
		void subscribe(ColorObserver observer);
		
		void unsubscribe(ColorObserver observer);
		
		int getColor();
	}
	public interface ColorObserver {
		void onColor(int color, boolean fromUser);
	}
	/**
	 * Uploads file_name_story as a multipart POST in the background. Its onPostExecute starts the
	 * rest of the publish chain.
	 */
	private class async extends android.os.AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			prog = new ProgressDialog(AddSpActivity.this);
			prog.setTitle("Uploading");
			prog.setMessage("Please wait uploading file to server...");
			prog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			prog.setCanceledOnTouchOutside(false);
			prog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
			String path = args[0];
			// The form field is named "msk" and its filename is the full local path, not just the
			// last segment.
			String attachmentName = "msk";
			String attachmentFileName = path;
			String crlf = "\r\n";
			String twoHyphens = "--";
			String boundary =  "*****";
			
			try {
				File sourceFile = new File(path);
				if (sourceFile.isFile()) {
					FileInputStream fileInputStream = null;
					DataOutputStream outputStream = null;
					try {
						fileInputStream = new FileInputStream(sourceFile);
						URL url = new URL("https://files.example/uploads/file.php");
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						
						// Allow Inputs & Outputs
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setUseCaches(false);
						
						// Enable POST method
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Connection","Keep-Alive");
						conn.setRequestProperty("ENCTYPE", "multipart/form-data");
						conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
						// The local path is also sent as a request header named after the field.
						conn.setRequestProperty(attachmentName, attachmentFileName);
						
						outputStream = new DataOutputStream(conn.getOutputStream());
						outputStream.writeBytes(twoHyphens + boundary + crlf);
						outputStream.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName + "\";filename=\"" + attachmentFileName + "\"" + crlf);
						outputStream.writeBytes(crlf);
						
						// The buffer is sized once from the first available count, capped at
						// 1048576 bytes. available only shrinks as the file is read, so later
						// reads never ask for more than the buffer holds.
						int bufferSize = Math.min(fileInputStream.available(), 1048576);
						byte[] buffer = new byte[bufferSize];
						
						// Read file
						int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						
						// Worked example with a 2.5 MiB file: reads of 1 MiB, 1 MiB and 0.5 MiB
						// are written, then available is 0, the zero-length read returns 0 and the
						// loop ends. An empty file sends only the part headers.
						while (bytesRead > 0) {
							outputStream.write(buffer, 0, bytesRead);
							bufferSize = Math.min(fileInputStream.available(), 1048576);
							bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						}
						
						outputStream.writeBytes(crlf);
						outputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
						
						int serverResponseCode = conn.getResponseCode();
						String serverResponseMessage = conn.getResponseMessage();
						
						// Returning here skips the explicit closes, but the finally block still
						// closes both streams.
						if (serverResponseCode == 200) {
							return "File Upload Complete. "+ serverResponseMessage;
						}
						fileInputStream.close();
						outputStream.flush();
						outputStream.close();
						return "Upload Failed.";
					} catch (Exception e) {
						return "Error, " + e.toString();
					} finally {
						try { if (fileInputStream != null) fileInputStream.close(); } catch (IOException ignored) {}
						try { if (outputStream != null) outputStream.close(); } catch (IOException ignored) {}
					}
				} else {
					return "Upload Failed.";
				}
			} catch (Exception e) {
				return "Error, " + e.toString();
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			int progressValue = progress[0];	
		}
		
		@Override
		protected void onPostExecute(String result) {
			prog.dismiss();
			// Any active tunnel interface ends the whole task stack, whether or not the upload
			// worked.
			if (vpn()) {
				SketchwareUtil.showMessage(getApplicationContext(), "وی پی ان خود را خاموش کنید");
				finishAffinity();
			}
			else {
				// Stops when the upload result is not a success string or the list was never
				// loaded. The dialog is already dismissed, so the user can publish again.
				if (!result.startsWith("File Upload Complete") || !list_loaded) {
					SketchwareUtil.showMessage(getApplicationContext(), "اشکال در شبکه");
					// The list is fetched again, so a later try can publish over it.
					if (!list_loaded) get.startRequestNetwork("GET", "https://api.example/json/status012.json", "", _get_request_listener);
					return;
				}
				alca = Calendar.getInstance();
				uid_random = _getRandomText(15, "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLMNKJBVHGCXFDZSA");
				// Date as year/month/day, which the get2 listener reuses for the per-user entry.
				data_time = new SimpleDateFormat("yyyy/MM/dd").format(alca.getTime());
				prog = new ProgressDialog(AddSpActivity.this);
				prog.setTitle("وضعیت ");
				prog.setMessage("درحال بروزرسانی وضعیت شما لطفا صبر کنید...");
				prog.setCancelable(true);
				prog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				prog.show();
				map = new HashMap<>();
				map.put("color1", "");
				map.put("text1", edittext1.getText().toString());
				map.put("linear1", "");
				map.put("font1", "");
				map.put("time1", data_time);
				map.put("user1", num.getString("num", ""));
				map.put("name1", name_user.getString("name_user", ""));
				map.put("photo1", photo_user.getString("photo_user", ""));
				map.put("uid1", uid_random);
				// The list entry stores the address under "image", while the per-user entry built
				// in the get2 listener uses "image1".
				map.put("image", "https://files.example/uploads/file/".concat(name.replace(" ", "%20")));
				// The new entry goes to the end of maplist, and the whole list is posted,
				// replacing what the server holds.
				maplist.add(map);
				try {
					map = new HashMap<>();
					map.put("name", "status012");
					map.put("pass", "YOUR_STATUS_LIST_PASSWORD");
					map.put("data", (new Gson()).toJson(maplist));
					send.setParams(map, 0);
					// The response goes to _send_request_listener, which fetches the per-user map
					// next.
					send.startRequestNetwork("POST", "https://api.example/json/edit.php", "", _send_request_listener);
				}
				catch (Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), "خطا در ویرایش سرور");
				}
			}
		}
	}
}
