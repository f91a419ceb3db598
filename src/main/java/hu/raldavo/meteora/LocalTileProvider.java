/*
 * Turns a downloaded RGBA raster of 355 by 217 pixels over a fixed latitude/longitude box into
 * Google Maps tiles, a prerendered ground-overlay bitmap, per-point values and clustered lightning
 * data. It also fetches lake levels and point reports, which it shows as polygons and markers.
 * Each dataset is loaded by an AsyncTask whose background step reads the feed, and whose
 * onPostExecute, on the UI thread, sets dataready and calls back into the activity. The readers
 * check that data is non-null and the pixel is in range before indexing pixel (x, y) at byte x*4 +
 * 355*4*y. Each new read cancels the previous task of its kind before starting another.
 */
package hu.raldavo.meteora;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves one overlay kind, chosen by overlay_id; that id decides which branches of
 * getTile, getDataValue and the download callbacks run, and which button is re-enabled.
 */
public class LocalTileProvider extends DataProvider implements TileProvider{
	private static final String TAG = "LocalTileProvider";
	
	/**
	 * Returned by the value getters when there is no data at a point; it lies below any decoded
	 * raster value, since a channel minus 55 is never under -55.
	 */
	public static int DATA_VALUE_NONE = -100;
	/**
	 * Subtracted from a raw channel byte to get a signed reading, so byte 0 maps to -55 and byte
	 * 255 maps to 200.
	 */
	public static int DATA_VALUE_SHIFT = 55;
	
	/**
	 * Raster size in pixels; the constructor allocates width*height*4 bytes, which is 308,140
	 * here.
	 */
	public static int image_height = 217;
	public static int image_width = 355;

	/**
	 * Corners of the box the raster covers; north-west is the top-left pixel and south-east is the
	 * bottom-right one.
	 */
	public static double nw_lat_pc = 48.8;
	public static double nw_lon_pc = 15.7;
	public static double se_lat_pc = 45.7;
	public static double se_lon_pc = 23.231;
	
	/**
	 * Degrees per pixel step: (45.7-48.8)/216 ≈ -0.01435 per row and 7.531/354 ≈ 0.02127 per
	 * column. dlat is negative, so (lat - nw_lat)/dlat grows southward; for example, lat 47.25
	 * gives row 108.
	 */
	public static double dlat = (se_lat_pc - nw_lat_pc) / (double)(image_height - 1);
	public static double dlon = (se_lon_pc - nw_lon_pc) / (double)(image_width - 1);
	
	/**
	 * Per-instance copy of the box that hasData and hasTile test against; the row and column
	 * conversions still use the static dlat and dlon.
	 */
	double nw_lat = nw_lat_pc;
	double nw_lon = nw_lon_pc;
	double se_lat = se_lat_pc;
	double se_lon = se_lon_pc;
	
	/**
	 * Set true only in the onPostExecute callbacks and the Ready methods, all on the UI thread;
	 * until then the getters return their no-data result.
	 */
	public boolean dataready = false;
	int image_bpp = 4; //bytes per pixel: rgba
	/**
	 * Once setToNoTile sets this, getTile answers NO_TILE for every tile, and nothing here clears
	 * it again.
	 */
	boolean setToNoTile = false;
	int overlay_id = MetDroidActivity.overlay_num_none;
	/**
	 * Start index of the seven-point window that each wind line is drawn along; stepping it moves
	 * every line forward along its traced path.
	 */
	int framenumber = 0;
	BitmapDescriptor overlay_bitmap = null;
	/**
	 * Data time that readOverlay passes to OverlayDownloadAsyncTask.
	 */
	public int unixtime = -1;
	
	public MeteoraGroundOverlay meteoraGroundOverlay = null;
	
	/**
	 * Lake levels written by LakeDownloadAsyncTask; -1 means not received, and lakesReady draws
	 * polygons only when all five differ from -1.
	 */
	int lake_balaton_w = -1;
	int lake_balaton_c = -1;
	int lake_balaton_e = -1;
	int lake_velence = -1;
	int lake_tisza = -1;
	/**
	 * Ids passed to readLake; the download chain runs them in ascending order from 0 to 4.
	 */
	public static int LAKE_ID_BALATON_W = 0;
	public static int LAKE_ID_BALATON_C = 1;
	public static int LAKE_ID_BALATON_E = 2;
	public static int LAKE_ID_VELENCE = 3;
	public static int LAKE_ID_TISZA = 4;
	
	public GoogleMap googlemap = null;
	public MetDroidActivity mda = null;
	
	LakeDownloadAsyncTask lakedownloadtask = null;
	MeteszDownloadAsyncTask meteszdownloadtask = null;
	/**
	 * Filled by MeteszDownloadAsyncTask on a background thread and read by meteszReady on the UI
	 * thread after that task finishes.
	 */
	ArrayList<MeteszDataClass> meteszdata_arraylist = new ArrayList<MeteszDataClass>();
	/**
	 * Markers added by meteszReady, kept so that readMetesz can remove them before the next load.
	 */
	ArrayList<Marker> meteszmarker_arraylist = new ArrayList<Marker>();
	OverlayDownloadAsyncTask odownloadtask = null;
	/**
	 * Whole-raster bitmap built in the background by prerenderOverlay for non-wind overlays, then
	 * pushed to the ground overlay by setBitmapToOverlay.
	 */
	Bitmap prerenderedBitmap = null;
	
	/**
	 * Selects the channel that getDataValueForXY reads and the cache pair that
	 * prepareLightningData uses.
	 */
	static int LIGHTNING_TYPE_CC = 1;
	static int LIGHTNING_TYPE_CG = 2;
	//lightning data is stored separately for each zoom level
	HashMap<Integer, ArrayList<LightningMarkerData>> CCLightningZoomClusteredDataMap = null; //zoomlevel to data list
	/**
	 * Each sorted list is built once from the raster and reused for every zoom level, while the
	 * map holds one clustered result per rounded zoom.
	 */
	ArrayList<LightningMarkerData> CCLightningSortedDataList = null; //sorted data list
	HashMap<Integer, ArrayList<LightningMarkerData>> CGLightningZoomClusteredDataMap = null; //zoomlevel to data list
	ArrayList<LightningMarkerData> CGLightningSortedDataList = null;

	//constructor
	public LocalTileProvider(int overlay_id_in){
		super();
		overlay_id = overlay_id_in;
		// Lake and metesz overlays take their data from JSON feeds, so they get no raster buffer.
		// The others allocate the RGBA buffer; an OutOfMemoryError leaves data null, which every
		// reader checks before indexing.
		if(overlay_id == MetDroidActivity.overlay_num_lake || overlay_id == MetDroidActivity.overlay_num_metesz){
		}else{
			try{
				data = new byte[image_width * image_height * image_bpp];
			}catch(OutOfMemoryError e){
				data = null;
			}
		}
	}
	public byte[] convertBitmapToPNGByteArray(Bitmap b){
		if(b==null)
			return null;

		byte[] bitmapdata = null;
		// PNG is lossless, so the exact alpha and colour bytes reach the map; any exception is
		// printed and null is returned.
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
			bitmapdata = bos.toByteArray();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return bitmapdata;
	}
	/**
	 * Latitude of the north edge of tile row y at zoom z in the Web Mercator tile scheme, where
	 * 0.5*(e^n - e^-n) is sinh(n). Row 0 gives about 85.05 and row 2^(z-1) gives 0.
	 */
	private double tile2lat(int y, int z) {
		double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, z);
		return Math.toDegrees(Math.atan(0.5 * (Math.exp(n) - Math.exp(-n))));
	}

	/**
	 * Longitude of the west edge of tile column x; at z=1, x=0 gives -180 and x=1 gives 0.
	 */
	private double tile2lon(int x, int z) {
		return x / Math.pow(2.0, z) * 360.0 - 180;
	}
	
	//converts row # to latitude
	private double convertPixelToLat(double tileHeight,int row,double nw_lat,double nw_lon,double se_lat,double se_lon){
		// Inverse Mercator for one pixel row. mercatorMax is pixels per radian of longitude, and
		// mercator is the Mercator height of se_lat in those pixels. Rows count down from
		// tileHeight pixels above that height, so row tileHeight lands on se_lat and row 0 lands
		// tileHeight Mercator pixels further north. This assumes the tile is as many pixels wide
		// as it is high, as the 256 by 256 map tiles are.
		double northRadians = se_lat * Math.PI / 180;
		double mercatorMax = tileHeight / (se_lon - nw_lon) * 360 / (2 * Math.PI);
		double mercator = mercatorMax * Math.log((1 + Math.sin(northRadians)) / (1 - Math.sin(northRadians))) / 2;
		double mercatorPixel = tileHeight + mercator - row;
		double latitudeRadians = 2 * (Math.atan(Math.exp(mercatorPixel / mercatorMax))) - Math.PI / 2;
		return Math.toDegrees(latitudeRadians);   
	}
	//converts row # to latitude with width / heigth
	private double convertPixelToLatWH(double tileWidth, double tileHeight,int row,double nw_lat,double nw_lon,double se_lat,double se_lon){
		// Same as convertPixelToLat, but the scale comes from tileWidth while the offset uses
		// tileHeight, for the 355 by 217 raster whose sides differ; row image_height still maps to
		// se_lat.
		double northRadians = se_lat * Math.PI / 180;
		double mercatorMax = tileWidth / (se_lon - nw_lon) * 360 / (2 * Math.PI);
		double mercator = mercatorMax * Math.log((1 + Math.sin(northRadians)) / (1 - Math.sin(northRadians))) / 2;
		double mercatorPixel = tileHeight + mercator - row;
		double latitudeRadians = 2 * (Math.atan(Math.exp(mercatorPixel / mercatorMax))) - Math.PI / 2;
		return Math.toDegrees(latitudeRadians);   
	}

	//returns the data as saved in the color-coded overlay data
	public int getColorCodedDirValue(double lat, double lon){
		return getColorCodedDirValue(new LatLng(lat,lon));
	}
	public int getColorCodedDirValue(LatLng latlon){
		int ret = DATA_VALUE_NONE;
		if(dataready){
			if(hasData(latlon.latitude, latlon.longitude) == false)
				return ret;
			// Column and row come from truncation; the bounds check below also covers a null
			// buffer.
			int x = (int)((latlon.longitude - nw_lon) / dlon);
			int y = (int)((latlon.latitude - nw_lat) / dlat);
			if(data == null || x <= -1 || x >= image_width || y <= -1 || y>= image_height)
				return ret;
			// The 3-bit value is built from the lowest bit of red, green and blue, the same bits
			// getWindWaypoint reads as a direction. Example: red 201, green 100 and blue 33 give 4
			// + 0 + 1 = 5.
			int red = data[x * image_bpp	+  (image_width * y * image_bpp)  + 0] & 0xFF;
			int green = data[x * image_bpp	+  (image_width * y * image_bpp)  + 1] & 0xFF;
			int blue = data[x * image_bpp	+  (image_width * y * image_bpp)  + 2] & 0xFF;
			//the lowest bit of each channel holds one bit of the value: red*4 + green*2 + blue
			//values: 0,	1,	2,	3,	4,	5,	6,	7
			int value = 0;
			int bluevalue = (blue % 2);
			int greenvalue = 2 * (green % 2);
			int redvalue = 4 * (red % 2);
			value = redvalue + greenvalue + bluevalue;
			return value;
		}
		return ret;
	}
	//tests if a point is in a polygon
	private boolean isPointInPolygon(LatLng point, List<LatLng> polygonlatlong) {
		// Even-odd rule: counts how often an eastward ray crosses the edges between consecutive
		// listed points; an odd count means inside.
		int intersectCount = 0;
		for (int j = 0; j < polygonlatlong.size() - 1; j++) {
			if (rayCastIntersect(point, polygonlatlong.get(j), polygonlatlong
					.get(j + 1))) {
				intersectCount++;
			}
		}
		return ((intersectCount % 2) == 1); // odd = inside, even = outside;
	}
	/**
	 * Checks whether the eastward ray from tap crosses segment A-B, with latitude as y and
	 * longitude as x. Example: A (0,0), B (2,2) and tap at lat 1, lon 0 give slope 1 and intercept
	 * 0, so the crossing is at x 1, east of 0, and the result is true.
	 */
	private boolean rayCastIntersect(LatLng tap, LatLng vertA,LatLng vertB) {
		double aY = vertA.latitude;
		double bY = vertB.latitude;
		double aX = vertA.longitude;
		double bX = vertB.longitude;
		double pY = tap.latitude;
		double pX = tap.longitude;
		// Edges lying wholly above, wholly below or wholly west of the point cannot meet the ray.
		if ((aY > pY && bY > pY) || (aY < pY && bY < pY)
				|| (aX < pX && bX < pX)) {
			return false; // a and b can't both be above or below pt.y, and a or
							// b must be east of pt.x
		}
		double m = (aY - bY) / (aX - bX); // Rise over run
		double bee = (-aX) * m + aY; // y = mx + b
		double x = (pY - bee) / m; // algebra is neat!
		return x > pX;
	}
	public int getDataValue(double lat, double lon){
		return getDataValue(new LatLng(lat,lon));
	}
	/**
	 * For lightning, blue minus 55 is the CC count and alpha minus 55 is the combined count, so CG
	 * is the difference. Example: blue 60 and alpha 70 give CC 5 and CG 70-55-5 = 10. Other
	 * overlays and unknown types get DATA_VALUE_NONE.
	 */
	public int getDataValueForXY(int x, int y, int type){
		int ret = DATA_VALUE_NONE;
		if(dataready == false)
			return ret;
		
		if(overlay_id == MetDroidActivity.overlay_num_lightning){ //itt tárolódik a villám
			if(data == null || x <= -1 || x >= image_width || y <= -1 || y>= image_height)
				return ret;
			int ccvalue = (data[x * image_bpp + (image_width * y * image_bpp) + 2] & 0xFF) - DATA_VALUE_SHIFT;
			if(type == LIGHTNING_TYPE_CG){
				int cgvalue = (data[x * image_bpp + (image_width * y * image_bpp) + 3] & 0xFF) - DATA_VALUE_SHIFT - ccvalue;
				ret = cgvalue;
			}else if(type == LIGHTNING_TYPE_CC){
				ret = ccvalue;
			}
		}
		
		return ret;
	}
	public int getDataValue(LatLng latlon){
		
		int ret = DATA_VALUE_NONE;
		
		if(dataready == false)
			return ret;
		
		// Returns the level of the last polygon in this order that contains the point, so later
		// lakes win where polygons overlap; it returns -1 when none contains the point or no
		// overlay is set.
		if(overlay_id == MetDroidActivity.overlay_num_lake){
			if(meteoraGroundOverlay == null)
				return -1;
			ret = -1;
			if(meteoraGroundOverlay.polygon_balaton_w != null && isPointInPolygon(latlon, meteoraGroundOverlay.polygon_balaton_w.getPoints()))
				ret = lake_balaton_w;
			if(meteoraGroundOverlay.polygon_balaton_c != null && isPointInPolygon(latlon, meteoraGroundOverlay.polygon_balaton_c.getPoints()))
				ret = lake_balaton_c;
			if(meteoraGroundOverlay.polygon_balaton_e != null && isPointInPolygon(latlon, meteoraGroundOverlay.polygon_balaton_e.getPoints()))
				ret = lake_balaton_e;
			if(meteoraGroundOverlay.polygon_velence != null && isPointInPolygon(latlon, meteoraGroundOverlay.polygon_velence.getPoints()))
				ret = lake_velence;
			if(meteoraGroundOverlay.polygon_tisza != null && isPointInPolygon(latlon, meteoraGroundOverlay.polygon_tisza.getPoints()))
				ret = lake_tisza;
			
		}else if(overlay_id == MetDroidActivity.overlay_num_metesz){
			// The report overlay has no raster, so points on it have no value.
			ret = DATA_VALUE_NONE;
		}else{
			//itt a meteorás dolog
			if(hasData(latlon.latitude, latlon.longitude) == false)
				return ret;
			int x = (int)((latlon.longitude - nw_lon) / dlon);
			int y = (int)((latlon.latitude - nw_lat) / dlat);
			if(data == null || x <= -1 || x >= image_width || y <= -1 || y>= image_height)
				return ret;
	
			// Raster overlays return alpha minus 55; for example, alpha 80 gives 25.
			int alpha = (data[x * image_bpp + (image_width * y * image_bpp) + 3] & 0xFF) - DATA_VALUE_SHIFT;
			
			ret = alpha;

		}
		
		return ret;
	}
	public Tile getTile(int x, int y, int zoom) {
		Tile tile;
		tile = NO_TILE; //no tile
		int alpha = 100;
		Bitmap bitmap = null;
		
		// Bounds of this map tile. The +1 wraps modulo 2^zoom, so the east edge of the last column
		// becomes -180 and the south edge of the last row becomes about 85.05.
		double nw_lat = tile2lat(y, zoom);
		double nw_lon = tile2lon(x, zoom);
		double se_lat = tile2lat((y+1)%(((int)Math.pow(2, zoom))), zoom);
		double se_lon = tile2lon((x+1)%((int)Math.pow(2, zoom)), zoom);
		
		// Only tiles overlapping the data box are rendered and others get NO_TILE; overlapping
		// tiles requested before dataready get null.
		if(!setToNoTile && hasTile(nw_lat, nw_lon, se_lat, se_lon)){
			if(dataready){
				double lat = 0;
				double lon = 0;
				int red = 0;
				int green = 0;
				int blue = 0;
				int x_v = 0;
				int y_v = 0;
				
				// Filled row by row: pi_x is the pixel row (latitude) and pi_y the column, stored
				// at pi_x*256 + pi_y to match the row-major order createBitmap expects.
				int[] colors = new int[256 * 256]; //full tile color information
				//go through all pixels
				
				for(int pi_x=0; pi_x<256; pi_x++){
					lat = convertPixelToLat(256, pi_x, nw_lat, nw_lon, se_lat, se_lon);
					for(int pi_y=0; pi_y<256; pi_y++){
						lon = convertPixelToLon(256, pi_y, nw_lat, nw_lon, se_lat, se_lon);
						// Each tile pixel takes the raster pixel its position truncates into, so
						// zoomed-in tiles show blocks of one raster pixel each.
						if(hasData(lat, lon)){
							x_v = (int)((lon - this.nw_lon) / dlon);
							y_v = (int)((lat - this.nw_lat) / dlat);
							if(data == null || x_v <= -1 || x_v >= image_width || y_v <= -1 || y_v>= image_height)
							{
								//outside data region
								colors[pi_x * 256 + pi_y] = Color.TRANSPARENT;
								continue;
							}

							red = data[x_v * image_bpp	+  (image_width * y_v * image_bpp)  + 0] & 0xFF;
							green = data[x_v * image_bpp	+  (image_width * y_v * image_bpp)  + 1] & 0xFF;
							blue = data[x_v * image_bpp	+  (image_width * y_v * image_bpp)  + 2] & 0xFF;
							//Wind has those special values!
							if(overlay_id == MetDroidActivity.overlay_num_wind){
								//want to throw away the data and keep the angles instead
								red -= (red%2);
								// Together with red, each channel loses its lowest bit, so 201
								// becomes 200.
								green -= (green%2);
								blue -= (blue%2);
							}
							if(overlay_id == MetDroidActivity.overlay_num_vis){
								//green holds the alpha, red is used for green as well
								alpha = green;
								green = red;
							}else{
								// Every overlay except vis uses a fixed alpha of 100 out of 255.
								alpha = 100;
							}
							//handle cloud differently
							if(overlay_id == MetDroidActivity.overlay_num_cloud){
								// Cloud maps green to a grey level and an opacity. Green 150 gives
								// fvalue 80, falpha 127.5, alpha 127 and grey 255 - 80/300*255 =
								// 187. Green 70 gives alpha 255, clamped to 210, and white. Green
								// 230 gives falpha 0, so alpha ends at 0.
								float frange = 160f;

								float fvalue = ((float)green) - 70f;
								
								float falpha = 255 - (fvalue / frange) * ((float)255);
								alpha = (int)(falpha);
								
								if(alpha > 210)
									alpha = 210;
								
								if(alpha < 60)
									alpha = 60;

								red = (int)(255 - ((fvalue)/300f) * 255);
								if(red > 255)
									red = 255;
								if(red < 0)
									red = 0;
								
								// A black pixel gets blue 1 so that the all-zero check below does
								// not make it transparent.
								if(red + red + red == 0)
									blue = 1;
								else
									blue = red;
								
								green = red;
								
								if(falpha < 1){
									alpha = 0;
								}
							}
							
							// Pure black marks no reading and becomes fully transparent.
							if(red + green + blue == 0)
								alpha = 0;

							colors[pi_x * 256 + pi_y] = Color.argb(alpha, red, green, blue);
							
						}else{
							colors[pi_x * 256 + pi_y] = Color.TRANSPARENT;
						}
					}
				}
				//write bitmap once!
				bitmap = Bitmap.createBitmap(colors, 256, 256, Bitmap.Config.ARGB_8888);
				// Wind tiles are copied to a mutable bitmap so a Canvas can draw the animated
				// lines over the colour field.
				if(overlay_id == MetDroidActivity.overlay_num_wind){
					bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

					Canvas c = new Canvas(bitmap);
					Paint paint;

					paint = new Paint();
					paint.setAntiAlias(true);
					paint.setStyle(Paint.Style.STROKE);
					//wind: lines are see-through blue, drawn with bezier curves
					paint.setStrokeWidth(2f);
					paint.setStrokeCap(Paint.Cap.ROUND);
					paint.setAlpha(110);

					// Seed spacing grows with zoom: zoom 12 gives 30 pixels and zoom 8 gives 20,
					// so at zoom 12 each tile gets 9 by 9 seeds.
					int stripelength = (int)(((float)zoom)/12f * 30f);
					// Each line is traced in 13 steps, which gives 14 points in xrs and yrs;
					// range_n_o holds the wind value at each step.
					WindWaypointData[] range = new WindWaypointData[13];
					float[] range_n_o = new float[13];
					float[] xrs = new float[13+1];
					float[] yrs = new float[13+1];
					
					//draw the lines of this tile and of its 8 neighbours
					for(int tr_j=-1; tr_j<2; tr_j++){ //ip y
						// Lines seeded in the eight neighbouring tiles are drawn too, shifted by
						// 256 pixels per tile step, so a line that crosses a tile edge appears on
						// both sides of it.
						for(int tr_i=-1; tr_i<2; tr_i++){ //ip x
							//take center of top-left
							double clat1 = tile2lat((y + tr_j)%(((int)Math.pow(2, zoom))), zoom);
							double clon1 = tile2lon((x + tr_i)%((int)Math.pow(2, zoom)), zoom);
							double clat2 = tile2lat((y + tr_j + 1)%(((int)Math.pow(2, zoom))), zoom);
							double clon2 = tile2lon((x + tr_i + 1)%((int)Math.pow(2, zoom)), zoom);
							//skip points that are outside the tile area.
							if(setToNoTile == true || !hasTile(clat1, clon1, clat2, clon2))
								continue;
							
							int rx = 0, ry = 0;
							int ri_x = 0, ri_y = 0;
							// The fixed seed is reset for each neighbour, so every tile and every
							// frame picks the same seed offsets; lines therefore match across
							// tiles and stay in place between frames.
							Random rand = new Random(12345789);
							for(ri_y=0; ri_y< 256+1; ri_y+=stripelength){
								// The start point is a random offset inside each grid cell.
								for(ri_x=0; ri_x< 256+1; ri_x+=stripelength){
									//random starting point in each grid cell
									rx = ri_x + rand.nextInt(stripelength);
									ry = ri_y + rand.nextInt(stripelength);

									//create a long line into the array
									xrs[0] = rx;
									yrs[0] = ry;
									// Each step feeds the previous step's end point back in,
									// tracing a path through the wind field.
									for(int r=0; r<13; r++){
										range[r] = getWindWaypoint(xrs[r], yrs[r], zoom, clat1, clon1, clat2, clon2);
										range_n_o[r] = range[r].value_n_o;

										xrs[r+1] = range[r].wpn_x;
										yrs[r+1] = range[r].wpn_y;
									}

									//use a window of 7 points starting at framenumber, move along it
									//draw only if those and the following waypoint all have a value above 11
									boolean nowind = false;
									// A line is drawn only when framenumber+5 is below 13 and the
									// eight values from index framenumber to framenumber+7 all
									// exceed 11; nowind set to true here means draw.
									if(framenumber+5 < 13 
											&& range_n_o[framenumber + 0] > 11f && range_n_o[framenumber + 1] > 11f && range_n_o[framenumber + 2] > 11f && range_n_o[framenumber + 3] > 11f
											&& range_n_o[framenumber + 4] > 11f && range_n_o[framenumber + 5] > 11f && range_n_o[framenumber + 6] > 11f 
											){
										if(range_n_o[framenumber + 7] > 11f){
											nowind = true;
										}else{
											nowind = false;
										}
									}
									
									if(nowind == false)
										continue;
									
									//create a line to fit into these points
									Path windline = new Path();
									// The seven points from framenumber form two cubic Bézier
									// segments, one through points f to f+3 and one through f+3 to
									// f+6.
									windline.moveTo(xrs[framenumber] + 256f * ((float)tr_i), yrs[framenumber] + 256f * ((float)tr_j));
									for(int w=0; w<6; w+=3){
										windline.cubicTo(xrs[w+1+framenumber] + 256f * ((float)tr_i),
												yrs[w+1+framenumber] + 256f * ((float)tr_j),
												xrs[w+2+framenumber] + 256f * ((float)tr_i),
												yrs[w+2+framenumber] + 256f * ((float)tr_j),
												xrs[w+3+framenumber] + 256f * ((float)tr_i),
												yrs[w+3+framenumber] + 256f * ((float)tr_j));
									}
									//lengths between the waypoints of the line
									float offx = 256f * ((float)tr_i);
									float offy = 256f * ((float)tr_j);
									// Chord lengths between the seven points place the gradient
									// stops, so the fade follows distance along the path; six
									// equal chords give stops at 0, 1/6, 2/6 and so on up to 1.
									float[] splinelengths = new float[6];
									for(int w=0; w<6; w++){
										float sx = xrs[framenumber+w+1] + offx - (xrs[framenumber+w] + offx);
										float sy = yrs[framenumber+w+1] + offy - (yrs[framenumber+w] + offy);
										splinelengths[w] = (float)Math.sqrt(sx*sx + sy*sy);
									}
									float totalsplinelength = splinelengths[0]+splinelengths[1]+splinelengths[2]+splinelengths[3]+splinelengths[4]+splinelengths[5];
									// The blue stays the same while alpha rises from 10 to 180, so
									// each line fades in from its tail to its head.
									int[] gradientcolors = {
											Color.argb(10, 0, 66, 131),
											Color.argb(20, 0, 66, 131),
											Color.argb(40, 0, 66, 131),
											Color.argb(60, 0, 66, 131),
											Color.argb(100, 0, 66, 131),
											Color.argb(130, 0, 66, 131),
											Color.argb(180, 0, 66, 131),
										};
									float[] gradientweights = {
											0f,
											splinelengths[0] / totalsplinelength,
											(splinelengths[0] + splinelengths[1]) / totalsplinelength,
											(splinelengths[0] + splinelengths[1] + splinelengths[2]) / totalsplinelength,
											(splinelengths[0] + splinelengths[1] + splinelengths[2] + splinelengths[3]) / totalsplinelength,
											(splinelengths[0] + splinelengths[1] + splinelengths[2] + splinelengths[3] + splinelengths[4]) / totalsplinelength,
											1
									};
									// The gradient runs along the straight line from the first
									// point to the seventh, and CLAMP holds the end colours beyond
									// it.
									Shader gradientshader = new LinearGradient(xrs[framenumber] + 256f * ((float)tr_i),
											yrs[framenumber] + 256f * ((float)tr_j),
											xrs[framenumber+6] + 256f * ((float)tr_i),
											yrs[framenumber+6] + 256f * ((float)tr_j),
											gradientcolors, gradientweights,
											Shader.TileMode.CLAMP);
									paint.setShader(gradientshader);
									c.drawPath(windline, paint);
									// The shader is cleared so it does not carry over to the next
									// path.
									paint.setShader(null);
								} //x
							} //y

						} //ip x
					} //ip y
					
				}
				// The finished tile goes to the map as PNG bytes.
				byte[] bitmapdata = convertBitmapToPNGByteArray(bitmap);
				tile = new Tile(256, 256, bitmapdata);
			}else{
				// The tile overlaps the box but the data is not loaded yet, so null is returned
				// instead of NO_TILE.
				tile = null;
			}
		}
		
		return tile;
	}
	
	private WindWaypointData getWindWaypoint(float rx1, float ry1, int zoom, double nw_lat, double nw_lon, double se_lat, double se_lon){
		// Computes one step of a wind line. The tile pixel (rx1, ry1) becomes a position; the
		// raster pixel there gives the strength (alpha minus 55) and a 3-bit direction from the
		// lowest colour bits. The point then moves strength*zoom/12*0.3 pixels. Example: alpha 75
		// at zoom 12 gives 20*0.3 = 6 pixels, and direction 5 moves the point by +4.24 and -4.24.
		// Outside the data box the object is returned without setData.
		WindWaypointData ret = new WindWaypointData();
		int red = 0;
		int green = 0;
		int blue = 0;
		
		int x_wp = 0;
		int y_wp = 0;
		float wpn_x = 0, wpn_y = 0;
		float unit_length = 1f;
		float wp_length = 0;
		
		// Fractional positions are truncated to whole pixels before conversion.
		double latf = convertPixelToLat(256, (int)ry1, nw_lat, nw_lon, se_lat, se_lon);
		double lonf = convertPixelToLon(256, (int)rx1, nw_lat, nw_lon, se_lat, se_lon);
		float value_n_o = 0f;
		
		if(hasData(latf, lonf)){
			x_wp = (int)((lonf - this.nw_lon) / dlon);
			y_wp = (int)((latf - this.nw_lat) / dlat);
			wpn_x = rx1;
			wpn_y = ry1;
			if(data != null && x_wp > -1 && x_wp < image_width && y_wp > -1 && y_wp < image_height){
				value_n_o =(data[x_wp * image_bpp	+  (image_width * y_wp * image_bpp)  + 3] & 0xFF) - DATA_VALUE_SHIFT;
				
				double zoomcoeff = 0.3;
				float zoomat = 12f;
				wp_length = (float)(value_n_o * (zoom / zoomat * zoomcoeff));
				
				red = data[x_wp * image_bpp	+  (image_width * y_wp * image_bpp)  + 0] & 0xFF;
				green = data[x_wp * image_bpp	+  (image_width * y_wp * image_bpp)  + 1] & 0xFF;
				blue = data[x_wp * image_bpp	+  (image_width * y_wp * image_bpp)  + 2] & 0xFF;
				
				int direction = 0;
				int redvalue = red % 2;
				direction += 4*redvalue;
				int greenvalue = green % 2;
				direction += 2*greenvalue;
				int bluevalue = blue % 2;
				direction += bluevalue;
				
				//0:W 1:N 2:E 3:S 4:NW 5:NE 6:SE 7:SW
				if(direction > -1 && direction < 8){
					// Screen y grows downward, so N subtracts and S adds; diagonal moves go
					// wp_length/√2 along each axis, which keeps the step length the same.
					switch(direction){
						case 0:
							wpn_x = rx1 - wp_length;
							break;
						case 1:
							wpn_y = ry1 - wp_length;
							break;
						case 2:
							wpn_x = rx1 + wp_length;
							break;
						case 3:
							wpn_y = ry1 + wp_length;
							break;
						case 4:
							wpn_x = (float)(rx1 -unit_length*wp_length/Math.sqrt(2.0));
							wpn_y = (float)(ry1 -unit_length*wp_length/Math.sqrt(2.0));
							break;
						case 5:
							wpn_x = (float)(rx1 +unit_length*wp_length/Math.sqrt(2.0));
							wpn_y = (float)(ry1 -unit_length*wp_length/Math.sqrt(2.0));
							break;
						case 6:
							wpn_x = (float)(rx1 +unit_length*wp_length/Math.sqrt(2.0));
							wpn_y = (float)(ry1 +unit_length*wp_length/Math.sqrt(2.0));
							break;
						case 7:
							wpn_x = (float)(rx1 -unit_length*wp_length/Math.sqrt(2.0));
							wpn_y = (float)(ry1 +unit_length*wp_length/Math.sqrt(2.0));
							break;
						default:
							break;
					}
					//set data for this waypoint
					ret.setData(red, green, blue, wpn_x, wpn_y, value_n_o, direction);
				}
				
			}//data null check
		}//hasData()
		return ret;
	}

	void meteszReady()
	{
		// Runs on the UI thread from onPostExecute. It adds one flat, centred marker per report,
		// with the report attached as its tag, then marks the data ready and re-enables the report
		// button. Markers are created only when googlemap is set, but dataready is set either way.
		for(int i=0; i<meteszdata_arraylist.size(); i++){
			MeteszDataClass mdc = meteszdata_arraylist.get(i);
			LatLng coordinate = new LatLng(mdc.lat, mdc.lon);
			MarkerOptions mo = new MarkerOptions().position(coordinate).visible(true).draggable(false).snippet("")
					.anchor(0.5f, 0.5f).flat(true).icon(BitmapDescriptorFactory.fromBitmap(getMeteszMarkerBitmap(mdc)));
			
			if(googlemap != null){
				Marker mk = googlemap.addMarker(mo);
				mk.setTag(mdc);
				meteszmarker_arraylist.add(mk);
			}
		}
		dataready = true;
		if(mda!=null){
			mda.addMarker();
			mda.updateMarker();
		}
		Button b = (Button) mda.findViewById(R.id.ujmap_overlay_button_metesz);
		b.setEnabled(true);
		if(mda != null){
			b.clearAnimation();
			mda.viewSetAlpha(b, 1f);
			
		}
	}
	
	private Bitmap getMeteszMarkerBitmap(MeteszDataClass mdc){
		// Draws a 45 dp disc with a drop shadow and the report's picture or icon inside it.
		// Example at density 2: a 90 px square and a disc radius of 45 - 6 - 1.8 = 37.2. Without
		// an activity there is no bitmap.
		Bitmap b = null;
		if(mda == null){
			return null;
		}
		
		//bitmap with a white circle and the icon inside
		DisplayMetrics metrics = new DisplayMetrics();
		mda.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float dpr_ = 45f * metrics.density;
		float dpi_ = 45f * metrics.density;
		float dst_ = 1.5f * metrics.density;
		float dpx_ = 0.9f * metrics.density;
		int icondiameter_by_dpr = Math.round(dpr_);
		int icondiameter_by_dpi = Math.round(dpi_);
		int dpx_int = Math.round(dpx_);
		int dst_int = Math.round(dst_);

		float effwhiter2 = dpr_/2f - dst_*2 - dpx_;
		b = Bitmap.createBitmap(icondiameter_by_dpr, icondiameter_by_dpi, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShadowLayer(dst_int, 0, dpx_int, Color.argb(130, 0, 0, 0));
		// A report whose svo equals the class constant gets a grey disc instead of a white one.
		if(mdc.svo != null && mdc.svo.contentEquals(MeteszDataClass.metris_svo_value))
			paint.setColor(Color.rgb(128, 128, 128));
		else
			paint.setColor(Color.WHITE);
		c.drawCircle(dpr_/2f, dpi_/2f, effwhiter2, paint);
		
		if(mdc.img != null){
			// A black disc at 90% of the radius is drawn into a separate layer, then SRC_IN paints
			// the decoded picture only where that disc is, giving a round crop; restore then
			// composites the layer.
			c.saveLayer(0, 0, icondiameter_by_dpr, icondiameter_by_dpi, null, Canvas.ALL_SAVE_FLAG);
			// The shadow is switched off so the inner disc and the picture have none.
			paint.setShadowLayer(0, 0, 0, Color.argb(80, 0, 0, 0));
			paint.setColor(Color.BLACK);
			c.drawCircle(dpr_/2f, dpi_/2f, effwhiter2 * 0.9f, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			//draw the attached image clipped to the circle
			byte[] decodedString = Base64.decode(mdc.img, Base64.DEFAULT);
			Bitmap commentimg = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			Rect rsrc = new Rect();
			rsrc.set(0, 0, commentimg.getWidth(), commentimg.getHeight());
			Rect rdst = new Rect();
			rdst.set(0, 0, icondiameter_by_dpr, icondiameter_by_dpi);
			c.drawBitmap(commentimg, rsrc, rdst, paint);
			paint.setXfermode(null);
			c.restore();
		}else{
			// Without a picture, the first comma-separated icode entry names the drawable
			// metesz_<name>. With no icode the name is noicon, and a name with no matching
			// drawable draws nothing.
			String iconname = "noicon";
			
			if(mdc.icode != null){
				String[] iconall = mdc.icode.split(",");
				if(iconall.length > 0){
					iconname = iconall[0];
				}
			}
			
			int identifier = mda.getResources().getIdentifier("metesz_" + iconname, "drawable", mda.getPackageName());
			if(identifier != 0){
				paint.setShadowLayer(0, 0, 0, Color.argb(80, 0, 0, 0));
				Resources iconres = mda.getResources();
				Bitmap commentimg = BitmapFactory.decodeResource(iconres, identifier);
				Rect rsrc = new Rect();
				rsrc.set(0, 0, commentimg.getWidth(), commentimg.getHeight());
				Rect rdst = new Rect();
				// The icon fills a centred square whose side is 1.3 times the radius; with radius
				// 37.2 and centre 45, lt is 20.82, so the square runs from 21 to 69.
				float lt = dpr_/2f - 0.65f * effwhiter2;
				int r = Math.round(1.3f * effwhiter2 + lt);
				int l = Math.round(lt);
				rdst.set(l, l, r, r);
				c.drawBitmap(commentimg, rsrc, rdst, paint);
			}
		}
		
		return b;
	}
	public static Bitmap getMeteszIconBitmap(MetDroidActivity mdcx, String iconoverride){
		// Builds a strip of icons, each 35 dp tall and wide, one per comma-separated name, with a
		// gap of a tenth of an icon between them. Example at density 2: three icons give 3*70 +
		// 2*7 = 224 px, with left edges at 0, 77 and 154. An unknown name leaves its slot blank.
		if(mdcx == null || iconoverride == null)
			return null;
		
		Bitmap b = null;
		String[] iconanames = iconoverride.split(",");
		// A string made only of commas splits into an empty array, which gets null.
		if(iconanames.length <= 0)
			return null;
		
		//bitmap with the icons side by side
		DisplayMetrics metrics = new DisplayMetrics();
		mdcx.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float dpr_ = 35f * metrics.density;
		float dpi_ = 35f * metrics.density;
		int icondiameter_by_dpi = Math.round(dpi_);
		//gap between the icons
		float effwhite = 0.1f * dpr_;
		float totalwidth = iconanames.length * dpr_ + (iconanames.length - 1) * effwhite;
		b = Bitmap.createBitmap(Math.round(totalwidth), icondiameter_by_dpi, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		Resources iconres = mdcx.getResources();
		for(int i=0; i<iconanames.length; i++){
			String iconname = "";
			iconname = iconanames[i];
			int identifier = mdcx.getResources().getIdentifier("metesz_" + iconname, "drawable", mdcx.getPackageName());
			if(identifier != 0){
				Bitmap commentimg = BitmapFactory.decodeResource(iconres, identifier);
				Rect rsrc = new Rect();
				rsrc.set(0, 0, commentimg.getWidth(), commentimg.getHeight());
				Rect rdst = new Rect();
				int l = Math.round(dpr_*i + i*effwhite);
				int r = Math.round(l+dpr_);
				int t = 0;
				int b2 = icondiameter_by_dpi;
				rdst.set(l, t, r, b2);
				c.drawBitmap(commentimg, rsrc, rdst, paint);
			}
			
		}
		
		return b;
	}
	
	void readMetesz(){
		// Markers from the previous load are removed first so a reload does not duplicate them.
		for(int i=0; i<meteszmarker_arraylist.size(); i++){
			Marker mk = meteszmarker_arraylist.get(i);
			mk.remove();
		}
		meteszmarker_arraylist.clear();
		
		// If the old task cannot be cancelled and has not finished, dirtycancelled makes its retry
		// loop and its parsing stop at their next check.
		if(meteszdownloadtask != null){
			if(meteszdownloadtask.cancel(true) == false 
					&& meteszdownloadtask.getStatus() != Status.FINISHED)
			{
				Status s1 = meteszdownloadtask.getStatus();
				if(s1 == Status.PENDING){
				}
				Status s = meteszdownloadtask.getStatus();
				if(s == Status.FINISHED)
				{
				}else if(s == Status.RUNNING){
				}
				meteszdownloadtask.dirtycancelled = true;
			}

		}
		meteszdownloadtask = new MeteszDownloadAsyncTask(mda.getApplicationContext());
		meteszdownloadtask.execute();
	}
	/**
	 * Fetches the report feed, retrying up to 20 times one second apart until a non-empty string
	 * arrives, then parses the metesz array into meteszdata_arraylist. Each field is copied only
	 * when present and not JSON null, and icode and comment must also be non-empty. Any parse
	 * error returns false, so meteszReady is not called.
	 */
	class MeteszDownloadAsyncTask extends AsyncTask<Integer,Integer,Boolean>{
		int trials = 0;
		boolean dirtycancelled = false;
		int maxtrials = 20;
		Context ctx = null;
		
		public MeteszDownloadAsyncTask(Context ctx_in) {
			ctx = ctx_in;
		}
		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean ret = false;
			
			trials = 0;
			boolean success = false;
			String json = "";
			// Stops early on success, cancel or dirtycancelled; an interrupted sleep simply moves
			// on to the next try.
			while(success == false && trials < maxtrials && isCancelled() == false && dirtycancelled == false){
				trials++;
				json = Downloader.readAlertJSONFeed_metesz(ctx);
				if(json != null && json.length() > 0){
					success = true;
				}
				if(success == false){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			}
			try {
				if(success && isCancelled() == false && dirtycancelled == false){
					JSONObject obj = new JSONObject(json);
					JSONArray obj_arr = obj.getJSONArray("metesz");
					// The list is cleared only after a successful read, so a failed download keeps
					// the previous reports in the list.
					meteszdata_arraylist.clear();
					for(int i=0; i<obj_arr.length(); i++){
						JSONObject obj_desc = obj_arr.getJSONObject(i);
						MeteszDataClass mdc = new MeteszDataClass();
						if(obj_desc.has(MeteszDataClass.lat_name)
								&& !obj_desc.isNull(MeteszDataClass.lat_name)){
							mdc.lat = obj_desc.getDouble(MeteszDataClass.lat_name);
						}
						if(obj_desc.has(MeteszDataClass.lon_name)
								&& !obj_desc.isNull(MeteszDataClass.lon_name)){
							mdc.lon = obj_desc.getDouble(MeteszDataClass.lon_name);
						}
						if(obj_desc.has(MeteszDataClass.unixtime_name)
								&& !obj_desc.isNull(MeteszDataClass.unixtime_name)){
							mdc.unixtime = obj_desc.getLong(MeteszDataClass.unixtime_name);
						}
						if(obj_desc.has(MeteszDataClass.icode_name)
								&& !obj_desc.isNull(MeteszDataClass.icode_name)){
							String value = obj_desc.getString(MeteszDataClass.icode_name);
							if(value.length() > 0)
								mdc.icode = obj_desc.getString(MeteszDataClass.icode_name);
						}
						if(obj_desc.has(MeteszDataClass.temperature_name)
								&& !obj_desc.isNull(MeteszDataClass.temperature_name)){
							mdc.temperature = obj_desc.getDouble(MeteszDataClass.temperature_name);
						}
						if(obj_desc.has(MeteszDataClass.comment_name)
								&& !obj_desc.isNull(MeteszDataClass.comment_name)){
							String value = obj_desc.getString(MeteszDataClass.comment_name);
							if(value.length() > 0)
								mdc.comment = obj_desc.getString(MeteszDataClass.comment_name);
						}
						if(obj_desc.has(MeteszDataClass.userid_name)
								&& !obj_desc.isNull(MeteszDataClass.userid_name)){
							mdc.userid = obj_desc.getString(MeteszDataClass.userid_name);
						}
						if(obj_desc.has(MeteszDataClass.staid_name)
								&& !obj_desc.isNull(MeteszDataClass.staid_name)){
							mdc.staid = obj_desc.getString(MeteszDataClass.staid_name);
						}
						if(obj_desc.has(MeteszDataClass.img_name)
								&& !obj_desc.isNull(MeteszDataClass.img_name)){
							mdc.img = obj_desc.getString(MeteszDataClass.img_name);
						}
						if(obj_desc.has(MeteszDataClass.place_name)
								&& !obj_desc.isNull(MeteszDataClass.place_name)){
							mdc.place = obj_desc.getString(MeteszDataClass.place_name);
						}
						if(obj_desc.has(MeteszDataClass.svo_name)
								&& !obj_desc.isNull(MeteszDataClass.svo_name)){
							mdc.svo = obj_desc.getString(MeteszDataClass.svo_name);
						}
						meteszdata_arraylist.add(mdc);
					}
					ret = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}

			
			return ret;
		}
		
		@Override 
		protected void onPostExecute(Boolean result) {
			if(result == true){
				meteszReady();
			}
		}
		
	}
	
	
	void lakesReady(){
		// Called after the last lake in the chain. Polygons are built only when all five levels
		// have arrived, and each polygon's options take its lake's level. dataready is set and the
		// lake button is restored even when no polygons were added.
		if(lake_balaton_w == -1 || lake_balaton_c == -1 || lake_balaton_e == -1 || lake_velence == -1 || lake_tisza == -1){
			//no valid data has arrived for lakes, so do not add anything
			//but set flag to true
		}else{
			meteoraGroundOverlay.polygonoptions_balaton_w = MeteoraGroundOverlay.createPolygonoptionsWithPath(MeteoraGroundOverlay.createBalatonWPath(), lake_balaton_w);
			// The options are always stored, but the polygons exist only when there is a map;
			// getDataValue handles this by skipping null polygons.
			if(googlemap != null)
				meteoraGroundOverlay.polygon_balaton_w = googlemap.addPolygon(meteoraGroundOverlay.polygonoptions_balaton_w);
			meteoraGroundOverlay.polygonoptions_balaton_c = MeteoraGroundOverlay.createPolygonoptionsWithPath(MeteoraGroundOverlay.createBalatonCPath(), lake_balaton_c);
			if(googlemap != null)
				meteoraGroundOverlay.polygon_balaton_c = googlemap.addPolygon(meteoraGroundOverlay.polygonoptions_balaton_c);
			meteoraGroundOverlay.polygonoptions_balaton_e = MeteoraGroundOverlay.createPolygonoptionsWithPath(MeteoraGroundOverlay.createBalatonEPath(), lake_balaton_e);
			if(googlemap != null)
				meteoraGroundOverlay.polygon_balaton_e = googlemap.addPolygon(meteoraGroundOverlay.polygonoptions_balaton_e);
			meteoraGroundOverlay.polygonoptions_velence = MeteoraGroundOverlay.createPolygonoptionsWithPath(MeteoraGroundOverlay.createVelencePath(), lake_velence);
			if(googlemap != null)
				meteoraGroundOverlay.polygon_velence = googlemap.addPolygon(meteoraGroundOverlay.polygonoptions_velence);
			meteoraGroundOverlay.polygonoptions_tisza = MeteoraGroundOverlay.createPolygonoptionsWithPath(MeteoraGroundOverlay.createTiszaPath(), lake_tisza);
			if(googlemap != null)
				meteoraGroundOverlay.polygon_tisza = googlemap.addPolygon(meteoraGroundOverlay.polygonoptions_tisza);
		}

		dataready = true;
		if(mda!=null){
			mda.addMarker();
			mda.updateMarker();
		}
		Button b = (Button) mda.findViewById(R.id.ujmap_overlay_button_lake);
		b.setEnabled(true);
		if(mda != null){
			b.clearAnimation();
			mda.viewSetAlpha(b, 1f);
			
		}
	}
	
	/**
	 * Downloads one lake's level. It picks the lake's fixed coordinate, requests the feed for it
	 * with up to 20 tries one second apart, and stores the int found under the first key of the
	 * first object in the lake array. An empty array still returns true and leaves the level at
	 * -1.
	 */
	class LakeDownloadAsyncTask extends AsyncTask<Integer,Integer,Boolean>{
		int trials = 0;
		boolean dirtycancelled = false;
		int maxtrials = 20;
		Context ctx = null;
		int lake_id = 0;
		
		public LakeDownloadAsyncTask(Context ctx_in) {
			ctx = ctx_in;
		}
		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean ret = false;
			
			trials = 0;
			if(params.length <= 0)
				return false;
			lake_id = params[0];
			
			LatLng coordinates = null;
			if(lake_id == LAKE_ID_BALATON_W){
				coordinates = MeteoraGroundOverlay.getBalatonWCoordinate();
			}else if(lake_id == LAKE_ID_BALATON_C){
				coordinates = MeteoraGroundOverlay.getBalatonCCoordinate();
			}else if(lake_id == LAKE_ID_BALATON_E){
				coordinates = MeteoraGroundOverlay.getBalatonECoordinate();
			}else if(lake_id == LAKE_ID_VELENCE){
				coordinates = MeteoraGroundOverlay.getVelenceCoordinate();
			}else if(lake_id == LAKE_ID_TISZA){
				coordinates = MeteoraGroundOverlay.getTiszaCoordinate();
			}
			double latitude = coordinates.latitude;
			double longitude = coordinates.longitude;
			
			boolean success = false;
			String json = "";
			while(success == false && trials < maxtrials && isCancelled() == false && dirtycancelled == false){
				trials++;
				json = Downloader.readAlertJSONFeed(ctx, (float)latitude, (float)longitude, 1f, false, true);
				if(json != null && json.length() > 0){
					success = true;
				}
				if(success == false){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			}
			try {
				if(success && isCancelled() == false && dirtycancelled == false){
					JSONObject obj = new JSONObject(json);
					JSONArray obj_arr = obj.getJSONArray("lake");
					if(obj_arr.length() > 0){
						JSONObject obj_desc = obj_arr.getJSONObject(0);
						if(obj_desc.length() > 0){
							String keyname = obj_desc.names().getString(0);
							int levelval = obj_desc.getInt(keyname);
							if(lake_id == LAKE_ID_BALATON_W){
								lake_balaton_w = levelval; 
							}else if(lake_id == LAKE_ID_BALATON_C){
								lake_balaton_c = levelval; 
							}else if(lake_id == LAKE_ID_BALATON_E){
								lake_balaton_e = levelval; 
							}else if(lake_id == LAKE_ID_VELENCE){
								lake_velence = levelval; 
							}else if(lake_id == LAKE_ID_TISZA){
								lake_tisza = levelval; 
							}
						}
					}
					ret = true;
				}
			} catch (Exception e) {
				ret = false;
				e.printStackTrace();
			}
			
			return ret;
		}
		
		@Override 
		protected void onPostExecute(Boolean result) {
			// On success the next lake starts: BALATON_W, then BALATON_C, BALATON_E, VELENCE and
			// TISZA, then lakesReady. A failure ends the chain, so lakesReady is not reached.
			if(result){
				if(lake_id == LAKE_ID_BALATON_W){
					readLake(LAKE_ID_BALATON_C); 
				}else if(lake_id == LAKE_ID_BALATON_C){
					readLake(LAKE_ID_BALATON_E); 
				}else if(lake_id == LAKE_ID_BALATON_E){
					readLake(LAKE_ID_VELENCE); 
				}else if(lake_id == LAKE_ID_VELENCE){
					readLake(LAKE_ID_TISZA); 
				}else if(lake_id == LAKE_ID_TISZA){
					lakesReady(); 
				}
			}
		}
		
	}
	/**
	 * Uses the same cancel-then-replace steps as readMetesz; the id reaches doInBackground as
	 * params[0].
	 */
	void readLake(int id){
		if(lakedownloadtask != null){
			if(lakedownloadtask.cancel(true) == false 
					&& lakedownloadtask.getStatus() != Status.FINISHED)
			{
				Status s1 = lakedownloadtask.getStatus();
				if(s1 == Status.PENDING){
				}
				Status s = lakedownloadtask.getStatus();
				if(s == Status.FINISHED)
				{
				}else if(s == Status.RUNNING){
				}
				lakedownloadtask.dirtycancelled = true;
			}

		}
		lakedownloadtask = new LakeDownloadAsyncTask(mda.getApplicationContext());
		lakedownloadtask.execute(id);
	}
	
	/**
	 * Maps overlay_id to its button; an overlay_id not listed here leaves -1 as the id to look up.
	 */
	void setButtonEnabled(){
		int getbuttonid = -1;
		if(overlay_id == MetDroidActivity.overlay_num_wind){
			getbuttonid = R.id.ujmap_overlay_button_wind;
		}else if(overlay_id == MetDroidActivity.overlay_num_lightning){
			getbuttonid = R.id.ujmap_overlay_button_lightning;
		}else if(overlay_id == MetDroidActivity.overlay_num_preci){
			getbuttonid = R.id.ujmap_overlay_button_preci;
		}else if(overlay_id == MetDroidActivity.overlay_num_cloud){
			getbuttonid = R.id.ujmap_overlay_button_cloud;
		}else if(overlay_id == MetDroidActivity.overlay_num_temp){
			getbuttonid = R.id.ujmap_overlay_button_temp;
		}else if(overlay_id == MetDroidActivity.overlay_num_vis){
			getbuttonid = R.id.ujmap_overlay_button_fog;
		}else if(overlay_id == MetDroidActivity.overlay_num_uv){
			getbuttonid = R.id.ujmap_overlay_button_uv;
		}else if(overlay_id == MetDroidActivity.overlay_num_alert){
			getbuttonid = R.id.ujmap_overlay_button_alert;
		}
		Button b = (Button) mda.findViewById(getbuttonid);
		b.setEnabled(true);
	}
	/**
	 * Downloads raster overlays, with the type string taken from the overlayValue array at index
	 * overlay_id. In the background it calls the Downloader with this provider and, for every
	 * overlay except wind, prerenders the whole raster; getTile draws wind per tile instead.
	 */
	class OverlayDownloadAsyncTask extends AsyncTask<Integer,Boolean,Boolean>{
		String overlay_type = "!";
		Context ctx = null;
		int overlay_time = 0;
		boolean dirtycancelled = false;
		
		public OverlayDownloadAsyncTask(Context ctx, int time) {
			this.ctx = ctx;
			overlay_type = ctx.getResources().getStringArray(R.array.overlayValue)[overlay_id];
			overlay_time = time;
		}
		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean ret = false;
			
			if(isCancelled() == false && dirtycancelled == false){
				
				Downloader dler = new Downloader();
				dler.readOverlay(ctx, overlay_time, overlay_type, "", LocalTileProvider.this);
				
				prerenderedBitmap = null;
				
					if(overlay_id != MetDroidActivity.overlay_num_wind){
						prerenderedBitmap = prerenderOverlay();
					}

				ret = true;
			}
			
			return ret;
		}
		
		@Override 
		protected void onPostExecute(Boolean result) {
			if(result == true){
				dataready = true;
				if(overlay_id == MetDroidActivity.overlay_num_wind){
					mda.windOverlayReady(LocalTileProvider.this);
				}else if(overlay_id == MetDroidActivity.overlay_num_lightning){
					// Results are applied only while the ground overlay still holds this provider,
					// so a provider it no longer holds cannot change what it shows.
					if(meteoraGroundOverlay.provider == LocalTileProvider.this){
						prepareLightningData(LIGHTNING_TYPE_CC);
						prepareLightningData(LIGHTNING_TYPE_CG);
						if(mda!=null)
							mda.lightningOverlayReady(LocalTileProvider.this);
					}
				}else{
					if(meteoraGroundOverlay.provider == LocalTileProvider.this){
						setBitmapToOverlay();
						if(mda!=null){
							mda.addMarker();
							mda.updateMarker();
						}
					}
				}
				
				// The loading animation on the overlay's button is stopped and its full opacity
				// restored.
				if(mda != null){
					Button b = mda.animap.get(overlay_id);
					if(b != null){
						if(b.getAnimation() != null){
							b.clearAnimation();
							mda.viewSetAlpha(b, 1f);
						}
					}
				}
				
				setButtonEnabled();
			}else{
				// On failure the button is dimmed to 0.3 but is still enabled below.
				if(mda != null){
					Button b = mda.animap.get(overlay_id);
					b.clearAnimation();
					mda.viewSetAlpha(b, 0.3f);
				}
				
				setButtonEnabled();
			}
		}
		
	}
	void readOverlay(){
		if(odownloadtask != null){
			if(odownloadtask.cancel(true) == false 
					&& odownloadtask.getStatus() != Status.FINISHED)
			{
				Status s1 = odownloadtask.getStatus();
				if(s1 == Status.PENDING){
				}
				Status s = odownloadtask.getStatus();
				if(s == Status.FINISHED)
				{
				}else if(s == Status.RUNNING){
				}
				odownloadtask.dirtycancelled = true;
			}

		}
		odownloadtask = new OverlayDownloadAsyncTask(mda.getApplicationContext(), unixtime);
		// The thread pool executor lets this download run alongside other AsyncTasks instead of
		// queuing behind them on the default serial executor.
		odownloadtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Runs on the download thread and renders the whole raster into one bitmap with the same
	 * colour rules as getTile. Each output row is mapped through convertPixelToLatWH to a latitude
	 * and then back to a raster row, so rows are resampled between Mercator and linear latitude
	 * spacing.
	 */
	Bitmap prerenderOverlay(){
		double nwlat = nw_lat;
		double nwlon = nw_lon;
		double selat = se_lat;
		double selon = se_lon;
		
		double lat = 0;
		double lon = 0;
		int red = 0;
		int green = 0;
		int blue = 0;
		int x_v = 0;
		int y_v = 0;
		int alpha = 100;
		
		Bitmap bitmap = null;
		
		// Row-major order: pi_x is the row, from 0 to 216, and pi_y the column, from 0 to 354.
		int[] colors = new int[image_width * image_height]; //full tile color information
		//go through all pixels
		
		for(int pi_x=0; pi_x<image_height; pi_x++){
			lat = convertPixelToLatWH(image_width, image_height, pi_x, nwlat, nwlon, selat, selon);
			for(int pi_y=0; pi_y<image_width; pi_y++){
				lon = convertPixelToLon(image_width, pi_y, nwlat, nwlon, selat, selon);
				if(hasData(lat, lon)){
					x_v = (int)((lon - nw_lon) / dlon);
					y_v = (int)((lat - nw_lat) / dlat);
					if(data == null || x_v <= -1 || x_v >= image_width || y_v <= -1 || y_v>= image_height)
					{
						//outside data region
						colors[pi_x * image_width + pi_y] = Color.TRANSPARENT;
						continue;
					}

					red = data[x_v * image_bpp	+  (image_width * y_v * image_bpp)  + 0] & 0xFF;
					green = data[x_v * image_bpp	+  (image_width * y_v * image_bpp)  + 1] & 0xFF;
					blue = data[x_v * image_bpp	+  (image_width * y_v * image_bpp)  + 2] & 0xFF;
					//Wind has those special values!
					if(overlay_id == MetDroidActivity.overlay_num_wind){
						//want to throw away the data and keep the angles instead
						red -= (red%2);
						green -= (green%2);
						blue -= (blue%2);
					}
					if(overlay_id == MetDroidActivity.overlay_num_vis){
						//green holds the alpha, red is used for green as well
						alpha = green;
						green = red;
					}else{
						alpha = 100;
					}
					//handle cloud differently
					if(overlay_id == MetDroidActivity.overlay_num_cloud){
						float frange = 160f;

						// Green below 70 makes fvalue negative, so red goes past 255 and is
						// clamped, which gives white.
						float fvalue = ((float)green) - 70f;
						
						float falpha = 255 - (fvalue / frange) * 255f;
						alpha = (int)(falpha);
						
						if(alpha > 210)
							alpha = 210;
						
						if(alpha < 60)
							alpha = 60;

						red = (int)(255 - ((fvalue)/300f) * 255);
						if(red > 255)
							red = 255;
						if(red < 0)
							red = 0;
						
						// The same black-pixel guard as in getTile.
						if(red + red + red == 0)
							blue = 1;
						else
							blue = red;
						
						green = red;
						
						if(falpha < 1){
							alpha = 0;
						}
					}
					
					if(red + green + blue == 0)
						alpha = 0;

					colors[pi_x * image_width + pi_y] = Color.argb(alpha, red, green, blue);
					
				}else{
					colors[pi_x * image_width + pi_y] = Color.TRANSPARENT;
				}
			}
		}
		//write bitmap once!
		bitmap = Bitmap.createBitmap(colors, image_width, image_height, Bitmap.Config.ARGB_8888);
		return bitmap;
	}
	
	/**
	 * Replaces the image of an existing ground overlay or adds a new one to the map; nothing
	 * happens when no bitmap was prerendered.
	 */
	void setBitmapToOverlay(){
		if(prerenderedBitmap != null){
			if(meteoraGroundOverlay != null){
				if(meteoraGroundOverlay.overlay != null){
					meteoraGroundOverlay.overlay.setImage(BitmapDescriptorFactory.fromBitmap(prerenderedBitmap));
				}else{
					meteoraGroundOverlay.addOverlayToMap(googlemap, BitmapDescriptorFactory.fromBitmap(prerenderedBitmap));
				}
			}
		}
	}
	
	/**
	 * Clusters for the current camera zoom rounded to an integer, so 7.6 falls in bucket 8;
	 * without a map nothing happens.
	 */
	void prepareLightningData(int target){
		if(googlemap != null){
			Float zoom = googlemap.getCameraPosition().zoom;
			Integer zoombucket = Math.round(zoom);
			prepareLightningData(zoombucket,target);
		}
	}
	
	void prepareLightningData(Integer zoom, int target){
		// For one type, builds a list of pixels with positive values, sorted once, then groups
		// them into clusters sized by the current screen scale and caches the result under the
		// zoom bucket. The work grows with the number of points times the number of clusters.
		HashMap<Integer, ArrayList<LightningMarkerData>> zoomClusteredDataMap = null;
		ArrayList<LightningMarkerData> sortedDataList = null;
		boolean needtosort = true;

		// The sorted list is created and filled only on the first call for each type; later calls
		// reuse it for new zoom buckets.
		if(target == LIGHTNING_TYPE_CC){
			if(CCLightningZoomClusteredDataMap == null)
				CCLightningZoomClusteredDataMap = new HashMap<Integer, ArrayList<LightningMarkerData>>();
			if(CCLightningSortedDataList == null)
				CCLightningSortedDataList = new ArrayList<LightningMarkerData>();
			else
				needtosort=false;
			zoomClusteredDataMap = CCLightningZoomClusteredDataMap;
			sortedDataList = CCLightningSortedDataList;
		}else if(target == LIGHTNING_TYPE_CG){
			if(CGLightningZoomClusteredDataMap == null)
				CGLightningZoomClusteredDataMap = new HashMap<Integer, ArrayList<LightningMarkerData>>();
			if(CGLightningSortedDataList == null)
				CGLightningSortedDataList = new ArrayList<LightningMarkerData>();
			else
				needtosort=false;
			zoomClusteredDataMap = CGLightningZoomClusteredDataMap;
			sortedDataList = CGLightningSortedDataList;
		}else
			needtosort = false;
		
		if(dataready == false || googlemap == null)
			return;
		
		// Each zoom bucket is clustered only once.
		if(zoomClusteredDataMap.containsKey(zoom))
			return;
		
		Projection proj = googlemap.getProjection();
		
		// The cluster box is the span in degrees of a 100 by 100 pixel screen square at the
		// current camera, so clusters shrink as the map zooms in.
		LatLng latlon_tl = proj.fromScreenLocation(new Point(0,0));
		LatLng latlon_br = proj.fromScreenLocation(new Point(100,100));
		
		//size of a 100x100 pixel screen area, used as cluster size
		double cluster_dlat = latlon_tl.latitude - latlon_br.latitude;
		double cluster_dlon = latlon_br.longitude - latlon_tl.longitude;
		
		if(needtosort){
			for(int x=0; x<image_width; x++){
				for(int y=0; y<image_height; y++){
					int value = getDataValueForXY(x, y, target);
					if(value > 0.0){
						LightningMarkerData lmd = new LightningMarkerData();
						// The marker sits at the pixel centre: x 0, y 0 gives 48.8 - 0.0072 =
						// 48.7928 and 15.7 + 0.0106 = 15.7106.
						lmd.lat = (nw_lat_pc + dlat * (y+0.5));
						lmd.lon = (nw_lon_pc + dlon * (x+0.5));
						lmd.value = value;
						lmd.type = target;
						sortedDataList.add(lmd);
					}
				}
			}
			// Sorting by LightningMarkerData's own ordering decides which point founds each
			// cluster.
			Collections.sort(sortedDataList);
		}
		
		
		ArrayList<LightningMarkerData> clusteredData = new ArrayList<LightningMarkerData>();
		
		for(int i=0; i<sortedDataList.size(); i++){
			LightningMarkerData lmd = sortedDataList.get(i);
			boolean joined = false;
			// A point joins the first cluster whose position lies within the box on both axes; the
			// cluster keeps its founder's position and the values add, so 3 and 2 make 5.
			for(int j=0; j<clusteredData.size() && joined == false; j++){
				LightningMarkerData lmd2 = clusteredData.get(j);
				if(Math.abs(lmd2.lat - lmd.lat) < cluster_dlat
						&& Math.abs(lmd2.lon - lmd.lon) < cluster_dlon){
					// A new object replaces the cluster, so the founder object, which the cached
					// sorted list still holds, keeps its own value for other zoom levels.
					LightningMarkerData newlmd = new LightningMarkerData();
					newlmd.lat = lmd2.lat;
					newlmd.lon = lmd2.lon;
					newlmd.value = lmd2.value + lmd.value;
					newlmd.type = target;
					clusteredData.set(j, newlmd);
					joined = true;
				}
			}
			
			if(joined == false){
				clusteredData.add(lmd);
			}
		}

		zoomClusteredDataMap.put(zoom, clusteredData);
	}
	
	/**
	 * Maps a position to a view pixel for an image dx by dy pixels covering the box, scrolled by
	 * left and top and shown in a width by hegiht view. Longitude is linear: lon 19.5 in a 355 px
	 * wide image gives 3.8/7.531*355 ≈ 179, minus left. Latitude uses Mercator height above
	 * se_lat. Both coordinates come back UNDEF when the point is off the image or within a pixel
	 * or two of the view edge.
	 */
	public static XYData getXYDataForLatLon(int dx, int dy, int left, int top, int width, int hegiht, double lat, double lon, double nw_lat, double nw_lon, double se_lat, double se_lon){
		XYData ret = new XYData(XYData.UNDEF, XYData.UNDEF);
		double olat = lat;
		double olon = lon;
		
		double pixelsDx = dx;
		
		double olon_off;
		olon_off = olon - nw_lon;
		if(olon_off > 0 && olon_off < se_lon - nw_lon ){
			//lon is linear
			double x = olon_off / (se_lon - nw_lon) * pixelsDx - (double)(left);
			//within left-right?
			if(x > 1 && x < (double)(width - 2)){
				ret.x = (int)(x);
				
				//convert lat to a mercator Y value, measured from the bottom of the view
				olat = olat * Math.PI / 180;
				se_lat = se_lat * Math.PI / 180; 
				// Uses the same pixels-per-radian scale as convertPixelToLat, halved here in place
				// of the /2 in the log formula.
				double mercatorMax = pixelsDx / (se_lon - nw_lon) * 360 / (2 * Math.PI) / 2;
				double y0 = mercatorMax * Math.log((1 + Math.sin(se_lat)) / (1 - Math.sin(se_lat)));
				double y = mercatorMax * Math.log((1 + Math.sin(olat)) / (1 - Math.sin(olat)))-y0;
				// Flipped so that se_lat sits at row dy and higher latitudes move up.
				y = ((double)dy - y - (double)(top));
				//within top-bottom? if true, then x,y
				if(y > 1 && y < (double)(hegiht - 2)){
					ret.y = (int)(y);
				}else{
					ret.x = XYData.UNDEF;
					ret.y = XYData.UNDEF;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Linear in longitude, so column 128 of 256 is the middle of the span.
	 */
	private double convertPixelToLon(double tileWidth,int column,double nw_lat,double nw_lon,double se_lat,double se_lon){
		return nw_lon + (column / tileWidth)*(se_lon - nw_lon);
	}
	/**
	 * Inclusive test against this provider's box, with se_lat as the southern limit and nw_lat as
	 * the northern one.
	 */
	private boolean hasData(double lat, double lon) {
		return (lat >= se_lat && lat <= nw_lat) && (lon >= nw_lon && lon <= se_lon);
	}
	/**
	 * Rectangle overlap: true unless the tile lies wholly south, east, north or west of the box,
	 * so touching edges count as overlap.
	 */
	private boolean hasTile(double nw_lat, double nw_lon, double se_lat, double se_lon) {
		//latitude is north-south info
		//longitude a west-east info
		return !(nw_lat < this.se_lat || nw_lon > this.se_lon || se_lat > this.nw_lat || se_lon < this.nw_lon);
	}

	public int getOverlayId(){
		return overlay_id;
	}
	public void setFramenumber(int fr){
		framenumber = fr;
	}
	public void setToNoTile(){
		setToNoTile = true;
	}

}
