/*
 * Binds the privacy layout's back arrow and two rows. Each row gets a listener from _open that
 * starts its screen with the open animation. Leaving plays the matching close animation.
 */
package ir.peltetec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Privacy settings: one row opens the passcode screen, the other the list of blocked users.
 */
public class PrivacyActivity extends AppCompatActivity {
	
	private ImageView back;
	private LinearLayout password;
	private LinearLayout block_list;
	
	/**
	 * One Intent is shared by both _open listeners. setClass replaces its target on every click,
	 * so a row never opens the other row's screen.
	 */
	private Intent intent = new Intent();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy);
		initialize(savedInstanceState);
	}
	
	private void initialize(Bundle savedInstanceState) {
		back = findViewById(R.id.back);
		password = findViewById(R.id.password);
		block_list = findViewById(R.id.block_list);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				onBackPressed();
			}
		});
		password.setOnClickListener(_open(SetPasswordActivity.class));
		block_list.setOnClickListener(_open(BlockListActivity.class));
	}
	
	@Override
	public void onBackPressed() {
		// finish comes before overridePendingTransition so that the close animations apply to this
		// exit instead of the system default.
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}
	
	public View.OnClickListener _open(final Class<?> _screen) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), _screen);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			}
		};
	}
}
