/*
 * Downloads weather data from a server and caches it in the default SharedPreferences. It also
 * reads map overlays and their times, uploads photos, builds image URLs and keeps two
 * notifications up to date. Every network method first refreshes the consent notification and
 * stops unless the boolean "meteora_gdpr" is true. It then builds an encrypted "p" token from the
 * install id, the current second and the app version, and appends a caller-built query fragment.
 * readJSONFeed is the shared GET helper: readAlertJSONFeed composes the alert query, and
 * downloadDataWithSavedLatlon retries it and flattens the JSON into indexed preference keys.
 */
package hu.raldavo.meteora;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import de.matthiasmann.twl.utils.PNGDecoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Downloader {
    /**
     * Base URLs end with "/" because servlet names are appended with no separator. The system
     * property "meteora.server" (read once, at class load) replaces both, e.g. for a local stand-in.
     */
    static String methu_server_url = System.getProperty("meteora.server", "https://meteora.raldavo.hu/");
    /**
     * Base URL for getMeteszImageURL and readAlertJSONFeed_metesz; the same system property
     * overrides it, so both bases always resolve to the same value.
     */
    private static String methu_enc_live_server_url = System.getProperty("meteora.server", "https://meteora.raldavo.hu/");
    private static String habl_enc_server_url = "http://localhost:8081/meteora.enc/";
    /**
     * Servlet name that sendMegerosites appends directly to methu_server_url.
     */
    static String methu_photo_servlet = "photo";
    /**
     * Servlet shared by the alert, overlay-times, overlay and metesz requests; readOverlay also
     * builds its own URL from it.
     */
    private static String methu_alert_servlet = "auth";
    private static String methu_marker_servlet = "";
    private static String einstand_alert_servlet = "random.cgi";
    private static String einstand_marker_servlet = "marker.cgi";
    private static String alertURL = "/riasztas";
    private static String taviURL = "/viharjelzes";

    /**
     * Connect timeout in milliseconds, set on every connection opened in this class.
     */
    private static int connection_timeout_millis = 30000; // network timeout
    /**
     * Read timeout in milliseconds; a stalled read throws SocketTimeoutException, which the
     * callers log with the suffix "sTO".
     */
    private static int read_timeout_millis = 50000; // network timeout
    /**
     * readAlertJSONFeed compares this with the age of "meteora_latlontime"; 120000 ms is two
     * minutes.
     */
    private static int latlon_updatedelta_millis = 120000; // max age of the saved coordinates for motion data

    /**
     * 15*60 = 900 seconds.
     */
    public static final int SEC_ALERT_WARNING_RAIN_SHOW_TIMEOUT = 15*60; // seconds
    /**
     * 60*60 = 3600 seconds.
     */
    public static final int SEC_FCAST_UPDATE_INTERVAL = 60*60;

    /**
     * Number of "fcast_<i>_*" slots that downloadDataWithSavedLatlon writes; surplus server
     * entries are dropped and missing ones padded.
     */
    public static final int NUM_FCAST_DATA = 9;
    /**
     * 2*24 = 48 slots, shared by the "precip", "precmmph" and "alert" arrays.
     */
    public static final int NUM_ALERT_DATA = 2*24;
    /**
     * Number of "warning_<i>_*" slots written per download.
     */
    public static final int NUM_WARNING_DATA = 4;
    /**
     * Number of "extrem_<i>_*" slots, with seven fields each.
     */
    public static final int NUM_EXTREM_DATA = 4;
    /**
     * Number of "uv_<i>" slots.
     */
    public static final int NUM_UV_DATA = 2;
    /**
     * Number of "sixh_<i>_*" slots.
     */
    public static final int NUM_SIXH_DATA = 28;
    /**
     * Only one "oclim_0_*" slot is written.
     */
    public static final int NUM_OCLIM_DATA = 1;
    /**
     * Number of "clim_<i>_*" slots.
     */
    public static final int NUM_CLIM_DATA = 9;
    /**
     * Number of values read from each sixh entry's "t2x6" array into keys "sixh_<i>_t2x6<j>".
     */
    public static final int NUM_T2X6_DATA = 6;
    /**
     * Preference key name exposed for other classes; nothing in this class reads or writes it.
     */
    public static final String KEY_UPLOAD_IMAGE_URI_ARRAY = "meteora_img_upload_key_array";
    public static String work_tag_img_upload = "meteora_img_upload";

    /**
     * Used as the request radius in km when a usable saved location exists, so the value is sent
     * as "&rad=1.6".
     */
    public static double radius_at_zoom_12 = 1.6;
    /**
     * Six ascending thresholds. Index k lines up with uv_limit_names[k] and with column k of every
     * row of uv_skintypes_levels.
     */
    public static double[] uv_limits = {0.0, 2.0, 3.0, 5.0, 7.0, 8.0};
    /**
     * Display labels, one per uv_limits entry, in the same order.
     */
    public static String[] uv_limit_names = {"nagyon gyenge", "gyenge", "mérsékelt", "erős", "nagyon erős", "extrém"};
    /**
     * Four rows of six strings each; each column matches the uv_limits index, and the first column
     * is the same in every row.
     */
    public static String[][] uv_skintypes_levels = {{"> 120 perc", "45-60 perc", "30-45 perc", "20-30 perc", "15-20 perc", "10-15 perc"},
            {"> 120 perc", "60-75 perc", "35-60 perc", "25-35 perc", "20-25 perc", "15-20 perc"},
            {"> 120 perc", "80-90 perc", "45-80 perc", "35-45 perc", "30-35 perc", "25-30 perc"},
            {"> 120 perc", "100-120 perc", "60-100 perc", "45-60 perc", "40-45 perc", "30-40 perc"}};

    /**
     * Mode constants for callers; no method here branches on them.
     */
    public static final int MODE_ALERT = 0;
    public static final int MODE_WARNING = 1;
    public static final int MODE_MOTION = 2;
    public static final int rcode = 197580;

    /**
     * Notification tags. tag_motion and tag_gdpr are used below with notification id 0, and
     * cancelling must use the same tag and id pair.
     */
    public static String tag_alert = "meteora_alert";
    public static String tag_warning = "meteora_warning";
    public static String tag_lake = "meteora_lake";
    public static String tag_custom = "meteora_custom";
    public static String tag_motion = "meteora_motion";
    public static String tag_upload = "meteora_upload";
    public static String tag_location = "meteora_location";
    public static String tag_calendar = "meteora_calendar";
    public static String tag_gdpr = "meteora_gdpr";

    /**
     * Request codes; motionintent_id and gdprintent_id are used here. Distinct codes keep the
     * PendingIntents of different notifications from matching and replacing each other.
     */
    public static int uploadintent_id = 100;
    public static int alertintent_id = 101;
    public static int customalertintent_id = 102;
    public static int warningintent_id = 103;
    public static int motionintent_id = 105;
    public static int locationpermission_id = 107;
    public static int storagepermission_id = 108;
    public static int contactspermission_id = 109;
    public static int calendarpermission_id = 110;
    public static int gdprintent_id = 111;

    /*  Downloads the data for the saved location and stores it in the preferences.
        Returns true if the data was downloaded and stored.
    */
    public static boolean downloadDataWithSavedLatlon(Context context_) {
        // Set true by the first non-empty response; it ends the retry loop and gates the parsing
        // block.
        boolean testSuccess = false;
        // Without fine-location permission nothing is requested, no preference changes, and the
        // method returns false.
        boolean hasLocation = (ContextCompat.checkSelfPermission(context_, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context_);

        if(hasLocation) {
            float recentlat = appPreferences.getFloat("meteora_lat", 0.0f);
            float recentlon = appPreferences.getFloat("meteora_lon", 0.0f);
            // Count of successful reads; it rises by at most one per call because the loop exits
            // on the first success.
            int recentdl=  appPreferences.getInt("meteora_downloads", 0);
            float radius_km = (float)radius_at_zoom_12;

            if(Math.abs(recentlat) < 1.0f) { // no meaningful saved location: use a fixed point with a large radius
                // getFloat returns 0.0f when no location was ever saved, so an unset location
                // lands here. The fixed point replaces both coordinates and the radius grows to
                // 300 km, which is sent as "300.0".
                recentlat = 47.180058f;
                recentlon = 19.503904f;
                radius_km = 300;
            }

            String jsonOutput = "";
            int attempt = 0;
            while(!testSuccess && (attempt < 10)) { // read or try to read at most 10 times
                // Attempts run back to back with no pause. readJSONFeed reports every failure as
                // an empty string rather than null, so the length test below is the check that
                // matters.
                attempt++;
                // fixlake=true lets readJSONFeed add the lake and push parameters when a token
                // flag is stored; getfcast=true adds "&fc=1" so the response can carry "fcast".
                jsonOutput = readAlertJSONFeed(context_, recentlat, recentlon, radius_km, true, true); // by default, always fix lake
                if((jsonOutput != null) && (jsonOutput.length() > 0)) {
                    recentdl++;
                    testSuccess = true;
                }
            }
            // One editor serves both the counter and the parsed data. The commit below persists
            // the counter even after ten failures, while the parsed values stay pending until the
            // later commit.
            SharedPreferences.Editor appPreferencesEditor = appPreferences.edit();
            appPreferencesEditor.putInt("meteora_downloads", recentdl);
            appPreferencesEditor.commit();

            // A parse exception skips the second commit, so none of the data keys from a half-read
            // response are saved; only the counter committed above remains.
            if(testSuccess) {
                try {
                    // Seconds since the epoch; it stamps the custom-alert start and end,
                    // "fcast_update_timestamp" and "update_timestamp".
                    long ts3 = System.currentTimeMillis()/1000L;

                    // A body cut short by a read error reaches this line as non-empty text; the
                    // constructor then throws and the outer catch returns false.
                    JSONObject responseJSON = new JSONObject(jsonOutput);

                    try {
                        // getJSONArray throws when the key is missing or not an array. That makes
                        // lake, custom, precip, precmmph, alert, extrem, uv and warning required:
                        // if any is absent, the inner catch abandons the whole update.
                        JSONArray lakeJSONArray = responseJSON.getJSONArray("lake");
                        if(lakeJSONArray.length() > 0) {
                            JSONObject oneObject = lakeJSONArray.getJSONObject(0);
                            if(oneObject.length() > 0) {
                                // Only the first name that names() returns is used, as the lake
                                // name, and its value as the lake alert; any other entries of that
                                // object are ignored.
                                String lname = oneObject.names().getString(0);
                                appPreferencesEditor.putString("lake_name", lname);
                                String lakevalue = oneObject.getString(lname);
                                appPreferencesEditor.putString("lake_alert", lakevalue);
                            }
                        }
                        else {
                            // An empty lake array sets the alert to "-1" but leaves the previously
                            // saved "lake_name" in place.
                            appPreferencesEditor.putString("lake_alert", "-1");
                        }
                        /****************************************************************************************/
                        JSONArray customJSONArray = responseJSON.getJSONArray("custom");
                        if(customJSONArray.length() > 0) {
                            JSONObject oneObject = customJSONArray.getJSONObject(0);
                            String customvalue = oneObject.getString("v");
                            appPreferencesEditor.putString("custom_alert", customvalue);

                            // Stays -1 for any non-numeric "v", which the branch below treats like
                            // "no alert".
                            int cvalue = -1;
                            try {
                                cvalue = Integer.valueOf(oneObject.getString("v"));
                            }
                            catch (NumberFormatException nfe) {
                                // not a number, keep -1
                            }
                            // Start and end, in seconds, bracket one custom-alert episode. Trace:
                            // both 0 and v=1 sets start=ts3. A later v=0 sets end=ts3. A later v=1
                            // with end set opens a new episode by setting start=ts3 and end=0. v=1
                            // while start is set and end is 0 changes nothing.
                            long cStart = appPreferences.getLong("custom_alert_start", 0);
                            long cEnd = appPreferences.getLong("custom_alert_end", 0);

                            if(cvalue == 1) { // alert present now
                                // cStart of 0 means no episode has been recorded yet.
                                if(cStart == 0) // first detection of alert
                                    appPreferencesEditor.putLong("custom_alert_start", ts3);
                                else if(cEnd != 0) { // second alert
                                    appPreferencesEditor.putLong("custom_alert_start", ts3);
                                    appPreferencesEditor.putLong("custom_alert_end", 0);
                                }
                            }
                            else { // alert ended or no custom alert string available
                                // Ends only an open episode; an episode that is already closed
                                // keeps its original end time.
                                if((cStart != 0) && (cEnd == 0))
                                    appPreferencesEditor.putLong("custom_alert_end", ts3);
                            }
                        }
                        else {
                            // An empty "custom" array clears both timestamps, so the next v=1
                            // starts a fresh episode.
                            appPreferencesEditor.putLong("custom_alert_start", 0);
                            appPreferencesEditor.putLong("custom_alert_end", 0);
                        }
                        /****************************************************************************************/
                        JSONArray precipJSONArray = responseJSON.getJSONArray("precip");
                        // Always writes all 48 keys. With a 30-entry array, precip_0..precip_29
                        // get server values and precip_30..precip_47 get "-1", so readers never
                        // find keys left over from an older, longer response.
                        for(int pi = 0; pi < NUM_ALERT_DATA; pi++) {
                            if(precipJSONArray.length() > pi) {
                                JSONObject oneObject = precipJSONArray.getJSONObject(pi);
                                appPreferencesEditor.putString("precip_"+String.valueOf(pi), oneObject.getString("v"));
                            }
                            else
                                appPreferencesEditor.putString("precip_"+String.valueOf(pi), "-1");
                        }
                        /****************************************************************************************/
                        JSONArray precmmphJSONArray = responseJSON.getJSONArray("precmmph");
                        // Same 48-slot padding as precip, stored under "precmmph_<i>".
                        for(int pi = 0; pi < NUM_ALERT_DATA; pi++) {
                            if(precmmphJSONArray.length() > pi) {
                                JSONObject oneObject = precmmphJSONArray.getJSONObject(pi);
                                appPreferencesEditor.putString("precmmph_"+String.valueOf(pi), oneObject.getString("v"));
                            }
                            else
                                appPreferencesEditor.putString("precmmph_"+String.valueOf(pi), "-1");
                        }
                        /****************************************************************************************/
                        JSONArray alertJSONArray = responseJSON.getJSONArray("alert");
                        // Each slot stores six string fields under the suffixes _r, _i, _b, _w, _t
                        // and _m. A slot missing any of them throws and aborts the whole update.
                        for(int ai = 0; ai < NUM_ALERT_DATA; ai++) {
                            if(alertJSONArray.length() > ai) {
                                JSONObject oneObject = alertJSONArray.getJSONObject(ai);
                                appPreferencesEditor.putString("alert_"+String.valueOf(ai)+"_r", oneObject.getString("r"));
                                appPreferencesEditor.putString("alert_"+String.valueOf(ai)+"_i", oneObject.getString("i"));
                                appPreferencesEditor.putString("alert_"+String.valueOf(ai)+"_b", oneObject.getString("b"));
                                appPreferencesEditor.putString("alert_"+String.valueOf(ai)+"_w", oneObject.getString("w"));
                                appPreferencesEditor.putString("alert_"+String.valueOf(ai)+"_t", oneObject.getString("t"));
                                appPreferencesEditor.putString("alert_"+String.valueOf(ai)+"_m", oneObject.getString("m"));
                            }
                            else {
                                appPreferencesEditor.putString("alert_" + String.valueOf(ai) + "_r", "-1");
                                appPreferencesEditor.putString("alert_" + String.valueOf(ai) + "_i", "-1");
                                appPreferencesEditor.putString("alert_" + String.valueOf(ai) + "_b", "-1");
                                appPreferencesEditor.putString("alert_" + String.valueOf(ai) + "_w", "-1");
                                appPreferencesEditor.putString("alert_" + String.valueOf(ai) + "_t", "-1");
                                appPreferencesEditor.putString("alert_" + String.valueOf(ai) + "_m", "-1");
                            }
                        }
                        /****************************************************************************************/
                        JSONArray extremJSONArray = responseJSON.getJSONArray("extrem");
                        // Four slots, each with the seven fields f through l; missing slots get
                        // "-1" in every field.
                        for(int ei = 0; ei < NUM_EXTREM_DATA; ei++) {
                            if(extremJSONArray.length() > ei) {
                                JSONObject oneObject = extremJSONArray.getJSONObject(ei);
                                appPreferencesEditor.putString("extrem_"+String.valueOf(ei)+"_f", oneObject.getString("f"));
                                appPreferencesEditor.putString("extrem_"+String.valueOf(ei)+"_g", oneObject.getString("g"));
                                appPreferencesEditor.putString("extrem_"+String.valueOf(ei)+"_h", oneObject.getString("h"));
                                appPreferencesEditor.putString("extrem_"+String.valueOf(ei)+"_i", oneObject.getString("i"));
                                appPreferencesEditor.putString("extrem_"+String.valueOf(ei)+"_j", oneObject.getString("j"));
                                appPreferencesEditor.putString("extrem_"+String.valueOf(ei)+"_k", oneObject.getString("k"));
                                appPreferencesEditor.putString("extrem_"+String.valueOf(ei)+"_l", oneObject.getString("l"));
                            }
                            else {
                                appPreferencesEditor.putString("extrem_" + String.valueOf(ei) + "_f", "-1");
                                appPreferencesEditor.putString("extrem_" + String.valueOf(ei) + "_g", "-1");
                                appPreferencesEditor.putString("extrem_" + String.valueOf(ei) + "_h", "-1");
                                appPreferencesEditor.putString("extrem_" + String.valueOf(ei) + "_i", "-1");
                                appPreferencesEditor.putString("extrem_" + String.valueOf(ei) + "_j", "-1");
                                appPreferencesEditor.putString("extrem_" + String.valueOf(ei) + "_k", "-1");
                                appPreferencesEditor.putString("extrem_" + String.valueOf(ei) + "_l", "-1");
                            }
                        }
                        /****************************************************************************************/
                        JSONArray uvJSONArray = responseJSON.getJSONArray("uv");
                        // Two slots; UV values stay strings and are compared with uv_limits
                        // elsewhere.
                        for(int ui = 0; ui < NUM_UV_DATA; ui++) {
                            if(uvJSONArray.length() > ui) {
                                JSONObject oneObject = uvJSONArray.getJSONObject(ui);
                                appPreferencesEditor.putString("uv_"+String.valueOf(ui), oneObject.getString("v"));
                            }
                            else
                                appPreferencesEditor.putString("uv_"+String.valueOf(ui), "-1");
                        }
                        /****************************************************************************************/
                        if(responseJSON.has("auto")) {
                            // Stored only when the response has "auto"; otherwise the key is reset
                            // to an empty string so an old value is not reused.
                            String compositeOverlayKey = responseJSON.getString("auto");
                            if(compositeOverlayKey != null) {
                                appPreferencesEditor.putString("meteora_auto_compositeoverlay_key", compositeOverlayKey);
                            }
                            else
                                appPreferencesEditor.putString("meteora_auto_compositeoverlay_key", "");
                        }
                        else
                            appPreferencesEditor.putString("meteora_auto_compositeoverlay_key", "");

                        /****************************************************************************************/
                        JSONArray warningJSONArray = responseJSON.getJSONArray("warning");
                        // Four slots laid out like the alert slots, with the same six suffixes and
                        // "-1" padding.
                        for(int wi = 0; wi < NUM_WARNING_DATA; wi++) {
                            if(warningJSONArray.length() > wi) {
                                JSONObject oneObject = warningJSONArray.getJSONObject(wi);
                                appPreferencesEditor.putString("warning_"+String.valueOf(wi)+"_r", oneObject.getString("r"));
                                appPreferencesEditor.putString("warning_"+String.valueOf(wi)+"_i", oneObject.getString("i"));
                                appPreferencesEditor.putString("warning_"+String.valueOf(wi)+"_b", oneObject.getString("b"));
                                appPreferencesEditor.putString("warning_"+String.valueOf(wi)+"_w", oneObject.getString("w"));
                                appPreferencesEditor.putString("warning_"+String.valueOf(wi)+"_t", oneObject.getString("t"));
                                appPreferencesEditor.putString("warning_"+String.valueOf(wi)+"_m", oneObject.getString("m"));
                            }
                            else {
                                appPreferencesEditor.putString("warning_" + String.valueOf(wi) + "_r", "-1");
                                appPreferencesEditor.putString("warning_" + String.valueOf(wi) + "_i", "-1");
                                appPreferencesEditor.putString("warning_" + String.valueOf(wi) + "_b", "-1");
                                appPreferencesEditor.putString("warning_" + String.valueOf(wi) + "_w", "-1");
                                appPreferencesEditor.putString("warning_" + String.valueOf(wi) + "_t", "-1");
                                appPreferencesEditor.putString("warning_" + String.valueOf(wi) + "_m", "-1");
                            }
                        }
                        /****************************************************************************************/
                        if(!responseJSON.isNull("fcast")) {
                            // isNull is true both for a missing key and for JSON null, so "fcast"
                            // is optional. When it is absent the stored forecast and its timestamp
                            // stay as they were.
                            JSONArray fcastJSONArray = responseJSON.getJSONArray("fcast");
                            // Written only when a forecast arrived, so it records the age of the
                            // stored "fcast_*" values rather than of the whole download.
                            appPreferencesEditor.putLong("fcast_update_timestamp", ts3);

                            for(int fi = 0; fi < NUM_FCAST_DATA; fi++) {
                                if(fcastJSONArray.length() > fi) {
                                    JSONObject oneObject = fcastJSONArray.getJSONObject(fi);
                                    appPreferencesEditor.putString("fcast_"+String.valueOf(fi)+"_l", oneObject.getString("l"));
                                    appPreferencesEditor.putString("fcast_"+String.valueOf(fi)+"_h", oneObject.getString("h"));
                                    appPreferencesEditor.putString("fcast_"+String.valueOf(fi)+"_w", oneObject.getString("w"));
                                    appPreferencesEditor.putString("fcast_"+String.valueOf(fi)+"_p", oneObject.getString("p"));
                                    appPreferencesEditor.putString("fcast_"+String.valueOf(fi)+"_d", oneObject.getString("d"));
                                    appPreferencesEditor.putString("fcast_"+String.valueOf(fi)+"_ds", oneObject.getString("ds"));
                                }
                                else {
                                    // Padding uses the placeholder values defined in FcastData
                                    // instead of "-1"; "_ds" uses its string placeholder.
                                    appPreferencesEditor.putString("fcast_" + String.valueOf(fi) + "_l", "" + FcastData.undefval);
                                    appPreferencesEditor.putString("fcast_" + String.valueOf(fi) + "_h", "" + FcastData.undefval);
                                    appPreferencesEditor.putString("fcast_" + String.valueOf(fi) + "_w", "" + FcastData.undefval);
                                    appPreferencesEditor.putString("fcast_" + String.valueOf(fi) + "_p", "" + FcastData.undefval);
                                    appPreferencesEditor.putString("fcast_" + String.valueOf(fi) + "_d", "" + FcastData.undefval);
                                    appPreferencesEditor.putString("fcast_" + String.valueOf(fi) + "_ds", "" + FcastData.undefstring);
                                }
                            }
                        }
                        /****************************************************************************************/
                        if(!responseJSON.isNull("sixh")) {
                            // Optional section with 28 slots. A present entry writes seven fields
                            // plus its t2x6 values. For slots past the end of the array only "_w"
                            // is overwritten with the placeholder.
                            JSONArray sixhJSONArray = responseJSON.getJSONArray("sixh");

                            for(int si = 0; si < NUM_SIXH_DATA; si++) {
                                if(sixhJSONArray.length() > si) {
                                    JSONObject oneObject = sixhJSONArray.getJSONObject(si);
                                    appPreferencesEditor.putString("sixh_"+String.valueOf(si)+"_w", oneObject.getString("w"));
                                    appPreferencesEditor.putString("sixh_"+String.valueOf(si)+"_p", oneObject.getString("p"));
                                    appPreferencesEditor.putString("sixh_"+String.valueOf(si)+"_wg", oneObject.getString("wg"));
                                    appPreferencesEditor.putString("sixh_"+String.valueOf(si)+"_wd", oneObject.getString("wd"));
                                    appPreferencesEditor.putString("sixh_"+String.valueOf(si)+"_pr", oneObject.getString("pr"));
                                    appPreferencesEditor.putString("sixh_"+String.valueOf(si)+"_t2", oneObject.getString("t2"));
                                    appPreferencesEditor.putString("sixh_"+String.valueOf(si)+"_ws",oneObject.getString("ws"));

                                    // A missing "t2x6" array is caught here, so that slot keeps
                                    // its seven new fields and the rest of the update carries on.
                                    try {
                                        JSONArray t2x6Array = oneObject.getJSONArray("t2x6");
                                        for(int ti = 0; ti < NUM_T2X6_DATA; ti++) {
                                            if(t2x6Array.length() > ti) {
                                                String value = t2x6Array.getString(ti);
                                                appPreferencesEditor.putString("sixh_" + String.valueOf(si) + "_t2x6"+String.valueOf(ti), value);
                                            }
                                            else
                                                appPreferencesEditor.putString("sixh_" + String.valueOf(si) + "_t2x6"+String.valueOf(ti), ""+FcastData.undefval);
                                        }
                                    }
                                    catch (JSONException je) {
                                        // a missing t2x6 field is ignored
                                    }
                                }
                                else
                                    appPreferencesEditor.putString("sixh_" + String.valueOf(si) + "_w", ""+FcastData.undefval);
                            }
                        }
                        /****************************************************************************************/
                        if(!responseJSON.isNull("oclim")) {
                            // Optional; the single slot stores three values and their remark
                            // strings. When padded, the remarks are empty strings and the values
                            // use the OClimData placeholders.
                            JSONArray oclimJSONArray = responseJSON.getJSONArray("oclim");

                            for(int oi = 0; oi < NUM_OCLIM_DATA; oi++) {
                                if(oclimJSONArray.length() > oi) {
                                    JSONObject oneObject = oclimJSONArray.getJSONObject(oi);
                                    appPreferencesEditor.putString("oclim_"+String.valueOf(oi)+"_oth", oneObject.getString("oth"));
                                    appPreferencesEditor.putString("oclim_"+String.valueOf(oi)+"_othrmk", oneObject.getString("othrmk"));
                                    appPreferencesEditor.putString("oclim_"+String.valueOf(oi)+"_otl", oneObject.getString("otl"));
                                    appPreferencesEditor.putString("oclim_"+String.valueOf(oi)+"_otlrmk", oneObject.getString("otlrmk"));
                                    appPreferencesEditor.putString("oclim_"+String.valueOf(oi)+"_oph", oneObject.getString("oph"));
                                    appPreferencesEditor.putString("oclim_"+String.valueOf(oi)+"_ophrmk", oneObject.getString("ophrmk"));
                                }
                                else {
                                    appPreferencesEditor.putString("oclim_" + String.valueOf(oi) + "_oth", "" + OClimData.oth_undefval);
                                    appPreferencesEditor.putString("oclim_" + String.valueOf(oi) + "_othrmk", "");
                                    appPreferencesEditor.putString("oclim_" + String.valueOf(oi) + "_otl", "" + OClimData.otl_undefval);
                                    appPreferencesEditor.putString("oclim_" + String.valueOf(oi) + "_otlrmk", "");
                                    appPreferencesEditor.putString("oclim_" + String.valueOf(oi) + "_oph", "" + OClimData.oph_undefval);
                                    appPreferencesEditor.putString("oclim_" + String.valueOf(oi) + "_ophrmk", "");
                                }
                            }
                        }
                        /****************************************************************************************/
                        if(!responseJSON.isNull("clim")) {
                            // Optional; nine slots of four fields, padded with the placeholders
                            // from ClimData.
                            JSONArray climJSONArray = responseJSON.getJSONArray("clim");

                            for(int ci = 0; ci < NUM_CLIM_DATA; ci++) {
                                if(climJSONArray.length() > ci) {
                                    JSONObject oneObject = climJSONArray.getJSONObject(ci);
                                    appPreferencesEditor.putString("clim_"+String.valueOf(ci)+"_d", oneObject.getString("d"));
                                    appPreferencesEditor.putString("clim_"+String.valueOf(ci)+"_th", oneObject.getString("th"));
                                    appPreferencesEditor.putString("clim_"+String.valueOf(ci)+"_tl", oneObject.getString("tl"));
                                    appPreferencesEditor.putString("clim_"+String.valueOf(ci)+"_pa", oneObject.getString("pa"));
                                }
                                else {
                                    appPreferencesEditor.putString("clim_" + String.valueOf(ci) + "_d", "" + ClimData.d_undefval);
                                    appPreferencesEditor.putString("clim_" + String.valueOf(ci) + "_th", "" + ClimData.th_undefval);
                                    appPreferencesEditor.putString("clim_" + String.valueOf(ci) + "_tl", "" + ClimData.tl_undefval);
                                    appPreferencesEditor.putString("clim_" + String.valueOf(ci) + "_pa", "" + ClimData.pa_undefval);
                                }
                            }
                        }
                        /****************************************************************************************/
                        if(!responseJSON.isNull("presw")) {
                            // Each field of the first object is checked with has(), so an
                            // individual missing field gets the FcastData placeholder instead of
                            // aborting. An empty list sets all ten placeholders.
                            JSONArray preswJSONArray = responseJSON.getJSONArray("presw");

                            if(preswJSONArray.length() > 0) {
                                JSONObject oneObject = preswJSONArray.getJSONObject(0);
                                if(oneObject.has("t")) appPreferencesEditor.putString("presw_t", oneObject.getString("t")); else appPreferencesEditor.putString("presw_t", "" + FcastData.undefval);
                                if(oneObject.has("w")) appPreferencesEditor.putString("presw_w", oneObject.getString("w")); else appPreferencesEditor.putString("presw_w", "" + FcastData.undefval);
                                if(oneObject.has("s")) appPreferencesEditor.putString("presw_s", oneObject.getString("s")); else appPreferencesEditor.putString("presw_s", "" + FcastData.undefval);
                                if(oneObject.has("d")) appPreferencesEditor.putString("presw_d", oneObject.getString("d")); else appPreferencesEditor.putString("presw_d", "" + FcastData.undefval);
                                if(oneObject.has("ra")) appPreferencesEditor.putString("presw_ra", oneObject.getString("ra")); else appPreferencesEditor.putString("presw_ra", "" + FcastData.undefval);
                                if(oneObject.has("cl")) appPreferencesEditor.putString("presw_cl", oneObject.getString("cl")); else appPreferencesEditor.putString("presw_cl", "" + FcastData.undefval);
                                if(oneObject.has("vi")) appPreferencesEditor.putString("presw_vi", oneObject.getString("vi")); else appPreferencesEditor.putString("presw_vi", "" + FcastData.undefval);
                                if(oneObject.has("ww")) appPreferencesEditor.putString("presw_ww", oneObject.getString("ww")); else appPreferencesEditor.putString("presw_ww", "" + FcastData.undefval);
                                if(oneObject.has("u")) appPreferencesEditor.putString("presw_u", oneObject.getString("u")); else appPreferencesEditor.putString("presw_u", "" + FcastData.undefval);
                                if(oneObject.has("q")) appPreferencesEditor.putString("presw_q", oneObject.getString("q")); else appPreferencesEditor.putString("presw_q", "" + FcastData.undefval);
                            }
                            else { // list is empty
                                appPreferencesEditor.putString("presw_t", "" + FcastData.undefval);
                                appPreferencesEditor.putString("presw_w", "" + FcastData.undefval);
                                appPreferencesEditor.putString("presw_s", "" + FcastData.undefval);
                                appPreferencesEditor.putString("presw_d", "" + FcastData.undefval);
                                appPreferencesEditor.putString("presw_ra", "" + FcastData.undefval);
                                appPreferencesEditor.putString("presw_cl", "" + FcastData.undefval);
                                appPreferencesEditor.putString("presw_vi", "" + FcastData.undefval);
                                appPreferencesEditor.putString("presw_ww", "" + FcastData.undefval);
                                appPreferencesEditor.putString("presw_u", "" + FcastData.undefval);
                                appPreferencesEditor.putString("presw_q", "" + FcastData.undefval);
                            }
                        }
                        /****************************************************************************************/
                        if(!responseJSON.isNull("fcm")) { // messaging token reset requested by the server
                            // Takes only the first object. Any "v" that contains the character '0'
                            // triggers the unregister, e.g. both "0" and "10".
                            JSONArray fcmJSONArray = responseJSON.getJSONArray("fcm");
                            if(fcmJSONArray.length() > 0) {
                                JSONObject oneObject = fcmJSONArray.getJSONObject(0);
                                String fcmValue = oneObject.getString("v");
                                if(fcmValue.contains("0")) // unregister the messaging token
                                    PlatformMessagingHelper.unregToken(context_);
                            }
                        }
                        /****************************************************************************************/
                        appPreferencesEditor.putLong("update_timestamp", ts3);
                        // "update_timestamp" goes into the same commit, so it is saved only
                        // together with a fully parsed response.
                        appPreferencesEditor.commit();

                        // Only this path returns true; every earlier exit falls through to false.
                        return true;
                    }
                    catch (Exception e) {
                        // Catches a missing required key or field and a failure inside the
                        // messaging call; the pending edits are not committed.
                        e.printStackTrace();
                    }
                }
                catch (Exception e) {
                    // Catches a body that is not a JSON object.
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * Sends a confirmation request for a chosen point through the photo servlet, with the saved
     * credentials. It returns "OK" when the server's "upload" text ends in "OK", the server's text
     * otherwise, and a fixed network-error message when the response cannot be read.
     */
    public String sendMegerosites(Context context_, float selectedLat, float selectedLon, String megeroType) {
        // The fragment starts with "&" because readJSONFeed appends it right after "?p=<token>".
        String qex = "&lat=" + String.valueOf(selectedLat) + "&lon=" + String.valueOf(selectedLon);
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context_);
        String email = appPreferences.getString("metesz_email", "");
        String password = appPreferences.getString("metesz_password", "");
        try {
            // Credentials are URL-encoded as UTF-8; if encoding throws, the remaining parameters
            // are still sent.
            qex = qex + "&email=" + URLEncoder.encode(email, "UTF-8");
            qex = qex + "&pw=" + URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Appended without encoding, so callers must pass a complete "&name=value" fragment.
        qex = qex + megeroType;

        // fixlake=true lets readJSONFeed add the push and lake parameters when a token flag is
        // stored.
        String cquery = Downloader.readJSONFeed(context_, methu_server_url, methu_photo_servlet, qex, true, false);
        String ret;
        try {
            // An empty body from a failed request makes the constructor throw JSONException, which
            // yields the network-error message.
            JSONObject uploadJSON = new JSONObject(cquery);
            String textdata = uploadJSON.getString("upload");
            // Example: "ERR" is returned as is, while any text ending in "OK" collapses to "OK".
            if(textdata != null && !textdata.endsWith(("OK")))
                ret = textdata;
            else
                ret = "OK";
        }
        catch (JSONException e) {
            ret = "Hálózati hiba.";
        }
        return ret;
    }


    public ArrayList<String> readOverlayTimes(Context context_, String overlay_id) {
        // overlay_id goes into the query unencoded, so it must already be URL-safe.
        String qex = "&it=" + overlay_id;
        qex = qex + "&ig=a"; // specialcase code for reading overlay times
        // Both flags are false, so the query always carries "&push=false" and no lake parameter.
        String cquery = readJSONFeed(context_, methu_server_url, methu_alert_servlet, qex, false, false);

        ArrayList<String> overlays = new ArrayList<String>();

        // readJSONFeed returns "" on failure; new JSONArray("") throws and the list comes back
        // empty.
        if(cquery != null) {
            try {
                JSONArray tetiJSONArray = new JSONArray(cquery);
                for(int tt = 0; tt < tetiJSONArray.length(); tt++) {
                    JSONObject oneObject = tetiJSONArray.getJSONObject(tt);
                    // Each element must have "a". An element without it stops the loop, keeping
                    // the codes collected so far in server order.
                    String nowTimeCode = oneObject.getString("a");
                    overlays.add(nowTimeCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return overlays;
    }


    /**
     * Downloads one overlay PNG and decodes it as RGBA straight into provider.data. The array must
     * hold at least width*height*4 bytes; a smaller array makes decode throw, which the catch
     * below swallows. Every failure leaves the array unchanged or partly written and reports
     * nothing to the caller.
     */
    public void readOverlay(Context context_, int ig,  String overlay_id, String qex, DataProvider provider) {
        // ig is appended as a decimal number; qex is appended after it unencoded.
        String overlayq = "&it=" + overlay_id + "&ig=" + ig;
        String mapservlet = methu_server_url + methu_alert_servlet;
        // Declared as HttpURLConnection rather than HttpsURLConnection, so both http and https
        // bases work here.
        HttpURLConnection urlConnection = null;
        // A process-wide property; combined with the "connection: close" header, each request gets
        // a fresh connection.
        System.setProperty("http.keepAlive", "false");
        try {
            // Posts or cancels the consent notification before the flag is checked, so a refused
            // request still leaves the user a prompt.
            updateGDPRNotification(context_);
            SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context_);
            Boolean gdpr = appPreferences.getBoolean("meteora_gdpr", false);
            // Throwing jumps to the generic catch, so no request is made without consent.
            if(!gdpr)
                throw new Exception();

            long ts3 = System.currentTimeMillis()/1000L;
            String install_id = appPreferences.getString("meteora_install_id", "noname");
            String versionString = AppVersion.getVersionString(context_);

            // Token layout: prefix + install id + "_" + seconds + "_" + version. A missing install
            // id falls back to "noname".
            String mylocation_string_local_raw = MetDroidActivity.pbegin + install_id+ "_"+String.valueOf(ts3) + "_" + versionString;
            byte[] encrypted = XXTEA.encrypt(mylocation_string_local_raw.getBytes(), XXTEA.key);
            // URL-safe Base64 without line breaks can still end in "=" padding, which URLEncoder
            // turns into "%3D".
            String mylocation_string_local = URLEncoder.encode(Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP), "ISO-8859-1");

            Boolean istoken = appPreferences.getBoolean("meteora_install_id_istoken", false);
            String tokenmode = "&push=false";

            // Parameter order: p, it, ig, the caller's fragment, then "&push=false".
            String newurlstring = mapservlet + "?p="+mylocation_string_local+overlayq+qex + tokenmode;
            URL urlToRequest = new URL(newurlstring);

            urlConnection = (HttpURLConnection) urlToRequest.openConnection();

            if(urlConnection != null) {
                urlConnection.setConnectTimeout(connection_timeout_millis);
                urlConnection.setReadTimeout(read_timeout_millis);
                urlConnection.setUseCaches(false);
                urlConnection.setDoOutput(false); // there is no data transfer, GET method is used
                urlConnection.setRequestProperty("connection", "close");

                // A non-success HTTP status makes getInputStream throw IOException, which ends the
                // method silently.
                InputStream responseInputStream = urlConnection.getInputStream();
                if(responseInputStream != null) {
                    if(provider != null) {
                        if(provider.data != null) {
                            // Does nothing when provider or its data array is null, although the
                            // body has already been requested.
                            PNGDecoder decoder = new PNGDecoder(responseInputStream);
                            ByteBuffer buf = ByteBuffer.wrap(provider.data);
                            // The buffer wraps provider.data, so pixels land in that array with no
                            // copy; the stride is width*4 bytes per row for RGBA.
                            decoder.decode(buf, decoder.getWidth() * 4, PNGDecoder.Format.RGBA);
                        }
                    }
                }
            }
        } catch (MalformedURLException murle) {
            // errors are ignored, the overlay stays unchanged
        }
        catch (SocketTimeoutException ste) {
        }
        catch (IOException ioe) {
        }
        catch (Exception e) {
        }
        catch (OutOfMemoryError ooe) {
        }
        finally {
            // Runs on every path, including a consent refusal, where the connection is still null.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Builds an image URL with no network call. It returns null when any part of the identity is
     * missing; Integer.MIN_VALUE marks an unset unixtime.
     */
    public static String getMeteszImageURL(MeteszDataClass mdc) {
        if((mdc == null) || (mdc.userid == null) || (mdc.staid == null) || (mdc.unixtime == Integer.MIN_VALUE))
            return null;

        try {
            // The identity string is userid + "_" + staid + "_" + unixtime. It is encrypted and
            // Base64-encoded the same way as the request token.
            String encrypted_image_id_raw = mdc.userid + "_" + mdc.staid + "_" + mdc.unixtime;
            byte[] encrypted = XXTEA.encrypt(encrypted_image_id_raw.getBytes(), XXTEA.key);
            String encrypted_image_id = URLEncoder.encode(Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP), "ISO-8859-1");

            // The result is the enc-live base, then "img?p=", then the encoded identity.
            String url = methu_enc_live_server_url+"img?p="+encrypted_image_id;
            return url;
        }
        catch (UnsupportedEncodingException e) {
            // Falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    // downloads the metesz data
    public static String readAlertJSONFeed_metesz(Context context_) {
        // Both flags are false below, so the query gets "&push=false" and no lake parameter.
        String qex = "&mtsz=1"; // special code for metesz data refresh
        String cquery = readJSONFeed(context_, methu_enc_live_server_url, methu_alert_servlet, qex, false, false);
        return cquery;
    }

    /**
     * Convenience overload with no named place, which sends no name key and passes push=false to
     * readJSONFeed.
     */
    public static String readAlertJSONFeed(Context context_, float selectedLat, float selectedLon, float radius_km, boolean fixlake, boolean getfcast) {
        return readAlertJSONFeed(context_, selectedLat, selectedLon, radius_km, fixlake, getfcast, null, null);
    }


    /*
     *  requests the alert data for the given location and radius
     */
    public static String readAlertJSONFeed(Context context_, float selectedLat, float selectedLon, float radius_km, boolean fixlake, boolean getfcast, String nameKeyType, String nameKey) {
        // Coordinates use Float.toString, e.g. 47.180058f becomes "47.180058" and a radius of 300f
        // becomes "300.0".
        String qex = "&v=true&lat=" + String.valueOf(selectedLat) + "&lon=" + String.valueOf(selectedLon);
        qex = qex + "&rad=" + String.valueOf(radius_km);
        // Asks the server for the forecast sections that downloadDataWithSavedLatlon stores.
        if(getfcast) qex = qex + "&fc=1";

        boolean istoken = false;
        if(nameKeyType!=null && nameKey !=null) { // explicit data requested for a named place
            // A named-place request is forwarded as push=true, so "&push=true" is sent whatever
            // the stored token flag says.
            istoken = true;
            String qexkey = "nfname";
            // contentEquals is case-sensitive, so only an exact "F" selects "nfstop"; any other
            // type, including "f", uses "nfname".
            if(nameKeyType.contentEquals("F")) {qexkey = "nfstop";}
            try {
                qex = qex + "&"+qexkey+"=" + URLEncoder.encode(nameKey, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context_);
        
        // Any positive "use_custom" value adds the saved custom alert string.
        boolean usecustom =  (appPreferences.getInt("use_custom", 0) > 0 ? true : false);
        if(usecustom) {
            String customalert_string = appPreferences.getString("custom_alertstring", "");
            try {
                // Encoded as ISO-8859-1, unlike the UTF-8 name key; characters outside that
                // charset become "?" before percent-encoding.
                qex = qex + "&c=" + URLEncoder.encode(customalert_string, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        boolean useMotion = appPreferences.getBoolean("use_motion", false);
        // Milliseconds since the epoch, compared with currentTimeMillis; the default 0 always
        // counts as stale.
        long latlontime = appPreferences.getLong("meteora_latlontime", 0);

        boolean coordupdatetmp = true;
        // Example: coordinates saved 90 s ago give 90000 ms, which is within 120000, so they are
        // fresh; after 3 minutes they are stale.
        if((System.currentTimeMillis() - latlontime) > latlon_updatedelta_millis) { // saved coordinates are too old
            coordupdatetmp = false;
        }

        // "&d=true" only when motion tracking is on, fixlake was requested and the coordinates are
        // at most two minutes old.
        qex = qex + "&d=" + ((useMotion && fixlake && coordupdatetmp) ? "true" : "false");
        // istoken (true only for a named place) becomes the push argument of readJSONFeed.
        String cquery = readJSONFeed(context_, methu_server_url, methu_alert_servlet, qex, fixlake, istoken);
        return cquery;
    }


    /**
     * Performs a consent-gated HTTPS GET and returns the response body with its lines joined and
     * no separators, or "" when anything fails; it never returns null. Each failure writes a step
     * code plus a kind suffix to "metdroid_log".
     */
    public static String readJSONFeed(Context context_, String server, String servlet, String qex, boolean fixlake, boolean push) {
        HttpsURLConnection urlConnection = null;
        // Process-wide setting, reapplied on every call.
        System.setProperty("http.keepAlive", "false");

        StringBuilder stringBuilder = new StringBuilder();
        // Records the last step reached, for the log: "" before the connection is opened, then
        // "0", "1", "2", "3", "3.1" and "4". Example: a timeout while reading logs "4sTO", and a
        // consent refusal logs "E".
        String stepIndicator="";
        try {
            updateGDPRNotification(context_);
            SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context_);
            Boolean gdpr = appPreferences.getBoolean("meteora_gdpr", false);
            // Throwing lands in the generic catch, which logs "E" and increments "metdroid_ioe";
            // the method returns "".
            if(!gdpr)
                throw new Exception();

            long ts3 = System.currentTimeMillis() / 1000L;
            String install_id = appPreferences.getString("meteora_install_id", "noname");
            String versionString = AppVersion.getVersionString(context_);

            // Same token scheme as readOverlay: prefix, install id, current second and version,
            // encrypted, Base64-encoded and URL-encoded.
            String mylocation_string_local_raw = MetDroidActivity.pbegin + install_id + "_" + String.valueOf(ts3) + "_" + versionString;
            byte[] encrypted = XXTEA.encrypt(mylocation_string_local_raw.getBytes(), XXTEA.key);
            String mylocation_string_local = URLEncoder.encode(Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP), "ISO-8859-1");

            String tokenmode = "&push=false";
            Boolean istoken = appPreferences.getBoolean("meteora_install_id_istoken", false);

            String fixlakeq = "";
            // The push mode and lake list apply only when the stored token flag and the fixlake
            // argument are both true.
            if(istoken && fixlake) {
                tokenmode = "&push=true";

                // Enabled lakes are appended in a fixed order: "123" for the first flag, "4" for
                // the second, "5" for the third. Example: first and third enabled gives
                // "&fixlake=1235"; none enabled sends "&fixlake=" with an empty value.
                fixlakeq="&fixlake=";
                boolean fontosbalaton = appPreferences.getBoolean(context_.getString(R.string.fontos_balaton_key), false);
                boolean fontosvelencei = appPreferences.getBoolean(context_.getString(R.string.fontos_velencei_key), false);
                boolean fontostisza = appPreferences.getBoolean(context_.getString(R.string.fontos_tisza_key), false);
                if(fontosbalaton)
                    fixlakeq = fixlakeq + "123";
                if(fontosvelencei)
                    fixlakeq = fixlakeq + "4";
                if(fontostisza)
                    fixlakeq = fixlakeq + "5";
            }

            String newurlstring;
            // Order: p, caller fragment, push, fixlake. The push argument forces "&push=true";
            // otherwise the token-derived mode is used.
            newurlstring = server + servlet + "?p=" + mylocation_string_local + qex + (push ? "&push=true" : tokenmode) + fixlakeq;

            URL urlToRequest = new URL(newurlstring);

            stepIndicator="0";
            // The cast requires an https URL. An http base would throw ClassCastException here,
            // which is logged as "0E".
            urlConnection = (HttpsURLConnection) urlToRequest.openConnection();

            if(urlConnection != null) {
                stepIndicator="1";
                urlConnection.setConnectTimeout(connection_timeout_millis);
                stepIndicator="2";
                urlConnection.setReadTimeout(read_timeout_millis);

                urlConnection.setUseCaches(false);
                urlConnection.setDoOutput(false); // there is no data transfer, GET method is used
                urlConnection.setRequestProperty("connection", "close");

                stepIndicator="3";
                // A non-success HTTP status throws IOException here and is logged as "3IOe".
                InputStream responseInputStream = urlConnection.getInputStream();
                if(responseInputStream != null) {
                    stepIndicator="3.1";
                    // Decodes with the platform default charset.
                    BufferedReader in = new BufferedReader(new InputStreamReader(responseInputStream));
                    String line;
                    stepIndicator="4";
                    while ((line = in.readLine()) != null) {
                        // readLine strips line endings, so a multi-line body is joined into one
                        // line; JSON still parses.
                        stringBuilder.append(line);
                    }
                }
            }
        } catch (MalformedURLException murle) {
            // A malformed URL is logged without a step code and without incrementing
            // "metdroid_ioe".
            SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context_);
            SharedPreferences.Editor appPreferencesEditor = appPreferences.edit();
            appPreferencesEditor.putString("metdroid_log", "malformed URL?");
            appPreferencesEditor.commit();
        }
        catch (SocketTimeoutException ste) {
            SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context_);
            SharedPreferences.Editor appPreferencesEditor = appPreferences.edit();
            appPreferencesEditor.putString("metdroid_log", stepIndicator + "sTO");
            // "metdroid_ioe" counts timeouts, I/O errors and other exceptions across calls; each
            // catch reads it and writes it back plus one.
            int ioeCounter = appPreferences.getInt("metdroid_ioe", 0);
            appPreferencesEditor.putInt("metdroid_ioe", ioeCounter + 1);
            appPreferencesEditor.commit();
        }
        catch (IOException ioe) {
            SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context_);
            SharedPreferences.Editor appPreferencesEditor = appPreferences.edit();
            appPreferencesEditor.putString("metdroid_log", stepIndicator + "IOe");
            int ioeCounter = appPreferences.getInt("metdroid_ioe", 0);
            appPreferencesEditor.putInt("metdroid_ioe", ioeCounter + 1);
            appPreferencesEditor.commit();
        }
        catch (Exception e) {
            SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context_);
            SharedPreferences.Editor appPreferencesEditor = appPreferences.edit();
            appPreferencesEditor.putString("metdroid_log", stepIndicator + "E");
            int ioeCounter = appPreferences.getInt("metdroid_ioe", 0);
            appPreferencesEditor.putInt("metdroid_ioe", ioeCounter + 1);
            appPreferencesEditor.commit();
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // An I/O error in the middle of the body returns the text read so far, which callers see
        // as a non-empty response.
        return stringBuilder.toString();
    }

    /**
     * Sends the saved coordinates, the optional credentials and a file from a content URI as one
     * multipart/form-data POST. It returns the first line of the body on HTTP 200 and "" on any
     * failure, logging the failure like readJSONFeed but with no step code.
     */
    public static String uploadData(Context context_, String server, String servlet, Uri fileURI, String imageFileName) {
        StringBuilder stringBuilder = new StringBuilder();
        String newurlstring;

        // A time-based boundary, e.g. "===12345===", that must not occur in the file bytes or
        // field values.
        String boundaryString = "===" + System.currentTimeMillis() + "===";

        HttpsURLConnection urlConnection = null;
        System.setProperty("http.keepAlive", "false");

        try {
            updateGDPRNotification(context_);
            SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context_);
            // The upload carries the last saved location, not one taken from the image; 0.0 is
            // sent when none was saved.
            float lat_start = appPreferences.getFloat("meteora_lat", 0.0f);
            float lon_start = appPreferences.getFloat("meteora_lon", 0.0f);

            Boolean gdpr = appPreferences.getBoolean("meteora_gdpr", false);
            if(!gdpr)
                throw new Exception();

            long ts3 = System.currentTimeMillis() / 1000L;
            String install_id = appPreferences.getString("meteora_install_id", "noname");
            String versionString = AppVersion.getVersionString(context_);

            String mylocation_string_local_raw = MetDroidActivity.pbegin + install_id + "_" + String.valueOf(ts3) + "_" + versionString;
            byte[] encrypted = XXTEA.encrypt(mylocation_string_local_raw.getBytes(), XXTEA.key);
            String mylocation_string_local = URLEncoder.encode(Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP), "ISO-8859-1");

            Boolean istoken = appPreferences.getBoolean("meteora_install_id_istoken", false);

            // The URL carries only the token; every other value goes in the body.
            newurlstring = server + servlet + "?p=" + mylocation_string_local;
            URL urlToRequest = new URL(newurlstring);

            urlConnection = (HttpsURLConnection) urlToRequest.openConnection();
            if(urlConnection != null) {
                urlConnection.setConnectTimeout(connection_timeout_millis);
                urlConnection.setReadTimeout(read_timeout_millis);
                urlConnection.setUseCaches(false);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("connection", "close");

                // POST together with setDoOutput(true) is what gives the request a body.
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundaryString);

                OutputStream os = urlConnection.getOutputStream();
                if(os != null) {
                    final String LINE_FEED = "\r\n";
                    // The same charset encodes the text parts and is declared in each part header.
                    final String CHARSET = Charset.defaultCharset().toString();

                    // Text parts go through this writer and file bytes go straight to os, so the
                    // writer must be flushed before raw bytes are written. Otherwise buffered
                    // header text would land after the file data.
                    final PrintWriter writer = new PrintWriter(new OutputStreamWriter(os, CHARSET), true);
                    final String TWO_HYPHENS = "--";
                    // Each part opens with "--" plus the boundary; the final "--boundary--" closes
                    // the body.
                    String param = TWO_HYPHENS + boundaryString;

                    writer.append(param).append(LINE_FEED);
                    writer.append("Content-Disposition: form-data; name=\"lat\"").append(LINE_FEED);
                    writer.append("Content-Type: text/plain; charset=" + CHARSET).append(LINE_FEED);
                    writer.append(LINE_FEED);
                    // The value follows the blank line that ends the part headers.
                    writer.append(String.valueOf(lat_start)).append(LINE_FEED);
                    writer.flush();

                    writer.append(param).append(LINE_FEED);
                    writer.append("Content-Disposition: form-data; name=\"lon\"").append(LINE_FEED);
                    writer.append("Content-Type: text/plain; charset=" + CHARSET).append(LINE_FEED);
                    writer.append(LINE_FEED);
                    writer.append(String.valueOf(lon_start)).append(LINE_FEED);
                    writer.flush();

                    String email = appPreferences.getString("metesz_email", "");
                    String password = appPreferences.getString("metesz_password", "");
                    // Both credential parts are sent only when an email is saved; the password
                    // part is then sent even if it is empty.
                    if(email.length() != 0) {
                        writer.append(param).append(LINE_FEED);
                        writer.append("Content-Disposition: form-data; name=\"email\"").append(LINE_FEED);
                        writer.append("Content-Type: text/plain; charset=" + CHARSET).append(LINE_FEED);
                        writer.append(LINE_FEED);
                        writer.append(email).append(LINE_FEED);
                        writer.flush();

                        writer.append(param).append(LINE_FEED);
                        writer.append("Content-Disposition: form-data; name=\"pw\"").append(LINE_FEED);
                        writer.append("Content-Type: text/plain; charset=" + CHARSET).append(LINE_FEED);
                        writer.append(LINE_FEED);
                        writer.append(password).append(LINE_FEED);
                        writer.flush();
                    }

                    // The part's Content-Type header takes the MIME type the content resolver
                    // reports for the URI.
                    String fileType = context_.getContentResolver().getType(fileURI);

                    writer.append(param).append(LINE_FEED);
                    // The server reads the file from the field "kep" under the caller's file name.
                    writer.append("Content-Disposition: form-data; name=\"kep\"; filename=\"" + imageFileName + "\"").append(LINE_FEED);
                    writer.append("Content-Type: " + fileType).append(LINE_FEED);
                    writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
                    writer.append(LINE_FEED);
                    // Flushes the part headers before the raw file bytes are written to os.
                    writer.flush();

                    InputStream inputStream =  context_.getContentResolver().openInputStream(fileURI);
                    try {
                    // Copies in 4096-byte chunks, so memory use does not grow with the file size.
                    byte[] buffer = new byte[4096];
                    int bytesRead = -1;
                    while ( (bytesRead = inputStream.read(buffer)) != -1 )
                        os.write(buffer, 0, bytesRead);

                    os.flush();
                    } finally {
                    // Closes the file stream even when a write fails; the exception then reaches
                    // the catches below.
                    inputStream.close();
                    }

                    // CRLF ending the file data, needed before the closing boundary.
                    writer.append(LINE_FEED);
                    writer.flush();

                    writer.append(LINE_FEED).flush();
                    // The closing delimiter "--boundary--" marks the end of the multipart body.
                    writer.append(TWO_HYPHENS + boundaryString + TWO_HYPHENS).append(LINE_FEED);
                    // Closing the writer also closes os, which completes the request body before
                    // the status is read.
                    writer.close();

                    // Any status other than 200, including other 2xx codes, becomes an
                    // IOException, is logged as "IOe" and yields "".
                    int status = urlConnection.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        throw new IOException("Server returned non-OK status: " + status);
                    }

                    BufferedReader response = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    // Only the first line is returned; an empty body makes readLine return null,
                    // and that null is returned.
                    String line = response.readLine();
                    response.close();
                    return line;
                }
            }

        }catch (MalformedURLException murle) {
            SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context_);
            SharedPreferences.Editor appPreferencesEditor = appPreferences.edit();
            // This case is logged under the key "Downloader", not "metdroid_log", and does not
            // touch the counter.
            appPreferencesEditor.putString("Downloader", "uploadData, malformed URL?");
            appPreferencesEditor.commit();
        }
        catch (SocketTimeoutException ste) {
            SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context_);
            SharedPreferences.Editor appPreferencesEditor = appPreferences.edit();
            // stringBuilder is never filled in this method, so the log entry holds only the
            // suffix, e.g. "sTO".
            appPreferencesEditor.putString("metdroid_log", stringBuilder.toString() + "sTO");
            int ioeCounter = appPreferences.getInt("metdroid_ioe", 0);
            appPreferencesEditor.putInt("metdroid_ioe", ioeCounter + 1);
            appPreferencesEditor.commit();
        }
        catch (IOException ioe) {
            SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context_);
            SharedPreferences.Editor appPreferencesEditor = appPreferences.edit();
            appPreferencesEditor.putString("metdroid_log", stringBuilder.toString() + "IOe");
            int ioeCounter = appPreferences.getInt("metdroid_ioe", 0);
            appPreferencesEditor.putInt("metdroid_ioe", ioeCounter + 1);
            appPreferencesEditor.commit();
        }
        catch (Exception e) {
            SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context_);
            SharedPreferences.Editor appPreferencesEditor = appPreferences.edit();
            appPreferencesEditor.putString("metdroid_log", stringBuilder.toString() + "E");
            int ioeCounter = appPreferences.getInt("metdroid_ioe", 0);
            appPreferencesEditor.putInt("metdroid_ioe", ioeCounter + 1);
            appPreferencesEditor.commit();
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Reached after any caught failure, or when getOutputStream returned null.
        return "";
    }



    /**
     * Shows the motion-tracking notification while "use_motion" is true and cancels it otherwise.
     * Re-posting with the same tag and id replaces the previous notification rather than adding
     * one.
     */
    public static void updateMotionNotification(Context context_, boolean testMode) {
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context_);
        if(appPreferences.getBoolean("use_motion", false)) {
            // Posted to the channel whose id comes from the app's string resources; that channel
            // must already exist on Android 8 and later.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context_, context_.getString(R.string.meteora_channel_other_id))
                    .setSmallIcon(R.drawable.meteora994_alert_1)
                    .setColor(0x2773dd)
                    .setContentTitle("Mozgáskövetés")
                    .setContentText("Mozgáskövetés aktív!");

            Intent notificationIntent = new Intent(context_, MetDroidActivity.class);
            // Needed because the PendingIntent may start the activity from outside an activity
            // context.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code.
            // Android 6 and later also get FLAG_IMMUTABLE, which Android 12 requires one way or
            // the other.
            int flags = PendingIntent.FLAG_CANCEL_CURRENT; // for API <23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = flags | PendingIntent.FLAG_IMMUTABLE;
            }

            // motionintent_id keeps this PendingIntent apart from the consent notification's.
            PendingIntent contentIntent = PendingIntent.getActivity(context_, motionintent_id, notificationIntent,flags );
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setContentInfo("HungaroMet Meteora");

            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            mBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);

            NotificationManager mNotificationManager = (NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification n = mBuilder.build();
            // The tag and id 0 must match the cancel call below for the cancellation to find this
            // notification.
            mNotificationManager.notify(tag_motion, 0, n);
        }
        else {
            NotificationManager mNotificationManager = (NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(tag_motion, 0);
        }
    }

    /**
     * Called first by every network method. While consent is missing, each call re-posts the same
     * prompt under tag_gdpr, replacing the old one; once the flag is true, the prompt is
     * cancelled.
     */
    public static void updateGDPRNotification(Context context_) {
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context_);
        Boolean gdpr = appPreferences.getBoolean("meteora_gdpr", false);

        if(!gdpr) {
            // Tapping the prompt opens the main activity, where the consent flag is presumably
            // set; nothing here sets it.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context_, context_.getString(R.string.meteora_channel_other_id))
                    .setSmallIcon(R.drawable.meteora994_alert_1)
                    .setColor(0x2773dd)
                    .setContentTitle("Adatkezelési hozzájárulás szükséges")
                    .setContentText("Kérjük, nyissa meg a Meteorát!");

            Intent notificationIntent = new Intent(context_, MetDroidActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Same flag rules as the motion notification: cancel-current, plus immutable on
            // Android 6 and later.
            int flags = PendingIntent.FLAG_CANCEL_CURRENT; // for API <23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = flags | PendingIntent.FLAG_IMMUTABLE;
            }

            // gdprintent_id keeps this PendingIntent apart from the motion one.
            PendingIntent contentIntent = PendingIntent.getActivity(context_, gdprintent_id, notificationIntent,flags);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setContentInfo("HungaroMet Meteora");

            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            mBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);

            NotificationManager mNotificationManager = (NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification n = mBuilder.build();
            // Uses tag_gdpr with id 0, the same pair as the cancel below.
            mNotificationManager.notify(tag_gdpr, 0, n);
        }
        else {
            NotificationManager mNotificationManager = (NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(tag_gdpr, 0);
        }
    }

    /**
     * Periodic entry point; it runs the saved-location download and discards its boolean result.
     */
    public static void doRegularDataDownload(Context context) {
        downloadDataWithSavedLatlon(context);
    }


}
