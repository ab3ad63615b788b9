package ir.peltetec;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown instead of the login screen while the check-update reply says the service is under
 * maintenance.
 */
public class RepairingActivity extends AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repairing);
	}
	
	@Override
	public void onBackPressed() {
		finishAffinity();
	}
}
