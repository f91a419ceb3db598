/*
 * Runs the app's main activity under Robolectric with native graphics and a fixed phone-sized
 * screen, then reports what is visible. start initialises a synchronous WorkManager, builds the
 * activity, and passes it to show. show gathers visible text through the recursive texts walk and
 * draws the window plus every showing dialog into one PNG. The optional click step pumps the
 * looper before a second capture.
 */
package hu.raldavo.meteora;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import hu.raldavo.meteora.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Launcher, not a test (surefire runs it only when named: mvn test -Dtest=AppLauncher): starts the
 * weather-server stand-in, points the app at it, launches MetDroidActivity as its host would, prints
 * what the screen shows and saves a picture of the window to target/start.png. With
 * -Dmeteora.accept=true it then taps "Igen" on the consent dialog as a user would, lets the data
 * load and saves target/start-accepted.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + StubServer.start(0));
        // WorkManager is set up before the activity is built so any use during setup finds it, and
        // SynchronousExecutor runs work inline on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        MetDroidActivity a = Robolectric.buildActivity(MetDroidActivity.class).setup().get();
        // Runs queued main-looper tasks so posted UI changes, such as shown dialogs, are in place
        // before the capture.
        ShadowLooper.idleMainLooper();
        show(a, "target/start.png");
        if (Boolean.getBoolean("meteora.accept")) {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                View igen = d.findViewById(R.id.igenButton);
                // Only showing dialogs that contain igenButton get clicked; others are skipped.
                if (d.isShowing() && igen != null) igen.performClick();
            }
            // 100 rounds of 100 ms looper time plus a 50 ms real sleep give roughly 5 s of
            // wall-clock time for results from other threads to post back.
            for (int i = 0; i < 100; i++) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            show(a, "target/start-accepted.png");
        }
    }

    static void show(MetDroidActivity a, String png) throws Exception {
        View root = a.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder("TITLE: " + a.getTitle() + "\nSCREEN:\n");
        texts(root, " ", sb);
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        root.draw(c);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            View dv = d.getWindow().getDecorView();
            sb.append("DIALOG:\n");
            texts(dv, " ", sb);
            // Dims the whole picture before each dialog, so a second dialog would darken the first
            // as well.
            c.drawARGB(120, 0, 0, 0);
            c.save();
            // Centres the dialog; a 700 px dialog on an 822 px root is shifted by 61 px.
            c.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
            c.restore();
        }
        System.out.println(sb);
        new File(png).getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("picture: " + new File(png).getAbsolutePath());
    }

    static void texts(View v, String ind, StringBuilder sb) {
        // isShown fails if this view or any ancestor is not visible, so hidden subtrees are pruned
        // whole.
        if (!v.isShown()) return;
        // Empty texts are skipped, and the indent grows by one space per level.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(ind).append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), ind + " ", sb);
    }
}
