/*
 * Chooses Robolectric's graphics mode by whether native graphics resources exist for this OS and
 * CPU, and records where the picture goes. It then runs the nested Robolectric test through
 * JUnitCore, so both system properties are set before that test's runner starts. The nested test
 * loads native graphics, starts the server, sets up the app package's launcher activity and polls
 * the window's visible texts until they stop changing. It prints that description and, in native
 * mode only, draws the decor view into a PNG. Failures of the nested run are printed as traces and
 * fail the outer test.
 */
package com.melvobex.android.greenland.iwork.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * README "Start" (not one of the tests): starts the server stand-in, launches the manifest's launcher activity under
 * Robolectric, prints what its first screen shows and saves a picture of it (start-screen.png in the build directory)
 * where Robolectric's native graphics exist for this machine.
 */
public class StartApp {

    @Test
    public void start() {
        // Anything not starting with "mac" counts as Linux: "Mac OS X" gives "mac" and "Windows
        // 10" gives "linux".
        String os = System.getProperty("os.name").toLowerCase().startsWith("mac") ? "mac" : "linux";
        // The JVM says "amd64" where the resource folders say "x86_64", so native/linux/x86_64/ is
        // looked up; other architecture names pass through unchanged.
        String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
        boolean canDraw = StartApp.class.getClassLoader().getResource("native/" + os + "/" + arch + "/") != null;
        System.setProperty("robolectric.graphicsMode", canDraw ? "NATIVE" : "LEGACY");
        // The test classes' code source is a directory, so its parent is the build directory where
        // the picture is written.
        File testClasses = new File(StartApp.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        System.setProperty("start.picture", new File(testClasses.getParentFile(), "start-screen.png").getPath());
        // Running FirstScreen here, not as its own test, means the properties above are in place
        // when its Robolectric runner is created.
        Result result = JUnitCore.runClasses(FirstScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        assertTrue(result.wasSuccessful());
    }

    @RunWith(RobolectricTestRunner.class)
    public static class FirstScreen {

        @Test
        public void show() throws Exception {
            // native graphics and their NIO buffer references load on the first bitmap and its pixel copy:
            // here, on this thread, not on an image loader's
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
            TestSupport.startServer();
            // the app's own launcher: the manifest also gives the lock firmware sample a launcher entry
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
            Class<? extends Activity> launcher = null;
            for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0)) {
                // Only activities whose class lies inside the app's own package count; if several
                // do, the last one listed wins.
                if (info.activityInfo.name.startsWith(pkg + ".")) {
                    launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                }
            }
            // The launch intent is aimed at the resolved class, so the activity gets the intent a
            // launcher would send; setup() takes it through create, start and resume.
            Activity activity = Robolectric.buildActivity(launcher, launch.setClassName(pkg, launcher.getName())).setup().get();
            View root = activity.getWindow().getDecorView();
            // the screen is ready when what it shows stops changing (the server's answers have arrived)
            String shown = "";
            long stableSince = System.currentTimeMillis();
            long deadline = stableSince + 15000;
            // The loop ends once the description has been unchanged for 1.5 s, or after 15 s in
            // all. A change seen at 0.4 s moves stableSince, so the loop ends near 1.9 s.
            while (System.currentTimeMillis() - stableSince < 1500 && System.currentTimeMillis() < deadline) {
                // The condition already holds, so this only idles the main looper, running
                // callbacks the HTTP client posted there.
                TestSupport.waitUntil(() -> true);
                Thread.sleep(100);
                String now = describe(root, new StringBuilder()).toString();
                if (!now.equals(shown)) {
                    shown = now;
                    stableSince = System.currentTimeMillis();
                }
            }
            System.out.println("Launcher activity: " + launcher.getName());
            System.out.println("First screen shows:");
            System.out.print(shown);
            // Drawing and PNG compression are done only under native graphics; legacy mode prints
            // a message instead.
            if (System.getProperty("robolectric.graphicsMode").equals("NATIVE")) {
                Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new android.graphics.Canvas(picture));
                File file = new File(System.getProperty("start.picture"));
                try (OutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Picture: " + file);
            } else {
                System.out.println("No picture: Robolectric has no native graphics for " + System.getProperty("os.arch"));
            }
        }

        /** The texts and labelled images the user sees, one a line, in screen order. */
        private static StringBuilder describe(View view, StringBuilder out) {
            // A hidden view returns before its children are visited, so nothing inside a hidden
            // container is listed.
            if (!view.isShown()) {
                return out;
            }
            // Empty texts are skipped; EditText and Button are TextViews too, so typed text and
            // button labels are listed.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append("  ").append(((TextView) view).getText()).append('\n');
            } else if (view instanceof ImageView && view.getContentDescription() != null) {
                out.append("  [").append(view.getContentDescription()).append("]\n");
            }
            // Children are visited depth-first in index order, which gives the lines their screen
            // order.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    describe(((ViewGroup) view).getChildAt(i), out);
                }
            }
            return out;
        }
    }
}
