package hu.raldavo.meteora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The app starts as its host starts it and asks for consent first. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsConsentDialog() {
        MetDroidActivity a = Robolectric.buildActivity(MetDroidActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog consent = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.igenButton) != null) consent = d;
        }
        assertNotNull("consent dialog shown", consent);
        assertTrue(consent.findViewById(R.id.nemButton).isShown());
        assertEquals("Adatkezelési hozzájárulás", Shadows.shadowOf((AlertDialog) consent).getTitle().toString());
    }
}
