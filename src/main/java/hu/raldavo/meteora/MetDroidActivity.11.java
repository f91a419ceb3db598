package hu.raldavo.meteora;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

public class MetDroidActivity extends AppCompatActivity implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
	
	/**
	 * Indexed by the lake level 0..2; the fourth entry is empty.
	 */
	public static final String[] textlevels_lake = { "Alapfok, nincs viharjelzés." ,  "Elsőfokú viharjelzés.",  "Másodfokú viharjelzés.",  "" };
	
	public static String alert_string_b = "Hófúvás";
	public static String alert_string_i = "Ónos eső";
	public static String alert_string_r = "Felhőszakadás"; 
	public static String alert_string_t = "Zivatar";
	public static String alert_string_w = "Széllökés";	
	public static String alert_string_lake = "Tavi viharjelzés"; 
	
	  /**
	   * Comparing a processor with this field decides which updates apply only to the local view.
	   */
	  LocalDataProcessor localDataProcessor = null;
	  
	  View megerositesView = null;
	  
	  
	  /**
	   * Refreshes the "now" view of one processor: day warnings, map alert icons and the current
	   * temperature, wind and weather icon. lat and longi are used only for the day/night choice.
	   */
	  public void showNowData(PreswAbstractDataProcessor processor, float lat, float longi)
	  {
	    if (processor == null) return;

		// -1 means the list was empty. Later checks treat -1 differently from 0, so a missing list
		// never counts as "all zero".
		int cur_alert_r=-1, cur_alert_i=-1, cur_alert_b=-1,cur_alert_w=-1,cur_alert_t=-1, cur_alert_m=-1;
		if (processor.currentAlertDataList.size()>0) {
			cur_alert_r = processor.currentAlertDataList.get(0)._r;
			cur_alert_i = processor.currentAlertDataList.get(0)._i;
			cur_alert_b = processor.currentAlertDataList.get(0)._b;
			cur_alert_w = processor.currentAlertDataList.get(0)._w;
			cur_alert_t = processor.currentAlertDataList.get(0)._t;
			cur_alert_m = processor.currentAlertDataList.get(0)._m;
		}
		int cur_warning_r=-1, cur_warning_i=-1, cur_warning_b=-1,cur_warning_w=-1,cur_warning_t=-1, cur_warning_m=-1;
		if (processor.currentWarningDataList.size()>0) {
			cur_warning_r = processor.currentWarningDataList.get(0)._r;
			cur_warning_i = processor.currentWarningDataList.get(0)._i;
			cur_warning_b = processor.currentWarningDataList.get(0)._b;
			cur_warning_w = processor.currentWarningDataList.get(0)._w;
			cur_warning_t = processor.currentWarningDataList.get(0)._t;
			cur_warning_m = processor.currentWarningDataList.get(0)._m;
		}		
		
		int cur_extrem_eso=-1, cur_extrem_ho=-1, cur_extrem_kod=-1,cur_extrem_tfagy=-1,cur_extrem_xhideg=-1, cur_extrem_meleg=-1, cur_extrem_xmeleg=-1;
		if (processor.currentExtremDataList.size()>0) {
			cur_extrem_eso = processor.currentExtremDataList.get(0)._f;
			cur_extrem_ho = processor.currentExtremDataList.get(0)._g;
			cur_extrem_kod = processor.currentExtremDataList.get(0)._h;
			cur_extrem_tfagy = processor.currentExtremDataList.get(0)._i;
			cur_extrem_xhideg = processor.currentExtremDataList.get(0)._j;
			cur_extrem_meleg = processor.currentExtremDataList.get(0)._k;
			cur_extrem_xmeleg = processor.currentExtremDataList.get(0)._l;
		}
		
		int cur_uv = -1;
		if (processor.currentUVDataList.size()>0) {
			cur_uv = processor.currentUVDataList.get(0)._v;
		}

		// Day layouts are cleared and their buttons hidden on every call, before update4x4warning
		// may refill them.
		LinearLayout warningnaplinlayout0 = (LinearLayout)processor.parentlayout.findViewById(R.id.layout_warning_nap_0);
		if (warningnaplinlayout0!=null)
			warningnaplinlayout0.removeAllViews();
		LinearLayout warningnaplinlayout1 = (LinearLayout)processor.parentlayout.findViewById(R.id.layout_warning_nap_1);
		if (warningnaplinlayout1!=null)
			warningnaplinlayout1.removeAllViews();
		LinearLayout warningnaplinlayout2 = (LinearLayout)processor.parentlayout.findViewById(R.id.layout_warning_nap_2);
		if (warningnaplinlayout2!=null)
			warningnaplinlayout2.removeAllViews();
		LinearLayout warningnaplinlayout3 = (LinearLayout)processor.parentlayout.findViewById(R.id.layout_warning_nap_3);
		if (warningnaplinlayout3!=null)
			warningnaplinlayout3.removeAllViews();

		Button warning_dinfo_button0 = (Button)processor.parentlayout.findViewById(R.id.warning_button_0);
		if (warning_dinfo_button0!=null)
			warning_dinfo_button0.setVisibility(View.GONE);
		
		Button warning_dinfo_button1 = (Button)processor.parentlayout.findViewById(R.id.warning_button_1);
		if (warning_dinfo_button1!=null)
			warning_dinfo_button1.setVisibility(View.GONE);

		Button warning_dinfo_button2 = (Button)processor.parentlayout.findViewById(R.id.warning_button_2);
		if (warning_dinfo_button2!=null)
			warning_dinfo_button2.setVisibility(View.GONE);

		Button warning_dinfo_button3 = (Button)processor.parentlayout.findViewById(R.id.warning_button_3);
		if (warning_dinfo_button3!=null)
			warning_dinfo_button3.setVisibility(View.GONE);
		
		// The whole alert, warning and icon block runs only when the alert list has at least one
		// entry, since cur_alert_r stays -1 otherwise. With no alert data the map icons are
		// hidden, and the day layouts cleared above stay empty.
		if (cur_alert_r > -1) {
			
			if (processor.parentlayout!=null) {
			
			// Empty defaults let update4x4warning always get non-null data for days that have no
			// list entry.
			AlertData ad0 = new AlertData();
			AlertData ad1 = new AlertData();
			AlertData ad2 = new AlertData();
			AlertData ad3 = new AlertData();

			if (processor.currentWarningDataList.size()>0){

				ad0 = processor.currentWarningDataList.get(0);

				if (processor.currentWarningDataList.size()>1){

					ad1 = processor.currentWarningDataList.get(1);

					if (processor.currentWarningDataList.size()>2){

						ad2 = processor.currentWarningDataList.get(2);

						if (processor.currentWarningDataList.size()>3){						
							ad3 = processor.currentWarningDataList.get(3);
						}				
					}				
				}
			}			

			ExtremData ed0 = new ExtremData();
			ExtremData ed1 = new ExtremData();
			ExtremData ed2 = new ExtremData();
			ExtremData ed3 = new ExtremData();		

			if (processor.currentExtremDataList.size()>0){			

				ed0 = processor.currentExtremDataList.get(0);

				if (processor.currentExtremDataList.size()>1){					

					ed1 = processor.currentExtremDataList.get(1);

					if (processor.currentExtremDataList.size()>2){						

						ed2 = processor.currentExtremDataList.get(2);

						if (processor.currentExtremDataList.size()>3){				
							ed3 = processor.currentExtremDataList.get(3);
						}				
					}				
				}
			}
			
			// Only two UV entries are used. Day slots 2 and 3 receive null instead.
			UVData uv0 = new UVData();
			UVData uv1 = new UVData();
			
			if (processor.currentUVDataList.size()>0){
				uv0 = processor.currentUVDataList.get(0);
				if (processor.currentUVDataList.size()>1){	
					uv1 = processor.currentUVDataList.get(1);
				}
			}

			// Entries 1..4 are read, so more than four are needed, and entry 0 is skipped. _d must
			// be in 0..6, with 0 selecting "hétfőre"; any other value throws.
			if (processor.currentFcastDataList.size()>4){

				String[] daynames = {"hétfőre", "keddre", "szerdára", "csütörtökre", "péntekre", "szombatra", "vasárnapra"};
				String nap1 = "";
				String nap2 = "";
				String nap3 = "";
				String nap4 = "";
				if (processor.currentFcastDataList.get(1)!=null) nap1 = daynames[processor.currentFcastDataList.get(1)._d];
				if (processor.currentFcastDataList.get(2)!=null) nap2 = daynames[processor.currentFcastDataList.get(2)._d];
				if (processor.currentFcastDataList.get(3)!=null) nap3 = daynames[processor.currentFcastDataList.get(3)._d];
				if (processor.currentFcastDataList.get(4)!=null) nap4 = daynames[processor.currentFcastDataList.get(4)._d];
				
				update4x4warning(processor, 0, ad0, ed0, uv0, nap1);
				update4x4warning(processor, 1, ad1, ed1, uv1, nap2);
				update4x4warning(processor, 2, ad2, ed2, null, nap3);
				update4x4warning(processor, 3, ad3, ed3, null, nap4);
				
			}else {
				update4x4warning(processor, 0, ad0, ed0, uv0, "");
				update4x4warning(processor, 1, ad1, ed1, uv1, "");
				update4x4warning(processor, 2, ad2, ed2, null, "");
				update4x4warning(processor, 3, ad3, ed3, null, "");				
			}

			updateFcast(processor);
			updateTempGraph(processor);
			update_meteogram(processor);
			
			// Climate data and the climate button are updated only for the local processor.
			if (processor==localDataProcessor) {			
			  updateOClimdata(processor);
			  updateClimIButton(processor.parentlayout);
			}
			
			if (processor.six_action > -1) {
			  updateSixAction(processor);
			}

			}		


			// The old icons and the info list are cleared before rebuilding. Without this, every
			// call would add duplicate icons and entries.
			removeAllIconsFrom(processor.parentlayout, R.id.ujmap_alert_layout);
			if (processor==localDataProcessor) removeAllMegIcons();
			processor.alertinfoarray.clear();	

			// Lake levels 0 and 1 pass 1 as the seventh argument. Level 2 uses the _3 drawable and
			// passes 3.
			if (processor.currentLake==0) {

				String levelText = "";
				// Levels 0..2 all fall inside the four-entry text array. The bound check only
				// keeps other values from throwing.
				if (processor.currentLake < textlevels_lake.length) levelText = textlevels_lake[processor.currentLake];
				
				AlertWarningInfo awi = new AlertWarningInfo(R.drawable.ujmap_terkep_tavi_0, alert_string_lake, levelText, processor.currentLake, true, R.drawable.terkep_tavi, 1, null, null);
				processor.alertinfoarray.add(awi);
			}


			if (processor.currentLake==1) {

				String levelText = "";
				if (processor.currentLake < textlevels_lake.length) levelText = textlevels_lake[processor.currentLake];

				AlertWarningInfo awi = new AlertWarningInfo(R.drawable.ujmap_terkep_tavi_1, alert_string_lake, levelText, processor.currentLake, true, R.drawable.terkep_tavi, 1, null, null);
				processor.alertinfoarray.add(awi);
			}


			if (processor.currentLake==2) {

				String levelText = "";
				if (processor.currentLake < textlevels_lake.length) levelText = textlevels_lake[processor.currentLake];
				
				AlertWarningInfo awi = new AlertWarningInfo(R.drawable.ujmap_terkep_tavi_3, alert_string_lake, levelText, processor.currentLake, true, R.drawable.terkep_tavi, 3, null, null);
				processor.alertinfoarray.add(awi);
			}



			// Only levels 1..3 add an entry. 0 means no alert, and -1 cannot reach here.
			if ((cur_alert_r>0) && (cur_alert_r<4)) {
				
				int r_id = -1;
				switch (cur_alert_r) {
				case 1: r_id = R.drawable.ujmap_terkep_eso_1; break;
				case 2: r_id = R.drawable.ujmap_terkep_eso_2; break;
				}
				String levelText = "";
				// The bound check keeps a level beyond the text array from throwing; the label is
				// then empty.
				if (cur_alert_r < textlevels_r.length) levelText = textlevels_r[cur_alert_r];
				
				AlertWarningInfo awi = new AlertWarningInfo(r_id, alert_string_r, levelText, cur_alert_r, false, R.drawable.terkep_eso, cur_alert_r, "r","r");
				processor.alertinfoarray.add(awi);
			}

			if ((cur_alert_i>0) && (cur_alert_i<4)) {
				
				int r_id = -1;
				switch (cur_alert_i) {
				case 1: r_id = R.drawable.ujmap_terkep_onoseso_1; break;
				case 2: r_id = R.drawable.ujmap_terkep_onoseso_2; break;
				case 3: r_id = R.drawable.ujmap_terkep_onoseso_3; break;
				}
				String levelText = "";
				if (cur_alert_i < textlevels_i.length) levelText = textlevels_i[cur_alert_i];

				AlertWarningInfo awi = new AlertWarningInfo(r_id, alert_string_i, levelText, cur_alert_i, false, R.drawable.terkep_onoseso, cur_alert_i, "r", "i");
				processor.alertinfoarray.add(awi);
			}

			if ((cur_alert_b>0) && (cur_alert_b<4)) {
				
				int r_id = -1;
				switch (cur_alert_b) {
				case 1: r_id = R.drawable.ujmap_terkep_hofuvas_1; break;
				case 2: r_id = R.drawable.ujmap_terkep_hofuvas_2; break;
				case 3: r_id = R.drawable.ujmap_terkep_hofuvas_3; break;
				}
				String levelText = "";
				if (cur_alert_b < textlevels_b.length) levelText = textlevels_b[cur_alert_b];

				AlertWarningInfo awi = new AlertWarningInfo(r_id, alert_string_b, levelText, cur_alert_b, false, R.drawable.terkep_hofuvas, cur_alert_b, "r", "b");
				processor.alertinfoarray.add(awi);
			}

			if ((cur_alert_w>0) && (cur_alert_w<4)) {
				
				int r_id = -1;
				switch (cur_alert_w) {
				case 1: r_id = R.drawable.ujmap_terkep_szel_1; break;
				case 2: r_id = R.drawable.ujmap_terkep_szel_2; break;
				case 3: r_id = R.drawable.ujmap_terkep_szel_3; break;
				}
				String levelText = "";
				if (cur_alert_w < textlevels_w.length) levelText = textlevels_w[cur_alert_w];

				AlertWarningInfo awi = new AlertWarningInfo(r_id, alert_string_w, levelText, cur_alert_w, false, R.drawable.terkep_szel, cur_alert_w, "r", "w");
				processor.alertinfoarray.add(awi);
			}

			if ((cur_alert_t>0) && (cur_alert_t<4)) {
				
				int r_id = -1;
				switch (cur_alert_t) {
				case 1: r_id = R.drawable.ujmap_terkep_villam_1; break;
				case 2: r_id = R.drawable.ujmap_terkep_villam_2; break;
				case 3: r_id = R.drawable.ujmap_terkep_villam_3; break;
				}
				String levelText = "";
				if (cur_alert_t < textlevels_t.length) levelText = textlevels_t[cur_alert_t];

				AlertWarningInfo awi = new AlertWarningInfo(r_id, alert_string_t, levelText, cur_alert_t, false, R.drawable.terkep_villam, cur_alert_t, "r","t");
				processor.alertinfoarray.add(awi);
			}		


			// Sorbarendezés szint szerint
			Collections.sort(processor.alertinfoarray, new Comparator<AlertWarningInfo>() {
				@Override
				public int compare(AlertWarningInfo p1, AlertWarningInfo p2) {
					if (p1.level<p2.level) return -1;
					if (p1.level>p2.level) return 1;			        
					return 0;
				}
			});				


			// a tavi viharjelzés a lista végére kerül
			int nexttoindex=-1;
			for (int i=0; i<processor.alertinfoarray.size(); i++) {
				AlertWarningInfo awi = processor.alertinfoarray.get(i);
				if (awi.istavi) {
					nexttoindex=i;
				}
			}
			if (nexttoindex>-1) {
				AlertWarningInfo removedAWI = processor.alertinfoarray.remove(nexttoindex);
				processor.alertinfoarray.add(removedAWI);
			}

			// The order of alertinfoarray is the order the icons are added to the layout.
			for (int i=0; i<processor.alertinfoarray.size(); i++) {
				AlertWarningInfo awi = processor.alertinfoarray.get(i);
				if (awi!=null)
				  ujmap_addTerkepIcon(processor, R.id.ujmap_alert_layout, awi.infoImageID, awi.megImageID, awi.level, R.id.rf_linlayout, awi.megTagCat, awi.megTagType);
			}


			boolean alllevels0 = (cur_alert_r==0) && (cur_alert_i==0) && (cur_alert_b==0) && (cur_alert_w==0) && (cur_alert_t==0);
			// A rain level of 4 is a special value. It counts as no alert whatever the other
			// levels are, and below it also keeps the no-alert panel hidden.
			boolean noalert = ((processor.currentLake<0) && (alllevels0)) || cur_alert_r==4;

			// Unlike noalert, this ignores the lake level entirely.
			boolean noalert2 = ((cur_alert_r==0) && (cur_alert_i==0) && (cur_alert_b==0) && (cur_alert_w==0) && (cur_alert_t==0) ) ||
					cur_alert_r==4;


			// These flags need the lists to be non-empty, because a missing list leaves its values
			// at -1, not 0. UV is the exception: -1 counts as no UV warning.
			boolean warnings0 = (cur_warning_r==0) && (cur_warning_i==0) && (cur_warning_b==0) && (cur_warning_w==0) && (cur_warning_t==0);
			boolean extrem0 = (cur_extrem_eso==0) && (cur_extrem_ho==0) && (cur_extrem_kod==0) && (cur_extrem_tfagy==0) && (cur_extrem_xhideg==0) && (cur_extrem_meleg==0) && (cur_extrem_xmeleg==0);

			boolean uv0 = ((cur_uv==-1) || (cur_uv==0));

			boolean nowarnings = ( warnings0 && extrem0 && uv0 ) || (cur_alert_r==4);

			boolean hideJelolje = (noalert2 && nowarnings);
			

			// Warning and extreme icons pass -1 for the first layout and the info image, unlike
			// the alert entries above.
			if (((cur_warning_r>0) && (cur_warning_r<4))) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_eso, cur_warning_r, R.id.rf_linlayout,"f", "r");
			}

			if ((cur_warning_i>0) && (cur_warning_i<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_onoseso, cur_warning_i, R.id.rf_linlayout, "f", "i");
			}

			if ((cur_warning_b>0) && (cur_warning_b<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_hofuvas, cur_warning_b, R.id.rf_linlayout, "f", "b");
			}

			if ((cur_warning_w>0) && (cur_warning_w<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_szel, cur_warning_w, R.id.rf_linlayout, "f", "w");
			}

			if ((cur_warning_t>0) && (cur_warning_t<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_villam, cur_warning_t, R.id.rf_linlayout, "f", "t");
			}

			if ((cur_extrem_eso>0) && (cur_extrem_eso<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_extrem_eso, cur_extrem_eso, R.id.rf_linlayout, "f", "f");
			}	

			if ((cur_extrem_ho>0) && (cur_extrem_ho<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_extrem_ho, cur_extrem_ho, R.id.rf_linlayout, "f", "g");
			}	

			if ((cur_extrem_kod>0) && (cur_extrem_kod<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_extrem_kod, cur_extrem_kod, R.id.rf_linlayout, "f", "h");
			}	

			if ((cur_extrem_tfagy>0) && (cur_extrem_tfagy<4)) {
				// The tag type is "s" even though the value comes from _i.
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_extrem_tfagy, cur_extrem_tfagy, R.id.rf_linlayout, "f", "s");
			}	

			if ((cur_extrem_xhideg>0) && (cur_extrem_xhideg<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_extrem_xhideg, cur_extrem_xhideg, R.id.rf_linlayout, "f", "j");
			}	

			if ((cur_extrem_meleg>0) && (cur_extrem_meleg<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_extrem_meleg, cur_extrem_meleg, R.id.rf_linlayout, "f", "k");
			}	

			if ((cur_extrem_xmeleg>0) && (cur_extrem_xmeleg<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_extrem_xmeleg, cur_extrem_xmeleg, R.id.rf_linlayout, "f", "l");
			}					

			if ((cur_uv>0) && (cur_uv<4)) {
				ujmap_addTerkepIcon(processor, -1, -1, R.drawable.terkep_uv, cur_uv, R.id.rf_linlayout, "f", "uv");
			}				


			// megerositesView is used only for the local processor, so it must be set before local
			// data arrives.
			if (processor==localDataProcessor) {
				if (hideJelolje) {
					((TextView)megerositesView.findViewById(R.id.jeloljeText)).setVisibility(View.GONE);
					((TextView)megerositesView.findViewById(R.id.nincssemmiText)).setVisibility(View.VISIBLE);
				}else {
					((TextView)megerositesView.findViewById(R.id.jeloljeText)).setVisibility(View.VISIBLE);
					((TextView)megerositesView.findViewById(R.id.nincssemmiText)).setVisibility(View.GONE);
				}
			}	


			if (noalert) {


				Button i_button = (Button)processor.parentlayout.findViewById(R.id.ujmap_i_button);
				if (i_button!=null) i_button.setVisibility(View.INVISIBLE);				

				// With rain level 4 the info button is hidden but the no-alert panel is not shown.
				if (cur_alert_r!=4) {
					ViewGroup noalertLayout = (ViewGroup)processor.parentlayout.findViewById(R.id.ujmap_noalert_layout);

					if (noalertLayout!=null)		
						noalertLayout.setVisibility(View.VISIBLE);
				}
				
			}else {


				Button i_button = (Button)processor.parentlayout.findViewById(R.id.ujmap_i_button);
				if (i_button!=null) i_button.setVisibility(View.VISIBLE);	

				ViewGroup noalertLayout = (ViewGroup)processor.parentlayout.findViewById(R.id.ujmap_noalert_layout);

				if (noalertLayout!=null)		
					noalertLayout.setVisibility(View.GONE);				
			}


		} else {

			hideTerkepIcons(processor.parentlayout);
		}

		TextView tempview = (TextView)processor.parentlayout.findViewById(R.id.ujmap_temp_textview);
		TextView windlabel = (TextView)processor.parentlayout.findViewById(R.id.windlabel);
		TextView winddirlabel = (TextView)processor.parentlayout.findViewById(R.id.winddirlabel);

		if ((tempview!=null) && (windlabel!=null) && (winddirlabel!=null)) {

			// Any undefined field, or a weather code of 0, shows the "no data" icon and text
			// instead of values.
			if ((processor.ujmapPreswData._t==PreswData.undefval) ||
					(processor.ujmapPreswData._w==PreswData.undefval) ||
					(processor.ujmapPreswData._w==0) ||
					(processor.ujmapPreswData._s==PreswData.undefval) ||
					(processor.ujmapPreswData._d==PreswData.undefval)) {

				ImageView i= (ImageView)processor.parentlayout.findViewById(R.id.ujmap_now_icon);
				if (i!=null){
					i.setVisibility(View.VISIBLE);
					i.setImageResource(getForecastDrawableId(this, "forecast_x"));
				}

				windlabel.setText("Nincs");
				winddirlabel.setText("adat!");
				tempview.setText("");


			}else {

				tempview.setText(processor.ujmapPreswData._t+"°");
				windlabel.setText(processor.ujmapPreswData._s+" km/h");
				// _d indexes winddirlist only within 0..7; other values leave the direction label
				// empty.
				if ((processor.ujmapPreswData._d>-1) && (processor.ujmapPreswData._d<8)) {

					// Speeds below 7 show calm and 7..13 light wind. From 14 up the direction is
					// named, e.g. _s=20 with _d=2 uses winddirlist[2].
					if (processor.ujmapPreswData._s<14) {
						if (processor.ujmapPreswData._s<7)
							winddirlabel.setText("szélcsend");
						else winddirlabel.setText("gyenge szél");
					}else {	

						winddirlabel.setText(MyMapFragment.winddirlist[processor.ujmapPreswData._d]+"-i szél");						
					}
				}else winddirlabel.setText("");
				

				// Sunrise and sunset are computed for today in the default time zone. The
				// comparison is strict, so exactly at sunrise or sunset counts as night.
				Calendar today = Calendar.getInstance();
				TimeZone tz = TimeZone.getDefault();
				Location location = new Location(lat, longi); 
				SunriseSunsetCalculator sunriseSunsetCalculator = new SunriseSunsetCalculator(location, tz);
				Calendar officialSunrise = sunriseSunsetCalculator.getOfficialSunriseCalendarForDate(today);
				Calendar officialSunset = sunriseSunsetCalculator.getOfficialSunsetCalendarForDate(today);

				boolean nappal = false;
				if (today.after(officialSunrise) && today.before(officialSunset))
					nappal = true;

				String forecastlogo="";		
				String postfix="";
				if (nappal==false) postfix="_n";

				// For example _w=3 at night gives "forecast_3_n", and in daytime "forecast_3".
				forecastlogo = "forecast_"+processor.ujmapPreswData._w+postfix;

				   ImageView i= (ImageView)processor.parentlayout.findViewById(R.id.ujmap_now_icon);
				   if (i!=null){
				    i.setVisibility(View.VISIBLE);
				    i.setImageResource(getForecastDrawableId(this, forecastlogo));
				   }
			}
		}
	}		

}
