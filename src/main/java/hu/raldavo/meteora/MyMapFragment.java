/*
 * Hosts the Google map and keeps the activity set with setMDA in step with it. onMapReady styles
 * the map, restores the saved camera and installs every listener. Taps place one draggable data
 * marker whose snippet lists the value each ground-overlay provider reports at its position,
 * rebuilt on each drag event. Station and lightning markers, told apart by their tag class, toggle
 * a shared info-window view. Camera moves feed a debounced report of the new centre to the
 * activity, and a semaphore lets only one rotation animation run at a time.
 */
package hu.raldavo.meteora;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

public class MyMapFragment extends SupportMapFragment implements OnMapReadyCallback,
		GoogleMap.OnCameraMoveStartedListener,
		GoogleMap.OnCameraMoveListener,
		GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener {

	/**
	 * What the drag-end handler queues and cancels, so that only one delayed location report is
	 * pending at a time.
	 */
	int DRAGEND_MSG_ID = 4242;

    /**
     * Set through setMDA; many callbacks use it as a target for updates and shared click state.
     */
    MetDroidActivity mda = null;

    private Context ctx = null;

    /**
     * Lets doItOnResume skip its first run after start, when onMapReady already positions the
     * camera.
     */
    boolean resume_after_start = true;

    private Marker marker = null;

	// rotáció meghívása csak egyszer egyszerre
	private final Semaphore mapRotateSemaphore = new Semaphore(1, true);

    /** True if the map location should be refreshed when the camera becomes idle. */
	public boolean doRefreshLocationOnMove = false;
    /**
     * One-shot flag set by setMyLocationTo and consumed in onCameraMoveStarted, so a programmatic
     * move still shows the loading icons.
     */
    public boolean setDoRefreshLocationOnMove = false;

	/**
	 * Kept in a field so the marker-click listener can re-run the same tap logic at a marker's
	 * position.
	 */
	private GoogleMap.OnMapClickListener onMapClickListener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ctx = null;
    }

    /**
     * Reports the camera centre, zoom included, to the activity. It also re-enables scrolling,
     * which setMyLocationTo turns off while it animates. The report is sent only when both
     * latitude and longitude are nonzero.
     */
    public void issueMapLocationChanged()
	{
		if (mMap!=null) {
			mMap.getUiSettings().setScrollGesturesEnabled(true);
			CameraPosition cp = mMap.getCameraPosition();
			// semmilyen hülye javaslatra (0,0) koordinátára navigálunk
			if ((cp.target.latitude != 0.0) && (cp.target.longitude != 0.0)) {

				mda.mapLocationchanged(cp.target.latitude, cp.target.longitude, cp.zoom);
			}
		}
	}

    /**
     * Runs on the thread that created the fragment; onCameraIdle posts to it with a 500 ms delay.
     */
    Handler dragendhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            issueMapLocationChanged();
        }
    };

	/**
	 * On every resume except the first, this reapplies the traffic preference, hides the map icons
	 * and reports the current camera to the activity. When the fragment is not added, nothing
	 * happens and the first-run flag stays set.
	 */
	public void doItOnResume()
	{
		if (isAdded()) {

			SharedPreferences prefHU = PreferenceManager.getDefaultSharedPreferences(getActivity());

			// hogy elkerüljük, hogy induláskor kétszer fusson
			// a doItOnResume és kétszer ugorjon a térkép
			if (resume_after_start) resume_after_start = false;
			else {
				boolean usetraffic = prefHU.getBoolean("meteora_use_traffic_overlay", false);

				if (mMap!=null) {
					mMap.setTrafficEnabled(usetraffic);
				}

				if (mda!=null)
					mda.hideTerkepIcons(mda.localDataProcessor.parentlayout);

				if (mda!=null && mMap!=null) {
					CameraPosition cp = mMap.getCameraPosition();
					mda.mapLocationchanged(cp.target.latitude, cp.target.longitude, cp.zoom);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		doItOnResume();
	}

	/**
	 * One-character overlay codes, kept distinct from each other.
	 */
	static public final String cloud_overlay = "C";
	static public final String precipiation_overlay = "P";
	static public final String temperature_overlay = "T";
	static public final String fog_overlay = "F";
	static public final String visibility_overlay = "V";
	static public final String wind_overlay = "W";
	public static final String alert_overlay = "I";
	static public final String no_overlay = "!";

	/**
	 * Conversion names; getMarkerSnippet matches a resource entry by suffix with endsWith, so any
	 * prefix before these words is allowed.
	 */
	static public final String conversion_none = "none";
	static public final String conversion_dbz = "dBz";
	static public final String conversion_cloud = "cloud";
	static public final String conversion_lake = "lake";
	static public final String conversion_vis = "100m";
	public static final String conversion_uv = "UV";

	/**
	 * Parallel to winddirlist_rot: the bearing in degrees at each index belongs to the direction
	 * label at the same index.
	 */
	public static final String [] winddirlist = { "K", "D", "NY", "É", "DK", "DNY", "ÉNY", "ÉK" };
	public static final float [] winddirlist_rot = { 90, 180, 270, 0, 135, 225, 315, 45 };

	/**
	 * Reads entry overlay_num of a string-array resource. It returns an empty string when the
	 * fragment is not added or the index is past the end of the array.
	 */
	public String getOverlayStringParam(int resource_array, int overlay_num)
	{
		if (isAdded()) {
			Resources res = getResources();
			String[] ovrlst = res.getStringArray(resource_array);
			if (overlay_num < ovrlst.length)
				return ovrlst[overlay_num];
		}
		return "";
	}

    /**
     * Builds one line per ground overlay, skipping the station and lightning overlays, in the form
     * name: value unit extra. Lines are joined with newlines, and the result is empty when there
     * is no activity, no overlay list or no eligible provider.
     */
    private String getMarkerSnippet(Marker used_marker)
    {
		StringBuilder sb = new StringBuilder();

    	if (mda!=null && mda.meteoraGroundOverlays!=null) {
			for (MeteoraGroundOverlay mgo : mda.meteoraGroundOverlays) {
				if (mgo.provider != null) {
					if (mgo.provider.overlay_id!= MetDroidActivity.overlay_num_metesz && mgo.provider.overlay_id!= MetDroidActivity.overlay_num_lightning) {

							int i = mgo.provider.getOverlayId();
							String unit = getOverlayStringParam(R.array.overlayUnit, i);
							String conversion = getOverlayStringParam(R.array.overlayConversion, i);
							int value = mgo.provider.getDataValue(used_marker.getPosition());
							String shown_value = "Nincs ";
							String value_string = "";
							String unit2 = "";

							// Both DATA_VALUE_NONE and the negated DATA_VALUE_SHIFT mean no
							// reading; the line then becomes "Nincs adat!".
							if (value != LocalTileProvider.DATA_VALUE_NONE
									&& !(value == -1 * LocalTileProvider.DATA_VALUE_SHIFT)) {
								if (conversion.endsWith(conversion_dbz)) {
									// Converts dBZ to an intensity and rounds it to one decimal.
									// Example: value 30 gives 10^3/200 = 5, and 5^0.625 ≈ 2.734;
									// times 10 that is 27.34, which rounds to 27 and becomes
									// "2.7".
									double cfv = 10.0 * Math.pow(Math.pow(10.0, ((double) value) / 10.0) / 200.0, 0.625);
									value_string = String.valueOf(Math.round(cfv) / 10.0);
								} else if (conversion.endsWith(conversion_cloud)) {
									value_string = "" + value;
									unit2 = " (" + value_string + "%)";
									// Thresholds on the percentage. Example: 50 is not below 40
									// but is below 75, so the text is "Közepesen felhős" with "
									// (50%)" added.
									if (value < 5)
										value_string = "Derült";
									else if (value < 40)
										value_string = "Kissé felhős";
									else if (value < 75)
										value_string = "Közepesen felhős";
									else if (value < 95)
										value_string = "Erősen felhős";
									else
										value_string = "Borult";
								} else if (conversion.endsWith(conversion_lake)) {
									if (value == -1)
										value_string = "Nincs adat!";
									else if (value == 0)
										value_string = "Alapfok";
									else if (value == 1)
										value_string = "Elsőfok";
									else if (value == 2)
										value_string = "Másodfok";
									else
										value_string = "---";
								} else if (conversion.endsWith(conversion_vis)) {

									// The raw value counts hundreds of metres. Example: 30 becomes
									// 3000, shown as "Csökkent" with " (<3000" + unit + ")". 120
									// becomes 12000 with a ">" prefix and "Nagy". 5 becomes 500,
									// which is below 1000, so "Kicsi".
									int vis_value = value * 100;

									String vis_prefix = (vis_value > 9999) ? ">" : "<";
									if (vis_value == 0)
										vis_prefix = "";

									if (vis_value < 5000)
										value_string = "Csökkent";
									else
										value_string = "Nagy";

									// Overrides the "Csökkent" label set above for the lowest
									// range.
									if (vis_value < 1000)
										value_string = "Kicsi";

									unit2 = " (" + vis_prefix + vis_value + unit + ")";
									// The unit is already inside unit2, so it is cleared here to
									// avoid printing it twice.
									unit = "";
								} else if (conversion.endsWith(conversion_uv)) {
									// The raw value is tenths, so 65 becomes 6.5.
									double cfv = (double) value / 10.0;
									value_string = String.valueOf(cfv);

									final SharedPreferences default_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
									String skin_str = default_preferences.getString("skin_type", "0");
									int skin_type = 0;
									try {
										// A preference that is not a number leaves skin type 0.
										skin_type = Integer.valueOf(skin_str);
									} catch (NumberFormatException nfe) {
									}

									int uvlimitslen = Downloader.uv_limits.length;
									if (uvlimitslen == Downloader.uv_limit_names.length) {
										unit2 = "";
										String skin_level_lim = "";
										// Scans every limit, so the last index whose limit is at
										// or below cfv sets both the level name and the skin-type
										// text.
										for (int j = 0; j < uvlimitslen; j++) {
											if (cfv >= Downloader.uv_limits[j]) {
												unit2 = Downloader.uv_limit_names[j];
												skin_level_lim = Downloader.uv_skintypes_levels[skin_type][j];
											}
										}

										unit2 = " - " + unit2 + "\n(leégés " + skin_level_lim + ")";

									} else unit2 = "";

								} else {
									value_string = "" + value;
								}

								// For the alert overlay the numeric text replaces the converted
								// one. After the decrement, 0 yields "Nincs érvényben", and
								// ALERT_NONE yields "Nincs adat!".
								if (i == MetDroidActivity.overlay_num_alert) {
									// a riasztási érték eggyel eltolva érkezik
									value--;
									String alert_string = "" + value;
									if (value == Bitmapper.ALERT_NONE) {
										alert_string = "Nincs ";
										unit = "adat!";
									}
									if (value == 0)
										unit = "érvényben";
									else
										shown_value = alert_string;
								} else {
									shown_value = value_string;
								}

								// Appends a direction label only when the direction index is valid
								// and the value is at least 14.
								if (i == MetDroidActivity.overlay_num_wind) {
									int winddir_num = mgo.provider.getColorCodedDirValue(used_marker.getPosition());
									if (winddir_num != LocalTileProvider.DATA_VALUE_NONE && winddir_num < winddirlist.length)
										unit2 += ((value < 14) ? "" : (" " + winddirlist[winddir_num]));
								}

							} else {
								unit = "adat!";
							}

							String marker_snippet = getOverlayStringParam(R.array.overlayName, i) + ": " + shown_value + unit + unit2;
							if (sb.length() > 0) sb.append("\n");
							sb.append(marker_snippet);
					}
				}
			}
		}

		return sb.toString();
    }

	/**
	 * Pushes a fresh snippet into the marker and opens its info window. An empty snippet means no
	 * provider has data, so the marker is removed and the marker field is cleared.
	 */
	private void updateMarkerSnippet(Marker used_marker)
	{
		if (isAdded()) {
			String marker_snippet = getMarkerSnippet(used_marker);
			if (used_marker != null) {
				if (marker_snippet.length() > 0) {
					used_marker.setSnippet(marker_snippet);
					// lássuk a számokat
					used_marker.showInfoWindow();
				} else {
					used_marker.remove();
					marker = null;
				}
			}
		}
	}

	public void addMarkerIfNoMarker()
	{
		// Puts the data marker at the current camera centre, but only when none exists and the map
		// is ready.
		if (marker==null && mMap!=null) tryAddMarker(mMap.getCameraPosition().target);
	}

	// ha lehet, adatmarkert teszek a megadott pontra
	private void tryAddMarker(LatLng latLng)
	{
		// Does nothing until the fragment is attached, the activity is set and at least one
		// composite tile provider exists. mMap must already be set by onMapReady.
		if (isAdded()) {
			if (mda!=null) {
				// Placing a data marker ends any open station or lightning selection.
				mda.last_clicked_metesz_marker_data = null;
				mda.last_clicked_villam_marker_data = null;
				if (mda.compositelocalTileProviders!=null && mda.compositelocalTileProviders.size()>0) {
					// Keeps at most one data marker on the map.
					if (marker != null) {
						marker.remove();
						marker = null;
					}

					marker = mMap.addMarker(new MarkerOptions().anchor(0.5F, 0.5F).position(latLng).title("Adatok")
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_value)));
					updateMarkerSnippet(marker);

					// updateMarkerSnippet may have removed the marker and nulled the field, so
					// this is checked again.
					if (marker!=null) {
						marker.setDraggable(true);
						// lássuk a számokat
						marker.showInfoWindow();
					}
				}
			}
		}
	}

	public void updateDataMarker()
	{
		if (marker!=null) updateMarkerSnippet(marker);
	}

	/**
	 * When the activity is created, initializes the Google Maps view.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstance) {
		super.onActivityCreated(savedInstance);
		// Everything that needs the map waits for onMapReady; until then mMap is null and the
		// public methods do nothing.
		getMapAsync(this);
	}

	// a SurfaceView-k hátterét átlátszóvá teszi
	private void setMapTransparent(ViewGroup group) {
		if (group != null) {
			int childCount = group.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = group.getChildAt(i);
				if (child instanceof ViewGroup) {
					setMapTransparent((ViewGroup) child);
				} else if (child instanceof SurfaceView) {
					// üres háttér
					child.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}
	}

	private GoogleMap mMap;

	/**
	 * Moves the camera to the given point and arms both refresh flags, so the move ends in a
	 * location report and shows loading icons.
	 */
	public void setMyLocationTo(double latpos, double lonpos)
	{
        setDoRefreshLocationOnMove = true;
		doRefreshLocationOnMove = true;
		if (mMap!=null) {
			CameraPosition cp = mMap.getCameraPosition();

			// ha a kamera már ott van, nem lesz mozgás, ezért közvetlenül jelezzük a változást
			double camlatpos = Math.floor(cp.target.latitude * 1000.0) / 1000.0;
			double camlonpos = Math.floor(cp.target.longitude * 1000.0) / 1000.0;
			double latpos_t = Math.floor(latpos * 1000.0) / 1000.0;
			double lonpos_t = Math.floor(lonpos * 1000.0) / 1000.0;

			if (camlatpos == latpos_t && camlonpos == lonpos_t) {
				issueMapLocationChanged();
			} else {
				// Blocks user panning during the animation; issueMapLocationChanged turns it back
				// on.
				mMap.getUiSettings().setScrollGesturesEnabled(false);
				mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latpos, lonpos)));
			}
		}
	}

	public void setPadding(int left, int top, int right, int bottom)
	{
		if (mMap!=null)
			mMap.setPadding(left,top,right,bottom);
	}

	/**
	 * When the Google Maps View is fully loaded, recenter the map to the
	 * last saved camera position.
     */
	@Override
	public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        if (mMap!=null) {

			try {
				// Customise the styling of the base map using a JSON object defined
				// in a raw resource file.
				googleMap.setMapStyle(
						MapStyleOptions.loadRawResourceStyle(
								getActivity(), R.raw.style_json));
			} catch (Resources.NotFoundException e) {
			}

			SharedPreferences prefHU = PreferenceManager.getDefaultSharedPreferences(getActivity());
			boolean usetraffic = prefHU.getBoolean("meteora_use_traffic_overlay", false);

        	// The same padding is used top and bottom, truncated to whole pixels.
        	float mytop_padding = getResources().getDimension(R.dimen.activity_terkep_padding);

        	mMap.setPadding(0,(int)mytop_padding,0,(int)mytop_padding);

            mMap.getUiSettings().setCompassEnabled(false);
			mMap.getUiSettings().setZoomControlsEnabled(false);
        	mMap.getUiSettings().setRotateGesturesEnabled(false);
        	mMap.getUiSettings().setTiltGesturesEnabled(false);

			// Caps zoom at 13.
			mMap.setMaxZoomPreference(13.0f);

			// The my-location layer is enabled only if fine location is already granted; its
			// button stays hidden either way.
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				mMap.setMyLocationEnabled(true);
			}
			mMap.getUiSettings().setMyLocationButtonEnabled(false);

			/* forgalmi térkép */
        	mMap.setTrafficEnabled(usetraffic);

            final LayoutInflater linf = LayoutInflater.from( getActivity() );

			if (linf!=null) {
				// getInfoContents picks one of three panels by the marker tag's exact class:
				// station data, lightning data, or the data marker's title and snippet.
				mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

					// Inflated once and reused for every marker, so each branch must reset the
					// visibility of all three panels.
					final View map_info_window = linf.inflate(R.layout.map_info_window, null);

					@Override
					public View getInfoContents(Marker marker) {

						Object tag_struct = marker.getTag();
						MeteszDataClass mdc = null;
						LightningMarkerData lmd = null;

						if (tag_struct != null) {
							if ((tag_struct).getClass() == MeteszDataClass.class) {
								mdc = (MeteszDataClass) marker.getTag();
							} else if ((tag_struct).getClass() == LightningMarkerData.class) {
								lmd = (LightningMarkerData) marker.getTag();
							}
						}

						if (mdc != null) {

							((LinearLayout) map_info_window.findViewById(R.id.meteszLayout)).setVisibility(View.VISIBLE);
							((LinearLayout) map_info_window.findViewById(R.id.otherLayout)).setVisibility(View.GONE);
							((LinearLayout) map_info_window.findViewById(R.id.villamLayout)).setVisibility(View.GONE);

							TextView dateTextView = (TextView) map_info_window.findViewById(R.id.dateTextView);

							if (mdc.unixtime != Integer.MIN_VALUE) {
								// Integer.MIN_VALUE marks a missing time.
								Date mydata = new Date(mdc.unixtime * 1000L);
								SimpleDateFormat hm_format = new SimpleDateFormat("HH:mm");
								hm_format.setTimeZone(TimeZone.getDefault());
								String date_txt = hm_format.format(mydata);
								dateTextView.setVisibility(View.VISIBLE);
								dateTextView.setText(date_txt);
							} else dateTextView.setVisibility(View.GONE);

							TextView placeTextView = (TextView) map_info_window.findViewById(R.id.placeTextView);
							if (mdc.place != null) placeTextView.setText(mdc.place);
							else placeTextView.setText("");

							LinearLayout iconLinearLayout = (LinearLayout) map_info_window.findViewById(R.id.iconLinearLayout);
							// The icon row is hidden only when both the Base64 image and the icon
							// code are missing; otherwise it is rebuilt from scratch.
							if (mdc.icode == null && mdc.img == null) iconLinearLayout.setVisibility(View.GONE);
							else {
								iconLinearLayout.setVisibility(View.VISIBLE);
								iconLinearLayout.removeAllViews();

								if (mdc.img != null) {

									DisplayMetrics metrics = new DisplayMetrics();
									mda.getWindowManager().getDefaultDisplay().getMetrics(metrics);

									ImageView elso_ap_kep = new ImageView(mda);
									ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
									if (mdc.icode != null) {
										// The 3 dp gap after the image is added only when an icon
										// follows it.
										mlp.rightMargin = Math.round(3.0f * metrics.density);
									}
									elso_ap_kep.setLayoutParams(mlp);

									byte[] ap_kep_buf = Base64.decode(mdc.img, Base64.DEFAULT);
									Bitmap ap_kep_bmp = BitmapFactory.decodeByteArray(ap_kep_buf, 0, ap_kep_buf.length);
									elso_ap_kep.setScaleType(ImageView.ScaleType.FIT_XY);
									elso_ap_kep.setImageBitmap(ap_kep_bmp);
									// Minimum size is 45 dp in pixels; on a display with density
									// 2.0 that is 90 px.
									elso_ap_kep.setMinimumHeight(Math.round(metrics.density * 45.0f));
									elso_ap_kep.setMinimumWidth(Math.round(metrics.density * 45.0f));

									iconLinearLayout.addView(elso_ap_kep);
								}

								if (mdc.icode != null) {
									ImageView elso_felh_ikon = new ImageView(mda);
									ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
									elso_felh_ikon.setLayoutParams(mlp);

									elso_felh_ikon.setImageBitmap(LocalTileProvider.getMeteszIconBitmap(mda, mdc.icode));

									iconLinearLayout.addView(elso_felh_ikon);
								}
							}

							TextView tempTextView = (TextView) map_info_window.findViewById(R.id.tempTextView);
							if (!Double.isNaN(mdc.temperature)) {
								String temp_cformat_string = String.format("%.1f", mdc.temperature);
								String temp_cstring = temp_cformat_string + " \u00B0C";
								tempTextView.setVisibility(View.VISIBLE);
								tempTextView.setText(temp_cstring);
							} else tempTextView.setVisibility(View.GONE);

						} else if (lmd != null) {
							((LinearLayout) map_info_window.findViewById(R.id.meteszLayout)).setVisibility(View.GONE);
							((LinearLayout) map_info_window.findViewById(R.id.otherLayout)).setVisibility(View.GONE);
							((LinearLayout) map_info_window.findViewById(R.id.villamLayout)).setVisibility(View.VISIBLE);

							// érték lekérdezése
							String unit = getOverlayStringParam(R.array.overlayUnit, MetDroidActivity.overlay_num_lightning);
							String value = "" + lmd.value;
							// Any type other than LIGHTNING_TYPE_CC counts as a ground strike.
							String value_type = (lmd.type == LocalTileProvider.LIGHTNING_TYPE_CC) ? "felhő-felhő" : "lecsapó";

							TextView v_num = (TextView) map_info_window.findViewById(R.id.villamTextViewNum);
							if (v_num != null) v_num.setText(value);

							TextView v_type = (TextView) map_info_window.findViewById(R.id.villamTextViewType);
							if (v_type != null) v_type.setText(value_type);

							TextView tv = (TextView) map_info_window.findViewById(R.id.villamTextView);
							if (tv != null) tv.setText(unit);

						} else {
							((LinearLayout) map_info_window.findViewById(R.id.meteszLayout)).setVisibility(View.GONE);
							((LinearLayout) map_info_window.findViewById(R.id.otherLayout)).setVisibility(View.VISIBLE);
							((LinearLayout) map_info_window.findViewById(R.id.villamLayout)).setVisibility(View.GONE);

							String title = marker.getTitle();
							TextView tTitle = ((TextView) map_info_window.findViewById(R.id.titleTextView));
							if (title != null) tTitle.setText(title);

							String snippet = marker.getSnippet();
							TextView snippetTextView = ((TextView) map_info_window.findViewById(R.id.snippetTextView));
							if (snippet != null) snippetTextView.setText(snippet);
						}
						return map_info_window;
					}

					@Override
					public View getInfoWindow(Marker marker) {
						// Returning null keeps the default frame around the contents from
						// getInfoContents.
						return null;
					}

				});
			}

        	// Saved camera from preferences; a latitude within 1 degree of zero counts as no saved
        	// position.
        	float lat = prefHU.getFloat("meteora_lat", 0.0f);
        	float lon = prefHU.getFloat("meteora_lon", 0.0f);
			// Default zoom, also returned by getCurrentZoom before the map exists.
			float zoom = 6.16f;

			float oldzoom = prefHU.getFloat("meteora_zoom", zoom);

        	// nincs mentett pozíció: alapértelmezett középpont
        	if (Math.abs(lat)<1.0f) {
        		lat = 47.180058f;
        		lon = 19.503904f;
        	}
			// különben a mentett zoom marad
			else zoom = oldzoom;
        
        	onMapClickListener = new GoogleMap.OnMapClickListener() {
        		
        	    @Override
        	    public void onMapClick(LatLng point) {
            		// adatmarker a megérintett pontra
        		    tryAddMarker(point);
    	        }
        	};
        	mMap.setOnMapClickListener(onMapClickListener);

        	// Tapping a station or lightning marker opens its info window, and tapping the same
        	// one again closes it; the selection lives on the activity. Returning true stops the
        	// map's default handling of the tap.
        	mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				// megmondja, hogy le van-e kezelve a kérés vagy tovább kell hívatni
				@Override
				public boolean onMarkerClick(Marker marker) {
					boolean metesz_marker_clicked = false;
					boolean villam_marker_clicked = false;
					Object tag_obj = marker.getTag();
					if (tag_obj != null) {
						if (tag_obj.getClass() == MeteszDataClass.class) {
							if (mda.last_clicked_metesz_marker_data != null) {
								// másik metesz markerre kattintottunk
								if (mda.last_clicked_metesz_marker_data != tag_obj) {
									// lássuk a számokat
									marker.showInfoWindow();
									mda.last_clicked_metesz_marker_data = tag_obj;
								} else {
									marker.hideInfoWindow();
									mda.last_clicked_metesz_marker_data = null;
								}
							} else {
								marker.showInfoWindow();
								mda.last_clicked_metesz_marker_data = tag_obj;
							}
							metesz_marker_clicked = true;
						} else if (tag_obj.getClass() == LightningMarkerData.class) {
							if (mda.last_clicked_villam_marker_data != null) {
								// másik villám markerre kattintottunk
								if (mda.last_clicked_villam_marker_data != tag_obj) {
									// lássuk a számokat
									marker.showInfoWindow();
									mda.last_clicked_villam_marker_data = tag_obj;
								} else {
									marker.hideInfoWindow();
									mda.last_clicked_villam_marker_data = null;
								}
							} else {
								marker.showInfoWindow();
								mda.last_clicked_villam_marker_data = tag_obj;
							}
							villam_marker_clicked = true;
						}
					}
					// A tap on one kind of marker clears the selection of the other kind.
					if (!metesz_marker_clicked) mda.last_clicked_metesz_marker_data = null;
					if (!villam_marker_clicked) mda.last_clicked_villam_marker_data = null;

					// se metesz, se villám marker: ez az általunk feltett adatmarker
					if (!metesz_marker_clicked && !villam_marker_clicked) {
						// An empty snippet routes through the map-click logic, which places a
						// fresh data marker here; a data marker that has a snippet is removed
						// instead.
						if (marker.getSnippet().length() == 0) {
							onMapClickListener.onMapClick(marker.getPosition());
						} else {
							marker.remove();
							MyMapFragment.this.marker = null;
						}
					}
					return true;
				}
			});

    		// Every drag event rereads the provider values at the marker's current position.
    		mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
				@Override
				public void onMarkerDrag(Marker marker) {
					updateMarkerSnippet(marker);
				}

				@Override
				public void onMarkerDragEnd(Marker marker) {
					updateMarkerSnippet(marker);
				}

				@Override
				public void onMarkerDragStart(Marker marker) {
					updateMarkerSnippet(marker);
				}
			});

        	
        	// Tapping the data marker's window removes it. A station window is forwarded to the
        	// activity, and a lightning window is closed and its selection cleared.
        	mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
        		
				@Override
				public void onInfoWindowClick(Marker marker) {

					Object org_obj = marker.getTag();

					boolean metesz_clicked = false;
					boolean villam_clicked = false;

					if (org_obj!=null) {
						if (org_obj.getClass()==MeteszDataClass.class)
						{
							metesz_clicked = true;
						}
						else if (org_obj.getClass()==LightningMarkerData.class)
						{
							villam_clicked = true;
						}
					}
					if (!metesz_clicked && !villam_clicked) {
						// akkor biztos a drag markerre kattintottunk
						marker.remove();
						MyMapFragment.this.marker = null;
					}
					else
					{
						if (mda!=null) {
							if (metesz_clicked) {
								MeteszDataClass mdc = (MeteszDataClass) org_obj;
								mda.onMeteszMarkerInfoWindowClick(mdc);
							}
							else if (villam_clicked) {
								marker.hideInfoWindow();
								mda.last_clicked_villam_marker_data = null;
							}
						}
					}
				}
			});

			mMap.setOnCameraIdleListener(this);
			mMap.setOnCameraMoveStartedListener(this);
			mMap.setOnCameraMoveListener(this);
			mMap.setOnCameraMoveCanceledListener(this);
      
        	// moveCamera has no animation, which puts the map in place before any listener-driven
        	// report.
        	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));
        }
	}

	public float getCurrentZoom()
	{
        if (mMap!=null) {
            CameraPosition cp = mMap.getCameraPosition();
            if (cp!=null)
                return cp.zoom;
        }
		// alapértelmezett érték
        return 6.16f;
	}

	@Override
	public void onCameraIdle() {
        // Debounces reporting: each idle while armed cancels the pending message and posts a new
        // one 500 ms later, so quick successive moves produce one report. The flag is cleared on
        // every idle.
        if (doRefreshLocationOnMove) {
            if (mda!=null) {
                dragendhandler.removeMessages(DRAGEND_MSG_ID);
                dragendhandler.sendEmptyMessageDelayed(DRAGEND_MSG_ID, 500);
            }
        }
        doRefreshLocationOnMove = false;
    }

	@Override
	public void onCameraMoveStarted(int reason) {
		// Only user gestures arm the refresh here; programmatic moves rely on the flags
		// setMyLocationTo sets.
		if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
        	doRefreshLocationOnMove = true;
		
        if (doRefreshLocationOnMove || setDoRefreshLocationOnMove) {
            setDoRefreshLocationOnMove = false;
            // betöltést jelző ikonok
			if (mda!=null)
				mda.loadingTerkepIcons();
		}
	}

	@Override
	public void onCameraMove() {
	}

	@Override
	public void onCameraMoveCanceled() {
	}

	/**
	 * Zero padding fits the bounds to the map edge, inside the map padding set in onMapReady.
	 */
	public void zoomToLatLngBounds(LatLngBounds latLngBounds)
	{
        if (mMap != null) {
        	mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds,0));
		}
	}

	/**
	 * Converts radians to degrees with the sign inverted, then jumps there without animation after
	 * stopping any running one. Example: π/2 becomes a bearing of -90.
	 */
	void moveCameraOrientation(float rad)
	{
		if (mMap!=null) {

			mMap.stopAnimation();

			CameraPosition cp = mMap.getCameraPosition();
        	mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(cp.target, cp.zoom, cp.tilt, (float) (rad * (-180.0) / Math.PI))));
		}
	}

	/**
	 * Skipped while a location refresh is pending. tryAcquire does not block, so calls made during
	 * a running rotation are dropped. The permit is given back on both finish and cancel; if
	 * neither ran, later rotations would stop.
	 */
	void setCameraOrientation(float rad) {
		if (mMap != null && !doRefreshLocationOnMove) {
			// nem szabad többször is meghívni, csak egyszer egyszerre
			if (mapRotateSemaphore.tryAcquire()) {
				CameraPosition cp = mMap.getCameraPosition();
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(cp.target, cp.zoom, cp.tilt, (float) (rad * 180.0 / Math.PI))),
						new GoogleMap.CancelableCallback() {
							@Override
							public void onFinish() {
								mapRotateSemaphore.release();
							}

							@Override
							public void onCancel() {
								mapRotateSemaphore.release();
							}
						});
			}
		}
	}

	public GoogleMap getMFMap()
	{
		return mMap;
	}

	public void setMDA(MetDroidActivity metDroidActivity) {
		mda = metDroidActivity;
	}
}
