package hu.raldavo.meteora;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.flexbox.FlexboxLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MetDroidActivity extends AppCompatActivity implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    public static class ListElement {
        private String mId;
        private String mText;

        public ListElement(String text, String id) {
            mText = text;
            mId = id;
        }

        public String getId() {
            return mId;
        }

        public String getmText() {
            return mText;
        }

        public void setId(String id) {
            mId = id;
        }

        public void setmText(String text) {
            mText = text;
        }

        public String toString() {
            return mText;
        }
    }

    public QuickActionPopup quickActionPopup = null;
    public ClickActionPopup clickActionPopup = null;

    private List<ListElement> subject_items;
    private List<ListElement> type_relation_items;
    private List<ListElement> type_value_items;
    private List<ListElement> uv_relation_items;
    private List<ListElement> uv_value_items;
    private List<ListElement> temperature_humidity_relation_items;
    private List<ListElement> temperature_value_items;
    private List<ListElement> humidity_value_items;
    private List<ListElement> snow_value_items;
    private List<ListElement> precip_snow_wind_relation_items;
    private List<ListElement> precip_value_items;
    private List<ListElement> wind_value_items;

    List<PreswAbstractDataProcessor> myplaces_list = new ArrayList();
    BalatonWDataProcessor balatonWDataProcessor;
    BalatonCDataProcessor balatonCDataProcessor;
    BalatonEDataProcessor balatonEDataProcessor;
    VelenceiDataProcessor velenceiDataProcessor;
    TiszaDataProcessor tiszaDataProcessor;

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
        QuickActionItem quickAction = new QuickActionItem(3333, "", "További információk: met.hu", 0);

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
}
