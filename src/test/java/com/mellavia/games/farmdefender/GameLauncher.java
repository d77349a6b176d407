/*
 * Turns a script of calls into a readable trace of what the activity did. For each script line,
 * find() picks a public AppActivity method by name and word count, and the remaining words are
 * converted to its parameter types. The method is then invoked, the main looper is run, and
 * report() prints only what changed. The counter and last-seen fields hold the state that report()
 * compares against, so it runs once before the first call as a baseline and once after every step.
 */
package com.mellavia.games.farmdefender;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The start: plays the host's part. Android's launch of AppActivity, then each line of the file
 * named by -Dcalls as a call from the game's native code ("name arg arg", "" for an empty string,
 * null for none), each followed by a turn of the main looper and what came of it. With -Dscreen it
 * writes a picture of the window there; -Dnetwork=off starts it with no network. Run:
 * mvn test -Dtest=GameLauncher -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameLauncher {
    /**
     * One name per verb from ALIGN_PARENT_LEFT to CENTER_HORIZONTAL, in the order of those
     * consecutive constants; "centre" is CENTER_IN_PARENT.
     */
    private static final String[] RULE_NAMES = {"left", "top", "right", "bottom", "centre", "centre horizontally"};

    /**
     * Index of the next log line to print; nothing here clears ShadowLog, so the list only grows.
     */
    private int logsSeen;
    /**
     * Only the latest toast's text is readable, so two toasts in one step print once, with the
     * last text.
     */
    private int toastsSeen;
    /**
     * Starts empty, the same string that report builds for no dialog, so an absent dialog is never
     * announced.
     */
    private String dialogSeen = "";
    private String bannerSeen = "";
    /**
     * Compared with equals against the field's boxed value; since it starts as false, the first
     * report prints netState unless the field holds false.
     */
    private Object netStateSeen = false;

    @Test
    public void launch() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        System.out.println("started " + activity.getClass().getName());
        // Removed only after setup, so the launch itself still sees a connection.
        if ("off".equals(System.getProperty("network"))) {
            shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        }
        report(activity);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Arguments are split on runs of spaces, so a string argument can't contain a space; a
            // blank line yields one empty word and is skipped.
            String[] words = line.trim().split(" +");
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            // The word count picks the overload; when nothing matches, find throws and the run
            // ends.
            Method method = find(words[0], words.length - 1);
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < args.length; i++) {
                String word = words[i + 1];
                // Example: "jniCallSetAdPos 3" passes Integer 3. A non-number for an int throws
                // and ends the run, and any boolean word other than true, ignoring case, gives
                // false.
                args[i] = types[i] == int.class ? Integer.valueOf(word)
                        : types[i] == boolean.class ? Boolean.valueOf(word)
                        : "null".equals(word) ? null : "\"\"".equals(word) ? "" : word;
            }
            try {
                Object result = method.invoke(activity, args);
                shadowOf(Looper.getMainLooper()).idle();
                if (method.getReturnType() != void.class) {
                    System.out.println("  returns " + result);
                }
            } catch (InvocationTargetException e) {
                System.out.println("  throws " + e.getCause());
            }
            report(activity);
        }
        String screen = System.getProperty("screen");
        if (screen != null) {
            View decor = activity.getWindow().getDecorView();
            // NATIVE graphics mode makes the draw produce real pixels, at the decor view's
            // laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(screen)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture of the window written to " + screen);
        }
        System.out.println("> pause, stop and destroy");
        controller.pause().stop().destroy();
        report(activity);
    }

    private static Method find(String name, int argCount) {
        for (Method method : AppActivity.class.getMethods()) {
            // Takes the first public method, inherited ones included, with this name and arity, so
            // overloads that differ only in their types can't be chosen between.
            if (method.getName().equals(name) && method.getParameterCount() == argCount) {
                return method;
            }
        }
        throw new IllegalArgumentException("AppActivity has no public " + name + " with " + argCount + " arguments");
    }

    /** Prints what is new since the last report. */
    private void report(AppActivity activity) throws ReflectiveOperationException {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            System.out.println("  log " + logs.get(logsSeen).tag + ": " + logs.get(logsSeen).msg);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Empty for no dialog, otherwise closed or showing; the message is read only for an
        // AlertDialog, which the ProgressDialog wait dialog is.
        String dialogNow = dialog == null ? "" : !dialog.isShowing() ? "dialog closed"
                : "dialog shows: " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : "")
                        + (shadowOf(dialog).isCancelable() ? "" : " (not cancelable)");
        if (!dialogNow.equals(dialogSeen)) {
            System.out.println("  " + (dialogSeen = dialogNow));
        }
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  starts activity: " + intent.getAction() + " " + intent.getData());
        }
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        ShadowVibrator shadowVibrator = shadowOf(vibrator);
        if (shadowVibrator.isVibrating()) {
            System.out.println("  vibrates " + shadowVibrator.getMilliseconds() + " ms");
            // Cancelling stops the shadow vibrating, so each vibration is reported once.
            vibrator.cancel();
        }
        Field netState = AppActivity.class.getDeclaredField("netState");
        netState.setAccessible(true);
        if (!netState.get(activity).equals(netStateSeen)) {
            System.out.println("  netState " + (netStateSeen = netState.get(activity)));
        }
        // Searched from the decor view, so once the banner leaves its parent this reports "banner
        // gone".
        AdView banner = findBanner(activity.getWindow().getDecorView());
        String bannerNow = "banner gone";
        if (banner != null) {
            bannerNow = "banner " + (banner.getVisibility() == View.VISIBLE ? "visible" : "invisible") + ", rules:";
            int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
            // Example: TOP and CENTER_HORIZONTAL set give "banner visible, rules: top centre
            // horizontally".
            for (int verb = RelativeLayout.ALIGN_PARENT_LEFT; verb <= RelativeLayout.CENTER_HORIZONTAL; verb++) {
                bannerNow += rules[verb] != 0 ? " " + RULE_NAMES[verb - RelativeLayout.ALIGN_PARENT_LEFT] : "";
            }
        }
        if (!bannerNow.equals(bannerSeen)) {
            System.out.println("  " + (bannerSeen = bannerNow));
        }
    }

    /**
     * Searches depth first and returns the first AdView in child order.
     */
    private static AdView findBanner(View view) {
        if (view instanceof AdView) {
            return (AdView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdView found = findBanner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
