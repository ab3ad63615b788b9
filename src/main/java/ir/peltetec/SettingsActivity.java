/*
 * Drives the account settings screen. It shows the signed-in user's name, number, username, bio,
 * badges and avatar, paints every view from a light or dark colour theme, and sends taps to other
 * activities or to in-place dialogs. On creation it binds views and listeners, then loads the
 * theme and fills the profile from the cached "my_info" JSON in preferences or, when that is
 * empty, from an encrypted profile request. Every request first goes through _CreateHash, which
 * leaves signed headers in header and the encrypted body in string_enc for the caller to send.
 * onResume reloads the theme and editable texts and, when a picked image is flagged, previews it,
 * uploads it and stores the returned file name under "profile".
 */
package ir.peltetec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screen state lives in instance fields that the anonymous listeners read and overwrite,
 * notably map, header, string_enc and i. A handler must finish building and sending its request
 * before another handler reuses those fields.
 */
public class SettingsActivity extends AppCompatActivity {

    private Timer _timer = new Timer();

    private LinearLayout main;
    private ScrollView vscroll1;
    private LinearLayout linear57;
    private LinearLayout linear80;
    private LinearLayout linear68;
    private LinearLayout linear4;
    private LinearLayout linear58;
    private LinearLayout linear64;
    private TextView textview16;
    private LinearLayout menu;
    private LinearLayout linear81;
    private TextView textview55;
    private LinearLayout linear83;
    private LinearLayout linear82;
    private ImageView menu_img;
    private ImageView imageview35;
    private ImageView imageview36;
    private LinearLayout linear5;
    private RelativeLayout relativelayout1;
    private LinearLayout linear90;
    private TextView txt_number;
    private ImageView verified_tick;
    private ImageView verified_singer;
    private TextView txt_name;
    private ImageView profile;
    private LinearLayout transp;
    private ProgressBar progressbar1;
    private LinearLayout linear88;
    private LinearLayout none1;
    private LinearLayout linear89;
    private TextView textview44;
    private TextView txt_username;
    private TextView textview46;
    private TextView txt_bio;
    private LinearLayout linear60;
    private LinearLayout none2;
    private LinearLayout linear61;
    private LinearLayout none3;
    private LinearLayout linear62;
    private LinearLayout none4;
    private LinearLayout linear63;
    private LinearLayout none5;
    private LinearLayout linear19;
    private ImageView imageview10;
    private TextView textview40;
    private ImageView imageview11;
    private ImageView imageview6;
    private TextView textview41;
    private ImageView imageview7;
    private ImageView imageview4;
    private TextView textview42;
    private ImageView imageview5;
    private ImageView imageview8;
    private TextView textview43;
    private ImageView imageview9;
    private ImageView imageview19;
    private TextView textview12;
    private ImageView imageview20;
    private ImageView imageview23;
    private TextView textview7;
    private ImageView imageview12;
    /**
     * Private preferences file that every part of the screen shares: login data ("auth", "guid",
     * "login"), the cached profile, the theme choice, dark mode, and the image hand-off keys that
     * onResume reads.
     */
    private SharedPreferences app_data;

    private RequestNetwork get_profile;
    private RequestNetwork send;
    private RequestNetwork logout;
    private RequestNetwork.RequestListener _get_profile_request_listener;
    private RequestNetwork.RequestListener _send_request_listener;
    private RequestNetwork.RequestListener _logout_request_listener;
    private TimerTask to;

    /**
     * Profile as a string-to-object map, filled from the cached "my_info" JSON or from the
     * decrypted server reply. Values are read with get(...).toString(), so each key read here
     * ("name", "number", "badges" and the rest) must be present in that JSON.
     */
    private HashMap<String, Object> myinfo_map = new HashMap<>();
    /**
     * Scratch map for request bodies. Each request fills it twice: first with the plain fields
     * handed to _CreateHash, then with a new map that holds only "data_enc".
     */
    private HashMap<String, Object> map = new HashMap<>();
    private String profile_address = "";
    private HashMap<String, Object> response_2 = new HashMap<>();
    private HashMap<String, Object> upload_map = new HashMap<>();
    private HashMap<String, Object> exit = new HashMap<>();
    /**
     * Key string set by _CreateHash, and set again in onResume before an upload. It is both the
     * AES key for request bodies and the prefix that is hashed into the request signature.
     */
    private String package_n = "";
    private String upload_data = "";
    /**
     * Headers built by the most recent _CreateHash call. The request that follows that call passes
     * this map to setHeaders, so the call order matters.
     */
    private HashMap<String, Object> header = new HashMap<>();
    /**
     * Encrypted JSON of the last map passed to _CreateHash. If encryption throws, it keeps its
     * previous value.
     */
    private String string_enc = "";

    /**
     * Theme index parsed from the stored theme number. The field persists across calls, so an
     * unparsable stored value leaves the last parsed index in effect, and 0 before any parse.
     */
    private double inputNumber = 0.0;
    /**
     * Active theme colours, a JSON object with keys such as "light_accent" and "dark_accent". It
     * is null until _loadTheme sets it, and the colour helpers treat null as missing.
     */
    private JSONObject colors;
    /**
     * Default theme colours parsed from "app_default_theme". The colour helpers use them when a
     * key is missing or blank in colors.
     */
    private JSONObject defaultColors;
    /**
     * True only when the stored "dark_mode" value is exactly "true". It selects the "dark_" or
     * "light_" prefix in every colour lookup and the system bar style in _ui.
     */
    private boolean isDark = false;
    private AlertDialog cd;

    /**
     * One Intent is reused for every navigation. Extras added for an earlier screen, such as
     * "edit", are still on it when a later click opens a different activity.
     */
    private Intent i = new Intent();

    private AlertDialog load;
    /**
     * Set to true just before the loader is closed on purpose. The loader's dismiss listener reads
     * it to tell a deliberate close from a back press or outside tap, then clears it.
     */
    private boolean cancable_dialog_loader = false;
    private AlertDialog d_custom;
    /**
     * Toast popup last shown by _AdvancedToast, kept so that the next toast can dismiss it before
     * showing its own.
     */
    private PopupWindow currentPopup;
    private ProgressDialog pg;

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.settings);
        // initialize must run first: it binds every view and creates app_data and the request
        // objects that initializeLogic reads right after.
        initialize(_savedInstanceState);
        // Firebase is initialised before any click handler can reach FirebaseMessaging during
        // logout.
        FirebaseApp.initializeApp(this);
        initializeLogic();
    }

    private void initialize(Bundle _savedInstanceState) {

        main = (LinearLayout) findViewById(R.id.main);
        vscroll1 = (ScrollView) findViewById(R.id.vscroll1);
        linear57 = (LinearLayout) findViewById(R.id.linear57);
        linear80 = (LinearLayout) findViewById(R.id.linear80);
        linear68 = (LinearLayout) findViewById(R.id.linear68);
        linear4 = (LinearLayout) findViewById(R.id.linear4);
        linear58 = (LinearLayout) findViewById(R.id.linear58);
        linear64 = (LinearLayout) findViewById(R.id.linear64);
        textview16 = (TextView) findViewById(R.id.textview16);
        menu = (LinearLayout) findViewById(R.id.menu);
        linear81 = (LinearLayout) findViewById(R.id.linear81);
        textview55 = (TextView) findViewById(R.id.textview55);
        linear83 = (LinearLayout) findViewById(R.id.linear83);
        linear82 = (LinearLayout) findViewById(R.id.linear82);
        menu_img = (ImageView) findViewById(R.id.menu_img);
        imageview35 = (ImageView) findViewById(R.id.imageview35);
        imageview36 = (ImageView) findViewById(R.id.imageview36);
        linear5 = (LinearLayout) findViewById(R.id.linear5);
        relativelayout1 = (RelativeLayout) findViewById(R.id.relativelayout1);
        linear90 = (LinearLayout) findViewById(R.id.linear90);
        txt_number = (TextView) findViewById(R.id.txt_number);
        verified_tick = (ImageView) findViewById(R.id.verified_tick);
        verified_singer = (ImageView) findViewById(R.id.verified_singer);
        txt_name = (TextView) findViewById(R.id.txt_name);
        profile = (ImageView) findViewById(R.id.profile);
        transp = (LinearLayout) findViewById(R.id.transp);
        progressbar1 = (ProgressBar) findViewById(R.id.progressbar1);
        linear88 = (LinearLayout) findViewById(R.id.linear88);
        none1 = (LinearLayout) findViewById(R.id.none1);
        linear89 = (LinearLayout) findViewById(R.id.linear89);
        textview44 = (TextView) findViewById(R.id.textview44);
        txt_username = (TextView) findViewById(R.id.txt_username);
        textview46 = (TextView) findViewById(R.id.textview46);
        txt_bio = (TextView) findViewById(R.id.txt_bio);
        linear60 = (LinearLayout) findViewById(R.id.linear60);
        none2 = (LinearLayout) findViewById(R.id.none2);
        linear61 = (LinearLayout) findViewById(R.id.linear61);
        none3 = (LinearLayout) findViewById(R.id.none3);
        linear62 = (LinearLayout) findViewById(R.id.linear62);
        none4 = (LinearLayout) findViewById(R.id.none4);
        linear63 = (LinearLayout) findViewById(R.id.linear63);
        none5 = (LinearLayout) findViewById(R.id.none5);
        linear19 = (LinearLayout) findViewById(R.id.linear19);
        imageview10 = (ImageView) findViewById(R.id.imageview10);
        textview40 = (TextView) findViewById(R.id.textview40);
        imageview11 = (ImageView) findViewById(R.id.imageview11);
        imageview6 = (ImageView) findViewById(R.id.imageview6);
        textview41 = (TextView) findViewById(R.id.textview41);
        imageview7 = (ImageView) findViewById(R.id.imageview7);
        imageview4 = (ImageView) findViewById(R.id.imageview4);
        textview42 = (TextView) findViewById(R.id.textview42);
        imageview5 = (ImageView) findViewById(R.id.imageview5);
        imageview8 = (ImageView) findViewById(R.id.imageview8);
        textview43 = (TextView) findViewById(R.id.textview43);
        imageview9 = (ImageView) findViewById(R.id.imageview9);
        imageview19 = (ImageView) findViewById(R.id.imageview19);
        textview12 = (TextView) findViewById(R.id.textview12);
        imageview20 = (ImageView) findViewById(R.id.imageview20);
        imageview23 = (ImageView) findViewById(R.id.imageview23);
        textview7 = (TextView) findViewById(R.id.textview7);
        imageview12 = (ImageView) findViewById(R.id.imageview12);
        app_data = getSharedPreferences("app_data", Context.MODE_PRIVATE);
        // One request object per endpoint. Each is paired with the listener of the same name built
        // at the end of initialize.
        get_profile = new RequestNetwork(this);
        send = new RequestNetwork(this);
        logout = new RequestNetwork(this);

        // Opens DevicesActivity with the shared Intent and the open-transition animations used
        // across this screen.
        linear64.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                i.setClass(getApplicationContext(), DevicesActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            }
        });

        // Builds a new popup menu on every tap, with rows for editing the name, changing the photo
        // and signing out. Each row is themed from the current colours, so a theme change shows on
        // the next open without anything being cached.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                View popupView = getLayoutInflater().inflate(R.layout.menu_settings, null);
                // The final true makes the popup focusable, so a tap outside it or a back press
                // dismisses it. INPUT_METHOD_NOT_NEEDED keeps the soft keyboard from showing for
                // it.
                final PopupWindow window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                window.setFocusable(true);
                window.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                LinearLayout menu_bg = popupView.findViewById(R.id.menu_bg);
                LinearLayout edit_name = popupView.findViewById(R.id.edit_name);
                LinearLayout edit_profile = popupView.findViewById(R.id.edit_profile);
                LinearLayout exit_account = popupView.findViewById(R.id.exit_account);
                TextView textview1 = popupView.findViewById(R.id.textview1);
                TextView textview2 = popupView.findViewById(R.id.textview2);
                ImageView img1 = popupView.findViewById(R.id.img1);
                ImageView img2 = popupView.findViewById(R.id.img2);
                // Looks up the same id as menu_bg, so the rounded background lands on the layout
                // that is also animated and given elevation.
                LinearLayout menu_bg2 = popupView.findViewById(R.id.menu_bg);
                LinearLayout none1 = popupView.findViewById(R.id.none1);
                LinearLayout none2 = popupView.findViewById(R.id.none2);
                // نمایش منو نسبت به دکمه
                window.setAnimationStyle(android.R.style.Animation_Dialog);
                int[] location = new int[2];
                _view.getLocationOnScreen(location);
                int screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
                int half_height = screenHeight / 2;
                int my_h = _view.getHeight();
                // A y offset of minus the anchor's height moves the popup up from below the button
                // to the button's top edge, so the menu opens over the button.
                window.showAsDropDown(_view, 0, -_view.getHeight());
                menu_bg.startAnimation(AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.popup_in2));

                menu_bg2.setBackground(new GradientDrawable() {
                    public GradientDrawable getIns(int a, int b) {
                        this.setCornerRadius(a);
                        this.setColor(b);
                        return this;
                    }
                }.getIns((int) 25, (int) (getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark))));
                menu_bg.setElevation((float) 3);
                none1.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#F5F5F5", isDark));
                none2.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#F5F5F5", isDark));
                _ColourFilter(img1, (getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
                _ColourFilter(img2, (getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
                //texts
                textview1.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
                textview2.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));

                //b1
                GradientDrawable b1_g = new GradientDrawable();
                // Density is cast to int before use. At a density of 2.75 it becomes 2, so 15 * d1
                // gives a 30 px radius instead of about 41.
                int d1 = (int) getApplicationContext().getResources().getDisplayMetrics().density;
                b1_g.setColors(new int[]{getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark), getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark)});
                b1_g.setOrientation(android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT);
                // setCornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
                // bottom-left. This row rounds only its top corners, b2 rounds none and b3 rounds
                // only the bottom ones, so the three rows stack into one rounded block.
                b1_g.setCornerRadii(new float[]{(15 * d1), (15 * d1), (15 * d1), (15 * d1), ((float) 0), ((float) 0), ((float) 0), ((float) 0)});
                edit_name.setElevation((float) 0);
                // A ColorStateList with a single empty state set matches every state, so the
                // pressed colour is the ripple colour whatever the view's state. b1_g is the
                // content drawn under the ripple.
                edit_name.setBackground(new android.graphics.drawable.RippleDrawable(new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{(int) getSafeColor(colors, defaultColors, "main_button_background_pressed", "#FFE0E0E0", isDark)}), b1_g, null));
                edit_name.setClickable(true);
                //b2

                GradientDrawable b2_g = new GradientDrawable();
                int d2 = (int) getApplicationContext().getResources().getDisplayMetrics().density;
                b2_g.setColors(new int[]{getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark), getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark)});
                b2_g.setOrientation(android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT);
                b2_g.setCornerRadii(new float[]{((float) 0), ((float) 0), ((float) 0), ((float) 0), ((float) 0), ((float) 0), ((float) 0), ((float) 0)});
                edit_profile.setElevation((float) 0);
                edit_profile.setBackground(new android.graphics.drawable.RippleDrawable(new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{(int) getSafeColor(colors, defaultColors, "main_button_background_pressed", "#FFE0E0E0", isDark)}), b2_g, null));
                edit_profile.setClickable(true);


                //b3
                GradientDrawable b3_g = new GradientDrawable();
                int d3 = (int) getApplicationContext().getResources().getDisplayMetrics().density;
                b3_g.setColors(new int[]{getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark), getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark)});
                b3_g.setOrientation(android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT);
                b3_g.setCornerRadii(new float[]{((float) 0), ((float) 0), ((float) 0), ((float) 0), (15 * d3), (15 * d3), (15 * d3), (15 * d3)});
                exit_account.setElevation((float) 0);
                exit_account.setBackground(new android.graphics.drawable.RippleDrawable(new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{(int) getSafeColor(colors, defaultColors, "main_button_background_pressed", "#FFE0E0E0", isDark)}), b3_g, null));
                exit_account.setClickable(true);

                // رویدادها
                edit_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View _view) {
                        window.dismiss();
                        i.setClass(getApplicationContext(), EditInfoActivity.class);
                        i.putExtra("edit", "name");
                        startActivity(i);
                        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                    }
                });

                edit_profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View _view) {
                        window.dismiss();
                        // Records that the image request came from this screen before opening the
                        // gallery. onResume later uses "setting_file_choosed" and "upload_path" to
                        // finish the change.
                        app_data.edit().putString("select_image_from", "setting").commit();
                        i.setClass(getApplicationContext(), GalleryActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                    }
                });

                exit_account.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View _view) {
                        window.dismiss();
                        // A new confirmation dialog is created for each sign-out tap. The
                        // listeners below refer to this local dialog, not to the field of the same
                        // name.
                        final AlertDialog cd = new AlertDialog.Builder(SettingsActivity.this).create();
                        final View inflate = getLayoutInflater().inflate(R.layout.dialog2, null);
                        cd.setView(inflate);
                        LinearLayout linear = (LinearLayout) inflate.findViewById(R.id.linear);
                        TextView yes = (TextView) inflate.findViewById(R.id.yes);
                        TextView no = (TextView) inflate.findViewById(R.id.no);
                        TextView title = (TextView) inflate.findViewById(R.id.title);
                        TextView text = (TextView) inflate.findViewById(R.id.text);
                        cd.setCancelable(true);
                        cd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        // افکت کلی اندازه‌گیری سریع
                        ScaleAnimation anim = new ScaleAnimation(
                                0.9f, 1.0f,  // X
                                0.9f, 1.0f,  // Y
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);

                        // Grows the dialog from 90% to full size around its centre over 200 ms.
                        // setFillAfter keeps the final scale once the animation ends.
                        anim.setDuration(200);
                        anim.setFillAfter(true);
                        linear.startAnimation(anim);
                        title.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
                        text.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
                        no.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
                        // The confirm label is a fixed red that the theme does not change, unlike
                        // the title, text and cancel label.
                        yes.setTextColor(0xFFF44336);
                        title.setText("خروج از حساب کاربری");
                        text.setText("واقعا قصد خروج از حساب خود را دارید؟");
                        linear.setBackground(new GradientDrawable() {
                            public GradientDrawable getIns(int a, int b) {
                                this.setCornerRadius(a);
                                this.setColor(b);
                                return this;
                            }
                        }.getIns((int) 28, (int) (getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark))));
                        // Stroke width 0 draws no border, so the stroke colour argument has no
                        // visible effect. Both buttons get the button background with a pressed
                        // ripple and a 25 px radius.
                        _rippleRoundStroke(yes, getSafeColorRaw(colors, defaultColors, "main_button_background", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#000000", isDark), 25, 0, "#FFFFFF");
                        _rippleRoundStroke(no, getSafeColorRaw(colors, defaultColors, "main_button_background", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#000000", isDark), 25, 0, "#FFFFFF");
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View _view) {
                                cd.dismiss();
                                // The loader goes up before any work starts. Only the logout
                                // listener's success and error callbacks take it down again.
                                _telegramLoaderDialog(true);
                                // Unsubscribes from the messaging topic named by the stored
                                // "guid". Logout goes ahead without waiting for this task, and its
                                // result is not acted on.
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(app_data.getString("guid", "")).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        boolean _success = task.isSuccessful();

                                    }
                                });
                                // The body carries the auth token and an empty "data" field. After
                                // _CreateHash fills header and string_enc, map is replaced so that
                                // only the encrypted "data_enc" is posted, with params type 1 and
                                // the signed headers.
                                map = new HashMap<>();
                                map.put("auth", app_data.getString("auth", ""));
                                map.put("data", "");
                                _CreateHash(map);
                                map = new HashMap<>();
                                map.put("data_enc", string_enc);
                                logout.setParams(map, 1);
                                logout.setHeaders(header);
                                logout.startRequestNetwork("POST", "https://chatservice.example/v3/user/log-out", "", _logout_request_listener);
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

            }
        });

        // Closes the screen with the close-transition pair, the same as onBackPressed.
        linear82.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                finish();
                overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
            }
        });

        // Copies whatever the username field shows, including the placeholder word when no
        // username is set. Returning true consumes the long press, so the row's click listener
        // does not also fire.
        linear88.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View _view) {
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard", txt_username.getText().toString()));
                return true;
            }
        });

        // Opens the shared editor with "edit" set to "user_name". onResume later shows any new
        // value stored under "username".
        linear88.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                i.setClass(getApplicationContext(), EditInfoActivity.class);
                i.putExtra("edit", "user_name");
                startActivity(i);
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            }
        });

        // Copies the bio text shown and consumes the long press, as the username row does.
        linear89.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View _view) {
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard", txt_bio.getText().toString()));
                return true;
            }
        });

        // Opens the shared editor in bio mode. The "edit" extra replaces any earlier value on the
        // shared Intent.
        linear89.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                i.setClass(getApplicationContext(), EditInfoActivity.class);
                i.putExtra("edit", "bio");
                startActivity(i);
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            }
        });

        linear60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                i.setClass(getApplicationContext(), NotifAndSoundsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            }
        });

        linear61.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                i.setClass(getApplicationContext(), PrivacyActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            }
        });

        // Opens a storage dialog that shows the total size of the app's data directory. The
        // directory walk runs on the main thread when the dialog opens and again on each refresh
        // tap.
        linear62.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                final AlertDialog d_custom = new AlertDialog.Builder(SettingsActivity.this).create();
                final View inflate = getLayoutInflater().inflate(R.layout.storage_usage, null);
                d_custom.setView(inflate);
                LinearLayout linear1 = (LinearLayout) inflate.findViewById(R.id.linear1);
                LinearLayout img_bgline = (LinearLayout) inflate.findViewById(R.id.img_bgline);
                TextView textview1 = (TextView) inflate.findViewById(R.id.textview1);
                ImageView imageview1 = (ImageView) inflate.findViewById(R.id.imageview1);
                TextView txt_size = (TextView) inflate.findViewById(R.id.txt_size);
                TextView btn_cancel = (TextView) inflate.findViewById(R.id.btn_cancel);
                TextView btn_update = (TextView) inflate.findViewById(R.id.btn_update);
                // افکت کلی اندازه‌گیری سریع
                ScaleAnimation anim = new ScaleAnimation(
                        0.9f, 1.0f,  // X
                        0.9f, 1.0f,  // Y
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                anim.setDuration(200);
                anim.setFillAfter(true);
                linear1.startAnimation(anim);
                d_custom.setCancelable(true);
                txt_size.setText(getPackageDirectorySize(SettingsActivity.this));
                linear1.setBackground(new GradientDrawable() {
                    public GradientDrawable getIns(int a, int b) {
                        this.setCornerRadius(a);
                        this.setColor(b);
                        return this;
                    }
                }.getIns((int) 25, (int) (getSafeColor(colors, defaultColors, "main_background", "#FFFFFFFF", isDark))));
                // A 300 px corner radius makes the ring fully rounded. It has a 12 px accent
                // stroke around a fill in the background colour.
                img_bgline.setBackground(new GradientDrawable() {
                    public GradientDrawable getIns(int a, int b, int c, int d) {
                        this.setCornerRadius(a);
                        this.setStroke(b, c);
                        this.setColor(d);
                        return this;
                    }
                }.getIns((int) 300, (int) 12, (int) getSafeColor(colors, defaultColors, "accent", "#FFFFFFFF", isDark), (int) getSafeColor(colors, defaultColors, "main_background", "#FFFFFFFF", isDark)));

                textview1.setTextColor(getSafeColor(colors, defaultColors, "primary_text", "#FFFFFFFF", isDark));
                txt_size.setTextColor(getSafeColor(colors, defaultColors, "primary_text", "#FFFFFFFF", isDark));
                btn_cancel.setTextColor(getSafeColor(colors, defaultColors, "primary_text", "#FFFFFFFF", isDark));
                _rippleRoundStroke(btn_update, getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark), "#E0E0E0", 200, 0, "#FFFFFF");
                _rippleRoundStroke(btn_cancel, getSafeColorRaw(colors, defaultColors, "main_background", "#00b9b9", isDark), "#E0E0E0", 200, 0, "#FFFFFF");
                // The icon is tinted only in dark mode, with the same colour for both states
                // passed to _ICC. In light mode it keeps the colours set in its layout.
                if (isDark) {
                    _ICC(imageview1, getSafeColorRaw(colors, defaultColors, "primary_text", "#00b9b9", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#00b9b9", isDark));
                }
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View _view) {
                        d_custom.dismiss();
                    }
                });

                btn_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View _view) {
                        txt_size.setText(getPackageDirectorySize(SettingsActivity.this));
                    }
                });

                // A transparent window background lets only the rounded linear1 show, without the
                // dialog's default frame.
                d_custom.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                d_custom.show();
            }
        });

        linear63.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                i.setClass(getApplicationContext(), ChatSettingActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            }
        });

        // Attaching a listener makes the row clickable, so its ripple background reacts to touch
        // even though the handler does nothing.
        linear19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
            }
        });

        _get_profile_request_listener = new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
                final String _tag = _param1;
                final String _response = _param2;
                final HashMap<String, Object> _responseHeaders = _param3;
                // The reply is parsed into a map. A reply without "message", or with "blocked
                // account", leaves the screen unchanged.
                response_2 = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                if (response_2.containsKey("message")) {
                    if (!response_2.get("message").toString().equals("blocked account")) {
                        if (response_2.get("message").toString().equals("invalid auth")) {
                            SketchwareUtil.showMessage(getApplicationContext(), "اوث اشتباه بخش دریافت پروفایل");
                        } else {
                            if (response_2.get("message").toString().equals("success")) {
                                try {
                                    // The "data" field is decrypted with the stored auth token as
                                    // the key, after every "!" character is removed from it. If
                                    // decryption or parsing throws, the listener returns without
                                    // touching the views or the cache.
                                    myinfo_map = new Gson().fromJson(AESCrypt.decrypt(app_data.getString("auth", ""), response_2.get("data").toString().replace("!", "")), new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                                } catch (Exception ex) {
                                    return;
                                }
                                // Caches the decrypted profile as "my_info", so the next
                                // initializeLogic takes the cached path instead of sending this
                                // request again.
                                app_data.edit().putString("my_info", new Gson().toJson(myinfo_map)).commit();
                                txt_name.setText(myinfo_map.get("name").toString());
                                txt_number.setText(myinfo_map.get("number").toString());
                                // Badges are matched by substring in a fixed priority: "blue tick"
                                // beats "developer", which beats "art". For example, badges
                                // "developer, art" show verified_1. The singer badge is checked
                                // separately and only shows or hides the second icon.
                                if (myinfo_map.get("badges").toString().contains("blue tick")) {
                                    verified_tick.setImageResource(R.drawable.verified_2);
                                } else {
                                    if (myinfo_map.get("badges").toString().contains("developer")) {
                                        verified_tick.setImageResource(R.drawable.verified_1);
                                    } else {
                                        if (myinfo_map.get("badges").toString().contains("art")) {
                                            verified_tick.setImageResource(R.drawable.art_badge);
                                        } else {
                                            verified_tick.setImageResource(R.drawable.transparent);
                                        }
                                    }
                                }
                                if (myinfo_map.get("badges").toString().contains("singer")) {
                                    verified_singer.setVisibility(View.VISIBLE);
                                } else {
                                    verified_singer.setVisibility(View.GONE);
                                }

                                // A profile value of the literal text "null" loads only the
                                // generated initials placeholder. Any other value is passed
                                // through _fixUrl and loaded as an image with the user's colour
                                // index and shape.
                                if (myinfo_map.get("profile").toString().equals("null")) {
                                    loadProfileImage(getApplicationContext(), myinfo_map.get("name").toString(), _fixUrl(myinfo_map.get("profile").toString()), false, profile, myinfo_map.get("color").toString(), myinfo_map.get("profile_shape").toString());
                                } else {
                                    loadProfileImage(getApplicationContext(), myinfo_map.get("name").toString(), _fixUrl(myinfo_map.get("profile").toString()), true, profile, myinfo_map.get("color").toString(), myinfo_map.get("profile_shape").toString());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(String _param1, String _param2) {
                final String _tag = _param1;
                final String _message = _param2;

            }
        };

        _send_request_listener = new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
                final String _tag = _param1;
                final String _response = _param2;
                final HashMap<String, Object> _responseHeaders = _param3;
                // Hides the upload spinner and fades the avatar in from fully transparent over 300
                // ms.
                progressbar1.setVisibility(View.GONE);
                profile.setAlpha(0f);
                profile.animate().alpha(1f).setDuration(300).start();
            }

            @Override
            public void onErrorResponse(String _param1, String _param2) {
                final String _tag = _param1;
                final String _message = _param2;

            }
        };

        _logout_request_listener = new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
                final String _tag = _param1;
                final String _response = _param2;
                final HashMap<String, Object> _responseHeaders = _param3;
                // The reply's content is not examined: any response closes the loader, removes the
                // stored login, auth and guid, opens SendActivity and finishes this screen.
                _telegramLoaderDialog(false);
                // Each removal is committed as its own synchronous write, so all three keys are
                // gone before SendActivity starts.
                app_data.edit().remove("login").commit();
                app_data.edit().remove("auth").commit();
                app_data.edit().remove("guid").commit();
                i.setClass(getApplicationContext(), SendActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                finish();
            }

            @Override
            public void onErrorResponse(String _param1, String _param2) {
                final String _tag = _param1;
                final String _message = _param2;
                // On failure the stored login stays in place. The loader closes and the error
                // message from the request layer is shown.
                _telegramLoaderDialog(false);
                SketchwareUtil.showMessage(getApplicationContext(), _message);
            }
        };
    }

    private void initializeLogic() {
        if (app_data.getString("dark_mode", "").equals("true")) {
            isDark = true;
        } else {
            isDark = false;
        }
        // _loadTheme must come before _ui, which paints every view from colors and defaultColors.
        // While those are still null, the colour helpers return their literal fallbacks.
        _loadTheme();
        _ui();
        verified_singer.setVisibility(View.GONE);
        // The dark overlay and progress bar stay hidden until onResume starts an upload.
        transp.setVisibility(View.GONE);
        progressbar1.setVisibility(View.GONE);
        // A non-empty cached "my_info" fills the screen with no network call. Only when it is
        // empty is the profile requested, and the listener then fills the views and the cache.
        if (!app_data.getString("my_info", "").equals("")) {
            myinfo_map = new Gson().fromJson(app_data.getString("my_info", ""), new TypeToken<HashMap<String, Object>>() {
            }.getType());
            txt_bio.setText(myinfo_map.get("bio").toString());
            // The literal text "null" stands for no username and shows a placeholder word in its
            // place.
            if (myinfo_map.get("username").toString().equals("null")) {
                txt_username.setText("خالی");
            } else {
                txt_username.setText(myinfo_map.get("username").toString());
            }
            txt_name.setText(myinfo_map.get("name").toString());
            txt_number.setText(myinfo_map.get("number").toString());
            if (app_data.getString("profile", "null").equals("null")) {
                // Picture, color and shape come from their own app_data keys, not from my_info.
                // "profile" is the key an upload below writes to, so it also decides the branch.
                loadProfileImage(getApplicationContext(), myinfo_map.get("name").toString(), _fixUrl(app_data.getString("profile", "")), false, profile, app_data.getString("color", ""), app_data.getString("profile_shape", ""));
            } else {
                loadProfileImage(getApplicationContext(), myinfo_map.get("name").toString(), _fixUrl(app_data.getString("profile", "")), true, profile, app_data.getString("color", ""), app_data.getString("profile_shape", ""));
            }
            if (myinfo_map.get("badges").toString().contains("blue tick")) {
                verified_tick.setImageResource(R.drawable.verified_2);
            } else {
                if (myinfo_map.get("badges").toString().contains("developer")) {
                    verified_tick.setImageResource(R.drawable.verified_1);
                } else {
                    if (myinfo_map.get("badges").toString().contains("art")) {
                        verified_tick.setImageResource(R.drawable.art_badge);
                    } else {
                        verified_tick.setImageResource(R.drawable.transparent);
                    }
                }
            }
            if (myinfo_map.get("badges").toString().contains("singer")) {
                verified_singer.setVisibility(View.VISIBLE);
            } else {
                verified_singer.setVisibility(View.GONE);
            }
        } else {
            // The plain body holds the auth token and the method name "GetProfileInfo". As in
            // logout, only the encrypted "data_enc" built by _CreateHash is posted, with its
            // signed headers.
            map = new HashMap<>();
            map.put("auth", app_data.getString("auth", ""));
            map.put("method", "GetProfileInfo");
            _CreateHash(map);
            map = new HashMap<>();
            map.put("data_enc", string_enc);
            get_profile.setParams(map, 1);
            get_profile.setHeaders(header);
            get_profile.startRequestNetwork("POST", "https://chatservice.example/v3/user/get-info", "", _get_profile_request_listener);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with the close-transition pair instead of the default back behaviour.
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer before the activity is torn down, which stops any of its pending
        // tasks.
        _timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dark mode is read again on every resume, so a toggle made on another screen shows when
        // the user returns.
        if (app_data.getString("dark_mode", "").equals("true")) {
            isDark = true;
        } else {
            isDark = false;
        }
        // The three texts follow the "name", "bio" and "username" keys on every resume. A missing
        // key yields an empty string, which replaces the value initializeLogic set from "my_info".
        if (!txt_name.getText().toString().equals(app_data.getString("name", ""))) {
            txt_name.setText(app_data.getString("name", ""));
        }
        if (!txt_bio.getText().toString().equals(app_data.getString("bio", ""))) {
            txt_bio.setText(app_data.getString("bio", ""));
        }
        if (!txt_username.getText().toString().equals(app_data.getString("username", ""))) {
            txt_username.setText(app_data.getString("username", ""));
        }
        _loadTheme();
        _ui();
        // An upload starts only when the flag is exactly "true". The image at "upload_path" is
        // previewed at once, then uploaded while the overlay and progress bar stay visible.
        if (app_data.getString("setting_file_choosed", "").equals("true")) {
            try {
                progressbar1.setVisibility(View.VISIBLE);
                transp.setVisibility(View.VISIBLE);
                // Starts the bar at 8 so it shows some progress before the first upload callback
                // arrives.
                progressbar1.setProgress(8);

                // The name "mm" only draws the initials and keys the placeholder cache while the
                // local file at "upload_path" loads, with colour index 1.
                loadProfileImage(getApplicationContext(), "mm", app_data.getString("upload_path", ""), true, profile, "1", app_data.getString("profile_shape", ""));
                // The flag is reset after the preview so that later resumes do not upload again.
                // If the preview throws first, onResume returns with the flag still set, and the
                // next resume tries again.
                app_data.edit().putString("setting_file_choosed", "false").commit();
            } catch (Exception e) {
                return;
            }

            try {
                // The key is decrypted again here because the upload does not go through
                // _CreateHash.
                package_n = AESCrypt.decrypt("vbcfghjkpqnawib", "lfJ4JN2baefM/vVvnz17IdCx9bYpmDsL7Y6FuUmgGT3147rMFaoNnOckNLjKPup8");
            } catch (Exception ex) {
            }
            try {
                upload_map = new HashMap<>();
                upload_map.put("auth", app_data.getString("auth", ""));
                try {
                    // The upload's extra data is the encrypted JSON {"auth": token}. If encryption
                    // throws, upload_data keeps its previous value.
                    upload_data = AESCrypt.encrypt(package_n, new Gson().toJson(upload_map));
                } catch (Exception ex) {
                }
                FileUploader.uploadFile(getApplicationContext(),
                        app_data.getString("upload_path", ""),
                        "https://chatservice.example/v2/user/edit-profile.php",
                        upload_data,
                        new FileUploader.UploadCallback() {
                            @Override
                            public void onProgress(long _bytesUploaded, long _totalBytes) {
                                // The multiplication is done in long before dividing. For example,
                                // 524288 bytes of 2097152 gives 52428800 / 2097152 = 25 percent.
                                int percentage = (int) ((_bytesUploaded * 100) / _totalBytes);
                                double uploaded = (double) _bytesUploaded / (1024 * 1024);
                                double total = (double) _totalBytes / (1024 * 1024);
                                String.format("%.2fMB/%.2fMB", uploaded, total);
                                // Every callback posts its view changes through runOnUiThread,
                                // because progressbar1 and the other views may only be changed on
                                // the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        progressbar1.setProgress(percentage);
                                    }
                                });
                            }

                            @Override
                            public void onComplete(String _response) {
                                String response = _response;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The success toast is shown only after the response is
                                        // parsed and its "file" value stored. A response without
                                        // "file" shows only the error toast.
                                        try {
                                            upload_map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>() {
                                            }.getType());
                                            app_data.edit().putString("profile", upload_map.get("file").toString()).commit();
                                            _AdvancedToast("تصویر پروفایل با موفقیت بارگذاری شد.", true, "#2ECC71", 5000, 400, "success");
                                        } catch (Exception e) {
                                            _AdvancedToast("خطای ناشناخته (response)", true, "#E5194A", 5000, 400, "error");
                                        }

                                        // Whatever the reply, the overlay and bar are hidden and
                                        // the raw reply text is copied to the clipboard.
                                        transp.setVisibility(View.GONE);
                                        progressbar1.setVisibility(View.GONE);
                                        ((ClipboardManager) SettingsActivity.this.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard", response));
                                    }
                                });
                            }

                            @Override
                            public void onError(String _error) {
                                String error = _error;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // On an upload error, the overlay and bar are hidden, a
                                        // connectivity toast is shown and the error text is copied
                                        // to the clipboard. The stored "profile" value is left as
                                        // it was.
                                        transp.setVisibility(View.GONE);
                                        progressbar1.setVisibility(View.GONE);
                                        _AdvancedToast("دسترسی خود به اینترنت را بررسی کنید.", true, "#E5194A", 5000, 400, "error");
                                        ((ClipboardManager) SettingsActivity.this.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard", error));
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
                        }
                );
            } catch (Exception e) {

            }
        }
    }

    // ##دوتای زیر برای تانسفر هر یک دکمه به شکل خاص استفاده میشه##
    public void _rippleRoundStroke(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeColor) {
        // _focus is the resting fill and _pressed the ripple colour. Both must be strings
        // Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB", or it throws
        // IllegalArgumentException.
        android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable();
        GG.setColor(Color.parseColor(_focus));
        GG.setCornerRadius((float) _round);
        // Strips and then re-adds "#", so "FFFFFF" and "#FFFFFF" both parse. A width of 0 draws no
        // border.
        GG.setStroke((int) _stroke, Color.parseColor("#" + _strokeColor.replace("#", "")));
        android.graphics.drawable.RippleDrawable RE = new android.graphics.drawable.RippleDrawable(new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{(int) Color.parseColor(_pressed)}), GG, null);
        _view.setBackground(RE);
    }

    // ##تغییر رنگ عکس-درسترس##
    public void _ColourFilter(final ImageView _image, final String _color) {
        _image.clearColorFilter();
        // setColorFilter with a plain colour tints with SRC_ATOP mode, so opaque pixels take the
        // colour and transparent ones stay clear. Clearing first drops any earlier filter.
        _image.setColorFilter(Color.parseColor(_color.toString()));
    }

    public void _fade_translate() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void _ICC(final ImageView _icon, final String _default, final String _pressed) {
        // The first state set matches any state that is not pressed and the second matches
        // pressed, so _default tints the icon at rest and _pressed while it is held.
        _icon.setImageTintList(new android.content.res.ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}}, new int[]{Color.parseColor(_default), Color.parseColor(_pressed)}));
    }

    public void _Themelibrary() {
    }

    // ##برای دکمه های شفاف کاربرد داره ##
    public void _Click_Effect(final View _view, final String _colorString) {
        // The view gets a transparent background with a full-size ripple in the given colour, and
        // is made clickable so that the ripple can fire.
        _view.setBackground(Drawables.getSelectableDrawableFor(Color.parseColor(_colorString)));
        _view.setClickable(true);
    }

    public void _RippleEffects(final String _colorString, final View _view) {
        // With no content and no mask, the RippleDrawable draws only the ripple, unbounded, over a
        // transparent background.
        android.content.res.ColorStateList ripple = new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(_colorString)});
        _view.setBackground(new RippleDrawable(ripple, null, null));
    }

    /**
     * With true, builds and shows a new loading dialog; with false, closes the current one. The
     * dialog has two panels, dia and linear2, and a back press or outside tap switches between
     * them instead of closing the dialog.
     */
    public void _telegramLoaderDialog(final boolean _status) {
        if (_status) {
            // Each call with true makes a new dialog and overwrites load, so a later false reaches
            // only the newest one.
            load = new AlertDialog.Builder(SettingsActivity.this).create();
            final View inflate = getLayoutInflater().inflate(R.layout.loading, null);
            load.setView(inflate);
            LinearLayout dia = (LinearLayout) inflate.findViewById(R.id.linear3);
            LinearLayout linear2 = (LinearLayout) inflate.findViewById(R.id.linear2);
            LinearLayout layout_progress = (LinearLayout) inflate.findViewById(R.id.layout_progress);
            LinearLayout background = (LinearLayout) inflate.findViewById(R.id.background);
            TextView textview4 = (TextView) inflate.findViewById(R.id.textview4);
            TextView dia_txtverifing = (TextView) inflate.findViewById(R.id.textview3);
            TextView txtverifing_from_txtverifing = (TextView) inflate.findViewById(R.id.textview1);
            TextView txtverifing_maybe_txtverifing = (TextView) inflate.findViewById(R.id.textview2);
            load.setCancelable(true);
            load.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            load.show();
            RadialProgressView progress = new RadialProgressView(this);
            // دریافت رنگ از تم (مثلاً از _loadTheme یا getSafeColorRaw)
            String themeColor = getSafeColorRaw(colors, defaultColors, "accent", "#FF00B9B9", isDark);
            try {
                progress.setProgressColor(Color.parseColor(themeColor));
            } catch (IllegalArgumentException e) {
            }

            // اضافه کردن به layout
            layout_progress.addView(progress);
            dia.setVisibility(View.GONE);
            dia.setBackground(new GradientDrawable() {
                public GradientDrawable getIns(int a, int b) {
                    this.setCornerRadius(a);
                    this.setColor(b);
                    return this;
                }
            }.getIns((int) 30, (int) (getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark))));
            linear2.setBackground(new GradientDrawable() {
                public GradientDrawable getIns(int a, int b) {
                    this.setCornerRadius(a);
                    this.setColor(b);
                    return this;
                }
            }.getIns((int) 30, (int) (getSafeColor(colors, defaultColors, "background", "#FFFFFFFF", isDark))));
            dia_txtverifing.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#000000", isDark)));
            textview4.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
            txtverifing_from_txtverifing.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
            txtverifing_maybe_txtverifing.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
            // Tapping the background switches which of the two panels is visible.
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    if (dia.getVisibility() == View.VISIBLE) {
                        dia.setVisibility(View.GONE);
                        linear2.setVisibility(View.VISIBLE);
                    } else {
                        dia.setVisibility(View.VISIBLE);
                        linear2.setVisibility(View.GONE);
                    }
                }
            });
            // The only in-dialog way to close the loader: it sets the flag first so the dismiss
            // listener lets the dialog stay closed.
            textview4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    cancable_dialog_loader = true;
                    load.dismiss();
                }
            });
            dia_txtverifing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    dia.setVisibility(View.GONE);
                    linear2.setVisibility(View.VISIBLE);
                }
            });

            // Without the flag, a dismiss caused by a back press or outside tap switches panels
            // and shows the dialog again. With the flag, it clears the flag, and the dismiss call
            // on the already dismissed dialog has no further effect.
            load.setOnDismissListener((DialogInterface.OnDismissListener) new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface _dialog) {
                    if (cancable_dialog_loader) {
                        cancable_dialog_loader = false;
                        load.dismiss();
                    } else {
                        if (dia.getVisibility() == View.VISIBLE) {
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
        } else {
            // Sets the flag before dismissing so that the listener lets the dialog close. If no
            // loader is showing, the flag stays true until the next dismiss uses it.
            cancable_dialog_loader = true;
            if (load != null && load.isShowing()) {
                load.dismiss();
            }
        }
    }

    /**
     * Sets an avatar for type "1" to "5", each with its own two-colour initials bitmap 200 in
     * size. When _status is true, the URL is loaded at 300 px with that bitmap as the placeholder;
     * when false, the bitmap alone is shown. Any other type leaves the image unchanged.
     */
    public void _ProfilePhoto(final ImageView _img, final String _name, final String _url, final boolean _status, final String _type) {
        if (_type.equals("1")) {
            Bitmap defa = TextDrawableGenerator.generate(getApplicationContext(), _name, 0xFFE76564, 0xFFE04848, 200);
            if (_status) {
                Glide.with(getApplicationContext())
                        .load(Uri.parse(_url))
                        .placeholder(new BitmapDrawable(getApplicationContext().getResources(), defa))
                        .override(300)
                        .into(_img);
            } else {
                _img.setImageBitmap(defa);
            }
        } else {
            if (_type.equals("2")) {
                Bitmap defa = TextDrawableGenerator.generate(getApplicationContext(), _name, 0xFF4BBB43, 0xFF86CC5C, 200);
                if (_status) {
                    Glide.with(getApplicationContext())
                            .load(Uri.parse(_url))
                            .placeholder(new BitmapDrawable(getApplicationContext().getResources(), defa))
                            .override(300)
                            .into(_img);
                } else {
                    _img.setImageBitmap(defa);
                }
            } else {
                if (_type.equals("3")) {
                    Bitmap defa = TextDrawableGenerator.generate(getApplicationContext(), _name, 0xFFDD5E7C, 0xFFF784A5, 200);
                    if (_status) {
                        Glide.with(getApplicationContext())
                                .load(Uri.parse(_url))
                                .placeholder(new BitmapDrawable(getApplicationContext().getResources(), defa))
                                .override(300)
                                .into(_img);
                    } else {
                        _img.setImageBitmap(defa);
                    }
                } else {
                    if (_type.equals("4")) {
                        Bitmap defa = TextDrawableGenerator.generate(getApplicationContext(), _name, 0xFF4491D7, 0xFF55A6F0, 200);
                        if (_status) {
                            Glide.with(getApplicationContext())
                                    .load(Uri.parse(_url))
                                    .placeholder(new BitmapDrawable(getApplicationContext().getResources(), defa))
                                    .override(300)
                                    .into(_img);
                        } else {
                            _img.setImageBitmap(defa);
                        }
                    } else {
                        if (_type.equals("5")) {
                            Bitmap defa = TextDrawableGenerator.generate(getApplicationContext(), _name, 0xFF7165E1, 0xFFA78AF4, 200);
                            if (_status) {
                                Glide.with(getApplicationContext())
                                        .load(Uri.parse(_url))
                                        .placeholder(new BitmapDrawable(getApplicationContext().getResources(), defa))
                                        .override(300)
                                        .into(_img);
                            } else {
                                _img.setImageBitmap(defa);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a signed, encrypted request from _request. It writes the results to the fields header
     * and string_enc instead of returning them, so the caller must read both right after the call
     * and before any other request reuses them.
     */
    public void _CreateHash(final HashMap<String, Object> _request) {
        try {
            package_n = AESCrypt.decrypt("vbcfghjkpqnawib", "lfJ4JN2baefM/vVvnz17IdCx9bYpmDsL7Y6FuUmgGT3147rMFaoNnOckNLjKPup8");
        } catch (Exception ex) {
        }
        // The timestamp is in whole seconds; 1700000000123 ms becomes 1700000000. The same value
        // goes into the hashed string and into the timestamp header, so the two match.
        long timestamp = System.currentTimeMillis() / 1000L;
        String strToHash = package_n + timestamp;
        String finalHashHex = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(strToHash.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hashBytes) {
                // "%02x" writes each byte as two lowercase hex digits, with a negative byte such
                // as -1 giving "ff". SHA-256 yields 32 bytes, so the signature is always 64
                // characters.
                sb.append(String.format("%02x", b));
            }
            finalHashHex = sb.toString();

            // A new header map is made on each call, so no header from an earlier request carries
            // over.
            header = new HashMap<>();
            header.put("X-App-Auth", "YOUR_APP_AUTH");
            header.put("User-Agent", "Peltetec/1.0.7");
            header.put("X-App-Timestamp", String.valueOf(timestamp));
            header.put("X-App-Signature", finalHashHex);
        } catch (Exception ex) {
        }
        try {
            // The body is the Gson JSON of the whole map, encrypted with package_n as the key.
            string_enc = AESCrypt.encrypt(package_n, new Gson().toJson(_request));
        } catch (Exception ex) {
        }
    }

    /**
     * Initials placeholders are keyed by name only and shared by every instance for the life of
     * the process. The colour first drawn for a name is reused even when a later call passes a
     * different colour index.
     */
    private static final Map<String, Bitmap> placeholderCache = new HashMap<>();

    /**
     * Loads an avatar into imageView with the shape from profileShape. With isLocal false only the
     * initials placeholder is shown. With isLocal true the path is loaded, local or remote, while
     * the placeholder shows as a thumbnail.
     */
    public void loadProfileImage(Context context, String name, String imagePath, boolean isLocal, ImageView imageView, String colorIndexStr, String profileShape) {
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

        int colorIndex;
        try {
            // colorIndexStr is 1-based: "3" gives index 2, the orange pair. A non-numeric value,
            // or one outside 1 to 22 such as "0" or "30", falls back to index 0.
            colorIndex = Integer.parseInt(colorIndexStr) - 1;
        } catch (NumberFormatException e) {
            colorIndex = 0;
        }
        if (colorIndex < 0 || colorIndex >= colorPairs.length) colorIndex = 0;

        Bitmap defaultBitmap;
        if (placeholderCache.containsKey(name)) {
            defaultBitmap = placeholderCache.get(name);
        } else {
            int[] pair = colorPairs[colorIndex];
            defaultBitmap = TextDrawableGenerator.generate(context, name, pair[0], pair[1], 200);
            placeholderCache.put(name, defaultBitmap);
        }

        MultiShapeTransformation shapeTransform;

        // "radial" gives a circle and "square" gives rounded corners of 23, both matched without
        // regard to case. Any other value, including null, uses the POLYGON type with arguments 10
        // and 10f.
        if ("radial".equalsIgnoreCase(profileShape)) {
            shapeTransform = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.CIRCLE, 0, 0);
        } else if ("square".equalsIgnoreCase(profileShape)) {
            shapeTransform = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 23f);
        } else {
            shapeTransform = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.POLYGON, 10, 10f);
        }

        // گلاید تنظیم
        RequestOptions glideRequestBase = new RequestOptions()
                .transform(shapeTransform)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .override(200);

        RequestOptions thumbnailSafeOptions = new RequestOptions()
                .transform(shapeTransform)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .override(200, 200);

        RequestOptions placeholderOptions = new RequestOptions()
                .transform(shapeTransform)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .override(200, 200);

        // isLocal true covers http, https and content addresses as well as file paths, not only
        // files on the device.
        if (!isLocal) {
            Glide.with(context)
                    .load(defaultBitmap)
                    .apply(placeholderOptions)
                    .into(imageView);
        } else {
            Object model;
            if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                // URL
                model = Uri.parse(imagePath);
            } else if (imagePath.startsWith("content://")) {
                // URI فایل
                model = Uri.parse(imagePath);
            } else if (imagePath.startsWith("/")) {
                // مسیر فایل محلی
                model = new File(imagePath);
            } else {
                model = Uri.parse(imagePath);
            }

            // The placeholder request, with the same shape, is shown as the thumbnail until the
            // real image arrives. If the main load fails, the view keeps what was last drawn.
            Glide.with(context)
                    .load(model)
                    .apply(glideRequestBase)
                    .thumbnail(
                            Glide.with(context)
                                    .load(defaultBitmap)
                                    .apply(thumbnailSafeOptions)
                    )
                    .into(imageView);
        }
    }

    /**
     * Loads a drawable resource with the same shape rules as loadProfileImage, except that the
     * "square" corner radius is 20 instead of 23. No size override or cache settings are set.
     */
    public void loadTransformedDrawable(Context context, int drawableResId, ImageView imageView, String profileShape) {
        MultiShapeTransformation shapeTransform;

        if ("radial".equalsIgnoreCase(profileShape)) {
            shapeTransform = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.CIRCLE, 0, 0);
        } else if ("square".equalsIgnoreCase(profileShape)) {
            shapeTransform = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.ROUND_CORNERS, 0, 20f); // مربع با گوشه کمی گرد
        } else {
            shapeTransform = new MultiShapeTransformation(MultiShapeTransformation.ShapeType.POLYGON, 10, 10f);
        }

        RequestOptions options = new RequestOptions()
                .transform(shapeTransform);

        Glide.with(context)
                .load(drawableResId)
                .apply(options)
                .into(imageView);
    }

    public static String getPackageDirectorySize(Context context) {
        // Measures the whole app data directory returned by getDataDir, which needs API level 24,
        // including every nested file.
        File pkgDir = context.getDataDir();
        long size = 0;
        File[] files = pkgDir.listFiles();
        if (files == null) return "0 B";

        for (File f : files) {
            size += getSizeRecursive(f);
        }
        // Picks the largest unit below 1024 of the next. For example, 1536 bytes gives "1.50 KB"
        // and 5242880 gives "5.00 MB". Locale.US keeps the decimal point a dot.
        if (size < 1024) return size + " B";
        if (size < 1024 * 1024) return String.format(Locale.US, "%.2f KB", size / 1024f);
        if (size < 1024 * 1024 * 1024) return String.format(Locale.US, "%.2f MB", size / (1024f * 1024f));
        return String.format(Locale.US, "%.2f GB", size / (1024f * 1024f * 1024f));
    }

    /**
     * Files count by length and directories by the sum of their children. A null or missing file,
     * or a directory whose listing returns null, counts as 0.
     */
    private static long getSizeRecursive(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long total = 0;
        File[] children = file.listFiles();
        if (children == null) return 0;
        for (File f : children) total += getSizeRecursive(f);
        return total;
    }

    public static class Drawables {
        public static Drawable getSelectableDrawableFor(int color) {
            ColorStateList rippleColor = ColorStateList.valueOf(color);
            // "#00ffffff" is fully transparent, so the view shows nothing until it is touched.
            ColorDrawable background = new ColorDrawable(Color.parseColor("#00ffffff"));
            Drawable mask = getRippleColor(color);
            return new RippleDrawable(rippleColor, background, mask);
        }

        /**
         * All eight corner radii are 0, so the mask is a plain rectangle that limits the ripple to
         * the view's bounds. The paint colour only makes the mask opaque.
         */
        private static Drawable getRippleColor(int backgroundColor) {
            float[] corners = new float[8];
            Arrays.fill(corners, 0f);
            RoundRectShape shape = new RoundRectShape(corners, null, null);
            ShapeDrawable rippleColor = new ShapeDrawable(shape);
            rippleColor.getPaint().setColor(backgroundColor);
            return rippleColor;
        }

        /**
         * Lightens when canLighten allows it, otherwise darkens by the same fraction.
         */
        private static int lightenOrDarken(int color, double fraction) {
            if (canLighten(color, fraction)) {
                return lighten(color, fraction);
            } else {
                return darken(color, fraction);
            }
        }

        /**
         * Scales red, green and blue by 1 + fraction, each capped at 255, and keeps alpha. With
         * fraction 0.2, (100, 200, 250) becomes (120, 240, 255).
         */
        private static int lighten(int color, double fraction) {
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            red = lightenColor(red, fraction);
            green = lightenColor(green, fraction);
            blue = lightenColor(blue, fraction);
            int alpha = Color.alpha(color);
            return Color.argb(alpha, red, green, blue);
        }

        /**
         * Scales each channel by 1 - fraction, floored at 0, and keeps alpha. With fraction 0.2,
         * (100, 200, 250) becomes (80, 160, 200).
         */
        private static int darken(int color, double fraction) {
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            red = darkenColor(red, fraction);
            green = darkenColor(green, fraction);
            blue = darkenColor(blue, fraction);
            int alpha = Color.alpha(color);

            return Color.argb(alpha, red, green, blue);
        }

        /**
         * Lightening is allowed only when all three channels pass canLightenComponent.
         */
        private static boolean canLighten(int color, double fraction) {
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);

            return canLightenComponent(red, fraction)
                    && canLightenComponent(green, fraction)
                    && canLightenComponent(blue, fraction);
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
            // Works on one 0–255 channel: 100 with fraction 0.25 gives 75. The result never drops
            // below 0.
            return (int) Math.max(color - (color * fraction), 0);
        }

        private static int lightenColor(int color, double fraction) {
            // 200 with fraction 0.5 gives 300, which is capped at 255.
            return (int) Math.min(color + color * fraction, 255);
        }
    }

    public static class CircleDrawables {
        /**
         * Same transparent background and ripple as Drawables, but the mask has rounded corners.
         */
        public static Drawable getSelectableDrawableFor(int color) {
            ColorStateList rippleColor = ColorStateList.valueOf(color);
            ColorDrawable background = new ColorDrawable(Color.parseColor("#00ffffff"));
            Drawable mask = getRippleColor(color);
            return new RippleDrawable(rippleColor, background, mask);
        }

        private static Drawable getRippleColor(int backgroundColor) {
            // Fills a 180-value radius array with 80, so the ripple mask has corners of 80 px
            // radius.
            float[] corners = new float[360 / 2];
            Arrays.fill(corners, 80f);
            RoundRectShape shape = new RoundRectShape(corners, null, null);
            ShapeDrawable rippleColor = new ShapeDrawable(shape);
            rippleColor.getPaint().setColor(backgroundColor);
            return rippleColor;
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
            red = lightenColor(red, fraction);
            green = lightenColor(green, fraction);
            blue = lightenColor(blue, fraction);
            int alpha = Color.alpha(color);
            return Color.argb(alpha, red, green, blue);
        }

        private static int darken(int color, double fraction) {
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            red = darkenColor(red, fraction);
            green = darkenColor(green, fraction);
            blue = darkenColor(blue, fraction);
            int alpha = Color.alpha(color);

            return Color.argb(alpha, red, green, blue);
        }

        private static boolean canLighten(int color, double fraction) {
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);

            return canLightenComponent(red, fraction)
                    && canLightenComponent(green, fraction)
                    && canLightenComponent(blue, fraction);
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
     * Resolves a theme colour to an int. The key gets a "dark_" or "light_" prefix, so "accent" in
     * dark mode looks up "dark_accent". Lookup order is theme, then def, then fallback.
     */
    public static int getSafeColor(JSONObject theme, JSONObject def, String key, String fallback, boolean isDark) {
        String fullKey = (isDark ? "dark_" : "light_") + key;

        String colorHex = null;
        try {
            if (theme != null) colorHex = theme.optString(fullKey, "");
            // A blank or whitespace-only value counts as missing, and the default theme is
            // consulted.
            if (colorHex == null || colorHex.trim().isEmpty()) {
                if (def != null) colorHex = def.optString(fullKey, "");
            }
        } catch (Exception ignored) {
        }

        if (colorHex == null || colorHex.trim().isEmpty()) colorHex = fallback;

        try {
            return Color.parseColor(colorHex);
        } catch (IllegalArgumentException e) {
            try {
                return Color.parseColor(fallback);
            } catch (Exception ex) {
                return Color.BLACK;
            }
        }
    }

    /**
     * Same lookup as getSafeColor, but returns the colour string. A value that fails to parse
     * returns fallback unchecked, so callers that pass the result to Color.parseColor need a valid
     * fallback.
     */
    public static String getSafeColorRaw(JSONObject theme, JSONObject def, String key, String fallback, boolean isDark) {
        String fullKey = (isDark ? "dark_" : "light_") + key;

        String colorHex = null;

        try {
            if (theme != null) {
                colorHex = theme.optString(fullKey, "");
            }

            if (colorHex == null || colorHex.trim().isEmpty()) {
                if (def != null) {
                    colorHex = def.optString(fullKey, "");
                }
            }
        } catch (Exception ignored) {
        }

        if (colorHex == null || colorHex.trim().isEmpty()) {
            return fallback; // ← فقط در ناموفقیت
        }
        try {
            // The parse only checks the value. A string that passes, such as "red" or "#FF0000",
            // is returned as it was stored.
            Color.parseColor(colorHex); // فقط تست میکنه
            return colorHex;
        } catch (Exception e) {
            return fallback;
        }
    }

    private int dpToPx ( int dp){
        // Rounds after scaling: 10 dp at density 2.75 is 27.5, which gives 28 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Chooses a theme by stored index and sets colors and defaultColors. Built-in themes arrive
     * through the ThemeManager callback; the "custom" entry reads the stored custom theme JSON
     * directly.
     */
    public void _loadTheme () {
        String selectedTheme = "aquaflow.json";
        if (app_data.contains("peltetec_theme_number")) {
            try {
                // Parsed as a double and then cast, so a stored "2.9" becomes index 2, which is
                // "crimsonrose.json".
                inputNumber = Double.parseDouble(app_data.getString("peltetec_theme_number", ""));
            } catch (Exception e) {
            }
        }
        String[] themeList = {
                "aquaflow.json",
                "emeraldgreen.json",
                "crimsonrose.json",
                "vividviolet.json",
                "sunsetorange.json",
                "royalblue.json",
                "custom"
        };
        int index = (int) inputNumber;
        // Indexes 0 to 6 are valid; 6 selects "custom", and any other value, such as 7 or -1,
        // falls back to "aquaflow.json".
        if (index >= 0 && index < themeList.length) {
            selectedTheme = themeList[index];
        } else {
            selectedTheme = "aquaflow.json";
        }
        if (!selectedTheme.equals("custom")) {
            ThemeManager.loadTheme(SettingsActivity.this, selectedTheme, new ThemeManager.ThemeCallback() {
                @Override
                public void onThemeReady(JSONObject theme) {
                    try {
                        String def = app_data.getString("app_default_theme", "");
                        // defaultColors is parsed first. If "app_default_theme" is not valid JSON,
                        // the exception skips the colors assignment as well, and colors keeps its
                        // earlier value.
                        defaultColors = new JSONObject(def);
                        colors = theme.getJSONObject("colors");
                        String themeName = theme.getString("theme_name");
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onThemeError(String errorMessage) {
                    SketchwareUtil.showMessage(getApplicationContext(), errorMessage);
                }
            });
        } else {
            try {
                // default theme is required
                String def = app_data.getString("app_default_theme", "");
                // The default theme is needed here too: an invalid stored default aborts before
                // the custom theme is read. A missing custom theme also leaves colors as it was.
                defaultColors = new JSONObject(def);
                String custom_theme_string = app_data.getString("custom_theme", null);
                if (custom_theme_string != null) {
                    try {
                        colors = new JSONObject(custom_theme_string);
                    } catch (JSONException e) {
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Repaints the window bars and the views from the current theme. It runs from initializeLogic
     * and from every onResume, so each theme or dark-mode change made elsewhere is picked up.
     */
    public void _ui() {
        if (isDark) {
            getWindow().setStatusBarColor(Color.parseColor("#FF181818"));
            getWindow().setNavigationBarColor(0xFF000000);
            // In dark mode the light-bar flags are cleared, so status and navigation icons draw
            // light on the dark bars. The light branch sets both flags for dark icons.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        } else {
            getWindow().setStatusBarColor(Color.parseColor("#fff5f5f5"));
            getWindow().setNavigationBarColor(0xFFFFFFFF);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        main.setBackgroundColor(getSafeColor(colors, defaultColors, "main_setting_bg", "#FFF5F5F5", isDark));
        none1.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#F5F5F5", isDark));
        none2.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#F5F5F5", isDark));
        none3.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#F5F5F5", isDark));
        none4.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#F5F5F5", isDark));
        none5.setBackgroundColor(getSafeColor(colors, defaultColors, "divider_color", "#F5F5F5", isDark));
        textview55.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
        // بخش حساب شخصی
        txt_name.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
        txt_number.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
        textview44.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
        textview46.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
        textview16.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));

        //  بخش اعلانات و صداها  و دیگر بخش ها
        textview40.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
        textview41.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
        textview42.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
        textview43.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
        textview12.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
        textview12.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
        textview7.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
        txt_bio.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));

        //  رنگ بندی دکمه ها و   شفاف و رنگ بندی جعبه ها
        linear4.setBackground(new GradientDrawable() {
            public GradientDrawable getIns(int a, int b) {
                this.setCornerRadius(a);
                this.setColor(b);
                return this;
            }
        }.getIns((int) 35, (int) (getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark))));
        linear58.setBackground(new GradientDrawable() {
            public GradientDrawable getIns(int a, int b) {
                this.setCornerRadius(a);
                this.setColor(b);
                return this;
            }
        }.getIns((int) 35, (int) (getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark))));
        linear64.setBackground(new GradientDrawable() {
            public GradientDrawable getIns(int a, int b) {
                this.setCornerRadius(a);
                this.setColor(b);
                return this;
            }
        }.getIns((int) 35, (int) (getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark))));
        linear68.setBackground(new GradientDrawable() {
            public GradientDrawable getIns(int a, int b) {
                this.setCornerRadius(a);
                this.setColor(b);
                return this;
            }
        }.getIns((int) 35, (int) (getSafeColor(colors, defaultColors, "main_button_background", "#FFFFFFFF", isDark))));
        // The upload overlay is a fixed translucent black with a 150 px radius and does not follow
        // the theme.
        transp.setBackground(new GradientDrawable() {
            public GradientDrawable getIns(int a, int b) {
                this.setCornerRadius(a);
                this.setColor(b);
                return this;
            }
        }.getIns((int) 150, (int) (0x48000000)));

        _rippleRoundStroke(linear60, getSafeColorRaw(colors, defaultColors, "main_button_background", "#FFFFFF", isDark), getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", isDark), 35, 0, "#000000");
        _rippleRoundStroke(linear61, getSafeColorRaw(colors, defaultColors, "main_button_background", "#FFFFFF", isDark), getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", isDark), 35, 0, "#000000");
        // linear62 and linear63 get square corners while the other rows get a 35 px radius.
        _rippleRoundStroke(linear62, getSafeColorRaw(colors, defaultColors, "main_button_background", "#FFFFFF", isDark), getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", isDark), 0, 0, "#000000");
        _rippleRoundStroke(linear63, getSafeColorRaw(colors, defaultColors, "main_button_background", "#FFFFFF", isDark), getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", isDark), 0, 0, "#000000");
        _rippleRoundStroke(linear19, getSafeColorRaw(colors, defaultColors, "main_button_background", "#FFFFFF", isDark), getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", isDark), 35, 0, "#000000");
        _rippleRoundStroke(linear64, getSafeColorRaw(colors, defaultColors, "main_button_background", "#FFFFFF", isDark), getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", isDark), 35, 0, "#000000");
        _rippleRoundStroke(linear88, getSafeColorRaw(colors, defaultColors, "main_button_background", "#FFFFFF", isDark), getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", isDark), 35, 0, "#000000");
        _rippleRoundStroke(linear89, getSafeColorRaw(colors, defaultColors, "main_button_background", "#FFFFFF", isDark), getSafeColorRaw(colors, defaultColors, "main_button_background_pressed", "#E0E0E0", isDark), 35, 0, "#000000");
        // The menu button gets a bare ripple in the icon colour, since _RippleEffects sets no
        // visible background.
        _RippleEffects(getSafeColorRaw(colors, defaultColors, "main_setting_icons", "#323232", isDark), menu);
        /// اعلانات و صدا
        _ColourFilter(imageview10, (getSafeColorRaw(colors, defaultColors, "main_setting_icons", "#323232", isDark)));
        _ColourFilter(imageview6, (getSafeColorRaw(colors, defaultColors, "main_setting_icons", "#323232", isDark)));
        _ColourFilter(imageview4, (getSafeColorRaw(colors, defaultColors, "main_setting_icons", "#323232", isDark)));
        _ColourFilter(imageview8, (getSafeColorRaw(colors, defaultColors, "main_setting_icons", "#323232", isDark)));
        _ColourFilter(imageview19, (getSafeColorRaw(colors, defaultColors, "main_setting_icons", "#323232", isDark)));
        _ColourFilter(imageview23, (getSafeColorRaw(colors, defaultColors, "main_setting_icons", "#323232", isDark)));

        // ابزار های دیگر
        _ColourFilter(imageview11, (getSafeColorRaw(colors, defaultColors, "main_setting_icons", "#323232", isDark)));
        _ColourFilter(imageview7, (getSafeColorRaw(colors, defaultColors, "main_setting_icons", "#323232", isDark)));
        _ColourFilter(imageview5, (getSafeColorRaw(colors, defaultColors, "main_setting_icons", "#323232", isDark)));
        _ColourFilter(imageview9, (getSafeColorRaw(colors, defaultColors, "main_setting_icons", "#323232", isDark)));
        _ColourFilter(imageview20, (getSafeColorRaw(colors, defaultColors, "main_setting_icons", "#323232", isDark)));

        _ColourFilter(imageview12, (getSafeColorRaw(colors, defaultColors, "main_setting_icons", "#323232", isDark)));
        _ColourFilter(menu_img, (getSafeColorRaw(colors, defaultColors, "main_setting_icons", "#323232", isDark)));
        _ColourFilter(imageview36, (getSafeColorRaw(colors, defaultColors, "main_setting_icons", "#323232", isDark)));
        _ColourFilter(imageview35, (getSafeColorRaw(colors, defaultColors, "main_setting_icons", "#323232", isDark)));

        // The username is the only text drawn in the accent colour, which marks the row as
        // editable next to the plain bio.
        txt_username.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "accent", "#00b9b9", isDark)));
    }

    @Override
    protected void attachBaseContext (Context base){
        // The current configuration is copied and its font scale fixed at 1.0, so sizes in sp
        // ignore the system text-size setting. The base context's own configuration is left as it
        // was.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.fontScale = 1.0f; // جلوگیری از افزایش فونت سیستم
        super.attachBaseContext(base.createConfigurationContext(config));
    }

    /**
     * Shows a coloured popup toast sliding in from the top or bottom. It hides after delay
     * milliseconds or when its close icon is tapped; anim_speed sets the slide time, and sameta
     * "error" picks the error icon, any other value the success icon.
     */
    public void _AdvancedToast ( final String text, final boolean top, String color, double delay,
        double anim_speed, String sameta){
        // تورست جدید
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.peltetec_new_toast, null);
        // Only one toast is shown at a time: a still-visible one is dismissed before the new one
        // is created.
        if (currentPopup != null && currentPopup.isShowing()) {
            currentPopup.dismiss(); // بستن قبلی
        }
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        // The popup does not take focus, so the activity keeps key input while the toast shows.
        popupWindow.setFocusable(false);
        currentPopup = popupWindow;
        TextView textview = popupView.findViewById(R.id.text_toast);
        LinearLayout bg_alert = popupView.findViewById(R.id.bg_alert);
        ImageView ic_close = popupView.findViewById(R.id.ic_close);
        ImageView ic_alarm = popupView.findViewById(R.id.ic_alarm);
        textview.setText(text);
        // A transparent ripple colour means the toast body shows no touch feedback. Its background
        // is the given colour with a 27 px radius.
        _rippleRoundStroke(bg_alert, color, "#00000000", 27, 0, "#FFFFFF");
        ic_close.setBackground(new GradientDrawable() {
            public GradientDrawable getIns(int a, int b) {
                this.setCornerRadius(a);
                this.setColor(b);
                return this;
            }
        }.getIns((int) 300, (int) (0x50FFFFFF)));
        // The toast starts 500 px off its edge (-500 at the top, +500 at the bottom) and slides to
        // offset 0.
        float hiddenY = top ? -500f : 500f;
        if (top) {
            popupWindow.showAtLocation(popupView, Gravity.TOP, 0, 50);
        } else {
            popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 50);
        }

        if (sameta.equals("error")) {
            ic_alarm.setImageResource(R.drawable.icon_error_round);
        } else {
            ic_alarm.setImageResource(R.drawable.ic_success_rounded);
        }

        popupView.setTranslationY(hiddenY);
        popupView.animate().translationY(0f).setDuration((long) anim_speed).start();
        ic_close.setOnClickListener(v -> {
            popupView.animate()
                    .translationY(hiddenY)
                    .setDuration((long) anim_speed)
                    .withEndAction(popupWindow::dismiss)
                    .start();
        });

        // تأخیر برای مخفی شدن
        new Handler().postDelayed(() -> {
            // The check skips the slide-out when the close icon has already dismissed this popup,
            // or a newer toast has replaced it.
            if (popupWindow.isShowing()) {
                popupView.animate()
                        .translationY(hiddenY)
                        .setDuration((long) anim_speed)
                        .withEndAction(popupWindow::dismiss)
                        .start();
            }
        }, (long) delay);
    }

    /**
     * Trims the value. A null or blank value returns the literal "null", and full http or https
     * URLs pass through unchanged; any other value is treated as a relative file name and prefixed
     * with the download host.
     */
    public String _fixUrl (String url){
        // تصحیح سریع و ساده
        if (url == null || url.trim().isEmpty()) return "null";
        url = url.trim();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        } else {
            return "https://dl.chatservice.example/u/" + url;
        }
    }

    // Custom block functions
    @Deprecated
    public void showMessage (String _s){
        // A plain short toast with the application context.
        Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
    }

    @Deprecated
    public int getLocationX (View _v){
        // Returns the view's left edge in window coordinates, not screen coordinates.
        int _location[] = new int[2];
        _v.getLocationInWindow(_location);
        return _location[0];
    }

    @Deprecated
    public int getLocationY (View _v){
        int _location[] = new int[2];
        _v.getLocationInWindow(_location);
        return _location[1];
    }

    @Deprecated
    public int getRandom ( int _min, int _max){
        Random random = new Random();
        // Both bounds are inclusive: getRandom(1, 6) calls nextInt(6) and adds 1, giving 1 to 6.
        // _max must be at least _min, or nextInt throws.
        return random.nextInt(_max - _min + 1) + _min;
    }

    @Deprecated
    public ArrayList<Double> getCheckedItemPositionsToArray (ListView _list){
        // Collects only the positions whose checked flag is true, in the array's key order, as
        // doubles.
        ArrayList<Double> _result = new ArrayList<Double>();
        SparseBooleanArray _arr = _list.getCheckedItemPositions();
        for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
            if (_arr.valueAt(_iIdx))
                _result.add((double) _arr.keyAt(_iIdx));
        }
        return _result;
    }

    @Deprecated
    public float getDip (int _input){
        // Converts dp to pixels without rounding: 10 at density 2.75 gives 27.5.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
    }

    @Deprecated
    public int getDisplayWidthPixels () {
        // Returns the display width in pixels from the current resources, which changes with
        // rotation.
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Deprecated
    public int getDisplayHeightPixels () {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public void _profileImageLibrary() {
    }

    public void _turnOfftextSystemSize() {
    }

    public void drawableclass() {
    }

}
