package hu.raldavo.meteora;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class MetDroidActivity extends AppCompatActivity
		implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

	private static SensorManager mySensorManager = null;
	
	private boolean 	sersorrunning = false;
	private SensorEventListener mySensorEventListener;

	private Sensor 		myAccelerometer = null;
	private Sensor 		myMagnetometer = null;
	
	Fragment 			mFragment = null;

	/**
	 * Compass mode needs both the accelerometer and the magnetometer. Nothing happens, not even a
	 * preference write, unless both elorelayout and its buttonCompassMode exist.
	 */
	private void setCompassModeTo(boolean desiredMode) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		boolean currentCompassMode = prefs.getBoolean("meteora_compass_mode", false);
		
		View elorento = (View)findViewById(R.id.elorelayout);
		if(elorento != null) {
			Button btn = ((Button) elorento.findViewById(R.id.buttonCompassMode));
			if(btn != null) {
				// INVISIBLE hides the button but keeps its space, so the rest of the layout does
				// not shift.
				if(myAccelerometer == null || myMagnetometer == null) { //no sensors, no compass mode trivially
					sersorrunning = false;
					btn.setVisibility(View.INVISIBLE);

					//set the preference as well, to remain consistent
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("meteora_compass_mode", false);
					editor.commit();
				}
				else { //sensors present, toggle compass mode depending on current mode and desired mode
					// Write only on a real change, since commit() writes to storage synchronously
					// on this thread.
					if(desiredMode != currentCompassMode) {
						// Save the compass mode change to the preferences!
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("meteora_compass_mode", desiredMode);
						editor.commit();
					}
					
					// The listener is always unregistered before registering, so repeated calls
					// never register it twice for the same sensor.
					if(desiredMode) { //desired mode: true, compass
						// (start compass mode:
						mySensorManager.unregisterListener(mySensorEventListener); //stop listening anyway 
						// make sure that the display is toward North!
						if(mFragment != null) { ((MyMapFragment)mFragment).moveCameraOrientation(0f); } // point north initially!
                		// start: Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD
                		mySensorManager.registerListener(mySensorEventListener, myAccelerometer, SensorManager.SENSOR_DELAY_GAME);
                		mySensorManager.registerListener(mySensorEventListener, myMagnetometer, SensorManager.SENSOR_DELAY_GAME);
                		sersorrunning = true;
						if(btn != null) {
							btn.setBackgroundResource(R.drawable.ic_button_compass_north);
							btn.requestLayout();
						}
						// compass mode started
					} else { //desired mode: false, north
						//stop compass, display north:
						mySensorManager.unregisterListener(mySensorEventListener);
						if(btn != null) {
							btn.setBackgroundResource(R.drawable.ic_button_compass);
							btn.requestLayout();
						}
						// The camera is turned back to bearing 0, so leaving compass mode shows
						// the map north-up.
						if(mFragment != null) { ((MyMapFragment)mFragment).moveCameraOrientation(0f); }
					}
				}
			}
			
		}
	}

	/**
	 * Does nothing for a null processor. Views that are missing from parentlayout are skipped.
	 */
	void init_meteogram(PreswAbstractDataProcessor currentPreswDataProcessor) {
		if(currentPreswDataProcessor!=null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			boolean meteoOn = prefs.getBoolean("meteora_use_meteogram", false);
			// The meteogram scroll view and the pager group always get opposite visibility. With
			// meteogram on, the pager, its indicator, the bottom clone and the temperature graph
			// are GONE, freeing their layout space.
			int toG = View.VISIBLE;
			int fromG = View.GONE;
			if(meteoOn) {
				toG = View.GONE;
				fromG = View.VISIBLE;
			}

			View bc=currentPreswDataProcessor.parentlayout.findViewById(R.id.bottom_clone_include);
			if(bc!=null){
				bc.setVisibility(toG);
			}
			View p=currentPreswDataProcessor.parentlayout.findViewById(R.id.pager);
			if(p!=null){
				p.setVisibility(toG);
			}
			View pc=currentPreswDataProcessor.parentlayout.findViewById(R.id.pager_circle);
			if(pc!=null){
				pc.setVisibility(toG);
			}

			View bsv=currentPreswDataProcessor.parentlayout.findViewById(R.id.bottom_meteogram_scrollview);
			if(bsv!=null){
				bsv.setVisibility(fromG);
			}

			View tGl=currentPreswDataProcessor.parentlayout.findViewById(R.id.temp_graph_layout);
			if(tGl!=null){
				tGl.setVisibility(toG);
			}
		}
	}
	
}
