package hu.raldavo.meteora;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MetDroidActivity extends AppCompatActivity implements
		ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener {

	static int overlay_num_none = 0;

	boolean stopping = false;

	private static class MeteszJelensegMap {
		private static final Map<String, String> mjMap;
		static {
			// Every code is stored twice, bare and with an "e" suffix, mapping to the same text,
			// so a lookup gives the same label either way. Different codes may share a label, as
			// "p100" and "s01" do.
			Map<String, String> aMap = new HashMap<String, String>();
			aMap.put("k01", "párás"); aMap.put("k01e", "párás");
			aMap.put("k02", "ködös"); aMap.put("k02e", "ködös");
			aMap.put("k03", "zúzmarás köd"); aMap.put("k03e", "zúzmarás köd");
			aMap.put("k04", "ködfoltok"); aMap.put("k04e", "ködfoltok");
			aMap.put("k05", "köd (ég látszik)"); aMap.put("k05e", "köd (ég látszik)");
			aMap.put("k06", "zárt zúzmarás köd"); aMap.put("k06e", "zárt zúzmarás köd");
			aMap.put("k07", "sekély köd"); aMap.put("k07e", "sekély köd");
			aMap.put("k08", "száraz légköri homály"); aMap.put("k08e", "száraz légköri homály");
			aMap.put("f01", "derült"); aMap.put("f01e", "derült");
			aMap.put("f82", "kissé felhős"); aMap.put("f82e", "kissé felhős");
			aMap.put("f84", "közepesen felhős"); aMap.put("f84e", "közepesen felhős");
			aMap.put("f86", "erősen felhős"); aMap.put("f86e", "erősen felhős");
			aMap.put("f88", "borult"); aMap.put("f88e", "borult");
			aMap.put("f22", "kissé felhős, magas szintű felhő"); aMap.put("f22e", "kissé felhős, magas szintű felhő");
			aMap.put("f24", "közepesen felhős, magas szintű felhő"); aMap.put("f24e", "közepesen felhős, magas szintű felhő");
			aMap.put("f26", "erősen felhős, magas szintű felhő"); aMap.put("f26e", "erősen felhős, magas szintű felhő");
			aMap.put("f28", "borult, magas szintű felhő"); aMap.put("f28e", "borult, magas szintű felhő");
			aMap.put("f92", "kissé felhős, zivatar felhő"); aMap.put("f92e", "kissé felhős, zivatar felhő");
			aMap.put("f94", "közepesen felhős, zivatar felhő"); aMap.put("f94e", "közepesen felhős, zivatar felhő");
			aMap.put("f96", "erősen felhős, zivatar felhő"); aMap.put("f96e", "erősen felhős, zivatar felhő");
			aMap.put("f98", "borult, zivatar felhő"); aMap.put("f98e", "borult, zivatar felhő");
			aMap.put("c01", "szitálás"); aMap.put("c01e", "szitálás");
			aMap.put("c02", "ónos szitálás"); aMap.put("c02e", "ónos szitálás");
			aMap.put("c03", "eső"); aMap.put("c03e", "eső");
			aMap.put("c04", "ónos eső"); aMap.put("c04e", "ónos eső");
			aMap.put("c05", "havas eső"); aMap.put("c05e", "havas eső");
			aMap.put("c06", "havazás"); aMap.put("c06e", "havazás");
			aMap.put("c07", "hódara"); aMap.put("c07e", "hódara");
			aMap.put("c08", "fagyott eső"); aMap.put("c08e", "fagyott eső");
			aMap.put("c09", "záporeső"); aMap.put("c09e", "záporeső");
			aMap.put("c10", "havas eső zápor"); aMap.put("c10e", "havas eső zápor");
			aMap.put("c11", "hózápor"); aMap.put("c11e", "hózápor");
			aMap.put("c12", "jégdara zápor"); aMap.put("c12e", "jégdara zápor");
			aMap.put("c13", "dörgés"); aMap.put("c13e", "dörgés");
			aMap.put("c14", "zivatar záporesővel"); aMap.put("c14e", "zivatar záporesővel");
			aMap.put("c15", "zivatar hózáporral"); aMap.put("c15e", "zivatar hózáporral");
			aMap.put("c16", "zivatar jégesővel"); aMap.put("c16e", "zivatar jégesővel");
			aMap.put("c17", "jégeső"); aMap.put("c17e", "jégeső");
			aMap.put("c18", "szitálás esővel"); aMap.put("c18e", "szitálás esővel");
			aMap.put("c19", "jégtűk"); aMap.put("c19e", "jégtűk");
			aMap.put("c20", "szemcsés hó"); aMap.put("c20e", "szemcsés hó");
			aMap.put("p100", "szeles"); aMap.put("p100e", "szeles");
			aMap.put("p101", "erős szél"); aMap.put("p101e", "erős szél");
			aMap.put("p01", "viharos szél"); aMap.put("p01e", "viharos szél");
			aMap.put("p04", "sűrű füst"); aMap.put("p04e", "sűrű füst");
			aMap.put("p06", "lebegő por"); aMap.put("p06e", "lebegő por");
			aMap.put("p08", "porforgatag"); aMap.put("p08e", "porforgatag");
			aMap.put("p13", "villogás"); aMap.put("p13e", "villogás");
			aMap.put("p14", "virga"); aMap.put("p14e", "virga");
			aMap.put("p15", "csapadéksáv"); aMap.put("p15e", "csapadéksáv");
			aMap.put("p16", "csapadékhullás miatti látásromlás"); aMap.put("p16e", "csapadékhullás miatti látásromlás");
			aMap.put("p19", "felhőtölcsér"); aMap.put("p19e", "felhőtölcsér");
			aMap.put("p21", "halo"); aMap.put("p21e", "halo");
			aMap.put("p24", "szivárvány"); aMap.put("p24e", "szivárvány");
			aMap.put("p40", "távoli köd"); aMap.put("p40e", "távoli köd");
			aMap.put("s01", "szeles"); aMap.put("s01e", "szeles");
			aMap.put("s02", "erős szél"); aMap.put("s02e", "erős szél");
			aMap.put("s03", "viharos szél"); aMap.put("s03e", "viharos szél");
			aMap.put("s04", "felhőtölcsér"); aMap.put("s04e", "felhőtölcsér");
			aMap.put("s05", "hófúvás"); aMap.put("s05e", "hófúvás");
			aMap.put("s06", "alacsony hófúvás"); aMap.put("s06e", "alacsony hófúvás");
			aMap.put("s07", "porvihar"); aMap.put("s07e", "porvihar");
			// The map is filled first and only then wrapped read-only, so later put calls on mjMap
			// throw UnsupportedOperationException.
			mjMap = Collections.unmodifiableMap(aMap);
		}
	}

	/** AsyncTask osztaly az adatok letoltesere a mentett koordinatakkal */
	class SendRequestChangeAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		Context ctx;
		public SendRequestChangeAsyncTask(Context ctx){
			this.ctx=ctx;
		}
		protected Boolean doInBackground(Void... args) {
			return Downloader.downloadDataWithSavedLatlon(ctx);
		}
		protected void onPostExecute(Boolean result) {
			if (result==null)
				return;
			if (!result)
				return;
		}
	}

	/** AsyncTask osztaly a megerosites elkuldesere */
	class MegerositesUploadTask extends AsyncTask<Float, Integer, String> {
		Context ctx;
		String param_all;
		float lat;
		float lon;
		public MegerositesUploadTask(Context ctx, float lat, float lon, String param_all){
			this.ctx=ctx;
			this.lat=lat;
			this.lon=lon;
			this.param_all=param_all;
		}
		/**
		 * The varargs are ignored, and the coordinates and parameters come only from the
		 * constructor.
		 */
		protected String doInBackground(Float... args) {
			Downloader download = new Downloader();
			return download.sendMegerosites(ctx, lat, lon, param_all);
		}
		protected void onPostExecute(String result) {
			if (result != null){
				// Success is judged only by the reply ending in "OK". Any other non-null reply is
				// shown to the user after the failure text, and a null reply shows nothing.
				if (result.endsWith("OK")) {
					Toast.makeText(ctx, "A megerősítés sikerült, köszönjük!", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ctx, "A megerősítés nem sikerült! " + result, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	// ================= AsyncTask osztaly az overlayek letoltesere

	/** AsyncTask osztaly az overlayek letoltesere */
	class OverlayAllTimesDownloadTask extends AsyncTask<Float, Integer, ArrayList<String>> {
		Context ctx;
		int overlay_num;
		boolean dirtycancelled = false;
		String overlay_type = "!";
		boolean usepreferences;
		public OverlayAllTimesDownloadTask(Context ctx, int overlay_num, boolean usepreferences){
			this.ctx=ctx;
			this.overlay_num=overlay_num;
			this.usepreferences=usepreferences;
		}
		/**
		 * The Float varargs are ignored, and the overlay is chosen only by overlay_num.
		 */
		protected ArrayList<String> doInBackground(Float... args) {
			ArrayList<String> times = null;
			// If either cancel flag is set, no download happens and times stays null. The
			// dirtycancelled path still reaches onPostExecute, so that null is passed on to
			// setOverlayWithTimes.
			if (!isCancelled() && dirtycancelled == false) {
				Downloader download = new Downloader();
				// overlay_num indexes R.array.overlayValue and must be within its bounds, or the
				// background thread throws ArrayIndexOutOfBoundsException.
				String overlay = getResources().getStringArray(R.array.overlayValue)[overlay_num];
				times = download.readOverlayTimes(ctx, overlay);
			}
			return times;
		}
		protected void onPostExecute(ArrayList<String> times) {
			// Once stopping is set, finished downloads are dropped instead of being applied to
			// overlays.
			if (!stopping)
				setOverlayWithTimes(overlay_num, times, usepreferences);
		}
	}

	/** AsyncTask osztaly az overlayek frissiteshez */
	class UpdateOverlaysAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		Context ctx;
		public UpdateOverlaysAsyncTask(Context ctx){
			this.ctx=ctx;
		}
		protected Boolean doInBackground(Void... args) {
			return Downloader.downloadDataWithSavedLatlon(ctx);
		}
		protected void onPostExecute(Boolean result) {
			// Null is checked before the boolean test because unboxing a null Boolean throws
			// NullPointerException.
			if (result==null)
				return;
			if (!result)
				return;
			// The preferred overlays reload only after a download that returned true.
			doLoadPreferredOverlays();
		}
	}

	// ================= Class MarkerData

	class MarkerData {
		public int _code;
		public float _lat;
		public float _lon;
		public String _url;
		public int _datetime;
		/**
		 * The constructor takes datetime first and code fourth, which is not the order the fields
		 * are declared in, so callers must follow the parameter order.
		 */
		public MarkerData(int datetime, float lat, float lon, int code, String url){
			_datetime = datetime;
			_lat=lat;
			_lon=lon;
			_code=code;
			_url=url;
		}
	}
}
