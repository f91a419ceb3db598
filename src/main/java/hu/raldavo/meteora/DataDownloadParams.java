package hu.raldavo.meteora;

/**
 * Parameters of one DataDownloadAsyncTask run, handed back as its result:
 * dataprocess_wassuccessful tells whether dataprocessor.process accepted the reply.
 */
public class DataDownloadParams {
	PreswAbstractDataProcessor dataprocessor;
	float lat;
	float lon;
	float rad;
	String get_alert;
	String name;
	boolean dataprocess_wassuccessful = false;

	DataDownloadParams(PreswAbstractDataProcessor dataprocessor, float lat, float lon, float rad, String get_alert, String name) {
		this.dataprocessor = dataprocessor;
		this.lat = lat;
		this.lon = lon;
		this.rad = rad;
		this.get_alert = get_alert;
		this.name = name;
	}
}
