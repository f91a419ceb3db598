/*
 * Plain holder pairing a background id and a night flag with one of seven type codes, TYPE_UNDEF
 * by default.
 */
package hu.raldavo.meteora;

public class PopBGType {

    int bg_id = 0;
    boolean isnight = false;
    int type = TYPE_UNDEF;
    public static int TYPE_UNDEF = 0;
    public static int TYPE_DERULT = 1;
    public static int TYPE_FELHO = 2;
    public static int TYPE_SZEL = 3;
    public static int TYPE_VILLAM = 4;
    public static int TYPE_ESO = 5;
    public static int TYPE_HO = 6;
}
