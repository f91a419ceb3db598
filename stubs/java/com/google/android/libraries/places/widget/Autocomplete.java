// Stand-in for the Places SDK: builds the intent that opens the autocomplete screen
// (AutocompleteActivity, started by the app for a result) and reads the chosen Place from the
// result intent.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.LocationRestriction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

/**
 * Packs the request into intent extras that AutocompleteActivity reads back, and reads back only a
 * name and a position, unlike the SDK's full Place.
 */
public final class Autocomplete {
    static final String EXTRA_MODE = "places/mode";
    static final String EXTRA_FIELDS = "places/fields";
    static final String EXTRA_COUNTRY = "places/country";
    static final String EXTRA_RESTRICTION = "places/restriction";
    static final String EXTRA_PLACE_NAME = "places/selected_place_name";
    static final String EXTRA_PLACE_LATLNG = "places/selected_place_latlng";

    private Autocomplete() {
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private String country;
        private LocationRestriction locationRestriction;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public IntentBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        public IntentBuilder setLocationRestriction(LocationRestriction locationRestriction) {
            this.locationRestriction = locationRestriction;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, AutocompleteActivity.class);
            intent.putExtra(EXTRA_MODE, mode.name());
            String[] names = new String[fields.size()];
            for (int i = 0; i < names.length; i++)
                names[i] = fields.get(i).name();
            intent.putExtra(EXTRA_FIELDS, names);
            if (country != null)
                intent.putExtra(EXTRA_COUNTRY, country);
            // Any other kind of restriction is dropped without error, so the screen then applies
            // no area limit.
            if (locationRestriction instanceof RectangularBounds) {
                RectangularBounds b = (RectangularBounds) locationRestriction;
                intent.putExtra(EXTRA_RESTRICTION, new double[]{b.getSouthwest().latitude, b.getSouthwest().longitude,
                        b.getNortheast().latitude, b.getNortheast().longitude});
            }
            return intent;
        }
    }

    /** Only the fields the intent asked for are filled in; the others are null. */
    public static Place getPlaceFromIntent(Intent intent) {
        String name = intent.getStringExtra(EXTRA_PLACE_NAME);
        double[] latLng = intent.getDoubleArrayExtra(EXTRA_PLACE_LATLNG);
        return new Place(name, latLng != null ? new LatLng(latLng[0], latLng[1]) : null);
    }
}
