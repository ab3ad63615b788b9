/*
 * Drives the sign-in code step. Click handlers fill mdata and call _send, which wraps it in the
 * encrypted envelope and posts it through one RequestNetwork. A single listener then branches on
 * the tag, send_code or verify_code. The number and hash come from app_data and are updated by
 * each send-code reply. The countdown on timer_text decides when the resend link works, and a
 * successful verify-code reply replaces the task with MainActivity.
 */
package ir.peltetec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Code entry after send-code: shows the number, counts retry_after down to a resend link and
 * verifies the code. On success the session keys are stored as SendActivity stores them.
 */
public class SignActivity extends AppCompatActivity {
	
	/**
	 * One Timer thread runs every countdown task. onDestroy cancels it, and after that nothing can
	 * be scheduled on it.
	 */
	private Timer _timer = new Timer();
	
	/**
	 * map is rebuilt twice per _send: first as the inner payload, then as the outer data_enc
	 * wrapper. mdata holds the fields of the next request and is set by a click handler right
	 * before _send.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	private HashMap<String, Object> mdata = new HashMap<>();
	private HashMap<String, Object> header = new HashMap<>();
	private HashMap<String, Object> rs = new HashMap<>();
	private String string_enc = "";
	private String package_n = "";
	private double seconds = 0;
	
	private TextView back;
	private TextView number_text;
	private LinearLayout input_code;
	private EditText edittext_code;
	private TextView timer_text;
	private LinearLayout verify;
	private TypingIndicatorView progressbar1;
	private TextView textview7;
	
	private Intent intent = new Intent();
	private SharedPreferences app_data;
	private Vibrator vib;
	private TimerTask countdown;
	private RequestNetwork post;
	private RequestNetwork.RequestListener _post_request_listener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign);
		initialize(savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle savedInstanceState) {
		back = findViewById(R.id.back);
		number_text = findViewById(R.id.number_text);
		input_code = findViewById(R.id.input_code);
		edittext_code = findViewById(R.id.edittext_code);
		timer_text = findViewById(R.id.timer_text);
		verify = findViewById(R.id.verify);
		progressbar1 = findViewById(R.id.progressbar1);
		textview7 = findViewById(R.id.textview7);
		app_data = getSharedPreferences("app_data", Context.MODE_PRIVATE);
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		post = new RequestNetwork(this);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (edittext_code.getText().toString().isEmpty()) {
					_shake();
				}
				else {
					// The button stays disabled until the listener answers, which stops duplicate
					// verify calls.
					verify.setEnabled(false);
					progressbar1.setVisibility(View.VISIBLE);
					textview7.setVisibility(View.GONE);
					mdata = new HashMap<>();
					mdata.put("number", app_data.getString("number", ""));
					mdata.put("hash", app_data.getString("hash", ""));
					mdata.put("code", edittext_code.getText().toString());
					// Brand and model are joined with no separator.
					mdata.put("device", Build.BRAND.concat(Build.MODEL));
					_send("https://api.example/v2/auth/verify-code", "verify_code");
				}
			}
		});
		
		// Enabled only once the countdown has ended: sends the code again to the same number.
		timer_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Disabled at once so that a double tap sends only one request. The listener
				// re-enables it on failure; on success the restarted countdown re-enables it at
				// zero.
				timer_text.setEnabled(false);
				mdata = new HashMap<>();
				mdata.put("number", app_data.getString("number", ""));
				_send("https://api.example/v2/auth/send-code", "send_code");
			}
		});
		
		_post_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				verify.setEnabled(true);
				progressbar1.setVisibility(View.GONE);
				textview7.setVisibility(View.VISIBLE);
				try {
					// Bad JSON, or a missing message, hash, retry_after, auth or guid key, throws
					// here or below. The catch turns that into the unknown-error toast.
					rs = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
					String message = rs.get("message").toString();
					if (_param1.equals("send_code")) {
						// The wait reply also carries a hash and retry_after, so in both cases the
						// countdown restarts with the server's remaining time.
						if (message.equals("code sent successfully") || message.equals("wait before requesting again")) {
							app_data.edit().putString("hash", rs.get("hash").toString()).commit();
							// Gson reads JSON numbers as Double, so 60 is stored as "60.0", which
							// _startCountdown parses back.
							app_data.edit().putString("retry_after", rs.get("retry_after").toString()).commit();
							_startCountdown();
						}
						else {
							timer_text.setEnabled(true);
							SketchwareUtil.showMessage(getApplicationContext(), "ارسال دوباره کد ممکن نشد.");
						}
					}
					else {
						if (message.equals("success")) {
							app_data.edit().putString("auth", rs.get("auth").toString()).commit();
							app_data.edit().putString("guid", rs.get("guid").toString()).commit();
							app_data.edit().putString("login", "true").commit();
							intent.setClass(getApplicationContext(), MainActivity.class);
							// NEW_TASK with CLEAR_TASK removes this screen and everything under
							// it, so Back from MainActivity cannot return to sign-in.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							finish();
						}
						else {
							// A message matching neither branch only restores the button, with no
							// toast.
							if (message.equals("invalid code")) {
								_shake();
								SketchwareUtil.showMessage(getApplicationContext(), "کد وارد شده صحیح نیست.");
							}
							else {
								if (message.equals("code expired")) {
									SketchwareUtil.showMessage(getApplicationContext(), "کد منقضی شده است، لطفاً دوباره درخواست کنید.");
								}
							}
						}
					}
				}
				catch (Exception e) {
					timer_text.setEnabled(true);
					SketchwareUtil.showMessage(getApplicationContext(), "خطای ناشناخته (response)");
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				verify.setEnabled(true);
				// Only a failed resend re-enables the link. A failed verify leaves the countdown
				// as it was.
				if (_param1.equals("send_code")) timer_text.setEnabled(true);
				progressbar1.setVisibility(View.GONE);
				textview7.setVisibility(View.VISIBLE);
				SketchwareUtil.showMessage(getApplicationContext(), "لطفاً دسترسی خود به اینترنت را بررسی کنید.");
			}
		};
	}
	
	private void initializeLogic() {
		progressbar1.setVisibility(View.GONE);
		number_text.setText(app_data.getString("number", ""));
		_rippleRoundStroke(input_code, "#F5F5F5", "#F5F5F5", 27, 2, "#E0E0E0");
		_rippleRoundStroke(verify, "#00b9b9", "#757575", 27, 0, "#FFFFFF");
		// Starts from the retry_after already in app_data. With none, "0" makes the first tick
		// show the resend link at once.
		_startCountdown();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		_timer.cancel();
	}
	
	/**
	 * Counts retry_after ("60.0" or "60") down once a second; at zero the text becomes the resend
	 * link.
	 */
	public void _startCountdown() {
		// Cancelling the previous task first stops two tasks from decrementing the shared seconds,
		// which would count twice as fast.
		if (countdown != null) countdown.cancel();
		seconds = Double.parseDouble(app_data.getString("retry_after", "0"));
		timer_text.setEnabled(false);
		timer_text.setTextColor(Color.parseColor("#757575"));
		countdown = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's thread, so the view changes go through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (seconds > 0) {
							// The cast binds before the division. For 90 seconds, (long) 90 / 60
							// is 1 and 90 % 60 is 30, giving 1:30. With an immediate first tick,
							// 90 shows 1:30 down to 0:01 and then the link on the 91st tick.
							timer_text.setText("ارسال دوباره کد تا " + String.format("%d:%02d", (long) seconds / 60, (long) seconds % 60));
							seconds--;
						}
						else {
							// countdown is read when the tick runs, so this cancels whichever task
							// is current.
							countdown.cancel();
							timer_text.setText("ارسال دوباره کد");
							timer_text.setTextColor(Color.parseColor("#00B9B9"));
							timer_text.setEnabled(true);
						}
					}
				});
			}
		};
		// Delay 0 shows the first value at once; ticks then follow every 1000 ms.
		_timer.scheduleAtFixedRate(countdown, 0, 1000);
	}
	
	public void _shake() {
		vib.vibrate((long)(100));
		input_code.startAnimation(AnimationUtils.loadAnimation(SignActivity.this, R.anim.shake));
	}
	
	/**
	 * Sends mdata in the auth envelope SendActivity uses: inner data under "YOUR_AES_KEY" with a
	 * random auth, the whole under package_n, with the signed headers.
	 */
	public void _send(final String _url, final String _tag) {
		map = new HashMap<>();
		String letters = "qwertyuiopasdfghjklzxcvbnm";
		StringBuilder random = new StringBuilder();
		// 32 characters drawn from the 26 lowercase letters, so the inner auth differs on each
		// send.
		for (int i = 0; i < 32; i++) random.append(letters.charAt(new SecureRandom().nextInt(letters.length())));
		map.put("auth", random.toString());
		try {
			map.put("data", AESCrypt.encrypt("YOUR_AES_KEY", new Gson().toJson(mdata)));
			// Seconds since the epoch. The same value feeds the signature and X-App-Timestamp, so
			// the two match.
			long timestamp = System.currentTimeMillis() / 1000;
			byte[] hashBytes = MessageDigest.getInstance("SHA-256").digest((package_n + timestamp).getBytes(StandardCharsets.UTF_8));
			StringBuilder hexString = new StringBuilder();
			// %02x keeps leading zeros, so byte 0x0a gives "0a" and the 32-byte SHA-256 digest
			// becomes 64 hex characters.
			for (byte b : hashBytes) hexString.append(String.format("%02x", b));
			header = new HashMap<>();
			header.put("X-App-Auth", "YOUR_APP_AUTH");
			header.put("User-Agent", "Peltetec/1.0.7");
			header.put("X-App-Timestamp", String.valueOf(timestamp));
			header.put("X-App-Signature", hexString.toString());
			// The whole inner map, the random auth plus the encrypted data, is encrypted again
			// under package_n.
			string_enc = AESCrypt.encrypt(package_n, new Gson().toJson(map));
		}
		catch (Exception e) {
		}
		map = new HashMap<>();
		map.put("data_enc", string_enc);
		// Request type 1 makes the controller send {"data_enc": ...} as a JSON body with these
		// headers.
		post.setParams(map, 1);
		post.setHeaders(header);
		post.startRequestNetwork("POST", _url, _tag, _post_request_listener);
	}
	
	/**
	 * Fills the background with _focus and rounds the corners by _round pixels. It adds a stroke
	 * of _stroke pixels in _strokeclr, given with or without a leading #, and wraps the result in
	 * a ripple of _pressed. The empty state array matches every state, so the ripple always uses
	 * that color.
	 */
	public void _rippleRoundStroke(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeclr) {
		android.graphics.drawable.GradientDrawable GG = new android.graphics.drawable.GradientDrawable(); GG.setColor(Color.parseColor(_focus)); GG.setCornerRadius((float) _round); GG.setStroke((int) _stroke, Color.parseColor("#" + _strokeclr.replace("#", ""))); android.graphics.drawable.RippleDrawable RE = new android.graphics.drawable.RippleDrawable(new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[]{ Color.parseColor(_pressed) }), GG, null); _view.setBackground(RE);
	}
}
