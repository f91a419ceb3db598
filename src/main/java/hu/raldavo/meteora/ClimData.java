package hu.raldavo.meteora;

/**
 * Climate normals of one day ("clim" in the server reply): day, mean high, mean low and
 * precipitation. Sentinel values mark missing data, as in OClimData: 99.0 for _th and _tl,
 * -1.0 for _pa and -1 for _d.
 */
public class ClimData {

    public static double th_undefval = 99.0;
    public static double tl_undefval = 99.0;
    public static double pa_undefval = -1.0;
    public static int d_undefval = -1;

    public int _d;
    public double _th;
    public double _tl;
    public double _pa;

    public ClimData() {
        _d = d_undefval;
        _th = th_undefval;
        _tl = tl_undefval;
        _pa = pa_undefval;
    }

    public ClimData(int d, double th, double tl, double pa) {
        _d = d;
        _th = th;
        _tl = tl;
        _pa = pa;
    }
}
