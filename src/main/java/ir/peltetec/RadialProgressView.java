/*
 * Draws a 270-degree arc whose start moves 6 degrees each frame. onDraw requests the next frame
 * itself through postInvalidateOnAnimation, so the spin keeps going while the view is drawn.
 */
package ir.peltetec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * An indeterminate progress indicator: an arc that spins while the view is shown.
 */
public class RadialProgressView extends View {
	
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float angle = 0;
	
	public RadialProgressView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// The stroke is 3dp converted by screen density, for example 9 pixels at density 3.
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.parseColor("#00B9B9"));
	}
	
	public void setProgressColor(int color) {
		paint.setColor(color);
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for a 40dp square. resolveSize lets an exact or smaller size from the parent win.
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by the full stroke width keeps the round caps inside the view. When width and
		// height differ, the arc sits in the top-left square.
		float inset = paint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight());
		oval.set(inset, inset, size - inset, size - inset);
		canvas.drawArc(oval, angle, 270, false, paint);
		// Wraps at 360, so 354 becomes 0 on the next frame.
		angle = (angle + 6) % 360;
		postInvalidateOnAnimation();
	}
}
