/*
 * Finds, in one pass, the smallest and largest values of an int array and the first index of each.
 * Strict comparisons keep the earliest index on ties: [3,1,3] gives min 1 at 1 and max 3 at 0. An
 * empty array leaves both positions UNDEF.
 */
package hu.raldavo.meteora;

public class MinMaxInt {
    public static int UNDEF = Integer.MIN_VALUE;
    public static int UNDEF_MIN = Integer.MAX_VALUE;
    public static int UNDEF_MAX = Integer.MIN_VALUE;
    public  int pos_min = UNDEF;
    public  int pos_max =UNDEF;
    public int val_min = UNDEF_MIN;
    public int val_max = UNDEF_MAX;

    public MinMaxInt(int[] ibuf){
        for(int i=0;i<ibuf.length;i++){
            int tmpval = ibuf[i];
            if(tmpval < val_min){
                val_min = tmpval;
                pos_min=i;
            }
            if(tmpval > val_max) {
                val_max=tmpval;

                pos_max=i;
            }
        }
    }
}
