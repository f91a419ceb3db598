package hu.raldavo.meteora;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import hu.raldavo.meteora.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
public class WidgetProbeTest {
    @BeforeClass public static void server() throws Exception { StubServer.start(0); }

    static void dump(View v, String ind) {
        String s = ind + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + " vis=" + v.getVisibility();
        if (v instanceof TextView) s += " text=" + ((TextView) v).getText();
        if (v instanceof ImageView) s += " dr=" + ((ImageView) v).getDrawable();
        System.out.println(s);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void probe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("meteora_gdpr", true)
            .putFloat("meteora_lat", 47.5f).putFloat("meteora_lon", 19.04f).commit();
        long t0 = System.currentTimeMillis();
        System.out.println("download " + Downloader.downloadDataWithSavedLatlon(app) + " " + (System.currentTimeMillis() - t0));
        ShadowAppWidgetManager sh = shadowOf(AppWidgetManager.getInstance(app));
        Class[] cls = {MetAppWidgetProvider.class, MetAppWidgetProvider4x2.class, MetAppWidgetProvider4x4.class, PopWidgetProvider.class, ProFcastWidgetProvider.class, ProMeteogramWidgetProvider.class};
        int[] lay = {R.layout.widget_layout, R.layout.widget_4x2_layout, R.layout.widget_4x4_layout, R.layout.widget_pop_layout, R.layout.widget_profcast_layout, R.layout.widget_prometeogram_layout_3};
        int[] ids = new int[cls.length];
        for (int i = 0; i < cls.length; i++) {
            ids[i] = sh.createWidget(cls[i], lay[i]);
        }
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < cls.length; i++) {
            System.out.println("==== " + cls[i].getSimpleName());
            dump(sh.getViewFor(ids[i]), "");
        }
    }
}
