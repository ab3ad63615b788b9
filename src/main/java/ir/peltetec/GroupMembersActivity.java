/*
 * Shows the members of the group whose id is stored under "cg_guid", and lets the user open a
 * member's chat, open the admin screen for a member, or remove a member. On start, initializeLogic
 * applies theme colors and fills the RecyclerView with 25 placeholder rows drawn as shimmer. It
 * then builds an encrypted, signed POST whose listener decrypts the reply, stores the members in
 * listmap and swaps in a new adapter. Removal records the row in reqpos, shows a loader dialog and
 * sends a second signed request; its listener drops that row from listmap. The scratch fields map,
 * header and string_enc are overwritten by every request build, so _CreateHash must run after the
 * payload map is filled and before setParams and setHeaders read its output.
 */
package ir.peltetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMembersActivity extends AppCompatActivity {
	
	/**
	 * Built in initialize and passed to startRequestNetwork; it handles the member-list reply.
	 */
	private RequestNetwork.RequestListener _request_request_listener;
	/**
	 * Built in initialize and used by the delete confirmation; it handles the remove-member reply.
	 */
	private RequestNetwork.RequestListener _remove_member_request_listener;
	
	private LinearLayout toolbar;
	private NestedScrollView vscroll1;
	private ImageView imageview2;
	private TextView textview1;
	private ImageView imageview1;
	private LinearLayout linear2;
	private LinearLayout add_member;
	private TextView textview4;
	private RecyclerView recyclerview1;
	private TextView textview2;
	private ImageView imageview3;
	/**
	 * One RequestNetwork per endpoint, so the list request and the removal request each keep their
	 * own params, headers and listener.
	 */
	private RequestNetwork request;
	private RequestNetwork remove_member;
	
	/**
	 * Private preferences holding the auth token, the theme settings, the current group id, and
	 * the member fields handed to the next screens.
	 */
	private android.content.SharedPreferences app_data;
	/**
	 * Loader dialog. _telegramLoaderDialog(true) creates a new one on each call and replaces this
	 * reference; _telegramLoaderDialog(false) dismisses it.
	 */
	private AlertDialog load;
	private AlertDialog cd;
	final AnimatedRadioGroup radioGroup = new AnimatedRadioGroup();
    
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		// setContentView must come before initialize, because initialize looks up every view by id
		// in the inflated layout.
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.group_members);
		initialize(_savedInstanceState);
		com.google.firebase.FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	/**
	 * Binds views, creates the two network helpers and the preferences, and builds both response
	 * listeners. It starts no request; initializeLogic does that once the listeners exist.
	 */
	private void initialize(Bundle _savedInstanceState) {
		
		toolbar = (LinearLayout) findViewById(R.id.toolbar);
		vscroll1 = (NestedScrollView) findViewById(R.id.vscroll1);
		imageview2 = (ImageView) findViewById(R.id.imageview2);
		textview1 = (TextView) findViewById(R.id.textview1);
		imageview1 = (ImageView) findViewById(R.id.imageview1);
		linear2 = (LinearLayout) findViewById(R.id.linear2);
		add_member = (LinearLayout) findViewById(R.id.add_member);
		textview4 = (TextView) findViewById(R.id.textview4);
		recyclerview1 = (RecyclerView) findViewById(R.id.recyclerview1);
		textview2 = (TextView) findViewById(R.id.textview2);
		imageview3 = (ImageView) findViewById(R.id.imageview3);
		request = new RequestNetwork(this);
		remove_member = new RequestNetwork(this);
		app_data = getSharedPreferences("app_data", Activity.MODE_PRIVATE);
		
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// finish comes first; overridePendingTransition then replaces the default closing
				// animation with the app's own.
				finish();
				overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			}
		});
		
		add_member.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
			}
		});
		
		_request_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				try {
					// Any failure from here on, such as a body that is not JSON or a missing
					// "message", lands in the outer catch, so the placeholder rows stay on screen.
					response = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					
					if (!response.get("message").toString().equals("invalid auth")) {
						if (response.get("message").toString().equals("success")) {
							try {
								// The payload is decrypted with the stored auth token as key. If
								// decryption or parsing throws, response keeps the envelope, so
								// the page lookups below usually fail and the outer catch abandons
								// the update.
								response = new Gson().fromJson(AESCrypt.decrypt(app_data.getString("auth", ""), response.get("data").toString()), new TypeToken<HashMap<String, Object>>(){}.getType());
							} catch (Exception e) {
								
							}
							// Gson maps JSON numbers to Double, so toString gives text like "2.0",
							// which parseDouble accepts.
							current_page = Double.parseDouble(response.get("current_page").toString());
							total_pages = Double.parseDouble(response.get("total_pages").toString());
							// The cast list holds Gson's own map type. Serialising it and parsing
							// it back with a TypeToken yields the ArrayList of HashMap that the
							// adapter indexes.
							listmap = new Gson().fromJson(new Gson().toJson((ArrayList) response.get("members")), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
							// The adapter wraps listmap itself rather than a copy, so the
							// listmap.remove in the delete handler changes the rows it shows.
							// Set only once the member list is ready. The adapter reads this flag at bind
							// time to choose between the member layout and the shimmer layout for every row.
							online_list = true;
							// A new adapter replaces the placeholder adapter built in
							// initializeLogic; the layout manager is set again alongside it.
							recyclerview1.setAdapter(new Recyclerview1Adapter(listmap));
							recyclerview1.setLayoutManager(new LinearLayoutManager(GroupMembersActivity.this));
						}
					}
				} catch (Exception e) {
					
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
		
		_remove_member_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				// The loader is closed first, on the error path as well, so it never outlives the
				// request.
				_telegramLoaderDialog(false);
				// Success is a substring test on the raw body, so any body containing "success"
				// counts. Every other reply shows the no-permission toast.
				if (_response.contains("success")) {
					try {
						// reqpos holds the position chosen in the confirm dialog, truncated back
						// to int here. If it no longer falls inside listmap, the exception is
						// swallowed and only the toast appears.
						listmap.remove((int)(reqpos));
						recyclerview1.getAdapter().notifyItemRemoved((int)reqpos);
						// rebind the following rows so their click handlers use the shifted positions
						recyclerview1.getAdapter().notifyItemRangeChanged((int)reqpos, listmap.size() - (int)reqpos);
					}catch(Exception e){}
					// The toast shows at the top on a translucent black fill, stays 4000 ms and
					// slides in and out over 400 ms.
					_AdvancedToast("انجام شد.", true, "#CC000000", 4000, 400, "success");
				}else{
					_AdvancedToast("شما دسترسی انجام این کار را ندارید.", true, "#CC000000", 4000, 400, "error");
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				_telegramLoaderDialog(false);
				
			}
		};
	}
	
	private void initializeLogic() {
		// Dark mode is stored as text; only the exact string "true" selects it, and anything else,
		// including a missing key, means light.
		if (app_data.getString("dark_mode", "").equals("true")) {
			isDark = true;;
		} else {
			isDark = false;;
		}
		// _loadTheme must run before any color lookup below. For preset themes the colors arrive
		// through the ThemeManager callback; if that has not run yet, colors is null and lookups
		// fall through to defaultColors or the hex fallbacks.
		_loadTheme();
		
		if (isDark) {
			getWindow().setStatusBarColor(Color.parseColor("#FF181818"));
			getWindow().setNavigationBarColor(0xFF000000);
			// Clearing the flags drops the light-bar style, so the status and navigation icons
			// draw light on the dark bars.
			getWindow().getDecorView().setSystemUiVisibility(0);
		}
		else {
			getWindow().setStatusBarColor(Color.parseColor("#fff5f5f5"));
			getWindow().setNavigationBarColor(0xFFFFFFFF);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		// The add-member row takes the "background" color, while the toolbar, the scroll view and
		// linear2 below take the "toolbar" color.
		add_member.setBackgroundColor((int)getSafeColor(colors, defaultColors, "background", "#F5F5F5", isDark));
		
		toolbar.setBackgroundColor((int)getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
		vscroll1.setBackgroundColor((int)getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
		linear2.setBackgroundColor((int)getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
		
		// The same color is passed for both states, so these icons keep one tint whether pressed
		// or not.
		_ICC(imageview2,getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark),getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(imageview1,getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark),getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		_ICC(imageview3,getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark),getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
		textview1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		textview4.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#000000", isDark)));
		textview2.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), imageview2);
		_RippleEffects(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), imageview1);
		 _removeScollBar(vscroll1);
		 _removeScollBar(recyclerview1);
		toolbar.setElevation((float)3);
		// Builds 25 placeholder rows. online_list is still false, so the adapter draws every row
		// with the shimmer layout until the real list arrives.
		for(int _repeat18 = 0; _repeat18 < (int)(25); _repeat18++) {
			HashMap<String, Object> _item = new HashMap<>();
			_item.put("key", "off");
			offline_listm.add(_item);
		}
		recyclerview1.setAdapter(new Recyclerview1Adapter(offline_listm));
		recyclerview1.setLayoutManager(new LinearLayoutManager(GroupMembersActivity.this));
		// Inner payload: only the group id, which is later encrypted into the envelope's "data"
		// field.
		map = new HashMap<>();
		map.put("group_guid", app_data.getString("cg_guid", ""));
		mdata = new HashMap<>();
		mdata.put("auth", app_data.getString("auth", ""));
		try {
			// The inner payload is encrypted with the auth token as key. If encryption throws, the
			// envelope goes out without "data".
			mdata.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(map)));
		} catch (Exception e) {
			
		}
		mdata.put("method", "GroupMembers");
		// Fills header and string_enc from mdata; both are read immediately below.
		_CreateHash(mdata);
		// map is reused. It now carries only the encrypted envelope, which is the sole request
		// parameter.
		map = new HashMap<>();
		map.put("data_enc", string_enc);
		request.setParams(map, 1);
		request.setHeaders(header);
		request.startRequestNetwork("POST", "https://chatapp.example/v2/group/get-members", "first", _request_request_listener);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}
	/**
	 * Builds a two-entry ColorStateList. The first entry matches any state that is not pressed and
	 * the second matches pressed; the first match wins, so _Color is the normal tint and
	 * _TintColor the pressed tint.
	 */
	public void _ICC (final ImageView _img, final String _Color , final String _TintColor) {
		ColorStateList colorStateList = new ColorStateList(
		new int[][]{
			new int[]{-android.R.attr.state_pressed},
			new int[]{android.R.attr.state_pressed}
		},
		new int[]{
			Color.parseColor(_Color),
			Color.parseColor(_TintColor)
		}
		);
		_img.setImageTintList(colorStateList);
	}
	
	/**
	 * Sets a rounded background filled with _focus, outlined with a stroke of width _stroke, and
	 * wrapped in a ripple of color _pressed.
	 */
	public void _rippleRoundStroke(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeColor) {
		android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable();
		GG.setColor(Color.parseColor(_focus));
		GG.setCornerRadius((float)_round);
		{
			
			// Any leading "#" is stripped and one is re-added, so both "FFFFFF" and "#FFFFFF"
			// parse.
			GG.setStroke((int) _stroke, Color.parseColor("#"+_strokeColor.replace("#","")));
			
		}
		android.graphics.drawable.RippleDrawable RE = new android.graphics.drawable.RippleDrawable(new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{ Color.parseColor(_pressed)}), GG, null);
		_view.setBackground(RE);
	}
	
	
	/**
	 * A RippleDrawable with no content and no mask is drawn unbounded, so the ripple spreads past
	 * the view instead of filling a rectangle.
	 */
	public void _RippleEffects (final String _color, final View _view) {
		android.content.res.ColorStateList csl = new android.content.res.ColorStateList(
		new int[][]{new int[]{}},
		new int[]{(int)Color.parseColor(_color)});
		android.graphics.drawable.RippleDrawable ripdr = new android.graphics.drawable.RippleDrawable(csl, null, null);
		_view.setBackground(ripdr);
	}
	
	
	/**
	 * The view gets a ripple background from Drawables and is made clickable, so the ripple reacts
	 * to touches.
	 */
	public void _Click_Effect (final View _view, final String _color) {
		_view.setBackground(Drawables.getSelectableDrawableFor(Color.parseColor(_color)));
		_view.setClickable(true);
	}
	
	/**
	 * Builds selectable backgrounds: the content is a square shape filled with the given color,
	 * the mask is fully transparent, and the ripple uses the same color.
	 */
	public static class Drawables {
	    public static Drawable getSelectableDrawableFor(int color) {
	        ColorStateList rippleColor = ColorStateList.valueOf(color);
	        ColorDrawable mask = new ColorDrawable(Color.parseColor("#00ffffff"));
	        Drawable rippleDrawable = getRippleColor(color);
	        return new RippleDrawable(rippleColor, mask, rippleDrawable);
	    }

	    private static Drawable getRippleColor(int color) {
	        
	        float[] corners = new float[8]; // top-left, top-right, bottom-right, bottom-left
	        Arrays.fill(corners, 0f);
	        RoundRectShape roundRect = new RoundRectShape(corners, null, null);
	        
	        ShapeDrawable drawable = new ShapeDrawable(roundRect);
	        drawable.getPaint().setColor(color);  
	        return drawable;
	    }

	    /**
	     * Lightens when every channel can grow by fraction without reaching 255; otherwise it
	     * darkens.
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
	        red = (int) lightenColor(red, fraction);
	        green = (int) lightenColor(green, fraction);
	        blue = (int) lightenColor(blue, fraction);
	        int alpha = Color.alpha(color);
	        return Color.argb(alpha, red, green, blue);
	    }

	    private static int darken(int color, double fraction) {
	        int red = Color.red(color);
	        int green = Color.green(color);
	        int blue = Color.blue(color);
	        red = (int) darkenColor(red, fraction);
	        green = (int) darkenColor(green, fraction);
	        blue = (int) darkenColor(blue, fraction);
	        int alpha = Color.alpha(color);

	        return Color.argb(alpha, red, green, blue);
	    }

	    /**
	     * Each 0-255 channel is handed to canLightenComponent, which then reads that number as a
	     * packed color.
	     */
	    private static boolean canLighten(int color, double fraction) {
	        int red = Color.red(color);
	        int green = Color.green(color);
	        int blue = Color.blue(color);
	        return canLightenComponent(red, fraction) && canLightenComponent(green, fraction) && canLightenComponent(blue, fraction);
	    }

	    private static boolean canLightenComponent(int colorComponent, double fraction) {
	        // For a channel value c between 0 and 255, Color.red and Color.green give 0 and
	        // Color.blue gives c. The test therefore reduces to c + c*fraction < 255; for example,
	        // c=200 with fraction 0.2 gives 240 (passes) and c=220 gives 264 (fails).
	        int red = Color.red(colorComponent);
	        int green = Color.green(colorComponent);
	        int blue = Color.blue(colorComponent);
	        return red + (red * fraction) < 255 && green + (green * fraction) < 255 && blue + (blue * fraction) < 255;
	    }

	    private static int darkenColor(int color, double fraction) {
	        // Scales the channel down and clamps at 0; for example, 100 with fraction 0.3 gives
	        // 70.
	        return (int) Math.max(color - (color * fraction), 0);
	    }

	    private static int lightenColor(int color, double fraction) {
	        // Scales the channel up and clamps at 255; for example, 200 with fraction 0.5 gives
	        // 300, clamped to 255.
	        return (int) Math.min(color + (color * fraction), 255);
	    }
	}
	
	/**
	 * With true, builds and shows a new loader; with false, closes the current one. Dismissal is
	 * driven by cancable_dialog_loader: the dismiss listener reshows the dialog unless the flag
	 * was set first, so back presses and outside taps only toggle between the dia and linear2
	 * panels.
	 */
	public void _telegramLoaderDialog (final boolean _boolean) {
		if(_boolean){
			load = new AlertDialog.Builder(GroupMembersActivity.this).create();
			View loader = getLayoutInflater().inflate(R.layout.loading, null);
			load.setView(loader);
			
			LinearLayout dia = (LinearLayout) loader.findViewById(R.id.linear3);
			LinearLayout linear2 = (LinearLayout) loader.findViewById(R.id.linear2);
			LinearLayout progressLayout = (LinearLayout) loader.findViewById(R.id.layout_progress);
			LinearLayout cancel = (LinearLayout) loader.findViewById(R.id.background);
			TextView tvCancel = (TextView) loader.findViewById(R.id.textview4);
			TextView tvChange = (TextView) loader.findViewById(R.id.textview3);
			TextView tvTop = (TextView) loader.findViewById(R.id.textview1);
			TextView tvBottom = (TextView) loader.findViewById(R.id.textview2);
			
			load.setCancelable(true);
			load.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			load.show();
			// The spinner takes the theme's accent color; if parsing fails, it keeps its own
			// color.
			final RadialProgressView rpv = new RadialProgressView(this);
			
			String searchColor = getSafeColorRaw(colors, defaultColors, "accent", "#FF00B9B9", isDark);
			try {
			    rpv.setProgressColor(Color.parseColor(searchColor));
			} catch (IllegalArgumentException e) {
			    
			}
			
			
			
			progressLayout.addView(rpv);
			
			// Starts with dia hidden and linear2 showing; tapping the background or a dismissal
			// attempt swaps the two.
			dia.setVisibility(View.GONE);
			// An anonymous GradientDrawable subclass whose getIns sets the radius and color and
			// returns itself, so it can be configured inline.
			dia.setBackground(new GradientDrawable() {
			      
			      public GradientDrawable getIns(int a, int b) {
			        
			        this.setCornerRadius(a);
			        this.setColor(b); return this; }
			      
			}.getIns((int)30, (int)getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
			linear2.setBackground(new GradientDrawable() {
			      
			      public GradientDrawable getIns(int a, int b) {
			        
			        this.setCornerRadius(a);
			        this.setColor(b); return this; }
			      
			}.getIns((int)30, (int)getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
			
			tvChange.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#000000", isDark)));
			tvCancel.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
			tvTop.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
			tvBottom.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
			
			cancel.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View _view){
					
					if (dia.getVisibility() == View.VISIBLE){
						dia.setVisibility(View.GONE);
						linear2.setVisibility(View.VISIBLE);
					} else {
						dia.setVisibility(View.VISIBLE);
						linear2.setVisibility(View.GONE);
						
					}
				}});
			tvCancel.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View _view){
					// Setting the flag before dismiss lets the dismiss listener close the dialog
					// instead of reshowing it.
					cancable_dialog_loader = true;
					load.dismiss();
				}});
			tvChange.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View _view){
					dia.setVisibility(View.GONE);
					linear2.setVisibility(View.VISIBLE);
				}});
			load.setOnDismissListener(new DialogInterface.OnDismissListener(){
					
					public void onDismiss(DialogInterface d){
						if (cancable_dialog_loader) {
							// The flag is reset here, so the next dismissal of a loader reshows it
							// again.
							cancable_dialog_loader = false;
							
							load.dismiss();
							
						} else {
							if (dia.getVisibility() == View.VISIBLE){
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
		}else{
			// The flag is set before dismiss so the listener lets the dialog close. It is cleared
			// only inside that listener, so if no loader is showing it stays true and the next
			// loader's first dismissal closes it.
			cancable_dialog_loader = true;;
			if(load!= null && load.isShowing()){
				load.dismiss();
			}
		}
	}
	
	
	
	public void _ColourFilter (final ImageView _img, final String _color) {
		// setColorFilter with an int uses SRC_ATOP mode, so the icon's opaque pixels take the
		// given color.
		_img.clearColorFilter();
		_img.setColorFilter(Color.parseColor(_color.toString()));
	}
	
	
	/**
	 * Decrypts the app key into package_n, signs the request in header, and writes the payload
	 * map, encrypted with that key, into string_enc. If decryption throws, package_n keeps its
	 * previous value.
	 */
	public void _CreateHash (final HashMap<String, Object> _map) {
		
		try{
			package_n = AESCrypt.decrypt("YOUR_AES_KEY", "lfJ7RM2jgiyI/cZmob26UyWq1cQbqWqO1U6CeVsvNU8973qPMxuEiCqeZZqDEho3");
		}catch(Exception e){}
		
		// request signature: SHA-256 hex of the decrypted key followed by the unix timestamp
		long timestamp = System.currentTimeMillis() / 1000L; 
		// Dividing milliseconds by 1000 truncates to whole seconds; for example, 5999 ms gives 5.
		// The same seconds value goes into the timestamp header, so the signature and header
		// match.
		String input = package_n + timestamp;
		String signature = "";
		try {
		    java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
		    byte[] hash = digest.digest(input.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		    StringBuilder hexString = new StringBuilder();
		    for (byte b : hash) {
		        // A negative byte under %x is printed as its unsigned value, so -1 becomes "ff";
		        // the 32 bytes give 64 lowercase hex characters.
		        String hex = String.format("%02x", b);
		        hexString.append(hex);
		    }
		    signature = hexString.toString();
			// The header map is rebuilt only when hashing succeeds; if it throws, header keeps the
			// map from the previous call.
			header = new HashMap<>();
			header.put("X-App-Auth", "YOUR_APP_AUTH");
			header.put("User-Agent", "Peltetec/1.0.7");
			header.put("X-App-Timestamp", String.valueOf(timestamp));
			header.put("X-App-Signature", signature);
		} catch (Exception e) {
		    
		}
		
		try{
			// The whole map, auth and method included, is encrypted with the decrypted app key;
			// callers send string_enc as the "data_enc" parameter.
			string_enc = AESCrypt.encrypt(package_n, new Gson().toJson(_map));
		}catch(Exception e){}
	}
	
	
	/**
	 * Shows a sliding popup message instead of a Toast. _top picks top or bottom placement, _delay
	 * is how long it stays in ms, _speed is the slide duration in ms, and _type "error" picks the
	 * error icon while any other value picks the success icon. It must be called on a thread with
	 * a Looper, because new Handler() binds to the calling thread's Looper.
	 */
	public void _AdvancedToast (final String _text, final boolean _top, final String _message_tint, final double _delay, final double _speed, final String _type) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.peltetec_new_toast, null);
		
		// Close previous popup if exists
		if (currentPopup != null && currentPopup.isShowing()) { currentPopup.dismiss(); }
		
		// Create popup window
		PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// Keeps the window from resizing when a keyboard opens while the popup shows.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Turning focus off after the constructor's true leaves input with the activity, so the
		// popup does not block typing or back presses.
		popupWindow.setOutsideTouchable(false); popupWindow.setFocusable(false);
		currentPopup = popupWindow;
		
		// --- Find views inside popupView ---
		TextView txtMessage = popupView.findViewById(R.id.text_toast);
		LinearLayout linear_alert = popupView.findViewById(R.id.bg_alert);
		ImageView ic_close = popupView.findViewById(R.id.ic_close);
		ImageView ic_alarm = popupView.findViewById(R.id.ic_alarm);
		
		// Set text
		txtMessage.setText(_text);
		// Fills the message box with _message_tint at radius 27, with no stroke and a transparent
		// ripple.
		_rippleRoundStroke(linear_alert, _message_tint, "#00000000", 27, 0,"#FFFFFF");
		// A translucent white circle behind the close icon.
		ic_close.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) {
		        this.setCornerRadius(a); this.setColor(b); return this; }
		}.getIns((int)300, (int)0x50ffffff));
		
		// --- Animation start position ---
		float startY = _top ? -500 : 500;
		
		// Show popup
		if (_top) { popupWindow.showAtLocation(popupView, Gravity.TOP, 0, (int) android.util.TypedValue.applyDimension( android.util.TypedValue.COMPLEX_UNIT_DIP, 90f,
		                    getResources().getDisplayMetrics())); } 
		else { popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 50); }
		
		if (_type.equals("error")) { ic_alarm.setImageResource(R.drawable.icon_error_round); }
		else { ic_alarm.setImageResource(R.drawable.ic_success_rounded); }
		
		// Initial position off-screen
		popupView.setTranslationY(startY);
		
		// Animate in
		popupView.animate().translationY(0).setDuration((long)_speed).start();
		
		// Close button
		ic_close.setOnClickListener(v -> popupView.animate().translationY(startY).setDuration((long)_speed).withEndAction(() -> popupWindow.dismiss()).start());
		
		// Auto-dismiss after delay
		new Handler().postDelayed(() -> { if (popupWindow.isShowing()) { popupView.animate().translationY(startY).setDuration((long)_speed).withEndAction(() -> popupWindow.dismiss()).start(); } }, (long)_delay);
	}
	
	
	public void _Themelibrary() {
	}
	
	
	public void _profileImageLibrary() {
	}
	
	
	/**
	 * Hides both scrollbars; scrolling itself still works.
	 */
	public void _removeScollBar(View view) {
		view.setVerticalScrollBarEnabled(false);
		view.setHorizontalScrollBarEnabled(false);
	}
	
	
	public void _turnOfftextSystemSize() {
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
	 * The same structure as Drawables, except the shape's corners are rounded.
	 */
	public static class CircleDrawables {
	    public static Drawable getSelectableDrawableFor(int color) {
	        ColorStateList rippleColor = ColorStateList.valueOf(color);
	        ColorDrawable mask = new ColorDrawable(Color.parseColor("#00ffffff"));
	        Drawable rippleDrawable = getRippleColor(color);
	        return new RippleDrawable(rippleColor, mask, rippleDrawable);
	    }

	    private static Drawable getRippleColor(int color) {
	        
	        // RoundRectShape reads the corner radii from the start of the array, so each corner
	        // gets radius 80.
	        float[] corners = new float[180];
	        Arrays.fill(corners, 80f);
	        RoundRectShape roundRect = new RoundRectShape(corners, null, null);
	        
	        ShapeDrawable drawable = new ShapeDrawable(roundRect);
	        drawable.getPaint().setColor(color);  
	        return drawable;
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
	        red = (int) lightenColor(red, fraction);
	        green = (int) lightenColor(green, fraction);
	        blue = (int) lightenColor(blue, fraction);
	        int alpha = Color.alpha(color);
	        return Color.argb(alpha, red, green, blue);
	    }

	    private static int darken(int color, double fraction) {
	        int red = Color.red(color);
	        int green = Color.green(color);
	        int blue = Color.blue(color);
	        red = (int) darkenColor(red, fraction);
	        green = (int) darkenColor(green, fraction);
	        blue = (int) darkenColor(blue, fraction);
	        int alpha = Color.alpha(color);

	        return Color.argb(alpha, red, green, blue);
	    }

	    private static boolean canLighten(int color, double fraction) {
	        int red = Color.red(color);
	        int green = Color.green(color);
	        int blue = Color.blue(color);
	        return canLightenComponent(red, fraction) && canLightenComponent(green, fraction) && canLightenComponent(blue, fraction);
	    }

	    private static boolean canLightenComponent(int colorComponent, double fraction) {
	        int red = Color.red(colorComponent);
	        int green = Color.green(colorComponent);
	        int blue = Color.blue(colorComponent);
	        return red + (red * fraction) < 255 && green + (green * fraction) < 255 && blue + (blue * fraction) < 255;
	    }

	    private static int darkenColor(int color, double fraction) {
	        return (int) Math.max(color - (color * fraction), 0);
	    }

	    private static int lightenColor(int color, double fraction) {
	        return (int) Math.min(color + (color * fraction), 255);
	    }
	}
	
	
	public void drawableclass(){
	}
	
	
	/**
	 * Loads a drawable through Glide, clipped by the shape name, compared case-insensitively:
	 * "radial" gives a circle, "square" gives rounded corners, and any other value gives the
	 * polygon.
	 */
	public void loadTransformedDrawable(Context context, int drawableRes, ImageView imageView, String shape){
		
		 
		MultiShapeTransformation transformation;
		if ("radial".equalsIgnoreCase(shape)) { transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.CIRCLE, 0, 0); } 
		else if ("square".equalsIgnoreCase(shape)) { transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 38f); } 
		else { transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.POLYGON, 10, 10f); }
		
		RequestOptions options = new RequestOptions().transform(transformation);
		Glide.with(context).load(drawableRes).apply(options).into(imageView);
	}
	
	
	/**
	 * Shows a profile picture. A gradient text placeholder is always built from chatName and
	 * color. When state is true, the URL is loaded with that placeholder as its thumbnail; when
	 * false, only the placeholder is shown.
	 */
	public void loadProfileImage(Context context, String chatName, String url, boolean state, ImageView imageView, String color, String shape) {
		int[][] gradients = {
		    {0xFFFF3F6A, 0xFFFF6A91}, {0xFF9B59B6, 0xFF8E44AD}, {0xFFF39C12, 0xFFD35400}, {0xFF3498DB, 0xFF2C81BA},
		    {0xFFE84393, 0xFFC0392B}, {0xFF1ABC9C, 0xFF16A085}, {0xFF2ECC71, 0xFF27AE60}, {0xFFF1C40F, 0xFFF39C12},
		    {0xFFE74C3C, 0xFFC0392B}, {0xFF000000, 0xFF4D4D4D}, {0xFF00C9FF, 0xFF92FE9D}, {0xFFFFA17F, 0xFFFF5858},
		    {0xFF667EEA, 0xFF764BA2}, {0xFF36D1DC, 0xFF5B86E5}, {0xFFFF6A00, 0xFFEE0979}, {0xFF06BEB6, 0xFF48B1BF},
		    {0xFF11998E, 0xFF38EF7D}, {0xFFFF4E50, 0xFFF9D423}, {0xFF8E2DE2, 0xFF4A00E0}, {0xFF56CCF2, 0xFF2F80ED},
		    {0xFFF7971E, 0xFFFFD200}, {0xFF141E30, 0xFF243B55}
		};
		
		// color is a 1-based index into the 22 gradients; for example, "3" picks the third pair.
		// Non-numeric or out-of-range values fall back to the first pair.
		int colorIndex = 0;
		try { colorIndex = Integer.parseInt(color) - 1; } catch (NumberFormatException ignored) {}
		if (colorIndex < 0 || colorIndex >= gradients.length) colorIndex = 0;
		
		// The placeholder depends only on name and color, so they form the key both for the bitmap
		// cache and for Glide's signature.
		final String cacheKey = chatName + ":" + color;
		
		Bitmap placeholder;
		if (placeholderCache.containsKey(cacheKey)) { placeholder = placeholderCache.get(cacheKey); } 
		else {
			int[] grad = gradients[colorIndex];
			placeholder = TextDrawableGenerator.generate(context, chatName, grad[0], grad[1], 200);
			placeholderCache.put(cacheKey, placeholder);
		}
		
		MultiShapeTransformation transformation;
		if ("radial".equalsIgnoreCase(shape)) { transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.CIRCLE, 0, 0); } 
		else if ("square".equalsIgnoreCase(shape)) { transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 38f); } 
		
		else { transformation = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.POLYGON, 10, 10f); }
		RequestOptions rawOptions = new RequestOptions().transform(transformation).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).override(200, 200);
		
		// The ObjectKey signature keeps Glide's cached results for the bitmap separate for each
		// name and color pair.
		RequestOptions mainOptions = new RequestOptions().transform(transformation).signature(new ObjectKey(cacheKey)).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false).override(200, 200).priority(Priority.HIGH);
		
		if (state) {
			Glide.with(context).load(Uri.parse(url))
			.apply(rawOptions)
			.thumbnail(Glide.with(context).load(placeholder).apply(mainOptions))
			.into(imageView);
		} else {
			Glide.with(context).load(placeholder).apply(mainOptions).into(imageView);
		}
	}
	private String list_tyle = "";
	private HashMap<String, Object> map1 = new HashMap<>();
	private String profile_address = "";
	private double inputNumber = 0 ;
	/**
	 * Set from preferences in initializeLogic; every color lookup reads it to choose the "dark_"
	 * or "light_" keys.
	 */
	private boolean isDark = false ;
	/**
	 * Switches every row from shimmer to member layout once the list has loaded.
	 */
	private boolean online_list = false ;
	/**
	 * Debounce flag so double taps within 500 ms open the chat screen only once.
	 */
	private boolean isClicking = false ;
	/**
	 * App key decrypted in _CreateHash and used there as the encryption key for string_enc.
	 */
	private String package_n = "";
	/**
	 * Signature headers written by _CreateHash and passed to each RequestNetwork before it starts.
	 */
	private HashMap<String, Object> header = new HashMap<>();
	private String string_enc = "";
	/**
	 * Scratch map reused for the inner payload, then the envelope, then the request parameters.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	private HashMap<String, Object> mdata = new HashMap<>();
	private HashMap<String, Object> response = new HashMap<>();
	private double current_page = 0;
	private double total_pages = 0;
	private HashMap<String, Object> mp = new HashMap<>();
	private boolean cancable_dialog_loader = false ;
	/**
	 * Adapter position of the member waiting to be removed, set by the delete confirmation and
	 * read by the remove listener.
	 */
	private double reqpos = 0;
	/**
	 * The 25 placeholder rows shown before the member list arrives.
	 */
	private ArrayList<HashMap<String, Object>> offline_listm = new ArrayList<>();
	/**
	 * The member list from the last successful load; the live adapter wraps this same list.
	 */
	private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
	
	/**
	 * Looks up "dark_"+key or "light_"+key, first in colors and then in defaultColors, using
	 * fallbackHex when both are empty. For example, isDark with "accent" reads "dark_accent". An
	 * unparsable value falls back to fallbackHex, and then to black if that also fails.
	 */
	public static int getSafeColor(JSONObject colors, JSONObject defaultColors, String key, String fallbackHex, boolean isDark) {
	    String prefix = isDark ? "dark_" : "light_";
	    String fullKey = prefix + key;
	    
	    String colorStr = null;
	    try {
	        if (colors != null)
	            colorStr = colors.optString(fullKey, "");
	        if ((colorStr == null || colorStr.trim().isEmpty()) && defaultColors != null)
	            colorStr = defaultColors.optString(fullKey, "");
	    } catch (Exception ignored) {}
	    
	    if (colorStr == null || colorStr.trim().isEmpty()) colorStr = fallbackHex;
	    
	    try {
	        return Color.parseColor(colorStr);
	    } catch (IllegalArgumentException e) {
	        // fallback to safe default
	        try {
	            return Color.parseColor(fallbackHex);
	        } catch (Exception ex) {
	            return Color.BLACK; // guaranteed safe fallback
	        }
	    }
	}
	
	/**
	 * Same lookup as getSafeColor but returns the color string. An invalid stored value yields
	 * fallbackHex without checking it, and callers pass the result to Color.parseColor.
	 */
	public static String getSafeColorRaw(JSONObject colors, JSONObject defaultColors, String key, String fallbackHex, boolean isDark) {
	    String prefix = isDark ? "dark_" : "light_";
	    String fullKey = prefix + key;
	    
	    String colorStr = null;
	    try {
	        if (colors != null)
	            colorStr = colors.optString(fullKey, "");
	        if ((colorStr == null || colorStr.trim().isEmpty()) && defaultColors != null)
	            colorStr = defaultColors.optString(fullKey, "");
	    } catch (Exception ignored) {}
	    
	    if (colorStr == null || colorStr.trim().isEmpty()) return fallbackHex;
	    
	    try {
	        // validate before using
	        Color.parseColor(colorStr);
	        return colorStr; // only return if valid
	    } catch (Exception e) {
	        return fallbackHex;
	    }
	}
	
	private JSONObject defaultColors;
	private JSONObject colors;
	/**
	 * Static, so placeholders are shared by every instance of this activity for the life of the
	 * process; entries are only ever added.
	 */
	private static final java.util.Map<String, Bitmap> placeholderCache = new java.util.HashMap<>();
	
	//converting dp to pixels
	private int dpToPx(int dp) {
	    // Rounds to the nearest pixel; for example, 16 dp at density 2.75 gives 44.
	    return Math.round(dp * getResources().getDisplayMetrics().density); }
		
	/**
	 * Picks a theme by the index stored as text under "peltetec_theme_number". If parsing fails,
	 * inputNumber keeps its value (initially 0). Indices 0 to 5 name preset files, 6 selects the
	 * custom theme, and anything else uses the first preset.
	 */
	public void _loadTheme() {
		
		if (app_data.contains("peltetec_theme_number")) {
			try {
				inputNumber = Double.parseDouble(app_data.getString("peltetec_theme_number", ""));
			} catch (Exception e) {}
		}
		
		String[] presetThemes = {"aquaflow.json", "emeraldgreen.json", "crimsonrose.json", "vividviolet.json", "sunsetorange.json", "royalblue.json", "custom"};
		String themeFileName;
		
		if (inputNumber >= 0 && (int)inputNumber < presetThemes.length) {
			themeFileName = presetThemes[(int)inputNumber];
		} else {
			themeFileName = "aquaflow.json";
		}
		
		if (themeFileName.equals("custom")) {
			try {
				String appDefaultThemeStr = app_data.getString("app_default_theme", "");
				// For the custom theme, invalid JSON in "app_default_theme" throws before
				// custom_theme is read, so both maps stay unset.
				defaultColors = new JSONObject(appDefaultThemeStr);
				
				String customThemeStr = app_data.getString("custom_theme", null);
				if (customThemeStr != null) {
					try { colors = new JSONObject(customThemeStr); } catch (JSONException ignored) {}
				}
			} catch (Exception ignored) {}
		}else{
			// Presets are resolved by ThemeManager. colors is set only inside onThemeReady, which
			// is why lookups must tolerate a null colors.
			ThemeManager.loadTheme(this, themeFileName, new ThemeManager.ThemeCallback() {
				@Override
				public void onThemeReady(JSONObject resolvedTheme) {
					try {
						String appDefaultThemeStr = app_data.getString("app_default_theme", "");
						defaultColors = new JSONObject(appDefaultThemeStr);
						
						colors = resolvedTheme.getJSONObject("colors");
						resolvedTheme.getString("theme_name");
					} catch (Exception ignored) {}
				}
				
				@Override
				public void onThemeError(String message) {
					SketchwareUtil.showMessage(getApplicationContext(), message);
				}
			});
		}
	}
	
	@Override
	protected void attachBaseContext(android.content.Context newBase) {
		android.content.res.Configuration conf = new android.content.res.Configuration(newBase.getResources().getConfiguration());
		// Pinning fontScale to 1.0 keeps the system font-size setting from scaling text in this
		// activity.
		conf.fontScale = 1.0f;
		super.attachBaseContext(newBase.createConfigurationContext(conf));
	}
	
	
	/**
	 * Wraps the given list reference, not a copy, and draws each row either as a member or as a
	 * shimmer placeholder depending on online_list.
	 */
	public class Recyclerview1Adapter extends RecyclerView.Adapter<Recyclerview1Adapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Recyclerview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public Recyclerview1Adapter.ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _viewType) {
			LayoutInflater _inflater = getLayoutInflater();
			// Inflating with a null parent drops the layout's root params, so full-width params
			// are set explicitly.
			View _v = _inflater.inflate(R.layout.channel_member, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			final LinearLayout linear1 = (LinearLayout) _view.findViewById(R.id.linear1);
			final LinearLayout offline = (LinearLayout) _view.findViewById(R.id.offline);
			final LinearLayout none1 = (LinearLayout) _view.findViewById(R.id.none1);
			final ImageView imageview2 = (ImageView) _view.findViewById(R.id.imageview2);
			final TextView member_type = (TextView) _view.findViewById(R.id.member_type);
			final LinearLayout linear2 = (LinearLayout) _view.findViewById(R.id.linear2);
			final ImageView profile = (ImageView) _view.findViewById(R.id.profile);
			final LinearLayout linear8 = (LinearLayout) _view.findViewById(R.id.linear8);
			final TextView last_seen = (TextView) _view.findViewById(R.id.last_seen);
			final ImageView imageview1 = (ImageView) _view.findViewById(R.id.imageview1);
			final ImageView ic_singer = (ImageView) _view.findViewById(R.id.ic_singer);
			final TextView name = (TextView) _view.findViewById(R.id.name);
			final LinearLayout linear7 = (LinearLayout) _view.findViewById(R.id.linear7);
			final LinearLayout shimmer_1 = (LinearLayout) _view.findViewById(R.id.shimmer_1);
			final LinearLayout shimmer_2 = (LinearLayout) _view.findViewById(R.id.shimmer_2);
			final LinearLayout shimmer_3 = (LinearLayout) _view.findViewById(R.id.shimmer_3);
			
			// The same row layout holds both forms; only visibility decides which one the user
			// sees.
			if (online_list) {
				linear1.setVisibility(View.VISIBLE);
				offline.setVisibility(View.GONE);
				_rippleRoundStroke(linear1, getSafeColorRaw(colors, defaultColors, "background", "#FFFFFF", isDark), "#E0E0E0", 0, 0,"#FFFFFF");
				_ColourFilter(ic_singer,getSafeColorRaw(colors, defaultColors, "primary_text", "#FFFFFF", isDark));
				_ColourFilter(imageview2,getSafeColorRaw(colors, defaultColors, "primary_text", "#FFFFFF", isDark));
				_RippleEffects("#757575", imageview2);
				name.setTextColor((int)getSafeColor(colors, defaultColors, "primary_text", "#FFFFFFFF", isDark));
				member_type.setTextColor((int)getSafeColor(colors, defaultColors, "secondary_text", "#FFFFFFFF", isDark));
				
				//add owner , admin
				if (_data.get((int)_position).get("admin").toString().equals("true")) {
					member_type.setVisibility(View.VISIBLE);
					if (_data.get((int)_position).get("admin_role").toString().equals("owner")) {
						member_type.setText("مالک");
						imageview2.setVisibility(View.GONE);
					}
					else {
						member_type.setText("مدیر");
						imageview2.setVisibility(View.VISIBLE);
					}
				}
				else {
					member_type.setVisibility(View.GONE);
					imageview2.setVisibility(View.VISIBLE);
				}
				
				//online offline
				if (_data.get((int)_position).containsKey("online")) {
					if (_data.get((int)_position).get("online").toString().equals("true")) {
						last_seen.setText("آنلاین");
						last_seen.setTextColor((int)getSafeColor(colors, defaultColors, "accent", "#FFFFFFFF", isDark));
					}
					else {
						last_seen.setText("اخیراً آنلاین بوده");
						last_seen.setTextColor((int)getSafeColor(colors, defaultColors, "secondary_text", "#FFFFFFFF", isDark));
					}
				}
				
				//check verifed
				if (_data.get((int)_position).get("badges").toString().contains("blue tick")) {
					imageview1.setImageResource(R.drawable.verified_2);
				}
				else if (_data.get((int)_position).get("badges").toString().contains("developer")) {
					imageview1.setImageResource(R.drawable.verified_1);
				}
				else {
					imageview1.setImageResource(R.drawable.transparent);
				}
				
				//singer
				if (_data.get((int)_position).get("badges").toString().contains("singer")) {
					ic_singer.setVisibility(View.VISIBLE);
				}
				else {
					ic_singer.setVisibility(View.GONE);
				}
				name.setText(_data.get((int)_position).get("name").toString());
				// A profile value of the literal string "null" means no picture, so only the
				// placeholder is drawn and the URL is ignored.
				if (_data.get((int)_position).get("profile").toString().equals("null")) {
					loadProfileImage(getApplicationContext(), _data.get((int)_position).get("name").toString(), "https://dl.chatapp.example/u/".concat(_data.get((int)_position).get("profile").toString()), false, profile, _data.get((int)_position).get("color").toString(), _data.get((int)_position).get("profile_shape").toString());
				}
				else {
					loadProfileImage(getApplicationContext(), _data.get((int)_position).get("name").toString(), "https://dl.chatapp.example/u/".concat(_data.get((int)_position).get("profile").toString()), true, profile, _data.get((int)_position).get("color").toString(), _data.get((int)_position).get("profile_shape").toString());
				}
				linear1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						// Copies the member's fields into preferences for ChatActivity, each
						// committed synchronously. A missing field makes toString throw, which
						// aborts the click before navigation.
						app_data.edit().putString("chat_guid", _data.get((int)_position).get("guid").toString()).commit();
						app_data.edit().putString("chat_profile", _data.get((int)_position).get("profile").toString()).commit();
						app_data.edit().putString("chat_name", _data.get((int)_position).get("name").toString()).commit();
						app_data.edit().putString("chat_badges", _data.get((int)_position).get("badges").toString()).commit();
						app_data.edit().putString("chat_color", _data.get((int)_position).get("color").toString()).commit();
						app_data.edit().putString("chat_mute", _data.get((int)_position).get("mute").toString()).commit();
						app_data.edit().putString("chat_username", _data.get((int)_position).get("username").toString()).commit();
						app_data.edit().putString("chat_bio", _data.get((int)_position).get("bio").toString()).commit();
						app_data.edit().putString("chat_blocked", _data.get((int)_position).get("blocked_by_second_user").toString()).commit();
						app_data.edit().putString("chat_blocking", _data.get((int)_position).get("blocked_by_first_user").toString()).commit();
						app_data.edit().putString("chat_ban", _data.get((int)_position).get("ban").toString()).commit();
						app_data.edit().putString("chat_profile_shape", _data.get((int)_position).get("profile_shape").toString()).commit();
						if(!isClicking)	{
							isClicking = true ;;
							// The shared intent field is reused; setClass replaces whatever target
							// it held before.
							intent.setClass(getApplicationContext(), ChatActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
							new Handler().postDelayed(new Runnable() {
									
									public void run() {
										isClicking = false;
									}
							}, 500);
						}
					}
				});
				// The menu button opens a dialog offering removal and the admin screen for this
				// member.
				imageview2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						final AlertDialog cd = new AlertDialog.Builder(GroupMembersActivity.this).create();
						View cdv = getLayoutInflater().inflate(R.layout.member_menu, null);
						cd.setView(cdv);
						
						final LinearLayout linear1 = cdv.findViewById(R.id.linear1);
						final TextView text1 = cdv.findViewById(R.id.text1);
						final TextView text2 = cdv.findViewById(R.id.text2);
						final ImageView img1 = cdv.findViewById(R.id.img1);
						final ImageView img2 = cdv.findViewById(R.id.img2);
						final LinearLayout admin_member = cdv.findViewById(R.id.admin_member);
						final LinearLayout delete_member = cdv.findViewById(R.id.delete_member);
						final LinearLayout none_1 = cdv.findViewById(R.id.none_1);
						
						cd.setCancelable(true);
						cd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						linear1.setBackground(new GradientDrawable() {
								
								public GradientDrawable getIns(int a, int b) {
									
									this.setCornerRadius(a);
									this.setColor(b); return this; }
								
						}.getIns((int)28, (int)getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark)));
						text1.setTextColor((int)getSafeColor(colors, defaultColors, "primary_text", "#FFFFFFFF", isDark));
						text2.setTextColor((int)getSafeColor(colors, defaultColors, "primary_text", "#FFFFFFFF", isDark));
						_ColourFilter(img1,getSafeColorRaw(colors, defaultColors, "primary_text", "#FFFFFF", isDark));
						_ColourFilter(img2,getSafeColorRaw(colors, defaultColors, "primary_text", "#FFFFFF", isDark));
						none_1.setBackgroundColor((int) getSafeColor(colors, defaultColors, "divider_color", "#FFFFFFFF", isDark));
						// Scales the card from 90% to full size around its centre over 200 ms;
						// setFillAfter keeps the final size.
						ScaleAnimation Anim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, (float)(0.5),
						Animation.RELATIVE_TO_SELF, (float)(0.5));
						    Anim.setDuration((long)(200)); 
						Anim.setFillAfter(true); 
						linear1.startAnimation(Anim);
						delete_member.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								// The menu closes before the confirmation opens; the local cd
								// declared next shadows the menu dialog for the rest of this
								// handler.
								cd.dismiss();
								AlertDialog cd = new AlertDialog.Builder(GroupMembersActivity.this).create();
								View cdv = getLayoutInflater().inflate(R.layout.dialog2, null);
								cd.setView(cdv);
								
								final LinearLayout linear = (LinearLayout) cdv.findViewById(R.id.linear);
								final TextView yes = (TextView) cdv.findViewById(R.id.yes);
								final TextView no = (TextView) cdv.findViewById(R.id.no);
								final TextView title = (TextView) cdv.findViewById(R.id.title);
								final TextView text = (TextView) cdv.findViewById(R.id.text);
								
								
								cd.setCancelable(true);
								cd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								ScaleAnimation Anim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, (float)(0.5),
								Animation.RELATIVE_TO_SELF, (float)(0.5));
								    Anim.setDuration((long)(200)); 
								Anim.setFillAfter(true); 
								linear.startAnimation(Anim); 
								title.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
								no.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
								text.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
								title.setText("حذف عضو");
								text.setText("آیا از حذف ".concat(_data.get((int)_position).get("name").toString().concat(" اطمینان دارید؟")));
								yes.setText("حذف کردن");
								yes.setTextColor(0xFFF44336);
								_rippleRoundStroke(yes, getSafeColorRaw(colors, defaultColors, "main_button_background", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), 25, 0,"#FFFFFF");
								_rippleRoundStroke(no, getSafeColorRaw(colors, defaultColors, "main_button_background", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), 25, 0,"#FFFFFF");
								linear.setBackground(new GradientDrawable() {
										
										public GradientDrawable getIns(int a, int b) {
											
											this.setCornerRadius(a);
											this.setColor(b); return this; }
										
								}.getIns((int)28, (int)getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark)));
								yes.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View _view) {
										// _position is the position captured when this row was
										// bound. The remove listener later removes that index from
										// listmap.
										reqpos = _position;
										cd.dismiss();
										// The loader stays up until either callback of
										// _remove_member_request_listener closes it.
										_telegramLoaderDialog(true);
										mp = new HashMap<>();
										mp.put("group_guid", app_data.getString("cg_guid", ""));
										mp.put("user_guid", _data.get((int)_position).get("guid").toString());
										map = new HashMap<>();
										map.put("auth", app_data.getString("auth", ""));
										try {
											map.put("data", AESCrypt.encrypt(app_data.getString("auth", ""), new Gson().toJson(mp)));
										} catch (Exception e) {
											
										}
										map.put("method", "DeleteGroupMember");
										// Same envelope, signing and encryption flow as the list
										// request, with method "DeleteGroupMember".
										_CreateHash(map);
										map = new HashMap<>();
										map.put("data_enc", string_enc);
										remove_member.setParams(map, 1);
										remove_member.setHeaders(header);
										remove_member.startRequestNetwork("POST", "https://chatapp.example/v2/group/delete-member", "", _remove_member_request_listener);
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
						admin_member.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								cd.dismiss();
								// Stores the member's fields under "admin_" keys for
								// AddChannelAdminActivity; "admin_type" marks the source as a
								// group, and "admin_is_owner" holds the member's "admin" flag.
								app_data.edit().putString("admin_guid", _data.get((int)_position).get("guid").toString()).commit();
								app_data.edit().putString("admin_profile", _data.get((int)_position).get("profile").toString()).commit();
								app_data.edit().putString("admin_name", _data.get((int)_position).get("name").toString()).commit();
								app_data.edit().putString("admin_badges", _data.get((int)_position).get("badges").toString()).commit();
								app_data.edit().putString("admin_color", _data.get((int)_position).get("color").toString()).commit();
								app_data.edit().putString("admin_mute", _data.get((int)_position).get("mute").toString()).commit();
								app_data.edit().putString("admin_username", _data.get((int)_position).get("username").toString()).commit();
								app_data.edit().putString("admin_bio", _data.get((int)_position).get("bio").toString()).commit();
								app_data.edit().putString("admin_blocked", _data.get((int)_position).get("blocked_by_second_user").toString()).commit();
								app_data.edit().putString("admin_blocking", _data.get((int)_position).get("blocked_by_first_user").toString()).commit();
								app_data.edit().putString("admin_ban", _data.get((int)_position).get("ban").toString()).commit();
								app_data.edit().putString("admin_type", "group").commit();
								app_data.edit().putString("admin_profile_shape", _data.get((int)_position).get("profile_shape").toString()).commit();
								app_data.edit().putString("admin_is_owner", _data.get((int)_position).get("admin").toString()).commit();
								intent.setClass(getApplicationContext(), AddChannelAdminActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
							}
						});
						cd.show();
					}
				});
			}
			else {
				linear1.setVisibility(View.GONE);
				offline.setVisibility(View.VISIBLE);
				offline.setBackground(new GradientDrawable() {
						
						public GradientDrawable getIns(int a, int b) {
							
							this.setCornerRadius(a);
							this.setColor(b); return this; }
						
				}.getIns((int)0, (int)getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark)));
				shimmer_1.setBackground(new GradientDrawable() {
						
						public GradientDrawable getIns(int a, int b) {
							
							this.setCornerRadius(a);
							this.setColor(b); return this; }
						
				}.getIns((int)150, (int)getSafeColor(colors, defaultColors, "shimmer", "#FFF5F5F5", isDark)));
				shimmer_2.setBackground(new GradientDrawable() {
						
						public GradientDrawable getIns(int a, int b) {
							
							this.setCornerRadius(a);
							this.setColor(b); return this; }
						
				}.getIns((int)150, (int)getSafeColor(colors, defaultColors, "shimmer", "#FFF5F5F5", isDark)));
				shimmer_3.setBackground(new GradientDrawable() {
						
						public GradientDrawable getIns(int a, int b) {
							
							this.setCornerRadius(a);
							this.setColor(b); return this; }
						
				}.getIns((int)150, (int)getSafeColor(colors, defaultColors, "shimmer", "#FFF5F5F5", isDark)));
			}
			// Hides the divider under the last row only; with the placeholders, that is position
			// 24.
			none1.setBackgroundColor((int) getSafeColor(colors, defaultColors, "divider_color", "#FFFFFFFF", isDark));
			if (_position == _data.size() - 1) {
				none1.setVisibility(View.GONE);
			} else {
				none1.setVisibility(View.VISIBLE);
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
	
	/**
	 * One Intent shared by both navigations; each sets its target class just before starting.
	 */
	private Intent intent = new Intent();
	/**
	 * The toast popup currently showing, so _AdvancedToast can close it before showing the next
	 * one.
	 */
	private PopupWindow currentPopup;
}
