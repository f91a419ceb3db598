package hu.raldavo.meteora;

import android.view.View;

/**
 * Eastern basin of Balaton on the card of BalatonWDataProcessor, coloured by the lake level value.
 * It is the middle basin's processor (BalatonC) with the eastern point and the eastern row.
 */
public class BalatonEDataProcessor extends BalatonCDataProcessor {

	BalatonEDataProcessor(
			MetDroidActivity mda1,
			View clayout) {
		super(mda1, clayout);
		// the eastern basin's point of the lake overlay (MeteoraGroundOverlay.getBalatonECoordinate)
		lat = 46.92393F; // UI
		lon = 18.09012F; // UI
		levelViewId = R.id.keletiTV;
		stripViewId = R.id.keletiSzintTV;
	}
}
