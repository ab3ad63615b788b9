// Stand-in for RippleAnimation (not on Maven Central): create(view) takes a snapshot of the window;
// start() lays it over the activity's decor view and opens a growing circle from the view's centre
// that reveals the screen underneath, then removes itself.
package com.wuyr.rippleanimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

public class RippleAnimation extends View {
	private final ViewGroup decor;
	private final Bitmap snapshot;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float cx;
	private final float cy;
	private final float maxRadius;
	private float radius = 0;
	private long duration = 500;
	
	private RippleAnimation(View _view) {
		super(_view.getContext());
		decor = (ViewGroup) _view.getRootView();
		int w = decor.getWidth();
		int h = decor.getHeight();
		snapshot = w > 0 && h > 0 ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) : null;
		int[] at = new int[2];
		int[] root = new int[2];
		_view.getLocationInWindow(at);
		decor.getLocationInWindow(root);
		cx = at[0] - root[0] + _view.getWidth() / 2f;
		cy = at[1] - root[1] + _view.getHeight() / 2f;
		maxRadius = (float) Math.hypot(Math.max(cx, w - cx), Math.max(cy, h - cy));
		if (snapshot != null) {
			decor.draw(new Canvas(snapshot));
			paint.setShader(new BitmapShader(snapshot, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
	}
	
	public static RippleAnimation create(View _view) {
		return new RippleAnimation(_view);
	}
	
	public RippleAnimation setDuration(long _duration) {
		duration = _duration;
		return this;
	}
	
	public void start() {
		if (snapshot == null) return;
		decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ValueAnimator a = ValueAnimator.ofFloat(0, maxRadius);
		a.setDuration(duration);
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator _a) {
				radius = (float) _a.getAnimatedValue();
				invalidate();
			}
		});
		a.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator _a) {
				decor.removeView(RippleAnimation.this);
			}
		});
		a.start();
	}
	
	// The old screen everywhere except inside the circle.
	@Override
	protected void onDraw(Canvas _canvas) {
		Path p = new Path();
		p.setFillType(Path.FillType.EVEN_ODD);
		p.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		p.addCircle(cx, cy, radius, Path.Direction.CW);
		_canvas.drawPath(p, paint);
	}
}
