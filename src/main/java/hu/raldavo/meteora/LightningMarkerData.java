/*
 * Holds one lightning marker's value, type and coordinates; sorting these puts markers with higher
 * values first.
 */
package hu.raldavo.meteora;

public class LightningMarkerData implements Comparable {
	public int value = 0;
	public int type = LocalTileProvider.LIGHTNING_TYPE_CG;
	double lat = Double.MIN_VALUE;
	double lon = Double.MIN_VALUE;

	// descending order by value
	@Override
	public int compareTo(Object o) {
		int ret = 0;
		ret = -(this.value-((LightningMarkerData)o).value);
		return ret;
    }
}
