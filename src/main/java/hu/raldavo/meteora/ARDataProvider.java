package hu.raldavo.meteora;

public class ARDataProvider extends DataProvider 
{

	private static double onedegreelat = 111.174; //fix value, approxipately same everywhere on the earth 
	private static double onedegreelon = 75.811; //dependes on the latitude

	public static boolean dodemo = false; //enable demo mode
	
	public static final String ar_layer = "3D";
	public static double nw_lat = 48.804;
	public static double nw_lon = 15.6875;
	public static double se_lat = 45.7;
	public static double se_lon = 23.225;

	static double nw_lat_pc = 48.804;
	static double nw_lon_pc = 15.6875;
	static double se_lat_pc = 45.7;
	static double se_lon_pc = 23.225;

	public static int image_width = 604;
	public static int image_height = 389;
	public static int image_bpp = 4;

	//dlat,dlon: degree distance between two grid points in latitude and longitude
	public static double dlat = (se_lat_pc-nw_lat_pc)/((double)image_height-1.);
	/**
	 * The grid points span image size minus one intervals. The values are computed once at class
	 * load from the _pc corners. For example, (23.225 - 15.6875) / 603 = 0.0125 degrees. dlat is
	 * negative: (45.7 - 48.804) / 388 = -0.008, so each next row lies further south.
	 */
	public static double dlon = (se_lon_pc-nw_lon_pc)/((double)image_width-1.);

	private static float dlat_km = (float) (dlat * onedegreelat);
	private static float dlon_km = (float) (dlon * onedegreelon);

	/* set scales for model. If scale value is 1.0, than no scaling, if scale value is 3, than triple the size */
	private static double scale_x = 1.0;
	private static double scale_y = 1.0;
	private static double scale_z = 1.0;


	/* vertical max/min in one square drawed parellel */
	private static float delev_km = 1.0f;

	public ARDataProvider()
	{
		/* We allocate memory for the DATA; I use linear indexing
		 * instead of 2D matrix indexing, thus DATA is a linear byte
		 * array.
		 */
		try{
			// 604 × 389 × 4 = 939,824 bytes. On OutOfMemoryError data stays null, so users must
			// check it.
			data = new byte[image_width * image_height * image_bpp];
		} catch(OutOfMemoryError e) {
			data = null;
		}
	}

    public static float get_dlat_km_scaled() { return (float)(dlat * get_onedegreelat_scaled()); }
    public static float get_dlon_km_scaled() { return (float)(dlon * get_onedegreelon_scaled()); }
    public static float get_delev_km_scaled() { return (float)(scale_z); }
    
    public static double get_onedegreelat() { return (onedegreelat); }
    public static double get_onedegreelat_scaled() { return (onedegreelat * scale_y); }
    public static double get_onedegreelon() { return (onedegreelon); }
    public static double get_onedegreelon_scaled() { return (onedegreelon * scale_x); }

    /**
     * These are static fields shared by every instance, and only cubes built afterwards use the
     * new scales.
     */
    public void setScale(double x, double y,double z) {
    	scale_x = x;
    	scale_y = y;
    	scale_z = z;
    }
 }
