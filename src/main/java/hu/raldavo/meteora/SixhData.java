package hu.raldavo.meteora;

/**
 * One six-hour forecast slot ("sixh" in the server reply). Scalars are undefval until set, and
 * undefval equals FcastData.undefval (Integer.MIN_VALUE), which Downloader stores for missing
 * values. _p is a float because the precipitation graph collects it into a List<Float>.
 */
public class SixhData {
    public  int     _w;     // weather code, index into MetDroidActivity.presw_string
    public  float   _p;     // precipitation, mm
    public  int     _wg;    // wind gust, km/h
    public  int     _wd;    // wind direction, index 0..7 into MyMapFragment.winddirlist
    public  int     _pr;    // pressure, hPa
    public  int     _t2;    // temperature, °C
    public  int     _ws;    // wind speed, km/h
    public  int[]   _t2x6;  // six hourly temperatures, or null

    public  static  int     undefval = FcastData.undefval;

    public SixhData(){
        _w  = undefval;
        _p  = undefval;
        _wg = undefval;
        _wd = undefval;
        _pr = undefval;
        _t2 = undefval;
        _ws = undefval;
        _t2x6 = null;
    }

    /**
     * Note the order: wd comes before pr.
     */
    public SixhData(int w, int p, int wg, int wd, int pr, int t2, int ws, int[] t2x6){
        _w  = w;
        _p  = p;
        _wg = wg;
        _wd = wd;
        _pr = pr;
        _t2 = t2;
        _ws = ws;
        _t2x6 = t2x6;
    }
}
