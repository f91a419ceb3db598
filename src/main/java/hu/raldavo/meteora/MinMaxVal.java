/*
 * Holds one extreme of a series: whether it is a minimum or a maximum (TYPE_MIN or TYPE_MAX), its
 * index, and its integer value.
 */
package hu.raldavo.meteora;

public class MinMaxVal {
    public static int UNDEF = Integer.MIN_VALUE;
    public static int T2_INVALID = 99;
    public static int TYPE_MIN = 0;
    public static int TYPE_MAX = 1;
    public  int min_or_max = TYPE_MIN;
    public  int pos=UNDEF;
    public int val = UNDEF;

    public MinMaxVal(int type, int pos, int val){
        this.min_or_max=type;
        this.pos=pos;
        this.val=val;
    }
}
