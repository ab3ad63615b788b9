/*
 * Builds a screen for creating a group: the user types a name and an optional description, may
 * pick and upload a picture, and then sends an encrypted, signed CreateGroup request. Tapping the
 * picture area stores a marker in the "app_data" preferences and opens GalleryActivity. When the
 * screen resumes with "create_group_file_choosed" set to "true", it previews "upload_path",
 * uploads that file with FileUploader and keeps the server's "file" value in image_string. The
 * confirm tap wraps the name, description and image_string in an auth-encrypted map and passes it
 * through _CreateHash, which fills the header and string_enc fields that the POST reads. Colours
 * come from colors/defaultColors, which _loadTheme fills and which are looked up through "dark_"
 * or "light_" prefixed keys.
 */
package ir.peltetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupActivity extends AppCompatActivity {
	/**
	 * Static, so it is shared by every instance and keeps its bitmaps for the life of the process;
	 * it is keyed only by placeholder text.
	 */
	private static final Map<String, Bitmap> placeholderCache = new HashMap<>();
	/**
	 * Reused for two things in the confirm handler: first the CreateGroup payload, then the single
	 * "data_enc" request parameter.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * image_string stays empty until an upload returns a "file" value, and an empty value keeps
	 * "image" out of the CreateGroup payload.
	 */
	private String image_string = "", profile_address = "";
	private HashMap<String, Object> upload_map = new HashMap<>();
	private boolean isDark = false;
	/**
	 * Theme index stored as a double; _loadTheme truncates it to int, and it stays 0 (the first
	 * theme) when the preference is missing or unparsable.
	 */
	private double inputNumber = 0;
	/**
	 * Active theme colours; they stay null until _loadTheme assigns them, and the colour getters
	 * then fall through to defaultColors or the literal default.
	 */
	private JSONObject colors;
	/**
	 * Key decrypted in onResume and in _CreateHash; it encrypts the upload body and string_enc,
	 * and it prefixes the signature input.
	 */
	private String package_n = "";
	/**
	 * Request headers; _CreateHash replaces this map on every successful digest, so it must run
	 * before setHeaders reads it.
	 */
	private HashMap<String, Object> header = new HashMap<>();
	/**
	 * Encrypted request body written by _CreateHash and read right after it as the "data_enc"
	 * parameter.
	 */
	private String string_enc = "";
	private HashMap<String, Object> mdata = new HashMap<>();
	/**
	 * Tells the loader's dismiss listener that a dismiss is intended; while it is false, every
	 * dismiss re-shows the dialog.
	 */
	private boolean cancable_dialog_loader = false;
	private LinearLayout toolbar;
	private LinearLayout linear1;
	private ImageView imageview2;
	private TextView textview1;
	private ImageView imageview1;
	private LinearLayout linear2;
	private EditText edittext2;
	private TextView textview2;
	private EditText edittext1;
	private RelativeLayout relativelayout1;
	private LinearLayout bg_name;
	private ImageView image;
	private LinearLayout transp;
	private ProgressBar progressbar1;
	private ImageView imageview3;

	private RequestNetwork create_channel;
	private SharedPreferences app_data;
	private AlertDialog load;
	private ProgressDialog pg;
	/**
	 * One Intent object is reused for both gallery launches; setClass overwrites its target each
	 * time.
	 */
	private Intent i = new Intent();
	private PopupWindow currentPopup;
	private JSONObject defaultColors;
	private String upload_data = "";
	private RequestNetwork.RequestListener _create_channel_request_listener;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.create_group);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		// Runs after initialize because it styles views and reads app_data, which initialize
		// binds.
		initializeLogic();
	}
	
	/**
	 * Binds the views, creates the network helper and the preferences, and registers click
	 * listeners. The request listener is assigned last, but only a later confirm tap reads it.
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
		edittext1 = (EditText) findViewById(R.id.edittext1);
		relativelayout1 = (RelativeLayout) findViewById(R.id.relativelayout1);
		bg_name = (LinearLayout) findViewById(R.id.bg_name);
		image = (ImageView) findViewById(R.id.image);
		transp = (LinearLayout) findViewById(R.id.transp);
		progressbar1 = (ProgressBar) findViewById(R.id.progressbar1);
		imageview3 = (ImageView) findViewById(R.id.imageview3);
		create_channel = new RequestNetwork(this);
		app_data = getSharedPreferences("app_data", Activity.MODE_PRIVATE);
		
		imageview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Only the raw text is checked, so a name made of spaces passes and is sent as it
				// is.
				if (edittext1.getText().toString().isEmpty()) {
					SketchwareUtil.showMessage(getApplicationContext(), "ایتدا نام گروه را وارد کنید.");
				}
				else {
					// The loader opens before the request is built; both request callbacks close
					// it again.
					_telegramLoaderDialog(true);
					map = new HashMap<>();
					map.put("name", edittext1.getText().toString());
					if (!edittext2.getText().toString().isEmpty()) {
						map.put("description", edittext2.getText().toString());
					}
					if (!image_string.isEmpty()) {
						map.put("image", image_string);
					}
					mdata = new HashMap<>();
					// The auth token is sent as a plain field and also serves as the key for the
					// inner "data" payload.
					mdata.put("auth", app_data.getString("auth", ""));
					try {
						// If encryption throws, "data" is left out and the request is still signed
						// and sent.
						mdata.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(map)));
					} catch (Exception e) {
					}
					mdata.put("method", "CreateGroup");
					// Must run before setParams and setHeaders, because it recomputes string_enc
					// and header from the whole mdata map.
					_CreateHash(mdata);
					map = new HashMap<>();
					map.put("data_enc", string_enc);
					// The outgoing parameters hold only the encrypted envelope, never the plain
					// fields.
					create_channel.setParams(map, 1);
					create_channel.setHeaders(header);
					create_channel.startRequestNetwork("POST", "https://api.service.example/v2/user/create-group.php", "sign-code", _create_channel_request_listener);
				}
			}
		});
		
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		bg_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// commit() writes synchronously, so the marker is stored before GalleryActivity
				// starts; onResume later checks "create_group_file_choosed" and "upload_path" when
				// this screen returns.
				app_data.edit().putString("select_image_from", "create_group").commit();
				i.setClass(getApplicationContext(), GalleryActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
			}
		});
		
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				app_data.edit().putString("select_image_from", "create_group").commit();
				i.setClass(getApplicationContext(), GalleryActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
			}
		});
		
		// Handles the CreateGroup reply. The loader is closed first in both branches, so it never
		// stays open after a reply or an error.
		_create_channel_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				_telegramLoaderDialog(false);
				// Success is a substring match on the raw body. Any other body only closes the
				// loader, with no message, and the screen stays open for another try.
				if (_response.contains("success")) {
					SketchwareUtil.showMessage(getApplicationContext(), "گروه با موفقیت ساخته شد.");
					finish();
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				_telegramLoaderDialog(false);
				_AdvancedToast("دسترسی خود به اینترنت را بررسی کنید.", true, "#E5194A", 5000, 400, "error");
				
			}
		};
	}
	
	/**
	 * Only the exact string "true" enables dark mode; a missing or different value selects light.
	 */
	private void initializeLogic() {
		if (app_data.getString("dark_mode", "").equals("true")) {
			isDark = true;
		}
		else {
			isDark = false;
		}
		// _loadTheme runs before any colour lookup below; if colors or defaultColors are still
		// null, each lookup returns its literal default.
		_loadTheme();
		if (isDark) {
			getWindow().setStatusBarColor(Color.parseColor("#FF181818"));
			getWindow().setNavigationBarColor(0xFF000000);
			// Clearing the visibility flags removes the light-bar flags, so the system bar icons
			// are drawn light on the dark bars.
			getWindow().getDecorView().setSystemUiVisibility(0);
		}
		else {
			getWindow().setStatusBarColor(Color.parseColor("#fff5f5f5"));
			getWindow().setNavigationBarColor(0xFFFFFFFF);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}
		toolbar.setElevation(SketchwareUtil.getDip(getApplicationContext(), 3));
		// The underline tint, the cursor and the selection highlight all use the accent colour.
		setEditTextColors(edittext1, 
		Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark)), 
		Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark)), 
		Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark)));
		setEditTextColors(edittext2, 
		Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark)), 
		Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark)), 
		Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark)));
		toolbar.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
		linear1.setBackgroundColor(getSafeColor(colors, defaultColors, "background", "#FFFFFF", isDark));
		_ICC(imageview2, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(imageview1, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		textview1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		edittext1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		edittext2.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview2.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
		edittext1.setHintTextColor(getSafeColor(colors, defaultColors, "input_placeholder", "#FF9E9E9E", isDark));
		edittext2.setHintTextColor(getSafeColor(colors, defaultColors, "input_placeholder", "#FF9E9E9E", isDark));
		// The anonymous getIns helper sets the radius and fill in one expression; a 360 px radius
		// rounds the ends of a small view fully.
		bg_name.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns((int)360, getSafeColor(colors, defaultColors, "accent", "#FF00b9b9", isDark)));
		// A translucent black overlay shown over the preview while the upload runs.
		transp.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns((int)360, 0x60000000));
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#757575", isDark), imageview2);
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#757575", isDark), imageview1);
		// The preview container stays hidden until onResume finds a chosen file.
		relativelayout1.setVisibility(View.GONE);
		edittext1.requestFocus();
	}
	
	/**
	 * Finishes without calling super and plays the close animation; the toolbar back icon finishes
	 * without this animation.
	 */
	@Override
	public void onBackPressed() {
		finish();
overridePendingTransition(R.anim.activity_close_enter,R.anim.activity_close_exit);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The marker is the string "true"; it is reset to "false" after the preview, so returning
		// to the screen again does not upload the file again.
		if (app_data.getString("create_group_file_choosed", "").equals("true")) {
			try {
				bg_name.setVisibility(View.GONE);
				relativelayout1.setVisibility(View.VISIBLE);
				progressbar1.setVisibility(View.VISIBLE);
				transp.setVisibility(View.VISIBLE);
				// Starts the bar at a small fixed value so some progress shows before the first
				// onProgress call.
				progressbar1.setProgress((int)8);
				// Shows the chosen file at once as a circle ("radial"), with a placeholder made
				// from the text "mm" and the first colour pair.
				loadProfileImage(getApplicationContext(), "mm", app_data.getString("upload_path", ""), true,  image, "1", "radial");
				app_data.edit().putString("create_group_file_choosed", "false").commit();
			} catch (Exception e) {
				// If the preview throws, the upload is skipped and the marker is not reset, so the
				// next resume tries again.
				return;
			}
			try {
				// Decrypted here as well, because the upload can happen before any _CreateHash
				// call has set package_n.
				this.package_n = AESCrypt.decrypt( "YOUR_AES_KEY", "lfJ7RM2jgiyI/cZmob26UyWq1cQbqWqO1U6CeVsvNU8973qPMxuEiCqeZZqDEho3");
			} catch (Exception e) {
			}
			try {
				upload_map = new HashMap<>();
				upload_map.put("auth", app_data.getString("auth", ""));
				try {
				    // The upload body holds only the auth token, encrypted with package_n; if this
				    // throws, upload_data keeps its earlier value.
				    upload_data = AESCrypt.encrypt(package_n, new Gson().toJson(upload_map));
				} catch (Exception e) {}
				FileUploader.uploadFile(
				    getApplicationContext(),
				    app_data.getString("upload_path", ""),
				    "https://api.service.example/v2/general/upload-file.php", // آدرس مقصد آپلود
				    upload_data,
				    new FileUploader.UploadCallback() {
				        @Override
				        public void onProgress(long transferred, long total) {
				            // Integer percentage, e.g. 524288 of 2097152 bytes gives
				            // 524288*100/2097152 = 25; the multiplication is done in long, so
				            // large files do not overflow an int.
				            final int percent = (int) ((transferred * 100) / total);
				            final String progressText = String.format("%.2fMB/%.2fMB",
				                transferred / (1024.0 * 1024),
				                total / (1024.0 * 1024));
				            // View changes are posted through runOnUiThread, which runs them on
				            // the main thread as Android views require.
				            runOnUiThread(new Runnable() {
				                @Override
				                public void run() {
				                    // مثال نمایش پیشرفت
				                    progressbar1.setProgress(percent);
				                }
				            });
				        }

				        @Override
				        public void onComplete(String response) {
				            runOnUiThread(new Runnable() {
				                @Override
				                public void run() {
				                    // The success toast is shown only after the response is parsed,
				                    // so a malformed reply shows only the error toast.
				                    
				                    try{
				                    // The reply is parsed as a generic map, so numbers come back
				                    // as Double and "file" is read with toString().
				                    upload_map = new Gson().fromJson(response, new TypeToken<HashMap<String, Object>>(){}.getType());
				                    // image_string becomes the server's "file" value and is sent
				                    // with CreateGroup. A missing key makes get() return null and
				                    // toString() throw; the catch then hides the overlay and
				                    // progress bar.
				                    image_string = upload_map.get("file").toString();
				                    transp.setVisibility(View.GONE);
				                    progressbar1.setVisibility(View.GONE);
				                    _AdvancedToast("تصویر پروفایل با موفقیت بارگذاری شد.", true, "#CC000000", 3000, 400, "success");
				                    }catch(Exception e){
				                        _AdvancedToast("خطا در آپلود (response)", true, "#E5194A", 5000, 400, "error");
				                        transp.setVisibility(View.GONE);
				                        progressbar1.setVisibility(View.GONE);
				                    }
				                }
				            });
				        }

				        @Override
				        public void onError(String error) {
				            runOnUiThread(new Runnable() {
				                @Override
				                public void run() {
				                    // Reverts the UI to the picker state and clears image_string,
				                    // so a group created afterwards is sent without an image.
				                    image_string = "";
				                    transp.setVisibility(View.GONE);
									progressbar1.setVisibility(View.GONE);
									relativelayout1.setVisibility(View.GONE);
									bg_name.setVisibility(View.VISIBLE);
									_AdvancedToast("دسترسی خود به اینترنت را بررسی کنید.", true, "#E5194A", 5000, 400, "error");
				                }
				            });
				        }
						// Cancellation changes nothing on screen; the overlay and bar stay as they
						// were.
						@Override
						public void onCancel() {
							runOnUiThread(new Runnable() {
							@Override
							public void run() {
							
							}
							});
						}
				    }
				);
				} catch(Exception e){}
		}
	}
	
	
	/**
	 * A single empty state set makes the colour apply in every state. With no content and no mask
	 * layer the ripple is drawn unbounded, and it replaces any background the view had.
	 */
	public void _RippleEffects(final String _color, final View _view) {
		int[][] states = new int[][]{
		    new int[]{}
		};
		
		int[] colors2 = new int[]{
		    Color.parseColor(_color)
		};
		
		ColorStateList colorStateList = new
		ColorStateList(states, colors2);
		RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, null, null);
		_view.setBackground(rippleDrawable);
	}
	
	
	public void _Themelibrary() {
	}
	
	
	public void _profileImageLibrary() {
	}
	
	
	/**
	 * true builds a new dialog into load each time; false marks the dismiss as intended and closes
	 * the current one.
	 */
	public void _telegramLoaderDialog(final boolean _show) {
		if(_show) {
			load = new AlertDialog.Builder(this).create();
			View v = getLayoutInflater().inflate(R.layout.loading, null);
			load.setView(v);
			LinearLayout dia = (LinearLayout) v.findViewById(R.id.linear3);
			LinearLayout linear2 = (LinearLayout) v.findViewById(R.id.linear2);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.layout_progress);
			LinearLayout background = (LinearLayout) v.findViewById(R.id.background);
			TextView textview4 = (TextView) v.findViewById(R.id.textview4);
			TextView textview3 = (TextView) v.findViewById(R.id.textview3);
			TextView loadStatus = (TextView) v.findViewById(R.id.textview1);
			TextView title = (TextView) v.findViewById(R.id.textview2);
			// The dialog can be cancelled by back or an outside tap, but the dismiss listener
			// below reopens it unless cancable_dialog_loader is set.
			load.setCancelable(true);
			load.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			load.show();
			// The progress indicator is added in code, and an unparsable accent colour leaves it
			// with its own colour.
			RadialProgressView progressView = new RadialProgressView(this);
			String progressColor = getSafeColorRaw(colors, defaultColors, "accent", "#FF00B9B9", isDark);
			try {
				progressView.setProgressColor(android.graphics.Color.parseColor(progressColor));
				} catch (IllegalArgumentException e) {
				// رنگ اشتباه بود، نادیده گرفتن
			}
			layout.addView(progressView);
			// dia starts hidden; tapping the background swaps which of dia and linear2 is visible.
			dia.setVisibility(View.GONE);
			dia.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns((int)30, getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
			linear2.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns((int)30, getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
			textview3.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#000000", isDark)));
			textview4.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
			loadStatus.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
			title.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
			background.setOnClickListener(new View.OnClickListener() {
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
			textview4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// Closes only the dialog; the network request is not cancelled, and its
					// listener still runs when the reply arrives.
					cancable_dialog_loader = true;
					load.dismiss();
				}
			});
			textview3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					dia.setVisibility(View.GONE);
					linear2.setVisibility(View.VISIBLE);
				}
			});
			// Intended dismisses clear the flag. Any other dismiss swaps the panels and shows the
			// dialog again, e.g. back with dia hidden shows dia and hides linear2.
			load.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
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
			// The flag is set before dismissing, so the listener does not reopen the dialog; the
			// null check covers a call made before any show.
			cancable_dialog_loader = true;
			if (load != null && load.isShowing() ) load.dismiss();
		}
	}
	
	
	public void _turnOfftextSystemSize() {
	}
	
	
	/**
	 * Tints the image per pressed state; callers here pass the same colour for both states, so the
	 * tint never changes.
	 */
	public void _ICC(final ImageView _img, final String _disabled, final String _enabled) {
		ColorStateList colorStateList = new ColorStateList(
		new int[][]{
			new int[]{-android.R.attr.state_pressed}, // State: not pressed
			new int[]{android.R.attr.state_pressed}  // State: pressed
		},
		new int[]{
			Color.parseColor(_disabled), // Color for not pressed
			Color.parseColor(_enabled)  // Color for pressed
		}
		);
		// Set the tint list for ImageView
		_img.setImageTintList(colorStateList);
	}
	
	
	public void _rippleRoundStroke(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeclr) {
		android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable();
		GG.setColor(Color.parseColor(_focus));
		
		GG.setCornerRadius((float)_round);
		// The '#' is stripped and added back, so the stroke colour is accepted with or without a
		// leading '#'.
		GG.setStroke((int) _stroke, Color.parseColor("#" + _strokeclr.replace("#","")));
		
		// The ripple colour applies in every state and is drawn over GG, the rounded, stroked
		// fill.
		android.content.res.ColorStateList RE = new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(_pressed)});
			android.graphics.drawable.RippleDrawable RE1 = new android.graphics.drawable.RippleDrawable(RE, GG, null);
		_view.setBackground(RE1);
		
		
	}
	
	
	/**
	 * Looks up the key with a "dark_" or "light_" prefix, first in colors, then in defaultColors,
	 * then falls back to defaultValue. E.g. isDark with key "accent" reads "dark_accent"; a stored
	 * "notacolor" fails to parse and defaultValue is parsed instead; if that fails too, black is
	 * returned.
	 */
	public static int getSafeColor(JSONObject colors, JSONObject defaultColors, String key, String defaultValue, boolean isDark) {
		String finalKey = (isDark ? "dark_" : "light_") + key;
		String colorStr = null;
		
		try {
			if (colors != null) colorStr = colors.optString(finalKey, "");
			// optString returns "" for a missing key, so this blank check covers both a missing
			// and an empty entry.
			if ((colorStr == null || colorStr.trim().isEmpty()) && defaultColors != null) {
				colorStr = defaultColors.optString(finalKey, "");
			}
			} catch (Exception e) {
		}
		
		if (colorStr == null || colorStr.trim().isEmpty()) {
			colorStr = defaultValue;
		}
		
		try {
			return Color.parseColor(colorStr);
			} catch (IllegalArgumentException e) {
			// fallback اگر colorStr اشتباه بود یا defaultValue هم مشکل داشت
			try {
				return Color.parseColor(defaultValue);
				} catch (Exception ex) {
				// آخرین fallback: سیاه
				return Color.BLACK;
			}
		}
	}
	
	/**
	 * Same lookup order as getSafeColor, but it returns the text after Color.parseColor accepts
	 * it. When the stored value is invalid, defaultValue is returned unchecked, so a caller that
	 * parses the result depends on that default being valid.
	 */
	public static String getSafeColorRaw(JSONObject colors, JSONObject defaultColors, String key, String defaultValue, boolean isDark) {
		String finalKey = (isDark ? "dark_" : "light_") + key;
		String colorStr = null;
		
		try {
			if (colors != null) colorStr = colors.optString(finalKey, "");
			if ((colorStr == null || colorStr.trim().isEmpty()) && defaultColors != null) {
				colorStr = defaultColors.optString(finalKey, "");
			}
			} catch (Exception e) {
		}
		
		if (colorStr == null || colorStr.trim().isEmpty()) {
			colorStr = defaultValue;
		}
		
		try {
			Color.parseColor(colorStr); // فقط برای چک کردن اعتبار رنگ
			return colorStr;
			} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * Rounds to the nearest pixel, e.g. 3 dp at density 2.75 is 8.25, which becomes 8.
	 */
	private int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}
	
	/**
	 * The tint colours the background underline, the cursor uses a tinted copy of cursor_drawable,
	 * and selectHandleColor sets the selected-text highlight colour.
	 */
	public static void setEditTextColors(EditText editText, int tintColor, int cursorColor, int selectHandleColor) {
		Context context = editText.getContext();
		
		editText.setBackgroundTintList(ColorStateList.valueOf(tintColor));
		
		Drawable cursorDrawable = ContextCompat.getDrawable(context, R.drawable.cursor_drawable);
		
		if (cursorDrawable != null) {
			cursorDrawable.setTint(cursorColor);
			
			// API 29 and above have a public cursor setter; older versions write TextView's
			// private editor fields through reflection.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				editText.setTextCursorDrawable(cursorDrawable); // API >= 29
				} else {
				try {
					// Reflection failures are printed and ignored, so the cursor keeps its default
					// look while the underline and highlight still apply.
					Field editorField = TextView.class.getDeclaredField("mEditor");
					editorField.setAccessible(true);
					Object editor = editorField.get(editText);
					
					Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
					cursorDrawableField.setAccessible(true);
					cursorDrawableField.set(editor, new Drawable[]{cursorDrawable, cursorDrawable});
					} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		editText.setHighlightColor(selectHandleColor);
	}
	
	/**
	 * Picks a theme by index 0 to 6, where 6 means a custom JSON from preferences. E.g. "2.9"
	 * truncates to 2, "crimsonrose.json"; "7" or "-1" fall back to "aquaflow.json".
	 */
	public void _loadTheme() {
		if (app_data.contains("peltetec_theme_number")) {
			try {inputNumber = Double.parseDouble(app_data.getString("peltetec_theme_number", ""));
			} catch (Exception e) {}
		}
		String[] themes = {
			"aquaflow.json",
			"emeraldgreen.json",
			"crimsonrose.json",
			"vividviolet.json",
			"sunsetorange.json",
			"royalblue.json",
			"custom"
		};
		
		String selectedTheme;
		int index = (int) inputNumber;
		if (index >= 0 && index < themes.length) {
			selectedTheme = themes[index];
			} else {
			selectedTheme = "aquaflow.json";
		}
		if (!selectedTheme.equals("custom")) {
			ThemeManager.loadTheme(this, selectedTheme, new ThemeManager.ThemeCallback() {
				@Override
				public void onThemeReady(JSONObject theme) {
					try {
						String defCol = app_data.getString("app_default_theme", "");
						// The default colours are parsed first, so invalid "app_default_theme"
						// JSON throws before colors is assigned, and both stay as they were.
						JSONObject defaultColor = new JSONObject(defCol);
						defaultColors = defaultColor;  
						
						colors = theme.getJSONObject("colors");
						
						// دسترسی به نام تم در صورت نیاز  
						String themeName = theme.getString("theme_name");
					} catch (Exception e) {
					}
				}
				
				@Override
				public void onThemeError(String errorMessage) {
					SketchwareUtil.showMessage(getApplicationContext(), errorMessage);
				}
			});
			
		}
		else {
			try {
				String defCol = app_data.getString("app_default_theme", "");
				JSONObject defaultColor = new JSONObject(defCol);
				defaultColors = defaultColor;  
				
				// The custom JSON becomes colors as a whole, so its prefixed keys such as
				// "light_accent" must sit at the top level, not under "colors".
				String customTheme = app_data.getString("custom_theme", null);
				if (customTheme != null) {
					try {
						JSONObject customJson = new JSONObject(customTheme);
						colors = customJson;
						} catch (JSONException e) {
					}
				}
				} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * Decrypts package_n, signs the current Unix-second timestamp with SHA-256, rebuilds the
	 * headers, and encrypts the map's JSON into string_enc. Callers read header and string_enc
	 * right after it returns.
	 */
	public void _CreateHash(final HashMap<String, Object> _map) {
		try {
			// If decryption throws, package_n keeps whatever value it had before.
			this.package_n = AESCrypt.decrypt( "YOUR_AES_KEY", "lfJ7RM2jgiyI/cZmob26UyWq1cQbqWqO1U6CeVsvNU8973qPMxuEiCqeZZqDEho3");
		} catch (Exception e) {
		}
		// Unix timestamp in seconds
		long timestamp = System.currentTimeMillis() / 1000;
		// The signature input is the key text followed by the decimal seconds, so the signature
		// changes every second.
		String signatureInput = this.package_n + String.valueOf(timestamp);
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(signatureInput.getBytes(StandardCharsets.UTF_8));
			StringBuilder hexString = new StringBuilder();
			for (byte b : hash) {
				// Formatting a byte with %02x adds 256 to negative values, e.g. -1 gives "ff"; the
				// 32 digest bytes give 64 hex characters.
				String hex = String.format("%02x", b);
				hexString.append(hex);
			}
			String signature = hexString.toString();
			// The header map is replaced only after the digest succeeds; if digesting throws, the
			// previous headers stay in place.
			header = new HashMap<>();
			header.put("X-App-Auth", "YOUR_APP_AUTH");
			header.put("User-Agent", "Peltetec/1.0.7");
			header.put("X-App-Timestamp", String.valueOf(timestamp));
			header.put("X-App-Signature", signature);
		} catch (Exception e) {
		}
		
		try {
			// If encryption throws, string_enc keeps its previous value and that value is sent.
			string_enc = AESCrypt.encrypt(this.package_n, new Gson().toJson(_map));
		} catch (Exception e) {
		}
	}
	/**
	 * Wraps the base context before the activity builds its resources, so every resource lookup
	 * here uses the adjusted configuration.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
		
		// Forcing fontScale to 1.0 stops the system text-size setting from scaling sp text on this
		// screen.
		overrideConfiguration.fontScale = 1.0f;
		
		Context context = newBase.createConfigurationContext(overrideConfiguration);
		super.attachBaseContext(context);
	}
	
	
	/**
	 * Shows a popup toast at the top, 90 dp down, when _swipe_location is true, or at the bottom
	 * otherwise. _duration is the delay in ms before it closes itself, and _anim_speed is the
	 * length in ms of each slide; the slide starts 500 px off the shown edge.
	 */
	public void _AdvancedToast(final String _text, final boolean _swipe_location, final String _color, final double _duration, final double _anim_speed, final String _type) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.peltetec_new_toast, null);
		// Only one toast is kept: any popup still showing is dismissed before the new one replaces
		// currentPopup.
		if (currentPopup != null && currentPopup.isShowing()) {
			currentPopup.dismiss();
		}
		// Created as focusable, then setFocusable(false) overrides that, so the toast does not
		// take focus or input from the screen.
		final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(false);
		currentPopup = popupWindow;
		
		TextView message = (TextView) popupView.findViewById(R.id.text_toast);
		LinearLayout bg = (LinearLayout) popupView.findViewById(R.id.bg_alert);
		ImageView icClose = (ImageView) popupView.findViewById(R.id.ic_close);
		ImageView icAlarm = (ImageView) popupView.findViewById(R.id.ic_alarm);
		
		message.setText(_text);
		
		// --- background stroke & ripple ---
		String stroke = "#FFFFFF";
		// A transparent ripple and a zero-width stroke leave only the rounded fill in _color.
		_rippleRoundStroke(bg, _color, "#00000000", 27, 0, stroke);
		// استفاده از GradientDrawable برای دکمه بستن
		GradientDrawable closeButtonDrawable = new GradientDrawable() {
			public GradientDrawable getIns(int a, int b) {
				setCornerRadius(a);
				setColor(b);
				return this;
			}
		}.getIns((int) 300, 0x50FFFFFF);
		// A large radius makes the close button round, filled with translucent white.
		icClose.setBackground(closeButtonDrawable);
		
		float hiddenY = _swipe_location ? -500f : 500f;
		
		
		// --- show popup ---
		if (_swipe_location) {
			// Only the top position converts its offset from dp; the bottom offset of 50 is raw
			// pixels.
			popupWindow.showAtLocation(popupView, Gravity.TOP, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) 90, getResources().getDisplayMetrics()));
			} else {
			popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 50);
		}
		
		// Only "error" selects the error icon; any other type shows the success icon.
		if (_type.equals("error")) {
			icAlarm.setImageResource(R.drawable.icon_error_round);
			} else {
			icAlarm.setImageResource(R.drawable.ic_success_rounded);
		}
		// --- entrance animation ---
		popupView.setTranslationY(hiddenY);
		popupView.animate().translationY(0).setDuration((long) _anim_speed).start();
		// --- auto-dismiss ---
		final Handler handler = new Handler();
		
			// --- close animation helper ---
			Runnable closeAnimation = new Runnable() {
				@Override
				public void run() {
					popupView.animate()
					.translationY(hiddenY)
					.setDuration((long) _anim_speed)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							popupWindow.dismiss();
						}
					})
					.start();
				}
			};
		
		icClose.setOnClickListener(v -> closeAnimation.run());
		
			Runnable dismissRunnable = () -> {
				if (popupWindow.isShowing()) {
					closeAnimation.run();
				}
			};
		// The timer closes the popup only if it is still showing, so an earlier tap on close turns
		// the timed close into nothing.
		handler.postDelayed(dismissRunnable, (long) _duration);
	}
	/**
	 * Shows a generated text placeholder, with a gradient pair chosen by a 1-based index, and
	 * loads the real image over it when isProfileImage is true. Both go through the same shape
	 * transformation.
	 */
	public void loadProfileImage(
	Context context,
	String profileText,      // متن پروفایل
	String profileImage,     // آدرس تصویر
	boolean isProfileImage,
	ImageView ProfileImageView,
	String placeholderBgIndex, // شاخص رنگ پس‌زمینه (مثلاً 1)
	String shapeType         // "square", "radial" یا چندضلعی
	) {
		// مجموعه رنگ‌ها
		int[][] colorSets = {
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
		// Index "1" maps to pair 0; "22" is the last valid pair; "0", "23" or non-numeric text
		// fall back to pair 0.
		int defaultIndex = 0;
		try {
			defaultIndex = Integer.parseInt(placeholderBgIndex) - 1;
			} catch (NumberFormatException e) {
		}
		if (defaultIndex < 0 || defaultIndex >= colorSets.length) {
			defaultIndex = 0;
		}
		final Map<String, Bitmap> placeholderCache = CreateGroupActivity.placeholderCache;
		Bitmap placeholderBitmap;
		
		// Cached by text alone, so a later call with the same text but another index reuses the
		// first bitmap.
		if (placeholderCache.containsKey(profileText)) {
			placeholderBitmap = placeholderCache.get(profileText);
			} else {
			int bgDark = colorSets[defaultIndex][0];
			int bgLight = colorSets[defaultIndex][1];
			placeholderBitmap = TextDrawableGenerator.generate(context, profileText, bgDark, bgLight, 200); // 200px bitmap  
			placeholderCache.put(profileText, placeholderBitmap);
		}
		
		// تعیین نوع شکل  
		MultiShapeTransformation shapeTransformation;
		// Shape names are compared without case; any name other than "radial" or "square" selects
		// the polygon.
		if ("radial".equalsIgnoreCase(shapeType)) {
			shapeTransformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.CIRCLE, 0, 0f);
			} else if ("square".equalsIgnoreCase(shapeType)) {
			// گوشه‌های گرد مربع  
			shapeTransformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 23f);
			} else {
			// چندضلعی 10 ضلعی  
			shapeTransformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.POLYGON, 10, 10f);
		}
		
		// Both option sets fix the size to 200x200 px and cache every stage on disk.
		RequestOptions phOpts = new RequestOptions()
		.transform(shapeTransformation)
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.skipMemoryCache(false)
		.override(200); // سایز ثابت
		
		RequestOptions thOpts = new RequestOptions()
		.transform(shapeTransformation)
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.skipMemoryCache(false)
		.override(200, 200);
		
		if (isProfileImage) {
			Object source;
			// Only an absolute path starting with "/" is loaded as a File; web, content and any
			// other text is parsed as a Uri.
			if (profileImage.startsWith("http://") || profileImage.startsWith("https://")) {
				source = Uri.parse(profileImage);
				} else if (profileImage.startsWith("content://")) {
				source = Uri.parse(profileImage);
				} else if (profileImage.startsWith("/")) {
				source = new File(profileImage);
				} else {
				source = Uri.parse(profileImage);
			}
			
			// The placeholder loads as the thumbnail request, so it shows until the real image is
			// ready; it stays on screen if that image fails to load.
			Glide.with(context)
			.load(source)
			.apply(phOpts)
			.thumbnail(Glide.with(context).load(placeholderBitmap).apply(thOpts))
			.into(ProfileImageView);
			
			} else {
			Glide.with(context)
			.load(placeholderBitmap)
			.apply(thOpts)
			.into(ProfileImageView);
		}
	}
	/**
	 * Loads a drawable resource with the same shape choice, except that "square" uses a different
	 * corner value; no size or cache options are set.
	 */
	public void loadTransformedDrawable(
	Context context,
	int drawableId,
	ImageView imageView,
	String shapeType
	) {
		// انتخاب CROP بر اساس نوع شکل  
		MultiShapeTransformation transformation;
		if ("radial".equalsIgnoreCase(shapeType)) {
			transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.CIRCLE, 0, 0f);
			} else if ("square".equalsIgnoreCase(shapeType)) {
			transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 38f);
			} else {
			transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.POLYGON, 10, 10f);
		}
		
		// ایجاد RequestOptions  
		RequestOptions opts = new RequestOptions()
		.transform(transformation);
		
		// بارگذاری drawable  
		Glide.with(context)
		.load(drawableId)
		.apply(opts)
		.into(imageView);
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
	 * Both bounds are inclusive, e.g. 1 and 6 give nextInt(6) + 1, a value from 1 to 6.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	/**
	 * The checked-positions array can hold false entries, so only true entries are added, as
	 * doubles.
	 */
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
	
}
