package hu.raldavo.meteora;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class MetAppWidgetAlarmReceiver extends BroadcastReceiver {

    private void updateSixActionIcon(RemoteViews updateViews, Context context, FcastData fcast, int i, int action, String imagesize) {
        // _w of 0 gets the "pipa" icon, an undefined _w gets the "x" icon, and any other code gets
        // its numbered icon.
        if (fcast._w != FcastData.undefval && fcast._w != 0) {
            String iconname = imagesize + "forecast_"+fcast._w;
            // Slots 0 and 3 use the "_n" variant of the icon.
            if (i == 0 || i == 3) iconname += "_n";
            updateViews.setImageViewResource(action, getForecastDrawableId(context, iconname));
        } else {
            if (fcast._w == 0)
                updateViews.setImageViewResource(action, getForecastDrawableId(context, imagesize+"forecast_pipa"));
            else
                updateViews.setImageViewResource(action, getForecastDrawableId(context, imagesize+"forecast_x"));
        }
    }

    private void update4x2alert(RemoteViews updateViews, Context context, AlertData adata) {
        // addView appends, so the container is cleared first to stop icons from earlier updates
        // piling up.
        updateViews.removeAllViews(R.id.alertLinearLayout);
        updateViews.setViewVisibility(R.id.alertTextView, View.GONE);
        SharedPreferences default_pref = PreferenceManager.getDefaultSharedPreferences(context);
        long utime = default_pref.getLong("update_timestamp",0);
        // Icons are shown only if the last update is at most an hour old. update_timestamp is in
        // seconds, so milliseconds are divided by 1000. A missing timestamp (0) always counts as
        // stale, which leaves the container empty and the label hidden.
        if (((System.currentTimeMillis()/1000) - utime) <= 60*60) {
            List<AlertWarningInfo> list = MetDroidActivity.getAlertWarningInfoList(context, adata, null, null);
            Collections.sort(list);
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    RemoteViews imageView = new RemoteViews(context.getPackageName(), R.layout.icon_imageview_4x);
                    imageView.setImageViewResource(R.id.widget_imageview_4x, list.get(i).infoImageID);
                    updateViews.addView(R.id.alertLinearLayout, imageView);
                } else {
                    RemoteViews textView = new RemoteViews(context.getPackageName(), R.layout.icon_imageview_4x);
                    textView.setImageViewResource(R.id.widget_imageview_4x, list.get(i).infoImageID);
                    updateViews.addView(R.id.alertLinearLayout, textView);
                }
            }
            if (list.size()>0) {
                updateViews.setViewVisibility(R.id.alertTextView, View.VISIBLE);
            }
        }
    }

    private void update4x2warning(RemoteViews updateViews, Context context, AlertData adata, ExtremData wdata, UVData uvdata) {
        updateViews.removeAllViews(R.id.warningLinearLayout);
        updateViews.setViewVisibility(R.id.warningTextView, View.GONE);
        SharedPreferences default_pref = PreferenceManager.getDefaultSharedPreferences(context);
        long utime = default_pref.getLong("update_timestamp",0);
        if (((System.currentTimeMillis()/1000) - utime) <= 60*60) {
            List<AlertWarningInfo> list = MetDroidActivity.getAlertWarningInfoList(context, adata, wdata, uvdata);
            Collections.sort(list);
            // The loop runs backwards, so the last item in sorted order is added first.
            for (int i = list.size()-1; i > -1; i--) {
                if (i == list.size()-1) {
                    RemoteViews imageView = new RemoteViews(context.getPackageName(), R.layout.icon_imageview_4x);
                    imageView.setImageViewResource(R.id.widget_imageview_4x, list.get(i).infoImageID);
                    updateViews.addView(R.id.warningLinearLayout, imageView);
                } else {
                    RemoteViews textView = new RemoteViews(context.getPackageName(), R.layout.icon_imageview_4x);
                    textView.setImageViewResource(R.id.widget_imageview_4x, list.get(i).infoImageID);
                    updateViews.addView(R.id.warningLinearLayout, textView);
                }
            }
            if (list.size()>0) {
                updateViews.setViewVisibility(R.id.warningTextView, View.VISIBLE);
            }
        }
    }

    /**
     * Returns true only when an icon row was added. It returns false when the data is more than an
     * hour old or there is nothing to show, and callers then add the "none" layout. The alert flag
     * only matters for day 0, and i must be 0 to 3 to pick a container.
     */
    private boolean updateprofcast_warning_alert(RemoteViews updateViews, Context context, int i, boolean alert, boolean warning, AlertData adata, ExtremData wdata, UVData uvdata, String imagesize) {
        boolean ret = true;
        int layout_alert_day = 0;
        if (i == 0)
            if (alert) layout_alert_day = R.id.layout_alert_nap_0;
            else if (warning) layout_alert_day = R.id.layout_warning_nap_0_meteogram;
            else layout_alert_day = R.id.layout_warning_nap_0;
        else if (i == 1)
            if (warning) layout_alert_day = R.id.layout_warning_nap_1_meteogram;
            else layout_alert_day = R.id.layout_warning_nap_1;
        else if (i == 2)
            if (warning) layout_alert_day = R.id.layout_warning_nap_2_meteogram;
            else layout_alert_day = R.id.layout_warning_nap_2;
        else if (i == 3)
            if (warning) layout_alert_day = R.id.layout_warning_nap_3_meteogram;
            else layout_alert_day = R.id.layout_warning_nap_3;
        // The target container is cleared before the freshness check, so stale data leaves it
        // empty.
        updateViews.removeAllViews(layout_alert_day);
        SharedPreferences default_pref = PreferenceManager.getDefaultSharedPreferences(context);
        long utime = default_pref.getLong("update_timestamp",0);
        if (((System.currentTimeMillis()/1000) - utime) <= 60*60) {
            List<AlertWarningInfo> list = MetDroidActivity.getAlertWarningInfoList(context, adata, wdata, uvdata, imagesize);
            Collections.sort(list);
            // Sorting and then reversing puts the list in descending order, so the top five are
            // the ones kept.
            Collections.reverse(list);
            int items = list.size();
            // At most five icons, because the row layouts run from _1 to _5 and only the slots
            // iv_0 to iv_4 exist.
            if (items>5) items = 5;//nem 6+ ikont mutassunk itt!
            if (alert) {
                // lake_alert is stored as a string and parsed here; the default -1 means no lake
                // icon. A non-numeric value throws NumberFormatException.
                int lake =  Integer.valueOf(default_pref.getString("lake_alert", "-1"));
                if (lake>-1) {
                    int drwbl = context.getResources().getIdentifier("pop_forecast_notif_tavi_"+lake, "drawable", context.getPackageName());
                    AlertWarningInfo value = new AlertWarningInfo(drwbl,"","", lake, true, 0,0,null,null);
                    // With more than four icons the lake icon goes in at index 4, so it lands
                    // inside the first five that are shown. For example, 7 warnings give items 5,
                    // the lake icon sits at index 4, and items is capped back to 5.
                    if (list.size() > 4)
                        list.add(4, value);
                    else
                        list.add(value);
                    // The lake icon adds one to items, and the cap is applied again afterwards.
                    items++;
                    if (items>5) items = 5;
                } 
            }
            if (items > 0) {
                // The row layout is picked by icon count: for example, 3 icons give
                // "widget_1x1_fcast_warning_ll_3".
                int warning_layout_id = getViewId(context,
                        "widget_1x1_fcast_warning_ll_" + items);
                RemoteViews warningLayout = new RemoteViews(context.getPackageName(), warning_layout_id);        
                for (int ii = 0; ii < items; ii++) {
                    int iv = R.id.iv_0;
                    if (ii == 1) iv = R.id.iv_1;
                    else if (ii == 2) iv = R.id.iv_2;
                    else if (ii == 3) iv = R.id.iv_3;
                    else if (ii == 4) iv = R.id.iv_4;
                    warningLayout.setImageViewResource(iv, list.get(ii).infoImageID);
                }
                updateViews.addView(layout_alert_day, warningLayout);
                return ret;
            }
        }
        return false;
    }    

    private void update4x4warning(RemoteViews updateViews, Context context, int i, AlertData adata, ExtremData wdata, UVData uvdata) {
        int layout_warning_day = 0;
        if (i == 0)
            layout_warning_day = R.id.layout_warning_nap_0;
        else
        if (i == 1)
            layout_warning_day = R.id.layout_warning_nap_1;
        else
        if (i == 2)
            layout_warning_day = R.id.layout_warning_nap_2;
        else
        if (i == 3)
            layout_warning_day = R.id.layout_warning_nap_3;
        updateViews.removeAllViews(layout_warning_day);
        SharedPreferences default_pref = PreferenceManager.getDefaultSharedPreferences(context);
        long utime = default_pref.getLong("update_timestamp",0);
        if (((System.currentTimeMillis()/1000) - utime) <= 60*60) {
            List<AlertWarningInfo> list = MetDroidActivity.getAlertWarningInfoList(context, adata, wdata, uvdata);
            String drawimage_header = "icon_imageview_4x_5_";
            Collections.sort(list);
            // One to four icons pick a matching layout header; five or more use "_5_".
            if (list.size() == 1) drawimage_header = "icon_imageview_4x_1_";
            else if (list.size() == 2) drawimage_header = "icon_imageview_4x_2_";
            else if (list.size() == 3) drawimage_header = "icon_imageview_4x_3_";
            else if (list.size() == 4) drawimage_header = "icon_imageview_4x_4_";
            for (int ii = 0; ii < list.size(); ii++) {
                // layout position counts down from the end, at most 4
                int list_item = list.size() - 1 - ii;
                if (list_item>4) list_item = 4;
                int id = list.get(ii).infoImageID;
                int id2 = getViewId(context, drawimage_header+list_item);
                RemoteViews imageView = new RemoteViews(context.getPackageName(), id2);
                imageView.setImageViewResource(R.id.widget_imageview_4x, id);
                updateViews.addView(layout_warning_day, imageView);
            }
        }
    }

    private void update4x4graph(RemoteViews updateViews, Context context, FcastData ft, FcastData f1, FcastData f2, FcastData f3, FcastData f4, FcastData f5, List<ClimData> climData, int layout, int[] graphParams, float width, float height) {
        // The graph is drawn only when all five forecast days have a defined, nonzero _w.
        // Otherwise an empty bitmap replaces it.
        if (f1._w != FcastData.undefval && f2._w != FcastData.undefval && f3._w != FcastData.undefval && f4._w != FcastData.undefval && f5._w != FcastData.undefval 
                && f1._w != 0 && f2._w != 0 && f3._w != 0 && f4._w != 0 && f5._w != 0) {
            int tm00 = f1._h;
            int tM00 = f1._l;
            // The starting values come from f1 and are overridden by ft when ft has a valid,
            // nonzero _w.
            if (ft._w != FcastData.undefval && ft._w != 0) {
                tm00 = ft._h;
                tM00 = ft._l;
            }
            double tm0_delta = 0;
            double tM0_delta = 0;
            double thavg = 0;
            double tlavg = 0;
            // Climate highs and lows are averaged separately, skipping undefined entries. For
            // example, _th values 20, 22 and one undefined give thavg 21.
            for (int i=0; i<climData.size(); i++) {
                ClimData cd = climData.get(i);
                if (cd._th !=  ClimData.th_undefval) {
                    thavg += cd._th;
                    tm0_delta++;
                }
                if (cd._tl != ClimData.tl_undefval) {
                    tlavg += cd._tl;
                    tM0_delta++;
                }
            }
            // If either series has no valid entries, both averages are marked undefined, not just
            // the empty one.
            if (tm0_delta>0 && tM0_delta>0) {
                thavg /= tm0_delta;
                tlavg /= tM0_delta;
            } else {
                thavg = ClimData.th_undefval;
                tlavg = ClimData.tl_undefval;
            }
            // Width and height are truncated to whole pixels.
            Bitmap bmp = Graphmapper.getClimTBitmap(context, (int) width, (int) height,
                                    thavg, tlavg, tm00, tM00,
                                    f1._h, f1._l,
                                    f2._h, f2._l,
                                    f3._h, f3._l,
                                    f4._h, f4._l,
                                    f5._h, f5._l, layout, graphParams);
            updateViews.setImageViewBitmap(R.id.widget_imageview_grafikon, bmp);
        } else {
            Bitmap bmp = Graphmapper.getEmptyBitmap(context, (int) width, (int) height);
            updateViews.setImageViewBitmap(R.id.widget_imageview_grafikon, bmp);
        }
    }

    /**
     * day must be 0 to 3; any other value leaves every view id at 0.
     */
    private void update4x4fcast(RemoteViews updateViews, Context context, int day, FcastData fcast, String imagesize) {
        int ico_id = 0;
        int tM_id = 0;
        int tm_id = 0;
        int t_id = 0;
        int tmax_id = 0;
        int daystr_id = 0;
        if (day == 0) {
            ico_id = R.id.widget_forecast_ikon_nap_0;
            tM_id = R.id.napfokTextView_mintop_0;
            tm_id = R.id.napfokTextView_maxtop_0;
            t_id = R.id.napfokTextView_min_0;
            tmax_id = R.id.napfokTextView_max_0;
            daystr_id = R.id.napnameTextView_0;
        } else if (day == 1) {
            ico_id = R.id.widget_forecast_ikon_nap_1;
            tM_id = R.id.napfokTextView_mintop_1;
            tm_id = R.id.napfokTextView_maxtop_1;
            t_id = R.id.napfokTextView_min_1;
            tmax_id = R.id.napfokTextView_max_1;
            daystr_id = R.id.napnameTextView_1;
        } else if (day == 2) {
            ico_id = R.id.widget_forecast_ikon_nap_2;
            tM_id = R.id.napfokTextView_mintop_2;
            tm_id = R.id.napfokTextView_maxtop_2;
            t_id = R.id.napfokTextView_min_2;
            tmax_id = R.id.napfokTextView_max_2;
            daystr_id = R.id.napnameTextView_2;
        } else if (day == 3) {
            ico_id = R.id.widget_forecast_ikon_nap_3;
            tM_id = R.id.napfokTextView_mintop_3;
            tm_id = R.id.napfokTextView_maxtop_3;
            t_id = R.id.napfokTextView_min_3;
            tmax_id = R.id.napfokTextView_max_3;
            daystr_id = R.id.napnameTextView_3;
        }
        // Any undefined field, or _w of 0, blanks all texts and shows the "x" icon.
        if (fcast._l == FcastData.undefval || fcast._h == FcastData.undefval || fcast._p == FcastData.undefval || fcast._w == FcastData.undefval ||
            fcast._d == FcastData.undefval || fcast._ds  == FcastData.undefstring || fcast._w == 0) {
                updateViews.setTextViewText(tM_id, "");
                updateViews.setTextViewText(tm_id, "");
                updateViews.setTextViewText(t_id, "");
                updateViews.setTextViewText(tmax_id, "");
                updateViews.setImageViewResource(ico_id, getForecastDrawableId(context, imagesize+"forecast_x"));
                updateViews.setTextViewText(daystr_id, "");
        } else {
                // Both low-temperature views get _l and both high-temperature views get _h.
                updateViews.setTextViewText(tM_id, fcast._l + "°");
                updateViews.setTextViewText(t_id, fcast._l + "°");
                updateViews.setTextViewText(tm_id, fcast._h + "°");
                updateViews.setTextViewText(tmax_id, fcast._h + "°");
                updateViews.setImageViewResource(ico_id, getForecastDrawableId(context, imagesize+"forecast_"+fcast._w));
                // dayName has seven entries, so _d must be 0 to 6 or the lookup throws.
                String[] dayName = {"H", "K", "SZ", "CS", "P", "SZ", "V"};
                updateViews.setTextViewText(daystr_id, dayName[fcast._d]);
        }
    }

    private void update_pro_1x1(RemoteViews pro_view, Context context, PreswData pdata, Long val_timestamp, float latitu, float longitu, int  preswval, SharedPreferences default_preferences, boolean need_light_icon, String prefix) {
        // Every panel is hidden first so that only the one chosen by preswval ends up visible. An
        // unknown preswval returns with all panels hidden.
        pro_view.setViewVisibility(R.id.pro_1x1_framelayout, View.VISIBLE);            
        pro_view.setViewVisibility(R.id.widget_pro_1x1_fok_ll, View.INVISIBLE);        
        pro_view.setViewVisibility(R.id.widget_pro_1x1_idokep_ll, View.INVISIBLE);        
        pro_view.setViewVisibility(R.id.widget_pro_1x1_wind_ll, View.INVISIBLE);        
        pro_view.setViewVisibility(R.id.widget_pro_1x1_para_ll, View.INVISIBLE);        
        pro_view.setViewVisibility(R.id.widget_pro_1x1_legnyom_ll, View.INVISIBLE);        
        pro_view.setViewVisibility(R.id.widget_pro_1x1_latas_ll, View.INVISIBLE);        
        pro_view.setViewVisibility(R.id.widget_pro_1x1_warning_ll, View.INVISIBLE);        
        pro_view.setViewVisibility(R.id.widget_pro_1x1_alert_ll, View.INVISIBLE);        
        pro_view.setViewVisibility(R.id.widget_pro_1x1_preci_ll, View.INVISIBLE);
        // Cases 0 to 5 return once a value is shown. An undefined value falls through to the "no
        // data" block at the end. Cases 6 to 8 always return.
        if (preswval == 0) {//idokép
            if (pdata._w !=  PreswData.undefval && pdata._w != 0) {
                Calendar givn_day = Calendar.getInstance();
                TimeZone tz = TimeZone.getDefault();
                Location loc = new Location(latitu,  longitu);
                SunriseSunsetCalculator calc = new SunriseSunsetCalculator(loc, tz);
                Calendar sunrise = calc.getOfficialSunriseCalendarForDate(givn_day);
                Calendar sunset = calc.getOfficialSunsetCalendarForDate(givn_day);
                String pro = "";
                // The night suffix is used unless the current time is strictly between today's
                // official sunrise and sunset in the device's default time zone.
                if (!(givn_day.after(sunrise) && givn_day.before(sunset))) {
                    pro = "_n";//éccaka
                }
                pro_view.setViewVisibility(R.id.widget_pro_1x1_idokep_ll, View.VISIBLE);        
                pro_view.setImageViewResource(R.id.widget_pro_1x1_forecast_ikon_most,getForecastDrawableId(context, prefix+"forecast_"+pdata._w+pro));
                // Text is set only for _w from 1 to presw_string.length - 1; index 0 and
                // out-of-range codes get an empty string.
                if (pdata._w>0 && pdata._w < MetDroidActivity.presw_string.length) {
                    pro_view.setTextViewText(R.id.w_textview_id, MetDroidActivity.presw_string[pdata._w]);
                } else 
                    pro_view.setTextViewText(R.id.w_textview_id, "");
                return;
            }
        } else if (preswval == 1) {//t
            if (pdata._t !=  PreswData.undefval) {
                pro_view.setViewVisibility(R.id.widget_pro_1x1_fok_ll, View.VISIBLE);
                pro_view.setTextViewText(R.id.widget_pro_1x1_fokTextView, String.valueOf(pdata._t) + " °C");
                return;
            }
        } else if (preswval == 2) {//wind
            if (pdata._s !=  PreswData.undefval) {
                pro_view.setViewVisibility(R.id.widget_pro_1x1_wind_ll, View.VISIBLE);        
                pro_view.setTextViewText(R.id.widget_pro_1x1_windTextView, String.valueOf(pdata._s) + " km/h");
                // pdata._d indexes both wind direction arrays, so it must be a valid index into
                // each.
                WindBarb wb = Bitmapper.getWindBarb(MyMapFragment.winddirlist_rot[pdata._d], pdata._s, need_light_icon);
                if (wb !=null) {
                    pro_view.setImageViewBitmap(R.id.widget_pro_1x1_imageViewWindBarb, wb.bitmap);
                }
                String dir = MyMapFragment.winddirlist[pdata._d];
                // When wb is null, neither the barb bitmap nor the direction text is touched.
                if (wb !=null) {
                    // Still wind shows no direction text.
                    if (wb.isStill) {
                        pro_view.setTextViewText(R.id.widget_pro_1x1_winddirTextView, "");
                    } else {
                        pro_view.setTextViewText(R.id.widget_pro_1x1_winddirTextView, dir);
                    }
                }
                return;
            } else
                Log.d("MetAppWidgetAlarmRec...", "update pro 1x1 PresW, wind INVALID!");
        } else if (preswval == 3) {//rh
            if (pdata._u !=  PreswData.undefval) {
                pro_view.setViewVisibility(R.id.widget_pro_1x1_para_ll, View.VISIBLE);        
                pro_view.setTextViewText(R.id.widget_pro_1x1_paraTextView, String.valueOf(pdata._u) + " %");
                return;
            } else
                Log.d("MetAppWidgetAlarmRec...", "update pro 1x1 PresW, rh INVALID!");
        } else if (preswval == 4) {//qnh
            if (pdata._q !=  PreswData.undefval) {
                pro_view.setViewVisibility(R.id.widget_pro_1x1_legnyom_ll, View.VISIBLE);        
                pro_view.setTextViewText(R.id.widget_pro_1x1_legnyomTextView, String.valueOf(pdata._q));
                return;
            } else
                Log.d("MetAppWidgetAlarmRec...", "update pro 1x1 PresW, qnh INVALID!");
        } else if (preswval == 5) {//latás
            if (pdata._vi !=  PreswData.undefval) {
                pro_view.setViewVisibility(R.id.widget_pro_1x1_latas_ll, View.VISIBLE);        
                String unit = " m";
                int val = pdata._vi;
                // Visibility above 999 m is shown in whole kilometres by integer division: 1500
                // gives "1 km", 999 gives "999 m".
                if (pdata._vi > 999) {
                    unit = " km";
                    val /= 1000;
                }
                pro_view.setTextViewText(R.id.widget_pro_1x1_latasTextView, String.valueOf(val) + unit);
                return;
            } else
                Log.d("MetAppWidgetAlarmRec...", "update pro 1x1 PresW, vi INVALID!");
        } else if (preswval == 6) {//alert
            pro_view.setViewVisibility(R.id.widget_pro_1x1_alert_ll, View.VISIBLE);
            // Alert icons go into layout_alert_nap_0. When none are added, the "none" layout is
            // placed in that same container.
            boolean alrt = updateprofcast_warning_alert(pro_view, context, 0, true, false, this.getAlertData("alert_0_", context), null, null, "pop_");
            if (!alrt) {
                int warning_layout_id = getViewId(context,
                "widget_1x1_a_w_none");
                RemoteViews warningLayout = new RemoteViews(context.getPackageName(), warning_layout_id);
                // White text goes with light icons and black text otherwise.
                if (need_light_icon)
                    warningLayout.setTextColor(R.id.textView_nincs, 0xffffffff);
                else
                    warningLayout.setTextColor(R.id.textView_nincs, 0xff000000);
                pro_view.addView(R.id.layout_alert_nap_0, warningLayout);
            }
            return;
        } else if (preswval == 7) {//warning
            pro_view.setViewVisibility(R.id.widget_pro_1x1_warning_ll, View.VISIBLE);
            // With alert and warning both false, day 0 resolves to layout_warning_nap_0, the
            // container that receives the "none" layout below.
            boolean warn = updateprofcast_warning_alert(pro_view, context, 0, false, false, this.getAlertData("warning_0_", context), this.getExtremData("extrem_0_", context), this.getUVData("uv_0", context), "pop_");
            if (!warn) {
                int warning_layout_id = getViewId(context,
                "widget_1x1_a_w_none");
                RemoteViews warningLayout = new RemoteViews(context.getPackageName(), warning_layout_id);
                if (need_light_icon)
                    warningLayout.setTextColor(R.id.textView_nincs, 0xffffffff);
                else
                    warningLayout.setTextColor(R.id.textView_nincs, 0xff000000);
                pro_view.addView(R.id.layout_warning_nap_0, warningLayout);
            }
            return;
        } else if (preswval == 8) {//precipitation
            pro_view.setViewVisibility(R.id.widget_pro_1x1_preci_ll, View.VISIBLE);
            float[] preci = new float[6];
            for (int i=0; i<6; i++) {
                // Each of the six values is parsed as an Integer and stored as a float; a missing
                // key gives -1. A non-integer string throws NumberFormatException.
                preci[i] = Integer.valueOf(default_preferences.getString("precmmph_"+String.valueOf(i), "-1"));
            }
            // The histogram size comes from dimension resources, converted to pixels.
            Bitmap pbitmap = Histogrammer.getBitmap(context, context.getResources().getDimension(R.dimen.pro_widget_1cell_histo_width), context.getResources().getDimension(R.dimen.pro_widget_1cell_histo_height), R.font.cerapro_medium, preci, need_light_icon);
            pro_view.setImageViewBitmap(R.id.widget_pro_1x1_imageViewPreci, pbitmap);
            return;
        } else {
            return;
        }
        // no valid data: show the empty icon and text
        pro_view.setViewVisibility(R.id.widget_pro_1x1_idokep_ll, View.VISIBLE);
        // The fallback icon name carries no prefix, whatever prefix the caller passed.
        pro_view.setImageViewResource(R.id.widget_pro_1x1_forecast_ikon_most, getForecastDrawableId(context, "forecast_x"));
        pro_view.setTextViewText(R.id.w_textview_id, "nincs adat");
    }

}
