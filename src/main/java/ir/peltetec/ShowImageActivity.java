/*
 * Reads an image address and type that another screen stored in app_data. It loads the image with
 * Glide into the zoomable view and closes when imageview1 is tapped.
 */
package ir.peltetec;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

/**
 * Shows show_image_url full-screen in a zoomable PhotoView; show_image_type names the picture in
 * the title.
 */
public class ShowImageActivity extends AppCompatActivity {
	
	private ImageView imageview1;
	private TextView textview1;
	private PhotoView photoview1;
	private SharedPreferences app_data;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.show_image);
		imageview1 = findViewById(R.id.imageview1);
		textview1 = findViewById(R.id.textview1);
		photoview1 = findViewById(R.id.photoview1);
		app_data = getSharedPreferences("app_data", Activity.MODE_PRIVATE);
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		getWindow().setStatusBarColor(0xFF000000);
		// Any type ending in "profile" picks the profile title. Any other type, or a missing one,
		// gets the generic title.
		textview1.setText(app_data.getString("show_image_type", "").endsWith("profile") ? "تصویر پروفایل" : "تصویر");
		// Glide is bound to the application context rather than this activity. A failed load shows
		// placeholder_error.
		Glide.with(getApplicationContext()).load(app_data.getString("show_image_url", "")).error(R.drawable.placeholder_error).into(photoview1);
	}
}
