package hu.raldavo.meteora;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that also handles clicks in the three-row custom alert list: row 0 is the subject, row
 * 1 the relation and row 2 the value.
 */
public class MetDroidActivity extends AppCompatActivity implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    Fragment mFragment = null;

    /**
     * Label and id pair for one list entry. It does not override equals or hashCode, so map
     * lookups match by instance.
     */
    public static class ListElement {
        public String getId() {
            return mId;
        }

        public void setId(String mId) {
            this.mId = mId;
        }

        public String getmText() {
            return mText;
        }

        public void setmText(String mText) {
            this.mText = mText;
        }

        private String mText;
        private String mId;

        public ListElement(String mText, String mId) {
            super();
            this.mText = mText;
            this.mId = mId;
        }

        /**
         * Returns only the label, so string concatenation shows the label text rather than the id.
         */
        @Override
        public String toString() {
            return mText;
        }
    }
    ArrayList<String> compositeids = null;
    /**
     * Set to 1 when the last frame reached to_unixtime, so the next tick restarts from
     * from_unixtime.
     */
    int ani_reached_end = 0;
    int current_unixtime = -1;
    int from_unixtime = -1;
    int to_unixtime = -1;
    static int overlay_num_uv = 6;

    int [][] ic_nyil_array = new int[8][10];
    private boolean custom_initialized = false;
    private List<ListElement> subject_items;
    ExpandableListAdapter sajat_listadapter = null;

    private List<ListElement> type_relation_items;
    private List<ListElement> type_value_items;
    private List<ListElement> temperature_humidity_relation_items;
    private List<ListElement> temperature_value_items;
    private List<ListElement> precip_snow_wind_relation_items;
    private List<ListElement> precip_value_items;
    private List<ListElement> wind_value_items;
    private List<ListElement> uv_relation_items;
    private List<ListElement> uv_value_items;

    public HashMap<Integer, Button> animap = new HashMap<>();

    Toast pagertoast = null;

    public int current_page_id = 1;

    public HashMap<Integer, Integer> page_menu_map = new HashMap<>();
    public HashMap<Integer, Integer> page_menutitle_map = new HashMap<>();

    private Toolbar toolbar = null;

    BalatonWDataProcessor balatonWDataProcessor = null;
    BalatonCDataProcessor balatonCDataProcessor = null;
    BalatonEDataProcessor balatonEDataProcessor = null;
    VelenceiDataProcessor velenceiDataProcessor = null;
    TiszaDataProcessor tiszaDataProcessor = null;

    public AlertDialog fontos_alertDialog = null;


    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().endsWith("com.example.action.REFRESHMYPLACES")) {
                refreshMyplaces();
            }
        }
    };






    private int animationDelayMsec = 100;
    private Handler animationHandler = new Handler();
    /**
     * Steps the overlay time on every tick and reschedules itself. The loop stops only once
     * compositeids is null.
     */
    Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            if (compositeids != null) {
                float multiplier = 1;
                // Step in seconds: 300 normally, or 3600 when the only overlay is the UV one (id
                // 6). Integer.valueOf throws if that id is not numeric.
                int diffido = 300;


                if ((compositeids.size() == 1) && (Integer.valueOf(compositeids.get(0)) == overlay_num_uv))
                    diffido = 3600;

                // The step is added before the end check. On the tick after the end, the sum is
                // thrown away and time restarts at from_unixtime.
                current_unixtime += diffido;

                if (ani_reached_end == 1) {
                    ani_reached_end = 0;
                    current_unixtime = from_unixtime;
                }


                // Clamps to the last frame and holds it ten times longer: 10 x 100 ms = 1000 ms
                // before the loop restarts.
                if (current_unixtime > to_unixtime) {
                    ani_reached_end = 1;
                    current_unixtime = to_unixtime;
                    multiplier = 10;
                }

                animateOverlay();
                animationHandler.postDelayed(this, (long) (multiplier*animationDelayMsec));
            }
        }
    };







    /**
     * Combines the latest accelerometer and magnetometer readings into a compass heading for the
     * map camera.
     */
    private SensorEventListener mySensorEventListener = new SensorEventListener() {
        float[] mGravity;
        float[] mGeomagnetic;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                mGravity = event.values;


            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
                mGeomagnetic = event.values;

            // Both sensor types must have reported at least once before a rotation matrix can be
            // built.
            if ((mGravity != null) && (mGeomagnetic != null)) {
                float R[] = new float[9];
                float I[] = new float[9];
                boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
                // getRotationMatrix fails, for example in free fall, and then no heading is sent.
                if (success) {
                    float orientation[] = new float[3];
                    SensorManager.getOrientation(R, orientation);
                    // at this point, orientation contains the azimuth(direction), pitch and roll values.
                    float azimuth = orientation[0]; // orientation contains: azimuth, pitch and roll

                    if (mFragment != null)
                        ((MyMapFragment) mFragment).setCameraOrientation(azimuth);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Rebuilds the adapter so each group header shows the chosen entry, then stores the choice in
     * shared preferences.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // The checkbox state is read at click time and saved together with the rule below.
        boolean custom_boolean = ((CheckBox)findViewById(R.id.use_custom_checkbox)).isChecked();
        int custom_int = custom_boolean ? 1 : 0;

        List<ListElement> group = new ArrayList<ListElement>();
        final SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor spe;
        spe = SP.edit();




        // A new subject makes the old relation and value lists invalid, so both reset to their
        // first entry.
        if (groupPosition == 0) {
            group.add(subject_items.get(childPosition));

            List<ListElement> child_relation_items = null;
            List<ListElement> child_value_items = null;

            // Only subjects 0 to 4 are mapped. Any other index leaves both lists null, and get(0)
            // below throws.
            if (childPosition == 0) {
                child_relation_items = type_relation_items;
                child_value_items = type_value_items;
            } else if (childPosition == 1) {
                child_relation_items = temperature_humidity_relation_items;
                child_value_items = temperature_value_items;
            } else if (childPosition == 2) {
                child_relation_items = precip_snow_wind_relation_items;
                child_value_items = precip_value_items;
            } else if (childPosition == 3) {
                // Precipitation and wind share one relation list but use different value lists.
                child_relation_items = precip_snow_wind_relation_items;
                child_value_items = wind_value_items;
            } else if (childPosition == 4) {
                child_relation_items = uv_relation_items;
                child_value_items = uv_value_items;
            }

            group.add(child_relation_items.get(0));
            group.add(child_value_items.get(0));

            spe.putInt("custom_subject", childPosition);
            spe.putInt("custom_relation", 0);
            spe.putInt("custom_value", 0);

            HashMap<ListElement, List<ListElement>> child = new HashMap<ListElement, List<ListElement>>();
            child.put(group.get(0), subject_items);
            child.put(group.get(1), child_relation_items);
            child.put(group.get(2), child_value_items);

            ExpandableListAdapter mAdapter = new ExpandableListAdapter(MetDroidActivity.this, group, child);
            parent.setAdapter(mAdapter);
            parent.setSelectedChild(0, childPosition, false);
            parent.setSelectedChild(1, 0, false);
            parent.setSelectedChild(2, 0, false);
        } else if (groupPosition == 1) {
            // The other two headers are read from the old adapter before it is replaced.
            group.add((ListElement) parent.getExpandableListAdapter().getGroup(0));
            group.add((ListElement) parent.getExpandableListAdapter().getChild(groupPosition, childPosition));
            group.add((ListElement) parent.getExpandableListAdapter().getGroup(2));

            // The subject and value indexes come from preferences, because the adapter does not
            // keep the selected positions.
            int tmp_custom_subject = SP.getInt("custom_subject", 0);
            int tmp_custom_value = SP.getInt("custom_value", 0);

            List<ListElement> child_relation_items = null;
            List<ListElement> child_value_items = null;

            if (tmp_custom_subject == 0) {
                child_relation_items = type_relation_items;
                child_value_items = type_value_items;
            } else if (tmp_custom_subject == 1) {
                child_relation_items = temperature_humidity_relation_items;
                child_value_items = temperature_value_items;
            } else if (tmp_custom_subject == 2) {
                child_relation_items = precip_snow_wind_relation_items;
                child_value_items = precip_value_items;
            } else if (tmp_custom_subject == 3) {
                child_relation_items = precip_snow_wind_relation_items;
                child_value_items = wind_value_items;
            } else if (tmp_custom_subject == 4) {
                child_relation_items = uv_relation_items;
                child_value_items = uv_value_items;
            }


            HashMap<ListElement, List<ListElement>> child = new HashMap<ListElement, List<ListElement>>();
            child.put(group.get(0), subject_items);
            child.put(group.get(1), child_relation_items);
            child.put(group.get(2), child_value_items);

            ExpandableListAdapter mAdapter = new ExpandableListAdapter(MetDroidActivity.this, group, child);
            parent.setAdapter(mAdapter);
            parent.setSelectedChild(0, tmp_custom_subject, false);
            parent.setSelectedChild(1, childPosition, false);
            parent.setSelectedChild(2, tmp_custom_value, false);

            spe.putInt("custom_relation", childPosition);
        } else if (groupPosition == 2) {
            group.add((ListElement) parent.getExpandableListAdapter().getGroup(0));
            group.add((ListElement) parent.getExpandableListAdapter().getGroup(1));
            group.add((ListElement) parent.getExpandableListAdapter().getChild(groupPosition, childPosition));

            int tmp_custom_subject = SP.getInt("custom_subject", 0);
            int tmp_custom_relation = SP.getInt("custom_relation", 0);

            List<ListElement> child_relation_items = null;
            List<ListElement> child_value_items = null;

            if (tmp_custom_subject == 0) {
                child_relation_items = type_relation_items;
                child_value_items = type_value_items;
            } else if (tmp_custom_subject == 1) {
                child_relation_items = temperature_humidity_relation_items;
                child_value_items = temperature_value_items;
            } else if (tmp_custom_subject == 2) {
                child_relation_items = precip_snow_wind_relation_items;
                child_value_items = precip_value_items;
            } else if (tmp_custom_subject == 3) {
                child_relation_items = precip_snow_wind_relation_items;
                child_value_items = wind_value_items;
            } else if (tmp_custom_subject == 4) {
                child_relation_items = uv_relation_items;
                child_value_items = uv_value_items;
            }


            HashMap<ListElement, List<ListElement>> child = new HashMap<ListElement, List<ListElement>>();
            child.put(group.get(0), subject_items);
            child.put(group.get(1), child_relation_items);
            child.put(group.get(2), child_value_items);

            ExpandableListAdapter mAdapter = new ExpandableListAdapter(MetDroidActivity.this, group, child);
            parent.setAdapter(mAdapter);
            parent.setSelectedChild(0, tmp_custom_subject, false);
            parent.setSelectedChild(1, tmp_custom_relation, false);
            parent.setSelectedChild(2, childPosition, false);

            spe.putInt("custom_value", childPosition);
        }


        // These are read after setAdapter, so they reflect the headers just chosen.
        ListElement el0 = (ListElement) parent.getExpandableListAdapter().getGroup(0);
        ListElement el1 = (ListElement) parent.getExpandableListAdapter().getGroup(1);
        ListElement el2 = (ListElement) parent.getExpandableListAdapter().getGroup(2);
        String id0 = el0.getId();
        String id1 = el1.getId();
        String id2 = el2.getId();
        String text0 = el0.getmText();
        String text1 = el1.getmText();
        String text2 = el2.getmText();

        // The time relation is fixed at 1 here.
        int time_relation_int = 1;
        spe.putInt("custom_time_relation", time_relation_int);
        // The ids are joined with no separator. For example, ids "2", "1" and "5" give "215+ 1".
        spe.putString("custom_alertstring", id0+id1+id2+"+ "+time_relation_int);
        spe.putString("custom_alerthumanstring", text0+" "+text1+" "+text2);
        spe.putInt("use_custom", custom_int);
        // commit writes all keys in one synchronous call, so every value set above is stored
        // together.
        spe.commit();

        // Returning true marks the click as handled.
        return true;
    }


}
