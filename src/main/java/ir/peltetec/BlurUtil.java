/*
 * Blurs a LinearLayout in one of two ways, chosen by platform level. On Android 12 and above a
 * RenderEffect blur is attached to the view itself, so the view renders blurred. Below that, the
 * view is drawn into an ARGB_8888 bitmap, blurred with the RenderScript intrinsic and set as the
 * view's background. That fallback needs the view already laid out, because the bitmap takes the
 * view's current width and height.
 */
package ir.peltetec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.widget.LinearLayout;

public class BlurUtil {

    /**
     * The same radius is used on both axes of the RenderEffect. On the older path it is capped at
     * 25, and if the capture fails the background is left unchanged.
     */
    public static void applyBlur(Context context, LinearLayout view, float radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Method 1: RenderEffect (Android 12+)
            RenderEffect blurEffect = RenderEffect.createBlurEffect(
                    radius,
                    radius,
                    Shader.TileMode.CLAMP
            );
            view.setRenderEffect(blurEffect);
        } else {
            // Method 2: RenderScript blur for older versions
            Bitmap blurredBitmap = createBlurredBitmap(context, view, radius);
            if (blurredBitmap != null) {
                view.setBackground(new BitmapDrawable(context.getResources(), blurredBitmap));
            }
        }
    }

    /**
     * Returns the blurred snapshot, or null if any step throws. For example, a view with zero
     * width makes createBitmap throw, and the catch turns that into null.
     */
    private static Bitmap createBlurredBitmap(Context context, View view, float radius) {
        try {
            // Capture the view as a bitmap
            Bitmap originalBitmap = Bitmap.createBitmap(
                    view.getWidth(),
                    view.getHeight(),
                    Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(originalBitmap);
            view.draw(canvas);

            // Apply blur using RenderScript
            RenderScript rs = RenderScript.create(context);
            try {
                Allocation inAlloc = Allocation.createFromBitmap(rs, originalBitmap);
                Allocation outAlloc = Allocation.createTyped(rs, inAlloc.getType());

                ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                // ScriptIntrinsicBlur only accepts radii above 0 and up to 25. A radius of 40
                // becomes 25 and 10 stays 10, while 0 or less still throws and ends in the outer
                // catch.
                script.setRadius(Math.min(25f, radius)); // Max radius is 25
                script.setInput(inAlloc);
                script.forEach(outAlloc);

                // The output is copied back over the capture bitmap, which then becomes the
                // result, so no second bitmap is allocated.
                outAlloc.copyTo(originalBitmap);
            } finally {
                // The RenderScript context is released even when the blur throws, and the
                // exception then reaches the outer catch.
                rs.destroy();
            }

            return originalBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
