/*
 * Float counterpart of the min/max record: type takes TYPE_MIN or TYPE_MAX, pos holds the index
 * and val the value, all set together by the constructor.
 */
package hu.raldavo.meteora;

public class MinMaxValFloat {
    public static int UNDEF = Integer.MIN_VALUE;
    public static float UNDEF_FLOAT = Float.MIN_VALUE;
    public static int TYPE_MIN = 0;
    public static int TYPE_MAX = 1;
    public  int min_or_max  = TYPE_MIN;
    public  int pos=UNDEF;
    public float val = UNDEF_FLOAT;

    public MinMaxValFloat(int type, int pos, float val){
        this.min_or_max=type;
        this.pos=pos;
        this.val=val;
    }
}
