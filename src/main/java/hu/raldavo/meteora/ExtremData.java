/*
 * Holds seven public int values, all -1 unless set through the seven-argument constructor, which
 * assigns them in order to _f through _l.
 */
package hu.raldavo.meteora;

public class ExtremData {
    public int _f = -1;
    public int _g = -1;
    public int _h = -1;
    public int _i = -1;
    public int _j = -1;
    public int _k = -1;
    public int _l = -1;

    public ExtremData(){  }

    public ExtremData(int first, int second, int third, int fourth, int fifth, int sixth, int seventh){
        _f = first;
        _g = second;
        _h = third;
        _i = fourth;
        _j = fifth;
        _k = sixth;
        _l = seventh;
    }
}
