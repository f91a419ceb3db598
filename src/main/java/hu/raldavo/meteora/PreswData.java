package hu.raldavo.meteora;

/**
 * Present weather at one point ("presw" in the server reply). Every field is undefval until it
 * is set; undefval equals FcastData.undefval, which Downloader stores for missing values.
 */
public class PreswData {
    public  int     _t;     // temperature, °C
    public  int     _w;     // weather code, 0 = none
    public  int     _s;     // wind speed, km/h
    public  int     _d;     // wind direction, index 0..7 into MyMapFragment.winddirlist
    public  int     _ra;
    public  int     _cl;
    public  int     _vi;    // visibility
    public  int     _ww;
    public  int     _u;     // humidity, %
    public  int     _q;     // pressure

    public  static  int     undefval = FcastData.undefval;

    public PreswData(){
        _t  = undefval;
        _w  = undefval;
        _s  = undefval;
        _d  = undefval;
        _ra = undefval;
        _cl = undefval;
        _vi = undefval;
        _ww = undefval;
        _u  = undefval;
        _q  = undefval;
    }
}
