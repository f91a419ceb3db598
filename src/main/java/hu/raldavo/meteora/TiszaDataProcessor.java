package hu.raldavo.meteora;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.flexbox.FlexboxLayout;

/**
 * Tisza-tó card: the storm warning level of Lake Tisza on its own card. Only the point, the card
 * and its delete button differ from the Velencei-tó card, whose level parsing and colouring (taviTV,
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
