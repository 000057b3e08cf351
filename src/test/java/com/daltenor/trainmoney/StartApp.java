/*
 * Runs one full app start under Robolectric and reports what it shows. The launcher activity is
 * built from the manifest's launch intent. The main looper is then advanced in small virtual
 * steps, with real pauses so background work can progress, until the splash has both started a
 * screen and registered a user. That first started screen is built as the home screen. UserSession
 * is read throughout, both as the sign that registration finished and as the source of the printed
 * balance and state.
 */
package com.daltenor.trainmoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daltenor.trainmoney.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.backend.BackendServer;

/**
 * The start: plays the host's part. Starts the backend stand-in on loopback, points the JVM's http
 * proxy at it, launches the manifest's launcher activity, lets the splash go on to the home screen,
 * then prints what the home screen shows and writes a PNG of it.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start().useAsProxy();
        // The finally block stops the server whether the start succeeds or an assertion or
        // exception ends the run early.
        try {
            Application app = RuntimeEnvironment.getApplication();
            // getLaunchIntentForPackage resolves the activity with the launcher category, so the
            // start needs no activity class named here.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            System.out.println("launched " + splash.getClass().getSimpleName());

            Intent next = null;
            // At most 300 rounds of 100 ms virtual time plus 20 ms real sleep, which is 30 s of
            // looper time. The loop ends early once the splash has started an activity and
            // UserSession holds a non-empty user code. idleFor only runs the main looper, so the
            // real sleep is what gives other threads time to finish.
            for (int i = 0; i < 300 && (next == null || UserSession.getInstance().getUserCode().isEmpty()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                // getNextStartedActivity removes the intent it returns, so only the first one is
                // kept and later polls cannot replace it.
                if (next == null) {
                    next = shadowOf(splash).getNextStartedActivity();
                }
            }
            System.out.println("splash registered user " + UserSession.getInstance().getUserCode()
                    + " and started " + (next == null ? "nothing" : next.getComponent().getShortClassName()));

            // Assumes the splash started an activity; if next is still null this throws
            // NullPointerException.
            Activity home = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // A fixed 3 s of looper time with no exit condition, letting the home screen's first
            // loads settle.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            View root = home.getWindow().getDecorView();
            StringBuilder tabs = new StringBuilder();
            // If the view is missing, findViewById gives null and collectTexts appends nothing, so
            // the line prints an empty list.
            collectTexts(root.findViewById(R.id.viewpagertab), tabs);
            System.out.println("home tabs: " + tabs.toString().trim());
            TextView gold = root.findViewById(R.id.myGold);
            System.out.println("gold balance: " + (gold == null ? "?" : gold.getText())
                    + " (" + UserSession.getInstance().getUserMoneyText() + " yuan)");
            System.out.println("user state: " + UserSession.getInstance().getUserState());

            // Without an exact measure and layout the decor view keeps zero size and draw leaves
            // the bitmap blank. NATIVE graphics mode makes the drawing produce real pixels.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start/home.png").getAbsoluteFile();
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so Android ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("home screen picture: " + png);
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth-first and appends each TextView's text followed by a space. For tabs
     * with texts A and B the result is "A B ", which is trimmed before printing. Views that are
     * neither a TextView nor a ViewGroup, and null, add nothing.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
