package hu.raldavo.meteora;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;

public class MetDroidActivity  extends AppCompatActivity implements ExpandableListView.OnGroupClickListener,  ExpandableListView.OnChildClickListener {

	public final static String textlevels_h[]={"","Tartós (> 6 óra) sűrű köd (látástávolság pár száz méter) várható.","",""};
	public final static String textlevels_s[]={"","","",""};
	public final static String textlevels_uv[]={"","Sárga","Narancs","Piros"};
	public static String alert_string_b = "Hófúvás";
	public static String alert_string_i = "Ónos eső";
	public static String alert_string_r = "Felhőszakadás";
	public static String alert_string_t = "Zivatar";
	public static String alert_string_w = "Széllökés";
	public static String warning_string_f = "Eső";
	public static String warning_string_g = "Havazás";
	public static String warning_string_h = "Tartós, sűrű köd";
	public static String warning_string_i = "Talajmenti fagy";
	public static String warning_string_j = "Extrém hideg";
	public static String warning_string_k = "Magas középhőmérséklet";
	public static String warning_string_l = "Magas középhőmérséklet";
	public static String warning_string_uv = "UV";
	static int overlay_num_alert = 1;
	static int overlay_num_temp = 2;
	static int overlay_num_preci = 3;
	static int overlay_num_wind = 4;
	static int overlay_num_cloud = 5;
	static int overlay_num_uv = 6;
	static int overlay_num_vis = 7;
	boolean stopping = false;
	public int current_page_id;

	/**
	 * Builds one entry per active level from the alert, extreme and UV data, in that fixed order.
	 * Only levels 1 to 3 count; 0 and out-of-range values add nothing, and null inputs are
	 * skipped.
	 */
	public static ArrayList<AlertWarningInfo> getAlertWarningInfoList(Context ctx, AlertData data, ExtremData data2, UVData data3, String postfix) {
		ArrayList<AlertWarningInfo> lista = new ArrayList<AlertWarningInfo>();
		String elemzes="";
		if(data!=null) {
			if ((data._r > 0) && (data._r <4)){
				// Level text falls back to "" when the table has no entry for the level.
				elemzes = data._r<textlevels_r.length ? textlevels_r[data._r] : "";
				// The icon is looked up by name, postfix + base + level; for example, an empty
				// postfix and level 2 give "forecast_notif_eso_2". getIdentifier returns 0 when no
				// such drawable exists.
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_eso_"+data._r,"drawable",ctx.getPackageName()),alert_string_r,elemzes,data._r,false));
			}
			if ((data._i > 0) && (data._i <4)){
				elemzes = data._i<textlevels_i.length ? textlevels_i[data._i] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_onoseso_"+data._i,"drawable",ctx.getPackageName()),alert_string_i,elemzes,data._i,false));
			}
			if ((data._b > 0) && (data._b <4)){
				elemzes = data._b<textlevels_b.length ? textlevels_b[data._b] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_hofuvas_"+data._b,"drawable",ctx.getPackageName()),alert_string_b,elemzes,data._b,false));
			}
			if ((data._w > 0) && (data._w <4)){
				elemzes = data._w<textlevels_w.length ? textlevels_w[data._w] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_szel_"+data._w,"drawable",ctx.getPackageName()),alert_string_w,elemzes,data._w,false));
			}
			if ((data._t > 0) && (data._t <4)){
				elemzes = data._t<textlevels_t.length ? textlevels_t[data._t] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_villam_"+data._t,"drawable",ctx.getPackageName()),alert_string_t,elemzes,data._t,false));
			}
		}

		if(data2!=null) {
			if ((data2._f > 0) && (data2._f <4)){
				elemzes = data2._f<textlevels_f.length ? textlevels_f[data2._f] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_extrem_eso_"+data2._f,"drawable",ctx.getPackageName()),warning_string_f,elemzes,data2._f,false));
			}
			if ((data2._g > 0) && (data2._g <4)){
				elemzes = data2._g<textlevels_g.length ? textlevels_g[data2._g] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_extrem_ho_"+data2._g,"drawable",ctx.getPackageName()),warning_string_g,elemzes,data2._g,false));
			}
			if ((data2._h > 0) && (data2._h <4)){
				elemzes = data2._h<textlevels_h.length ? textlevels_h[data2._h] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_extrem_kod_"+data2._h,"drawable",ctx.getPackageName()),warning_string_h,elemzes,data2._h,false));
			}
			if ((data2._i > 0) && (data2._i <4)){
				elemzes = data2._i<textlevels_s.length ? textlevels_s[data2._i] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_extrem_tfagy_"+data2._i,"drawable",ctx.getPackageName()),warning_string_i,elemzes,data2._i,false));
			}
			if ((data2._j > 0) && (data2._j <4)){
				elemzes = data2._j<textlevels_j.length ? textlevels_j[data2._j] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_extrem_xhideg_"+data2._j,"drawable",ctx.getPackageName()),warning_string_j,elemzes,data2._j,false));
			}
			if ((data2._k > 0) && (data2._k <4)){
				elemzes = data2._k<textlevels_k.length ? textlevels_k[data2._k] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_extrem_meleg_"+data2._k,"drawable",ctx.getPackageName()),warning_string_k,elemzes,data2._k,false));
			}
			if ((data2._l > 0) && (data2._l <4)){
				elemzes = data2._l<textlevels_l.length ? textlevels_l[data2._l] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_extrem_xmeleg_"+data2._l,"drawable",ctx.getPackageName()),warning_string_l,elemzes,data2._l,false));
			}
		}
		if(data3!=null) {
			if ((data3._v > 0) && (data3._v <4)){
				elemzes = data3._v<textlevels_uv.length ? textlevels_uv[data3._v] : "";
				lista.add(new AlertWarningInfo(ctx.getResources().getIdentifier(postfix+"forecast_notif_uv_"+data3._v,"drawable",ctx.getPackageName()),warning_string_uv,elemzes,data3._v,false));
			}
		}
		return lista;
	}

	/**
	 * Returning false lets the list do its default expand and collapse.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return false;
	}

	void openMeteszImage(MeteszDataClass selected_data) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		String url = Downloader.getMeteszImageURL(selected_data);
		// The viewer is started only when a URL could be built for the selected data.
		if (url != null) {intent.setDataAndType(Uri.parse(url), "image/*");startActivity(intent);}
	}

	/**
	 * The three content pages are mutually exclusive: exactly one is left visible. current_page_id
	 * is 1 here, 2 for nekemfontos and 0 for beallitas, and it is set before updateToolbar runs.
	 */
	void switchToTerkep() {
		RelativeLayout beallitas_layout=findViewById(R.id.beallitas_content_layout);
		RelativeLayout terkep_layout=(RelativeLayout) findViewById(R.id.terkep_content_layout);
		RelativeLayout nekemfontos_layout= findViewById(R.id.nekemfontos_content_layout);
		nekemfontos_layout.setVisibility(View.INVISIBLE);
        beallitas_layout.setVisibility(View.INVISIBLE);
        terkep_layout.setVisibility(View.VISIBLE);
        current_page_id=1;
		updateToolbar();
    }
	void switchToNekemfontos() {
		RelativeLayout beallitas_layout=findViewById(R.id.beallitas_content_layout);
		RelativeLayout terkep_layout=findViewById(R.id.terkep_content_layout);
		RelativeLayout nekemfontos_layout= findViewById(R.id.nekemfontos_content_layout);
		nekemfontos_layout.setVisibility(View.VISIBLE);
        beallitas_layout.setVisibility(View.INVISIBLE);
        terkep_layout.setVisibility(View.INVISIBLE);
        current_page_id=2;
		updateToolbar();
	}
	void switchToBeallitas() {
		RelativeLayout beallitas_layout=findViewById(R.id.beallitas_content_layout);
		RelativeLayout terkep_layout=findViewById(R.id.terkep_content_layout);
		RelativeLayout nekemfontos_layout= findViewById(R.id.nekemfontos_content_layout);
		nekemfontos_layout.setVisibility(View.INVISIBLE);
        beallitas_layout.setVisibility(View.VISIBLE);
        terkep_layout.setVisibility(View.INVISIBLE);
        current_page_id=0;
		updateToolbar();
	}


	/**
	 * Ids 1 to 10 map to their overlay buttons; 1 to 7 match the overlay_num constants. Any other
	 * id gives -1.
	 */
	int getOverlayButtonId(int id) {
		int ret=-1;
		if(id==1) ret=R.id.ujmap_overlay_button_alert;
		if(id==2) ret=R.id.ujmap_overlay_button_temp;
		if(id==3) ret=R.id.ujmap_overlay_button_preci;
		if(id==4) ret=R.id.ujmap_overlay_button_wind;
		if(id==5) ret=R.id.ujmap_overlay_button_cloud;
		if(id==6) ret=R.id.ujmap_overlay_button_uv;
		if(id==7) ret=R.id.ujmap_overlay_button_fog;
		if(id==8) ret=R.id.ujmap_overlay_button_lake;
		if(id==9) ret=R.id.ujmap_overlay_button_metesz;
		if(id==10) ret=R.id.ujmap_overlay_button_lightning;
		return ret;
	}

	void updateAnimationTimeLabel(){

	}

    /**
     * Overlay stacking order, highest first: wind 8, preci 6, cloud 5, temp 4, vis 3, uv 2, alert
     * 1. Ids not listed get 0.
     */
    float getZIndexForId(int id) {
        float ret = 0.0f;
        if (id == overlay_num_wind) ret = 8.0f;
        if (id == overlay_num_preci) ret = 6.0f;
        if (id == overlay_num_cloud) ret = 5.0f;
        if (id == overlay_num_temp) ret = 4.0f;
        if (id == overlay_num_vis) ret = 3.0f;
        if (id == overlay_num_uv) ret = 2.0f;
        if (id == overlay_num_alert) ret = 1.0f;

        return ret;
    }



	public static class ListElement {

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

		public void setId(String mId) {
			this.mId = mId;
		}

		public void setmText(String mText) {
			this.mText = mText;
		}

		private String mText;
		private String mId;

		@Override
		public String toString() {
			return mText;
		}
	}

	/**
	 * Downloads the alert feed for one location with retries, then hands the result to the
	 * parameter's data processor.
	 */
	class DataDownloadAsyncTask extends AsyncTask<DataDownloadParams, Integer, DataDownloadParams > {
		int trials=0;
		boolean dirtycancelled=false;
		int maxtrials=20;
		AlertDialog gdprDialog = null;
		Context ctx;
		public DataDownloadAsyncTask(Context ctx){
			this.ctx=ctx;
		}

		@Override
		protected DataDownloadParams doInBackground(DataDownloadParams... params) {
			boolean done;
			String ret="";
			trials=0;
			done=false;
			DataDownloadParams param_ret=null;

			boolean gdpr=false;
			SharedPreferences settings;
			settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			gdpr = settings.getBoolean("meteora_gdpr", false);
			// Nothing is downloaded unless the meteora_gdpr preference is true. Otherwise null is
			// returned and onPostExecute does nothing.
			if(gdpr){
				if(params.length>0) {


					// Only the first parameter is used.
					DataDownloadParams par=params[0];
					param_ret=par;

					float lat=0, lon=0,rad=0;
					String get_alert=null;
					String name=null;
					// A null parameter downloads for 0,0 with zero radius and no alert type or
					// name.
					if(par!=null) { lat = par.lat; lon = par.lon; rad = par.rad; get_alert=par.get_alert; name=par.name; }

					// Up to maxtrials attempts, 20 by default, with a 1 s pause after each empty
					// or null reply. That is about 20 s of waiting plus download time before
					// giving up. Cancellation is checked before every attempt.
					while ((!done) && (trials < maxtrials) && (!isCancelled()) && (!dirtycancelled)) {
						trials += 1;
						ret = Downloader.readAlertJSONFeed(ctx, lat, lon,rad, false, true,get_alert, name);
						if ((ret != null) && (ret.length() > 0)) done = true;
						if (!done) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException ex) {
							}
						}
					}
					boolean sikerult=false;
					// Processing runs here on the background thread, and only for a non-empty
					// reply from an uncancelled task.
					if( (done) && (!isCancelled()) && (!dirtycancelled) ){
						if(par!=null) {
							if (par.dataprocessor != null) {
								sikerult = par.dataprocessor.process(ret);
							}
						}
					}

					// Success stays false when there was no reply, the task was cancelled or no
					// processor was set.
					if(param_ret!=null) {
						param_ret.dataprocess_wassuccessful=sikerult;

					}
				}
			}

			return param_ret;
		}

		@Override
		protected void onPostExecute(DataDownloadParams result) {
			//check dataprocess result and act accordingly
			if(result!=null) {
				// postprocess runs on the UI thread after a successful process. The countdown is
				// restarted only when the activity is not stopping.
				if(result.dataprocess_wassuccessful) { //all OK, we got our data
					if(!stopping) {
						if(result.dataprocessor!=null) result.dataprocessor.postprocess(result.lat,result.lon);
						startCountdown();
						}

				} else {
					// The condition is true only when all maxtrials attempts were used. A failure
					// after fewer attempts does not restart the countdown.
					if( (trials>(maxtrials-1)) && (!stopping)){
						//not OK - retries exceeded
						startCountdown();
					}
				}
			}
		}
	}
}
