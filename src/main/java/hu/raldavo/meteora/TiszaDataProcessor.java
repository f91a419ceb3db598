package hu.raldavo.meteora;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.flexbox.FlexboxLayout;

/**
 * Tisza-tó card: the storm warning level of Lake Tisza on its own card. Only the point, the card
 * and its buttons differ from the Velencei-tó card, whose level parsing and colouring (taviTV,
 * taviSzintTV) it uses.
 */
public class TiszaDataProcessor extends VelenceiDataProcessor
{
  TiszaDataProcessor(final MetDroidActivity mda_f)
  {
    // with no activity the Velencei constructor sets only the fields (rad 0.6)
    super(null);
    mda = mda_f;

    // the lake's point of the lake overlay (MeteoraGroundOverlay.getTiszaCoordinate)
    lat = 47.646944f;
    lon = 20.651944f;

    datatype= TYPE_TISZA;

    if(mda_f!=null)
    {
      LayoutInflater layoutInflater = (LayoutInflater) mda_f.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      FlexboxLayout ll = (FlexboxLayout) mda_f.findViewById(R.id.nekemfontos_content);

      parentlayout = layoutInflater.inflate(R.layout.tisza_place_cardview, null);

      Button b = (Button)parentlayout.findViewById(R.id.buttonTaviElore);
      b.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          try
          {
            Intent openPage = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.raldavo.hu/tisza-to"));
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
              if(which == DialogInterface.BUTTON_POSITIVE)
              {
                mda_f.removeMyplace(TiszaDataProcessor.this);
                mda_f.tiszaDataProcessor=null;
                mda_f.saveMyPlacesToPrefs();
                mda_f.sendRequestChangeToServer();
                mda_f.refreshMyplaces();
              }
            }
          };

          AlertDialog.Builder builder = new AlertDialog.Builder(mda_f);
          builder.setMessage("Törlés után csak akkor kap értesítést a tisza-tavi viharjelzésről, ha a tó közelében tartózkodik! Biztosan törölni szeretné?").setPositiveButton("Igen", dialogClickListener)
            .setNegativeButton("Nem", dialogClickListener).show();
        }
      });

      ll.addView(parentlayout,0);

      mda_f.myplaces_list.add(this);
    }
  }
}
