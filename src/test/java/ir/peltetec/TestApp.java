package ir.peltetec;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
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

    private TestApp() {}
}
