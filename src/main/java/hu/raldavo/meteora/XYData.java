/*
 * Mutable integer point; UNDEF holds Integer.MIN_VALUE as a shared marker value.
 */
package hu.raldavo.meteora;

public class XYData
{
  public int x,y;
  
  public static int UNDEF=Integer.MIN_VALUE;

  public XYData(int x_c,int y_c)
  {
    x=x_c;y=y_c;
  }
  
}
