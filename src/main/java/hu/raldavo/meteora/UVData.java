package hu.raldavo.meteora;

/**
 * UV level of one day. Levels 1 to 3 are warnings; -1 means no data.
 */
public class UVData {
    public int _v = -1;

    public UVData(){  }

    public UVData(int v){
        _v = v;
    }
}
