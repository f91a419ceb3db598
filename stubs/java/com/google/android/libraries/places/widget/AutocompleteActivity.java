// Stand-in for the Places SDK: the autocomplete screen. The user types a place name and presses
// OK; the name is looked up (case and accents ignored, a prefix is enough) in a small table of
// Hungarian towns kept here. A town within the requested country and area comes back with
// RESULT_OK as a Place (name, position); anything else ends with RESULT_ERROR, and Back with
// RESULT_CANCELED.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the SDK, which queries the Places service and shows live predictions, this screen matches
 * the typed text only against the built-in town table and offers no list to choose from.
 */
public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private static final String[] TOWN_NAMES = {
            "Budapest", "Debrecen", "Szeged", "Miskolc", "Pécs", "Győr", "Nyíregyháza", "Kecskemét",
            "Székesfehérvár", "Szombathely", "Szolnok", "Tatabánya", "Kaposvár", "Érd", "Veszprém",
            "Békéscsaba", "Zalaegerszeg", "Sopron", "Eger", "Nagykanizsa", "Siófok", "Keszthely",
            "Gárdony", "Tiszafüred"
    };
    private static final double[][] TOWN_LATLNG = {
            {47.4979, 19.0402}, {47.5316, 21.6273}, {46.2530, 20.1414}, {48.1035, 20.7784},
            {46.0727, 18.2323}, {47.6875, 17.6504}, {47.9554, 21.7167}, {46.8964, 19.6897},
            {47.1860, 18.4221}, {47.2307, 16.6218}, {47.1621, 20.1825}, {47.5692, 18.4048},
            {46.3594, 17.7968}, {47.3919, 18.9045}, {47.0930, 17.9138}, {46.6736, 21.0877},
            {46.8417, 16.8416}, {47.6817, 16.5845}, {47.9025, 20.3772}, {46.4590, 16.9897},
            {46.9041, 18.0580}, {46.7681, 17.2432}, {47.1971, 18.6089}, {47.6186, 20.7600}
    };

    private EditText queryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        queryText = new EditText(this);
        queryText.setSingleLine(true);
        queryText.setHint("Keresés");
        queryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                choose();
                return true;
            }
        });
        layout.addView(queryText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    private static String normalize(String s) {
        String d = Normalizer.normalize(s.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return d.toLowerCase(Locale.ROOT);
    }

    /** The index of the town the text names: an exact match first, else the first prefix match. */
    static int findTown(String text) {
        String q = normalize(text);
        if (q.isEmpty())
            return -1;
        for (int i = 0; i < TOWN_NAMES.length; i++)
            if (normalize(TOWN_NAMES[i]).equals(q))
                return i;
        for (int i = 0; i < TOWN_NAMES.length; i++)
            if (normalize(TOWN_NAMES[i]).startsWith(q))
                return i;
        return -1;
    }

    private void choose() {
        Intent request = getIntent();
        int town = findTown(queryText.getText().toString());
        String country = request.getStringExtra(Autocomplete.EXTRA_COUNTRY);
        // A requested country other than HU rejects every town, since the table holds towns of one
        // country.
        if (town >= 0 && country != null && !country.equalsIgnoreCase("HU"))
            town = -1;
        double[] area = request.getDoubleArrayExtra(Autocomplete.EXTRA_RESTRICTION);
        if (town >= 0 && area != null) {
            double lat = TOWN_LATLNG[town][0];
            double lon = TOWN_LATLNG[town][1];
            if (lat < area[0] || lat > area[2] || lon < area[1] || lon > area[3])
                town = -1;
        }
        if (town < 0) {
            // A failure returns an empty intent with no error status in it, unlike the SDK, which
            // reports one.
            setResult(RESULT_ERROR, new Intent());
            finish();
            return;
        }
        String[] fieldArray = request.getStringArrayExtra(Autocomplete.EXTRA_FIELDS);
        List<String> fields = fieldArray != null ? Arrays.asList(fieldArray) : Arrays.<String>asList();
        Intent result = new Intent();
        if (fields.contains("NAME"))
            result.putExtra(Autocomplete.EXTRA_PLACE_NAME, TOWN_NAMES[town]);
        if (fields.contains("LAT_LNG"))
            result.putExtra(Autocomplete.EXTRA_PLACE_LATLNG, TOWN_LATLNG[town]);
        setResult(RESULT_OK, result);
        finish();
    }
}
