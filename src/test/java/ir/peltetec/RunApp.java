/*
 * Launches the app under Robolectric against a StandInServer, lets it run for three seconds, then
 * prints the visible view tree and saves the drawn window as a PNG. dump walks the tree depth
 * first, and try-with-resources closes the server when run ends.
 */
package ir.peltetec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Not a test: starts the app from its launcher activity as a user would, prints the view tree and
 *  draws the screen to target/screen.png. Excluded from the default run; start it with
 *  mvn -B test -Dtest=RunApp */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        try (StandInServer server = StandInServer.start()) {
            Activity activity = TestApp.launch();
            // The condition never holds, so this only lets the looper and background work run for
            // the full 3 s.
            TestApp.waitUntil(3000, () -> false);
            View root = activity.getWindow().getDecorView();
            dump(root, "");
            // createBitmap rejects a zero size, so a root that was never laid out still gets a 1
            // by 1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen drawn to target/screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        }
    }

    private static void dump(View v, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Only positive ids have entry names to look up; a view without an id (-1) prints none.
        String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
