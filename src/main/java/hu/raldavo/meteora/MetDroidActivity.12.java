package hu.raldavo.meteora;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;
import java.util.Calendar;

public class MetDroidActivity extends AppCompatActivity implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    static int clim_page_temp = 0, clim_page_info = 1;
    AlertDialog gdprDialog;
    Fragment mFragment = null;
    CountDownTimer cdtimer = null;
    boolean stopping = false;
    private boolean mShouldConnectToLocationServices = false;
    public QuickActionPopup quickActionPopup = null;
    boolean composite_fcast_showing = true;
    private BroadcastReceiver mMessageReceiver;
    private Handler animationHandler;
    Runnable animationRunnable;

    public void updateFcast( PreswAbstractDataProcessor procproc ){
        if( procproc.parentlayout != null && procproc.currentFcastDataList != null ) {
            // Slots 0 to 3 take entries 1 to 4, and entry 0 is not shown in this grid. The list
            // must hold at least six entries (size > 5), the same threshold updateTempGraph uses.
            if( procproc.currentFcastDataList.size() > 5 ) {
                try {
                    update4x4fcast(procproc.parentlayout, 0, procproc.currentFcastDataList.get(1));
                    update4x4fcast(procproc.parentlayout, 1, procproc.currentFcastDataList.get(2));
                    update4x4fcast(procproc.parentlayout, 2, procproc.currentFcastDataList.get(3));
                    update4x4fcast(procproc.parentlayout, 3, procproc.currentFcastDataList.get(4));
                }
                catch (IndexOutOfBoundsException ex){
                }
            }
            else{
                // With five or fewer entries, all four slots get one shared default FcastData, so
                // values shown earlier are overwritten.
                FcastData fcd = new FcastData();
                update4x4fcast(procproc.parentlayout, 0, fcd );
                update4x4fcast(procproc.parentlayout, 1, fcd );
                update4x4fcast(procproc.parentlayout, 2, fcd );
                update4x4fcast(procproc.parentlayout, 3, fcd );
            }
        }
    }

    public void updateTempGraph( PreswAbstractDataProcessor procproc ){
        if( procproc.parentlayout != null && procproc.currentFcastDataList != null ) {
            // Entries 0 to 5 are all read here, so size > 5 guarantees every get() is in range.
            if( procproc.currentFcastDataList.size() > 5 ) {
                update4x4_temp(procproc,
                        procproc.currentFcastDataList.get(0),
                        procproc.currentFcastDataList.get(1),
                        procproc.currentFcastDataList.get(2),
                        procproc.currentFcastDataList.get(3),
                        procproc.currentFcastDataList.get(4),
                        procproc.currentFcastDataList.get(5));
            }
            else{
                FcastData fcd = new FcastData();
                // A short or partial list gets the same default object in all six positions rather
                // than a mix of real and default entries.
                update4x4_temp(procproc, fcd, fcd, fcd, fcd, fcd, fcd );
            }
        }
    }

    public void updateOClimdata( PreswAbstractDataProcessor procproc ) {
        // Without climate data no view is touched. Unlike the two methods above, parentlayout is
        // used below without a null check.
        if( procproc.oclimData == null )
            return;
        TextView ocl_tmax_tv = procproc.parentlayout.findViewById( R.id.oclim_tmax_tv );
        TextView ocl_tmin_tv = procproc.parentlayout.findViewById( R.id.oclim_tmin_tv );
        TextView ocl_pmax_tv = procproc.parentlayout.findViewById( R.id.oclim_pmax_tv );
        TextView ocl_tmax_rmk_tv = (TextView)procproc.parentlayout.findViewById( R.id.oclim_tmax_rmk_tv );
        TextView ocl_tmin_rmk_tv = (TextView)procproc.parentlayout.findViewById( R.id.oclim_tmin_rmk_tv );
        TextView ocl_pmax_rmk_tv = (TextView)procproc.parentlayout.findViewById( R.id.oclim_pmax_rmk_tv  );
        // A value equal to its undefined sentinel shows as "-". Otherwise temperatures get a
        // degree sign and precipitation gets " mm".
        String oths = "-", otls = "-", ophs = "-";
        if( procproc.oclimData._oth != OClimData.oth_undefval )
            oths = "" + procproc.oclimData._oth + "\u00B0";
        if( procproc.oclimData._otl != OClimData.otl_undefval )
            otls = "" + procproc.oclimData._otl + "\u00B0";
        if( procproc.oclimData._oph != OClimData.oph_undefval )
            ophs = "" + procproc.oclimData._oph + " mm";
        if( ocl_tmax_tv != null )
            ocl_tmax_tv.setText( oths );
        if( ocl_tmin_tv != null )
            ocl_tmin_tv.setText( otls );
        if( ocl_pmax_tv != null )
            ocl_pmax_tv.setText( ophs );
        // The remark texts are set as they are, with no sentinel check.
        if( ocl_tmax_rmk_tv != null )
            ocl_tmax_rmk_tv.setText( procproc.oclimData._othrmk );
        if( ocl_tmin_rmk_tv != null )
            ocl_tmin_rmk_tv.setText( procproc.oclimData._otlrmk );
        if( ocl_pmax_rmk_tv != null )
            ocl_pmax_rmk_tv.setText( procproc.oclimData._ophrmk );
    }

    /**
     * The listener captures pl, so the click looks up the pager inside that layout, not inside the
     * button.
     */
    void updateClimIButton( final View pl ){
        Button b = (Button)pl.findViewById( R.id.ujmap_clim_i_button );
        if( b != null ) {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    climInfoButtonClick( pl );
                }
            });
        }
    }

    void climInfoButtonClick( View v ){
        // Any open popup is closed first, so only one is on screen at a time.
        if( quickActionPopup != null )
            quickActionPopup.dismiss();
        ViewPager vp = (ViewPager)v.findViewById( R.id.pager );
        if( vp != null ){
            int pgno = vp.getCurrentItem();

            // clim_page_temp (0) and clim_page_info (1) are pager indexes. Any other page makes
            // the button do nothing.
            if( pgno == clim_page_temp ) {
                quickActionPopup = new QuickActionPopup(this, 1, "Várható hőmérséklet", "");
                QuickActionItem qai = new QuickActionItem( 1111, null, "Átlagos maximumnál 5 fokkal melegebb", R.drawable.clim_scale_p5 );
                quickActionPopup.addActionItem( qai );
                qai = new QuickActionItem( 1111, null, "Átlagos maximumnál melegebb", R.drawable.clim_scale_p );
                quickActionPopup.addActionItem( qai );
                qai = new QuickActionItem( 1111, null, "Átlagos", R.drawable.clim_scale_a );
                quickActionPopup.addActionItem( qai );
                qai = new QuickActionItem( 1111, null, "Átlagos minimumnál hidegebb", R.drawable.clim_scale_n );
                quickActionPopup.addActionItem( qai );
                qai = new QuickActionItem( 1111, null, "Átlagos minimumnál 5 fokkal hidegebb", R.drawable.clim_scale_n5 );
                quickActionPopup.addActionItem( qai );
                qai = new QuickActionItem( 3333, "", "További információk: www.raldavo.hu/eghajlat/magyarorszag_eghajlata/altalanos_eghajlati_jellemzes/homerseklet/", 0 );
                quickActionPopup.addActionItem( qai );

                // This popup is anchored to the button found inside v.
                Button climinf = (Button)v.findViewById( R.id.ujmap_clim_i_button );
                if( climinf != null )
                    quickActionPopup.show( climinf );
            }
            else if( pgno == clim_page_info ){
                // Calendar.MONTH is zero-based (January is 0), so it indexes mNames directly. For
                // example, 15 March gives MONTH 2 and the label "Március 15.".
                Calendar calendar = Calendar.getInstance();
                String mNames[] = {"Január", "Február", "Március", "Április", "Május", "Június", "Július", "Augusztus", "Szeptember", "Október", "November", "December" };
                int cur_m = calendar.get(Calendar.MONTH);
                int cur_d = calendar.get(Calendar.DAY_OF_MONTH);

                quickActionPopup = new QuickActionPopup( this, 1, "Országos rekordok", null );
                QuickActionItem qai = new QuickActionItem( 1111, mNames[cur_m] + " " + cur_d + ".", null, 0 );
                quickActionPopup.addActionItem( qai );
                qai = new QuickActionItem( 1111, "", "Ezen a napon az országban valaha mért legmagasabb és legalacsonyabb hőmérséklet, illetve legtöbb csapadék.", 0 );
                quickActionPopup.addActionItem( qai );
                qai = new QuickActionItem( 3333, "", "További információk: www.raldavo.hu/eghajlat/magyarorszag_eghajlata/", 0 );
                quickActionPopup.addActionItem( qai );

                // This branch looks the button up in the whole activity hierarchy, not in v.
                Button climinf = (Button)findViewById( R.id.ujmap_clim_i_button );
                if( climinf != null )
                    quickActionPopup.show( climinf );
            }
        }
    }


    /**
     * Returns 0 when the name matches no drawable in this package, and also when resources are
     * unavailable.
     */
    int getForecastDrawableId( Context context, String forecastname ){
        int fcastdrawid = 0;
        Resources res = context.getResources();
        if( res != null )
            fcastdrawid = res.getIdentifier( forecastname, "drawable", context.getPackageName() );
        return fcastdrawid;
    }

    /**
     * Portrait stretches the forecast windows to full width. The map shift follows
     * composite_fcast_showing.
     */
    private void setForecastPortrait(){
        if( composite_fcast_showing )
            shiftMapCenterUp();
        else
            shiftMapCenterDown();

        View eloview = findViewById( R.id.elorelayout );
        ViewGroup.LayoutParams iparams = eloview.getLayoutParams();
        iparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        eloview.setLayoutParams(iparams);
        View ho_eloview = findViewById( R.id.ho_2_idopont_container_imageView );
        iparams = ho_eloview.getLayoutParams();
        iparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        ho_eloview.setLayoutParams(iparams);
        ho_eloview = findViewById( R.id.ho_3_center_container_imageView );
        iparams = ho_eloview.getLayoutParams();
        iparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        ho_eloview.setLayoutParams(iparams);
        ho_eloview = findViewById( R.id.ho_fcast_2_idopont_container_imageView );
        iparams = ho_eloview.getLayoutParams();
        iparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        ho_eloview.setLayoutParams(iparams);
        ho_eloview = findViewById( R.id.ho_fcast_3_center_container_imageView );
        iparams = ho_eloview.getLayoutParams();
        iparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        ho_eloview.setLayoutParams(iparams);
    }

    /**
     * The map gets the same top and bottom padding, so its center stays in the vertical middle of
     * the view while the padding grows to the forecast panel height.
     */
    private void shiftMapCenterUp() {
        // Shrink the map area and move elements using animation
        final int bottomlayoutheight = (int)getResources().getDimension( R.dimen.elore_height);
        int mapbottpadging = (int)getResources().getDimension( R.dimen.ujmap_landscape_bottom_padding);
        // Portrait starts from its own no-forecast padding; every other orientation starts from
        // the landscape padding.
        if( getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT )
            mapbottpadging = (int)getResources().getDimension( R.dimen.ujmap_portrait_nofcast_bottom_padding);

        final ValueAnimator animationdoc = ValueAnimator.ofInt( mapbottpadging, bottomlayoutheight );
        animationdoc.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if( mFragment != null )
                    ((MyMapFragment) mFragment).setPadding(0, (int) animationdoc.getAnimatedValue(), 0, (int) animationdoc.getAnimatedValue());
            }
        });
        animationdoc.setDuration(500);

        // Shift up the scale icon
        LinearLayout scaler = (LinearLayout)findViewById( R.id.tablayout );
        if( scaler != null ){
            View scalerimg = scaler.getChildAt( 0 );
            if( scalerimg != null ) {
                LinearLayout.LayoutParams eparams = (LinearLayout.LayoutParams) scalerimg.getLayoutParams();
                // The scale icon moves at once, with no animation. Its negative top margin lifts
                // it by the panel height, so a height of 120 px gives a margin of -120.
                eparams.topMargin = bottomlayoutheight * (-1);
                scaler.requestLayout();
            }
        }

        final View allcontainerrelativelayout = findViewById(R.id.allcontainerrelativelayout);
        RelativeLayout.LayoutParams eloparams = (RelativeLayout.LayoutParams) allcontainerrelativelayout.getLayoutParams();
        final RelativeLayout.LayoutParams eparams = eloparams;
        // The animation starts at the current top margin, so a call during a running or reversed
        // animation continues from the present position without jumping.
        final ValueAnimator animationelo = ValueAnimator.ofInt( eloparams.topMargin, bottomlayoutheight * (-1) );
        animationelo.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                eparams.topMargin = (int) animationelo.getAnimatedValue();
                allcontainerrelativelayout.requestLayout();
            }
        });
        animationelo.setDuration(500);


        // Both animators last 500 ms and start together, keeping the map padding and the panel in
        // step.
        animationdoc.start();
        animationelo.start();
    }

    private void shiftMapCenterDown(){
        // Expand the map area
        final int bottomlayoutheight = (int)getResources().getDimension( R.dimen.elore_height);
        int mapbottpadging = (int)getResources().getDimension( R.dimen.ujmap_landscape_bottom_padding);
        if( getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT )
            mapbottpadging = (int)getResources().getDimension( R.dimen.ujmap_portrait_nofcast_bottom_padding);

        // Move the scale icon
        LinearLayout scaler = (LinearLayout)findViewById( R.id.tablayout );
        if( scaler != null ){
            View scalerimg = scaler.getChildAt( 0 );
            if( scalerimg != null ) {
                LinearLayout.LayoutParams eparams = (LinearLayout.LayoutParams) scalerimg.getLayoutParams();
                // The scale icon is lifted only by the base map padding here, not by the panel
                // height.
                eparams.topMargin = mapbottpadging * (-1);
                scaler.requestLayout();
            }
        }

        // This is the reverse of shiftMapCenterUp: padding animates from the panel height back to
        // the base padding.
        final ValueAnimator animationdoc = ValueAnimator.ofInt( bottomlayoutheight, mapbottpadging );
        animationdoc.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if( mFragment != null )
                    ((MyMapFragment) mFragment).setPadding(0, (int) animationdoc.getAnimatedValue(), 0, (int) animationdoc.getAnimatedValue());
            }
        });
        animationdoc.setDuration(500);

        final View allcontainerrelativelayout = findViewById(R.id.allcontainerrelativelayout);
        // If the container is missing, neither animation starts, including the map padding one.
        if( allcontainerrelativelayout != null ){
            final RelativeLayout.LayoutParams eloparams = (RelativeLayout.LayoutParams) allcontainerrelativelayout.getLayoutParams();
            final ValueAnimator animationelo = ValueAnimator.ofInt( eloparams.topMargin, mapbottpadging * (-1) );
            animationelo.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    eloparams.topMargin = (int) animationelo.getAnimatedValue();
                    allcontainerrelativelayout.requestLayout();
                }
            });
            animationelo.setDuration(500);

            animationdoc.start();
            animationelo.start();
        }
    }

    /**
     * Landscape always expands the map, whatever composite_fcast_showing says, and narrows the
     * forecast windows to a fixed dimension.
     */
    private void setForecastLandscape(){
        shiftMapCenterDown();

        // Shrink composite info windows
        int eloewidth = (int)getResources().getDimension( R.dimen.ujmap_landscape_elore_width);
        View eloview = findViewById( R.id.elorelayout );
        ViewGroup.LayoutParams iparams = eloview.getLayoutParams();
        iparams.width = eloewidth;
        eloview.setLayoutParams(iparams);
        View ho_eloview = findViewById( R.id.ho_2_idopont_container_imageView );
        iparams = ho_eloview.getLayoutParams();
        iparams.width = eloewidth;
        ho_eloview.setLayoutParams(iparams);
        ho_eloview = findViewById( R.id.ho_3_center_container_imageView );
        iparams = ho_eloview.getLayoutParams();
        iparams.width = eloewidth;
        ho_eloview.setLayoutParams(iparams);
        ho_eloview = findViewById( R.id.ho_fcast_2_idopont_container_imageView );
        iparams = ho_eloview.getLayoutParams();
        iparams.width = eloewidth;
        ho_eloview.setLayoutParams(iparams);
        ho_eloview = findViewById( R.id.ho_fcast_3_center_container_imageView );
        iparams = ho_eloview.getLayoutParams();
        iparams.width = eloewidth;
        ho_eloview.setLayoutParams(iparams);
    }

    @Override
    public void onConfigurationChanged( Configuration curconf ){
        super.onConfigurationChanged(curconf);
        if( quickActionPopup != null )
            quickActionPopup.dismiss();
        // Orientations other than landscape and portrait leave the layout unchanged.
        if( curconf.orientation == Configuration.ORIENTATION_LANDSCAPE ){
            setForecastLandscape();

        }
        else if( curconf.orientation == Configuration.ORIENTATION_PORTRAIT ){
            setForecastPortrait();
        }

        // The 500 ms delay matches the animation duration, so the map location is reissued after
        // the padding has settled.
        Handler myHandler = new Handler(this.getMainLooper());
        myHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                ((MyMapFragment) mFragment).issueMapLocationChanged();
            }}, 500 );
    }

    @Override
    public void onResumeFragments(){
        super.onResumeFragments();

        startCountdown();
        refreshMyplaces();

        // The posted runnables run after the backdrop layout is attached, so the views they resize
        // and animate are already present.
        View bl = findViewById( R.id.backdrop_layout );
        bl.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Both settings default to true, so a part is hidden only when it was explicitly
                // turned off.
                boolean currentvalue = sharedPrefs.getBoolean("meteora_show_composite_fcast", true);
                boolean currentvalueoveray = sharedPrefs.getBoolean("meteora_show_composite_overlay", true);
                if (!currentvalue) {
                    hideCompositeFcast();
                }
                if (!currentvalueoveray ) {
                    hideCompositeOverlay();
                }
            }
        });

        // On devices marked portrait_only, landscape gets no layout change at all.
        if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
            if( !getResources().getBoolean(R.bool.portrait_only ))
                bl.post(new Runnable() {
                    @Override
                    public void run() {
                        setForecastLandscape();
                    }
                } );
        }
        else {
            bl.post(new Runnable() {
                @Override
                public void run() {
                    setForecastPortrait();
                }
            });
        }
        // Overlay animation is stopped on every resume.
        stopOverlayAnimation();
    }

    @Override
    public void onPostResume(){
        super.onPostResume();
    }

    // GDPR

    public void showGDPRDialog(){
        // A new layout is inflated on each call, but the dialog is built only the first time.
        LayoutInflater inflaterdoc = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View gdprlayout = inflaterdoc.inflate( R.layout.gdpr_dialog, null );
        if( gdprDialog == null ) {
            AlertDialog.Builder alertDialogBuilderaltmap = new AlertDialog.Builder(this);
            alertDialogBuilderaltmap.setView(gdprlayout);
            gdprDialog = alertDialogBuilderaltmap.create();
        }
        gdprDialog.setTitle( "Adatkezelési hozzájárulás" );
        Button igenbutton = (Button)gdprlayout.findViewById( R.id.igenButton );
        igenbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consent flag is committed before startConnectToLocationServices, which reads
                // "meteora_gdpr" and does nothing while it is false.
                gdprDialog.dismiss();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("meteora_gdpr", true );
                editor.commit();
                Downloader.updateGDPRNotification( getApplicationContext() );
                startConnectToLocationServices();
                homeClick();
                loadPreferredOverlays();
            }
        });
        Downloader.updateGDPRNotification( getApplicationContext() );
        Button nemButton = (Button)gdprlayout.findViewById( R.id.nemButton );
        nemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining consent closes the activity.
                gdprDialog.dismiss();
                finish();
            }
        });
        // A touch outside the dialog does not dismiss it.
        gdprDialog.setCanceledOnTouchOutside(false);
        gdprDialog.show();
    }

    /**
     * Does nothing until consent is stored. After that it either asks for location permission or,
     * when permission is already held, starts location updates and reloads the view.
     */
    void startConnectToLocationServices(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean gdpr = sp.getBoolean("meteora_gdpr", false);
        if( gdpr ) {
            ArrayList<String> permissions = new ArrayList<String>();
            // When fine location is already granted, the list stays empty.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (!hasPermissions(this, permissions)) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions( this,  permissions.toArray(new String[0]), 53 );
            } else {
                mShouldConnectToLocationServices = true;
                checkNotifPermission();
            }
            // The flag is set only in the else branch just above and is cleared at once, so each
            // call starts updates at most once.
            if( mShouldConnectToLocationServices ) {
                mShouldConnectToLocationServices = false;

                ArrayList<String> permissionsCheck = new ArrayList<String>();
                permissionsCheck.add(Manifest.permission.ACCESS_FINE_LOCATION);
                // Only fine location is rechecked before requesting updates.
                if( hasPermissions( this, permissionsCheck ) ) {
                    MetApplication metapp = (MetApplication) getApplicationContext();
                    metapp.locationUpdateRequest( this );
                    homeClick();
                    loadPreferredOverlays();
                }
            }
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Registered here and unregistered in onStop, so the receiver is active only while the
        // activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver((mMessageReceiver),
                new IntentFilter("com.example.action.REFRESHMYPLACES"));

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean gdpr = sp.getBoolean("meteora_gdpr", false);
        // The wakeup topic is subscribed only once consent is stored.
        if( gdpr ) {
            // Do not register wakeup topic without data handling consent
            PlatformMessagingHelper.subscribeToWakeupTopic( getApplicationContext() );
        }
        else{
            showGDPRDialog();
        }

        // The stop flag is cleared before the location work that may follow.
        stopping = false;
        startConnectToLocationServices();
    }

    @Override
    public void onStop() {
        stopping = true;
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // Pending overlay animation steps are removed so they do not run while stopped.
        animationHandler.removeCallbacks(animationRunnable);
        if( mFragment != null ) {
            // The current zoom is written synchronously under "meteora_zoom" on every stop while a
            // map fragment exists.
            float cz = ((MyMapFragment) mFragment).getCurrentZoom();
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor sharedPreferenceEditor = sharedPrefs.edit();
            sharedPreferenceEditor.putFloat("meteora_zoom", cz );
            sharedPreferenceEditor.commit();
        }
        if( cdtimer != null )
            cdtimer.cancel();
    }

    /**
     * The argument is passed to findViewById as a view id. A missing view is ignored.
     */
    private void hide_ho( int idoffset ){
        RelativeLayout ho = (RelativeLayout)findViewById( idoffset );
        if( ho != null )
            ho.setVisibility( View.GONE );
    }

}
