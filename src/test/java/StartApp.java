/*
 * Drives a Robolectric run of the app's launcher screen and, optionally, the screen after the
 * licence dialog. start resolves and builds the launcher activity, then hands it to show, which
 * settles the main looper before reading the view tree and drawing it. settle pumps the looper
 * with real sleeps, so results posted from background threads get delivered.
 */
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would from the manifest (its Application, then the LAUNCHER
 * activity), prints the visible text of the screen and writes it to target/screen-*.png.
 * With -Dstart.accept=true it then taps the licence dialog's Agree button and shows the next
 * screen the same way. Run: mvn -o -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Android creates the manifest's startup provider (WorkManager) with the app; Robolectric only when asked
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "ch.evvarix.nfcassistant.androidx-startup");
        // The query is limited to the app's own package, and the first LAUNCHER entry found is the
        // one started.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        // setup() runs create, start, post-create, resume and visible, so the screen is laid out
        // before show reads it.
        Activity activity = Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        show(activity, "1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Boolean.getBoolean reads a system property, so the tap happens only when start.accept is
        // set to true and a dialog was opened.
        if (Boolean.getBoolean("start.accept") && dialog != null) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            // Robolectric records the activity the tap starts instead of launching it, so that
            // activity is built here from the recorded intent.
            Intent next = shadowOf(activity).getNextStartedActivity();
            Activity nextActivity = Robolectric.buildActivity(Class.forName(
                    next.resolveActivity(activity.getPackageManager()).getClassName()).asSubclass(Activity.class), next).setup().get();
            show(nextActivity, "2");
        }
    }

    /** Waits until the screen has settled (background loading done), then prints and draws it. */
    private static void show(Activity activity, String name) throws Exception {
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShown = dialog != null && dialog.isShowing();
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        if (dialogShown) {
            collectText(dialog.getWindow().getDecorView(), text);
        }
        System.out.println("=== " + activity.getClass().getSimpleName() + (dialogShown ? " + dialog" : "") + " ===");
        System.out.println(text.toString().trim());

        View root = activity.getWindow().getDecorView();
        // Width and height are clamped to at least 1 because createBitmap rejects a zero size,
        // which a view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialogShown) {
            View dialogView = dialog.getWindow().getDecorView();
            // Dims the screen with half-opaque black and centres the dialog: a 1080-wide screen
            // and a 900-wide dialog shift it right by 90.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        String file = "target/screen-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screen written to " + file + ")");
    }

    private static void settle() throws InterruptedException {
        // 100 rounds of idling with 50 ms sleeps give background work about 5 seconds; the final
        // idle runs what was posted during the last sleep.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collectText(View view, StringBuilder text) {
        // A view that isn't visible hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof WebView) {
            // The HTML last loaded with a base URL loses its head, every tag becomes a line break,
            // and blank runs collapse, so "<p>Hi</p> <p>You</p>" yields "Hi" and "You" on two
            // lines.
            String html = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
            text.append(html.replaceAll("(?s)<head>.*?</head>", "").replaceAll("<[^>]+>", "\n")
                    .replaceAll("[ \\t]*\n\\s*", "\n").trim()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
