package ir.peltetec;

import android.graphics.drawable.GradientDrawable;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Helper class for generating gradient drawables with caching for better
 * performance.
 */
public class GraphicsHelper {

	/**
	 * Rounded drawables are handed out as separate copies of the cached entry. Custom gradient
	 * drawables are shared: every caller of getCustomGradientDrawable with the same key gets the
	 * same instance, so changing its color, alpha or bounds affects every view using it. Entries
	 * are never removed.
	 */
	private static HashMap<String, GradientDrawable> gradientCache = new HashMap<>();

	/**
	 * Generates a rounded drawable with the specified radius and color.
	 *
	 * @param radius The radius of the rounded corners.
	 * @param color  The color of the drawable.
	 * @return A GradientDrawable with the specified properties.
	 */
	public static GradientDrawable getRoundedDrawable(int radius, int color) {
		String key = "radius:" + radius + "_color:" + color;
		if (gradientCache.containsKey(key)) {
			return (GradientDrawable) gradientCache.get(key).getConstantState().newDrawable().mutate();
		}

		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(radius);
		drawable.setColor(color);
		gradientCache.put(key, drawable);
		return (GradientDrawable) drawable.getConstantState().newDrawable().mutate();
	}

	/**
	 * Returns a red colored gradient drawable.
	 *
	 * @return A GradientDrawable with red color.
	 */
	public static GradientDrawable getRedGradient() {
		// An alpha byte of 0x40 is 64 of 255, about 25% opacity.
		return getRoundedDrawable(10, 0x40FF0000);
	}

	/**
	 * Returns a green colored gradient drawable.
	 *
	 * @return A GradientDrawable with green color.
	 */
	public static GradientDrawable getGreenGradient() {
		return getRoundedDrawable(10, 0x4000FF00);
	}

	/**
	 * Creates a custom gradient drawable with specified colors and orientation.
	 *
	 * @param colors      An array of integer colors.
	 * @param orientation The orientation of the gradient.
	 * @param corners     An array of corner radii ordered as top-left, top-right,
	 *                    bottom-right, bottom-left.
	 * @param alpha       Transparency level of the drawable.
	 * @return A GradientDrawable with the specified properties.
	 */
	public static GradientDrawable getCustomGradientDrawable(int[] colors, GradientDrawable.Orientation orientation, float[] corners, float alpha) {
		String key = "colors:" + Arrays.toString(colors) + "_orientation:" + orientation.toString() + "_corners:" + Arrays.toString(corners) + "_alpha:" + alpha;
		if (gradientCache.containsKey(key)) {
			return gradientCache.get(key);
		}

		GradientDrawable drawable = new GradientDrawable(orientation, colors);
		// setCornerRadii expects eight values, an x and y radius for each corner.
		float[] radii = corners;
		if (corners != null && corners.length == 4) {
			radii = new float[]{corners[0], corners[0], corners[1], corners[1], corners[2], corners[2], corners[3], corners[3]};
		}
		drawable.setCornerRadii(radii);
		// The cast truncates, e.g. an alpha of 0.5 gives 127.
		drawable.setAlpha((int) (alpha * 255));
		gradientCache.put(key, drawable);
		return drawable;
	}
}
