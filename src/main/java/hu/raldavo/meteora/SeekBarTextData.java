package hu.raldavo.meteora;

import android.graphics.Color;

/**
 * Label that SeekBarWithThumb draws on its thumb: the text with its colour, alpha (0..1) and
 * shadow radius.
 */
public class SeekBarTextData {
    public String text = "";
    public int textcolor = Color.WHITE;
    public float alpha = 1;
    public float shadowradius = 0;
}
