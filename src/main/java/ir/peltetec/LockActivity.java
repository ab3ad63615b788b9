package ir.peltetec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Asks for the passcode that SetPasswordActivity stores as a SHA-256 hex hash, or a fingerprint
 * when that is turned on. Coming from the start screen or a notification, it then opens MainActivity
 * with the extras it was given. Once unlocked, it is not asked for again until the app starts anew.
 */
public class LockActivity extends AppCompatActivity {
	
	private LinearLayout input_pass;
	private EditText edittext1;
	private TextView error_text;
	private TextView unlock;
	private TextView fingerprint;
	
	public static boolean unlocked = false;
	private Intent intent = new Intent();
	private SharedPreferences app_data;
	private Vibrator vib;
	private SimpleFingerprintHelper fingerprintHelper = new SimpleFingerprintHelper();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock);
		initialize(savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle savedInstanceState) {
		input_pass = findViewById(R.id.input_pass);
		edittext1 = findViewById(R.id.edittext1);
		error_text = findViewById(R.id.error_text);
		unlock = findViewById(R.id.unlock);
		fingerprint = findViewById(R.id.fingerprint);
		app_data = getSharedPreferences("app_data", Context.MODE_PRIVATE);
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		unlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (_sha256(edittext1.getText().toString()).equals(app_data.getString("peltetec_password_hash", ""))) {
					_unlock();
				}
				else {
					vib.vibrate((long)(100));
					input_pass.startAnimation(AnimationUtils.loadAnimation(LockActivity.this, R.anim.shake));
					error_text.setText("گذرواژه اشتباه است.");
					error_text.setVisibility(View.VISIBLE);
					edittext1.setText("");
				}
			}
		});
		
		edittext1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				if (_param1.length() > 0) error_text.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
			}
			
			@Override
			public void afterTextChanged(Editable _param1) {
			}
		});
		
		fingerprint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_askFingerprint();
			}
		});
	}
	
	private void initializeLogic() {
		error_text.setVisibility(View.GONE);
		if (app_data.getString("peltetec_password_fingerprint", "").equals("on")) {
			fingerprint.setVisibility(View.VISIBLE);
			_askFingerprint();
		}
		else {
			fingerprint.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		fingerprintHelper.cancel();
	}
	
	@Override
	public void onBackPressed() {
		finishAffinity();
	}
	
	public void _askFingerprint() {
		fingerprintHelper.authenticate(this, new SimpleFingerprintHelper.Callback() {
			@Override
			public void onSuccess() {
				_unlock();
			}
			
			@Override
			public void onFail(String msg) {
				error_text.setText(msg);
				error_text.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void _unlock() {
		unlocked = true;
		if (app_data.getString("lock_come_from", "").equals("start")) {
			intent.setClass(getApplicationContext(), MainActivity.class);
			startActivity(intent.putExtras(getIntent()));
		}
		finish();
	}
	
	public String _sha256(final String _text) {
		try {
			StringBuilder hexString = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(_text.getBytes(StandardCharsets.UTF_8))) {
				hexString.append(String.format("%02x", b));
			}
			return hexString.toString();
		}
		catch (Exception e) {
			return "";
		}
	}
}
