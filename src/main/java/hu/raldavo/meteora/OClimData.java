/*
 * Holds three climate values, each with an optional remark string. Both the no-argument
 * constructor and clearValues set sentinel values meaning undefined, 99.0 for the two oth and otl
 * values and -1.0 for oph, with null remarks. Code reading these fields compares against the
 * public static sentinels.
 */
package hu.raldavo.meteora;

public class OClimData {

    public static double oth_undefval = 99.0;
    public static double otl_undefval = 99.0;
    public static double oph_undefval = -1.0;

    public double _oth;
    public String _othrmk;
    public double _otl;
    public String _otlrmk;
    public double _oph;
    public String _ophrmk;

    public OClimData() {
        _oth = oth_undefval;
        _othrmk = null;
        _otl = otl_undefval;
        _otlrmk = null;
        _oph = oph_undefval;
        _ophrmk = null;
    }

    public OClimData(double oth, String othrmk, double otl, String otlrmk, double oph,  String ophrmk) {
        _oth = oth;
        _othrmk = othrmk;
        _otl = otl;
        _otlrmk = otlrmk;
        _oph = oph;
        _ophrmk = ophrmk;
    }

    public void clearValues() {
        _oth = oth_undefval;
        _othrmk = null;
        _otl = otl_undefval;
        _otlrmk = null;
        _oph = oph_undefval;
        _ophrmk = null;
    }
}
