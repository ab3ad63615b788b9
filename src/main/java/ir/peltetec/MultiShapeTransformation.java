/*
 * A Glide bitmap transformation that cuts an image into one of four shapes: a rectangle with one
 * corner radius, a rectangle with four separate corner radii, a circle, or a regular polygon with
 * rounded vertices. transform paints the shape path onto a bitmap the size of the source, then
 * draws the source through it so that only pixels inside the shape are kept. equals, hashCode and
 * updateDiskCacheKey are built from the configured fields, so Glide can tell configurations apart
 * when caching.
 */
package ir.peltetec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MultiShapeTransformation extends BitmapTransformation {

	// Enum to define different shapes available
	public enum ShapeType {
		ROUND_CORNERS, POLYGON, CIRCLE, CUSTOM_ROUNDED_CORNERS
	}

	private static final String ID = "ir.peltetec.MultiShapeTransformation";
	private static final byte[] ID_BYTES = ID.getBytes(StandardCharsets.UTF_8);

	private final ShapeType shapeType;
	private final int sides;
	private final float radius;
	private final float topLeftRadius;
	private final float topRightRadius;
	private final float bottomRightRadius;
	private final float bottomLeftRadius;

	// Constructor for polygon and circle/round corners shapes
	public MultiShapeTransformation(ShapeType shapeType, int sides, float radius) {
		this.shapeType = shapeType;
		// Any value below 3 is raised to 3, so 2 becomes 3. The clamp runs for every shape type,
		// and equals compares the clamped value.
		this.sides = Math.max(3, sides); // Minimum polygon sides is 3
		this.radius = radius;
		this.topLeftRadius = radius;
		this.topRightRadius = radius;
		this.bottomRightRadius = radius;
		this.bottomLeftRadius = radius;
	}

	// Constructor for custom rounded corners
	public MultiShapeTransformation(ShapeType shapeType, float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
		this.shapeType = shapeType;
		// Fixed values keep equality and the cache key stable for this constructor. The
		// custom-corner branch of transform reads only the four corner fields.
		this.sides = 4; // Custom rounded corners has 4 sides.
		this.radius = 0;
		this.topLeftRadius = topLeftRadius;
		this.topRightRadius = topRightRadius;
		this.bottomRightRadius = bottomRightRadius;
		this.bottomLeftRadius = bottomLeftRadius;
	}

	@Override
	protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
		int width = toTransform.getWidth();
		int height = toTransform.getHeight();

		Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Path path = new Path();
		float centerX = width / 2f;
		float centerY = height / 2f;
		// This local value shadows the field. It is half the shorter side, so a 200x100 image
		// gives 50 and the circle or polygon fits inside. Corner rounding reads this.radius
		// instead.
		float radius = Math.min(width, height) / 2f;

		switch (shapeType) {
		case CUSTOM_ROUNDED_CORNERS:
			// Constructs a path for each corner with specific radius
			float[] radii = new float[] { topLeftRadius - 0.7f, topLeftRadius - 0.7f, topRightRadius - 0.7f, topRightRadius - 0.7f, bottomRightRadius - 0.7f, bottomRightRadius - 0.7f, bottomLeftRadius - 0.7f, bottomLeftRadius - 0.7f };
			// The rectangle is inset half a pixel on each side, and each radius is reduced by 0.7,
			// so a corner of 10 is drawn as 9.3.
			path.addRoundRect(new RectF(0.5f, 0.5f, width - 0.5f, height - 0.5f), radii, Path.Direction.CW);
			break;

		case ROUND_CORNERS:
			// Constructs a path with rounded corners with the same radius in all corner
			float roundRadius = this.radius;
			path.addRoundRect(0, 0, width, height, roundRadius, roundRadius, Path.Direction.CW);
			break;

		case CIRCLE:
			// Adds a circle path at the center with the calculated radius
			path.addCircle(centerX, centerY, radius, Path.Direction.CW);
			break;

		case POLYGON:
			// Constructs a rounded polygon by calculating points and smoothing corners

			float[] xPoints = new float[sides];
			float[] yPoints = new float[sides];
			double angleStep = 2 * Math.PI / sides;

			for (int i = 0; i < sides; i++) {
				// Subtracting π/2 puts vertex 0 directly above the center, because y grows
				// downward. With 4 sides the vertices fall at top, right, bottom and left.
				double angle = i * angleStep - Math.PI / 2;
				xPoints[i] = (float) (centerX + radius * Math.cos(angle));
				yPoints[i] = (float) (centerY + radius * Math.sin(angle));
			}

			for (int i = 0; i < sides; i++) {
				int next = (i + 1) % sides;
				int prev = (i - 1 + sides) % sides;

				float prevX = xPoints[prev];
				float prevY = yPoints[prev];
				float currX = xPoints[i];
				float currY = yPoints[i];
				float nextX = xPoints[next];
				float nextY = yPoints[next];

				float vxPrev = currX - prevX;
				float vyPrev = currY - prevY;

				float vxNext = nextX - currX;
				float vyNext = nextY - currY;

				float lengthPrev = (float) Math.sqrt(vxPrev * vxPrev + vyPrev * vyPrev);
				float lengthNext = (float) Math.sqrt(vxNext * vxNext + vyNext * vyNext);

				// The start and end points lie this.radius along the incoming and outgoing edges.
				// quadTo uses the vertex as its control point, which rounds the corner between
				// them.
				float startX = currX - (vxPrev / lengthPrev) * this.radius;
				float startY = currY - (vyPrev / lengthPrev) * this.radius;
				float endX = currX + (vxNext / lengthNext) * this.radius;
				float endY = currY + (vyNext / lengthNext) * this.radius;

				// The first vertex opens the path. Each later vertex adds a straight edge from the
				// previous curve's end, and close joins the last curve back to the first start.
				if (i == 0) {
					path.moveTo(startX, startY);
				} else {
					path.lineTo(startX, startY);
				}

				path.quadTo(currX, currY, endX, endY);
			}

			// Close the polygon path
			path.close();
		    break;
		}

		// Draw the path onto the canvas and mask the bitmap with it
		canvas.drawPath(path, paint);
		// SRC_IN keeps source pixels only where the shape was already painted. The source is drawn
		// at the origin without scaling.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(toTransform, 0, 0, paint);

		return bitmap;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof MultiShapeTransformation) {
			MultiShapeTransformation other = (MultiShapeTransformation) o;
			return ((other.shapeType == this.shapeType) && (other.sides == this.sides) && (other.radius == this.radius)
					&& (other.topLeftRadius == this.topLeftRadius) && (other.topRightRadius == this.topRightRadius)
					&& (other.bottomRightRadius == this.bottomRightRadius) && (other.bottomLeftRadius == this.bottomLeftRadius));
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The hash uses only sides, the integer part of radius and the shape. Equal objects still
		// hash alike, and equals separates instances that differ only in corner radii.
		return 965386042 + sides * 1000 + (int) radius + shapeType.hashCode();
	}

	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
		// For ROUND_CORNERS with 3 sides and radius 12, the key is
		// "ir.peltetec.MultiShapeTransformation312.0ROUND_CORNERS12.0,12.0,12.0,12.0".
		String data = ID + sides + radius + shapeType + topLeftRadius + "," + topRightRadius + "," + bottomRightRadius + "," + bottomLeftRadius;
		messageDigest.update(data.getBytes(StandardCharsets.UTF_8));
	}
}
