package hu.raldavo.meteora;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the processors of a point reply: the map centre (TYPE_LOCAL), a saved place
 * (TYPE_FONTOS) and the lake cards (TYPE_BALATON, TYPE_VELENCEI, TYPE_TISZA). process fills the
 * lists below, which always exist, and postprocess shows them. datatype stays -1 (none of the
 * types) unless the subclass sets it. six_action is the selected day, -1 for none.
 */
public abstract class PreswAbstractDataProcessor extends AbstractDataProcessor {
	public static final int TYPE_LOCAL = 0;
	public static final int TYPE_FONTOS = 1;
	public static final int TYPE_BALATON = 2;
	public static final int TYPE_VELENCEI = 3;
	public static final int TYPE_TISZA = 4;

	int datatype = -1;
	int six_action = -1;
	/**
	 * Lake storm warning level: -1 no data, 0 basic, 1 first, 2 second degree.
	 */
	int currentLake = -1;

	PreswData ujmapPreswData = new PreswData();
	OClimData oclimData = null;

	List<AlertData> currentAlertDataList = new ArrayList<AlertData>();
	List<AlertData> currentWarningDataList = new ArrayList<AlertData>();
	List<ExtremData> currentExtremDataList = new ArrayList<ExtremData>();
	List<UVData> currentUVDataList = new ArrayList<UVData>();
	List<FcastData> currentFcastDataList = new ArrayList<FcastData>();
	List<SixhData> sixactionSixhDataList = new ArrayList<SixhData>();
	List<ClimData> climDataList = new ArrayList<ClimData>();

	ArrayList<AlertWarningInfo> alertinfoarray = new ArrayList<AlertWarningInfo>();
	/**
	 * One entry per forecast day (0..3), filled on first use.
	 */
	List<String> warning_list_fourday_names = new ArrayList<String>();
	List<ArrayList<AlertWarningInfo>> warning_list_fourdays = new ArrayList<ArrayList<AlertWarningInfo>>();
}
