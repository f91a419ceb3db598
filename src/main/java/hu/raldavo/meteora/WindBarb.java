/*
 * Pairs a bitmap with an isStill flag, both public and mutable.
 */
package hu.raldavo.meteora;

import android.graphics.Bitmap;

public class WindBarb
{
  public boolean isStill;
  public Bitmap bitmap;
  
  public WindBarb(boolean is_still,Bitmap bm)
  {
  	isStill=is_still;
  	bitmap=bm;
  }
}
