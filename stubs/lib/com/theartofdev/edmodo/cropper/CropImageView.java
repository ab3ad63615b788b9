// Stand-in for the edmodo CropImageView (not on Maven Central): a View that loads a picture from a
// Uri on a background thread, shows it fitted with a crop window (rectangle or oval) and returns the
// part under the window. The window starts in the area given to setCropRect, clipped to the picture
// (the whole picture if none): the largest centred rectangle of the aspect ratio in it when the
// ratio is fixed, else all of it. A one-finger drag that starts in the window moves it within the
// picture. getCroppedImage() returns that rectangle of the rotated picture, also for the oval shape.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import java.io.FileInputStream;
import java.io.InputStream;

public class CropImageView extends View {
	public enum CropShape { RECTANGLE, OVAL }
	public enum Guidelines { OFF, ON_TOUCH, ON }
	public enum ScaleType { FIT_CENTER }
	
	private Bitmap original;
	private Bitmap bitmap;
	private final Rect crop = new Rect();
	private final Rect area = new Rect();
	private final Rect dragged = new Rect();
	private boolean dragging = false;
	private float downX;
	private float downY;
	private int degrees = 0;
	private int aspectX = 1;
	private int aspectY = 1;
	private boolean fixedAspect = false;
	private CropShape shape = CropShape.RECTANGLE;
	private Guidelines guidelines = Guidelines.ON_TOUCH;
	private boolean showProgress = true;
	private boolean loading = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public CropImageView(Context _context) {
		this(_context, null);
	}
	
	public CropImageView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
	}
	
	public void setImageUriAsync(final Uri _uri) {
		loading = true;
		invalidate();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap b = decode(_uri);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						loading = false;
						original = b;
						update();
					}
				});
			}
		}).start();
	}
	
	// A Uri without a scheme (a plain path) or with file: is read from the file system; sides are
	// halved until both are at most 2048 pixels.
	private Bitmap decode(Uri _uri) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			decode(_uri, o);
			o.inJustDecodeBounds = false;
			o.inSampleSize = 1;
			while (o.outWidth / o.inSampleSize > 2048 || o.outHeight / o.inSampleSize > 2048) o.inSampleSize *= 2;
			return decode(_uri, o);
		} catch (Exception e) {
			return null;
		}
	}
	
	private Bitmap decode(Uri _uri, BitmapFactory.Options _o) throws Exception {
		boolean file = _uri.getScheme() == null || "file".equals(_uri.getScheme());
		try (InputStream in = file ? new FileInputStream(_uri.getPath()) : getContext().getContentResolver().openInputStream(_uri)) {
			return BitmapFactory.decodeStream(in, null, _o);
		}
	}
	
	// Rebuilds the rotated picture and puts the crop window back to its default place in the area.
	private void update() {
		if (original != null) {
			Matrix m = new Matrix();
			m.postRotate(degrees);
			bitmap = degrees == 0 ? original : Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);
			Rect in = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			if (!area.isEmpty()) in.intersect(area);
			int w = in.width();
			int h = in.height();
			if (fixedAspect) {
				if ((long) w * aspectY > (long) h * aspectX) w = h * aspectX / aspectY;
				else h = w * aspectY / aspectX;
			}
			int l = in.left + (in.width() - w) / 2;
			int t = in.top + (in.height() - h) / 2;
			crop.set(l, t, l + w, t + h);
		}
		invalidate();
	}
	
	public void rotateImage(int _degrees) {
		degrees = ((degrees + _degrees) % 360 + 360) % 360;
		update();
	}
	
	public int getRotatedDegrees() {
		return degrees;
	}
	
	public Bitmap getCroppedImage() {
		if (bitmap == null) return null;
		return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
	}
	
	public void setAspectRatio(int _aspectX, int _aspectY) {
		aspectX = _aspectX;
		aspectY = _aspectY;
		update();
	}
	
	public void setFixedAspectRatio(boolean _fixed) {
		fixedAspect = _fixed;
		update();
	}
	
	// In picture pixels; kept for the pictures loaded or rotated later.
	public void setCropRect(Rect _rect) {
		area.set(_rect);
		update();
	}
	
	public void setCropShape(CropShape _shape) {
		shape = _shape;
		invalidate();
	}
	
	public void setGuidelines(Guidelines _guidelines) {
		guidelines = _guidelines;
		invalidate();
	}
	
	// The picture is always fitted to the view.
	public void setScaleType(ScaleType _scaleType) {
	}
	
	// The stand-in does not zoom into the crop window.
	public void setAutoZoomEnabled(boolean _enabled) {
	}
	
	public void setShowProgressBar(boolean _show) {
		showProgress = _show;
		invalidate();
	}
	
	// A drag that starts in the window moves it by the same distance on the picture, kept inside it.
	@Override
	public boolean onTouchEvent(MotionEvent _e) {
		if (bitmap == null) return false;
		float s = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		float x = (_e.getX() - (getWidth() - bitmap.getWidth() * s) / 2f) / s;
		float y = (_e.getY() - (getHeight() - bitmap.getHeight() * s) / 2f) / s;
		if (_e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if (!crop.contains((int) x, (int) y)) return false;
			dragging = true;
			downX = x;
			downY = y;
			dragged.set(crop);
		} else if (_e.getActionMasked() == MotionEvent.ACTION_MOVE && dragging) {
			crop.offsetTo(Math.max(0, Math.min(bitmap.getWidth() - crop.width(), dragged.left + Math.round(x - downX))),
					Math.max(0, Math.min(bitmap.getHeight() - crop.height(), dragged.top + Math.round(y - downY))));
			invalidate();
		} else if (_e.getActionMasked() == MotionEvent.ACTION_UP || _e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			dragging = false;
		}
		return true;
	}
	
	@Override
	protected void onDraw(Canvas _canvas) {
		super.onDraw(_canvas);
		if (bitmap == null) {
			if (loading && showProgress) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(6);
				paint.setColor(Color.LTGRAY);
				_canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 40, paint);
			}
			return;
		}
		float s = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		float dx = (getWidth() - bitmap.getWidth() * s) / 2f;
		float dy = (getHeight() - bitmap.getHeight() * s) / 2f;
		RectF image = new RectF(dx, dy, dx + bitmap.getWidth() * s, dy + bitmap.getHeight() * s);
		RectF window = new RectF(dx + crop.left * s, dy + crop.top * s, dx + crop.right * s, dy + crop.bottom * s);
		_canvas.drawBitmap(bitmap, null, image, null);
		Path p = new Path();
		p.setFillType(Path.FillType.EVEN_ODD);
		p.addRect(image, Path.Direction.CW);
		if (shape == CropShape.OVAL) p.addOval(window, Path.Direction.CW);
		else p.addRect(window, Path.Direction.CW);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xAA000000);
		_canvas.drawPath(p, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.WHITE);
		if (shape == CropShape.OVAL) _canvas.drawOval(window, paint);
		else _canvas.drawRect(window, paint);
		if (guidelines == Guidelines.ON) {
			paint.setStrokeWidth(1);
			for (int i = 1; i < 3; i++) {
				float x = window.left + window.width() * i / 3f;
				float y = window.top + window.height() * i / 3f;
				_canvas.drawLine(x, window.top, x, window.bottom, paint);
				_canvas.drawLine(window.left, y, window.right, y, paint);
			}
		}
	}
}
