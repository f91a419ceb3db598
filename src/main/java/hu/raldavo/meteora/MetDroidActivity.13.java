package hu.raldavo.meteora;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Collections;

public class MetDroidActivity extends AppCompatActivity implements
        ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener
{
    Fragment mFragment = null;
    LocalDataProcessor localDataProcessor = null;
    CountDownTimer cdtimer = null;
    DataDownloadAsyncTask runningdownload = null;
    /**
     * One minute between automatic refreshes.
     */
    int refresh_time_millis = 60 * 1000;
    public QuickActionPopup quickActionPopup = null;

    /**
     * Downloads again using the saved position. The outcome is ignored.
     */
    class SendRequestChangeAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        Context ctx;
        public SendRequestChangeAsyncTask(Context ctx) {
            this.ctx = ctx;
        }
        @Override
        protected Boolean doInBackground(Void... v) {
            return Downloader.downloadDataWithSavedLatlon(ctx);
        }
        @Override
        protected void onPostExecute(Boolean ok) {
            // The result is not used.
        }
    }

    /**
     * Last map centre, updated on every map move.
     */
    double lat_fcast = 0, lon_fcast = 0;

    public void mapLocationchanged(double lat, double lon, float zoom) {
        // An open popup is closed before the map content changes.
        if(quickActionPopup != null) quickActionPopup.dismiss();
        lat_fcast = lat;
        lon_fcast = lon;
        // The radius doubles for each zoom level below 12 and halves for each level above. Zoom 10
        // gives 4 * radius_at_zoom_12, zoom 13 gives half of it.
        double zoom_pow_radius = Downloader.radius_at_zoom_12 * Math.pow(2, 12-zoom);
        // cancel(true) returns false when the task has already finished or was already cancelled.
        // Only an unfinished task needs the flag.
        if(runningdownload != null && !(runningdownload.cancel(true))) {
            if(!(runningdownload.getStatus() == AsyncTask.Status.FINISHED)) {
                // A task that could not be cancelled drops its result when it finishes.
                runningdownload.dirtycancelled = true;
            }
        }
        // A new task is started on every map move. The application context keeps the task from
        // holding the activity.
        runningdownload = new DataDownloadAsyncTask(this.getApplicationContext());
        // Coordinates and radius are narrowed to float here.
        DataDownloadParams ddp = new DataDownloadParams(localDataProcessor, (float)lat, (float)lon, (float)zoom_pow_radius, null, null);
        runningdownload.execute(ddp);

        // Markers are redrawn at once and do not wait for the download.
        showWindMarkers();
        showLightningMarkers();
    }

    void sendMegerosites() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        float lat = sharedPrefs.getFloat("meteora_lat", (float) 0);
        float lon = sharedPrefs.getFloat("meteora_lon", (float) 0);
        long t = sharedPrefs.getLong("meteora_latlontime", (long) 0);
        // A coordinate below 1, including the 0 default, counts as missing. A fix older than 15
        // minutes (900000 ms) counts as stale.
        if(lat < (float)1 || lon < (float)1
                || ((System.currentTimeMillis() - t) > 1000 * 60 * 15) ) {
            Toast.makeText(this, "Nincs friss helyszín adat, próbálja később.", Toast.LENGTH_LONG).show();
            return;
        }
        String all_rf_param = getAllRFParams(R.id.rf_linlayout);
        // An empty parameter string sends nothing and shows no message.
        if(all_rf_param.length() > 0) {
            new MegerositesUploadTask(this.getApplicationContext(), lat, lon, all_rf_param).execute();
        }
    }

    public void riasztasClicked(PreswAbstractDataProcessor padp_f, View v) {
        showAlertInfo(padp_f);
    }

    public void forecastClicked(View v, String url) {
        Intent ix = null;
        try {
            // The url is appended right after the host, so it must begin with "/".
            ix = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.raldavo.hu" + url));
            startActivity(ix);
        } catch(ActivityNotFoundException ex) {
            Toast.makeText(this, "A kapcsolódó weboldalt nem lehetett megnyitni.", Toast.LENGTH_LONG).show();
        }
    }

    public void figyelmeztetesClicked(View v) {
        Intent ix = null;
        try {
            ix = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.raldavo.hu/figyelmezteto"));
            startActivity(ix);
        } catch(ActivityNotFoundException ex) {
            Toast.makeText(this, "A kapcsolódó weboldalt nem lehetett megnyitni.", Toast.LENGTH_LONG).show();
        }
    }

    public void uvClicked(View v) {
        Intent ix = null;
        try {
            ix = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.raldavo.hu/uvsugarzas"));
            startActivity(ix);
        } catch(ActivityNotFoundException ex) {
            Toast.makeText(this, "A kapcsolódó weboldalt nem lehetett megnyitni.", Toast.LENGTH_LONG).show();
        }
    }

    private void update4x4warning(PreswAbstractDataProcessor padp_f, int day_final, AlertData mAlertDetail, ExtremData myextremsk, UVData myuv_f, String text_begin) {
        if(padp_f.warning_list_fourday_names != null) {
            // Four placeholders, one per day, so that set(day_final) has a slot to replace.
            if(padp_f.warning_list_fourday_names.size() == 0) {
                padp_f.warning_list_fourday_names.add("");
                padp_f.warning_list_fourday_names.add("");
                padp_f.warning_list_fourday_names.add("");
                padp_f.warning_list_fourday_names.add("");
            }
            // A day_final outside 0..3 is not stored.
            if(padp_f.warning_list_fourday_names.size() > day_final)
                padp_f.warning_list_fourday_names.set(day_final, text_begin);
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        boolean use_meteogram = sharedPrefs.getBoolean("meteora_use_meteogram", false);

        int layout_warning_nap_X = 0;
        int warning_button_X = 0;
        int warning_button_layout_X = 0;
        // Any other day_final leaves all three ids at 0.
        if(day_final == 0) {
            if(use_meteogram) {
                layout_warning_nap_X = R.id.layout_warning_nap_0_meteogram;
                warning_button_X = R.id.warning_button_0_meteogram;
                warning_button_layout_X = R.id.warning_button_layout_0_meteogram;
            } else {
                layout_warning_nap_X = R.id.layout_warning_nap_0;
                warning_button_X = R.id.warning_button_0;
                warning_button_layout_X = R.id.warning_button_layout_0;
            }

        } else if(day_final == 1) {
            if(use_meteogram) {
                layout_warning_nap_X = R.id.layout_warning_nap_1_meteogram;
                warning_button_X = R.id.warning_button_1_meteogram;
                warning_button_layout_X = R.id.warning_button_layout_1_meteogram;
            } else {
                layout_warning_nap_X = R.id.layout_warning_nap_1;
                warning_button_X = R.id.warning_button_1;
                warning_button_layout_X = R.id.warning_button_layout_1;
            }

        } else if(day_final == 2) {
            if(use_meteogram) {
                layout_warning_nap_X = R.id.layout_warning_nap_2_meteogram;
                warning_button_X = R.id.warning_button_2_meteogram;
                warning_button_layout_X = R.id.warning_button_layout_2_meteogram;
            } else {
                layout_warning_nap_X = R.id.layout_warning_nap_2;
                warning_button_X = R.id.warning_button_2;
                warning_button_layout_X = R.id.warning_button_layout_2;
            }

        } else if(day_final == 3) {
            if(use_meteogram) {
                layout_warning_nap_X = R.id.layout_warning_nap_3_meteogram;
                warning_button_X = R.id.warning_button_3_meteogram;
                warning_button_layout_X = R.id.warning_button_layout_3_meteogram;
            } else {
                layout_warning_nap_X = R.id.layout_warning_nap_3;
                warning_button_X = R.id.warning_button_3;
                warning_button_layout_X = R.id.warning_button_layout_3;
            }

        }
        LinearLayout li = (LinearLayout)padp_f.parentlayout.findViewById(layout_warning_nap_X);
        Button btnInfoButton = (Button)padp_f.parentlayout.findViewById(warning_button_X);
        if (btnInfoButton != null) {
            btnInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warningInfoButtonClick(padp_f, day_final);
                }
            });
        }
        LinearLayout button_layout = (LinearLayout)padp_f.parentlayout.findViewById(warning_button_layout_X);

        if(li != null) {
            li.removeAllViews();
            ArrayList<AlertWarningInfo> wicons = getAlertWarningInfoList(this, mAlertDetail, myextremsk, myuv_f);
            // Sorting uses the natural order of AlertWarningInfo.
            Collections.sort(wicons);

            // Same four-slot rule as the day names: one list per day, filled on first use.
            if(padp_f.warning_list_fourdays.size() == 0) {
                padp_f.warning_list_fourdays.add(new ArrayList<AlertWarningInfo>());
                padp_f.warning_list_fourdays.add(new ArrayList<AlertWarningInfo>());
                padp_f.warning_list_fourdays.add(new ArrayList<AlertWarningInfo>());
                padp_f.warning_list_fourdays.add(new ArrayList<AlertWarningInfo>());

            }

            if(padp_f.warning_list_fourdays.size() > day_final)
                padp_f.warning_list_fourdays.set(day_final, wicons);

            float left_margin = getResources().getDimension(R.dimen.warning_i_button_margin_left);
            float leftlimit = getResources().getDimension(R.dimen.warning_i_button_margin_leftlimit);
            float other_width = getResources().getDimension(R.dimen.widget_4x2_feher_bottom_meret);
            float imagebutton_width = getResources().getDimension(R.dimen.ujmap_ibutton_width);

            // Icons are added from the last sorted entry to the first, so the icon added first
            // (ixd == size - 1) keeps zero padding and the others overlap it.
            for(int ixd = wicons.size()-1; ixd > -1; ixd--) {
                if(getResources() == null || getPackageName() == null)
                    continue;
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ImageView iv = (ImageView)vi.inflate(R.layout.aw_iconimageview, null);
                // Icons overlap when they do not fit into the row.
                int m_left = (int)((wicons.size() * other_width > li.getWidth() && ixd != wicons.size() - 1)? (-1.0 * (wicons.size() * other_width - li.getWidth()) / (wicons.size() - 2.0)) : 0);
                iv.setPadding(m_left, 0, 0, 0);
                iv.setImageResource(wicons.get(ixd).infoImageID);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        warningInfoButtonClick(padp_f, day_final);
                    }
                });
                li.addView(iv);
                // Runs on the last pass only. The info button is centred over the icon row, whose
                // width is capped at the row width. With a row 300 wide, 3 icons of 50 and a
                // button 30 wide: 150 - 75 - 15 = 60.
                if(ixd == 0) {
                    ViewGroup.MarginLayoutParams im = (ViewGroup.MarginLayoutParams)btnInfoButton.getLayoutParams();
                    double param0 = wicons.size() * other_width;
                    if(wicons.size() * other_width > li.getWidth())
                        param0 = li.getWidth();
                    double pos = li.getWidth() / 2.0 - param0 / 2.0 - imagebutton_width / 2.0;
                    // The button may move left of the row by at most one third of its own width.
                    if(pos < -1.0 * imagebutton_width / 3.0)
                        pos = -1.0 * imagebutton_width / 3.0;
                    im.setMargins((int)pos, 0, 0, 0);
                    btnInfoButton.setLayoutParams(im);
                }
            }

            // With no icons the loop does not run, so the button keeps its old margin and is only
            // hidden.
            if(wicons.size() == 0)
                btnInfoButton.setVisibility(View.GONE);
            else
                btnInfoButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateSixActionIcon(PreswAbstractDataProcessor padp_f, int i, int widget_6oras_ora_X) {
        int showfrom_basci = padp_f.six_action;
        int sixactionsize = padp_f.sixactionSixhDataList.size();
        String putfid = "";
        // Slots are paged four at a time. With six_action 2 and i 1 the index is 9.
        int ix = (showfrom_basci * 4) + i;
        // A slot past the end of the list shows forecast_x.
        if(sixactionsize > ix) {
            SixhData six_c = padp_f.sixactionSixhDataList.get(ix);
            View bottomCloneIncludeLayout;
            bottomCloneIncludeLayout = padp_f.parentlayout.findViewById(R.id.bottom_clone_include);
            if(bottomCloneIncludeLayout != null) {
                ImageView iv_try = (ImageView)bottomCloneIncludeLayout.findViewById(widget_6oras_ora_X);
                // _w 0 shows forecast_pipa and undefval shows forecast_x. Any other value picks
                // forecast_<_w>.
                if(six_c._w != FcastData.undefval && six_c._w != 0) {
                    if(iv_try != null) {
                        if(getResources() == null || getPackageName() == null)
                            return;
                        putfid = "forecast_" + (six_c._w);
                        // Slots 0 and 3 use the "_n" variant of the drawable.
                        if(i == 0 || i == 3) {
                            putfid += "_n";
                        }
                        // getIdentifier returns 0 when no drawable of that name exists.
                        iv_try.setImageResource(getResources().getIdentifier(putfid, "drawable", getPackageName()));
                    }
                } else {
                    if(iv_try != null) {
                        if(getResources() == null || getPackageName() == null)
                            return;
                        if(six_c._w == 0) {
                            iv_try.setImageResource(getResources().getIdentifier("forecast_pipa", "drawable", getPackageName()));
                        } else {
                            iv_try.setImageResource(getResources().getIdentifier("forecast_x", "drawable", getPackageName()));
                        }
                    }
                }
            }
        } else {
            View bottomCloneIncludeLayout;
            bottomCloneIncludeLayout = padp_f.parentlayout.findViewById(R.id.bottom_clone_include);
            if(bottomCloneIncludeLayout != null) {
                ImageView iv_try = (ImageView)bottomCloneIncludeLayout.findViewById(widget_6oras_ora_X);
                if(iv_try != null) {
                    if(getResources() == null || getPackageName() == null)
                        return;
                    iv_try.setImageResource(getResources().getIdentifier("forecast_x", "drawable", getPackageName()));
                }
            }
        }
    }

    /**
     * The four slots share one index scheme: six_action * 4 + slot.
     */
    private void updateSixAction(PreswAbstractDataProcessor padp_f) {
        updateSixActionIcon(padp_f, 0, R.id.widget_6oras_ora_0);
        updateSixActionIcon(padp_f, 1, R.id.widget_6oras_ora_1);
        updateSixActionIcon(padp_f, 2, R.id.widget_6oras_ora_2);
        updateSixActionIcon(padp_f, 3, R.id.widget_6oras_ora_3);
    }

    /**
     * Uploads the confirmation for the saved position and reports the outcome in a toast.
     */
    class MegerositesUploadTask extends AsyncTask<Float, Integer, String> {
        Context ctx;
        float lat, lon;
        String param_all;

        public MegerositesUploadTask(Context ctx, float lat, float lon, String param_all) {
            this.ctx = ctx;
            this.lat = lat;
            this.lon = lon;
            this.param_all = param_all;
        }

        /**
         * The varargs are unused. Position and parameters come from the constructor.
         */
        @Override
        protected String doInBackground(Float... param) {
            Downloader dw = new Downloader();
            return dw.sendMegerosites(ctx, lat, lon, param_all);
        }
        @Override
        protected void onPostExecute(String result) {
            if(result != null) {
                // Success is recognised only by a trailing "OK". Any other reply is appended to
                // the failure message. A null result shows nothing.
                if(result.endsWith("OK")) {
                    Toast.makeText(ctx, "A megerősítés sikerült, köszönjük!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ctx, "A megerősítés nem sikerült! " + result, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void show_ho(int ho) {
        RelativeLayout ho_r = (RelativeLayout)findViewById(ho);
        if(ho_r != null) {
            ho_r.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forward steps go 0→1→2→3→4→7; from 4 the next page is 7. Page 7 has no forward step and page
     * 0 has no back step.
     */
    public void changeFcastHo(View sender) {
        if(sender != null) {
            switch (sender.getId()) {
                case R.id.ho_fcast_0_elore_imageView :
                    hide_ho(R.id.ho_fcast_0_layout);
                    show_ho(R.id.ho_fcast_1_layout);
                    break;
                case R.id.ho_fcast_1_elore_imageView :
                    hide_ho(R.id.ho_fcast_1_layout);
                    show_ho(R.id.ho_fcast_2_layout);
                    break;
                case R.id.ho_fcast_1_vissza_imageView :
                    hide_ho(R.id.ho_fcast_1_layout);
                    show_ho(R.id.ho_fcast_0_layout);
                    break;
                case R.id.ho_fcast_2_elore_imageView :
                    hide_ho(R.id.ho_fcast_2_layout);
                    show_ho(R.id.ho_fcast_3_layout);
                    break;
                case R.id.ho_fcast_2_vissza_imageView :
                    hide_ho(R.id.ho_fcast_2_layout);
                    show_ho(R.id.ho_fcast_1_layout);
                    break;
                case R.id.ho_fcast_3_elore_imageView :
                    hide_ho(R.id.ho_fcast_3_layout);
                    show_ho(R.id.ho_fcast_4_layout);
                    break;
                case R.id.ho_fcast_3_vissza_imageView :
                    hide_ho(R.id.ho_fcast_3_layout);
                    show_ho(R.id.ho_fcast_2_layout);
                    break;
                case R.id.ho_fcast_4_elore_imageView :
                    hide_ho(R.id.ho_fcast_4_layout);
                    show_ho(R.id.ho_fcast_7_layout);
                    break;
                case R.id.ho_fcast_4_vissza_imageView :
                    hide_ho(R.id.ho_fcast_4_layout);
                    show_ho(R.id.ho_fcast_3_layout);
                    break;
                case R.id.ho_fcast_7_vissza_imageView :
                    hide_ho(R.id.ho_fcast_7_layout);
                    show_ho(R.id.ho_fcast_4_layout);
                    break;
                default :
                    break;
            }
        }
    }

    /**
     * Same page order as changeFcastHo, for the other set of panels.
     */
    public void changeHo(View sender) {
        if(sender != null) {
            switch (sender.getId()) {
                case R.id.ho_0_elore_imageView :
                    hide_ho(R.id.ho_0_layout);
                    show_ho(R.id.ho_1_layout);
                    break;
                case R.id.ho_1_elore_imageView :
                    hide_ho(R.id.ho_1_layout);
                    show_ho(R.id.ho_2_layout);
                    break;
                case R.id.ho_1_vissza_imageView :
                    hide_ho(R.id.ho_1_layout);
                    show_ho(R.id.ho_0_layout);
                    break;
                case R.id.ho_2_elore_imageView :
                    hide_ho(R.id.ho_2_layout);
                    show_ho(R.id.ho_3_layout);
                    break;
                case R.id.ho_2_vissza_imageView :
                    hide_ho(R.id.ho_2_layout);
                    show_ho(R.id.ho_1_layout);
                    break;
                case R.id.ho_3_elore_imageView :
                    hide_ho(R.id.ho_3_layout);
                    show_ho(R.id.ho_4_layout);
                    break;
                case R.id.ho_3_vissza_imageView :
                    hide_ho(R.id.ho_3_layout);
                    show_ho(R.id.ho_2_layout);
                    break;
                case R.id.ho_4_elore_imageView :
                    hide_ho(R.id.ho_4_layout);
                    show_ho(R.id.ho_7_layout);
                    break;
                case R.id.ho_4_vissza_imageView :
                    hide_ho(R.id.ho_4_layout);
                    show_ho(R.id.ho_3_layout);
                    break;
                case R.id.ho_7_vissza_imageView :
                    hide_ho(R.id.ho_7_layout);
                    show_ho(R.id.ho_4_layout);
                    break;
                default :
                    break;
            }
        }
    }

    /**
     * A touch listener that returns true consumes every touch, which disables the view. One that
     * returns false lets touches through. Each call replaces the earlier listener.
     */
    private void layoutEnable(boolean enable) {
        final boolean ret = !enable;
        // Both tablayout and allcontainerrelativelayout must be present in the current layout.
        findViewById(R.id.tablayout).setOnTouchListener(new View.OnTouchListener() {public boolean onTouch(View v, MotionEvent event) {return ret;}});
        findViewById(R.id.allcontainerrelativelayout).setOnTouchListener(new View.OnTouchListener() {public boolean onTouch(View v, MotionEvent event) {return ret;}});

    }


    public void cancelFcastHo(View sender) {
        if(sender != null) {
            // Touch input is re-enabled before the panel is hidden, whichever panel matches.
            layoutEnable(true);

            switch (sender.getId()) {
                case R.id.ho_fcast_0_cancel_imageView :
                    hide_ho(R.id.ho_fcast_0_layout);
                    break;
                case R.id.ho_fcast_1_cancel_imageView :
                    hide_ho(R.id.ho_fcast_1_layout);
                    break;
                case R.id.ho_fcast_2_cancel_imageView :
                    hide_ho(R.id.ho_fcast_2_layout);
                    break;
                case R.id.ho_fcast_3_cancel_imageView :
                    hide_ho(R.id.ho_fcast_3_layout);
                    break;
                case R.id.ho_fcast_4_cancel_imageView :
                    hide_ho(R.id.ho_fcast_4_layout);
                    break;
                case R.id.ho_fcast_7_cancel_imageView :
                    hide_ho(R.id.ho_fcast_7_layout);
                    break;
                default :
                    break;
            }
        }
    }
    public void cancelHo(View sender) {
        if(sender != null) {
            layoutEnable(true);

            switch (sender.getId()) {
                case R.id.ho_0_cancel_imageView :
                    hide_ho(R.id.ho_0_layout);
                    break;
                case R.id.ho_1_cancel_imageView :
                    hide_ho(R.id.ho_1_layout);
                    break;
                case R.id.ho_2_cancel_imageView :
                    hide_ho(R.id.ho_2_layout);
                    break;
                case R.id.ho_3_cancel_imageView :
                    hide_ho(R.id.ho_3_layout);
                    break;
                case R.id.ho_4_cancel_imageView :
                    hide_ho(R.id.ho_4_layout);
                    break;
                case R.id.ho_7_cancel_imageView :
                    hide_ho(R.id.ho_7_layout);
                    break;
                default :
                    break;
            }
        }
    }
    /**
     * The previous timer is cancelled first so that only one refresh cycle runs.
     */
    public void startCountdown() {
        if(cdtimer != null)
            cdtimer.cancel();
        // Ticks every 6000 ms do nothing. Only onFinish after refresh_time_millis acts.
        cdtimer = new CountDownTimer(refresh_time_millis, 1*6000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The cycle restarts itself only while mFragment is set. Clearing it stops
                // refreshes after the current period.
                if(mFragment != null) {
                    loadPreferredOverlays();
                    refreshOverlaySliderAndShowOverlay();
                    refreshMyPlacesAndIssueMapLocationChanged(false);
                    startCountdown();
                }
            }
        }.start();
    }

    public void sendRequestChangeToServer() {
        new SendRequestChangeAsyncTask(this).execute();
    }

    /**
     * refreshMyplaces_clearsixaction runs at once. The map update is posted 500 ms later on the
     * main looper, so it runs after that call.
     */
    public void refreshMyPlacesAndIssueMapLocationChanged(final boolean clearsixaction) {
        Handler handler = new Handler(this.getMainLooper());
        handler.postDelayed( new Runnable() {
            public void run() {
                ((MyMapFragment)mFragment).issueMapLocationChanged();
            }
        }, 500);
        refreshMyplaces_clearsixaction(clearsixaction);
    }
}
