// Stand-in for PhotoViewAttacher (not on Maven Central): pinch zoom for an ImageView, kept as a
// scale between 1 and 3 and applied to the view's scaleX/scaleY around the pinch point. A one-finger
// drag pans the zoomed picture through the view's translation, no further than its edges.
package com.github.chrisbanes.photoview;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {
	private final ImageView imageView;
	private final ScaleGestureDetector detector;
	private float scale = 1f;
	private float lastX;
	private float lastY;
	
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
		if (_e.getActionMasked() == MotionEvent.ACTION_MOVE && _e.getPointerCount() == 1) pan(_e.getRawX() - lastX, _e.getRawY() - lastY);
		lastX = _e.getRawX();
		lastY = _e.getRawY();
		return true;
	}
	
	public float getScale() {
		return scale;
	}
	
	public void setScale(float _scale) {
		scale = Math.max(1f, Math.min(3f, _scale));
		imageView.setScaleX(scale);
		imageView.setScaleY(scale);
		pan(0, 0);
	}
	
	// Moves the view by the drag, so that the zoomed picture still fills it where it is larger than
	// the view and stays centred where it is not.
	private void pan(float _dx, float _dy) {
		if (imageView.getDrawable() == null) return;
		RectF r = new RectF(imageView.getDrawable().getBounds());
		imageView.getImageMatrix().mapRect(r);
		imageView.setTranslationX(clamp(imageView.getTranslationX() + _dx, imageView.getWidth(), imageView.getPivotX(), r.left, r.right));
		imageView.setTranslationY(clamp(imageView.getTranslationY() + _dy, imageView.getHeight(), imageView.getPivotY(), r.top, r.bottom));
	}
	
	// The translation along one side for a picture shown from _start to _end of a view _size long.
	private float clamp(float _t, float _size, float _pivot, float _start, float _end) {
		float min = _size - _pivot - (_end - _pivot) * scale;
		float max = -_pivot - (_start - _pivot) * scale;
		return min <= max ? Math.max(min, Math.min(max, _t)) : (min + max) / 2f;
	}
	
	// Called after the image changed: back to the whole picture.
	public void update() {
		imageView.setPivotX(imageView.getWidth() / 2f);
		imageView.setPivotY(imageView.getHeight() / 2f);
		setScale(1f);
	}
}
