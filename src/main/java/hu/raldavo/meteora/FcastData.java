/*
 * Holds one forecast entry of five int values and a day label. The no-argument constructor fills
 * every int with the shared undefval (Integer.MIN_VALUE) and the label with undefstring. The other
 * constructor assigns its arguments in order: low, high, wind, precipitation, day and day label.
 */
package hu.raldavo.meteora;

public class FcastData {
    public  int     _l;
    public  int     _h;
    public  int     _w;
    public  int     _p;
    public  int     _d;
    public  String  _ds;

    public  static  int     undefval = Integer.MIN_VALUE;
    public  static  String  undefstring = "UNDEFSTRING";

    public FcastData(){
        _l  = undefval;
        _h  = undefval;
        _w  = undefval;
        _p  = undefval;
        _d  = undefval;
        _ds = undefstring;
    }

    public FcastData(int candidateLow, int candidateHigh, int candidateWind,
                     int candidatePrecipitation, int candidateDay, String candidateDayLabel){
        _l  = candidateLow;
        _h  = candidateHigh;
        _w  = candidateWind;
        _p  = candidatePrecipitation;
        _d  = candidateDay;
        _ds = candidateDayLabel;
    }

}
