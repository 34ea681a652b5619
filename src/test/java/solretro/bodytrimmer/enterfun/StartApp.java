/*
 * Runs the app as one test. Starting from the launcher intent, it builds each activity that the
 * previous one started and settles it, until no further activity is started, then draws the last
 * screen's window to a PNG file. settle is also used by StartScreensTest to wait for background
 * network tasks.
 */
package solretro.bodytrimmer.enterfun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's host: starts the launcher activity of the manifest under Robolectric with native
 * graphics, runs its looper, AsyncTasks and timers, follows each activity that it starts into the
 * next, and writes the screen it ends on to target/screen.png. Run it with
 * mvn test -Dtest=StartApp -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8099
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // The loop stops on a null intent or on one without a component, such as a view intent for
        // a web page, because no activity of the app can be built from it.
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start and resume and makes the window visible, so the screen is
            // laid out before it settles.
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            settle(5);
            intent = shadowOf(app).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("StartApp: ended on " + activity.getClass().getSimpleName() + ", screen in target/screen.png");
    }

    /**
     * Runs the main looper until no AsyncTask is left running, then moves the clock on by the
     * given seconds.
     */
    static void settle(int seconds) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Requires three quiet checks in a row, about 30 ms, because a finishing task can post
        // work that starts another task; the cap of 1000 rounds limits the wait to about ten
        // seconds of sleeping.
        for (int quiet = 0, i = 0; quiet < 3 && i < 1000; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            // A busy pool resets the count, so a task that starts between two checks is also
            // waited for.
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
        // Moving the clock runs delayed posts such as a splash timer; settle(0) skips this step.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }
}
