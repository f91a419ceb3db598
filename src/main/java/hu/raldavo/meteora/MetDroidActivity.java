package hu.raldavo.meteora;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEvent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.app.NotificationChannel;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.lang.reflect.Method;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RadioGroup;
import android.widget.TableRow;
import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.navigation.NavigationView;
import io.github.kshitij_jain.indicatorview.IndicatorView;
import java.util.UUID;
import android.graphics.Bitmap;
import android.widget.ImageView;
import java.util.TimeZone;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import com.google.android.flexbox.FlexboxLayout;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.SeekBar;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.widget.RadioButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import java.util.regex.Pattern;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.os.AsyncTask;
import java.util.Map;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import java.util.GregorianCalendar;
import java.util.Iterator;

/**
 * The activity handles group and child clicks of its expandable lists itself, through the two
 * listener interfaces it implements.
 *
 * Activity that also handles clicks in the three-row custom alert list: row 0 is the subject, row
 * 1 the relation and row 2 the value.
 *
 * Main screen. It hosts the two-page pager of map views and the backdrop navigation that switches
 * between the beallitas, terkep and nekemfontos pages. It also wires up the settings controls,
 * whose choices go to the default shared preferences or, when a widget id arrives with the intent,
 * to that widget's own preferences file.
 *
 * Activity that hosts the map fragment and the overlay, slider and forecast panels. It also
 * listens for group and child clicks on expandable lists.
 *
 * Hosts the map fragment and builds the app's dialogs: what's-new, observation-marker details,
 * alert popup and the confirmation checklist. It also fills the map-icon rows.
 *
 * Besides the expandable list click callbacks, this activity receives the results of its runtime
 * permission requests and routes them to the matching feature.
 *
 * Overlays are kept in three index-aligned lists: compositeids, meteoraGroundOverlays and
 * compositelocalTileProviders. Entry i of each belongs to the same overlay, so every add and
 * remove must touch all three in the same order.
 */
public class MetDroidActivity extends AppCompatActivity implements
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {




    /**
     * The POP and PRO icon constants reuse the values 0 and 1, so they identify icons only within
     * their own widget family.
     *
     * Persisted under "meteora_pop_widget_icon". Keep the numbers stable or saved choices map to
     * the other icon. A stored value matching neither constant leaves the icon group unchecked.
     */
    public static int 			POP_WIDGET_ICON_NEW				= 0;
    public static int 			POP_WIDGET_ICON_OMSZ				= 1;
    /**
     * Persisted under "meteora_pro_widget_icon"; NEW is the default when the key is absent.
     */
    public static int 			PRO_WIDGET_ICON_NEW				= 0;
    public static int 			PRO_WIDGET_ICON_OMSZ				= 1;
    /**
     * Widget types run without gaps from 0 to 17, with 0 meaning no type.
     *
     * Stored under "widget_type" in each widget's preferences file, so changing the numbers
     * changes how widgets that are already saved are read. Only WIDGET_TYPE_POP changes behaviour
     * here; any other value, including a missing key, shows the warning rows.
     */
    public static int 			WIDGET_TYPE_UNDEF					= 0;
    public static int 			WIDGET_TYPE_POP					= 1;
    public static int 			WIDGET_TYPE_PRO_FCAST				= 2;
    public static int 			WIDGET_TYPE_PRO_RES_PRECI			= 3;
    public static int 			WIDGET_TYPE_PRO_RES_TEMP			= 4;
    public static int 			WIDGET_TYPE_PRO_RES_WIND			= 5;
    public static int 			WIDGET_TYPE_PRO_RES_ALERT			= 6;
    public static int 			WIDGET_TYPE_PRO_RES_CLOUD			= 7;
    public static int 			WIDGET_TYPE_PRO_RES_VIS			= 8;
    public static int 			WIDGET_TYPE_PRO_1X1_IDO			= 9;
    public static int 			WIDGET_TYPE_PRO_1X1_ALERT			= 10;
    public static int 			WIDGET_TYPE_PRO_1X1_WARNING		= 11;
    public static int 			WIDGET_TYPE_PRO_1X1_PRECI			= 12;
    public static int 			WIDGET_TYPE_PRO_1X1_TEMP			= 13;
    public static int 			WIDGET_TYPE_PRO_1X1_WIND			= 14;
    public static int 			WIDGET_TYPE_PRO_1X1_HUMI			= 15;
    public static int 			WIDGET_TYPE_PRO_1X1_PRESS			= 16;
    public static int 			WIDGET_TYPE_PRO_1X1_VIS			= 17;

    /**
     * Permission request codes: every value here differs from the others and from the activity
     * result codes below, so a callback can tell which request it answers.
     */
    public static final int CAMERA_PERMISSION_REQUEST = 47;
    public static final int CAMERA_EXTSTORAGE_PERMISSION_REQUEST = 48;
    public static final int LOCFINE_EXTSTORAGE_PERMISSION_REQUEST = 45;
    public static final int LOCFINE_EXTSTORAGE_CAMERA_PERMISSION_REQUEST = 49;
    public static final int LOCATION_SETTING_RESOLUTION_REQUEST = 51;
    public static final int LOCFINE_PERMISSION_REQUEST = 53;
    public static final int B_L_PERMISSION_REQUEST = 54;
    public static final int NOTIF_PERMISSION_REQUEST = 55;

    public static final String DATASOURCE_STRING_AROME = ".AROME";
    public static final String DATASOURCE_STRING_HAWK = ".HAWK";
    public static final String DATASOURCE_STRING_AUTO = "";

    /**
     * Any broadcast sent or filtered for this action must use exactly this string, or the receiver
     * never matches.
     */
    static final String ACTION_REFRESHMYPLACES = "com.example.action.REFRESHMYPLACES";

    /**
     * Activity result request codes, kept apart from the permission codes above and from
     * AUTOCOMPLETE_REQUEST_CODE.
     */
    public static final int CAMERA_REQUEST = 1;
    public static final int SETTINGS_REQUEST = 2;
    private static final int CHECK_SETTINGS_RESOLUTION_REQUEST = 43;

    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 44;
    private static final String STATE_RESOLVING_ERROR = "meteora_resolving_error";

    private static final String STRING_PICTURE_URI =  "meteora_picture_uri";

    private static final String DIALOG_ERROR = "dialog_error";
    public static final int AUTOCOMPLETE_REQUEST_CODE = 4422;

    /**
     * Page ids run 0 to 2.
     */
    static final int page_beallitas = 0;
    static final int page_terkep = 1;
    static final int page_nekemfontos = 2;

    static String LIGHTNING_PLACEHOLDER = "LIGHTNING_PLACEHOLDER";


    private PlatformAnalytics platformAnalytics;

    /**
     * Checked only below Android R throughout this handler. On R and later it is never seeded,
     * tested or requested here.
     */
    String WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    String install_id = "noname";

    CountDownTimer cdtimer = null;

    DataDownloadAsyncTask runningdownload = null;

    boolean stopping = false;

    // 60 sec
    /**
     * One minute between automatic refreshes.
     */
    int refresh_time_millis = 60000;
    long last_overlay_download_time = 0;

    Menu appmenu = null;

    String meteszURL_2 = "&password=";


    private NotificationCompat.Builder mainnotifbuilder = null;
    private NotificationManager notificationManager = null;


    // meta dialog
    AlertDialog meteszMarkerDialog;

    AlertDialog gdprDialog;
    AlertDialog udvDialog;

    // 0 1 2 3 E S W N SE SW NW NE
    static int IC_NYIL_E	= 0;
    static int IC_NYIL_S	= 1;
    static int IC_NYIL_W	= 2;
    static int IC_NYIL_N	= 3;
    static int IC_NYIL_SE	= 4;
    static int IC_NYIL_SW	= 5;
    static int IC_NYIL_NW	= 6;
    static int IC_NYIL_NE	= 7;

    static int clim_page_temp	= 0;
    static int clim_page_info	= 1;

    /**
     * Overlay ids run without gaps from 0 for none to 10 for lightning.
     *
     * These numbers are stored as text in the preference lists and in compositeids, so changing a
     * value changes what saved selections mean.
     */
    static int overlay_num_none = 0;
    /**
     * Overlay codes 1..10 passed to overlayButtonClick. Each button maps to one code.
     *
     * These numbers are what get stored in the "meteora_compositeoverlay_key" preference, so
     * changing one changes the meaning of already saved selections.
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


    List<String> meg_tag_list = new ArrayList<>();
    List<PreswAbstractDataProcessor> myplaces_list = new ArrayList<>();

    boolean composite_overlay_showing = true;
    boolean composite_fcast_showing = true;
    ArrayList<MeteoraGroundOverlay> meteoraGroundOverlays = null;
    ArrayList<ArrayList<LocalTileProvider>> compositelocalTileProviders = null;
    ArrayList<String> compositeids = null;

    // one permit each, so these loads and checks run one at a time
    /**
     * The semaphores are fair, so waiting callers get in first-come first-served.
     */
    private final Semaphore loadOverlaySemaphore = new Semaphore(1, true);
    /**
     * Each check has its own semaphore, so a wind check and a lightning check never wait on each
     * other or on an overlay load, only on another run of the same kind.
     */
    private final Semaphore checkWindSemaphore = new Semaphore(1, true);
    private final Semaphore checkLightningSemaphore = new Semaphore(1, true);

    int allwindoverlaynum = 0;
    int loadedwindoverlaynum = 0;
    int loaded_checkable_windoverlaynum = 0;

    /**
     * Set to 1 when the last frame reached to_unixtime, so the next tick restarts from
     * from_unixtime.
     */
    int ani_reached_end = 0;
    int current_unixtime = -1;
    int from_unixtime = -1;
    int to_unixtime = -1;
    Boolean isanimating = false;


    private NavigationIconClickListener navigation_icon_click_listener = null;
    RelativeLayout mBackDropLayout = null;


    /**
     * Data class which stores the text and the id of a list element.
     */
    public static class ListElement
    {
        private String mText;
        private String mId;

        public ListElement(String text, String id)
        {
            this.mText = text;
            this.mId = id;
        }

        public String getId() {
            return mId;
        }

        public String getmText() {
            return mText;
        }

        public void setId(String id) {
            this.mId = id;
        }

        public void setmText(String text) {
            this.mText = text;
        }

        /**
         * Returns only the text, so a view that renders items through toString shows the label and
         * never the id.
         */
        @Override
        public String toString() {
            return mText;
        }
    }

    private List<ListElement> subject_items;
    private List<ListElement> uv_relation_items;
    private List<ListElement> type_relation_items;
    private List<ListElement> temperature_humidity_relation_items;
    private List<ListElement> time_relation_items;
    private List<ListElement> precip_snow_wind_relation_items;

    private List<ListElement> temperature_value_items;
    private List<ListElement> humidity_value_items;
    private List<ListElement> precip_value_items;
    private List<ListElement> type_value_items;
    private List<ListElement> uv_value_items;
    private List<ListElement> snow_value_items;
    private List<ListElement> wind_value_items;


    /**
     * Nineteen entries, indexes 0 to 18. Index 0 holds no text.
     */
    public static final String[] presw_string = { "", "derült", "felhős", "borult", "szél", "köd",
            "gyenge eső", "gyenge zápor", "eső", "zápor", "hó", "hózápor", "zivatar", "zápor-zivatar",
            "ónoseső", "havaseső", "borult és szél", "eső és szél", "hó és szél", };

    /**
     * Every textlevels array has exactly four entries, one for each level 0 to 3. Index 0 is blank
     * in all of them except textlevels_lake.
     */
    public static final String[] textlevels_b = { "",
            "Gyenge hófúvás. A friss hóval fedett területeken a szél alacsony hótorlaszokat emelhet.",
            "Hófúvás. A friss hóval fedett területeken a viharos szél magas hótorlaszokat emelhet.",
            "Erős hófúvás. A friss hóval fedett területeken a viharos szél több helyen jelentős hóakadályokat emel.",
    };

    public static final String[] textlevels_i = { "",
            "Gyenge ónos eső. A várt csapadékmennyiség általában néhány tized (> 0,1) mm.",
            "Tartós (több órás) ónos eső. A várt csapadékmennyiség meghaladhatja az 1 mm-t.",
            "Tartós (több órás) ónos eső. A várt csapadékmennyiség meghaladhatja az 5 mm-t.",
    };

    public static final String[] textlevels_w = { "",
            "A várt legerősebb széllökések meghaladhatják a 70 km/h-t.",
            "A várt legerősebb széllökések meghaladhatják a 90 km/h-t.",
            "A várt legerősebb széllökések meghaladhatják a 110 km/h-t.",
    };

    /**
     * Level 3 has no text here.
     */
    public static final String[] textlevels_r = { "",
            "Intenzív záporból, zivatarból rövid idő alatt 25-30 mm-t meghaladó csapadék hullhat.",
            "Intenzív záporból, zivatarból rövid idő alatt 50 mm-t meghaladó csapadék hullhat.",
            "",
    };

    public static final String[] textlevels_t = { "",
            "Figyelem! Zivatar alakulhat ki. Elsődleges veszélyforrást a villámlás jelent, emellett esetenként szélerősödés, jégeső előfordulhat!",
            "Veszély! Hevesebb zivatarok kialakulására lehet számítani. A villámlások mellett kockázatot jelent a zivatarokat kísérő szél, jégeső is!",
            "Fokozott veszély! Heves zivatarok várhatók! A zivatarokat kísérő szél, jégeső is jelentős kockázatot jelent!",
    };

    /**
     * Unlike the other level arrays, level 0 has its own text here ("basic level, no storm
     * warning"), and level 3 is blank.
     *
     * Indexed by the lake level 0..2; the fourth entry is empty.
     */
    public static final String[] textlevels_lake = { "Alapfok, nincs viharjelzés.",
            "Elsőfokú viharjelzés.",
            "Másodfokú viharjelzés.",
            "",
    };






    public static final String[] textlevels_f = { "",
            "24 óra alatt több mint 20 mm csapadék hullhat.",
            "24 óra alatt több mint 30 mm csapadék hullhat.",
            "24 óra alatt több mint 50 mm csapadék hullhat.",
    };

    public static final String[] textlevels_g = { "",
            "12 óra alatt 5 cm-t meghaladó friss hó hullhat.",
            "24 óra alatt 20 cm-t meghaladó friss hó hullhat.",
            "24 óra alatt 30 cm-t meghaladó friss hó hullhat.",
    };

    /**
     * Only level 1 has text.
     */
    public static final String[] textlevels_h = { "",
            "Tartós (> 6 óra) sűrű köd (látástávolság pár száz méter) várható.",
            "",
            "",
    };

    /**
     * All four levels are blank.
     */
    public static final String[] textlevels_s = { "",
            "",
            "",
            "",
    };

    public static final String[] textlevels_j = { "",
            "A hőmérséklet -15 °C alá csökkenhet.",
            "A hőmérséklet -20 °C alá csökkenhet.",
            "A hőmérséklet - 25 °C alá csökkenhet.",
    };

    public static final String[] textlevels_k = { "",
            "A napi középhőmérséklet 25 °C felett alakulhat.",
            "A napi középhőmérséklet 27 °C felett alakulhat.",
            "A napi középhőmérséklet 29 °C felett alakulhat.",
    };

    public static final String[] textlevels_l = { "",
            "A napi középhőmérséklet 25 °C felett alakulhat.",
            "A napi középhőmérséklet 27 °C felett alakulhat.",
            "A napi középhőmérséklet 29 °C felett alakulhat.",
    };

    /**
     * Gives colour names (yellow, orange, red) for levels 1 to 3 instead of descriptions.
     */
    public static final String[] textlevels_uv = { "",
            "Sárga",
            "Narancs",
            "Piros",
    };

    public static String alert_string_b		= "Hófúvás";
    public static String alert_string_i		= "Ónos eső";
    public static String alert_string_r		= "Felhőszakadás";
    public static String alert_string_t		= "Zivatar";
    public static String alert_string_w		= "Széllökés";
    public static String alert_string_lake		= "Tavi viharjelzés";

    public static String warning_string_f		= "Eső";
    public static String warning_string_g		= "Havazás";
    public static String warning_string_h		= "Tartós, sűrű köd";
    public static String warning_string_i		= "Talajmenti fagy";
    public static String warning_string_j		= "Extrém hideg";
    public static String warning_string_k		= "Magas középhőmérséklet";
    public static String warning_string_l		= "Magas középhőmérséklet";
    public static String warning_string_uv		= "UV";

    private CharSequence mTitle;

    /**
     * In this handler it only ever becomes true, and only once fine location is granted, either
     * from the result or from the dialog path when permission is already held.
     */
    private boolean mShouldConnectToLocationServices = false;
    private boolean mResolvingError = false;

    private String mCurrentPhotoUriString = null;

    private boolean sersorrunning = false;
    private Sensor myAccelerometer = null;
    private Sensor myMagnetometer = null;
    /**
     * Static, so every instance of the activity shares one sensor manager reference.
     *
     * Static, so a single reference is shared by every instance of this activity and is replaced
     * on each onCreate.
     */
    private static SensorManager mySensorManager = null;

    public QuickActionPopup quickActionPopup = null;
    private QuickActionPopup autoPopup = null;
    public ClickActionPopup clickActionPopup = null;

    // észlelés
    AlertDialog pre_eszlelesDialog = null;
    AlertDialog eszlelesDialog = null;
    // megherosites
    View megerositesView = null;


    /**
     * Boolean extra key. When it is true on the launching intent, "meteora_show_composite_fcast"
     * is set to true and nothing in onCreate sets it back.
     */
    public static String fcastintent = "hu.raldavo.meteora.FCAST_INTENT";
    public boolean fcast_intent = false;
    /**
     * Int extra key read into pro_map_overlay_id; when absent the id is overlay_num_none.
     */
    public static String PRO_MAP_OVERLAY_ID_KEY = "hu.raldavo.meteora.PRO_MAP_OVERLAY_ID_KEY";
    /**
     * Starts at the no-overlay id.
     *
     * Overwritten from the intent extra in onCreate when extras are present.
     */
    public int pro_map_overlay_id = overlay_num_none;
    /**
     * Last map centre, updated on every map move.
     */
    double lat_fcast = 0;
    double lon_fcast = 0;

    /**
     * The values are 0 auto, 1 light only and 2 dark only. They are declared out of numeric order,
     * so go by the number and not the position.
     *
     * Persisted under "meteora_pro_widget_light_auto"; AUTO is the default when the key is absent.
     */
    public static int			PRO_WIDGET_LIGHT_AUTO = 0;
    public static int 			PRO_WIDGET_LIGHT_DARKONLY = 2;
    public static int 			PRO_WIDGET_LIGHT_LIGHTONLY = 1;

    /**
     * The values are 0 cutout, 1 line and 2 emboss, again declared out of numeric order.
     *
     * Persisted under "meteora_pro_widget_logo"; CUTOUT is the default when the key is absent.
     */
    public static int 			PRO_WIDGET_LOGO_CUTOUT = 0;
    public static int 			PRO_WIDGET_LOGO_EMBOSS = 2;
    public static int 			PRO_WIDGET_LOGO_LINE = 1;

    String forecastURL_0 = "/elorejelzes/ma";
    String forecastURL_1 = "/elorejelzes/holnap";
    String forecastURL_2 = "/elorejelzes/holnaputan";
    String forecastURL_3 = "/elorejelzes/hosszutav/3";

    Object last_clicked_metesz_marker_data = null;
    Object last_clicked_villam_marker_data = null;

    /**
     * The T2 constants and the BOTTOM constants both use 0 and 1, so they are only meaningful
     * within their own group.
     */
    public final static int METEOGRAM_T2_MINMAX = 0;
    public final static int METEOGRAM_T2_ALL = 1;

    public final static int METEOGRAM_BOTTOM_WINDBARD_AND_PRESSURE = 0;
    public final static int METEOGRAM_BOTTOM_WINDDIR_AND_GRAPH = 1;

    /**
     * Comparing a processor with this field decides which updates apply only to the local view.
     */
    LocalDataProcessor localDataProcessor = null;

    static String pbegin = "ora_";

    // map
    Fragment mFragment = null;

    AlertDialog backgroundLocationDialog;

    AlertDialog showWhatsNewDialog;

    /**
     * Indexed as [direction 0..7][step 0..9]. It must already be allocated with at least 8x10
     * cells before initNowAndOverlay runs, because the loop there only writes into it.
     */
    int [][] ic_nyil_array = new int[8][10];
    private boolean custom_initialized = false;
    ExpandableListAdapter sajat_listadapter = null;

    public HashMap<Integer, Button> animap = new HashMap<>();

    Toast pagertoast = null;

    /**
     * Values follow the switch in onCreate: 0 is beallitas, 1 is terkep, 2 is nekemfontos.
     */
    public int current_page_id = page_terkep;

    public HashMap<Integer, Integer> page_menu_map = new HashMap<>();
    public HashMap<Integer, Integer> page_menutitle_map = new HashMap<>();

    private Toolbar toolbar = null;

    //My places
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

	/**
	 * Switches the four day columns between a selected view and a plain one, based on
	 * processor.six_action. A value of -1 or below means no day is selected. Then the 6-hour
	 * widgets are hidden and the max/min rows and the chart are shown again.
	 */
	private void onSixAction(final PreswAbstractDataProcessor processor) {

		int ujmap_nameall_bg=0;
		int ujmap_alertall_bg=0;
		int ujmap_normal_name_bg=0;
		int ujmap_normal_alert_bg=0;
		int ujmap_select_name_bg=0;
		int ujmap_select_alert_bg=0;
		int ujmap_cover_bg=0;
		int ujmap_select_cover_bg=0;


		// Any colour not read stays 0, which as an ARGB int is fully transparent. Views painted
		// with it will show what lies behind them.
		if (getResources() != null) {
			try {
				// getColor(int, Theme) exists only from API 23 (M). Older devices must use the
				// one-argument form.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					ujmap_nameall_bg = getResources().getColor(R.color.ujmap_nameall_bg, null);
					ujmap_alertall_bg = getResources().getColor(R.color.ujmap_alertall_bg, null);
					ujmap_normal_name_bg = getResources().getColor(R.color.ujmap_normal_name_bg, null);
					ujmap_normal_alert_bg = getResources().getColor(R.color.ujmap_normal_alert_bg, null);
					ujmap_select_name_bg = getResources().getColor(R.color.ujmap_select_name_bg, null);
					ujmap_select_alert_bg = getResources().getColor(R.color.ujmap_select_alert_bg, null);
					ujmap_cover_bg = getResources().getColor(R.color.ujmap_cover_bg, null);
					ujmap_select_cover_bg = getResources().getColor(R.color.ujmap_select_cover_bg, null);
				} else {

					ujmap_nameall_bg = getResources().getColor(R.color.ujmap_nameall_bg);
					ujmap_alertall_bg = getResources().getColor(R.color.ujmap_alertall_bg);
					ujmap_normal_name_bg = getResources().getColor(R.color.ujmap_normal_name_bg);
					ujmap_normal_alert_bg = getResources().getColor(R.color.ujmap_normal_alert_bg);
					ujmap_select_name_bg = getResources().getColor(R.color.ujmap_select_name_bg);
					ujmap_select_alert_bg = getResources().getColor(R.color.ujmap_select_alert_bg);
					ujmap_cover_bg = getResources().getColor(R.color.ujmap_cover_bg);
					ujmap_select_cover_bg = getResources().getColor(R.color.ujmap_select_cover_bg);
				}
			}catch(Resources.NotFoundException ignored){
				// colours not yet read stay 0
			};
		}


		// Each of the four day checks below is a separate if, not an else-if. Every day therefore
		// gets exactly one of the two colour sets on each call.
		if (processor.six_action > -1) {

			updateSixAction(processor);

			// forecast URL of the selected day, empty if none is selected
			String param="";

			if (processor.six_action==0) {
				param = forecastURL_0;

				View v=processor.parentlayout.findViewById(R.id.napname_layout_0);
				if (v!=null) v.setBackgroundColor(ujmap_select_name_bg);
				v=processor.parentlayout.findViewById(R.id.layout_warning_nap_0);
				if (v!=null) v.setBackgroundColor(ujmap_select_alert_bg);
				v=processor.parentlayout.findViewById(R.id.opacity_filter_0);
				if (v!=null) v.setBackgroundColor(ujmap_select_cover_bg);


			}else{
				View v=processor.parentlayout.findViewById(R.id.napname_layout_0);
				if (v!=null) v.setBackgroundColor(ujmap_normal_name_bg);
				v=processor.parentlayout.findViewById(R.id.layout_warning_nap_0);
				if (v!=null) v.setBackgroundColor(ujmap_normal_alert_bg);
				v=processor.parentlayout.findViewById(R.id.opacity_filter_0);
				if (v!=null) v.setBackgroundColor(ujmap_cover_bg);

			}



			if (processor.six_action==1) {
				param = forecastURL_1;

				View v=processor.parentlayout.findViewById(R.id.napname_layout_1);
				if (v!=null) v.setBackgroundColor(ujmap_select_name_bg);
				v=processor.parentlayout.findViewById(R.id.layout_warning_nap_1);
				if (v!=null) v.setBackgroundColor(ujmap_select_alert_bg);
				v=processor.parentlayout.findViewById(R.id.opacity_filter_1);
				if (v!=null) v.setBackgroundColor(ujmap_select_cover_bg);


			}else{
				View v=processor.parentlayout.findViewById(R.id.napname_layout_1);
				if (v!=null) v.setBackgroundColor(ujmap_normal_name_bg);
				v=processor.parentlayout.findViewById(R.id.layout_warning_nap_1);
				if (v!=null) v.setBackgroundColor(ujmap_normal_alert_bg);
				v=processor.parentlayout.findViewById(R.id.opacity_filter_1);
				if (v!=null) v.setBackgroundColor(ujmap_cover_bg);

			}



			if (processor.six_action==2) {
				param = forecastURL_2;

				View v=processor.parentlayout.findViewById(R.id.napname_layout_2);
				if (v!=null) v.setBackgroundColor(ujmap_select_name_bg);
				v=processor.parentlayout.findViewById(R.id.layout_warning_nap_2);
				if (v!=null) v.setBackgroundColor(ujmap_select_alert_bg);
				v=processor.parentlayout.findViewById(R.id.opacity_filter_2);
				if (v!=null) v.setBackgroundColor(ujmap_select_cover_bg);


			}else{
				View v=processor.parentlayout.findViewById(R.id.napname_layout_2);
				if (v!=null) v.setBackgroundColor(ujmap_normal_name_bg);
				v=processor.parentlayout.findViewById(R.id.layout_warning_nap_2);
				if (v!=null) v.setBackgroundColor(ujmap_normal_alert_bg);
				v=processor.parentlayout.findViewById(R.id.opacity_filter_2);
				if (v!=null) v.setBackgroundColor(ujmap_cover_bg);

			}



			if (processor.six_action==3) {
				param = forecastURL_3;

				View v=processor.parentlayout.findViewById(R.id.napname_layout_3);
				if (v!=null) v.setBackgroundColor(ujmap_select_name_bg);
				v=processor.parentlayout.findViewById(R.id.layout_warning_nap_3);
				if (v!=null) v.setBackgroundColor(ujmap_select_alert_bg);
				v=processor.parentlayout.findViewById(R.id.opacity_filter_3);
				if (v!=null) v.setBackgroundColor(ujmap_select_cover_bg);


			}else{
				View v=processor.parentlayout.findViewById(R.id.napname_layout_3);
				if (v!=null) v.setBackgroundColor(ujmap_normal_name_bg);
				v=processor.parentlayout.findViewById(R.id.layout_warning_nap_3);
				if (v!=null) v.setBackgroundColor(ujmap_normal_alert_bg);
				v=processor.parentlayout.findViewById(R.id.opacity_filter_3);
				if (v!=null) v.setBackgroundColor(ujmap_cover_bg);

			}


			// Anonymous listeners can only capture final locals. The value is fixed at the time of
			// this call, so the listeners must be set again whenever the selection changes.
			final String passparam = param;

			View bottom_clone_include = processor.parentlayout.findViewById(R.id.bottom_clone_include);

			if (bottom_clone_include!=null) {

				// All four 6-hour widgets get the same URL, the one of the selected day, whichever
				// widget is tapped.
				LinearLayout widget6OrasNapLayout = bottom_clone_include.findViewById(R.id.widget_6oras_nap_0);
				if (widget6OrasNapLayout != null) {
					widget6OrasNapLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View view) {

							forecastClicked(view,passparam);

						}
					});
				}

				widget6OrasNapLayout = bottom_clone_include.findViewById(R.id.widget_6oras_nap_1);
				if (widget6OrasNapLayout != null) {
					widget6OrasNapLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View view) {

							forecastClicked(view,passparam);

						}
					});
				}

				widget6OrasNapLayout = bottom_clone_include.findViewById(R.id.widget_6oras_nap_2);
				if (widget6OrasNapLayout != null) {
					widget6OrasNapLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View view) {

							forecastClicked(view,passparam);

						}
					});
				}

				widget6OrasNapLayout = bottom_clone_include.findViewById(R.id.widget_6oras_nap_3);
				if (widget6OrasNapLayout != null) {
					widget6OrasNapLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View view) {

							forecastClicked(view,passparam);

						}
					});
				}

			}



			View v;
			v=processor.parentlayout.findViewById(R.id.widget_6oras_nap_0);
			if (v!=null) v.setVisibility(View.VISIBLE);
			v=processor.parentlayout.findViewById(R.id.widget_6oras_nap_1);
			if (v!=null) v.setVisibility(View.VISIBLE);
			v=processor.parentlayout.findViewById(R.id.widget_6oras_nap_2);
			if (v!=null) v.setVisibility(View.VISIBLE);
			v=processor.parentlayout.findViewById(R.id.widget_6oras_nap_3);
			if (v!=null) v.setVisibility(View.VISIBLE);

			v=processor.parentlayout.findViewById(R.id.max_es_min_linlayout_0);
			if (v!=null) v.setVisibility(View.GONE);
			v=processor.parentlayout.findViewById(R.id.max_es_min_linlayout_1);
			if (v!=null) v.setVisibility(View.GONE);
			v=processor.parentlayout.findViewById(R.id.max_es_min_linlayout_2);
			if (v!=null) v.setVisibility(View.GONE);
			v=processor.parentlayout.findViewById(R.id.max_es_min_linlayout_3);
			if (v!=null) v.setVisibility(View.GONE);

			// Reference comparison. The local processor's layout uses a pager with a circle
			// indicator where other processors show a chart image. Each kind hides only its own
			// view.
			if (processor==localDataProcessor) {
				v=processor.parentlayout.findViewById(R.id.pager);
				if (v!=null) v.setVisibility(View.GONE);
				v=processor.parentlayout.findViewById(R.id.circle_indicator_layout);
				if (v!=null) v.setVisibility(View.GONE);
			}else{
				v=processor.parentlayout.findViewById(R.id.widget_imageview_grafikon);
				if (v!=null) v.setVisibility(View.GONE);
			}


		}else{

			View v;
			v=processor.parentlayout.findViewById(R.id.widget_6oras_nap_0);
			if (v!=null) v.setVisibility(View.GONE);
			v=processor.parentlayout.findViewById(R.id.widget_6oras_nap_1);
			if (v!=null) v.setVisibility(View.GONE);
			v=processor.parentlayout.findViewById(R.id.widget_6oras_nap_2);
			if (v!=null) v.setVisibility(View.GONE);
			v=processor.parentlayout.findViewById(R.id.widget_6oras_nap_3);
			if (v!=null) v.setVisibility(View.GONE);

			// With no day selected, the covers become transparent rather than ujmap_cover_bg. This
			// differs from how unselected days look while another day is selected.
			v=processor.parentlayout.findViewById(R.id.opacity_filter_0);
			if (v!=null) v.setBackgroundColor(Color.TRANSPARENT);
			v=processor.parentlayout.findViewById(R.id.opacity_filter_1);
			if (v!=null) v.setBackgroundColor(Color.TRANSPARENT);
			v=processor.parentlayout.findViewById(R.id.opacity_filter_2);
			if (v!=null) v.setBackgroundColor(Color.TRANSPARENT);
			v=processor.parentlayout.findViewById(R.id.opacity_filter_3);
			if (v!=null) v.setBackgroundColor(Color.TRANSPARENT);


			v=processor.parentlayout.findViewById(R.id.napname_layout_0);
			if (v!=null) v.setBackgroundColor(ujmap_normal_name_bg);
			v=processor.parentlayout.findViewById(R.id.layout_warning_nap_0);
			if (v!=null) v.setBackgroundColor(ujmap_normal_alert_bg);


			v=processor.parentlayout.findViewById(R.id.napname_layout_1);
			if (v!=null) v.setBackgroundColor(ujmap_normal_name_bg);
			v=processor.parentlayout.findViewById(R.id.layout_warning_nap_1);
			if (v!=null) v.setBackgroundColor(ujmap_normal_alert_bg);

			v=processor.parentlayout.findViewById(R.id.napname_layout_2);
			if (v!=null) v.setBackgroundColor(ujmap_normal_name_bg);
			v=processor.parentlayout.findViewById(R.id.layout_warning_nap_2);
			if (v!=null) v.setBackgroundColor(ujmap_normal_alert_bg);

			v=processor.parentlayout.findViewById(R.id.napname_layout_3);
			if (v!=null) v.setBackgroundColor(ujmap_normal_name_bg);
			v=processor.parentlayout.findViewById(R.id.layout_warning_nap_3);
			if (v!=null) v.setBackgroundColor(ujmap_normal_alert_bg);


			v=processor.parentlayout.findViewById(R.id.max_es_min_linlayout_0);
			if (v!=null) v.setVisibility(View.VISIBLE);
			v=processor.parentlayout.findViewById(R.id.max_es_min_linlayout_1);
			if (v!=null) v.setVisibility(View.VISIBLE);
			v=processor.parentlayout.findViewById(R.id.max_es_min_linlayout_2);
			if (v!=null) v.setVisibility(View.VISIBLE);
			v=processor.parentlayout.findViewById(R.id.max_es_min_linlayout_3);
			if (v!=null) v.setVisibility(View.VISIBLE);


			if (processor==localDataProcessor) {
				v=processor.parentlayout.findViewById(R.id.pager);
				if (v!=null) v.setVisibility(View.VISIBLE);
				v=processor.parentlayout.findViewById(R.id.circle_indicator_layout);
				if (v!=null) v.setVisibility(View.VISIBLE);
			}else{
				v=processor.parentlayout.findViewById(R.id.widget_imageview_grafikon);
				if (v!=null) v.setVisibility(View.VISIBLE);
			}

		}

	}


	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		// getSupportActionBar() returns null when no action bar or toolbar has been set. This call
		// relies on one being present.
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (menu!=null) {
			// Matched on the simple class name only, so any class named MenuBuilder qualifies.
			// setOptionalIconsVisible is not public, which is why it is reached by reflection to
			// show icons in the overflow menu.
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (NoSuchMethodException e) {
					// menu icons are optional
				} catch (Exception e) {
					// Apart from the method being missing, a failure here (access or invocation)
					// ends in an unchecked exception.
					throw new RuntimeException(e);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}


	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {


		// Only the action bar's menu gets the icon treatment. Other panel menus pass through
		// unchanged.
		if(featureId == Window.FEATURE_ACTION_BAR && menu != null){
			if(menu.getClass().getSimpleName().equals("MenuBuilder")){
				try{
					Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				}
				catch(NoSuchMethodException e){
					// menu icons are optional
				}
				catch(Exception e){
					throw new RuntimeException(e);
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}



	/**
	 * Each entry must be the id of a TextView, or the cast inside findViewById throws
	 * ClassCastException. Ids not found in the layout are skipped. color is a colour resource id,
	 * resolved once per found view.
	 */
	private void setTextViewColor(ArrayList<Integer> views,int color) {

		int c;
		for (int i=0;i<views.size();i++){
			TextView v=findViewById(views.get(i));
			if (v!=null){
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
					c=getResources().getColor(color,null);
				else
					c=getResources().getColor(color);

				v.setTextColor(c);
			}
		}

	}


	/**
	 * The checkbox state comes only from whether a stored email exists. The stored password is not
	 * checked. When an email is stored, both fields are filled and locked. Otherwise the fields
	 * are left as they are.
	 */
	private void init_emails() {

		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		EditText emailEditText=findViewById(R.id.emailEditText);
		EditText jelszoEditText=findViewById(R.id.jelszoEditText);
		CheckBox meteszCheckBox=findViewById(R.id.meteszCheckBox);

		if (meteszCheckBox!=null&&emailEditText!=null&&jelszoEditText!=null) {

			// setChecked below does not fire an OnClickListener. Only a user tap saves the config,
			// never the restore of the stored state.
			meteszCheckBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean on = ((CheckBox) v).isChecked();
					saveMeteszConfig(on);
				}
			});

			String email = sharedPref.getString("metesz_email", "");
			String jelszo = sharedPref.getString("metesz_password", "");
			if (email.length() == 0) {
				meteszCheckBox.setChecked(false);
			} else {
				meteszCheckBox.setChecked(true);
				emailEditText.setText(email);
				jelszoEditText.setText(jelszo);
				emailEditText.setEnabled(false);
				emailEditText.setFocusable(false);
				jelszoEditText.setEnabled(false);
				jelszoEditText.setFocusable(false);
			}
		}
	}


	/**
	 * Notification channels exist only from API 26 (O); older versions need none. Creating a
	 * channel whose id already exists does not change its importance, lights or vibration.
	 * Changing those needs a new id from the string resources.
	 */
	private void createNotificationChannels()
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			final List<NotificationChannel> channelList = new ArrayList<>();


			final String alertName = getString(R.string.meteora_channel_alert_name);
			final String alertDescription = getString(R.string.meteora_channel_alert_description);
			final int alertImportance = NotificationManager.IMPORTANCE_HIGH;

			NotificationChannel alertChannel =
					new NotificationChannel(getString(R.string.meteora_channel_alert_id), alertName, alertImportance);

			alertChannel.setDescription(alertDescription);
			alertChannel.enableLights(true);
			alertChannel.enableVibration(true);
			// The pattern alternates off and on times in milliseconds, starting with a wait. Six
			// values of 500 give three 500 ms buzzes after a 500 ms delay, about 3 s in all.
			alertChannel.setVibrationPattern(new long[]{500, 500, 500, 500, 500, 500});
			channelList.add(alertChannel);



			final String lakeName = getString(R.string.meteora_channel_lake_name);
			final String lakeDescription = getString(R.string.meteora_channel_lake_description);
			final int lakeImportance = NotificationManager.IMPORTANCE_HIGH;

			NotificationChannel lakeChannel =
					new NotificationChannel(getString(R.string.meteora_channel_lake_id), lakeName, lakeImportance);

			lakeChannel.setDescription(lakeDescription);
			lakeChannel.enableLights(true);
			lakeChannel.enableVibration(true);
			// Same layout with 250 ms steps. This gives three shorter buzzes over about 1.5 s, so
			// this channel feels different from the alert channel.
			lakeChannel.setVibrationPattern(new long[]{250, 250, 250, 250, 250, 250});
			channelList.add(lakeChannel);



			final String warningName = getString(R.string.meteora_channel_warning_name);
			final String warningDescription = getString(R.string.meteora_channel_warning_description);
			// No lights or vibration are set for this channel or the two after it, so they keep
			// the system defaults for their importance.
			final int warningImportance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel warningChannel =
					new NotificationChannel(getString(R.string.meteora_channel_warning_id), warningName, warningImportance);
			warningChannel.setDescription(warningDescription);
			channelList.add(warningChannel);



			final String customName = getString(R.string.meteora_channel_custom_name);
			final String customDescription = getString(R.string.meteora_channel_custom_description);
			final int customImportance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel customChannel =
					new NotificationChannel(getString(R.string.meteora_channel_custom_id), customName, customImportance);
			customChannel.setDescription(customDescription);
			channelList.add(customChannel);



			final String otherName = getString(R.string.meteora_channel_other_name);
			final String otherDescription = getString(R.string.meteora_channel_other_description);
			final int otherImportance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel otherChannel =
					new NotificationChannel(getString(R.string.meteora_channel_other_id), otherName, otherImportance);
			otherChannel.setDescription(otherDescription);
			channelList.add(otherChannel);


			final NotificationManager notificationManager =
					getSystemService(NotificationManager.class);

			/*
			 * Creates all of the channels.
			 */
			notificationManager.createNotificationChannels(channelList);
		}
	}


	public void updateToolbar() {
		// page_menutitle_map must hold current_page_id. get returns an Integer that is unboxed to
		// select setTitle(int). A missing entry throws NullPointerException.
		toolbar.setTitle(page_menutitle_map.get(current_page_id));
		// Rebuilds the options menu, which runs onPrepareOptionsMenu again.
		invalidateOptionsMenu();
	}

	/**
	 * resid must be a string resource id. The toolbar's menu items are removed before the title is
	 * set.
	 */
	public void clearMenuAndSetTitle(int resid) {
		toolbar.getMenu().clear();
		toolbar.setTitle(resid);
	}

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID. That
     * value decides whether the per-widget checkboxes are enabled and which preferences file they
     * write.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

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
        page_menu_map.put(page_beallitas, R.menu.activity_beallitas);
        page_menu_map.put(page_terkep,R.menu.activity_main);
        page_menu_map.put(page_nekemfontos,R.menu.activity_nekemfontos);

        page_menutitle_map.clear();
        page_menutitle_map.put(page_beallitas, R.string.backdrop_title_beallitas);
        page_menutitle_map.put(page_terkep, R.string.backdrop_title_terkep);
        page_menutitle_map.put(page_nekemfontos, R.string.backdrop_title_nekemfontos);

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
        current_page_id = settings.getInt(getString(R.string.start_page_key), page_terkep);

        switch (current_page_id) {
            case page_beallitas:
                switchToBeallitas();
                break;
            case page_terkep:
                switchToTerkep();
                break;
            case page_nekemfontos:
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

                case page_terkep:
                    sp_radio_group.check(R.id.terkepRadioButton);
                    break;
                case page_nekemfontos:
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
                                                                          editor.putInt(getString(R.string.start_page_key), page_terkep);
                                                                          editor.commit();
                                                                          break;

                                                                      case R.id.fontosRadioButton:
                                                                          editor.putInt(getString(R.string.start_page_key), page_nekemfontos);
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

        int which_bottom_region = settings.getInt("meteora_bottom_region", METEOGRAM_BOTTOM_WINDBARD_AND_PRESSURE); // 0: windbarb, 1: windirection-arrows-and-strength

        final RadioGroup lower_region_radiogroup = (RadioGroup) findViewById(R.id.meteogramLowerRegionRadioGroup);

        if (lower_region_radiogroup != null)
        {
            if (which_bottom_region == METEOGRAM_BOTTOM_WINDBARD_AND_PRESSURE) {
                lower_region_radiogroup.check(R.id.windbarbAndPressureRadioButton);
            } else
            if (which_bottom_region == METEOGRAM_BOTTOM_WINDDIR_AND_GRAPH) {
                lower_region_radiogroup.check(R.id.winddirectionAndStrengthRadioButton);
            }

            lower_region_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


                                                                   public void onCheckedChanged(RadioGroup group, int checkedId) {

                                                                       if (group == (RadioGroup) findViewById(R.id.meteogramLowerRegionRadioGroup)) {

                                                                           SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                                                           SharedPreferences.Editor editor = settings.edit();

                                                                           switch (checkedId) {
                                                                               case R.id.windbarbAndPressureRadioButton:
                                                                                   editor.putInt("meteora_bottom_region", METEOGRAM_BOTTOM_WINDBARD_AND_PRESSURE);
                                                                                   break;
                                                                               case R.id.winddirectionAndStrengthRadioButton:
                                                                                   editor.putInt("meteora_bottom_region", METEOGRAM_BOTTOM_WINDDIR_AND_GRAPH);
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
			View pc=currentPreswDataProcessor.parentlayout.findViewById(R.id.circle_indicator_layout);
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

    /**
     * Fills the meteogram inside adp.parentlayout: hour labels, graphs, day names and dates,
     * weather and wind icons, and per-slot click handlers. Each view is looked up by id and
     * skipped when absent, so a layout may leave any of them out.
     */
    void update_meteogram(PreswAbstractDataProcessor adp)
    {
        LinearLayout data_layout = (LinearLayout) adp.parentlayout.findViewById(R.id.data_layout);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        int tzoffset=0;

        // Local time is the default; with the preference off tzoffset stays 0 and the labels show
        // the base hours 0, 6, 12, 18.
        if( sharedPrefs.getBoolean("meteora_meteogram_use_localtime", true) )
        {
            long mydate = System.currentTimeMillis();

            // The offset includes daylight saving as of now and is applied to every label of the
            // week, so a DST change inside the forecast range is not reflected.
            long minutes = TimeZone.getDefault().getOffset(mydate) / 1000 / 60;
            // Integer division truncates toward zero, so half-hour zones lose their minutes: +5:30
            // is 330 minutes and gives 5, -3:30 is -210 and gives -3.
            tzoffset = (int)(minutes/60);
        }

        TextView tv;
        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_0);
        if(tv!=null)
            tv.setText( ""+ ((24+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_1);
        if(tv!=null)
            tv.setText( ""+ ((30+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_2);
        if(tv!=null)
            tv.setText( ""+ ((36+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_3);
        if(tv!=null)
            tv.setText( ""+ ((42+tzoffset)%24) );


        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_4);
        if(tv!=null)
            tv.setText( ""+ ((24+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_5);
        if(tv!=null)
            tv.setText( ""+ ((30+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_6);
        if(tv!=null)
            tv.setText( ""+ ((36+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_7);
        if(tv!=null)
            tv.setText( ""+ ((42+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_8);
        if(tv!=null)
            tv.setText( ""+ ((24+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_9);
        if(tv!=null)
            tv.setText( ""+ ((30+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_10);
        if(tv!=null)
            tv.setText( ""+ ((36+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_11);
        if(tv!=null)
            tv.setText( ""+ ((42+tzoffset)%24) );


        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_12);
        if(tv!=null)
            tv.setText( ""+ ((24+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_13);
        if(tv!=null)
            tv.setText( ""+ ((30+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_14);
        if(tv!=null)
            tv.setText( ""+ ((36+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_15);
        if(tv!=null)
            tv.setText( ""+ ((42+tzoffset)%24) );


        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_16);
        if(tv!=null)
            tv.setText( ""+ ((24+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_17);
        if(tv!=null)
            tv.setText( ""+ ((30+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_18);
        if(tv!=null)
            tv.setText( ""+ ((36+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_19);
        if(tv!=null)
            tv.setText( ""+ ((42+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_20);
        if(tv!=null)
            tv.setText( ""+ ((24+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_21);
        if(tv!=null)
            tv.setText( ""+ ((30+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_22);
        if(tv!=null)
            tv.setText( ""+ ((36+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_23);
        if(tv!=null)
            tv.setText( ""+ ((42+tzoffset)%24) );


        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_24);
        if(tv!=null)
            tv.setText( ""+ ((24+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_25);
        if(tv!=null)
            tv.setText( ""+ ((30+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_26);
        if(tv!=null)
            tv.setText( ""+ ((36+tzoffset)%24) );

        tv = (TextView) adp.parentlayout.findViewById(R.id.time_textView_27);
        if(tv!=null)
            tv.setText( ""+ ((42+tzoffset)%24) );


        List<SixhData> sixactionSixhDataList = adp.sixactionSixhDataList;

        // ww and wh size the precipitation and temperature graphs; hh is the height of the bottom
        // graph only.
        float ww = getApplicationContext().getResources().getDimension(R.dimen.widget_meteogra_p_graph_width);
        float wh = getApplicationContext().getResources().getDimension(R.dimen.widget_meteogra_p_graph_height);

        float hh = getApplicationContext().getResources().getDimension(R.dimen.widget_meteogra_pr_graph_height);

        // An empty list hides the whole data layout instead of drawing empty graphs.
        if( sixactionSixhDataList.size() > 0 )
        {

            if(data_layout!=null)                                 data_layout.setVisibility(View.VISIBLE);

            int snow_color = getApplicationContext().getResources().getColor(R.color.climgraph_preci_snow);

            int precipitation_color = getApplicationContext().getResources().getColor(R.color.climgraph_preci);

            // The measured view width replaces the dimension resource once layout has run. Every
            // bitmap below is drawn with ww, so this must come before the first graph.
            if(adp!=null && adp.meteogramview != null)
            {
                if (adp.meteogramview.getWidth()> 0)                // if > 0 width has been determined
                    ww = (float) adp.meteogramview.getWidth();
            }

            Bitmap gb = Graphmapper.getClimPBitmap(getApplicationContext(), precipitation_color, snow_color, (int)ww, (int)wh, sixactionSixhDataList);
            ImageView graphimage = (ImageView) adp.parentlayout.findViewById(R.id.pGraphImageView);
            if(graphimage!=null)                                 graphimage.setImageBitmap(gb);



            FcastData fcd0=new FcastData();
            FcastData fcd1=new FcastData();
            FcastData fcd2=new FcastData();
            FcastData fcd3=new FcastData();
            FcastData fcd4=new FcastData();
            FcastData fcd5=new FcastData();
            FcastData fcd6=new FcastData();
            FcastData fcd7=new FcastData();
            FcastData fcd8=new FcastData();

            // All nine entries are copied only when the list holds at least nine; with fewer,
            // every slot keeps a freshly constructed FcastData and none of the partial data is
            // used.
            if( adp.currentFcastDataList.size() > 8 )
            {
                fcd0 = adp.currentFcastDataList.get(0);
                fcd1 = adp.currentFcastDataList.get(1);
                fcd2 = adp.currentFcastDataList.get(2);
                fcd3 = adp.currentFcastDataList.get(3);
                fcd4 = adp.currentFcastDataList.get(4);
                fcd5 = adp.currentFcastDataList.get(5);
                fcd6 = adp.currentFcastDataList.get(6);
                fcd7 = adp.currentFcastDataList.get(7);
                fcd8 = adp.currentFcastDataList.get(8);
            }

            // Indexed directly by FcastData._d, so a defined _d must lie in 0..6 or the lookup
            // throws ArrayIndexOutOfBoundsException.
            String[] days = {"Hétfő","Kedd","Szerda","Csütörtök","Péntek","Szombat","Vasárnap"};
            String[] sdays = {"H","K","SZ","CS","P","SZ","V"};

            String dayname_00 = "";
            String dayname_01 = "";
            String dayname_02 = "";
            String dayname_03 = "";
            String dayname_04 = "";
            String dayname_05 = "";
            String dayname_06 = "";

            String day_0_month = "";
            String day_1_month = "";
            String day_2_month = "";
            String day_3_month = "";
            String day_4_month = "";
            String day_5_month = "";
            String day_6_month = "";

            String day_0_day = "";
            String day_1_day = "";
            String day_2_day = "";
            String day_3_day = "";
            String day_4_day = "";
            String day_5_day = "";
            String day_6_day = "";

            String wrong_dates = "";

            // Only fcd1..fcd7 feed the seven day columns; fcd0 and fcd8 are used only by the
            // temperature graph. If any one of the seven is undefined, the whole row of names is
            // blanked, not just that day.
            if (   fcd1._d != FcastData.undefval
                    && fcd2._d != FcastData.undefval
                    && fcd3._d != FcastData.undefval
                    && fcd4._d != FcastData.undefval
                    && fcd5._d != FcastData.undefval
                    && fcd6._d != FcastData.undefval
                    && fcd7._d != FcastData.undefval
            )
            {

                // These short day letters are written to the day_N_textView views below. The same
                // variables are overwritten with the day of month once the date strings are
                // parsed, so those text views must be filled before that step or they would show
                // digits instead of letters.
                day_0_day = sdays[ fcd1._d ];
                day_1_day = sdays[ fcd2._d ];
                day_2_day = sdays[ fcd3._d ];
                day_3_day = sdays[ fcd4._d ];
                day_4_day = sdays[ fcd5._d ];
                day_5_day = sdays[ fcd6._d ];
                day_6_day = sdays[ fcd7._d ];

                dayname_00 = days[ fcd1._d ];
                dayname_01 = days[ fcd2._d ];
                dayname_02 = days[ fcd3._d ];
                dayname_03 = days[ fcd4._d ];
                dayname_04 = days[ fcd5._d ];
                dayname_05 = days[ fcd6._d ];
                dayname_06 = days[ fcd7._d ];
            }
            else
            {
                day_0_day = wrong_dates;
                day_1_day = wrong_dates;
                day_2_day = wrong_dates;
                day_3_day = wrong_dates;
                day_4_day = wrong_dates;
                day_5_day = wrong_dates;
                day_6_day = wrong_dates;

                dayname_00 = wrong_dates;
                dayname_01 = wrong_dates;
                dayname_02 = wrong_dates;
                dayname_03 = wrong_dates;
                dayname_04 = wrong_dates;
                dayname_05 = wrong_dates;
                dayname_06 = wrong_dates;
            }


            int emphasize_color = getResources().getColor(R.color.weekend_text_color);
            TextView day_0_dd = (TextView) adp.parentlayout.findViewById(R.id.day_0_textView);
            if(day_0_dd!=null)
            {
                // Written here while day_0_day still holds the short day letter; moving this after
                // the date parsing would show the day of month instead.
                day_0_dd.setText(day_0_day);
                // The day arrays start on Monday, so _d runs from 0 = Monday to 6 = Sunday and _d
                // > 4 selects Saturday and Sunday for the weekend color.
                if(fcd1._d > 4)  day_0_dd.setTextColor(emphasize_color);
                else              day_0_dd.setTextColor(Color.BLACK);
            }

            TextView day_1_dd = (TextView) adp.parentlayout.findViewById(R.id.day_1_textView);
            if(day_1_dd!=null)
            {
                day_1_dd.setText(day_1_day);
                if(fcd2._d > 4)  day_1_dd.setTextColor(emphasize_color);
                else              day_1_dd.setTextColor(Color.BLACK);
            }

            TextView day_2_dd = (TextView) adp.parentlayout.findViewById(R.id.day_2_textView);
            if(day_2_dd!=null)
            {
                day_2_dd.setText(day_2_day);
                if(fcd3._d > 4)  day_2_dd.setTextColor(emphasize_color);
                else              day_2_dd.setTextColor(Color.BLACK);
            }

            TextView day_3_dd = (TextView) adp.parentlayout.findViewById(R.id.day_3_textView);
            if(day_3_dd!=null)
            {
                day_3_dd.setText(day_3_day);
                if(fcd4._d > 4)  day_3_dd.setTextColor(emphasize_color);
                else              day_3_dd.setTextColor(Color.BLACK);
            }

            TextView day_4_dd = (TextView) adp.parentlayout.findViewById(R.id.day_4_textView);
            if(day_4_dd!=null)
            {
                day_4_dd.setText(day_4_day);
                if(fcd5._d > 4)  day_4_dd.setTextColor(emphasize_color);
                else              day_4_dd.setTextColor(Color.BLACK);
            }

            TextView day_5_dd = (TextView) adp.parentlayout.findViewById(R.id.day_5_textView);
            if(day_5_dd!=null)
            {
                day_5_dd.setText(day_5_day);
                if(fcd6._d > 4)  day_5_dd.setTextColor(emphasize_color);
                else              day_5_dd.setTextColor(Color.BLACK);
            }

            TextView day_6_dd = (TextView) adp.parentlayout.findViewById(R.id.day_6_textView);
            if(day_6_dd!=null)
            {
                day_6_dd.setText(day_6_day);
                if(fcd7._d > 4)  day_6_dd.setTextColor(emphasize_color);
                else              day_6_dd.setTextColor(Color.BLACK);
            }

            // Compared by reference, so only the undefstring instance itself counts as missing.
            // Characters 5-6 are taken as month and 8-9 as day, which assumes a yyyy-MM-dd layout;
            // a defined string shorter than 10 characters throws StringIndexOutOfBoundsException.
            if (fcd1._ds != FcastData.undefstring
                    && fcd2._ds != FcastData.undefstring
                    && fcd3._ds != FcastData.undefstring
                    && fcd4._ds != FcastData.undefstring
                    && fcd5._ds != FcastData.undefstring
                    && fcd6._ds != FcastData.undefstring
                    && fcd7._ds != FcastData.undefstring
            )
            {
                day_0_month = fcd1._ds.substring(5, 7);
                day_1_month = fcd2._ds.substring(5, 7);
                day_2_month = fcd3._ds.substring(5, 7);
                day_3_month = fcd4._ds.substring(5, 7);
                day_4_month = fcd5._ds.substring(5, 7);
                day_5_month = fcd6._ds.substring(5, 7);
                day_6_month = fcd7._ds.substring(5, 7);

                day_0_day = fcd1._ds.substring(8, 10);
                day_1_day = fcd2._ds.substring(8, 10);
                day_2_day = fcd3._ds.substring(8, 10);
                day_3_day = fcd4._ds.substring(8, 10);
                day_4_day = fcd5._ds.substring(8, 10);
                day_5_day = fcd6._ds.substring(8, 10);
                day_6_day = fcd7._ds.substring(8, 10);
            }
            else
            {
                day_0_month = wrong_dates;
                day_1_month = wrong_dates;
                day_2_month = wrong_dates;
                day_3_month = wrong_dates;
                day_4_month = wrong_dates;
                day_5_month = wrong_dates;
                day_6_month = wrong_dates;

                day_0_day = wrong_dates;
                day_1_day = wrong_dates;
                day_2_day = wrong_dates;
                day_3_day = wrong_dates;
                day_4_day = wrong_dates;
                day_5_day = wrong_dates;
                day_6_day = wrong_dates;
            }


            // Seven entries each, one per day column, in column order; final so the click
            // listeners below can capture them.
            final ArrayList<String> day_x_name = new ArrayList();
            day_x_name.add(dayname_00);
            day_x_name.add(dayname_01);
            day_x_name.add(dayname_02);
            day_x_name.add(dayname_03);
            day_x_name.add(dayname_04);
            day_x_name.add(dayname_05);
            day_x_name.add(dayname_06);

            final ArrayList<Integer> day_x_namecolor = new ArrayList();
            // Colors are read back from the views so the click handler reuses the weekend/black
            // choice made above; a missing view falls back to black.
            if(day_0_dd!=null)  day_x_namecolor.add(day_0_dd.getCurrentTextColor());
            else                day_x_namecolor.add(Color.BLACK);

            if(day_1_dd!=null)  day_x_namecolor.add(day_1_dd.getCurrentTextColor());
            else                day_x_namecolor.add(Color.BLACK);

            if(day_2_dd!=null)  day_x_namecolor.add(day_2_dd.getCurrentTextColor());
            else                day_x_namecolor.add(Color.BLACK);

            if(day_3_dd!=null)  day_x_namecolor.add(day_3_dd.getCurrentTextColor());
            else                day_x_namecolor.add(Color.BLACK);

            if(day_4_dd!=null)  day_x_namecolor.add(day_4_dd.getCurrentTextColor());
            else                day_x_namecolor.add(Color.BLACK);

            if(day_5_dd!=null)  day_x_namecolor.add(day_5_dd.getCurrentTextColor());
            else                day_x_namecolor.add(Color.BLACK);

            if(day_6_dd!=null)  day_x_namecolor.add(day_6_dd.getCurrentTextColor());
            else                day_x_namecolor.add(Color.BLACK);

            final ArrayList<String> day_x_month_day = new ArrayList();

            // Yields "MM.dd"; when the dates are undefined both parts are empty and the entry is
            // just ".".
            day_x_month_day.add(day_0_month+"."+day_0_day);
            day_x_month_day.add(day_1_month+"."+day_1_day);
            day_x_month_day.add(day_2_month+"."+day_2_day);
            day_x_month_day.add(day_3_month+"."+day_3_day);
            day_x_month_day.add(day_4_month+"."+day_4_day);
            day_x_month_day.add(day_5_month+"."+day_5_day);
            day_x_month_day.add(day_6_month+"."+day_6_day);


            TextView day_0_month_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_month_0_textView);
            if(day_0_month_txtview!=null)
            {
                day_0_month_txtview.setText(day_0_month);
            }
            TextView day_0_day_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_day_0_textView);
            if(day_0_day_txtview!=null)
            {
                day_0_day_txtview.setText(day_0_day);
            }

            TextView day_1_month_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_month_1_textView);
            if(day_1_month_txtview!=null)
            {
                day_1_month_txtview.setText(day_1_month);
            }
            TextView day_1_day_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_day_1_textView);
            if(day_1_day_txtview!=null)
            {
                day_1_day_txtview.setText(day_1_day);
            }

            TextView day_2_month_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_month_2_textView);
            if(day_2_month_txtview!=null)
            {
                day_2_month_txtview.setText(day_2_month);
            }
            TextView day_2_day_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_day_2_textView);
            if(day_2_day_txtview!=null)
            {
                day_2_day_txtview.setText(day_2_day);
            }

            TextView day_3_month_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_month_3_textView);
            if(day_3_month_txtview!=null)
            {
                day_3_month_txtview.setText(day_3_month);
            }
            TextView day_3_day_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_day_3_textView);
            if(day_3_day_txtview!=null)
            {
                day_3_day_txtview.setText(day_3_day);
            }

            TextView day_4_month_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_month_4_textView);
            if(day_4_month_txtview!=null)
            {
                day_4_month_txtview.setText(day_4_month);
            }
            TextView day_4_day_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_day_4_textView);
            if(day_4_day_txtview!=null)
            {
                day_4_day_txtview.setText(day_4_day);
            }

            TextView day_5_month_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_month_5_textView);
            if(day_5_month_txtview!=null)
            {
                day_5_month_txtview.setText(day_5_month);
            }
            TextView day_5_day_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_day_5_textView);
            if(day_5_day_txtview!=null)
            {
                day_5_day_txtview.setText(day_5_day);
            }

            TextView day_6_month_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_month_6_textView);
            if(day_6_month_txtview!=null)
            {
                day_6_month_txtview.setText(day_6_month);
            }
            TextView day_6_day_txtview = (TextView) adp.parentlayout.findViewById(R.id.date_day_6_textView);
            if(day_6_day_txtview!=null)
            {
                day_6_day_txtview.setText(day_6_day);
            }


            int[] cgs = new int[6];

            cgs[0] = getApplicationContext().getResources().getColor(R.color.climgraph_1);
            cgs[1] = getApplicationContext().getResources().getColor(R.color.climgraph_2);
            cgs[2] = getApplicationContext().getResources().getColor(R.color.climgraph_3);
            cgs[3] = getApplicationContext().getResources().getColor(R.color.climgraph_4);
            cgs[4] = getApplicationContext().getResources().getColor(R.color.climgraph_5);
            cgs[5] = getApplicationContext().getResources().getColor(R.color.climgraph_6);

            int hn = sharedPrefs.getInt("meteora_t2_values", 0);


            ArrayList<FcastData> fcts = new ArrayList();
            // legyen belőlük 9 elemű
            fcts.add(fcd0);
            fcts.add(fcd1);
            fcts.add(fcd2);
            fcts.add(fcd3);
            fcts.add(fcd4);
            fcts.add(fcd5);
            fcts.add(fcd6);
            fcts.add(fcd7);
            fcts.add(fcd8);

            // fcts passes fcd0..fcd8 in order; hn is the meteora_t2_values preference, 0 when
            // unset.
            gb = Graphmapper.getSixhTBitmap(getApplicationContext(), (int)ww, (int)wh, fcts, cgs, adp.climDataList, sixactionSixhDataList, hn, 160);
            graphimage = (ImageView) adp.parentlayout.findViewById(R.id.tGraphImageView);
            if(graphimage!=null)                                 graphimage.setImageBitmap(gb);


            // Only 0 and 1 are handled; any other value leaves prGraphImageView and the per-slot
            // wind images as the previous call left them.
            int bottom_region = sharedPrefs.getInt("meteora_bottom_region", METEOGRAM_BOTTOM_WINDBARD_AND_PRESSURE);
            if(bottom_region == METEOGRAM_BOTTOM_WINDBARD_AND_PRESSURE) // 0 = precipitation graph with wind barbs
            {
                gb = Graphmapper.getSixhPrBitmap(getApplicationContext(), (int)ww, (int)hh, false, false, sixactionSixhDataList);
                graphimage = (ImageView) adp.parentlayout.findViewById(R.id.prGraphImageView);
                if(graphimage!=null)                                 graphimage.setImageBitmap(gb);

                for (int itr=0;itr<sixactionSixhDataList.size();itr++)
                {
                    SixhData sixh = sixactionSixhDataList.get(itr);

                    // Slots with an undefined or zero weather code are skipped, so their wind
                    // image keeps whatever was set before.
                    if (sixh._w != SixhData.undefval && sixh._w!=0 )
                    {
                        // Views are resolved by name at run time, so the layout must declare
                        // wdg_imageView_N for each index of the list. _wd is used as an index into
                        // winddirlist_rot and must lie within that array.
                        int resid = getApplicationContext().getResources().getIdentifier("wdg_imageView_"+itr, "id", getApplicationContext().getPackageName());

                        // A null WindBarb leaves the slot's image unchanged.
                        WindBarb wb = Bitmapper.getWindBarb( MyMapFragment.winddirlist_rot[sixh._wd], sixh._wg, false );
                        if(wb!=null)
                        {
                            gb = wb.bitmap;
                            graphimage = (ImageView) adp.parentlayout.findViewById(resid);
                            if(graphimage!=null)                                 graphimage.setImageBitmap(gb);
                        }
                    }
                }
            }
            else if (bottom_region == METEOGRAM_BOTTOM_WINDDIR_AND_GRAPH) // 1 = wind speed and gust graph with wind arrows
            {
                int wscol = getApplicationContext().getResources().getColor(R.color.meteogram_ws_color);
                int wgcol = getApplicationContext().getResources().getColor(R.color.meteogram_wg_color);

                gb = Graphmapper.getSixhWsBitmap(getApplicationContext(), (int)ww, (int)hh, false, wscol, wgcol, false, sixactionSixhDataList);
                graphimage = (ImageView) adp.parentlayout.findViewById(R.id.prGraphImageView);
                if(graphimage!=null)                                 graphimage.setImageBitmap(gb);

                for (int itr=0;itr<sixactionSixhDataList.size();itr++)
                {
                    SixhData sixh = sixactionSixhDataList.get(itr);

                    if (sixh._w != SixhData.undefval && sixh._w!=0 )
                    {
                        int resid = getApplicationContext().getResources().getIdentifier("wdg_imageView_"+itr, "id", getApplicationContext().getPackageName());

                        // A null arrow bitmap leaves the slot's image unchanged.
                        gb = Bitmapper.getWindArrow( MyMapFragment.winddirlist_rot[sixh._wd], sixh._wg, false );
                        if(gb!=null)
                        {
                            graphimage = (ImageView) adp.parentlayout.findViewById(resid);
                            if(graphimage!=null)                                 graphimage.setImageBitmap(gb);
                        }
                    }
                }
            }

            for (int itr=0;itr<sixactionSixhDataList.size();itr++)
            {
                SixhData sixh = sixactionSixhDataList.get(itr);

                if (sixh._w != SixhData.undefval && sixh._w!=0 )
                {
                    int resid;

                    boolean isNight =false;
                    // Positions 0 and 3 of every group of four (indices 0, 3, 4, 7, 8, ...) get
                    // the night icon. This depends only on the slot index, not on tzoffset, so
                    // shifting the hour labels does not move the night icons.
                    if( (itr%4==0) || ((itr+1)%4==0) ) isNight=true;

                    String nights = "";
                    if(isNight) nights = "_n";

                    resid = getApplicationContext().getResources().getIdentifier("w_imageView_" + itr, "id", getApplicationContext().getPackageName());

                    graphimage = (ImageView) adp.parentlayout.findViewById(resid);

                    // The drawable name is pro_forecast_<code>, with _n appended for night slots;
                    // a code can occur in both day and night slots, so both variants get looked
                    // up.
                    if(graphimage!=null)   graphimage.setImageResource(getForecastDrawableId(getApplicationContext(), "pro_forecast_" + sixh._w + nights) );
                }
            }

            for (int itr=0;itr<sixactionSixhDataList.size();itr++)
            {
                final SixhData sixhData = sixactionSixhDataList.get(itr);

                if (sixhData._w != SixhData.undefval && sixhData._w!=0 )
                {
                    // Listeners are attached only for slots with a valid weather code; other click
                    // layouts keep any listener set by an earlier call.
                    int resid = getApplicationContext().getResources().getIdentifier("click_layout_" + itr, "id", getApplicationContext().getPackageName());

                    final LinearLayout click_layout = (LinearLayout) adp.parentlayout.findViewById(resid);
                    if (click_layout != null)
                    {
                        // Copies for capture in the anonymous listener. tzoffset is frozen at this
                        // call, so a changed local-time preference reaches the click handler only
                        // after update_meteogram runs again.
                        final int ind_i = itr;
                        final int offset_final = tzoffset;

                        View.OnClickListener ocl = new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                MetDroidActivity.this.ClickLayoutClick(sixhData, ind_i, click_layout, day_x_name, day_x_namecolor, day_x_month_day, offset_final);
                            }
                        };
                        click_layout.setOnClickListener(ocl);
                    }
                }
            }

        }
        else
        {
            if(data_layout!=null)                                 data_layout.setVisibility(View.INVISIBLE);

            // 28 matches the time labels time_textView_0..27: seven days of four six-hour slots.
            // Clearing the listeners stops taps from reaching ClickLayoutClick with data from an
            // earlier call while the layout is hidden.
            for (int itr=0;itr< 28; itr++)
            {
                int resid = getApplicationContext().getResources().getIdentifier("click_layout_" + itr, "id", getApplicationContext().getPackageName());

                LinearLayout click_layout = (LinearLayout) adp.parentlayout.findViewById(resid);
                if (click_layout != null)
                {
                    click_layout.setOnClickListener(null);
                }
            }
        }
    }

    void initMyplace() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        boolean fontos_b = preferences.getBoolean(getString(R.string.fontos_balaton_key), false);
        boolean fontos_v = preferences.getBoolean(getString(R.string.fontos_velencei_key), false);
        boolean fontos_t = preferences.getBoolean(getString(R.string.fontos_tisza_key), false);

        // Processors are created only when their flag is set and none exists yet, so repeated
        // calls do not duplicate them.
        if (fontos_t && tiszaDataProcessor == null)
            tiszaDataProcessor = new TiszaDataProcessor(this);
        if (fontos_v && velenceiDataProcessor == null)
            velenceiDataProcessor = new VelenceiDataProcessor(this);

        // The C and E processors are built on the W processor's parentlayout, so W must exist
        // first. All three are created and removed together.
        if (fontos_b && balatonWDataProcessor == null) {
            balatonWDataProcessor = new BalatonWDataProcessor(this);
            balatonCDataProcessor = new BalatonCDataProcessor(this, balatonWDataProcessor.parentlayout);
            balatonEDataProcessor = new BalatonEDataProcessor(this, balatonWDataProcessor.parentlayout);
        }
        // Stored format is items split by the item separator, each holding lat, lon and name, with
        // an optional alert flag, split by the param separator.
        String helyek = preferences.getString(getString(R.string.fontos_places_key), "");
        String parsed_helyek[] = helyek.split((getString(R.string.fontos_item_sep)));

        boolean renamed_some = false;
        // Splitting an empty string still yields one empty element, so an empty preference is
        // skipped here.
        if (helyek.length() > 0) {
            for (int i = 0; i < parsed_helyek.length; i++) {
                String params_helyek[] = parsed_helyek[i].split((getString(R.string.fontos_param_sep)));

                // Entries with fewer than three fields are ignored.
                if (params_helyek.length > 2) {
                    String lat_s = params_helyek[0];
                    String lon_s = params_helyek[1];
                    String name_s = params_helyek[2];
                    // The alert flag defaults to "F" when the fourth field is absent.
                    String get_alert = "F";
                    if (params_helyek.length > 3)
                        get_alert = params_helyek[3];
                    String uname = getUniqueMyplaceName(name_s);
                    if (!uname.contentEquals(name_s))
                        renamed_some = true;
                    // Float.valueOf throws NumberFormatException on a non-numeric lat or lon,
                    // which stops the loading loop.
                    new MyplaceDataProcessor(this, Float.valueOf(lat_s), Float.valueOf(lon_s), 1.6f, uname, get_alert);
                }
            }
            // Writes back so the stored names match the suffixed names now in use.
            if (renamed_some)
                saveMyPlacesToPrefs();//ezek egyedi nevei miatt
        }
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.nekemfontos_content_layout);
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener unregisters itself on its first call, so the refresh runs only
                // once, after the first layout pass.
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                refreshMyplaces();
            }
        });
    }

    /**
     * Only TYPE_FONTOS names are compared. With "Pécs" and "Pécs1" taken, "Pécs" becomes "Pécs2".
     * Counting starts at 1 and never reuses a lower free suffix.
     */
    String getUniqueMyplaceName(String myname) {
        List<String> names = new ArrayList();
        for (int i = 0; i < myplaces_list.size(); i++) {
            PreswAbstractDataProcessor pr = myplaces_list.get(i);
            if (pr.datatype == PreswAbstractDataProcessor.TYPE_FONTOS) {
                names.add(((MyplaceDataProcessor) pr).name);
            }
        }

        int index = 1;
        String new_name = myname;
        while (names.contains(new_name)) {
            new_name = myname + (index++);
        }
        return new_name;
    }

    void saveMyPlacesToPrefs() {


        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

        String my_places_string_for_edit = "";
        boolean balaton = false;
        boolean velencei = false;
        boolean tisza = false;

        for (int i = 0; i < myplaces_list.size(); i++) {

            PreswAbstractDataProcessor mcs = myplaces_list.get(i);
            if (mcs == null) continue;

            // The flags are rebuilt from what is in the list, so a region that was removed is
            // saved as false.
            if (mcs.datatype == PreswAbstractDataProcessor.TYPE_BALATON) balaton = true;
            else if (mcs.datatype == PreswAbstractDataProcessor.TYPE_VELENCEI) velencei = true;
            else if (mcs.datatype == PreswAbstractDataProcessor.TYPE_TISZA) tisza = true;
            else if (mcs.datatype == PreswAbstractDataProcessor.TYPE_FONTOS) {
                my_places_string_for_edit += getString(R.string.fontos_item_sep) +
                        mcs.lat + getString(R.string.fontos_param_sep) +
                        mcs.lon + getString(R.string.fontos_param_sep) +
                        ((MyplaceDataProcessor) mcs).name + getString(R.string.fontos_param_sep) +
                        ((MyplaceDataProcessor) mcs).get_alert;
            }

        }
        editor.putBoolean(getString(R.string.fontos_balaton_key), balaton);
        editor.putBoolean(getString(R.string.fontos_velencei_key), velencei);
        editor.putBoolean(getString(R.string.fontos_tisza_key), tisza);
        editor.putString(getString(R.string.fontos_places_key), my_places_string_for_edit);

        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    void refreshThisMyplace(MyplaceDataProcessor mcs) {
        new DataDownloadAsyncTask(getApplicationContext()).execute(
                new DataDownloadParams(mcs, mcs.lat, mcs.lon, mcs.rad, mcs.get_alert, mcs.name));
    }

    void refreshMyplaces() {
        refreshMyplaces_clearsixaction(false);
    }

    /**
     * With clearsixaction set, each place's six-hour selection is reset to -1 and redrawn before
     * its data is reloaded.
     */
    void refreshMyplaces_clearsixaction(boolean clearsixaction) {
        for (int i = 0; i < myplaces_list.size(); i++) {//ezeken vegigmegyunk mind es attolto urlapokat frissitjuk
            PreswAbstractDataProcessor mcs = myplaces_list.get(i);
            if (mcs == null) continue;
            if (clearsixaction) {
                mcs.six_action = -1;
                onSixAction(mcs);
            }
            init_meteogram(mcs);

            initFcast(mcs);

            // Only TYPE_FONTOS entries carry an alert flag and a name; the others send null for
            // both.
            String get_alert = null, name = null;
            if (mcs.datatype == PreswAbstractDataProcessor.TYPE_FONTOS) {
                get_alert = ((MyplaceDataProcessor) mcs).get_alert;
                name = ((MyplaceDataProcessor) mcs).name;
            }
            new DataDownloadAsyncTask(getApplicationContext()).execute(
                    new DataDownloadParams(mcs, mcs.lat, mcs.lon, mcs.rad, get_alert, name)
            );

        }
    }

    /**
     * Expects the Balaton processors to exist. The three share one parentlayout, so a single
     * removeView takes all of them off screen.
     */
    void removeBalaton() {
        myplaces_list.remove(balatonWDataProcessor);
        myplaces_list.remove(balatonCDataProcessor);
        myplaces_list.remove(balatonEDataProcessor);

        FlexboxLayout myplaces_flexboxlayout = (FlexboxLayout) findViewById(R.id.nekemfontos_content);
        if (myplaces_flexboxlayout != null)
            myplaces_flexboxlayout.removeView(balatonWDataProcessor.parentlayout);
        balatonWDataProcessor = null;
        balatonCDataProcessor = null;
        balatonEDataProcessor = null;
    }

    void removeMyplace(PreswAbstractDataProcessor mcs) {
        myplaces_list.remove(mcs);
        FlexboxLayout myplaces_flexboxlayout = (FlexboxLayout) findViewById(R.id.nekemfontos_content);
        if (myplaces_flexboxlayout != null)
            myplaces_flexboxlayout.removeView(mcs.parentlayout);
    }

    /**
     * When saveit is true the fields are locked and their text is stored. Otherwise the fields are
     * unlocked and both stored values are cleared.
     */
    void saveMeteszConfig(boolean saveit) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        EditText emailEditText = (EditText) findViewById(R.id.emailEditText);
        EditText jelszoEditText = (EditText) findViewById(R.id.jelszoEditText);
        if (saveit) {
            emailEditText.setEnabled(false);
            emailEditText.setFocusable(false);

            jelszoEditText.setEnabled(false);
            jelszoEditText.setFocusable(false);

            editor.putString("metesz_email", emailEditText.getText().toString());
            editor.putString("metesz_password", jelszoEditText.getText().toString());

        } else {
            emailEditText.setEnabled(true);
            emailEditText.setFocusableInTouchMode(true);

            jelszoEditText.setEnabled(true);
            jelszoEditText.setFocusableInTouchMode(true);

            editor.putString("metesz_email", "");
            editor.putString("metesz_password", "");
        }
        editor.commit();
    }

    private void initExpandableList() {

        List<ListElement> explistDataHeader = new ArrayList<ListElement>();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int subject_id = preferences.getInt("custom_subject", 0);
        // A stored index past the end of the list falls back to 0.
        if (subject_id > subject_items.size() - 1) subject_id = 0;
        explistDataHeader.add(subject_items.get(subject_id));

        List<ListElement> relation_items = null;
        List<ListElement> value_items = null;

        // Branch indexes 0-4 follow the order of subject_items in initLists. A new subject needs
        // its own branch here, or relation_items stays null.
        if (subject_id == 0) {
            relation_items = type_relation_items;
            value_items = type_value_items;
        } else if (subject_id == 1) {
            relation_items = temperature_humidity_relation_items;
            value_items = temperature_value_items;
        } else if (subject_id == 2) {
            relation_items = precip_snow_wind_relation_items;
            value_items = precip_value_items;

        } else if (subject_id == 3) {
            relation_items = precip_snow_wind_relation_items;
            value_items = wind_value_items;
        } else if (subject_id == 4) {
            relation_items = uv_relation_items;
            value_items = uv_value_items;
        }

        int relation_id = preferences.getInt("custom_relation", 0);
        if (relation_id > relation_items.size() - 1) relation_id = 0;
        explistDataHeader.add(relation_items.get(relation_id));

        int value_id = preferences.getInt("custom_value", 0);
        if (value_id > value_items.size() - 1) value_id = 0;
        explistDataHeader.add(value_items.get(value_id));


        // ListElement does not override equals or hashCode, so these keys match by identity. Each
        // header is the exact object taken from its own list.
        HashMap<ListElement, List<ListElement>> listChildData =
                new HashMap<ListElement, List<ListElement>>();

        listChildData.put(explistDataHeader.get(0), subject_items);

        listChildData.put(explistDataHeader.get(1), relation_items);

        listChildData.put(explistDataHeader.get(2), value_items);


        ExpandableListView explistview = (ExpandableListView) findViewById(R.id.sajat_explistview);
        ExpandableListAdapter explistAdapter = new ExpandableListAdapter(this, explistDataHeader, listChildData);
        explistview.setAdapter(explistAdapter);
        explistview.setSelectedChild(0, subject_id, false);
        explistview.setSelectedChild(1, relation_id, false);
        explistview.setSelectedChild(2, value_id, false);
        // The value group is selected twice with the same arguments.
        explistview.setSelectedChild(2, value_id, false);

        explistview.setOnChildClickListener(this);
        explistview.setOnGroupClickListener(this);
        explistview.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                ScrollView scview = (ScrollView) findViewById(R.id.outer_scrollview);
                scview.requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the list's own handling after the parent
                // scroll is blocked.
                return false;
            }
        });

    }

    private void initLists() {

        subject_items = new ArrayList<>();

        // List order here is the index order that initExpandableList and the stored preference
        // indexes rely on. Each id ends with a space.
        subject_items.add(new ListElement("Időjárási jelenség", "I "));
        subject_items.add(new ListElement("Hőmérséklet", "T "));
        subject_items.add(new ListElement("Csapadék intenzitása", "P "));
        subject_items.add(new ListElement("Szélsebesség", "W "));
        subject_items.add(new ListElement("UV sugárzás napi maximum", "U "));


        type_relation_items = new ArrayList<>();
        type_relation_items.add(new ListElement("előfordulása,", "= "));

        type_value_items = new ArrayList<>();
        type_value_items.add(new ListElement("zivatar", "Z "));
        type_value_items.add(new ListElement("köd", "F "));

        uv_relation_items = new ArrayList<>();
        uv_relation_items.add(new ListElement("szintje eléri", "= "));
        uv_value_items = new ArrayList<>();
        uv_value_items.add(new ListElement("a gyengét", "A "));
        uv_value_items.add(new ListElement("a mérsékeltet", "B "));
        uv_value_items.add(new ListElement("az erőset", "C "));
        uv_value_items.add(new ListElement("a nagyon erőset", "D "));
        uv_value_items.add(new ListElement("az extrémet", "E "));

        temperature_humidity_relation_items = new ArrayList<>();
        temperature_humidity_relation_items.add(new ListElement("kisebb, mint", "< "));
        temperature_humidity_relation_items.add(new ListElement("nagyobb, mint", "> "));

        temperature_value_items = new ArrayList<>();
        // Temperature values run from -20 to 35 in steps of 5, giving 12 entries; 40 is excluded.
        for (int i = -20; i < 40; i += 5) {
            temperature_value_items.add(new ListElement(String.valueOf(i) + " °C", String.valueOf(i) + " "));
        }

        humidity_value_items = new ArrayList<>();
        // Humidity values run from 10 to 100, giving 10 entries.
        for (int i = 10; i < 110; i += 10) {
            humidity_value_items.add(new ListElement(String.valueOf(i) + " %", String.valueOf(i) + " "));
        }

        precip_snow_wind_relation_items = new ArrayList<>();
        precip_snow_wind_relation_items.add(new ListElement("nagyobb, mint", "> "));

        precip_value_items = new ArrayList<>();
        // Each precipitation id differs from the mm/h figure in its label.
        precip_value_items.add(new ListElement("0.2 mm/h (nagyon gyenge)", "11.8 "));
        precip_value_items.add(new ListElement("0.6 mm/h (gyenge)", "19.5 "));
        precip_value_items.add(new ListElement("1.8 mm/h (mérsékelt)", "27 "));
        precip_value_items.add(new ListElement("5 mm/h (közepes)", "34.2 "));
        precip_value_items.add(new ListElement("15 mm/h (erős)", "41.8 "));
        precip_value_items.add(new ListElement("30 mm/h (intenzív)", "46.6 "));
        precip_value_items.add(new ListElement("100 mm/h (felhőszakadás)", "55 "));

        snow_value_items = new ArrayList<>();
        // Snow values run from 0 to 45 cm.
        for (int i = 0; i < 50; i += 5) {
            snow_value_items.add(new ListElement(String.valueOf(i) + " cm", String.valueOf(i) + " "));
        }

        wind_value_items = new ArrayList<>();
        // Wind values run from 30 to 120 km/h.
        for (int i = 30; i < 130; i += 10) {
            wind_value_items.add(new ListElement(String.valueOf(i) + " km/h", String.valueOf(i) + " "));
        }
    }


    /**
     * Disabling only greys out the list. Enabling also resets the stored custom-alert state and
     * cancels its notification.
     */
    private void enableOptions(boolean enabled) {

        ExpandableListView explistview = (ExpandableListView) findViewById(R.id.sajat_explistview);
        explistview.setEnabled(enabled);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (enabled) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("custom_alert_start", 0);
            editor.putLong("custom_alert_end", 0);
            editor.putString("custom_alert", "-1");
            editor.putBoolean("c_a_cancelled", false);
            editor.commit();

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(Downloader.tag_custom, 0);
        }
    }

    private void setUseCustom() {
        CheckBox cb = (CheckBox) findViewById(R.id.use_custom_checkbox);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A use_custom value of 1 means the custom alert is active, so the options stay locked.
        if (preferences.getInt("use_custom", 0) == 1) {

            cb.setChecked(true);
            enableOptions(false);
        } else {

            cb.setChecked(false);
            enableOptions(true);
        }
    }

    private void doOnSixAction(PreswAbstractDataProcessor pr, int w) {
        // Choosing the same slot again toggles the selection off (-1).
        if (pr.six_action != w)
            pr.six_action = w;
        else pr.six_action = -1;

        onSixAction(pr);
    }

    private void warningInfoButtonClick(PreswAbstractDataProcessor pr, int day) {
        // Returns without a popup when the lists are missing or have no entry for this day.
        if (pr.warning_list_fourdays == null ||
                pr.warning_list_fourday_names == null ||
                pr.warning_list_fourdays.size() <= day ||
                pr.warning_list_fourday_names.size() <= day) return;

        String ws_day = pr.warning_list_fourday_names.get(day);
        ArrayList<AlertWarningInfo> warning_list = pr.warning_list_fourdays.get(day);

        // Only one warning popup is open at a time, because the previous one is dismissed before
        // it is replaced.
        if (quickActionPopup != null) {
            quickActionPopup.dismiss();
        }
        quickActionPopup = new QuickActionPopup(this, 1, "Figyelmeztetés", ws_day);

        for (int i = 0; i < warning_list.size(); i++) {
            // Warnings are added last to first.
            AlertWarningInfo awi = warning_list.get(warning_list.size() - 1 - i);
            QuickActionItem quickAction = new QuickActionItem(1111, awi.infoTitle, awi.infoText, awi.infoImageID);
            quickActionPopup.addActionItem(quickAction);
        }
        boolean use_meteogram = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("meteora_use_meteogram", false);

        // A day outside 0-3 leaves bt_id at -1. The lookup then finds no button and the popup is
        // never shown.
        int bt_id = -1;
        if (day == 0) {
            if (use_meteogram) bt_id = R.id.warning_button_0_meteogram;
            else bt_id = R.id.warning_button_0;
        } else if (day == 1) {
            if (use_meteogram) bt_id = R.id.warning_button_1_meteogram;
            else bt_id = R.id.warning_button_1;
        } else if (day == 2) {
            if (use_meteogram) bt_id = R.id.warning_button_2_meteogram;
            else bt_id = R.id.warning_button_2;
        } else if (day == 3) {
            if (use_meteogram) bt_id = R.id.warning_button_3_meteogram;
            else bt_id = R.id.warning_button_3;
        }


        // A trailing info item is always appended after the warnings.
        QuickActionItem quickAction = new QuickActionItem(QuickActionPopup.ACTION_ID_LINK, "", "További információk: met.hu", 0);

        quickActionPopup.addActionItem(quickAction);


        // The lookup searches only this place's own layout, because every place card reuses the
        // same button ids.
        Button bt = (Button) pr.parentlayout.findViewById(bt_id);
        if (bt != null) quickActionPopup.show(bt);
    }

    private void ClickLayoutClick(SixhData sd, int six_order, LinearLayout l, ArrayList<String> descr_arr, ArrayList<Integer> descr_color_arr, ArrayList<String> descr_sub_arr, int TodaysClockHour) {
        // Each day holds four six-hour slots, so six_order 5 falls on day 1, and the descr lists
        // are indexed by that day.
        int day = six_order / 4;

        String day_string = descr_arr.get(day);
        int day_color = descr_color_arr.get(day);
        String day_sub_descr = descr_sub_arr.get(day);

        // The first and last six-hour slots of each day (six_order % 4 equal to 0 or 3) count as
        // night and pick the "_n" drawable.
        boolean is_night = ((six_order % 4) == 0) || (six_order + 1) % 4 == 0;

        int img_res_id = getForecastDrawableId(this.getApplicationContext(), "pro_forecast_" + sd._w + ((is_night) ? "_n" : ""));

        if (clickActionPopup != null) {
            clickActionPopup.dismiss();
        }

        // Adding 24 keeps each hour sum non-negative before the modulo, as long as TodaysClockHour
        // is not below -24. For example, six_order 5 with TodaysClockHour 0 gives act 30 % 24 = 6
        // and adv 36 % 24 = 12, so the text reads "6-12". Slot 3 wraps its end back to
        // TodaysClockHour, e.g. "18-0".
        int act = 6 * (six_order % 4) + 24 + TodaysClockHour, adv = ((six_order + 1) % 4) * 6 + 24 + TodaysClockHour;
        act %= 24;
        adv %= 24;
        String times = act + "-" + adv + " óra";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (preferences.getBoolean("meteora_meteogram_use_localtime", true))
            times = times + " helyi idő";
        else times = times + " UTC";
        clickActionPopup = new ClickActionPopup(this, day_string, day_color, day_sub_descr, times);

        ClickActionItem quickAction = new ClickActionItem(1111, null, "" + presw_string[sd._w], img_res_id);

        clickActionPopup.addActionItem(quickAction);

        MinMaxInt mmi = new MinMaxInt(sd._t2x6);
        String temp_string = mmi.val_min + "";
        // A single temperature is shown when min equals max, otherwise "min - max".
        if (mmi.val_min != mmi.val_max) temp_string += " - " + mmi.val_max;
        ClickActionItem quickAction1 = new ClickActionItem(1111, "Hőm.:", temp_string + " °C", 0);
        clickActionPopup.addActionItem(quickAction1);
        quickAction1 = new ClickActionItem(1111, "Csap.:", sd._p + " mm", 0);
        clickActionPopup.addActionItem(quickAction1);
        String wind_descr_two = MyMapFragment.winddirlist[sd._wd];
        quickAction1 = new ClickActionItem(1111, "Szél max.:", sd._wg + " km/h, " + wind_descr_two, 0);
        clickActionPopup.addActionItem(quickAction1);
        quickAction1 = new ClickActionItem(1111, "Légny.", sd._pr + " hPa", 0);
        clickActionPopup.addActionItem(quickAction1);

        if (l != null)
            clickActionPopup.show(l);
    }

    /**
     * warning_mode picks the warning popup for a day; otherwise w toggles the six-hour selection.
     */
    private void warningOrSixAction(PreswAbstractDataProcessor myplace_print, boolean warning_mode, int day, int w) {
        if (warning_mode)
            warningInfoButtonClick(myplace_print, day);
        else doOnSixAction(myplace_print, w);
    }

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

	String meteszURL_1 = "https://m_met-esz.raldavo.hu/auth?username=";

	private void dispatchTakePictureIntent(int actionCode)
	{
		try
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
			{
				if (ContextCompat.checkSelfPermission(this, WRITE_STORAGE_PERMISSION) != PackageManager.PERMISSION_GRANTED)
				{
					Toast.makeText(this, "A tárhelyhez engedélyezni kell a hozzáférést ahhoz, hogy a fényképet lementhessük és elküldhessük.", Toast.LENGTH_LONG).show();
					return;
				}
			}

			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri_empty_mediastore = null;
			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String file_timestamp_portion = sdf.format(new Date());
				uri_empty_mediastore = ARSaveImageAsyncTask.getEmptyMediaStoreUri(this, file_timestamp_portion, "photo", null, false);
				if (uri_empty_mediastore != null)
					mCurrentPhotoUriString = uri_empty_mediastore.toString();
			}
			catch (Exception e)
			{
				Toast.makeText(this, "Sajnos nem éri el a program a kamerát.", Toast.LENGTH_LONG).show();
			}

			if (uri_empty_mediastore != null)
			{
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri_empty_mediastore);

				if (takePictureIntent.resolveActivity(getPackageManager()) != null)
				{
					startActivityForResult(takePictureIntent, actionCode);
				}
				else
				{
					Toast.makeText(this, "Sajnos nem találja a program a kamerát.", Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, "Sajnos nem éri el a program a kamerát.", Toast.LENGTH_LONG).show();
			}
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, "Sajnos nem találja a program a kamera appot.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == CHECK_SETTINGS_RESOLUTION_REQUEST)
		{
			if (resultCode != RESULT_OK)
			{
				Toast.makeText(MetDroidActivity.this, "A kért helymeghatározási beállítások nélkül a riasztás és egyéb adatszolgáltatási funkciók nem fognak működni!", Toast.LENGTH_LONG).show();
			}
		}
		else if (requestCode == LOCATION_SETTING_RESOLUTION_REQUEST)
		{
			if (resultCode == RESULT_OK)
			{
				MetApplication metapp = (MetApplication) getApplicationContext();
				metapp.locationUpdateRequest(this);
			}
			else
			{
				Toast.makeText(MetDroidActivity.this, "A kért helymeghatározási beállítások nélkül a riasztás és egyéb adatszolgáltatási funkciók nem fognak működni!", Toast.LENGTH_LONG).show();
			}
		}
		else if (requestCode == SETTINGS_REQUEST)
		{
			//Visszatertek, talan modosult az e-mail cim
			if (resultCode == RESULT_OK && appmenu != null)
			{
				SharedPreferences shared_prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				MenuItem metesz_menu_item = appmenu.findItem(R.id.menu_metesz);
				if (shared_prefs.getString("metesz_email", "").length() == 0)
				{
					metesz_menu_item.setVisible(false);
					metesz_menu_item.setEnabled(false);
				}
				else
				{
					metesz_menu_item.setVisible(true);
					metesz_menu_item.setEnabled(true);
				}
			}
		}
		else if (requestCode == CAMERA_REQUEST)
		{
			if (resultCode == RESULT_OK && mCurrentPhotoUriString != null)
			{
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.parse(mCurrentPhotoUriString);
				mediaScanIntent.setData(uri);
				sendBroadcast(mediaScanIntent);

				String[] mCurrentPhotoUriStringArray = new String[1];
				mCurrentPhotoUriStringArray[0] = mCurrentPhotoUriString;

				Data myData = new Data.Builder()
						.putStringArray("meteora_img_upload_key_array", mCurrentPhotoUriStringArray)
						.build();
				Constraints myConstraints = new Constraints.Builder()
						.setRequiredNetworkType(NetworkType.CONNECTED)
						.build();
				OneTimeWorkRequest imageUploadWorkRequest =
						new OneTimeWorkRequest.Builder(ImageUploadWorker.class)
								.setConstraints(myConstraints)
								.setInputData(myData)
								.addTag(Downloader.work_tag_img_upload)
								.build();
				WorkManager workManager = WorkManager.getInstance();
				workManager.enqueue(imageUploadWorkRequest);
			}
		}
		else if (requestCode == AUTOCOMPLETE_REQUEST_CODE)
		{
			TextView nameText = (TextView) fontos_alertDialog.findViewById(R.id.nameText);
			Button button = (Button) fontos_alertDialog.findViewById(R.id.button);
			if (resultCode == RESULT_OK)
			{
				platformMapPlacesHelper.autoCompleteHandler(resultCode, data, nameText, button);
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 0:
				return true;

			case R.id.menu_about:
				onAbout();
				return true;

			case R.id.menu_metesz:
				openMetesz();
				return true;

			case R.id.menu_help:
				layoutEnable(false);
				if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("meteora_show_composite_fcast", true))
					show_ho(R.id.ho_fcast_0_layout);
				else
					show_ho(R.id.ho_0_layout);
				return true;

			case R.id.menu_photo:
				onPhoto();
				return true;

			case R.id.fontos_add:
				if (fontos_alertDialog == null)
				{
					//Get the app's layout inflater.
					LayoutInflater adInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					//Inflate the custom layout/view
					View radioLayout = adInflater.inflate(R.layout.fontos_add_dialog, null);

					//Builds a dialog with a custom view that matches the theme of your app.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setView(radioLayout);

					fontos_alertDialog = builder.create();

					platformMapPlacesHelper.fontosAddHMapHandler();

					RadioButton balaton = (RadioButton) radioLayout.findViewById(R.id.balatonRadio);
					RadioButton velence = (RadioButton) radioLayout.findViewById(R.id.velenceiRadio);
					RadioButton tisza = (RadioButton) radioLayout.findViewById(R.id.tiszaRadio);
					RadioButton fontos = (RadioButton) radioLayout.findViewById(R.id.fontosRadio);
					TextView nameText = (TextView) radioLayout.findViewById(R.id.nameText);
					Button button = (Button) radioLayout.findViewById(R.id.button);

					button.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Boolean name_is_duplicated = false;
							if (tisza.isChecked())
							{
								if (tiszaDataProcessor == null)
								{
									tiszaDataProcessor = new TiszaDataProcessor(MetDroidActivity.this); //load
								}
							}

							if (velence.isChecked())
							{
								if (velenceiDataProcessor == null)
								{
									velenceiDataProcessor = new VelenceiDataProcessor(MetDroidActivity.this); //load
								}
							}

							if (balaton.isChecked())
							{
								if (balatonWDataProcessor == null)
								{
									balatonWDataProcessor = new BalatonWDataProcessor(MetDroidActivity.this); //load
									balatonCDataProcessor = new BalatonCDataProcessor(MetDroidActivity.this, balatonWDataProcessor.parentlayout); //csak egyszer kell hivni
									balatonEDataProcessor = new BalatonEDataProcessor(MetDroidActivity.this, balatonWDataProcessor.parentlayout);
								}
							}

							if (fontos.isChecked())
							{
								String name_ = nameText.getText().toString();
								if (name_.length() <= 0)
								{
									name_ = "?";
									nameText.setText(name_);
								}

								List<String> duplicate_list = new ArrayList<String>();
								for (int i = 0; i < myplaces_list.size(); i++)
								{
									PreswAbstractDataProcessor current = myplaces_list.get(i);
									if (current.datatype == PreswAbstractDataProcessor.TYPE_FONTOS)
									{
										MyplaceDataProcessor mdp = (MyplaceDataProcessor) current;
										duplicate_list.add(mdp.name);
									}
								}
								if (duplicate_list.contains(name_))
								{
									name_is_duplicated = true;
								}
								else
								{
									new MyplaceDataProcessor(MetDroidActivity.this
											, platformMapPlacesHelper.fontosAddMap.getCameraPosition().target.latitude
											, platformMapPlacesHelper.fontosAddMap.getCameraPosition().target.longitude
											, 1.6f
											, name_
											, "F");
								}
							}
							if (name_is_duplicated)
							{
								Toast.makeText(MetDroidActivity.this, "Ez a név már szerepel, válasszon másikat!", Toast.LENGTH_SHORT).show();
							}
							else
							{
								saveMyPlacesToPrefs();
								sendRequestChangeToServer();
								refreshMyplaces();
								fontos_alertDialog.dismiss();
							}
						}
					});

					FloatingActionButton fontosAddButton = (FloatingActionButton) radioLayout.findViewById(R.id.floatingActionButton);
					Intent fontosAddIntent = platformMapPlacesHelper.addFontosAutocompleteIntent();
					fontosAddButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							balaton.setChecked(false);
							velence.setChecked(false);
							tisza.setChecked(false);
							fontos.setChecked(true);
							nameText.setEnabled(true);
							button.setEnabled(true);

							startActivityForResult(fontosAddIntent, AUTOCOMPLETE_REQUEST_CODE);
						}
					});

					View.OnClickListener ocl_balaton = new View.OnClickListener()
					{
						@Override
						public void onClick(View newRadioButton)
						{
							velence.setChecked(false);
							tisza.setChecked(false);
							fontos.setChecked(false);
							nameText.setEnabled(false);
							nameText.setText("Balaton");
							button.setEnabled(true);
						}
					};
					balaton.setOnClickListener(ocl_balaton);

					velence.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View newRadioButton)
						{
							balaton.setChecked(false);
							tisza.setChecked(false);
							fontos.setChecked(false);
							nameText.setEnabled(false);
							nameText.setText("Velencei-tó");
							button.setEnabled(true);
						}
					});

					tisza.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View newRadioButton)
						{
							velence.setChecked(false);
							balaton.setChecked(false);
							fontos.setChecked(false);
							nameText.setEnabled(false);
							nameText.setText("Tisza-tó");
							button.setEnabled(true);
						}
					});

					fontos.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View newRadioButton)
						{
							velence.setChecked(false);
							tisza.setChecked(false);
							balaton.setChecked(false);
							nameText.setEnabled(true);
							nameText.setText(null);
							button.setEnabled(true);
						}
					});

				} // end of if(fontos_alertDialog == null)

				fontos_alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface iDialog)
					{
						platformMapPlacesHelper.fontosDialogDismissed();
						fontos_alertDialog = null;
					}
				});

				//Click listener-ek beallitasa utan lesz a dialog babus
				fontos_alertDialog.show();

				return true;
			case R.id.menu_home:
				homeClick();
				return true;
			case R.id.menu_ar:
				Boolean showActiveTime = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(ARActivity.fiducial_key, false);
				ArrayList<String> permlist = new ArrayList<>();
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				{
					permlist.add(Manifest.permission.CAMERA);
				}
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
				{
					if (ContextCompat.checkSelfPermission(this, WRITE_STORAGE_PERMISSION) != PackageManager.PERMISSION_GRANTED)
					{
						permlist.add(WRITE_STORAGE_PERMISSION);
					}
				}

				if (!hasPermissions(this, permlist))
				{
					ActivityCompat.requestPermissions(this, permlist.toArray(new String[0]), CAMERA_EXTSTORAGE_PERMISSION_REQUEST);
				}
				else
				{
					try
					{
						Intent intent = new Intent(this, ARActivity.class);
						Bundle b = new Bundle();
						b.putBoolean(ARActivity.fiducial_key, showActiveTime);
						intent.putExtras(b);
						startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{
						//Handle app not installed or other problems here
						Toast.makeText(this, "Az AR radar programot nem lehet elindítani!", Toast.LENGTH_LONG)
								.show();
					}
				}
				return true;
			case R.id.menu_eszlel:
				onEszlel();
				return true;
			case R.id.menu_hu:
				platformMapPlacesHelper.menuHuHandler();
				return true;
			case R.id.menu_wwwmethu:
				try
				{
					String url = "https://raldavo.hu/idojaras/aktualis_idojaras/";
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}
				catch (ActivityNotFoundException e)
				{
					//Handle app not installed or other problems here
					Toast.makeText(this, "A kapcsolódó weboldalt nem lehetett megnyitni.", Toast.LENGTH_LONG)
							.show();
				}
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void openMetesz()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String metesz_email = settings.getString("metesz_email", "");
		String metesz_password = settings.getString("metesz_password", "");
		float current_lat = settings.getFloat("meteora_lat", 0.0f);
		float current_lon = settings.getFloat("meteora_lon", 0.0f);

		String url = meteszURL_1 + metesz_email + meteszURL_2 + metesz_password + "&lat=" + current_lat + "&lon=" + current_lon;

		try
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}
		catch (ActivityNotFoundException e)
		{
			//Handle app not installed or other problems here
			Toast.makeText(this, "Az MET-ÉSZ weboldalt nem lehetett megnyitni.", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(page_menu_map.get(current_page_id), menu);

		appmenu = menu;

		if (current_page_id == page_terkep)
		{
			MenuItem metesz_menu_item = menu.findItem(R.id.menu_metesz);
			if (settings.getString("metesz_email", "").length() == 0)
			{
				metesz_menu_item.setVisible(false);
				metesz_menu_item.setEnabled(false);
			}
		}

		return true;
	}

	public void onPhoto()
	{
		SharedPreferences shared_prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean show_photo_warning = shared_prefs.getBoolean("show_photo_warning", true);
		if (show_photo_warning)
		{
			//Get the app's layout inflater.
			LayoutInflater adInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			//Inflate the custom layout/view
			View radioLayout = adInflater.inflate(R.layout.photo_dialog, null);

			//Builds a dialog with a custom view that matches the theme of your app.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(radioLayout);

			final AlertDialog alertDialog = builder.create();

			alertDialog.setTitle("Figyelem!");

			Button ok_button = (Button) radioLayout.findViewById(R.id.ok_button);
			Button ok_button_forever = (Button) radioLayout.findViewById(R.id.ok_button_forever);
			Button cancel_button = (Button) radioLayout.findViewById(R.id.cancel_button);

			View.OnClickListener ocl_ok = new View.OnClickListener()
			{
				@Override
				public void onClick(View newRadioButton)
				{
					alertDialog.dismiss();
					doOnPhoto();
				}
			};
			ok_button.setOnClickListener(ocl_ok);

			ok_button_forever.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View newRadioButton)
				{
					//Rendszerbeallitas mentes
					SharedPreferences shared_prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor ed = shared_prefs.edit();
					ed.putBoolean("show_photo_warning", false);
					ed.commit();

					alertDialog.dismiss();
					doOnPhoto();
				}
			});

			cancel_button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					alertDialog.dismiss();
				}
			});

			//Click listener-ek beallitasa utan lesz a dialog babus
			alertDialog.show();
		}
		else
		{
			doOnPhoto();
		}
	}

	private void doOnPhoto()
	{
		ArrayList<String> permlist = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			permlist.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			permlist.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
			if (ContextCompat.checkSelfPermission(this, WRITE_STORAGE_PERMISSION) != PackageManager.PERMISSION_GRANTED)
				permlist.add(WRITE_STORAGE_PERMISSION);

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			permlist.add(Manifest.permission.CAMERA);

		if (!hasPermissions(this, permlist))
		{
			ActivityCompat.requestPermissions(this, permlist.toArray(new String[0]), LOCFINE_EXTSTORAGE_CAMERA_PERMISSION_REQUEST);
		}
		else
		{
			dispatchTakePictureIntent(CAMERA_REQUEST);
		}
	}

	public void onAbout()
	{
		//Get the app's layout inflater.
		LayoutInflater adInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//Inflate the custom layout/view
		View aboutLayout = adInflater.inflate(R.layout.about_dialog, null);

		// Build time of the app
		Date buildDate = new Date(1726236654640L);
		SimpleDateFormat buildDateFormat = new SimpleDateFormat("(yyyy.MM.dd)");
		TextView buildTimeText = aboutLayout.findViewById(R.id.buildTimeText);
		if (buildTimeText != null)
		{
			buildTimeText.setText(buildDateFormat.format(buildDate));
		}

		//Builds a dialog with a custom view that matches the theme of your app.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(aboutLayout);

		final AlertDialog alertDialog = builder.create();

		alertDialog.setTitle("Névjegy");

		Button ok_button = (Button) aboutLayout.findViewById(R.id.OKbutton);
		View.OnClickListener ocl_ok = new View.OnClickListener()
		{
			@Override
			public void onClick(View newRadioButton)
			{
				alertDialog.dismiss();
			}
		};
		ok_button.setOnClickListener(ocl_ok);

		//Click listener-ek beallitasa utan lesz a dialog babus
		alertDialog.show();
	}

	public int getVersionCode()
	{
		int versionCode = 0;
		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return versionCode;
	}

	String tutorialURL = "https://meteora.raldavo.hu/index.html";


	@SuppressLint("DefaultLocale")
	public void showWhatsNew(final int vcode)
	{
		LayoutInflater layoutInflate=(LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View whatsnewView = layoutInflate.inflate(R.layout.whatsnew_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(whatsnewView);

		showWhatsNewDialog = builder.create();
		showWhatsNewDialog.setTitle("Újdonságok");

		Button ok = (Button) whatsnewView.findViewById(R.id.OKbutton);

		showWhatsNewDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {

				// This runs on every dismissal, including the back button, not only after OK.
				if(getResources().getBoolean(R.bool.portrait_only)){
					setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}});

		ok.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor mEditor = mSp.edit();
						// The version is recorded only when OK is pressed, so other dismissals
						// leave the stored value unchanged.
						mEditor.putInt("meteora_whatsnew",vcode);
						mEditor.commit();

						showWhatsNewDialog.dismiss();
					}
				}
				);

		showWhatsNewDialog.show();
	}

	@SuppressLint("DefaultLocale")
	public void onMeteszMarkerInfoWindowClick(final MeteszDataClass metesz_data_final)
	{
		LayoutInflater layoutInflate=(LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		LinearLayout ll;
		View meteszmarkerView = layoutInflate.inflate(R.layout.meteszmarker_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(meteszmarkerView);
		meteszMarkerDialog = builder.create();



		ll = (LinearLayout) meteszmarkerView.findViewById(R.id.idopontLinearLayout);
		if (metesz_data_final.unixtime != Integer.MIN_VALUE){
			ll.setVisibility(View.VISIBLE);
			// The L makes this multiplication use long. In int, seconds above 2,147,483 (about
			// 24.8 days) would overflow. Integer.MIN_VALUE marks an observation without a time.
			Date date_triangle = new Date(metesz_data_final.unixtime * 1000L); // *1000 is to convert seconds to milliseconds
			SimpleDateFormat timesdf = new SimpleDateFormat("HH:mm"); // the format of your date
			timesdf.setTimeZone(TimeZone.getDefault()); // give a timezone reference for formatting
			String timeformattedDate = timesdf.format(date_triangle);
			TextView tv = (TextView)meteszmarkerView.findViewById(R.id.idopontTextView);
			tv.setText(timeformattedDate);
		}
		else{
			ll.setVisibility(View.GONE);
		}


		TextView tv2 = (TextView)meteszmarkerView.findViewById(R.id.helyszinTextView);
		if (metesz_data_final.place != null){
			tv2.setText(metesz_data_final.place);
		}
		else{
			tv2.setText("");
		}


		ll = (LinearLayout) meteszmarkerView.findViewById(R.id.jelensegLinearLayout);
		if (metesz_data_final.icode != null){
			ll.setVisibility(View.VISIBLE);

			LinearLayout l2 = (LinearLayout)meteszmarkerView.findViewById(R.id.jelensegIconLinearLayout);

			// icode is a comma-separated list, and each code gets its own icon and text row. A
			// code missing from mjMap gets an empty label.
			String [] icode_spt = metesz_data_final.icode.split(",");
			for (int i=0 ; i < icode_spt.length; i++)
			{
				String icode_spt_i = icode_spt[i];

				LinearLayout jelensegLinLayout = new LinearLayout(this);
				jelensegLinLayout.setOrientation(LinearLayout.HORIZONTAL);


				ImageView iv = new ImageView(this);
				ViewGroup.MarginLayoutParams mar = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				iv.setLayoutParams(mar);
				Bitmap bmp = LocalTileProvider.getMeteszIconBitmap(this,icode_spt_i);
				iv.setImageBitmap(bmp);
				jelensegLinLayout.addView(iv);

				String desc_str = MeteszJelensegMap.mjMap.get(icode_spt_i);
				TextView tv_close = new TextView(this);
				mar = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				tv_close.setLayoutParams(mar);

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// This converts 10 dp to pixels. At density 2.0 the left padding is 20 px.
				final int p = Math.round (10 * metrics.density);
				tv_close.setPadding(p,0,0,0);
				tv_close.setGravity(Gravity.CENTER_VERTICAL);
				tv_close.setText(desc_str);
				jelensegLinLayout.addView(tv_close);


				l2.addView(jelensegLinLayout);
			}

		}
		else{
			ll.setVisibility(View.GONE);
		}


		ll = (LinearLayout) meteszmarkerView.findViewById(R.id.fenykepLinearLayout);
		if (metesz_data_final.img != null){
			ll.setVisibility(View.VISIBLE);

			LinearLayout l2 = (LinearLayout)meteszmarkerView.findViewById(R.id.meteszImageLinearLayout);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);


			ImageView iv = new ImageView(this);
			ViewGroup.MarginLayoutParams mar =
					new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (metesz_data_final.icode != null)
			{
				// The 3 dp gap is only needed when the phenomenon icons sit beside the photo.
				final int p = Math.round(3 * metrics.density);
				mar.rightMargin = p;
			}
			iv.setLayoutParams(mar);

			byte[] decodedString = Base64.decode(metesz_data_final.img, Base64.DEFAULT);
			// decodeByteArray returns null if the bytes are not an image, and the view then stays
			// blank.
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageBitmap(decodedByte);
			// The minimum size of 45 dp is 135 px at density 3.0.
			final int p2 = Math.round(45 * metrics.density);
			iv.setMinimumHeight(p2);
			iv.setMinimumWidth(p2);

			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openMeteszImage(metesz_data_final);
				}
			});

			// Index 0 places the photo before the views already in this layout.
			l2.addView(iv, 0);

			Button tv_close = (Button)meteszmarkerView.findViewById(R.id.meteszImageButton);
			tv_close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openMeteszImage(metesz_data_final);
				}
			});
		}
		else{
			ll.setVisibility(View.GONE);
		}


		ll = (LinearLayout) meteszmarkerView.findViewById(R.id.homersekletLinearLayout);
		// NaN marks an observation without a temperature, and the row is hidden.
		if (!Double.isNaN(metesz_data_final.temperature)){
			ll.setVisibility(View.VISIBLE);
			// The format uses the device locale, so a Hungarian device shows "21,5 °C".
			String temperatureString = String.format("%.1f", metesz_data_final.temperature) + " °C";
			TextView tv_c = (TextView)meteszmarkerView.findViewById(R.id.homersekletTextView);
			tv_c.setText(temperatureString);
		}
		else{
			ll.setVisibility(View.GONE);
		}


		ll = (LinearLayout) meteszmarkerView.findViewById(R.id.megjegyzesLinearLayout);
		TextView tv_m = (TextView)meteszmarkerView.findViewById(R.id.megjegyzesTextView);

		if (metesz_data_final.comment != null){
			ll.setVisibility(View.VISIBLE);
			tv_m.setVisibility(View.VISIBLE);
			tv_m.setText(metesz_data_final.comment);
		}
		else{
			ll.setVisibility(View.GONE);
			tv_m.setVisibility(View.GONE);
		}

		Button tv_close = (Button)meteszmarkerView.findViewById(R.id.OKbutton);

		tv_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				meteszMarkerDialog.dismiss();
			}
		});

		meteszMarkerDialog.show();
	}


	public void openTutorial (View v){
		try{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tutorialURL));
			startActivity(intent);
		}
		catch (ActivityNotFoundException e){
			Toast.makeText(this, "Az útmutatót nem lehetett megnyitni.", Toast.LENGTH_LONG).show();
		}
	}

	public void onEszlel() {
			if (mFragment != null && ((MyMapFragment)mFragment).getMFMap() != null) {
				// The dialog is built once and reused on later calls.
				if (pre_eszlelesDialog == null){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					pre_eszlelesDialog = builder.create();
					pre_eszlelesDialog.setTitle("Megerősítés");
					pre_eszlelesDialog.setIcon(R.drawable.ic_menu_notifications);
					pre_eszlelesDialog.setMessage("Várjon, amíg a friss adatok betöltődnek...");
				}
				pre_eszlelesDialog.show();
				homeClick();
			}
	}

	public void homeClick() {
		if (mFragment != null)
		{
			SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			float lat = mSp.getFloat("meteora_lat" ,0);
			float lon = mSp.getFloat("meteora_lon",0 );

			// no usable stored location: use a default position
			if (Math.abs(lat) < 1){
				lat =  47.180058f;
				lon = 19.503904f;
			}

			((MyMapFragment)mFragment).setMyLocationTo(lat,lon);
		}
	}


	public void hideTerkepIcons (View v)
	{
		ViewGroup riasztas_ikon_layout = (ViewGroup)v.findViewById(R.id.riasztas_ikon_layout);
		if (riasztas_ikon_layout != null){
			riasztas_ikon_layout.setVisibility(View.GONE);
		}
	}

	void showAlertInfo (PreswAbstractDataProcessor padp_final)
	{
		// A null processor or alert list shows nothing and leaves any open popup in place.
		if (padp_final != null && padp_final.alertinfoarray != null){

			Button aib = (Button) padp_final.parentlayout.findViewById(R.id.ujmap_i_button);

			if(quickActionPopup != null)
				quickActionPopup.dismiss();

			quickActionPopup = new QuickActionPopup(this, 1, "Riasztás", null);

			// items are added in reverse order
			for (int i=0; i < padp_final.alertinfoarray.size(); i++ )
			{
				// The last alert in the list is shown first, and the met.hu link item is always
				// the final entry.
				AlertWarningInfo awi = padp_final.alertinfoarray.get(padp_final.alertinfoarray.size() - 1 - i);
				QuickActionItem ai = new QuickActionItem(1111, awi.infoTitle, awi.infoText, awi.infoImageID);
				quickActionPopup.addActionItem(ai);
			}

			QuickActionItem ai_link = new QuickActionItem(QuickActionPopup.ACTION_ID_LINK, "", "További információk: met.hu", 0);
			quickActionPopup.addActionItem(ai_link);

			quickActionPopup.show(aib);
		}
	}

	/**
	 * Puts the header into its loading state: it clears the alert icons, hides the alert rows and
	 * shows "Letöltés..." until new data fills it.
	 */
	public void loadingTerkepIcons()
	{
		LinearLayout v = (LinearLayout) findViewById (R.id.elorelayout);

		removeAllIconsFrom(v, R.id.ujmap_alert_layout);

		ViewGroup riasztas_ikon_layout = (ViewGroup)findViewById(R.id.riasztas_ikon_layout);
		riasztas_ikon_layout.setVisibility(View.GONE);

		Button aib = (Button) findViewById(R.id.ujmap_i_button);
		// INVISIBLE keeps the button's space in the layout, so the header does not shift when it
		// reappears.
		aib.setVisibility(View.INVISIBLE);

		aib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertInfo(localDataProcessor);
			}});

		TextView tv = (TextView)findViewById(R.id.ujmap_temp_textview);
		TextView wl = (TextView)findViewById(R.id.windlabel);
		TextView wdl = (TextView)findViewById(R.id.winddirlabel);
		wl.setText("Letöltés...");
		wdl.setText("");
		tv.setText("");

		ImageView tmi = (ImageView) findViewById(R.id.ujmap_now_icon);
		tmi.setVisibility(View.INVISIBLE);

		ViewGroup ml = (ViewGroup)findViewById(R.id.ujmap_noalert_layout);
		ml.setVisibility(View.GONE);
	}


	public void removeAllIconsFrom(View v, int resLayoutID)
	{
		ViewGroup riasztas_ikon_layout = (ViewGroup)v.findViewById(resLayoutID);
		if (riasztas_ikon_layout != null){
			// Removing index 0 until the layout is empty clears every child.
			while (riasztas_ikon_layout.getChildCount() > 0) {
				riasztas_ikon_layout.removeViewAt(0);

			}
		}
	}

	// turns a tag "a_b_c" into "&b=c_a_<bol>"
	private String kte_n_to_t_ekn (String s1, String bol)
	{
		String id_s = s1;
		String id_string = "";
		final Pattern pattern2 = Pattern.compile("_");
		String sp_id[] = pattern2.split(id_s );

		// Tags with fewer than three parts give an empty string, and parts after the third are
		// ignored. For example, "X_r1_3" with bol "1" gives "&r1=3_X_1".
		if (sp_id.length > 2){
			String s0 = sp_id[0];
			String s1a = sp_id[1];
			String s2 = sp_id[2];

			id_string = "&" + s1a + "=" + s2 + "_" + s0 + "_" + bol;
		}
		return id_string;
	}
	public String getAllRFParams(int resLayoutID)
	{
		// megerositesView must already be inflated, because it is dereferenced without a check.
		LinearLayout rf_linlayout = (LinearLayout) megerositesView.findViewById(resLayoutID);

		String changed_rf_params = "";
		if (rf_linlayout != null)
		{
			int mcount = rf_linlayout.getChildCount();
			for (int i = 0; i < mcount; i++) {
				View vi = rf_linlayout.getChildAt(i);

				if (vi != null){
					CheckBox mCheckBox = (CheckBox) vi.findViewById (R.id.meg_rf_checkbox);

					if (mCheckBox != null)
					{
						String checked = "0";
						if (mCheckBox.isChecked()) checked = "1";
						// The tag comes from ujmap_addTerkepIcon as descstr_id_string_bitset, so
						// the three parts map to s0, s1a and s2 only if descstr and id_string
						// contain no underscore. Every checkbox contributes a fragment, unchecked
						// ones with "0".
						changed_rf_params = changed_rf_params + kte_n_to_t_ekn((String)mCheckBox.getTag(), checked);
					}
				}
			}
		}
		return changed_rf_params;
	}


	public void removeAllMegIcons()
	{
		LinearLayout rf_linlayout = (LinearLayout) megerositesView.findViewById(R.id.rf_linlayout);
		if (rf_linlayout != null){
			while (rf_linlayout.getChildCount() > 0) {
				rf_linlayout.removeViewAt(0);

			}
		}
		// The tag list is cleared with the rows so that the duplicate check in ujmap_addTerkepIcon
		// starts fresh.
		meg_tag_list.clear();
	}


	public void ujmap_addTerkepIcon(final PreswAbstractDataProcessor padp_final, int localrfi, int erf_id, int meg_erf_id, final int bitset, int resLayoutID, String descstr, String id_string)
	{
		LayoutInflater layoutInflate = LayoutInflater.from(new ContextThemeWrapper(this, R.style.AboutDialog));

		// localDataProcessor specifikus megerősítés
		if (padp_final == localDataProcessor && descstr != null && id_string != null){
			// Only one checklist row is added per id_string. meg_tag_list must be cleared together
			// with the rows, as removeAllMegIcons does, or re-added items are skipped.
			if (meg_tag_list.contains(id_string) == false)
			{
				meg_tag_list.add(id_string);

				LinearLayout rf_linlayout = (LinearLayout) megerositesView.findViewById(resLayoutID);
				View vi1 = layoutInflate.inflate(R.layout.megerosites_ikon_layout, null);

				ImageView iv1 = (ImageView) vi1.findViewById(R.id.meg_rf_ikon);
				iv1.setImageResource(meg_erf_id);

				CheckBox mCheckBox = (CheckBox) vi1.findViewById (R.id.meg_rf_checkbox);
				mCheckBox.setTag (descstr + "_" + id_string + "_" + bitset);
				mCheckBox.setOnClickListener(new CheckBox.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});

				// Inserting at index 0 shows rows in reverse call order, with the newest on top.
				rf_linlayout.addView(vi1, 0);
			}
		}


		// -1 means this processor has no map-icon row, so only the checklist entry above can be
		// added.
		if (localrfi != -1)
		{
			LinearLayout rf_linlayout = (LinearLayout) padp_final.parentlayout.findViewById(localrfi);
			if (rf_linlayout != null)
			{
				View vi = layoutInflate.inflate(R.layout.terkep_ikon_layout, null);

				ImageView iv = (ImageView) vi.findViewById(R.id.rf_ikon);
				iv.setImageResource(erf_id);

				vi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						riasztasClicked(padp_final, view);
					}});

				rf_linlayout.addView(vi, 0);

				Button aib = (Button) padp_final.parentlayout.findViewById(R.id.ujmap_i_button);
				if (aib != null){
					// This replaces any listener set earlier on this button, such as the
					// showAlertInfo one from loadingTerkepIcons when it is the same view.
					aib.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							riasztasClicked(padp_final, view);
						}
					});
				}
			}
		}
	}

	  /**
	   * Refreshes the "now" view of one processor: day warnings, map alert icons and the current
	   * temperature, wind and weather icon. lat and longi are used only for the day/night choice.
	   */
	  public void showNowData(PreswAbstractDataProcessor processor, float lat, float longi)
	  {
	    if (processor == null) return;

		// -1 means the list was empty. Later checks treat -1 differently from 0, so a missing list
		// never counts as "all zero".
		int cur_alert_r=-1, cur_alert_i=-1, cur_alert_b=-1,cur_alert_w=-1,cur_alert_t=-1, cur_alert_m=-1;
		if (processor.currentAlertDataList.size()>0) {
			cur_alert_r = processor.currentAlertDataList.get(0)._r;
			cur_alert_i = processor.currentAlertDataList.get(0)._i;
			cur_alert_b = processor.currentAlertDataList.get(0)._b;
			cur_alert_w = processor.currentAlertDataList.get(0)._w;
			cur_alert_t = processor.currentAlertDataList.get(0)._t;
			cur_alert_m = processor.currentAlertDataList.get(0)._m;
		}
		int cur_warning_r=-1, cur_warning_i=-1, cur_warning_b=-1,cur_warning_w=-1,cur_warning_t=-1, cur_warning_m=-1;
		if (processor.currentWarningDataList.size()>0) {
			cur_warning_r = processor.currentWarningDataList.get(0)._r;
			cur_warning_i = processor.currentWarningDataList.get(0)._i;
			cur_warning_b = processor.currentWarningDataList.get(0)._b;
			cur_warning_w = processor.currentWarningDataList.get(0)._w;
			cur_warning_t = processor.currentWarningDataList.get(0)._t;
			cur_warning_m = processor.currentWarningDataList.get(0)._m;
		}		
		
		int cur_extrem_eso=-1, cur_extrem_ho=-1, cur_extrem_kod=-1,cur_extrem_tfagy=-1,cur_extrem_xhideg=-1, cur_extrem_meleg=-1, cur_extrem_xmeleg=-1;
		if (processor.currentExtremDataList.size()>0) {
			cur_extrem_eso = processor.currentExtremDataList.get(0)._f;
			cur_extrem_ho = processor.currentExtremDataList.get(0)._g;
			cur_extrem_kod = processor.currentExtremDataList.get(0)._h;
			cur_extrem_tfagy = processor.currentExtremDataList.get(0)._i;
			cur_extrem_xhideg = processor.currentExtremDataList.get(0)._j;
			cur_extrem_meleg = processor.currentExtremDataList.get(0)._k;
			cur_extrem_xmeleg = processor.currentExtremDataList.get(0)._l;
		}
		
		int cur_uv = -1;
		if (processor.currentUVDataList.size()>0) {
			cur_uv = processor.currentUVDataList.get(0)._v;
		}

		// Day layouts are cleared and their buttons hidden on every call, before update4x4warning
		// may refill them.
		LinearLayout warningnaplinlayout0 = (LinearLayout)processor.parentlayout.findViewById(R.id.layout_warning_nap_0);
		if (warningnaplinlayout0!=null)
			warningnaplinlayout0.removeAllViews();
		LinearLayout warningnaplinlayout1 = (LinearLayout)processor.parentlayout.findViewById(R.id.layout_warning_nap_1);
		if (warningnaplinlayout1!=null)
			warningnaplinlayout1.removeAllViews();
		LinearLayout warningnaplinlayout2 = (LinearLayout)processor.parentlayout.findViewById(R.id.layout_warning_nap_2);
		if (warningnaplinlayout2!=null)
			warningnaplinlayout2.removeAllViews();
		LinearLayout warningnaplinlayout3 = (LinearLayout)processor.parentlayout.findViewById(R.id.layout_warning_nap_3);
		if (warningnaplinlayout3!=null)
			warningnaplinlayout3.removeAllViews();

		Button warning_dinfo_button0 = (Button)processor.parentlayout.findViewById(R.id.warning_button_0);
		if (warning_dinfo_button0!=null)
			warning_dinfo_button0.setVisibility(View.GONE);
		
		Button warning_dinfo_button1 = (Button)processor.parentlayout.findViewById(R.id.warning_button_1);
		if (warning_dinfo_button1!=null)
			warning_dinfo_button1.setVisibility(View.GONE);

		Button warning_dinfo_button2 = (Button)processor.parentlayout.findViewById(R.id.warning_button_2);
		if (warning_dinfo_button2!=null)
			warning_dinfo_button2.setVisibility(View.GONE);

		Button warning_dinfo_button3 = (Button)processor.parentlayout.findViewById(R.id.warning_button_3);
		if (warning_dinfo_button3!=null)
			warning_dinfo_button3.setVisibility(View.GONE);
		
		// The whole alert, warning and icon block runs only when the alert list has at least one
		// entry, since cur_alert_r stays -1 otherwise. With no alert data the map icons are
		// hidden, and the day layouts cleared above stay empty.
		if (cur_alert_r > -1) {
			
			if (processor.parentlayout!=null) {
			
			// Empty defaults let update4x4warning always get non-null data for days that have no
			// list entry.
			AlertData ad0 = new AlertData();
			AlertData ad1 = new AlertData();
			AlertData ad2 = new AlertData();
			AlertData ad3 = new AlertData();

			if (processor.currentWarningDataList.size()>0){

				ad0 = processor.currentWarningDataList.get(0);

				if (processor.currentWarningDataList.size()>1){

					ad1 = processor.currentWarningDataList.get(1);

					if (processor.currentWarningDataList.size()>2){

						ad2 = processor.currentWarningDataList.get(2);

						if (processor.currentWarningDataList.size()>3){						
							ad3 = processor.currentWarningDataList.get(3);
						}				
					}				
				}
			}			

			ExtremData ed0 = new ExtremData();
			ExtremData ed1 = new ExtremData();
			ExtremData ed2 = new ExtremData();
			ExtremData ed3 = new ExtremData();		

			if (processor.currentExtremDataList.size()>0){			

				ed0 = processor.currentExtremDataList.get(0);

				if (processor.currentExtremDataList.size()>1){					

					ed1 = processor.currentExtremDataList.get(1);

					if (processor.currentExtremDataList.size()>2){						

						ed2 = processor.currentExtremDataList.get(2);

						if (processor.currentExtremDataList.size()>3){				
							ed3 = processor.currentExtremDataList.get(3);
						}				
					}				
				}
			}
			
			// Only two UV entries are used. Day slots 2 and 3 receive null instead.
			UVData uv0 = new UVData();
			UVData uv1 = new UVData();
			
			if (processor.currentUVDataList.size()>0){
				uv0 = processor.currentUVDataList.get(0);
				if (processor.currentUVDataList.size()>1){	
					uv1 = processor.currentUVDataList.get(1);
				}
			}

			// Entries 1..4 are read, so more than four are needed, and entry 0 is skipped. _d must
			// be in 0..6, with 0 selecting "hétfőre"; any other value throws.
			if (processor.currentFcastDataList.size()>4){

				String[] daynames = {"hétfőre", "keddre", "szerdára", "csütörtökre", "péntekre", "szombatra", "vasárnapra"};
				String nap1 = "";
				String nap2 = "";
				String nap3 = "";
				String nap4 = "";
				if (processor.currentFcastDataList.get(1)!=null) nap1 = daynames[processor.currentFcastDataList.get(1)._d];
				if (processor.currentFcastDataList.get(2)!=null) nap2 = daynames[processor.currentFcastDataList.get(2)._d];
				if (processor.currentFcastDataList.get(3)!=null) nap3 = daynames[processor.currentFcastDataList.get(3)._d];
				if (processor.currentFcastDataList.get(4)!=null) nap4 = daynames[processor.currentFcastDataList.get(4)._d];
				
				update4x4warning(processor, 0, ad0, ed0, uv0, nap1);
				update4x4warning(processor, 1, ad1, ed1, uv1, nap2);
				update4x4warning(processor, 2, ad2, ed2, null, nap3);
				update4x4warning(processor, 3, ad3, ed3, null, nap4);
				
			}else {
				update4x4warning(processor, 0, ad0, ed0, uv0, "");
				update4x4warning(processor, 1, ad1, ed1, uv1, "");
				update4x4warning(processor, 2, ad2, ed2, null, "");
				update4x4warning(processor, 3, ad3, ed3, null, "");				
			}

			updateFcast(processor);
			updateTempGraph(processor);
			update_meteogram(processor);
			
			// Climate data and the climate button are updated only for the local processor.
			if (processor==localDataProcessor) {			
			  updateOClimdata(processor);
			  updateClimIButton(processor.parentlayout);
			}
			
			if (processor.six_action > -1) {
			  updateSixAction(processor);
			}

			}		


			// The old icons and the info list are cleared before rebuilding. Without this, every
			// call would add duplicate icons and entries.
			removeAllIconsFrom(processor.parentlayout, R.id.ujmap_alert_layout);
			if (processor==localDataProcessor) removeAllMegIcons();
			processor.alertinfoarray.clear();	

			// Lake levels 0 and 1 pass 1 as the seventh argument. Level 2 uses the _3 drawable and
			// passes 3.
			if (processor.currentLake==0) {

				String levelText = "";
				// Levels 0..2 all fall inside the four-entry text array. The bound check only
				// keeps other values from throwing.
				if (processor.currentLake < textlevels_lake.length) levelText = textlevels_lake[processor.currentLake];
				
				AlertWarningInfo awi = new AlertWarningInfo(R.drawable.ujmap_terkep_tavi_0, alert_string_lake, levelText, processor.currentLake, true, R.drawable.terkep_tavi, 1, null, null);
				processor.alertinfoarray.add(awi);
			}


			if (processor.currentLake==1) {

				String levelText = "";
				if (processor.currentLake < textlevels_lake.length) levelText = textlevels_lake[processor.currentLake];

				AlertWarningInfo awi = new AlertWarningInfo(R.drawable.ujmap_terkep_tavi_1, alert_string_lake, levelText, processor.currentLake, true, R.drawable.terkep_tavi, 1, null, null);
				processor.alertinfoarray.add(awi);
			}


			if (processor.currentLake==2) {

				String levelText = "";
				if (processor.currentLake < textlevels_lake.length) levelText = textlevels_lake[processor.currentLake];
				
				AlertWarningInfo awi = new AlertWarningInfo(R.drawable.ujmap_terkep_tavi_3, alert_string_lake, levelText, processor.currentLake, true, R.drawable.terkep_tavi, 3, null, null);
				processor.alertinfoarray.add(awi);
			}



			// Only levels 1..3 add an entry. 0 means no alert, and -1 cannot reach here.
			if ((cur_alert_r>0) && (cur_alert_r<4)) {
				
				int r_id = -1;
				switch (cur_alert_r) {
				case 1: r_id = R.drawable.ujmap_terkep_eso_1; break;
				case 2: r_id = R.drawable.ujmap_terkep_eso_2; break;
				}
				String levelText = "";
				// The bound check keeps a level beyond the text array from throwing; the label is
				// then empty.
				if (cur_alert_r < textlevels_r.length) levelText = textlevels_r[cur_alert_r];
				
				AlertWarningInfo awi = new AlertWarningInfo(r_id, alert_string_r, levelText, cur_alert_r, false, R.drawable.terkep_eso, cur_alert_r, "r","r");
				processor.alertinfoarray.add(awi);
			}

			if ((cur_alert_i>0) && (cur_alert_i<4)) {
				
				int r_id = -1;
				switch (cur_alert_i) {
				case 1: r_id = R.drawable.ujmap_terkep_onoseso_1; break;
				case 2: r_id = R.drawable.ujmap_terkep_onoseso_2; break;
				case 3: r_id = R.drawable.ujmap_terkep_onoseso_3; break;
				}
				String levelText = "";
				if (cur_alert_i < textlevels_i.length) levelText = textlevels_i[cur_alert_i];

				AlertWarningInfo awi = new AlertWarningInfo(r_id, alert_string_i, levelText, cur_alert_i, false, R.drawable.terkep_onoseso, cur_alert_i, "r", "i");
				processor.alertinfoarray.add(awi);
			}

			if ((cur_alert_b>0) && (cur_alert_b<4)) {
				
				int r_id = -1;
				switch (cur_alert_b) {
				case 1: r_id = R.drawable.ujmap_terkep_hofuvas_1; break;
				case 2: r_id = R.drawable.ujmap_terkep_hofuvas_2; break;
				case 3: r_id = R.drawable.ujmap_terkep_hofuvas_3; break;
				}
				String levelText = "";
				if (cur_alert_b < textlevels_b.length) levelText = textlevels_b[cur_alert_b];

				AlertWarningInfo awi = new AlertWarningInfo(r_id, alert_string_b, levelText, cur_alert_b, false, R.drawable.terkep_hofuvas, cur_alert_b, "r", "b");
				processor.alertinfoarray.add(awi);
			}

			if ((cur_alert_w>0) && (cur_alert_w<4)) {
				
				int r_id = -1;
				switch (cur_alert_w) {
				case 1: r_id = R.drawable.ujmap_terkep_szel_1; break;
				case 2: r_id = R.drawable.ujmap_terkep_szel_2; break;
				case 3: r_id = R.drawable.ujmap_terkep_szel_3; break;
				}
				String levelText = "";
				if (cur_alert_w < textlevels_w.length) levelText = textlevels_w[cur_alert_w];

				AlertWarningInfo awi = new AlertWarningInfo(r_id, alert_string_w, levelText, cur_alert_w, false, R.drawable.terkep_szel, cur_alert_w, "r", "w");
				processor.alertinfoarray.add(awi);
			}

			if ((cur_alert_t>0) && (cur_alert_t<4)) {
				
				int r_id = -1;
				switch (cur_alert_t) {
				case 1: r_id = R.drawable.ujmap_terkep_villam_1; break;
				case 2: r_id = R.drawable.ujmap_terkep_villam_2; break;
				case 3: r_id = R.drawable.ujmap_terkep_villam_3; break;
				}
				String levelText = "";
				if (cur_alert_t < textlevels_t.length) levelText = textlevels_t[cur_alert_t];

				AlertWarningInfo awi = new AlertWarningInfo(r_id, alert_string_t, levelText, cur_alert_t, false, R.drawable.terkep_villam, cur_alert_t, "r","t");
				processor.alertinfoarray.add(awi);
			}		


			// Sorbarendezés szint szerint
			Collections.sort(processor.alertinfoarray, new Comparator<AlertWarningInfo>() {
				@Override
				public int compare(AlertWarningInfo p1, AlertWarningInfo p2) {
					if (p1.level<p2.level) return -1;
					if (p1.level>p2.level) return 1;			        
					return 0;
				}
			});				


			// a tavi viharjelzés a lista végére kerül
			int nexttoindex=-1;
			for (int i=0; i<processor.alertinfoarray.size(); i++) {
				AlertWarningInfo awi = processor.alertinfoarray.get(i);
				if (awi.istavi) {
					nexttoindex=i;
				}
			}
			if (nexttoindex>-1) {
				AlertWarningInfo removedAWI = processor.alertinfoarray.remove(nexttoindex);
				processor.alertinfoarray.add(removedAWI);
			}

			// The order of alertinfoarray is the order the icons are added to the layout.
			for (int i=0; i<processor.alertinfoarray.size(); i++) {
				AlertWarningInfo awi = processor.alertinfoarray.get(i);
				if (awi!=null)
				  ujmap_addTerkepIcon(processor, R.id.ujmap_alert_layout, awi.infoImageID, awi.megImageID, awi.level, R.id.rf_linlayout, awi.megTagCat, awi.megTagType);
			}


			boolean alllevels0 = (cur_alert_r==0) && (cur_alert_i==0) && (cur_alert_b==0) && (cur_alert_w==0) && (cur_alert_t==0);
			// A rain level of 4 is a special value. It counts as no alert whatever the other
			// levels are, and below it also keeps the no-alert panel hidden.
			boolean noalert = ((processor.currentLake<0) && (alllevels0)) || cur_alert_r==4;

			// Unlike noalert, this ignores the lake level entirely.
			boolean noalert2 = ((cur_alert_r==0) && (cur_alert_i==0) && (cur_alert_b==0) && (cur_alert_w==0) && (cur_alert_t==0) ) ||
					cur_alert_r==4;


			// These flags need the lists to be non-empty, because a missing list leaves its values
			// at -1, not 0. UV is the exception: -1 counts as no UV warning.
			boolean warnings0 = (cur_warning_r==0) && (cur_warning_i==0) && (cur_warning_b==0) && (cur_warning_w==0) && (cur_warning_t==0);
			boolean extrem0 = (cur_extrem_eso==0) && (cur_extrem_ho==0) && (cur_extrem_kod==0) && (cur_extrem_tfagy==0) && (cur_extrem_xhideg==0) && (cur_extrem_meleg==0) && (cur_extrem_xmeleg==0);

			boolean uv0 = ((cur_uv==-1) || (cur_uv==0));

			boolean nowarnings = ( warnings0 && extrem0 && uv0 ) || (cur_alert_r==4);

			boolean hideJelolje = (noalert2 && nowarnings);
			

			// Warning and extreme icons pass -1 for the first layout and the info image, unlike
			// the alert entries above.
			if (((cur_warning_r>0) && (cur_warning_r<4))) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_eso, cur_warning_r, R.id.rf_linlayout,"f", "r");
			}

			if ((cur_warning_i>0) && (cur_warning_i<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_onoseso, cur_warning_i, R.id.rf_linlayout, "f", "i");
			}

			if ((cur_warning_b>0) && (cur_warning_b<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_hofuvas, cur_warning_b, R.id.rf_linlayout, "f", "b");
			}

			if ((cur_warning_w>0) && (cur_warning_w<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_szel, cur_warning_w, R.id.rf_linlayout, "f", "w");
			}

			if ((cur_warning_t>0) && (cur_warning_t<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_villam, cur_warning_t, R.id.rf_linlayout, "f", "t");
			}

			if ((cur_extrem_eso>0) && (cur_extrem_eso<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_extrem_eso, cur_extrem_eso, R.id.rf_linlayout, "f", "f");
			}	

			if ((cur_extrem_ho>0) && (cur_extrem_ho<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_extrem_ho, cur_extrem_ho, R.id.rf_linlayout, "f", "g");
			}	

			if ((cur_extrem_kod>0) && (cur_extrem_kod<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_extrem_kod, cur_extrem_kod, R.id.rf_linlayout, "f", "h");
			}	

			if ((cur_extrem_tfagy>0) && (cur_extrem_tfagy<4)) {
				// The tag type is "s" even though the value comes from _i.
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_extrem_tfagy, cur_extrem_tfagy, R.id.rf_linlayout, "f", "s");
			}	

			if ((cur_extrem_xhideg>0) && (cur_extrem_xhideg<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_extrem_xhideg, cur_extrem_xhideg, R.id.rf_linlayout, "f", "j");
			}	

			if ((cur_extrem_meleg>0) && (cur_extrem_meleg<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_extrem_meleg, cur_extrem_meleg, R.id.rf_linlayout, "f", "k");
			}	

			if ((cur_extrem_xmeleg>0) && (cur_extrem_xmeleg<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_extrem_xmeleg, cur_extrem_xmeleg, R.id.rf_linlayout, "f", "l");
			}					

			if ((cur_uv>0) && (cur_uv<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_uv, cur_uv, R.id.rf_linlayout, "f", "uv");
			}				


			// megerositesView is used only for the local processor, so it must be set before local
			// data arrives.
			if (processor==localDataProcessor) {
				if (hideJelolje) {
					((TextView)megerositesView.findViewById(R.id.jeloljeText)).setVisibility(View.GONE);
					((TextView)megerositesView.findViewById(R.id.nincssemmiText)).setVisibility(View.VISIBLE);
				}else {
					((TextView)megerositesView.findViewById(R.id.jeloljeText)).setVisibility(View.VISIBLE);
					((TextView)megerositesView.findViewById(R.id.nincssemmiText)).setVisibility(View.GONE);
				}
			}	


			if (noalert) {


				Button i_button = (Button)processor.parentlayout.findViewById(R.id.ujmap_i_button);
				if (i_button!=null) i_button.setVisibility(View.INVISIBLE);				

				// With rain level 4 the info button is hidden but the no-alert panel is not shown.
				if (cur_alert_r!=4) {
					ViewGroup noalertLayout = (ViewGroup)processor.parentlayout.findViewById(R.id.ujmap_noalert_layout);

					if (noalertLayout!=null)		
						noalertLayout.setVisibility(View.VISIBLE);
				}
				
			}else {


				Button i_button = (Button)processor.parentlayout.findViewById(R.id.ujmap_i_button);
				if (i_button!=null) i_button.setVisibility(View.VISIBLE);	

				ViewGroup noalertLayout = (ViewGroup)processor.parentlayout.findViewById(R.id.ujmap_noalert_layout);

				if (noalertLayout!=null)		
					noalertLayout.setVisibility(View.GONE);				
			}


		} else {

			hideTerkepIcons(processor.parentlayout);
		}

		TextView tempview = (TextView)processor.parentlayout.findViewById(R.id.ujmap_temp_textview);
		TextView windlabel = (TextView)processor.parentlayout.findViewById(R.id.windlabel);
		TextView winddirlabel = (TextView)processor.parentlayout.findViewById(R.id.winddirlabel);

		if ((tempview!=null) && (windlabel!=null) && (winddirlabel!=null)) {

			// Any undefined field, or a weather code of 0, shows the "no data" icon and text
			// instead of values.
			if ((processor.ujmapPreswData._t==PreswData.undefval) ||
					(processor.ujmapPreswData._w==PreswData.undefval) ||
					(processor.ujmapPreswData._w==0) ||
					(processor.ujmapPreswData._s==PreswData.undefval) ||
					(processor.ujmapPreswData._d==PreswData.undefval)) {

				ImageView i= (ImageView)processor.parentlayout.findViewById(R.id.ujmap_now_icon);
				if (i!=null){
					i.setVisibility(View.VISIBLE);
					i.setImageResource(getForecastDrawableId(this, "forecast_x"));
				}

				windlabel.setText("Nincs");
				winddirlabel.setText("adat!");
				tempview.setText("");


			}else {

				tempview.setText(processor.ujmapPreswData._t+"°");
				windlabel.setText(processor.ujmapPreswData._s+" km/h");
				// _d indexes winddirlist only within 0..7; other values leave the direction label
				// empty.
				if ((processor.ujmapPreswData._d>-1) && (processor.ujmapPreswData._d<8)) {

					// Speeds below 7 show calm and 7..13 light wind. From 14 up the direction is
					// named, e.g. _s=20 with _d=2 uses winddirlist[2].
					if (processor.ujmapPreswData._s<14) {
						if (processor.ujmapPreswData._s<7)
							winddirlabel.setText("szélcsend");
						else winddirlabel.setText("gyenge szél");
					}else {	

						winddirlabel.setText(MyMapFragment.winddirlist[processor.ujmapPreswData._d]+"-i szél");						
					}
				}else winddirlabel.setText("");
				

				// Sunrise and sunset are computed for today in the default time zone. The
				// comparison is strict, so exactly at sunrise or sunset counts as night.
				Calendar today = Calendar.getInstance();
				TimeZone tz = TimeZone.getDefault();
				Location location = new Location(lat, longi); 
				SunriseSunsetCalculator sunriseSunsetCalculator = new SunriseSunsetCalculator(location, tz);
				Calendar officialSunrise = sunriseSunsetCalculator.getOfficialSunriseCalendarForDate(today);
				Calendar officialSunset = sunriseSunsetCalculator.getOfficialSunsetCalendarForDate(today);

				boolean nappal = false;
				if (today.after(officialSunrise) && today.before(officialSunset))
					nappal = true;

				String forecastlogo="";		
				String postfix="";
				if (nappal==false) postfix="_n";

				// For example _w=3 at night gives "forecast_3_n", and in daytime "forecast_3".
				forecastlogo = "forecast_"+processor.ujmapPreswData._w+postfix;

				   ImageView i= (ImageView)processor.parentlayout.findViewById(R.id.ujmap_now_icon);
				   if (i!=null){
				    i.setVisibility(View.VISIBLE);
				    i.setImageResource(getForecastDrawableId(this, forecastlogo));
				   }
			}
		}
	}		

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
                qai = new QuickActionItem( QuickActionPopup.ACTION_ID_LINK, "", "További információk: www.raldavo.hu/eghajlat/magyarorszag_eghajlata/altalanos_eghajlati_jellemzes/homerseklet/", 0 );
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
                qai = new QuickActionItem( QuickActionPopup.ACTION_ID_LINK, "", "További információk: www.raldavo.hu/eghajlat/magyarorszag_eghajlata/", 0 );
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
                ActivityCompat.requestPermissions( this,  permissions.toArray(new String[0]), LOCFINE_PERMISSION_REQUEST );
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
                int m_left = (int)((wicons.size() * other_width > li.getWidth() && ixd != wicons.size() - 1)? (-1.0 * (wicons.size() * other_width - li.getWidth()) / (wicons.size() - 1.0)) : 0);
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

	private static final String meteora_resolving_error = "meteora_resolving_error";
	private static final String meteora_picture_uri ="meteora_picture_uri";

	// Fills one day slot (0-3) of the 4x4 forecast layout.
	private void update4x4fcast(View views, int locday, FcastData fcdata_loc){
		// Only locday 0 to 3 selects a slot. Any other value leaves all four ids at 0.
		int iconviewid       = 0,		minfoktextviewid = 0,	maxfoktextviewid = 0,	napnametextviewid = 0;
		if (locday == 0) {
			iconviewid        = R.id.widget_forecast_ikon_nap_0;
			minfoktextviewid  = R.id.napfokTextView_min_0;
			maxfoktextviewid  = R.id.napfokTextView_max_0;
			napnametextviewid = R.id.napnameTextView_0;
		} else if (locday == 1) {
		  	iconviewid        = R.id.widget_forecast_ikon_nap_1;
		  	minfoktextviewid  = R.id.napfokTextView_min_1;
		  	maxfoktextviewid  = R.id.napfokTextView_max_1;
		  	napnametextviewid = R.id.napnameTextView_1;
		} else if (locday == 2) {
	  		iconviewid        = R.id.widget_forecast_ikon_nap_2;
	  		minfoktextviewid  = R.id.napfokTextView_min_2;
	  		maxfoktextviewid  = R.id.napfokTextView_max_2;
	  		napnametextviewid = R.id.napnameTextView_2;
	  	} else if (locday == 3) {
  			iconviewid        = R.id.widget_forecast_ikon_nap_3;
  			minfoktextviewid  = R.id.napfokTextView_min_3;
  			maxfoktextviewid  = R.id.napfokTextView_max_3;
  			napnametextviewid = R.id.napnameTextView_3;
  		}

		ImageView imageView_loc    = (ImageView) views.findViewById(iconviewid);
		TextView  textViewmin_loc  = (TextView)  views.findViewById(minfoktextviewid);
		TextView  textViewmax_loc  = (TextView)  views.findViewById(maxfoktextviewid);
		TextView  textViewname_loc = (TextView)  views.findViewById(napnametextviewid);

		  	{
			// A slot is filled only when every field is defined and the icon code is non-zero.
			// Otherwise it is blanked and shows forecast_x.
			if (fcdata_loc    ._l   != FcastData.undefval  && fcdata_loc    ._h   != FcastData.undefval
				&& fcdata_loc    ._p != FcastData.undefval
				&& fcdata_loc    ._w != FcastData.undefval
				&& fcdata_loc    ._d  != FcastData.undefval
				&& fcdata_loc    ._ds  != FcastData.undefstring
				&& fcdata_loc    ._w     != 0) {
				// If any of the four views is missing from the layout, the slot is left untouched.
				if(imageView_loc != null && textViewmin_loc != null && textViewmax_loc != null && textViewname_loc != null ){
					textViewmin_loc.setText(fcdata_loc._l + "\u00B0");
					textViewmax_loc.setText(fcdata_loc._h     + "\u00B0");
					if( getResources() != null && getPackageName() != null){
						// The drawable name is built from the icon code, so _w = 3 looks up
						// "forecast_3". getIdentifier returns 0 when no drawable has that name.
						imageView_loc.setImageResource(getResources().getIdentifier("forecast_" + fcdata_loc._w,"drawable", getPackageName()));
					}
					String[] napnevekrovid = {"H", "K", "SZ", "CS", "P",  "SZ" , "V"};
			  		// _d indexes a seven-entry table, so it must be in the range 0 to 6.
			  		textViewname_loc.setText(napnevekrovid[fcdata_loc._d]);
				}
	  		    
			}else{
				if(imageView_loc != null && textViewmin_loc != null && textViewmax_loc != null && textViewname_loc != null ){
					
					textViewmin_loc.setText("");
					textViewmax_loc.setText("");
					if( getResources() != null && getPackageName() != null){
						imageView_loc.setImageResource(getResources().getIdentifier("forecast_x", "drawable",getPackageName()));
					}
					textViewname_loc.setText("");
				}
				
			} 
		}

	}

	/**
	 * Draws the temperature graph. Real values are used only when all five forecast days have a
	 * defined, non-zero icon code. Otherwise a placeholder with undefined averages and flat 0/10
	 * pairs is drawn.
	 */
	@SuppressLint("NewApi")
	private void update4x4_temp(PreswAbstractDataProcessor psd
			                      ,FcastData fcdata_now ,FcastData fcdata_0 ,FcastData fcdata_1 ,FcastData fcdata_2 ,FcastData fcdata_3 ,FcastData fcdata_4 ){
		
		ImageView imageView_4x4_graf   = (ImageView) psd.parentlayout.findViewById(R.id.widget_imageview_grafikon);
		
		if ( imageView_4x4_graf != null ){

			if (    fcdata_0    ._w != FcastData.undefval
				 && fcdata_1    ._w != FcastData.undefval
				 && fcdata_2    ._w != FcastData.undefval
				 && fcdata_3    ._w != FcastData.undefval
				 && fcdata_4    ._w != FcastData.undefval
				 && fcdata_0    ._w != 0
				 && fcdata_1    ._w != 0
			     && fcdata_2    ._w != 0
			     && fcdata_3    ._w != 0
				 && fcdata_4    ._w != 0){

				// average of the defined climate highs and lows
				double avgtemp_h     = 0.0;
				double  avgtemp_l    = 0.0;

				int fc_th_cntr = 0;
				int fc_tl_cntr = 0;
				for (int dataindx = 0;dataindx < psd.climDataList.size() ; dataindx++) {
					ClimData climData = psd.climDataList.get(dataindx);
					if (climData._th != ClimData.th_undefval){
						avgtemp_h += climData._th;
						fc_th_cntr++;
					}
					if (climData._tl != ClimData.tl_undefval){
						avgtemp_l += climData._tl;
						fc_tl_cntr++;
					}

					}
				// The averages are divided only when both counters are positive, so an empty or
				// all-undefined list never divides by zero. For example, highs of 20 and 24 plus
				// one undefined give 44 / 2 = 22.
				if (fc_th_cntr > 0 && fc_tl_cntr > 0 ){
					avgtemp_h = avgtemp_h / (double) fc_th_cntr;
					avgtemp_l = avgtemp_l / (double) fc_tl_cntr;
					
				} else {
					// Undefined markers stand in for both averages even when only one side lacked
					// data.
					avgtemp_h = ClimData.th_undefval;
					avgtemp_l = ClimData.tl_undefval;
				}
				
				// Current-day values fall back to day 0's forecast unless fcdata_now has a
				// defined, non-zero icon code.
				float fcdata_now_th_fcdata = fcdata_0._h;
				float fcdata_now_tl_fcdata = fcdata_0._l;
				if (fcdata_now    ._w != FcastData.undefval && fcdata_now    ._w != 0){
					fcdata_now_th_fcdata = (float)fcdata_now._h;
					fcdata_now_tl_fcdata = (float)fcdata_now._l;
					
				}
				    int graph_height_int = 0;
				if (getResources() != null){
					graph_height_int = (int) (getResources().getDimension(R.dimen.ujmap_grafikon_height_composite));

				}
				View attachpoint = (View)psd.parentlayout.findViewById(R.id.bottom_clone_include);
				int graph_width_int = 0;
				if (attachpoint != null ){
					// getWidth is 0 until the view has been laid out, and then no graph is drawn.
					graph_width_int = attachpoint.getWidth();
				}

				// Nothing is drawn while either dimension is 0, so the image view keeps its
				// previous bitmap.
				if (graph_width_int > 0 && graph_height_int > 0){
					int color_next_tl = getResources().getColor(R.color.climgraph_1);
					int color_next_th = getResources().getColor(R.color.climgraph_2);
					int color_tl      = getResources().getColor(R.color.climgraph_3);
					int color_th      = getResources().getColor(R.color.climgraph_4);

					int color_fcast_tl = getResources().getColor(R.color.climgraph_5);
					int color_fcast_th = getResources().getColor(R.color.climgraph_6);

					Bitmap climbmp = Graphmapper.getClimTBitmap(this,graph_width_int,graph_height_int,avgtemp_h,avgtemp_l
			                                                           ,fcdata_now_th_fcdata,fcdata_now_tl_fcdata
			        										   		   ,fcdata_0._h, fcdata_0._l
			        										   		   ,fcdata_1._h, fcdata_1._l
			        										   		   ,fcdata_2._h, fcdata_2._l
			        										   		   ,fcdata_3._h, fcdata_3._l
			        										   		   ,fcdata_4._h, fcdata_4._l
			        										   		   ,Color.WHITE
			        										   		   ,new int[]{color_next_tl,color_next_th,color_tl,color_th,color_fcast_tl,color_fcast_th
			        										   		              });
					imageView_4x4_graf.setImageBitmap(climbmp);
				}

				
			}else{
				
				int graph_height_int = 0;
				if (getResources() != null){
					graph_height_int = (int) (getResources().getDimension(R.dimen.ujmap_grafikon_height_composite));

				}
				View attachpoint = (View)psd.parentlayout.findViewById(R.id.bottom_clone_include);
				int graph_width_int = 0;
				if (attachpoint != null ){
					graph_width_int 	  = attachpoint.getWidth();
				}
				
				
				if (graph_width_int > 0 && graph_height_int > 0){
					int color_next_tl = getResources().getColor(R.color.climgraph_1);
					int color_next_th = getResources().getColor(R.color.climgraph_2);
					int color_tl      = getResources().getColor(R.color.climgraph_3);
					int color_th      = getResources().getColor(R.color.climgraph_4);

					int color_fcast_tl = getResources().getColor(R.color.climgraph_5);
					int color_fcast_th = getResources().getColor(R.color.climgraph_6);

					// The placeholder uses undefined climate averages and a low of 0 with a high
					// of 10 for the current day and for days 0 to 4.
					Bitmap climbmp = Graphmapper.getClimTBitmap(this,graph_width_int,graph_height_int,ClimData.th_undefval,ClimData.tl_undefval,10,0
			                                                                      ,10,0
			        										   		   ,10, 0
			        										   		   ,10, 0
			        										   		   ,10, 0
			        										   		   ,10, 0
			        										   		   ,Color.WHITE
			        										   		   ,new int[]{color_next_tl,color_next_th,color_tl,color_th,color_fcast_tl,color_fcast_th
			        										   		              });
					imageView_4x4_graf.setImageBitmap(climbmp);
                    }
				
			}
			
		}

	}

	/**
	 * Returns 0 when resources are unavailable.
	 */
	float getIconSize(Context context){
		float item_size = 0;
		if (context.getResources() != null){
			item_size  = context.getResources().getDimension(R.dimen.widget_4x2_feher_bottom_meret) ;
		}
		return item_size;
	}
	
	/**
	 * Looks up a layout resource by name. It returns 0 when resources are unavailable or no layout
	 * has that name.
	 */
	int getIconImageViewId(Context context,String suffix ){

		int imageid = 0;
		if (context.getResources() != null) {
			imageid = context.getResources().getIdentifier(suffix, "layout",context.getPackageName());
		}
		return imageid;
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle){
		super.onSaveInstanceState(icicle);
		icicle.putString(meteora_picture_uri, mCurrentPhotoUriString);
		icicle.putBoolean(meteora_resolving_error, mResolvingError);

		// mFragment must be non-null and currently added to this activity's fragment manager, or
		// putFragment fails.
		getSupportFragmentManager().putFragment(icicle, "mFragment", mFragment);
	}

	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);
		// Only the photo URI is read back here, under the same key it was saved with.
		mCurrentPhotoUriString = icicle.getString(meteora_picture_uri);
	}

	public static boolean hasPermissions(Context context, ArrayList<String> permissions){
		boolean retVal = true;
		// Below API 23 permissions are granted at install, so this returns true without checking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// A null context or list, or an empty list, also yields true.
			if (context != null  && permissions != null ){
				for (String permission : permissions ){
					int res = ActivityCompat.checkSelfPermission(context, permission);
					if (res != PackageManager.PERMISSION_GRANTED){
						retVal = false;
						// The first permission not granted decides the result.
						break;
					}
				}
			}
		}
		return retVal;
	}

    /**
     * Handles every permission answer by request code. Each case seeds the permissions it needs,
     * overlays the real results, and then does one of three things: proceeds, offers a rationale
     * dialog that re-requests under the same code, or shows a toast. A code not listed here is
     * ignored after the super call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base AppCompatActivity handling runs first, before the request code is inspected.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case LOCFINE_PERMISSION_REQUEST: {
                // Each required permission starts as GRANTED, and the loop then overwrites it with
                // the real result. A permission missing from this answer keeps its seed and counts
                // as granted. For example, with permissions [COARSE, FINE] and results [0, -1],
                // the map ends with FINE = -1 (DENIED), so the rationale branch runs.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // An empty grantResults means no answer was recorded (for example, the request was
                // interrupted). It is treated as a denial and only shows a toast, with no
                // re-request. The loop reads grantResults by the length of permissions, so it
                // relies on the two arrays being parallel.
                if (grantResults.length > 0) {
                    // Fill with actual results from user
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for permissions
                    if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // The flag is set before the connection starts. Background location is
                        // checked only after fine location has been granted, never on a denial.
                        mShouldConnectToLocationServices = true;
                        startConnectToLocationServices();
                        checkBackgroundLocationPermission();
                    } else {
                        // The rationale is true only when the user denied the request but the
                        // system would still show the prompt again. In that case the explanation
                        // dialog offers a second request with the same code 53, and its answer
                        // comes back into this case.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // User gave no for some of the permissions, show maybe a dialog
                            showDialogOK("A pontos helymeghatározásra szükség van az észleléshez és a riasztásokhoz is, bekapcsolja mégis?",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ArrayList<String> permissionsList = new ArrayList<>();
                                                    if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                                            != PackageManager.PERMISSION_GRANTED) {
                                                        // Coarse location is always requested together with
                                                        // fine location, and only when fine location is
                                                        // still missing.
                                                        permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                                        permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                                    }
                                                    // The re-request uses code 53 so its answer is
                                                    // handled again by this same case. If hasPermissions
                                                    // reports the list as covered, location services
                                                    // start directly, as in the granted path.
                                                    if (!hasPermissions(MetDroidActivity.this, permissionsList))
                                                        ActivityCompat.requestPermissions(MetDroidActivity.this,
                                                                permissionsList.toArray(new String[0]), LOCFINE_PERMISSION_REQUEST);
                                                    else {
                                                        mShouldConnectToLocationServices = true;
                                                        startConnectToLocationServices();
                                                        checkBackgroundLocationPermission();
                                                    }
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    // If user click no
                                                    Toast.makeText(MetDroidActivity.this, "Pontos helymeghatározás nélkül a program nem " +
                                                            "működik megfelelően!", Toast.LENGTH_LONG).show();
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            // No rationale after a denial means a new request would not prompt the
                            // user. Only the toast is shown, and location services are not
                            // started.
                            Toast.makeText(this, "Pontos helymeghatározás nélkül a program nem működik megfelelően!",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else
                    Toast.makeText(this, "Pontos helymeghatározás nélkül a program nem működik megfelelően!",
                            Toast.LENGTH_LONG).show();
                // Each case returns here, so no case falls through into the next request code's
                // handling.
                return;
            }
            // Only the notification permission is required under this code.
            case NOTIF_PERMISSION_REQUEST: {
                Map<String, Integer> perms = new HashMap<>();

                perms.put(Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    // Fill with actual results from user
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // A denied notification permission leads back into checkNotifPermission(), which
                    // explains and asks again, only while the system still lets the app ask; after a
                    // final denial a new request would be denied at once and come back here without
                    // end. An empty result only shows a toast and does not ask again.
                    if (perms.get(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS))
                        checkNotifPermission();
                } else
                    Toast.makeText(this, "Az értesítések engedélyezése nélkül a " +
                            "riasztások és a figyelmeztetések nem jelennek meg a készüléken!",
                            Toast.LENGTH_LONG).show();
                return;
            }
            // Camera plus, below R, storage; both must be granted before ARActivity opens.
            case CAMERA_EXTSTORAGE_PERMISSION_REQUEST: {
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // Storage is seeded and checked only below Android R. On R and later this request
                // depends on the camera alone.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                    perms.put(WRITE_STORAGE_PERMISSION, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    // Fill with actual results from user
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // The SDK check comes first in each && so that, on R and later, the storage
                    // lookup never runs; there the storage key was never seeded and may be absent
                    // from the map. Any single denied permission sends the flow to the rationale
                    // branch and keeps ARActivity from starting.
                    if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                            !(perms.get(WRITE_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED)) ||
                            !(perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                        // User gave no for some of the permissions, show maybe a dialog
                        if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE_PERMISSION)) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            // This if and the camera one below are independent. When a rationale applies
                            // to both storage and camera, two dialogs are opened, and each one
                            // re-requests every permission still missing under code 48.
                            if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                    ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE_PERMISSION)))
                                showDialogOK("Az AR radar funkcióhoz szükség van az adattároló elérésére, bekapcsolja mégis?",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ArrayList<String> neededPermissionsList = new ArrayList<>();
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.CAMERA)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.CAMERA);
                                                        }
                                                        // There is no SDK check here because this dialog is
                                                        // only shown below R, where storage is still
                                                        // requested.
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, WRITE_STORAGE_PERMISSION)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(WRITE_STORAGE_PERMISSION);
                                                        }
                                                        if (!hasPermissions(MetDroidActivity.this, neededPermissionsList))
                                                            ActivityCompat.requestPermissions(MetDroidActivity.this,
                                                                    neededPermissionsList.toArray(new String[0]), CAMERA_EXTSTORAGE_PERMISSION_REQUEST);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // If user click no
                                                        Toast.makeText(MetDroidActivity.this, "Az adattároló elérésére nélkül ez a " +
                                                                "funkció nem működik!", Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            }
                                        });
                            // This dialog can follow the storage dialog above. Its positive button
                            // rebuilds the missing list from the live permission state, so
                            // whichever dialog is answered second asks only for what is still
                            // denied.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                                showDialogOK("Az AR radar funkcióhoz szükség van a kamera engedélyezésére, bekapcsolja mégis?",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ArrayList<String> neededPermissionsList = new ArrayList<>();
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.CAMERA)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.CAMERA);
                                                        }
                                                        // This dialog can also appear on R and later, so
                                                        // storage is added only below R, matching what the
                                                        // result handler checks.
                                                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                                                ContextCompat.checkSelfPermission(MetDroidActivity.this, WRITE_STORAGE_PERMISSION)
                                                                        != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(WRITE_STORAGE_PERMISSION);
                                                        }
                                                        if (!hasPermissions(MetDroidActivity.this, neededPermissionsList))
                                                            ActivityCompat.requestPermissions(MetDroidActivity.this,
                                                                    neededPermissionsList.toArray(new String[0]), CAMERA_EXTSTORAGE_PERMISSION_REQUEST);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // If user click no
                                                        Toast.makeText(MetDroidActivity.this, "A kamera engedélyezése nélkül ez a " +
                                                                "funkció nem működik!", Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            }
                                        });
                        } else
                            Toast.makeText(this, "A kért engedélyek nélkül az AR radar funkció nem működik!", Toast.LENGTH_LONG).show();
                    } else {
                        // Reached only when every permission checked above is granted. On R and
                        // later that is the camera alone.
                        Intent i = new Intent(this, ARActivity.class);
                        i.putExtra(ARActivity.fiducial_key, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(ARActivity.fiducial_key, false));
                        startActivity(i);
                    }
                } else
                    Toast.makeText(this, "A kért engedélyek nélkül az AR radar funkció nem működik!", Toast.LENGTH_LONG).show();
                return;
            }
            // Camera only, with no storage requirement, even below R. This is the same target as
            // code 48 but with a smaller set of permissions.
            case CAMERA_PERMISSION_REQUEST: {
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    // Fill with actual results from user
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if ((perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                        Intent i = new Intent(this, ARActivity.class);
                        i.putExtra(ARActivity.fiducial_key, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(ARActivity.fiducial_key, false));
                        startActivity(i);
                    } else {
                        // A single dialog is possible here because only the camera is checked.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            // User gave no for some of the permissions, show maybe a dialog
                            showDialogOK("Az AR radar funkcióhoz szükség van a kamera engedélyezésére, bekapcsolja mégis?",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ArrayList<String> permissionsList = new ArrayList<>();
                                                    if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.CAMERA)
                                                            != PackageManager.PERMISSION_GRANTED) {
                                                        permissionsList.add(Manifest.permission.CAMERA);
                                                    }
                                                    // Re-requests under code 47 so the answer is handled
                                                    // again by this case.
                                                    if (!hasPermissions(MetDroidActivity.this, permissionsList))
                                                        ActivityCompat.requestPermissions(MetDroidActivity.this,
                                                                permissionsList.toArray(new String[0]), CAMERA_PERMISSION_REQUEST);
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    // If user click no
                                                    Toast.makeText(MetDroidActivity.this, "A kamera engedélyezése nélkül ez a " +
                                                            "funkció nem működik!", Toast.LENGTH_LONG).show();
                                                    break;
                                            }
                                        }
                                    });
                        } else
                            Toast.makeText(this, "A kamera engedélyezése nélkül ez a funkció nem működik!", Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(this, "A kamera engedélyezése nélkül ez a funkció nem működik!", Toast.LENGTH_LONG).show();
                return;
            }
            // Fine location plus, below R, storage. When both are granted,
            // dispatchTakePictureIntent is called. The camera is not part of this request.
            case LOCFINE_EXTSTORAGE_PERMISSION_REQUEST: {
                Map<String, Integer> perms = new HashMap<>();
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                    perms.put(WRITE_STORAGE_PERMISSION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    // Fill with actual results from user
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // As in code 48, the SDK test guards the storage lookup, so on R and later
                    // only fine location decides the outcome.
                    if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                            !(perms.get(WRITE_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED)) ||
                            !(perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                        // User gave no for some of the permissions, show maybe a dialog
                        if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE_PERMISSION)) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // This if and the location one below are independent, so storage and location
                            // rationale dialogs can both open, one after another.
                            if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                    ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE_PERMISSION)))
                                showDialogOK("Az adattároló elérésére szükség van a fényképezéshez, bekapcsolja mégis?",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ArrayList<String> neededPermissionsList = new ArrayList<>();
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                                        }
                                                        // There is no SDK check, because this dialog is only
                                                        // reachable below R.
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, WRITE_STORAGE_PERMISSION)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(WRITE_STORAGE_PERMISSION);
                                                        }
                                                        if (!hasPermissions(MetDroidActivity.this, neededPermissionsList))
                                                            ActivityCompat.requestPermissions(MetDroidActivity.this,
                                                                    neededPermissionsList.toArray(new String[0]), LOCFINE_EXTSTORAGE_PERMISSION_REQUEST);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // If user click no
                                                        Toast.makeText(MetDroidActivity.this, "Az adattároló elérésére nélkül a " +
                                                                "fényképezés nem működik!", Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            }
                                        });
                            // This dialog can appear on any SDK, so storage is added below R only.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                                showDialogOK("A pontos helymeghatározásra szükség van az észleléshez és a riasztásokhoz is, bekapcsolja mégis?",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ArrayList<String> neededPermissionsList = new ArrayList<>();
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                                        }
                                                        // This keeps the re-request in line with the seeding
                                                        // at the top of this case, so on R and later only location is asked
                                                        // for.
                                                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                                                ContextCompat.checkSelfPermission(MetDroidActivity.this, WRITE_STORAGE_PERMISSION)
                                                                        != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(WRITE_STORAGE_PERMISSION);
                                                        }
                                                        if (!hasPermissions(MetDroidActivity.this, neededPermissionsList))
                                                            ActivityCompat.requestPermissions(MetDroidActivity.this,
                                                                    neededPermissionsList.toArray(new String[0]), LOCFINE_EXTSTORAGE_PERMISSION_REQUEST);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // If user click no
                                                        Toast.makeText(MetDroidActivity.this, "Pontos helymeghatározás nélkül az " +
                                                                "észlelés nem működik!", Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            }
                                        });
                        } else
                            Toast.makeText(this, "A kért engedélyek nélkül az észlelés nem működik!", Toast.LENGTH_LONG).show();
                    } else
                        dispatchTakePictureIntent(CAMERA_REQUEST);
                } else
                    Toast.makeText(this, "A kért engedélyek nélkül az észlelés nem működik!", Toast.LENGTH_LONG).show();
                return;
            }
            // Fine location, camera and, below R, storage. All of them must be granted before
            // dispatchTakePictureIntent runs.
            case LOCFINE_EXTSTORAGE_CAMERA_PERMISSION_REQUEST: {
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                    perms.put(WRITE_STORAGE_PERMISSION, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    // Fill with actual results from user
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // If any one of the three is denied, the rationale branch runs. The storage
                    // lookup is skipped on R and later because of the SDK test that comes first.
                    if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                            !(perms.get(WRITE_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED)) ||
                            !(perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                            !(perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                        // User gave no for some of the permissions, show maybe a dialog
                        if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE_PERMISSION)) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            // Up to three independent dialogs can open here: storage, location,
                            // then camera. Each one rebuilds the missing list from the live state
                            // and re-requests under code 49.
                            if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                    ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE_PERMISSION)))
                                showDialogOK("Az adattároló elérésére szükség van a fényképezéshez, bekapcsolja mégis?",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ArrayList<String> neededPermissionsList = new ArrayList<>();
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                                        }
                                                        // There is no SDK check, since this dialog only
                                                        // appears below R.
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, WRITE_STORAGE_PERMISSION)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(WRITE_STORAGE_PERMISSION);
                                                        }
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.CAMERA)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.CAMERA);
                                                        }
                                                        if (!hasPermissions(MetDroidActivity.this, neededPermissionsList))
                                                            ActivityCompat.requestPermissions(MetDroidActivity.this,
                                                                    neededPermissionsList.toArray(new String[0]), LOCFINE_EXTSTORAGE_CAMERA_PERMISSION_REQUEST);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // If user click no
                                                        Toast.makeText(MetDroidActivity.this, "Az adattároló elérésére nélkül a " +
                                                                "fényképezés nem működik!", Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            }
                                        });
                            // Location may be denied while storage was granted, so this dialog can
                            // open on its own or after the storage dialog.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                                showDialogOK("A pontos helymeghatározásra szükség van az észleléshez és a riasztásokhoz is, bekapcsolja mégis?",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ArrayList<String> neededPermissionsList = new ArrayList<>();
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                                        }
                                                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                                                ContextCompat.checkSelfPermission(MetDroidActivity.this, WRITE_STORAGE_PERMISSION)
                                                                        != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(WRITE_STORAGE_PERMISSION);
                                                        }
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.CAMERA)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.CAMERA);
                                                        }
                                                        if (!hasPermissions(MetDroidActivity.this, neededPermissionsList))
                                                            ActivityCompat.requestPermissions(MetDroidActivity.this,
                                                                    neededPermissionsList.toArray(new String[0]), LOCFINE_EXTSTORAGE_CAMERA_PERMISSION_REQUEST);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // If user click no
                                                        Toast.makeText(MetDroidActivity.this, "Pontos helymeghatározás nélkül az " +
                                                                "észlelés nem működik!", Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            }
                                        });
                            // This dialog is reached when camera rationale applies, whether or not
                            // the other two dialogs also opened.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                                showDialogOK("A fényképezéshez engedélyezni kell a kamerát, bekapcsolja mégis?",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ArrayList<String> neededPermissionsList = new ArrayList<>();
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                                                            neededPermissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                                                        }
                                                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                                                ContextCompat.checkSelfPermission(MetDroidActivity.this, WRITE_STORAGE_PERMISSION)
                                                                        != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(WRITE_STORAGE_PERMISSION);
                                                        }
                                                        if (ContextCompat.checkSelfPermission(MetDroidActivity.this, Manifest.permission.CAMERA)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            neededPermissionsList.add(Manifest.permission.CAMERA);
                                                        }
                                                        if (!hasPermissions(MetDroidActivity.this, neededPermissionsList))
                                                            ActivityCompat.requestPermissions(MetDroidActivity.this,
                                                                    neededPermissionsList.toArray(new String[0]), LOCFINE_EXTSTORAGE_CAMERA_PERMISSION_REQUEST);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // If user click no
                                                        Toast.makeText(MetDroidActivity.this, "A kamera engedélyezése nélkül a " +
                                                                "fényképezés nem működik!", Toast.LENGTH_LONG).show();
                                                        break;
                                                }
                                            }
                                        });
                        } else
                            Toast.makeText(this, "A kért engedélyek nélkül az észlelés nem működik!", Toast.LENGTH_LONG).show();
                    } else
                        dispatchTakePictureIntent(CAMERA_REQUEST);
                } else
                    Toast.makeText(this, "A kért engedélyek nélkül az észlelés nem működik!", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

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
                                                ActivityCompat.requestPermissions(MetDroidActivity.this, permissions.toArray(new String[0]), NOTIF_PERMISSION_REQUEST);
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
                    ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), NOTIF_PERMISSION_REQUEST);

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
                    ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), B_L_PERMISSION_REQUEST);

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
                ActivityCompat.requestPermissions(MetDroidActivity.this, permissions.toArray(new String[0]), B_L_PERMISSION_REQUEST);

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
                        if(MetDroidActivity.this.current_page_id==page_terkep)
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
                    provider.unixtime = (int) (last_overlay_download_time / 1000);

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


                    provider.unixtime = (int) (last_overlay_download_time / 1000);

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

                provider.unixtime = (int) (System.currentTimeMillis() / 1000);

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
        current_unixtime = (int) (System.currentTimeMillis()/1000);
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

    public PlatformMapPlacesHelper platformMapPlacesHelper = null;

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
            return Downloader.downloadDataWithSavedLatlon(ctx);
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

	/**
	 * Builds one entry per active level from the alert, extreme and UV data, in that fixed order.
	 * Only levels 1 to 3 count; 0 and out-of-range values add nothing, and null inputs are
	 * skipped.
	 */
	public static ArrayList<AlertWarningInfo> getAlertWarningInfoList(Context ctx, AlertData alertData, ExtremData extremData, UVData uvData, String postfix) {
		ArrayList<AlertWarningInfo> lista = new ArrayList<AlertWarningInfo>();
		String elemzes="";
		if(alertData!=null) {
			if ((alertData._r > 0) && (alertData._r <4)){
				// Level text falls back to "" when the table has no entry for the level.
				elemzes = alertData._r<textlevels_r.length ? textlevels_r[alertData._r] : "";
				// The icon is looked up by name, postfix + base + level; for example, an empty
				// postfix and level 2 give "forecast_notif_eso_2". getIdentifier returns 0 when no
				// such drawable exists.
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_eso_"+alertData._r,"drawable",ctx.getPackageName()),alert_string_r,elemzes,alertData._r,false));
			}
			if ((alertData._i > 0) && (alertData._i <4)){
				elemzes = alertData._i<textlevels_i.length ? textlevels_i[alertData._i] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_onoseso_"+alertData._i,"drawable",ctx.getPackageName()),alert_string_i,elemzes,alertData._i,false));
			}
			if ((alertData._b > 0) && (alertData._b <4)){
				elemzes = alertData._b<textlevels_b.length ? textlevels_b[alertData._b] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_hofuvas_"+alertData._b,"drawable",ctx.getPackageName()),alert_string_b,elemzes,alertData._b,false));
			}
			if ((alertData._w > 0) && (alertData._w <4)){
				elemzes = alertData._w<textlevels_w.length ? textlevels_w[alertData._w] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_szel_"+alertData._w,"drawable",ctx.getPackageName()),alert_string_w,elemzes,alertData._w,false));
			}
			if ((alertData._t > 0) && (alertData._t <4)){
				elemzes = alertData._t<textlevels_t.length ? textlevels_t[alertData._t] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_villam_"+alertData._t,"drawable",ctx.getPackageName()),alert_string_t,elemzes,alertData._t,false));
			}
		}

		if(extremData!=null) {
			if ((extremData._f > 0) && (extremData._f <4)){
				elemzes = extremData._f<textlevels_f.length ? textlevels_f[extremData._f] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_extrem_eso_"+extremData._f,"drawable",ctx.getPackageName()),warning_string_f,elemzes,extremData._f,false));
			}
			if ((extremData._g > 0) && (extremData._g <4)){
				elemzes = extremData._g<textlevels_g.length ? textlevels_g[extremData._g] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_extrem_ho_"+extremData._g,"drawable",ctx.getPackageName()),warning_string_g,elemzes,extremData._g,false));
			}
			if ((extremData._h > 0) && (extremData._h <4)){
				elemzes = extremData._h<textlevels_h.length ? textlevels_h[extremData._h] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_extrem_kod_"+extremData._h,"drawable",ctx.getPackageName()),warning_string_h,elemzes,extremData._h,false));
			}
			if ((extremData._i > 0) && (extremData._i <4)){
				elemzes = extremData._i<textlevels_s.length ? textlevels_s[extremData._i] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_extrem_tfagy_"+extremData._i,"drawable",ctx.getPackageName()),warning_string_i,elemzes,extremData._i,false));
			}
			if ((extremData._j > 0) && (extremData._j <4)){
				elemzes = extremData._j<textlevels_j.length ? textlevels_j[extremData._j] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_extrem_xhideg_"+extremData._j,"drawable",ctx.getPackageName()),warning_string_j,elemzes,extremData._j,false));
			}
			if ((extremData._k > 0) && (extremData._k <4)){
				elemzes = extremData._k<textlevels_k.length ? textlevels_k[extremData._k] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_extrem_meleg_"+extremData._k,"drawable",ctx.getPackageName()),warning_string_k,elemzes,extremData._k,false));
			}
			if ((extremData._l > 0) && (extremData._l <4)){
				elemzes = extremData._l<textlevels_l.length ? textlevels_l[extremData._l] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_extrem_xmeleg_"+extremData._l,"drawable",ctx.getPackageName()),warning_string_l,elemzes,extremData._l,false));
			}
		}
		if(uvData!=null) {
			if ((uvData._v > 0) && (uvData._v <4)){
				elemzes = uvData._v<textlevels_uv.length ? textlevels_uv[uvData._v] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_uv_"+uvData._v,"drawable",ctx.getPackageName()),warning_string_uv,elemzes,uvData._v,false));
			}
		}
		return lista;
	}

	/**
	 * Returning false lets the list do its default expand and collapse.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return false;
	}

	void openMeteszImage(MeteszDataClass selected_data) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		String url = Downloader.getMeteszImageURL(selected_data);
		// The viewer is started only when a URL could be built for the selected data.
		if (url != null) {intent.setDataAndType(Uri.parse(url), "image/*");startActivity(intent);}
	}

	/**
	 * The three content pages are mutually exclusive: exactly one is left visible. current_page_id
	 * is 1 here, 2 for nekemfontos and 0 for beallitas, and it is set before updateToolbar runs.
	 */
	void switchToTerkep() {
		RelativeLayout beallitas_layout=findViewById(R.id.beallitas_content_layout);
		RelativeLayout terkep_layout=(RelativeLayout) findViewById(R.id.terkep_content_layout);
		RelativeLayout nekemfontos_layout= findViewById(R.id.nekemfontos_content_layout);
		nekemfontos_layout.setVisibility(View.INVISIBLE);
        beallitas_layout.setVisibility(View.INVISIBLE);
        terkep_layout.setVisibility(View.VISIBLE);
        current_page_id=page_terkep;
		updateToolbar();
    }
	void switchToNekemfontos() {
		RelativeLayout beallitas_layout=findViewById(R.id.beallitas_content_layout);
		RelativeLayout terkep_layout=findViewById(R.id.terkep_content_layout);
		RelativeLayout nekemfontos_layout= findViewById(R.id.nekemfontos_content_layout);
		nekemfontos_layout.setVisibility(View.VISIBLE);
        beallitas_layout.setVisibility(View.INVISIBLE);
        terkep_layout.setVisibility(View.INVISIBLE);
        current_page_id=page_nekemfontos;
		updateToolbar();
	}
	void switchToBeallitas() {
		RelativeLayout beallitas_layout=findViewById(R.id.beallitas_content_layout);
		RelativeLayout terkep_layout=findViewById(R.id.terkep_content_layout);
		RelativeLayout nekemfontos_layout= findViewById(R.id.nekemfontos_content_layout);
		nekemfontos_layout.setVisibility(View.INVISIBLE);
        beallitas_layout.setVisibility(View.VISIBLE);
        terkep_layout.setVisibility(View.INVISIBLE);
        current_page_id=page_beallitas;
		updateToolbar();
	}


	/**
	 * Each overlay_num id maps to its overlay button (overlay_num_vis to the fog button). Any other
	 * id gives -1.
	 */
	int getOverlayButtonId(int id) {
		int ret=-1;
		if(id==overlay_num_alert) ret=R.id.ujmap_overlay_button_alert;
		if(id==overlay_num_temp) ret=R.id.ujmap_overlay_button_temp;
		if(id==overlay_num_preci) ret=R.id.ujmap_overlay_button_preci;
		if(id==overlay_num_wind) ret=R.id.ujmap_overlay_button_wind;
		if(id==overlay_num_cloud) ret=R.id.ujmap_overlay_button_cloud;
		if(id==overlay_num_uv) ret=R.id.ujmap_overlay_button_uv;
		if(id==overlay_num_vis) ret=R.id.ujmap_overlay_button_fog;
		if(id==overlay_num_lake) ret=R.id.ujmap_overlay_button_lake;
		if(id==overlay_num_metesz) ret=R.id.ujmap_overlay_button_metesz;
		if(id==overlay_num_lightning) ret=R.id.ujmap_overlay_button_lightning;
		return ret;
	}

	void updateAnimationTimeLabel(){

	}

    /**
     * Overlay stacking order, highest first: wind 8, preci 6, cloud 5, temp 4, vis 3, uv 2, alert
     * 1. Ids not listed get 0.
     */
    float getZIndexForId(int id) {
        float ret = 0.0f;
        if (id == overlay_num_wind) ret = 8.0f;
        if (id == overlay_num_preci) ret = 6.0f;
        if (id == overlay_num_cloud) ret = 5.0f;
        if (id == overlay_num_temp) ret = 4.0f;
        if (id == overlay_num_vis) ret = 3.0f;
        if (id == overlay_num_uv) ret = 2.0f;
        if (id == overlay_num_alert) ret = 1.0f;

        return ret;
    }



	/**
	 * Downloads the alert feed for one location with retries, then hands the result to the
	 * parameter's data processor.
	 */
	class DataDownloadAsyncTask extends AsyncTask<DataDownloadParams, Integer, DataDownloadParams > {
		int trials=0;
		boolean dirtycancelled=false;
		int maxtrials=20;
		AlertDialog gdprDialog = null;
		Context ctx;
		public DataDownloadAsyncTask(Context ctx){
			this.ctx=ctx;
		}

		@Override
		protected DataDownloadParams doInBackground(DataDownloadParams... params) {
			boolean done;
			String ret="";
			trials=0;
			done=false;
			DataDownloadParams param_ret=null;

			boolean gdpr=false;
			SharedPreferences settings;
			settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			gdpr = settings.getBoolean("meteora_gdpr", false);
			// Nothing is downloaded unless the meteora_gdpr preference is true. Otherwise null is
			// returned and onPostExecute does nothing.
			if(gdpr){
				if(params.length>0) {


					// Only the first parameter is used.
					DataDownloadParams par=params[0];
					param_ret=par;

					float lat=0, lon=0,rad=0;
					String get_alert=null;
					String name=null;
					// A null parameter downloads for 0,0 with zero radius and no alert type or
					// name.
					if(par!=null) { lat = par.lat; lon = par.lon; rad = par.rad; get_alert=par.get_alert; name=par.name; }

					// Up to maxtrials attempts, 20 by default, with a 1 s pause after each empty
					// or null reply. That is about 20 s of waiting plus download time before
					// giving up. Cancellation is checked before every attempt.
					while ((!done) && (trials < maxtrials) && (!isCancelled()) && (!dirtycancelled)) {
						trials += 1;
						ret = Downloader.readAlertJSONFeed(ctx, lat, lon,rad, false, true,get_alert, name);
						if ((ret != null) && (ret.length() > 0)) done = true;
						if (!done) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException ex) {
							}
						}
					}
					boolean sikerult=false;
					// Processing runs here on the background thread, and only for a non-empty
					// reply from an uncancelled task.
					if( (done) && (!isCancelled()) && (!dirtycancelled) ){
						if(par!=null) {
							if (par.dataprocessor != null) {
								sikerult = par.dataprocessor.process(ret);
							}
						}
					}

					// Success stays false when there was no reply, the task was cancelled or no
					// processor was set.
					if(param_ret!=null) {
						param_ret.dataprocess_wassuccessful=sikerult;

					}
				}
			}

			return param_ret;
		}

		@Override
		protected void onPostExecute(DataDownloadParams result) {
			//check dataprocess result and act accordingly
			if(result!=null) {
				// postprocess runs on the UI thread after a successful process. The countdown is
				// restarted only when the activity is not stopping.
				if(result.dataprocess_wassuccessful) { //all OK, we got our data
					if(!stopping) {
						if(result.dataprocessor!=null) result.dataprocessor.postprocess(result.lat,result.lon);
						startCountdown();
						}

				} else {
					// The condition is true only when all maxtrials attempts were used. A failure
					// after fewer attempts does not restart the countdown.
					if( (trials>(maxtrials-1)) && (!stopping)){
						//not OK - retries exceeded
						startCountdown();
					}
				}
			}
		}
	}

	private static class MeteszJelensegMap {
		private static final Map<String, String> mjMap;
		static {
			// Every code is stored twice, bare and with an "e" suffix, mapping to the same text,
			// so a lookup gives the same label either way. Different codes may share a label, as
			// "p100" and "s01" do.
			Map<String, String> aMap = new HashMap<String, String>();
			aMap.put("k01", "párás"); aMap.put("k01e", "párás");
			aMap.put("k02", "ködös"); aMap.put("k02e", "ködös");
			aMap.put("k03", "zúzmarás köd"); aMap.put("k03e", "zúzmarás köd");
			aMap.put("k04", "ködfoltok"); aMap.put("k04e", "ködfoltok");
			aMap.put("k05", "köd (ég látszik)"); aMap.put("k05e", "köd (ég látszik)");
			aMap.put("k06", "zárt zúzmarás köd"); aMap.put("k06e", "zárt zúzmarás köd");
			aMap.put("k07", "sekély köd"); aMap.put("k07e", "sekély köd");
			aMap.put("k08", "száraz légköri homály"); aMap.put("k08e", "száraz légköri homály");
			aMap.put("f01", "derült"); aMap.put("f01e", "derült");
			aMap.put("f82", "kissé felhős"); aMap.put("f82e", "kissé felhős");
			aMap.put("f84", "közepesen felhős"); aMap.put("f84e", "közepesen felhős");
			aMap.put("f86", "erősen felhős"); aMap.put("f86e", "erősen felhős");
			aMap.put("f88", "borult"); aMap.put("f88e", "borult");
			aMap.put("f22", "kissé felhős, magas szintű felhő"); aMap.put("f22e", "kissé felhős, magas szintű felhő");
			aMap.put("f24", "közepesen felhős, magas szintű felhő"); aMap.put("f24e", "közepesen felhős, magas szintű felhő");
			aMap.put("f26", "erősen felhős, magas szintű felhő"); aMap.put("f26e", "erősen felhős, magas szintű felhő");
			aMap.put("f28", "borult, magas szintű felhő"); aMap.put("f28e", "borult, magas szintű felhő");
			aMap.put("f92", "kissé felhős, zivatar felhő"); aMap.put("f92e", "kissé felhős, zivatar felhő");
			aMap.put("f94", "közepesen felhős, zivatar felhő"); aMap.put("f94e", "közepesen felhős, zivatar felhő");
			aMap.put("f96", "erősen felhős, zivatar felhő"); aMap.put("f96e", "erősen felhős, zivatar felhő");
			aMap.put("f98", "borult, zivatar felhő"); aMap.put("f98e", "borult, zivatar felhő");
			aMap.put("c01", "szitálás"); aMap.put("c01e", "szitálás");
			aMap.put("c02", "ónos szitálás"); aMap.put("c02e", "ónos szitálás");
			aMap.put("c03", "eső"); aMap.put("c03e", "eső");
			aMap.put("c04", "ónos eső"); aMap.put("c04e", "ónos eső");
			aMap.put("c05", "havas eső"); aMap.put("c05e", "havas eső");
			aMap.put("c06", "havazás"); aMap.put("c06e", "havazás");
			aMap.put("c07", "hódara"); aMap.put("c07e", "hódara");
			aMap.put("c08", "fagyott eső"); aMap.put("c08e", "fagyott eső");
			aMap.put("c09", "záporeső"); aMap.put("c09e", "záporeső");
			aMap.put("c10", "havas eső zápor"); aMap.put("c10e", "havas eső zápor");
			aMap.put("c11", "hózápor"); aMap.put("c11e", "hózápor");
			aMap.put("c12", "jégdara zápor"); aMap.put("c12e", "jégdara zápor");
			aMap.put("c13", "dörgés"); aMap.put("c13e", "dörgés");
			aMap.put("c14", "zivatar záporesővel"); aMap.put("c14e", "zivatar záporesővel");
			aMap.put("c15", "zivatar hózáporral"); aMap.put("c15e", "zivatar hózáporral");
			aMap.put("c16", "zivatar jégesővel"); aMap.put("c16e", "zivatar jégesővel");
			aMap.put("c17", "jégeső"); aMap.put("c17e", "jégeső");
			aMap.put("c18", "szitálás esővel"); aMap.put("c18e", "szitálás esővel");
			aMap.put("c19", "jégtűk"); aMap.put("c19e", "jégtűk");
			aMap.put("c20", "szemcsés hó"); aMap.put("c20e", "szemcsés hó");
			aMap.put("p100", "szeles"); aMap.put("p100e", "szeles");
			aMap.put("p101", "erős szél"); aMap.put("p101e", "erős szél");
			aMap.put("p01", "viharos szél"); aMap.put("p01e", "viharos szél");
			aMap.put("p04", "sűrű füst"); aMap.put("p04e", "sűrű füst");
			aMap.put("p06", "lebegő por"); aMap.put("p06e", "lebegő por");
			aMap.put("p08", "porforgatag"); aMap.put("p08e", "porforgatag");
			aMap.put("p13", "villogás"); aMap.put("p13e", "villogás");
			aMap.put("p14", "virga"); aMap.put("p14e", "virga");
			aMap.put("p15", "csapadéksáv"); aMap.put("p15e", "csapadéksáv");
			aMap.put("p16", "csapadékhullás miatti látásromlás"); aMap.put("p16e", "csapadékhullás miatti látásromlás");
			aMap.put("p19", "felhőtölcsér"); aMap.put("p19e", "felhőtölcsér");
			aMap.put("p21", "halo"); aMap.put("p21e", "halo");
			aMap.put("p24", "szivárvány"); aMap.put("p24e", "szivárvány");
			aMap.put("p40", "távoli köd"); aMap.put("p40e", "távoli köd");
			aMap.put("s01", "szeles"); aMap.put("s01e", "szeles");
			aMap.put("s02", "erős szél"); aMap.put("s02e", "erős szél");
			aMap.put("s03", "viharos szél"); aMap.put("s03e", "viharos szél");
			aMap.put("s04", "felhőtölcsér"); aMap.put("s04e", "felhőtölcsér");
			aMap.put("s05", "hófúvás"); aMap.put("s05e", "hófúvás");
			aMap.put("s06", "alacsony hófúvás"); aMap.put("s06e", "alacsony hófúvás");
			aMap.put("s07", "porvihar"); aMap.put("s07e", "porvihar");
			// The map is filled first and only then wrapped read-only, so later put calls on mjMap
			// throw UnsupportedOperationException.
			mjMap = Collections.unmodifiableMap(aMap);
		}
	}

	// ================= AsyncTask osztaly az overlayek letoltesere

	/** AsyncTask osztaly az overlayek letoltesere */
	class OverlayAllTimesDownloadTask extends AsyncTask<Float, Integer, ArrayList<String>> {
		Context ctx;
		int overlay_num;
		boolean dirtycancelled = false;
		String overlay_type = "!";
		boolean usepreferences;
		public OverlayAllTimesDownloadTask(Context ctx, int overlay_num, boolean usepreferences){
			this.ctx=ctx;
			this.overlay_num=overlay_num;
			this.usepreferences=usepreferences;
		}
		/**
		 * The Float varargs are ignored, and the overlay is chosen only by overlay_num.
		 */
		protected ArrayList<String> doInBackground(Float... args) {
			ArrayList<String> times = null;
			// If either cancel flag is set, no download happens and times stays null. The
			// dirtycancelled path still reaches onPostExecute, so that null is passed on to
			// setOverlayWithTimes.
			if (!isCancelled() && dirtycancelled == false) {
				Downloader download = new Downloader();
				// overlay_num indexes R.array.overlayValue and must be within its bounds, or the
				// background thread throws ArrayIndexOutOfBoundsException.
				String overlay = getResources().getStringArray(R.array.overlayValue)[overlay_num];
				times = download.readOverlayTimes(ctx, overlay);
			}
			return times;
		}
		protected void onPostExecute(ArrayList<String> times) {
			// Once stopping is set, finished downloads are dropped instead of being applied to
			// overlays.
			if (!stopping)
				setOverlayWithTimes(overlay_num, times, usepreferences);
		}
	}

	// ================= Class MarkerData

	class MarkerData {
		public int _code;
		public float _lat;
		public float _lon;
		public String _url;
		public int _datetime;
		/**
		 * The constructor takes datetime first and code fourth, which is not the order the fields
		 * are declared in, so callers must follow the parameter order.
		 */
		public MarkerData(int datetime, float lat, float lon, int code, String url){
			_datetime = datetime;
			_lat=lat;
			_lon=lon;
			_code=code;
			_url=url;
		}
	}

}
