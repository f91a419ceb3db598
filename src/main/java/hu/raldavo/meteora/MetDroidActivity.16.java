package hu.raldavo.meteora;
import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * Overlays are kept in three index-aligned lists: compositeids, meteoraGroundOverlays and
 * compositelocalTileProviders. Entry i of each belongs to the same overlay, so every add and
 * remove must touch all three in the same order.
 */
public class MetDroidActivity extends AppCompatActivity
        implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener {

    Fragment mFragment = null;
    long last_overlay_download_time = 0L;
    ArrayList<MeteoraGroundOverlay> meteoraGroundOverlays=null;
    ArrayList<ArrayList<LocalTileProvider>> compositelocalTileProviders =null;
    ArrayList<String> compositeids =null;
    /**
     * The semaphores are fair, so waiting callers get in first-come first-served.
     */
    private final Semaphore loadOverlaySemaphore = new Semaphore(1, true);
    private final Semaphore checkWindSemaphore = new Semaphore(1, true);
    private final Semaphore checkLightningSemaphore = new Semaphore(1, true);
    int allwindoverlaynum=0;
    int loadedwindoverlaynum=0;
    int loaded_checkable_windoverlaynum=0;
    int ani_reached_end=0;
    int current_unixtime=-1;
    int from_unixtime=-1;
    int to_unixtime=-1;
    /**
     * These numbers are what get stored in the "meteora_compositeoverlay_key" preference, so
     * changing one changes the meaning of already saved selections.
     */
    static int overlay_num_alert=1;
    static int overlay_num_temp=2;
    static int overlay_num_preci=3;
    static int overlay_num_wind=4;
    static int overlay_num_cloud=5;
    static int overlay_num_uv=6;
    static int overlay_num_vis=7;
    static int overlay_num_lake=8;
    static int overlay_num_metesz=9;
    static int overlay_num_lightning =10;

    public HashMap<Integer, Button> animap;
    public int current_page_id;
    public PlatformMapPlacesHelper platformMapPlacesHelper;


    AlertDialog backgroundLocationDialog;

    private void checkNotifPermission()
    {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices never ask
        // for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {


            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {

                // The rationale flag is true after an earlier denial, so the user gets an
                // explanation with a yes/no choice before the system prompt appears again.
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)){
                    showDialogOK("A riasztások és figyelmeztetések megjelenítéséhez szükség van az értesítések engedélyezésére, bekapcsolja mégis?",

                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ArrayList<String> permissions = new ArrayList<>();
                                            // The permission is checked again because it may have
                                            // been granted while the dialog was open.
                                            if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.POST_NOTIFICATIONS)
                                                    != PackageManager.PERMISSION_GRANTED ) {

                                                permissions.add(Manifest.permission.POST_NOTIFICATIONS);
                                            }
                                            if (!MetDroidActivity.hasPermissions(MetDroidActivity.this, permissions)) {
                                                // Request code 55 marks the notification request; 54
                                                // is used for the background-location request.
                                                ActivityCompat.requestPermissions(MetDroidActivity.this, permissions.toArray(new String[0]), 55);
                                            }
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            Toast toast7 = Toast
                                                    .makeText(MetDroidActivity.this, "Az értesítések engedélyezése nélkül a riasztások és a figyelmeztetések nem jelennek meg a készüléken!", Toast.LENGTH_LONG);
                                            toast7.show();
                                            break;
                                    }
                                }
                            });
                }
                else {

                    // This covers a first request, and also a user who chose not to be asked
                    // again. In that case the system shows no prompt.
                    ArrayList<String> permissions = new ArrayList<>();
                    permissions.add(Manifest.permission.POST_NOTIFICATIONS);
                    ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 55);

                }
            }

        }
    }

    private void checkBackgroundLocationPermission()
    {
        // From API 30 background location has its own request, and the system dialog only offers
        // it through settings. That is why a rationale dialog may come first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
                    showBackgroundLocationDialog();
                }
                else {

                    ArrayList<String> permissions = new ArrayList<>();
                    permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 54);

                }
            }

        }
    }
    public void showBackgroundLocationDialog() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View backgroundDialogView = inflater.inflate(R.layout.background_location_dialog, null);
        TextView bg_l_optionLabel = (TextView) backgroundDialogView.findViewById(R.id.b_l_d_textView_option);
        if (bg_l_optionLabel != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // This is the system's own wording for the "allow all the time" choice, which only
                // exists from API 30. Older versions get the fixed text.
                bg_l_optionLabel.setText(getPackageManager().getBackgroundPermissionOptionLabel());
            } else {
                bg_l_optionLabel.setText("Mindig engedélyezze (vagy hasonló)");
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(backgroundDialogView);
        backgroundLocationDialog = builder.create();
        backgroundLocationDialog.setTitle("Beállítás szükséges");

        Button backgroundOKButton = (Button) backgroundDialogView.findViewById(R.id.b_l_d_OKbutton);


        backgroundLocationDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Portrait is locked again after the dialog, only on configurations whose
                // resources set portrait_only.
                if (getResources().getBoolean(R.bool.portrait_only)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        backgroundOKButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                ActivityCompat.requestPermissions(MetDroidActivity.this, permissions.toArray(new String[0]), 54);

                backgroundLocationDialog.dismiss();
            }
        });
        backgroundLocationDialog.show();
    }
    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Igen", okListener)
                .setNegativeButton("Nem", okListener)
                .create()
                .show();
    }

    /**
     * Toggles an overlay, then sets the button's look from the stored selection. A pulsing button
     * means the overlay is on, a dimmed one means it is off. The button stays disabled until
     * loading finishes or the overlay is removed.
     */
    void overlayButtonClick(int button_id, int overlay_id, boolean update_slider, boolean auto)
    {
        Button button=((Button)findViewById(button_id));
        boolean compositecontains=false;
        if(button!=null)
            button.setEnabled(false);

        setOverlay(overlay_id,update_slider,button_id);

        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // The stored selection is the ids joined with a trailing "_", e.g. "3_4_". split drops the
        // trailing empty piece, giving ["3","4"]. Any piece that is not a number makes
        // Integer.valueOf throw.
        String toLoad = sharedPref.getString("meteora_compositeoverlay_key", "");
        String[] splitted;
        if(toLoad.length()>0) {
            splitted = toLoad.split("_");
            for (int i = 0; i < splitted.length; i++) {
                if (overlay_id == Integer.valueOf(splitted[i])) {
                    compositecontains = true;
                    if (mFragment != null && mFragment.isVisible()) {
                        String overlayname = ((MyMapFragment) mFragment).getOverlayStringParam(R.array.overlayName, overlay_id);
                        Toast toast = Toast
                                .makeText(this, overlayname + " réteg betöltése", Toast.LENGTH_SHORT);
                        // The toast is pushed down past the overlay button bar and the navigation
                        // bar margin. It is only shown while page 1 is current.
                        toast.setGravity(Gravity.TOP,0,(int)(getResources().getDimension(R.dimen.ujmap_overlay_view_height)+getResources().getDimension(R.dimen.ujmap_toast_margin_for_navbar)));
                        if(MetDroidActivity.this.current_page_id==1)
                            toast.show();
                        if(button!=null) {
                            viewSetAlpha(button,1.0f);
                            // The alpha pulses between 0.3 and 1.0 every 500 ms until cleared. The
                            // button is kept in animap under the overlay id so the pulse can be
                            // found and stopped later.
                            AlphaAnimation animation1 = new AlphaAnimation(0.3f, 1.0f);
                            animation1.setRepeatCount(Animation.INFINITE);
                            animation1.setRepeatMode(Animation.REVERSE);
                            animation1.setDuration(500);
                            animation1.setFillAfter(false);
                            animap.put(overlay_id,button);
                            button.startAnimation(animation1);
                        }
                    }
                }

            }
        }
        if(button!=null && compositecontains==false)
            viewSetAlpha(button,0.3f);

        // An empty selection switches auto mode on and asks the user about it. A manual click on a
        // non-empty selection turns auto mode off.
        if(toLoad.length()==0) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("meteora_compositeoverlay_auto",true);
            editor.commit();
            ((TextView) findViewById(R.id.ujmap_auto_label)).setVisibility(View.VISIBLE);
                showAutoQuestionPopup();
        }
        else if(auto==false)
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("meteora_compositeoverlay_auto",false);
            editor.commit();
            ((TextView) findViewById(R.id.ujmap_auto_label)).setVisibility(View.GONE);
        }

    }


    void addMarker()
    {
        if(mFragment!=null) {
            ((MyMapFragment) mFragment).addMarkerIfNoMarker();
        }
    }


    /**
     * If overlay_id is already shown, this removes it; otherwise it starts loading it. Lake and
     * metesz overlays load here synchronously. The others first download their list of times and
     * are added later by setOverlayWithTimes.
     */
    void setOverlay(int overlay_id, boolean update_slider, int button_id)
    {
        last_overlay_download_time = System.currentTimeMillis();
        if(meteoraGroundOverlays==null)
            meteoraGroundOverlays =new ArrayList<>();
        if(compositelocalTileProviders==null)
            compositelocalTileProviders =new ArrayList<ArrayList<LocalTileProvider>>();
        if(compositeids==null)
            compositeids =new ArrayList<String>();
        // The copy records the intended selection. The download path only adds the id to
        // compositeids after the download, so the stored string is built from this copy to include
        // the new id right away.
        ArrayList<String> compositeids_copy = new ArrayList<>();
        compositeids_copy.addAll(compositeids);

        for(int i=0; i<compositeids_copy.size(); i++)
        {
        }
        boolean removed=false;

        for(int id_index=0; id_index<compositeids.size(); id_index++)
        {
            String id_at_index= compositeids.get(id_index);
            if(id_at_index!=null && Integer.valueOf(id_at_index)==overlay_id)
            {
                removed=true;
                if(id_index< compositelocalTileProviders.size()) {
                    ArrayList<LocalTileProvider> tempproviders = compositelocalTileProviders.get(id_index);
                    if (tempproviders != null) {
                        for (int i = 0; i < tempproviders.size(); i++) {
                            LocalTileProvider provider = tempproviders.get(i);
                            if (provider != null) {
                                // Metesz providers own map markers, which must be removed before
                                // the provider is emptied.
                                if (provider.overlay_id == overlay_num_metesz)
                                    platformMapPlacesHelper.removeMeteszMarkers(provider);
                                provider.setToNoTile();
                            }

                        }
                        tempproviders.clear();

                    }
                }


                if(overlay_id==overlay_num_wind)
                    platformMapPlacesHelper.removeAllWindMarkers();
                if(overlay_id==overlay_num_lightning)
                    platformMapPlacesHelper.removeAllLightningMarkers();
                // Relies on the list alignment: a shorter meteoraGroundOverlays list makes this
                // get throw.
                MeteoraGroundOverlay meteoraGroundOverlay=meteoraGroundOverlays.get(id_index);
                if(meteoraGroundOverlay.overlay!=null) {
                    meteoraGroundOverlay.overlay.remove();
                    meteoraGroundOverlay.overlay=null;
                }
                if (meteoraGroundOverlay.polygon_balaton_w != null)
                    meteoraGroundOverlay.polygon_balaton_w.remove();
                if (meteoraGroundOverlay.polygon_balaton_c != null)
                    meteoraGroundOverlay.polygon_balaton_c.remove();
                if (meteoraGroundOverlay.polygon_balaton_e != null)
                    meteoraGroundOverlay.polygon_balaton_e.remove();
                if (meteoraGroundOverlay.polygon_velence != null)
                    meteoraGroundOverlay.polygon_velence.remove();
                if (meteoraGroundOverlay.polygon_tisza != null)
                    meteoraGroundOverlay.polygon_tisza.remove();
                // All four lists drop the same index to stay aligned with each other.
                compositeids.remove(id_index);
                compositeids_copy.remove(id_index);
                meteoraGroundOverlays.remove(id_index);
                compositelocalTileProviders.remove(id_index);
            }
        }
        if(removed) {

            refreshOverlaySliderAndShowOverlay();
            updateMarker();
            Button button=((Button)findViewById(button_id));
            if(button!=null)
                button.setEnabled(true);
        }
        else {
            compositeids_copy.add(String.valueOf(overlay_id));

            ArrayList<LocalTileProvider> tempproviders = new ArrayList<LocalTileProvider>();

            // a tó és a metesz réteg időlista letöltése nélkül, helyben töltődik be
            if (overlay_id == overlay_num_lake) {
                // The id is checked again under the lock, because setOverlayWithTimes may have
                // added it after the removal loop ran.
                loadOverlaySemaphore.acquireUninterruptibly();
                boolean already_loading_or_show = false;
                for (int id_index = 0; id_index < compositeids.size(); id_index++) {
                    String id_at_index = compositeids.get(id_index);
                    if (id_at_index != null && Integer.valueOf(id_at_index) == overlay_id) {
                        already_loading_or_show = true;
                    }
                }
                if (already_loading_or_show == false) {
                    float zIndex = getZIndexForId(overlay_id);
                    MeteoraGroundOverlay meteoraGroundOverlay = new MeteoraGroundOverlay(zIndex);
                    LocalTileProvider provider = new LocalTileProvider(overlay_id);
                    provider.setToNoTile = false;


                    // Milliseconds become seconds, e.g. 1700000000123 ms gives 1700000000 s. The
                    // int cast holds such values.
                    provider.unixtime = (int) (long) (last_overlay_download_time / 1000);

                    provider.meteoraGroundOverlay = meteoraGroundOverlay;
                    provider.googlemap = ((MyMapFragment) mFragment).getMFMap();
                    provider.mda = this;
                    tempproviders.add(provider);
                    provider.readLake(LocalTileProvider.LAKE_ID_BALATON_W);

                    compositelocalTileProviders.add(tempproviders);

                    compositeids.add(String.valueOf(overlay_id));
                    if(update_slider)
                        saveCompositeOverlays();


                    meteoraGroundOverlays.add(meteoraGroundOverlay);

                    refreshOverlaySliderAndShowOverlay();
                }
                loadOverlaySemaphore.release();
            } else if (overlay_id == overlay_num_metesz) {
                loadOverlaySemaphore.acquireUninterruptibly();
                boolean already_loading_or_show = false;
                for (int id_index = 0; id_index < compositeids.size(); id_index++) {
                    String id_at_index = compositeids.get(id_index);
                    if (id_at_index != null && Integer.valueOf(id_at_index) == overlay_id) {
                        already_loading_or_show = true;
                    }
                }
                if (already_loading_or_show == false) {
                    float zIndex = getZIndexForId(overlay_id);
                    MeteoraGroundOverlay meteoraGroundOverlay = new MeteoraGroundOverlay(zIndex);
                    LocalTileProvider provider = new LocalTileProvider(overlay_id);
                    provider.setToNoTile = false;


                    provider.unixtime = (int) (long) (last_overlay_download_time / 1000);

                    provider.meteoraGroundOverlay = meteoraGroundOverlay;
                    provider.googlemap = ((MyMapFragment) mFragment).getMFMap();
                    provider.mda = this;
                    tempproviders.add(provider);
                    provider.readMetesz();

                    compositelocalTileProviders.add(tempproviders);

                    compositeids.add(String.valueOf(overlay_id));
                    if(update_slider)
                        saveCompositeOverlays();


                    meteoraGroundOverlays.add(meteoraGroundOverlay);

                    refreshOverlaySliderAndShowOverlay();
                }
                loadOverlaySemaphore.release();
            } else {

                // Completion comes later through setOverlayWithTimes, which adds the overlay to
                // the lists.
                new OverlayAllTimesDownloadTask(getApplicationContext(), overlay_id,update_slider).execute();
            }
        }
        // This write replaces any saveCompositeOverlays result from above with the intended
        // selection held in the copy.
        if(update_slider) {
            SharedPreferences sharedPref = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            String toStore = "";
            for (int i = 0; i < compositeids_copy.size(); i++) {
                toStore += compositeids_copy.get(i);
                toStore += "_";
            }
            editor.putString("meteora_compositeoverlay_key", toStore);
            editor.commit();
        }
    }

    /**
     * Builds one provider per time in the list and adds the overlay to the aligned lists, unless
     * another path already added this id.
     */
    void setOverlayWithTimes(int overlay_id, ArrayList<String> times, boolean update_slider){
        loadOverlaySemaphore.acquireUninterruptibly();
        boolean already_loading_or_show = false;
        for (int id_index = 0; id_index < compositeids.size(); id_index++) {
            String id_at_index = compositeids.get(id_index);
            if (id_at_index != null && Integer.valueOf(id_at_index) == overlay_id) {
                already_loading_or_show = true;
            }
        }

        if (already_loading_or_show == false) {

            ArrayList<LocalTileProvider> tempproviders = new ArrayList<LocalTileProvider>();
            int maxelapsedsec=Integer.MAX_VALUE;
            int maxindex=0;
            int currentunix=(int)(System.currentTimeMillis()/1000);
            // maxindex ends as the last index whose time lies in the past.
            for(int i=0; i<times.size(); i++)
            {
                int elapsedsec=currentunix-Integer.valueOf(times.get(i));
                if(elapsedsec>0 && elapsedsec<maxelapsedsec)
                {
                    maxindex=i;
                }
            }


            float zIndex=getZIndexForId(overlay_id);
            MeteoraGroundOverlay meteoraGroundOverlay= new MeteoraGroundOverlay(zIndex);

            // With no times, the button's loading state is cleared and a single no-tile provider
            // is added, so the overlay still has one entry.
            if(times.size()==0)
            {
                int button_id=-1;
                if (overlay_id == overlay_num_wind) {
                    button_id=R.id.ujmap_overlay_button_wind;
                } else if (overlay_id == overlay_num_lightning) {
                    button_id=R.id.ujmap_overlay_button_lightning;
                } else if (overlay_id == overlay_num_preci) {
                    button_id=R.id.ujmap_overlay_button_preci;
                } else if (overlay_id == overlay_num_cloud) {
                    button_id=R.id.ujmap_overlay_button_cloud;
                } else if (overlay_id == overlay_num_temp) {
                    button_id=R.id.ujmap_overlay_button_temp;
                } else if (overlay_id == overlay_num_vis) {
                    button_id=R.id.ujmap_overlay_button_fog;
                } else if (overlay_id == overlay_num_uv) {
                    button_id=R.id.ujmap_overlay_button_uv;
                } else if (overlay_id == overlay_num_alert) {
                    button_id=R.id.ujmap_overlay_button_alert;
                }
                Button button_=((Button)findViewById(button_id));
                button_.setEnabled(true);
                button_.clearAnimation();
                viewSetAlpha(button_,1.0f);

                LocalTileProvider provider = new LocalTileProvider(overlay_id);
                provider.setToNoTile = true;

                provider.unixtime = (int) (long) (System.currentTimeMillis() / 1000);

                provider.meteoraGroundOverlay = meteoraGroundOverlay;
                provider.googlemap = ((MyMapFragment) mFragment).getMFMap();
                provider.mda = this;
                tempproviders.add(provider);


            }


            // Expected count of wind layers that windOverlayReady waits for before showing wind
            // markers.
            if(overlay_id==overlay_num_wind) {
                allwindoverlaynum = times.size();
                loaded_checkable_windoverlaynum=0;
            }

            for (int i = 0; i < times.size(); i++) {
                // Providers are created starting at maxindex and wrap around. With 4 times and
                // maxindex 2, the order is 2, 3, 0, 1.
                String unixtime_str= times.get( (i+maxindex) % times.size());
                int unixtime = Integer.valueOf(unixtime_str);
                LocalTileProvider provider = new LocalTileProvider(overlay_id);
                provider.setToNoTile = false;


                provider.unixtime = unixtime;

                provider.meteoraGroundOverlay = meteoraGroundOverlay;
                provider.googlemap = ((MyMapFragment) mFragment).getMFMap();
                provider.mda = this;
                tempproviders.add(provider);
                provider.readOverlay();

            }
            compositelocalTileProviders.add(tempproviders);

            compositeids.add(String.valueOf(overlay_id));

            if(update_slider)
                saveCompositeOverlays();

            meteoraGroundOverlays.add(meteoraGroundOverlay);

            refreshOverlaySliderAndShowOverlay();
            addMarker();
            updateMarker();
        }
        loadOverlaySemaphore.release();
    }

    /**
     * Stores only the overlays actually in compositeids, in the same "_"-terminated format.
     */
    void saveCompositeOverlays() {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        String toStore = "";
        for (int i = 0; i < compositeids.size(); i++) {
            toStore += compositeids.get(i);
            toStore += "_";
        }
        editor.putString("meteora_compositeoverlay_key", toStore);
        editor.commit();
    }

    void viewSetAlpha(View view, float value)
    {
        view.setAlpha(value);
    }


    /**
     * Providers report here when a layer is ready, and the counters are updated under the
     * semaphore. Once every expected wind layer has arrived, the markers are shown and the count
     * restarts from 0.
     */
    void windOverlayReady(LocalTileProvider provider)
    {
        checkWindSemaphore.acquireUninterruptibly();
        loadedwindoverlaynum++;
        loaded_checkable_windoverlaynum++;
        if(loadedwindoverlaynum==allwindoverlaynum)
        {
            loadedwindoverlaynum=0;
            showWindMarkers();
        }
        checkWindSemaphore.release();
        // The marker is only refreshed when this provider is the one its ground overlay currently
        // shows.
        if(provider.meteoraGroundOverlay.provider==provider)
        {
            updateMarker();
        }
    }

    void lightningOverlayReady(LocalTileProvider provider)
    {
        checkLightningSemaphore.acquireUninterruptibly();
        // Calls are serialized so marker updates from several providers don't interleave.
        showLightningMarkers();
        checkLightningSemaphore.release();
        if(provider.meteoraGroundOverlay.provider==provider)
        {
            updateMarker();
        }
    }

    void refreshOverlaySliderAndShowOverlay()
    {

        // Resets the animation and clamps the current time into the range. With from=1000, to=2000
        // and now=2500, current becomes 2000.
        ani_reached_end=0;
        recalculateFromTo();
        current_unixtime = (int) (long)(System.currentTimeMillis()/1000);
        // An inverted range, such as with no time data, collapses to the current moment.
        if(to_unixtime<from_unixtime)
        {
            to_unixtime=current_unixtime;
            from_unixtime=current_unixtime;
        }
        if(current_unixtime>to_unixtime)
            current_unixtime=to_unixtime;
        if(current_unixtime<from_unixtime)
            current_unixtime=from_unixtime;
        updateSlider(true);
        showOverlayForUnixtime(current_unixtime);
    }

}
