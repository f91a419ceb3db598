package hu.raldavo.meteora;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Hosts the map fragment and builds the app's dialogs: what's-new, observation-marker details,
 * alert popup and the confirmation checklist. It also fills the map-icon rows.
 */
public class MetDroidActivity extends AppCompatActivity
    implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener
{
	// map
	Fragment mFragment = null;
	LocalDataProcessor localDataProcessor = null;

	// meta dialog
	AlertDialog meteszMarkerDialog;
	AlertDialog showWhatsNewDialog;
	String tutorialURL = "https://meteora.raldavo.hu/index.html";


	public QuickActionPopup quickActionPopup = null;


	// észlelés
	AlertDialog     pre_eszlelesDialog = null;

	// megherosites
	View            megerositesView = null;
	List<String>    meg_tag_list = new ArrayList<String>();

	@SuppressLint("DefaultLocale")
	public void showWhatsNew(final int vcode)
	{
		LayoutInflater layoutInflate=(LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View whatsnewView = layoutInflate.inflate(R.layout.whatsnew_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(whatsnewView);

		showWhatsNewDialog = builder.create();
		showWhatsNewDialog.setTitle("Újdonságok");

		Button ok = (Button) whatsnewView.findViewById(R.id.OKbutton);

		showWhatsNewDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {

				// This runs on every dismissal, including the back button, not only after OK.
				if(getResources().getBoolean(R.bool.portrait_only)){
					setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}});

		ok.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor mEditor = mSp.edit();
						// The version is recorded only when OK is pressed, so other dismissals
						// leave the stored value unchanged.
						mEditor.putInt("meteora_whatsnew",vcode);
						mEditor.commit();

						showWhatsNewDialog.dismiss();
					}
				}
				);

		showWhatsNewDialog.show();
	}

	@SuppressLint("DefaultLocale")
	public void onMeteszMarkerInfoWindowClick(final MeteszDataClass metesz_data_final)
	{
		LayoutInflater layoutInflate=(LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		LinearLayout ll;
		View meteszmarkerView = layoutInflate.inflate(R.layout.meteszmarker_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(meteszmarkerView);
		meteszMarkerDialog = builder.create();



		ll = (LinearLayout) meteszmarkerView.findViewById(R.id.idopontLinearLayout);
		if (metesz_data_final.unixtime != Integer.MIN_VALUE){
			ll.setVisibility(View.VISIBLE);
			// The L makes this multiplication use long. In int, seconds above 2,147,483 (about
			// 24.8 days) would overflow. Integer.MIN_VALUE marks an observation without a time.
			Date date_triangle = new Date(metesz_data_final.unixtime * 1000L); // *1000 is to convert seconds to milliseconds
			SimpleDateFormat timesdf = new SimpleDateFormat("HH:mm"); // the format of your date
			timesdf.setTimeZone(TimeZone.getDefault()); // give a timezone reference for formatting
			String timeformattedDate = timesdf.format(date_triangle);
			TextView tv = (TextView)meteszmarkerView.findViewById(R.id.idopontTextView);
			tv.setText(timeformattedDate);
		}
		else{
			ll.setVisibility(View.GONE);
		}


		TextView tv2 = (TextView)meteszmarkerView.findViewById(R.id.helyszinTextView);
		if (metesz_data_final.place != null){
			tv2.setText(metesz_data_final.place);
		}
		else{
			tv2.setText("");
		}


		ll = (LinearLayout) meteszmarkerView.findViewById(R.id.jelensegLinearLayout);
		if (metesz_data_final.icode != null){
			ll.setVisibility(View.VISIBLE);

			LinearLayout l2 = (LinearLayout)meteszmarkerView.findViewById(R.id.jelensegIconLinearLayout);

			// icode is a comma-separated list, and each code gets its own icon and text row. A
			// code missing from mjMap gets an empty label.
			String [] icode_spt = metesz_data_final.icode.split(",");
			for (int i=0 ; i < icode_spt.length; i++)
			{
				String icode_spt_i = icode_spt[i];

				LinearLayout jelensegLinLayout = new LinearLayout(this);
				jelensegLinLayout.setOrientation(LinearLayout.HORIZONTAL);


				ImageView iv = new ImageView(this);
				ViewGroup.MarginLayoutParams mar = new ViewGroup.MarginLayoutParams(-2, -2);
				iv.setLayoutParams(mar);
				Bitmap bmp = LocalTileProvider.getMeteszIconBitmap(this,icode_spt_i);
				iv.setImageBitmap(bmp);
				jelensegLinLayout.addView(iv);

				String desc_str = (String) MeteszJelensegMap.mjMap.get(icode_spt_i);
				TextView tv_close = new TextView(this);
				mar = new ViewGroup.MarginLayoutParams(-2, -1);
				tv_close.setLayoutParams(mar);

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// This converts 10 dp to pixels. At density 2.0 the left padding is 20 px.
				final int p = Math.round (10 * metrics.density);
				tv_close.setPadding(p,0,0,0);
				tv_close.setGravity(Gravity.CENTER_VERTICAL);
				tv_close.setText(desc_str);
				jelensegLinLayout.addView(tv_close);


				l2.addView(jelensegLinLayout);
			}

		}
		else{
			ll.setVisibility(View.GONE);
		}


		ll = (LinearLayout) meteszmarkerView.findViewById(R.id.fenykepLinearLayout);
		if (metesz_data_final.img != null){
			ll.setVisibility(View.VISIBLE);

			LinearLayout l2 = (LinearLayout)meteszmarkerView.findViewById(R.id.meteszImageLinearLayout);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);


			ImageView iv = new ImageView(this);
			ViewGroup.MarginLayoutParams mar =
					new ViewGroup.MarginLayoutParams(-2, -2);
			if (metesz_data_final.icode != null)
			{
				// The 3 dp gap is only needed when the phenomenon icons sit beside the photo.
				final int p = Math.round(3 * metrics.density);
				mar.rightMargin = p;
			}
			iv.setLayoutParams(mar);

			byte[] decodedString = Base64.decode(metesz_data_final.img, Base64.DEFAULT);
			// decodeByteArray returns null if the bytes are not an image, and the view then stays
			// blank.
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageBitmap(decodedByte);
			// The minimum size of 45 dp is 135 px at density 3.0.
			final int p2 = Math.round(45 * metrics.density);
			iv.setMinimumHeight(p2);
			iv.setMinimumWidth(p2);

			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openMeteszImage(metesz_data_final);
				}
			});

			// Index 0 places the photo before the views already in this layout.
			l2.addView(iv, 0);

			Button tv_close = (Button)meteszmarkerView.findViewById(R.id.meteszImageButton);
			tv_close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openMeteszImage(metesz_data_final);
				}
			});
		}
		else{
			ll.setVisibility(View.GONE);
		}


		ll = (LinearLayout) meteszmarkerView.findViewById(R.id.homersekletLinearLayout);
		// NaN marks an observation without a temperature, and the row is hidden.
		if (!Double.isNaN(metesz_data_final.temperature)){
			ll.setVisibility(View.VISIBLE);
			// The format uses the device locale, so a Hungarian device shows "21,5 °C".
			String temperatureString = String.format("%.1f", metesz_data_final.temperature) + " °C";
			TextView tv_c = (TextView)meteszmarkerView.findViewById(R.id.homersekletTextView);
			tv_c.setText(temperatureString);
		}
		else{
			ll.setVisibility(View.GONE);
		}


		ll = (LinearLayout) meteszmarkerView.findViewById(R.id.megjegyzesLinearLayout);
		TextView tv_m = (TextView)meteszmarkerView.findViewById(R.id.megjegyzesTextView);

		if (metesz_data_final.comment != null){
			ll.setVisibility(View.VISIBLE);
			tv_m.setVisibility(View.VISIBLE);
			tv_m.setText(metesz_data_final.comment);
		}
		else{
			ll.setVisibility(View.GONE);
			tv_m.setVisibility(View.GONE);
		}

		Button tv_close = (Button)meteszmarkerView.findViewById(R.id.OKbutton);

		tv_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				meteszMarkerDialog.dismiss();
			}
		});

		meteszMarkerDialog.show();
	}


	public void openTutorial (View v){
		try{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tutorialURL));
			startActivity(intent);
		}
		catch (ActivityNotFoundException e){
			Toast.makeText(this, "Az útmutatót nem lehetett megnyitni.", Toast.LENGTH_LONG).show();
		}
	}

	public void onEszlel() {
			if (mFragment != null && ((MyMapFragment)mFragment).getMFMap() != null) {
				// The dialog is built once and reused on later calls.
				if (pre_eszlelesDialog == null){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					pre_eszlelesDialog = builder.create();
					pre_eszlelesDialog.setTitle("Megerősítés");
					pre_eszlelesDialog.setIcon(R.drawable.ic_menu_notifications);
					pre_eszlelesDialog.setMessage("Várjon, amíg a friss adatok betöltődnek...");
				}
				pre_eszlelesDialog.show();
				homeClick();
			}
	}

	public void homeClick() {
		if (mFragment != null)
		{
			SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			float lat = mSp.getFloat("meteora_lat" ,0);
			float lon = mSp.getFloat("meteora_lon",0 );

			// no usable stored location: use a default position
			if (Math.abs(lat) < 1){
				lat =  47.180058f;
				lon = 19.503904f;
			}

			((MyMapFragment)mFragment).setMyLocationTo(lat,lon);
		}
	}


	public void hideTerkepIcons (View v)
	{
		ViewGroup riasztas_ikon_layout = (ViewGroup)v.findViewById(R.id.riasztas_ikon_layout);
		if (riasztas_ikon_layout != null){
			riasztas_ikon_layout.setVisibility(View.GONE);
		}
	}

	void showAlertInfo (PreswAbstractDataProcessor padp_final)
	{
		// A null processor or alert list shows nothing and leaves any open popup in place.
		if (padp_final != null && padp_final.alertinfoarray != null){

			Button aib = (Button) padp_final.parentlayout.findViewById(R.id.ujmap_i_button);

			if(quickActionPopup != null)
				quickActionPopup.dismiss();

			quickActionPopup = new QuickActionPopup(this, 1, "Riasztás", null);

			// items are added in reverse order
			for (int i=0; i < padp_final.alertinfoarray.size(); i++ )
			{
				// The last alert in the list is shown first, and the met.hu link item is always
				// the final entry.
				AlertWarningInfo awi = padp_final.alertinfoarray.get(padp_final.alertinfoarray.size() - 1 - i);
				QuickActionItem ai = new QuickActionItem(1111, awi.infoTitle, awi.infoText, awi.infoImageID);
				quickActionPopup.addActionItem(ai);
			}

			QuickActionItem ai_link = new QuickActionItem(3333, "", "További információk: met.hu", 0);
			quickActionPopup.addActionItem(ai_link);

			quickActionPopup.show(aib);
		}
	}

	/**
	 * Puts the header into its loading state: it clears the alert icons, hides the alert rows and
	 * shows "Letöltés..." until new data fills it.
	 */
	public void loadingTerkepIcons()
	{
		LinearLayout v = (LinearLayout) findViewById (R.id.elorelayout);

		removeAllIconsFrom(v, R.id.ujmap_alert_layout);

		ViewGroup riasztas_ikon_layout = (ViewGroup)findViewById(R.id.riasztas_ikon_layout);
		riasztas_ikon_layout.setVisibility(View.GONE);

		Button aib = (Button) findViewById(R.id.ujmap_i_button);
		// INVISIBLE keeps the button's space in the layout, so the header does not shift when it
		// reappears.
		aib.setVisibility(View.INVISIBLE);

		aib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertInfo(localDataProcessor);
			}});

		TextView tv = (TextView)findViewById(R.id.ujmap_temp_textview);
		TextView wl = (TextView)findViewById(R.id.windlabel);
		TextView wdl = (TextView)findViewById(R.id.winddirlabel);
		wl.setText("Letöltés...");
		wdl.setText("");
		tv.setText("");

		ImageView tmi = (ImageView) findViewById(R.id.ujmap_now_icon);
		tmi.setVisibility(View.INVISIBLE);

		ViewGroup ml = (ViewGroup)findViewById(R.id.ujmap_noalert_layout);
		ml.setVisibility(View.GONE);
	}


	public void removeAllIconsFrom(View v, int resLayoutID)
	{
		ViewGroup riasztas_ikon_layout = (ViewGroup)v.findViewById(resLayoutID);
		if (riasztas_ikon_layout != null){
			// Removing index 0 until the layout is empty clears every child.
			while (riasztas_ikon_layout.getChildCount() > 0) {
				riasztas_ikon_layout.removeViewAt(0);

			}
		}
	}

	// turns a tag "a_b_c" into "&b=c_a_<bol>"
	private String kte_n_to_t_ekn (String s1, String bol)
	{
		String id_s = s1;
		String id_string = "";
		final Pattern pattern2 = Pattern.compile("_");
		String sp_id[] = pattern2.split(id_s );

		// Tags with fewer than three parts give an empty string, and parts after the third are
		// ignored. For example, "X_r1_3" with bol "1" gives "&r1=3_X_1".
		if (sp_id.length > 2){
			String s0 = sp_id[0];
			String s1a = sp_id[1];
			String s2 = sp_id[2];

			id_string = "&" + s1a + "=" + s2 + "_" + s0 + "_" + bol;
		}
		return id_string;
	}
	public String getAllRFParams(int resLayoutID)
	{
		// megerositesView must already be inflated, because it is dereferenced without a check.
		LinearLayout rf_linlayout = (LinearLayout) megerositesView.findViewById(resLayoutID);

		String changed_rf_params = "";
		if (rf_linlayout != null)
		{
			int mcount = rf_linlayout.getChildCount();
			for (int i = 0; i < mcount; i++) {
				View vi = rf_linlayout.getChildAt(i);

				if (vi != null){
					CheckBox mCheckBox = (CheckBox) vi.findViewById (R.id.meg_rf_checkbox);

					if (mCheckBox != null)
					{
						String checked = "0";
						if (mCheckBox.isChecked()) checked = "1";
						// The tag comes from ujmap_addTerkepIcon as descstr_id_string_bitset, so
						// the three parts map to s0, s1a and s2 only if descstr and id_string
						// contain no underscore. Every checkbox contributes a fragment, unchecked
						// ones with "0".
						changed_rf_params = changed_rf_params + kte_n_to_t_ekn((String)mCheckBox.getTag(), checked);
					}
				}
			}
		}
		return changed_rf_params;
	}


	public void removeAllMegIcons()
	{
		LinearLayout rf_linlayout = (LinearLayout) megerositesView.findViewById(R.id.rf_linlayout);
		if (rf_linlayout != null){
			while (rf_linlayout.getChildCount() > 0) {
				rf_linlayout.removeViewAt(0);

			}
		}
		// The tag list is cleared with the rows so that the duplicate check in ujmap_addTerkepIcon
		// starts fresh.
		meg_tag_list.clear();
	}


	public void ujmap_addTerkepIcon(final PreswAbstractDataProcessor padp_final, int localrfi, int erf_id, int meg_erf_id, final int bitset, int resLayoutID, String descstr, String id_string)
	{
		LayoutInflater layoutInflate = LayoutInflater.from(new ContextThemeWrapper(this, R.style.AboutDialog));

		// localDataProcessor specifikus megerősítés
		if (padp_final == localDataProcessor && descstr != null && id_string != null){
			// Only one checklist row is added per id_string. meg_tag_list must be cleared together
			// with the rows, as removeAllMegIcons does, or re-added items are skipped.
			if (meg_tag_list.contains(id_string) == false)
			{
				meg_tag_list.add(id_string);

				LinearLayout rf_linlayout = (LinearLayout) megerositesView.findViewById(resLayoutID);
				View vi1 = layoutInflate.inflate(R.layout.megerosites_ikon_layout, null);

				ImageView iv1 = (ImageView) vi1.findViewById(R.id.meg_rf_ikon);
				iv1.setImageResource(meg_erf_id);

				CheckBox mCheckBox = (CheckBox) vi1.findViewById (R.id.meg_rf_checkbox);
				mCheckBox.setTag (descstr + "_" + id_string + "_" + bitset);
				mCheckBox.setOnClickListener(new CheckBox.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});

				// Inserting at index 0 shows rows in reverse call order, with the newest on top.
				rf_linlayout.addView(vi1, 0);
			}
		}


		// -1 means this processor has no map-icon row, so only the checklist entry above can be
		// added.
		if (localrfi != -1)
		{
			LinearLayout rf_linlayout = (LinearLayout) padp_final.parentlayout.findViewById(localrfi);
			if (rf_linlayout != null)
			{
				View vi = layoutInflate.inflate(R.layout.terkep_ikon_layout, null);

				ImageView iv = (ImageView) vi.findViewById(R.id.rf_ikon);
				iv.setImageResource(erf_id);

				vi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						riasztasClicked(padp_final, view);
					}});

				rf_linlayout.addView(vi, 0);

				Button aib = (Button) padp_final.parentlayout.findViewById(R.id.ujmap_i_button);
				if (aib != null){
					// This replaces any listener set earlier on this button, such as the
					// showAlertInfo one from loadingTerkepIcons when it is the same view.
					aib.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							riasztasClicked(padp_final, view);
						}
					});
				}
			}
		}
	}
}
