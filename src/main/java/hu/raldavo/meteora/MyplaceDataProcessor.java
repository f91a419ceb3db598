/*
 * Builds and runs one saved-place card. The constructor inflates a card into the activity's
 * nekemfontos_content container, adds itself to mda.myplaces_list and wires a delete button and an
 * alert switch to the activity. process parses a server JSON reply into the inherited data lists.
 * postprocess then compares the alert state the user asked for (get_alert) with the state the
 * reply reported (reply_alert), finishes or drops a pending deletion, stamps the card time and
 * passes the data to mda.showNowData. Because get_alert, reply_alert and isDeleting are shared, a
 * place with an active alert is removed only after a refresh reply confirms the alert stopped.
 */
package hu.raldavo.meteora;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.flexbox.FlexboxLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyplaceDataProcessor extends PreswAbstractDataProcessor {
    public static final String GET_ALERT_TRUE = "T";
    public static final String GET_ALERT_FALSE = "F";
    public static final String GET_ALERT_UNDEFINED = "U";

    /**
     * May be null; the constructor then skips all view setup, so the instance only carries
     * coordinates, name and alert flag and is never added to myplaces_list.
     */
    MetDroidActivity mda = null;
    String name = "Nekem fontos";
    /**
     * Alert state requested for this place, GET_ALERT_TRUE or GET_ALERT_FALSE; the switch and
     * delete handlers change it before asking the activity to save and refresh.
     */
    String get_alert = GET_ALERT_FALSE;
    /**
     * Alert state taken from the last server reply by process; it stays GET_ALERT_UNDEFINED until
     * a reply carries nfname or nfstop, and otherwise keeps its previous value.
     */
    String reply_alert = GET_ALERT_UNDEFINED;
    /**
     * Set when the user confirms deletion; postprocess either completes the removal or clears it
     * again so another delete can be tried.
     */
    Boolean isDeleting = false;
    Switch regSwitch = null;

    /**
     * Coordinates are narrowed from double to float for the inherited fields.
     */
    MyplaceDataProcessor(MetDroidActivity mda, double _lat, double _lon, float _rad, String _name, String _get_alert) {
        super();
        this.mda = mda;
        this.lat = (float) _lat;
        this.lon = (float) _lon;
        this.rad = _rad;
        this.name = _name;
        this.get_alert = _get_alert;
        this.datatype = TYPE_FONTOS;
        if (mda != null) {
            LayoutInflater inflater = (LayoutInflater) mda.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            FlexboxLayout fontos_content = mda.findViewById(R.id.nekemfontos_content);
            // Inflated without a parent and attached to fontos_content only at the end of the
            // constructor, after every child view has been set up.
            parentlayout = inflater.inflate(R.layout.fontos_place_cardview, null);
            meteogramview = parentlayout.findViewById(R.id.bottom_meteogram_include);
            TextView name_tv = parentlayout.findViewById(R.id.fontos_card_title);
            name_tv.setText(_name);
            View hourly_widget;
            ViewGroup.LayoutParams hourly_params;
            // One dimension value is applied as the height of all four hourly widgets, indexes 0
            // to 3.
            int _83dp = (int) mda.getResources().getDimension(R.dimen.fontos_6hlayoutheight);
            hourly_widget = parentlayout.findViewById(R.id.widget_6oras_nap_0);
            hourly_params = hourly_widget.getLayoutParams();
            hourly_params.height = _83dp;
            hourly_widget.setLayoutParams(hourly_params);

            hourly_widget = parentlayout.findViewById(R.id.widget_6oras_nap_1);
            hourly_params = hourly_widget.getLayoutParams();
            hourly_params.height = _83dp;
            hourly_widget.setLayoutParams(hourly_params);

            hourly_widget = parentlayout.findViewById(R.id.widget_6oras_nap_2);
            hourly_params = hourly_widget.getLayoutParams();
            hourly_params.height = _83dp;
            hourly_widget.setLayoutParams(hourly_params);

            hourly_widget = parentlayout.findViewById(R.id.widget_6oras_nap_3);
            hourly_params = hourly_widget.getLayoutParams();
            hourly_params.height = _83dp;
            hourly_widget.setLayoutParams(hourly_params);

            ImageButton del_button = parentlayout.findViewById(R.id.delImageButton);
            del_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // A second confirmation while a deletion is pending only
                                        // shows a toast, so the removal is not started twice.
                                        if (isDeleting) {
                                            Toast.makeText(mda, "Törlés folyamatban!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            isDeleting = true;
                                            // With an alert active, the place is kept for now; the
                                            // refresh goes out with get_alert already false, and
                                            // postprocess removes the place once reply_alert comes
                                            // back false.
                                            if (get_alert.contentEquals(GET_ALERT_TRUE)) {
                                                // This is now an "alert_delete" request, we have to notify the server it has to delete the alert associated with this place
                                                get_alert = GET_ALERT_FALSE;
                                                mda.refreshThisMyplace(MyplaceDataProcessor.this);
                                            } else {
                                                // We can delete it now, reply_alert will be false anyway
                                                mda.removeMyplace(MyplaceDataProcessor.this);
                                                mda.saveMyPlacesToPrefs();
                                            }
                                        }
                                    }
                                }
                            };

                    AlertDialog.Builder builder = new AlertDialog.Builder(mda);
                    builder.setMessage("Biztosan törli a következő helyszínt: " + _name + "?").setPositiveButton("Igen", dialogClickListener)
                            .setNegativeButton("Nem", dialogClickListener).show();
                }
            });

            regSwitch = parentlayout.findViewById(R.id.regSwitch);

            // Any stored value other than GET_ALERT_TRUE, including GET_ALERT_UNDEFINED, shows the
            // switch as off.
            Boolean isChecked = get_alert.contentEquals(GET_ALERT_TRUE);

            regSwitch.setChecked(isChecked);

            // The listener is attached after setChecked, so setting the initial state does not
            // trigger a save and refresh.
            regSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Both branches store the new flag, persist it through the activity and
                    // request a refresh; postprocess later checks whether the reply matches.
                    if (isChecked) {
                        get_alert = GET_ALERT_TRUE;
                        mda.saveMyPlacesToPrefs();
                        mda.refreshThisMyplace(MyplaceDataProcessor.this);
                    } else {
                        get_alert = GET_ALERT_FALSE;
                        mda.saveMyPlacesToPrefs();
                        mda.refreshThisMyplace(MyplaceDataProcessor.this);
                    }
                }
            });

            fontos_content.addView(parentlayout);
            // The card must already be in the layout and the instance fully set up before the
            // meteogram and forecast are initialised and the place is listed.
            mda.init_meteogram(MyplaceDataProcessor.this);
            mda.initFcast(this);
            mda.myplaces_list.add(MyplaceDataProcessor.this);
        }
    }

    /**
     * Returns true only when every step parses. Any exception, such as a missing required array or
     * a non-integer field, is printed and gives false. Lists handled before the failure hold new
     * data, and lists after it keep their old content.
     */
    @Override
    protected boolean process(String jsonString) {
        boolean result = false;
        JSONObject pmjson;
        try {
            pmjson = new JSONObject(jsonString);
            // Resets the current-weather fields so they read as undefined when the presw array is
            // empty.
            ujmapPreswData._w = PreswData.undefval;
            ujmapPreswData._s = PreswData.undefval;
            ujmapPreswData._d = PreswData.undefval;
            ujmapPreswData._t = PreswData.undefval;

            JSONArray jarr;
            int count;

            // nfname in the reply confirms an alert was set, and nfstop confirms it was stopped;
            // nfstop is checked second, so it wins if both are present.
            if (pmjson.has("nfname") && (pmjson.getString("nfname") != null)) {
                reply_alert = GET_ALERT_TRUE;
            }

            if (pmjson.has("nfstop") && (pmjson.getString("nfstop") != null)) {
                reply_alert = GET_ALERT_FALSE;
            }

            // getJSONArray throws when a key is missing, so presw, precip, lake, alert, warning,
            // extrem and uv are required, while fcast, sixh and clim are optional through isNull.
            jarr = pmjson.getJSONArray("presw");
            count = jarr.length();
            if (count > 0) {
                JSONObject jo = jarr.getJSONObject(0);
                if (jo != null) {
                    ujmapPreswData._w = jo.getInt("w");
                    ujmapPreswData._s = jo.getInt("s");
                    ujmapPreswData._d = jo.getInt("d");
                    ujmapPreswData._t = jo.getInt("t");
                }
            }

            jarr = pmjson.getJSONArray("precip");
            count = jarr.length();
            for (int i = 0; i < count; i++) {
                JSONObject jo = jarr.getJSONObject(i);
            }

            jarr = pmjson.getJSONArray("lake");
            count = jarr.length();
            // -1 means no value: the lake array is empty or its first object has no keys;
            // otherwise the value under the first name returned by names() is used.
            currentLake = -1;
            if (count > 0) {
                JSONObject jo = jarr.getJSONObject(0);
                if (jo.length() > 0) {
                    currentLake = jo.getInt(jo.names().getString(0));
                }
            }

            jarr = pmjson.getJSONArray("alert");
            // At most Downloader.NUM_ALERT_DATA entries are read; a shorter array gives fewer
            // entries and extra entries are ignored. The warning, extrem, uv, fcast, sixh and clim
            // loops below follow the same rule with their own caps.
            count = Downloader.NUM_ALERT_DATA;
            currentAlertDataList.clear();
            for (int i = 0; i < count; i++) {
                if (jarr.length() > i) {
                    JSONObject jo = jarr.getJSONObject(i);
                    currentAlertDataList.add(new AlertData(
                            jo.getInt("r"),
                            jo.getInt("i"),
                            jo.getInt("b"),
                            jo.getInt("w"),
                            jo.getInt("t"),
                            jo.getInt("m")
                    ));
                }
            }

            jarr = pmjson.getJSONArray("warning");
            count = Downloader.NUM_WARNING_DATA;
            currentWarningDataList.clear();
            for (int i = 0; i < count; i++) {
                if (jarr.length() > i) {
                    JSONObject jo = jarr.getJSONObject(i);
                    currentWarningDataList.add(new AlertData(
                            jo.getInt("r"),
                            jo.getInt("i"),
                            jo.getInt("b"),
                            jo.getInt("w"),
                            jo.getInt("t"),
                            jo.getInt("m")
                    ));
                }
            }

            jarr = pmjson.getJSONArray("extrem");
            count = Downloader.NUM_EXTREM_DATA;
            currentExtremDataList.clear();
            for (int i = 0; i < count; i++) {
                if (jarr.length() > i) {
                    JSONObject jo = jarr.getJSONObject(i);
                    currentExtremDataList.add(new ExtremData(
                            jo.getInt("f"),
                            jo.getInt("g"),
                            jo.getInt("h"),
                            jo.getInt("i"),
                            jo.getInt("j"),
                            jo.getInt("k"),
                            jo.getInt("l")
                    ));
                }
            }

            jarr = pmjson.getJSONArray("uv");
            count = Downloader.NUM_UV_DATA;
            currentUVDataList.clear();
            for (int i = 0; i < count; i++) {
                if (jarr.length() > i) {
                    JSONObject jo = jarr.getJSONObject(i);
                    currentUVDataList.add(new UVData(
                            jo.getInt("v")
                    ));
                }
            }

            count = Downloader.NUM_FCAST_DATA;
            currentFcastDataList.clear();
            if (!pmjson.isNull("fcast")) {
                jarr = pmjson.getJSONArray("fcast");
                for (int i = 0; i < count; i++) {
                    if (jarr.length() > i) {
                        JSONObject jo = jarr.getJSONObject(i);
                        currentFcastDataList.add(new FcastData(
                                jo.getInt("l"),
                                jo.getInt("h"),
                                jo.getInt("w"),
                                jo.getInt("p"),
                                jo.getInt("d"),
                                jo.getString("ds")
                        ));
                    }
                }
            }

            sixactionSixhDataList.clear();
            if (!pmjson.isNull("sixh")) {
                jarr = pmjson.getJSONArray("sixh");
                count = Downloader.NUM_SIXH_DATA;
                for (int i = 0; i < count; i++) {
                    if (jarr.length() > i) {
                        JSONObject jo = jarr.getJSONObject(i);
                        // t2x6 is optional for each entry: when it is absent or not an integer
                        // array, the SixhData gets null instead of failing the whole parse.
                        int[] jt2x6 = null;
                        try {
                            JSONArray t2x6 = jo.getJSONArray("t2x6");
                            jt2x6 = new int[t2x6.length()];
                            for (int j = 0; j < t2x6.length(); j++) {
                                jt2x6[j] = t2x6.getInt(j);
                            }
                        } catch (JSONException e) {
                            // no usable "t2x6" array
                        }
                        sixactionSixhDataList.add(new SixhData(
                                jo.getInt("w"),
                                jo.getInt("p"),
                                jo.getInt("wg"),
                                jo.getInt("wd"),
                                jo.getInt("pr"),
                                jo.getInt("t2"),
                                jo.getInt("ws"),
                                jt2x6
                        ));
                    }
                }
            }

            climDataList.clear();
            if (!pmjson.isNull("clim")) {
                jarr = pmjson.getJSONArray("clim");
                count = Downloader.NUM_CLIM_DATA;
                for (int i = 0; i < count; i++) {
                    if (jarr.length() > i) {
                        JSONObject jo = jarr.getJSONObject(i);
                        climDataList.add(new ClimData(
                                jo.getInt("d"),
                                jo.getDouble("th"),
                                jo.getDouble("tl"),
                                jo.getDouble("pa")
                        ));
                    }
                }
            }

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs after process. If the reply did not confirm the requested state, the user sees a toast
     * naming the place. For example, after the switch is turned on (get_alert "T") and the reply
     * has no nfname, reply_alert is still "U", the strings differ and the set-alert failure
     * message is shown.
     */
    @Override
    protected void postprocess(float lat, float lon) {

        String ra = get_alert;

        if (!ra.contentEquals(reply_alert)) {

            String alert_error_text1 = "Értesítés beállítása " + name + " helyre nem sikerült!";
            String alert_error_text2 = "Értesítés leállítása " + name + " helyre nem sikerült!";
            String error_text = alert_error_text1;

            // A request to stop alerts selects the second message, about stopping; any other
            // request keeps the message about setting up.
            if (ra.contentEquals(GET_ALERT_FALSE)) {
                error_text = alert_error_text2;
            }

            Toast.makeText(mda, error_text, Toast.LENGTH_SHORT).show();
        }

        // A deletion waiting on the server finishes only when the reply reported the alert
        // stopped; any other outcome clears isDeleting so the user can try deleting again.
        if (isDeleting && reply_alert == GET_ALERT_FALSE) {
            mda.removeMyplace(MyplaceDataProcessor.this);
            mda.saveMyPlacesToPrefs();
        } else {
            isDeleting = false;
        }

        if (mda != null) {
            // The card time shows when this reply was handled, in local clock time.
            TextView fontos_card_time = (TextView) parentlayout.findViewById(R.id.fontos_card_time);
            if (fontos_card_time != null) {
                String fontos_time = getTimeString();
                fontos_card_time.setText(fontos_time);
            }
            mda.showNowData(this, lat, lon);
        }
    }

    /**
     * Formats the current local time with the hour without a leading zero: 09:05 gives "9:05",
     * 14:30 gives "14:30".
     */
    public static String getTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
        return currentDateandTime;
    }
}
