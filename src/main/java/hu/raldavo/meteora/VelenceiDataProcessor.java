/*
 * Builds the lake storm-warning card, parses the server's JSON into a warning level, and colors
 * the card by that level. The constructor inflates the card and wires its two buttons. It puts the
 * card first in the activity's flexbox and adds this processor to the activity's place list.
 * process stores the level in currentLake, and postprocess then reads it, together with mda and
 * parentlayout, to set the time, colors and text. Deleting asks for confirmation, then removes the
 * place, saves it, notifies the server and refreshes the list.
 */
package hu.raldavo.meteora;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.flexbox.FlexboxLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class VelenceiDataProcessor extends PreswAbstractDataProcessor
{
  /**
   * Activity used by postprocess for colors and strings; it stays null when the constructor gets
   * null.
   */
  MetDroidActivity mda;

  VelenceiDataProcessor(final MetDroidActivity mda_f)
  {
    mda = mda_f;

    // Fixed coordinates and radius for this lake, kept in inherited fields.
    lat = 47.19731f;
    lon = 18.60906f;
    rad = 0.6f;

    datatype= TYPE_VELENCEI;

    // With a null activity no card is built and nothing is added to the place list.
    if(mda_f!=null)
    {
      LayoutInflater layoutInflater = (LayoutInflater) mda_f.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      FlexboxLayout ll = (FlexboxLayout) mda_f.findViewById(R.id.nekemfontos_content);

      // Inflated without a parent, so the view is not attached until addView below.
      parentlayout = layoutInflater.inflate(R.layout.velencei_place_cardview, null);

      Button b = (Button)parentlayout.findViewById(R.id.buttonTaviElore);
      b.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          try
          {
            Intent openPage = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.raldavo.hu/velencei-to"));
            mda_f.startActivity(openPage);
          }
          catch(ActivityNotFoundException e)
          {
            Toast.makeText(mda_f, "Az előrejelzés weboldalt nem lehetett megnyitni.", Toast.LENGTH_LONG).show();
          }
        }
      });

      ImageButton ib = (ImageButton) parentlayout.findViewById(R.id.delImageButton);
      ib.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Both dialog buttons share this listener; only the positive one acts, and "Nem"
              // just closes the dialog.
              if(which == DialogInterface.BUTTON_POSITIVE)
              {
                // The place is removed and the activity's field cleared before saving and
                // notifying, so those later steps already run without this place.
                mda_f.removeMyplace(VelenceiDataProcessor.this);
                mda_f.velenceiDataProcessor=null;
                mda_f.saveMyPlacesToPrefs();
                mda_f.sendRequestChangeToServer();
                mda_f.refreshMyplaces();
              }
            }
          };

          AlertDialog.Builder builder = new AlertDialog.Builder(mda_f);
          builder.setMessage("Törlés után csak akkor kap értesítést a velencei-tavi viharjelzésről, ha a tó közelében tartózkodik! Biztosan törölni szeretné?").setPositiveButton("Igen", dialogClickListener)
            .setNegativeButton("Nem", dialogClickListener).show();
        }
      });

      // Index 0 puts the card first among the flexbox children.
      ll.addView(parentlayout,0);

      mda_f.myplaces_list.add(this);
    }
  }

  /**
   * The card of a lake that uses this card's code (Tisza-tó, western Balaton): inflated first on the
   * page, with a delete button that asks the question, then runs remove and stores the change.
   */
  void addLakeCard(final MetDroidActivity mda_f, int layout, String question, final Runnable remove)
  {
    LayoutInflater layoutInflater = (LayoutInflater) mda_f.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    FlexboxLayout ll = (FlexboxLayout) mda_f.findViewById(R.id.nekemfontos_content);

    parentlayout = layoutInflater.inflate(layout, null);

    ImageButton ib = (ImageButton) parentlayout.findViewById(R.id.delImageButton);
    ib.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if(which == DialogInterface.BUTTON_POSITIVE)
            {
              // The caller's removal runs first, so saving, the server request and the refresh all
              // come after it.
              remove.run();
              mda_f.saveMyPlacesToPrefs();
              mda_f.sendRequestChangeToServer();
              mda_f.refreshMyplaces();
            }
          }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mda_f);
        builder.setMessage(question).setPositiveButton("Igen", dialogClickListener)
          .setNegativeButton("Nem", dialogClickListener).show();
      }
    });

    ll.addView(parentlayout,0);

    mda_f.myplaces_list.add(this);
  }

  //========================================================

  int getColor(Context context, int id) {
    // From API 23 the overload with a theme argument is used, with a null theme. Older versions
    // use the one-argument call, and with no Resources the result is black.
    final int version = Build.VERSION.SDK_INT;
    Resources res=context.getResources();
    if (res != null)
      if (version >= Build.VERSION_CODES.M)
        return res.getColor(id, null);
      else
        return res.getColor(id);
    else
      return Color.BLACK;
  }

  //======================================================

  public static String getTimeString()
  {
    // "H:mm" gives the hour without a leading zero, such as 9:05 or 14:30, using the default time
    // zone.
    SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
    String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
    return(currentDateandTime);
  }

  //=======================================================

  @Override
  protected boolean process(String json_data)
  {
    // Returns false on any parse error. If the JSON or the "lake" array fails to parse,
    // currentLake keeps its previous value, because the reset comes after those steps.
    boolean ret=true;
    try
    {
      JSONObject jobj = new JSONObject(json_data);

      JSONArray jarray = jobj.getJSONArray("lake");

      // Reset so that an empty array or an empty first object leaves -1.
      currentLake = -1;

      if(jarray.length()>0)
      {
        JSONObject item=jarray.getJSONObject(0);

        if(item.length()>0)
        {
          // Takes the int under the first name from names(), whatever that name is; for example,
          // {"lake":[{"s":2}]} gives currentLake 2.
          Integer ci=item.getInt(item.names().getString(0));
          currentLake = ci;
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
      ret=false;
    }
    return(ret);
  }

  @Override
  protected void postprocess(float x, float y)
  {
    // The time is refreshed on every postprocess; the null check allows layouts without this view.
    TextView cardTimeTV = (TextView) parentlayout.findViewById(R.id.fontos_card_time);
    if(cardTimeTV!=null)
    {
      cardTimeTV.setText(getTimeString());
    }

    // These defaults stay for any level other than 0, 1 or 2, including -1.
    int cardcolor = getColor(mda, R.color.balaton_card_nodata);
    String cardtext=mda.getString(R.string.balaton_card_nodata_string);

    if (currentLake==0)
    {
      cardcolor= getColor(mda,R.color.balaton_card_alap);
      cardtext=mda.getString(R.string.balaton_card_alap_string);
    }

    if (currentLake==1)
    {
      cardcolor= getColor(mda,R.color.balaton_card_elsofok);
      cardtext=mda.getString(R.string.balaton_card_elsofok_string);
    }

    if (currentLake==2)
    {
      cardcolor= getColor(mda,R.color.balaton_card_masodfok);
      cardtext=mda.getString(R.string.balaton_card_masodfokfok_string);
    }

    // Both views get the same background, but only the second view's text changes.
    TextView baldatatvtav = (TextView) parentlayout.findViewById(R.id.taviTV);
    baldatatvtav.setBackgroundColor(cardcolor);

    TextView baldatatvtavszint = (TextView) parentlayout.findViewById(R.id.taviSzintTV);
    baldatatvtavszint.setBackgroundColor(cardcolor);

    baldatatvtavszint.setText(cardtext);
  }
}
