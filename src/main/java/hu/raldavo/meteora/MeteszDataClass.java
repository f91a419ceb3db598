/*
 * Plain holder for one observation record, in which NaN, Integer.MIN_VALUE and null mark fields
 * that are not set; the static strings hold a short key for each field.
 */
package hu.raldavo.meteora;

// $lat, $lon, $temperature, $unixtime, $staid, $comment, $userid, $img, $icode
// place only from Metris SVO
class MeteszDataClass {
    public double lat = Double.NaN;
    public double lon = Double.NaN;
    /**
     * Integer.MIN_VALUE is widened to long here, so an unset check must compare with that value,
     * not Long.MIN_VALUE.
     */
    public long unixtime = Integer.MIN_VALUE;

    public String icode =null;
    public double temperature = Double.NaN;
    public String comment = null;
    public String userid = null;
    public String staid = null;
    public String img =null;

    // from Metris SVO
    public String place = null;
    public String svo = null;

    public static String lat_name =  "lt";
    public static String lon_name =  "ln";
    public static String unixtime_name = "t";

    public static String icode_name = "i";
    public static String temperature_name = "h";
    public static String comment_name = "c";
    public static String userid_name = "ui";
    public static String staid_name = "si";
    public static String img_name = "img";

    // from Metris SVO
    public static String place_name = "p";
    public static String svo_name = "svo";
    public static String metris_svo_value = "S";
}
