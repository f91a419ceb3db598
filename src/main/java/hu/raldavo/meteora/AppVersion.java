/*
 * Builds a version label from the appversionName string with the saved data-source preference
 * appended directly, using an empty string when the preference is unset.
 */
package hu.raldavo.meteora;

import android.content.Context;
import android.preference.PreferenceManager;

public class AppVersion {

	static String getVersionString(Context _ctx) {
		String extradata = PreferenceManager.getDefaultSharedPreferences(_ctx).getString(_ctx.getString(R.string.meteora_datasource_key),"");
		String version = _ctx.getResources().getString(R.string.appversionName);
		if (version != null) {
			if (extradata != null) {
				version = version +  extradata;
			}
		} else {
			version = "";
		}
        return (version);
	}
}
