package hu.raldavo.meteora;

import android.view.View;
import android.widget.TextView;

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
	}

	@Override
	protected void postprocess(float plat, float plon) {
    	TextView levelView = (TextView ) parentlayout.findViewById(R.id.keletiTV);
		TextView strip = (TextView ) parentlayout.findViewById(R.id.keletiSzintTV);
		
		int color = getColor(mda, R.color.balaton_card_nodata); 
		String str = mda.getString(R.string.balaton_card_nodata_string);		
		// Values 0, 1 and 2 select a level, while -1 or anything else shows no data.
		if (currentLake == 0) {
			color = getColor(mda, R.color.balaton_card_alap);
			str = mda.getString(R.string.balaton_card_alap_string);
		} else if (currentLake == 1) {
			color = getColor(mda, R.color.balaton_card_elsofok);
			str = mda.getString(R.string.balaton_card_elsofok_string);
		} else if (currentLake == 2) {
			color = getColor(mda, R.color.balaton_card_masodfok);
			str = mda.getString(R.string.balaton_card_masodfokfok_string);
		}
		levelView.setBackgroundColor(color);
		strip.setBackgroundColor(color);
		strip.setText(str);
	}
}
