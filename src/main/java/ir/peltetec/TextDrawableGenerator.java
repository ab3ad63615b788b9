/*
 * Renders a square bitmap of a diagonal two-color gradient with up to two white initials centered
 * on it, used as an avatar placeholder.
 */
package ir.peltetec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;

public class TextDrawableGenerator {

    public static Bitmap generate(Context context,String title, int startColor, int endColor, int size) {
        // Null or blank titles become "?".
        if (title == null || title.trim().isEmpty()) title = "?";

        String cleaned = title.trim().replaceAll("\\s+", " ");
        String[] parts = cleaned.split(" ");

        String abrName;
        // Example: "john smith" gives J, ZWNJ, S; "ali" gives A, ZWNJ, L; "x" gives X. The
        // zero-width non-joiner keeps letters of joining scripts from connecting.
        String firstChar = parts[0].substring(0, 1);
        if (parts.length >= 2) {
            String secondChar = parts[1].substring(0, 1);
            abrName = firstChar + "\u200C" + secondChar;
        } else if (parts[0].length() >= 2) {
            String twoChars = parts[0].substring(1, 2);
            abrName = firstChar + "\u200C" + twoChars;
        } else {
            abrName = firstChar;
        }

        abrName = abrName.toUpperCase();

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint bgPaint = new Paint();
        LinearGradient gradient = new LinearGradient(
                0, 0, size, size,
                startColor, endColor,
                Shader.TileMode.CLAMP
        );
        bgPaint.setShader(gradient);
        bgPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, size, size, bgPaint);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/dana.ttf");
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        // The text is 30% of the side, so 60px for size 200.
        textPaint.setTextSize(size * 0.30f);
        textPaint.setTypeface(typeface);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyphs sit vertically centered.
        float textY = (size / 2f) - ((fm.ascent + fm.descent) / 2f);

        canvas.drawText(abrName, size / 2f, textY, textPaint);

        return bitmap;
    }
}
