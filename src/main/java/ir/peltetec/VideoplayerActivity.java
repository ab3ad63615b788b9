/*
 * Runs a full-screen video player for one stream URL passed in the launching intent, built on
 * ExoPlayer's SimpleExoPlayer with its own overlay controls. onCreate binds every view and
 * listener in initialize, then initializeLogic loads the theme colors, creates and prepares the
 * player, registers the player listener in _Events and styles the views in _ui. The position flows
 * from the player into the seek bar and time labels through the 500 ms loop in _startPositionLoop.
 * The field seek carries the target for drags, skip buttons and quality switches. One shared Timer
 * runs the auto-hide, lock and restart tasks, and the lifecycle methods pause, resume or release
 * the player and save the position into SharedPreferences and the stored playlist JSON.
 */
package ir.peltetec;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.media.AudioManager;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.Log;
import android.util.Rational;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state lives in fields shared between anonymous listeners, so most handlers read or
 * write player, seek, lock or loading directly instead of passing values between methods.
 */
public class VideoplayerActivity extends AppCompatActivity {
	
	/**
	 * _timer is the single Timer behind every TimerTask here: auto-hide, the lock hide and the
	 * restart check. onDestroy cancels it, and a cancelled Timer throws IllegalStateException on
	 * schedule, so no task may be scheduled after that point.
	 */
	private Timer _timer = new Timer();
	
	/**
	 * loading is true from start-up until the first track change, and again whenever the player
	 * reports buffering. While it is true, taps on the control layer are ignored and
	 * _restartAutoHide schedules nothing.
	 */
	private boolean loading = false;
	/**
	 * link holds the intent's "url" extra. It is the key suffix for the saved position and
	 * duration values and the "link" field that _add_to_playlist matches against.
	 */
	private String link = "";
	private double playbackState = 0;
	private double position = 0;
	private double size_video = 0;
	private String type_video = "";
	private String quality = "";
	/**
	 * seek is the target position in milliseconds. exo_progress writes it on every progress
	 * change, the skip buttons add or subtract 10000, and the quality rows and _question set it
	 * just before calling seekTo.
	 */
	private double seek = 0;
	/**
	 * tick_speed records the last speed row picked, 1 to 5. Its start value 0 makes the speed
	 * dialog tick the third row.
	 */
	private double tick_speed = 0;
	private boolean zir = false;
	/**
	 * lock is set when the lock animation finishes and cleared by the second tap on the unlock
	 * bar. While it is set, back does nothing, the hold-to-fast-forward gesture is ignored and
	 * _linear_visible only brings back the unlock bar.
	 */
	private boolean lock = false;
	/**
	 * checkState becomes 9 once the three-second restart check task has run.
	 */
	private double checkState = 0;
	private HashMap<String, Object> playItem = new HashMap<>();
	/**
	 * orien is true in landscape. The rotate button flips it, and back reads it to decide between
	 * rotating and closing.
	 */
	private boolean orien = false;
	/**
	 * fit is true for RESIZE_MODE_FIT and false for RESIZE_MODE_ZOOM. linear173 toggles between
	 * the two, and returning to portrait resets it to true.
	 */
	private boolean fit = false;
	/**
	 * max guards the one-time setup in onTracksChanged. It turns true on the first track change
	 * and stays true, so later track changes skip the resume seek and the progress range setup.
	 */
	private boolean max = false;
	private double seekt = 0;
	/**
	 * if_visible_linear_play tells playControlsAnimator's end listener whether the center play
	 * controls stay shown (after _linear_visible) or are set GONE (after _linear_gone).
	 */
	private boolean if_visible_linear_play = false;
	/**
	 * True between requesting picture-in-picture and the next onResume. It keeps onPause and
	 * onStop from stopping the player.
	 */
	private boolean pipRequested = false;
	private boolean isFirstResource = false;
	private String videoUri = "";
	/**
	 * play_thumnnail turns true once playback has started and the thumbnails were animated away.
	 * After that the rotate button no longer swaps the thumbnail images.
	 */
	private boolean play_thumnnail = false;
	private double maxx = 0;
	private String guality = "";
	private double type_dl = 0;
	private String sizem1 = "";
	private String sizem = "";
	private String sizem2 = "";
	private String url = "";
	private String filen = "";
	private boolean isAppInstalled = false;
	private String idd1 = "";
	private String l_color = "";
	private boolean isDark = false;
	/**
	 * inputNumber is the theme index read in _loadTheme. It stays 0 when no number is saved or the
	 * saved text fails to parse.
	 */
	private double inputNumber = 0;
	
	/**
	 * playList is the parsed list of saved entries. Each entry is a map with id, name, image,
	 * backdrop, type, link, position and max, the last two stored as strings.
	 */
	private ArrayList<HashMap<String, Object>> playList = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> movieList = new ArrayList<>();
	
	private ObjectAnimator fadeInAnimator = new ObjectAnimator();
	private ObjectAnimator fadeOutAnimator = new ObjectAnimator();
	private ObjectAnimator ani_control = new ObjectAnimator();
	private ObjectAnimator controlsSlideDownAnimator = new ObjectAnimator();
	private ObjectAnimator controlsFadeAnimator = new ObjectAnimator();
	private ObjectAnimator controlsScaleAnimator = new ObjectAnimator();
	private ObjectAnimator unlockFadeAnimator = new ObjectAnimator();
	private Intent playerIntent = new Intent();
	private ObjectAnimator alphaOutAnimator = new ObjectAnimator();
	private ObjectAnimator alphaInAnimator = new ObjectAnimator();
	private Intent downloadIntent = new Intent();
	private Intent shareIntent = new Intent();
	private Intent lock1 = new Intent();
	private ObjectAnimator lockStepOneAnimator = new ObjectAnimator();
	private ObjectAnimator lockStepTwoAnimator = new ObjectAnimator();
	private ObjectAnimator fastForwardAnimator = new ObjectAnimator();
	private ObjectAnimator fastForwardResetAnimator = new ObjectAnimator();
	private ObjectAnimator rewindAnimator = new ObjectAnimator();
	private ObjectAnimator rewindResetAnimator = new ObjectAnimator();
	private ObjectAnimator lockStepThreeAnimator = new ObjectAnimator();
	private ObjectAnimator controlsTranslateAnimator = new ObjectAnimator();
	private Intent videoIntent = new Intent();
	private ObjectAnimator bottomControlsAnimator = new ObjectAnimator();
	private ObjectAnimator playControlsAnimator = new ObjectAnimator();
	private ObjectAnimator ani_lock = new ObjectAnimator();
	private ObjectAnimator scaleXAnimator = new ObjectAnimator();
	private ObjectAnimator scaleYAnimator = new ObjectAnimator();
	private ObjectAnimator end1 = new ObjectAnimator();
	private ObjectAnimator end2 = new ObjectAnimator();
	private ObjectAnimator hideNoThumbAnimator = new ObjectAnimator();
	private ObjectAnimator oban = new ObjectAnimator();
	
	String[] speed = {"x 0.25", "x 0.75", "Normal", "x 2.5", "x 4.5"};
	final AnimatedRadioGroup radioGroup = new AnimatedRadioGroup();
	
	/**
	 * colors holds the active theme's color object and defaultColors the app default. Both stay
	 * null until _loadTheme assigns them, and getSafeColor and getSafeColorRaw skip a null object
	 * and fall back to the literal hex passed in.
	 */
	private JSONObject colors;
	private JSONObject defaultColors;
	
	private LinearLayout linear1;
	private RelativeLayout relativelayout1;
	private PlayerView player_view;
	private LinearLayout controlss;
	private RelativeLayout linear9;
	private ImageView ful_yes;
	private ImageView ful_no;
	private LinearLayout linear4;
	private LinearLayout linear5;
	private EditText edittext1;
	private ImageView imageview1;
	private TextView textview1;
	private LinearLayout cont;
	private LinearLayout linear65;
	private LinearLayout linear66;
	private LinearLayout linear_unloack;
	private LinearLayout linear67;
	private TextView love;
	private TextView cuple;
	private LinearLayout linear122;
	private TextView title;
	private LinearLayout linear121;
	private ImageView imageview41;
	private LinearLayout linear90;
	private ImageView setting;
	private ProgressBar progressbar1;
	private LinearLayout can_back22;
	private RelativeLayout linear108;
	private LinearLayout can_go22;
	private LinearLayout linear163;
	private LinearLayout linear162;
	private LinearLayout linear136;
	private LinearLayout exo_rew;
	private LinearLayout linear16;
	private ImageView imageview51;
	private SeekBar seekbar6;
	private LinearLayout linear141;
	private LinearLayout linear147;
	private ImageView imageview14;
	private LinearLayout linear_play;
	private LinearLayout linear_loading;
	private LinearLayout pause1;
	private LinearLayout play1;
	private ImageView image_paus;
	private ImageView image_ply;
	private ProgressBar prg;
	private LinearLayout exo_ffwd;
	private LinearLayout linear133;
	private LinearLayout linear149;
	private LinearLayout linear164;
	private ImageView imageview15;
	private LinearLayout linear140;
	private ImageView imageview38;
	private LinearLayout linear148;
	private ImageView imageview52;
	private SeekBar seekbar7;
	private LinearLayout linear88;
	private TextView textview69;
	private TextView textview70;
	private ImageView imageview39;
	private TextView textview73;
	private ImageView imageview27;
	private LinearLayout linear11;
	private LinearLayout linear12;
	private LinearLayout linear124;
	private LinearLayout pr;
	private LinearLayout linear169;
	private TextView exo_position;
	private TextView textview72;
	private TextView exo_duration;
	private LinearLayout restart;
	private TextView textview71;
	private LinearLayout linear165;
	private LinearLayout linear132;
	private LinearLayout linear127;
	private LinearLayout linear166;
	private LinearLayout linear128;
	private LinearLayout linear168;
	private LinearLayout linear167;
	private LinearLayout l_volume;
	private ImageView imageview44;
	private LinearLayout l_play;
	private ImageView imageview43;
	private TextView textview76;
	private TextView textview75;
	private TextView textview74;
	private LinearLayout l_speed;
	private ImageView imageview45;
	private LinearLayout l_qulity;
	private ImageView imageview46;
	private RelativeLayout relativelayout2;
	private SeekBar seekbar5;
	private SeekBar exo_progress;
	private LinearLayout linear173;
	private LinearLayout linear170;
	private LinearLayout linear171;
	private LinearLayout linear172;
	private LinearLayout linear174;
	private ImageView imageview42;
	private TextView textview78;
	private ImageView imageview53;
	private TextView textview79;
	private ImageView imageview54;
	private TextView textview80;
	private ImageView imageview55;
	/**
	 * duration_video_uid and duration_video_uid_m hold values keyed by "position" or "max" plus
	 * the link. d_video_uid holds the same kind of keys, written in onDestroy and read back in
	 * onTracksChanged to resume.
	 */
	private SharedPreferences duration_video_uid;
	private SharedPreferences play_list;
	private SharedPreferences duration_video_uid_m;
	private Vibrator vib;
	private SharedPreferences round_img;
	private SharedPreferences width_img;
	private SharedPreferences height_img;
	private SharedPreferences d_video_uid;
	private SharedPreferences save;
	private SharedPreferences app_data;
	/**
	 * mediaSource is kept in a field so that restart, _question and the quality rows can pass it
	 * to prepare again.
	 */
	private MediaSource mediaSource;
	private SimpleExoPlayer player;
	private AudioManager audioManager;
	private PlaybackParams param;
	/**
	 * check hides the restart view three seconds after the first track change when a saved
	 * duration exists.
	 */
	private TimerTask check;
	/**
	 * autoHideTask is replaced on every _restartAutoHide and cancelled wherever the controls must
	 * stay up. Each cancel is wrapped in try because the field is null until the first schedule.
	 */
	private TimerTask autoHideTask;
	private TimerTask hideControlsTask;
	private TimerTask timo;
	private AlertDialog speedDialog;
	private AlertDialog qualityDialog;
	private AlertDialog load;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.videoplayer);
		// initialize must run before initializeLogic. It binds the views and preferences that
		// initializeLogic and its helpers use, for example app_data in the dark-mode check and
		// linear11 in _setMargin.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	/**
	 * Binds every view by id, opens the SharedPreferences files and the vibrator, and attaches the
	 * click, seek-bar and animator listeners. Listeners touch player only when they fire, so the
	 * player created later in initializeLogic is in place by then.
	 */
	private void initialize(Bundle _savedInstanceState) {
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		relativelayout1 = (RelativeLayout) findViewById(R.id.relativelayout1);
		player_view = (PlayerView) findViewById(R.id.player_view);
		controlss = (LinearLayout) findViewById(R.id.controlss);
		linear9 = (RelativeLayout) findViewById(R.id.linear9);
		ful_yes = (ImageView) findViewById(R.id.ful_yes);
		ful_no = (ImageView) findViewById(R.id.ful_no);
		linear4 = (LinearLayout) findViewById(R.id.linear4);
		linear5 = (LinearLayout) findViewById(R.id.linear5);
		edittext1 = (EditText) findViewById(R.id.edittext1);
		imageview1 = (ImageView) findViewById(R.id.imageview1);
		textview1 = (TextView) findViewById(R.id.textview1);
		cont = (LinearLayout) findViewById(R.id.cont);
		linear65 = (LinearLayout) findViewById(R.id.linear65);
		linear66 = (LinearLayout) findViewById(R.id.linear66);
		linear_unloack = (LinearLayout) findViewById(R.id.linear_unloack);
		linear67 = (LinearLayout) findViewById(R.id.linear67);
		love = (TextView) findViewById(R.id.love);
		cuple = (TextView) findViewById(R.id.cuple);
		linear122 = (LinearLayout) findViewById(R.id.linear122);
		title = (TextView) findViewById(R.id.title);
		linear121 = (LinearLayout) findViewById(R.id.linear121);
		imageview41 = (ImageView) findViewById(R.id.imageview41);
		linear90 = (LinearLayout) findViewById(R.id.linear90);
		setting = (ImageView) findViewById(R.id.setting);
		progressbar1 = (ProgressBar) findViewById(R.id.progressbar1);
		can_back22 = (LinearLayout) findViewById(R.id.can_back22);
		linear108 = (RelativeLayout) findViewById(R.id.linear108);
		can_go22 = (LinearLayout) findViewById(R.id.can_go22);
		linear163 = (LinearLayout) findViewById(R.id.linear163);
		linear162 = (LinearLayout) findViewById(R.id.linear162);
		linear136 = (LinearLayout) findViewById(R.id.linear136);
		exo_rew = (LinearLayout) findViewById(R.id.exo_rew);
		linear16 = (LinearLayout) findViewById(R.id.linear16);
		imageview51 = (ImageView) findViewById(R.id.imageview51);
		seekbar6 = (SeekBar) findViewById(R.id.seekbar6);
		linear141 = (LinearLayout) findViewById(R.id.linear141);
		linear147 = (LinearLayout) findViewById(R.id.linear147);
		imageview14 = (ImageView) findViewById(R.id.imageview14);
		linear_play = (LinearLayout) findViewById(R.id.linear_play);
		linear_loading = (LinearLayout) findViewById(R.id.linear_loading);
		pause1 = (LinearLayout) findViewById(R.id.pause1);
		play1 = (LinearLayout) findViewById(R.id.play1);
		image_paus = (ImageView) findViewById(R.id.image_paus);
		image_ply = (ImageView) findViewById(R.id.image_ply);
		prg = (ProgressBar) findViewById(R.id.prg);
		exo_ffwd = (LinearLayout) findViewById(R.id.exo_ffwd);
		linear133 = (LinearLayout) findViewById(R.id.linear133);
		linear149 = (LinearLayout) findViewById(R.id.linear149);
		linear164 = (LinearLayout) findViewById(R.id.linear164);
		imageview15 = (ImageView) findViewById(R.id.imageview15);
		linear140 = (LinearLayout) findViewById(R.id.linear140);
		imageview38 = (ImageView) findViewById(R.id.imageview38);
		linear148 = (LinearLayout) findViewById(R.id.linear148);
		imageview52 = (ImageView) findViewById(R.id.imageview52);
		seekbar7 = (SeekBar) findViewById(R.id.seekbar7);
		linear88 = (LinearLayout) findViewById(R.id.linear88);
		textview69 = (TextView) findViewById(R.id.textview69);
		textview70 = (TextView) findViewById(R.id.textview70);
		imageview39 = (ImageView) findViewById(R.id.imageview39);
		textview73 = (TextView) findViewById(R.id.textview73);
		imageview27 = (ImageView) findViewById(R.id.imageview27);
		linear11 = (LinearLayout) findViewById(R.id.linear11);
		linear12 = (LinearLayout) findViewById(R.id.linear12);
		linear124 = (LinearLayout) findViewById(R.id.linear124);
		pr = (LinearLayout) findViewById(R.id.pr);
		linear169 = (LinearLayout) findViewById(R.id.linear169);
		exo_position = (TextView) findViewById(R.id.exo_position);
		textview72 = (TextView) findViewById(R.id.textview72);
		exo_duration = (TextView) findViewById(R.id.exo_duration);
		restart = (LinearLayout) findViewById(R.id.restart);
		textview71 = (TextView) findViewById(R.id.textview71);
		linear165 = (LinearLayout) findViewById(R.id.linear165);
		linear132 = (LinearLayout) findViewById(R.id.linear132);
		linear127 = (LinearLayout) findViewById(R.id.linear127);
		linear166 = (LinearLayout) findViewById(R.id.linear166);
		linear128 = (LinearLayout) findViewById(R.id.linear128);
		linear168 = (LinearLayout) findViewById(R.id.linear168);
		linear167 = (LinearLayout) findViewById(R.id.linear167);
		l_volume = (LinearLayout) findViewById(R.id.l_volume);
		imageview44 = (ImageView) findViewById(R.id.imageview44);
		l_play = (LinearLayout) findViewById(R.id.l_play);
		imageview43 = (ImageView) findViewById(R.id.imageview43);
		textview76 = (TextView) findViewById(R.id.textview76);
		textview75 = (TextView) findViewById(R.id.textview75);
		textview74 = (TextView) findViewById(R.id.textview74);
		l_speed = (LinearLayout) findViewById(R.id.l_speed);
		imageview45 = (ImageView) findViewById(R.id.imageview45);
		l_qulity = (LinearLayout) findViewById(R.id.l_qulity);
		imageview46 = (ImageView) findViewById(R.id.imageview46);
		relativelayout2 = (RelativeLayout) findViewById(R.id.relativelayout2);
		seekbar5 = (SeekBar) findViewById(R.id.seekbar5);
		exo_progress = (SeekBar) findViewById(R.id.exo_progress);
		linear173 = (LinearLayout) findViewById(R.id.linear173);
		linear170 = (LinearLayout) findViewById(R.id.linear170);
		linear171 = (LinearLayout) findViewById(R.id.linear171);
		linear172 = (LinearLayout) findViewById(R.id.linear172);
		linear174 = (LinearLayout) findViewById(R.id.linear174);
		imageview42 = (ImageView) findViewById(R.id.imageview42);
		textview78 = (TextView) findViewById(R.id.textview78);
		imageview53 = (ImageView) findViewById(R.id.imageview53);
		textview79 = (TextView) findViewById(R.id.textview79);
		imageview54 = (ImageView) findViewById(R.id.imageview54);
		textview80 = (TextView) findViewById(R.id.textview80);
		imageview55 = (ImageView) findViewById(R.id.imageview55);
		duration_video_uid = getSharedPreferences("duration_video_uid", Activity.MODE_PRIVATE);
		play_list = getSharedPreferences("play_list", Activity.MODE_PRIVATE);
		duration_video_uid_m = getSharedPreferences("duration_video_uid_m", Activity.MODE_PRIVATE);
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		round_img = getSharedPreferences("round_img", Activity.MODE_PRIVATE);
		width_img = getSharedPreferences("width_img", Activity.MODE_PRIVATE);
		height_img = getSharedPreferences("height_img", Activity.MODE_PRIVATE);
		d_video_uid = getSharedPreferences("d_video_uid", Activity.MODE_PRIVATE);
		save = getSharedPreferences("save", Activity.MODE_PRIVATE);
		app_data = getSharedPreferences("app_data", Activity.MODE_PRIVATE);
		
		// Toggles between landscape and portrait. Each branch requests the orientation, moves
		// linear11's margins and swaps which control group shows: linear12, linear108 and the skip
		// areas in landscape, linear124 in portrait. It then writes the duration into that group's
		// label, exo_duration or textview74.
		linear122.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(linear122);
				if (!orien) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					orien = true;
					// _setMargin takes right, left, top, bottom in dp, so landscape sets 18 dp
					// side margins and no bottom margin. The portrait branch below uses 5, 5 and a
					// 50 dp bottom margin.
					_setMargin(linear11, 18, 18, 0, 0);
					linear122.setBackground(new GradientDrawable() {
						public GradientDrawable getIns(int a, int b) {
							this.setCornerRadius(a);
							this.setColor(b);
							return this;
						}
					}.getIns((int)SketchwareUtil.getDip(getApplicationContext(), 999), 0x991D2733));
					linear122.setVisibility(View.VISIBLE);
					linear169.setVisibility(View.VISIBLE);
					linear124.setVisibility(View.GONE);
					linear12.setVisibility(View.VISIBLE);
					linear108.setVisibility(View.VISIBLE);
					can_back22.setVisibility(View.VISIBLE);
					can_go22.setVisibility(View.VISIBLE);
					progressbar1.setVisibility(View.GONE);
					if (player.getPlayWhenReady()) {
						exo_duration.setText(_formatDuration(player.getDuration()));
						
					}
					else {
						exo_duration.setText(_formatDuration(player.getDuration()));
					}
					// Until playback has hidden the thumbnails, the image in ful_yes replaces the
					// one in ful_no for landscape; the portrait branch swaps them back.
					if (!play_thumnnail) {
						ful_no.setVisibility(View.GONE);
						ful_yes.setVisibility(View.VISIBLE);
					}
				}
				else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					orien = false;
					_setMargin(linear11, 5, 5, 0, 50);
					linear122.setVisibility(View.VISIBLE);
					linear169.setVisibility(View.GONE);
					linear122.setBackground(new GradientDrawable() {
						public GradientDrawable getIns(int a, int b) {
							this.setCornerRadius(a);
							this.setColor(b);
							return this;
						}
					}.getIns((int)0, (int)0x00000000));
					// Returning to portrait always resets the resize mode to fit and sets fit and
					// the icon to match, so linear173's next tap switches to zoom.
					player_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
					fit = true;
					imageview42.setImageResource(R.drawable.fit_2);
					linear124.setVisibility(View.VISIBLE);
					linear12.setVisibility(View.GONE);
					linear108.setVisibility(View.GONE);
					can_back22.setVisibility(View.GONE);
					can_go22.setVisibility(View.GONE);
					if (player.getPlayWhenReady()) {
						textview74.setText(_formatDuration(player.getDuration()));
						
					}
					else {
						textview74.setText(_formatDuration(player.getDuration()));
					}
					if (!play_thumnnail) {
						ful_no.setVisibility(View.VISIBLE);
						ful_yes.setVisibility(View.GONE);
					}
				}
			}
		});
		
		// Closes the player: pauses it, stores the current position and duration under "position"
		// and "max" plus link in duration_video_uid, then finishes and removes the task. commit
		// writes synchronously, so both values are on disk before the activity ends.
		linear90.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(linear90);
				if (player != null) {
					player.setPlayWhenReady(false);
					playbackState = player.getPlaybackState();
				}
				duration_video_uid.edit().putString("position".concat(link), String.valueOf((long)(player.getCurrentPosition()))).commit();
				duration_video_uid.edit().putString("max".concat(link), String.valueOf((long)(player.getDuration()))).commit();
				finishAndRemoveTask();
			}
		});
		
		linear136.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Controls are hidden before entering picture-in-picture so they do not show in
				// the small window. onResume makes them visible again and clears pipRequested.
				controlss.setVisibility(View.INVISIBLE);
				pipRequested = true;
				// Picture-in-picture needs API 26. Below that the activity shows a toast and
				// finishes instead of shrinking.
				if (android.os.Build.VERSION.SDK_INT >= 26) {
					try {
						// The aspect ratio comes from the current pixel size of player_view; for
						// example, 1920 by 1080 gives 16:9. An IllegalStateException from entering
						// the mode is caught and only logged, and pipRequested stays true until
						// onResume clears it.
						Rational aspectRatio=new Rational(player_view.getWidth(), player_view.getHeight());
						PictureInPictureParams.Builder mPIPParamsBuilder=new PictureInPictureParams.Builder().setAspectRatio(aspectRatio);
						PictureInPictureParams params=mPIPParamsBuilder.build();
						enterPictureInPictureMode(params);
					}catch (IllegalStateException e){
						e.printStackTrace();
					}
				}
				else {
					Toast.makeText(VideoplayerActivity.this, "Background player not supported on your device", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
		
		// The rewind tap only starts a 100 ms rotation to -80 degrees. The seek itself happens in
		// rewindAnimator's end listener.
		exo_rew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				rewindAnimator.setTarget(exo_rew);
				rewindAnimator.setPropertyName("rotation");
				rewindAnimator.setFloatValues(-80);
				rewindAnimator.setDuration(100);
				rewindAnimator.start();
			}
		});
		
		// Maps brightness steps 0 to 10 onto the window's screenBrightness as step divided by 10;
		// for example, progress 7 gives 0.7f. A progress above 10 matches no branch and changes
		// nothing.
		seekbar6.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar _param1, int _param2, boolean _param3) {
				final int _progressValue = _param2;
				if (_progressValue == 0) {
					final WindowManager.LayoutParams attrParams = getWindow().getAttributes();
					attrParams.screenBrightness = 0f;
					getWindow().setAttributes(attrParams);
				}
				else {
					if (_progressValue == 1) {
						final WindowManager.LayoutParams attrParams = getWindow().getAttributes();
						attrParams.screenBrightness = 0.1f;
						getWindow().setAttributes(attrParams);
					}
					else {
						if (_progressValue == 2) {
							final WindowManager.LayoutParams attrParams = getWindow().getAttributes();
							attrParams.screenBrightness = 0.2f;
							getWindow().setAttributes(attrParams);
						}
						else {
							if (_progressValue == 3) {
								final WindowManager.LayoutParams attrParams = getWindow().getAttributes();
								attrParams.screenBrightness = 0.3f;
								getWindow().setAttributes(attrParams);
							}
							else {
								if (_progressValue == 4) {
									final WindowManager.LayoutParams attrParams = getWindow().getAttributes();
									attrParams.screenBrightness = 0.4f;
									getWindow().setAttributes(attrParams);
								}
								else {
									if (_progressValue == 5) {
										final WindowManager.LayoutParams attrParams = getWindow().getAttributes();
										attrParams.screenBrightness = 0.5f;
										getWindow().setAttributes(attrParams);
									}
									else {
										if (_progressValue == 6) {
											final WindowManager.LayoutParams attrParams = getWindow().getAttributes();
											attrParams.screenBrightness = 0.6f;
											getWindow().setAttributes(attrParams);
										}
										else {
											if (_progressValue == 7) {
												final WindowManager.LayoutParams attrParams = getWindow().getAttributes();
												attrParams.screenBrightness = 0.7f;
												getWindow().setAttributes(attrParams);
											}
											else {
												if (_progressValue == 8) {
													final WindowManager.LayoutParams attrParams = getWindow().getAttributes();
													attrParams.screenBrightness = 0.8f;
													getWindow().setAttributes(attrParams);
												}
												else {
													if (_progressValue == 9) {
														final WindowManager.LayoutParams attrParams = getWindow().getAttributes();
														attrParams.screenBrightness = 0.9f;
														getWindow().setAttributes(attrParams);
													}
													else {
														if (_progressValue == 10) {
															final WindowManager.LayoutParams attrParams = getWindow().getAttributes();
															attrParams.screenBrightness = 1f;
															getWindow().setAttributes(attrParams);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar _param1) {
				// While the user drags a slider, the pending auto-hide is cancelled so the
				// controls stay up. Releasing it schedules a fresh one.
				try {
					autoHideTask.cancel();
				} catch (Exception ignored) {}
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar _param1) {
				_restartAutoHide();
			}
		});
		
		pause1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Pausing also cancels the auto-hide, so the controls stay visible for as long as
				// the video is paused.
				pause1.setVisibility(View.GONE);
				play1.setVisibility(View.VISIBLE);
				player.setPlayWhenReady(false);
				try {
					autoHideTask.cancel();
				} catch (Exception ignored) {}
			}
		});
		
		play1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Playback restarts from zero when the position label equals the duration label in
				// either control group, for example both showing "12:34". This text equality is
				// how the end of the video is detected here.
				if (exo_duration.getText().toString().equals(exo_position.getText().toString()) || textview76.getText().toString().equals(textview74.getText().toString())) {
					seek = 0;
					player.seekTo((long)(seek));
				}
				play1.setVisibility(View.GONE);
				pause1.setVisibility(View.VISIBLE);
				player.setPlayWhenReady(true);
				_restartAutoHide();
			}
		});
		
		exo_ffwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The tap only starts a 100 ms rotation; fastForwardAnimator's end listener does
				// the seek. After a long press, the touch listener from _fastForwardOnHold
				// consumes ACTION_UP, so no click and no skip follow.
				fastForwardAnimator.setTarget(exo_ffwd);
				fastForwardAnimator.setPropertyName("rotation");
				fastForwardAnimator.setFloatValues(80);
				fastForwardAnimator.setDuration(100);
				fastForwardAnimator.start();
			}
		});
		
		linear133.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The first of three chained rotations of imageview38. lockStepTwoAnimator's end
				// listener is the one that sets lock and slides the controls away.
				lockStepOneAnimator.setTarget(imageview38);
				lockStepOneAnimator.setPropertyName("rotation");
				lockStepOneAnimator.setFloatValues(80);
				lockStepOneAnimator.setDuration(100);
				lockStepOneAnimator.start();
			}
		});
		
		seekbar7.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar _param1, int _param2, boolean _param3) {
				final int _progressValue = _param2;
				// Sets the music stream volume directly from the progress index. The range was set
				// to the stream's maximum index in initializeLogic, and flags 0 shows no system
				// volume panel.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((int)(_progressValue)), 0); 
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar _param1) {
				try {
					autoHideTask.cancel();
				} catch (Exception ignored) {}
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar _param1) {
				_restartAutoHide();
			}
		});
		
		linear88.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Unlocking takes two taps. The first reveals textview73 and imageview39; the
				// second, finding imageview39 visible, clears lock and brings the controls back.
				if (imageview39.getVisibility()== View.VISIBLE) {
					lock = false;
					linear_unloack.setVisibility(View.GONE);
					linear67.setVisibility(View.VISIBLE);
					linear66.setVisibility(View.VISIBLE);
					_linear_visible();
				}
				else {
					textview73.setVisibility(View.VISIBLE);
					imageview39.setVisibility(View.VISIBLE);
					imageview27.setVisibility(View.GONE);
				}
			}
		});
		
		restart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Prepares the kept mediaSource again and starts playing it.
				player.prepare(mediaSource);
				player.setPlayWhenReady(true);
			}
		});
		
		l_volume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Toggles mute through the player's own volume, 0 or 1, and leaves the system
				// stream volume alone.
				if (player.getVolume()> 0) {
					imageview44.setImageResource(R.drawable.volume_off_24px);
					player.setVolume(0);
				}
				else {
					imageview44.setImageResource(R.drawable.volume_up_24px);
					player.setVolume(1);
				}
			}
		});
		
		l_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Mirrors the play and pause buttons. Its icon and action follow whether play1 is
				// currently showing.
				if (play1.getVisibility()== View.VISIBLE) {
					imageview43.setImageResource(R.drawable.play_1);
					play1.setVisibility(View.GONE);
					pause1.setVisibility(View.VISIBLE);
					player.setPlayWhenReady(true);
				}
				else {
					imageview43.setImageResource(R.drawable.play_2);
					pause1.setVisibility(View.GONE);
					play1.setVisibility(View.VISIBLE);
					player.setPlayWhenReady(false);
				}
			}
		});
		
		l_speed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_speed();
			}
		});
		
		l_qulity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_showQualityDialog();
			}
		});
		
		exo_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar _param1, int _param2, boolean _param3) {
				final int _progressValue = _param2;
				// seek follows exo_progress. That covers both user drags and the 500 ms updates
				// from _startPositionLoop, so seek lags the real position by up to half a second during
				// playback.
				seek = (double) _progressValue;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar _param1) {
				// Dragging pauses playback and cancels timo and the auto-hide. onStopTrackingTouch
				// then seeks to seek, which the drag updated, resumes, and restarts both the
				// auto-hide and the position loop.
				player.setPlayWhenReady(false);
				pause1.setVisibility(View.GONE);
				play1.setVisibility(View.VISIBLE);
				try {
					timo.cancel();
				} catch (Exception ignored) {}
				try {
					autoHideTask.cancel();
				} catch (Exception ignored) {}
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar _param1) {
				player.seekTo((long)(seek));
				pause1.setVisibility(View.VISIBLE);
				play1.setVisibility(View.GONE);
				player.setPlayWhenReady(true);
				_restartAutoHide();
				_startPositionLoop();
			}
		});
		
		linear173.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (fit) {
					player_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
					fit = false;
					imageview42.setImageResource(R.drawable.fit_screen_24px);
				}
				else {
					player_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
					fit = true;
					imageview42.setImageResource(R.drawable.fit_2);
				}
			}
		});
		
		linear170.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_speed();
			}
		});
		
		linear171.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_showQualityDialog();
			}
		});
		
		linear172.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				
			}
		});
		
		// alphaOutAnimator and alphaInAnimator start each other when they end, so imageview1 keeps
		// blinking while linear5 shows. Each half takes 200 ms, giving one blink every 400 ms.
		alphaOutAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator _param1) {
				alphaInAnimator.setTarget(imageview1);
				alphaInAnimator.setPropertyName("alpha");
				alphaInAnimator.setFloatValues(1f);
				alphaInAnimator.setDuration(200);
				// The check on linear5 is what ends the blink loop. Once linear5 is GONE, the next
				// half is not started and imageview1 keeps its current alpha.
				if (linear5.getVisibility() == View.VISIBLE) alphaInAnimator.start();
			}
			
			@Override
			public void onAnimationCancel(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator _param1) {
				
			}
		});
		
		alphaInAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator _param1) {
				alphaOutAnimator.setTarget(imageview1);
				alphaOutAnimator.setPropertyName("alpha");
				alphaOutAnimator.setFloatValues(0f);
				alphaOutAnimator.setDuration(200);
				if (linear5.getVisibility() == View.VISIBLE) alphaOutAnimator.start();
			}
			
			@Override
			public void onAnimationCancel(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator _param1) {
				
			}
		});
		
		lockStepOneAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator _param1) {
				// The second step swings imageview38 back the other way to -80 degrees over 100
				// ms.
				lockStepTwoAnimator.setTarget(imageview38);
				lockStepTwoAnimator.setPropertyName("rotation");
				lockStepTwoAnimator.setFloatValues(-80);
				lockStepTwoAnimator.setDuration(100);
				lockStepTwoAnimator.start();
			}
			
			@Override
			public void onAnimationCancel(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator _param1) {
				
			}
		});
		
		lockStepTwoAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator _param1) {
				lockStepThreeAnimator.setTarget(imageview38);
				lockStepThreeAnimator.setPropertyName("rotation");
				lockStepThreeAnimator.setFloatValues(0);
				lockStepThreeAnimator.setDuration(350);
				lockStepThreeAnimator.start();
				// After the wiggle, lock is set and the control groups leave. linear65 slides up
				// 300 px, linear67 slides down 200 px, linear66 fades to 0 and linear88 fades in,
				// all within 200 ms.
				vib.vibrate((long)(75));
				lock = true;
				ani_control.setTarget(linear65);
				ani_control.setPropertyName("translationY");
				ani_control.setFloatValues(-300f);
				ani_control.setDuration(150);
				ani_control.start();
				controlsSlideDownAnimator.setTarget(linear67);
				controlsSlideDownAnimator.setPropertyName("translationY");
				controlsSlideDownAnimator.setFloatValues(200f);
				controlsSlideDownAnimator.setDuration(150);
				controlsSlideDownAnimator.start();
				controlsFadeAnimator.setTarget(linear66);
				controlsFadeAnimator.setPropertyName("alpha");
				controlsFadeAnimator.setFloatValues(0f);
				controlsFadeAnimator.setDuration(200);
				controlsFadeAnimator.start();
				controlsScaleAnimator.setTarget(linear88);
				controlsScaleAnimator.setPropertyName("alpha");
				controlsScaleAnimator.setFloatValues(1f);
				controlsScaleAnimator.setDuration(200);
				controlsScaleAnimator.start();
				// After 200 ms, when the slides are done, the task swaps in the unlock bar, hides
				// the system navigation again, resets the two-tap unlock to its first step, pulses
				// linear88 and starts a fresh auto-hide. The Timer thread hands the work to
				// runOnUiThread because views may only change on the UI thread.
				hideControlsTask = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								linear_unloack.setVisibility(View.VISIBLE);
								getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
								linear67.setVisibility(View.GONE);
								linear66.setVisibility(View.GONE);
								textview73.setVisibility(View.GONE);
								imageview39.setVisibility(View.GONE);
								imageview27.setVisibility(View.VISIBLE);
								_animation_view_unlock_visibe();
								try {
									autoHideTask.cancel();
								} catch (Exception ignored) {}
								_restartAutoHide();
							}
						});
					}
				};
				_timer.schedule(hideControlsTask, (int)(200));
			}
			
			@Override
			public void onAnimationCancel(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator _param1) {
				
			}
		});
		
		fastForwardAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator _param1) {
				// Skips 10 seconds past seek; for example, seek 42000 becomes 52000 and the player
				// seeks there. The button then rotates back to 0 degrees.
				vib.vibrate((long)(75));
				seek = seek + 10000;
				player.seekTo((long)(seek));
				fastForwardResetAnimator.setTarget(exo_ffwd);
				fastForwardResetAnimator.setPropertyName("rotation");
				fastForwardResetAnimator.setFloatValues(0);
				fastForwardResetAnimator.setDuration(100);
				fastForwardResetAnimator.start();
				
			}
			
			@Override
			public void onAnimationCancel(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator _param1) {
				
			}
		});
		
		rewindAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator _param1) {
				vib.vibrate((long)(75));
				// Only skips back when the player position is above zero. At zero, the label is
				// just reset to "00:00".
				if ((long)(player.getCurrentPosition()) != 0 && (long)(player.getCurrentPosition()) >= 0) {
					seek = seek - 10000;
					player.seekTo((long)(seek));
				}
				else {
					exo_position.setText("00:00");
				}
				rewindResetAnimator.setTarget(exo_rew);
				rewindResetAnimator.setPropertyName("rotation");
				rewindResetAnimator.setFloatValues(0);
				rewindResetAnimator.setDuration(100);
				rewindResetAnimator.start();
				
			}
			
			@Override
			public void onAnimationCancel(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator _param1) {
				
			}
		});
		
		playControlsAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator _param1) {
				// The center controls are made visible whenever either fade starts, so a fade-in
				// can be seen. At the end they are set GONE unless the fade came from
				// _linear_visible, so faded-out controls take no taps.
				linear_play.setVisibility(View.VISIBLE);
				exo_rew.setVisibility(View.VISIBLE);
				exo_ffwd.setVisibility(View.VISIBLE);
				linear163.setVisibility(View.VISIBLE);
				linear164.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationEnd(Animator _param1) {
				if (!if_visible_linear_play) {
					linear_play.setVisibility(View.GONE);
					exo_rew.setVisibility(View.GONE);
					exo_ffwd.setVisibility(View.GONE);
					linear163.setVisibility(View.GONE);
					linear164.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onAnimationCancel(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator _param1) {
				
			}
		});
		
		scaleYAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator _param1) {
				// After linear88 grows to 1.1 in _animation_view_unlock_visibe, end1 and end2
				// shrink it back to 1 over 300 ms, giving one 600 ms pulse.
				end1.setTarget(linear88);
				end1.setPropertyName("scaleX");
				end1.setFloatValues(1f);
				end1.setDuration(300);
				end1.start();
				end2.setTarget(linear88);
				end2.setPropertyName("scaleY");
				end2.setFloatValues(1f);
				end2.setDuration(300);
				end2.start();
			}
			
			@Override
			public void onAnimationCancel(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator _param1) {
				
			}
		});
		
		hideNoThumbAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator _param1) {
				// Once the thumbnail has slid off screen, it is set GONE. oban does the same for
				// ful_yes.
				ful_no.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator _param1) {
				
			}
		});
		
		oban.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator _param1) {
				ful_yes.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator _param1) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator _param1) {
				
			}
		});
	}
	
	/**
	 * Sets up a full-screen black window, loads theme colors, then builds the player. The theme
	 * must load before _ui reads colors, and the player must exist before _Events adds its
	 * listener. The intent supplies url, name, id, type, profile, image and image1.
	 */
	private void initializeLogic() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// On API 28 and later, the layout may extend into the display cutout on the short edges.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(Integer.MIN_VALUE);
		getWindow().setNavigationBarColor(0xFF000000);
		getWindow().setStatusBarColor(0xFF000000);
		getWindow().getDecorView().setBackgroundColor(Color.parseColor("#000000"));
		// dark_mode is stored as the string "true". Any other value, including a missing key,
		// selects the light palette.
		if (app_data.getString("dark_mode", "").equals("true")) {
			isDark = true;
		}
		else {
			isDark = false;
		}
		_loadTheme();
		_play();
		// Both thumbnails load with Glide from the intent's image and image1 extras into ful_yes
		// and ful_no, showing the nul drawable while loading. Portrait starts with ful_no shown.
		Glide.with(getApplicationContext()).load(getIntent().getStringExtra("image")).placeholder(R.drawable.nul).transform(new RoundedCorners((int)Math.round(1))).into(ful_yes);
		Glide.with(getApplicationContext()).load(getIntent().getStringExtra("image1")).placeholder(R.drawable.nul).transform(new RoundedCorners((int)Math.round(1))).into(ful_no);
		ful_no.setVisibility(View.VISIBLE);
		ful_yes.setVisibility(View.GONE);
		_setMargin(linear11, 5, 5, 0, 50);
		orien = false;
		loading = true;
		type_video = "-0-";
		quality = "480";
		// link must be set before _add_to_playlist and _ui run, because both read it.
		link = getIntent().getStringExtra("url");
		// The player uses an adaptive track selector and the default load control. The source
		// reads the URL over HTTP with the user agent exoplayer_video through the default
		// extractors.
		player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter())), new DefaultLoadControl());
		Uri videoUri1 = Uri.parse(link);
		mediaSource = new ExtractorMediaSource(videoUri1, new DefaultHttpDataSourceFactory("exoplayer_video"), new DefaultExtractorsFactory(), null, null);
		player_view.setPlayer(player);
		player_view.setKeepScreenOn(true);
		player.prepare(mediaSource);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// seekbar7 drives the volume, so its range is the music stream's maximum volume index.
		seekbar7.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		
		Window window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// The string replace turns "0xFF000000" into "#000000", the form Color.parseColor accepts,
		// so the navigation bar is black.
		window.setNavigationBarColor(Color.parseColor("0xFF000000".replace("0xFF", "#")));
		
		restart.setVisibility(View.GONE);
		// playWhenReady is set before the listener is added, so playback starts as soon as the
		// source is ready without waiting for a tap.
		player.setPlayWhenReady(true);
		_Events();
		linear5.setVisibility(View.GONE);
		_add_to_playlist();
		_ui();
		// Taps on the control layer toggle the controls. If linear65 is not at its hidden offset,
		// the getDip value for -200 that _linear_gone animates to, the controls hide; otherwise
		// they show and, if playing, a new auto-hide starts. _check_linear_unlock then toggles the
		// unlock bar. Returning true consumes every touch on this layer.
		controlss.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View _view, MotionEvent _motionEvent) {
				if (_motionEvent.getAction() == MotionEvent.ACTION_DOWN && !loading) {
					if (linear65.getTranslationY() != SketchwareUtil.getDip(getApplicationContext(), -200)) {
						_linear_gone();
					}
					else {
						_linear_visible();
						try {
							autoHideTask.cancel();
						} catch (Exception ignored) {}
						if (player.getPlayWhenReady()) {
							_restartAutoHide();
						}
					}
					_check_linear_unlock();
				}
				return true;
			}
		});
		
		player_view.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
		fit = true;
		// _fastForwardOnHold adds a touch listener for long presses to exo_ffwd. Its click
		// listener from initialize still handles short taps.
		_fastForwardOnHold();
	}
	
	@Override
	public void onPause() {
		// pipRequested is true while picture-in-picture was requested. In that case the player keeps
		// playing instead of pausing.
		super.onPause();
		// The same rule holds in onStop, so both pause points leave playback running for
		// picture-in-picture.
		if ((pipRequested == false)) {
			if (this.player != null) {
				player.setPlayWhenReady(false);
				playbackState = player.getPlaybackState();
			}
		}
	}
	
	/**
	 * Saves the position and duration under "position" and "max" plus the url in d_video_uid. Then
	 * it writes them into the playlist entry whose id matches the intent's id, stores the list
	 * back as JSON and releases the player. Only the first matching entry is updated, and entries
	 * without an id key are skipped.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling _timer drops any pending auto-hide, lock or restart task, so none of them
		// runs against a finishing activity.
		_timer.cancel();
		idd1 = getIntent().getStringExtra("id");
		// Position and duration must be read here, before the release below nulls player.
		d_video_uid.edit().putString("max".concat(getIntent().getStringExtra("url")), String.valueOf((long)(player.getDuration()))).commit();
		d_video_uid.edit().putString("position".concat(getIntent().getStringExtra("url")), String.valueOf((long)(player.getCurrentPosition()))).commit();
		ArrayList<HashMap<String, Object>> savedList = new Gson().fromJson(play_list.getString("play_list", ""), new TypeToken<ArrayList<HashMap<String,Object>>>(){}.getType());
		for (HashMap<String, Object> stringObjectHashMap : savedList) {
			if (stringObjectHashMap.containsKey("id") && stringObjectHashMap.get("id").toString().equals(idd1)) {
				String videoUrl = getIntent().getStringExtra("url");
				String maxVal = String.valueOf((long)(player.getDuration()));
				String posVal = String.valueOf((long)(player.getCurrentPosition()));
				d_video_uid.edit().putString("max".concat(videoUrl), maxVal).commit();
				d_video_uid.edit().putString("position".concat(videoUrl), posVal).commit();
				stringObjectHashMap.put("max", maxVal);
				stringObjectHashMap.put("position", posVal);
				break;
			}
		}
		String newJson = new Gson().toJson(savedList);
		// apply writes in the background, unlike the commit calls above.
		play_list.edit().putString("play_list", newJson).apply();
		// The player is released here, also after picture-in-picture was requested.
		if (this.player != null) {
			player_view.setPlayer(null);
			player.release();
			// Clearing player also stops every position loop, because each one re-posts itself
			// only while player is non-null.
			player = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back does nothing while locked. In landscape it acts like the rotate button and returns
		// to portrait; only in portrait does it pause and close the task.
		if (lock == false) {
			if (orien) {
				linear122.performClick();
			}
			else {
				if (this.player != null) {
					player.setPlayWhenReady(false);
					playbackState = player.getPlaybackState();
				}
				finishAndRemoveTask();
			}
		}
	}
	
	@Override
	public void onResume() {
		// Each resume, including the return from picture-in-picture, shows the pause button,
		// clears pipRequested, makes controlss visible again and starts a position loop.
		super.onResume();
		pause1.setVisibility(View.VISIBLE);
		play1.setVisibility(View.GONE);
		pipRequested = false;
		controlss.setVisibility(View.VISIBLE);
		_startPositionLoop();
	}
	
	@Override
	public void onStop() {
		// Mirrors onPause: unless picture-in-picture was requested, stopping pauses playback and
		// records the player state.
		super.onStop();
		if ((pipRequested == false)) {
			if (this.player != null) {
				player.setPlayWhenReady(false);
				playbackState = player.getPlaybackState();
			}
		}
	}
	
	private MediaSource buildMediaSource(Uri uri) {
		// Builds an HLS source for the given URI, read through a DefaultDataSourceFactory with the
		// user agent exoplayer-codelab.
		return new HlsMediaSource.Factory(new DefaultDataSourceFactory(this, "exoplayer-codelab")).createMediaSource(uri);
	}
	
	@Override
	protected void onRestart() {
		// onRestart runs when a stopped activity comes back, before onStart and onResume, and here
		// it restarts playback.
		super.onRestart();
		if (this.player != null) {
			player.setPlayWhenReady(true);
			playbackState = player.getPlaybackState();
		}
	}
	/**
	 * Registers the single player listener. onTracksChanged finishes start-up, with the resume
	 * seek, the progress range and the duration label, and clears loading. onPlayerStateChanged
	 * keeps the buffering spinners, play icon, auto-hide and end-of-video state in step with the
	 * player. This must run after the player is created.
	 */
	public void _Events() {
		player.addListener(new Player.EventListener() {
			@Override
			public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
			}
			
			@Override
			public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
				_startPositionLoop();
				// Resume: if a duration was saved for this url, the saved position is parsed and
				// sought to. Both keys are written together in onDestroy, so a saved duration
				// implies a saved position.
				if (max == false && d_video_uid.contains("max".concat(getIntent().getStringExtra("url")))) {
					double pos = Double.parseDouble(d_video_uid.getString("position".concat(getIntent().getStringExtra("url")), ""));
					player.seekTo((long)(pos));
				}
				// max makes the one-time setup run only on the first track change: the progress
				// range, the duration label and the restart timer. The seek above also runs only
				// on that first call.
				if (max == false) {
					// exo_progress runs in milliseconds, so its max is the duration cast to int; a
					// 95-minute video gives 5,700,000.
					exo_progress.setMax((int)player.getDuration());
					max = true;
					// The duration goes to whichever control group is showing: textview74 when
					// linear124 is visible, as in portrait, and exo_duration otherwise.
					if (linear124.getVisibility()== View.VISIBLE) {
						textview74.setText(_formatDuration(player.getDuration()));
					}
					else {
						exo_duration.setText(_formatDuration(player.getDuration()));
					}
					if (d_video_uid.contains("max".concat(getIntent().getStringExtra("url")))) {
						if (!(checkState == 9)) {
							restart.setVisibility(View.GONE);
						}
						// Three seconds later the check task hides restart and marks checkState as
						// 9.
						check = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										restart.setVisibility(View.GONE);
										checkState = 9;
									}
								});
							}
						};
						_timer.schedule(check, (int)(3000));
					}
				}
				// Each track change ends the loading state, so taps on the control layer and the
				// auto-hide start working.
				loading = false;
				pause1.setVisibility(View.VISIBLE);
				prg.setVisibility(View.GONE);
				progressbar1.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingChanged(boolean isLoading) {
			}
			
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				// 2 and 3 are ExoPlayer's STATE_BUFFERING and STATE_READY. loading set here blocks
				// the tap toggle and stops _restartAutoHide from scheduling a hide.
				if (playbackState == 2) {
					loading = true;
					prg.setVisibility(View.VISIBLE);
					if (linear124.getVisibility()== View.VISIBLE) {
						progressbar1.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (playbackState == 3) {
						loading = false;
						prg.setVisibility(View.GONE);
						progressbar1.setVisibility(View.GONE);
					}
				}
				// While playWhenReady is set, the play icon is shown, auto-hide restarts, and if
				// either thumbnail is still visible, both slide away and play_thumnnail is set.
				// When paused, auto-hide is cancelled so the controls stay up.
				if (player.getPlayWhenReady()) {
					imageview43.setImageResource(R.drawable.play_1);
					try {
						_restartAutoHide();
					} catch (Exception ignored) {}
					if (ful_no.getVisibility() == View.VISIBLE) {
						_hideThumbnails();
						play_thumnnail = true;
					}
					if (ful_yes.getVisibility() == View.VISIBLE) {
						_hideThumbnails();
						play_thumnnail = true;
					}
				}
				else {
					imageview43.setImageResource(R.drawable.play_2);
					try {
						autoHideTask.cancel();
					} catch (Exception ignored) {}
				}
				// "Finished" is the ENDED state (4) or the same text-equality test as the play
				// button. While it holds, the pause button is swapped for play and auto-hide is cancelled.
				if (playbackState == 4 || exo_duration.getText().toString().equals(exo_position.getText().toString()) || textview76.getText().toString().equals(textview74.getText().toString())) {
					pause1.setVisibility(View.GONE);
					play1.setVisibility(View.VISIBLE);
					try {
						autoHideTask.cancel();
					} catch (Exception ignored) {}
				}
			}
			
			@Override
			public void onRepeatModeChanged(int repeatMode) {
			}
			
			@Override
			public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
			}
			
			@Override
			public void onPlayerError(ExoPlaybackException error) {
			}
			
			@Override
			public void onPositionDiscontinuity(int reason) {
			}
			
			@Override
			public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
			}
			
			@Override
			public void onSeekProcessed() {
			}
		});
	}
	
	
	/**
	 * Tints the indeterminate drawable of a progress bar. _Color must be a string Color.parseColor
	 * accepts, such as "#ffffff", or IllegalArgumentException is thrown.
	 */
	public void _Progress(final ProgressBar _progBar, final String _Color) {
		_progBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(_Color), PorterDuff.Mode.SRC_IN);
	}
	
	
	/**
	 * Gives a view a rounded, stroked background with elevation, wrapped in a grey ripple when
	 * _ripple is set. With _anim it also adds a press scale to 0.9 and back over _animD ms.
	 * Radius, stroke and elevation are truncated to whole pixels.
	 */
	public void _GradientDrawable(final View _view, final double _Round, final double _Stroke, final double _evlation, final String _color, final String _color_stroke, final boolean _ripple, final boolean _anim, final double _animD) {
		if (_ripple) {
			// Rounded, stroked background
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setColor(Color.parseColor(_color));
			gradientDrawable.setCornerRadius((int)_Round);
			gradientDrawable.setStroke((int)_Stroke, Color.parseColor(_color_stroke));
			_view.setElevation((int)_evlation);
			// Create a RippleDrawable
			int[][] states = new int[][] {
				new int[] {}
			};
			int[] colors = new int[] {
				Color.parseColor("#9E9E9E") // Ripple color
			};
			ColorStateList colorStateList = new ColorStateList(states, colors);
			RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, gradientDrawable, null);
			_view.setClickable(true);
			_view.setBackground(rippleDrawable);
		} else {
			// Rounded, stroked background
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setColor(Color.parseColor(_color));
			gradientDrawable.setCornerRadius((int)_Round);
			gradientDrawable.setStroke((int)_Stroke, Color.parseColor(_color_stroke));
			_view.setBackground(gradientDrawable);
			_view.setElevation((int)_evlation);
		}
		// Check if animation is enabled
		if (_anim) {
			// Create a new OnTouchListener for the view
			_view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Create a new ObjectAnimator for X and Y scales when touch is detected
							ObjectAnimator scaleXDown = new ObjectAnimator();
							scaleXDown.setTarget(_view);
							scaleXDown.setPropertyName("scaleX");
							scaleXDown.setFloatValues(0.9f);
							scaleXDown.setDuration((int)_animD);
							scaleXDown.start();
							
							ObjectAnimator scaleYDown = new ObjectAnimator();
							scaleYDown.setTarget(_view);
							scaleYDown.setPropertyName("scaleY");
							scaleYDown.setFloatValues(0.9f);
							scaleYDown.setDuration((int)_animD);
							scaleYDown.start();
							break;
						case MotionEvent.ACTION_UP:
							// Create a new ObjectAnimator for X and Y scales when touch is released
							ObjectAnimator scaleXUp = new ObjectAnimator();
							scaleXUp.setTarget(_view);
							scaleXUp.setPropertyName("scaleX");
							scaleXUp.setFloatValues(1f);
							scaleXUp.setDuration((int)_animD);
							scaleXUp.start();
							
							ObjectAnimator scaleYUp = new ObjectAnimator();
							scaleYUp.setTarget(_view);
							scaleYUp.setPropertyName("scaleY");
							scaleYUp.setFloatValues(1f);
							scaleYUp.setDuration((int)_animD);
							scaleYUp.start();
							break;
					}
					return false;
				}
			});
		}
	}
	
	
	/**
	 * Replaces any earlier tint on the image with the parsed color. An unparsable string throws
	 * before the new filter is set, but after the old one is cleared.
	 */
	public void _ColourFilter(final ImageView _img, final String _color) {
		_img.clearColorFilter();
		_img.setColorFilter(Color.parseColor(_color.toString()));
	}
	
	
	/**
	 * Builds its own track selector and a new SimpleExoPlayer around it. getCurrentMappedTrackInfo
	 * returns null until that selector has selected tracks, so the body after it runs only once
	 * mapping info exists for a video group.
	 */
	public void _enable() {
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(bandwidthMeter);
		ExoPlayerFactory.newSimpleInstance(this,trackSelector);
		
		MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		if (mappedTrackInfo != null) {
			if (mappedTrackInfo.getTrackGroups(C.TRACK_TYPE_VIDEO).length != 0) {
				trackSelector.setParameters(trackSelector.getParameters());
			}
		}
	}
	
	
	/**
	 * Works like _enable on its own new selector, but clears the preferred text language through a
	 * ParametersBuilder and sets the rebuilt parameters.
	 */
	public void _clearPreferredTextLanguage() {
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(bandwidthMeter);
		ExoPlayerFactory.newSimpleInstance(this,trackSelector);
		
		MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		if (mappedTrackInfo != null) {
			if (mappedTrackInfo.getTrackGroups(C.TRACK_TYPE_VIDEO).length != 0) {
				DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.getParameters().buildUpon();
				parametersBuilder.setPreferredTextLanguage(null);
				trackSelector.setParameters(parametersBuilder.build());
			}
		}
	}
	
	
	/**
	 * Scales the view from 90% to full size over 300 ms around a pivot at 50% of its width and 70%
	 * of its height. Pivot type 1 is Animation.RELATIVE_TO_SELF, and setFillAfter keeps the end
	 * state.
	 */
	public void _clickAnimation(final View _v) {
		ScaleAnimation anim = new ScaleAnimation(0.90f,1.0f,0.90f,1.0f,1,0.5f,1,0.7f);
		anim.setDuration(300);
		anim.setFillAfter(true);
		_v.startAnimation(anim);
	}
	
	
	/**
	 * Runs the same scale as _clickAnimation, written with the named pivot constant.
	 */
	public void _pressScale(final View _view) {
		ScaleAnimation scaleAnim = new ScaleAnimation(
			0.9f, 1f,
			0.9f, 1f,
			Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.7f
		);
		scaleAnim.setDuration(300);
		scaleAnim.setFillAfter(true);
		_view.startAnimation(scaleAnim);
	}
	
	
	/**
	 * Starts the blink loop on imageview1 by fading it out over 200 ms. The alphaOut and alphaIn
	 * end listeners keep it going for as long as linear5 is visible.
	 */
	public void _startBlink() {
		alphaOutAnimator.setTarget(imageview1);
		alphaOutAnimator.setPropertyName("alpha");
		alphaOutAnimator.setFloatValues(0f);
		alphaOutAnimator.setDuration(200);
		alphaOutAnimator.start();
	}
	
	
	/**
	 * Adds the current video to the saved playlist unless an entry with the same link exists. An
	 * empty stored string counts as an empty list. A new entry takes id, name and type from the
	 * intent, profile as image and image as backdrop, with position and max at "0", and the list
	 * is committed back as JSON.
	 */
	public void _add_to_playlist() {
		// The loop below compares each entry against edittext1's text, which is link after this
		// line.
		edittext1.setText(link);
		if (!play_list.getString("play_list", "").isEmpty()) {
			playList = new Gson().fromJson(play_list.getString("play_list", ""), new TypeToken<ArrayList<HashMap<String,Object>>>(){}.getType());
		}
		else {
			playList = new Gson().fromJson("[]", new TypeToken<ArrayList<HashMap<String,Object>>>(){}.getType());
		}
		double counter = 0;
		for(int _repeat16 = 0, _repeatCount = (int)(playList.size()); _repeat16 < _repeatCount; _repeat16++) {
			// counter runs in step with _repeat16. Returning on the first match leaves the stored
			// list as it was.
			if (playList.get((int)counter).get("link").toString().equals(edittext1.getText().toString())) {
				return;
			}
			counter++;
		}
		playItem = new HashMap<>();
		playItem.put("id", getIntent().getStringExtra("id"));
		playItem.put("name", getIntent().getStringExtra("name"));
		playItem.put("image", getIntent().getStringExtra("profile"));
		playItem.put("backdrop", getIntent().getStringExtra("image"));
		playItem.put("type", getIntent().getStringExtra("type"));
		playItem.put("link", link);
		playItem.put("position", "0");
		playItem.put("max", "0");
		playList.add(playItem);
		play_list.edit().putString("play_list", new Gson().toJson(playList)).commit();
	}
	
	
	/**
	 * Styles the controls once at start: title, backgrounds and strokes, theme-colored button
	 * backgrounds from getSafeColor, white icon tints and the starting visibility. That visibility
	 * is portrait, with the landscape-only groups and the lock views hidden. It reads colors, so
	 * it runs after _loadTheme.
	 */
	public void _ui() {
		pipRequested = false;
		// The title first gets the file name guessed from link; the name extra replaces it near
		// the end of this method.
		title.setText(URLUtil.guessFileName(link, null, null));
		// A scale of -1 mirrors imageview14 horizontally.
		imageview14.setScaleX(-1);
		linear122.setVisibility(View.VISIBLE);
		linear122.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns((int)0, (int)0x00000000));
		linear90.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns((int)999, (int)0x991D2733));
		linear140.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b, int c, int d) {
				this.setCornerRadius(a);
				this.setStroke(b, c);
				this.setColor(d);
				return this;
			}
		}.getIns((int)SketchwareUtil.getDip(getApplicationContext(), 8), (int)SketchwareUtil.getDip(getApplicationContext(), 2), 0xFFFFFFFF, 0x00000000));
		linear141.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b, int c, int d) {
				this.setCornerRadius(a);
				this.setStroke(b, c);
				this.setColor(d);
				return this;
			}
		}.getIns((int)SketchwareUtil.getDip(getApplicationContext(), 8), (int)SketchwareUtil.getDip(getApplicationContext(), 2), 0xFFFFFFFF, 0x00000000));
		linear147.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b, int c, int d) {
				this.setCornerRadius(a);
				this.setStroke(b, c);
				this.setColor(d);
				return this;
			}
		}.getIns((int)SketchwareUtil.getDip(getApplicationContext(), 8), (int)0, 0xFFFFFFFF, 0xFFFFFFFF));
		linear165.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b, int c, int d) {
				this.setCornerRadius(a);
				this.setStroke(b, c);
				this.setColor(d);
				return this;
			}
		}.getIns((int)SketchwareUtil.getDip(getApplicationContext(), 999), (int)SketchwareUtil.getDip(getApplicationContext(), 2), (int)getSafeColor(colors, defaultColors , "button_background", "#181818", true), 0x00000000));
		linear166.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b, int c, int d) {
				this.setCornerRadius(a);
				this.setStroke(b, c);
				this.setColor(d);
				return this;
			}
		}.getIns((int)SketchwareUtil.getDip(getApplicationContext(), 999), (int)SketchwareUtil.getDip(getApplicationContext(), 2), (int)getSafeColor(colors, defaultColors , "button_background", "#181818", true), 0x00000000));
		linear167.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b, int c, int d) {
				this.setCornerRadius(a);
				this.setStroke(b, c);
				this.setColor(d);
				return this;
			}
		}.getIns((int)SketchwareUtil.getDip(getApplicationContext(), 999), (int)SketchwareUtil.getDip(getApplicationContext(), 2), (int)getSafeColor(colors, defaultColors , "button_background", "#181818", true), 0x00000000));
		linear168.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b, int c, int d) {
				this.setCornerRadius(a);
				this.setStroke(b, c);
				this.setColor(d);
				return this;
			}
		}.getIns((int)SketchwareUtil.getDip(getApplicationContext(), 999), (int)SketchwareUtil.getDip(getApplicationContext(), 2), (int)getSafeColor(colors, defaultColors , "button_background", "#181818", true), 0x00000000));
		linear169.setVisibility(View.GONE);
		linear_unloack.setVisibility(View.GONE);
		pause1.setVisibility(View.GONE);
		textview73.setVisibility(View.GONE);
		imageview39.setVisibility(View.GONE);
		linear12.setVisibility(View.GONE);
		linear108.setVisibility(View.GONE);
		can_back22.setVisibility(View.GONE);
		can_go22.setVisibility(View.GONE);
		_GradientDrawable(linear88, 999, 0, 10, "#ffffff", "#bdbdbd", false, false, 0);
		// _get_theme_l_color fills the play and pause backgrounds and linear108's stroke from the
		// accent color.
		_get_theme_l_color();
		l_volume.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b, int c, int d) {
				this.setCornerRadius(a);
				this.setStroke(b, c);
				this.setColor(d);
				return this;
			}
		}.getIns((int)999, (int)0, 0xFFBDBDBD, (int)getSafeColor(colors, defaultColors , "button_background", "#181818", true)));
		l_play.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b, int c, int d) {
				this.setCornerRadius(a);
				this.setStroke(b, c);
				this.setColor(d);
				return this;
			}
		}.getIns((int)999, (int)0, 0xFFBDBDBD, (int)getSafeColor(colors, defaultColors , "button_background", "#181818", true)));
		l_speed.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b, int c, int d) {
				this.setCornerRadius(a);
				this.setStroke(b, c);
				this.setColor(d);
				return this;
			}
		}.getIns((int)999, (int)0, 0xFFBDBDBD, (int)getSafeColor(colors, defaultColors , "button_background", "#181818", true)));
		l_qulity.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b, int c, int d) {
				this.setCornerRadius(a);
				this.setStroke(b, c);
				this.setColor(d);
				return this;
			}
		}.getIns((int)999, (int)0, 0xFFBDBDBD, (int)getSafeColor(colors, defaultColors , "button_background", "#181818", true)));
		exo_position.setShadowLayer(9, 2, 2, Color.parseColor("#000000"));
		exo_duration.setShadowLayer(9, 2, 2, Color.parseColor("#000000"));
		textview72.setShadowLayer(9, 2, 2, Color.parseColor("#000000"));
		exo_progress.getProgressDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
		exo_progress.getThumb().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
		seekbar5.getProgressDrawable().setColorFilter(Color.parseColor("#448aff"), PorterDuff.Mode.SRC_IN);
		// seekbar5 shows the buffered percentage from the position loop, so its thumb is removed
		// and only the tinted bar remains.
		seekbar5.setThumb(null);
		title.setText(getIntent().getStringExtra("name"));
		restart.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns((int)20, 0xFFFFFFFF));
		_ColourFilter(imageview27, "#000000");
		_ColourFilter(imageview39, "#000000");
		_ColourFilter(imageview14, "#ffffff");
		_ColourFilter(imageview44, "#ffffff");
		_ColourFilter(imageview42, "#ffffff");
		_ColourFilter(imageview15, "#ffffff");
		_ColourFilter(imageview53, "#ffffff");
		_ColourFilter(imageview54, "#ffffff");
		_ColourFilter(imageview55, "#ffffff");
		_Progress(prg, "#ffffff");
		// progressbar1 uses the accent for the current mode, while the button_background lookups
		// in this method pass true and always take the dark palette.
		_Progress(progressbar1, getSafeColorRaw(colors, defaultColors , "accent", "#00b9b9", isDark));
	}
	
	
	/**
	 * Formats milliseconds as mm:ss, or hh:mm:ss once at least an hour. Hours wrap at 24, unlike
	 * _formatDuration: 90,061,000 ms is 90,061 s, or 25 hours, 1 minute and 1 second, so the
	 * result is "01:01:01". The cast to long happens before the division.
	 */
	public String _getDuration(final double _position) {
		long total_seconds = (long) _position / 1000;
		long seconds = total_seconds % 60;
		long minutes = (total_seconds / 60) % 60;
		long hours = (total_seconds / 3600) % 24;
		if (hours > 0) {
			return String.format("%02d:%02d:%02d", hours, minutes, seconds);
		}
		else {
			return String.format("%02d:%02d", minutes, seconds);
		}
	}
	
	
	/**
	 * Turns off both scroll bars of a view; the speed and quality dialogs use it on their scroll
	 * views.
	 */
	public void _removeScollBar(final View _view) {
		_view.setVerticalScrollBarEnabled(false);
		_view.setHorizontalScrollBarEnabled(false);
	}
	
	
	/**
	 * Sets margins given in dp, in the order right, left, top, bottom. Each value is multiplied by
	 * the display density and truncated; with density 2.75, 18 dp becomes 49 px. Layout params of
	 * any other type than LinearLayout, RelativeLayout or TableRow are left unchanged.
	 */
	public void _setMargin(final View _view, final double _r, final double _l, final double _t, final double _b) {
		@SuppressWarnings("deprecation")
		class ContextHolder {
			Context context;
			
			public <T extends Activity> ContextHolder(T context) {
				this.context = context;
			}
			
			public <T extends Fragment> ContextHolder(T fragment) {
				this.context = fragment.getActivity();
			}
			
			public <T extends DialogFragment> ContextHolder(T fragment) {
				this.context = fragment.getActivity();
			}
			
			public Context getContext() {
				return context;
			}
			
		}
		final double _dp = new ContextHolder(this).getContext().getResources().getDisplayMetrics().density;
		final int _r1 = (int)(_r*_dp);
		final int _l1 = (int)(_l*_dp);
		final int _t1 = (int)(_t*_dp);
		final int _b1 = (int)(_b*_dp);
		ViewGroup.LayoutParams _v = _view.getLayoutParams();
		if (_v instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams)_v).setMargins(_l1, _t1, _r1, _b1);
			_view.setLayoutParams(_v);
		}
		else {
			if (_v instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams)_v).setMargins(_l1, _t1, _r1, _b1);
				_view.setLayoutParams(_v);
			}
			else {
				if (_v instanceof TableRow.LayoutParams) {
					((TableRow.LayoutParams)_v).setMargins(_l1, _t1, _r1, _b1);
					_view.setLayoutParams(_v);
				}
			}
		}
	}
	
	
	/**
	 * Sets a rectangle background with a separate radius per corner. setCornerRadii takes x and y
	 * radius pairs clockwise from the top left, so each corner's value is written twice.
	 */
	public void _shape(final double _TopLeftRadius, final double _TopRightRadius, final double _BottomRightRadius, final double _BottomLeftRadius, final String _color, final String _strokeColor, final double _strokeSize, final View _view) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadii(new float[]{
				(float) _TopLeftRadius, (float) _TopLeftRadius,
				(float) _TopRightRadius, (float) _TopRightRadius,
				(float) _BottomRightRadius, (float) _BottomRightRadius,
				(float) _BottomLeftRadius, (float) _BottomLeftRadius
		});
		gd.setColor(Color.parseColor(_color));
		gd.setStroke((int) _strokeSize, Color.parseColor(_strokeColor));
		_view.setBackground(gd);
	}
	
	
	/**
	 * Cancels any pending auto-hide and schedules a new one on _timer, and does nothing while
	 * loading. When the task fires, it hides the controls through _linear_gone and also slides the
	 * unlock bar down by the getDip value for 200.
	 */
	public void _restartAutoHide() {
		if ((loading == false)) {
			try {
				autoHideTask.cancel();
			} catch (Exception ignored) {}
			autoHideTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only auto hide if controls are visible
							if (linear65.getTranslationY() != SketchwareUtil.getDip(getApplicationContext(), -200)) {
								_linear_gone();
								ani_lock.setTarget(linear_unloack);
								ani_lock.setPropertyName("translationY");
								ani_lock.setFloatValues(SketchwareUtil.getDip(getApplicationContext(), 200));
								ani_lock.setDuration(150);
								ani_lock.start();
							}
						}
					});
				}
			};
			// Hide the controls after 4 seconds
			_timer.schedule(autoHideTask, 4000);
		}
	}
	
	
	/**
	 * Pauses playback and shows the speed dialog from select_speed. The five rows set speeds 0.2,
	 * 0.5, 1.0, 1.5 and 2.0 through PlaybackParams, record the row in tick_speed, close the dialog
	 * and resume. The close row resumes without changing the speed.
	 */
	public void _speed() {
		try {
			player.setPlayWhenReady(false);
		} catch (Exception ignored) {
		}
		final AlertDialog speedDialog = new AlertDialog.Builder(VideoplayerActivity.this).create();
		LayoutInflater inflater = getLayoutInflater();
		View convertView = (View) inflater.inflate(R.layout.select_speed, null);
		speedDialog.setView(convertView);
		LinearLayout speedDialogLayout = (LinearLayout) convertView.findViewById(R.id.linear1);
		LinearLayout speedCloseBtn = (LinearLayout) convertView.findViewById(R.id.close);
		LinearLayout speed1 = (LinearLayout) convertView.findViewById(R.id.lin1);
		LinearLayout speed2 = (LinearLayout) convertView.findViewById(R.id.lin2);
		LinearLayout speed3 = (LinearLayout) convertView.findViewById(R.id.lin3);
		LinearLayout speed4 = (LinearLayout) convertView.findViewById(R.id.lin4);
		LinearLayout speed5 = (LinearLayout) convertView.findViewById(R.id.lin5);
		LinearLayout line_a = (LinearLayout) convertView.findViewById(R.id.linear);

		ImageView tick1 = (ImageView) convertView.findViewById(R.id.tick1);
		ImageView tick2 = (ImageView) convertView.findViewById(R.id.tick2);
		ImageView tick3 = (ImageView) convertView.findViewById(R.id.tick3);
		ImageView tick4 = (ImageView) convertView.findViewById(R.id.tick4);
		ImageView tick5 = (ImageView) convertView.findViewById(R.id.tick5);

		ScrollView speed_1 = (ScrollView) convertView.findViewById(R.id.vscroll1);
		speedDialog.dismiss();
		speedDialog.setCancelable(true);
		speedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //Dialog Transparent
		speedDialog.show();

		// Both the dialog body and the close row grow from 90% to full size over 200 ms around
		// their centers.
		ScaleAnimation anim = new ScaleAnimation(0.90f, 1.0f, 0.90f, 1.0f, 1, 0.5f, 1, 0.5F);
		anim.setDuration(200);
		anim.setFillAfter(true);
		speedDialogLayout.startAnimation(anim);
		speedCloseBtn.startAnimation(anim);

		// All five ticks take the accent for the current mode, falling back to "#00B9B9".
		_ColourFilter(tick1, getSafeColorRaw(colors, defaultColors , "accent", "#00B9B9", isDark));
		_ColourFilter(tick2, getSafeColorRaw(colors, defaultColors , "accent", "#00B9B9", isDark));
		_ColourFilter(tick3, getSafeColorRaw(colors, defaultColors , "accent", "#00B9B9", isDark));
		_ColourFilter(tick4, getSafeColorRaw(colors, defaultColors , "accent", "#00B9B9", isDark));
		_ColourFilter(tick5, getSafeColorRaw(colors, defaultColors , "accent", "#00B9B9", isDark));

		speedDialogLayout.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns(35, (int) getSafeColor(colors, defaultColors , "button_background", "#181818", true
		)));
		speedCloseBtn.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns((int) 999, (int) getSafeColor(colors, defaultColors , "button_background", "#181818", true
		)));


		speed1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception from setting the speed is swallowed, and then tick_speed and the
				// dialog stay as they were.
				try {
					PlaybackParams param = new PlaybackParams();
					param.setSpeed((float) 0.20);
					player.setPlaybackParams(param);
					tick_speed = 1;
					speedDialog.dismiss();
					player.setPlayWhenReady(true);
				} catch (Exception ignored) {
				}
			}
		});

		speed2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					PlaybackParams param = new PlaybackParams();
					param.setSpeed((float) 0.50);
					player.setPlaybackParams(param);
					tick_speed = 2;
					speedDialog.dismiss();
					player.setPlayWhenReady(true);
				} catch (Exception ignored) {
				}
			}
		});

		speed3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					PlaybackParams param = new PlaybackParams();
					param.setSpeed((float) 1.00);
					player.setPlaybackParams(param);
					tick_speed = 3;
					speedDialog.dismiss();
					player.setPlayWhenReady(true);
				} catch (Exception ignored) {
				}
			}
		});

		speed4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					PlaybackParams param = new PlaybackParams();
					param.setSpeed((float) 1.50);
					player.setPlaybackParams(param);
					tick_speed = 4;
					speedDialog.dismiss();
					player.setPlayWhenReady(true);
				} catch (Exception ignored) {
				}
			}
		});

		speed5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					PlaybackParams param = new PlaybackParams();
					param.setSpeed((float) 2.00);
					player.setPlaybackParams(param);
					tick_speed = 5;
					speedDialog.dismiss();
					player.setPlayWhenReady(true);
				} catch (Exception ignored) {
				}
			}
		});

		speedCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speedDialog.dismiss();
				player.setPlayWhenReady(true);
				pause1.setVisibility(View.VISIBLE);
				play1.setVisibility(View.GONE);
			}
		});

		// All ticks are hidden first, then exactly one is shown from tick_speed, with the third
		// row as the default for 0 or any other value.
		tick1.setVisibility(View.GONE);
		tick2.setVisibility(View.GONE);
		tick3.setVisibility(View.GONE);
		tick4.setVisibility(View.GONE);
		tick5.setVisibility(View.GONE);

		if (tick_speed == 1) {
			tick1.setVisibility(View.VISIBLE);
		} else if (tick_speed == 2) {
			tick2.setVisibility(View.VISIBLE);
		} else if (tick_speed == 3) {
			tick3.setVisibility(View.VISIBLE);
		} else if (tick_speed == 4) {
			tick4.setVisibility(View.VISIBLE);
		} else if (tick_speed == 5) {
			tick5.setVisibility(View.VISIBLE);
		} else {
			tick3.setVisibility(View.VISIBLE);
		}

		_removeScollBar(speed_1);
	}
	
	
	/**
	 * Pauses playback and shows the quality dialog from select_quality. Picking a quality other
	 * than the current one rebuilds mediaSource from the intent's url, prepares it, resumes and
	 * seeks back to the position read just before. Picking the current one does nothing and leaves
	 * the dialog open.
	 */
	public void _showQualityDialog() {
		try {
			player.setPlayWhenReady(false);
		} catch (Exception ignored) {
		}
		final AlertDialog qualityDialog = new AlertDialog.Builder(VideoplayerActivity.this).create();
		LayoutInflater inflater = getLayoutInflater();
		View convertView = (View) inflater.inflate(R.layout.select_quality, null);
		qualityDialog.setView(convertView);
		LinearLayout qualityDialogLayout = (LinearLayout) convertView.findViewById(R.id.linear1);
		LinearLayout qualityCloseBtn = (LinearLayout) convertView.findViewById(R.id.close);
		LinearLayout line_a = (LinearLayout) convertView.findViewById(R.id.linear);
		ImageView tick_480 = (ImageView) convertView.findViewById(R.id.tick480);
		ImageView tick_720 = (ImageView) convertView.findViewById(R.id.tick720);
		ImageView tick_1080 = (ImageView) convertView.findViewById(R.id.tick1080);
		LinearLayout _480 = (LinearLayout) convertView.findViewById(R.id.lin1);
		LinearLayout _720 = (LinearLayout) convertView.findViewById(R.id.lin2);
		LinearLayout _1080 = (LinearLayout) convertView.findViewById(R.id.lin3);
		ScrollView quality_scroll_2 = (ScrollView) convertView.findViewById(R.id.vscroll1);
		qualityDialog.setCancelable(true);
		qualityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //Dialog Transparent
		qualityDialog.show();

		ScaleAnimation anim = new ScaleAnimation(0.90f, 1.0f, 0.90f, 1.0f, 1, 0.5f, 1, 0.5F);
		anim.setDuration(200);
		anim.setFillAfter(true);

		qualityDialogLayout.startAnimation(anim);
		qualityCloseBtn.startAnimation(anim);


		_removeScollBar(quality_scroll_2);

		_ColourFilter(tick_480, getSafeColorRaw(colors, defaultColors , "accent", "#00b9b9", isDark));
		_ColourFilter(tick_720, getSafeColorRaw(colors, defaultColors , "accent", "#00b9b9", isDark));
		_ColourFilter(tick_1080, getSafeColorRaw(colors, defaultColors , "accent", "#00b9b9", isDark));

		_480.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!quality.equals("480")) {
					quality = "480";
					seek = player.getCurrentPosition();
					Uri videoUri1 = Uri.parse(getIntent().getStringExtra("url"));
					mediaSource = new ExtractorMediaSource(videoUri1,
							new DefaultHttpDataSourceFactory("exoplayer_video"),
							new DefaultExtractorsFactory(),
							null,
							null
					);
					player.prepare(mediaSource);
					player.setPlayWhenReady(true);
					// seekTo comes after prepare so the new source starts where the old one
					// stopped; a position of 61,500 ms is restored as 61,500.
					player.seekTo((long) (seek));
					qualityDialog.dismiss();
				}
			}
		});

		_720.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!quality.equals("720")) {
					quality = "720";
					seek = player.getCurrentPosition();
					Uri videoUri1 = Uri.parse(getIntent().getStringExtra("url"));
					mediaSource = new ExtractorMediaSource(videoUri1,
							new DefaultHttpDataSourceFactory("exoplayer_video"),
							new DefaultExtractorsFactory(),
							null,
							null
					);
					player.prepare(mediaSource);
					player.setPlayWhenReady(true);
					player.seekTo((long) (seek));
					qualityDialog.dismiss();
				}
			}
		});

		_1080.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!quality.equals("1080")) {
					quality = "1080";
					seek = player.getCurrentPosition();
					Uri videoUri1 = Uri.parse(getIntent().getStringExtra("url"));
					mediaSource = new ExtractorMediaSource(videoUri1,
							new DefaultHttpDataSourceFactory("exoplayer_video"),
							new DefaultExtractorsFactory(),
							null,
							null
					);
					player.prepare(mediaSource);
					player.setPlayWhenReady(true);
					player.seekTo((long) (seek));
					qualityDialog.dismiss();
				}
			}
		});

		qualityCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qualityDialog.dismiss();
				player.setPlayWhenReady(true);
				pause1.setVisibility(View.VISIBLE);
				play1.setVisibility(View.GONE);
			}
		});

		qualityDialogLayout.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns(35, (int) getSafeColor(colors, defaultColors , "button_background", "#181818", true
		)));
		qualityCloseBtn.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns((int) 999, (int) getSafeColor(colors, defaultColors , "button_background", "#181818", true
		)));

		// The tick follows quality, and any value other than the three known ones shows the 480
		// tick.
		if (quality.equals("480")) {
			tick_480.setVisibility(View.VISIBLE);
			tick_720.setVisibility(View.GONE);
			tick_1080.setVisibility(View.GONE);
		} else if (quality.equals("720")) {
			tick_480.setVisibility(View.GONE);
			tick_720.setVisibility(View.VISIBLE);
			tick_1080.setVisibility(View.GONE);
		} else if (quality.equals("1080")) {
			tick_480.setVisibility(View.GONE);
			tick_720.setVisibility(View.GONE);
			tick_1080.setVisibility(View.VISIBLE);
		} else {
			tick_480.setVisibility(View.VISIBLE);
			tick_720.setVisibility(View.GONE);
			tick_1080.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Formats milliseconds as mm:ss, or hh:mm:ss once at least one hour, without wrapping hours.
	 * For example, 3,725,000 ms is 3725 s: hours 1, minutes 2, seconds 5, giving "01:02:05".
	 * 59,000 ms gives "00:59".
	 */
	public String _formatDuration(final double _position) {
		long total_seconds1 = (long) (_position / 1000);
		long minutes = (total_seconds1 / 60) % 60;
		long hours = total_seconds1 / 3600;
		long seconds = total_seconds1 % 60;
		if (hours > 0) {
			return String.format("%02d:%02d:%02d", hours, minutes, seconds);
		} else {
			return String.format("%02d:%02d", minutes, seconds);
		}
	}
	
	
	/**
	 * Starts a loop on the calling thread's Looper that refreshes the position label, the buffer
	 * bar and the progress bar, re-posting itself every 500 ms until player becomes null. Each
	 * call posts its own runnable.
	 */
	public void _startPositionLoop() {
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Update the position, buffer and progress views every 500 ms
				if (player != null) {
					// textview76 is refreshed even while paused; exo_progress and the other
					// position label only move while playWhenReady is set.
					textview76.setText(_getDuration(player.getCurrentPosition()));
					int bufferedPercentage = player.getBufferedPercentage();
					seekbar5.setProgress(bufferedPercentage);
					if (player.getPlayWhenReady()) {
						exo_progress.setProgress((int) player.getCurrentPosition());
						if (linear124.getVisibility()== View.VISIBLE) {
							textview76.setText(_getDuration(player.getCurrentPosition()));
						}
						else {
							exo_position.setText(_getDuration(player.getCurrentPosition()));
						}
					}
					handler.postDelayed(this, 500);
				}
			}
		});
	}
	
	
	/**
	 * Builds a dialog from the check layout that cannot be cancelled and offers to resume. The yes
	 * row restores the saved max and position for link from duration_video_uid_m and
	 * duration_video_uid, updates both duration labels, prepares the source again and seeks there.
	 * Both stored strings must parse as numbers, or Double.parseDouble throws.
	 */
	public void _question() {
		final AlertDialog dialog = new AlertDialog.Builder(VideoplayerActivity.this).create();
		LayoutInflater inflater = getLayoutInflater();
		View convertView = (View) inflater.inflate(R.layout.check, null);
		dialog.setView(convertView);
		
		LinearLayout line = (LinearLayout) convertView.findViewById(R.id.linear1);
		LinearLayout b1 = (LinearLayout) convertView.findViewById(R.id.yes);
		LinearLayout b2 = (LinearLayout) convertView.findViewById(R.id.no);
		
		
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //Dialog Transparent
		
		
		line.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns(20, 0xFF1D2733));
		b1.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int a, int b) {
				this.setCornerRadius(a);
				this.setColor(b);
				return this;
			}
		}.getIns(20, 0xFF448AFF));
		
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exo_progress.setMax((int)(Double.parseDouble(duration_video_uid_m.getString("max".concat(link), ""))));
				exo_progress.setProgress((int)(Double.parseDouble(duration_video_uid.getString("position".concat(link), ""))));
				exo_duration.setText(_formatDuration(Double.parseDouble(duration_video_uid_m.getString("max".concat(link), ""))));
				textview74.setText(_formatDuration(Double.parseDouble(duration_video_uid_m.getString("max".concat(link), ""))));
				seek = Double.parseDouble(duration_video_uid.getString("position".concat(link), ""));
				player.prepare(mediaSource);
				player.setPlayWhenReady(true);
				player.seekTo((long) (seek));
				restart.setVisibility(View.GONE);
				dialog.dismiss();
			}
		});
		
		// ful_no's click listener is replaced here, so tapping the thumbnail resumes playback,
		// hides restart and closes the dialog.
		ful_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restart.setVisibility(View.GONE);
				player.setPlayWhenReady(true);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
	/**
	 * Adds a hold gesture to exo_ffwd. Holding for 500 ms while unlocked shows linear5 with the
	 * blinking icon and plays at 2x; releasing restores 1x, hides linear5 and stops the blink. The
	 * handler and flag live inside the listener, so one press is tracked at a time.
	 */
	public void _fastForwardOnHold() {
		exo_ffwd.setOnTouchListener(new View.OnTouchListener() {
			private Handler handler = new Handler();
			private boolean isLongPressed = false;
			
			private Runnable longPressRunnable = new Runnable() {
				@Override
				public void run() {
					// isLongPressed is set even while locked, so the matching release is still
					// consumed and no skip click follows.
					isLongPressed = true;
					if (!lock) {
						try {
							autoHideTask.cancel();
						} catch (Exception ignored) {}
						linear5.setVisibility(View.VISIBLE);
						_startBlink();
						// Play at double speed while held
						try {
							PlaybackParams param = new PlaybackParams();
							param.setSpeed((float) 2.0);
							player.setPlaybackParams(param);
						} catch (Exception ignored) {
						}
					}
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Start the long press detection
						handler.postDelayed(longPressRunnable, 500);
						return false; // Let other handlers (e.g., click) run

					case MotionEvent.ACTION_UP:
						// Cancel the long press detection
						handler.removeCallbacks(longPressRunnable);

						if (isLongPressed) {
							// Restore normal speed after a long press
							if (!lock) {
								_restartAutoHide();
								linear5.setVisibility(View.GONE);
								try {
									PlaybackParams param = new PlaybackParams();
									param.setSpeed((float) 1.0);
									player.setPlaybackParams(param);
								} catch (Exception ignored) {
								}
								try {
									alphaOutAnimator.cancel(); // Stop fade-out
								} catch (Exception ignored) {
								}
								try {
									alphaInAnimator.cancel(); // Stop fade-in
								} catch (Exception ignored) {
								}
							}
							isLongPressed = false;
							return true; // Consume event
						}
						return false;

					case MotionEvent.ACTION_CANCEL:
						// Cancel the long press detection when the gesture is cancelled
						handler.removeCallbacks(longPressRunnable);
						return true;
				}
				return false;
			}
		});
	}
	
	
	/**
	 * Returns true when an interface name contains tun, ppp or pptp. It returns false otherwise,
	 * or when listing the interfaces throws. The name tested in each pass is that of the latest
	 * interface found up, and each pass logs it under the DEBUG tag.
	 */
	public boolean vpn() {
		try {
			// Get a list of all network interfaces
			ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			String interfaceName = "";
			// Iterate through each network interface
			for (NetworkInterface networkInterface : interfaces) {
				// Remember the name of the interface if it is up
				if (networkInterface.isUp()) {
					interfaceName = networkInterface.getName();
				}
				
				Log.d("DEBUG", "IFACE NAME: " + interfaceName);
				
				// tun, ppp and pptp interfaces indicate a VPN
				if ((interfaceName.contains("tun"))||(interfaceName.contains("ppp"))||(interfaceName.contains("pptp"))) {
					return true;
					
				}
			}
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	/**
	 * Hides the controls. linear65 slides up, linear67 and the unlock bar slide down by the getDip
	 * values for 200, and linear66 fades out over 200 ms, after which playControlsAnimator's end
	 * listener sets the center controls GONE. Other code reads linear65's translation as the
	 * hidden state.
	 */
	public void _linear_gone() {
		if_visible_linear_play = false;
		controlsTranslateAnimator.setTarget(linear65);
		controlsTranslateAnimator.setPropertyName("translationY");
		controlsTranslateAnimator.setFloatValues(SketchwareUtil.getDip(getApplicationContext(), -200));
		controlsTranslateAnimator.setDuration(150);
		controlsTranslateAnimator.start();
		bottomControlsAnimator.setTarget(linear67);
		bottomControlsAnimator.setPropertyName("translationY");
		bottomControlsAnimator.setFloatValues(SketchwareUtil.getDip(getApplicationContext(), 200));
		bottomControlsAnimator.setDuration(150);
		bottomControlsAnimator.start();
		ani_lock.setTarget(linear_unloack);
		ani_lock.setPropertyName("translationY");
		ani_lock.setFloatValues(SketchwareUtil.getDip(getApplicationContext(), 200));
		ani_lock.setDuration(150);
		ani_lock.start();
		playControlsAnimator.setTarget(linear66);
		playControlsAnimator.setPropertyName("alpha");
		playControlsAnimator.setFloatValues(0f);
		playControlsAnimator.setDuration(200);
		playControlsAnimator.start();
	}
	
	
	/**
	 * Shows the controls by returning every translation to 0 and fading linear66 in. While locked,
	 * it only brings back the unlock bar, so the play controls stay hidden.
	 */
	public void _linear_visible() {
		if (lock) {
			ani_lock.setTarget(linear_unloack);
			ani_lock.setPropertyName("translationY");
			ani_lock.setFloatValues(0f);
			ani_lock.setDuration(150);
			ani_lock.start();
		}
		else {
			if_visible_linear_play = true;
			controlsTranslateAnimator.setTarget(linear65);
			controlsTranslateAnimator.setPropertyName("translationY");
			controlsTranslateAnimator.setFloatValues(0f);
			controlsTranslateAnimator.setDuration(150);
			controlsTranslateAnimator.start();
			bottomControlsAnimator.setTarget(linear67);
			bottomControlsAnimator.setPropertyName("translationY");
			bottomControlsAnimator.setFloatValues(0f);
			bottomControlsAnimator.setDuration(150);
			bottomControlsAnimator.start();
			ani_lock.setTarget(linear_unloack);
			ani_lock.setPropertyName("translationY");
			ani_lock.setFloatValues(0f);
			ani_lock.setDuration(150);
			ani_lock.start();
			playControlsAnimator.setTarget(linear66);
			playControlsAnimator.setPropertyName("alpha");
			playControlsAnimator.setFloatValues(1f);
			playControlsAnimator.setDuration(200);
			playControlsAnimator.start();
		}
	}
	
	
	/**
	 * Toggles the unlock bar. If it sits at the hidden offset, it slides back to 0 and a new
	 * auto-hide starts; otherwise it slides down and the two-tap unlock resets to its first step.
	 */
	public void _check_linear_unlock() {
		if (linear_unloack.getTranslationY() == SketchwareUtil.getDip(getApplicationContext(), 200)) {
			ani_lock.setTarget(linear_unloack);
			ani_lock.setPropertyName("translationY");
			ani_lock.setFloatValues(SketchwareUtil.getDip(getApplicationContext(), (int) (0)));
			ani_lock.setDuration(150);
			ani_lock.start();
			_restartAutoHide();
		}
		else {
			ani_lock.setTarget(linear_unloack);
			ani_lock.setPropertyName("translationY");
			ani_lock.setFloatValues(SketchwareUtil.getDip(getApplicationContext(), (int) (200)));
			ani_lock.setDuration(150);
			ani_lock.start();
			textview73.setVisibility(View.GONE);
			imageview39.setVisibility(View.GONE);
			imageview27.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Grows linear88 to 110% over 300 ms. scaleYAnimator's end listener then shrinks it back.
	 */
	public void _animation_view_unlock_visibe() {
		scaleXAnimator.setTarget(linear88);
			scaleXAnimator.setPropertyName("scaleX");
			scaleXAnimator.setFloatValues(1.1f);
			scaleXAnimator.setDuration(300);
			scaleXAnimator.start();
			scaleYAnimator.setTarget(linear88);
			scaleYAnimator.setPropertyName("scaleY");
			scaleYAnimator.setFloatValues(1.1f);
			scaleYAnimator.setDuration(300);
			scaleYAnimator.start();
	}
	
	
	/**
	 * Vibrates for 100 ms and slides both thumbnail images up by the display height plus 50 px
	 * over 150 ms; a 2400 px tall display gives -2450. Their end listeners then set them GONE. The
	 * negative value is built by putting "-" before the number's text and parsing the result.
	 */
	public void _hideThumbnails() {
		vib.vibrate((long)(100));
		hideNoThumbAnimator.setTarget(ful_no);
		hideNoThumbAnimator.setPropertyName("translationY");
		hideNoThumbAnimator.setFloatValues((float)(Double.parseDouble("-".concat(String.valueOf((long)(SketchwareUtil.getDisplayHeightPixels(getApplicationContext()) + 50))))));
		hideNoThumbAnimator.setDuration(150);
		hideNoThumbAnimator.start();
		oban.setTarget(ful_yes);
		oban.setPropertyName("translationY");
		oban.setFloatValues((float)(Double.parseDouble("-".concat(String.valueOf((long)(SketchwareUtil.getDisplayHeightPixels(getApplicationContext()) + 50))))));
		oban.setDuration(150);
		oban.start();
	}
	
	
	/**
	 * Animates the next layout change inside _layout with an AutoTransition lasting _duration ms.
	 * _layout must be a LinearLayout, or the cast throws ClassCastException.
	 */
	public void _TransitionManager(final View _layout, final double _duration) {
		LinearLayout linearLayout = (LinearLayout) _layout;
		AutoTransition transition = new AutoTransition();
		transition.setDuration((long) _duration);
		TransitionManager.beginDelayedTransition(linearLayout, transition);
	}
	
	
	/**
	 * Reads the accent for the current mode into l_color. It becomes the fill of pause1 and play1
	 * and the 2 dp stroke of linear108, whose fill is transparent.
	 */
	public void _get_theme_l_color() {
		l_color = getSafeColorRaw(colors, defaultColors , "accent", "#00B9B9", isDark);
		_GradientDrawable(pause1, (int) SketchwareUtil.getDip(getApplicationContext(), 999), 0, (int) 0, l_color, "#FF8E2D", false, false, 0);
		_GradientDrawable(play1, (int) SketchwareUtil.getDip(getApplicationContext(), 999), 0, (int) 0, l_color, "#FF8E2D", false, false, 0);
		_GradientDrawable(linear108, (int) 999, (int) SketchwareUtil.getDip(getApplicationContext(), 2), (int) 0, "#00000000", l_color, false, false, (int) 0);
	}
	
	

	/**
	 * Resolves a theme color to an int. The key is the mode prefix plus type, for example
	 * "dark_button_background", and the first non-blank value among colors, defaultColors and
	 * color_code is parsed. If that text fails to parse, color_code is parsed instead, and if that
	 * fails too, the result is opaque black. Null JSON objects are skipped.
	 */
	public static int getSafeColor(JSONObject colors, JSONObject defaultColors, String type, String color_code, boolean is_dark_mode) {
		String theme = is_dark_mode ? "dark_" : "light_";
		String color = null;
		try {
			if (colors != null) color = colors.optString(theme + type, "");

			if (color == null || color.trim().isEmpty()) {
				if (defaultColors != null) color = defaultColors.optString(theme + type, "");
			}
		} catch (Exception ignored) {}

		if (color == null || color.trim().isEmpty()) color = color_code;

		try {
			return Color.parseColor(color);
		} catch (IllegalArgumentException e) {
			try {
				return Color.parseColor(color_code);
			} catch (Exception ex) {
				// final fallback to black
				return 0xFF000000;
			}
		}
	}

	// Variant that returns a safe color STRING (hex) - useful when you need a String instead of an int.
	// Returns the hex string from colors/defaultColors if valid, or fallback_hex if not.
	public static String getSafeColorRaw(JSONObject colors, JSONObject defaultColors, String type, String fallback_hex, boolean is_dark_mode) {
		// Uses the same key and lookup order as getSafeColor but returns the text. A value that
		// parses is returned as written, for example "#00B9B9"; otherwise fallback_hex is returned
		// without being checked.
		String theme = is_dark_mode ? "dark_" : "light_";
		String color = null;
		try {
			if (colors != null) color = colors.optString(theme + type, "");

			if (color == null || color.trim().isEmpty()) {
				if (defaultColors != null) color = defaultColors.optString(theme + type, "");
			}
		} catch (Exception ignored) {}

		if (color == null || color.trim().isEmpty()) return fallback_hex;

		// validate parse; if invalid, return fallback_hex
		try {
			Color.parseColor(color);
			return color;
		} catch (Exception e) {
			return fallback_hex;
		}
	}
	
	
	public void _Extra () {
	}
	public void _HLS(){
	}
	public void _SplashView (){
	}
	public void _Themelibrary (){
	}
	public void _play (){
	}
	public void _speed_types (){
	}
	public void _vpn(){
	}
	/**
	 * Rounds dp times density to the nearest pixel; 10 dp at density 2.625 is 26.25, giving 26.
	 */
	private int dpToPx(int dp) {
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}
	/**
	 * Chooses a theme by the saved peltetec_theme_number. Indexes 0 to 5 name a bundled JSON file,
	 * 6 selects custom, and anything else falls back to index 0; "3" gives vividviolet.json and
	 * "9" gives aquaflow.json. For a file theme, the callback sets defaultColors from
	 * app_default_theme and colors from the theme's colors object; for custom, both come from
	 * app_data.
	 */
	public void _loadTheme(){
		if (app_data.contains("peltetec_theme_number")) {
			try {
				inputNumber = Double.parseDouble(app_data.getString("peltetec_theme_number", ""));
			} catch (Exception ignored) {
			}
		}

		final String[] themes = new String[]{"aquaflow.json", "emeraldgreen.json", "crimsonrose.json", "vividviolet.json", "sunsetorange.json", "royalblue.json", "custom"};
		int idx = (int) inputNumber;
		// A fraction is truncated by the int cast, so "2.7" selects index 2, and a negative number
		// falls back to the first file.
		String theme_file_name = (idx >= 0 && idx < themes.length) ? themes[idx] : themes[0];

		if (!theme_file_name.equals("custom")) {
			ThemeManager.loadTheme(this, theme_file_name, new ThemeManager.ThemeCallback() {
				@Override
				public void onThemeReady(JSONObject _theme) {
					try {
						String defJson = app_data.getString("app_default_theme", "");
						defaultColors = new JSONObject(defJson);

						colors = _theme.getJSONObject("colors");
						// If theme_name is missing, getString throws into the empty catch, but
						// colors and defaultColors are already assigned by then.
						_theme.getString("theme_name");
					} catch (Exception ignored) {}
				}
				@Override
				public void onThemeError(String error) {
					SketchwareUtil.showMessage(getApplicationContext(), error);
				}
			});
		} else {
			try {
				String defJson = app_data.getString("app_default_theme", "");
				defaultColors = new JSONObject(defJson);

				// A missing custom_theme key leaves colors as it was, and invalid custom JSON is
				// ignored the same way.
				String customJson = app_data.getString("custom_theme", null);
				if (customJson != null) {
					try { colors = new JSONObject(customJson); } catch (JSONException ignored) {}
				}
			} catch (Exception ignored) {}
		}
	}

	/**
	 * Shows a short toast through the application context.
	 */
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the view's x coordinate in its window, in pixels.
	 */
	@Deprecated
	public int getLocationX(View _v) {
		int[] _location = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}

	/**
	 * Returns the view's y coordinate in its window, in pixels.
	 */
	@Deprecated
	public int getLocationY(View _v) {
		int[] _location = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}

	/**
	 * Returns a value from _min to _max inclusive. With 3 and 7, nextInt(5) gives 0 to 4, and
	 * adding 3 gives 3 to 7. A new Random is made on each call.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}

	/**
	 * Collects the positions whose checked flag is true, as doubles in ascending order, since
	 * SparseBooleanArray keeps its keys sorted.
	 */
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx)) _result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}

	/**
	 * Converts dp to pixels with the current display metrics and returns the result unrounded.
	 */
	@Deprecated
	public float getDip(int _input) {
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}

	/**
	 * Returns the current display width in pixels from the resources' display metrics.
	 */
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Returns the current display height in pixels from the resources' display metrics.
	 */
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
