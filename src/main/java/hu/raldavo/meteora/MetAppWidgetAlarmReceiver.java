/*
 * Redraws every placed home-screen widget of the app from weather values that earlier downloads
 * stored as strings in the default SharedPreferences, and can book its own next run. onReceive
 * reads the shared state once (coordinates, timestamps in epoch seconds, day or night from today's
 * sunrise and sunset), then visits the widget families in a fixed order: pop, pro meteogram, pro
 * forecast, pro 1x1, resizable radar, clock, 4x2 and 4x4. For each widget id it builds a
 * RemoteViews and sends it through AppWidgetManager. The get...Data helpers turn prefixed
 * preference keys into data objects, and the update... helpers fill layout slots from them.
 * Per-widget choices come from a private preferences file named after the widget id, and stale
 * downloads lead to placeholders instead of old numbers.
 */
package hu.raldavo.meteora;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.RemoteViews;
import androidx.core.content.ContextCompat;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import android.util.Log;
import android.app.Notification;
import android.content.res.Resources;
import androidx.core.app.NotificationCompat;

/**
 * Broadcast receiver that redraws every home screen widget of the app in one pass: pop, pro
 * meteogram, pro forecast, pro 1x1, resizable radar, clock, 4x2 and 4x4. When the intent asks for
 * it, it arms an alarm to run again just after the next minute starts.
 *
 * Helpers that read weather values stored as strings in the default SharedPreferences and turn
 * them into widget views, backgrounds and notifications.
 */
public class MetAppWidgetAlarmReceiver extends BroadcastReceiver
{
	/**
	 * Pixel size of the base map used by the resizable radar widget. The crop of that widget is
	 * clamped to it.
	 */
	private static final int BG_HEIGHT = 614;
	/**
	 * Bounds the right edge of the scaled crop rectangle for the base map, just as BG_HEIGHT
	 * bounds its bottom edge; both are pixel sizes of the raw map resource.
	 */
	private static final int BG_WIDTH = 1006;
	private static final String TAG = "MetAppWidgetAlarmRec...";

	// budapesti ido "HH:mm" formaban
	private String getTimeString(long millis)
	{
		// Turns epoch milliseconds into an hour and minute label in a fixed zone, whatever zone
		// the device uses; the radar widget shows its frame times with it.
		TimeZone timeZone = TimeZone.getTimeZone("Europe/Budapest");
		// The formatter gets the Budapest zone of its own; the process default zone is left as
		// it is.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		format.setTimeZone(timeZone);
		// The Calendar only passes the Date back out, and the text comes from the formatter's own
		// zone, so the Calendar's zone has no effect on the label.
		Calendar cal = Calendar.getInstance(timeZone);
		cal.setTime(new Date(millis));
		// At 12:30 UTC in winter this returns "13:30".
		return format.format(cal.getTime());
	}

	/**
	 * A day counts as usable only when low, high, precipitation, weather code and day index differ
	 * from FcastData.undefval, the date string is not the undefstring marker, and the code is not
	 * 0. The pop block uses this to gate both the clock image and the four-day row, so any missing
	 * field hides the whole row instead of drawing a half-filled one.
	 */
	private boolean isFcastValid(FcastData fcastData)
	{
		return fcastData._l != FcastData.undefval && fcastData._h != FcastData.undefval && fcastData._p != FcastData.undefval
				&& fcastData._w != FcastData.undefval && fcastData._d != FcastData.undefval && fcastData._ds != FcastData.undefstring
				&& fcastData._w != 0;
	}

	/**
	 * Entry point for every broadcast sent to this receiver, including the alarms this method
	 * books itself. All the work runs inside this one call on the main thread, including
	 * preference reads and commits, bitmap decoding and pixel drawing.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean reschedule = false;
		// Only an intent whose reschedule extra is true lets this run book the next alarm. The
		// alarm booked at the end carries that extra again, so once started the chain keeps itself
		// going for as long as any widget exists.
		if (intent.hasExtra("reschedule"))
			reschedule = (boolean)intent.getExtras().get("reschedule");

		// location manager ellenorzese
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The two flags are compared below as an exclusive or: location updates are requested only
		// when exactly one of them is true. Both true or both false skips the request.
		boolean use_motion = sharedPreferences.getBoolean("use_motion", false);
		boolean using_accuracy = sharedPreferences.getBoolean("using_accuracy", false);
		if ((use_motion && !using_accuracy) || (!use_motion && using_accuracy))
			((MetApplication) context.getApplicationContext()).locationUpdateRequest(context);

		// aktualis ido
		long now = System.currentTimeMillis() / 1000;

		// mindet updatelunk
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// One ComponentName per provider class. getAppWidgetIds returns an empty array for a
		// provider with no placed widgets, so every per-family block and loop below simply does
		// nothing for it.
		ComponentName metAppWidgetProvider = new ComponentName(context, MetAppWidgetProvider.class);
		// Despite its name, this component and appWidgetIds2x2 below belong to the 4x2 provider
		// class; the 4x2 loop near the end walks these ids.
		ComponentName metAppWidgetProvider2x2 = new ComponentName(context, MetAppWidgetProvider4x2.class);
		ComponentName metAppWidgetProvider4x4 = new ComponentName(context, MetAppWidgetProvider4x4.class);
		ComponentName metAppWidgetProviderResizable = new ComponentName(context, ResizableImageProvider.class);
		ComponentName metAppWidgetProvider1x1 = new ComponentName(context, OneXOneWidgetProvider.class);
		ComponentName metAppWidgetProviderProFcast = new ComponentName(context, ProFcastWidgetProvider.class);
		ComponentName metAppWidgetProviderProMeteogram = new ComponentName(context, ProMeteogramWidgetProvider.class);
		ComponentName metAppWidgetProviderPop = new ComponentName(context, PopWidgetProvider.class);
		// These eight id arrays are read once and reused for the per-family loops, for clearing
		// the update flag and for deciding whether to book the next alarm.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(metAppWidgetProvider);
		int[] appWidgetIds2x2 = appWidgetManager.getAppWidgetIds(metAppWidgetProvider2x2);
		int[] appWidgetIds4x4 = appWidgetManager.getAppWidgetIds(metAppWidgetProvider4x4);
		int[] appWidgetIdsResizable = appWidgetManager.getAppWidgetIds(metAppWidgetProviderResizable);
		int[] appWidgetIds1x1 = appWidgetManager.getAppWidgetIds(metAppWidgetProvider1x1);
		int[] appWidgetIdsProFcast = appWidgetManager.getAppWidgetIds(metAppWidgetProviderProFcast);
		int[] appWidgetIdsProMeteogram = appWidgetManager.getAppWidgetIds(metAppWidgetProviderProMeteogram);
		int[] appWidgetIdsPop = appWidgetManager.getAppWidgetIds(metAppWidgetProviderPop);

		// The flag is cleared further down only when at least one widget exists, so a request made
		// while no widget is placed stays pending until there is something to redraw.
		boolean needs_widgetupdate = sharedPreferences.getBoolean("needs_widgetupdate", false);

		sharedPreferences.getLong("widgetupdate_timestamp", 0);
		// update_timestamp is in epoch seconds and is the freshness reference for alerts and
		// warnings: several helpers show icons only while it is at most 3600 seconds old, and the
		// 4x widgets show the minutes elapsed since it.
		long update_timestamp = sharedPreferences.getLong("update_timestamp", 0);

		// Missing coordinates default to 0 and 0, and the sunrise calculation below then works
		// with that point as it is.
		float lat = sharedPreferences.getFloat("meteora_lat", 0);
		float lon = sharedPreferences.getFloat("meteora_lon", 0);

		SharedPreferences.Editor sharedPreferences_editor = sharedPreferences.edit();
		// The run time is stamped on every call, even when no widget is placed.
		sharedPreferences_editor.putLong("widgetupdate_timestamp", now);
		// Clearing needs both the pending flag and at least one widget of any family; with no
		// widgets the flag is left as it was.
		if (needs_widgetupdate)
		{
			if (appWidgetIds.length > 0 || appWidgetIds2x2.length > 0 || appWidgetIds4x4.length > 0 || appWidgetIdsResizable.length > 0 || appWidgetIds1x1.length > 0 || appWidgetIdsProFcast.length > 0 || appWidgetIdsPop.length > 0 || appWidgetIdsProMeteogram.length > 0)
				sharedPreferences_editor.putBoolean("needs_widgetupdate", false);
		}
		// commit writes synchronously, so the timestamp and the cleared flag are stored before any
		// drawing starts.
		sharedPreferences_editor.commit();

		// permissionok
		if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			// With fine location granted, an earlier permission notification is removed;
			// cancelling by the same tag and id 0 that showPermissionNotification posts with is
			// what matches it.
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(Downloader.tag_location, 0);
		}
		else
		{
			// Without the permission a notification under the location tag asks for it. Because
			// the same tag and id are used, each run replaces the previous one instead of stacking
			// new ones.
			showPermissionNotification(context, Downloader.tag_location, "Enged\u00e9lyeznie kell a pontos helymeghat\u00e1roz\u00e1st ahhoz, hogy az el\u0151rejelz\u00e9sek m\u0171k\u00f6dhessenek \u00e9s \u00e9szlel\u00e9sei is j\u00f3l jelenjenek meg!");
		}
		// The calendar notification is only cancelled here. It is posted from the clock, 4x2 and
		// 4x4 loops, and only for a widget that wants calendar entries while the permission is
		// missing.
		if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED)
		{
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(Downloader.tag_calendar, 0);
		}

		// Night means the current instant is not strictly after today's official sunrise and
		// before today's sunset at the stored coordinates; the exact instant of sunrise or sunset
		// counts as night.
		boolean isNight = false;
		Calendar cal = Calendar.getInstance();
		// This is the device's default zone at call time. It also drives the meteogram hour
		// offset.
		TimeZone timeZone = TimeZone.getDefault();
		// The library Location takes the float coordinates as they are; with the 0 and 0 defaults
		// the sun times are those of that point.
		Location location = new Location(lat, lon);
		SunriseSunsetCalculator calc = new SunriseSunsetCalculator(location, timeZone);
		// Both event times are computed for the calendar date of cal in the device's default zone,
		// so the window is always today's, never yesterday's or tomorrow's.
		Calendar sunrise = calc.getOfficialSunriseCalendarForDate(cal);
		Calendar sunset = calc.getOfficialSunsetCalendarForDate(cal);
		if (!(cal.after(sunrise) && cal.before(sunset)))
			isNight = true;

		// Light mode and logo style are global settings shared by every pro widget. Each pro
		// family below turns isNight into its own night flag with the light mode, while the pop
		// widget always follows the sun.
		int pro_widget_light_auto = sharedPreferences.getInt("meteora_pro_widget_light_auto", MetDroidActivity.PRO_WIDGET_LIGHT_AUTO);
		int pro_widget_logo = sharedPreferences.getInt("meteora_pro_widget_logo", MetDroidActivity.PRO_WIDGET_LOGO_CUTOUT);

		// pop
		if (appWidgetIdsPop.length > 0)
		{
			// Each pop widget gets a new RemoteViews that is filled completely and then sent as a
			// full update, so every view state the widget needs is set again on every run.
			for (int popAppWidgetId : appWidgetIdsPop)
			{
				final RemoteViews widget_pop_layout_v = new RemoteViews(context.getPackageName(), R.layout.widget_pop_layout);

				// The root frame is made visible before anything else is filled in.
				widget_pop_layout_v.setViewVisibility(R.id.pop_framelayout, View.VISIBLE);

				// click esemeny - a teljes widget
				Intent clock_intent = new Intent(context, MetDroidActivity.class);
				// Putting the widget id in the data URI makes this intent differ under
				// Intent.filterEquals, which ignores extras. Without it, every widget would share
				// one PendingIntent for request code 0, and FLAG_UPDATE_CURRENT would overwrite
				// the widget id extra of the others.
				clock_intent.setData(Uri.withAppendedPath(Uri.parse("BLABLA://widget/id/"), String.valueOf(popAppWidgetId)));
				clock_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				clock_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, popAppWidgetId);
				PendingIntent pendingIntentClock;
				// FLAG_IMMUTABLE exists only from API 23, so older releases get the same
				// PendingIntent without it; the same split repeats for every PendingIntent in this
				// method.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					pendingIntentClock = PendingIntent.getActivity(context, 0, clock_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				else
					pendingIntentClock = PendingIntent.getActivity(context, 0, clock_intent, PendingIntent.FLAG_UPDATE_CURRENT);
				widget_pop_layout_v.setOnClickPendingIntent(R.id.pop_framelayout, pendingIntentClock);

				// click esemeny - 0. nap
				Intent az_6hora_intent0 = new Intent(context, ProFcastWidgetProvider.class);
				// Tapping a day icon on the pop widget sends this broadcast to the pro forecast
				// provider, not to a pop provider, with SIX_ITEM set to the tapped slot 0 to 3.
				az_6hora_intent0.setAction("hu.raldavo.meteora.profcastwidgetprovider.SIX_ACTION");
				// six_0 in the path keeps each of the four day intents of one widget distinct,
				// since they share action, component and request code and differ otherwise only in
				// extras.
				az_6hora_intent0.setData(Uri.withAppendedPath(Uri.parse("BLABLA://six_0_widget/id/"), String.valueOf(popAppWidgetId)));
				az_6hora_intent0.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, popAppWidgetId);
				az_6hora_intent0.putExtra("hu.raldavo.meteora.profcastwidgetprovider.SIX_ITEM", 0);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					widget_pop_layout_v.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_0, PendingIntent.getBroadcast(context, 0, az_6hora_intent0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				else
					widget_pop_layout_v.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_0, PendingIntent.getBroadcast(context, 0, az_6hora_intent0, PendingIntent.FLAG_UPDATE_CURRENT));

				// 1. nap
				Intent az_6hora_intent1 = new Intent(context, ProFcastWidgetProvider.class);
				az_6hora_intent1.setAction("hu.raldavo.meteora.profcastwidgetprovider.SIX_ACTION");
				// six_1 in the path keeps this PendingIntent apart from slot 0's; without the
				// different URI, FLAG_UPDATE_CURRENT would merge them and both icons would send
				// the same SIX_ITEM.
				az_6hora_intent1.setData(Uri.withAppendedPath(Uri.parse("BLABLA://six_1_widget/id/"), String.valueOf(popAppWidgetId)));
				az_6hora_intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, popAppWidgetId);
				az_6hora_intent1.putExtra("hu.raldavo.meteora.profcastwidgetprovider.SIX_ITEM", 1);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					widget_pop_layout_v.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_1, PendingIntent.getBroadcast(context, 0, az_6hora_intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				else
					widget_pop_layout_v.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_1, PendingIntent.getBroadcast(context, 0, az_6hora_intent1, PendingIntent.FLAG_UPDATE_CURRENT));

				// 2. nap
				Intent az_6hora_intent2 = new Intent(context, ProFcastWidgetProvider.class);
				az_6hora_intent2.setAction("hu.raldavo.meteora.profcastwidgetprovider.SIX_ACTION");
				az_6hora_intent2.setData(Uri.withAppendedPath(Uri.parse("BLABLA://six_2_widget/id/"), String.valueOf(popAppWidgetId)));
				az_6hora_intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, popAppWidgetId);
				az_6hora_intent2.putExtra("hu.raldavo.meteora.profcastwidgetprovider.SIX_ITEM", 2);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					widget_pop_layout_v.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_2, PendingIntent.getBroadcast(context, 0, az_6hora_intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				else
					widget_pop_layout_v.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_2, PendingIntent.getBroadcast(context, 0, az_6hora_intent2, PendingIntent.FLAG_UPDATE_CURRENT));

				// 3. nap
				Intent az_6hora_intent3 = new Intent(context, ProFcastWidgetProvider.class);
				az_6hora_intent3.setAction("hu.raldavo.meteora.profcastwidgetprovider.SIX_ACTION");
				az_6hora_intent3.setData(Uri.withAppendedPath(Uri.parse("BLABLA://six_3_widget/id/"), String.valueOf(popAppWidgetId)));
				az_6hora_intent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, popAppWidgetId);
				az_6hora_intent3.putExtra("hu.raldavo.meteora.profcastwidgetprovider.SIX_ITEM", 3);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					widget_pop_layout_v.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_3, PendingIntent.getBroadcast(context, 0, az_6hora_intent3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				else
					widget_pop_layout_v.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_3, PendingIntent.getBroadcast(context, 0, az_6hora_intent3, PendingIntent.FLAG_UPDATE_CURRENT));

				// riasztasok
				AlertData alertData0 = getAlertData("warning_0_", context);
				// Warnings and extremes are read for four days, UV for only the first two. The
				// variable names are one ahead of their keys: uvData1 reads uv_0 and uvData2 reads
				// uv_1.
				ExtremData extremData0 = getExtremData("extrem_0_", context);
				UVData uvData1 = getUVData("uv_0", context);

				AlertData alertData1 = getAlertData("warning_1_", context);
				ExtremData extremData1 = getExtremData("extrem_1_", context);
				UVData uvData2 = getUVData("uv_1", context);

				AlertData alertData2 = getAlertData("warning_2_", context);
				ExtremData extremData2 = getExtremData("extrem_2_", context);

				AlertData alertData3 = getAlertData("warning_3_", context);
				ExtremData extremData3 = getExtremData("extrem_3_", context);

				// With alert and warning both false, the icons go into the plain
				// layout_warning_nap_N containers of the slot. The pop_ prefix is handed on to
				// getAlertWarningInfoList.
				updateprofcast_warning_alert(widget_pop_layout_v, context, 0, false, false, alertData0, extremData0, uvData1, "pop_");
				updateprofcast_warning_alert(widget_pop_layout_v, context, 1, false, false, alertData1, extremData1, uvData2, "pop_");
				// Days 2 and 3 pass null for UV, so their icon groups hold warnings and extremes
				// only.
				updateprofcast_warning_alert(widget_pop_layout_v, context, 2, false, false, alertData2, extremData2, null, "pop_");
				updateprofcast_warning_alert(widget_pop_layout_v, context, 3, false, false, alertData3, extremData3, null, "pop_");

				// Per-widget settings live in a private file whose name ends in the widget id; for
				// id 42 it is MetDroidAppWidget_42, so two pop widgets can keep different
				// selections.
				SharedPreferences widget_sharedPreferences = context.getSharedPreferences("MetDroidAppWidget_" + popAppWidgetId, Context.MODE_PRIVATE);

				// jelenlegi idojaras
				PreswData preswData = new PreswData();
				// The current-weather values are read only while the forecast download is at most
				// SEC_FCAST_UPDATE_INTERVAL seconds old; past that, preswData keeps the defaults
				// of a new PreswData, which fail the check below.
				long fcast_update_timestamp = sharedPreferences.getLong("fcast_update_timestamp", 0);
				if ((now - fcast_update_timestamp) <= Downloader.SEC_FCAST_UPDATE_INTERVAL)
					preswData = getPreswData("presw_", context);

				// The temperature label and the whole forecast section appear only when all nine
				// current fields listed here are defined and the weather code is not 0; _vi and
				// _ww are not part of the test.
				boolean show_presw_fok = true;
				if (preswData._t == PreswData.undefval || preswData._w == PreswData.undefval || preswData._w == 0 || preswData._s == PreswData.undefval || preswData._d == PreswData.undefval || preswData._ra == PreswData.undefval || preswData._cl == PreswData.undefval || preswData._u == PreswData.undefval || preswData._q == PreswData.undefval)
					show_presw_fok = false;

				// getDimension returns pixels for the current density. r is half the label width
				// and is passed first to getTextBitmap, with the vertical offset, box size and
				// text size after it.
				float x = context.getResources().getDimension(R.dimen.widget_pop_fok_width);
				float y = context.getResources().getDimension(R.dimen.widget_pop_fok_height);
				float r = x / 2;
				float z = context.getResources().getDimension(R.dimen.widget_pop_fok_delta_y);
				float ts = context.getResources().getDimension(R.dimen.widget_pop_fok_text_size);

				// The degree sign is added only for a defined temperature, so 7 becomes 7° and an
				// undefined value becomes an empty string.
				String ew_fok_str = "";
				if (preswData._t != PreswData.undefval)
					ew_fok_str = preswData._t + "\u00b0";

				// fok
				if (show_presw_fok)
				{
					// The float dimensions are truncated to ints for the bitmap box, so a 120.7 px
					// width becomes 120.
					Bitmap textBitmap = Bitmapper.getTextBitmap(r, (int)z, (int)x, (int)y, ts, R.font.cerapro_black, Color.WHITE, ew_fok_str, context);
					widget_pop_layout_v.setImageViewBitmap(R.id.widget_fok_view, textBitmap);
				}
				else
				{
					// Setting a null bitmap leaves the temperature view empty when current weather
					// is incomplete.
					widget_pop_layout_v.setImageViewBitmap(R.id.widget_fok_view, null);
				}

				// riasztasok ikonjai
				if ((now - update_timestamp) > 3600)
				{
					// Alerts older than an hour, for example 3601 seconds after update_timestamp,
					// hide the whole icon row instead of showing outdated icons.
					widget_pop_layout_v.setViewVisibility(R.id.alertLinearLayout, View.INVISIBLE);
				}
				else
				{
					widget_pop_layout_v.setViewVisibility(R.id.alertLinearLayout, View.VISIBLE);
					// alert_0_ replaces the warning_0_ data read above for this row, and only
					// alerts feed it: extremes and UV are passed as null.
					alertData0 = getAlertData("alert_0_", context);
					List list_all;
					// list_all is a raw List; the sort relies on its elements being Comparable
					// AlertWarningInfo objects, and the cast below relies on the same.
					list_all = MetDroidActivity.getAlertWarningInfoList(context, alertData0, null, null, "pop_");

					Collections.sort(list_all);

					// Five icon slots: list entries beyond the fifth are not shown, and unused
					// slots become GONE. With two alerts, slots 0 and 1 show icons and slots 2 to
					// 4 close up.
					int num_items = 5;
					for (int j = 0; j < num_items; j++)
					{
						int resourceID;
						// The default branch maps j equal to 0 to the first image view.
						switch(j)
						{
							case 1: resourceID = R.id.pop_alert_imageView_1; break;
							case 2: resourceID = R.id.pop_alert_imageView_2; break;
							case 3: resourceID = R.id.pop_alert_imageView_3; break;
							case 4: resourceID = R.id.pop_alert_imageView_4; break;
							default: resourceID = R.id.pop_alert_imageView_0; break;
						}
						// Each slot is set visible or gone on every run, so a slot used on the
						// previous run does not keep a stale icon.
						if (j < list_all.size())
						{
							widget_pop_layout_v.setViewVisibility(resourceID, View.VISIBLE);
							widget_pop_layout_v.setImageViewResource(resourceID, ((AlertWarningInfo) list_all.get(j)).infoImageID);
						}
						else
							widget_pop_layout_v.setViewVisibility(resourceID, View.GONE);
					}
				}

				// BG
				PopBGType bgtype = getPreswPopBgID(context, now, isNight);
				// The background drawable follows the current weather code and isNight;
				// bgtype.type also decides the text color of the day row further down.
				widget_pop_layout_v.setImageViewResource(R.id.bgImageView, bgtype.bg_id);

				// The forecast section is built only with complete current weather; otherwise the
				// else branch hides the day row and clears the clock image and the current icon.
				if (show_presw_fok)
				{
					// alap ertekek
					FcastData day0 = new FcastData();
					// Each FcastData starts with its own defaults, which stay in place when the
					// forecast is stale; that makes isFcastValid false and hides the day row.
					FcastData day1 = new FcastData();
					FcastData day2 = new FcastData();
					FcastData day3 = new FcastData();
					FcastData day4 = new FcastData();
					FcastData day5 = new FcastData();
					ClimData hour0 = new ClimData();
					ClimData hour1 = new ClimData();
					ClimData hour2 = new ClimData();
					ClimData hour3 = new ClimData();
					ClimData hour4 = new ClimData();
					ClimData hour5 = new ClimData();
					FcastData sixHour0 = new FcastData();
					FcastData sixHour1 = new FcastData();
					FcastData sixHour2 = new FcastData();
					FcastData sixHour3 = new FcastData();
					// climList stays empty when the forecast is stale, and update4x4graph then
					// averages nothing and passes undefined climate values.
					List<ClimData> climList = new ArrayList<>();

					// six_action is the selected day slot 0 to 3 for this widget, or -1 when none
					// is selected. It switches the day cards between min and max temperatures with
					// a graph and four six-hour icons.
					int six_action = widget_sharedPreferences.getInt("six_action", -1);
					if ((now - fcast_update_timestamp) > Downloader.SEC_FCAST_UPDATE_INTERVAL)
					{
						// egy oranal regebbi az elorejelzes - az alapertekek maradnak
					}
					else
					{
						// fcast
						day0 = getFcastData("fcast_0_", context);
						// Keys fcast_0_ to fcast_5_ hold today and the next five days; day 0 is
						// used only by the graph.
						day1 = getFcastData("fcast_1_", context);
						day2 = getFcastData("fcast_2_", context);
						day3 = getFcastData("fcast_3_", context);
						day4 = getFcastData("fcast_4_", context);
						day5 = getFcastData("fcast_5_", context);

						// clim
						hour0 = getClimData("clim_0_", context);
						// The six climate entries are read in order and added to climList in the
						// same order for the averages in update4x4graph.
						hour1 = getClimData("clim_1_", context);
						hour2 = getClimData("clim_2_", context);
						hour3 = getClimData("clim_3_", context);
						hour4 = getClimData("clim_4_", context);
						hour5 = getClimData("clim_5_", context);
						climList.add(hour0);
						climList.add(hour1);
						climList.add(hour2);
						climList.add(hour3);
						climList.add(hour4);
						climList.add(hour5);

						// a kivalasztott nap 6 oras adatai
						if (six_action > -1)
						{
							// Each day owns four consecutive six-hour entries, so slot k reads
							// sixh_4k_ to sixh_(4k+3)_. For example six_action 2 reads sixh_8_ to
							// sixh_11_.
							sixHour0 = getSixActionFcastData("sixh_" + (six_action * 4) + "_", context);
							sixHour1 = getSixActionFcastData("sixh_" + (six_action * 4 + 1) + "_", context);
							sixHour2 = getSixActionFcastData("sixh_" + (six_action * 4 + 2) + "_", context);
							sixHour3 = getSixActionFcastData("sixh_" + (six_action * 4 + 3) + "_", context);
						}
					}

					// The clock image needs days 1 to 4 to be usable; day 0 is not checked.
					// Without them the image view keeps no bitmap from this run.
					if (isFcastValid(day1) && isFcastValid(day2) && isFcastValid(day3) && isFcastValid(day4))
					{
						// These three checkboxes are per widget and are read only when the clock
						// image is actually drawn.
						boolean show_calendar = widget_sharedPreferences.getBoolean("calendar_checkbox", false);
						boolean show_warning = widget_sharedPreferences.getBoolean("show_warning", false);
						boolean use_time_graphics = widget_sharedPreferences.getBoolean("hourdot_checkbox", false);

						// getPopClock takes the calendar, warning and hour-dot flags in that
						// order, unlike Bitmapper.getBitmap in the clock loop, which takes the
						// hour-dot flag first.
						Bitmap bitmap = Bitmapper.getPopClock(context, now, update_timestamp, sharedPreferences, show_calendar, show_warning, use_time_graphics, isNight);
						widget_pop_layout_v.setImageViewBitmap(R.id.widget_imageview, bitmap);
					}

					// ikonkeszlet
					int iconset = sharedPreferences.getInt("meteora_pop_widget_icon", MetDroidActivity.POP_WIDGET_ICON_NEW);
					// The icon set is global. The prefix is joined to forecast_<code>, so both
					// sets need a drawable for every code, or getIdentifier yields 0 for the
					// missing name.
					String icon_prefix = "pop_";
					if (iconset == MetDroidActivity.POP_WIDGET_ICON_OMSZ)
						icon_prefix = "pop_omsz_";

					// napok
					if (isFcastValid(day1) && isFcastValid(day2) && isFcastValid(day3) && isFcastValid(day4))
					{
						// The day row is shown and filled only under the same four-day condition
						// as the clock image.
						widget_pop_layout_v.setViewVisibility(R.id.days_linlayout, View.VISIBLE);

						// napok beallitasa
						update4x4fcast(widget_pop_layout_v, context, 0, day1, icon_prefix);
						// Layout slot 0 shows forecast day 1, so the row starts from tomorrow and
						// slot 3 shows day 4.
						update4x4fcast(widget_pop_layout_v, context, 1, day2, icon_prefix);
						update4x4fcast(widget_pop_layout_v, context, 2, day3, icon_prefix);
						update4x4fcast(widget_pop_layout_v, context, 3, day4, icon_prefix);

					}
					else
						widget_pop_layout_v.setViewVisibility(R.id.days_linlayout, View.INVISIBLE);

					// szovegszin: nappal, eso/villam/ho nelkul kek, kulonben feher
					int nap_text_color = Color.WHITE;
					// Blue text is used only by day and with a background type other than rain,
					// lightning or snow; in every other case the text stays white.
					if (!isNight && bgtype.type != PopBGType.TYPE_ESO && bgtype.type != PopBGType.TYPE_VILLAM && bgtype.type != PopBGType.TYPE_HO)
						nap_text_color = 0xFF4E81BF;

					// All sixteen temperature views and the four hour labels get the same color,
					// whichever mode below makes them visible.
					widget_pop_layout_v.setTextColor(R.id.napfokTextView_mintop_0, nap_text_color);
					widget_pop_layout_v.setTextColor(R.id.napfokTextView_maxtop_0, nap_text_color);
					widget_pop_layout_v.setTextColor(R.id.napfokTextView_min_0, nap_text_color);
					widget_pop_layout_v.setTextColor(R.id.napfokTextView_max_0, nap_text_color);

					widget_pop_layout_v.setTextColor(R.id.napfokTextView_mintop_1, nap_text_color);
					widget_pop_layout_v.setTextColor(R.id.napfokTextView_maxtop_1, nap_text_color);
					widget_pop_layout_v.setTextColor(R.id.napfokTextView_min_1, nap_text_color);
					widget_pop_layout_v.setTextColor(R.id.napfokTextView_max_1, nap_text_color);

					widget_pop_layout_v.setTextColor(R.id.napfokTextView_mintop_2, nap_text_color);
					widget_pop_layout_v.setTextColor(R.id.napfokTextView_maxtop_2, nap_text_color);
					widget_pop_layout_v.setTextColor(R.id.napfokTextView_min_2, nap_text_color);
					widget_pop_layout_v.setTextColor(R.id.napfokTextView_max_2, nap_text_color);

					widget_pop_layout_v.setTextColor(R.id.napfokTextView_mintop_3, nap_text_color);
					widget_pop_layout_v.setTextColor(R.id.napfokTextView_maxtop_3, nap_text_color);
					widget_pop_layout_v.setTextColor(R.id.napfokTextView_min_3, nap_text_color);
					widget_pop_layout_v.setTextColor(R.id.napfokTextView_max_3, nap_text_color);

					widget_pop_layout_v.setTextColor(R.id.napszakTextView_ora_0, nap_text_color);
					widget_pop_layout_v.setTextColor(R.id.napszakTextView_ora_1, nap_text_color);
					widget_pop_layout_v.setTextColor(R.id.napszakTextView_ora_2, nap_text_color);
					widget_pop_layout_v.setTextColor(R.id.napszakTextView_ora_3, nap_text_color);

					// grafikon szinek
					int[] colors = new int[]{context.getResources().getColor(R.color.pop_climgraph_day_1), context.getResources().getColor(R.color.pop_climgraph_day_2), context.getResources().getColor(R.color.pop_climgraph_day_3), context.getResources().getColor(R.color.pop_climgraph_day_4), context.getResources().getColor(R.color.pop_climgraph_day_5), context.getResources().getColor(R.color.pop_climgraph_day_6)};
					// Six colors, one per graph series; at night the pop_climgraph palette
					// replaces the day palette.
					if (isNight)
						colors = new int[] {context.getResources().getColor(R.color.pop_climgraph_1), context.getResources().getColor(R.color.pop_climgraph_2), context.getResources().getColor(R.color.pop_climgraph_3), context.getResources().getColor(R.color.pop_climgraph_4), context.getResources().getColor(R.color.pop_climgraph_5), context.getResources().getColor(R.color.pop_climgraph_6)};
					// The graph size comes from pop-specific dimensions in pixels, truncated to
					// ints inside update4x4graph.
					float x2 = context.getResources().getDimension(R.dimen.widget_pop_grafikon_width);
					float y2 = context.getResources().getDimension(R.dimen.widget_pop_grafikon_height);
					// The value 0 goes unchanged to Graphmapper.getClimTBitmap, while the 4x4
					// widget passes -1 there.
					update4x4graph(widget_pop_layout_v, context, day0, day1, day2, day3, day4, day5, climList, 0, colors, x2, y2);

					if (six_action > -1)
					{
						// The six-hour icons are set only if at least one of the four entries has
						// a defined code. Each entry is then drawn, an undefined one as the x icon
						// and code 0 as the pipa icon.
						if (sixHour0._w != FcastData.undefval || sixHour1._w != FcastData.undefval || sixHour2._w != FcastData.undefval || sixHour3._w != FcastData.undefval)
						{
							updateSixActionIcon(widget_pop_layout_v, context, sixHour0, 0, R.id.widget_6oras_ora_0, icon_prefix);
							updateSixActionIcon(widget_pop_layout_v, context, sixHour1, 1, R.id.widget_6oras_ora_1, icon_prefix);
							updateSixActionIcon(widget_pop_layout_v, context, sixHour2, 2, R.id.widget_6oras_ora_2, icon_prefix);
							updateSixActionIcon(widget_pop_layout_v, context, sixHour3, 3, R.id.widget_6oras_ora_3, icon_prefix);
						}
					}

					// Card backgrounds are looked up by name at run time; a missing drawable name
					// yields id 0.
					int nap_res_id_0 = getForecastDrawableId(context, "card_nappal_0");
					int nap_res_id_1 = getForecastDrawableId(context, "card_nappal_1");
					int nap_res_id_2 = getForecastDrawableId(context, "card_nappal_2");
					int nap_res_id_3 = getForecastDrawableId(context, "card_nappal_3");
					int nap_res_id_4 = getForecastDrawableId(context, "card_nappal_sixh_0");

					// In six-hour mode the selected day card gets the card_nappal_sixh_0
					// background and the other three keep their own day background.
					if (six_action > -1)
					{
						if (six_action == 0)
							widget_pop_layout_v.setInt(R.id.day_0_layout, "setBackgroundResource", nap_res_id_4);
						else
							widget_pop_layout_v.setInt(R.id.day_0_layout, "setBackgroundResource", nap_res_id_0);

						if (six_action == 1)
							widget_pop_layout_v.setInt(R.id.day_1_layout, "setBackgroundResource", nap_res_id_4);
						else
							widget_pop_layout_v.setInt(R.id.day_1_layout, "setBackgroundResource", nap_res_id_1);

						if (six_action == 2)
							widget_pop_layout_v.setInt(R.id.day_2_layout, "setBackgroundResource", nap_res_id_4);
						else
							widget_pop_layout_v.setInt(R.id.day_2_layout, "setBackgroundResource", nap_res_id_2);

						if (six_action == 3)
							widget_pop_layout_v.setInt(R.id.day_3_layout, "setBackgroundResource", nap_res_id_4);
						else
							widget_pop_layout_v.setInt(R.id.day_3_layout, "setBackgroundResource", nap_res_id_3);

						// Six-hour mode shows the four icons and their hour labels and removes the
						// min and max texts and the graph, so the freed space goes to the icons.
						widget_pop_layout_v.setViewVisibility(R.id.widget_6oras_ora_0, View.VISIBLE);
						widget_pop_layout_v.setViewVisibility(R.id.widget_6oras_ora_1, View.VISIBLE);
						widget_pop_layout_v.setViewVisibility(R.id.widget_6oras_ora_2, View.VISIBLE);
						widget_pop_layout_v.setViewVisibility(R.id.widget_6oras_ora_3, View.VISIBLE);

						widget_pop_layout_v.setViewVisibility(R.id.napszakTextView_ora_0, View.VISIBLE);
						widget_pop_layout_v.setViewVisibility(R.id.napszakTextView_ora_1, View.VISIBLE);
						widget_pop_layout_v.setViewVisibility(R.id.napszakTextView_ora_2, View.VISIBLE);
						widget_pop_layout_v.setViewVisibility(R.id.napszakTextView_ora_3, View.VISIBLE);

						// GONE instead of INVISIBLE makes the temperature views give up their
						// space.
						widget_pop_layout_v.setViewVisibility(R.id.napfokTextView_max_0, View.GONE);
						widget_pop_layout_v.setViewVisibility(R.id.napfokTextView_min_0, View.GONE);

						widget_pop_layout_v.setViewVisibility(R.id.napfokTextView_max_1, View.GONE);
						widget_pop_layout_v.setViewVisibility(R.id.napfokTextView_min_1, View.GONE);

						widget_pop_layout_v.setViewVisibility(R.id.napfokTextView_max_2, View.GONE);
						widget_pop_layout_v.setViewVisibility(R.id.napfokTextView_min_2, View.GONE);

						widget_pop_layout_v.setViewVisibility(R.id.napfokTextView_max_3, View.GONE);
						widget_pop_layout_v.setViewVisibility(R.id.napfokTextView_min_3, View.GONE);

						widget_pop_layout_v.setViewVisibility(R.id.widget_imageview_grafikon, View.GONE);
					}
					else
					{
						// Without a selection the layout returns to min, max and graph mode. Every
						// view is set explicitly both ways, so the result does not depend on the
						// layout file's defaults.
						widget_pop_layout_v.setViewVisibility(R.id.widget_6oras_ora_0, View.GONE);
						widget_pop_layout_v.setViewVisibility(R.id.widget_6oras_ora_1, View.GONE);
						widget_pop_layout_v.setViewVisibility(R.id.widget_6oras_ora_2, View.GONE);
						widget_pop_layout_v.setViewVisibility(R.id.widget_6oras_ora_3, View.GONE);

						widget_pop_layout_v.setViewVisibility(R.id.napszakTextView_ora_0, View.GONE);
						widget_pop_layout_v.setViewVisibility(R.id.napszakTextView_ora_1, View.GONE);
						widget_pop_layout_v.setViewVisibility(R.id.napszakTextView_ora_2, View.GONE);
						widget_pop_layout_v.setViewVisibility(R.id.napszakTextView_ora_3, View.GONE);

						// The four min and max pairs come back in this mode.
						widget_pop_layout_v.setViewVisibility(R.id.napfokTextView_max_0, View.VISIBLE);
						widget_pop_layout_v.setViewVisibility(R.id.napfokTextView_min_0, View.VISIBLE);

						widget_pop_layout_v.setViewVisibility(R.id.napfokTextView_max_1, View.VISIBLE);
						widget_pop_layout_v.setViewVisibility(R.id.napfokTextView_min_1, View.VISIBLE);

						widget_pop_layout_v.setViewVisibility(R.id.napfokTextView_max_2, View.VISIBLE);
						widget_pop_layout_v.setViewVisibility(R.id.napfokTextView_min_2, View.VISIBLE);

						widget_pop_layout_v.setViewVisibility(R.id.napfokTextView_max_3, View.VISIBLE);
						widget_pop_layout_v.setViewVisibility(R.id.napfokTextView_min_3, View.VISIBLE);

						widget_pop_layout_v.setViewVisibility(R.id.widget_imageview_grafikon, View.VISIBLE);

						// napok bg-je
						widget_pop_layout_v.setInt(R.id.day_0_layout, "setBackgroundResource", nap_res_id_0);
						// Each day card has its own background drawable outside six-hour mode.
						widget_pop_layout_v.setInt(R.id.day_1_layout, "setBackgroundResource", nap_res_id_1);
						widget_pop_layout_v.setInt(R.id.day_2_layout, "setBackgroundResource", nap_res_id_2);
						widget_pop_layout_v.setInt(R.id.day_3_layout, "setBackgroundResource", nap_res_id_3);
					}

					// napnevek
					int nap_name_res_0 = getForecastDrawableId(context, "card_nappal_name_0");
					// nap_name_res_1 to _4 map to name slots 0 to 3 at night, while by day all
					// four slots share card_nappal_name_0.
					int nap_name_res_1 = getForecastDrawableId(context, "card_este_name_0");
					int nap_name_res_2 = getForecastDrawableId(context, "card_este_name_1");
					int nap_name_res_3 = getForecastDrawableId(context, "card_este_name_2");
					int nap_name_res_4 = getForecastDrawableId(context, "card_este_name_3");

					// Night gives each day name its own card_este_name background; by day one
					// shared background is used.
					if (isNight)
					{
						widget_pop_layout_v.setInt(R.id.napnameTextView_0, "setBackgroundResource", nap_name_res_1);
						widget_pop_layout_v.setInt(R.id.napnameTextView_1, "setBackgroundResource", nap_name_res_2);
						widget_pop_layout_v.setInt(R.id.napnameTextView_2, "setBackgroundResource", nap_name_res_3);
						widget_pop_layout_v.setInt(R.id.napnameTextView_3, "setBackgroundResource", nap_name_res_4);
					}
					else
					{
						widget_pop_layout_v.setInt(R.id.napnameTextView_0, "setBackgroundResource", nap_name_res_0);
						widget_pop_layout_v.setInt(R.id.napnameTextView_1, "setBackgroundResource", nap_name_res_0);
						widget_pop_layout_v.setInt(R.id.napnameTextView_2, "setBackgroundResource", nap_name_res_0);
						widget_pop_layout_v.setInt(R.id.napnameTextView_3, "setBackgroundResource", nap_name_res_0);
					}

					// aktualis ikon a fok alatt
					String icon_suffix = "";
					// Same sunrise and sunset test as isNight, giving the _n suffix at night; with
					// the pop_ prefix, code 3 at night looks up pop_forecast_3_n.
					if (!(cal.after(sunrise) && cal.before(sunset)))
						icon_suffix = "_n";

					// The current icon is built from preswData._w, which is known to be defined
					// and non-zero inside this branch.
					widget_pop_layout_v.setImageViewResource(R.id.widget_forecast_ikon_most, getForecastDrawableId(context, icon_prefix + "forecast_" + preswData._w + icon_suffix));
				}
				else
				{
					// nincs ervenyes adat
					widget_pop_layout_v.setViewVisibility(R.id.days_linlayout, View.INVISIBLE);
					// A null bitmap clears the clock image.
					widget_pop_layout_v.setImageViewBitmap(R.id.widget_imageview, null);
					// setImageViewBitmap with null also clears an image view otherwise filled from
					// a resource.
					widget_pop_layout_v.setImageViewBitmap(R.id.widget_forecast_ikon_most, null);
				}

				// One full update per widget id, sent only after all setters above have been
				// recorded on the views.
				appWidgetManager.updateAppWidget(popAppWidgetId, widget_pop_layout_v);
			}
		}

		// pro meteogram
		if (appWidgetIdsProMeteogram.length > 0)
		{
			// LIGHTONLY forces day colors and DARKONLY night colors; any other mode keeps the
			// sun-based isNight. The same override repeats for the pro forecast, 1x1 and resizable
			// blocks.
			boolean _isNight_for_meteogram = isNight;
			if (pro_widget_light_auto == MetDroidActivity.PRO_WIDGET_LIGHT_LIGHTONLY)
				_isNight_for_meteogram = false;
			else
			if (pro_widget_light_auto == MetDroidActivity.PRO_WIDGET_LIGHT_DARKONLY)
				_isNight_for_meteogram = true;

			// Each meteogram widget picks its own layout from its own reported size.
			for (int meteogramAppWidgetId : appWidgetIdsProMeteogram)
			{
				// The options bundle reports the widget size in dp; a host that reports nothing
				// gives 0 for the width.
				Bundle options = appWidgetManager.getAppWidgetOptions(meteogramAppWidgetId);

				// widget meretek
				int widget_width_dp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

				// A positive value of this dimension switches from the minimum to the maximum
				// reported width.
				float widget_min_max_height = context.getResources().getDimension(R.dimen.widget_4x4_minmaxlayoutheighttop);
				if (widget_min_max_height > 0)
					widget_width_dp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);

				// Width in px is dp times density; for example 400 dp at density 2.75 gives 1100
				// px.
				float density = context.getResources().getDisplayMetrics().density;
				float widget_width_px = widget_width_dp * density;

				// A width of 0 dp, meaning no size was reported, falls back to the default graph
				// width dimension instead of drawing a zero-wide bitmap.
				if (widget_width_px < 1)
					widget_width_px = context.getResources().getDimension(R.dimen.widget_meteogram_default_graph_width);

				// Columns grow with the width: up to 391 dp gives 3, up to 472 gives 4, up to 553
				// gives 5, up to 634 gives 6, above that 7. For example 500 dp passes the first
				// two tests and gives 5 columns.
				int cols = 3;
				if (widget_width_dp > 391)
				{
					// +4. oszlop
					cols++;
				}
				if (widget_width_dp > 472)
				{
					// +5. oszlop
					cols++;
				}
				if (widget_width_dp > 553)
				{
					// +6. oszlop
					cols++;
				}
				if (widget_width_dp > 634)
				{
					// +7. oszlop
					cols++;
				}

				// widget layout
				int layout_id = R.layout.widget_prometeogram_layout_3;
				// Each column count has its own layout. The higher-numbered time, day and warning
				// views below are only filled when cols reaches their column.
				if (cols == 4)
					layout_id = R.layout.widget_prometeogram_layout_4;
				if (cols == 5)
					layout_id = R.layout.widget_prometeogram_layout_5;
				if (cols == 6)
					layout_id = R.layout.widget_prometeogram_layout_6;
				if (cols == 7)
					layout_id = R.layout.widget_prometeogram_layout_7;

				// A new RemoteViews per widget, so the chosen layout can change between runs when
				// the widget is resized.
				final RemoteViews widget_pro_meteogram_layout_v = new RemoteViews(context.getPackageName(), layout_id);

				widget_pro_meteogram_layout_v.setViewVisibility(R.id.pro_meteogram_framelayout, View.VISIBLE);
				widget_pro_meteogram_layout_v.setViewVisibility(R.id.data_layout, View.VISIBLE);

				// idok beallitasa
				boolean use_localtime = sharedPreferences.getBoolean("meteora_meteogram_use_localtime", true);
				// Without local time the labels show the base hours 0, 6, 12 and 18 unshifted.
				int hour_diff = 0;
				if (use_localtime)
				{
					long timestamp = System.currentTimeMillis();
					// getOffset includes daylight saving at the current instant. Integer division
					// of the millisecond offset truncates, so a +5:30 zone gives 5.
					hour_diff = timeZone.getOffset(timestamp) / 1000 / 60 / 60;
				}
				// The labels are 0, 6, 12 and 18 shifted by hour_diff and wrapped into 0 to 23.
				// For example hour_diff 2 gives 2, 8, 14 and 20, and -5 gives 19, 1, 7 and 13.
				int time0 = (hour_diff + 24) % 24;
				int time1 = (6 + hour_diff + 24) % 24;
				int time2 = (12 + hour_diff + 24) % 24;
				int time3 = (18 + hour_diff + 24) % 24;

				// Every column repeats the same four labels. Columns 1 to 3 always exist, so ids 0
				// to 11 are set unconditionally.
				widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_0, time0 + "");
				widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_1, time1 + "");
				widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_2, time2 + "");
				widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_3, time3 + "");
				widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_4, time0 + "");
				widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_5, time1 + "");
				widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_6, time2 + "");
				widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_7, time3 + "");
				widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_8, time0 + "");
				widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_9, time1 + "");
				widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_10, time2 + "");
				widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_11, time3 + "");

				// Each further column adds four more labels, guarded by the same column count used
				// to choose the layout.
				if (cols > 3)
				{
					widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_12, time0 + "");
					widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_13, time1 + "");
					widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_14, time2 + "");
					widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_15, time3 + "");
				}

				if (cols > 4)
				{
					widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_16, time0 + "");
					widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_17, time1 + "");
					widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_18, time2 + "");
					widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_19, time3 + "");
				}

				if (cols > 5)
				{
					widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_20, time0 + "");
					widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_21, time1 + "");
					widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_22, time2 + "");
					widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_23, time3 + "");
				}

				if (cols > 6)
				{
					widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_24, time0 + "");
					widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_25, time1 + "");
					widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_26, time2 + "");
					widget_pro_meteogram_layout_v.setTextViewText(R.id.time_textView_27, time3 + "");
				}

				// click esemeny
				Intent meteogram_intent = new Intent(context, MetDroidActivity.class);
				// The widget id in the URI keeps each meteogram's click intent distinct, as with
				// the pop widget.
				meteogram_intent.setData(Uri.withAppendedPath(Uri.parse("BLABLA://widget/id/"), String.valueOf(meteogramAppWidgetId)));
				meteogram_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				meteogram_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, meteogramAppWidgetId);
				// The fcastintent extra is set to true here, as for the pro forecast and the
				// forecast area of the 4x2 and 4x4 widgets.
				meteogram_intent.putExtra(MetDroidActivity.fcastintent, true);
				PendingIntent pendingIntentMeteogram;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					pendingIntentMeteogram = PendingIntent.getActivity(context, 0, meteogram_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				else
					pendingIntentMeteogram = PendingIntent.getActivity(context, 0, meteogram_intent, PendingIntent.FLAG_UPDATE_CURRENT);
				widget_pro_meteogram_layout_v.setOnClickPendingIntent(R.id.pro_meteogram_framelayout, pendingIntentMeteogram);

				// 6 oras adatok, oszloponkent 4
				List<SixhData> first_n_sixhDataList = getAllSixhData(context).subList(0, (cols * 4));

				context.getResources().getDimension(R.dimen.widget_meteogra_p_graph_width);
				float big_graphHeight = context.getResources().getDimension(R.dimen.widget_meteogra_p_graph_height);
				float small_graphHeight = context.getResources().getDimension(R.dimen.widget_meteogra_pr_graph_height);

				// The precipitation graph gets two colors, with night variants when the night flag
				// is set.
				int mColorCli = context.getResources().getColor(R.color.climgraph_preci);
				int mColorCli2 = context.getResources().getColor(R.color.climgraph_preci_snow);
				if (_isNight_for_meteogram)
				{
					mColorCli = context.getResources().getColor(R.color.climgraph_preci_night);
					mColorCli2 = context.getResources().getColor(R.color.climgraph_preci_snow_night);
				}

				// first_n_sixhDataList holds the first cols×4 six-hour entries, four per column; 5
				// columns take 20. subList needs getAllSixhData to return at least that many, 28
				// for seven columns, or it throws IndexOutOfBoundsException.
				Bitmap newGraphBitmap_pr = Graphmapper.getClimPBitmap(context, mColorCli, mColorCli2, (int)widget_width_px, (int)big_graphHeight, first_n_sixhDataList);
				widget_pro_meteogram_layout_v.setImageViewBitmap(R.id.pGraphImageView, newGraphBitmap_pr);

				// Nine days are prepared so that the widest layout, which uses cols+2 = 9 entries,
				// always has enough.
				FcastData day0 = new FcastData();
				FcastData day1 = new FcastData();
				FcastData day2 = new FcastData();
				FcastData day3 = new FcastData();
				FcastData day4 = new FcastData();
				FcastData day5 = new FcastData();
				FcastData day6 = new FcastData();
				FcastData day7 = new FcastData();
				FcastData day8 = new FcastData();
				ClimData hour0 = new ClimData();
				ClimData hour1 = new ClimData();
				ClimData hour2 = new ClimData();
				ClimData hour3 = new ClimData();
				ClimData hour4 = new ClimData();
				ClimData hour5 = new ClimData();
				ClimData hour6 = new ClimData();
				ClimData hour7 = new ClimData();
				ClimData hour8 = new ClimData();
				// climList is filled after the freshness check, so it always holds nine entries,
				// some of them possibly undefined.
				List<ClimData> climList = new ArrayList<>();

				// Each meteogram reads the download time again; the value is the same for every
				// widget within one run.
				long fcast_update_timestamp = sharedPreferences.getLong("fcast_update_timestamp", 0);
				if ((now - fcast_update_timestamp) > Downloader.SEC_FCAST_UPDATE_INTERVAL)
				{
					// egy oranal regebbi az elorejelzes - az alapertekek maradnak
				}
				else
				{
					// fcast
					day0 = getFcastData("fcast_0_", context);
					// fcast_0_ to fcast_8_ are read only while the download is fresh.
					day1 = getFcastData("fcast_1_", context);
					day2 = getFcastData("fcast_2_", context);
					day3 = getFcastData("fcast_3_", context);
					day4 = getFcastData("fcast_4_", context);
					day5 = getFcastData("fcast_5_", context);
					day6 = getFcastData("fcast_6_", context);
					day7 = getFcastData("fcast_7_", context);
					day8 = getFcastData("fcast_8_", context);

					// clim
					hour0 = getClimData("clim_0_", context);
					hour1 = getClimData("clim_1_", context);
					hour2 = getClimData("clim_2_", context);
					hour3 = getClimData("clim_3_", context);
					hour4 = getClimData("clim_4_", context);
					hour5 = getClimData("clim_5_", context);
					hour6 = getClimData("clim_6_", context);
					hour7 = getClimData("clim_7_", context);
					hour8 = getClimData("clim_8_", context);
				}

				// Unlike the pop and pro forecast blocks, the nine hours are added even when
				// stale, so the cols+2 sublist below never runs short.
				climList.add(hour0);
				climList.add(hour1);
				climList.add(hour2);
				climList.add(hour3);
				climList.add(hour4);
				climList.add(hour5);
				climList.add(hour6);
				climList.add(hour7);
				climList.add(hour8);

				// cols+2 entries are used: 3 columns take hours 0 to 4 and 7 columns take all 9.
				List<ClimData> first_n_climList = climList.subList(0, cols + 2);

				// oszlopok napnevei es datumai (a holnapi naptol)
				String day0txt = "";
				// The day labels and dates of all seven possible columns start empty, which is
				// what stays on screen when a day is missing.
				String day1txt = "";
				String day2txt = "";
				String day3txt = "";

				String day4txt = "";
				String day5txt = "";
				String day6txt = "";

				String mdate0 = "";
				String mdate1 = "";
				String mdate2 = "";
				String mdate3 = "";

				String mdate4 = "";
				String mdate5 = "";
				String mdate6 = "";

				String bdate0 = "";
				String bdate1 = "";
				String bdate2 = "";
				String bdate3 = "";

				String bdate4 = "";
				String bdate5 = "";
				String bdate6 = "";

				// Day labels need day1 to day7 to be present; day8 is not checked. The comparison
				// is by content, so a day stored with the undefstring marker counts as missing. If any
				// day is missing, every label and date stays empty.
				if ( !day1._ds.equals(FcastData.undefstring) && !day2._ds.equals(FcastData.undefstring) && !day3._ds.equals(FcastData.undefstring) && !day4._ds.equals(FcastData.undefstring) && !day5._ds.equals(FcastData.undefstring) && !day6._ds.equals(FcastData.undefstring) && !day7._ds.equals(FcastData.undefstring))
				{
					// Index 0 is H and the list runs through the week. _d indexes this array
					// directly, so a stored day index outside 0 to 6 throws.
					String[] days = new String[]{"H", "K", "SZ", "CS", "P", "SZ", "V"};
					// Column 0 shows day 1, so the columns start from tomorrow.
					day0txt = days[day1._d];
					day1txt = days[day2._d];
					day2txt = days[day3._d];
					day3txt = days[day4._d];

					day4txt = days[day5._d];
					day5txt = days[day6._d];
					day6txt = days[day7._d];

					// _ds is read as a yyyy-MM-dd string: characters 5 and 6 give the month and
					// characters 8 and 9 the day. A shorter string throws
					// StringIndexOutOfBoundsException.
					mdate0 = day1._ds.substring(5,7);
					mdate1 = day2._ds.substring(5,7);
					mdate2 = day3._ds.substring(5,7);
					mdate3 = day4._ds.substring(5,7);

					mdate4 = day5._ds.substring(5,7);
					mdate5 = day6._ds.substring(5,7);
					mdate6 = day7._ds.substring(5,7);

					// Characters 8 and 9 give the day of the month, zero-padded as stored.
					bdate0 = day1._ds.substring(8,10);
					bdate1 = day2._ds.substring(8,10);
					bdate2 = day3._ds.substring(8,10);
					bdate3 = day4._ds.substring(8,10);

					bdate4 = day5._ds.substring(8,10);
					bdate5 = day6._ds.substring(8,10);
					bdate6 = day7._ds.substring(8,10);
				}

				// txt_color marks weekend day names; txt_color2 is the normal text color, dark
				// gray by day and white at night.
				int txt_color = context.getResources().getColor(R.color.weekend_text_color);
				int txt_color2 = Color.DKGRAY;
				if (_isNight_for_meteogram)
					txt_color2 = Color.WHITE;

				// Column labels are set even when empty, so a missing day leaves blank text
				// instead of nothing being set.
				widget_pro_meteogram_layout_v.setTextViewText(R.id.day_0_textView, day0txt);
				widget_pro_meteogram_layout_v.setTextViewText(R.id.date_month_0_textView, mdate0);
				widget_pro_meteogram_layout_v.setTextViewText(R.id.date_day_0_textView, bdate0);

				// An index above 4, that is 5 or 6, the last two entries of the name list, gets
				// the weekend color.
				if (day1._d > 4)
					widget_pro_meteogram_layout_v.setTextColor(R.id.day_0_textView, txt_color);
				else
					widget_pro_meteogram_layout_v.setTextColor(R.id.day_0_textView, txt_color2);

				// Month, separator and day always use the normal color; only the day name changes
				// for weekends.
				widget_pro_meteogram_layout_v.setTextColor(R.id.date_month_0_textView, txt_color2);
				widget_pro_meteogram_layout_v.setTextColor(R.id.day_0_point_textView, txt_color2);
				widget_pro_meteogram_layout_v.setTextColor(R.id.date_day_0_textView, txt_color2);

				widget_pro_meteogram_layout_v.setTextViewText(R.id.day_1_textView, day1txt);
				widget_pro_meteogram_layout_v.setTextViewText(R.id.date_month_1_textView, mdate1);
				widget_pro_meteogram_layout_v.setTextViewText(R.id.date_day_1_textView, bdate1);

				if (day2._d > 4)
					widget_pro_meteogram_layout_v.setTextColor(R.id.day_1_textView, txt_color);
				else
					widget_pro_meteogram_layout_v.setTextColor(R.id.day_1_textView, txt_color2);

				widget_pro_meteogram_layout_v.setTextColor(R.id.date_month_1_textView, txt_color2);
				widget_pro_meteogram_layout_v.setTextColor(R.id.day_1_point_textView, txt_color2);
				widget_pro_meteogram_layout_v.setTextColor(R.id.date_day_1_textView, txt_color2);

				widget_pro_meteogram_layout_v.setTextViewText(R.id.day_2_textView, day2txt);
				widget_pro_meteogram_layout_v.setTextViewText(R.id.date_month_2_textView, mdate2);
				widget_pro_meteogram_layout_v.setTextViewText(R.id.date_day_2_textView, bdate2);

				if (day3._d > 4)
					widget_pro_meteogram_layout_v.setTextColor(R.id.day_2_textView, txt_color);
				else
					widget_pro_meteogram_layout_v.setTextColor(R.id.day_2_textView, txt_color2);

				widget_pro_meteogram_layout_v.setTextColor(R.id.date_month_2_textView, txt_color2);
				widget_pro_meteogram_layout_v.setTextColor(R.id.day_2_point_textView, txt_color2);
				widget_pro_meteogram_layout_v.setTextColor(R.id.date_day_2_textView, txt_color2);

				// The fourth column's texts are set only when that column exists.
				if (cols > 3)
				{
					widget_pro_meteogram_layout_v.setTextViewText(R.id.day_3_textView, day3txt);
					widget_pro_meteogram_layout_v.setTextViewText(R.id.date_month_3_textView, mdate3);
					widget_pro_meteogram_layout_v.setTextViewText(R.id.date_day_3_textView, bdate3);

					if (day4._d > 4)
						widget_pro_meteogram_layout_v.setTextColor(R.id.day_3_textView, txt_color);
					else
						widget_pro_meteogram_layout_v.setTextColor(R.id.day_3_textView, txt_color2);

					widget_pro_meteogram_layout_v.setTextColor(R.id.date_month_3_textView, txt_color2);
					widget_pro_meteogram_layout_v.setTextColor(R.id.day_3_point_textView, txt_color2);
					widget_pro_meteogram_layout_v.setTextColor(R.id.date_day_3_textView, txt_color2);
				}

				if (cols > 4)
				{
					widget_pro_meteogram_layout_v.setTextViewText(R.id.day_4_textView, day4txt);
					widget_pro_meteogram_layout_v.setTextViewText(R.id.date_month_4_textView, mdate4);
					widget_pro_meteogram_layout_v.setTextViewText(R.id.date_day_4_textView, bdate4);

					if (day5._d > 4)
						widget_pro_meteogram_layout_v.setTextColor(R.id.day_4_textView, txt_color);
					else
						widget_pro_meteogram_layout_v.setTextColor(R.id.day_4_textView, txt_color2);

					widget_pro_meteogram_layout_v.setTextColor(R.id.date_month_4_textView, txt_color2);
					widget_pro_meteogram_layout_v.setTextColor(R.id.day_4_point_textView, txt_color2);
					widget_pro_meteogram_layout_v.setTextColor(R.id.date_day_4_textView, txt_color2);
				}
				if (cols > 5)
				{
					widget_pro_meteogram_layout_v.setTextViewText(R.id.day_5_textView, day5txt);
					widget_pro_meteogram_layout_v.setTextViewText(R.id.date_month_5_textView, mdate5);
					widget_pro_meteogram_layout_v.setTextViewText(R.id.date_day_5_textView, bdate5);

					if (day6._d > 4)
						widget_pro_meteogram_layout_v.setTextColor(R.id.day_5_textView, txt_color);
					else
						widget_pro_meteogram_layout_v.setTextColor(R.id.day_5_textView, txt_color2);

					widget_pro_meteogram_layout_v.setTextColor(R.id.date_month_5_textView, txt_color2);
					widget_pro_meteogram_layout_v.setTextColor(R.id.day_5_point_textView, txt_color2);
					widget_pro_meteogram_layout_v.setTextColor(R.id.date_day_5_textView, txt_color2);
				}

				if (cols > 6)
				{
					widget_pro_meteogram_layout_v.setTextViewText(R.id.day_6_textView, day6txt);
					widget_pro_meteogram_layout_v.setTextViewText(R.id.date_month_6_textView, mdate6);
					widget_pro_meteogram_layout_v.setTextViewText(R.id.date_day_6_textView, bdate6);

					if (day7._d > 4)
						widget_pro_meteogram_layout_v.setTextColor(R.id.day_6_textView, txt_color);
					else
						widget_pro_meteogram_layout_v.setTextColor(R.id.day_6_textView, txt_color2);

					widget_pro_meteogram_layout_v.setTextColor(R.id.date_month_6_textView, txt_color2);
					widget_pro_meteogram_layout_v.setTextColor(R.id.day_6_point_textView, txt_color2);
					widget_pro_meteogram_layout_v.setTextColor(R.id.date_day_6_textView, txt_color2);
				}

				// riasztasok
				AlertData alertData0 = getAlertData("warning_0_", context);
				// The same warning, extreme and UV keys as the pop widget, read again for each
				// meteogram.
				ExtremData extremData0 = getExtremData("extrem_0_", context);
				UVData uvData1 = getUVData("uv_0", context);

				AlertData alertData1 = getAlertData("warning_1_", context);
				ExtremData extremData1 = getExtremData("extrem_1_", context);
				UVData uvData2 = getUVData("uv_1", context);

				AlertData alertData2 = getAlertData("warning_2_", context);
				ExtremData extremData2 = getExtremData("extrem_2_", context);

				AlertData alertData3 = getAlertData("warning_3_", context);
				ExtremData extremData3 = getExtremData("extrem_3_", context);

				// With warning true, the icons go into the _meteogram containers, and imagesize is
				// empty here, unlike pop_ on the pop widget.
				updateprofcast_warning_alert(widget_pro_meteogram_layout_v, context, 0, false, true, alertData0, extremData0, uvData1, "");
				updateprofcast_warning_alert(widget_pro_meteogram_layout_v, context, 1, false, true, alertData1, extremData1, uvData2, "");
				updateprofcast_warning_alert(widget_pro_meteogram_layout_v, context, 2, false, true, alertData2, extremData2, null, "");

				// warning layout
				if (cols > 3)
				{
					// The fourth day's warnings only have a container when the layout has a fourth
					// column.
					updateprofcast_warning_alert(widget_pro_meteogram_layout_v, context, 3, false, true, alertData3, extremData3, null, "");
				}
				// The warning button layout is always hidden.
				widget_pro_meteogram_layout_v.setViewVisibility(R.id.meteogram_warning_button_layout, View.INVISIBLE);

				// graf szinek
				int[] climGraphColors;
				// climgraph colors by day; at night the pop_climgraph palette replaces them.
				climGraphColors = new int[]{context.getResources().getColor(R.color.climgraph_1), context.getResources().getColor(R.color.climgraph_2), context.getResources().getColor(R.color.climgraph_3), context.getResources().getColor(R.color.climgraph_4), context.getResources().getColor(R.color.climgraph_5), context.getResources().getColor(R.color.climgraph_6)};
				if (_isNight_for_meteogram)
					climGraphColors = new int[]{context.getResources().getColor(R.color.pop_climgraph_1), context.getResources().getColor(R.color.pop_climgraph_2), context.getResources().getColor(R.color.pop_climgraph_3), context.getResources().getColor(R.color.pop_climgraph_4), context.getResources().getColor(R.color.pop_climgraph_5), context.getResources().getColor(R.color.pop_climgraph_6)};

				// The t2 display mode from the global settings goes unchanged to getSixhTBitmap.
				int t2_values = sharedPreferences.getInt("meteora_t2_values", 0);

				// The temperature graph receives 160 by day and 100 at night as its height
				// argument.
				int t2_graf_height = 160;
				if (_isNight_for_meteogram)
					t2_graf_height = 100;

				// All nine days go into the list first, then the first cols+2 are passed on,
				// matching the climate sublist.
				List<FcastData> fcdList = new ArrayList<FcastData>();
				fcdList.add(day0);
				fcdList.add(day1);
				fcdList.add(day2);
				fcdList.add(day3);
				fcdList.add(day4);
				fcdList.add(day5);
				fcdList.add(day6);
				fcdList.add(day7);
				fcdList.add(day8);

				List<FcastData> first_n_fcdList = fcdList.subList(0, cols + 2);

				// homerseklet grafikon
				Bitmap graphBitmap = Graphmapper.getSixhTBitmap(context, (int)widget_width_px, (int)big_graphHeight, first_n_fcdList, climGraphColors, first_n_climList, first_n_sixhDataList, t2_values, t2_graf_height);
				// The temperature graph uses the big graph height, the same as the precipitation
				// graph.
				widget_pro_meteogram_layout_v.setImageViewBitmap(R.id.tGraphImageView, graphBitmap);

				Bitmap sixGraphBitmap = null;

				// also sav: 0 - csapadek, 1 - szelsebesseg
				int bottom_region = sharedPreferences.getInt("meteora_bottom_region", MetDroidActivity.METEOGRAM_BOTTOM_WINDBARD_AND_PRESSURE);
				// The bottom band has two known modes. Any other stored value leaves
				// prGraphImageView and the wind views without a bitmap from this run.
				if (bottom_region == MetDroidActivity.METEOGRAM_BOTTOM_WINDBARD_AND_PRESSURE)
				{
					// The pressure band uses the small graph height.
					sixGraphBitmap = Graphmapper.getSixhPrBitmap(context, (int)widget_width_px, (int)small_graphHeight, _isNight_for_meteogram, true, first_n_sixhDataList);
					widget_pro_meteogram_layout_v.setImageViewBitmap(R.id.prGraphImageView, sixGraphBitmap);

					// Slot i of the wdg_imageView_i views matches six-hour entry i, found by name
					// at run time, for example wdg_imageView_13.
					for (int i = 0; i < first_n_sixhDataList.size(); i++)
					{
						SixhData sh = first_n_sixhDataList.get(i);

						// Entries with an undefined or zero weather code draw no wind symbol; for
						// the others, _wd indexes winddirlist_rot directly, so it must be a valid
						// direction index.
						if (sh._w != SixhData.undefval && sh._w != 0)
						{
							String wdg_imageView_resid = "wdg_imageView" + "_" + i + "";
							int resourceID = context.getResources().getIdentifier(wdg_imageView_resid, "id", context.getPackageName());

							// The barb is drawn from the gust value _wg, not from the mean speed
							// _ws, rotated by the entry's direction.
							WindBarb windBarb = Bitmapper.getWindBarb(MyMapFragment.winddirlist_rot[sh._wd], sh._wg, _isNight_for_meteogram);
							if (windBarb != null)
								widget_pro_meteogram_layout_v.setImageViewBitmap(resourceID, windBarb.bitmap);
						}
					}
				}
				else
				{
					// The wind-speed mode draws mean and gust curves, then arrows in the same
					// per-entry views.
					if (bottom_region == MetDroidActivity.METEOGRAM_BOTTOM_WINDDIR_AND_GRAPH)
					{
						// szelsebesseg
						int mColorWs = context.getResources().getColor(R.color.meteogram_ws_color);
						// Mean speed and gust each have their own color resource; no night variant
						// is chosen here.
						int mColorGustWs = context.getResources().getColor(R.color.meteogram_wg_color);
						sixGraphBitmap = Graphmapper.getSixhWsBitmap(context, (int)widget_width_px, (int)small_graphHeight, _isNight_for_meteogram, mColorWs, mColorGustWs, true, first_n_sixhDataList);
						widget_pro_meteogram_layout_v.setImageViewBitmap(R.id.prGraphImageView, sixGraphBitmap);

						for (int i = 0; i < first_n_sixhDataList.size(); i++)
						{
							SixhData sh = first_n_sixhDataList.get(i);
							if (sh._w != SixhData.undefval && sh._w != 0)
							{
								String wdg_imageView_resid = "wdg_imageView" + "_" + i + "";
								int resourceID = context.getResources().getIdentifier(wdg_imageView_resid, "id", context.getPackageName());
								// The arrow also uses the gust _wg and is skipped when
								// getWindArrow returns null.
								Bitmap mWindArrow = Bitmapper.getWindArrow(MyMapFragment.winddirlist_rot[sh._wd], sh._wg, _isNight_for_meteogram);
								if (mWindArrow != null)
									widget_pro_meteogram_layout_v.setImageViewBitmap(resourceID, mWindArrow);
							}
						}
					}
				}

				// The pro icon prefix, pro_ or pro_omsz_, comes from the same global setting for
				// every pro widget.
				String icon_prefix = "pro_";
				if (sharedPreferences.getInt("meteora_pro_widget_icon", MetDroidActivity.PRO_WIDGET_ICON_NEW) == MetDroidActivity.PRO_WIDGET_ICON_OMSZ)
					icon_prefix = "pro_omsz_";

				// Every drawable six-hour entry gets its weather icon in the w_imageView_i view of
				// the same index.
				for (int i = 0; i < first_n_sixhDataList.size(); i++)
				{
					SixhData sh1 = first_n_sixhDataList.get(i);
					if (sh1._w != SixhData.undefval && sh1._w != 0)
					{
						// a nap elso es utolso negyede ejszakai ikon
						String s = "";
						// With four entries per day, i of 0 or 3 modulo 4 gets the night icon; for
						// example i 7 gives (7+1) % 4 = 0 and the _n suffix, while i 5 keeps the
						// day icon.
						if (i % 4 == 0 || ((i+1) % 4 == 0))
							s = "_n";

						// For example code 4 at entry 3 with the pro_ prefix looks up
						// pro_forecast_4_n.
						String icon_name = icon_prefix + "forecast_" + sh1._w + s;

						String id = "w_imageView" + "_" + i + "";
						// A missing view name resolves to id 0.
						int resourceID = context.getResources().getIdentifier(id, "id", context.getPackageName());
						widget_pro_meteogram_layout_v.setImageViewResource(resourceID, getForecastDrawableId(context, icon_name));
					}
				}

				// Card background and corner logo depend on the night flag and the global logo
				// style.
				int pro_logo_res_id;
				int card_bg;
				if (_isNight_for_meteogram)
				{
					// CUTOUT clears the emboss image and uses the plain card with the corner logo.
					if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_CUTOUT)
					{
						widget_pro_meteogram_layout_v.setImageViewResource(R.id.imageViewEmboss, android.R.color.transparent);
						card_bg = R.drawable.card_dark;
						pro_logo_res_id = R.drawable.ic_sarok_dark;
					}
					else
					if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_LINE)
					{
						widget_pro_meteogram_layout_v.setImageViewResource(R.id.imageViewEmboss, android.R.color.transparent);
						card_bg = R.drawable.card_full_dark;
						pro_logo_res_id = R.drawable.ic_sarok_zold;
					}
					else
					if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_EMBOSS)
					{
						// EMBOSS shows the emboss image on the full card and sets the corner logo
						// id to -1.
						widget_pro_meteogram_layout_v.setImageViewResource(R.id.imageViewEmboss, R.drawable.ic_omsz_logo_vector);
						card_bg = R.drawable.card_full_dark;
						pro_logo_res_id = -1;
					}
					else
					{
						// Any other stored style keeps the plain card and corner logo even at
						// night and leaves imageViewEmboss as the layout has it.
						card_bg = R.drawable.card;
						pro_logo_res_id = R.drawable.ic_sarok;
					}
				}
				else
				{
					if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_CUTOUT)
					{
						widget_pro_meteogram_layout_v.setImageViewResource(R.id.imageViewEmboss, android.R.color.transparent);
						card_bg = R.drawable.card;
						pro_logo_res_id = R.drawable.ic_sarok;
					}
					else
					if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_LINE)
					{
						widget_pro_meteogram_layout_v.setImageViewResource(R.id.imageViewEmboss, android.R.color.transparent);
						card_bg = R.drawable.card_full;
						pro_logo_res_id = R.drawable.ic_sarok_zold;
					}
					else
					if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_EMBOSS)
					{
						widget_pro_meteogram_layout_v.setImageViewResource(R.id.imageViewEmboss, R.drawable.ic_omsz_logo_vector);
						card_bg = R.drawable.card_full;
						pro_logo_res_id = -1;
					}
					else
					{
						card_bg = R.drawable.card;
						pro_logo_res_id = R.drawable.ic_sarok;
					}
				}

				// Both images are set after the choice, one setter each, so every branch above
				// must assign both ids.
				widget_pro_meteogram_layout_v.setImageViewResource(R.id.bgImageViewMeteogram, card_bg);
				widget_pro_meteogram_layout_v.setImageViewResource(R.id.imageViewLogoMeteogram, pro_logo_res_id);

				// update
				appWidgetManager.updateAppWidget(meteogramAppWidgetId, widget_pro_meteogram_layout_v);
			}
		}

		// pro idojaras
		if (appWidgetIdsProFcast.length > 0)
		{
			// Same light-mode override as the meteogram, kept separately for this family.
			boolean _isNight_for_fcast = isNight;
			if (pro_widget_light_auto == MetDroidActivity.PRO_WIDGET_LIGHT_LIGHTONLY)
				_isNight_for_fcast = false;
			else
			if (pro_widget_light_auto == MetDroidActivity.PRO_WIDGET_LIGHT_DARKONLY)
				_isNight_for_fcast = true;

			// Each pro forecast widget uses one fixed layout, unlike the meteogram.
			for (int fcastAppWidgetId : appWidgetIdsProFcast)
			{
				// A new RemoteViews per widget, filled completely before the update.
				final RemoteViews widget_pro_fcast_layout_v = new RemoteViews(context.getPackageName(), R.layout.widget_profcast_layout);

				widget_pro_fcast_layout_v.setViewVisibility(R.id.pro_fcast_framelayout, View.VISIBLE);

				// click esemeny
				Intent fcast_intent = new Intent(context, MetDroidActivity.class);
				// The widget id in the URI keeps each widget's click intent distinct, as in the
				// other blocks.
				fcast_intent.setData(Uri.withAppendedPath(Uri.parse("BLABLA://widget/id/"), String.valueOf(fcastAppWidgetId)));
				fcast_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				fcast_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, fcastAppWidgetId);
				fcast_intent.putExtra(MetDroidActivity.fcastintent, true);
				PendingIntent pendingIntentFcast;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					pendingIntentFcast = PendingIntent.getActivity(context, 0, fcast_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				else
					pendingIntentFcast = PendingIntent.getActivity(context, 0, fcast_intent, PendingIntent.FLAG_UPDATE_CURRENT);
				widget_pro_fcast_layout_v.setOnClickPendingIntent(R.id.pro_fcast_framelayout, pendingIntentFcast);

				// click esemeny - 0. nap
				Intent az_6hora_intent0 = new Intent(context, ProFcastWidgetProvider.class);
				// Same SIX_ACTION broadcast to ProFcastWidgetProvider as the pop day icons, with
				// the tapped slot in SIX_ITEM.
				az_6hora_intent0.setAction("hu.raldavo.meteora.profcastwidgetprovider.SIX_ACTION");
				az_6hora_intent0.setData(Uri.withAppendedPath(Uri.parse("BLABLA://six_0_widget/id/"), String.valueOf(fcastAppWidgetId)));
				az_6hora_intent0.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, fcastAppWidgetId);
				az_6hora_intent0.putExtra("hu.raldavo.meteora.profcastwidgetprovider.SIX_ITEM", 0);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					widget_pro_fcast_layout_v.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_0, PendingIntent.getBroadcast(context, 0, az_6hora_intent0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				else
					widget_pro_fcast_layout_v.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_0, PendingIntent.getBroadcast(context, 0, az_6hora_intent0, PendingIntent.FLAG_UPDATE_CURRENT));

				// 1. nap
				Intent az_6hora_intent1 = new Intent(context, ProFcastWidgetProvider.class);
				az_6hora_intent1.setAction("hu.raldavo.meteora.profcastwidgetprovider.SIX_ACTION");
				az_6hora_intent1.setData(Uri.withAppendedPath(Uri.parse("BLABLA://six_1_widget/id/"), String.valueOf(fcastAppWidgetId)));
				az_6hora_intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, fcastAppWidgetId);
				az_6hora_intent1.putExtra("hu.raldavo.meteora.profcastwidgetprovider.SIX_ITEM", 1);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					widget_pro_fcast_layout_v.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_1, PendingIntent.getBroadcast(context, 0, az_6hora_intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				else
					widget_pro_fcast_layout_v.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_1, PendingIntent.getBroadcast(context, 0, az_6hora_intent1, PendingIntent.FLAG_UPDATE_CURRENT));

				// 2. nap
				Intent az_6hora_intent2 = new Intent(context, ProFcastWidgetProvider.class);
				az_6hora_intent2.setAction("hu.raldavo.meteora.profcastwidgetprovider.SIX_ACTION");
				az_6hora_intent2.setData(Uri.withAppendedPath(Uri.parse("BLABLA://six_2_widget/id/"), String.valueOf(fcastAppWidgetId)));
				az_6hora_intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, fcastAppWidgetId);
				az_6hora_intent2.putExtra("hu.raldavo.meteora.profcastwidgetprovider.SIX_ITEM", 2);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					widget_pro_fcast_layout_v.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_2, PendingIntent.getBroadcast(context, 0, az_6hora_intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				else
					widget_pro_fcast_layout_v.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_2, PendingIntent.getBroadcast(context, 0, az_6hora_intent2, PendingIntent.FLAG_UPDATE_CURRENT));

				// 3. nap
				Intent az_6hora_intent3 = new Intent(context, ProFcastWidgetProvider.class);
				az_6hora_intent3.setAction("hu.raldavo.meteora.profcastwidgetprovider.SIX_ACTION");
				az_6hora_intent3.setData(Uri.withAppendedPath(Uri.parse("BLABLA://six_3_widget/id/"), String.valueOf(fcastAppWidgetId)));
				az_6hora_intent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, fcastAppWidgetId);
				az_6hora_intent3.putExtra("hu.raldavo.meteora.profcastwidgetprovider.SIX_ITEM", 3);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					widget_pro_fcast_layout_v.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_3, PendingIntent.getBroadcast(context, 0, az_6hora_intent3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				else
					widget_pro_fcast_layout_v.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_3, PendingIntent.getBroadcast(context, 0, az_6hora_intent3, PendingIntent.FLAG_UPDATE_CURRENT));

				// riasztasok
				AlertData alertData0 = getAlertData("warning_0_", context);
				ExtremData extremData0 = getExtremData("extrem_0_", context);
				UVData uvData1 = getUVData("uv_0", context);

				AlertData alertData1 = getAlertData("warning_1_", context);
				ExtremData extremData1 = getExtremData("extrem_1_", context);
				UVData uvData2 = getUVData("uv_1", context);

				AlertData alertData2 = getAlertData("warning_2_", context);
				ExtremData extremData2 = getExtremData("extrem_2_", context);

				AlertData alertData3 = getAlertData("warning_3_", context);
				ExtremData extremData3 = getExtremData("extrem_3_", context);

				// alert and warning both false put the icons in the plain layout_warning_nap_N
				// containers, with no icon prefix.
				updateprofcast_warning_alert(widget_pro_fcast_layout_v, context, 0, false, false, alertData0, extremData0, uvData1, "");
				updateprofcast_warning_alert(widget_pro_fcast_layout_v, context, 1, false, false, alertData1, extremData1, uvData2, "");
				updateprofcast_warning_alert(widget_pro_fcast_layout_v, context, 2, false, false, alertData2, extremData2, null, "");
				updateprofcast_warning_alert(widget_pro_fcast_layout_v, context, 3, false, false, alertData3, extremData3, null, "");

				// adatok
				FcastData day0 = new FcastData();
				// Defaults stay in place when the forecast is stale; update4x4fcast then blanks
				// every day.
				FcastData day1 = new FcastData();
				FcastData day2 = new FcastData();
				FcastData day3 = new FcastData();
				FcastData day4 = new FcastData();
				FcastData day5 = new FcastData();
				FcastData sixhDay0 = new FcastData();
				FcastData sixhDay1 = new FcastData();
				FcastData sixhDay2 = new FcastData();
				FcastData sixhDay3 = new FcastData();
				ClimData hour0 = new ClimData();
				ClimData hour1 = new ClimData();
				ClimData hour2 = new ClimData();
				ClimData hour3 = new ClimData();
				ClimData hour4 = new ClimData();
				ClimData hour5 = new ClimData();
				List<ClimData> climList = new ArrayList<>();

				// The selected slot is stored per widget in the widget's own preferences file.
				SharedPreferences widget_sharedPreferences = context.getSharedPreferences("MetDroidAppWidget_" + fcastAppWidgetId, Context.MODE_PRIVATE);
				// -1 means no selection, 0 to 3 a selected day.
				int six_action = widget_sharedPreferences.getInt("six_action", -1);
				// The same freshness rule as the other blocks decides whether anything is read.
				long fcast_update_timestamp = sharedPreferences.getLong("fcast_update_timestamp", 0);
				// A stale forecast leaves climList empty and all days undefined.
				if ((now - fcast_update_timestamp) > Downloader.SEC_FCAST_UPDATE_INTERVAL)
				{
					// egy oranal regebbi az elorejelzes - az alapertekek maradnak
				}
				else
				{
					// fcast
					day0 = getFcastData("fcast_0_", context);
					day1 = getFcastData("fcast_1_", context);
					day2 = getFcastData("fcast_2_", context);
					day3 = getFcastData("fcast_3_", context);
					day4 = getFcastData("fcast_4_", context);
					day5 = getFcastData("fcast_5_", context);

					// clim
					hour0 = getClimData("clim_0_", context);
					hour1 = getClimData("clim_1_", context);
					hour2 = getClimData("clim_2_", context);
					hour3 = getClimData("clim_3_", context);
					hour4 = getClimData("clim_4_", context);
					hour5 = getClimData("clim_5_", context);
					climList.add(hour0);
					climList.add(hour1);
					climList.add(hour2);
					climList.add(hour3);
					climList.add(hour4);
					climList.add(hour5);

					// a kivalasztott nap 6 oras adatai
					if (six_action > -1)
					{
						// Slot k reads the four entries sixh_4k_ to sixh_(4k+3)_, for example
						// sixh_4_ to sixh_7_ for slot 1.
						sixhDay0 = getSixActionFcastData("sixh_" + (six_action * 4) + "_", context);
						sixhDay1 = getSixActionFcastData("sixh_" + (six_action * 4 + 1) + "_", context);
						sixhDay2 = getSixActionFcastData("sixh_" + (six_action * 4 + 2) + "_", context);
						sixhDay3 = getSixActionFcastData("sixh_" + (six_action * 4 + 3) + "_", context);
					}
				}

				// napi idojaras ikon
				String icon_prefix = "pro_";
				// OMSZ icon mode swaps the prefix to pro_omsz_.
				if (sharedPreferences.getInt("meteora_pro_widget_icon", MetDroidActivity.PRO_WIDGET_ICON_NEW) == MetDroidActivity.PRO_WIDGET_ICON_OMSZ)
					icon_prefix = "pro_omsz_";

				// Unlike pop, the days are filled whatever their state; update4x4fcast shows empty
				// texts and the x icon for an unusable day.
				update4x4fcast(widget_pro_fcast_layout_v, context, 0, day1, icon_prefix);
				update4x4fcast(widget_pro_fcast_layout_v, context, 1, day2, icon_prefix);
				update4x4fcast(widget_pro_fcast_layout_v, context, 2, day3, icon_prefix);
				update4x4fcast(widget_pro_fcast_layout_v, context, 3, day4, icon_prefix);

				// The graph palette is the day palette even at night for this widget.
				int[] climGraphColors = new int[]{context.getResources().getColor(R.color.climgraph_1), context.getResources().getColor(R.color.climgraph_2), context.getResources().getColor(R.color.climgraph_3), context.getResources().getColor(R.color.climgraph_4), context.getResources().getColor(R.color.climgraph_5), context.getResources().getColor(R.color.climgraph_6)};
				// Graph size comes from the 4x4 dimensions, shared with the 4x4 widget.
				float x = context.getResources().getDimension(R.dimen.widget_4x4_grafikon_width);
				float y = context.getResources().getDimension(R.dimen.widget_4x4_grafikon_height);

				// Layout value 0 is passed to the graph, as for pop.
				update4x4graph(widget_pro_fcast_layout_v, context, day0, day1, day2, day3, day4, day5, climList, 0, climGraphColors, x, y);

				// 6 oras ikonok
				if (six_action > -1)
				{
					// Icons are set for all four entries of the selected day without the
					// any-defined test the pop widget uses.
					updateSixActionIcon(widget_pro_fcast_layout_v, context, sixhDay0, 0, R.id.widget_6oras_ora_0, icon_prefix);
					updateSixActionIcon(widget_pro_fcast_layout_v, context, sixhDay1, 1, R.id.widget_6oras_ora_1, icon_prefix);
					updateSixActionIcon(widget_pro_fcast_layout_v, context, sixhDay2, 2, R.id.widget_6oras_ora_2, icon_prefix);
					updateSixActionIcon(widget_pro_fcast_layout_v, context, sixhDay3, 3, R.id.widget_6oras_ora_3, icon_prefix);
				}

				// szinek
				int hatoras_aktiv_hatter = getColor(context, R.color.profcast_hatoras_aktiv_hatter);
				// Colors go through the local getColor helper; at night each of the four is
				// replaced by its _dark variant.
				int hatoras_inaktiv_hatter = getColor(context, R.color.profcast_hatoras_inaktiv_hatter);
				int opacity_filter = getColor(context, R.color.profcast_opacity_filter);
				int warning_inaktiv_hatter = getColor(context, R.color.profcast_warning_inaktiv_hatter);
				// All four colors switch together, so no slot mixes day and night colors.
				if (_isNight_for_fcast)
				{
					hatoras_aktiv_hatter = getColor(context, R.color.profcast_hatoras_aktiv_hatter_dark);
					hatoras_inaktiv_hatter = getColor(context, R.color.profcast_hatoras_inaktiv_hatter_dark);
					opacity_filter = getColor(context, R.color.profcast_opacity_filter_dark);
					warning_inaktiv_hatter = getColor(context, R.color.profcast_warning_inaktiv_hatter_dark);
				}

				// napok_hatter and the min and max strip start from day colors and only night
				// overrides them.
				int napok_hatter = getColor(context, R.color.profcast_hatoras_inaktiv_hatter);
				// The resource name ends in an underscore and is distinct from
				// hatoras_inaktiv_hatter.
				int max_es_min_linlayout_hatter = getColor(context, R.color.hatoras_inaktiv_hatter_);

				int nap_text_color;
				int napnev_hatter;
				int minfok_hatter;
				int maxfok_szin;
				// Text and strip colors invert between modes: white text on black names at night,
				// black on white by day.
				if (_isNight_for_fcast)
				{
					napok_hatter = getColor(context, R.color.profcast_napok_hatter_dark);
					max_es_min_linlayout_hatter = getColor(context, R.color.hatoras_inaktiv_hatter_dark);
					nap_text_color = Color.WHITE;
					napnev_hatter = Color.BLACK;
					// 0x00FFFFFF has zero alpha, so the min and max strips are fully transparent
					// at night.
					minfok_hatter = 0x00FFFFFF;
					maxfok_szin = Color.WHITE;
				}
				else
				{
					nap_text_color = Color.BLACK;
					napnev_hatter = Color.WHITE;
					minfok_hatter = Color.WHITE;
					maxfok_szin = Color.BLACK;
				}

				// The day strip background is set for both modes from napok_hatter.
				widget_pro_fcast_layout_v.setInt(R.id.widget_4x4_linlayout_1, "setBackgroundColor", napok_hatter);

				// szovegszinek
				widget_pro_fcast_layout_v.setTextColor(R.id.napnameTextView_0, nap_text_color);
				widget_pro_fcast_layout_v.setTextColor(R.id.napnameTextView_1, nap_text_color);
				widget_pro_fcast_layout_v.setTextColor(R.id.napnameTextView_2, nap_text_color);
				widget_pro_fcast_layout_v.setTextColor(R.id.napnameTextView_3, nap_text_color);

				// The six-hour name boxes get the name background for both modes.
				widget_pro_fcast_layout_v.setInt(R.id.widget_6oras_nap_0, "setBackgroundColor", napnev_hatter);
				widget_pro_fcast_layout_v.setInt(R.id.widget_6oras_nap_1, "setBackgroundColor", napnev_hatter);
				widget_pro_fcast_layout_v.setInt(R.id.widget_6oras_nap_2, "setBackgroundColor", napnev_hatter);
				widget_pro_fcast_layout_v.setInt(R.id.widget_6oras_nap_3, "setBackgroundColor", napnev_hatter);

				// The strip under the day row uses the min and max background color.
				widget_pro_fcast_layout_v.setInt(R.id.widget_4x4_linlayout_0, "setBackgroundColor", max_es_min_linlayout_hatter);

				// Each min and max group gets the same background, transparent at night.
				widget_pro_fcast_layout_v.setInt(R.id.max_es_min_linlayout_0, "setBackgroundColor", minfok_hatter);
				widget_pro_fcast_layout_v.setInt(R.id.max_es_min_linlayout_1, "setBackgroundColor", minfok_hatter);
				widget_pro_fcast_layout_v.setInt(R.id.max_es_min_linlayout_2, "setBackgroundColor", minfok_hatter);
				widget_pro_fcast_layout_v.setInt(R.id.max_es_min_linlayout_3, "setBackgroundColor", minfok_hatter);

				// maxfok szoveg
				widget_pro_fcast_layout_v.setTextColor(R.id.napfokTextView_max_0, maxfok_szin);
				// Max temperatures use their own color so they stay readable on the chosen
				// background.
				widget_pro_fcast_layout_v.setTextColor(R.id.napfokTextView_max_1, maxfok_szin);
				widget_pro_fcast_layout_v.setTextColor(R.id.napfokTextView_max_2, maxfok_szin);
				widget_pro_fcast_layout_v.setTextColor(R.id.napfokTextView_max_3, maxfok_szin);

				// In six-hour mode the selected slot shows without the opacity filter and with the
				// active background, while the other three get the filter and the inactive colors.
				if (six_action > -1)
				{
					// Each slot is compared with six_action on its own, so exactly one slot is
					// styled as selected for a value of 0 to 3.
					if (six_action == 0)
					{
						widget_pro_fcast_layout_v.setInt(R.id.opacity_filter_0, "setBackgroundColor", Color.TRANSPARENT);
						widget_pro_fcast_layout_v.setInt(R.id.widget_forecast_ikon_nap_0, "setBackgroundColor", hatoras_aktiv_hatter);
						widget_pro_fcast_layout_v.setInt(R.id.napname_layout_0, "setBackgroundColor", napnev_hatter);
						widget_pro_fcast_layout_v.setInt(R.id.layout_warning_nap_0, "setBackgroundColor", Color.TRANSPARENT);
					}
					else
					{
						// The opacity filter dims an unselected day.
						widget_pro_fcast_layout_v.setInt(R.id.opacity_filter_0, "setBackgroundColor", opacity_filter);
						widget_pro_fcast_layout_v.setInt(R.id.widget_forecast_ikon_nap_0, "setBackgroundColor", hatoras_inaktiv_hatter);
						// 0x00FFFFFF has zero alpha, so an unselected slot's name background is
						// transparent.
						widget_pro_fcast_layout_v.setInt(R.id.napname_layout_0, "setBackgroundColor", 0x00FFFFFF);
						widget_pro_fcast_layout_v.setInt(R.id.layout_warning_nap_0, "setBackgroundColor", warning_inaktiv_hatter);
					}

					if (six_action == 1)
					{
						widget_pro_fcast_layout_v.setInt(R.id.opacity_filter_1, "setBackgroundColor", Color.TRANSPARENT);
						widget_pro_fcast_layout_v.setInt(R.id.widget_forecast_ikon_nap_1, "setBackgroundColor", hatoras_aktiv_hatter);
						widget_pro_fcast_layout_v.setInt(R.id.napname_layout_1, "setBackgroundColor", napnev_hatter);
						widget_pro_fcast_layout_v.setInt(R.id.layout_warning_nap_1, "setBackgroundColor", Color.TRANSPARENT);
					}
					else
					{
						widget_pro_fcast_layout_v.setInt(R.id.opacity_filter_1, "setBackgroundColor", opacity_filter);
						widget_pro_fcast_layout_v.setInt(R.id.widget_forecast_ikon_nap_1, "setBackgroundColor", hatoras_inaktiv_hatter);
						widget_pro_fcast_layout_v.setInt(R.id.napname_layout_1, "setBackgroundColor", 0x00FFFFFF);
						widget_pro_fcast_layout_v.setInt(R.id.layout_warning_nap_1, "setBackgroundColor", warning_inaktiv_hatter);
					}

					if (six_action == 2)
					{
						widget_pro_fcast_layout_v.setInt(R.id.opacity_filter_2, "setBackgroundColor", Color.TRANSPARENT);
						widget_pro_fcast_layout_v.setInt(R.id.widget_forecast_ikon_nap_2, "setBackgroundColor", hatoras_aktiv_hatter);
						widget_pro_fcast_layout_v.setInt(R.id.napname_layout_2, "setBackgroundColor", napnev_hatter);
						widget_pro_fcast_layout_v.setInt(R.id.layout_warning_nap_2, "setBackgroundColor", Color.TRANSPARENT);
					}
					else
					{
						widget_pro_fcast_layout_v.setInt(R.id.opacity_filter_2, "setBackgroundColor", opacity_filter);
						widget_pro_fcast_layout_v.setInt(R.id.widget_forecast_ikon_nap_2, "setBackgroundColor", hatoras_inaktiv_hatter);
						widget_pro_fcast_layout_v.setInt(R.id.napname_layout_2, "setBackgroundColor", 0x00FFFFFF);
						widget_pro_fcast_layout_v.setInt(R.id.layout_warning_nap_2, "setBackgroundColor", warning_inaktiv_hatter);
					}

					if (six_action == 3)
					{
						widget_pro_fcast_layout_v.setInt(R.id.opacity_filter_3, "setBackgroundColor", Color.TRANSPARENT);
						widget_pro_fcast_layout_v.setInt(R.id.widget_forecast_ikon_nap_3, "setBackgroundColor", hatoras_aktiv_hatter);
						widget_pro_fcast_layout_v.setInt(R.id.napname_layout_3, "setBackgroundColor", napnev_hatter);
						widget_pro_fcast_layout_v.setInt(R.id.layout_warning_nap_3, "setBackgroundColor", Color.TRANSPARENT);
					}
					else
					{
						widget_pro_fcast_layout_v.setInt(R.id.opacity_filter_3, "setBackgroundColor", opacity_filter);
						widget_pro_fcast_layout_v.setInt(R.id.widget_forecast_ikon_nap_3, "setBackgroundColor", hatoras_inaktiv_hatter);
						widget_pro_fcast_layout_v.setInt(R.id.napname_layout_3, "setBackgroundColor", 0x00FFFFFF);
						widget_pro_fcast_layout_v.setInt(R.id.layout_warning_nap_3, "setBackgroundColor", warning_inaktiv_hatter);
					}

					// The six-hour name boxes appear only in six-hour mode.
					widget_pro_fcast_layout_v.setViewVisibility(R.id.widget_6oras_nap_0, View.VISIBLE);
					widget_pro_fcast_layout_v.setViewVisibility(R.id.widget_6oras_nap_1, View.VISIBLE);
					widget_pro_fcast_layout_v.setViewVisibility(R.id.widget_6oras_nap_2, View.VISIBLE);
					widget_pro_fcast_layout_v.setViewVisibility(R.id.widget_6oras_nap_3, View.VISIBLE);

					// The min and max groups and the graph are removed so the six-hour icons take
					// their place.
					widget_pro_fcast_layout_v.setViewVisibility(R.id.max_es_min_linlayout_0, View.GONE);
					widget_pro_fcast_layout_v.setViewVisibility(R.id.max_es_min_linlayout_1, View.GONE);
					widget_pro_fcast_layout_v.setViewVisibility(R.id.max_es_min_linlayout_2, View.GONE);
					widget_pro_fcast_layout_v.setViewVisibility(R.id.max_es_min_linlayout_3, View.GONE);

					widget_pro_fcast_layout_v.setViewVisibility(R.id.widget_imageview_grafikon, View.GONE);
				}
				else
				{
					// Without a selection every slot is styled alike: no filter, active icon
					// background and transparent name and warning backgrounds.
					widget_pro_fcast_layout_v.setViewVisibility(R.id.widget_6oras_nap_0, View.GONE);
					widget_pro_fcast_layout_v.setViewVisibility(R.id.widget_6oras_nap_1, View.GONE);
					widget_pro_fcast_layout_v.setViewVisibility(R.id.widget_6oras_nap_2, View.GONE);
					widget_pro_fcast_layout_v.setViewVisibility(R.id.widget_6oras_nap_3, View.GONE);

					// Filters are cleared explicitly, so no slot looks dimmed.
					widget_pro_fcast_layout_v.setInt(R.id.opacity_filter_0, "setBackgroundColor", Color.TRANSPARENT);
					widget_pro_fcast_layout_v.setInt(R.id.opacity_filter_1, "setBackgroundColor", Color.TRANSPARENT);
					widget_pro_fcast_layout_v.setInt(R.id.opacity_filter_2, "setBackgroundColor", Color.TRANSPARENT);
					widget_pro_fcast_layout_v.setInt(R.id.opacity_filter_3, "setBackgroundColor", Color.TRANSPARENT);

					// All four day icons get the active background.
					widget_pro_fcast_layout_v.setInt(R.id.widget_forecast_ikon_nap_0, "setBackgroundColor", hatoras_aktiv_hatter);
					widget_pro_fcast_layout_v.setInt(R.id.widget_forecast_ikon_nap_1, "setBackgroundColor", hatoras_aktiv_hatter);
					widget_pro_fcast_layout_v.setInt(R.id.widget_forecast_ikon_nap_2, "setBackgroundColor", hatoras_aktiv_hatter);
					widget_pro_fcast_layout_v.setInt(R.id.widget_forecast_ikon_nap_3, "setBackgroundColor", hatoras_aktiv_hatter);

					// Name backgrounds go transparent on every slot.
					widget_pro_fcast_layout_v.setInt(R.id.napname_layout_0, "setBackgroundColor", Color.TRANSPARENT);
					widget_pro_fcast_layout_v.setInt(R.id.napname_layout_1, "setBackgroundColor", Color.TRANSPARENT);
					widget_pro_fcast_layout_v.setInt(R.id.napname_layout_2, "setBackgroundColor", Color.TRANSPARENT);
					widget_pro_fcast_layout_v.setInt(R.id.napname_layout_3, "setBackgroundColor", Color.TRANSPARENT);

					// Warning backgrounds go transparent on every slot.
					widget_pro_fcast_layout_v.setInt(R.id.layout_warning_nap_0, "setBackgroundColor", Color.TRANSPARENT);
					widget_pro_fcast_layout_v.setInt(R.id.layout_warning_nap_1, "setBackgroundColor", Color.TRANSPARENT);
					widget_pro_fcast_layout_v.setInt(R.id.layout_warning_nap_2, "setBackgroundColor", Color.TRANSPARENT);
					widget_pro_fcast_layout_v.setInt(R.id.layout_warning_nap_3, "setBackgroundColor", Color.TRANSPARENT);

					widget_pro_fcast_layout_v.setViewVisibility(R.id.max_es_min_linlayout_0, View.VISIBLE);
					widget_pro_fcast_layout_v.setViewVisibility(R.id.max_es_min_linlayout_1, View.VISIBLE);
					widget_pro_fcast_layout_v.setViewVisibility(R.id.max_es_min_linlayout_2, View.VISIBLE);
					widget_pro_fcast_layout_v.setViewVisibility(R.id.max_es_min_linlayout_3, View.VISIBLE);

					widget_pro_fcast_layout_v.setViewVisibility(R.id.widget_imageview_grafikon, View.VISIBLE);
				}

				// Same logo-style choice as the meteogram, writing to this layout's own view ids.
				int card_bg;
				int pro_logo_res_id;
				if (_isNight_for_fcast)
				{
					if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_CUTOUT)
					{
						widget_pro_fcast_layout_v.setImageViewResource(R.id.imageViewEmboss, android.R.color.transparent);
						card_bg = R.drawable.card_dark;
						pro_logo_res_id = R.drawable.ic_sarok_dark;
					}
					else
					if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_LINE)
					{
						widget_pro_fcast_layout_v.setImageViewResource(R.id.imageViewEmboss, android.R.color.transparent);
						card_bg = R.drawable.card_full_dark;
						pro_logo_res_id = R.drawable.ic_sarok_zold;
					}
					else
					if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_EMBOSS)
					{
						widget_pro_fcast_layout_v.setImageViewResource(R.id.imageViewEmboss, R.drawable.ic_omsz_logo_vector);
						card_bg = R.drawable.card_full_dark;
						pro_logo_res_id = -1;
					}
					else
					{
						// Any other stored style keeps the plain card and corner logo, even at
						// night.
						card_bg = R.drawable.card;
						pro_logo_res_id = R.drawable.ic_sarok;
					}
				}
				else
				{
					if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_CUTOUT)
					{
						widget_pro_fcast_layout_v.setImageViewResource(R.id.imageViewEmboss, android.R.color.transparent);
						card_bg = R.drawable.card;
						pro_logo_res_id = R.drawable.ic_sarok;
					}
					else
					if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_LINE)
					{
						widget_pro_fcast_layout_v.setImageViewResource(R.id.imageViewEmboss, android.R.color.transparent);
						card_bg = R.drawable.card_full;
						pro_logo_res_id = R.drawable.ic_sarok_zold;
					}
					else
					if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_EMBOSS)
					{
						widget_pro_fcast_layout_v.setImageViewResource(R.id.imageViewEmboss, R.drawable.ic_omsz_logo_vector);
						card_bg = R.drawable.card_full;
						pro_logo_res_id = -1;
					}
					else
					{
						card_bg = R.drawable.card;
						pro_logo_res_id = R.drawable.ic_sarok;
					}
				}

				// bgImageViewFcast and imageViewLogo are this layout's view ids for card and logo.
				widget_pro_fcast_layout_v.setImageViewResource(R.id.bgImageViewFcast, card_bg);
				widget_pro_fcast_layout_v.setImageViewResource(R.id.imageViewLogo, pro_logo_res_id);

				// widget update
				appWidgetManager.updateAppWidget(fcastAppWidgetId, widget_pro_fcast_layout_v);
			}
		}

		// pro 1x1
		if (appWidgetIds1x1.length > 0)
		{
			// Same light-mode override, evaluated once for all 1x1 widgets.
			boolean _isNight_for_1x1 = isNight;
			if (pro_widget_light_auto == MetDroidActivity.PRO_WIDGET_LIGHT_LIGHTONLY)
				_isNight_for_1x1 = false;
			else
			if (pro_widget_light_auto == MetDroidActivity.PRO_WIDGET_LIGHT_DARKONLY)
				_isNight_for_1x1 = true;

			// Each 1x1 widget shows one measurement chosen when it was configured.
			for (int _1x1widgetId : appWidgetIds1x1)
			{
				final RemoteViews widget_pro_1x1_layout_v = new RemoteViews(context.getPackageName(), R.layout.widget_1x1_layout);

				widget_pro_1x1_layout_v.setViewVisibility(R.id.pro_1x1_framelayout, View.VISIBLE);

				// The chosen measurement type is stored in the widget's own preferences file.
				SharedPreferences widget_sharedPreferences = context.getSharedPreferences("MetDroidAppWidget_" + _1x1widgetId, Context.MODE_PRIVATE);
				// Widgets not yet configured return TYPE_NONE and get no updateAppWidget call at
				// all in this run.
				int overlay_type = widget_sharedPreferences.getInt("TYPE_1X1_KEY_", OneXOneWidgetConfigureActivity.TYPE_NONE);
				if (overlay_type == OneXOneWidgetConfigureActivity.TYPE_NONE)
				{
					// meg nincs beallitva
				}
				else
				{
					// widget tipus -> terkep overlay
					int overlay_id = MetDroidActivity.overlay_num_none;

					// Both the alert and the warning type open the alert overlay; the other types
					// map one to one, and an unknown type keeps overlay_num_none.
					if (overlay_type == OneXOneWidgetConfigureActivity.TYPE_IDOKEP)
						overlay_id = MetDroidActivity.overlay_num_metesz;
					else
					if (overlay_type == OneXOneWidgetConfigureActivity.TYPE_TEMP)
						overlay_id = MetDroidActivity.overlay_num_temp;
					else
					if (overlay_type == OneXOneWidgetConfigureActivity.TYPE_WIND)
						overlay_id = MetDroidActivity.overlay_num_wind;
					else
					if (overlay_type == OneXOneWidgetConfigureActivity.TYPE_LATASTAV)
						overlay_id = MetDroidActivity.overlay_num_vis;
					else
					if (overlay_type == OneXOneWidgetConfigureActivity.TYPE_ALERT)
						overlay_id = MetDroidActivity.overlay_num_alert;
					else
					if (overlay_type == OneXOneWidgetConfigureActivity.TYPE_WARNING)
						overlay_id = MetDroidActivity.overlay_num_alert;
					else
					if (overlay_type == OneXOneWidgetConfigureActivity.TYPE_PRECI)
						overlay_id = MetDroidActivity.overlay_num_preci;

					// Tapping opens the main activity with the overlay id for the chosen
					// measurement.
					Intent l_intent = new Intent(context, MetDroidActivity.class);
					l_intent.setData(Uri.withAppendedPath(Uri.parse("BLABLA://widget/id/"), String.valueOf(_1x1widgetId)));
					l_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					l_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _1x1widgetId);
					// The overlay id travels as an extra, while the URI with the widget id keeps
					// each widget's intent distinct.
					l_intent.putExtra(MetDroidActivity.PRO_MAP_OVERLAY_ID_KEY, overlay_id);
					PendingIntent pendingIntent1x1;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						pendingIntent1x1 = PendingIntent.getActivity(context, 0, l_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					else
						pendingIntent1x1 = PendingIntent.getActivity(context, 0, l_intent, PendingIntent.FLAG_UPDATE_CURRENT);
					widget_pro_1x1_layout_v.setOnClickPendingIntent(R.id.pro_1x1_framelayout, pendingIntent1x1);

					// Current weather starts undefined and is read only while the download is
					// fresh, as in the pop block.
					PreswData preswData = new PreswData();
					long fcast_update_timestamp = sharedPreferences.getLong("fcast_update_timestamp", 0);
					// A stale download leaves preswData undefined, which update_pro_1x1 shows as
					// no data for the measurement types.
					if ((now - fcast_update_timestamp) <= Downloader.SEC_FCAST_UPDATE_INTERVAL)
						preswData = getPreswData("presw_", context);

					String icon_prefix = "pro_";
					if (sharedPreferences.getInt("meteora_pro_widget_icon", MetDroidActivity.PRO_WIDGET_ICON_NEW) == MetDroidActivity.PRO_WIDGET_ICON_OMSZ)
						icon_prefix = "pro_omsz_";

					// update_timestamp is autoboxed into the Long parameter; the night flag is the
					// override-adjusted one, used for text and icon colors.
					update_pro_1x1(widget_pro_1x1_layout_v, context, preswData, update_timestamp, lat, lon, overlay_type, sharedPreferences, _isNight_for_1x1, icon_prefix);

					// These defaults cover a logo style outside the three known ones, which keeps
					// the light card even at night.
					int pro_logo_res_id = R.drawable.ic_sarok;
					int card_bg = R.drawable.card;
					// Night sets white text on every measurement view, day sets black, whichever
					// measurement is shown.
					if (_isNight_for_1x1)
					{
						if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_CUTOUT)
						{
							widget_pro_1x1_layout_v.setImageViewResource(R.id.imageViewEmboss, android.R.color.transparent);
							card_bg = R.drawable.card_dark;
							pro_logo_res_id = R.drawable.ic_sarok_dark;
						}
						else
						if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_LINE)
						{
							widget_pro_1x1_layout_v.setImageViewResource(R.id.imageViewEmboss, android.R.color.transparent);
							card_bg = R.drawable.card_full_dark;
							pro_logo_res_id = R.drawable.ic_sarok_zold;
						}
						else
						if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_EMBOSS)
						{
							widget_pro_1x1_layout_v.setImageViewResource(R.id.imageViewEmboss, R.drawable.ic_omsz_logo_vector);
							card_bg = R.drawable.card_full_dark;
							pro_logo_res_id = -1;
						}

						// All six text views are colored, not only the one that is visible.
						widget_pro_1x1_layout_v.setTextColor(R.id.widget_pro_1x1_fokTextView, Color.WHITE);
						widget_pro_1x1_layout_v.setTextColor(R.id.widget_pro_1x1_windTextView, Color.WHITE);
						widget_pro_1x1_layout_v.setTextColor(R.id.widget_pro_1x1_winddirTextView, Color.WHITE);
						widget_pro_1x1_layout_v.setTextColor(R.id.widget_pro_1x1_paraTextView, Color.WHITE);
						widget_pro_1x1_layout_v.setTextColor(R.id.widget_pro_1x1_legnyomTextView, Color.WHITE);
						widget_pro_1x1_layout_v.setTextColor(R.id.widget_pro_1x1_latasTextView, Color.WHITE);
					}
					else
					{
						if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_CUTOUT)
						{
							widget_pro_1x1_layout_v.setImageViewResource(R.id.imageViewEmboss, android.R.color.transparent);
							card_bg = R.drawable.card;
							pro_logo_res_id = R.drawable.ic_sarok;
						}
						else
						if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_LINE)
						{
							widget_pro_1x1_layout_v.setImageViewResource(R.id.imageViewEmboss, android.R.color.transparent);
							card_bg = R.drawable.card_full;
							pro_logo_res_id = R.drawable.ic_sarok_zold;
						}
						else
						if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_EMBOSS)
						{
							widget_pro_1x1_layout_v.setImageViewResource(R.id.imageViewEmboss, R.drawable.ic_omsz_logo_vector);
							card_bg = R.drawable.card_full;
							pro_logo_res_id = -1;
						}

						// By day every text view gets black.
						widget_pro_1x1_layout_v.setTextColor(R.id.widget_pro_1x1_fokTextView, Color.BLACK);
						widget_pro_1x1_layout_v.setTextColor(R.id.widget_pro_1x1_windTextView, Color.BLACK);
						widget_pro_1x1_layout_v.setTextColor(R.id.widget_pro_1x1_winddirTextView, Color.BLACK);
						widget_pro_1x1_layout_v.setTextColor(R.id.widget_pro_1x1_paraTextView, Color.BLACK);
						widget_pro_1x1_layout_v.setTextColor(R.id.widget_pro_1x1_legnyomTextView, Color.BLACK);
						widget_pro_1x1_layout_v.setTextColor(R.id.widget_pro_1x1_latasTextView, Color.BLACK);
					}

					// Card and logo are set after the style choice, with the defaults when no
					// style matched.
					widget_pro_1x1_layout_v.setImageViewResource(R.id.bgImageView1x1, card_bg);
					widget_pro_1x1_layout_v.setImageViewResource(R.id.imageViewLogo, pro_logo_res_id);

					// widget update
					appWidgetManager.updateAppWidget(_1x1widgetId, widget_pro_1x1_layout_v);
				}
			}
		}

		// atmeretezheto radar widget
		if (appWidgetIdsResizable.length > 0)
		{
			// Same light-mode override for the radar widgets.
			boolean _isNight_for_resizable = isNight;
			if (pro_widget_light_auto == MetDroidActivity.PRO_WIDGET_LIGHT_LIGHTONLY)
				_isNight_for_resizable = false;
			else
			if (pro_widget_light_auto == MetDroidActivity.PRO_WIDGET_LIGHT_DARKONLY)
				_isNight_for_resizable = true;

			// Each radar widget shows up to four frames with their times, cut from stored images.
			for (int resizableAppWidgetId : appWidgetIdsResizable)
			{
				final RemoteViews widget_pro_resizable_layout_v = new RemoteViews(context.getPackageName(), R.layout.widget_resizable_radar_layout);

				widget_pro_resizable_layout_v.setViewVisibility(R.id.pro_resizable_framelayout, View.VISIBLE);

				// The overlay, crop rectangle, frame images and times all live in the widget's own
				// preferences.
				SharedPreferences widget_sharedPreferences = context.getSharedPreferences("MetDroidAppWidget_" + resizableAppWidgetId, Context.MODE_PRIVATE);
				// Widgets without a chosen overlay get no update in this run.
				int overlay_id_to_draw = widget_sharedPreferences.getInt("ANIM_OVERLAY_ID", MetDroidActivity.overlay_num_none);
				if (overlay_id_to_draw != MetDroidActivity.overlay_num_none)
				{
					// The click intent opens the main activity on the stored overlay.
					Intent l_intent = new Intent(context, MetDroidActivity.class);
					l_intent.setData(Uri.withAppendedPath(Uri.parse("BLABLA://widget/id/"), String.valueOf(resizableAppWidgetId)));
					l_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					l_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, resizableAppWidgetId);
					l_intent.putExtra(MetDroidActivity.PRO_MAP_OVERLAY_ID_KEY, overlay_id_to_draw);
					PendingIntent pendingIntentResizable;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						pendingIntentResizable = PendingIntent.getActivity(context, 0, l_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					else
						pendingIntentResizable = PendingIntent.getActivity(context, 0, l_intent, PendingIntent.FLAG_UPDATE_CURRENT);
					widget_pro_resizable_layout_v.setOnClickPendingIntent(R.id.pro_resizable_framelayout, pendingIntentResizable);

					// kivagas koordinatai
					int top_coord = widget_sharedPreferences.getInt("ANIM_OVERLAY_TOP", 0);
					// The crop rectangle in frame-image pixels; all four values 0, which is also
					// their default, means no crop is set.
					int left_coord = widget_sharedPreferences.getInt("ANIM_OVERLAY_LEFT", 0);
					int bottom_coord = widget_sharedPreferences.getInt("ANIM_OVERLAY_BOTTOM", 0);
					int right_coord = widget_sharedPreferences.getInt("ANIM_OVERLAY_RIGHT", 0);

					// Index j ties together image view, title view, time_j and base64_image_j for
					// the four frames.
					List<Integer> allImageViewIds = new ArrayList<Integer>();
					allImageViewIds.add(0, R.id.radarImageView1);
					allImageViewIds.add(1, R.id.radarImageView2);
					allImageViewIds.add(2, R.id.radarImageView3);
					allImageViewIds.add(3, R.id.radarImageView4);

					List<Integer> allTextViewIds = new ArrayList<Integer>();
					allTextViewIds.add(0, R.id.radarTitle1);
					allTextViewIds.add(1, R.id.radarTitle2);
					allTextViewIds.add(2, R.id.radarTitle3);
					allTextViewIds.add(3, R.id.radarTitle4);

					// Frame times are stored as epoch seconds per index.
					List<Integer> timeint = new ArrayList<Integer>();
					// -1 marks a missing time and selects the dotted placeholder below.
					timeint.add(0, widget_sharedPreferences.getInt("time_0", -1));
					timeint.add(1, widget_sharedPreferences.getInt("time_1", -1));
					timeint.add(2, widget_sharedPreferences.getInt("time_2", -1));
					timeint.add(3, widget_sharedPreferences.getInt("time_3", -1));

					// The loop runs four times, once per frame.
					for (int j = 0; j < allImageViewIds.size(); j++)
					{
						// kep
						Bitmap bitmap = null;
						// A missing image leaves bitmap null, which clears the frame's image view
						// below.
						String base64String_new = widget_sharedPreferences.getString("base64_image_" + j, null);
						if (base64String_new != null)
						{
							// The stored string is standard Base64 of an encoded image and is
							// decoded to raw bytes first.
							byte[] byteArray_new = Base64.decode(base64String_new.getBytes(), Base64.DEFAULT);

							// The crop check uses the same all-zero rule as the base map below.
							boolean cut_image = false;
							if (right_coord != 0 || bottom_coord != 0 || left_coord != 0 || top_coord != 0)
								cut_image = true;
							if (cut_image)
							{
								try
								{
									// BitmapRegionDecoder decodes only the requested rectangle
									// from the encoded bytes instead of the whole frame.
									BitmapRegionDecoder _bitmapRegionDecoder = BitmapRegionDecoder.newInstance(byteArray_new, 0, byteArray_new.length, false);

									// Rect takes left, top, right and bottom, so the stored
									// coordinates map straight onto it.
									Rect desiredPart = new Rect(left_coord, top_coord, right_coord, bottom_coord);
									try
									{
										// null options decode the region at full resolution.
										bitmap = _bitmapRegionDecoder.decodeRegion(desiredPart, null);
									}
									finally
									{
										// recycle in finally releases the decoder even when
										// decodeRegion throws.
										_bitmapRegionDecoder.recycle();
									}

									// fontos helyek jelolese
									int pontic_color_to_fill = Color.argb(255, 255, 0, 0);
									// Important places get an opaque red center, a red fill at
									// alpha 100 of 255 and a white rim.
									int fill_color = Color.argb(100, 255, 60, 60);
									int stroke_color = Color.argb(255, 255, 255, 255);

									// The places form one string whose item and field separators
									// come from string resources; each item starts with latitude
									// and then longitude.
									String fontos_places_key = context.getString(R.string.fontos_places_key);
									String fontos_places_str = sharedPreferences.getString(fontos_places_key, "");
									// Splitting an empty string yields one empty element, which
									// the length check below keeps from being parsed.
									String[] fontos_places = fontos_places_str.split(context.getString(R.string.fontos_item_sep));

									// An empty preference string draws no places.
									if (fontos_places_str.length() > 0)
									{
										// Each item is parsed on its own, so one broken entry does
										// not stop the others.
										for (int i = 0; i < fontos_places.length; i++)
										{
											String act_places_str = fontos_places[i];
											// Fields within one item are split with the field
											// separator resource.
											String[] act_places = act_places_str.split(context.getString(R.string.fontos_param_sep));

											// Entries of two characters or fewer, or without a
											// lat part and a lon part, are skipped.
											if (act_places_str.length() > 2 && act_places.length > 1)
											{
												String lat_str = act_places[0];
												String lon_str = act_places[1];
												// A failed parse keeps INVALID; if latitude parses
												// but longitude does not, the check below still
												// skips the marker.
												float lat_ = LatLonData.INVALID;
												float lon_ = LatLonData.INVALID;
												try
												{
													lat_ = Float.parseFloat(lat_str);
													lon_ = Float.parseFloat(lon_str);
												}
												catch (NumberFormatException nfe) {}

												// Both values must differ from INVALID for a marker
												// to be drawn.
												if (lat_ != LatLonData.INVALID && lon_ != LatLonData.INVALID)
												{
													// Crop width and height let getXYDataForLatLon map
													// the coordinate into the pixels of the cropped
													// bitmap.
													int width1 = right_coord - left_coord;
													int height1 = bottom_coord - top_coord;
													// The map bounds and image size come from
													// LocalTileProvider's static fields.
													XYData currentPoint = LocalTileProvider.getXYDataForLatLon(LocalTileProvider.image_width, LocalTileProvider.image_height, left_coord, top_coord, width1, height1, lat_, lon_, LocalTileProvider.nw_lat_pc, LocalTileProvider.nw_lon_pc, LocalTileProvider.se_lat_pc, LocalTileProvider.se_lon_pc);

													// A decoded region may be immutable while setPixel
													// needs a mutable bitmap, so a copy is made once and
													// then reused for every later marker.
													if (!bitmap.isMutable())
														bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
													// drawPosMarker draws in place and returns the same
													// bitmap.
													bitmap = drawPosMarker(bitmap, currentPoint, stroke_color, fill_color, pontic_color_to_fill);
												}
											}
										}
									}

									// aktualis pozicio jelolese
									float mylat = sharedPreferences.getFloat("meteora_lat", 0);
									// The device position comes from the same stored coordinates,
									// defaulting to 0 and 0.
									float mylon = sharedPreferences.getFloat("meteora_lon", 0);
									// The crop size is computed again for the position marker,
									// with the same values as above.
									int width1 = right_coord - left_coord;
									int height1 = bottom_coord - top_coord;
									// The device position goes through the same mapping as the
									// important places.
									XYData _currentPoint = LocalTileProvider.getXYDataForLatLon(LocalTileProvider.image_width, LocalTileProvider.image_height, left_coord, top_coord, width1, height1, mylat, mylon, LocalTileProvider.nw_lat_pc, LocalTileProvider.nw_lon_pc, LocalTileProvider.se_lat_pc, LocalTileProvider.se_lon_pc);

									// The point is checked for UNDEF here as well as inside
									// drawPosMarker.
									if (_currentPoint.x != XYData.UNDEF && _currentPoint.y != XYData.UNDEF)
									{
										// The device marker uses a blue center and a lighter blue
										// fill with the same white rim.
										pontic_color_to_fill = Color.argb(255, 66, 133, 244);
										fill_color = Color.argb(100, 96, 163, 244);

										// The same mutable-copy step as for the places, needed
										// when no place marker was drawn.
										if (!bitmap.isMutable())
											bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
										bitmap = drawPosMarker(bitmap, _currentPoint, stroke_color, fill_color, pontic_color_to_fill);
									}
								}
								catch (Exception ex)
								{
									// The stack trace is printed and the frame is dropped.
									ex.printStackTrace();
									// Any failure in decoding or drawing leaves this frame empty
									// instead of half drawn.
									bitmap = null;
								}
							}
						}

						// idopont felirata; ha nincs, pontokkal toltjuk ki
						String timeText = "        ";
						// The placeholder stays eight characters wide with a dot count that falls
						// with j: three dots for frame 0, two for 1, one for 2 and none for 3.
						if (j == 2)
							timeText = ".       ";
						if (j == 1)
							timeText = "..      ";
						if (j < 1)
							timeText = "...     ";

						// A stored time of 0 or more replaces the placeholder.
						if (timeint.get(j) > -1)
						{
							// Stored times are epoch seconds. Long.valueOf widens before the
							// multiply, so the product is computed in long, and values above
							// 2,147,483 seconds do not overflow when turned into milliseconds.
							// The time is shown in the Budapest zone.
							timeText = getTimeString(Long.valueOf(timeint.get(j)) * 1000);
						}

						// Title and image are set for every frame, so a missing frame gets an
						// empty image and placeholder text.
						widget_pro_resizable_layout_v.setTextViewText(allTextViewIds.get(j), timeText);
						widget_pro_resizable_layout_v.setImageViewBitmap(allImageViewIds.get(j), bitmap);

						// az elso kep a masolatba is
						if (j == 0)
						{
							// Frame 0 is also written to the copy views, with the same text and
							// bitmap.
							widget_pro_resizable_layout_v.setTextViewText(R.id.radarTitle1copy, timeText);
							widget_pro_resizable_layout_v.setImageViewBitmap(R.id.radarImageView1copy, bitmap);
						}
					}

					// Defaults are the light card and corner logo, kept when no known logo style
					// matches.
					int card_bg = R.drawable.card;
					int pro_logo_res_id = R.drawable.ic_sarok;
					int card_text_color;
					int bl_corner;
					int br_corner;

					// At night the logo branches pick dark cards, and the text color and corners
					// switch to dark resources.
					if (_isNight_for_resizable)
					{
						if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_CUTOUT)
						{
							widget_pro_resizable_layout_v.setImageViewResource(R.id.imageViewEmboss, android.R.color.transparent);
							card_bg = R.drawable.card_dark;
							pro_logo_res_id = R.drawable.ic_sarok_dark;
						}
						else
						if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_LINE)
						{
							widget_pro_resizable_layout_v.setImageViewResource(R.id.imageViewEmboss, android.R.color.transparent);
							card_bg = R.drawable.card_full_dark;
							pro_logo_res_id = R.drawable.ic_sarok_zold;
						}
						else
						if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_EMBOSS)
						{
							widget_pro_resizable_layout_v.setImageViewResource(R.id.imageViewEmboss, R.drawable.ic_omsz_logo_vector);
							card_bg = R.drawable.card_full_dark;
							pro_logo_res_id = -1;
						}

						// card_text_color holds a color resource id, resolved through getColor
						// when it is applied.
						card_text_color = R.color.pro_text_dark;
						bl_corner = R.drawable.bl_corner_dark;
						br_corner = R.drawable.br_corner_dark;
					}
					else
					{
						// By day the light text color and corner drawables are used.
						card_text_color = R.color.pro_text;
						bl_corner = R.drawable.bl_corner;
						br_corner = R.drawable.br_corner;

						if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_CUTOUT)
						{
							widget_pro_resizable_layout_v.setImageViewResource(R.id.imageViewEmboss, android.R.color.transparent);
							card_bg = R.drawable.card;
							pro_logo_res_id = R.drawable.ic_sarok;
						}
						else
						if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_LINE)
						{
							widget_pro_resizable_layout_v.setImageViewResource(R.id.imageViewEmboss, android.R.color.transparent);
							card_bg = R.drawable.card_full;
							pro_logo_res_id = R.drawable.ic_sarok_zold;
						}
						else
						if (pro_widget_logo == MetDroidActivity.PRO_WIDGET_LOGO_EMBOSS)
						{
							widget_pro_resizable_layout_v.setImageViewResource(R.id.imageViewEmboss, R.drawable.ic_omsz_logo_vector);
							card_bg = R.drawable.card_full;
							pro_logo_res_id = -1;
						}
					}

					// Card and logo are set after the style choice.
					widget_pro_resizable_layout_v.setImageViewResource(R.id.bgImageViewResizable, card_bg);
					widget_pro_resizable_layout_v.setImageViewResource(R.id.imageViewLogo, pro_logo_res_id);

					// All five title views get the same color.
					widget_pro_resizable_layout_v.setTextColor(R.id.radarTitle1copy, getColor(context, card_text_color));
					widget_pro_resizable_layout_v.setTextColor(R.id.radarTitle1, getColor(context, card_text_color));
					widget_pro_resizable_layout_v.setTextColor(R.id.radarTitle2, getColor(context, card_text_color));
					widget_pro_resizable_layout_v.setTextColor(R.id.radarTitle3, getColor(context, card_text_color));
					widget_pro_resizable_layout_v.setTextColor(R.id.radarTitle4, getColor(context, card_text_color));

					// Each overlay has its own icon, and an unknown overlay falls back to the
					// alert icon.
					int overlay_icon;
					// The overlay ids compared here are the MetDroidActivity constants, the same
					// ones stored as ANIM_OVERLAY_ID.
					if (overlay_id_to_draw == MetDroidActivity.overlay_num_preci)
						overlay_icon = R.drawable.pro_terkep_ikon_radar;
					else
					if (overlay_id_to_draw == MetDroidActivity.overlay_num_wind)
						overlay_icon = R.drawable.pro_terkep_ikon_szel;
					else
					if (overlay_id_to_draw == MetDroidActivity.overlay_num_temp)
						overlay_icon = R.drawable.pro_terkep_ikon_temp;
					else
					if (overlay_id_to_draw == MetDroidActivity.overlay_num_alert)
						overlay_icon = R.drawable.pro_terkep_ikon_alert;
					else
					if (overlay_id_to_draw == MetDroidActivity.overlay_num_cloud)
						overlay_icon = R.drawable.pro_terkep_ikon_felho;
					else
					if (overlay_id_to_draw == MetDroidActivity.overlay_num_vis)
						overlay_icon = R.drawable.pro_terkep_ikon_latas;
					else
						overlay_icon = R.drawable.pro_terkep_ikon_alert;

					// The same icon is set on all five icon views, the copy included.
					widget_pro_resizable_layout_v.setImageViewResource(R.id.imageViewIkon4, overlay_icon);
					widget_pro_resizable_layout_v.setImageViewResource(R.id.imageViewIkon3, overlay_icon);
					widget_pro_resizable_layout_v.setImageViewResource(R.id.imageViewIkon2, overlay_icon);
					widget_pro_resizable_layout_v.setImageViewResource(R.id.imageViewIkon1, overlay_icon);
					widget_pro_resizable_layout_v.setImageViewResource(R.id.imageViewIkon1Copy, overlay_icon);

					// Corner drawables follow the night flag chosen above.
					widget_pro_resizable_layout_v.setImageViewResource(R.id.br_corner_, br_corner);
					widget_pro_resizable_layout_v.setImageViewResource(R.id.bl_corner_, bl_corner);

					// hatterterkep kivagasa (1006x614-es kep, a koordinatak aranyositva)
					Bitmap bitmap_base_map = null;
					// Crop coordinates are multiplied by this fixed factor into base-map pixels
					// and truncated; left 100 becomes (int)283.38, that is 283.
					double _ratio = 2.833802817;
					// The base map is cut only when a crop is set; otherwise the background view
					// receives null.
					boolean cut_image = false;
					if (right_coord != 0 || bottom_coord != 0 || left_coord != 0 || top_coord != 0)
						cut_image = true;
					// Without a crop, bitmap_base_map stays null.
					if (cut_image)
					{
						// Each edge is scaled and truncated on its own; for example right 400
						// gives 1133.
						Rect desiredPart = new Rect((int)(left_coord * _ratio), (int)(top_coord * _ratio), (int)(right_coord * _ratio), (int)(bottom_coord * _ratio));

						// Clamping keeps the scaled rectangle inside the base map.
						if (desiredPart.left < 0)
							desiredPart.left = 0;
						// Only the edges beyond the map are clamped: right 400 scales to 1133 and
						// is cut back to 1006.
						if (desiredPart.right > BG_WIDTH)
							desiredPart.right = BG_WIDTH;
						if (desiredPart.top < 0)
							desiredPart.top = 0;
						if (desiredPart.bottom > BG_HEIGHT)
							desiredPart.bottom = BG_HEIGHT;

						// Width and height after clamping set the decoded area.
						int width = desiredPart.right - desiredPart.left;
						int height = desiredPart.bottom - desiredPart.top;

						// Sampling starts at full resolution.
						BitmapFactory.Options options = new BitmapFactory.Options();
						// inSampleSize 1 decodes every pixel.
						options.inSampleSize = 1;

						// nagy kivagasnal felbontas felezese
						int desiredPartSize = 200000;
						// An area above 200,000 px is decoded at half resolution per side, a
						// quarter of the pixels; 600×400 = 240,000 comes out as 300×200.
						int actualSize = width * height;
						// Only the values 1 and 2 are used.
						if (actualSize > desiredPartSize)
							options.inSampleSize = 2;

						// The map is a raw resource decoded region by region, so the full map is
						// never loaded.
						InputStream istr = context.getResources().openRawResource(R.raw.bgmap);
						try
						{
							// The decoder reads from the opened stream.
							BitmapRegionDecoder baseMapDecoder = BitmapRegionDecoder.newInstance(istr, false);
							// The decoded region comes back with the chosen sample size.
							bitmap_base_map = baseMapDecoder.decodeRegion(desiredPart, options);
							// The decoder is released right after its one region is decoded.
							baseMapDecoder.recycle();
						}
						catch (IOException e)
						{
							// A decode failure leaves the background empty.
							e.printStackTrace();
							bitmap_base_map = null;
						}
						finally
						{
							try
							{
								// The stream is closed in finally on both paths, and a failing
								// close is only printed.
								istr.close();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}

					// A null base map clears the background view.
					widget_pro_resizable_layout_v.setImageViewBitmap(R.id.radarImageView_bg, bitmap_base_map);

					// widget update
					appWidgetManager.updateAppWidget(resizableAppWidgetId, widget_pro_resizable_layout_v);
				}
			}
		}

		// ora widget
		for (int appWidgetId : appWidgetIds)
		{
			// The clock loop needs no length check, because for an empty array its body never
			// runs.
			RemoteViews widget_layout_v = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

			// Tapping the clock opens the main activity; the widget id in the URI keeps the
			// intents distinct.
			Intent clock_intent = new Intent(context, MetDroidActivity.class);
			clock_intent.setData(Uri.withAppendedPath(Uri.parse("BLABLA://widget/id/"), String.valueOf(appWidgetId)));
			clock_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			clock_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent pendingIntentClock;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				pendingIntentClock = PendingIntent.getActivity(context, 0, clock_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			else
				pendingIntentClock = PendingIntent.getActivity(context, 0, clock_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Only the clock image is clickable.
			widget_layout_v.setOnClickPendingIntent(R.id.widget_imageview, pendingIntentClock);

			// Clock options are per widget.
			SharedPreferences widget_sharedPreferences = context.getSharedPreferences("MetDroidAppWidget_" + appWidgetId, Context.MODE_PRIVATE);
			boolean show_calendar = widget_sharedPreferences.getBoolean("calendar_checkbox", false);
			// A clock that wants calendar entries without the permission re-posts the calendar
			// notification on every run.
			if (show_calendar)
			{
				// The permission is checked here per widget, not once for all of them.
				if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
				{
					showPermissionNotification(context, Downloader.tag_calendar, "Enged\u00e9lyeznie kell a napt\u00e1rhoz val\u00f3 hozz\u00e1f\u00e9r\u00e9st ahhoz, hogy a napt\u00e1rbejegyz\u00e9sei az \u00f3r\u00e1n is megjelenhessenek!");
				}
			}
			// The hour-dot, calendar and warning flags are read for the bitmap call below.
			boolean use_time_graphics = widget_sharedPreferences.getBoolean("hourdot_checkbox", false);
			show_calendar = widget_sharedPreferences.getBoolean("calendar_checkbox", false);
			boolean show_warning = widget_sharedPreferences.getBoolean("show_warning", false);
			// getBitmap takes the hour-dot flag first, then calendar and warning, with false last.
			Bitmap bitmap = Bitmapper.getBitmap(context, now, update_timestamp, sharedPreferences, use_time_graphics, show_calendar, show_warning, false);
			widget_layout_v.setImageViewBitmap(R.id.widget_imageview, bitmap);

			// Each clock widget is updated once per run.
			appWidgetManager.updateAppWidget(appWidgetId, widget_layout_v);
		}
		// ora widget end

		// 4x2
		for (int four_two_appWidgetId : appWidgetIds2x2)
		{
			// The 4x2 widget combines a clock with alerts, warnings and current weather.
			RemoteViews widget_layout_4x2 = new RemoteViews(context.getPackageName(), R.layout.widget_4x2_layout);

			// Two click targets: the image opens the main view and the forecast area opens the
			// forecast view.
			Intent main_intent = new Intent(context, MetDroidActivity.class);
			main_intent.setData(Uri.withAppendedPath(Uri.parse("BLABLA://widget/id/"), String.valueOf(four_two_appWidgetId)));
			main_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			main_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, four_two_appWidgetId);
			PendingIntent pendingIntentClock;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				pendingIntentClock = PendingIntent.getActivity(context, 0, main_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			else
				pendingIntentClock = PendingIntent.getActivity(context, 0, main_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The clock image opens the main activity.
			widget_layout_4x2.setOnClickPendingIntent(R.id.widget_imageview, pendingIntentClock);

			// A different URI path from the clock intent keeps the two PendingIntents of one
			// widget apart, since they share component and request code.
			Intent fcast_intent = new Intent(context, MetDroidActivity.class);
			fcast_intent.setData(Uri.withAppendedPath(Uri.parse("BLABLA://fcastwidget/id/"), String.valueOf(four_two_appWidgetId)));
			fcast_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			fcast_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, four_two_appWidgetId);
			fcast_intent.putExtra(MetDroidActivity.fcastintent, true);
			PendingIntent pendingIntentFcast;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				pendingIntentFcast = PendingIntent.getActivity(context, 0, fcast_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			else
				pendingIntentFcast = PendingIntent.getActivity(context, 0, fcast_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The forecast area uses the intent with fcastintent set to true.
			widget_layout_4x2.setOnClickPendingIntent(R.id.linlayout_4x2, pendingIntentFcast);

			// Calendar, hour-dot and warning options are read from the widget's own file.
			SharedPreferences widget_sharedPreferences = context.getSharedPreferences("MetDroidAppWidget_" + four_two_appWidgetId, Context.MODE_PRIVATE);
			boolean show_calendar_four_two = widget_sharedPreferences.getBoolean("calendar_checkbox", false);
			if (show_calendar_four_two)
			{
				if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
				{
					showPermissionNotification(context, Downloader.tag_calendar, "Enged\u00e9lyeznie kell a napt\u00e1rhoz val\u00f3 hozz\u00e1f\u00e9r\u00e9st ahhoz, hogy a napt\u00e1rbejegyz\u00e9sei az \u00f3r\u00e1n is megjelenhessenek!");
				}
			}
			boolean use_time_graphics_four_two = widget_sharedPreferences.getBoolean("hourdot_checkbox", false);
			boolean show_calendar_4x2 = widget_sharedPreferences.getBoolean("calendar_checkbox", false);
			boolean show_warning_4x2 = widget_sharedPreferences.getBoolean("show_warning", false);
			// The clock bitmap uses the same call and argument order as the clock widget.
			Bitmap bitmap_4_2 = Bitmapper.getBitmap(context, now, update_timestamp, sharedPreferences, use_time_graphics_four_two, show_calendar_4x2, show_warning_4x2, false);
			widget_layout_4x2.setImageViewBitmap(R.id.widget_imageview, bitmap_4_2);

			// alert_0_ feeds the alert row, and warning_0_ with the day 0 extremes and UV feeds
			// the warning row.
			AlertData alertData_4_2 = getAlertData("alert_0_", context);
			AlertData alertData10_4_2 = getAlertData("warning_0_", context);
			ExtremData extremData_4_2 = getExtremData("extrem_0_", context);
			UVData uvData_4_2 = getUVData("uv_0", context);
			// The alert row is rebuilt from scratch on every run.
			update4x2alert(widget_layout_4x2, context, alertData_4_2);
			// The warning row adds extremes and UV to today's warnings.
			update4x2warning(widget_layout_4x2, context, alertData10_4_2, extremData_4_2, uvData_4_2);

			// jelenlegi idojaras
			PreswData preswData_4_2 = new PreswData();
			// Current weather is read only while fresh and otherwise shows the refresh
			// placeholder.
			long fcast_update_timestamp = sharedPreferences.getLong("fcast_update_timestamp", 0);
			if ((now - fcast_update_timestamp) <= Downloader.SEC_FCAST_UPDATE_INTERVAL)
				preswData_4_2 = getPreswData("presw_", context);
			// update_timestamp feeds the minutes-ago text.
			update4xPresW(widget_layout_4x2, context, preswData_4_2, update_timestamp, lat, lon);

			// One full update per 4x2 widget.
			appWidgetManager.updateAppWidget(four_two_appWidgetId, widget_layout_4x2);
		}
		// 4x2 end

		// 4x4
		for (int four_appWidgetId : appWidgetIds4x4)
		{
			// The 4x4 widget combines a clock, four forecast days, warnings and current weather.
			final RemoteViews widget_layout_4x4 = new RemoteViews(context.getPackageName(), R.layout.widget_4x4_layout);

			Intent main_intent = new Intent(context, MetDroidActivity.class);
			main_intent.setData(Uri.withAppendedPath(Uri.parse("BLABLA://widget/id/"), String.valueOf(four_appWidgetId)));
			main_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			main_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, four_appWidgetId);
			PendingIntent pendingIntentClock;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				pendingIntentClock = PendingIntent.getActivity(context, 0, main_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			else
				pendingIntentClock = PendingIntent.getActivity(context, 0, main_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			widget_layout_4x4.setOnClickPendingIntent(R.id.widget_imageview, pendingIntentClock);

			Intent fcast_intent = new Intent(context, MetDroidActivity.class);
			fcast_intent.setData(Uri.withAppendedPath(Uri.parse("BLABLA://fcastwidget/id/"), String.valueOf(four_appWidgetId)));
			fcast_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			fcast_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, four_appWidgetId);
			fcast_intent.putExtra(MetDroidActivity.fcastintent, true);
			PendingIntent pendingIntentFcast;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				pendingIntentFcast = PendingIntent.getActivity(context, 0, fcast_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			else
				pendingIntentFcast = PendingIntent.getActivity(context, 0, fcast_intent, PendingIntent.FLAG_UPDATE_CURRENT);
			widget_layout_4x4.setOnClickPendingIntent(R.id.linlayout_4x4, pendingIntentFcast);

			// click esemeny - 0. nap
			Intent az_6hora_intent0 = new Intent(context, MetAppWidgetProvider4x4.class);
			// The 4x4 uses its own SIX_ACTION action and SIX_ITEM key and sends them to
			// MetAppWidgetProvider4x4.
			az_6hora_intent0.setAction("hu.raldavo.meteora.metappwidgetprovider4x4.SIX_ACTION");
			az_6hora_intent0.setData(Uri.withAppendedPath(Uri.parse("BLABLA://six_0_widget/id/"), String.valueOf(four_appWidgetId)));
			az_6hora_intent0.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, four_appWidgetId);
			// The slot number goes in the extra and the URI keeps the four intents distinct.
			az_6hora_intent0.putExtra("hu.raldavo.meteora.metappwidgetprovider4x4.SIX_ITEM", 0);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				widget_layout_4x4.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_0, PendingIntent.getBroadcast(context, 0, az_6hora_intent0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			else
				widget_layout_4x4.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_0, PendingIntent.getBroadcast(context, 0, az_6hora_intent0, PendingIntent.FLAG_UPDATE_CURRENT));

			// 1. nap
			Intent az_6hora_intent1 = new Intent(context, MetAppWidgetProvider4x4.class);
			az_6hora_intent1.setAction("hu.raldavo.meteora.metappwidgetprovider4x4.SIX_ACTION");
			az_6hora_intent1.setData(Uri.withAppendedPath(Uri.parse("BLABLA://six_1_widget/id/"), String.valueOf(four_appWidgetId)));
			az_6hora_intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, four_appWidgetId);
			az_6hora_intent1.putExtra("hu.raldavo.meteora.metappwidgetprovider4x4.SIX_ITEM", 1);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				widget_layout_4x4.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_1, PendingIntent.getBroadcast(context, 0, az_6hora_intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			else
				widget_layout_4x4.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_1, PendingIntent.getBroadcast(context, 0, az_6hora_intent1, PendingIntent.FLAG_UPDATE_CURRENT));

			// 2. nap
			Intent az_6hora_intent2 = new Intent(context, MetAppWidgetProvider4x4.class);
			az_6hora_intent2.setAction("hu.raldavo.meteora.metappwidgetprovider4x4.SIX_ACTION");
			az_6hora_intent2.setData(Uri.withAppendedPath(Uri.parse("BLABLA://six_2_widget/id/"), String.valueOf(four_appWidgetId)));
			az_6hora_intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, four_appWidgetId);
			az_6hora_intent2.putExtra("hu.raldavo.meteora.metappwidgetprovider4x4.SIX_ITEM", 2);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				widget_layout_4x4.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_2, PendingIntent.getBroadcast(context, 0, az_6hora_intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			else
				widget_layout_4x4.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_2, PendingIntent.getBroadcast(context, 0, az_6hora_intent2, PendingIntent.FLAG_UPDATE_CURRENT));

			// 3. nap
			Intent az_6hora_intent3 = new Intent(context, MetAppWidgetProvider4x4.class);
			az_6hora_intent3.setAction("hu.raldavo.meteora.metappwidgetprovider4x4.SIX_ACTION");
			az_6hora_intent3.setData(Uri.withAppendedPath(Uri.parse("BLABLA://six_3_widget/id/"), String.valueOf(four_appWidgetId)));
			az_6hora_intent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, four_appWidgetId);
			az_6hora_intent3.putExtra("hu.raldavo.meteora.metappwidgetprovider4x4.SIX_ITEM", 3);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				widget_layout_4x4.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_3, PendingIntent.getBroadcast(context, 0, az_6hora_intent3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			else
				widget_layout_4x4.setOnClickPendingIntent(R.id.widget_forecast_ikon_nap_3, PendingIntent.getBroadcast(context, 0, az_6hora_intent3, PendingIntent.FLAG_UPDATE_CURRENT));

			// Options come from the 4x4 widget's own file.
			SharedPreferences widget_sharedPreferences = context.getSharedPreferences("MetDroidAppWidget_" + four_appWidgetId, Context.MODE_PRIVATE);
			boolean show_calendar_four = widget_sharedPreferences.getBoolean("calendar_checkbox", false);
			if (show_calendar_four)
			{
				if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
				{
					showPermissionNotification(context, Downloader.tag_calendar, "Enged\u00e9lyeznie kell a napt\u00e1rhoz val\u00f3 hozz\u00e1f\u00e9r\u00e9st ahhoz, hogy a napt\u00e1rbejegyz\u00e9sei az \u00f3r\u00e1n is megjelenhessenek!");
				}
			}
			boolean use_time_graphics_four = widget_sharedPreferences.getBoolean("hourdot_checkbox", false);
			boolean show_calendar_4x4 = widget_sharedPreferences.getBoolean("calendar_checkbox", false);
			boolean show_warning_4x4 = widget_sharedPreferences.getBoolean("show_warning", false);
			// The clock bitmap is drawn exactly as for the clock and 4x2 widgets.
			Bitmap bitmap_4 = Bitmapper.getBitmap(context, now, update_timestamp, sharedPreferences, use_time_graphics_four, show_calendar_4x4, show_warning_4x4, false);
			widget_layout_4x4.setImageViewBitmap(R.id.widget_imageview, bitmap_4);

			// alert_0_ feeds the alert row, and warnings with extremes feed four day slots, UV
			// only for the first two.
			AlertData alertData_4x4 = getAlertData("alert_0_", context);
			AlertData alertData0 = getAlertData("warning_0_", context);
			ExtremData extremData0 = getExtremData("extrem_0_", context);
			UVData uvData1 = getUVData("uv_0", context);

			AlertData alertData1 = getAlertData("warning_1_", context);
			ExtremData extremData1 = getExtremData("extrem_1_", context);
			UVData uvData2 = getUVData("uv_1", context);

			AlertData alertData2 = getAlertData("warning_2_", context);
			ExtremData extremData2 = getExtremData("extrem_2_", context);

			AlertData alertData3 = getAlertData("warning_3_", context);
			ExtremData extremData3 = getExtremData("extrem_3_", context);

			// The shared alert helper fills the 4x4's alert row.
			update4x2alert(widget_layout_4x4, context, alertData_4x4);
			// Each day slot gets its own warning container.
			update4x4warning(widget_layout_4x4, context, 0, alertData0, extremData0, uvData1);
			update4x4warning(widget_layout_4x4, context, 1, alertData1, extremData1, uvData2);
			// Days 2 and 3 pass null UV.
			update4x4warning(widget_layout_4x4, context, 2, alertData2, extremData2, null);
			update4x4warning(widget_layout_4x4, context, 3, alertData3, extremData3, null);

			// Defaults stay in place when the download is stale.
			FcastData day0 = new FcastData();
			FcastData day1 = new FcastData();
			FcastData day2 = new FcastData();
			FcastData day3 = new FcastData();
			FcastData day4 = new FcastData();
			FcastData day5 = new FcastData();
			PreswData preswData = new PreswData();
			FcastData sixhDay0 = new FcastData();
			FcastData sixhDay1 = new FcastData();
			FcastData sixhDay2 = new FcastData();
			FcastData sixhDay3 = new FcastData();
			ClimData hour0 = new ClimData();
			ClimData hour1 = new ClimData();
			ClimData hour2 = new ClimData();
			ClimData hour3 = new ClimData();
			ClimData hour4 = new ClimData();
			ClimData hour5 = new ClimData();
			// climList stays empty when stale.
			List<ClimData> climList = new ArrayList<>();

			// The 4x4 keeps its own selection in its own file.
			int six_action = widget_sharedPreferences.getInt("six_action", -1);
			// The download time is read once more for this widget.
			long fcast_update_timestamp2 = sharedPreferences.getLong("fcast_update_timestamp", 0);
			// Unlike the 4x2, the 4x4 reads current weather inside this freshness branch.
			if ((now - fcast_update_timestamp2) > Downloader.SEC_FCAST_UPDATE_INTERVAL)
			{
				// egy oranal regebbi az elorejelzes - az alapertekek maradnak
			}
			else
			{
				// fcast
				day0 = getFcastData("fcast_0_", context);
				day1 = getFcastData("fcast_1_", context);
				day2 = getFcastData("fcast_2_", context);
				day3 = getFcastData("fcast_3_", context);
				day4 = getFcastData("fcast_4_", context);
				day5 = getFcastData("fcast_5_", context);

				// presw
				preswData = getPreswData("presw_", context);

				// a kivalasztott nap 6 oras adatai
				if (six_action > -1)
				{
					// The same four-entry block per day as in the other widgets.
					sixhDay0 = getSixActionFcastData("sixh_" + (six_action * 4) + "_", context);
					sixhDay1 = getSixActionFcastData("sixh_" + (six_action * 4 + 1) + "_", context);
					sixhDay2 = getSixActionFcastData("sixh_" + (six_action * 4 + 2) + "_", context);
					sixhDay3 = getSixActionFcastData("sixh_" + (six_action * 4 + 3) + "_", context);
				}

				// clim
				hour0 = getClimData("clim_0_", context);
				// The six climate entries are added to climList in order.
				hour1 = getClimData("clim_1_", context);
				hour2 = getClimData("clim_2_", context);
				hour3 = getClimData("clim_3_", context);
				hour4 = getClimData("clim_4_", context);
				hour5 = getClimData("clim_5_", context);
				climList.add(hour0);
				climList.add(hour1);
				climList.add(hour2);
				climList.add(hour3);
				climList.add(hour4);
				climList.add(hour5);
			}

			// An empty prefix selects the unprefixed icon set for the 4x4.
			update4x4fcast(widget_layout_4x4, context, 0, day1, "");
			update4x4fcast(widget_layout_4x4, context, 1, day2, "");
			update4x4fcast(widget_layout_4x4, context, 2, day3, "");
			update4x4fcast(widget_layout_4x4, context, 3, day4, "");

			// The day palette is used and there is no night handling in the 4x4 block.
			int[] climGraphColors = new int[]{context.getResources().getColor(R.color.climgraph_1), context.getResources().getColor(R.color.climgraph_2), context.getResources().getColor(R.color.climgraph_3), context.getResources().getColor(R.color.climgraph_4), context.getResources().getColor(R.color.climgraph_5), context.getResources().getColor(R.color.climgraph_6)};
			float x = context.getResources().getDimension(R.dimen.widget_4x4_grafikon_width);
			float y = context.getResources().getDimension(R.dimen.widget_4x4_grafikon_height);

			// The layout value -1 is passed here, while pop and pro forecast pass 0.
			update4x4graph(widget_layout_4x4, context, day0, day1, day2, day3, day4, day5, climList, -1, climGraphColors, x, y);

			// Current weather is shown with the same helper as the 4x2.
			update4xPresW(widget_layout_4x4, context, preswData, update_timestamp, lat, lon);

			if (six_action > -1)
			{
				// Six-hour icons use the unprefixed set.
				updateSixActionIcon(widget_layout_4x4, context, sixhDay0, 0, R.id.widget_6oras_ora_0, "");
				updateSixActionIcon(widget_layout_4x4, context, sixhDay1, 1, R.id.widget_6oras_ora_1, "");
				updateSixActionIcon(widget_layout_4x4, context, sixhDay2, 2, R.id.widget_6oras_ora_2, "");
				updateSixActionIcon(widget_layout_4x4, context, sixhDay3, 3, R.id.widget_6oras_ora_3, "");
			}

			// szinek
			int hatoras_aktiv_hatter = getColor(context, R.color.hatoras_aktiv_hatter);
			// Every 4x4 color comes from the day resources.
			int hatoras_inaktiv_hatter = getColor(context, R.color.hatoras_inaktiv_hatter);
			int opacity_filter = getColor(context, R.color.opacity_filter);
			// The warning background reuses the hatoras_inaktiv_hatter resource.
			int warning_inaktiv_hatter = getColor(context, R.color.hatoras_inaktiv_hatter);

			// In six-hour mode one slot is styled as selected.
			if (six_action > -1)
			{
				// Here the selected slot's name and warning backgrounds get the inactive colors
				// and the other slots' go transparent, the reverse of the pro forecast, where the
				// selected slot's warning background is transparent.
				if (six_action == 0)
				{
					widget_layout_4x4.setInt(R.id.opacity_filter_0, "setBackgroundColor", Color.TRANSPARENT);
					widget_layout_4x4.setInt(R.id.widget_forecast_ikon_nap_0, "setBackgroundColor", hatoras_aktiv_hatter);
					// The selected slot's name filter gets the inactive color.
					widget_layout_4x4.setInt(R.id.napname_bg_filter_0, "setBackgroundColor", hatoras_inaktiv_hatter);
					widget_layout_4x4.setInt(R.id.layout_warning_nap_0, "setBackgroundColor", warning_inaktiv_hatter);
				}
				else
				{
					widget_layout_4x4.setInt(R.id.opacity_filter_0, "setBackgroundColor", opacity_filter);
					widget_layout_4x4.setInt(R.id.widget_forecast_ikon_nap_0, "setBackgroundColor", hatoras_inaktiv_hatter);
					// Unselected slots have a transparent name filter.
					widget_layout_4x4.setInt(R.id.napname_bg_filter_0, "setBackgroundColor", Color.TRANSPARENT);
					widget_layout_4x4.setInt(R.id.layout_warning_nap_0, "setBackgroundColor", Color.TRANSPARENT);
				}

				if (six_action == 1)
				{
					widget_layout_4x4.setInt(R.id.opacity_filter_1, "setBackgroundColor", Color.TRANSPARENT);
					widget_layout_4x4.setInt(R.id.widget_forecast_ikon_nap_1, "setBackgroundColor", hatoras_aktiv_hatter);
					widget_layout_4x4.setInt(R.id.napname_bg_filter_1, "setBackgroundColor", hatoras_inaktiv_hatter);
					widget_layout_4x4.setInt(R.id.layout_warning_nap_1, "setBackgroundColor", warning_inaktiv_hatter);
				}
				else
				{
					widget_layout_4x4.setInt(R.id.opacity_filter_1, "setBackgroundColor", opacity_filter);
					widget_layout_4x4.setInt(R.id.widget_forecast_ikon_nap_1, "setBackgroundColor", hatoras_inaktiv_hatter);
					widget_layout_4x4.setInt(R.id.napname_bg_filter_1, "setBackgroundColor", Color.TRANSPARENT);
					widget_layout_4x4.setInt(R.id.layout_warning_nap_1, "setBackgroundColor", Color.TRANSPARENT);
				}

				if (six_action == 2)
				{
					widget_layout_4x4.setInt(R.id.opacity_filter_2, "setBackgroundColor", Color.TRANSPARENT);
					widget_layout_4x4.setInt(R.id.widget_forecast_ikon_nap_2, "setBackgroundColor", hatoras_aktiv_hatter);
					widget_layout_4x4.setInt(R.id.napname_bg_filter_2, "setBackgroundColor", hatoras_inaktiv_hatter);
					widget_layout_4x4.setInt(R.id.layout_warning_nap_2, "setBackgroundColor", warning_inaktiv_hatter);
				}
				else
				{
					widget_layout_4x4.setInt(R.id.opacity_filter_2, "setBackgroundColor", opacity_filter);
					widget_layout_4x4.setInt(R.id.widget_forecast_ikon_nap_2, "setBackgroundColor", hatoras_inaktiv_hatter);
					widget_layout_4x4.setInt(R.id.napname_bg_filter_2, "setBackgroundColor", Color.TRANSPARENT);
					widget_layout_4x4.setInt(R.id.layout_warning_nap_2, "setBackgroundColor", Color.TRANSPARENT);
				}

				if (six_action == 3)
				{
					widget_layout_4x4.setInt(R.id.opacity_filter_3, "setBackgroundColor", Color.TRANSPARENT);
					widget_layout_4x4.setInt(R.id.widget_forecast_ikon_nap_3, "setBackgroundColor", hatoras_aktiv_hatter);
					widget_layout_4x4.setInt(R.id.napname_bg_filter_3, "setBackgroundColor", hatoras_inaktiv_hatter);
					widget_layout_4x4.setInt(R.id.layout_warning_nap_3, "setBackgroundColor", warning_inaktiv_hatter);
				}
				else
				{
					widget_layout_4x4.setInt(R.id.opacity_filter_3, "setBackgroundColor", opacity_filter);
					widget_layout_4x4.setInt(R.id.widget_forecast_ikon_nap_3, "setBackgroundColor", hatoras_inaktiv_hatter);
					widget_layout_4x4.setInt(R.id.napname_bg_filter_3, "setBackgroundColor", Color.TRANSPARENT);
					widget_layout_4x4.setInt(R.id.layout_warning_nap_3, "setBackgroundColor", Color.TRANSPARENT);
				}

				// Six-hour boxes appear, and the min and max groups and the graph are removed.
				widget_layout_4x4.setViewVisibility(R.id.widget_6oras_nap_0, View.VISIBLE);
				widget_layout_4x4.setViewVisibility(R.id.widget_6oras_nap_1, View.VISIBLE);
				widget_layout_4x4.setViewVisibility(R.id.widget_6oras_nap_2, View.VISIBLE);
				widget_layout_4x4.setViewVisibility(R.id.widget_6oras_nap_3, View.VISIBLE);

				widget_layout_4x4.setViewVisibility(R.id.max_es_min_linlayout_0, View.GONE);
				widget_layout_4x4.setViewVisibility(R.id.max_es_min_linlayout_1, View.GONE);
				widget_layout_4x4.setViewVisibility(R.id.max_es_min_linlayout_2, View.GONE);
				widget_layout_4x4.setViewVisibility(R.id.max_es_min_linlayout_3, View.GONE);

				widget_layout_4x4.setViewVisibility(R.id.widget_imageview_grafikon, View.GONE);
			}
			else
			{
				// Without a selection every slot is reset to the plain look.
				widget_layout_4x4.setViewVisibility(R.id.widget_6oras_nap_0, View.GONE);
				widget_layout_4x4.setViewVisibility(R.id.widget_6oras_nap_1, View.GONE);
				widget_layout_4x4.setViewVisibility(R.id.widget_6oras_nap_2, View.GONE);
				widget_layout_4x4.setViewVisibility(R.id.widget_6oras_nap_3, View.GONE);

				// No slot is dimmed.
				widget_layout_4x4.setInt(R.id.opacity_filter_0, "setBackgroundColor", Color.TRANSPARENT);
				widget_layout_4x4.setInt(R.id.opacity_filter_1, "setBackgroundColor", Color.TRANSPARENT);
				widget_layout_4x4.setInt(R.id.opacity_filter_2, "setBackgroundColor", Color.TRANSPARENT);
				widget_layout_4x4.setInt(R.id.opacity_filter_3, "setBackgroundColor", Color.TRANSPARENT);

				widget_layout_4x4.setInt(R.id.widget_forecast_ikon_nap_0, "setBackgroundColor", hatoras_aktiv_hatter);
				widget_layout_4x4.setInt(R.id.widget_forecast_ikon_nap_1, "setBackgroundColor", hatoras_aktiv_hatter);
				widget_layout_4x4.setInt(R.id.widget_forecast_ikon_nap_2, "setBackgroundColor", hatoras_aktiv_hatter);
				widget_layout_4x4.setInt(R.id.widget_forecast_ikon_nap_3, "setBackgroundColor", hatoras_aktiv_hatter);

				widget_layout_4x4.setInt(R.id.napname_bg_filter_0, "setBackgroundColor", Color.TRANSPARENT);
				widget_layout_4x4.setInt(R.id.napname_bg_filter_1, "setBackgroundColor", Color.TRANSPARENT);
				widget_layout_4x4.setInt(R.id.napname_bg_filter_2, "setBackgroundColor", Color.TRANSPARENT);
				widget_layout_4x4.setInt(R.id.napname_bg_filter_3, "setBackgroundColor", Color.TRANSPARENT);

				widget_layout_4x4.setInt(R.id.layout_warning_nap_0, "setBackgroundColor", Color.TRANSPARENT);
				widget_layout_4x4.setInt(R.id.layout_warning_nap_1, "setBackgroundColor", Color.TRANSPARENT);
				widget_layout_4x4.setInt(R.id.layout_warning_nap_2, "setBackgroundColor", Color.TRANSPARENT);
				widget_layout_4x4.setInt(R.id.layout_warning_nap_3, "setBackgroundColor", Color.TRANSPARENT);

				widget_layout_4x4.setViewVisibility(R.id.max_es_min_linlayout_0, View.VISIBLE);
				widget_layout_4x4.setViewVisibility(R.id.max_es_min_linlayout_1, View.VISIBLE);
				widget_layout_4x4.setViewVisibility(R.id.max_es_min_linlayout_2, View.VISIBLE);
				widget_layout_4x4.setViewVisibility(R.id.max_es_min_linlayout_3, View.VISIBLE);

				widget_layout_4x4.setViewVisibility(R.id.widget_imageview_grafikon, View.VISIBLE);
			}

			// One full update per 4x4 widget.
			appWidgetManager.updateAppWidget(four_appWidgetId, widget_layout_4x4);
		}
		// 4x4 end

		// kovetkezo frissites a kovetkezo perc elejere
		if (reschedule && (appWidgetIds.length > 0 || appWidgetIds2x2.length > 0 || appWidgetIds4x4.length > 0 || appWidgetIdsResizable.length > 0 || appWidgetIds1x1.length > 0 || appWidgetIdsProFcast.length > 0 || appWidgetIdsProMeteogram.length > 0 || appWidgetIdsPop.length > 0))
		{
			// The alarm intent targets this receiver with reschedule true, so each run books the
			// next. With no widgets left the branch is skipped and the chain stops.
			Intent alarmIntent = new Intent(context, MetAppWidgetAlarmReceiver.class);
			// Without this extra the next run would draw but book no further alarm.
			alarmIntent.putExtra("reschedule", true);
			// The same component, no data and request code 0 mean FLAG_UPDATE_CURRENT reuses one
			// PendingIntent, and AlarmManager.set replaces any alarm pending for it, so at most
			// one such alarm is pending.
			PendingIntent alarmPendingIntent;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			else
				alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// AlarmManager comes from the context as a system service.
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// RTC alarms do not wake the device, and from API 19 set may deliver late. At second
			// 45 the delay is 62 − 45 = 17 s, about 2 s into the next minute; at second 0 it is 62
			// s.
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + (62 - (int) now % 60) * 1000, alarmPendingIntent);
		}
	}

    /**
     * i is the entry's place in the day, 0 to 3, and action is the target image view id. Defined
     * non-zero codes get their icon, code 0 the pipa icon and an undefined code the x icon.
     */
    private void updateSixActionIcon(RemoteViews updateViews, Context context, FcastData fcast, int i, int action, String imagesize) {
        if (fcast._w != FcastData.undefval && fcast._w != 0) {
            String iconname = imagesize + "forecast_"+fcast._w;
            // Places 0 and 3 get the _n night icon; code 7 at place 3 with the pro_ prefix gives
            // pro_forecast_7_n.
            if (i == 0 || i == 3) iconname += "_n";
            updateViews.setImageViewResource(action, getForecastDrawableId(context, iconname));
        } else {
            // Code 0 and the undefined marker are told apart here, since both skipped the first
            // branch.
            if (fcast._w == 0)
                updateViews.setImageViewResource(action, getForecastDrawableId(context, imagesize+"forecast_pipa"));
            else
                updateViews.setImageViewResource(action, getForecastDrawableId(context, imagesize+"forecast_x"));
        }
    }

    private void update4x2alert(RemoteViews updateViews, Context context, AlertData adata) {
        // removeAllViews comes first because addView appends; without it repeated calls on the
        // same views would stack icons.
        updateViews.removeAllViews(R.id.alertLinearLayout);
        // The alert title is hidden until at least one icon is added.
        updateViews.setViewVisibility(R.id.alertTextView, View.GONE);
        SharedPreferences default_pref = PreferenceManager.getDefaultSharedPreferences(context);
        long utime = default_pref.getLong("update_timestamp",0);
        // Freshness is measured here from the clock instead of onReceive's now, with the same 3600
        // s limit as the pop icon row.
        if (((System.currentTimeMillis()/1000) - utime) <= 60*60) {
            // The four-argument overload passes no icon prefix and only alerts.
            List<AlertWarningInfo> list = MetDroidActivity.getAlertWarningInfoList(context, adata, null, null);
            // The icons are added in ascending sort order.
            Collections.sort(list);
            for (int i = 0; i < list.size(); i++) {
                // Both branches add the same icon_imageview_4x item, so every entry looks alike.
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
            // The title shows only when there is at least one icon.
            if (list.size()>0) {
                updateViews.setViewVisibility(R.id.alertTextView, View.VISIBLE);
            }
        }
    }

    /**
     * Builds the warning row like update4x2alert but also with extremes and UV.
     */
    private void update4x2warning(RemoteViews updateViews, Context context, AlertData adata, ExtremData wdata, UVData uvdata) {
        // The container is emptied first, since addView appends.
        updateViews.removeAllViews(R.id.warningLinearLayout);
        updateViews.setViewVisibility(R.id.warningTextView, View.GONE);
        SharedPreferences default_pref = PreferenceManager.getDefaultSharedPreferences(context);
        long utime = default_pref.getLong("update_timestamp",0);
        if (((System.currentTimeMillis()/1000) - utime) <= 60*60) {
            // The warning list combines warnings, extremes and UV.
            List<AlertWarningInfo> list = MetDroidActivity.getAlertWarningInfoList(context, adata, wdata, uvdata);
            Collections.sort(list);
            // Walks the sorted list backwards, so sorted A, B, C is added as C, B, A.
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
            // The title shows only with at least one icon.
            if (list.size()>0) {
                updateViews.setViewVisibility(R.id.warningTextView, View.VISIBLE);
            }
        }
    }

    /**
     * Returns true when an icon group was added and false when data is stale or there is nothing
     * to show; update_pro_1x1 shows its none layout on false.
     */
    private boolean updateprofcast_warning_alert(RemoteViews updateViews, Context context, int i, boolean alert, boolean warning, AlertData adata, ExtremData wdata, UVData uvdata, String imagesize) {
        // ret is true and is returned only after a group was added.
        boolean ret = true;
        // The alert flag matters only for slot 0, and warning picks the _meteogram containers. An
        // i outside 0 to 3 leaves 0 for removeAllViews.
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
        // The chosen container is emptied first, since addView appends.
        updateViews.removeAllViews(layout_alert_day);
        SharedPreferences default_pref = PreferenceManager.getDefaultSharedPreferences(context);
        long utime = default_pref.getLong("update_timestamp",0);
        // Same one-hour freshness rule as the other helpers.
        if (((System.currentTimeMillis()/1000) - utime) <= 60*60) {
            // The imagesize prefix is handed on to getAlertWarningInfoList.
            List<AlertWarningInfo> list = MetDroidActivity.getAlertWarningInfoList(context, adata, wdata, uvdata, imagesize);
            Collections.sort(list);
            // Sorted and then reversed, the icons come in descending natural order.
            Collections.reverse(list);
            int items = list.size();
            // At most five icons fit the prepared layouts widget_1x1_fcast_warning_ll_1 to _5.
            if (items>5) items = 5;//nem 6+ ikont mutassunk itt!
            if (alert) {
                // lake_alert is stored as a string and parsed with Integer.valueOf; a non-numeric
                // value throws NumberFormatException, which nothing here catches.
                int lake =  Integer.valueOf(default_pref.getString("lake_alert", "-1"));
                if (lake>-1) {
                    // The lake icon drawable is pop_forecast_notif_tavi_<lake>, looked up by name.
                    int drwbl = context.getResources().getIdentifier("pop_forecast_notif_tavi_"+lake, "drawable", context.getPackageName());
                    AlertWarningInfo value = new AlertWarningInfo(drwbl,"","", lake, true, 0,0,null,null);
                    // With more than four entries the lake icon goes to index 4 so it stays among
                    // the five shown; otherwise it is appended.
                    if (list.size() > 4)
                        list.add(4, value);
                    else
                        list.add(value);
                    // The count grows by one and is capped again, so 7 entries still show 5.
                    items++;
                    if (items>5) items = 5;
                } 
            }
            // Nothing to show returns false below.
            if (items > 0) {
                // The layout is picked by count, so three icons use widget_1x1_fcast_warning_ll_3,
                // which must contain iv_0 to iv_2.
                int warning_layout_id = getViewId(context,
                        "widget_1x1_fcast_warning_ll_" + items);
                // The icon group is a separate RemoteViews added into the container.
                RemoteViews warningLayout = new RemoteViews(context.getPackageName(), warning_layout_id);        
                for (int ii = 0; ii < items; ii++) {
                    // Position ii maps to image view iv_ii, up to iv_4.
                    int iv = R.id.iv_0;
                    if (ii == 1) iv = R.id.iv_1;
                    else if (ii == 2) iv = R.id.iv_2;
                    else if (ii == 3) iv = R.id.iv_3;
                    else if (ii == 4) iv = R.id.iv_4;
                    // Each list entry gives its icon to the slot of the same index.
                    warningLayout.setImageViewResource(iv, list.get(ii).infoImageID);
                }
                // The group goes into the container chosen at the top.
                updateViews.addView(layout_alert_day, warningLayout);
                return ret;
            }
        }
        // Stale data or an empty list returns false.
        return false;
    }    

    /**
     * Fills one day's warning container with icons, picking layout files by count.
     */
    private void update4x4warning(RemoteViews updateViews, Context context, int i, AlertData adata, ExtremData wdata, UVData uvdata) {
        // An i outside 0 to 3 leaves 0.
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
        // Emptied first, since addView appends.
        updateViews.removeAllViews(layout_warning_day);
        SharedPreferences default_pref = PreferenceManager.getDefaultSharedPreferences(context);
        long utime = default_pref.getLong("update_timestamp",0);
        // Same one-hour freshness rule.
        if (((System.currentTimeMillis()/1000) - utime) <= 60*60) {
            // The four-argument overload passes no prefix.
            List<AlertWarningInfo> list = MetDroidActivity.getAlertWarningInfoList(context, adata, wdata, uvdata);
            // The layout family icon_imageview_4x_N_ is chosen by list size, with 5 for five or
            // more.
            String drawimage_header = "icon_imageview_4x_5_";
            Collections.sort(list);
            if (list.size() == 1) drawimage_header = "icon_imageview_4x_1_";
            else if (list.size() == 2) drawimage_header = "icon_imageview_4x_2_";
            else if (list.size() == 3) drawimage_header = "icon_imageview_4x_3_";
            else if (list.size() == 4) drawimage_header = "icon_imageview_4x_4_";
            // Each list entry becomes its own added view.
            for (int ii = 0; ii < list.size(); ii++) {
                // layout position counts down from the end, at most 4
                int list_item = list.size() - 1 - ii;
                // With 3 items the positions run 2, 1, 0; with 7 items the first three are all
                // capped to 4.
                if (list_item>4) list_item = 4;
                int id = list.get(ii).infoImageID;
                // The view name joins family and position, for example icon_imageview_4x_3_2.
                int id2 = getViewId(context, drawimage_header+list_item);
                RemoteViews imageView = new RemoteViews(context.getPackageName(), id2);
                imageView.setImageViewResource(R.id.widget_imageview_4x, id);
                // Views are appended in sorted order.
                updateViews.addView(layout_warning_day, imageView);
            }
        }
    }

    /**
     * Builds the temperature graph for five days with today's pair and climate averages; layout
     * and graphParams go through unchanged.
     */
    private void update4x4graph(RemoteViews updateViews, Context context, FcastData ft, FcastData f1, FcastData f2, FcastData f3, FcastData f4, FcastData f5, List<ClimData> climData, int layout, int[] graphParams, float width, float height) {
        // Needs days 1 to 5 defined and non-zero; otherwise a blank bitmap of the same size
        // replaces the graph.
        if (f1._w != FcastData.undefval && f2._w != FcastData.undefval && f3._w != FcastData.undefval && f4._w != FcastData.undefval && f5._w != FcastData.undefval 
                && f1._w != 0 && f2._w != 0 && f3._w != 0 && f4._w != 0 && f5._w != 0) {
            // Today's pair starts from day 1 and is replaced by day 0 when day 0 has a usable
            // code; tm00 takes the high and tM00 the low.
            int tm00 = f1._h;
            int tM00 = f1._l;
            // Day 0 wins only with a defined, non-zero code.
            if (ft._w != FcastData.undefval && ft._w != 0) {
                tm00 = ft._h;
                tM00 = ft._l;
            }
            // tm0_delta counts defined highs and tM0_delta defined lows; highs of 20, 22 and
            // undefined average to 21.
            double tm0_delta = 0;
            double tM0_delta = 0;
            double thavg = 0;
            double tlavg = 0;
            // Each climate entry adds to the high and low sums independently.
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
            // If either count is zero both averages become the undefined markers, so an empty
            // climList, as with stale data, gives undefined values.
            if (tm0_delta>0 && tM0_delta>0) {
                thavg /= tm0_delta;
                tlavg /= tM0_delta;
            } else {
                // The undefined markers travel on to the graph.
                thavg = ClimData.th_undefval;
                tlavg = ClimData.tl_undefval;
            }
            // The five days' highs and lows go to the graph in day order.
            Bitmap bmp = Graphmapper.getClimTBitmap(context, (int) width, (int) height,
                                    thavg, tlavg, tm00, tM00,
                                    f1._h, f1._l,
                                    f2._h, f2._l,
                                    f3._h, f3._l,
                                    f4._h, f4._l,
                                    f5._h, f5._l, layout, graphParams);
            updateViews.setImageViewBitmap(R.id.widget_imageview_grafikon, bmp);
        } else {
            // getEmptyBitmap produces a blank image of the graph's size.
            Bitmap bmp = Graphmapper.getEmptyBitmap(context, (int) width, (int) height);
            updateViews.setImageViewBitmap(R.id.widget_imageview_grafikon, bmp);
        }
    }

    /**
     * Fills one day slot's icon, temperatures and day name, or blanks them for an unusable day.
     */
    private void update4x4fcast(RemoteViews updateViews, Context context, int day, FcastData fcast, String imagesize) {
        // An out-of-range day leaves every id 0.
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
        // Same test as isFcastValid; an unusable day blanks all texts and shows the x icon.
        if (fcast._l == FcastData.undefval || fcast._h == FcastData.undefval || fcast._p == FcastData.undefval || fcast._w == FcastData.undefval ||
            fcast._d == FcastData.undefval || fcast._ds  == FcastData.undefstring || fcast._w == 0) {
                updateViews.setTextViewText(tM_id, "");
                updateViews.setTextViewText(tm_id, "");
                updateViews.setTextViewText(t_id, "");
                updateViews.setTextViewText(tmax_id, "");
                updateViews.setImageViewResource(ico_id, getForecastDrawableId(context, imagesize+"forecast_x"));
                updateViews.setTextViewText(daystr_id, "");
        } else {
                // The low goes to both min views and the high to both max views, so either display
                // mode has its values.
                updateViews.setTextViewText(tM_id, fcast._l + "°");
                updateViews.setTextViewText(t_id, fcast._l + "°");
                updateViews.setTextViewText(tm_id, fcast._h + "°");
                updateViews.setTextViewText(tmax_id, fcast._h + "°");
                // The day icon has no night variant.
                updateViews.setImageViewResource(ico_id, getForecastDrawableId(context, imagesize+"forecast_"+fcast._w));
                // Same short day names as the meteogram.
                String[] dayName = {"H", "K", "SZ", "CS", "P", "SZ", "V"};
                // _d must be 0 to 6 here.
                updateViews.setTextViewText(daystr_id, dayName[fcast._d]);
        }
    }

    /**
     * Shows one measurement chosen by preswval. The first six types fall through to the no-data
     * view when their field is undefined; alert, warning and precipitation always return, and an
     * unknown type returns with every group hidden.
     */
    private void update_pro_1x1(RemoteViews pro_view, Context context, PreswData pdata, Long val_timestamp, float latitu, float longitu, int  preswval, SharedPreferences default_preferences, boolean need_light_icon, String prefix) {
        // All groups are hidden first, so only the chosen one becomes visible.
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
        // The weather-code type needs a defined, non-zero code.
        if (preswval == OneXOneWidgetConfigureActivity.TYPE_IDOKEP) {//idokép
            if (pdata._w !=  PreswData.undefval && pdata._w != 0) {
                // Day or night comes from a new sunrise test, not from need_light_icon, so the
                // icon follows the sun even when light mode is forced.
                Calendar givn_day = Calendar.getInstance();
                TimeZone tz = TimeZone.getDefault();
                Location loc = new Location(latitu,  longitu);
                SunriseSunsetCalculator calc = new SunriseSunsetCalculator(loc, tz);
                Calendar sunrise = calc.getOfficialSunriseCalendarForDate(givn_day);
                Calendar sunset = calc.getOfficialSunsetCalendarForDate(givn_day);
                String pro = "";
                // The instant of sunrise or sunset counts as night.
                if (!(givn_day.after(sunrise) && givn_day.before(sunset))) {
                    pro = "_n";//éccaka
                }
                pro_view.setViewVisibility(R.id.widget_pro_1x1_idokep_ll, View.VISIBLE);        
                pro_view.setImageViewResource(R.id.widget_pro_1x1_forecast_ikon_most,getForecastDrawableId(context, prefix+"forecast_"+pdata._w+pro));
                // presw_string is indexed only for codes 1 to its length minus 1; other codes show
                // empty text.
                if (pdata._w>0 && pdata._w < MetDroidActivity.presw_string.length) {
                    pro_view.setTextViewText(R.id.w_textview_id, MetDroidActivity.presw_string[pdata._w]);
                } else 
                    pro_view.setTextViewText(R.id.w_textview_id, "");
                return;
            }
        } else if (preswval == OneXOneWidgetConfigureActivity.TYPE_TEMP) {//t
            // Temperature needs only _t.
            if (pdata._t !=  PreswData.undefval) {
                pro_view.setViewVisibility(R.id.widget_pro_1x1_fok_ll, View.VISIBLE);
                pro_view.setTextViewText(R.id.widget_pro_1x1_fokTextView, String.valueOf(pdata._t) + " °C");
                return;
            }
        } else if (preswval == OneXOneWidgetConfigureActivity.TYPE_WIND) {//wind
            // Speed _s drives both the text and the barb; _d indexes winddirlist_rot and
            // winddirlist, so it must be within their bounds.
            if (pdata._s !=  PreswData.undefval) {
                pro_view.setViewVisibility(R.id.widget_pro_1x1_wind_ll, View.VISIBLE);        
                pro_view.setTextViewText(R.id.widget_pro_1x1_windTextView, String.valueOf(pdata._s) + " km/h");
                WindBarb wb = Bitmapper.getWindBarb(MyMapFragment.winddirlist_rot[pdata._d], pdata._s, need_light_icon);
                if (wb !=null) {
                    pro_view.setImageViewBitmap(R.id.widget_pro_1x1_imageViewWindBarb, wb.bitmap);
                }
                // A null barb leaves the direction text unset, and a still barb clears it.
                String dir = MyMapFragment.winddirlist[pdata._d];
                if (wb !=null) {
                    if (wb.isStill) {
                        pro_view.setTextViewText(R.id.widget_pro_1x1_winddirTextView, "");
                    } else {
                        pro_view.setTextViewText(R.id.widget_pro_1x1_winddirTextView, dir);
                    }
                }
                return;
            } else
                Log.d("MetAppWidgetAlarmRec...", "update pro 1x1 PresW, wind INVALID!");
        } else if (preswval == OneXOneWidgetConfigureActivity.TYPE_PARA) {//rh
            if (pdata._u !=  PreswData.undefval) {
                pro_view.setViewVisibility(R.id.widget_pro_1x1_para_ll, View.VISIBLE);        
                pro_view.setTextViewText(R.id.widget_pro_1x1_paraTextView, String.valueOf(pdata._u) + " %");
                return;
            } else
                Log.d("MetAppWidgetAlarmRec...", "update pro 1x1 PresW, rh INVALID!");
        } else if (preswval == OneXOneWidgetConfigureActivity.TYPE_LEGNYOM) {//qnh
            if (pdata._q !=  PreswData.undefval) {
                pro_view.setViewVisibility(R.id.widget_pro_1x1_legnyom_ll, View.VISIBLE);        
                pro_view.setTextViewText(R.id.widget_pro_1x1_legnyomTextView, String.valueOf(pdata._q));
                return;
            } else
                Log.d("MetAppWidgetAlarmRec...", "update pro 1x1 PresW, qnh INVALID!");
        } else if (preswval == OneXOneWidgetConfigureActivity.TYPE_LATASTAV) {//latás
            // Visibility of 999 m or less shows meters, more shows whole km: 1500 gives 1 km, 999
            // gives 999 m.
            if (pdata._vi !=  PreswData.undefval) {
                pro_view.setViewVisibility(R.id.widget_pro_1x1_latas_ll, View.VISIBLE);        
                String unit = " m";
                int val = pdata._vi;
                // Integer division truncates, so 2999 m becomes 2 km.
                if (pdata._vi > 999) {
                    unit = " km";
                    val /= 1000;
                }
                pro_view.setTextViewText(R.id.widget_pro_1x1_latasTextView, String.valueOf(val) + unit);
                return;
            } else
                Log.d("MetAppWidgetAlarmRec...", "update pro 1x1 PresW, vi INVALID!");
        } else if (preswval == OneXOneWidgetConfigureActivity.TYPE_ALERT) {//alert
            // The alert group is made visible before it is filled.
            pro_view.setViewVisibility(R.id.widget_pro_1x1_alert_ll, View.VISIBLE);
            // alert true targets layout_alert_nap_0 and enables the lake icon.
            boolean alrt = updateprofcast_warning_alert(pro_view, context, 0, true, false, this.getAlertData("alert_0_", context), null, null, "pop_");
            // With no alert icons, the none layout goes into the same container.
            if (!alrt) {
                int warning_layout_id = getViewId(context,
                "widget_1x1_a_w_none");
                RemoteViews warningLayout = new RemoteViews(context.getPackageName(), warning_layout_id);
                // White text at night, black by day.
                if (need_light_icon)
                    warningLayout.setTextColor(R.id.textView_nincs, 0xffffffff);
                else
                    warningLayout.setTextColor(R.id.textView_nincs, 0xff000000);
                // The none layout is added into the alert container.
                pro_view.addView(R.id.layout_alert_nap_0, warningLayout);
            }
            return;
        } else if (preswval == OneXOneWidgetConfigureActivity.TYPE_WARNING) {//warning
            pro_view.setViewVisibility(R.id.widget_pro_1x1_warning_ll, View.VISIBLE);
            // Warning mode uses warnings, extremes and UV of day 0.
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
        } else if (preswval == OneXOneWidgetConfigureActivity.TYPE_PRECI) {//precipitation
            pro_view.setViewVisibility(R.id.widget_pro_1x1_preci_ll, View.VISIBLE);
            // Six hourly values from precmmph_0 to _5, -1 when missing.
            float[] preci = new float[6];
            for (int i=0; i<6; i++) {
                // Parsed as integers and widened to float; a value such as 0.5 throws
                // NumberFormatException.
                preci[i] = Integer.valueOf(default_preferences.getString("precmmph_"+String.valueOf(i), "-1"));
            }
            // Histogram size comes from the one-cell dimensions in pixels.
            Bitmap pbitmap = Histogrammer.getBitmap(context, context.getResources().getDimension(R.dimen.pro_widget_1cell_histo_width), context.getResources().getDimension(R.dimen.pro_widget_1cell_histo_height), R.font.cerapro_medium, preci, need_light_icon);
            pro_view.setImageViewBitmap(R.id.widget_pro_1x1_imageViewPreci, pbitmap);
            return;
        } else {
            return;
        }
        // no valid data: show the empty icon and text
        pro_view.setViewVisibility(R.id.widget_pro_1x1_idokep_ll, View.VISIBLE);
        // The unprefixed forecast_x is used whatever prefix was passed.
        pro_view.setImageViewResource(R.id.widget_pro_1x1_forecast_ikon_most, getForecastDrawableId(context, "forecast_x"));
        pro_view.setTextViewText(R.id.w_textview_id, "nincs adat");
    }

    /**
     * 4x widget aktuális időjárás részének kitöltése
     */
    private void update4xPresW(RemoteViews views, Context context, PreswData precisewdata, Long lastupdate, float latitude, float longitude){
        // lastupdate is in seconds, and 0 leaves the text as the layout has it; 600 s ago shows 10
        // perce.
        if (lastupdate > 0L){
            //  utolsó frissítés óta eltelt percek
            views.setTextViewText(R.id.infoTextView3, (System.currentTimeMillis() / 1000L - lastupdate) / 60L + " perce");
        }
        // The empty postfix is the daytime icon suffix.
        String postfix = "";
        // Needs temperature, a non-zero code, speed and direction; other fields are not checked.
        if (       precisewdata._t != PreswData.undefval
                && precisewdata._w != PreswData.undefval
                && precisewdata._w != 0
                && precisewdata._s != PreswData.undefval
                && precisewdata._d != PreswData.undefval
                ){
            views.setTextViewText(R.id.fokTextView, precisewdata._t + "\u00b0");
            views.setTextViewText(R.id.infoTextView1, precisewdata._s + " km/h");
            // Direction text only for _d 0 to 7; other values give empty text.
            if (precisewdata._d > -1 && precisewdata._d < 8){
                // Below 7 and from 7 to 13 km/h fixed phrases stand in for the direction; from 14
                // the direction name is used.
                if (precisewdata._s < 14){
                    if (precisewdata._s < 7){
                        views.setTextViewText(R.id.infoTextView2, "sz\u00e9lcsend");
                    }
                    else{
                        views.setTextViewText(R.id.infoTextView2, "gyenge sz\u00e9l");
                    }
                }
                else{
                    // For example 20 km/h with _d 2 gives winddirlist[2] followed by the suffix.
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
            // Night when now is not strictly after sunrise and before sunset, matching onReceive.
            String daypostfix = !now.after(sunrise) || !now.before(sunset) ? "_n" : postfix;
            views.setImageViewResource(R.id.widget_forecast_ikon_most,
                    getForecastDrawableId(context, "forecast_" + precisewdata._w + daypostfix));
        }
        else{
            //  nincs érvényes adat
            views.setImageViewResource(R.id.widget_forecast_ikon_most, getForecastDrawableId(context, "forecast_x"));
            // The placeholder texts replace the wind and temperature fields.
            views.setTextViewText(R.id.infoTextView2, "...");
            views.setTextViewText(R.id.infoTextView1, "Friss\u00edt\u00e9s");
            views.setTextViewText(R.id.fokTextView, "");
        }
    }


    /**
     * getIdentifier returns 0 for an unknown name, and callers pass that 0 straight to
     * setImageViewResource.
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
     * Looks up a layout resource by name, 0 if none.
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
     * Returns a pixel dimension, 0 when resources are null.
     */
    float getIconSize(Context context){
        float f = 0.0f;
        Resources r = context.getResources();
        if (r != null){
            f = r.getDimension(R.dimen.widget_4x2_feher_bottom_meret);
        }
        return f;
    }


    /**
     * Uses the theme-aware getColor with a null theme from API 23 and the older overload before;
     * black if resources are null.
     */
    int getColor(Context context, int color_int){
        int color_id = Color.BLACK;
        Resources r = context.getResources();
        if (r != null){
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
        // All five values must parse: one bad value leaves every field at AlertData's defaults,
        // since the fields are assigned only after the last parse.
        AlertData result = new AlertData();
        String altalanos_r = "-1";
        String altalanos_i = "-1";
        String altalanos_b = "-1";
        String altalanos_w = "-1";
        String altalanos_t = "-1";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Keys are prefix plus letter, for example warning_0_r; a missing key parses as -1.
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
        // Seven keys such as extrem_1_f to extrem_1_l; one bad value keeps all defaults.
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
        // Returns NUM_SIXH_DATA entries in index order, each with a NUM_T2X6_DATA-long _t2x6
        // array.
        List<SixhData> result = new ArrayList<SixhData>();
        String sixh_w= "";
        String sixh_p= "";
        String sixh_wg= "";
        String sixh_pr= "";
        String sixh_wd= "";
        String sixh_t2= "";
        String sixh_ws= "";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // One pass per six-hour index.
        for (int i = 0; i < Downloader.NUM_SIXH_DATA; i++) {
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
            int[] m_t2x6 = new int[Downloader.NUM_T2X6_DATA];
            // Each t2x6 value parses on its own, so one bad value only marks its own slot
            // undefined.
            for (int j = 0; j < Downloader.NUM_T2X6_DATA; j++){
                // Keys have no separator before j, for example sixh_3_t2x60.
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
            // The array is attached before the main fields are parsed.
            sixhdata._t2x6 = m_t2x6;
            //  vége 6 óra miatt

            try {
                // The seven main fields share one try, so any failure keeps all of them at
                // SixhData's defaults.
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

            // Every index adds an entry, even a fully undefined one.
            result.add(sixhdata);
        }

        return result;
    }


    /**
     * csak az időjárás kód beolvasása
     */
    FcastData getSixActionFcastData(String valueid, Context context){
        // Only the weather code is read; the other fields are set to undefined markers, so
        // isFcastValid is false for this result.
        FcastData result = new FcastData();
        String second_w = ""+ FcastData.undefval;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Key is prefix plus w, for example sixh_9_w.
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
        // Keys l, h, w, p, d and ds follow the prefix, for example fcast_2_ds.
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
        // One try for all five numbers; any failure keeps all defaults, the date string included.
        try {
            h_minlow = Integer.valueOf(fcastdata_h_low);
            h_maxhigh = Integer.valueOf(fcastdata_h_high);
            h_wind = Integer.valueOf(fcastdata_h_wind);
            h_precipitation = Integer.valueOf(fcastdata_h_precipitation);
            day_code = Integer.valueOf(fcastdata_h_day);
            // The date string is kept as stored with no format check; the substring calls in
            // onReceive rely on its layout.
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
        // Temperatures and pa parse as double and d as int, for example from clim_2_tl.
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

        // One failure keeps every field at ClimData's defaults.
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
        // Ten keys after the prefix; any parse failure keeps all fields at PreswData's defaults.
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

        // Each value is parsed before any field is assigned.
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
        // The key is the id itself, such as uv_0, with no field suffix.
        UVData result = new UVData();
        Integer uv;
        //  default érték
        String valueid = "-1";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        valueid = sharedPref.getString(id, "-1");

        // An unparsable value keeps UVData's default.
        try {
            uv = Integer.valueOf(valueid);
            result._v = uv;
        }
        catch (NumberFormatException e){
            //  valami hiba történt, maradnak a default értékek, az üres adat az!
        }

        return result;
    }

    /**
     * The tag argument and id 0 identify the notification, so reposting with the same tag replaces
     * the previous one, and onReceive cancels by the same pair.
     */
    private void showPermissionNotification(Context context, String currentdestinationUri, String message) {
        // A null context posts nothing.
        if (context != null) {
            PendingIntent pendingIntent = MetDroidActivity.pendingIntentForInstalledAppDetailsActivity(context, 0);
            // From API 26 the notification needs a registered channel with this id;
            // NotificationCompat passes the id through.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.meteora_channel_other_id))
                            .setSmallIcon(R.drawable.meteora994_alert_1) // notification icon
                            .setColor(0x2773DD)
                            .setContentTitle("HungaroMet Meteora") // title for notification
                            .setContentText("..."); // message for notification
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setContentInfo("HungaroMet Meteora");
            // message replaces the placeholder text set in the builder.
            mBuilder.setContentText(message);
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            // The category is alarm and the priority is default.
            mBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);
            Notification notification = mBuilder.build();
            // notify uses the tag and id 0 pair that cancel matches.
            mNotifyMgr.notify(currentdestinationUri, 0, notification);
        }
    }


    /**
     * Picks the pop background by current weather and isnight, and also reports the weather type
     * used for text colors.
     */
    PopBGType getPreswPopBgID(Context context, long unixtime, boolean isnight){
        //  visszatérési érték
        PopBGType result = new PopBGType();

        String postfix="";
        PreswData precisewdata = new PreswData();

        //  beadott ts proximity-je egy órán belülinek számít
        long proxtime = 3600;
        // The download time is read from the default preferences.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        long dld = sharedPref.getLong("fcast_update_timestamp", 0);
        long starttime = unixtime;                                          //  mostani timestamp
        long endtime = dld;                                                 //  letöltés ideje
        long diffTime = starttime - endtime;

        // Data counts as fresh within 3600 s here, a fixed value rather than
        // SEC_FCAST_UPDATE_INTERVAL.
        if (diffTime <= proxtime){
            //  a presw adatok frissek
            precisewdata = getPreswData("presw_", context);
        }

        // The same nine-field check as the pop temperature label; a failure selects the
        // no-connection background.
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
            // The postfix is _e at night and _n by day, so code 1 by day resolves
            // widget_bg_pop_derult_n.
            if (isnight){
                result.isnight = true;
                postfix = "_e";
            }
            else{
                postfix = "_n";
            }

            // Codes 1 to 5, 10 to 13, 16 and 18 map to named types; every other code, 6 to 9
            // included, falls to rain.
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

            // The full name is built before lookup.
            postfix = "widget_bg_pop_" + postfix;

            Resources r = context.getResources();
            if (r != null){
                //  ikonnevebôl id a beállításhoz
                result.bg_id = r.getIdentifier(postfix, "drawable", context.getPackageName());
            }
        }

        // bg_id stays at PopBGType's default when resources are null.
        return result;
    }


    /**
     * Pozíció jelölő rajzolása a térképre
     * @param bmp
     * @param position x y
     * @return
     */
    private Bitmap drawPosMarker(Bitmap bmp, XYData position, int color1, int color2, int color3){

        // The marker is 5×5 pixels centred on the point.
        int radar_x = position.x;
        int radar_y = position.y;

        // An UNDEF point draws nothing.
        if(radar_x != XYData.UNDEF && radar_y != XYData.UNDEF) {

            //  a jelölő bal felső sarka
            radar_x -= 2;
            // The top-left corner sits 2 px up and left of the point.
            radar_y -= 2;
            // Drawing happens only if all 25 cells fit, so x 1 gives −1 and is skipped; points
            // within 2 px of an edge get no marker.
            if(radar_x > -1 && radar_x + 4 < bmp.getWidth()) {
                if(radar_y > -1 && radar_y + 4 < bmp.getHeight()) {

                    // color1 rims the marker with its corners left untouched, color3 forms a
                    // plus-shaped core, and color2 fills the four diagonal inner cells.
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

        // The same bitmap is returned, changed in place; it must be mutable, or setPixel throws
        // IllegalStateException.
        return bmp;

    }

}
