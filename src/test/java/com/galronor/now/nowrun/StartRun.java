/*
 * Builds a visual walk through the app's first two screens, run under JUnit. It loads
 * stubs/server/datos.json into TestBackend, finds the first activity from the launcher intent
 * instead of naming it, waits for the splash screen's continue prompt and then taps through to the
 * next activity. show() renders each screen, and any dialog still showing on the second one, into
 * a 360×640 PNG and prints every visible text. The qualifiers and GraphicsMode fit that: at mdpi
 * one dp is one pixel, so the layout width matches the bitmap, and native graphics mode draws real
 * pixels.
 */
package com.galronor.now.nowrun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galronor.now.nowrun.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.Backend;

/**
 * The start (a run, not a test; the README names the command): starts the backend stand-in with
 * its data file, launches the app by its launcher intent, goes on to the home screen as a tap
 * would, writes a PNG of each screen into target/screens and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartRun {

    @Test
    public void start() throws Exception {
        // The path is relative, so the run must start from the module directory that contains
        // stubs/.
        Backend backend = TestBackend.with(new String(Files.readAllBytes(Paths.get("stubs/server/datos.json")), StandardCharsets.UTF_8));
        System.out.println("Backend stand-in on " + backend.baseUrl());
        // There is no @Rule here, so before() is called by hand to give the app its Android ID,
        // and after() never runs.
        new AppReset().before();

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher names something other than an
        // Activity.
        Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(first, launcher).setup().get();
        // The result of idleUntil is ignored: if the prompt hasn't appeared within about 5 s, the
        // splash is captured as it stands.
        TestBackend.idleUntil(() -> splash.findViewById(com.proyecto.atoquedepito.R.id.textViewContinuar).getVisibility() == View.VISIBLE);
        TestBackend.settle();
        show(splash, "1-splash");

        splash.findViewById(com.proyecto.atoquedepito.R.id.imageView).performClick();
        // If the tap started nothing, this is null and the next line fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        TestBackend.settle();
        show(home, "2-home");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is captured, and it goes into the same 360×640 frame
        // as the screens.
        if (dialog != null && dialog.isShowing()) show(dialog.getWindow().getDecorView(), "3-home-dialog", "dialog on " + home.getClass().getSimpleName());
    }

    private static void show(Activity activity, String name) throws Exception {
        show(activity.getWindow().getDecorView(), name, activity.getClass().getName());
    }

    private static void show(View root, String name, String title) throws Exception {
        // Measures exactly 360×640 pixels; at mdpi this equals the configured 360×640 dp screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling with white first means areas the views leave transparent come out white in the
        // PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens relative to the working directory, on the first call.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + title + " -> " + file);
        texts(root, "  ");
    }

    private static void texts(View view, String indent) {
        // A hidden or gone view is skipped together with all its children, so only visible text
        // gets printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
