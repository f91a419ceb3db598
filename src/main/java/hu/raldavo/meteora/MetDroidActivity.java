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

/**
 * The activity handles group and child clicks of its expandable lists itself, through the two
 * listener interfaces it implements.
 */
public class MetDroidActivity extends AppCompatActivity implements
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {




    /**
     * The POP and PRO icon constants reuse the values 0 and 1, so they identify icons only within
     * their own widget family.
     */
    public static int 			POP_WIDGET_ICON_NEW				= 0;
    public static int 			POP_WIDGET_ICON_OMSZ				= 1;
    public static int 			PRO_WIDGET_ICON_NEW				= 0;
    public static int 			PRO_WIDGET_ICON_OMSZ				= 1;
    /**
     * Widget types run without gaps from 0 to 17, with 0 meaning no type.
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

    String WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    String install_id = "noname";

    CountDownTimer cdtimer = null;

    DataDownloadAsyncTask runningdownload = null;

    boolean stopping = false;

    // 60 sec
    int refresh_time_millis = 60000;
    long last_overlay_download_time = 0;

    Menu appmenu = null;

    String tutorialURL = "https://forecast-app.example/index.html";
    String meteszURL_1 = "https://observer-portal.example/auth?username=";
    String meteszURL_2 = "&password=";


    private NotificationCompat.Builder mainnotifbuilder = null;
    private NotificationManager notificationManager = null;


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
     */
    static int overlay_num_none = 0;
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

    int ani_reached_end = 0;
    int current_unixtime = -1;
    int from_unixtime = -1;
    int to_unixtime = -1;
    Boolean isanimating = false;


    private NavigationIconClickListener navigation_icon_click_listener = null;
    RelativeLayout mBackDropLayout = null;


    private Toolbar toolbar;

    private BroadcastReceiver mMessageReceiver;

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

    private boolean mShouldConnectToLocationServices = false;
    private boolean mResolvingError = false;

    private String mCurrentPhotoUriString = null;

    private boolean sersorrunning = false;
    private Sensor myAccelerometer = null;
    private Sensor myMagnetometer = null;
    private SensorEventListener mySensorEventListener;
    /**
     * Static, so every instance of the activity shares one sensor manager reference.
     */
    private static SensorManager mySensorManager = null;

    public QuickActionPopup quickActionPopup = null;
    private QuickActionPopup autoPopup = null;
    public ClickActionPopup clickActionPopup = null;

    AlertDialog pre_eszlelesDialog = null;
    AlertDialog eszlelesDialog = null;
    View megerositesView = null;


    public static String fcastintent = "hu.raldavo.meteora.FCAST_INTENT";
    public boolean fcast_intent = false;
    public static String PRO_MAP_OVERLAY_ID_KEY = "hu.raldavo.meteora.PRO_MAP_OVERLAY_ID_KEY";
    /**
     * Starts at the no-overlay id.
     */
    public int pro_map_overlay_id = overlay_num_none;
    double lat_fcast = 0;
    double lon_fcast = 0;

    int mAppWidgetId = 0;

    /**
     * The values are 0 auto, 1 light only and 2 dark only. They are declared out of numeric order,
     * so go by the number and not the position.
     */
    public static int			PRO_WIDGET_LIGHT_AUTO = 0;
    public static int 			PRO_WIDGET_LIGHT_DARKONLY = 2;
    public static int 			PRO_WIDGET_LIGHT_LIGHTONLY = 1;

    /**
     * The values are 0 cutout, 1 line and 2 emboss, again declared out of numeric order.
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

    public int current_page_id;

    /**
     * The T2 constants and the BOTTOM constants both use 0 and 1, so they are only meaningful
     * within their own group.
     */
    public final static int METEOGRAM_T2_MINMAX = 0;
    public final static int METEOGRAM_T2_ALL = 1;

    public final static int METEOGRAM_BOTTOM_WINDBARD_AND_PRESSURE = 0;
    public final static int METEOGRAM_BOTTOM_WINDDIR_AND_GRAPH = 1;

    public HashMap<Integer, Integer> page_menu_map;

    public HashMap<Integer, Integer> page_menutitle_map;

    public HashMap<Integer, Button> animap;

    LocalDataProcessor localDataProcessor = null;

    Toast pagertoast 											;

    ExpandableListAdapter sajat_listadapter;

    private int animationDelayMsec;

    static String pbegin = "ora_";

    BalatonWDataProcessor balatonWDataProcessor;
    BalatonCDataProcessor balatonCDataProcessor;
    BalatonEDataProcessor balatonEDataProcessor;
    VelenceiDataProcessor velenceiDataProcessor;
    TiszaDataProcessor tiszaDataProcessor;

    Fragment mFragment = null;

    Runnable animationRunnable;

    private Handler animationHandler;

    private boolean custom_initialized;






    int[][] ic_nyil_array;


    AlertDialog backgroundLocationDialog;

    public AlertDialog fontos_alertDialog;

    public PlatformMapPlacesHelper platformMapPlacesHelper;

    AlertDialog showWhatsNewDialog;







}
