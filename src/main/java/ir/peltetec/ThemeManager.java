/*
 * Reads a JSON theme from the app's themes asset folder and checks its signature, top-level keys
 * and required colors. The result goes through ThemeCallback synchronously on the calling thread.
 * toSketchColor turns a validated #RRGGBB value into an opaque ARGB int.
 */
package ir.peltetec;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ThemeManager {
    public interface ThemeCallback {
        void onThemeReady(JSONObject theme);
        void onThemeError(String error);
    }

    public static void loadTheme(Context context, String themeFilePath, ThemeCallback callback) {
        try {
            InputStream is = context.getAssets().open("themes/" + themeFilePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder content = new StringBuilder();
            String line;

            // Lines are joined without separators; JSON treats line breaks only as whitespace, so
            // parsing is unaffected.
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
            is.close();

            JSONObject theme = new JSONObject(content.toString());

            if (!theme.has("signature") || !theme.getString("signature").equals("rchatheme_v1")) {
                callback.onThemeError("امضا نادرست است");
                return;
            }

            if (!theme.has("theme_name") || !theme.has("is_dark") || !theme.has("colors")) {
                callback.onThemeError("کلیدهای اصلی ناقص هستند");
                return;
            }

            JSONObject colors = theme.getJSONObject("colors");
            // Adding keys to this array requires more colors; each one must be '#' followed by six
            // hex digits.
            String[] requiredColors = new String[]{"light_background"};

            for (String key : requiredColors) {
                if (!colors.has(key)) {
                    callback.onThemeError("کلید رنگ ناقص: " + key);
                    return;
                }
                String value = colors.getString(key);
                if (!value.matches("^#([A-Fa-f0-9]{6})$")) {
                    callback.onThemeError("فرمت رنگ نامعتبر برای: " + key);
                    return;
                }
            }

            callback.onThemeReady(theme);

        } catch (Exception e) {
            callback.onThemeError("خطا در بارگذاری تم: " + e.getMessage());
        }
    }

    public static int toSketchColor(String themeColor) {
        // Example: "#336699" becomes "FF336699" and parses as 0xFF336699. A long is needed because
        // that exceeds Integer.MAX_VALUE, and the int cast keeps the ARGB bits.
        String withAlpha = themeColor.replace("#", "FF");
        long colorLong = Long.parseLong(withAlpha, 16);
        return (int) colorLong;
    }
}
