/*
 * Places an image overlay over a fixed latitude/longitude box on a Google map, and supplies
 * polygon outlines and center points for five lake areas. A constructor fixes the bounds and
 * z-index, and addOverlayToMap then creates the overlay from an image. updateIcon swaps in the
 * provider's bitmap once both a provider and an overlay are set. The static path builders return
 * closed vertex lists, which createPolygonoptionsWithPath turns into colored PolygonOptions.
 */
package hu.raldavo.meteora;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class MeteoraGroundOverlay {

    public LocalTileProvider provider = null;
    public GroundOverlay overlay = null;


    public GroundOverlayOptions overlayoptions = null;
    public PolygonOptions polygonoptions_balaton_w = null;
    public PolygonOptions polygonoptions_balaton_c = null;
    public PolygonOptions polygonoptions_balaton_e = null;
    public PolygonOptions polygonoptions_velence = null;
    public PolygonOptions polygonoptions_tisza = null;

    public Polygon polygon_balaton_w = null;
    public Polygon polygon_balaton_c = null;
    public Polygon polygon_balaton_e = null;
    public Polygon polygon_velence = null;
    public Polygon polygon_tisza = null;

    /**
     * Drawing order for the ground overlay; the polygons built here use 7, so an overlay with a
     * lower value is drawn beneath them.
     */
    float zindex=-1;
    LatLngBounds bounds = null;

    /**
     * The southwest corner must not lie north of the northeast corner, or LatLngBounds rejects the
     * box with IllegalArgumentException.
     */
    public MeteoraGroundOverlay(double lat_sw, double lon_sw, double lat_ne, double lon_ne, float zindex) {
        bounds = new LatLngBounds(new LatLng(lat_sw, lon_sw), new LatLng(lat_ne, lon_ne));
        this.zindex = zindex;
    }
    public MeteoraGroundOverlay(float zindex) {
        // The box spans the provider's corner values, with the northern edge raised 0.0345 degrees
        // of latitude above nw_lat_pc.
        bounds = new LatLngBounds(new LatLng(LocalTileProvider.se_lat_pc, LocalTileProvider.nw_lon_pc),new LatLng(LocalTileProvider.nw_lat_pc+0.0345, LocalTileProvider.se_lon_pc));
        this.zindex = zindex;
    }
    public void addOverlayToMap(GoogleMap map, BitmapDescriptor icon) {
        // Without a map nothing is created, and the previous overlay and options stay as they
        // were.
        if(map == null)
            return;
        overlayoptions = new GroundOverlayOptions().image(icon).positionFromBounds(bounds).zIndex(zindex);
        // Each call adds a new overlay and keeps only the reference to the newest one.
        overlay = map.addGroundOverlay(overlayoptions);
    }

    private void updateIcon() {
        // Does nothing until addOverlayToMap has produced an overlay and a provider is attached.
        if(provider != null && overlay != null){
            overlay.setImage(provider.overlay_bitmap);
        }
    }


    static int LAKE_ID_BALATON_W =0;
    static int LAKE_ID_BALATON_C =1;
    static int LAKE_ID_BALATON_E =2;
    static int LAKE_ID_VELENCE =3;
    static int LAKE_ID_TISZA =4;

    public static PolygonOptions createPolygonoptionsWithPath(List<LatLng> thepath, int lakenum) {
        int alpha_fill = 51; // 20% 0 255
        int alpha_stroke = 179; // 70%
        // Fill and stroke share RGB and differ only in alpha: for example, the green fill is
        // argb(51, 26, 179, 0) and its stroke is argb(179, 26, 179, 0).
        int green = Color.argb(alpha_fill, 26, 179, 0);
        int green_stroke = Color.argb(alpha_stroke,26, 179, 0);
        int yellow = Color.argb(alpha_fill,255, 204, 0);
        int yellow_stroke = Color.argb(alpha_stroke,255, 204, 0);
        int red = Color.argb(alpha_fill,255, 0, 0);
        int red_stroke = Color.argb(alpha_stroke,255, 0, 0);


        // based on lakenum

        int color_fill=green;
        int color_stroke=green_stroke;
        // Only ids 1 and 2 change the color, to yellow and red; 0, 3, 4 and any other value keep
        // green.
        switch (lakenum){
            case 1:
                color_fill = yellow;
                color_stroke = yellow_stroke;
                break;
            case 2:
                color_fill = red;
                color_stroke = red_stroke;
                break;
        }

        // The path is added as given, so callers pass it closed; the stroke is 2 pixels wide and
        // z-index 7 is fixed, whatever the overlay's zindex.
        PolygonOptions po = new PolygonOptions().addAll(thepath)
                .fillColor(color_fill)
                .strokeColor( color_stroke).strokeWidth(2).zIndex(7);
        return po;
    }



    /**
     * Each path ends with its first vertex to close the ring; the fourth and fifth vertices here
     * open the Balaton C path, so the two areas share an edge.
     */
    public static List<LatLng> createBalatonWPath() {// Balaton W 0
        List<LatLng> ll = new ArrayList<>();
        ll.add(new LatLng(46.8230865103284, 17.142448425293));
        ll.add(new LatLng(46.672056467345, 17.2217559814453));
        ll.add(new LatLng(46.6477863959882, 17.3395156860352));
        ll.add(new LatLng(46.7000830830793, 17.6196670532227));
        ll.add(new LatLng(46.8310731879932, 17.4538421630859));
        ll.add(new LatLng(46.8230865103284, 17.142448425293));
        return ll;
    }
    /**
     * The third and fourth vertices here open the Balaton E path, giving a shared edge on the east
     * side.
     */
    public static List<LatLng> createBalatonCPath() { // Balaton C 1
        List<LatLng> ll = new ArrayList<>();
        ll.add(new LatLng(46.8310731879932, 17.4538421630859));
        ll.add(new LatLng(46.7000830830793, 17.6196670532227));
        ll.add(new LatLng(46.8183879103172, 17.9689979553223));
        ll.add(new LatLng(46.9561210073729, 17.8136444091797));
        ll.add(new LatLng(46.8310731879932, 17.4538421630859));
        return ll;
    }
    public static List<LatLng> createBalatonEPath() { // Balaton E 2
        List<LatLng> ll = new ArrayList<>();
        ll.add(new LatLng(46.9561210073729, 17.8136444091797));
        ll.add(new LatLng(46.8183879103172, 17.9689979553223));
        ll.add(new LatLng(46.8784989821523, 18.1761932373047));
        ll.add(new LatLng(47.0287164122187, 18.2421112060547));
        ll.add(new LatLng(47.1105604598831,  18.0426406860352));
        ll.add(new LatLng(46.9561210073729, 17.8136444091797));
        return ll;
    }

    /**
     * Closed like the others; the Velence and Tisza paths share no vertices with Balaton.
     */
    public static List<LatLng> createVelencePath() { // Velence 3
        List<LatLng> ll = new ArrayList<>();
        ll.add(new LatLng(47.2710762060608,  18.6149597167969));
        ll.add(new LatLng(47.2253973321668,  18.5037231445313));
        ll.add(new LatLng(47.1563382351118,  18.5092163085938));
        ll.add(new LatLng(47.156104775044,  18.581657409668));
        ll.add(new LatLng(47.2034761397061,  18.6942672729492));
        ll.add(new LatLng(47.2566310260392,  18.7165832519531));
        ll.add(new LatLng(47.2710762060608,  18.6149597167969));
        return ll;
    }
    public static List<LatLng> createTiszaPath() { // Tisza 4
        List<LatLng> ll = new ArrayList<>();
        ll.add(new LatLng(47.7342436177105,  20.7339477539062));
        ll.add(new LatLng(47.5783785386019,  20.4984283447266));
        ll.add(new LatLng(47.4893689813707,  20.4352569580078));
        ll.add(new LatLng(47.434590224155,  20.5911254882812));
        ll.add(new LatLng(47.5672606059814,  20.7929992675781));
        ll.add(new LatLng(47.6898902728303,  20.85205078125));
        ll.add(new LatLng(47.7342436177105,  20.7339477539062));
        return ll;
    }

    /**
     * Each getter returns a new single point per call, separate from the polygon paths.
     */
    public static LatLng getBalatonWCoordinate(){
        return new LatLng(46.76965, 17.24813);
    } // 46°46'10.7"N 17°14'53.3"E


    public static LatLng getBalatonCCoordinate(){
        return new LatLng(46.83256, 17.62770);
    } // 46°49'57.2"N 17°37'39.7"E


    public static LatLng getBalatonECoordinate(){
        return new LatLng(46.92393, 18.09012);
    } // 46°55'26.1"N 18°05'24.4"E

    public static LatLng getVelenceCoordinate(){
        return new LatLng(47.24177, 18.6479);
    } // 47°14'30.4"N 18°38'52.5"E

    public static LatLng getTiszaCoordinate(){   // 47.646944, 20.651944
        return new LatLng(47.646944, 20.651944);
    } // 47°38'49.0"N 20°39'07.0"E

}
