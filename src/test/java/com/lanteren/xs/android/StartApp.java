/*
 * Under Robolectric, starts a StudyServer before the app touches it and stops it in the finally
 * block even when a screen fails. Each screen goes through show, which builds the activity from
 * the intent's class name, follows activities that finish themselves by opening another, and
 * prints and draws only the one left showing. StandInStudy.finish drives the main looper and the
 * upload service until the coupling task finishes. The screens counter is shared across show
 * calls, so the image files are numbered in the order the screens appeared.
 */
package com.lanteren.xs.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.fragments.CoupleFragment;
import com.lanteren.xs.server.StudyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The README's start command: runs the app under Robolectric from its manifest. It starts the study server
 * stand-in (folder -Dstudy.folder, else one made from the example study), opens the launcher activity, couples
 * through a coupling link as a participant would, and opens the launcher again. Each screen is printed as a
 * view tree and drawn to target/start/N-Activity.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Incremented before use, so the first image is numbered 1 and the files sort in display
     * order.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        StudyServer server = new StudyServer(serverFolder(), 0);
        server.start();
        try {
            lanterenXS app = ApplicationProvider.getApplicationContext();
            Intent launcher = launcherIntent(app);
            Activity shown = show(launcher);

            // Opens CoupleActivity directly with the coupling URL extra, the same way a coupling
            // link would.
            Intent link = new Intent(app, com.lanteren.xs.android.core.activities.CoupleActivity.class)
                    .putExtra(CoupleFragment.URL, server.getCouplingUrl("70", "6"));
            System.out.println("\nCoupling link: " + link.getStringExtra(CoupleFragment.URL));
            shown = show(link);
            // Passing null makes finish pick up the task the app itself started, waiting up to 30
            // s for it.
            StandInStudy.finish(app, null);
            // After coupling, the couple screen may have opened a follow-up activity; if it did,
            // that screen is shown too.
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next != null) {
                show(next);
            }
            // The launcher is shown again so the last image shows the app's state after coupling.
            show(launcher);
        } finally {
            server.stop();
        }
    }

    private Activity show(Intent intent) throws Exception {
        // setup drives the activity through create, start, resume and becoming visible before the
        // looper is idled.
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // An activity that finished itself while starting only forwards; show recurses into the
        // opened activity and draws no image for the forwarding one.
        Intent forwarded = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        if (forwarded != null) {
            System.out.println("\n" + activity.getClass().getSimpleName() + " finished and opened "
                    + forwarded.getComponent().getShortClassName());
            return show(forwarded);
        }
        View root = activity.getWindow().getDecorView().getRootView();
        StringBuilder tree = new StringBuilder("\n== " + activity.getClass().getName() + " ==\n");
        print(root, "", tree);
        System.out.print(tree);
        write(root, activity.getClass().getSimpleName());
        return activity;
    }

    private static void print(View view, String indent, StringBuilder out) {
        // Hidden and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        // Ids set in code, such as ODKView's numbered widgets, have no resource entry, so the name
        // lookup throws and the view is printed without one.
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made at run time
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    private void write(View root, String name) throws Exception {
        File dir = new File("target/start");
        dir.mkdirs();
        // Sizes are raised to at least 1 because Bitmap.createBitmap rejects a zero width or
        // height, as for a window that was never laid out.
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The third screen drawn, if it is CoupleActivity, becomes 3-CoupleActivity.png.
        File png = new File(dir, ++screens + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn to " + png.getPath());
    }

    private static Intent launcherIntent(lanterenXS app) {
        // The first launcher activity of this package is used; a manifest without one makes get(0)
        // throw.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, found.get(0).activityInfo.name);
    }

    private static File serverFolder() throws Exception {
        String given = System.getProperty("study.folder");
        // Relative paths resolve against the working directory; without the property, the example
        // study is written to target/start/server on every run.
        return given != null ? new File(given) : StandInStudy.serve(new File("target/start/server"));
    }
}
