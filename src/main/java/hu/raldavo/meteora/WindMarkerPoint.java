/*
 * Holds a mutable pair of double coordinates set at construction.
 */
package hu.raldavo.meteora;

public class WindMarkerPoint
{
	public double x,y;

	public WindMarkerPoint(double x_v,double y_v)
	{
		x = x_v;
		y = y_v;
	}

}
