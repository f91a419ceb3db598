package hu.raldavo.meteora;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.navigation.NavigationView;

import io.github.kshitij_jain.indicatorview.IndicatorView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Main screen. It hosts the two-page pager of map views and the backdrop navigation that switches
 * between the beallitas, terkep and nekemfontos pages. It also wires up the settings controls,
 * whose choices go to the default shared preferences or, when a widget id arrives with the intent,
 * to that widget's own preferences file.
 */
public class MetDroidActivity extends AppCompatActivity
        implements ExpandableListView.OnGroupClickListener,
                   ExpandableListView.OnChildClickListener {
    /**
     * Stored under "widget_type" in each widget's preferences file, so changing the numbers
     * changes how widgets that are already saved are read. Only WIDGET_TYPE_POP changes behaviour
     * here; any other value, including a missing key, shows the warning rows.
     */
    public static int WIDGET_TYPE_UNDEF = 0;
    public static int WIDGET_TYPE_POP = 1;

    /**
     * Persisted under "meteora_pop_widget_icon". Keep the numbers stable or saved choices map to
     * the other icon. A stored value matching neither constant leaves the icon group unchecked.
     */
    public static int POP_WIDGET_ICON_NEW = 0;
    public static int POP_WIDGET_ICON_OMSZ = 1;


    /**
     * Persisted under "meteora_pro_widget_icon"; NEW is the default when the key is absent.
     */
    public static int PRO_WIDGET_ICON_NEW = 0;
    public static int PRO_WIDGET_ICON_OMSZ = 1;

    /**
     * Persisted under "meteora_pro_widget_logo"; CUTOUT is the default when the key is absent.
     */
    public static int PRO_WIDGET_LOGO_CUTOUT = 0;
    public static int PRO_WIDGET_LOGO_LINE = 1;
    public static int PRO_WIDGET_LOGO_EMBOSS = 2;

    /**
     * Persisted under "meteora_pro_widget_light_auto"; AUTO is the default when the key is absent.
     */
    public static int PRO_WIDGET_LIGHT_AUTO = 0;
    public static int PRO_WIDGET_LIGHT_LIGHTONLY = 1;
    public static int PRO_WIDGET_LIGHT_DARKONLY = 2;

    /**
     * Boolean extra key. When it is true on the launching intent, "meteora_show_composite_fcast"
     * is set to true and nothing in onCreate sets it back.
     */
    public static String fcastintent = "hu.raldavo.meteora.FCAST_INTENT";
    /**
     * Int extra key read into pro_map_overlay_id; when absent the id is overlay_num_none.
     */
    public static String PRO_MAP_OVERLAY_ID_KEY = "hu.raldavo.meteora.PRO_MAP_OVERLAY_ID_KEY";

    private CharSequence mTitle;
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID. That
     * value decides whether the per-widget checkboxes are enabled and which preferences file they
     * write.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    Fragment mFragment = null;

    LocalDataProcessor localDataProcessor = null;

    String install_id = "noname";

    private boolean mResolvingError = false;

    private NotificationCompat.Builder mainnotifbuilder = null;
    private NotificationManager notificationManager = null;

    private NavigationIconClickListener navigation_icon_click_listener = null;

    RelativeLayout mBackDropLayout = null;

    public boolean fcast_intent = false;


    /**
     * Static, so a single reference is shared by every instance of this activity and is replaced
     * on each onCreate.
     */
    private static SensorManager mySensorManager = null;

    private Sensor myAccelerometer = null;
    private Sensor myMagnetometer = null;

    View megerositesView = null;

    private Toolbar toolbar;


    private PlatformAnalytics platformAnalytics;

    public PlatformMapPlacesHelper platformMapPlacesHelper;

    Toast pagertoast;

    public HashMap<Integer, Integer> page_menu_map;
    public HashMap<Integer, Integer> page_menutitle_map;

    /**
     * Values follow the switch in onCreate: 0 is beallitas, 1 is terkep, 2 is nekemfontos.
     */
    public int current_page_id;


    static int overlay_num_none = 0;

    /**
     * Overwritten from the intent extra in onCreate when extras are present.
     */
    public int pro_map_overlay_id = MetDroidActivity.overlay_num_none;


    /**
     * Order matters here in several places. The layout must be set before any findViewById. Each
     * preference-backed control gets its saved state before its listener is attached, so restoring
     * it writes nothing and sends no broadcast. The navigation listener reads
     * navigation_icon_click_listener only when an item is tapped, after it has been assigned
     * further down.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.platformMapPlacesHelper = new PlatformMapPlacesHelper(this);
        this.platformMapPlacesHelper.initialize();

        this.platformAnalytics = new PlatformAnalytics(this);
        this.platformAnalytics.initialize();


        // Keys 0 to 2 here must match the current_page_id values used by the start page switch.
        page_menu_map.clear();
        page_menu_map.put(0, R.menu.activity_beallitas);
        page_menu_map.put(1,R.menu.activity_main);
        page_menu_map.put(2,R.menu.activity_nekemfontos);

        page_menutitle_map.clear();
        page_menutitle_map.put(0, R.string.backdrop_title_beallitas);
        page_menutitle_map.put(1, R.string.backdrop_title_terkep);
        page_menutitle_map.put(2, R.string.backdrop_title_nekemfontos);

        if(savedInstanceState != null) {
            // Restored under the same "mFragment" key that the saved state uses.
            mFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mFragment");
        }


        // False on a fresh start and whenever the key is missing from the saved state.
        mResolvingError = savedInstanceState != null
                && savedInstanceState.getBoolean("meteora_resolving_error", false);


        // Set on the window attributes before setContentView, while the window is not yet shown.
        getWindow().getAttributes().format = PixelFormat.RGBA_8888;

        setContentView(R.layout.activity_main);

        MetDroidActivity.mySensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);

        // getDefaultSensor returns null on a device without that sensor, so both sensor fields may
        // be null.
        this.myAccelerometer = mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        this.myMagnetometer = mySensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        localDataProcessor = new LocalDataProcessor(this);

        // Notification channels must exist before anything is posted on them. The builder created
        // further down uses the "other" channel id.
        createNotificationChannels();

        final ViewPager mPager = findViewById(R.id.pager);
        mPager.setAdapter(new MapPagerAdapter(getSupportFragmentManager()));


        final IndicatorView mIndicatorView = findViewById(R.id.circle_indicator_view);
        // One dot for each entry in pagestrings. The pager adapter must not expose more pages than
        // pagestrings has entries, or onPageSelected indexes past the array.
        mIndicatorView.setPageIndicators(2);
        mIndicatorView.setActiveIndicatorColor(R.color.pager_active);
        mIndicatorView.setInactiveIndicatorColor(R.color.pager_inactive);

        // pass touches on the indicator through to the pager below it
        View menu = this.findViewById(R.id.circle_indicator_layout);
        if (menu != null) {
            // Returning true consumes every event, so views inside the indicator layout never get
            // touches. The pager receives the same event stream, so swipes on the indicator still
            // turn pages.
            menu.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mPager != null) {
                        mPager.onTouchEvent(event);
                    }
                    return true;
                }
            });
        }


        // One title per pager position, looked up by position in onPageSelected.
        String pagestrings[] = {"Hőmérséklet átlagoshoz képest", "Mai napi minimumok, maximumok"};

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The previous toast is cancelled first, so quick swipes show only the newest
                // title instead of queueing them one after another.
                if (pagertoast != null) {
                    pagertoast.cancel();
                }

                mIndicatorView.setCurrentPage(position);

                // Built on the application context, so the toast is not tied to this activity
                // instance.
                pagertoast = Toast.makeText(getApplication(), pagestrings[position], Toast.LENGTH_SHORT);

                Resources r = getResources();
                // getDimension already returns pixels scaled for the screen. The int cast below
                // drops the fraction; for example, 56.7 becomes 56.
                float px = r.getDimension(R.dimen.pagertoast_margin);

                pagertoast.setGravity(Gravity.BOTTOM, 0, (int) px);

                pagertoast.show();
            }

        });


        // Title and value views for each row, listed in pairs and painted white in one pass.
        ArrayList<Integer> textview_ids = new ArrayList<Integer>();

        textview_ids.add(R.id.ho_0_title_textView);
        textview_ids.add(R.id.ho_0_textView);
        textview_ids.add(R.id.ho_1_title_textView);
        textview_ids.add(R.id.ho_1_textView);
        textview_ids.add(R.id.ho_2_title_textView);
        textview_ids.add(R.id.ho_2_textView);
        textview_ids.add(R.id.ho_3_title_textView);
        textview_ids.add(R.id.ho_3_textView);
        textview_ids.add(R.id.ho_4_title_textView);
        textview_ids.add(R.id.ho_4_textView);
        textview_ids.add(R.id.ho_7_title_textView);
        textview_ids.add(R.id.ho_7_textView);

        textview_ids.add(R.id.ho_fcast_0_title_textView);
        textview_ids.add(R.id.ho_fcast_0_textView);
        textview_ids.add(R.id.ho_fcast_1_title_textView);
        textview_ids.add(R.id.ho_fcast_1_textView);
        textview_ids.add(R.id.ho_fcast_2_title_textView);
        textview_ids.add(R.id.ho_fcast_2_textView);
        textview_ids.add(R.id.ho_fcast_3_title_textView);
        textview_ids.add(R.id.ho_fcast_3_textView);
        textview_ids.add(R.id.ho_fcast_7_title_textView);
        textview_ids.add(R.id.ho_fcast_7_textView);

        setTextViewColor(textview_ids, R.color.white);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Non-null because setSupportActionBar was called just above.
        actionBar.setDisplayHomeAsUpEnabled(true);


        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Defaults to 1, so a first run opens terkep. A stored value other than 0, 1 or 2 switches
        // to no page.
        current_page_id = settings.getInt(getString(R.string.start_page_key), 1);

        switch (current_page_id) {
            case 0:
                switchToBeallitas();
                break;
            case 1:
                switchToTerkep();
                break;
            case 2:
                switchToNekemfontos();
                break;

            default:
                break;
        }

        final NavigationView nav_view = (NavigationView) findViewById(R.id.backdrop_navigation);

        // Every item does the same three steps in the same order: toggle the backdrop, reset the
        // toolbar to the open icon, then switch the page. The listener field is read at tap time,
        // so assigning it after this point is early enough.
        nav_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.backdrop_menu_terkep:
                        navigation_icon_click_listener.reveal_or_conceal();
                        toolbar.setNavigationIcon(navigation_icon_click_listener.openIcon);
                        switchToTerkep();
                        break;
                    case R.id.backdrop_menu_nekemfontos:
                        navigation_icon_click_listener.reveal_or_conceal();
                        toolbar.setNavigationIcon(navigation_icon_click_listener.openIcon);
                        switchToNekemfontos();
                        break;
                    case R.id.backdrop_menu_beallitas:
                        navigation_icon_click_listener.reveal_or_conceal();
                        toolbar.setNavigationIcon(navigation_icon_click_listener.openIcon);
                        switchToBeallitas();
                        break;

                    default:
                        break;
                }

                return true;
            }
        });

        // Built from the front layout that slides, the interpolator for the slide, the open and
        // close icons, and nav_view.
        navigation_icon_click_listener = new NavigationIconClickListener(
                this,
                findViewById(R.id.front_layout),

                        this,

                        new AccelerateDecelerateInterpolator(),

                        getResources().getDrawable(R.drawable.meteora_uj_menu),
                        getResources().getDrawable(R.drawable.meteora_uj_close),
                        nav_view
        );

        // The toolbar's navigation icon toggles the backdrop through the same listener the menu
        // items use.
        toolbar.setNavigationOnClickListener(navigation_icon_click_listener);


        mTitle = getTitle();
        mBackDropLayout = findViewById(R.id.backdrop_layout);

        // Inflated once, with the AboutDialog theme and no parent, so it can be attached to a
        // dialog later.
        megerositesView = LayoutInflater.from(
                new ContextThemeWrapper(this, R.style.AboutDialog))
                .inflate(R.layout.megerosites_dialog, null);


        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName metappWidget = new ComponentName(getApplicationContext(), MetAppWidgetProvider.class);
        ComponentName met4x2appWidget = new ComponentName(getApplicationContext(), MetAppWidgetProvider4x2.class);
        ComponentName met4x4appWidget = new ComponentName(getApplicationContext(), MetAppWidgetProvider4x4.class);
        ComponentName metResizappWidget = new ComponentName(getApplicationContext(), ResizableImageProvider.class);
        ComponentName met1x1appWidget = new ComponentName(getApplicationContext(), OneXOneWidgetProvider.class);
        ComponentName proFcastWidget = new ComponentName(getApplicationContext(), ProFcastWidgetProvider.class);
        ComponentName proMeteogramWidget = new ComponentName(getApplicationContext(), ProMeteogramWidgetProvider.class);
        ComponentName popAppWidget = new ComponentName(getApplicationContext(), PopWidgetProvider.class);

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(metappWidget);
        int[] app4x2WidgetIds = appWidgetManager.getAppWidgetIds(met4x2appWidget);
        int[] app4x4WidgetIds = appWidgetManager.getAppWidgetIds(met4x4appWidget);
        int[] resizable_ids = appWidgetManager.getAppWidgetIds(metResizappWidget);
        int[] onexone_ids = appWidgetManager.getAppWidgetIds(met1x1appWidget);
        int[] profcast_ids = appWidgetManager.getAppWidgetIds(proFcastWidget);
        int[] promet_ids = appWidgetManager.getAppWidgetIds(proMeteogramWidget);
        int[] pop_ids = appWidgetManager.getAppWidgetIds(popAppWidget);


        boolean show_sdcard = (appWidgetIds.length > 0 || app4x2WidgetIds.length > 0 || app4x4WidgetIds.length > 0);


        int present_sdk_int = getVersionCode();
        int last_whatsnew_shown = 0;

        // The default of -1 is below any version code of 0 or more, so a fresh install always
        // shows the what's-new screen.
        last_whatsnew_shown = settings.getInt("meteora_whatsnew", -1);

        // The portrait lock from R.bool.portrait_only is applied in this method only when the
        // what's-new screen is not shown.
        if (last_whatsnew_shown < present_sdk_int) {
            showWhatsNew(present_sdk_int);

        } else {

            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // An empty string means no id exists yet. A random UUID is then created and stored once,
        // and later starts reuse it.
        install_id = settings.getString("meteora_install_id", "");

        if (install_id.length() <= 0)
        {
            install_id = UUID.randomUUID().toString();

            // write into the settings
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("meteora_install_id", install_id);
            // commit writes synchronously, so the id is stored before onCreate goes on.
            editor.commit();
        }


        long update_timestamp = settings.getLong("update_timestamp", 0);
        long current_timestamp = System.currentTimeMillis()/1000;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without this extra the id stays invalid, and the widget checkboxes further down are
            // disabled.
            mAppWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            fcast_intent = bundle.getBoolean(fcastintent, false);
            // Only true is ever written here. Launching without the extra leaves any earlier true
            // value in place.
            if (fcast_intent) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("meteora_show_composite_fcast", true);
                editor.commit();
            }

            // Read only when extras exist; without extras the field keeps its initial
            // overlay_num_none.
            pro_map_overlay_id = bundle.getInt(PRO_MAP_OVERLAY_ID_KEY, overlay_num_none);

        }

        mainnotifbuilder = new NotificationCompat.Builder(this, getString(R.string.meteora_channel_other_id))
                .setSmallIcon(R.drawable.meteora994_alert_1)
                .setColor(2585565)
                .setContentTitle("HungaroMet Meteora")
                .setContentText("...");

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        boolean compassmode = settings.getBoolean("meteora_compass_mode", false);

        // Applied from the saved "meteora_compass_mode" value, which is false when absent.
        this.setCompassModeTo(compassmode);

        // be kell allitani a radiobuttonokat a user configura alapjan
        int preset_skin_type = Integer.valueOf(settings.getString("skin_type", "0"));


        // preset_skin_type comes from a string preference, so the stored value must parse as an
        // integer or Integer.valueOf throws during onCreate. Values other than 0 to 3 leave no
        // button checked. The listener below only ever writes "0" to "3".
        final RadioGroup bor_radio_group = (RadioGroup) findViewById(R.id.borRadioGroup);

        if (bor_radio_group != null) {

            // The button is checked before the listener is attached, so restoring the saved skin
            // writes nothing back.
            switch (preset_skin_type) {
                case 0:
                    bor_radio_group.check(R.id.bor0RadioButton);
                    break;
                case 1:
                    bor_radio_group.check(R.id.bor1RadioButton);
                    break;
                case 2:
                    bor_radio_group.check(R.id.bor2RadioButton);
                    break;
                case 3:
                    bor_radio_group.check(R.id.bor3RadioButton);
                    break;
                default:
                    break;
            }

            bor_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


                                                           public void onCheckedChanged(RadioGroup group, int checkedId) {

                                                               // Identity check that the callback comes from the
                                                               // same group found by id; any other group is
                                                               // ignored.
                                                               if (group == (RadioGroup) findViewById(R.id.borRadioGroup)) {
                                                                   // ez a bor-esetén


                                                                   SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                                   SharedPreferences.Editor editor = settings.edit();

                                                                   switch (checkedId) {
                                                                       case R.id.bor0RadioButton:
                                                                           editor.putString("skin_type", "0");
                                                                           editor.commit();
                                                                           break;
                                                                       case R.id.bor1RadioButton:
                                                                           editor.putString("skin_type", "1");
                                                                           editor.commit();
                                                                           break;
                                                                       case R.id.bor2RadioButton:
                                                                           editor.putString("skin_type", "2");
                                                                           editor.commit();
                                                                           break;
                                                                       case R.id.bor3RadioButton:
                                                                           editor.putString("skin_type", "3");
                                                                           editor.commit();
                                                                           break;
                                                                       default:
                                                                           break;
                                                                   }


                                                               }
                                                           }
                                                       }
            );
        }

        // START PAGE RADIOBUTTON

        final RadioGroup sp_radio_group = (RadioGroup) findViewById(R.id.startpageRadioGroup);

        if (sp_radio_group != null) {

            // Only terkep (1) and nekemfontos (2) have buttons. A saved 0 leaves the group
            // unchecked, and this listener can never write 0.
            switch (current_page_id) {

                case 1:
                    sp_radio_group.check(R.id.terkepRadioButton);
                    break;
                case 2:
                    sp_radio_group.check(R.id.fontosRadioButton);
                    break;
                default:
                    break;
            }


            sp_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


                                                          public void onCheckedChanged(RadioGroup group, int checkedId) {

                                                              if (group == (RadioGroup) findViewById(R.id.startpageRadioGroup)) {
                                                                  // ez a startpage-esetén


                                                                  SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                                  SharedPreferences.Editor editor = settings.edit();

                                                                  switch (checkedId) {

                                                                      case R.id.terkepRadioButton:
                                                                          editor.putInt(getString(R.string.start_page_key), 1);
                                                                          editor.commit();
                                                                          break;

                                                                      case R.id.fontosRadioButton:
                                                                          editor.putInt(getString(R.string.start_page_key), 2);
                                                                          editor.commit();
                                                                          break;

                                                                      default:
                                                                          break;
                                                                  }


                                                              }
                                                          }
                                                      }
            );
        }

        // DATASOURCE RADIOBUTTON GROUP

        final RadioGroup datasource_radio_group = (RadioGroup) findViewById(R.id.datasourceRadioGroup);
        String selected_modelname = settings.getString(getString(R.string.meteora_datasource_key), "");

        if (datasource_radio_group != null) {



            // The empty string stands for automatic choice and is also the default when nothing is
            // saved. A stored name other than the three known ones checks no button.
            if (selected_modelname.contentEquals("")) {

                datasource_radio_group.check(R.id.autoModelRadioButton);

            } else if (selected_modelname.contentEquals(".HAWK")) {

                datasource_radio_group.check(R.id.HAWKModelRadioButton);

            } else if (selected_modelname.contentEquals(".AROME")) {

                datasource_radio_group.check(R.id.AROMEModelRadioButton);

            }


            datasource_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


                                                                  public void onCheckedChanged(RadioGroup group, int checkedId) {

                                                                      if (group == (RadioGroup) findViewById(R.id.datasourceRadioGroup)) {


                                                                          SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                                          SharedPreferences.Editor editor = settings.edit();

                                                                          switch (checkedId) {

                                                                              case R.id.autoModelRadioButton:
                                                                                  // Writing the empty string returns to automatic
                                                                                  // choice; it is not a missing value.
                                                                                  editor.putString(getString(R.string.meteora_datasource_key), "");
                                                                                  editor.commit();
                                                                                  break;

                                                                              case R.id.HAWKModelRadioButton:
                                                                                  editor.putString(getString(R.string.meteora_datasource_key), ".HAWK");
                                                                                  editor.commit();
                                                                                  break;

                                                                              case R.id.AROMEModelRadioButton:
                                                                                  editor.putString(getString(R.string.meteora_datasource_key), ".AROME");
                                                                                  editor.commit();
                                                                                  break;

                                                                              default:
                                                                                  break;
                                                                          }


                                                                      }
                                                                  }
                                                              }
            );
        }

        boolean use_traffic_overlay = settings.getBoolean("meteora_use_traffic_overlay", false);

        final CheckBox forgalom_checkbox = (CheckBox) findViewById(R.id.forgalomCheckBox);

        if (forgalom_checkbox != null) {
            forgalom_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Is the view now checked?
                    boolean checked = ((CheckBox) v).isChecked();
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("meteora_use_traffic_overlay", checked);
                    editor.commit();

                }
            });

            // setChecked does not invoke an OnClickListener, so restoring the saved state here
            // does not write it back.
            forgalom_checkbox.setChecked(use_traffic_overlay);

        }

        boolean use_motion = settings.getBoolean("use_motion", false);

        final CheckBox mozgas_checkbox = (CheckBox) findViewById(R.id.mozgasCheckBox);

        if (mozgas_checkbox != null) {
            mozgas_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Is the view now checked?
                    boolean checked = ((CheckBox) v).isChecked();
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = settings.edit();
                    // The preference is committed before updateMotionNotification and
                    // sendRequestChangeToServer run, so both run after the new value is stored.
                    editor.putBoolean("use_motion", checked);

                    editor.commit();
                    Downloader.updateMotionNotification(getApplicationContext(), false);

                    sendRequestChangeToServer();
                }
            });

            mozgas_checkbox.setChecked(use_motion);

        }

        //motionnotification

        Downloader.updateMotionNotification(getApplicationContext(), false);


        // widgetconfig-checkboxok inicializalasa

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
        {
            // Without a widget id there is no per-widget preferences file to write, so these
            // options are disabled. These lookups have no null check, so the layout must contain
            // all three boxes.
            CheckBox ora_checkbox = (CheckBox) findViewById(R.id.oraCheckBox);
            ora_checkbox.setEnabled(false);
            CheckBox naptar_checkbox = (CheckBox) findViewById(R.id.naptarCheckBox);
            naptar_checkbox.setEnabled(false);
            CheckBox warning_checkbox = (CheckBox) findViewById(R.id.warningCheckBox);
            warning_checkbox.setEnabled(false);
        }
        else
        {
            // Each widget has its own preferences file named after its id; for example, id 42 uses
            // "MetDroidAppWidget_42".
            SharedPreferences sitewidget = getSharedPreferences("MetDroidAppWidget_" + mAppWidgetId, Context.MODE_PRIVATE);
            int widget_type = sitewidget.getInt("widget_type", WIDGET_TYPE_UNDEF);

            boolean show_naptarnap = sitewidget.getBoolean("calendar_checkbox", false);


            CheckBox naptar_checkbox = (CheckBox) findViewById(R.id.naptarCheckBox);

            if (naptar_checkbox != null) {

                naptar_checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Is the view now checked?
                        boolean checked = ((CheckBox) v).isChecked();
                        // mAppWidgetId is read when the box is clicked, not when the listener is
                        // created.
                        SharedPreferences sitewidget = getSharedPreferences("MetDroidAppWidget_" + mAppWidgetId, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sitewidget.edit();
                        editor.putBoolean("calendar_checkbox", checked);
                        editor.commit();
                    }
                });

                naptar_checkbox.setChecked(show_naptarnap);

            }

            boolean show_warning = sitewidget.getBoolean("show_warning", false);


            final CheckBox warning_checkbox = (CheckBox) findViewById(R.id.warningCheckBox);

            if (warning_checkbox != null) {

                // POP widgets have no warning option. Both warning rows are hidden, and the box
                // gets neither a listener nor its saved state.
                if (widget_type == WIDGET_TYPE_POP) {
                    TableRow warning_tablerow_decor = (TableRow) findViewById(R.id.widget_config_warning_decor_tablerow);
                    warning_tablerow_decor.setVisibility(View.GONE);
                    TableRow warning_tablerow = (TableRow) findViewById(R.id.widget_config_warning_tablerow);
                    warning_tablerow.setVisibility(View.GONE);
                }
                else
                {
                    TableRow warning_tablerow_decor = (TableRow) findViewById(R.id.widget_config_warning_decor_tablerow);
                    warning_tablerow_decor.setVisibility(View.VISIBLE);
                    TableRow warning_tablerow = (TableRow) findViewById(R.id.widget_config_warning_tablerow);
                    warning_tablerow.setVisibility(View.VISIBLE);

                    warning_checkbox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Is the view now checked?
                            boolean checked = ((CheckBox) v).isChecked();
                            SharedPreferences sitewidget = getSharedPreferences("MetDroidAppWidget_" + mAppWidgetId, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sitewidget.edit();
                            editor.putBoolean("show_warning", checked);
                            editor.commit();
                        }
                    });

                    warning_checkbox.setChecked(show_warning);

                }

            }

            boolean show_hourdot = sitewidget.getBoolean("hourdot_checkbox", false);


            final CheckBox hour_checkbox = (CheckBox) findViewById(R.id.oraCheckBox);

            if (hour_checkbox != null) {

                hour_checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Is the view now checked?
                        boolean checked = ((CheckBox) v).isChecked();
                        SharedPreferences sitewidget = getSharedPreferences("MetDroidAppWidget_" + mAppWidgetId, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sitewidget.edit();
                        editor.putBoolean("hourdot_checkbox", checked);
                        editor.commit();
                    }
                });

                hour_checkbox.setChecked(show_hourdot);

            }

        }


        // A missing key counts as the new icon.
        int preset_pop_widget_icon = settings.getInt("meteora_pop_widget_icon", POP_WIDGET_ICON_NEW);
        final RadioGroup pop_icon_radio_group = (RadioGroup) findViewById(R.id.POPIconRadioGroup);

        if (pop_icon_radio_group != null) {

            if (preset_pop_widget_icon == POP_WIDGET_ICON_NEW) {
                pop_icon_radio_group.check(R.id.POPIconNewRadioButton);
            } else if (preset_pop_widget_icon == POP_WIDGET_ICON_OMSZ) {
                pop_icon_radio_group.check(R.id.POPIconOMSZRadioButton);
            }

            pop_icon_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                                                                public void onCheckedChanged(RadioGroup group, int checkedId) {

                                                                    if (group == (RadioGroup) findViewById(R.id.POPIconRadioGroup)) {

                                                                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                                        SharedPreferences.Editor editor = settings.edit();

                                                                        // The switch has no default branch.
                                                                        // needs_widgetupdate is still set and the broadcast
                                                                        // still sent for any checked id.
                                                                        switch (checkedId) {
                                                                            case R.id.POPIconNewRadioButton:
                                                                                editor.putInt("meteora_pop_widget_icon", POP_WIDGET_ICON_NEW);
                                                                                break;
                                                                            case R.id.POPIconOMSZRadioButton:
                                                                                editor.putInt("meteora_pop_widget_icon", POP_WIDGET_ICON_OMSZ);
                                                                                break;
                                                                        }


                                                                        // The flag is committed synchronously before the
                                                                        // broadcast, so it is already stored when the
                                                                        // receiver handles the intent.
                                                                        editor.putBoolean("needs_widgetupdate", true);
                                                                        editor.commit();


                                                                        // The broadcast is addressed to
                                                                        // MetAppWidgetAlarmReceiver explicitly, with
                                                                        // "reschedule" set to false.
                                                                        Intent intent = new Intent(MetDroidActivity.this, MetAppWidgetAlarmReceiver.class);
                                                                        intent.putExtra("reschedule", false);
                                                                        sendBroadcast(intent);
                                                                    }
                                                                }
                                                            }
            );


        }

        // darkmode vagy lightmode

        int which_light_mode = settings.getInt("meteora_pro_widget_light_auto", PRO_WIDGET_LIGHT_AUTO);
        final RadioGroup pro_lightmode_radio_group = (RadioGroup) findViewById(R.id.PRODarkLightRadioGroup);

        if (pro_lightmode_radio_group != null) {

            if (which_light_mode == PRO_WIDGET_LIGHT_AUTO) {
                pro_lightmode_radio_group.check(R.id.PRODarkLightAutomaticRadioButton);
            } else if (which_light_mode == PRO_WIDGET_LIGHT_LIGHTONLY) {
                pro_lightmode_radio_group.check(R.id.PROLightOnlyRadioButton);
            } else if (which_light_mode == PRO_WIDGET_LIGHT_DARKONLY) {
                pro_lightmode_radio_group.check(R.id.PRODarkOnlyRadioButton);
            }

            pro_lightmode_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                                                                     public void onCheckedChanged(RadioGroup group, int checkedId) {

                                                                         if (group == (RadioGroup) findViewById(R.id.PRODarkLightRadioGroup)) {

                                                                             SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                                             SharedPreferences.Editor editor = settings.edit();

                                                                             switch (checkedId) {
                                                                                 case R.id.PRODarkLightAutomaticRadioButton:
                                                                                     editor.putInt("meteora_pro_widget_light_auto", PRO_WIDGET_LIGHT_AUTO);
                                                                                     break;

                                                                                 case R.id.PROLightOnlyRadioButton:
                                                                                     editor.putInt("meteora_pro_widget_light_auto", PRO_WIDGET_LIGHT_LIGHTONLY);
                                                                                     break;

                                                                                 case R.id.PRODarkOnlyRadioButton:
                                                                                     editor.putInt("meteora_pro_widget_light_auto", PRO_WIDGET_LIGHT_DARKONLY);
                                                                                     break;
                                                                             }


                                                                             // Same pattern as the icon picker: flag the widgets,
                                                                             // commit, then notify the receiver.
                                                                             editor.putBoolean("needs_widgetupdate", true);
                                                                             editor.commit();


                                                                             Intent intent = new Intent(MetDroidActivity.this, MetAppWidgetAlarmReceiver.class);
                                                                             intent.putExtra("reschedule", false);
                                                                             sendBroadcast(intent);
                                                                         }
                                                                     }

                                                                 }
            );


        }


        int which_pro_logo = settings.getInt("meteora_pro_widget_logo", PRO_WIDGET_LOGO_CUTOUT);
        final RadioGroup pro_logo_radio_group = (RadioGroup) findViewById(R.id.PROLogoRadioGroup);


        if (pro_logo_radio_group != null) {

            if (which_pro_logo == PRO_WIDGET_LOGO_CUTOUT) {
                pro_logo_radio_group.check(R.id.PROLogoCutoutRadioButton);
            } else
            if (which_pro_logo == PRO_WIDGET_LOGO_LINE) {
                pro_logo_radio_group.check(R.id.PROLogoLinesRadioButton);
            } else
            if (which_pro_logo == PRO_WIDGET_LOGO_EMBOSS) {
                pro_logo_radio_group.check(R.id.PROLogoEmbossRadioButton);
            }

            pro_logo_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


                                                                                          public void onCheckedChanged(RadioGroup group, int checkedId) {

                                                                                              if (group == (RadioGroup) findViewById(R.id.PROLogoRadioGroup)) {

                                                                                                  SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                                                                  SharedPreferences.Editor editor = settings.edit();

                                                                                                  switch (checkedId) {

                                                                                                      case R.id.PROLogoCutoutRadioButton:
                                                                                                          editor.putInt("meteora_pro_widget_logo", PRO_WIDGET_LOGO_CUTOUT);
                                                                                                          break;

                                                                                                      case R.id.PROLogoLinesRadioButton:
                                                                                                          editor.putInt("meteora_pro_widget_logo", PRO_WIDGET_LOGO_LINE);
                                                                                                          break;

                                                                                                      case R.id.PROLogoEmbossRadioButton:
                                                                                                          editor.putInt("meteora_pro_widget_logo", PRO_WIDGET_LOGO_EMBOSS);
                                                                                                          break;

                                                                                                  }


                                                                                                  // Same pattern as the icon picker: flag the widgets,
                                                                                                  // commit, then notify the receiver.
                                                                                                  editor.putBoolean("needs_widgetupdate", true);
                                                                                                  editor.commit();


                                                                                                  Intent intent = new Intent(MetDroidActivity.this, MetAppWidgetAlarmReceiver.class);
                                                                                                  intent.putExtra("reschedule", false);
                                                                                                  sendBroadcast(intent);
                                                                                              }
                                                                                          }
                                                                                      }
            );


        }

        int preset_pro_widget_icon = settings.getInt("meteora_pro_widget_icon", PRO_WIDGET_ICON_NEW);
        final RadioGroup pro_icon_radio_group = (RadioGroup) findViewById(R.id.PROIconRadioGroup);

        if (pro_icon_radio_group != null) {

            if (preset_pro_widget_icon == PRO_WIDGET_ICON_NEW) {
                pro_icon_radio_group.check(R.id.PROIconNewRadioButton);
            } else if (preset_pro_widget_icon == PRO_WIDGET_ICON_OMSZ) {
                pro_icon_radio_group.check(R.id.PROIconOMSZRadioButton);
            }

            pro_icon_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                                                                public void onCheckedChanged(RadioGroup group, int checkedId) {

                                                                    if (group == (RadioGroup) findViewById(R.id.PROIconRadioGroup)) {

                                                                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                                        SharedPreferences.Editor editor = settings.edit();

                                                                        switch (checkedId) {
                                                                            case R.id.PROIconNewRadioButton:
                                                                                editor.putInt("meteora_pro_widget_icon", PRO_WIDGET_ICON_NEW);
                                                                                break;
                                                                            case R.id.PROIconOMSZRadioButton:
                                                                                editor.putInt("meteora_pro_widget_icon", PRO_WIDGET_ICON_OMSZ);
                                                                                break;
                                                                        }


                                                                        // Same pattern as the POP icon picker, applied to
                                                                        // the pro widget icon.
                                                                        editor.putBoolean("needs_widgetupdate", true);
                                                                        editor.commit();


                                                                        Intent intent = new Intent(MetDroidActivity.this, MetAppWidgetAlarmReceiver.class);
                                                                        intent.putExtra("reschedule", false);
                                                                        sendBroadcast(intent);
                                                                    }
                                                                }
                                                            }
            );


        }

        // Defaults to false, which shows the day table.
        boolean use_meteogram = settings.getBoolean("meteora_use_meteogram", false);

        final RadioGroup fcast_display_values_radiogroup = (RadioGroup) findViewById(R.id.fcastDisplayValuesGroup);

        if (fcast_display_values_radiogroup != null)
        {
            if (use_meteogram) {
                fcast_display_values_radiogroup.check(R.id.fcastDisplayMeteogramRadioButton);
            } else {
                fcast_display_values_radiogroup.check(R.id.fcastDisplayDaysRadioButton);
            }

            // Unlike the widget styling pickers, this choice sets no needs_widgetupdate and sends
            // no broadcast. It only rebuilds the forecast table and the meteogram in this activity
            // and refreshes places.
            fcast_display_values_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


                                                             public void onCheckedChanged(RadioGroup group, int checkedId) {

                                                                 if (group == (RadioGroup) findViewById(R.id.fcastDisplayValuesGroup)) {
                                                                     // ez a use meteogram-esetén

                                                                     SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                                     SharedPreferences.Editor editor = settings.edit();

                                                                     switch (checkedId) {
                                                                         case R.id.fcastDisplayDaysRadioButton:
                                                                             editor.putBoolean("meteora_use_meteogram", false);
                                                                             break;
                                                                         case R.id.fcastDisplayMeteogramRadioButton:
                                                                             editor.putBoolean("meteora_use_meteogram", true);
                                                                             break;
                                                                     }


                                                                     // Committed before initFcast and init_meteogram run,
                                                                     // so the rebuild happens after the new choice is
                                                                     // stored.
                                                                     editor.commit();

                                                                     // REFRESH fcast table

                                                                     initFcast(localDataProcessor);
                                                                     init_meteogram(localDataProcessor);

                                                                     refreshMyPlacesAndIssueMapLocationChanged(true);

                                                                 }
                                                             }
                                                         }
            );

        }

        int which_bottom_region = settings.getInt("meteora_bottom_region", 0); // 0: windbarb, 1: windirection-arrows-and-strength

        final RadioGroup lower_region_radiogroup = (RadioGroup) findViewById(R.id.meteogramLowerRegionRadioGroup);

        if (lower_region_radiogroup != null)
        {
            if (which_bottom_region == 0) {
                lower_region_radiogroup.check(R.id.windbarbAndPressureRadioButton);
            } else
            if (which_bottom_region == 1) {
                lower_region_radiogroup.check(R.id.winddirectionAndStrengthRadioButton);
            }

            lower_region_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


                                                                   public void onCheckedChanged(RadioGroup group, int checkedId) {

                                                                       if (group == (RadioGroup) findViewById(R.id.meteogramLowerRegionRadioGroup)) {

                                                                           SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                                           SharedPreferences.Editor editor = settings.edit();

                                                                           switch (checkedId) {
                                                                               case R.id.windbarbAndPressureRadioButton:
                                                                                   editor.putInt("meteora_bottom_region", 0);
                                                                                   break;
                                                                               case R.id.winddirectionAndStrengthRadioButton:
                                                                                   editor.putInt("meteora_bottom_region", 1);
                                                                                   break;
                                                                           }


                                                                           // Lower-region changes do both things: widgets are
                                                                           // flagged and notified, and the on-screen meteogram
                                                                           // is redrawn.
                                                                           editor.putBoolean("needs_widgetupdate", true);
                                                                           editor.commit();


                                                                           Intent intent = new Intent(MetDroidActivity.this, MetAppWidgetAlarmReceiver.class);
                                                                           intent.putExtra("reschedule", false);
                                                                           sendBroadcast(intent);

                                                                           refreshMyPlacesAndIssueMapLocationChanged(true);

                                                                           update_meteogram(localDataProcessor);

                                                                       }
                                                                   }
                                                               }
            );

        }

        // Defaults to true, so the meteogram uses local time until UTC is picked.
        boolean use_localtime = settings.getBoolean("meteora_meteogram_use_localtime", true);

        final RadioGroup utc_lt_radiogroup = (RadioGroup) findViewById(R.id.meteogramUTCLTValuesGroup);

        if (utc_lt_radiogroup != null)
        {
            if (use_localtime) {
                utc_lt_radiogroup.check(R.id.meteogramLTRadioButton);
            } else {
                utc_lt_radiogroup.check(R.id.meteogramUTCRadioButton);
            }

            utc_lt_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


                                                                   public void onCheckedChanged(RadioGroup group, int checkedId) {

                                                                       if (group == (RadioGroup) findViewById(R.id.meteogramUTCLTValuesGroup)) {

                                                                           SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                                           SharedPreferences.Editor editor = settings.edit();

                                                                           switch (checkedId) {
                                                                               case R.id.meteogramLTRadioButton:
                                                                                   editor.putBoolean("meteora_meteogram_use_localtime", true);
                                                                                   break;
                                                                               case R.id.meteogramUTCRadioButton:
                                                                                   editor.putBoolean("meteora_meteogram_use_localtime", false);
                                                                                   break;
                                                                           }


                                                                           // Like the lower-region picker, this both flags and
                                                                           // notifies the widgets and redraws the on-screen
                                                                           // meteogram.
                                                                           editor.putBoolean("needs_widgetupdate", true);
                                                                           editor.commit();


                                                                           Intent intent = new Intent(MetDroidActivity.this, MetAppWidgetAlarmReceiver.class);
                                                                           intent.putExtra("reschedule", false);
                                                                           sendBroadcast(intent);

                                                                           refreshMyPlacesAndIssueMapLocationChanged(true);

                                                                           update_meteogram(localDataProcessor);

                                                                       }
                                                                   }
                                                               }
            );


        }



        // FONTOS PAGE

        initLists();
        initExpandableList();

        setUseCustom();

        // No null check here, so the layout must contain use_custom_checkbox.
        final CheckBox use_custom_checkbox = (CheckBox) findViewById(R.id.use_custom_checkbox);

        use_custom_checkbox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Is the view now checked?
                boolean checked = ((CheckBox) v).isChecked();

                // Checking the custom box disables the other options, and unchecking it enables
                // them again.
                enableOptions(!checked);

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();

                // Stored as the int 1 or 0, not as a boolean, so readers must use getInt for
                // "use_custom".
                editor.putInt("use_custom", (checked ? 1 : 0));

                editor.commit();
                // Sent after the commit, so the request goes out after the new value is stored.
                sendRequestChangeToServer();
            }
        });

        init_meteogram(localDataProcessor);

        init_emails();


        createMapFragment();

        initFcast(localDataProcessor);

        initNowAndOverlay();

        initMyplace();


    }
}
