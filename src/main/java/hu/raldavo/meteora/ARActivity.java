/*
 * Runs an augmented-reality radar screen: it stacks two surface views under an inflated control
 * overlay, turns sensor readings into a rotation matrix plus azimuth and elevation, and passes
 * both to the renderer of mView on each sensor event. onResume chooses the sensor set (rotation
 * vector plus magnetometer, or accelerometer plus magnetometer), reads the stored location and
 * builds a declination correction matrix that later sensor events multiply in. One activity serves
 * two modes picked by the fiducial extra, and switching mode starts a new instance with the flag
 * flipped. Screenshots return as two image URIs that fill a send dialog, which schedules uploads
 * through WorkManager.
 */
package hu.raldavo.meteora;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own sensors. onPause unregisters them, and onResume registers them again, so
 * events only arrive while the activity is resumed.
 */
public class ARActivity extends Activity implements SensorEventListener {

	/**
	 * The sensor handles and matrices are static, so every instance of the activity shares them,
	 * including a new instance started by startNewARActivity. The 16-element arrays hold 4x4
	 * matrices in the layout that SensorManager and android.opengl.Matrix both accept.
	 */
	private static SensorManager sensorManager;
    private static Sensor sensor_rotvector;
    private static final float[] rotation = new float[16];
    private static final float[] rotation_transformed = new float[16];
    private static final float[] rotation_transformed_ori = new float[16];

    private static Sensor sensor_accel;
    private static final float[] accel_values = new float[3];
    /**
     * Receives the output of ARSensorLPF.applyFilter. The result is copied into accel_values, so
     * the fixed array keeps the previous filtered reading for the next call.
     */
    private static float[] filtered_accel_values = new float[3];

    private static Sensor sensor_magnet;
    private static final float[] magnet_values = new float[3];
    private static float[] filtered_magnet_values = new float[3];

    /**
     * Filled in onResume as a rotation about the z axis by the negated magnetic declination. Each
     * sensor event multiplies it into both remapped rotation matrices.
     */
    private static float[] mag_geo_delta_matrix = new float[16];

    private static final float[] rotvector_values = new float[3];

    /**
     * Nine rows of four float components, indexed by the RADARCOLORSINDEX constants below: rows
     * 0-2 are the basic set, 3-5 the intensive set and 6-8 the first/max set. In each row the last
     * component grows with the level, from 0.14 to 0.175, from 0.35 to 0.63, and from 0.3 to 0.8.
     */
    public static float radarcolors[][] = {
            {0f,0.9f,0.3f,0.14f},
            {1f,0.9f,0f,0.14f},
            {1f,0f,0f,0.175f},
            {0f,0.9f,0.5f,0.35f},
            {1f,0.9f,0.2f,0.49f},
            {1f,0f,0.2f,0.63f},
            {0f,0.9f,0.5f,0.3f},
            {1f,0.9f,0.2f,0.4f},
            {1f,0f,0.2f,0.8f},
    };

    /**
     * Only indices 0, 1 and 2 select a cube image in setFirstValues and setMaxValues; any other
     * index leaves the previous image in place.
     */
    public static int RADARCOLORSINDEX_GREEN = 0;
    public static int RADARCOLORSINDEX_YELLOW = 1;
    public static int RADARCOLORSINDEX_RED = 2;

    public static int RADARCOLORSINDEX_GREEN_INTENSIVE = 3;
    public static int RADARCOLORSINDEX_YELLOW_INTENSIVE = 4;
    public static int RADARCOLORSINDEX_RED_INTENSIVE = 5;

    // First Max visualization mode colors
    public static int RADARCOLORSINDEX_GREEN_F = 6;
    public static int RADARCOLORSINDEX_YELLOW_F = 7;
    public static int RADARCOLORSINDEX_RED_F = 8;

    private static GeomagneticField geomagneticField;

    /**
     * Declination in radians with its sign flipped, so a declination of 5° gives about -0.0873.
     */
    private float mag_geo_delta = 0;

    private ARDataProvider ardtp = null;

    private ARSurfaceView mView;

    /**
     * Shared-preferences key under which createARComapssMapFragment stores the Base64 PNG for the
     * map fragment.
     */
    public static String AR_base64_image_key = "AR_base64_image";

    /**
     * Stay at -1 until onResume loads the stored location. After that they also feed the lat/lon
     * caption in saveScreenshot.
     */
    float current_lat = -1;
    float current_lon = -1;
    float current_alt = -1;

    RelativeLayout mRelView = null;
    LinearLayout mLinLayout = null;

    /**
     * Created non-reference-counted in onCreate, so one release frees it no matter how often
     * acquire was called.
     */
    private PowerManager.WakeLock mWL;

	ProgressDialog progressDialog = null;

	TextView iranyTextView = null;
	String irany = null;
	/**
	 * 361 lies outside the 0-360 range that the integer azimuth can take, so the first sensor
	 * event always builds the direction text.
	 */
	int irany_prev_deg = 361;

	double azi_d = 0;
	double elev_d = 0;

	ARCompassMapFragment mARCompassMapFragment = null;

    /**
     * Set only in onDestroy. It is public, so other classes can check whether this activity has
     * already been destroyed.
     */
    public boolean destroyed = false;

    public ARMarkerTestSurfaceView amtsf;

    /**
     * The same key is used for the intent extra read in onCreate and for the preference written by
     * startNewARActivity.
     */
    static public String fiducial_key = "startWithFiducial";
    public boolean started_with_fiducial = false;

    AlertDialog arHelpDialog = null;
    AlertDialog arSendDialog = null;

    /**
     * Builds the whole view hierarchy in code. The marker test surface goes in first, the AR
     * surface second and the control overlay last, so the buttons draw above both surfaces. The
     * help dialog opens on its own until its OK button has once been pressed.
     */
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            started_with_fiducial = extras.getBoolean(fiducial_key,false);
        }

        // A window feature must be requested before setContentView, which runs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // do not show the upper status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // do not dim the application
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The wake lock is taken here, released in onPause and onStop, and taken again in
        // onResume.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWL = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Meteora:MyWakeLock");
        mWL.setReferenceCounted(false);
        mWL.acquire();

        mRelView = new RelativeLayout(this);
        // Setting z-order-on-top makes this surface draw above mView even though it was added to
        // the layout first.
        amtsf = new ARMarkerTestSurfaceView(getApplicationContext());
        amtsf.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRelView.addView(amtsf);
        amtsf.setZOrderOnTop(true);

        mView = new ARSurfaceView(getApplicationContext(),this,started_with_fiducial);

        mRelView.addView(mView);

        LayoutInflater linf = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        mLinLayout = (LinearLayout)linf.inflate(R.layout.ar_controls,null);

        Button photoButton;
        Button terepButton;
        ImageButton fmbutton;
        ImageView imageView;

        terepButton = mLinLayout.findViewById(R.id.ar_terep_button);

        imageView = mLinLayout.findViewById(R.id.centerImageView);

        iranyTextView = mLinLayout.findViewById(R.id.iranyTextView);

        fmbutton = mLinLayout.findViewById(R.id.ar_fm_button_off);

        // In fiducial mode the center image and the first/max off button are hidden, and the
        // direction text is made transparent rather than removed. onSensorChanged may still write
        // text into it.
        if (started_with_fiducial) {
        	terepButton.setBackgroundResource(R.drawable.meteora_ar_nemterep);
            imageView.setVisibility(View.GONE);
            iranyTextView.setTextColor(Color.TRANSPARENT);
            fmbutton.setVisibility(View.GONE);
        }
        else {
        	terepButton.setBackgroundResource(R.drawable.meteora_ar_terep);
        }

        // Each press starts a new activity in the other mode. This instance only reads its own
        // flag, which was fixed in onCreate.
        terepButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean with_fiducial = !started_with_fiducial;
            	startNewARActivity(with_fiducial);
            }
        });

        // The overlay is attached before its buttons are looked up. findViewById on mLinLayout
        // works either way, but setLayoutSizes needs the layout params that attaching creates.
        mRelView.addView(mLinLayout);

        photoButton = mLinLayout.findViewById(R.id.ar_photo_button);
        if (photoButton != null) {
            photoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startPhoto();
                }
            });
        }

        fmbutton_on = mLinLayout.findViewById(R.id.ar_fm_button_on);
        if (fmbutton_on != null) {
        	fmbutton_on.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			toggleShowFirstMax();
        		}
        	});
        }

        fmbutton_off = mLinLayout.findViewById(R.id.ar_fm_button_off);
        if (fmbutton_off != null) {
        	fmbutton_off.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			toggleShowFirstMax();
        		}
        	});
        }

        fm_spot_view = mLinLayout.findViewById(R.id.fm_spot_view);
        fm_first_cube_view = mLinLayout.findViewById(R.id.fm_first_cube_view);
        fm_first_text_view = mLinLayout.findViewById(R.id.fm_first_text_view);
        fm_firstvalue_text_view = mLinLayout.findViewById(R.id.fm_firstvalue_text_view);

        fm_max_cube_view = mLinLayout.findViewById(R.id.fm_max_cube_view);
        fm_max_text_view = mLinLayout.findViewById(R.id.fm_max_text_view);
        fm_maxvalue_text_view = mLinLayout.findViewById(R.id.fm_maxvalue_text_view);

        // The overlay must be attached here before the help dialog is shown and before the help
        // button is looked up in it.
        setContentView(mRelView);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // -1 is the default for a missing key; showArHelp(true) writes 1 when OK is pressed, so
        // the help opens automatically only until then.
        int arhelpvalue = sharedPref.getInt("meteora_ar_help",-1);
        if (arhelpvalue < 0) {
            showArHelp(true);
        }

        ImageButton help_button = mLinLayout.findViewById(R.id.ar_help_button);
        if (help_button != null) {
            help_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showArHelp(false);
                }
            });
        }
	}

    /**
     * Only starts the capture; the saved images come back through saveScreenshot and
     * setSaveImageResult.
     */
    private void startPhoto() {
        if ((mView != null) && (mView.mRenderer != null)) {
            Toast.makeText(this,"Fénykép készül...",Toast.LENGTH_SHORT).show();
            mView.mRenderer.createScreenShot();
        }
    }

    /**
     * Stores the requested mode in preferences and also passes it as an extra. The new instance
     * reads only the extra in onCreate; commit writes the preference synchronously before the
     * activity is started.
     */
    private void startNewARActivity(boolean with_fiducial) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(fiducial_key,with_fiducial);
		editor.commit();
        try {
			Intent intent = new Intent(ARActivity.this, ARActivity.class);
            Bundle b = new Bundle();
            b.putBoolean(fiducial_key, with_fiducial);
            intent.putExtras(b);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this,"Az AR radar programot nem lehet elindítani!",Toast.LENGTH_LONG).show();
		}
    }

    /**
     * State for the first/max display. The on and off buttons take turns in being visible, and the
     * first and max rows are shown only by setFirstValues and setMaxValues.
     */
    private boolean showFirstMax = false;
    ImageButton fmbutton_on = null;
    ImageButton fmbutton_off = null;
    ImageView fm_spot_view = null;
    ImageView fm_first_cube_view = null;
    ImageView fm_max_cube_view = null;
    ImageView imageView = null;
    TextView fm_first_text_view = null;
    TextView fm_firstvalue_text_view = null;
    TextView fm_max_text_view = null;
    TextView fm_maxvalue_text_view = null;
    TextView hiddenTextView = null;

    /**
     * Flips the mode and mirrors it into mView and the spot marker. Turning the mode off hides all
     * six first/max row views. Turning it on shows only the on button and leaves the rows hidden
     * until the renderer side reports values.
     */
    private void toggleShowFirstMax() {
    	showFirstMax = !showFirstMax;
    	if (mView != null) {
    		mView.setShowFirstMax(showFirstMax);
    	}
    	if (fm_spot_view != null) {
    		if (showFirstMax) {
    			fm_spot_view.setVisibility(View.VISIBLE);
    		}
    		else {
    			fm_spot_view.setVisibility(View.GONE);
    		}
    	}
    	// The button swap and row hiding happen only when all eight views were found in the
    	// layout. If any one is missing, only the flag and the spot view change.
    	if ((fmbutton_off != null) && (fmbutton_on != null) && (fm_first_text_view != null) && (fm_firstvalue_text_view != null) && (fm_first_cube_view != null) &&
            (fm_max_text_view != null) && (fm_maxvalue_text_view != null) && (fm_max_cube_view != null)) {
    		if (showFirstMax) {
    			fmbutton_on.setVisibility(View.VISIBLE);
    			fmbutton_off.setVisibility(View.GONE);
    		}
    		else {
    			fmbutton_off.setVisibility(View.VISIBLE);
    			fmbutton_on.setVisibility(View.GONE);
    			fm_first_text_view.setVisibility(View.GONE);
    			fm_firstvalue_text_view.setVisibility(View.GONE);
    			fm_first_cube_view.setVisibility(View.GONE);
    			fm_max_text_view.setVisibility(View.GONE);
    			fm_maxvalue_text_view.setVisibility(View.GONE);
    			fm_max_cube_view.setVisibility(View.GONE);
    		}
    	}
    }

    /**
     * Replaces any attached compass map fragment with a new one. The bitmap cannot go into the
     * fragment's bundle as a Bitmap here, so it travels as a Base64 PNG string in shared
     * preferences. The map bounds and the mode travel in the argument bundle.
     */
    public void createARComapssMapFragment(Bitmap imgbmp, double bounds_sw_lat, double bounds_sw_lon, double bounds_ne_lat, double bounds_ne_lon) {

        // The old fragment is detached but not removed, and the reference is then overwritten by
        // the new one.
        if ((mARCompassMapFragment != null) && (!mARCompassMapFragment.isDetached())) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.detach(mARCompassMapFragment);
            transaction.commit();
        }

        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Bundle extras = new Bundle();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();

        // PNG is lossless, so the quality value 100 has no effect. The Base64.DEFAULT encoding
        // inserts line breaks, which the reader must decode with a matching flag.
        if (imgbmp != null) {
        	ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        	imgbmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);

        	byte[] byteArray = byteArrayBitmapStream.toByteArray();
        	String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
            editor.putString(AR_base64_image_key,encoded);
        }
        else {
        	// Storing null with putString removes the key, so a reader finds no image rather than
        	// a stale one from an earlier call.
        	editor.putString(AR_base64_image_key,null);
        }
        // commit is synchronous, so the string is on disk before the fragment is created and can
        // read it.
        editor.commit();
        extras.putDouble("bounds_sw_lat", bounds_sw_lat);
        extras.putDouble("bounds_sw_lon", bounds_sw_lon);
        extras.putDouble("bounds_ne_lat", bounds_ne_lat);
        extras.putDouble("bounds_ne_lon", bounds_ne_lon);
        extras.putBoolean("started_with_fiducial",started_with_fiducial);
        // The class name string must match ARCompassMapFragment's package and name, or instantiate
        // fails at run time. The same string is the fragment's tag.
        mARCompassMapFragment = (ARCompassMapFragment) ARCompassMapFragment.instantiate(
        		getApplicationContext(),"hu.raldavo.meteora.ARCompassMapFragment",extras);
        transaction.add(R.id.compassmaplayout,mARCompassMapFragment,
                "hu.raldavo.meteora.ARCompassMapFragment");
        transaction.commit();
    }

	/**
	 * Must run after onCreate has attached mLinLayout, since the overlay only has layout params
	 * once it is a child of mRelView. The new size applies at the next layout pass.
	 */
	public void setLayoutSizes(int width, int height) {
		mLinLayout.getLayoutParams().width = width;
		mLinLayout.getLayoutParams().height = height;
	}

    public void onStart() {
        super.onStart();
    }

    /**
     * Only checks whether the lock is held; because the lock is not reference counted, a single
     * release frees it.
     */
    protected void onStop() {
        if (mWL.isHeld()) {
            mWL.release();
        }
        super.onStop();
    }

    /**
     * Stops the GL view before super.onPause and then unregisters each sensor that onResume
     * registered. A sensor field that is still null is skipped.
     */
    protected void onPause() {
        if (mWL.isHeld()) {
            mWL.release();
        }
        mView.onPause();
        super.onPause();
        // The handles are static and are never cleared here, so a sensor kept from an earlier
        // resume is unregistered as well.
        if (sensor_accel != null) {
            sensorManager.unregisterListener(this,sensor_accel);
        }
        if (sensor_magnet != null) {
            sensorManager.unregisterListener(this,sensor_magnet);
        }
        if (sensor_rotvector != null) {
            sensorManager.unregisterListener(this,sensor_rotvector);
        }
    }

    /**
     * Order matters: the sensors are registered before the declination matrix is rebuilt at the
     * end of this method. Events are delivered on the main thread, so they see the finished matrix
     * only once onResume returns.
     */
    protected void onResume() {
        super.onResume();
        
        // Starts a fresh download on every resume, with an empty string as its only argument.
        ARDownloadAsyncTask addt = new ARDownloadAsyncTask(getApplicationContext(),this);
        addt.execute("");

        
        // A renderer that exists with an already created surface means the activity is coming back
        // from a pause, and it is then finished instead of resumed.
        if ((mView != null) && (mView.getRenderer() != null) && mView.isSurfaceCreated()) {
            // We have to restart the activity
            finish();
        }
        else {
            mView.onResume();
            mWL.acquire();
        }

        // The loop below only logs the name of each sensor on the device.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        List<Sensor> sensorlist = sensorManager.getSensorList(Sensor.TYPE_ALL);
        Log.d("---ARActivity","Listing all sensors:");
        for (int m = 0 ; m < sensorlist.size() ; m++) {
            Log.d("---ARActivity","    " + sensorlist.get(m).getName());
        }

        List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR);

        // Rotation-vector path. The magnetometer is registered as well, but onSensorChanged
        // ignores its readings in this mode; they only drive the calibration display in
        // onAccuracyChanged.
        if (sensorList.size() > 0) {  // we do have a rotvector sensor
            sensor_rotvector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            sensorManager.registerListener(this, sensor_rotvector, SensorManager.SENSOR_DELAY_FASTEST);
            // we lack only a magnetic field sensor
            List<Sensor> sensorListM = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
            if (sensorListM.size() > 0) {  // we do have a magfield sensor
                // The first listed magnetometer is used, while the rotation vector uses
                // getDefaultSensor.
                sensor_magnet = sensorListM.get(0);
                sensorManager.registerListener(this,sensor_magnet,SensorManager.SENSOR_DELAY_FASTEST);
            }
            else {  // we lack a magfield sensor
                Toast.makeText(this,"Iránytű szenzor nélkül az AR funkció nem működik!",Toast.LENGTH_LONG).show();
            }
        }
        else {  // we lack a rotvector sensor
            // Fallback path. The accelerometer is registered only together with a magnetometer,
            // because getRotationMatrix needs both. Without a magnetometer the activity gets no
            // sensor events at all.
            List<Sensor> sensorListA = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensorListA.size() > 0) {  // we do have an accelerometer sensor
                sensor_accel = sensorListA.get(0);
                List<Sensor> sensorListM = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
                if (sensorListM.size() > 0) {  // we do have an magnfield sensor
                    sensor_magnet = sensorListM.get(0);
                    sensorManager.registerListener(this, sensor_magnet, SensorManager.SENSOR_DELAY_FASTEST);
                    sensorManager.registerListener(this, sensor_accel,SensorManager.SENSOR_DELAY_FASTEST);
                }
                else {  // we lack a magfield sensor
                    Toast.makeText(this,"Iránytű szenzor nélkül az AR funkció nem működik!",Toast.LENGTH_LONG).show();
                }
            }
        }
        
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing key gives 0. The same values feed the renderer, the declination lookup and the
        // screenshot caption.
        current_lat = sharedPref.getFloat("meteora_lat",0);
	     current_lon = sharedPref.getFloat("meteora_lon",0);
	     current_alt = sharedPref.getFloat("meteora_alt",0);

	     // In fiducial mode the altitude is forced to 0 for both the renderer and the declination
	     // lookup.
	     if (started_with_fiducial) {
        	 current_alt = 0;
	     }
	     
	     if (mView != null) {
	    	 mView.setLatLonAlt(current_lat,current_lon,current_alt);
	     }
	     
	     // The field model is queried for the current time. Its declination is negated and
	     // converted to radians, so a declination of 5° gives mag_geo_delta of about -0.0873 rad.
	     geomagneticField = new GeomagneticField(current_lat, current_lon, current_alt, System.currentTimeMillis());
        mag_geo_delta = (float) Math.toRadians(geomagneticField.getDeclination() * (-1.0));
        // The entries go in column-major order as android.opengl.Matrix expects: cos and sin fill
        // the upper-left 2x2 block, and the rest is identity. With the 5° example, entries 0 and 5
        // become about 0.9962, entry 1 about 0.0872 and entry 4 about -0.0872.
        mag_geo_delta_matrix[0] = (float) Math.cos(mag_geo_delta);
        mag_geo_delta_matrix[1] = -1.0f * (float) Math.sin(mag_geo_delta);
        mag_geo_delta_matrix[2] = 0f;
        mag_geo_delta_matrix[3] = 0f;
        mag_geo_delta_matrix[4] = (float) Math.sin(mag_geo_delta);
        mag_geo_delta_matrix[5] = (float) Math.cos(mag_geo_delta);
        mag_geo_delta_matrix[6] = 0f;
        mag_geo_delta_matrix[7] = 0f;
        mag_geo_delta_matrix[8] = 0f;
        mag_geo_delta_matrix[9] = 0f;
        mag_geo_delta_matrix[10] = 1f;
        mag_geo_delta_matrix[11] = 0f;
        mag_geo_delta_matrix[12] = 0f;
        mag_geo_delta_matrix[13] = 0f;
        mag_geo_delta_matrix[14] = 0f;
        mag_geo_delta_matrix[15] = 1f;
    }

    /**
     * Updates the shared rotation matrix from whichever sensor fired, then derives the render
     * matrix and the azimuth and elevation. Events from a sensor that the current mode does not
     * use still run the steps after the update with the matrix unchanged.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        // The mode is chosen by whether onResume found a rotation-vector sensor, not by the type
        // of the event.
        if (sensor_rotvector != null) {
            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                SensorManager.getRotationMatrixFromVector(rotation, event.values);
            }
        }
        else {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // The filter takes the new reading and the previous filtered value. The
                // accelerometer passes 4f as its first constant where the magnetometer passes 2f,
                // and the other constants are the same.
                filtered_accel_values = ARSensorLPF.applyFilter(event.values,accel_values,4f,0.1f,4f,0.8f);
                // Copying into the fixed array instead of keeping the returned array lets
                // accel_values keep serving as both the filter's memory and the input to
                // getRotationMatrix.
                accel_values[0] = filtered_accel_values[0];
                accel_values[1] = filtered_accel_values[1];
                accel_values[2] = filtered_accel_values[2];
                // getRotationMatrix returns false and leaves rotation unchanged when it cannot
                // solve, for example while the magnetometer values are still all zero.
                SensorManager.getRotationMatrix(rotation,null,accel_values,magnet_values);
            }
            else {
                if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    filtered_magnet_values = ARSensorLPF.applyFilter(event.values,magnet_values,2f,0.1f,4f,0.8f);
                    magnet_values[0] = filtered_magnet_values[0];
                    magnet_values[1] = filtered_magnet_values[1];
                    magnet_values[2] = filtered_magnet_values[2];
                    SensorManager.getRotationMatrix(rotation,null,accel_values,magnet_values);
                }
            }
        }

        // Remaps the device axes, with device Y as the new X and device minus X as the new Y,
        // before applying the declination matrix. The result is the matrix handed to the renderer.
        SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, rotation_transformed);
        float[] rotM = new float[16];
        // A new array is made on every event, so the renderer never receives an array that the
        // next event overwrites.
        Matrix.multiplyMM(rotM, 0, rotation_transformed, 0, mag_geo_delta_matrix, 0);
        mView.mRenderer.setRotationMatrix(rotM);

        // A second remap, with device minus Z as the new X and device X as the new Y, is used only
        // for getOrientation. The azimuth and pitch then follow the camera's viewing direction
        // instead of the render frame.
        SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_MINUS_Z, SensorManager.AXIS_X, rotation_transformed_ori);
        float[] orientation = new float[3];
        float[] rotM_ori = new float[16];
        Matrix.multiplyMM(rotM_ori, 0, rotation_transformed_ori, 0, mag_geo_delta_matrix, 0);
        SensorManager.getOrientation(rotM_ori, orientation);
        // getOrientation gives the azimuth in radians between -π and π. Adding 360 and reducing
        // values above 360 maps -π/2 to 270 and π/4 to 45. An azimuth of exactly 0 stays 360,
        // because only values above 360 are reduced.
        azi_d = (orientation[0] * 180.0 / Math.PI) + 360.0;
        if (azi_d > 360) {
            azi_d -= 360;
        }
        // This works out to the negated pitch in degrees: a pitch of -30° gives an elevation of
        // 30, and looking down gives a negative elevation.
        elev_d = 360.0 - (orientation[1] * 180.0 / Math.PI + 360.0);
        if (elev_d > 90) {
            elev_d -= 360;
        }
        mView.mRenderer.setAziElev(azi_d,elev_d);

        // The text string is rebuilt only when the whole-degree value changes, which avoids
        // concatenating a string on every event.
        int newdeg = (int)azi_d;
        if (newdeg != irany_prev_deg) {
            irany = newdeg + "°";
            irany_prev_deg = newdeg;
        }
        // In normal mode the direction text is always updated. In fiducial mode it is updated only
        // while a map fragment exists and has not finished loading.
        if (!started_with_fiducial) {
            if (iranyTextView != null) {
                iranyTextView.setText(irany);
            }
        }
        else {
        	if ((mARCompassMapFragment != null) && (mARCompassMapFragment.maploaded == false)) {
        		iranyTextView.setText(irany);
        	}
        }
    }

    /**
     * Reacts only to magnetometer accuracy. Only HIGH enables the photo button and hides the
     * calibration prompt. MEDIUM, LOW and unreliable all disable the button, show the prompt and
     * dim the info panel to 0.4 alpha.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

        Button photobutton = findViewById(R.id.ar_photo_button);
        LinearLayout calib_layout = findViewById(R.id.ar_calib_layout);
        LinearLayout info_layout = findViewById(R.id.ar_info_layout);

        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

            if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {  // 3
                photobutton.setEnabled(true);
                photobutton.setAlpha(0.7f);
                calib_layout.setVisibility(View.GONE);
                info_layout.setAlpha(1.0f);
            }
            else {
                if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {  // 2
                    photobutton.setEnabled(false);
                    photobutton.setAlpha(0.1f);
                    calib_layout.setVisibility(View.VISIBLE);
                    info_layout.setAlpha(0.4f);
                }
                else {
                    if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {   // 1
                        photobutton.setEnabled(false);
                        photobutton.setAlpha(0.1f);
                        calib_layout.setVisibility(View.VISIBLE);
                        info_layout.setAlpha(0.4f);
                    }
                    else {  // 0
                        photobutton.setEnabled(false);
                        photobutton.setAlpha(0.1f);
                        calib_layout.setVisibility(View.VISIBLE);
                        info_layout.setAlpha(0.4f);
                    }
                }
            }
        }
    }

    /**
     * The fiducial mode scales the data with three fixed factors; normal mode uses unit scale.
     * mView.mRenderer must exist before this is called, because its weirdAspect flag is read
     * directly.
     */
    public void setARDataProvider(ARDataProvider ardtp_) {
        ardtp = ardtp_;
        if (started_with_fiducial) {
            ardtp.setScale(0.0042,0.004475,0.0042);
        }
        else {
        	ardtp.setScale(1.0,1.0,1.0);
        }
        if (mView != null) {
            mView.setARDataProvider(ardtp);
            if (mView.mRenderer.weirdAspect) {
                Log.d("---ARActivity","weirdAspect true, jelezni");
                Toast.makeText(this,"A kamera és a kijelző képarányának nagy különbsége miatt az AR kép torzulhat!",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the caption strings from the current location, the last direction text and the
     * description. The save itself runs in ARSaveImageAsyncTask.
     */
    public void saveScreenshot(Bitmap bitmap, String imgbasename, String imgdescr) {
        String latlon = "Lat.: " + current_lat + "°, Lon.: " + current_lon + "°";

        ARSaveImageAsyncTask asita = new ARSaveImageAsyncTask(getApplicationContext(),this,imgbasename,imgdescr,latlon,"Irány: " + irany,"Típus: " + imgdescr);
        asita.execute(bitmap);
    }

    /**
     * Counts the calls to setSaveImageResult: 0 means the next URI is taken as the VIS image, 1
     * means it is the AR image, after which the count drops back to 0.
     */
    private int photocount = 0;

    private Uri uriVIS = null;
    private Uri uriAR = null;

    /**
     * Expects two calls per photo, the VIS image first and then the AR image. The send dialog is
     * built once and reused. Each call loads a downscaled preview into the matching image view, so
     * a lost or extra call leaves the two images swapped.
     */
    public void setSaveImageResult(Uri uri_) {
        // The listeners read uriAR and uriVIS when they run, so a reused dialog always sends the
        // latest pair.
        if (arSendDialog == null) {
            LayoutInflater linf = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View alertView = linf.inflate(R.layout.ar_send_layout,null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(alertView);
            arSendDialog = builder.create();
            Button buttonCancel = alertView.findViewById(R.id.buttonCancel);
            if (buttonCancel != null) {
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        arSendDialog.dismiss();
                    }
                });
            }
            Button buttonSend = alertView.findViewById(R.id.buttonSend);
            if (buttonSend != null) {
                buttonSend.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // what to upload?
                        CheckBox chkBoxAR = arSendDialog.findViewById(R.id.checkBoxAR);
                        // Only checked images go into the list; if it ends up empty, nothing is
                        // enqueued and the dialog just closes.
                        CheckBox chkBoxVIS = arSendDialog.findViewById(R.id.checkBoxVIS);
                        ArrayList<String> uris_to_send_ = new ArrayList<String>();
                        // schedule them for uploading
                        if (chkBoxAR != null) {
                            if (chkBoxAR.isChecked() && (uriAR != null)) {
                                uris_to_send_.add(uriAR.toString());
                            }
                        }
                        if (chkBoxVIS != null) {
                            if (chkBoxVIS.isChecked()) {
                                uris_to_send_.add(uriVIS.toString());
                            }
                        }

                        if (uris_to_send_.size() > 0) {

                            String[] uris_to_send = uris_to_send_.toArray(new String[uris_to_send_.size()]);

                            Data meteoraImageUploadData = new Data.Builder()
                                    .putStringArray("meteora_img_upload_key_array",uris_to_send)
                                    .build();

                            // The upload waits until any network is connected; WorkManager keeps
                            // the request until then.
                            Constraints constraints = new Constraints.Builder()
                                    .setRequiredNetworkType(NetworkType.CONNECTED)
                                    .build();

                            // The tag from Downloader lets other code find or cancel these uploads
                            // as a group.
                            OneTimeWorkRequest imageUploadWorkRequest = new OneTimeWorkRequest.Builder(ImageUploadWorker.class)
                                    .setConstraints(constraints)
                                    .setInputData(meteoraImageUploadData)
                                    .addTag(Downloader.work_tag_img_upload)
                                    .build();

                            WorkManager.getInstance().enqueue(imageUploadWorkRequest);
                        }
                        arSendDialog.dismiss();
                    }
                });
            }
            // Runs only when the dialog is first built, so later photos keep the same top
            // placement.
            arSendDialog.getWindow().setGravity(Gravity.TOP);
        }
        if (!arSendDialog.isShowing()) {
            arSendDialog.show();
        }
        if (photocount == 0) {
            photocount++;
            if (uri_ != null) {
                uriVIS = uri_;
                ImageView previewImageViewVIS = arSendDialog.findViewById(R.id.imageViewVIS);
                // A two-pass decode: the first pass reads only the image size, which sets
                // inSampleSize, and the second decodes the reduced bitmap from the same stream.
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                bmpFactoryOptions.inJustDecodeBounds = true;
                BufferedInputStream bis = null;
                try {
                    bis = new BufferedInputStream(getApplicationContext().getContentResolver().openInputStream(uriVIS));
                    // Marks the start with a read limit of the bytes reported as available, so
                    // that reset after the bounds pass can rewind without opening the URI again.
                    bis.mark(bis.available());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                BitmapFactory.decodeStream(bis, null, bmpFactoryOptions);
                // The preview target is 200x150. A 1600x1200 photo gives a sample size of 8, so it
                // decodes at 200x150.
                bmpFactoryOptions.inSampleSize = calculateInSampleSize(bmpFactoryOptions,200,150);
                bmpFactoryOptions.inJustDecodeBounds = false;
                try {
                    bis.reset();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                Bitmap shrinked = BitmapFactory.decodeStream(bis, null, bmpFactoryOptions);
                try {
                    bis.close();
                } catch (IOException e) {
                    Log.d("---ARActivity","stream close failed");
                }
                previewImageViewVIS.setImageBitmap(shrinked);
            }
        }
        else {
            // The count is reset even when uri_ is null, so the next call is again treated as a
            // VIS image.
            photocount = 0;
            if (uri_ != null) {
            	BufferedInputStream bis = null;
                uriAR = uri_;
                ImageView previewImageViewAR = arSendDialog.findViewById(R.id.imageViewAR);
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                bmpFactoryOptions.inJustDecodeBounds = true;
                try {
                    bis = new BufferedInputStream(getApplicationContext().getContentResolver().openInputStream(uriAR));
                    bis.mark(bis.available());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                BitmapFactory.decodeStream(bis, null, bmpFactoryOptions);
                bmpFactoryOptions.inSampleSize = calculateInSampleSize(bmpFactoryOptions,200,150);
                bmpFactoryOptions.inJustDecodeBounds = false;
                try {
                    bis.reset();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                Bitmap shrinked = BitmapFactory.decodeStream(bis, null, bmpFactoryOptions);
                try {
                    bis.close();
                } catch (IOException e) {
                    Log.d("---ARActivity","stream close failed");
                }
                previewImageViewAR.setImageBitmap(shrinked);
            }
        }
    }

    /**
     * Returns the largest power of two such that half of each dimension, divided by it, still
     * meets the request. For 1600x1200 with 200x150, the halves 800x600 pass at 1, 2 and 4, and it
     * returns 8. For 300x100 the half height of 50 is below 150 at once, so it returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqW, int reqH) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the request in both dimensions keeps a sample size of 1 without
        // entering the loop.
        if (height > reqH || width > reqW) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Largest power of two that keeps both half dimensions at least
            // the requested height and width.
            while ((halfHeight / inSampleSize) >= reqH && (halfWidth / inSampleSize) >= reqW) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Marks the activity destroyed and closes the progress, help and send dialogs before
     * super.onDestroy, so no dialog window stays attached to the finishing activity.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        progressShow(false);
        if ((arHelpDialog != null) && (arHelpDialog.isShowing())) {
            arHelpDialog.dismiss();
        }
        if ((arSendDialog != null) && (arSendDialog.isShowing())) {
            arSendDialog.dismiss();
        }
        super.onDestroy();
    }

	/**
	 * The dialog is created lazily and reused. Hiding only dismisses it, so the next show call
	 * displays the same dialog again.
	 */
	public void progressShow(boolean showNotHide) {
		if (showNotHide) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Adatok letöltése...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
			else {
				progressDialog.show();
			}
		}
		else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

    /**
     * Builds a new help dialog on every call and overwrites arHelpDialog, so onDestroy can dismiss
     * only the most recent one.
     */
    public void showArHelp(boolean firsttime) {
        LayoutInflater linf = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View helpView = linf.inflate(R.layout.ar_help_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(helpView);
        arHelpDialog = builder.create();
        arHelpDialog.setTitle("Segítség a meteora AR nézet használatához");

        Button buttonOK = helpView.findViewById(R.id.ar_help_okbutton);
        if (buttonOK != null) {
            buttonOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only the automatic first-run showing records the preference, so opening help
                    // from the button does not change whether it appears on the next start.
                    if (firsttime) {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt("meteora_ar_help", 1);
                        editor.commit();
                    }
                    arHelpDialog.dismiss();
                }
            });
        }

        arHelpDialog.show();
    }

    /**
     * Shows or hides the first-value row and sets its cube image and text. The variable named gone
     * holds VISIBLE when firstTime is true, and the whole row follows that one value.
     */
    public void setFirstValues(boolean firstTime, int levelColorIndex, int levelTopPx, int levelTopMeters) {
        int gone = View.GONE;
        if (firstTime) {
            gone = View.VISIBLE;
        }

        // Only the three basic indices load an image. Any other index leaves the cube view's
        // previous bitmap but still applies the visibility.
        Bitmap bitmap = null;
        if (levelColorIndex == RADARCOLORSINDEX_GREEN) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ar_fm_cube_g);
        } else if (levelColorIndex == RADARCOLORSINDEX_YELLOW) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ar_fm_cube_y);
        } else if (levelColorIndex == RADARCOLORSINDEX_RED) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ar_fm_cube_r);
        }
        if (fm_first_cube_view != null) {
            fm_first_cube_view.setVisibility(gone);
            if (bitmap != null) {
                fm_first_cube_view.setImageBitmap(bitmap);
            }
        }
        if (fm_first_text_view != null) {
            fm_first_text_view.setVisibility(gone);
        }
        if (fm_firstvalue_text_view != null) {
            fm_firstvalue_text_view.setVisibility(gone);
            // levelTopPx is divided by 10 with integer division, so 57 shows as 5, while
            // levelTopMeters is printed unchanged.
            fm_firstvalue_text_view.setText("T: " + (levelTopPx/10) + " km - M: " + levelTopMeters + " km");
        }
    }

    /**
     * Same as setFirstValues, but for the max row.
     */
    public void setMaxValues(boolean firstTime, int levelColorIndex, int levelTopPx, int levelTopMeters) {
        int gone = View.GONE;
        if (firstTime) {
            gone = View.VISIBLE;
        }
        Bitmap bitmap = null;
        if (levelColorIndex == RADARCOLORSINDEX_GREEN) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ar_fm_cube_g);
        } else if (levelColorIndex == RADARCOLORSINDEX_YELLOW) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ar_fm_cube_y);
        } else if (levelColorIndex == RADARCOLORSINDEX_RED) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ar_fm_cube_r);
        }

        if (fm_max_cube_view != null) {
            fm_max_cube_view.setVisibility(gone);
            if (bitmap != null) {
                fm_max_cube_view.setImageBitmap(bitmap);
            }
        }
        if (fm_max_text_view != null) {
            fm_max_text_view.setVisibility(gone);
        }
        if (fm_maxvalue_text_view != null) {
            fm_maxvalue_text_view.setVisibility(gone);
            // The same integer division applies here, so a levelTopPx of 123 shows as 12.
            fm_maxvalue_text_view.setText("T: " + (levelTopPx/10) + " km - M: " + levelTopMeters + " km");
        }
    }
}
