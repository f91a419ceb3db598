package hu.raldavo.meteora;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

public class MetDroidActivity extends AppCompatActivity
        implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener  {

    /**
     * These numbers are stored as text in the preference lists and in compositeids, so changing a
     * value changes what saved selections mean.
     */
    static int overlay_num_none=0;
    static int overlay_num_alert=1;
    static int overlay_num_temp=2;
    static int overlay_num_preci=3;
    static int overlay_num_wind=4;
    static int overlay_num_cloud=5;
    static int overlay_num_uv=6;
    static int overlay_num_vis=7;
    static int overlay_num_lake=8;
    static int overlay_num_lightning=10;

    public PlatformMapPlacesHelper platformMapPlacesHelper = null;
    Fragment mFragment = null;

    public int pro_map_overlay_id = overlay_num_none;
    private QuickActionPopup autoPopup = null;
    ArrayList<MeteoraGroundOverlay> meteoraGroundOverlays = null;
    ArrayList<ArrayList<LocalTileProvider>> compositelocalTileProviders = null;
    ArrayList<String> compositeids = null;
    int allwindoverlaynum = 0;
    int loaded_checkable_windoverlaynum = 0;

    int ani_reached_end = 0;
    int current_unixtime = -1;
    int from_unixtime = -1;
    int to_unixtime = -1;
    Boolean isanimating = false;

    private Handler animationHandler;
    private int animationDelayMsec;
    Runnable animationRunnable;


    /**
     * Downloads on a background thread. Overlays are loaded on the UI thread only when the
     * download returns true; null or false leaves them cleared.
     */
    class UpdateOverlaysAsyncTask extends AsyncTask<Void, Integer, Boolean> {

        Context ctx = null;
        public UpdateOverlaysAsyncTask(Context ac){
            super();
            ctx = ac;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean donwload_ret = Downloader.downloadDataWithSavedLatlon(ctx);
            return donwload_ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result!=null&&result==true) {
                doLoadPreferredOverlays();
            }
        }
    }

    /**
     * Sets from/to to the time span covered by every overlay: the largest of the per-overlay first
     * times and the smallest of the last times. Example: overlay A spans 1000..4000 and overlay B
     * spans 2000..5000, giving 2000..4000. Null or empty lists and null entries are skipped.
     */
    void recalculateFromTo(){
        int tempstart = Integer.MIN_VALUE;
        int tempend = Integer.MAX_VALUE;
        if(compositelocalTileProviders!=null){
            Iterator<ArrayList<LocalTileProvider>> itr_localprovarray = compositelocalTileProviders.iterator();
            while (itr_localprovarray.hasNext()) {
                ArrayList<LocalTileProvider> array_loctileprov = itr_localprovarray.next();

                int tempstart_local = Integer.MAX_VALUE;
                int tempend_local = Integer.MIN_VALUE;
                if(array_loctileprov!=null){
                    Iterator<LocalTileProvider> itr_loctileprov = array_loctileprov.iterator();
                    while (itr_loctileprov.hasNext()) {
                        LocalTileProvider loc_prov = itr_loctileprov.next();

                        if(loc_prov!=null){
                            if(loc_prov.unixtime<tempstart_local)tempstart_local = loc_prov.unixtime;
                            if(loc_prov.unixtime>tempend_local)tempend_local = loc_prov.unixtime;
                        }
                    }
                }
                if(tempstart_local!=Integer.MAX_VALUE&&tempstart_local>tempstart)
                    tempstart=tempstart_local;
                if(tempend_local!=Integer.MIN_VALUE&&tempend_local<tempend)
                    tempend=tempend_local;
            }
        }

        from_unixtime = tempstart;
        to_unixtime = tempend;

        //if the only selected overlay is uv, extend it by 11 hours
        if(compositeids!=null&&compositeids.size()==1
                &&Integer.valueOf(compositeids.get(0)).intValue()==overlay_num_uv
                &&compositelocalTileProviders.size()>0&&compositelocalTileProviders.get(0).size()>1)
            to_unixtime += 11*3600;

        // If nothing contributed, from becomes MAX_VALUE and to becomes MIN_VALUE, so the range is
        // empty (from > to).
        if(from_unixtime==Integer.MIN_VALUE)from_unixtime = Integer.MAX_VALUE;
        if(to_unixtime==Integer.MAX_VALUE)to_unixtime = Integer.MIN_VALUE;
        return;
    }

    /**
     * For each overlay, shows the latest frame whose time is not after input_unixtime. If no frame
     * qualifies, tempmax stays 0 and normally nothing is switched.
     */
    void showOverlayForUnixtime(int input_unixtime) {
        if(compositelocalTileProviders!=null){
            Iterator<ArrayList<LocalTileProvider>> itr_localprovarray = compositelocalTileProviders.iterator();
            while (itr_localprovarray.hasNext()) {
                ArrayList<LocalTileProvider> array_loctileprov = itr_localprovarray.next();

                long tempmax = 0;
                if(array_loctileprov!=null){
                    Iterator<LocalTileProvider> itr_loctileprov = array_loctileprov.iterator();
                    while (itr_loctileprov.hasNext()) {
                        LocalTileProvider loc_prov = itr_loctileprov.next();

                        if(loc_prov!=null&&loc_prov.unixtime <= input_unixtime
                                &&loc_prov.unixtime > tempmax)tempmax=loc_prov.unixtime;
                    }
                    Boolean found = false;
                    // Only the first frame with the chosen time is used.
                    for(int i=0;found==false&&i<array_loctileprov.size();++i) {
                        LocalTileProvider loc_prov = array_loctileprov.get(i);
                        if (loc_prov != null && loc_prov.unixtime == tempmax) {
                            found=true;
                            if(loc_prov.meteoraGroundOverlay!=null) {
                                // Redraws only when the frame actually changes, so repeated calls
                                // at the same time cost nothing. Wind marker positions are still
                                // moved on every call.
                                if (loc_prov.meteoraGroundOverlay.provider != loc_prov) {
                                    loc_prov.meteoraGroundOverlay.provider = loc_prov;
                                    if (loc_prov.overlay_id == overlay_num_wind){
                                        platformMapPlacesHelper.updateWindMarkers();
                                    } else if (loc_prov.overlay_id == overlay_num_lightning) {
                                        platformMapPlacesHelper.showLightningMarkers();
                                    }
                                    else loc_prov.setBitmapToOverlay();
                                    updateMarker();
                                }
                                if(loc_prov.overlay_id == overlay_num_wind)platformMapPlacesHelper.updateWindMarkerPos();
                            }
                        }
                    }
                }
            }
        }
    }

    void updateSlider(Boolean isautochanged){
        SeekBarWithThumb seekbar_timer = (SeekBarWithThumb)findViewById(R.id.markedSlider);

        // Maps current time to a 0..100 progress value. Example: range 1000..5000 and current 2000
        // give 25. A zero-width range shows 0.
        int diff1 = to_unixtime-from_unixtime;
        int diff2 = current_unixtime-from_unixtime;
        double percentage = diff1!=0?(double)diff2/(double)diff1:0;
        int progress_to_show = (int)(percentage*100);

        seekbar_timer.setProgress(progress_to_show);
        // Secondary progress is moved only for automatic changes, not for user drags.
        if(isautochanged)seekbar_timer.setSecondaryProgress(progress_to_show);
        seekbar_timer.requestLayout();
    }

    /**
     * Only user drags are handled. They stop the animation, reset the play button and clear
     * ani_reached_end before mapping progress back to time.
     */
    void seekbarChanged(int newseconds,Boolean fromuser){

        SeekBarWithThumb seekbar_timer = (SeekBarWithThumb)findViewById(R.id.markedSlider);


        if (fromuser) {
            ani_reached_end = 0;
            ((Button) findViewById(R.id.ujmap_playpausebutton)).setBackgroundResource(R.drawable.ujmap_play);
            stopOverlayAnimation();

            // Inverse of updateSlider. Example: range 1000..5000 at progress 25 gives 2000.
            // Rounding may overshoot, so the result is clamped, and reaching the end sets
            // ani_reached_end.
            current_unixtime = (int) ((to_unixtime - from_unixtime) * newseconds / 100.0) + from_unixtime;
            if(current_unixtime<from_unixtime)current_unixtime=from_unixtime;
            if(current_unixtime>to_unixtime){
                ani_reached_end=1;
                current_unixtime=to_unixtime;
            }
            // The slider's maximum always snaps to the end time and counts as the end of the
            // animation.
            if(newseconds==seekbar_timer.getMax()){
                ani_reached_end=1;
                current_unixtime=to_unixtime;
            }
            showOverlayForUnixtime(current_unixtime);
        }
    }

    public void animateOverlay(){
        updateSlider(false);
        showOverlayForUnixtime(current_unixtime);
    }
    /**
     * Schedules the runnable after the delay. stopOverlayAnimation removes any pending post, so a
     * stopped animation does not tick again.
     */
    public void startOverlayAnimation(){
        isanimating = true;
        animationHandler.postDelayed(animationRunnable, animationDelayMsec);
    }
    public void stopOverlayAnimation(){
        animationHandler.removeCallbacks(animationRunnable);
        isanimating = false;
    }

    /**
     * Does nothing until every checkable wind overlay has loaded. Passes the index of the last
     * list whose first frame is wind, or -1 if none, and only once the map exists.
     */
    void showWindMarkers(){
        //if all wind overlays already loaded
        int windoverlaynum = -1;
        if(loaded_checkable_windoverlaynum==allwindoverlaynum) {
            if(compositelocalTileProviders!=null)
            for(int j=0;j<compositelocalTileProviders.size();++j) {
                ArrayList<LocalTileProvider> overlayarray = compositelocalTileProviders.get(j);

                if (overlayarray != null && overlayarray.size() > 0) {
                    if (overlayarray.get(0).overlay_id == overlay_num_wind) {
                        windoverlaynum = j;
                    }
                }
            }

            if(mFragment!=null)
            if (((MyMapFragment) mFragment).getMFMap() != null) {
                platformMapPlacesHelper.showWindMarkers(windoverlaynum);
            }
        }
    }

    void showLightningMarkers(){
        if(mFragment!=null)
        if (((MyMapFragment) mFragment).getMFMap() != null) {
            platformMapPlacesHelper.showLightningMarkers();
        }
    }

    /**
     * Builds a relative drift path for a wind marker, keyed by frame time. The earliest frame sits
     * at the origin, and each later frame moves from the previous point in the direction read from
     * the previous frame at lat/lon. The whole path is then shifted so its mean lies at (0.5,
     * 0.5).
     */
    HashMap<Integer,WindMarkerPoint> getMarkerTimePosMap(int overloverlaynum, double lat, double lon) {
        HashMap<Integer, WindMarkerPoint> ret = new HashMap<>();
        ArrayList<LocalTileProvider> overlayarray = compositelocalTileProviders.get(overloverlaynum);

        // Sorts the shared list in place by unixtime, so later readers of
        // compositelocalTileProviders see it in time order too. The path below relies on this
        // order.
        Collections.sort(overlayarray, new Comparator<LocalTileProvider>() {
            @Override
            public int compare(LocalTileProvider s1, LocalTileProvider s2) {
                if (s1.unixtime < s2.unixtime) {
                    return -1;
                } else if (s1.unixtime > s2.unixtime) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        //create position points from directions
        WindMarkerPoint winddir_posxy_last = new WindMarkerPoint(0.0, 0.0);
        if (overlayarray != null) {
            for (int i = 0; i < overlayarray.size(); ++i) {
                LocalTileProvider overlayleft = null;
                if(i>0)overlayleft = overlayarray.get(i-1);
                LocalTileProvider overlaycurrent = overlayarray.get(i);

                int overlaytimeunix = overlaycurrent.unixtime;
                if (overlayleft != null) {
                    // The step into frame i uses the wind value and direction of frame i-1, so the
                    // first frame never moves.
                    int winddir = overlayleft.getDataValue(lat, lon);
                    int wind_dir_type = overlayleft.getColorCodedDirValue(lat, lon);

                    double step_rel = overlayarray.size();
                    double step_pix = 1;
                    // Values below 14 or from 100 up keep the full factor of 1. The result is
                    // divided by the frame count, so the path length does not grow with more
                    // frames. Example: winddir 30 with 5 frames gives 0.40 / 5 = 0.08.
                    if(winddir>=14&&winddir<25)step_pix*=0.20;
                    else if(winddir>=25&&winddir<32)step_pix*=0.40;
                    else if(winddir>=32&&winddir<40)step_pix*=0.70;
                    else if(winddir>=40&&winddir<50)step_pix*=0.80;
                    else if(winddir>=50&&winddir<57)step_pix*=0.90;
                    else if(winddir>=57&&winddir<64)step_pix*=0.92;
                    else if(winddir>=64&&winddir<75)step_pix*=0.94;
                    else if(winddir>=75&&winddir<90)step_pix*=0.96;
                    else if(winddir>=90&&winddir<100)step_pix*=0.98;
                    step_pix /= step_rel;

                    WindMarkerPoint winddir_posxy_current = new WindMarkerPoint(0.0,0.0);
                    winddir_posxy_current.x = winddir_posxy_last.x;
                    winddir_posxy_current.y = winddir_posxy_last.y;
                    // sin(pi/4), about 0.7071, so diagonal steps have the same length as straight
                    // ones.
                    double cos45 = Math.sin(0.78539815);
                    double ii;
                    double jj;
                    // jj: x offset, ii: y offset for the given direction code
                    switch (wind_dir_type) {
                        case 0:
                            jj = step_pix;
                            ii = 0;
                            break;

                        // Falls through on purpose: code 3 is code 1 with the step negated, giving
                        // a move in -y.
                        case 3:
                            step_pix = -step_pix;
                        case 1:
                            jj = 0;
                            ii = step_pix;
                            break;

                        case 2:
                            jj = -step_pix;
                            ii = 0;
                            break;

                        // Falls through on purpose: code 6 is code 4 with both offsets negated,
                        // giving a move in -x, -y.
                        case 6:
                            cos45 = -cos45;
                        case 4:
                            jj = cos45 * step_pix;
                            ii = cos45 * step_pix;
                            break;

                        case 5:
                            jj = -cos45 * step_pix;
                            ii = cos45 * step_pix;
                            break;

                        case 7:
                            jj = cos45 * step_pix;
                            ii = -cos45 * step_pix;
                            break;

                        // Any other direction code leaves the marker where it was for this frame.
                        default:
                            ii = jj = 0.0;
                    }
                    winddir_posxy_current.x += jj;
                    winddir_posxy_current.y += ii;

                    winddir_posxy_last.x = winddir_posxy_current.x;
                    winddir_posxy_last.y = winddir_posxy_current.y;
                }
                // A new object per frame, so the in-place recentring below cannot move other
                // entries. Frames with equal unixtime share a key, and the later one wins.
                WindMarkerPoint winddir_posxy_current = new WindMarkerPoint(winddir_posxy_last.x, winddir_posxy_last.y);
                ret.put(overlaytimeunix, winddir_posxy_current);
            }
        }

        double ave_x = 0;
        double ave_y = 0;
        if(ret.size()>0) {
            double sum_x = 0;
            double sum_y = 0;
            for (int timexxx : ret.keySet()) {
                WindMarkerPoint currentcoord = ret.get(timexxx);
                sum_x += currentcoord.x;
                sum_y += currentcoord.y;
            }
            ave_x = sum_x / (double) ret.size();
            ave_y = sum_y / (double) ret.size();
        }

        // Subtracting the mean and adding 0.5 centres the path. Example: points (0,0) and (0.2,0)
        // become (0.4,0.5) and (0.6,0.5).
        for (int timexxx : ret.keySet()) {
            WindMarkerPoint temp_point = ret.get(timexxx);
                temp_point.x = temp_point.x - ave_x + 0.5;
                temp_point.y = temp_point.y - ave_y + 0.5;
            ret.put(timexxx, temp_point);
        }

        return ret;
    }


    void showAutoQuestionPopup(){
        View v = findViewById(R.id.ujmap_auto_label);
        // Only one popup is kept open at a time. Action id 4242 links the item to the handler
        // below.
        if(autoPopup!=null)autoPopup.dismiss();
        autoPopup = new QuickActionPopup(this);
        final QuickActionItem bosetItem = new QuickActionItem(4242, "Betöltsük az ajánlott rétegeket?", "OK", 0);
        autoPopup.addActionItem(bosetItem);
        autoPopup.setOnActionItemClickListener(new QuickActionPopup.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickActionPopup source, int pos, int actionId) {
                if (actionId == 4242) {
                    // Resets the pending id so doLoadPreferredOverlays does not add it to the
                    // manual list.
                    pro_map_overlay_id = overlay_num_none;
                    autoPopup.dismiss();
                    loadPreferredOverlays();
                }
            }
        });
        autoPopup.show(v);
    }

    void updateMarker(){
        if(mFragment!=null){
            ((MyMapFragment)mFragment).updateDataMarker();
        }
    }


    /**
     * Clears the current overlays before the download starts, so stale layers are not shown while
     * it runs.
     */
    void loadPreferredOverlays(){
        clearAllOverlays();
        UpdateOverlaysAsyncTask updateOverlaysAsyncTask = new UpdateOverlaysAsyncTask(this);
        updateOverlaysAsyncTask.execute();
    }

    void clearAllOverlays(){
        if(meteoraGroundOverlays!=null) {
            for (int i = 0; i < meteoraGroundOverlays.size(); ++i) {
                MeteoraGroundOverlay meteoraGroundOverlay_to_clear = meteoraGroundOverlays.get(i);
                LocalTileProvider localtileprovider_to_clear = meteoraGroundOverlay_to_clear.provider;
                if (localtileprovider_to_clear != null) {
                    platformMapPlacesHelper.removeMeteszMarkers(localtileprovider_to_clear);
                }
                if (meteoraGroundOverlay_to_clear.overlay != null) {
                    meteoraGroundOverlay_to_clear.overlay.remove();
                    meteoraGroundOverlay_to_clear.overlay = null;
                }
                if(meteoraGroundOverlay_to_clear.polygon_balaton_w!=null)meteoraGroundOverlay_to_clear.polygon_balaton_w.remove();
                if(meteoraGroundOverlay_to_clear.polygon_balaton_c!=null)meteoraGroundOverlay_to_clear.polygon_balaton_c.remove();
                if(meteoraGroundOverlay_to_clear.polygon_balaton_e!=null)meteoraGroundOverlay_to_clear.polygon_balaton_e.remove();
                if(meteoraGroundOverlay_to_clear.polygon_velence!=null)meteoraGroundOverlay_to_clear.polygon_velence.remove();
                if(meteoraGroundOverlay_to_clear.polygon_tisza!=null)meteoraGroundOverlay_to_clear.polygon_tisza.remove();

                platformMapPlacesHelper.removeAllWindMarkers();
            }
        }
        // The lists are cleared only after the loop, because the loop reads meteoraGroundOverlays.
        if(compositeids!=null)compositeids.clear();
        if(meteoraGroundOverlays!=null)meteoraGroundOverlays.clear();
        if(compositelocalTileProviders!=null)compositelocalTileProviders.clear();
    }

    void doLoadPreferredOverlays() {
        final android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // A pending overlay id is appended to the underscore-separated manual list if it is not
        // already there, and auto mode is switched off. Example: "2_4_" with id 3 becomes
        // "2_4_3_". commit writes synchronously, so the reads below see the new values. The id is
        // then reset so it is stored only once.
        if(pro_map_overlay_id!=overlay_num_none){
            String cleared_auto_list = prefs.getString("meteora_compositeoverlay_key", "");

            String pro_map_overlay_id_string = "" + pro_map_overlay_id;
            boolean found = false;
            if(cleared_auto_list!=null) {
                String[] array = cleared_auto_list.split("_");
                for(int i = 0; i < array.length; ++i) {
                    if(array[i].contentEquals(pro_map_overlay_id_string))found=true;
                }
                if(found==false)cleared_auto_list+=pro_map_overlay_id_string+"_";
            }
            else cleared_auto_list = pro_map_overlay_id_string;

            android.content.SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("meteora_compositeoverlay_auto", false);
            editor.putString("meteora_compositeoverlay_key", cleared_auto_list);
            editor.commit();
            pro_map_overlay_id = overlay_num_none;
        }


        if (prefs.getBoolean("meteora_compositeoverlay_auto", true)) {
            // Auto mode reads comma-separated letter codes, defaulting to "T" (temperature).
            // Unknown codes map to -1 and are skipped.
            String overlay_list_auto = prefs.getString("meteora_auto_compositeoverlay_key", "T");
            if (overlay_list_auto != null) {
                String[] array = overlay_list_auto.split(",");
                if (array != null)
                    for (int i = 0; i < array.length; ++i) {
                        int overlay_num = getOverlayNum(array[i]);
                        int overlay_button = getOverlayButtonId(overlay_num);

                        if (overlay_num > -1 && overlay_button > -1)
                            overlayButtonClick(overlay_button, overlay_num, true, true);
                    }
            }
        }
        else
        {
            TextView tv = (TextView) findViewById(R.id.ujmap_auto_label);
            if(tv!=null)tv.setVisibility(View.GONE);

            // Manual mode reads the underscore-separated numeric list written above.
            String overlay_list_normal = prefs.getString("meteora_compositeoverlay_key", "");
            if (overlay_list_normal != null) {
                String[] array = overlay_list_normal.split("_");
                if (array != null) {
                    for (int i = 0; i < array.length; ++i) {
                        int overlay_num = Integer.valueOf(array[i]);
                        int overlay_button = getOverlayButtonId(overlay_num);
                        if (overlay_num > -1 && overlay_button > -1)
                            overlayButtonClick(overlay_button, overlay_num, false, false);

                    }
                }
            }
        }
    }

    int getOverlayNum(String input){
        if(input.contentEquals("I")) return overlay_num_alert;
        if(input.contentEquals("T"))return overlay_num_temp;
        if(input.contentEquals("P"))return overlay_num_preci;
        if(input.contentEquals("W"))return overlay_num_wind;
        if(input.contentEquals("C"))return overlay_num_cloud;
        if(input.contentEquals("U"))return overlay_num_uv;
        if(input.contentEquals("V"))return overlay_num_vis;
        if(input.contentEquals("lake"))return overlay_num_lake;
        return -1;
    }

    /**
     * Future times are drawn dimmed. With UV as the only overlay, a day label is shown instead of
     * the clock time.
     */
    SeekBarTextData getSeekBarTextData(){
        SeekBarTextData ret = new SeekBarTextData();
        Boolean drawdaystring = false;
        if(compositeids!=null&&compositeids.size()==1&&Integer.valueOf(compositeids.get(0)).intValue()==overlay_num_uv)drawdaystring=true;

        int current_unixtime_in_seconds = (int) (System.currentTimeMillis() / 1000);

        //future times are drawn dimmed
        if(current_unixtime>current_unixtime_in_seconds) {
            ret.shadowradius = 5.4f;
            ret.alpha = 0.35f;
            ret.textcolor = Color.BLACK;
        }
        else{
            ret.shadowradius = 10;
            ret.alpha = 1;
            ret.textcolor = Color.WHITE;
        }

        if(drawdaystring==true) {
            int dayofmonth_today = (new GregorianCalendar()).get(Calendar.DAY_OF_MONTH);
            GregorianCalendar current_gregorian = new GregorianCalendar();
            current_gregorian.setTimeInMillis((long) current_unixtime * 1000);
            int dayofmonth_selected = current_gregorian.get(Calendar.DAY_OF_MONTH);
            // Only the day of month is compared. A different day counts as before or after based
            // on the current second.
            if (dayofmonth_today == dayofmonth_selected) ret.text = "Ma";
            else
                ret.text = current_unixtime < current_unixtime_in_seconds ? "Tegnap" : "Holnap";
        }
        else{
            // Local-time H:MM with unpadded hours, for example 9:05.
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTimeInMillis((long) current_unixtime * 1000);
            int minutes = gc.get(Calendar.MINUTE);
            int hours = gc.get(Calendar.HOUR_OF_DAY);
            ret.text = (minutes<10?"0":"")+minutes;
            ret.text = hours+":"+ret.text;
        }
        return ret;
    }

    public static ArrayList<AlertWarningInfo> getAlertWarningInfoList(Context context, AlertData alertData,
            ExtremData extremData, UVData uvData) {
        // Overload that passes an empty final argument.
        return getAlertWarningInfoList(context, alertData, extremData, uvData, "");
    }

}
