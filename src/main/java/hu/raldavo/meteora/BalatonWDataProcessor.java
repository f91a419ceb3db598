package hu.raldavo.meteora;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.flexbox.FlexboxLayout;

/**
 * Balaton card, western basin. It inflates the Balaton card that the middle (BalatonC) and
 * eastern (BalatonE) processors colour too; deleting the card removes all three. The level
 * parsing and the colouring of the western row (taviTV, taviSzintTV) are the Velencei-tó card's.
 */
public class BalatonWDataProcessor extends VelenceiDataProcessor
{
  BalatonWDataProcessor(final MetDroidActivity mda_f)
  {
    // with no activity the Velencei constructor sets only the fields (rad 0.6)
    super(null);
    mda = mda_f;

    // the western basin's point of the lake overlay (MeteoraGroundOverlay.getBalatonWCoordinate)
    lat = 46.76965f;
    lon = 17.24813f;

    datatype= TYPE_BALATON;

    if(mda_f!=null)
    {
      LayoutInflater layoutInflater = (LayoutInflater) mda_f.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      FlexboxLayout ll = (FlexboxLayout) mda_f.findViewById(R.id.nekemfontos_content);

      parentlayout = layoutInflater.inflate(R.layout.balaton_place_cardview, null);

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
                // removes the W, C and E processors and the shared card
                mda_f.removeBalaton();
                mda_f.saveMyPlacesToPrefs();
                mda_f.sendRequestChangeToServer();
                mda_f.refreshMyplaces();
              }
            }
          };

          AlertDialog.Builder builder = new AlertDialog.Builder(mda_f);
          builder.setMessage("Törlés után csak akkor kap értesítést a balatoni viharjelzésről, ha a tó közelében tartózkodik! Biztosan törölni szeretné?").setPositiveButton("Igen", dialogClickListener)
            .setNegativeButton("Nem", dialogClickListener).show();
        }
      });

      ll.addView(parentlayout,0);

      mda_f.myplaces_list.add(this);
    }
  }
}
