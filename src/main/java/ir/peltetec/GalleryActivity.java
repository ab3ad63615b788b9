/*
 * Shows the device's images and videos in a three-column grid, fed page by page through
 * MediaLoader, and hands the file the user taps back to the screen that opened it. onCreate checks
 * storage access and runs initializeLogic, which applies the stored theme, picks the media type
 * from "select_image_from", starts the loader through checkPermissions and wires the grid and its
 * scroll paging. listmap, currentPage, currentListType and currentMediaType are shared by every
 * load method, and each load first checks isLoading, so only one loader request runs at a time. A
 * drop-down card lists albums and reloads the grid. A tap either opens CropImageActivity or writes
 * "upload_path" plus a "_file_choosed" flag into the "app_data" preferences and finishes.
 */
package ir.peltetec;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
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
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the gallery grid, the album card, a popup toast and color helpers. All of them read the
 * same theme fields and preference store.
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * Request code for the system file picker. It differs from 1000, which the permission and
     * settings requests use, so onActivityResult can route each result to its own branch.
     */
    public final int REQ_CD_FILE = 101;

    private RelativeLayout relativelayout1;
    private LinearLayout main_bg;
    private LinearLayout show_menu;
    private LinearLayout linear2;
    private TextView textview1;
    private RecyclerView recyclerview1;
    private ImageView imageview3;
    private LinearLayout linear4;
    private LinearLayout linear3;
    private ImageView imageview2;
    private ImageView imageview1;
    private TextView debug_text;
    private CardView card;
    private RecyclerView album_list;

    /**
     * Preference store shared with the rest of the app. Here it supplies dark_mode,
     * select_image_from, the theme keys and custom_theme, and it receives the chosen file's path
     * and flags.
     */
    private SharedPreferences app_data;

    /**
     * Set when the album card starts dropping and cleared when the slide-up ends. onBackPressed
     * reads it to close the card instead of leaving the screen.
     */
    private boolean isPanelOpen = false;

    /**
     * The last popup shown by _AdvancedToast, so that a newer toast can dismiss an older one that
     * is still visible.
     */
    private PopupWindow currentPopup;
    /**
     * Album label passed to loadAlbumMedia for the next page. The reload methods replace it, and
     * the album click handler can overwrite it afterwards.
     */
    private String currentListType = "";
    /**
     * The opener's media type, fixed in initializeLogic. Album reloads reuse it, so picking an
     * album after "all videos" goes back to the opener's type.
     */
    private String mediaType = "";
    /**
     * Media type requested for the next page. It can differ from mediaType after the all-videos
     * reload sets it to "video".
     */
    private String currentMediaType = "";
    /**
     * Theme index read from preferences. It stays at its previous value, 0.0 on the first call,
     * when the stored text is missing or not a number, and _loadTheme truncates it to an int.
     */
    private double inputNumber = 0.0;
    /**
     * Theme colors keyed with a "dark_" or "light_" prefix. They may still be null when colors are
     * read, and the getSafeColor helpers then fall back to defaultColors or the hex default.
     */
    private JSONObject colors;
    private JSONObject defaultColors;
    private boolean isDark = false;
    /**
     * Backing list of the album adapter. loadAlbums clears and refills it, and the album click
     * handler also reads names and counts from it by position.
     */
    private ArrayList<HashMap<String, Object>> albums = new ArrayList<>();
    /**
     * Picker intent. initialize sets it to images with multiple selection, and it is reused on
     * every tap of the picker icon.
     */
    private Intent file = new Intent(Intent.ACTION_GET_CONTENT);
    /**
     * Single intent reused for each launch of CropImageActivity from the grid click handler.
     */
    private Intent intent = new Intent();

    /**
     * The grid adapter holds this same list object. Every change here must be followed by a notify
     * call on recyclerview1's adapter, or the grid shows stale rows.
     */
    private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
    private MediaLoader mediaLoader;
    private static final int PAGE_SIZE = 100;
    /**
     * Index of the next page to request. Reloads reset it to 0 and each successful callback adds
     * one, while an error leaves it so the next scroll asks for the same page again.
     */
    private int currentPage = 0;
    /**
     * Guard shared by loadMoreMedia, loadAlbums and the reload methods. It is set before a loader
     * call and cleared in both callbacks, so a call that arrives in between returns early.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.gallery);
        initialize(_savedInstanceState);
        FirebaseApp.initializeApp(this);
        
        // Only READ_EXTERNAL_STORAGE is checked here. When it is denied, setup waits for
        // onRequestPermissionsResult, which runs initializeLogic only if the request comes back
        // fully granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
        } else {
            initializeLogic();
          
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result with code 1000 reruns initializeLogic only when every requested permission
        // was granted. checkPermissions uses the same code, so its own granted requests also come
        // back here and restart the whole setup.
        if (requestCode == 1000 && allGranted(grantResults)) initializeLogic();
    }

    /**
     * An empty or null result array, which Android delivers when the request is interrupted,
     * counts as not granted, so setup does not run.
     */
    private boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Binds views, the preference store and click listeners. It runs before any initializeLogic
     * call, which relies on these fields being set.
     */
    private void initialize(Bundle _savedInstanceState) {
        relativelayout1 = findViewById(R.id.relativelayout1);
        main_bg = findViewById(R.id.main_bg);
        show_menu = findViewById(R.id.show_menu);
        linear2 = findViewById(R.id.linear2);
        textview1 = findViewById(R.id.textview1);
        recyclerview1 = findViewById(R.id.recyclerview1);
        imageview3 = findViewById(R.id.imageview3);
        linear4 = findViewById(R.id.linear4);
        linear3 = findViewById(R.id.linear3);
        imageview2 = findViewById(R.id.imageview2);
        imageview1 = findViewById(R.id.imageview1);
        debug_text = findViewById(R.id.debug_text);
        card = findViewById(R.id.card);
        album_list = findViewById(R.id.album_list);
        app_data = getSharedPreferences("app_data", Activity.MODE_PRIVATE);
        // The picker is limited to image MIME types and allows several files. onActivityResult
        // still stores only the first path.
        file.setType("image/*");
        file.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        // show_menu is the backdrop behind the open album card. Tapping it slides the card up, and
        // the end of that animation hides the backdrop again.
        show_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                animateSlideUp(card);
            }
        });

        // Opens the system picker. Its result arrives in onActivityResult under REQ_CD_FILE.
        imageview3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                startActivityForResult(file, REQ_CD_FILE);
            }
        });

        // Fetches the album list on each tap. The card drops only if the loader returns at least
        // one album and no other load is running.
        linear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                loadAlbums();
            }
        });

        imageview2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                finish();
                overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
            }
        });
    }

    /**
     * Runs from onCreate when storage access is already held, and again after a granted permission
     * request or a return from the all-files settings screen. Each run reapplies the theme, resets
     * the list type and rebuilds the grid adapter.
     */
    private void initializeLogic() {
        // Dark mode is on only when the stored string is exactly "true". A missing key reads as ""
        // and selects the light theme.
        if (app_data.getString("dark_mode", "").equals("true")) {
            isDark = true;
        } else {
            isDark = false;
        }
        // Fills colors and defaultColors. If they are still null when the lines below run, each
        // getSafeColor call returns its own hex default.
        _loadTheme();
        if (isDark) {
            getWindow().setStatusBarColor(Color.parseColor("#FF181818"));
            getWindow().setNavigationBarColor(0xFF000000);
            // Clearing the flags makes the system draw light icons on the dark status and
            // navigation bars. The light branch sets both flags for dark icons.
            getWindow().getDecorView().setSystemUiVisibility(0);
        } else {
            getWindow().setStatusBarColor(Color.parseColor("#fff5f5f5"));
            getWindow().setNavigationBarColor(0xFFFFFFFF);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        linear2.setBackgroundColor(getSafeColor(colors, defaultColors, "toolbar", "#F5F5F5", isDark));
        main_bg.setBackgroundColor(getSafeColor(colors, defaultColors, "main_setting_bg", "#FFFFFF", isDark));
        // getSafeColorRaw returns only a string that already parsed, or the given default, so
        // parsing it again here should not throw.
        debug_text.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
        _RippleEffects(getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#757575", isDark), imageview1);
        _RippleEffects(getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#757575", isDark), imageview3);
        _RippleEffects(getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#757575", isDark), imageview2);
        // The same color is passed for the normal and pressed states, so the icon tint stays the
        // same when it is pressed.
        _ICC(imageview1, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
        _ICC(imageview2, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
        _ICC(imageview3, getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark), getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark));
        card.setCardBackgroundColor(getSafeColor(colors, defaultColors, "button_background", "#F5F5F5", isDark));
        linear2.setElevation(3f);

        // The grid always starts on the all-media label, whatever list was shown before a rerun.
        currentListType = "تمامی رسانه‌ها";
        // The "cg" and "chat" sources list images and videos; every other source lists images
        // only. mediaType keeps this choice for the album list after "all videos".
        if (app_data.getString("select_image_from", "").equals("cg") || app_data.getString("select_image_from", "").equals("chat")) {
            currentMediaType = "both";
        } else {
            currentMediaType = "image";
        }
        mediaType = currentMediaType;

        // Kept hidden until loadAlbums succeeds, so the backdrop cannot catch taps while the card
        // is closed.
        show_menu.setVisibility(View.GONE);
        // Starts the loader and the first page request when access is already held, or asks for
        // access, whose result reruns this method.
        checkPermissions();
        // The adapter wraps listmap itself, so pages that the load callbacks add to listmap appear
        // once the adapter is notified.
        setupRecyclerView();
        // Adds the listener that requests further pages as the user nears the end of the grid.
        setupInfiniteScroll();
    }

    @Override
    protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
        super.onActivityResult(_requestCode, _resultCode, _data);
        switch (_requestCode) {
            case REQ_CD_FILE:
                // A cancelled pick writes nothing and leaves the gallery open.
                if (_resultCode == Activity.RESULT_OK) {
                    ArrayList<String> _filePath = new ArrayList<>();
                    if (_data != null) {
                        // Several picked files arrive as ClipData items and a single file arrives
                        // through getData. Each Uri is turned into a file path by FileUtil.
                        if (_data.getClipData() != null) {
                            for (int _index = 0; _index < _data.getClipData().getItemCount(); _index++) {
                                ClipData.Item _item = _data.getClipData().getItemAt(_index);
                                _filePath.add(FileUtil.convertUriToFilePath(getApplicationContext(), _item.getUri()));
                            }
                        } else {
                            _filePath.add(FileUtil.convertUriToFilePath(getApplicationContext(), _data.getData()));
                        }
                    }
                    // The flag is the opener's select_image_from plus "_file_choosed", as in the
                    // grid. The caller reads it together with upload_path.
                    app_data.edit().putString(app_data.getString("select_image_from", "").concat("_file_choosed"), "true").commit();
                    // Only the first collected path is stored, so picking several files returns
                    // just one.
                    app_data.edit().putString("upload_path", _filePath.get((int) 0)).commit();
                    finish();
                    overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
                }
                break;
            case 1000:
                // The settings screen's result code is not used. Access is checked directly, and
                // setup reruns only on Android 11 or later when all-files access is now held.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && android.os.Environment.isExternalStorageManager()) {
                    initializeLogic();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // While the album card is open, the back key closes the card instead of leaving the
        // screen.
        if (isPanelOpen) {
            animateSlideUp(card);
        } else {
            finish();
            overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Copies the system configuration and forces fontScale to 1.0, so the user's font size
        // setting does not enlarge the text on this screen.
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        float fontScale = 1.0f;
        overrideConfiguration.fontScale = fontScale;
        super.attachBaseContext(newBase.createConfigurationContext(overrideConfiguration));
    }

    private void checkPermissions() {
        // Picks one of three access paths by platform level: Android 13 and up needs both media
        // read permissions, Android 11 and 12 need all-files access through the settings screen,
        // and older versions need READ_EXTERNAL_STORAGE.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
                }, 1000);
                updateDebugText("Permission required: READ_MEDIA_IMAGES / READ_MEDIA_VIDEO");
            } else {
                updateDebugText("Permission granted: MEDIA");
                // The loader is created first because loadMoreMedia and reloadMediaForAllMedia
                // both return early while it is null. If the page request just started is still
                // marked as loading, the reload only reports that loading is in progress.
                initializeMediaLoader();
                loadMoreMedia();
                reloadMediaForAllMedia(mediaType);
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            if (!android.os.Environment.isExternalStorageManager()) {
                // The settings screen returns through onActivityResult with code 1000, which
                // reruns initializeLogic once access is granted.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), 1000);
                updateDebugText("Permission required: MANAGE_EXTERNAL_STORAGE");
            } else {
                updateDebugText("Permission granted: MANAGE_EXTERNAL_STORAGE");
                initializeMediaLoader();
                loadMoreMedia();
                reloadMediaForAllMedia(mediaType);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
                updateDebugText("Permission required: READ_EXTERNAL_STORAGE");
            } else {
                updateDebugText("Permission granted: READ_EXTERNAL_STORAGE");
                initializeMediaLoader();
                loadMoreMedia();
                reloadMediaForAllMedia(mediaType);
            }
        }
    }

    /**
     * Creates the loader once and keeps it across reruns of initializeLogic, so later calls only
     * reuse it.
     */
    private void initializeMediaLoader() {
        if (mediaLoader == null) {
            mediaLoader = new MediaLoader(this);
            updateDebugText("MediaLoader initialized");
        }
    }

    private void setupRecyclerView() {
        // The span count of 3 matches the column count that the grid adapter uses to size its
        // square cells.
        recyclerview1.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerview1.setAdapter(new Recyclerview1Adapter(listmap));
        updateDebugText("RecyclerView initialized");
    }

    private void setupInfiniteScroll() {
        recyclerview1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The grid's layout manager is a GridLayoutManager, set in setupRecyclerView,
                // which makes this cast hold.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    // Requests a page when the last item is on screen. For example, with 30 items,
                    // 12 visible and the first visible at 18, 12 + 18 >= 30 triggers a load. A
                    // first position of -1, meaning nothing is laid out, is excluded, and
                    // isLoading stops the many scroll events from stacking requests.
                    if (!isLoading && (visibleItemCount + firstVisibleItemPosition >= totalItemCount) && firstVisibleItemPosition >= 0) {
                        loadMoreMedia();
                    }
                }
            }
        });
    }

    /**
     * Appends the next page of the current list type and media type to the grid. The reload
     * methods call the same loader but clear the list first.
     */
    private void loadMoreMedia() {
        if (isLoading) {
            updateDebugText("Loading in progress, skipping...");
            return;
        }
        if (mediaLoader == null) {
            updateDebugText("Error: MediaLoader is null");
            return;
        }
        isLoading = true;
        // Null fields fall back to the all-media label and to "both", so the loader always
        // receives non-null arguments.
        String listType = currentListType != null ? currentListType : "تمامی رسانه‌ها";
        String mediaTypeLocal = currentMediaType != null ? currentMediaType : "both";
        updateDebugText("Loading page: " + currentPage + " for " + listType + " (" + mediaTypeLocal + ")");
        // The callbacks capture listType and mediaTypeLocal as they were at call time, so their
        // status text names what was asked for even if a reload changes the fields meanwhile.
        mediaLoader.loadAlbumMedia(listType, currentPage, mediaTypeLocal,
                mediaList -> {
                    if (mediaList != null && !mediaList.isEmpty()) {
                        // Inserts only the new range. For example, with 100 items shown and a page
                        // of 100 returned, positions 100 to 199 are announced.
                        int oldSize = listmap.size();
                        listmap.addAll(mediaList);
                        recyclerview1.getAdapter().notifyItemRangeInserted(oldSize, mediaList.size());
                        updateDebugText("Loaded " + mediaList.size() + " items for " + listType + " (" + mediaTypeLocal + "), total: " + listmap.size());
                    } else {
                        updateDebugText("No media loaded for " + listType + " (" + mediaTypeLocal + ") on page " + currentPage);
                    }
                    // The page advances even when the page came back empty, so the next trigger
                    // asks for the page after it.
                    currentPage++;
                    isLoading = false;
                },
                error -> {
                    updateDebugText("Error loading " + listType + " (" + mediaTypeLocal + "): " + error);
                    isLoading = false;
                });
    }

    /**
     * Writes status text to textview1. debug_text, despite its name, holds the album title and
     * theme-colored text.
     */
    private void updateDebugText(String message) {
        if (textview1 != null) {
            textview1.setText(message);
        }
    }

    /**
     * Turns milliseconds into minutes and seconds with two-digit seconds. For example, 125000
     * gives 125 s, that is 2 min and 5 s, so "2:05". Hours are not split out, so 3725000 gives
     * "62:05". Null or 0 gives an empty label.
     */
    private String formatDuration(Long duration) {
        if (duration == null || duration == 0) return "";
        long seconds = duration / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * Restarts the grid at page 0 under the all-media label with the given type. While a load is
     * running it does nothing at all, so the old list stays on screen.
     */
    private void reloadMediaForAllMedia(String mediaType) {
        if (isLoading) {
            updateDebugText("Loading in progress, skipping...");
            return;
        }
        if (mediaLoader == null) {
            updateDebugText("Error: MediaLoader is null");
            return;
        }
        listmap.clear();
        // The grid is notified right after clearing, so stale cells are gone before the first page
        // of the new list arrives.
        recyclerview1.getAdapter().notifyDataSetChanged();
        currentPage = 0;
        currentListType = "تمامی رسانه‌ها";
        // The parameter, not the mediaType field, becomes currentMediaType, so later pages of this
        // list keep the requested type.
        currentMediaType = mediaType;
        isLoading = true;
        updateDebugText("Loading all media (" + mediaType + ") for page: " + currentPage);
        mediaLoader.loadAlbumMedia("تمامی رسانه‌ها", currentPage, mediaType,
                mediaList -> {
                    if (mediaList != null && !mediaList.isEmpty()) {
                        int oldSize = listmap.size();
                        listmap.addAll(mediaList);
                        recyclerview1.getAdapter().notifyItemRangeInserted(oldSize, mediaList.size());
                        updateDebugText("Loaded " + mediaList.size() + " items for all media (" + mediaType + "), total: " + listmap.size());
                    } else {
                        updateDebugText("No media loaded for all media (" + mediaType + ") on page " + currentPage);
                    }
                    currentPage++;
                    isLoading = false;
                },
                error -> {
                    updateDebugText("Error loading all media (" + mediaType + "): " + error);
                    isLoading = false;
                });
    }

    /**
     * Switches the all-media list to videos. currentMediaType stays "video" for its later pages; the
     * album list reloads with the opener's type, kept in mediaType.
     */
    private void reloadMediaForAllVideos() {
        reloadMediaForAllMedia("video");
    }

    /**
     * Fetches the album list for the card. It does not touch listmap, the page counter or the list
     * type.
     */
    private void loadAlbums() {
        if (isLoading) {
            updateDebugText("Loading in progress, skipping...");
            return;
        }
        if (mediaLoader == null) {
            updateDebugText("Error: MediaLoader is null");
            return;
        }
        isLoading = true;
        updateDebugText("Loading all albums");
        mediaLoader.loadAllAlbums(
                albumList -> {
                    if (albumList != null && !albumList.isEmpty()) {
                        albums.clear();
                        albums.addAll(albumList);
                        updateDebugText("Loaded " + albumList.size() + " albums");
                        // A new adapter is built on each successful load, and the layout manager
                        // is set after it. The rows read the refilled albums list.
                        album_list.setAdapter(new Album_listAdapter(albums));
                        album_list.setLayoutManager(new LinearLayoutManager(this));
                        // The backdrop is shown first so it can catch outside taps once the card
                        // has dropped.
                        show_menu.setVisibility(View.VISIBLE);
                        animateDropDown(card);
                    } else {
                        updateDebugText("No albums loaded");
                    }
                    isLoading = false;
                },
                error -> {
                    updateDebugText("Error loading albums: " + error);
                    isLoading = false;
                });
    }

    /**
     * Decides by file extension, ignoring letter case. For example, "/a/IMG.JPG" gives "image" and
     * "/a/clip.MKV" gives "video", while any other extension or an empty path gives "unknown",
     * which the album row shows as the error placeholder.
     */
    private String getFileType(String filePath) {
        if (filePath == null || filePath.isEmpty()) return "unknown";
        String lowerPath = filePath.toLowerCase();
        if (lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg") || lowerPath.endsWith(".png") ||
                lowerPath.endsWith(".gif") || lowerPath.endsWith(".bmp")) {
            return "image";
        } else if (lowerPath.endsWith(".mp4") || lowerPath.endsWith(".3gp") || lowerPath.endsWith(".mkv") || lowerPath.endsWith(".avi")) {
            return "video";
        }
        return "unknown";
    }

    /**
     * Same restart flow as reloadMediaForAllMedia, but the album name becomes the list type passed
     * to the loader for every later page.
     */
    private void reloadMediaForAlbum(String albumName, String mediaType) {
        if (isLoading) {
            updateDebugText("Loading in progress, skipping...");
            return;
        }
        if (mediaLoader == null) {
            updateDebugText("Error: MediaLoader is null");
            return;
        }
        listmap.clear();
        recyclerview1.getAdapter().notifyDataSetChanged();
        currentPage = 0;
        currentListType = albumName;
        currentMediaType = mediaType;
        isLoading = true;
        updateDebugText("Loading album " + albumName + " (" + mediaType + ") for page: " + currentPage);
        mediaLoader.loadAlbumMedia(albumName, currentPage, mediaType,
                mediaList -> {
                    if (mediaList != null && !mediaList.isEmpty()) {
                        int oldSize = listmap.size();
                        listmap.addAll(mediaList);
                        recyclerview1.getAdapter().notifyItemRangeInserted(oldSize, mediaList.size());
                        updateDebugText("Loaded " + mediaList.size() + " items for album " + albumName + " (" + mediaType + "), total: " + listmap.size());
                    } else {
                        updateDebugText("No media loaded for album " + albumName + " (" + mediaType + ") on page " + currentPage);
                    }
                    currentPage++;
                    isLoading = false;
                },
                error -> {
                    updateDebugText("Error loading album " + albumName + " (" + mediaType + "): " + error);
                    isLoading = false;
                });
    }

    /**
     * The flag is set before the animation runs, so a back press during the drop-down already
     * slides the card back up.
     */
    public void animateDropDown(final View view) {
        isPanelOpen = true;
        view.setTranslationY(-view.getHeight());
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        // Moves the card from one full height above its place down to 0. Alpha is 1 +
        // value/height, so at -height it is 0, at -height/2 it is 0.5 and at 0 it is 1.
        ValueAnimator animator = ValueAnimator.ofFloat(-view.getHeight(), 0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator(1.5f));
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            view.setTranslationY(value);
            view.setAlpha(1 + (value / view.getHeight()));
        });
        animator.start();
    }

    public void animateSlideUp(final View view) {
        // Mirrors the drop-down: it moves from 0 to -height while alpha, 1 - value/(-height),
        // falls from 1 to 0.
        ValueAnimator animator = ValueAnimator.ofFloat(0, -view.getHeight());
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateInterpolator(1.5f));
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            view.setTranslationY(value);
            view.setAlpha(1 - (value / (-view.getHeight())));
        });
        // Only when the animation ends are the backdrop and card hidden and the flag cleared, so
        // isPanelOpen stays true during the slide-up.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                show_menu.setVisibility(View.GONE);
                isPanelOpen = false;
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Gives the view a ripple in the given hex color over a transparent base, masked to the view's
     * rectangle by Drawables.
     */
    public void _Click_Effect(final View _view, final String _color) {
        _view.setBackground(Drawables.getSelectableDrawableFor(Color.parseColor(_color)));
        _view.setClickable(true);
    }

    public void _Themelibrary() {

    }

    /**
     * Looks up the key with a "dark_" or "light_" prefix, so "toolbar" in dark mode becomes
     * "dark_toolbar". It tries mainColors, then defaultColors, then defaultHex. A non-empty but
     * unparseable value from either object jumps straight to defaultHex, and black is the last
     * resort when defaultHex also fails to parse.
     */
    public static int getSafeColor(JSONObject mainColors, JSONObject defaultColors, String key, String defaultHex, boolean isDarkMode) {
        String prefixedKey = (isDarkMode ? "dark_" : "light_") + key;
        String rawValue = null;

        try {
            if (mainColors != null) rawValue = mainColors.optString(prefixedKey, "");
            if ((rawValue == null || rawValue.trim().isEmpty()) && defaultColors != null) {
                rawValue = defaultColors.optString(prefixedKey, "");
            }
        } catch (Exception e) {
        }

        if (rawValue == null || rawValue.trim().isEmpty()) rawValue = defaultHex;

        try {
            return Color.parseColor(rawValue);
        } catch (IllegalArgumentException e) {
            try {
                return Color.parseColor(defaultHex);
            } catch (Exception fallback) {
                return Color.BLACK;
            }
        }
    }

    /**
     * Same lookup order as getSafeColor, but it returns the hex string for helpers that take
     * strings. The value is parsed once only to prove it is valid, and an invalid one returns
     * defaultHex unchecked.
     */
    public static String getSafeColorRaw(JSONObject mainColors, JSONObject defaultColors, String key, String defaultHex, boolean isDarkMode) {
        String prefixedKey = (isDarkMode ? "dark_" : "light_") + key;
        String rawValue = null;

        try {
            if (mainColors != null) rawValue = mainColors.optString(prefixedKey, "");
            if ((rawValue == null || rawValue.trim().isEmpty()) && defaultColors != null) {
                rawValue = defaultColors.optString(prefixedKey, "");
            }
        } catch (Exception e) {
        }

        if (rawValue == null || rawValue.trim().isEmpty()) {
            return defaultHex;
        }

        try {
            android.graphics.Color.parseColor(rawValue);
            return rawValue;
        } catch (Exception e) {
            return defaultHex;
        }
    }

    public void _loadMediaList() {

    }

    public void _turnOfftextSystemSize() {

    }

    /**
     * Picks a theme by stored index. "2" gives 2.0, which truncates to the third file name; "3.9"
     * gives index 3; "7" or "-1" falls outside the array and gives index 0. Index 6 selects the
     * custom theme, read from preferences instead of through ThemeManager.
     */
    public void _loadTheme() {
        if (app_data.contains("peltetec_theme_number")) {
            try {
                inputNumber = Double.parseDouble(app_data.getString("peltetec_theme_number", ""));
            } catch (Exception e) {

            }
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

        int defaultIndex = 0;

        int index = (int) inputNumber;
        String theme = (index >= 0 && index < themes.length) ? themes[index] : themes[defaultIndex];

        if (!theme.equals("custom")) {
            // Theme files are loaded through ThemeManager, whose callback fills the fields. The
            // lines that read colors after _loadTheme see whatever the callback has set by then.
            ThemeManager.loadTheme(this, theme, new ThemeManager.ThemeCallback() {
                @Override
                public void onThemeReady(JSONObject themeJson) {
                    try {
                        String _default_theme = app_data.getString("app_default_theme", "");
                        // defaultColors is parsed before colors is assigned. An empty or invalid
                        // "app_default_theme" therefore throws into the catch and leaves colors
                        // unchanged too. The theme_name lookup can only throw after both fields
                        // are set.
                        defaultColors = new JSONObject(_default_theme);
                        colors = themeJson.getJSONObject("colors");
                        themeJson.getString("theme_name");
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onThemeError(String errorMessage) {
                    // On a theme error the message is shown and both color fields keep their
                    // earlier values, possibly null.
                    SketchwareUtil.showMessage(getApplicationContext(), errorMessage);
                }
            });
        } else {
            try {
                String savedDefault = app_data.getString("app_default_theme", "");
                // Same order as the callback: an invalid saved default theme skips reading
                // "custom_theme". A custom theme that fails to parse leaves colors unchanged.
                defaultColors = new JSONObject(savedDefault);

                String savedJson = app_data.getString("custom_theme", null);
                if (savedJson != null) {
                    try {
                        colors = new JSONObject(savedJson);
                    } catch (JSONException e) {

                        }
                    }

                } catch (Exception e) {

                }
            }
        }


        public void drawableclass () {

        }

        /**
         * Builds a two-entry tint list. The first entry matches any state that is not pressed and
         * the second matches the pressed state, so _color2 shows only while touched.
         */
        public void _ICC (final ImageView _img, final String _color1, final
        String _color2){
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_pressed}
                    }, new int[]{
                    (Color.parseColor(_color1)),
                    (Color.parseColor(_color2))
            }
            );
            _img.setImageTintList(colorStateList);
        }

        public void _rippleRoundStroke (View _view, String _focus, String _pressed, double _round,double
        _stroke, String _strokeColor){
            // A rounded fill in _focus with corner radius _round and stroke width _stroke, both in
            // pixels, wrapped in a ripple of _pressed. The stroke color has any '#' removed and
            // then added back, so "FFFFFF" and "#FFFFFF" both parse.
            android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable();
            GG.setColor(Color.parseColor(_focus));
            GG.setCornerRadius((float) _round);
            GG.setStroke((int) _stroke, Color.parseColor("#" + _strokeColor.replace("#", "")));
            android.graphics.drawable.RippleDrawable RE = new android.graphics.drawable.RippleDrawable(new ColorStateList(new int[][]{new int[]{}}, new int[]{(Color.parseColor(_pressed))}), GG, null);
            _view.setBackground(RE);
        }

        public void _RippleEffects (String _color, View _view){
            // A ripple with neither content nor mask, so it draws only the touch ripple, with
            // nothing behind it.
            android.graphics.drawable.RippleDrawable rp = new android.graphics.drawable.RippleDrawable (new ColorStateList(new int[][]{new int[]{}}, new int[]{(Color.parseColor(_color))}), null, null);
            _view.setBackground(rp);
        }

        /**
         * Shows a popup toast. _position true places it 90 dp below the top and slides it in from
         * -500 px, false places it 50 px above the bottom and slides it in from 500 px. _time is
         * the delay in ms before it leaves, _animation_time is the slide duration, and _type
         * "error" selects the error icon, any other value the success icon.
         */
        public void _AdvancedToast ( final String _text, boolean _position, final String
        _bg_color, final double _time, double _animation_time, String _type){
            View toastView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.peltetec_new_toast, null);
            // Only one toast is kept on screen: a toast still showing is dismissed before the new
            // one is built.
            if (currentPopup != null && currentPopup.isShowing()) {
                currentPopup.dismiss();
            }
            final PopupWindow popupWindow = new PopupWindow(toastView, WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(false);
            // The popup is made non-focusable after construction, so key presses such as back
            // still reach the activity while the toast is visible.
            popupWindow.setFocusable(false);
            currentPopup = popupWindow;
            TextView textToast = toastView.findViewById(R.id.text_toast);
            LinearLayout bg_alert = toastView.findViewById(R.id.bg_alert);
            final View close = toastView.findViewById(R.id.ic_close);
            ImageView icAlarm = toastView.findViewById(R.id.ic_alarm);

            textToast.setText(_text);

            double _round = 27;

            // A transparent ripple and zero stroke width leave only the rounded background fill in
            // _bg_color.
            _rippleRoundStroke(bg_alert, _bg_color, "#00000000", _round, 0, "#FFFFFF");

            // An anonymous subclass lets one expression set a 300 px corner radius and a
            // translucent white fill on the close button's background.
            GradientDrawable newGd = new GradientDrawable() {
                public GradientDrawable getIns(int a, int b) {

                    this.setCornerRadius(a);

                    this.setColor(b);

                    return this;

                }

            }.getIns(300, 0x50ffffff);
            close.setBackground(newGd);

            // The start offset is also the exit offset, so the toast leaves in the same direction
            // it came from.
            final float startY = _position ? -500f : 500f;

            if (_position) {
                popupWindow.showAtLocation(toastView, Gravity.TOP, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics()));
            } else {
                popupWindow.showAtLocation(toastView, Gravity.BOTTOM, 0, 50);
            }

            if (_type.equals("error")) {
                icAlarm.setImageResource(R.drawable.icon_error_round);
            } else {
                icAlarm.setImageResource(R.drawable.ic_success_rounded);
            }

            toastView.setTranslationY(startY);
            toastView.animate()
                    .translationY(0f)
                    .setDuration((long) _animation_time)
                    .start();

            // The close button slides the toast out and dismisses the popup only when that
            // animation ends.
            close.setOnClickListener(v -> {
                toastView.animate()
                        .translationY(startY)
                        .setDuration((long) _animation_time)
                        .withEndAction(() -> popupWindow.dismiss())
                        .start();
            });

            final Handler handler = new Handler();
            // After _time ms the toast slides out unless it is already gone, for example when the
            // close button dismissed it first.
            handler.postDelayed(() -> {
                if (popupWindow.isShowing()) {
                    toastView.animate()
                            .translationY(startY)
                            .setDuration((long) _animation_time)
                            .withEndAction(() -> popupWindow.dismiss())
                            .start();
                }
            }, (long) _time);
        }

        @Deprecated
        public void showMessage (String _s){
            Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
        }

        @Deprecated
        public int getLocationX (View _v){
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
            // Both bounds are inclusive. For example, 1 and 6 give nextInt(6) + 1, a value from 1
            // to 6.
            return random.nextInt(_max - _min + 1) + _min;
        }

        @Deprecated
        public ArrayList<Double> getCheckedItemPositionsToArray (ListView _list){
            // Collects only the positions whose checked flag is true, as doubles. Unchecked
            // entries in the sparse array are skipped.
            ArrayList<Double> _result = new ArrayList<Double>();
            SparseBooleanArray _arr = _list.getCheckedItemPositions();
            for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
                if (_arr.valueAt(_iIdx))
                    _result.add((double) _arr.keyAt(_iIdx));
            }
            return _result;
        }

        @Deprecated
        public float getDip ( int _input){
            // Converts dp to pixels with the screen density. For example, 16 dp at density 2.0
            // gives 32 px.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
        }

        @Deprecated
        public int getDisplayWidthPixels () {
            return getResources().getDisplayMetrics().widthPixels;
        }

        @Deprecated
        public int getDisplayHeightPixels () {
            return getResources().getDisplayMetrics().heightPixels;
        }

        /**
         * Grid adapter over listmap. Each row map carries "type" plus "path" for images, or
         * "thumbnail" and "duration" for videos.
         */
        public class Recyclerview1Adapter extends RecyclerView.Adapter<Recyclerview1Adapter.ViewHolder> {

            ArrayList<HashMap<String, Object>> _data;

            public Recyclerview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
                _data = _arr;
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _viewType) {
                LayoutInflater _inflater = getLayoutInflater();
                // Inflated without a parent, so the row gets its layout params explicitly.
                // onBindViewHolder then replaces them with a square cell.
                View _v = _inflater.inflate(R.layout.storage_images, null);
                RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                _v.setLayoutParams(_lp);
                return new ViewHolder(_v);
            }

            @Override
            public void onBindViewHolder(ViewHolder _holder, final int _position) {
                View _view = _holder.itemView;

                RelativeLayout relativelayout1 = _view.findViewById(R.id.relativelayout1);
                ImageView imageView = _view.findViewById(R.id.imageView);
                LinearLayout timeLine = _view.findViewById(R.id.timeLine);
                ImageView imageview_play = _view.findViewById(R.id.imageview2);
                TextView textDuration = _view.findViewById(R.id.textDuration);

                // Set equal width and height for grid layout (3 columns)
                int screenWidth = _view.getContext().getResources().getDisplayMetrics().widthPixels;
                int columns = 3; // Matches GridLayoutManager spanCount
                int cellWidth = screenWidth / columns;
                _view.setLayoutParams(new RecyclerView.LayoutParams(cellWidth, cellWidth)); // Square cell

                // A rounded translucent dark strip behind the video duration label.
                timeLine.setBackground(new GradientDrawable() {
                    public GradientDrawable getIns(int a, int b) {
                        this.setCornerRadius(a);
                        this.setColor(b);
                        return this;
                    }
                }.getIns(20, 0x60000000));

                // Positions outside the list or null rows are only logged and keep whatever the
                // recycled cell showed before.
                if (_data != null && _position < _data.size() && _data.get(_position) != null) {
                    String type = (_data.get(_position).get("type") != null) ? _data.get(_position).get("type").toString() : "";

                    if (type.equals("image")) {
                        String imagePath = (_data.get(_position).get("path") != null) ? _data.get(_position).get("path").toString() : "";
                        // Glide first shows a quarter-size thumbnail and caches both the original
                        // and the transformed image on disk.
                        Glide.with(getApplicationContext()).load(imagePath).thumbnail(0.25f).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.placeholder_error).into(imageView);
                        // Recycled cells can come from a video row, so each branch sets the
                        // duration strip's visibility explicitly.
                        timeLine.setVisibility(View.GONE);
                    } else if (type.equals("video")) {
                        String thumbnailPath = (_data.get(_position).get("thumbnail") != null) ? _data.get(_position).get("thumbnail").toString() : "";
                        // The duration is read as a Long in milliseconds and shown through
                        // formatDuration.
                        Long duration = (_data.get(_position).get("duration") != null) ? (long) _data.get(_position).get("duration") : 0L;
                        Log.d("AdapterDebug", "Loading video thumbnail: " + thumbnailPath);
                        Glide.with(getApplicationContext()).load(thumbnailPath).thumbnail(0.25f).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.placeholder_error).into(imageView);
                        timeLine.setVisibility(View.VISIBLE);
                        textDuration.setText(formatDuration(duration));
                    }
                } else {
                    Log.e("AdapterError", "Data is null or invalid at position: " + _position);
                }

                relativelayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View _view) {
                        // The row's type is read again at tap time. A video shows an error toast
                        // at the bottom for 5 s and nothing is returned.
                        String type = (_data.get(_position).get("type") != null) ? _data.get(_position).get("type").toString() : "";
                        if (type.equals("video")) {
                            _AdvancedToast("امکان ارسال ویدیو وجود ندارد.", false, "#CC000000", 5000, 300, "error");
                        } else {
                            String filePath = (_data.get(_position).get("path") != null) ? _data.get(_position).get("path").toString() : "";
                            String source = app_data.getString("select_image_from", "");
                            // Profile sources open the cropper in "profile" mode, and "chat" and
                            // "cg" open it in "normal" mode. Either way the path goes out through
                            // "file_choosed_for_crop", and the gallery finishes so it leaves the
                            // back stack.
                            if (source.equals("setting") || source.equals("create_channel") || source.equals("create_group") || source.equals("edit_channel") || source.equals("edit_group")) {
                                app_data.edit().putString("file_choosed_for_crop", filePath).commit();
                                app_data.edit().putString("crop_type", "profile").commit();
                                intent.setClass(getApplicationContext(), CropImageActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                                finish();
                            } else if (source.equals("chat") || source.equals("cg")) {
                                app_data.edit().putString("file_choosed_for_crop", filePath).commit();
                                app_data.edit().putString("crop_type", "normal").commit();
                                intent.setClass(getApplicationContext(), CropImageActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                                finish();
                            } else {
                                // For any other source the flag key is the source value plus
                                // "_file_choosed". The path goes into upload_path without cropping,
                                // a content Uri (Android 10 and up) turned into its file path first.
                                app_data.edit().putString(source.concat("_file_choosed"), "true").commit();
                                app_data.edit().putString("upload_path", filePath.startsWith("content:") ? FileUtil.convertUriToFilePath(getApplicationContext(), Uri.parse(filePath)) : filePath).commit();
                                finish();
                                overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
                            }
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                // Counts the shared listmap, so the count follows whatever the load methods add or
                // clear.
                return _data.size();
            }

            public class ViewHolder extends RecyclerView.ViewHolder {
                public ViewHolder(View v) {
                    super(v);
                }
            }
        }

        /**
         * Album card adapter over albums. Each row map carries "album", "fileCount" and
         * "lastMediaPath".
         */
        public class Album_listAdapter extends RecyclerView.Adapter<Album_listAdapter.ViewHolder> {

            ArrayList<HashMap<String, Object>> _data;

            public Album_listAdapter(ArrayList<HashMap<String, Object>> _arr) {
                _data = _arr;
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _viewType) {
                LayoutInflater _inflater = getLayoutInflater();
                View _v = _inflater.inflate(R.layout.storage_album, null);
                RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                _v.setLayoutParams(_lp);
                return new ViewHolder(_v);
            }

            @Override
            public void onBindViewHolder(ViewHolder _holder, final int _position) {
                View _view = _holder.itemView;

                LinearLayout linear1 = _view.findViewById(R.id.linear1);
                CardView cardview1 = _view.findViewById(R.id.cardview1);
                TextView albumName = _view.findViewById(R.id.albumName);
                TextView mediaCount = _view.findViewById(R.id.mediaCount);
                ImageView imageView1 = _view.findViewById(R.id.imageView1);

                // The row colors are resolved on every bind, so they follow the current theme
                // fields.
                albumName.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "primary_text", "#000000", isDark)));
                mediaCount.setTextColor(Color.parseColor(getSafeColorRaw(colors, defaultColors, "secondary_text", "#757575", isDark)));
                _Click_Effect(linear1, getSafeColorRaw(colors, defaultColors, "button_background_pressed", "#757575", isDark));

                if (_data != null && _position < _data.size() && _data.get(_position) != null) {
                    // The album's latest media path is the thumbnail. Video paths are loaded as a
                    // parsed Uri and image paths as plain strings, and an unknown type gets the
                    // error placeholder.
                    String thumbnailPath = (_data.get(_position).get("lastMediaPath") != null) ? _data.get(_position).get("lastMediaPath").toString() : "";
                    String fileType = getFileType(thumbnailPath);
                    if (fileType.equals("image")) {
                        Glide.with(imageView1.getContext()).load(thumbnailPath).thumbnail(0.25f).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.placeholder_error).into(imageView1);
                    } else if (fileType.equals("video")) {
                        Glide.with(imageView1.getContext()).load(Uri.parse(thumbnailPath)).thumbnail(0.25f).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.placeholder_error).into(imageView1);
                    } else {
                        Glide.with(imageView1.getContext()).load(R.drawable.placeholder_error).into(imageView1);
                    }
                } else {
                    Glide.with(imageView1.getContext()).load(R.drawable.placeholder_error).into(imageView1);
                }

                if (albums != null && _position < albums.size() && albums.get(_position) != null) {
                    // The count is read as a Number, so both Integer and Long values work. A
                    // missing count shows 0.
                    int fileCount = (albums.get(_position).get("fileCount") != null) ? ((Number) albums.get(_position).get("fileCount")).intValue() : 0;
                    String lastMediaPath = (albums.get(_position).get("lastMediaPath") != null) ? albums.get(_position).get("lastMediaPath").toString() : "";
                    mediaCount.setText(String.valueOf(fileCount));
                } else {
                    mediaCount.setText("0");
                }
                // The album name is read without a null check, so every row needs an "album"
                // value.
                albumName.setText(_data.get(_position).get("album").toString());

                linear1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View _view) {
                        // Two labels are special. The all-media label reloads everything with the
                        // opener's type. The all-videos label switches to videos, except when the
                        // gallery was opened from settings. Any other name reloads that album with
                        // the opener's type.
                        boolean reloaded = !isLoading && mediaLoader != null;
                        if (_data.get(_position).get("album").toString().equals("تمامی رسانه‌ها")) {
                            reloadMediaForAllMedia(mediaType);
                        } else if (_data.get(_position).get("album").toString().equals("تمام ویدیوها")) {
                            if (!app_data.getString("select_image_from", "").equals("setting")) {
                                reloadMediaForAllVideos();
                            } else {
                                reloaded = false;
                            }
                        } else {
                            String albumName = albums.get(_position).get("album").toString();
                            reloadMediaForAlbum(albumName, mediaType);
                        }
                        // The card closes either way; the title and list type change only when a
                        // reload started.
                        animateSlideUp(card);
                        if (reloaded) {
                            debug_text.setText(_data.get(_position).get("album").toString());
                            // For the all-videos label this overwrites the all-media label that
                            // reloadMediaForAllMedia set. Later pages are then requested under the
                            // all-videos label with type "video".
                            currentListType = _data.get(_position).get("album").toString();
                        }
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

        /**
         * Same ripple builder as Drawables, except that the mask is a shape with 80 px corner
         * radii, so the ripple is clipped to rounded corners.
         */
        public static class CircleDrawables {

            public static Drawable getSelectableDrawableFor(int color) {

                ColorStateList rippleColor = ColorStateList.valueOf(color);

                ColorDrawable color2 = new ColorDrawable(Color.parseColor("#00ffffff"));

                Drawable mask = getRippleColor(color);

                return new RippleDrawable(rippleColor, color2, mask);

            }

            private static Drawable getRippleColor(int color) {

                float[] outerRadius = new float[180];

                Arrays.fill(outerRadius, 80);

                RoundRectShape rr = new RoundRectShape(outerRadius, null, null);

                ShapeDrawable shapeDrawable = new ShapeDrawable(rr);

                shapeDrawable.getPaint().setColor(color);

                return shapeDrawable;

            }

            /**
             * Lightens the color when canLighten allows it and darkens it otherwise, scaling each
             * of red, green and blue by the same fraction while keeping alpha.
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

                return canLightenComponent(red, fraction) && canLightenComponent(green, fraction) && canLightenComponent(blue, fraction);

            }

            private static boolean canLightenComponent(int colorComponent, double fraction) {

                int red = Color.red(colorComponent);

                int green = Color.green(colorComponent);

                int blue = Color.blue(colorComponent);

                return ((double) red + (((double) red) * fraction) < 255) && ((double) green + (((double) green) * fraction) < 255) && ((double) blue + (((double) blue) * fraction) < 255);

            }

            private static int darkenColor(int color, double fraction) {

                // Scales a channel down and clamps it at 0. For example, 200 with a fraction of
                // 0.2 gives 160.
                return (int) Math.max(color - (color * fraction), 0);

            }

            private static int lightenColor(int color, double fraction) {

                // Scales a channel up and clamps it at 255. For example, 200 with 0.2 gives 240,
                // while 230 with 0.2 would reach 276 and is clamped to 255.
                return (int) Math.min(color + (color * fraction), 255);

            }

        }


        /**
         * Builds the click ripple used by _Click_Effect. A transparent base keeps the view's look
         * until it is pressed, and the mask uses eight zero radii, a plain rectangle, so the
         * ripple fills the view's bounds.
         */
        public static class Drawables {

            public static Drawable getSelectableDrawableFor(int color) {

                ColorStateList rippleColor = ColorStateList.valueOf(color);

                ColorDrawable color2 = new ColorDrawable(Color.parseColor("#00ffffff"));

                Drawable mask = getRippleColor(color);

                return new RippleDrawable(rippleColor, color2, mask);

            }

            private static Drawable getRippleColor(int color) {

                // Eight radii, one x and y pair per corner, all zero, which gives square corners.
                float[] outerRadius = new float[8];

                Arrays.fill(outerRadius, 0);

                RoundRectShape rr = new RoundRectShape(outerRadius, null, null);

                ShapeDrawable shapeDrawable = new ShapeDrawable(rr);

                shapeDrawable.getPaint().setColor(color);

                return shapeDrawable;

            }

            /**
             * Same lighten-or-darken rule as in CircleDrawables: each channel is scaled by the
             * fraction and clamped to the 0 to 255 range.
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

                return canLightenComponent(red, fraction) && canLightenComponent(green, fraction) && canLightenComponent(blue, fraction);

            }

            private static boolean canLightenComponent(int colorComponent, double fraction) {

                int red = Color.red(colorComponent);

                int green = Color.green(colorComponent);

                int blue = Color.blue(colorComponent);

                return ((double) red + (((double) red) * fraction) < 255) && ((double) green + (((double) green) * fraction) < 255) && ((double) blue + (((double) blue) * fraction) < 255);

            }

            private static int darkenColor(int color, double fraction) {

                return (int) Math.max(color - (color * fraction), 0);

            }

            private static int lightenColor(int color, double fraction) {

                return (int) Math.min(color + (color * fraction), 255);

            }

        }
    }
