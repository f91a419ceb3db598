/*
 * Mutable record of an RGB color, an x/y position, a float value and an integer direction value.
 * setData overwrites all seven fields in the same argument order as the full constructor, so one
 * instance can be reused. The no-argument constructor zeroes everything except dirvalue, which
 * starts at -1.
 */
package hu.raldavo.meteora;

public class WindWaypointData
{ 
  public float value_n_o,wpn_x,wpn_y;
  public int red,green,blue,dirvalue;
  
  public WindWaypointData()
  {
    wpn_x=wpn_y=value_n_o=0.0f;
    red=green=blue=0;
    dirvalue=-1;
  }

  public WindWaypointData(int redc,int greenc,int bluec,float x,float y,float value,int dirval)
  {
    value_n_o=value;
    wpn_x=x;
    wpn_y=y;
    red=redc;
    green=greenc;
    blue=bluec;
    dirvalue=dirval;
  }
  
  public void setData(int redc,int greenc,int bluec,float x,float y,float value,int dirval)
  {
    value_n_o=value;
    wpn_x=x;
    wpn_y=y;
    red=redc;
    green=greenc;
    blue=bluec;
    dirvalue=dirval;
  }
}
