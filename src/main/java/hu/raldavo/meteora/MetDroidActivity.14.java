package hu.raldavo.meteora;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;

public class MetDroidActivity extends AppCompatActivity
	implements ExpandableListView.OnGroupClickListener
			 , ExpandableListView.OnChildClickListener
{

	Fragment   mFragment = null;

	private boolean mResolvingError = false;

	private static final String meteora_resolving_error = "meteora_resolving_error";
	private static final String meteora_picture_uri ="meteora_picture_uri";
	private String mCurrentPhotoUriString = null;

	// Fills one day slot (0-3) of the 4x4 forecast layout.
	private void update4x4fcast(View views, int locday, FcastData fcdata_loc){
		// Only locday 0 to 3 selects a slot. Any other value leaves all four ids at 0.
		int iconviewid       = 0,		minfoktextviewid = 0,	maxfoktextviewid = 0,	napnametextviewid = 0;
		if (locday == 0) {
			iconviewid        = R.id.widget_forecast_ikon_nap_0;
			minfoktextviewid  = R.id.napfokTextView_min_0;
			maxfoktextviewid  = R.id.napfokTextView_max_0;
			napnametextviewid = R.id.napnameTextView_0;
		} else if (locday == 1) {
		  	iconviewid        = R.id.widget_forecast_ikon_nap_1;
		  	minfoktextviewid  = R.id.napfokTextView_min_1;
		  	maxfoktextviewid  = R.id.napfokTextView_max_1;
		  	napnametextviewid = R.id.napnameTextView_1;
		} else if (locday == 2) {
	  		iconviewid        = R.id.widget_forecast_ikon_nap_2;
	  		minfoktextviewid  = R.id.napfokTextView_min_2;
	  		maxfoktextviewid  = R.id.napfokTextView_max_2;
	  		napnametextviewid = R.id.napnameTextView_2;
	  	} else if (locday == 3) {
  			iconviewid        = R.id.widget_forecast_ikon_nap_3;
  			minfoktextviewid  = R.id.napfokTextView_min_3;
  			maxfoktextviewid  = R.id.napfokTextView_max_3;
  			napnametextviewid = R.id.napnameTextView_3;
  		}

		ImageView imageView_loc    = (ImageView) views.findViewById(iconviewid);
		TextView  textViewmin_loc  = (TextView)  views.findViewById(minfoktextviewid);
		TextView  textViewmax_loc  = (TextView)  views.findViewById(maxfoktextviewid);
		TextView  textViewname_loc = (TextView)  views.findViewById(napnametextviewid);

		  	{
			// A slot is filled only when every field is defined and the icon code is non-zero.
			// Otherwise it is blanked and shows forecast_x.
			if (fcdata_loc    ._l   != FcastData.undefval  && fcdata_loc    ._h   != FcastData.undefval
				&& fcdata_loc    ._p != FcastData.undefval
				&& fcdata_loc    ._w != FcastData.undefval
				&& fcdata_loc    ._d  != FcastData.undefval
				&& fcdata_loc    ._ds  != FcastData.undefstring
				&& fcdata_loc    ._w     != 0) {
				// If any of the four views is missing from the layout, the slot is left untouched.
				if(imageView_loc != null && textViewmin_loc != null && textViewmax_loc != null && textViewname_loc != null ){
					textViewmin_loc.setText(fcdata_loc._l + "\u00B0");
					textViewmax_loc.setText(fcdata_loc._h     + "\u00B0");
					if( getResources() != null && getPackageName() != null){
						// The drawable name is built from the icon code, so _w = 3 looks up
						// "forecast_3". getIdentifier returns 0 when no drawable has that name.
						imageView_loc.setImageResource(getResources().getIdentifier("forecast_" + fcdata_loc._w,"drawable", getPackageName()));
					}
					String[] napnevekrovid = {"H", "K", "SZ", "CS", "P",  "SZ" , "V"};
			  		// _d indexes a seven-entry table, so it must be in the range 0 to 6.
			  		textViewname_loc.setText(napnevekrovid[fcdata_loc._d]);
				}
	  		    
			}else{
				if(imageView_loc != null && textViewmin_loc != null && textViewmax_loc != null && textViewname_loc != null ){
					
					textViewmin_loc.setText("");
					textViewmax_loc.setText("");
					if( getResources() != null && getPackageName() != null){
						imageView_loc.setImageResource(getResources().getIdentifier("forecast_x", "drawable",getPackageName()));
					}
					textViewname_loc.setText("");
				}
				
			} 
		}

	}

	/**
	 * Draws the temperature graph. Real values are used only when all five forecast days have a
	 * defined, non-zero icon code. Otherwise a placeholder with undefined averages and flat 0/10
	 * pairs is drawn.
	 */
	@SuppressLint("NewApi")
	private void update4x4_temp(PreswAbstractDataProcessor psd
			                      ,FcastData fcdata_now ,FcastData fcdata_0 ,FcastData fcdata_1 ,FcastData fcdata_2 ,FcastData fcdata_3 ,FcastData fcdata_4 ){
		
		ImageView imageView_4x4_graf   = (ImageView) psd.parentlayout.findViewById(R.id.widget_imageview_grafikon);
		
		if ( imageView_4x4_graf != null ){

			if (    fcdata_0    ._w != FcastData.undefval
				 && fcdata_1    ._w != FcastData.undefval
				 && fcdata_2    ._w != FcastData.undefval
				 && fcdata_3    ._w != FcastData.undefval
				 && fcdata_4    ._w != FcastData.undefval
				 && fcdata_0    ._w != 0
				 && fcdata_1    ._w != 0
			     && fcdata_2    ._w != 0
			     && fcdata_3    ._w != 0
				 && fcdata_4    ._w != 0){

				// average of the defined climate highs and lows
				double avgtemp_h     = 0.0;
				double  avgtemp_l    = 0.0;

				int fc_th_cntr = 0;
				int fc_tl_cntr = 0;
				for (int dataindx = 0;dataindx < psd.climDataList.size() ; dataindx++) {
					ClimData climData = psd.climDataList.get(dataindx);
					if (climData._th != ClimData.th_undefval){
						avgtemp_h += climData._th;
						fc_th_cntr++;
					}
					if (climData._tl != ClimData.tl_undefval){
						avgtemp_l += climData._tl;
						fc_tl_cntr++;
					}

					}
				// The averages are divided only when both counters are positive, so an empty or
				// all-undefined list never divides by zero. For example, highs of 20 and 24 plus
				// one undefined give 44 / 2 = 22.
				if (fc_th_cntr > 0 && fc_tl_cntr > 0 ){
					avgtemp_h = (double)(avgtemp_h / (double) fc_th_cntr );
					avgtemp_l = (double)(avgtemp_l / (double) fc_tl_cntr );
					
				} else {
					// Undefined markers stand in for both averages even when only one side lacked
					// data.
					avgtemp_h = ClimData.th_undefval;
					avgtemp_l = ClimData.tl_undefval;
				}
				
				// Current-day values fall back to day 0's forecast unless fcdata_now has a
				// defined, non-zero icon code.
				float fcdata_now_th_fcdata = fcdata_0._h;
				float fcdata_now_tl_fcdata = fcdata_0._l;
				if (fcdata_now    ._w != FcastData.undefval && fcdata_now    ._w != 0){
					fcdata_now_th_fcdata = (float)fcdata_now._h;
					fcdata_now_tl_fcdata = (float)fcdata_now._l;
					
				}
				    int graph_height_int = 0;
				if (getResources() != null){
					graph_height_int = (int) (getResources().getDimension(R.dimen.ujmap_grafikon_height_composite));

				}
				View attachpoint = (View)psd.parentlayout.findViewById(R.id.bottom_clone_include);
				int graph_width_int = 0;
				if (attachpoint != null ){
					// getWidth is 0 until the view has been laid out, and then no graph is drawn.
					graph_width_int = attachpoint.getWidth();
				}

				// Nothing is drawn while either dimension is 0, so the image view keeps its
				// previous bitmap.
				if (graph_width_int > 0 && graph_height_int > 0){
					int color_next_tl = getResources().getColor(R.color.climgraph_1);
					int color_next_th = getResources().getColor(R.color.climgraph_2);
					int color_tl      = getResources().getColor(R.color.climgraph_3);
					int color_th      = getResources().getColor(R.color.climgraph_4);

					int color_fcast_tl = getResources().getColor(R.color.climgraph_5);
					int color_fcast_th = getResources().getColor(R.color.climgraph_6);

					Bitmap climbmp = Graphmapper.getClimTBitmap(this,graph_width_int,graph_height_int,avgtemp_h,avgtemp_l
			                                                           ,fcdata_now_th_fcdata,fcdata_now_tl_fcdata
			        										   		   ,fcdata_0._h, fcdata_0._l
			        										   		   ,fcdata_1._h, fcdata_1._l
			        										   		   ,fcdata_2._h, fcdata_2._l
			        										   		   ,fcdata_3._h, fcdata_3._l
			        										   		   ,fcdata_4._h, fcdata_4._l
			        										   		   ,Color.WHITE
			        										   		   ,new int[]{color_next_tl,color_next_th,color_tl,color_th,color_fcast_tl,color_fcast_th
			        										   		              });
					imageView_4x4_graf.setImageBitmap(climbmp);
				}

				
			}else{
				
				int graph_height_int = 0;
				if (getResources() != null){
					graph_height_int = (int) (getResources().getDimension(R.dimen.ujmap_grafikon_height_composite));

				}
				View attachpoint = (View)psd.parentlayout.findViewById(R.id.bottom_clone_include);
				int graph_width_int = 0;
				if (attachpoint != null ){
					graph_width_int 	  = attachpoint.getWidth();
				}
				
				
				if (graph_width_int > 0 && graph_height_int > 0){
					int color_next_tl = getResources().getColor(R.color.climgraph_1);
					int color_next_th = getResources().getColor(R.color.climgraph_2);
					int color_tl      = getResources().getColor(R.color.climgraph_3);
					int color_th      = getResources().getColor(R.color.climgraph_4);

					int color_fcast_tl = getResources().getColor(R.color.climgraph_5);
					int color_fcast_th = getResources().getColor(R.color.climgraph_6);

					// The placeholder uses undefined climate averages and a low of 0 with a high
					// of 10 for the current day and for days 0 to 4.
					Bitmap climbmp = Graphmapper.getClimTBitmap(this,graph_width_int,graph_height_int,ClimData.th_undefval,ClimData.tl_undefval,0,10
			                                                                      ,0,10
			        										   		   ,0, 10
			        										   		   ,0, 10
			        										   		   ,0, 10
			        										   		   ,0, 10
			        										   		   ,Color.WHITE
			        										   		   ,new int[]{color_next_tl,color_next_th,color_tl,color_th,color_fcast_tl,color_fcast_th
			        										   		              });
					imageView_4x4_graf.setImageBitmap(climbmp);
                    }
				
			}
			
		}

	}

	/**
	 * Returns 0 when resources are unavailable.
	 */
	float getIconSize(Context context){
		float item_size = 0;
		if (context.getResources() != null){
			item_size  = context.getResources().getDimension(R.dimen.widget_4x2_feher_bottom_meret) ;
		}
		return item_size;
	}
	
	/**
	 * Looks up a layout resource by name. It returns 0 when resources are unavailable or no layout
	 * has that name.
	 */
	int getIconImageViewId(Context context,String suffix ){

		int imageid = 0;
		if (context.getResources() != null) {
			imageid = context.getResources().getIdentifier(suffix, "layout",context.getPackageName());
		}
		return imageid;
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle){
		super.onSaveInstanceState(icicle);
		icicle.putString(meteora_picture_uri, mCurrentPhotoUriString);
		icicle.putBoolean(meteora_resolving_error, mResolvingError);

		// mFragment must be non-null and currently added to this activity's fragment manager, or
		// putFragment fails.
		getSupportFragmentManager().putFragment(icicle, "mFragment", mFragment);
	}

	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);
		// Only the photo URI is read back here, under the same key it was saved with.
		mCurrentPhotoUriString = icicle.getString(meteora_picture_uri);
	}

	public static boolean hasPermissions(Context context, ArrayList<String> permissions){
		boolean retVal = true;
		// Below API 23 permissions are granted at install, so this returns true without checking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// A null context or list, or an empty list, also yields true.
			if (context != null  && permissions != null ){
				for (String permission : permissions ){
					int res = ActivityCompat.checkSelfPermission(context, permission);
					if (res != PackageManager.PERMISSION_GRANTED){
						retVal = false;
						// The first permission not granted decides the result.
						break;
					}
				}
			}
		}
		return retVal;
	}
}
