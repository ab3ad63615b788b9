// Stand-in for ClockView (not on Maven Central): a View that draws an analog clock of the current
// time (face, hour marks, hour/minute/second hands) and redraws every second while attached.
package com.clock.clockviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import java.util.Calendar;

public class ClockView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			invalidate();
			postDelayed(this, 1000 - System.currentTimeMillis() % 1000);
		}
	};
	
	public ClockView(Context _context) {
		this(_context, null);
	}
	
	public ClockView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(tick);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas _canvas) {
		super.onDraw(_canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy) * 0.9f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(r / 30f);
		_canvas.drawCircle(cx, cy, r, paint);
		for (int i = 0; i < 12; i++) {
			hand(_canvas, i * 30, r * 0.85f, r * 0.95f, cx, cy);
		}
		Calendar c = Calendar.getInstance();
		float sec = c.get(Calendar.SECOND);
		float min = c.get(Calendar.MINUTE) + sec / 60f;
		float hour = c.get(Calendar.HOUR) + min / 60f;
		paint.setColor(Color.DKGRAY);
		paint.setStrokeWidth(r / 15f);
		hand(_canvas, hour * 30, 0, r * 0.5f, cx, cy);
		paint.setStrokeWidth(r / 25f);
		hand(_canvas, min * 6, 0, r * 0.75f, cx, cy);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(r / 60f);
		hand(_canvas, sec * 6, 0, r * 0.85f, cx, cy);
	}
	
	// A line on the ray at deg degrees clockwise from 12 o'clock, from radius r0 to r1.
	private void hand(Canvas _canvas, float _deg, float _r0, float _r1, float _cx, float _cy) {
		double a = Math.toRadians(_deg);
		float sin = (float) Math.sin(a);
		float cos = (float) Math.cos(a);
		_canvas.drawLine(_cx + _r0 * sin, _cy - _r0 * cos, _cx + _r1 * sin, _cy - _r1 * cos, paint);
	}
}
