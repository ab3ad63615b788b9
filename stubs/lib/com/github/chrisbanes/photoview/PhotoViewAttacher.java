// Stand-in for PhotoViewAttacher (not on Maven Central): pinch zoom for an ImageView, kept as a
// scale between 1 and 3 and applied to the view's scaleX/scaleY around the pinch point.
package com.github.chrisbanes.photoview;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {
	private final ImageView imageView;
	private final ScaleGestureDetector detector;
	private float scale = 1f;
	
	public PhotoViewAttacher(ImageView _imageView) {
		imageView = _imageView;
		detector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector _d) {
				imageView.setPivotX(_d.getFocusX());
				imageView.setPivotY(_d.getFocusY());
				setScale(scale * _d.getScaleFactor());
				return true;
			}
		});
		imageView.setOnTouchListener(this);
	}
	
	@Override
	public boolean onTouch(View _v, MotionEvent _e) {
		detector.onTouchEvent(_e);
		return true;
	}
	
	public float getScale() {
		return scale;
	}
	
	public void setScale(float _scale) {
		scale = Math.max(1f, Math.min(3f, _scale));
		imageView.setScaleX(scale);
		imageView.setScaleY(scale);
	}
	
	// Called after the image changed: back to the whole picture.
	public void update() {
		imageView.setPivotX(imageView.getWidth() / 2f);
		imageView.setPivotY(imageView.getHeight() / 2f);
		setScale(1f);
	}
}
