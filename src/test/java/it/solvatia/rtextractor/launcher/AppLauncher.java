/*
 * launch turns each line of the argument file into a preference, an intent extra or a new target
 * intent, starts StubServers and hands the intent to run. run idles the main looper every 200 ms
 * and rebuilds the visible text with readScreen on each pass. Preferences are written before the
 * activity is built, so the activity reads them as it starts.
 */
package it.solvatia.rtextractor.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.solvatia.rtextractor.helpers.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.StubServers;

/**
 * The start command's launcher: does the phone's part and no more. It reads target/launch-args
 * (written by ./start), one argument a line: an activity class name (none: the manifest's launcher
 * activity), pref_...=value (saved in preferences first) and name=value (an intent extra); a value
 * @path is read from that file. It runs the activity until its screen stops changing or the time
 * limit passes, prints the screen's texts and saves a PNG screenshot. The stand-ins in stubs/ run
 * meanwhile. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * run stops once the screen text has not changed for this long.
     */
    private static final long QUIET_MILLIS = 5000;
    /**
     * A hard cap of three minutes, which ends the run even if the screen keeps changing.
     */
    private static final long LIMIT_MILLIS = 180000;

    @Test
    public void launch() throws Exception {
        File argsFile = new File("target/launch-args");
        // With no file there are no arguments, so the manifest's launcher activity starts on the
        // preferences already saved.
        List<String> args = argsFile.exists() ? Files.readAllLines(argsFile.toPath()) : List.of();

        PreferencesHelper preferences = new PreferencesHelper(RuntimeEnvironment.getApplication());
        // A class-name line later replaces this intent together with any extras already put on it.
        // Extras therefore only survive when they come after the class name.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (String arg : args) {
            if (arg.isBlank()) {
                continue;
            }
            // Splits at the first '=' only, so values may contain '='. For example, "pref_x=a=b"
            // gives the name pref_x and the value a=b.
            int equals = arg.indexOf('=');
            if (equals < 0) {
                // A name starting with '.' is taken relative to the activities package. For
                // example, ".MainActivity" becomes
                // it.solvatia.rtextractor.activities.MainActivity.
                intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(arg.startsWith(".") ? "it.solvatia.rtextractor.activities" + arg : arg));
                continue;
            }
            String name = arg.substring(0, equals);
            String value = arg.substring(equals + 1);
            if (value.startsWith("@")) {
                // The path after @ is relative to the working directory. The file is read as UTF-8
                // and trimmed, so a trailing newline is dropped.
                value = new String(Files.readAllBytes(new File(value.substring(1)).toPath()), StandardCharsets.UTF_8).trim();
            }
            if (name.startsWith("pref_")) {
                // Only the exact lowercase words true and false become booleans. Anything else,
                // numbers included, is saved as a string.
                if (value.equals("true") || value.equals("false")) {
                    preferences.setBoolean(name, Boolean.parseBoolean(value));
                } else {
                    preferences.setString(name, value);
                }
            } else {
                // Extras are always put as strings, whatever type the activity reads.
                intent.putExtra(name, value);
            }
        }

        // The servers are closed whether run returns or throws.
        try (StubServers servers = new StubServers(new File("stubs"))) {
            run(intent);
        }
    }

    private static void run(Intent intent) throws Exception {
        // The activity class comes from the intent's component, which is set either by the package
        // manager's launch intent or by a class-name line.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();

        long start = System.currentTimeMillis();
        long lastChange = start;
        String screen = "";
        // The loop goes on while it is under the limit and within QUIET_MILLIS of the last change,
        // whichever runs out first.
        while (System.currentTimeMillis() - start < LIMIT_MILLIS && System.currentTimeMillis() - lastChange < QUIET_MILLIS) {
            ShadowLooper.idleMainLooper();
            String now = readScreen(activity);
            // A visible progress bar counts as a change on every pass, so a screen showing work
            // never goes quiet and only LIMIT_MILLIS can end it.
            if (!now.equals(screen) || now.contains("[working]")) {
                screen = now;
                lastChange = System.currentTimeMillis();
            }
            Thread.sleep(200);
        }

        System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
        System.out.println(screen);
        File png = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out decor view. The class's NATIVE graphics mode
        // is what lets draw put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    private static String readScreen(Activity activity) {
        StringBuilder texts = new StringBuilder();
        readTexts(activity.getWindow().getDecorView(), texts);
        // Only the most recent dialog is read, and only while it is showing. Its texts follow a
        // [dialog] marker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append("[dialog]\n");
            readTexts(dialog.getWindow().getDecorView(), texts);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            texts.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return texts.toString();
    }

    private static void readTexts(View view, StringBuilder texts) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A ProgressBar becomes the [working] marker that run treats as ongoing work. Empty
        // TextViews are left out.
        if (view instanceof ProgressBar) {
            texts.append("[working]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        // Walks depth-first in child order, so the texts follow the order of the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                readTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
