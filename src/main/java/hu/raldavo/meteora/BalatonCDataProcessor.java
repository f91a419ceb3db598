/*
 * Processor for one lake-basin card, placed at fixed coordinates with a 0.6 radius. When built
 * with an activity, it adds itself to that activity's myplaces_list. process reads a level number
 * from the first entry of the JSON "lake" array. postprocess then colours the card's level and
 * strip views and sets the strip text: level 0, 1 or 2 each has its own colour and text, and any
 * other value shows no-data.
 */
package hu.raldavo.meteora;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class BalatonCDataProcessor extends PreswAbstractDataProcessor {

	MetDroidActivity mda = null;
	/** The row of the card that this basin colours. */
	int levelViewId = R.id.kozepsoTV, stripViewId = R.id.kozepsoSzintTV;
	
	BalatonCDataProcessor(
			MetDroidActivity mda1,
			View clayout) {
	
		mda = mda1;
		/*Kenese 46°48'34"É17°46'16"K GPS*/
		lat = 46.80944F; // UI
		lon = 17.77109F; // UI
		rad = 0.6F; // UI
		// With a null activity, parentlayout stays null and the processor is not registered.
		if (mda != null) {
			parentlayout = clayout;
			mda.myplaces_list.add(this);
		}
	}
	
	
	@Override
	protected boolean process(String data) {
		
		boolean ret = false;
		try {
			JSONObject jsO = new JSONObject(data);
			JSONArray jsA = jsO.getJSONArray("lake");
			
			// The reset runs only after the object and its "lake" array parse, so an earlier
			// failure keeps the previous level.
			currentLake = -1;
			if (jsA.length() > 0) {
				JSONObject lakeObj = jsA.getJSONObject(0);
				
				if (lakeObj.length() > 0) {
					// Takes the value of the object's first listed key, whatever its name.
					currentLake = lakeObj.getInt(lakeObj.names().getString(0));
				}
			}
			// Succeeds even when the array is empty, which leaves the level at -1 and the card
			// showing no-data.
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}			
    	return (ret);
	}

	@Override
	protected void postprocess(float plat, float plon) {
    	TextView levelView = (TextView ) parentlayout.findViewById(levelViewId);
		TextView strip = (TextView ) parentlayout.findViewById(stripViewId);
		
		int color = getColor(mda, R.color.balaton_card_nodata); 
		String str = mda.getString(R.string.balaton_card_nodata_string);		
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
	
	@SuppressLint("NewApi")
	int getColor(Context context, int id) {
	    Resources resources = context.getResources();
	    int color = Color.BLACK;
	    if (resources != null) {
	    	// From M on, the colour is resolved with the theme argument set to null; older
	    	// versions use the single-argument call. Black is used when there are no resources.
	    	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    		color = resources.getColor(id, null);	    	
	    	} else {
	    		color = resources.getColor(id);
	    	}
	    }
	    return (color);
	}
}
