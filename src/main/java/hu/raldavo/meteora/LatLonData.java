/*
 * Holds a latitude and longitude pair as floats, with optional XYData attached after construction.
 */
package hu.raldavo.meteora;

public class LatLonData {
	public static float INVALID = Float.MIN_VALUE;
	public static int INVALID_XY = Integer.MIN_VALUE;

	public float lat_f;
	public float lon_f;
	public XYData xydata = null;

	public LatLonData(float lat, float lon) {
		lat_f = lat;
		lon_f = lon;
	}
}
