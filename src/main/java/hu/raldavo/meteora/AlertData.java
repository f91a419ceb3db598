/*
 * Holder for six integer fields. The no-argument constructor sets each field to -1; the other
 * constructor takes all six in declaration order.
 */
package hu.raldavo.meteora;

public class AlertData {
	public AlertData() {
        this._r = -1;
        this._i = -1;
        this._b = -1;
        this._w = -1;
        this._t = -1;
        this._m = -1;
	}
	public AlertData(int r, int i, int b, int w, int t, int m) {
        this._r = r;
        this._i = i;
        this._b = b;
        this._w = w;
        this._t = t;
        this._m = m;
	}
	public int _r;
	public int _i;
	public int _b;
	public int _w;
	public int _t;
	public int _m;
}
