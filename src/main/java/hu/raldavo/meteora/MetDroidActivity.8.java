package hu.raldavo.meteora;

import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import java.util.ArrayList;

/**
 * Activity that hosts the map fragment and the overlay, slider and forecast panels. It also
 * listens for group and child clicks on expandable lists.
 */
public class MetDroidActivity extends AppCompatActivity implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener
{

    /**
     * Overlay codes 1..10 passed to overlayButtonClick. Each button maps to one code.
     */
    static int overlay_num_alert = 1;
    static int overlay_num_temp = 2;
    static int overlay_num_preci = 3;
    static int overlay_num_wind = 4;
    static int overlay_num_cloud = 5;
    static int overlay_num_uv = 6;
    static int overlay_num_vis = 7;
    static int overlay_num_lake = 8;
    static int overlay_num_metesz = 9;
    static int overlay_num_lightning = 10;
    Fragment mFragment = null;

    boolean composite_overlay_showing = true;
    boolean composite_fcast_showing = true;
    ArrayList<String> compositeids = null;
    int ani_reached_end = 0;
    Boolean isanimating =false;
    /**
     * Indexed as [direction 0..7][step 0..9]. It must already be allocated with at least 8x10
     * cells before initNowAndOverlay runs, because the loop there only writes into it.
     */
    int[][] ic_nyil_array;


    /**
     * Wires the four day rows of the bottom forecast strip, but only when the meteogram preference
     * is off. Nothing is wired if bottom_clone_include is absent. Each target view is null-checked
     * on its own, so a layout lacking some of them still gets the rest.
     */
    public void initFcast(PreswAbstractDataProcessor padp_f) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean use_kwi =  sharedPref.getBoolean("meteora_use_meteogram",false);
        if(!use_kwi){
            final View bottomCloneLayout = padp_f.parentlayout.findViewById(R.id.bottom_clone_include);
            if (bottomCloneLayout != null) {
                final RelativeLayout rl1 = (RelativeLayout)bottomCloneLayout.findViewById(R.id.napname_layout_0);
                if (rl1 != null) rl1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Anything not GONE counts as visible, so an INVISIBLE warning button
                        // still routes the tap as a warning. Each handler assumes warning_button_N
                        // exists inside the same include.
                        boolean warningVisible = bottomCloneLayout.findViewById(R.id.warning_button_0).getVisibility() != View.GONE;
                        // Name rows and warning rows of day N both pass N as both index arguments.
                        // The plain widget rows further down skip the warning check and call
                        // doOnSixAction directly.
                        warningOrSixAction(padp_f, warningVisible, 0, 0);
                    }
                });
                final RelativeLayout rl2 = (RelativeLayout)bottomCloneLayout.findViewById(R.id.napname_layout_1);
                if (rl2 != null) rl2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        boolean warningVisible = bottomCloneLayout.findViewById(R.id.warning_button_1).getVisibility() != View.GONE;
                        warningOrSixAction(padp_f, warningVisible, 1, 1);
                    }
                });
                final RelativeLayout rl3 = (RelativeLayout)bottomCloneLayout.findViewById(R.id.napname_layout_2);
                if (rl3 != null) rl3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        boolean warningVisible = bottomCloneLayout.findViewById(R.id.warning_button_2).getVisibility() != View.GONE;
                        warningOrSixAction(padp_f, warningVisible, 2, 2);
                    }
                });
                final RelativeLayout rl4 = (RelativeLayout)bottomCloneLayout.findViewById(R.id.napname_layout_3);
                if (rl4 != null) rl4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        boolean warningVisible = bottomCloneLayout.findViewById(R.id.warning_button_3).getVisibility() != View.GONE;
                        warningOrSixAction(padp_f, warningVisible, 3, 3);
                    }
                });
                final LinearLayout ll1 = (LinearLayout)bottomCloneLayout.findViewById(R.id.layout_warning_nap_0);
                if (ll1 != null) ll1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        boolean warningVisible = bottomCloneLayout.findViewById(R.id.warning_button_0).getVisibility() != View.GONE;
                        warningOrSixAction(padp_f, warningVisible, 0, 0);
                    }
                });
                final LinearLayout ll2 = (LinearLayout)bottomCloneLayout.findViewById(R.id.layout_warning_nap_1);
                if (ll2 != null) ll2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        boolean warningVisible = bottomCloneLayout.findViewById(R.id.warning_button_1).getVisibility() != View.GONE;
                        warningOrSixAction(padp_f, warningVisible, 1, 1);
                    }
                });
                final LinearLayout ll3 = (LinearLayout)bottomCloneLayout.findViewById(R.id.layout_warning_nap_2);
                if (ll3 != null) ll3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        boolean warningVisible = bottomCloneLayout.findViewById(R.id.warning_button_2).getVisibility() != View.GONE;
                        warningOrSixAction(padp_f, warningVisible, 2, 2);
                    }
                });
                final LinearLayout ll4 = (LinearLayout)bottomCloneLayout.findViewById(R.id.layout_warning_nap_3);
                if (ll4 != null) ll4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        boolean warningVisible = bottomCloneLayout.findViewById(R.id.warning_button_3).getVisibility() != View.GONE;
                        warningOrSixAction(padp_f, warningVisible, 3, 3);
                    }
                });
                final LinearLayout ll5 = (LinearLayout)bottomCloneLayout.findViewById(R.id.widget_nap_0);
                if (ll5 != null) ll5.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        doOnSixAction(padp_f, 0);
                    }
                });
                final LinearLayout ll6 = (LinearLayout)bottomCloneLayout.findViewById(R.id.widget_nap_1);
                if (ll6 != null) ll6.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        doOnSixAction(padp_f, 1);
                    }
                });
                final LinearLayout ll7 = (LinearLayout)bottomCloneLayout.findViewById(R.id.widget_nap_2);
                if (ll7 != null) ll7.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        doOnSixAction(padp_f, 2);
                    }
                });
                final LinearLayout ll8 = (LinearLayout)bottomCloneLayout.findViewById(R.id.widget_nap_3);
                if (ll8 != null) ll8.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        doOnSixAction(padp_f, 3);
                    }
                });
            }
        }
    }

    /**
     * Each overlay button restarts the countdown before switching overlays. Every button starts at
     * alpha 0.3.
     */
    private void initNowAndOverlay() {
        Button ujmap_overlay_button_wind = (Button)findViewById(R.id.ujmap_overlay_button_wind);
        ujmap_overlay_button_wind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startCountdown();
                overlayButtonClick(R.id.ujmap_overlay_button_wind, overlay_num_wind, true, false);
            }
        });
        viewSetAlpha(ujmap_overlay_button_wind, 0.3f);
        Button ujmap_overlay_button_lightning = (Button)findViewById(R.id.ujmap_overlay_button_lightning);
        ujmap_overlay_button_lightning.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startCountdown();
                overlayButtonClick(R.id.ujmap_overlay_button_lightning, overlay_num_lightning, true, false);
            }
        });
        viewSetAlpha(ujmap_overlay_button_lightning, 0.3f);
        Button ujmap_overlay_button_lake = (Button)findViewById(R.id.ujmap_overlay_button_lake);
        ujmap_overlay_button_lake.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startCountdown();
                overlayButtonClick(R.id.ujmap_overlay_button_lake, overlay_num_lake, true, false);
            }
        });
        viewSetAlpha(ujmap_overlay_button_lake, 0.3f);
        Button ujmap_overlay_button_metesz = (Button)findViewById(R.id.ujmap_overlay_button_metesz);
        ujmap_overlay_button_metesz.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startCountdown();
                overlayButtonClick(R.id.ujmap_overlay_button_metesz, overlay_num_metesz, true, false);
            }
        });
        viewSetAlpha(ujmap_overlay_button_metesz, 0.3f);
        Button ujmap_overlay_button_preci = (Button)findViewById(R.id.ujmap_overlay_button_preci);
        ujmap_overlay_button_preci.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startCountdown();
                overlayButtonClick(R.id.ujmap_overlay_button_preci, overlay_num_preci, true, false);
            }
        });
        viewSetAlpha(ujmap_overlay_button_preci, 0.3f);
        Button ujmap_overlay_button_cloud = (Button)findViewById(R.id.ujmap_overlay_button_cloud);
        ujmap_overlay_button_cloud.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startCountdown();
                overlayButtonClick(R.id.ujmap_overlay_button_cloud, overlay_num_cloud, true, false);
            }
        });
        viewSetAlpha(ujmap_overlay_button_cloud, 0.3f);
        Button ujmap_overlay_button_temp = (Button)findViewById(R.id.ujmap_overlay_button_temp);
        ujmap_overlay_button_temp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startCountdown();
                overlayButtonClick(R.id.ujmap_overlay_button_temp, overlay_num_temp, true, false);
            }
        });
        viewSetAlpha(ujmap_overlay_button_temp, 0.3f);
        // The fog button selects overlay_num_vis. No separate fog code exists.
        Button ujmap_overlay_button_fog = (Button)findViewById(R.id.ujmap_overlay_button_fog);
        ujmap_overlay_button_fog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startCountdown();
                overlayButtonClick(R.id.ujmap_overlay_button_fog, overlay_num_vis, true, false);
            }
        });
        viewSetAlpha(ujmap_overlay_button_fog, 0.3f);
        Button ujmap_overlay_button_uv = (Button)findViewById(R.id.ujmap_overlay_button_uv);
        ujmap_overlay_button_uv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startCountdown();
                overlayButtonClick(R.id.ujmap_overlay_button_uv, overlay_num_uv, true, false);
            }
        });
        viewSetAlpha(ujmap_overlay_button_uv, 0.3f);
        Button ujmap_overlay_button_alert = (Button)findViewById(R.id.ujmap_overlay_button_alert);
        ujmap_overlay_button_alert.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startCountdown();
                overlayButtonClick(R.id.ujmap_overlay_button_alert, overlay_num_alert, true, false);
            }
        });
        viewSetAlpha(ujmap_overlay_button_alert, 0.3f);

        final Button overlaybutton = (Button) findViewById(R.id.overlay_button);
        overlaybutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The preference, not composite_overlay_showing, decides the toggle direction.
                // commit() writes synchronously, so the new value is stored before the panel
                // moves.
                boolean showbool = sharedPref.getBoolean("meteora_show_composite_overlay",true);
                if (showbool) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("meteora_show_composite_overlay", false);
                    editor.commit();
                    hideCompositeOverlay();
                } else {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("meteora_show_composite_overlay", true);
                    editor.commit();
                    showCompositeOverlay();
                }
            }
        });
        final Button buttonCompassMode = (Button) findViewById(R.id.buttonCompassMode);
        buttonCompassMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The stored value is inverted, so repeated taps alternate compass mode.
                boolean compassMode = sharedPref.getBoolean("meteora_compass_mode", false);
                setCompassModeTo(!compassMode);
            }
        });
        final Button buttonShowCompositeFcast = (Button) findViewById(R.id.buttonShowCompositeFcast);
        buttonShowCompositeFcast.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                boolean showbool = sharedPref.getBoolean("meteora_show_composite_fcast", true);
                if (showbool) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("meteora_show_composite_fcast", false);
                    editor.commit();
                    hideCompositeFcast();
                } else {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("meteora_show_composite_fcast", true);
                    editor.commit();
                    showCompositeFcast();
                }
                // Delayed by 500 ms, the same length as the margin animation in
                // hide/showCompositeFcast. The map location update then runs after the panel has
                // finished moving. This assumes mFragment already holds the MyMapFragment made by
                // createMapFragment.
                Handler mainHandler = new Handler(getMainLooper());

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        ((MyMapFragment)mFragment).issueMapLocationChanged();
                    }
                };
                // If either animation duration changes, this delay should change with it.
                mainHandler.postDelayed(myRunnable, 500);

            }
        });
        SeekBarWithThumb markedSlider = (SeekBarWithThumb) findViewById(R.id.markedSlider);
        markedSlider.setMDA(this);
        markedSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                seekbarChanged(i, b);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }



        });
        // Without a split track, the track is drawn continuously under the thumb instead of
        // leaving a gap around it.
        markedSlider.setSplitTrack(false);
        updateSlider(true);
        final Button playPause = (Button) findViewById(R.id.ujmap_playpausebutton);
        playPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Button setplaypause = (Button)findViewById(R.id.ujmap_playpausebutton);
                // The icon is switched before the animation is stopped or started, so it reflects
                // the new state even while the overlay call is still running.
                if (isanimating) {
                    setplaypause.setBackgroundResource(R.drawable.ujmap_play);
                    stopOverlayAnimation();
                } else {
                    setplaypause.setBackgroundResource(R.drawable.ujmap_pause);
                    startOverlayAnimation();
                }
            }
        });
        final Button button = (Button) findViewById(R.id.ujmap_nowbutton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Clears the end-reached marker and forces the paused state. The slider and
                // overlay refresh only when at least one composite id is loaded.
                ani_reached_end = 0;
                Button setplaypause = (Button)findViewById(R.id.ujmap_playpausebutton);
                setplaypause.setBackgroundResource(R.drawable.ujmap_play);
                stopOverlayAnimation();
                if (compositeids != null) {
                    if (compositeids.size() > 0) {
                        refreshOverlaySliderAndShowOverlay();
                    }
                }
            }
        });
        // Resolve the arrow drawables ic_nyil_<direction>_<1..10> for the 8 directions
        for(int i=0;i<8;i++){
            // Direction indices are not in compass order: 0 e, 1 s, 2 w, 3 n, 4 se, 5 sw, 6 nw, 7
            // ne. Readers of ic_nyil_array must use the same order.
            String prefix="";
            for(int j=0;j<10;j++){
                switch (i){
                    case 0: prefix = "ic_nyil_e_";break;
                    case 1: prefix = "ic_nyil_s_";break;
                    case 2: prefix = "ic_nyil_w_";break;
                    case 3: prefix = "ic_nyil_n_";break;
                    case 4: prefix = "ic_nyil_se_";break;
                    case 5: prefix = "ic_nyil_sw_";break;
                    case 6: prefix = "ic_nyil_nw_";break;
                    case 7: prefix = "ic_nyil_ne_";break;
                }
                // Steps are stored 0-based but named 1-based. For example, i=4, j=2 resolves
                // "ic_nyil_se_3" into ic_nyil_array[4][2].
                String nam=prefix+(j+1);
                // getIdentifier returns 0 when no drawable has this name, so a missing file leaves
                // a 0 in the table instead of throwing.
                int ic_nyil_res_id = getResources().getIdentifier(nam, "drawable", getPackageName());
                ic_nyil_array[i][j]=ic_nyil_res_id;
            }
        }
    }

    /**
     * Slides the forecast panel down until only ujmap_now_view_height of it stays on screen. The
     * animation starts from the current bottom margin, so a toggle during a running animation
     * continues from where the panel is.
     */
    private void hideCompositeFcast() {
        composite_fcast_showing = false;
        int[] ints = new int[2];
        final View elorelayout = findViewById(R.id.elorelayout);
        float eloreFcastViewHeight   = getResources().getDimension(R.dimen.elore_height);
        float nowDataViewHeight   = getResources().getDimension(R.dimen.ujmap_nowdata_view_height);
        float nowViewHeight   = getResources().getDimension(R.dimen.ujmap_now_view_height);
        // For example, elore_height 200 px and now_view_height 60 px give a margin of -140. The
        // int cast truncates toward zero, so -140.7 becomes -140.
        final int margint =  (int) (-1.0 * (eloreFcastViewHeight - nowViewHeight));
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) elorelayout.getLayoutParams();
        ints[0] = params.bottomMargin;
        ints[1] = margint;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(ints);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                elorelayout.requestLayout();
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
        Button buttonShowCompositeFcast = (Button) elorelayout.findViewById(R.id.buttonShowCompositeFcast);
        buttonShowCompositeFcast.setBackgroundResource(R.drawable.ujmap_up);
        buttonShowCompositeFcast.requestLayout();
        int orientation = getResources().getConfiguration().orientation;
        // The map centre is shifted only in portrait. A rotation between hide and show can
        // therefore leave the shifts unbalanced.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            shiftMapCenterDown();
        }

        }
    /**
     * Reverses hideCompositeFcast by animating the bottom margin back to 0 over the same 500 ms.
     */
    private void showCompositeFcast() {
        composite_fcast_showing = true;
        int[] ints = new int[2];
        final View elorelayout = findViewById(R.id.elorelayout);
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) elorelayout.getLayoutParams();
        ints[0] = params.bottomMargin;
        ints[1] = 0;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(ints);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                elorelayout.requestLayout();
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
        Button buttonShowCompositeFcast = (Button) elorelayout.findViewById(R.id.buttonShowCompositeFcast);
        buttonShowCompositeFcast.setBackgroundResource(R.drawable.ujmap_down);
        buttonShowCompositeFcast.requestLayout();
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            shiftMapCenterUp();
        }

    }


    /**
     * Unlike the forecast panel, the overlay panel is not animated. The top margin jumps to minus
     * its full height, which pushes it entirely above its parent.
     */
    private void hideCompositeOverlay() {
        composite_overlay_showing = false;
        float overlayViewHeight   = getResources().getDimension(R.dimen.ujmap_overlay_view_height);
        int margint =  (int) (-1.0 * overlayViewHeight);
        LinearLayout overlay_layout = (LinearLayout) findViewById(R.id.overlay_view);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) overlay_layout.getLayoutParams();
        params.topMargin = margint;
        Button overlaybutton = (Button) findViewById(R.id.overlay_button);
        // The button shows the layers icon while the panel is hidden and the up icon while it is
        // shown.
        overlaybutton.setBackgroundResource(R.drawable.ujmap_layers);
        overlay_layout.requestLayout();

    }
    private void showCompositeOverlay() {
        composite_overlay_showing = true;
        LinearLayout overlay_layout = (LinearLayout) findViewById(R.id.overlay_view);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) overlay_layout.getLayoutParams();
        params.topMargin = 0;
        Button overlaybutton = (Button) findViewById(R.id.overlay_button);
        overlaybutton.setBackgroundResource(R.drawable.ujmap_up);
        overlay_layout.requestLayout();
    }

    /**
     * Builds an intent that opens the system app-details screen for this package. It returns null
     * for a null context.
     */
    public static PendingIntent pendingIntentForInstalledAppDetailsActivity(Context context, int requestCode)
    {
        if (null == context)
        {
            return null;
        }

        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets the intent start from outside an activity. NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the recents
        // list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // FLAG_IMMUTABLE exists from API 23 onward, so older releases get only
        // FLAG_UPDATE_CURRENT. UPDATE_CURRENT replaces the data of an existing pending intent that
        // has the same requestCode.
        return PendingIntent.getActivity(context, requestCode, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Replaces the map fragment. The previous one is detached in its own committed transaction
     * only if it is still attached.
     */
    private void createMapFragment(){
        if (mFragment != null && !mFragment.isDetached()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.detach(mFragment);
            ft.commit();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentFactory fragmentFactory = fragmentManager.getFragmentFactory();

        // Created by class name through the FragmentFactory, so the framework's own factory and
        // class loader build it.
        mFragment = fragmentFactory.instantiate(this.getClassLoader(), "hu.raldavo.meteora.MyMapFragment");
        ((MyMapFragment)mFragment).setMDA(this);
        // The tag is the fully qualified class name, the same string used to instantiate it.
        ft.add(R.id.tablayout, mFragment, "hu.raldavo.meteora.MyMapFragment");
        ft.commit();
    }

}
