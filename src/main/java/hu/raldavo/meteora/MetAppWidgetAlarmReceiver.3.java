package hu.raldavo.meteora;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Helpers that read weather values stored as strings in the default SharedPreferences and turn
 * them into widget views, backgrounds and notifications.
 */
public class MetAppWidgetAlarmReceiver extends BroadcastReceiver {

    /**
     * 4x widget aktuális időjárás részének kitöltése
     */
    private void update4xPresW(RemoteViews views, Context context, PreswData precisewdata, Long lastupdate, float latitude, float longitude){
        if (lastupdate > 0L){
            //  utolsó frissítés óta eltelt percek
            views.setTextViewText(R.id.infoTextView3, (System.currentTimeMillis() / 1000L - lastupdate) / 60L + " perce");
        }
        String postfix = "";
        // A weather code of 0 is treated like a missing value. Only these four fields are needed
        // for the current-weather part.
        if (       precisewdata._t != PreswData.undefval
                && precisewdata._w != PreswData.undefval
                && precisewdata._w != 0
                && precisewdata._s != PreswData.undefval
                && precisewdata._d != PreswData.undefval
                ){
            views.setTextViewText(R.id.fokTextView, precisewdata._t + "\u00b0");
            views.setTextViewText(R.id.infoTextView1, precisewdata._s + " km/h");
            // Only directions 0 to 7 reach winddirlist. Any other value blanks the direction line.
            if (precisewdata._d > -1 && precisewdata._d < 8){
                // Speed bands: below 7 and 7 to 13 get fixed texts with no direction, and 14 or
                // more names the direction. Example: _s=10 gives "gyenge szél", while _s=20 with
                // _d=2 gives winddirlist[2] followed by "-i szél".
                if (precisewdata._s < 14){
                    if (precisewdata._s < 7){
                        views.setTextViewText(R.id.infoTextView2, "sz\u00e9lcsend");
                    }
                    else{
                        views.setTextViewText(R.id.infoTextView2, "gyenge sz\u00e9l");
                    }
                }
                else{
                    views.setTextViewText(R.id.infoTextView2, MyMapFragment.winddirlist[precisewdata._d] + "-i sz\u00e9l");
                }
            }
            else{
                views.setTextViewText(R.id.infoTextView2, "");
            }

            //  napkelte és napnyugta között nappali, egyébként éjszakai ikon
            Calendar now = Calendar.getInstance();
            TimeZone zone = TimeZone.getDefault();
            Location location = new Location(latitude, longitude);
            SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, zone);
            Calendar sunrise = calculator.getOfficialSunriseCalendarForDate(now);
            Calendar sunset = calculator.getOfficialSunsetCalendarForDate(now);
            // The instants of sunrise and sunset themselves count as night. Times are taken in the
            // device's default time zone. Example: code 3 gives "forecast_3" by day and
            // "forecast_3_n" at night.
            String daypostfix = !now.after(sunrise) || !now.before(sunset) ? "_n" : postfix;
            views.setImageViewResource(R.id.widget_forecast_ikon_most,
                    getForecastDrawableId(context, "forecast_" + precisewdata._w + daypostfix));
        }
        else{
            //  nincs érvényes adat
            views.setImageViewResource(R.id.widget_forecast_ikon_most, getForecastDrawableId(context, "forecast_x"));
            views.setTextViewText(R.id.infoTextView2, "...");
            views.setTextViewText(R.id.infoTextView1, "Friss\u00edt\u00e9s");
            views.setTextViewText(R.id.fokTextView, "");
        }
    }


    /**
     * Returns 0 if no drawable has that name or the resources are unavailable.
     */
    int getForecastDrawableId(Context context, String ikonname){
        int drawable_id = 0;
        Resources r = context.getResources();
        if (r != null){
            //  ikonnevebôl kép-id
            drawable_id = r.getIdentifier (ikonname, "drawable", context.getPackageName());
        }
        return drawable_id;
    }


    /**
     * Returns 0 if no layout has that name or the resources are unavailable.
     */
    int getViewId(Context context, String ikonname){
        int view_id = 0;
        Resources r = context.getResources();
        if (r != null){
            //  ikonnevebôl view-id
            view_id = r.getIdentifier (ikonname, "layout", context.getPackageName());
        }
        return view_id;
    }

    /**
     * Returns the dimension in pixels for the current display, or 0 without resources.
     */
    float getIconSize(Context context){
        float f = 0.0f;
        Resources r = context.getResources();
        if (r != null){
            f = r.getDimension(R.dimen.widget_4x2_feher_bottom_meret);
        }
        return f;
    }


    int getColor(Context context, int color_int){
        int color_id = Color.BLACK;
        Resources r = context.getResources();
        if (r != null){
            // The two-argument getColor exists from API 23 and is called here with no theme. Older
            // devices use the single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                color_id = r.getColor(color_int, null);
            }
            else {
                color_id = r.getColor(color_int);
            }
        }
        return color_id;
    }


    /**
     * figyelmeztetés adatok beolvasása
     *
     * @return alertdata
     */
    AlertData getAlertData(String valueid, Context context){
        AlertData result = new AlertData();
        String altalanos_r = "-1";
        String altalanos_i = "-1";
        String altalanos_b = "-1";
        String altalanos_w = "-1";
        String altalanos_t = "-1";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        altalanos_r = sharedPref.getString(valueid + "r", "-1");
        altalanos_i = sharedPref.getString(valueid + "i", "-1");
        altalanos_b = sharedPref.getString(valueid + "b", "-1");
        altalanos_w = sharedPref.getString(valueid + "w", "-1");
        altalanos_t = sharedPref.getString(valueid + "t", "-1");

        int r = -1;
        int i = -1;
        int b = -1;
        int w = -1;
        int t = -1;

        // All five strings are parsed before any field is stored. So one unparseable value leaves
        // every field at its AlertData default, not just that one. Absent keys yield "-1".
        try {
            r = Integer.valueOf(altalanos_r);;
            i = Integer.valueOf(altalanos_i);;
            b = Integer.valueOf(altalanos_b);;
            w = Integer.valueOf(altalanos_w);;
            t = Integer.valueOf(altalanos_t);;

            result._r = r;
            result._i = i;
            result._b = b;
            result._w = w;
            result._t = t;
        }
        catch (NumberFormatException e){
            //  hibás adat, maradnak a default értékek
        }

        return result;
    }


    /**
     * extrem adatok beolvasása
     *
     * @return extremdata
     */
    ExtremData getExtremData(String valueid, Context context){
        ExtremData result = new ExtremData();
        String extrem1_f = "-1";
        String extrem1_g = "-1";
        String extrem1_h = "-1";
        String extrem1_i = "-1";
        String extrem1_j = "-1";
        String extrem1_k = "-1";
        String extrem1_l = "-1";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        extrem1_f = sharedPref.getString(valueid + "f", "-1");
        extrem1_g = sharedPref.getString(valueid + "g", "-1");
        extrem1_h = sharedPref.getString(valueid + "h", "-1");
        extrem1_i = sharedPref.getString(valueid + "i", "-1");
        extrem1_j = sharedPref.getString(valueid + "j", "-1");
        extrem1_k = sharedPref.getString(valueid + "k", "-1");
        extrem1_l = sharedPref.getString(valueid + "l", "-1");

        int f = -1;
        int g = -1;
        int h = -1;
        int i = -1;
        int j = -1;
        int k = -1;
        int l = -1;

        // As in getAlertData, one bad string keeps all seven fields at their ExtremData defaults.
        try {
            f = Integer.valueOf(extrem1_f);;
            g = Integer.valueOf(extrem1_g);;
            h = Integer.valueOf(extrem1_h);;
            i = Integer.valueOf(extrem1_i);;
            j = Integer.valueOf(extrem1_j);;
            k = Integer.valueOf(extrem1_k);;
            l = Integer.valueOf(extrem1_l);;

            result._f = f;
            result._g = g;
            result._h = h;
            result._i = i;
            result._j = j;
            result._k = k;
            result._l = l;
        }
        catch (NumberFormatException e){
            //  hibás adat, maradnak a default értékek
        }

        return result;
    }


    /**
     * 6 órás adatok beolvasása
     */
    List<SixhData> getAllSixhData(Context context){
        List<SixhData> result = new ArrayList<SixhData>();
        String sixh_w= "";
        String sixh_p= "";
        String sixh_wg= "";
        String sixh_pr= "";
        String sixh_wd= "";
        String sixh_t2= "";
        String sixh_ws= "";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Always returns exactly 28 entries, one per index, whether or not anything is stored for
        // that index.
        for (int i = 0; i < 28; i++) {
            // An absent key gives the text of the undef constant, which parses back into a number.
            // So missing keys alone do not reach the catch.
            sixh_w = sharedPref.getString("sixh_" + i + "_w",""+ FcastData.undefval);
            sixh_p = sharedPref.getString("sixh_" + i + "_p", ""+FcastData.undefval);
            sixh_wg = sharedPref.getString("sixh_" + i + "_wg", ""+FcastData.undefval);
            sixh_pr = sharedPref.getString("sixh_" + i + "_pr", ""+FcastData.undefval);
            sixh_wd = sharedPref.getString("sixh_" + i + "_wd", ""+FcastData.undefval);
            sixh_t2 = sharedPref.getString("sixh_" + i + "_t2", ""+FcastData.undefval);
            sixh_ws = sharedPref.getString("sixh_" + i + "_ws", ""+FcastData.undefval);

            int w = SixhData.undefval;
            int p = SixhData.undefval;
            int wg = SixhData.undefval;
            int pr = SixhData.undefval;
            int wd = SixhData.undefval;
            int t2 = SixhData.undefval;
            int ws = SixhData.undefval;

            SixhData sixhdata = new SixhData();

            //  6 óra miatt
            int[] m_t2x6 = new int[6];
            for (int j = 0; j < 6; j++){
                // The key has no separator before j: for i=3 and j=5 it is "sixh_3_t2x65". Each of
                // the six values falls back to undefval on its own.
                String hulp = sharedPref.getString("sixh_" + i + "_t2x6" + j, null);
                if (hulp != null){
                    try {
                        m_t2x6[j] = Integer.valueOf(hulp);
                    }
                    catch (NumberFormatException e){
                        m_t2x6[j] = SixhData.undefval;
                    }
                }
                else{
                    m_t2x6[j] = SixhData.undefval;
                }
            }
            sixhdata._t2x6 = m_t2x6;
            //  vége 6 óra miatt

            try {
                w = Integer.valueOf(sixh_w);;
                p = Integer.valueOf(sixh_p);;
                wg = Integer.valueOf(sixh_wg);;
                pr = Integer.valueOf(sixh_pr);;
                wd = Integer.valueOf(sixh_wd);;
                t2 = Integer.valueOf(sixh_t2);;
                ws = Integer.valueOf(sixh_ws);

                sixhdata._w = w;
                sixhdata._p = p;
                sixhdata._wg = wg;
                sixhdata._pr = pr;
                sixhdata._wd = wd;
                sixhdata._t2 = t2;
                sixhdata._ws = ws;
            }
            catch (NumberFormatException e){
                //  hibás adat, maradnak a default értékek
            }

            result.add(sixhdata);
        }

        return result;
    }


    /**
     * csak az időjárás kód beolvasása
     */
    FcastData getSixActionFcastData(String valueid, Context context){
        FcastData result = new FcastData();
        String second_w = ""+ FcastData.undefval;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Only the "w" key is read. When it parses, the other fields are set to the undef values.
        // When it fails, all fields stay at the FcastData defaults.
        second_w = sharedPref.getString(valueid + "w", ""+ FcastData.undefval);
        int w = FcastData.undefval;
        int min_h = FcastData.undefval;
        int max_h = FcastData.undefval;
        int prec = FcastData.undefval;
        int day_code = FcastData.undefval;
        String day_name = FcastData.undefstring;
        try {
            w = Integer.valueOf(second_w);

            result._l = min_h;
            result._h = max_h;
            result._w = w;
            result._p = prec;
            result._d = day_code;
            result._ds = day_name;
        }
        catch (NumberFormatException e){
            //  hibás adat, maradnak a default értékek
        }
        return result;
    }



    /**
     * előrejelzés adatok beolvasása
     *
     * @return fcastdata
     */
    FcastData getFcastData(String valueid, Context context){
        FcastData result = new FcastData();
        String fcastdata_h_low = ""+ FcastData.undefval;
        String fcastdata_h_high = ""+ FcastData.undefval;
        String fcastdata_h_wind = ""+ FcastData.undefval;
        String fcastdata_h_precipitation = ""+ FcastData.undefval;
        String fcastdata_h_day = ""+ FcastData.undefval;
        String fcastdata_h_day_s = ""+ FcastData.undefstring;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        fcastdata_h_low = sharedPref.getString(valueid+"l", ""+ FcastData.undefval);
        fcastdata_h_high = sharedPref.getString(valueid+"h", ""+ FcastData.undefval);
        fcastdata_h_wind = sharedPref.getString(valueid+"w", ""+ FcastData.undefval);
        fcastdata_h_precipitation = sharedPref.getString(valueid+"p", ""+ FcastData.undefval);
        fcastdata_h_day = sharedPref.getString(valueid+"d", ""+ FcastData.undefval);
        fcastdata_h_day_s = sharedPref.getString(valueid+"ds", ""+ FcastData.undefstring);

        int h_minlow = FcastData.undefval;
        int h_maxhigh = FcastData.undefval;
        int h_wind = FcastData.undefval;
        int h_precipitation = FcastData.undefval;
        int day_code = FcastData.undefval;
        String day_name = FcastData.undefstring;
        // The day name needs no parsing, but it is copied only if all five numbers parse.
        try {
            h_minlow = Integer.valueOf(fcastdata_h_low);
            h_maxhigh = Integer.valueOf(fcastdata_h_high);
            h_wind = Integer.valueOf(fcastdata_h_wind);
            h_precipitation = Integer.valueOf(fcastdata_h_precipitation);
            day_code = Integer.valueOf(fcastdata_h_day);
            day_name = fcastdata_h_day_s;

            result._l = h_minlow;
            result._h = h_maxhigh;
            result._w = h_wind;
            result._p = h_precipitation;
            result._d = day_code;
            result._ds = day_name;
        }
        catch (NumberFormatException e){
            //  hibás adat, maradnak a default értékek
        }
        return result;
    }



    /**
     * klíma adatok beolvasása
     *
     * @return climdata
     */
    ClimData getClimData(String valueid, Context context){
        ClimData result = new ClimData();
        String valueid_tl = ""+ ClimData.tl_undefval;
        String valueid_th = ""+ ClimData.th_undefval;
        String valueid_pa = ""+ ClimData.pa_undefval;
        String valueid_d = ""+ ClimData.d_undefval;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        valueid_tl = sharedPref.getString(valueid + "tl", ""+ ClimData.tl_undefval);
        valueid_th = sharedPref.getString(valueid + "th", ""+ ClimData.th_undefval);
        valueid_pa = sharedPref.getString(valueid + "pa", ""+ ClimData.pa_undefval);
        valueid_d = sharedPref.getString(valueid + "d", ""+ ClimData.d_undefval);

        double tl = ClimData.tl_undefval;
        double th = ClimData.th_undefval;
        double pa = ClimData.pa_undefval;
        int d = ClimData.d_undefval;

        // tl, th and pa are parsed as doubles and d as an int. An integer-looking string such as
        // "12" is also accepted by Double.valueOf.
        try {
            tl = Double.valueOf(valueid_tl);
            th = Double.valueOf(valueid_th);
            pa = Double.valueOf(valueid_pa);
            d = Integer.valueOf(valueid_d);

            result._tl = tl;
            result._th = th;
            result._pa = pa;
            result._d = d;
        }
        catch (NumberFormatException e){
            //  hibás adat, maradnak a default értékek
        }
        return result;
    }


    /**
     * @param id
     * @return precise weather data structure
     */
    PreswData getPreswData(String id, Context context){
        PreswData result = new PreswData();
        String valueid_t = ""+ PreswData.undefval;
        String valueid_w = ""+ PreswData.undefval;
        String valueid_s = ""+ PreswData.undefval;
        String valueid_d = ""+ PreswData.undefval;
        String valueid_ra = ""+ PreswData.undefval;
        String valueid_cl = ""+ PreswData.undefval;
        String valueid_vi = ""+ PreswData.undefval;
        String valueid_ww = ""+ PreswData.undefval;
        String valueid_u = ""+ PreswData.undefval;
        String valueid_q = ""+ PreswData.undefval;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Keys are id plus a suffix, so getPreswData("presw_") reads "presw_t", "presw_w" and so
        // on.
        valueid_t = sharedPref.getString(id + "t", ""+ PreswData.undefval);
        valueid_w = sharedPref.getString(id + "w", ""+ PreswData.undefval);
        valueid_s = sharedPref.getString(id + "s", ""+ PreswData.undefval);
        valueid_d = sharedPref.getString(id + "d", ""+ PreswData.undefval);
        valueid_ra = sharedPref.getString(id + "ra", ""+ PreswData.undefval);
        valueid_cl = sharedPref.getString(id + "cl", ""+ PreswData.undefval);
        valueid_vi = sharedPref.getString(id + "vi", ""+ PreswData.undefval);
        valueid_ww = sharedPref.getString(id + "ww", ""+ PreswData.undefval);
        valueid_u = sharedPref.getString(id + "u", ""+ PreswData.undefval);
        valueid_q = sharedPref.getString(id + "q", ""+ PreswData.undefval);

        int t = PreswData.undefval;
        int w = PreswData.undefval;
        int s = PreswData.undefval;
        int d = PreswData.undefval;
        int ra = PreswData.undefval;
        int cl = PreswData.undefval;
        int vi = PreswData.undefval;
        int ww = PreswData.undefval;
        int u = PreswData.undefval;
        int q = PreswData.undefval;

        // All ten values must parse before any is stored. One bad string leaves the whole
        // PreswData at its defaults.
        try {
            t = Integer.valueOf(valueid_t);
            w = Integer.valueOf(valueid_w);
            s = Integer.valueOf(valueid_s);
            d = Integer.valueOf(valueid_d);
            ra = Integer.valueOf(valueid_ra);
            cl = Integer.valueOf(valueid_cl);
            vi = Integer.valueOf(valueid_vi);
            ww = Integer.valueOf(valueid_ww);
            u = Integer.valueOf(valueid_u);
            q = Integer.valueOf(valueid_q);

            result._t = t;
            result._w = w;
            result._s = s;
            result._d = d;
            result._ra = ra;
            result._cl = cl;
            result._vi = vi;
            result._ww = ww;
            result._u = u;
            result._q = q;
        }
        catch (NumberFormatException e){
            //  valami hiba történt, maradnak a default értékek, az üres adat az!
        }

        return result;
    }


    /**
     UV index
     * @return uv adat
     */
    UVData getUVData(String id, Context context){
        UVData result = new UVData();
        Integer uv;
        //  default érték
        String valueid = "-1";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is id itself, with no suffix. An absent key sets _v to -1, while an unparseable
        // value leaves the UVData default.
        valueid = sharedPref.getString(id, "-1");

        try {
            uv = Integer.valueOf(valueid);
            result._v = uv;
        }
        catch (NumberFormatException e){
            //  valami hiba történt, maradnak a default értékek, az üres adat az!
        }

        return result;
    }

    private void showPermissionNotification(Context context, String currentdestinationUri, String message) {
        // With a null context nothing is posted.
        if (context != null) {
            PendingIntent pendingIntent = MetDroidActivity.pendingIntentForInstalledAppDetailsActivity(context, 0);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.meteora_channel_other_id))
                            .setSmallIcon(R.drawable.meteora994_alert_1) // notification icon
                            .setColor(0x2773DD)
                            .setContentTitle("HungaroMet Meteora") // title for notification
                            .setContentText("..."); // message for notification
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setContentInfo("HungaroMet Meteora");
            // This replaces the "..." text set when the builder was created.
            mBuilder.setContentText(message);
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            mBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);
            Notification notification = mBuilder.build();
            // The tag and id 0 together identify the notification. A later call with the same
            // currentdestinationUri replaces the earlier one rather than adding another. On
            // Android 8 and later the channel named by meteora_channel_other_id must exist, or
            // nothing is shown.
            mNotifyMgr.notify(currentdestinationUri, 0, notification);
        }
    }


    PopBGType getPreswPopBgID(Context context, long unixtime, boolean isnight){
        //  visszatérési érték
        PopBGType result = new PopBGType();

        String postfix="";
        PreswData precisewdata = new PreswData();

        //  beadott ts proximity-je egy órán belülinek számít
        long proxtime = 3600;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        long dld = sharedPref.getLong("fcast_update_timestamp", 0);
        long starttime = unixtime;                                          //  mostani timestamp
        long endtime = dld;                                                 //  letöltés ideje
        long diffTime = starttime - endtime;

        // Stored values are used only if they were downloaded at most 3600 s before unixtime, both
        // counted in seconds. Example: downloaded at 10000 and asked at 13700 gives a diff of
        // 3700, so the empty PreswData stays and the noconnect background is chosen. A download
        // time later than unixtime gives a negative diff and counts as fresh.
        if (diffTime <= proxtime){
            //  a presw adatok frissek
            precisewdata = getPreswData("presw_", context);
        }

        // Stricter than the check in update4xPresW: _ra, _cl, _u and _q must also be present, and
        // a weather code of 0 counts as missing. _vi and _ww are not checked. Any gap gives the
        // noconnect background and leaves type and isnight at their PopBGType defaults.
        if (       precisewdata._t == PreswData.undefval
                || precisewdata._w == PreswData.undefval
                || precisewdata._w == 0
                || precisewdata._s == PreswData.undefval
                || precisewdata._d == PreswData.undefval
                || precisewdata._ra == PreswData.undefval
                || precisewdata._cl == PreswData.undefval
                || precisewdata._u == PreswData.undefval
                || precisewdata._q == PreswData.undefval
                ){
            //  valamelyik nincs meg, kicseréljük nodata darabra
            Resources r = context.getResources();
            if (r != null){
                result.bg_id = r.getIdentifier ("widget_bg_pop_noconnect", "drawable", context.getPackageName());
            }
        }
        else{
            // Here "_e" is the night suffix and "_n" the day one. The forecast icons in
            // update4xPresW use "_n" for night and no suffix for day.
            if (isnight){
                result.isnight = true;
                postfix = "_e";
            }
            else{
                postfix = "_n";
            }

            // Several codes share one background group. Any code not listed, including 6 to 9, 14,
            // 15, 17 and anything above 18, falls to the eso group. Example: code 12 at night
            // gives "widget_bg_pop_villam_e".
            switch (precisewdata._w) {
                case 1:
                    result.type = PopBGType.TYPE_DERULT;
                    postfix = "derult" + postfix;
                    break;
                case 2:
                    result.type = PopBGType.TYPE_FELHO;
                    postfix = "felho" + postfix;
                    break;
                case 3:
                    result.type = PopBGType.TYPE_FELHO;
                    postfix = "felho" + postfix;
                    break;
                case 4:
                    result.type = PopBGType.TYPE_SZEL;
                    postfix = "szel" + postfix;
                    break;
                case 5:
                    result.type = PopBGType.TYPE_FELHO;
                    postfix = "felho" + postfix;
                    break;
                case 10:
                    result.type = PopBGType.TYPE_HO;
                    postfix = "ho" + postfix;
                    break;
                case 11:
                    result.type = PopBGType.TYPE_HO;
                    postfix = "ho" + postfix;
                    break;
                case 12:
                    result.type = PopBGType.TYPE_VILLAM;
                    postfix = "villam" + postfix;
                    break;
                case 13:
                    result.type = PopBGType.TYPE_VILLAM;
                    postfix = "villam" + postfix;
                    break;
                case 16:
                    result.type = PopBGType.TYPE_SZEL;
                    postfix = "szel" + postfix;
                    break;
                case 18:
                    result.type = PopBGType.TYPE_HO;
                    postfix = "ho" + postfix;
                    break;
                default:
                    result.type = PopBGType.TYPE_ESO;
                    postfix = "eso" + postfix;
                    break;
            }

            postfix = "widget_bg_pop_" + postfix;

            Resources r = context.getResources();
            if (r != null){
                //  ikonnevebôl id a beállításhoz
                result.bg_id = r.getIdentifier(postfix, "drawable", context.getPackageName());
            }
        }

        return result;
    }


    /**
     * Pozíció jelölő rajzolása a térképre
     * @param bmp
     * @param position x y
     * @return
     */
    private Bitmap drawPosMarker(Bitmap bmp, XYData position, int color1, int color2, int color3){

        int radar_x = position.x;
        int radar_y = position.y;

        // The marker is a 5x5 block centred on position. It has a color1 outline with empty
        // corners, color2 on the inner corners and a color3 plus sign in the middle.
        if(radar_x != XYData.UNDEF && radar_y != XYData.UNDEF) {

            //  a jelölő bal felső sarka
            radar_x -= 2;
            radar_y -= 2;
            // The whole marker must fit inside the bitmap. For a 100 px wide bitmap, x must be 2
            // to 97. A position within 2 px of an edge draws nothing rather than a clipped marker.
            if(radar_x > -1 && radar_x + 4 < bmp.getWidth()) {
                if(radar_y > -1 && radar_y + 4 < bmp.getHeight()) {

                    // Pixels are written into bmp itself, which must be mutable. The same object
                    // is returned.
                    bmp.setPixel(radar_x +1 ,radar_y , color1);
                    bmp.setPixel(radar_x +2 ,radar_y , color1);
                    bmp.setPixel(radar_x + 3 ,radar_y , color1);

                    bmp.setPixel(radar_x ,radar_y+1 , color1);
                    bmp.setPixel(radar_x + 1,radar_y+1 , color2);
                    bmp.setPixel(radar_x + 2 ,radar_y+1 , color3);
                    bmp.setPixel(radar_x + 3 ,radar_y+1 , color2);
                    bmp.setPixel(radar_x + 4,radar_y+1 , color1);

                    bmp.setPixel(radar_x ,radar_y+2 , color1);
                    bmp.setPixel(radar_x + 1,radar_y+2 , color3);
                    bmp.setPixel(radar_x + 2 ,radar_y+2 , color3);
                    bmp.setPixel(radar_x + 3 ,radar_y+2 , color3);
                    bmp.setPixel(radar_x + 4,radar_y+2 , color1);

                    bmp.setPixel(radar_x ,radar_y+3 , color1);
                    bmp.setPixel(radar_x + 1,radar_y+3 , color2);
                    bmp.setPixel(radar_x + 2 ,radar_y+3 , color3);
                    bmp.setPixel(radar_x + 3 ,radar_y+3 , color2);
                    bmp.setPixel(radar_x + 4,radar_y+3 , color1);

                    bmp.setPixel(radar_x +1,radar_y+4 , color1);
                    bmp.setPixel(radar_x +2,radar_y+4 , color1);
                    bmp.setPixel(radar_x +3,radar_y+4 , color1);
                }
            }
        }

        return bmp;

    }

}
