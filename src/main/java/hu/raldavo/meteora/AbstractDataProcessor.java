/*
 * Base for processors that parse a downloaded text in process and then update their views in
 * postprocess for a location and radius.
 */
package hu.raldavo.meteora;

import android.view.View;

public abstract class AbstractDataProcessor {
	View parentlayout = null;
	View meteogramview = null;
	float lat = 0;
	float lon = 0;
	float rad = 0;

	protected abstract boolean process(String meteontext);
	protected abstract void postprocess(float lat, float lon);
	
	
}
