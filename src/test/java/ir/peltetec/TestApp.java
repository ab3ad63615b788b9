package ir.peltetec;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: start activities the way Android does, and wait for network replies. */
final class TestApp {
    static SharedPreferences appData() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_data", Context.MODE_PRIVATE);
    }

    /** The activity the manifest names as MAIN/LAUNCHER, started as the home screen would. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(context, info.activityInfo.name);
        return start(main);
    }

    /** Starts the activity an Intent names, as Android would after startActivity. */
    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** The next activity the given one started, now started itself; null if none. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Robolectric's main looper is paused: run its queue until the condition holds or the deadline passes. */
    static boolean waitUntil(long millis, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) return false;
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        return true;
    }

    /** Every request the app has sent has had its reply (its callback is posted to the main looper). */
    static boolean settled() {
        okhttp3.OkHttpClient client = RequestNetworkController.getInstance().client;
        return client == null || client.dispatcher().runningCallsCount() == 0;
    }

    /** The text of the latest in-app banner (the screens' _AdvancedToast), or "". */
    static String toast() {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.TextView text = popup == null ? null : popup.getContentView().findViewById(R.id.text_toast);
        return text == null ? "" : text.getText().toString();
    }

    /** One touch event on the view, a finger at each (x, y) pair. */
    static void touch(View v, int action, float... xy) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Signs up through the login screen as a user would; returns the home screen it opens. */
    static Activity signUp(String username, String password) throws Exception {
        Activity login = launch();
        login.findViewById(R.id.mobile_login).performClick();
        login.findViewById(R.id.signup_ty).performClick();
        ((EditText) login.findViewById(R.id.edittext_username)).setText(username);
        ((EditText) login.findViewById(R.id.edittext_password)).setText(password);
        ((EditText) login.findViewById(R.id.edittext_password2)).setText(password);
        login.findViewById(R.id.login).performClick();
        if (!waitUntil(10000, login::isFinishing)) throw new AssertionError("sign-up did not finish for " + username);
        return next(login);
    }

    /** Another account, made through the stand-in's own register request; returns {auth, guid}. */
    static Map<String, Object> account(String username) throws Exception {
        Map<String, Object> inner = new HashMap<>();
        inner.put("username", username);
        inner.put("password", "pass12345");
        inner.put("password2", "pass12345");
        inner.put("device", "testDevice");
        inner.put("auth_type", "signup");
        return call("https://api.example/v2/auth/register", "YOUR_AES_KEY", "random", null, inner);
    }

    /** One request in the app's envelope (shared/API.md §1.3), sent as another client would. */
    static Map<String, Object> call(String url, String auth, String method, Map<String, Object> inner) throws Exception {
        return call(url, auth, auth, method, inner);
    }

    private static Map<String, Object> call(String url, String key, String auth, String method, Map<String, Object> inner) throws Exception {
        Map<String, Object> mdata = new HashMap<>();
        mdata.put("auth", auth);
        if (inner != null) mdata.put("data", AESCrypt.encrypt(key, new Gson().toJson(inner)));
        if (method != null) mdata.put("method", method);
        Map<String, Object> body = new HashMap<>();
        body.put("data_enc", AESCrypt.encrypt("", new Gson().toJson(mdata)));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new Gson().fromJson(reply.startsWith("{") ? reply : "{\"raw\":" + new Gson().toJson(reply) + "}",
                    new TypeToken<HashMap<String, Object>>() {}.getType());
        }
    }

    private TestApp() {}
}
