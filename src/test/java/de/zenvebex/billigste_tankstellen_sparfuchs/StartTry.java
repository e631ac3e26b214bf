/*
 * Starts the local ApiServer, launches StartupActivity with the launcher intent, and then builds
 * each activity that a finishing activity started, stopping at the first one that stays open.
 * After draining the main looper, it prints that screen's class and title. It then prints every
 * visible non-empty text through a recursive walk of the decor view. Finally it draws the decor
 * view into a bitmap and writes it as a PNG. The finally block stops the server even when one of
 * these steps throws.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import apiserver.ApiServer;

/**
 * The README's start: the replacement server, then the launcher activity, followed through the
 * activities it starts to the first real screen, whose title and visible texts are printed and
 * whose screenshot is written to target/start-screen.png. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "de-rDE-w411dp-h731dp")
public class StartTry {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(ApiServer.PORT);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity activity = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
            Intent next;
            // The chase only moves on while the current activity is finishing and has queued a
            // start. An activity that stays open, or finishes without starting anything, ends the
            // loop, so the loop stops at the first screen that remains.
            while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                // The component's class name is loaded by reflection and narrowed with asSubclass,
                // which throws ClassCastException if the started component is not an Activity. The
                // same intent is passed on, so the next screen sees the extras it was started
                // with.
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            // Runs the work the final screen posted while it was being set up, so its texts and
            // layout are settled before they are read and drawn.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("Screen: " + activity.getClass().getSimpleName());
            System.out.println("Title: " + activity.getTitle());
            printTexts(activity.getWindow().getDecorView());

            View decor = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which the @Config qualifiers fix at
            // 411×731 dp. createBitmap throws IllegalArgumentException if either size is zero.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws
            // FileNotFoundException if the target directory does not exist.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk over the view tree. isShown is false for any view with a hidden ancestor,
     * so a hidden subtree is skipped as a whole.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        // A TextView is printed only if it has text and getGlobalVisibleRect reports some area on
        // screen, so views that are fully clipped are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
